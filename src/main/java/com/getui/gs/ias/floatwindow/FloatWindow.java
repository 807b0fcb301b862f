package com.getui.gs.ias.floatwindow;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.getui.gs.ias.core.SdkState;
import com.getui.gs.ias.util.ContextUtils;
import com.getui.gs.ias.util.Logger;

import java.util.List;

/**
 * 圈选悬浮窗: 画出已圈选控件的框, 并报告用户选中的控件
 */
public class FloatWindow {
    private final ViewHookCallback callback;
    private final int lineWidth;
    private FrameLayout container;

    public FloatWindow(ViewHookCallback callback, int lineWidth) {
        this.callback = callback;
        this.lineWidth = lineWidth;
    }

    private WindowManager windowManager() {
        return (WindowManager) SdkState.appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show(List<LineAggregate> lines, WindowManager.LayoutParams params) {
        try {
            if (container == null) {
                container = new FrameLayout(SdkState.appContext);
                windowManager().addView(container, params);
            }
            container.removeAllViews();
            for (LineAggregate line : lines) {
                line.setLineWidth(ContextUtils.dpToPx(lineWidth));
                container.addView(line, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } catch (Throwable t) {
            Logger.error(t);
            container = null;
        }
    }

    public void clear() {
        try {
            if (container != null) {
                container.removeAllViews();
                windowManager().removeView(container);
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
        container = null;
    }

    /**
     * 选中 root 中位于屏幕 (x, y) 处最里层的可点击控件
     */
    public void pick(View root, float x, float y) {
        View picked = findClickable(root, (int) x, (int) y);
        if (picked != null) {
            callback.onViewPicked(picked);
        }
    }

    private View findClickable(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (!new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight()).contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = findClickable(group.getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        return view.isClickable() ? view : null;
    }
}
