/*
 * Runs on the UI thread and reads an X5 web view's title by reflection, loading its class through
 * the owner. The title goes into the owner's shared title field.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.util.Logger;

import java.lang.reflect.Method;

class X5WebViewTitleTask implements Runnable {

  final WebViewTitlePollTask parentTask;


  X5WebViewTitleTask(WebViewTitlePollTask parentTask) {
    this.parentTask = parentTask;
  }

  @Override
  public void run() {
    try {
      Class aClass = parentTask.owner.loadClass("com.tencent.smtt.sdk.WebView");
      // getDeclaredMethod finds getTitle only when that class declares it itself, not when it is
      // inherited. setAccessible lets the call go through even when the method is not public.
      Method getTitleMethod = aClass.getDeclaredMethod("getTitle");
      getTitleMethod.setAccessible(true);
      parentTask.owner.title = (String) getTitleMethod.invoke(parentTask.group);
      Logger.debug("qq webview title:" + parentTask.owner.title);
    } catch (Throwable e) {
      Logger.error(e);
    }
  }

}
