/*
 * Gathers device and app facts: version code and name, OS release, Android ID, IMEI, IMSI, Wi-Fi
 * MAC, foreground state, notification permission, an OAID and a sorted list of non-system
 * installed apps. Most getters catch failures, log them and return a neutral default such as 0, ""
 * or false. getInstalledApps first calls hasEnoughMemory, which reads SdkState.appContext, so that
 * context must be set before scanning. requestOaid starts a background lookup and returns whatever
 * the oaid field holds at that moment.
 */
package com.getui.gs.ias.util;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.getui.gs.ias.core.SdkState;
import com.getui.gs.ias.entities.AppInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class DeviceInfo {
    /**
     * Cached OAID returned by requestOaid; it is package-private and never assigned within this
     * class, so any value comes from elsewhere in the package.
     */
    static String oaid = "";

    /**
     * android设备soft version code
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable e) {
            Logger.error(e);
        }
        return versionCode;
    }

    public static String getOsVersion() {
        String releaseVersion = "";
        try {
            releaseVersion = Build.VERSION.RELEASE;
        } catch (Throwable e) {
            Logger.error(e);
        }
        return releaseVersion;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            Logger.error(e);
        }
        return versionName;
    }

    /**
     * Gate for the app-list scan: true only when the system is not in lowMemory, the app heap has
     * more than 30 MB of headroom, and the system has more than 100 MB available.
     */
    private static boolean hasEnoughMemory() {
        boolean isAvailable = false;

        try {
            final ActivityManager activityManager = (ActivityManager) SdkState.
                    appContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Integer division truncates to whole MB, e.g. 157,286,400 bytes gives 150.
            long systemAvailableMemSize = memoryInfo.availMem / 1024 / 1024;
            Logger.debug("system available memory = " + (systemAvailableMemSize) + "M");
            // 先判断系统是否处于lowmemory, 如果是，后面逻辑不在执行
            if (memoryInfo.lowMemory) {
                Logger.debug("system in lowMemory, available menmory = " + (systemAvailableMemSize) + "M");
                // isAvailable is still false here.
                return isAvailable;
            }
            // 当app总可用内存小于30M时，不执行app list scan .
            long maxAppHeapSize = Runtime.getRuntime().maxMemory();
            long totalAppMemAllocatedSize = Runtime.getRuntime().totalMemory();
            long appMemHasAllocatedSize = Runtime.getRuntime().freeMemory();
            Logger.debug("app max heap = " + maxAppHeapSize / 1024 / 1024 + "M");
            // Headroom is max heap minus the allocated heap that is in use, e.g. max 256 MB, total
            // 64 MB, free 16 MB gives 256 - 64 + 16 = 208 MB.
            long appAvailableMem = (maxAppHeapSize - totalAppMemAllocatedSize + appMemHasAllocatedSize) / 1024 / 1024;
            Logger.debug("app available heap = " + (appAvailableMem) + "M");
            // Both limits are strict, so exactly 30 MB of heap or exactly 100 MB of system memory
            // fails.
            if (appAvailableMem > 30 && systemAvailableMemSize > 100) {
                isAvailable = true;
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return isAvailable;
    }

    public static String getAndroidId(Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            // Only an exception yields ""; the provider's result is passed through unchanged.
            return Settings.System.getString(cr, Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return "";
    }

    public static String getImei(Context context) {

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
            // The device ID is returned as given, without the empty-to-"" mapping used in getImsi.
            return telephonyManager.getDeviceId();

        } catch (Throwable e) {
            Logger.error(e);
        }

        return "";
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tel.getSubscriberId();
            // Maps a null or empty subscriber ID to "".
            return TextUtils.isEmpty(imsi) ? "" : imsi;

        } catch (Throwable e) {
            Logger.error(e);
        }
        return "";
    }


    public static String getMacAddress(Context context) {

        String result = "";

        try {

            // Below API 23 the MAC comes from WifiManager; from 23 on it is read from the hardware
            // address of the network interface named wlan0.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                result = wifiInfo.getMacAddress();
            } else {
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                while (networkInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    // The name match ignores case; a wlan0 entry with no hardware address is
                    // skipped and the scan continues.
                    if ("wlan0".equalsIgnoreCase(networkInterface.getName())) {
                        byte[] macBytes = networkInterface.getHardwareAddress();
                        if (macBytes == null || macBytes.length == 0) {
                            continue;
                        }
                        StringBuilder macBuilder = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes two uppercase hex digits and a colon, e.g. 0x0A,
                            // 0xFF gives "0A:FF:", and the trailing colon is then removed to give
                            // "0A:FF".
                            macBuilder.append(String.format("%02X:", b));
                        }
                        if (macBuilder.length() > 0) {
                            macBuilder.deleteCharAt(macBuilder.length() - 1);
                        }

                        result = macBuilder.toString();
                        Logger.debug("interfaceName=" + networkInterface.getName() + ", mac=" + result);
                        // Stops at the first usable wlan0.
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
        return result;
    }

    /**
     * 判断app当前处于前台还是后台，在前台时为true
     */
    public static boolean isAppInForeground(Context context) {
        boolean result = false;
        try {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final String packageName = context.getPackageName();
            final List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null process list counts as background.
            if (appProcesses == null) {
                return result;
            }
            for (final ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only a process named exactly like the package counts, so other processes of the
                // same app never make this true.
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    result = true;
                    break;
                }
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
        return result;
    }


    /**
     * Below KitKat this returns true. From KitKat on it reflectively calls checkOpNoThrow with the
     * OP_POST_NOTIFICATION constant and this app's uid and package, and returns true only for
     * MODE_ALLOWED. A reflection Exception is logged and gives false.
     */
    public static boolean isOpNotificationAllowed(Context context) {
        boolean mFlag = false;
        try {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Class<?> appOpsclass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsclass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                Field opField = appOpsclass.getDeclaredField("OP_POST_NOTIFICATION");
                // Field.get ignores its argument for a static field.
                int value = (int) opField.get(Integer.class);
                int result = (int) checkOpNoThrowMethod.invoke(mAppOps, new Object[]{Integer.valueOf(value), Integer.valueOf(uid), pkg});
                return (result == AppOpsManager.MODE_ALLOWED);
            } else {
                mFlag = true;
            }

        } catch (Exception e) {
            Logger.error(e);
        }
        return mFlag;
    }


    /**
     * 请求OAID。
     *
     * @param context 上下文
     * @return oaid
     */
    public static String requestOaid(final Context context) {
        try {
            // The lookup runs asynchronously, so an early call can return an empty value, while a
            // value stored later is seen by later calls.
            AdIdBinder.startInBackground(context, new OaidCallbackImpl());

            return oaid;
        } catch (Throwable t) {
            Logger.error(t);
        }
        return "";
    }

    public static List getInstalledApps(Context context) {
        PackageManager pm;
        List apps;
        AppInfo appInfo;
        List allInstalledApp = new ArrayList<AppInfo>();
        // An empty list here means memory was short, which callers cannot tell apart from a device
        // with no matching apps.
        if (!hasEnoughMemory()) {
            Logger.debug("memony low, do not scan app list");
            return allInstalledApp;
        }
        AppInfoComparator comparator = new AppInfoComparator();
        pm = context.getPackageManager();
        // Unlike the loop body, this call is outside any try, so its failure reaches the caller.
        apps = pm.getInstalledPackages(0);
        for (int i = 0; i < apps.size(); i++) {
            try {
                PackageInfo p = (PackageInfo) apps.get(i);
                android.content.pm.ApplicationInfo applicationInfo;
                applicationInfo = p.applicationInfo;
                // Keeps only packages without FLAG_SYSTEM; a package that throws is logged and
                // skipped, so the scan goes on.
                if ((applicationInfo.flags & applicationInfo.FLAG_SYSTEM) <= 0) {
                    appInfo = new AppInfo();
                    appInfo.setAppName(applicationInfo.loadLabel(pm).toString());
                    appInfo.setPackageName(applicationInfo.packageName);
                    appInfo.setVersionCode(String.valueOf(p.versionCode));
                    appInfo.setVersionName(p.versionName);
                    allInstalledApp.add(appInfo);
                }

            } catch (Exception e) {
                Logger.error(e);
            }
        }
        // The final order is whatever AppInfoComparator defines.
        Collections.sort(allInstalledApp, comparator);
        return allInstalledApp;
    }

}
