/*
 * Handler on a supplied Looper that holds its HandlerDispatcher; each message it receives is only
 * logged with the handling thread's id.
 */
package com.getui.gs.ias.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.getui.gs.ias.util.Logger;

class DispatchHandler extends Handler {
	DispatchHandler(HandlerDispatcher outer, Looper looper) {
		super(looper);
		this.outer = outer;
	}

	final HandlerDispatcher outer;

	@Override
	public void handleMessage(Message msg) {
		Logger.debug("thread id:" + Thread.currentThread().getId());
	}
}
