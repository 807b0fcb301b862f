package com.getui.gs.ias.floatwindow;

/**
 * 圈选手柄被拖到屏幕上 (x, y) 处松开
 */
public interface OverlayListener {

    void onDrop(float x, float y);
}
