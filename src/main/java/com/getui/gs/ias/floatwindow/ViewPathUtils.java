package com.getui.gs.ias.floatwindow;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewPathUtils {

    /**
     * 控件在窗口中的路径: 自根到控件, 每层 "类名[在父控件中的下标]", 以 "/" 相连
     */
    public static String getViewPath(View view) {
        StringBuilder path = new StringBuilder();
        View current = view;
        while (current != null) {
            ViewParent parent = current.getParent();
            int index = parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(current) : 0;
            path.insert(0, "/" + current.getClass().getSimpleName() + "[" + index + "]");
            current = parent instanceof View ? (View) parent : null;
        }
        return path.toString();
    }
}
