/*
 * Shows a short Toast from any thread: it runs at once on the main thread and is posted to the
 * main looper from any other thread.
 */
package com.pelvinix.um.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class NotifiUtils {

	// 下载线程等非主线程调用时，Toast 交给主线程显示
	public static void showShortToast(final Context context, final String message) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	private NotifiUtils() {
	}
}
