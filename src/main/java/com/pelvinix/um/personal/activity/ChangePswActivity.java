/*
 * Lets the user change their password: onClick validates the three fields and only then calls
 * getUpdatePsw, which shows a progress dialog and sends the old and new passwords through
 * User.updateInfo with the stored user id. The haveSubmit flag blocks another submission until a
 * response callback clears it. On success the new password is saved locally and the screen closes;
 * otherwise the server's errCode is shown as a toast.
 */
package com.pelvinix.um.personal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lxd.widgets.CustomProgressDialog;
import com.pelvinix.um.data.Constants;
import com.pelvinix.um.data.User;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.SharedPreferencesUtil;
import com.pelvinix.um.utils.StringUtils;
import com.pelvinix.umserver.R;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePswActivity extends Activity implements
		android.view.View.OnClickListener {

	private EditText edt_oldPwd = null;// 旧密码
	private EditText edt_new_pwd1 = null;
	private EditText edt_new_pwd2 = null;
	private Button btn_submit = null;// 提交按钮
	private CheckBox cbOld = null;// 旧密码可见/不可见
	private CheckBox cbNew = null;// 新密码可见/不可见
	private View mLayout;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Set in getUpdatePsw before the request is sent and cleared in both response callbacks;
	 * onClick refuses a new submission while it is true.
	 */
	private boolean haveSubmit = false;// 是否提交中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_password);
		initUI();
	}

	private void initUI() {
		mLayout = findViewById(R.id.relative_top);
		mLayout.findViewById(R.id.btn_scan_code).setVisibility(View.INVISIBLE);
		TextView mTitle = (TextView) mLayout.findViewById(R.id.tv_title);
		mTitle.setText(getString(R.string.chang_password));
		edt_oldPwd = (EditText) findViewById(R.id.edt_old_pwd);
		edt_new_pwd1 = (EditText) findViewById(R.id.edt_new_pwd1);
		edt_new_pwd2 = (EditText) findViewById(R.id.edt_new_pwd2);
		cbOld = (CheckBox) findViewById(R.id.check_see_old);
		cbNew = (CheckBox) findViewById(R.id.check_see);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		initListener();
	}

	private void initListener() {
		btn_submit.setOnClickListener(this);
		mLayout.findViewById(R.id.btn_back).setOnClickListener(this);
		cbOld
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked shows the old password as plain text, and unchecked masks it again.
					if (cbOld.isChecked()) {
						edt_oldPwd
							.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
					} else {
						edt_oldPwd
							.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
					}
				}
			});
		cbNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (cbNew.isChecked()) {
					edt_new_pwd1
						.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					edt_new_pwd2
						.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					edt_new_pwd1
						.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					edt_new_pwd2
						.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:// 提交
				// Each field is trimmed, so input made only of spaces counts as empty, and leading
				// or trailing spaces are never sent.
				String old_psw = edt_oldPwd.getText().toString().trim();
				String new_psw = edt_new_pwd1.getText().toString().trim();
				String confirm_psw = edt_new_pwd2.getText().toString().trim();
				if (old_psw.equals("")) {
					NotifiUtils.showShortToast(this, "原密码不能为空!");
				} else if (new_psw.equals("")) {
					NotifiUtils.showShortToast(this, "新密码不能为空!");
				} else if (!new_psw.equals(confirm_psw)) {
					NotifiUtils.showShortToast(this, "密码输入不一致，请重新输入!");
					edt_new_pwd1.setText("");
					edt_new_pwd2.setText("");
				} else if (!new_psw.matches(Constants.VERIFY_PASSWORD)) {
					NotifiUtils.showShortToast(this, "密码格式错误！");
				} else if (haveSubmit) {
					NotifiUtils.showShortToast(this, "请稍等片刻...");
				} else {
					getUpdatePsw(old_psw, new_psw);
				}
				break;
			case R.id.btn_back:
				finish();
				overridePendingTransition(0, 0);
				break;
		}
	}

	/**
	 * 更新密码
	 * 
	 * @param oldpsw
	 *            旧密码
	 * @param newpsw
	 *            新密码
	 */
	private void getUpdatePsw(final String oldpsw, final String newpsw) {
		haveSubmit = true;
		// The dialog is created lazily because both callbacks dismiss it and set it to null, so
		// each submission builds a fresh one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在提交中...");
		}
		progressDialog.show();
		String person_id = SharedPreferencesUtil.getUserId(this);
		// Only the old and new passwords carry user input here; the other arguments are empty
		// strings or the fixed values "1" and "0".
		User.getInstance().updateInfo(person_id, "", oldpsw, "", newpsw, "1",
				"0", "", "", new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						NotifiUtils
							.showShortToast(ChangePswActivity.this, "网络异常，请稍后重试！");
						haveSubmit = false;
						if (progressDialog != null) {
							progressDialog.dismiss();// 停止加载进度条
							progressDialog = null;
						}
					}

					@Override
					public void onSuccess(int statusCode, String json) {

						Log.e("ChangePswActivity--updateInfo", "" + json);
						if (progressDialog != null) {
							progressDialog.dismiss();// 停止加载进度条
							progressDialog = null;
						}
						try {
							JSONObject jsonObj = new JSONObject(json);
							// optBoolean returns false when the key is missing, so a reply without
							// "success" is treated as a failure.
							boolean success = jsonObj.optBoolean("success");// 是否修改密码成功
							if (success) {
								NotifiUtils
									.showShortToast(ChangePswActivity.this,
											"修改密码成功！");
								SharedPreferencesUtil.setUserPsw(
										ChangePswActivity.this, newpsw);
								finish();
								overridePendingTransition(0, 0);
							} else {
								String errCode = jsonObj.optString("errCode");
								NotifiUtils
									.showShortToast(ChangePswActivity.this,
											StringUtils.getErrCode(errCode));
							}
						} catch (Exception e) {
							// A reply that is not valid JSON only prints the stack trace and shows
							// no toast, but haveSubmit is still cleared below.
							e.printStackTrace();
						}
						haveSubmit = false;
					}
				});
	}
}
