/*
 * Obtains the OAID string in the background. One provider strategy is chosen once, at class load,
 * from the upper-cased Build.MANUFACTURER. requestOaid runs init and then fetchOaid on the
 * caller's executor, and passes the availability flag and the id to an IdCallback. There are three
 * kinds of strategy: reflection on a platform class, a content provider query, or binding to a
 * remote service and sending a raw Binder transaction through OaidServiceConnection and
 * IdInterface. Availability checks and ids are cached in static fields, so later requests reuse
 * earlier results. When the manufacturer is not listed, provider is null and the callback gets
 * false and null.
 */
package com.g.gysdk.oaid;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OaidManager {

    /**
     * Set by init from provider.isSupported, which for service-based providers also binds the
     * service. fetchOaid queries the provider only while this is true.
     */
    private static boolean supported;
    /**
     * Result of the last availability check. This, not supported, is the boolean the callback
     * receives.
     */
    private static boolean available;
    private static volatile OaidManager instance;
    public static ThreadPoolExecutor executor;
    private IdCallback callback = null;
    private static Context appContext;

    /**
     * Chosen once when the class loads. Upper-casing lets mixed-case manufacturer values match the
     * case labels. Null for unlisted manufacturers, which turns init into a no-op and makes
     * fetchOaid return null.
     */
    private final static IdProvider provider = IdProvider.ProviderFactory.createProvider(Build.MANUFACTURER.toUpperCase());


    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static OaidManager getInstance() {
        if (instance == null) {
            synchronized (OaidManager.class) {
                if (instance == null) {
                    instance = new OaidManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before fetchOaid. It stores the application context in the static field, computes
     * available, and calls isSupported only when the provider is available, so supported is not
     * touched otherwise.
     */
    private void init(Context context) {
        if (provider != null && context != null) {
            appContext = context.getApplicationContext();
            available = isProviderAvailable();
            if (available) {
                supported = provider.isSupported(appContext);
            }
        }
    }

    /**
     * Any Throwable thrown by the provider counts as not available.
     */
    private boolean isProviderAvailable() {
        boolean isProviderAvailable = false;
        try {
            if (appContext == null) {
                return false;
            }
            if (provider == null) {
                return false;
            }
            isProviderAvailable = provider.isAvailable(appContext);
        } catch (Throwable throwable) {
        }
        return isProviderAvailable;
    }

    /**
     * Returns null when init has not stored a context, when there is no provider, when supported
     * is false, or when the provider throws.
     */
    private String fetchOaid() {
        String oaid = null;
        try {
            if (appContext == null) {
                return null;
            }
            if (provider != null) {
                if (supported) {
                    oaid = provider.getOaid(appContext);
                }
            }
        } catch (Throwable throwable) {
        }
        return oaid;
    }

    /**
     * Returns at once, and idCallback is invoked on the executor's thread. Any failure while
     * scheduling, such as a null executor or a rejected task, is swallowed, and then the callback
     * is never called.
     */
    public void requestOaid(final Context context, ThreadPoolExecutor requestExecutor, final IdCallback idCallback) {
        try {
            // fails fast on a null executor
            requestExecutor.getMaximumPoolSize();
            // Replaces the public static executor on every call.
            executor = requestExecutor;
            callback = idCallback;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Both steps run on the worker thread because isSupported on a service
                    // provider can block for up to five seconds while waiting for the connection.
                    init(context);
                    idCallback.onIdsReceived(available, fetchOaid());
                }
            });
        } catch (Throwable e) {
        }
    }

    public interface IdCallback {
        void onIdsReceived(boolean isSupported, String oaid);
    }


    /**
     * The manager calls these in order: isAvailable, then isSupported, then getOaid.
     */
    private interface IdProvider {

        boolean isAvailable(Context context);

        String getOaid(Context context);

        boolean isSupported(Context context);

        class ProviderFactory {
            public static IdProvider createProvider(String manufacturer) {
                IdProvider provider = null;
                // Several spellings map to the same provider. Any other value falls to default and
                // yields null.
                switch (manufacturer) {
                    case "VIVO":
                    case "IQOO":
                        provider = new OaidManager.VivoIdProvider();
                        break;
                    case "OPPO":
                    case "ONEPLUS":
                        provider = new OaidManager.OppoIdProvider();
                        break;
                    case "MEIZU":
                        provider = new OaidManager.MeizuIdProvider();
                        break;
                    case "XIAOMI":
                    case "REDMI":
                    case "BLACKSHARK":
                        provider = new OaidManager.MsaIdProvider();
                        break;
                    case "HONOR":
                    case "HUAWEI":
                    case "HUA_WEI":
                        provider = new OaidManager.HuaweiIdProvider();
                        break;
                    case "SAMSUNG":
                        provider = new OaidManager.SamsungIdProvider();
                        break;
                    default:
                        break;
                }
                return provider;
            }
        }
    }

    /**
     * The class name is null, so the bind is resolved by package and action. The hooks all return
     * null, so the transaction carries only the interface token.
     */
    public static class HuaweiIdProvider extends OaidManager.ServiceIdProvider {


        public HuaweiIdProvider() {
            super("com.huawei.hwid", null, "com.uodis.opendevice.OPENIDS_SERVICE", "com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
        }
    }


    /**
     * The empty path makes the query URI end in a slash. getOaid passes "oaid" as the selection
     * arguments.
     */
    public static class MeizuIdProvider extends OaidManager.ContentIdProvider {

        public MeizuIdProvider() {
            super("com.meizu.flyme.openidsdk", "");
        }

        @Override
        public boolean isAvailable(Context context) {
            // Falls back to a direct query when the authority does not resolve. The provider then
            // counts as installed only when the "value" column of a "support" query equals "0". A
            // missing column leaves it false. Writing providerInstalled and checked here replaces
            // the base class's cached result.
            if (!super.isAvailable(context)) {
                boolean isProviderInstalled = false;
                Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri, null, null,
                            new String[]{"support"}, null);
                    if (cursor == null) {
                        return false;
                    }
                    cursor.moveToFirst();
                    int index = cursor.getColumnIndex("value");
                    if (index >= 0) {
                        String value = cursor.getString(index);
                        if (!TextUtils.isEmpty(value)) {
                            isProviderInstalled = "0".equals(value);
                        } else {
                            return false;
                        }
                    }
                } catch (Throwable e) {
                    providerInstalled = false;
                    return false;
                } finally {
                    if (cursor != null) cursor.close();
                }
                providerInstalled = isProviderInstalled;
            } else {
                providerInstalled = true;
            }
            checked = true;

            return providerInstalled;
        }

        @Override
        public String getOaid(Context context) {
            // Must come before super.getOaid, which passes queryArgs as the selection arguments.
            setQueryArgs(new String[]{"oaid"});
            return super.getOaid(context);
        }
    }


    /**
     * Identifies the caller to the remote service: after the interface token it writes its own
     * package name, the SHA-1 of its first signing certificate, and the id type "OUID".
     */
    public static class OppoIdProvider extends OaidManager.ServiceIdProvider {
        private String signatureHash;
        private String packageName;

        public OppoIdProvider() {
            super("com.heytap.openid", "com.heytap.openid.IdentifyService", "action.com.heytap.openid.OPEN_ID_SERVICE", "com.heytap.openid.IOpenID");
        }

        @Override
        protected String getIdType() {
            return "OUID";
        }

        @Override
        @SuppressLint("PackageManagerGetSignatures")
        protected String getSignatureHash(Context context) {
            // Computed once per instance. If it fails, it stays null and transactString leaves it
            // out of the parcel.
            if (TextUtils.isEmpty(signatureHash)) {
                try {
                    packageName = getPackageName(context);
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    Signature[] signatures = packageInfo.signatures;
                    if (signatures != null && signatures.length > 0) {
                        MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                        byte[] digest = messageDigest.digest(signatures[0].toByteArray());
                        StringBuilder sb = new StringBuilder();

                        for (byte b : digest) {
                            // OR-ing in 0x100 forces three hex digits, so substring(1, 3) gives a
                            // zero-padded pair. Byte 0x0A becomes 0x10A, then "10a", then "0a";
                            // byte -1 becomes 0x1FF, then "ff". A 20-byte SHA-1 gives 40
                            // characters.
                            String temp = Integer.toHexString(b & 0xFF | 0x100).substring(1, 3);
                            sb.append(temp);
                        }
                        signatureHash = sb.toString();
                    }
                } catch (Throwable e) {
                }
            }

            return signatureHash;
        }

        @Override
        protected String getPackageName(Context context) {
            if (TextUtils.isEmpty(packageName)) {
                packageName = context.getPackageName();
            }
            return packageName;
        }
    }

    /**
     * Uses reflection on a platform class instead of IPC. isSupported is always true, so the
     * result depends only on isAvailable.
     */
    public static class MsaIdProvider implements IdProvider {
        private Class providerClass;
        /**
         * Static, so once one call gets a non-empty id, every instance returns it without
         * reflecting again.
         */
        private static String oaid;

        public MsaIdProvider() {
            providerClass = null;
        }

        @Override
        @SuppressLint({"PrivateApi"})
        public boolean isAvailable(Context context) {
            try {
                // Loading the class both tests availability and stores it for getOaid. If getOaid
                // runs first, providerClass is null, the call throws, and the result is null.
                providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
                return true;
            } catch (Throwable e) {
                return false;
            }
        }

        @Override
        public String getOaid(Context context) {
            if (TextUtils.isEmpty(oaid)) {
                try {
                    // Needs an accessible no-arg constructor, and a getOAID method that takes a
                    // Context.
                    Object iIdentifierServiceObj = providerClass.newInstance();
                    Method getOAID = providerClass.getMethod("getOAID", Context.class);
                    oaid = (String) getOAID.invoke(iIdentifierServiceObj, context);
                } catch (Throwable e) {
                    oaid = null;
                }
                return oaid;
            }
            return oaid;
        }

        @Override
        public boolean isSupported(Context context) {
            return true;
        }
    }

    public static class SamsungIdProvider extends OaidManager.ServiceIdProvider {


        public SamsungIdProvider() {
            super("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService", null, "com.samsung.android.deviceidservice.IDeviceIdService");
        }
    }

    public static class VivoIdProvider extends OaidManager.ContentIdProvider {

        public VivoIdProvider() {
            super("com.vivo.vms.IdProvider", "IdentifierId/OAID");
        }
    }

    public static class ContentIdProvider implements IdProvider {
        private String authority;
        private String path;
        /**
         * Static, so it is shared by every content-based subclass. Once it is non-empty, no
         * further query is made.
         */
        private static String cachedOaid;
        private String[] queryArgs;
        protected boolean checked = false;
        /**
         * checked belongs to each instance, but this result is static and shared.
         */
        protected static boolean providerInstalled;

        public ContentIdProvider(String authority, String path) {
            this.authority = authority;
            this.path = path;
        }

        protected void setQueryArgs(String[] queryArgs) {
            this.queryArgs = queryArgs;
        }

        @Override
        public boolean isAvailable(Context context) {
            if (checked) {
                return providerInstalled;
            }
            if (context == null) {
                return false;
            }
            try {
                PackageManager pm = context.getPackageManager();
                if (pm == null) {
                    providerInstalled = false;
                } else {
                    // Returns null when no provider is registered for the authority.
                    ProviderInfo info = pm.resolveContentProvider(authority, 0);
                    providerInstalled = info != null;
                }
            } catch (Throwable e) {
                providerInstalled = false;
            }
            checked = true;

            return providerInstalled;
        }

        @Override
        public String getOaid(Context context) {
            // If the cursor is null, the old cached value, empty or null, is returned. An empty
            // cursor or a missing "value" column makes getString throw, which resets the cache to
            // null.
            if (TextUtils.isEmpty(cachedOaid)) {
                Uri uri = Uri.parse("content://" + authority + "/" + path);
                Cursor cursor = null;
                try {
                    // queryArgs fills the selectionArgs slot and is null unless a subclass set it.
                    cursor = context.getContentResolver().query(uri, null, null, queryArgs, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        cachedOaid = cursor.getString(cursor.getColumnIndex("value"));
                    }
                } catch (Throwable e) {
                    cachedOaid = null;
                } finally {
                    if (cursor != null) cursor.close();
                }
                return cachedOaid;
            }
            return cachedOaid;
        }

        @Override
        public boolean isSupported(Context context) {
            return true;
        }
    }


    /**
     * Base class for providers that bind to a remote service. isSupported makes the bind and waits
     * for the connection. getOaid then sends one Binder transaction whose arguments come from the
     * overridable hooks; here they all return null, so only the interface token is written.
     */
    private static class ServiceIdProvider implements IdProvider {
        private String servicePackage;
        private String serviceClass;
        private String action;
        /**
         * Static, so the first cached availability result is reused by every instance of every
         * subclass.
         */
        private static boolean checked;
        private static boolean available;
        private OaidManager.OaidServiceConnection connection;
        private static String cachedOaid;
        private String interfaceDescriptor;
        /**
         * Has a count of one and is shared by all connections. After the first countDown, every
         * later await returns at once.
         */
        private final static CountDownLatch latch = new CountDownLatch(1);

        public ServiceIdProvider(String servicePackage, String serviceClass, String action, String interfaceDescriptor) {
            this.servicePackage = servicePackage;
            this.serviceClass = serviceClass;
            this.action = action;
            this.interfaceDescriptor = interfaceDescriptor;
        }

        protected String getIdType() {
            return null;
        }

        protected String getPackageName(Context context) {
            return null;
        }

        protected String getSignatureHash(Context context) {
            return null;
        }

        @Override
        public boolean isAvailable(Context context) {
            if (checked) {
                return available;
            }
            boolean isAvailable = false;
            if (context != null && !TextUtils.isEmpty(servicePackage)) {
                PackageInfo packageInfo;
                try {
                    PackageManager pm = context.getPackageManager();
                    // Throws NameNotFoundException when the package is not installed, which makes
                    // this method return false.
                    packageInfo = pm.getPackageInfo(servicePackage, 0);
                    // On API 28 and later, the long version code decides, and the result is
                    // returned directly without going through the cache fields below.
                    if (Build.VERSION.SDK_INT >= 28) {
                        return packageInfo != null && packageInfo.getLongVersionCode() >= 1;
                    }
                } catch (Throwable e) {
                    return false;
                }
                isAvailable = packageInfo != null && packageInfo.versionCode >= 1;
            }
            available = isAvailable;
            checked = true;

            return available;
        }

        /**
         * Transaction number passed to transact; it is 1 for every provider in this file.
         */
        protected int getTransactionCode() {
            return 1;
        }

        @Override
        public String getOaid(Context context) {
            // Needs an earlier successful isSupported so that the connection holds a service.
            // Otherwise the cached value, which may be null, is returned.
            if (TextUtils.isEmpty(cachedOaid) && connection != null && connection.getService() != null) {
                try {
                    cachedOaid = connection.getService().transactString(getPackageName(context), getSignatureHash(context), getIdType(), getTransactionCode());
                    // Unbinds after the first non-empty id. The static cache then answers later
                    // calls without the binding.
                    if (!TextUtils.isEmpty(cachedOaid) && connection != null) {
                        context.unbindService(connection);
                    }
                } catch (Throwable e) {
                }
                return cachedOaid;
            }
            return cachedOaid;
        }

        @Override
        public boolean isSupported(Context context) {
            if (context != null && !TextUtils.isEmpty(servicePackage)) {
                // The connection is created once and reused. bind returns true at once if it
                // already holds a service.
                if (connection == null) {
                    connection = new OaidManager.OaidServiceConnection(interfaceDescriptor, latch);
                }
                Intent intent = new Intent();
                // Without a class name the intent names only the package, so the action picks the
                // service. With a class name it targets that exact component.
                if (TextUtils.isEmpty(serviceClass)) {
                    intent.setPackage(servicePackage);
                } else {
                    ComponentName componentName = new ComponentName(servicePackage, serviceClass);
                    intent.setComponent(componentName);
                }
                if (!TextUtils.isEmpty(action)) {
                    intent.setAction(action);
                }
                return connection.bind(context, intent);
            } else {
                return false;
            }
        }
    }


    /**
     * Turns the asynchronous bind callback into a blocking call. bind waits on the latch until
     * onServiceConnected stores the binder, then wraps the binder in an IdInterface.
     */
    public static class OaidServiceConnection implements ServiceConnection {
        private CountDownLatch connectedLatch;
        private IBinder binder;
        private OaidManager.IdInterface service;
        private String descriptor;


        OaidServiceConnection(String descriptor, CountDownLatch connectedLatch) {
            this.descriptor = descriptor;
            this.connectedLatch = connectedLatch;
        }

        OaidManager.IdInterface getService() {
            return service;
        }

        boolean bind(Context context, Intent intent) {
            if (context == null) {
                return false;
            }
            if (service != null) {
                return true;
            }
            try {
                // BIND_AUTO_CREATE starts the service if it is not running.
                boolean success = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                if (!success) {
                    return false;
                }
                // ServiceConnection callbacks arrive on the main thread, so this must run off it.
                // After a five-second timeout, binder is still null, service becomes null, and
                // bind still returns true.
                connectedLatch.await(5, TimeUnit.SECONDS);
                service = OaidManager.IdInterface.asInterface(binder, descriptor);
                return success;
            } catch (Throwable e) {
                return false;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                this.binder = binder;
                // Releases the bind call waiting on the latch.
                connectedLatch.countDown();
            } catch (Throwable e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the service makes the next bind call bind again instead of returning true
            // early.
            service = null;
            binder = null;
        }

    }

    /**
     * A small hand-written Binder proxy. It writes the descriptor as the interface token and reads
     * one string from the reply.
     */
    public static class IdInterface implements IInterface {
        private IBinder remote;
        private String descriptor;

        private IdInterface(IBinder remote, String descriptor) {
            this.remote = remote;
            this.descriptor = descriptor;
        }

        static OaidManager.IdInterface asInterface(IBinder binder, String descriptor) {
            if (binder == null) {
                return null;
            } else {
                // Returns the local object only when the service runs in the same process and is
                // already an IdInterface. Otherwise it wraps the remote binder.
                IInterface iin = binder.queryLocalInterface(descriptor);
                if (iin instanceof OaidManager.IdInterface) {
                    return (OaidManager.IdInterface) iin;
                } else {
                    return new OaidManager.IdInterface(binder, descriptor);
                }
            }
        }

        /**
         * Writes each argument only when it is non-empty, so providers whose hooks return null
         * send just the token. Returns "" if anything fails.
         */
        String transactString(String pkgName, String signatureHash, String idType, int transactionCode) {
            String value = "";
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(descriptor);
                if (!TextUtils.isEmpty(pkgName)) {
                    data.writeString(pkgName);
                }
                if (!TextUtils.isEmpty(signatureHash)) {
                    data.writeString(signatureHash);
                }
                if (!TextUtils.isEmpty(idType)) {
                    data.writeString(idType);
                }
                remote.transact(transactionCode, data, reply, 0);
                // Rethrows an exception raised by the remote side. It is caught below, and value
                // stays "".
                reply.readException();
                value = reply.readString();
            } catch (Throwable e) {
            } finally {
                // Recycling returns both parcels to the pool; they must not be used afterwards.
                try {
                    data.recycle();
                    reply.recycle();
                } catch (Exception recycleError) {
                }
            }
            return value;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
}
