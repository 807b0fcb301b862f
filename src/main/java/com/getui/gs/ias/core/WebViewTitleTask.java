/*
 * Runs on the UI thread after WebViewTitlePollTask posts it. It copies the platform WebView's
 * title into the owner's shared title field, and the poll task checks that field to stop polling.
 */
package com.getui.gs.ias.core;

import android.webkit.WebView;

import com.getui.gs.ias.util.Logger;

class WebViewTitleTask implements Runnable {

  final WebViewTitlePollTask parentTask;


  WebViewTitleTask(WebViewTitlePollTask parentTask) {
    this.parentTask = parentTask;
  }

  @Override
  public void run() {
    try {
      parentTask.owner.title = ((WebView) parentTask.group).getTitle();
      Logger.debug("origin webview title:" + parentTask.owner.title);
    } catch (Throwable e) {
      Logger.error(e);
    }
  }

}
