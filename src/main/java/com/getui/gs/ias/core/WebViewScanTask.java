/*
 * Runs on the thread started by RootViewScanTask and passes that task's activity and root view to
 * the owning PageTracker's scanForWebView.
 */
package com.getui.gs.ias.core;

import android.view.View;
import android.view.ViewGroup;

import com.getui.gs.ias.util.Logger;

class WebViewScanTask implements Runnable {

  final RootViewScanTask parentTask;

  final View rootView;

  WebViewScanTask(RootViewScanTask parentTask, View rootView) {
    this.parentTask = parentTask;
    this.rootView = rootView;
  }

  @Override
  public void run() {
    try {
      // The cast needs the root view to be a ViewGroup; any other view throws, and that error is
      // logged.
      parentTask.owner.scanForWebView(parentTask.activity, (ViewGroup) rootView);
    } catch (Throwable e) {
      Logger.error(e);
    }
  }

}
