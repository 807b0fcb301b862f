/*
 * Queues each toast request as a ToastRunnable on the HandlerDispatcher singleton; static fields
 * keep the current toast and last message.
 */
package com.getui.gs.ias.util;

import android.widget.Toast;

import com.getui.gs.ias.thread.HandlerDispatcher;

public class ToastUtil {

	static Toast toast;
	static String lastMessage;
	// 记录上次显示的时间
	static long previousShowTime = 0;
	// 记录本次显示的时间
	static long currentShowTime = 0;

	public static void show(String message) {
		HandlerDispatcher.getInstance().post(new ToastRunnable(message));
	}

}
