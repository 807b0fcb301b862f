/*
 * ConnectCallback that stores a non-empty id in the static DeviceInfo.oaid field; an empty id
 * keeps the earlier value, and errors are only logged.
 */
package com.getui.gs.ias.util;

import android.text.TextUtils;

final class OaidCallbackImpl implements ConnectCallback {

    OaidCallbackImpl() {
    }

    @Override
    public void onSuccess(IdInfo oaid) {
        try {
            String value = oaid.getId();
            if (!TextUtils.isEmpty(value)) {
                DeviceInfo.oaid = value;
            }

        } catch (Throwable e) {
            Logger.error(e.toString());
        }

    }

    @Override
    public void onFailure() {

    }

}
