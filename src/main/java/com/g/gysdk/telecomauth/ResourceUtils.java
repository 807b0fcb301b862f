package com.g.gysdk.telecomauth;

import android.content.Context;

/**
 * 按名字找应用的资源
 */
public class ResourceUtils {

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 运营商: 1 移动, 2 联通, 3 电信
     */
    public static String getOperatorName(int operator) {
        switch (operator) {
            case 1:
                return "CM";
            case 2:
                return "CU";
            case 3:
                return "CT";
            default:
                return "UNKNOWN";
        }
    }
}
