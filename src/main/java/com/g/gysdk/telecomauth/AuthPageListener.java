package com.g.gysdk.telecomauth;

import android.app.Activity;

/**
 * 授权页的事件
 */
public interface AuthPageListener {
    void onPrivacyClick(String name, String url);

    void onPrivacyCheckBoxClick(boolean checked);

    void onLoginButtonClick();

    void onAuthActivityCreate(Activity activity);

    void onAuthWebActivityCreate(Activity activity);
}
