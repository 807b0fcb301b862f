/*
 * Wraps a ScheduledThreadPoolExecutor with two core threads behind a synchronized lazy singleton,
 * for one-shot delayed, fixed-rate repeating and immediate tasks. Each method logs any failure,
 * such as a rejected task, and returns null or false instead of throwing, so callers must check
 * the result.
 */
package com.getui.gs.ias.thread;

import com.getui.gs.ias.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// 线程池，用于延迟、周期及立即执行任务
public class ScheduledTaskPool {

	private final List tasks = new ArrayList();
	private ScheduledThreadPoolExecutor executor = null;

	public ScheduledTaskPool() {
		executor = new ScheduledThreadPoolExecutor(2);
	}

	private static ScheduledTaskPool instance = null;

	public static synchronized ScheduledTaskPool getInstance() {
		if (instance == null) {
			instance = new ScheduledTaskPool();
		}
		return instance;
	}

	public ScheduledFuture schedule(Runnable r, long milliSeconds) {
		try {
			return executor.schedule(r, milliSeconds, TimeUnit.MILLISECONDS);
		} catch (Throwable e) {
			Logger.error(e);
			return null;
		}
	}

	/**
	 * Periods are counted from the first start, so an initial delay of 1000 and a period of 5000
	 * run at 1 s, 6 s, 11 s and so on; a run that throws suppresses every later run.
	 */
	public ScheduledFuture scheduleRepeating(Runnable r, long initialDelayMils, long periodMils) {
		try {
			return executor.scheduleAtFixedRate(r, initialDelayMils, periodMils, TimeUnit.MILLISECONDS);
		} catch (Throwable e) {
			Logger.error(e);
			return null;
		}
	}


	public boolean execute(Runnable r) {
		try {
			executor.execute(r);
			// true means the executor accepted the task, not that it has run.
			return true;
		} catch (Throwable e) {
			Logger.error(e);
			return false;
		}
	}


}
