/*
 * Shows a short Toast through fields shared on ToastUtil and reuses one Toast object: the first
 * call creates it, and later calls either show the same text again or swap in new text.
 * Toast.makeText needs a thread with a Looper.
 */
package com.getui.gs.ias.util;

import android.widget.Toast;

import com.getui.gs.ias.core.SdkState;

 final class ToastRunnable implements Runnable {

	ToastRunnable(String message) {
		this.message = message;
	}

	final String message;

	@Override
	public void run() {

		if (ToastUtil.toast == null) {

			// The first message is not stored in lastMessage, so an identical message that follows
			// takes the setText branch.
			ToastUtil.toast = Toast.makeText(SdkState.appContext, this.message, Toast.LENGTH_SHORT);

			ToastUtil.toast.show();
			ToastUtil.currentShowTime = System.currentTimeMillis();
		} else {
			ToastUtil.currentShowTime = System.currentTimeMillis();

			// 如果要显示的内容和上次要显示的内容相同，则视情况显示
			if (this.message.equals(ToastUtil.lastMessage)) {

				// 当前时间晚于上次显示的时间时，再调用show()方法显示Toast
				if (ToastUtil.currentShowTime - ToastUtil.previousShowTime > 0) {
					ToastUtil.toast.show();
				}
			} else {

				ToastUtil.lastMessage = this.message;
				ToastUtil.toast.setText(ToastUtil.lastMessage);
				ToastUtil.toast.show();
			}

		}
		// 记录本次调用显示时的时间，方面下次判断
		ToastUtil.previousShowTime = ToastUtil.currentShowTime;
	}
}
