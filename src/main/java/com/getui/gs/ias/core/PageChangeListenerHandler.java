/*
 * Serves as the handler behind a dynamic proxy: any call named onPageSelected or b runs the
 * owner's callback when one is set, and a call named equals returns true.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.util.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class PageChangeListenerHandler implements InvocationHandler {

  final PageTracker owner;

  PageChangeListenerHandler(PageTracker owner) {
    this.owner = owner;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) {
    Boolean result = null;
    try {
      if ("onPageSelected".equals(method.getName()) || "b".equals(method.getName())) {
        if (owner.callback != null) {
          owner.callback.execute();
        }
      }
      if ("equals".equals(method.getName())) {
        return true;
      }
    } catch (Throwable e) {
      Logger.error(e);
    }
    // Every other call, and selection calls too, returns null. A failure in the callback is logged
    // and not passed on to the proxy's caller.
    return result;
  }

}
