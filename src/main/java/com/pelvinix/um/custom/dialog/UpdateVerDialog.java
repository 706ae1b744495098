/*
 * Update prompt. The constructor sets the layout, fills in the title and message, and sends both
 * buttons to one listener, which tells them apart by view id.
 */
package com.pelvinix.um.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelvinix.umserver.R;

/**
 * 版本更新对话框：标题、更新说明，“暂不更新”(btn_cancel) 与 “立即更新”(btn_ok) 交给 MyDialogListener
 */
public class UpdateVerDialog extends Dialog implements View.OnClickListener {

	public interface MyDialogListener {
		void onClick(View v);
	}

	private MyDialogListener listener;

	public UpdateVerDialog(Context context, int theme, String title, String message,
			MyDialogListener listener) {
		super(context, theme);
		this.listener = listener;
		setContentView(R.layout.dialog_update_version);
		((TextView) findViewById(R.id.tv_update_ver_title)).setText(title);
		((TextView) findViewById(R.id.tv_ver_message)).setText(message);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	/**
	 * The dialog never dismisses itself, so the listener must do that. The listener must also be
	 * non-null, or any click throws.
	 */
	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}
}
