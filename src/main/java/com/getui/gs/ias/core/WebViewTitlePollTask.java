/*
 * Checks one view group for a web view and posts a title read to the UI thread. WebViewTitleTask
 * handles the platform WebView, and X5WebViewTitleTask handles subclasses of the X5 class matched
 * by name. Once the owner's title is set, the poll task is cancelled and cleared.
 */
package com.getui.gs.ias.core;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.getui.gs.ias.util.Logger;

class WebViewTitlePollTask implements Runnable {

  final ViewGroup group;

  final Activity activity;

  final PageTracker owner;

  WebViewTitlePollTask(PageTracker owner, ViewGroup group, Activity activity) {
    this.owner = owner;
    this.group = group;
    this.activity = activity;
  }

  @Override
  public void run() {
    try {
      if (group instanceof WebView) {
        activity.runOnUiThread(new WebViewTitleTask(this));
      } else if (owner.isSubclassOf(group.getClass(), "com.tencent.smtt.sdk.WebView")) {
        // 腾讯浏览器X5内核控件
        activity.runOnUiThread(new X5WebViewTitleTask(this));
      }

      // 停止扫描
      if (owner.title != null) {
        // The title is read on the UI thread, so it may still be unset during this run; a later
        // run sees it and stops polling.
        if (owner.pollTask != null) {
          owner.pollTask.cancel(true);
          owner.pollTask = null;
        }
      }
    } catch (Throwable e) {
      Logger.error(e);
    }
  }

}
