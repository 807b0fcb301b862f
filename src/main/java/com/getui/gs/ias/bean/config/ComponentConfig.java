package com.getui.gs.ias.bean.config;

/**
 * 圈选的控件配置: 所在页面与控件路径 (response.PageConfig)
 */
public interface ComponentConfig {

    String getPageId();

    String getViewId();
}
