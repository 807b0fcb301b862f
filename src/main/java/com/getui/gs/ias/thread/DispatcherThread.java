/*
 * HandlerThread tied to a HandlerDispatcher; its run logs the thread id, then starts the usual
 * Looper loop on that thread.
 */
package com.getui.gs.ias.thread;

import android.os.HandlerThread;

import com.getui.gs.ias.util.Logger;

class DispatcherThread extends HandlerThread {

	DispatcherThread(HandlerDispatcher outer, String name) {
		super(name);
		this.outer = outer;
	}

	final HandlerDispatcher outer;

	@Override
	public void run() {
		Logger.debug("HandlerThread thread id:" + Thread.currentThread().getId());
		super.run();
	}
}
