/*
 * Login screen that fills the username and password fields from stored preferences and, if a
 * previous login was recorded, logs in again automatically. A tap on the login button checks the
 * fields and sends them to the User singleton, together with the stored token and uuid. The
 * toLogin flag blocks a second request until the first one has answered. On success, the profile
 * fields under "resData", the typed credentials and the logged-in flag are written through
 * SharedPreferencesUtil, and HomeActivity replaces this screen. The other buttons open
 * registration or password retrieval, or clear both fields.
 */
package com.pelvinix.um.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.pelvinix.um.data.Constants;
import com.pelvinix.um.data.User;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.SharedPreferencesUtil;
import com.pelvinix.um.utils.StringUtils;
import com.pelvinix.um.utils.web.VolleyListener;
import com.pelvinix.umserver.HomeActivity;
import com.pelvinix.umserver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private Button btnLogin;
	private EditText mEditUserName;
	private EditText mEditUserPsw;
	private CheckBox checkSee;
	private ImageView btnDelete;

	private String userName;
	private String userPsw;
	/**
	 * True when no login request is running. login() sets it to false, and both callbacks set it
	 * back to true. While it is false, a tap on the login button shows a wait toast instead of
	 * sending a request.
	 */
	private boolean toLogin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	protected void onStart() {
		// onStart runs on every return to this screen, not only after creation, so the fields are
		// refilled each time. It depends on initUI in onCreate having already found the views.
		userName = SharedPreferencesUtil.getAccountNumber(this);
		userPsw = SharedPreferencesUtil.getUserPsw(this);
		mEditUserName.setText(userName);
		mEditUserPsw.setText(userPsw);

		// 判断是否登录过
		boolean haveLoggedIn = SharedPreferencesUtil.haveLoggedIn(this);
		if (haveLoggedIn) {
			// performClick goes through onClick, so the automatic login passes the same
			// empty-field and phone-pattern checks as a manual tap.
			btnLogin.performClick();
		}

		super.onStart();
	}

	private void initUI() {
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnDelete = (ImageView) findViewById(R.id.btn_delete);
		checkSee = (CheckBox) findViewById(R.id.check_see);
		mEditUserName = (EditText) findViewById(R.id.et_username);
		mEditUserPsw = (EditText) findViewById(R.id.et_userpsw);
		setListener();
	}

	private void setListener() {
		btnLogin.setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.btn_retrieve_password).setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		mEditUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty after trim, so the delete icon stays
				// hidden for it.
				String string = s.toString().trim();
				if (!"".equals(string)) {
					btnDelete.setVisibility(View.VISIBLE);
				} else {
					btnDelete.setVisibility(View.INVISIBLE);
				}
			}
		});
		// 明文 / 密文
		checkSee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// HideReturnsTransformationMethod shows the password as plain text, and
					// PasswordTransformationMethod masks it again.
					mEditUserPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					mEditUserPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_login:
			userName = mEditUserName.getText().toString().trim();
			userPsw = mEditUserPsw.getText().toString().trim();
			// The checks run in a fixed order (empty fields, then the phone pattern, then the
			// in-flight flag), so each failure gets its own toast and no request is sent.
			if (!userName.equals("") && !userPsw.equals("")) {
				if (userName.matches(Constants.VALID_PHONENUM)) {
					if (toLogin) {
						login();
					} else {
						NotifiUtils.showShortToast(this, "请稍等片刻...");
					}
				} else {
					NotifiUtils.showShortToast(this, "用户名错误！");
				}
			} else {
				NotifiUtils.showShortToast(this, "用户名或密码不能为空！");
			}

			break;
		case R.id.btn_register:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			// Passing 0, 0 turns off the transition animation for the new screen.
			overridePendingTransition(0, 0);
			break;
		case R.id.btn_delete:
			// Clearing the username fires the TextWatcher, which hides the delete icon again.
			mEditUserName.setText("");
			mEditUserPsw.setText("");
			break;
		case R.id.btn_retrieve_password:
			intent = new Intent(this, RetrievePswActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
	}

	protected void login() {
		// The flag is cleared before the request is sent, so a tap that arrives while the request
		// is running is turned away in onClick.
		toLogin = false;
		User.getInstance().login(this, userName, userPsw, SharedPreferencesUtil.getTokenId(this),
				SharedPreferencesUtil.getUuId(this), new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						NotifiUtils.showShortToast(LoginActivity.this, "网络异常，无法登陆！");
						toLogin = true;
					}

					@Override
					public void onResponse(String content) {
						Log.e("LoginActivity--login", "" + content);
						try {
							JSONObject obj = new JSONObject(content);
							boolean success = obj.optBoolean("success");
							if (success) {
								NotifiUtils.showShortToast(LoginActivity.this, "登录成功！");
								JSONObject resData = obj.optJSONObject("resData");
								// optInt gives 0 and optString gives an empty string for any
								// missing key, so absent profile fields are stored as 0 or empty.
								int userId = resData.optInt("person_id");
								String person_name = resData.optString("person_name");
								String person_phone = resData.optString("person_phone");
								String person_img = resData.optString("person_img");
								String user_company_name = resData.optString("user_company_name");

								SharedPreferencesUtil.setUserId(LoginActivity.this, String.valueOf(userId));
								SharedPreferencesUtil.setUserName(LoginActivity.this, person_name);
								SharedPreferencesUtil.setUserPhone(LoginActivity.this, person_phone);
								SharedPreferencesUtil.setUserImage(LoginActivity.this, person_img);
								SharedPreferencesUtil.setUserCompanyName(LoginActivity.this, user_company_name);
								// The trimmed name and password stored here are what onStart reads
								// back. The logged-in flag set below makes the next onStart log in
								// automatically.
								SharedPreferencesUtil.setAccountNumber(LoginActivity.this, userName);
								SharedPreferencesUtil.setUserPsw(LoginActivity.this, userPsw);
								SharedPreferencesUtil.setLoggedIn(LoginActivity.this, true);

								Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
								startActivity(intent);
								// Finishing removes the login screen from the back stack, so
								// pressing back from HomeActivity does not return here.
								finish();
								overridePendingTransition(0, 0);

							} else {
								String errCode = obj.optString("errCode");
								// The server's errCode is turned into the toast text by
								// StringUtils.getErrCode.
								NotifiUtils.showShortToast(LoginActivity.this, StringUtils.getErrCode(errCode));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							NotifiUtils.showShortToast(LoginActivity.this, "网络异常，无法登陆！");
						}
						// This line is reached after success, after a server-reported failure and
						// after a parse failure, so the login gate always reopens once a response
						// arrives.
						toLogin = true;
					}
				});

	}
}
