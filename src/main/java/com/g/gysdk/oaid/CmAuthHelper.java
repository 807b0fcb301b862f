package com.g.gysdk.oaid;

import android.content.Context;

import com.cmic.sso.sdk.auth.PhoneAuth;
import com.cmic.sso.sdk.auth.TokenListener;

/**
 * 中国移动认证 SDK 的调用
 */
public class CmAuthHelper {

    public static void preLogin(Context context, String appId, String appKey, TokenListener listener) {
        PhoneAuth.getInstance(context).preLogin(appId, appKey, listener);
    }

    public static void getToken(Context context, String appId, String appKey, TokenListener listener) {
        PhoneAuth.getInstance(context).getToken(appId, appKey, listener);
    }
}
