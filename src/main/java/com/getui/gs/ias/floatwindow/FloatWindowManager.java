package com.getui.gs.ias.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.getui.gs.ias.core.SdkState;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.OverlayPermission;

/**
 * 圈选手柄: 登录圈选 (拿到 accessToken) 后浮在应用上, 拖到控件上松开即圈选该控件
 */
public class FloatWindowManager {
    private static final FloatWindowManager instance = new FloatWindowManager();
    private OverlayListener listener;
    private TextView handle;
    private WindowManager.LayoutParams params;

    public static FloatWindowManager getInstance() {
        return instance;
    }

    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    private WindowManager windowManager() {
        return (WindowManager) SdkState.appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public void start() {
        try {
            if (handle != null || TextUtils.isEmpty(SdkState.accessToken)
                    || !OverlayPermission.hasOverlayPermission(SdkState.appContext)) {
                return;
            }
            handle = new TextView(SdkState.appContext);
            handle.setText("圈选");
            handle.setTextColor(Color.WHITE);
            handle.setBackgroundColor(Color.argb(200, 33, 150, 243));
            handle.setOnTouchListener(new HandleTouchListener());
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            windowManager().addView(handle, params);
        } catch (Throwable t) {
            Logger.error(t);
            handle = null;
        }
    }

    public void stop() {
        try {
            if (handle != null) {
                windowManager().removeView(handle);
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
        handle = null;
    }

    private class HandleTouchListener implements View.OnTouchListener {
        private float downX;
        private float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX() - params.x;
                    downY = event.getRawY() - params.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    params.x = (int) (event.getRawX() - downX);
                    params.y = (int) (event.getRawY() - downY);
                    windowManager().updateViewLayout(v, params);
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener != null) {
                        listener.onDrop(event.getRawX(), event.getRawY());
                    }
                    break;
            }
            return true;
        }
    }
}
