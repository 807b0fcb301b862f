package com.getui.gs.ias.floatwindow;

import android.view.View;

/**
 * 圈选时选中了一个控件
 */
public interface ViewHookCallback {

    void onViewPicked(View view);
}
