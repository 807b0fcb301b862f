/*
 * Wraps an existing accessibility delegate, passes node provider and event calls to it (or to the
 * default behaviour when none was given), and turns view click events into recorded events. On a
 * click, it either records every click when SdkState.alwaysCollectEnable is set, or records only
 * when an entry of SdkState.baseConfs matches both the clicked view's path and a page in the
 * current page hierarchy. The recorded event id is a hash of the app id, the current page name
 * with its hash suffix trimmed, and the view path.
 */
package com.getui.gs.ias.core;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeProvider;

import com.getui.gs.ias.entities.Event;
import com.getui.gs.ias.floatwindow.ViewPathUtils;
import com.getui.gs.ias.response.PageView;
import com.getui.gs.ias.util.ContextUtils;
import com.getui.gs.ias.util.HashUtils;
import com.getui.gs.ias.util.Logger;

public class AccessibilityHookDelegate extends View.AccessibilityDelegate {

    /**
     * Wrapped delegate. It may be null, in which case the base class behaviour is used instead.
     */
    private View.AccessibilityDelegate delegate;

    public AccessibilityHookDelegate(View.AccessibilityDelegate delegate){
        this.delegate = delegate;
    }

    private void reportEvent(String viewPath){
        Event event = new Event();
        // The three parts are joined without separators before hashing, so the same view path
        // yields different ids on different pages or apps.
        String eid = SdkState.appId + ContextUtils.trimHashSuffix(SdkState.currentPageName) + viewPath;
        Logger.info("事件md5之前的id是 ：：：" + eid);
        event.setEventId(HashUtils.hash(eid));
        event.setBeginTime(System.currentTimeMillis());
        event.setType(1);
        event.setCategory(1);
        CoreController.getInstance().record(event);
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
        return delegate != null ? delegate.getAccessibilityNodeProvider(host) : super.getAccessibilityNodeProvider(host);
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        // With no wrapped delegate, the default send runs here, and click handling below still
        // runs.
        if(delegate == null){
            super.sendAccessibilityEvent(host, eventType);
        }
        // Any Throwable from the wrapped delegate or from click handling is logged and swallowed,
        // so it does not propagate into the view's event dispatch.
        try {
            if(delegate != null){
                delegate.sendAccessibilityEvent(host, eventType);
            }
            if(eventType == AccessibilityEvent.TYPE_VIEW_CLICKED){
                if(SdkState.alwaysCollectEnable){
                    Logger.info("全量采集 所有点击事件都上传");
                    String viewPath = ViewPathUtils.getViewPath(host);
                    reportEvent(viewPath);
                } else {
                        // With no configured entries, no click is recorded.
                        if(SdkState.baseConfs == null || SdkState.baseConfs.size() == 0){
                        Logger.info("圈选列表为空 点击事件不做处理");
                        return;
                    }
                    // Pre-check that at least one configured page id appears in the current page
                    // hierarchy before computing the view path.
                    boolean viewExist = false;
                    for(PageView pageView : SdkState.baseConfs){
                        for(String pageId : ContextUtils.getPageHierarchy()){
                            if(pageView.getPageId().equals(pageId)){
                                viewExist = true;
                                break;
                            }
                        }
                    }
                    if(!viewExist){
                        Logger.info("所在页面没有对应控件 点击事件不做处理");
                        return;
                    }

                    String viewPath = ViewPathUtils.getViewPath(host);
                    Logger.info("hook 该点击事件 当前path为" + viewPath + "当前页面：：" + SdkState.currentPageName);
                    // Only the first entry matching both the view id and a page in the hierarchy
                    // is recorded, so several matching entries still give one event.
                    for(PageView pageView : SdkState.baseConfs){
                        if(pageView.getViewId().equals(viewPath) && ContextUtils.getPageHierarchy().contains(pageView.getPageId())){
                            Logger.info("page id 和view id 都匹配， 保存信息到数据库");
                            reportEvent(viewPath);
                            break;
                        }
                    }

                }
            }

        } catch (Throwable e){
            Logger.error(e);
        }
    }
}
