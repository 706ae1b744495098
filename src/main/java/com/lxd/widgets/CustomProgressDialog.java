/*
 * Loading dialog with one line of text: createDialog applies the CustomProgressDialog style and
 * inflates the layout, and setMessage writes into that layout's text view.
 */
package com.lxd.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.pelvinix.umserver.R;

/**
 * 带文字的加载对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	/**
	 * Needs the content view that createDialog sets; on a dialog built with the bare constructor
	 * the lookup finds no view and setText throws.
	 */
	public void setMessage(String message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
	}
}
