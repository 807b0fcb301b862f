/*
 * Takes the activity window's root view and starts a new thread running WebViewScanTask on it, so
 * the view-tree scan happens off the thread that calls run.
 */
package com.getui.gs.ias.core;

import android.app.Activity;
import android.view.View;

import com.getui.gs.ias.util.Logger;

class RootViewScanTask implements Runnable {

  final Activity activity;

  final PageTracker owner;

  RootViewScanTask(PageTracker owner, Activity activity) {
    this.owner = owner;
    this.activity = activity;
  }

  @Override
  public void run() {
    try {
      View decorView = activity.getWindow().getDecorView();
      View rootView = decorView.getRootView();
      new Thread(new WebViewScanTask(this, rootView)).start();
    } catch (Throwable e) {
      // Any failure in getting the window or its views is logged, and then no scan thread is
      // started.
      Logger.error(e);
    }
  }

}
