/*
 * Runs tasks one after another on a single background HandlerThread, shared through a lazily
 * created instance. post and postDelayed both hand the Runnable to a Handler bound to that
 * thread's Looper. Any error while posting is logged and dropped rather than thrown.
 */
package com.getui.gs.ias.thread;

import android.os.Handler;
import android.os.HandlerThread;

import com.getui.gs.ias.util.Logger;

// 单例，在专用的HandlerThread上投递任务
public class HandlerDispatcher {

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built dispatcher to
	 * other threads.
	 */
	private static volatile HandlerDispatcher instance = null;
	private HandlerThread thread = new DispatcherThread(this, "GS-IAS-2.4.0.0");
	private Handler handler = null;

	public HandlerDispatcher() {
		// Started before getLooper because HandlerThread.getLooper returns null for a thread that
		// was never started; once started, it waits until the Looper is ready.
		thread.start();
		handler = new DispatchHandler(this, thread.getLooper());
	}

	public static HandlerDispatcher getInstance() {
		if (instance == null) {
			synchronized (HandlerDispatcher.class) {
				if (instance == null) {
					instance = new HandlerDispatcher();
				}
			}
		}
		return instance;
	}

	public void post(Runnable r) {
		postDelayed(r, 0);
	}

	public void postDelayed(Runnable r, long milliSeconds) {
		try {
			if (handler != null) {
				handler.postDelayed(r, milliSeconds);
			}
		} catch (Throwable e) {
			Logger.error(e);
		}
	}
}
