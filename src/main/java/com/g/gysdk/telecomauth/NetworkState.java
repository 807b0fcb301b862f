package com.g.gysdk.telecomauth;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.g.gysdk.app.cache.DeviceInfo;
import com.g.gysdk.core.RuntimeInfo;

/**
 * 当前的网络与 SIM 卡运营商
 */
public class NetworkState {
    private static final NetworkState instance = new NetworkState();

    public static NetworkState getInstance() {
        return instance;
    }

    /**
     * ConnectivityManager 的网络类型, -1 为无网络
     */
    public int getNetworkType() {
        return DeviceInfo.getActiveNetworkType(RuntimeInfo.getAppContext());
    }

    /**
     * 上网卡的运营商: 1 移动, 2 联通, 3 电信, 0 未知
     */
    public int getSimType() {
        String operator = ((TelephonyManager) RuntimeInfo.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if (operator == null) {
            return 0;
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return 1;
            case "46001":
            case "46006":
            case "46009":
                return 2;
            case "46003":
            case "46005":
            case "46011":
                return 3;
            default:
                return 0;
        }
    }
}
