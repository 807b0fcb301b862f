/*
 * Gathers device, SIM, network, installed-package and runtime-environment details for the SDK
 * through independent static methods. Most of them catch Throwable, log it through Logger and fall
 * back to a default such as "", -1, false, null or an empty JSONObject, so callers rarely see an
 * exception. Several lookups chain alternatives. Device IDs try the public TelephonyManager call,
 * then reflective calls on hidden telephony stubs through ReflectionUtil. SIM counts try
 * SubscriptionManager before probing slots by reflection. The advertising ID comes from binding a
 * service and reading a raw Binder reply. getAdvertisingId must run off the main thread, because
 * it blocks while it waits for a callback.
 */
package com.g.gysdk.app.cache;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.g.gysdk.core.RuntimeInfo;
import com.g.gysdk.oaid.Logger;
import com.g.gysdk.oaid.ReflectionUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Wraps the IBinder returned by the advertising-id service so the ID can be read with a
     * hand-built Parcel instead of a generated interface proxy.
     */
    private static final class AdIdBinder implements IInterface {

        /**
         * Set once by the constructor. If awaitBinder timed out it is null, and transact then
         * throws inside readAdvertisingId, which returns null.
         */
        private IBinder binder;

        public AdIdBinder(IBinder baseBinder) {
            this.binder = baseBinder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        /**
         * Writes the interface token, sends transaction code 1 and reads one string from the
         * reply. The result is null on any failure, including a null binder or a remote exception.
         */
        public String readAdvertisingId() {
            String identifier = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                // The reply starts with an exception header, so readException must consume it
                // before readString. It also rethrows a remote failure into the catch block below.
                reply.readException();
                identifier = reply.readString();
            } catch (Throwable e) {
                Logger.logError(e);
            } finally {
                // Recycling in finally returns both parcels to the pool even when transact or
                // readException throws.
                reply.recycle();
                data.recycle();
            }
            return identifier;
        }

    }

    /**
     * Hands the binder from onServiceConnected, which runs on the main thread, to the worker
     * thread blocked in awaitBinder, through a one-slot queue.
     */
    private static final class AdIdConnection implements ServiceConnection {

        private final LinkedBlockingQueue<IBinder> binderQueue;
        /**
         * Set by the first awaitBinder call. A second call throws IllegalStateException, so each
         * connection object can be waited on only once.
         */
        boolean connected;

        private AdIdConnection() {
            this.connected = false;
            // Capacity one, because one binder is expected per bind. A second put would block
            // until the first binder is taken.
            this.binderQueue = new LinkedBlockingQueue<>(1);
        }

        /**
         * Waits at most 10 seconds for the binder. On timeout poll returns null, which leads to a
         * null result from readAdvertisingId rather than an exception here.
         */
        public IBinder awaitBinder() throws InterruptedException {
            if (this.connected) {
                throw new IllegalStateException();
            }
            this.connected = true;
            return this.binderQueue.poll(10, TimeUnit.SECONDS);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // An interrupt while putting is only logged, so the waiting caller then times out
                // and gets null.
                this.binderQueue.put(service);
            } catch (Throwable e) {
                Logger.logError(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    private static String[] qemuPaths = new String[]{"/dev/socket/qemud", "/dev/qemu_pipe"};

    /**
     * Callers compare this count with the length to reject all-zero identifiers. For example,
     * "000000" gives 6, which equals its length, so it is rejected. A null source throws
     * NullPointerException; callers check isEmpty before calling.
     */
    public static int countZeros(String source) {
        int count = 0;
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) == '0') {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, for example TYPE_WIFI
     * (1) on Wi-Fi. It returns -1 when context is null, no network is active, the active one is
     * not available, or the lookup throws.
     */
    public static int getActiveNetworkType(Context context) {
        int networkType = -1;
        try {
            if (context != null) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    networkType = activeNetworkInfo.getType();
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return networkType;
    }

    /**
     * A null context gives "" at once. Only a thrown error keeps the "" default; otherwise the
     * platform's return value is passed through unchanged.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        if (context == null) {
            return androidId;
        }

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return androidId;
    }

    /**
     * The UUID is generated fresh on every call and never stored, so two calls on a device without
     * an Android ID return different values.
     */
    public static String getAndroidIdOrUuid(Context context, boolean enableUUID) {
        String androidId = getAndroidId(context);
        if (TextUtils.isEmpty(androidId) && enableUUID) {
            return UUID.randomUUID().toString();
        }
        return androidId;
    }

    @SuppressLint({"HardwareIds"})
    public static String getDeviceIdLevel0(Context context) {
        String deviceId = "";
        try {
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (TextUtils.isEmpty(deviceId) || deviceId.contains("*") || countZeros(deviceId) == deviceId.length()) {
                deviceId = "";
            }
        } catch (Throwable e2) {
            Logger.logError(e2);
        }
        return deviceId;
    }

    /**
     * Below API 28 this reflectively calls getDeviceId on the hidden telephony interface, then on
     * the sub-info interface if that gave nothing. Both then pass the same empty, mask and
     * all-zero filter as level 0. On API 28 and later it returns the level 0 result.
     */
    public static String getDeviceIdLevel1(Context context) {
        String deviceId = "";
        if (Build.VERSION.SDK_INT >= 28) {
            return getDeviceIdLevel0(context);
        }
        try {
            deviceId = getDeviceIdFromTelephony(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getDeviceIdFromSubInfo(context);
            }
            if (TextUtils.isEmpty(deviceId) || deviceId.contains("*") || countZeros(deviceId) == deviceId.length()) {
                deviceId = "";
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }

        return deviceId;
    }

    /**
     * Same chain and filter as level 1. The calls go through ReflectionUtil.invokeRemoteMethod
     * with the raw service binder instead of invoking the interface object directly.
     */
    public static String getDeviceIdLevel2(Context context) {
        String deviceId = "";
        if (Build.VERSION.SDK_INT >= 28) {
            return getDeviceIdLevel0(context);
        }
        try {
            deviceId = getDeviceIdFromBinderTelephony(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getDeviceIdFromBinderSubInfo(context);
            }
            if (TextUtils.isEmpty(deviceId) || deviceId.contains("*") || countZeros(deviceId) == deviceId.length()) {
                deviceId = "";
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return deviceId;
    }

    /**
     * Tries getDeviceId(packageName) first and the no-argument form only when that returns empty.
     * If the first call throws, the catch ends the method and the no-argument form is never tried.
     */
    private static String getDeviceIdFromBinderSubInfo(Context context) {
        String deviceId = "";

        try {
            IBinder service = ReflectionUtil.getService("iphonesubinfo");
            Object asInterface = ReflectionUtil.asInterface(service, "com.android.internal.telephony.IPhoneSubInfo$Stub");
            deviceId = ReflectionUtil.invokeRemoteMethod(service, asInterface, "getDeviceId", context.getPackageName());
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = ReflectionUtil.invokeRemoteMethod(service, asInterface, "getDeviceId");
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return deviceId;
    }

    /**
     * Same two-step attempt as the sub-info variant, against the "phone" service and its hidden
     * telephony stub.
     */
    private static String getDeviceIdFromBinderTelephony(Context context) {
        String deviceId = "";
        try {
            IBinder service = ReflectionUtil.getService("phone");
            Object asInterface = ReflectionUtil.asInterface(service, "com.android.internal.telephony.ITelephony$Stub");
            deviceId = ReflectionUtil.invokeRemoteMethod(service, asInterface, "getDeviceId", context.getPackageName());
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = ReflectionUtil.invokeRemoteMethod(service, asInterface, "getDeviceId");
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return deviceId;
    }

    private static String getDeviceIdFromTelephony(Context context) {
        String deviceId = "";
        try {
            Object asInterface = ReflectionUtil.asInterface(ReflectionUtil.getService("phone"), "com.android.internal.telephony.ITelephony$Stub");
            // The result is cast to String. A different return type throws ClassCastException,
            // which is caught and leaves "".
            deviceId = (String) ReflectionUtil.invokeMethod(asInterface, "getDeviceId", context.getPackageName());
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = (String) ReflectionUtil.invokeMethod(asInterface, "getDeviceId");
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return deviceId;
    }

    /**
     * Same two-step attempt as getDeviceIdFromTelephony, against the "iphonesubinfo" service.
     */
    private static String getDeviceIdFromSubInfo(Context context) {
        String deviceId = "";
        try {
            Object asInterface = ReflectionUtil.asInterface(ReflectionUtil.getService("iphonesubinfo"), "com.android.internal.telephony.IPhoneSubInfo$Stub");
            deviceId = (String) ReflectionUtil.invokeMethod(asInterface, "getDeviceId", context.getPackageName());
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = (String) ReflectionUtil.invokeMethod(asInterface, "getDeviceId");
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return deviceId;
    }

    /**
     * Builds on level 0 only. As with getAndroidIdOrUuid, the UUID fallback is new on every call.
     */
    public static String getDeviceIdOrUuid(Context context, boolean enableUUID) {
        String deviceId = getDeviceIdLevel0(context);
        if (TextUtils.isEmpty(deviceId) && enableUUID) {
            return UUID.randomUUID().toString();
        }
        return deviceId;
    }

    /**
     * Invokes a TelephonyManager method by name with phoneId as its only argument. It returns ""
     * when the app context lacks READ_PHONE_STATE, when the API is below 21, when phoneId is
     * negative, or when lookup or invoke throws. The permission check uses RuntimeInfo's app
     * context, not the context passed in.
     */
    public static Object invokeTelephonyMethod(int phoneId, String method, Context context) {
        Object result = "";
        try {
            if (!PermissionUtil.hasPermission(RuntimeInfo.getAppContext(), "android.permission.READ_PHONE_STATE")) {
                return result;
            }

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= 21) {
                // The parameter types come from getParameterTypesByName, so the overload it picks
                // must take a single int. Otherwise getMethod or invoke throws and "" is returned.
                Method telephonyManagerMethod = telephonyManager.getClass().getMethod(method, getParameterTypesByName(method));
                if (phoneId >= 0) {
                    result = telephonyManagerMethod.invoke(telephonyManager, phoneId);
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return result;
    }

    /**
     * Reads four system properties and the process cgroup file into a JSONObject under the keys
     * baseband, board, platform, flavor and cgroup. An exception stops the sequence, so only the
     * keys added before it appear.
     */
    public static JSONObject getBuildProperties() {
        JSONObject json = new JSONObject();
        try {
            // SystemProperties is not public API, so it is reached by reflection. invoke gets a
            // null receiver because get is static.
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            method.setAccessible(true);
            String baseband = (String) method.invoke(null, "gsm.version.baseband");
            json.put("baseband", baseband);
            if (!TextUtils.isEmpty(baseband) && baseband.contains("1.0.0.0")) {

            }
            String board = (String) method.invoke(null, "ro.product.board");
            json.put("board", board);
            if (!TextUtils.isEmpty(board) && (board.contains("android") || board.contains("goldfish"))) {

            }
            String platform = (String) method.invoke(null, "ro.board.platform");
            json.put("platform", platform);
            if (!TextUtils.isEmpty(platform) && platform.contains("android")) {

            }
            String flavor = (String) method.invoke(null, "ro.build.flavor");
            json.put("flavor", flavor);
            if (!TextUtils.isEmpty(flavor) && (flavor.contains("vbox") || platform.contains("sdk_gphone"))) {

            }
            // Goes through execShellCommand, so a shell failure gives a null value here.
            String cgroup = execShellCommand("cat /proc/self/cgroup");
            json.put("cgroup", cgroup);
            if (!TextUtils.isEmpty(cgroup)) {

            }

        } catch (Throwable e) {
            Logger.logError(e);
        }
        return json;
    }

    @SuppressLint({"HardwareIds"})
    public static JSONObject getDeviceIds(Context context) {
        JSONObject deviceIds = new JSONObject();
        try {
            deviceIds.put("level0", getDeviceIdLevel0(context));
            deviceIds.put("level1", getDeviceIdLevel1(context));
            deviceIds.put("level2", getDeviceIdLevel2(context));
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return deviceIds;
    }

    /**
     * Starts a shell, writes the command and a newline (byte 10) to its stdin, closes stdin, waits
     * for exit, then reads stdout. Any failure leaves the result null, not "".
     */
    public static String execShellCommand(String command) {
        String output = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        Process process = null;

        try {
            process = Runtime.getRuntime().exec("sh");
            bufferedOutputStream = new BufferedOutputStream(process.getOutputStream());
            bufferedInputStream = new BufferedInputStream(process.getInputStream());
            bufferedOutputStream.write(command.getBytes());
            bufferedOutputStream.write(10);
            bufferedOutputStream.flush();
            // Closing stdin sends end of input, so the shell exits after running the command.
            // Without it the shell keeps waiting for input and waitFor never returns.
            bufferedOutputStream.close();
            process.waitFor();
            output = readStream(bufferedInputStream);
        } catch (Throwable e) {
            Logger.logError(e);
        } finally {
            CursorUtil.closeQuietly(bufferedOutputStream);
            CursorUtil.closeQuietly(bufferedInputStream);
            if (process != null) {
                process.destroy();
            }
        }
        return output;

    }

    /**
     * Example: 1200 bytes returned as reads of 512, 512 and 176 give three appends; the third read
     * is short, so the loop ends. End of stream returns -1, which also ends the loop. A null
     * stream gives "".
     */
    private static String readStream(BufferedInputStream inputStream) {
        if (inputStream == null) {
            return "";
        }
        int len = 512;
        byte[] buf = new byte[len];
        StringBuilder sbb = new StringBuilder();
        try {
            // Stops after the first read that does not fill the buffer
            do {
                if ((len = inputStream.read(buf)) > 0) {
                    sbb.append(new String(buf, 0, len));
                }
            } while (len >= 512);
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return sbb.toString();
    }

    /**
     * Returns null, without logging, when the package is not installed or the lookup throws.
     */
    public static PackageInfo getPackageInfo(String packageName, Context context) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Keeps entries of AppListFileUtils.getTopAppList that are installed and lack the FLAG_SYSTEM
     * bit (flags & 1), in the top list's order.
     */
    public static List<String> getWhitelistedNonSystemPackages(Context context) {
        List<String> filteredAppList = new ArrayList<>();
        try {
            for (String packageName : AppListFileUtils.getTopAppList()) {

                PackageInfo packageInfo = getPackageInfo(packageName, context);
                if (packageInfo != null && (packageInfo.applicationInfo.flags & 1) == 0) {
                    filteredAppList.add(packageInfo.packageName);
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return filteredAppList;
    }

    /**
     * Returns false when app-list reading is disabled. It returns true at once if five or more
     * non-system packages exist. Otherwise it returns true only if every filtered top-list package
     * appears among the installed non-system package names. Example: 3 non-system packages, 2 of
     * them on the top list, gives true. An empty filtered list skips the loop and also gives true.
     */
    public static boolean isPackageListSuspicious(Context context) {
        if (!RuntimeInfo.isReadAppList()) {
            return false;
        }
        List<PackageInfo> nonSystemPackages = getNonSystemPackages(context);
        // Five is the threshold: four non-system packages fall through to the containment check
        // below, five return true.
        if (nonSystemPackages.size() >= 5) {
            return true;
        }
        List<String> list = getWhitelistedNonSystemPackages(context);
        List<String> listB = new ArrayList<>();
        for (PackageInfo packageInfo : nonSystemPackages) {
            listB.add(packageInfo.packageName);
        }
        // More matches than installed non-system packages means at least one match is missing from
        // the second list, so false is returned without looping.
        if (list.size() > listB.size()) {
            return false;
        }
        for (String str : list) {
            if (!listB.contains(str)) {
                return false;
            }

        }
        return true;
    }

    /**
     * Requests signatures with each PackageInfo and keeps those whose FLAG_SYSTEM bit is clear. It
     * inherits the empty result of getInstalledPackages when listing is disabled or not permitted.
     */
    public static List<PackageInfo> getNonSystemPackages(Context context) {
        List<PackageInfo> arrayList = new ArrayList<>();

        try {
            for (PackageInfo pi : getInstalledPackages(context, PackageManager.GET_SIGNATURES)) {
                if ((pi.applicationInfo.flags & 1) == 0) {
                    arrayList.add(pi);
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return arrayList;
    }

    /**
     * Returns an immutable empty list when RuntimeInfo disables app-list reading, when API 30 or
     * later lacks QUERY_ALL_PACKAGES, or on error. Callers here only iterate it.
     */
    public static List<PackageInfo> getInstalledPackages(Context context, int flags) {
        if (!RuntimeInfo.isReadAppList()) {
            return Collections.emptyList();
        }
        List<PackageInfo> list = Collections.emptyList();

        try {
            if (Build.VERSION.SDK_INT < 30) {
                list = context.getPackageManager().getInstalledPackages(flags);
            } else if (context.checkSelfPermission("android.permission.QUERY_ALL_PACKAGES") == PackageManager.PERMISSION_GRANTED) {
                list = context.getPackageManager().getInstalledPackages(flags);
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return list;
    }

    /**
     * Scans TelephonyManager's declared methods for the name and stops at the first overload with
     * at least one parameter. If only zero-argument overloads match, the last one's empty array is
     * returned; if nothing matches, null. Example: for getDeviceId, with getDeviceId() and
     * getDeviceId(int) present, the int overload's types are returned once it is reached.
     */
    public static Class[] getParameterTypesByName(String paramTypeName) {
        Method[] methods = null;
        Class[] parameterTypes = null;
        try {
            methods = TelephonyManager.class.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (paramTypeName.equals(methods[i].getName())) {
                    parameterTypes = methods[i].getParameterTypes();
                    if (parameterTypes.length >= 1) {
                        Logger.logDebug("length:", "" + parameterTypes.length);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return parameterTypes;
    }

    /**
     * Calls the named TelephonyManager method with one int argument. It returns null on a null
     * result, a missing method or an invoke failure. getSystemService runs outside the try, so a
     * null context throws to the caller.
     */
    private static Object invokeTelephonyMethodWithSlot(Context context, String method, int slot) {
        Object obj;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Class<?> tmClass;
        try {
            tmClass = Class.forName(telephonyManager.getClass().getName());
            Method telephonyManagerMethod = tmClass.getMethod(method, Integer.TYPE);
            Object[] objArr = new Object[1];
            objArr[0] = slot;
            obj = telephonyManagerMethod.invoke(telephonyManager, objArr);
            if (obj != null) {
                return obj;
            }
        } catch (Throwable e2) {
            Logger.logWarning(e2.toString());
        }

        return null;
    }

    /**
     * Calls a no-argument SubscriptionManager method by reflection. It returns null below API 22,
     * on a null result, or on failure.
     */
    private static Object invokeSubscriptionMethod(Context context, String method) {
        Object obj;
        if (Build.VERSION.SDK_INT < 22) {
            return null;
        }

        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService("telephony_subscription_service");
        Class<?> smClass;
        try {
            smClass = Class.forName(subscriptionManager.getClass().getName());
            obj = smClass.getMethod(method).invoke(subscriptionManager, new Object[0]);
            if (obj != null) {
                return obj;
            }
        } catch (Throwable e2) {
            Logger.logWarning(e2.toString());
        }
        return null;
    }

    /**
     * On API 24 and later it fetches the default data subscription id and passes it as the int
     * argument of getSimOperator. Example: id 1 becomes getSimOperator(1). If either step yields
     * null, it falls back to the plain getSimOperator(). The result is null only when no
     * TelephonyManager is available.
     */
    public static String getSimOperator(Context context) {
        Object obj;

        if (Build.VERSION.SDK_INT > 23) {
            Integer subId = (Integer) invokeSubscriptionMethod(context, "getDefaultDataSubscriptionId");
            if (subId != null) {
                obj = invokeTelephonyMethodWithSlot(context, "getSimOperator", subId.intValue());
                if (obj != null) {
                    return String.valueOf(obj);
                }
            }
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getSimOperator();
        }
        return null;
    }

    /**
     * Checks in order: the test-keys build tag, known su paths, then the which lookup. Evaluation
     * short-circuits, so the process is spawned only when both cheaper checks are false.
     */
    public static boolean isDeviceRooted() {
        try {
            if (hasTestKeys() || hasSuBinary()) {
                return true;
            }
            return hasWhichSu();
        } catch (Throwable e) {
            Logger.logError(e);
            return false;
        }
    }

    /**
     * Runs "which su" and treats any non-empty first output line as found. If the which binary is
     * absent, exec throws and false is returned.
     */
    private static boolean hasWhichSu() {
        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return !TextUtils.isEmpty(bufferedReader.readLine());
        } catch (Throwable e4) {
            Logger.logError(e4);
            return false;
        } finally {
            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable e7) {
                    Logger.logError(e7);
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable e8) {
                    Logger.logError(e8);
                }
            }
        }

    }

    private static boolean hasSuBinary() {
        // Any one of the listed paths existing returns true; the order only decides how soon the
        // loop stops.
        String[] paths = new String[]{"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    /**
     * Below API 23 the WifiManager MAC is returned in lower case. From 23 on, the wlan0
     * interface's hardware bytes are formatted as two-digit hex. Example: bytes 10, 27, -1 give
     * "0a:1b:ff" after the trailing colon is removed; negative bytes print as unsigned. A null
     * address gives "". No wlan0 or an error gives the all-zero default.
     */
    public static String getWifiMacAddress(Context context) {
        byte[] macBytes;
        try {
            if (Build.VERSION.SDK_INT < 23) {
                return ((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getMacAddress().toLowerCase();
            }
            StringBuilder stringBuilder;
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    macBytes = networkInterface.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    stringBuilder = new StringBuilder();
                    for (byte b : macBytes) {
                        stringBuilder.append(String.format("%02x:", Byte.valueOf(b)));
                    }
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    return stringBuilder.toString();
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return "00:00:00:00:00:00";
    }

    /**
     * Must not run on the main thread: onServiceConnected is delivered there, so blocking it in
     * awaitBinder would only end with the 10-second timeout. The store package lookup throws when
     * that package is absent, which ends the method with "". A failed read can return null rather
     * than "".
     */
    public static String getAdvertisingId(Context context) {
        String str = "";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.logMessage("cannot be called from the main thread");
            return "";
        }
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");

            AdIdConnection connection = new AdIdConnection();

            // BIND_AUTO_CREATE starts the service if needed. When bindService returns false,
            // nothing was bound, so unbind is skipped.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    str = new AdIdBinder(connection.awaitBinder()).readAdvertisingId();
                    if (!TextUtils.isEmpty(str)) {
                        return str;
                    }
                } catch (Throwable e) {
                    Logger.logError(e);
                } finally {
                    // Unbinding in finally releases the connection whether the read succeeded,
                    // failed or timed out. It runs only after a successful bind.
                    context.unbindService(connection);
                }
            }
        } catch (Throwable e2) {
            Logger.logError(e2);
        }
        return str;
    }

    /**
     * With READ_PHONE_STATE on API 22 and later, the active subscription count is used even when
     * it is 0. Only a -1 result, a missing permission, an older API or an Exception falls back to
     * the legacy slot probe.
     */
    public static int getSimSlotCount(Context context) {
        try {
            int permissionCode = context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName());
            if (Build.VERSION.SDK_INT >= 22 && permissionCode == PackageManager.PERMISSION_GRANTED) {
                int stateBySlot = getActiveSubscriptionCount(context);
                if (stateBySlot != -1) {
                    return stateBySlot;
                }
            }
            return getSimCountLegacy(context);
        } catch (Exception e2) {
            return getSimCountLegacy(context);
        }
    }

    /**
     * Probes slots 0 and 1 by reflection: both ready gives 2, one gives 1. If neither probe
     * reports ready, the default SIM's state is checked, and SIM_STATE_READY (5) gives 1, else 0.
     * Example: on a device where both slot probes fail but one SIM is ready, the result is 1.
     */
    private static int getSimCountLegacy(Context context) {
        int simCount = 0;
        boolean isSim1Available = isSimReady(context, 0);
        boolean isSim2Available = isSimReady(context, 1);
        if (isSim1Available && isSim2Available) {
            simCount = 2;
        } else if (isSim1Available || isSim2Available) {
            simCount = 1;
        } else {
            int simState = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
            if (simState == 5) {
                simCount = 1;
            }
        }
        return simCount;
    }

    /**
     * True only when getSimState(slotIndex) returns a value whose text parses to SIM_STATE_READY
     * (5). Null, other states or parse errors give false.
     */
    public static boolean isSimReady(Context context, int slotIndex) {
        boolean ready = false;
        try {
            Object simState = invokeTelephonyMethodWithSlot(context, "getSimState", slotIndex);
            if (simState != null && Integer.parseInt(simState.toString()) == 5) {
                ready = true;
            }
        } catch (Throwable e2) {
            Logger.logWarning(e2.toString());
        }
        return ready;
    }

    @android.annotation.TargetApi(22)
    private static int getActiveSubscriptionCount(Context context) {
        try {
            if (Build.VERSION.SDK_INT < 22) {
                return -1;
            }
            int permissionCode = context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName());
            if (permissionCode != PackageManager.PERMISSION_GRANTED) {
                return -1;
            }
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService("telephony_subscription_service");
            if (subscriptionManager != null) {
                return subscriptionManager.getActiveSubscriptionInfoCount();
            }
        } catch (Throwable ignored) {
        }
        return -1;
    }

    public static String getSubscriberIdForSlot(int slot, Context context) {
        // invokeTelephonyMethod returns "" when blocked. A non-String result throws
        // ClassCastException here, to the caller.
        return (String) invokeTelephonyMethod(slot, "getSubscriberId", context);
    }

    public static String getSimSerialForSlot(int slot, Context context) {
        // Same cast and "" default as getSubscriberIdForSlot, for the SIM serial number.
        return (String) invokeTelephonyMethod(slot, "getSimSerialNumber", context);
    }

    /**
     * Queries the telephony siminfo provider for rows whose sim_id equals the slot index and
     * returns the first row's _ID. It returns -1 when there is no row, the cursor is null, or the
     * query throws.
     */
    public static int getSubscriptionId(final int simSlotIndex, Context context) {
        int subId = -1;
        Uri uri = Uri.parse("content://telephony/siminfo");
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[]{BaseColumns._ID, "sim_id"}, "sim_id = ?", new String[]{String.valueOf(simSlotIndex)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                subId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            }
            return subId;
        } catch (Throwable e) {
            Logger.logError(e);
        } finally {
            // finally also runs after the early return inside try, so the cursor is closed on
            // every path.
            if (cursor != null) cursor.close();
        }
        return subId;
    }

    public static String getDeviceIdSlot0(Context context) {
        // Slot 0 device ID through invokeTelephonyMethod, with the same permission gate and ""
        // default.
        return (String) invokeTelephonyMethod(0, "getDeviceId", context);
    }

    /**
     * Runs cat on /proc/cpuinfo and joins the lines with no separator, lower-cased. Example: lines
     * "Processor" and "Hardware" become "processorhardware". Any failure gives "".
     */
    public static String readCpuInfo() {
        String result = "";
        Process process = null;
        BufferedReader br = null;
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String str;
            br = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while (true) {
                str = br.readLine();
                if (str == null) {
                    break;
                }
                sb.append(str);
            }
            // Closed here and again by closeQuietly in finally. The second close covers the paths
            // where an exception skips this line.
            br.close();
            return sb.toString().toLowerCase();
        } catch (Throwable e2) {
            Logger.logError(e2);
        } finally {
            CursorUtil.closeQuietly(br);
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Joins the primary and secondary ABI with a comma and strips square brackets. When the second
     * ABI is empty the result ends with a comma, e.g. "arm64-v8a,".
     */
    public static String getCpuAbi() {
        String abi = "";
        try {
            abi = (Build.CPU_ABI + "," + Build.CPU_ABI2).replace("[", "").replace("]", "");
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return abi;
    }

    public static String getDeviceIdSlot1(Context context) {
        // Slot 1 counterpart of getDeviceIdSlot0.
        return (String) invokeTelephonyMethod(1, "getDeviceId", context);
    }

    /**
     * Returns the default subscriber ID. The result is "" when there is no TelephonyManager or the
     * call throws, for example without phone-state permission.
     */
    public static String getSubscriberId(Context context) {
        String simSubId = "";
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                simSubId = telManager.getSubscriberId();
                if (!TextUtils.isEmpty(simSubId) && countZeros(simSubId) != simSubId.length()) {
                    return simSubId;
                }
            }
        } catch (Throwable e1) {
            Logger.logError(e1);
        }
        return simSubId;
    }

    /**
     * Same pattern as getSubscriberId, applied to the SIM serial number.
     */
    public static String getSimSerialNumber(Context context) {
        String serial = "";
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                serial = telManager.getSimSerialNumber();
                if (!TextUtils.isEmpty(serial) && countZeros(serial) != serial.length()) {
                    return serial;
                }
            }
        } catch (Throwable e1) {
            Logger.logError(e1);
        }
        return serial;
    }

    /**
     * Returns whichever of the two stored IMSIs starts with the current SIM operator code. It
     * returns null when the operator is empty, and "" when both match, neither matches, or
     * anything throws. Example: operator "00101", imsi1 "001010123456789", imsi2 "001020123456789"
     * returns imsi1.
     */
    public static String getSimConfigForOperator(Context context) {
        try {
            String imsi1 = RuntimeInfo.getRequestInfo().getFirstImsi();
            String imsi2 = RuntimeInfo.getRequestInfo().getSecondImsi();
            String simOperator = getSimOperator(context);
            if (TextUtils.isEmpty(simOperator)) {
                return null;
            }
            boolean startsWith1 = (TextUtils.isEmpty(imsi1) || !imsi1.startsWith(simOperator)) ? false : true;
            boolean startsWith2 = (TextUtils.isEmpty(imsi2) || !imsi2.startsWith(simOperator)) ? false : true;
            if (startsWith1 && startsWith2) {
                return "";
            }
            return startsWith1 ? imsi1 : startsWith2 ? imsi2 : "";
        } catch (Throwable ignore) {
            return "";
        }
    }

    /**
     * BSSID of the current Wi-Fi connection. Any failure, such as a missing WifiManager, gives "".
     */
    public static String getWifiBssid(Context context) {
        try {
            return ((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getBSSID();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Runs four checks in order and returns true at the first match: installed packages by name or
     * by the module metadata key, loading the helper class, frames of the current call stack, and
     * library paths in this process's memory map. It returns false only when all four find
     * nothing. The package check is empty when app-list reading is disabled.
     */
    public static boolean isXposedInstalled(Context context) {
        try {
            for (PackageInfo packageInfo : getInstalledPackages(context, PackageManager.GET_META_DATA)) {
                if ("de.robv.android.xposed.installer".equals(packageInfo.packageName) || "com.saurik.substrate".equals(packageInfo.packageName)) {
                    return true;
                }
                // Only enabled applications count for the metadata check, and only when a metadata
                // bundle is present.
                if (packageInfo.applicationInfo.enabled && packageInfo.applicationInfo.metaData != null && packageInfo.applicationInfo.metaData.containsKey("xposedmodule")) {
                    return true;
                }
            }
            try {
                ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedHelpers");
                return true;
            } catch (Throwable e2) {
                try {
                    // Inspect the current call stack for Xposed hook frames
                    try {
                        // Throwing and catching a local exception captures the current call stack.
                        // Any hook dispatcher frames that led into this method show up in it.
                        throw new Exception("blah");
                    } catch (Exception e) {
                        for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                            if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") && stackTraceElement.getMethodName().equals("main")) {
                                return true;
                            }
                            if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") && stackTraceElement.getMethodName().equals("handleHookedMethod")) {
                                return true;
                            }
                        }
                        // The full printed trace is also searched for the lowercase substring,
                        // which catches frames the two exact class and method comparisons above
                        // miss.
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw, true);
                        e.printStackTrace(pw);
                        pw.flush();
                        sw.flush();
                        if (sw.toString().contains("xposed")) {
                            return true;
                        }
                        Set<String> libraries = new HashSet<>();
                        // Each maps line ends with the mapped file path, taken as the text after
                        // the last space. Example: a line ending in " /system/lib/libc.so" yields
                        // "/system/lib/libc.so". The set removes the many repeated mappings of the
                        // same file.
                        String mapName = "/proc/" + android.os.Process.myPid() + "/maps";
                        FileReader fileReader = new FileReader(mapName);
                        BufferedReader bufferedReader = new BufferedReader(fileReader);

                        try {
                            String str;
                            while ((str = bufferedReader.readLine()) != null) {
                                if (str.endsWith(".so") || str.endsWith(".jar")) {
                                    libraries.add(str.substring(str.lastIndexOf(" ") + 1));
                                }
                            }
                            for (String library : libraries) {
                                if (library.contains("com.saurik.substrate")) {
                                    return true;
                                } else if (library.contains("XposedBridge.jar")) {
                                    return true;
                                }
                            }
                            return false;
                        } catch (Throwable t) {
                            Logger.logError(t);
                            return false;
                        } finally {
                            // Both readers are closed in finally. If a close throws, it escapes to
                            // the outer catch, which logs it and returns false.
                            fileReader.close();
                            bufferedReader.close();
                        }
                    }
                } catch (Throwable t) {
                    Logger.logError(t);
                    return false;
                }
            }
        } catch (Throwable t) {
            Logger.logError(t);
            return false;
        }
    }

    /**
     * Calls the hidden getMobileDataEnabled on ConnectivityManager by reflection. It returns false
     * when the method is missing, the manager is null, or the call throws.
     */
    public static boolean getMobileDataEnabled(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return ((Boolean) method.invoke(connManager)).booleanValue();
        } catch (Throwable e1) {
            Logger.logError(e1);
            return false;
        }
    }

    @SuppressLint({"MissingPermission"})
    public static String getBluetoothName(Context context) {
        String name = "";
        try {
            if (PermissionUtil.hasPermission(RuntimeInfo.getAppContext(), "android.permission.BLUETOOTH")) {
                name = BluetoothAdapter.getDefaultAdapter().getName();
            }
        } catch (Throwable e1) {
            Logger.logError(e1);
        }

        return name;
    }

    /**
     * Both flags come from the lowercased cpuinfo text. Since readCpuInfo returns "" on failure,
     * both are false then.
     */
    public static JSONObject getCpuVendorInfo() {
        JSONObject result = new JSONObject();
        try {
            String cpuInfo = readCpuInfo();
            result.put("containIntel", cpuInfo.contains("intel"));
            result.put("containAmd", cpuInfo.contains("amd"));
        } catch (Throwable e2) {
            Logger.logError(e2);
        }

        return result;
    }

    /**
     * "enable" records only whether an adapter object was obtained, meaning the permission was
     * granted and the adapter is non-null. It does not show whether the radio is on. The
     * permission-denied path fills the same empty fields as a missing adapter.
     */
    public static JSONObject getBluetoothInfoFromAdapter() {
        JSONObject result = new JSONObject();
        BluetoothAdapter bluetoothAdapter = null;
        try {
            if (PermissionUtil.hasPermission(RuntimeInfo.getAppContext(), "android.permission.BLUETOOTH")) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } else {
                Logger.logWarning("no bt permission");
            }
            if (bluetoothAdapter == null) {
                result.put("enable", false);
                result.put("name", "");
                result.put("address", "");
            } else {
                result.put("enable", true);
                result.put("name", bluetoothAdapter.getName());
                result.put("address", bluetoothAdapter.getAddress());
            }

        } catch (Throwable e) {
            Logger.logError(e);
        }

        return result;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. IPv6 addresses
     * are skipped, and "" is returned when none is found.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                for (Enumeration<InetAddress> inetAddresses = en.nextElement().getInetAddresses(); inetAddresses.hasMoreElements(); ) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return "";
    }

    /**
     * Same hidden-method read as getMobileDataEnabled. getDeclaredMethod searches only the exact
     * runtime class, so if the method is declared on a superclass it throws and false is returned.
     */
    public static boolean isMobileDataEnabledReflect(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = Class.forName(manager.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return ((Boolean) method.invoke(manager)).booleanValue();
        } catch (Throwable e) {
            Logger.logError(e);
            return false;
        }
    }

    /**
     * Reads the global airplane setting with default 0; only the value 1 counts as on.
     */
    public static boolean isAirplaneModeOn(Context context) {
        try {
            return Settings.System.getInt(context.getApplicationContext().getContentResolver(), "airplane_mode_on", 0) == 1;
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * SIM_STATE_UNKNOWN (0) and SIM_STATE_ABSENT (1) give false. Every other state gives true,
     * including locked or not-ready ones. An error gives false.
     */
    public static boolean isSimPresent(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (manager.getSimState()) {
                case 0:
                case 1:
                    return false;
                default:
                    return true;
            }
        } catch (Throwable e) {
            Logger.logError(e);
            return false;
        }
    }

    /**
     * True only when an active network exists and reports itself available. Unlike most methods
     * here, it catches Exception rather than Throwable and logs nothing.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
