package com.pelvinix.um.utils;

import android.content.Context;
import android.widget.Toast;

public final class NotifiUtils {

	public static void showShortToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	private NotifiUtils() {
	}
}
