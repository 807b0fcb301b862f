/*
 * Collects Android helpers used across the SDK: unit and screen metrics, resource and manifest
 * lookups, carrier naming from the SIM subscriber id, view-class checks, the foreground activity,
 * and page-path handling. Most helpers read the shared SdkState (appContext, hashDepthLimit,
 * currentPageName, weakRef), so SdkState.appContext must be set before they are called.
 * validateEvent checks an event's JSON properties against fixed key lists and value types, and
 * rewrites Date values as text. Most methods catch their own failures, log them through Logger,
 * and return a fallback value (0, -1, null, an empty string or the fallback carrier label).
 */
package com.getui.gs.ias.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ViewParent;

import com.getui.gs.ias.exception.IasException;
import com.getui.gs.ias.core.SdkState;
import com.getui.gs.ias.entities.Event;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ContextUtils {
    /**
     * Maps subscriber-id prefixes to carrier names; getCarrierName returns the value of the first
     * entry whose key starts the id.
     */
    private static final Map carrierNames = new CarrierNameMap();
    /**
     * Property keys that validateEvent rejects for events of type 13 or 15.
     */
    private static final List reservedKeys = new ReservedPropertyKeys();
    /**
     * Property keys that validateEvent rejects for events of type 14.
     */
    private static final List firstVisitKeys = new FirstVisitKeys();

    /**
     * Adding 0.5 before the int cast rounds a positive result to the nearest pixel, e.g. 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(float dp) {
        float density = SdkState.appContext.getResources().getDisplayMetrics().density;
        return (int)(dp * density + 0.5F);
    }

    public static int countOccurrences(String rawString, String countStr) {
        try {
            int count;
            for(count = 0; rawString.indexOf(countStr) != -1; ++count) {
                // Cuts just one character past the start of the match, so overlapping matches are
                // counted: "aa" occurs twice in "aaa".
                rawString = rawString.substring(rawString.indexOf(countStr) + 1);
            }
            return count;
        } catch (Throwable t) {
            // A null argument throws here and is reported as zero occurrences.
            Logger.logThrowable(t);
            return 0;
        }
    }

    // Finds the first non-paused activity through ActivityThread reflection and remembers it.
    public static Activity getCurrentActivity() {
        try {
            // ActivityThread is not public API, so the running instance and its activity records
            // are reached by reflection; any missing class or field lands in the catch below.
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map)activitiesField.get(activityThread);
            Iterator iterator = activities.values().iterator();

            while(iterator.hasNext()) {
                Object record = iterator.next();
                Class recordClass = record.getClass();
                Field pausedField = recordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = recordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity)activityField.get(record);
                    // Kept as a weak reference so the shared state does not hold the activity in
                    // memory after it is destroyed.
                    SdkState.weakRef = new WeakReference(activity);
                    return activity;
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }

        // Reached when every record is paused or the reflection fails.
        return null;
    }

    /**
     * Returns the same event if it passes, or null if any key or value is rejected, because the
     * IasException thrown below is caught by this method's own handler.
     */
    public static Event validateEvent(Event event) {
        try {
            JSONObject properties = event.getJsonObject();
            if (properties == null) {
                return event;
            }
            Iterator keys = properties.keys();

            while(keys.hasNext()) {
                String key = (String)keys.next();
                // Empty keys are rejected for every event type, before the type-specific key
                // checks.
                if (key == null || key.length() < 1) {
                    throw new IasException("The key is empty.");
                }

                if ((event.getType() == 13 || event.getType() == 15) && reservedKeys.contains(key)) {
                    throw new IasException("The key '" + key + "' is invalid.");
                }

                if (event.getType() == 14 && firstVisitKeys.contains(key)) {
                    throw new IasException("The key '" + key + "' is invalid.");
                }

                Object value = properties.get(key);
                // JSON arrays, nested objects and JSONObject.NULL fail this check and cause the
                // whole event to be rejected.
                if (!(value instanceof String) && !(value instanceof Number) && !(value instanceof Boolean) && !(value instanceof Date)) {
                    throw new IasException("The property value must be an instance of String/Number/Boolean. [key='"
                            + key + "', value='" + value.toString() + "']");
                }

                if (value instanceof Date) {
                    // Replaces the Date with text such as "2020-01-31 13:05:09", using the
                    // device's default time zone and locale.
                    String formatted = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format((Date)value);
                    properties.put(key, formatted);
                    event.setJsonObject(properties);
                }
            }
            return event;
        } catch (Exception e) {
            Logger.logThrowable(e);
            return null;
        }
    }

    // Returns the carrier name derived from the SIM's subscriber id.
    public static String getSimCarrierName(Context context) {
        try {
            // Reading the subscriber id needs this permission; without it the method returns null
            // without querying the telephony service.
            if (FlagUtil.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
                    if (telephonyManager != null) {
                        String subscriberId = telephonyManager.getSubscriberId();
                        if (!TextUtils.isEmpty(subscriberId)) {
                            return getCarrierName(subscriberId);
                        }
                    }
                } catch (Exception e) {
                    Logger.logThrowable(e);
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }

        return null;
    }

    /**
     * Returns "" when the key is absent, the metadata cannot be read, or any lookup fails.
     */
    public static String getMetaData(Context context, String key) {
        String value = "";

        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.getString(key, "");
                // A numeric manifest value is stored as an int, so getString returns the default
                // "" for it; the int is then read and turned into decimal text.
                if (TextUtils.isEmpty(value) && applicationInfo.metaData.containsKey(key)) {
                    value = Integer.toString(applicationInfo.metaData.getInt(key));
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }

        return value;
    }

    // Drops trailing '#'-separated segments beyond the configured depth.
    public static String trimHashSuffix(String path) {
        String trimmed = path;
        try {
            int hashCount = countOccurrences(path, "#");
            // Example: "a#b#c#d" has 3 separators; with a depth limit of 1 the excess is 2, so two
            // trailing segments are cut, giving "a#b".
            int excess = hashCount - SdkState.hashDepthLimit;
            if (excess > 0) {
                for(int i = 0; i < excess; ++i) {
                    // Each pass removes the last separator and everything after it.
                    trimmed = trimmed.substring(0, trimmed.lastIndexOf("#"));
                }
            }
        } catch (Throwable t) {
            // On failure (e.g. a null path) the input is returned unchanged.
            Logger.logThrowable(t);
        }

        return trimmed;
    }

    public static boolean isRecyclerView(ViewParent parent) {
        return hasAncestorNamed(parent.getClass(), "android.support.v7.widget.RecyclerView");
    }

    /**
     * Walks up the superclass chain comparing canonical names, stopping at ViewGroup, so only view
     * subclasses between the given class and ViewGroup are checked.
     */
    private static boolean hasAncestorNamed(Class clazz, String classPath) {
        try {
            if (TextUtils.isEmpty(classPath)) {
                return false;
            }
            // An anonymous or local class has no canonical name; the resulting
            // NullPointerException is caught and gives false.
            if (clazz.getCanonicalName().equals(classPath)) {
                return true;
            }
            if (clazz.getCanonicalName().equals("android.view.ViewGroup")) {
                return false;
            }
            // If the chain reaches Object without passing ViewGroup, getSuperclass returns null
            // and the next call throws, which also gives false.
            return hasAncestorNamed(clazz.getSuperclass(), classPath);
        } catch (Throwable t) {
            Logger.logThrowable(t);
            return false;
        }
    }

    public static int getStatusBarHeight() {
        int height = 0;
        // The height comes from the framework's "status_bar_height" dimension; if the resource is
        // not found the id is 0 and the height stays 0.
        int resourceId = SdkState.appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = SdkState.appContext.getResources().getDimensionPixelSize(resourceId);
        }

        return height;
    }

    /**
     * Looks the name up in the app's own package; getIdentifier yields 0 when nothing matches, and
     * -1 is returned only when the lookup throws.
     */
    public static int getResourceId(String name, String type) {
        try {
            ApplicationInfo applicationInfo = SdkState.appContext.getApplicationInfo();
            return SdkState.appContext.getResources().getIdentifier(name, type, applicationInfo.packageName);
        } catch (Throwable t) {
            Logger.logThrowable(t);
            return -1;
        }
    }

    /**
     * An empty id, or one that matches no prefix, yields the same fallback label.
     */
    public static String getCarrierName(String imsi) {
        try {
            if (TextUtils.isEmpty(imsi)) {
                return "其他";
            } else {

                Iterator iterator = carrierNames.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Entries are tried in the map's iteration order and the first prefix that
                    // matches wins.
                    if (imsi.startsWith((String) entry.getKey())) {
                        return (String) entry.getValue();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }

        return "其他";
    }

    public static boolean isViewPager(ViewParent parent) {
        return hasAncestorNamed(parent.getClass(), "android.support.v4.view.ViewPager");
    }

    /**
     * The pixel count is converted from int to float.
     */
    public static float getScreenWidth() {
        return SdkState.appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight() {
        return SdkState.appContext.getResources().getDisplayMetrics().heightPixels;
    }

    // Returns the current page path followed by each of its '#'-separated parents.
    public static List<String> getPageHierarchy() {
        List hierarchy = new ArrayList();

        try {
            String path = SdkState.currentPageName;

            while(true) {
                hierarchy.add(path);
                // Example: "A#B#C" yields ["A#B#C", "A#B", "A"], ending with the first segment
                // once no separator is left.
                if (path.lastIndexOf("#") == -1) {
                    return hierarchy;
                }

                path = path.substring(0, path.lastIndexOf("#"));
            }
        } catch (Throwable t) {
            Logger.logThrowable(t);
            // A null currentPageName throws on the first lastIndexOf call and the method returns
            // null rather than a partial list.
            return null;
        }
    }
}
