package com.g.gysdk;

import com.g.gysdk.core.EventBusBridge;
import com.g.gysdk.core.RuntimeInfo;

public class PicCallBackDelegate extends GyCallBackDelegate implements PicCallBack {
    private PicCallBack picCallBack;
    private CaptchaDialogManager dialogManager;
    private boolean showLoading;

    public PicCallBackDelegate(PicCallBack picCallBack, boolean showLoading, CaptchaDialogManager dialogManager) {
        super(picCallBack);
        this.picCallBack = picCallBack;
        this.showLoading = showLoading;
        this.dialogManager = dialogManager;
    }

    private void dismissLoading() {
        try {
            if (showLoading) {
                dialogManager.hideLoadingDialog();
            }
        } catch (Throwable e) {
        }
    }

    private void releaseDialog() {
        if (dialogManager != null) {
            dialogManager.release();
            dialogManager = null;
        }
    }

    public void notifyReady(int code, String message) {
        onPicReady(GYResponse.obtain(true, code, message));
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public CaptchaDialogManager getDialogManager() {
        return dialogManager;
    }

    @Override
    public void onFailed(GYResponse gyResponse) {
        dismissLoading();
        releaseDialog();
        super.onFailed(gyResponse);
    }

    @Override
    public void onSuccess(GYResponse gyResponse) {
        dismissLoading();
        releaseDialog();
        super.onSuccess(gyResponse);
    }

    @Override
    public void onPicReady(GYResponse gyResponse) {
        dismissLoading();
        if (picCallBack != null) {
            if (gyResponse != null && RuntimeInfo.isElogInFlagSet()) {
                gyResponse.setGyuid(RuntimeInfo.getGyUid());
            }

            try {
                picCallBack.onPicReady(gyResponse);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            EventBusBridge.getInstance().postResponse(gyResponse);
        }
    }
}
