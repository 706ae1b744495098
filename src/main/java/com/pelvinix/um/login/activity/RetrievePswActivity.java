package com.pelvinix.um.login.activity;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lxd.widgets.CustomProgressDialog;
import com.pelvinix.um.data.Constants;
import com.pelvinix.um.data.User;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.SharedPreferencesUtil;
import com.pelvinix.um.utils.StringUtils;
import com.pelvinix.um.utils.web.VolleyListener;
import com.pelvinix.umserver.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class RetrievePswActivity extends Activity implements View.OnClickListener {
	private View mLayout;
	private TextView mTitle;
	/**
	 * Holds the phone number, SMS code and new password fields. Their trimmed text is copied into
	 * phone, sms_code and new_psw when a button is tapped.
	 */
	private EditText edt_phone, edt_sms_code, edt_new_psw;
	private Button btnGetCode;

	// 是否可提交，防手贱重复提交
	private boolean haveSubmit = false;
	// 是否可获取验证码, 防手贱重复获取验证码
	private boolean haveGot = false;

	/**
	 * True while no countdown is running. It is false from a successful code response until the
	 * countdown reaches 0, and the get-code branch requires it to be true.
	 */
	private boolean isStop = true;
	/**
	 * Seconds left on the resend countdown. It returns to 60 when the countdown ends.
	 */
	private int seconds = 60;
	private String phone = "";
	private String sms_code = "";
	private String new_psw = "";
	private String resData = "";
	/**
	 * Created on first use in submit. Both callbacks dismiss it and set it to null, so every
	 * submission builds a new dialog.
	 */
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_psw);
		initUI();
	}

	private void initUI() {
		mLayout = findViewById(R.id.relative_top);
		mTitle = (TextView) mLayout.findViewById(R.id.tv_title);
		mTitle.setText("忘记密码");
		mLayout.findViewById(R.id.btn_scan_code).setVisibility(View.INVISIBLE);
		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_sms_code = (EditText) findViewById(R.id.edt_sms_code);
		edt_new_psw = (EditText) findViewById(R.id.edt_new_psw);
		initListener();
	}

	private void initListener() {
		mLayout.findViewById(R.id.btn_back).setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btn_submit:
			phone = edt_phone.getText().toString().trim();
			sms_code = edt_sms_code.getText().toString().trim();
			new_psw = edt_new_psw.getText().toString().trim();
			// All three fields are trimmed first, so any field left blank or holding only spaces
			// stops the submission here.
			if ("".equals(phone) || "".equals(sms_code) || "".equals(new_psw)) {
				NotifiUtils.showShortToast(this, "内容不能为空！");
			} else {
				if (phone.matches(Constants.VALID_PHONENUM)) {
					if (new_psw.matches(Constants.VERIFY_PASSWORD)) {
						if (!haveSubmit) {
							submit(v);
						} else {
							NotifiUtils.showShortToast(this, "请稍等片刻...");
						}
					} else {
						NotifiUtils.showShortToast(this, "密码格式错误！");
					}
				} else {
					NotifiUtils.showShortToast(this, "手机号错误！");
				}
			}

			break;
		case R.id.btn_get_code:
			phone = edt_phone.getText().toString().trim();
			if ("".equals(phone)) {
				NotifiUtils.showShortToast(this, "手机号不能为空！");
			} else {
				if (phone.matches(Constants.VALID_PHONENUM)) {
					// Both conditions must hold: haveGot is false when no code request is running,
					// and isStop is true when no countdown is active.
					if (!haveGot && isStop) {
						getCode(v);
					} else {
						NotifiUtils.showShortToast(this, "请稍等片刻...");
					}
				} else {
					NotifiUtils.showShortToast(this, "手机号错误！");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param v
	 */
	private synchronized void getCode(final View v) {
		// Set before the request is sent. The error callback clears it, and so does the end of
		// onResponse.
		haveGot = true;
		User.getInstance().getValidateNo(this, phone, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				haveGot = false;
			}

			@Override
			public void onResponse(String json) {
				// 响应中含有验证码，不写入日志
				Log.e("RetrievePswActivity--getValidateNo", "response received");
				try {
					JSONObject obj = new JSONObject(json);
					boolean success = obj.optBoolean("success");
					if (success) {
						// This line requires the button background to be a GradientDrawable,
						// because the cast throws for any other drawable type. The same background
						// object is recoloured grey here and white when the countdown ends.
						GradientDrawable myGrad = (GradientDrawable) btnGetCode.getBackground();
						myGrad.setColor(getResources().getColor(R.color.color_of_bgray));
						// Because haveGot is cleared at the end of onResponse, this flag alone
						// keeps the get-code button blocked while the countdown runs.
						isStop = false;
						btnGetCode.postDelayed(new Runnable() {

							@Override
							public void run() {
								// Worked example: the first run comes after 1 s and changes 60 to
								// 59. Each later run counts down by one, until the run that shows
								// 0 reposts. The next run, about 61 s after the response, resets
								// the text, colour and flags.
								if (seconds == 0) {
									btnGetCode.setText("获取验证码");
									seconds = 60;
									isStop = true;
									haveGot = false;
									GradientDrawable myGrad = (GradientDrawable) btnGetCode.getBackground();
									myGrad.setColor(getResources().getColor(R.color.color_of_white));
								} else {
									seconds--;
									btnGetCode.setText(seconds + "秒后重新发送");
									// Reposts this same Runnable on the button. The chain stops
									// only when seconds reaches 0.
									btnGetCode.postDelayed(this, 1000);
								}
							}
						}, 1000);
						NotifiUtils.showShortToast(RetrievePswActivity.this, "验证码已发送，请注意查收！");
						resData = obj.optString("resData");

					} else {
						NotifiUtils.showShortToast(RetrievePswActivity.this, "验证码发送失败，请重试！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Cleared on success, on a server-reported failure and on a parse failure alike.
				// After a success, isStop still blocks new requests until the countdown ends.
				haveGot = false;
			}
		});
	}

	private void submit(final View v) {
		haveSubmit = true;
		// An existing dialog is reused, but the callbacks set it to null, so normally a fresh one
		// is created here.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(RetrievePswActivity.this);
			progressDialog.setMessage("正在提交中...");
		}
		progressDialog.show();
		User.getInstance().forgetInfo(this, phone, new_psw, sms_code, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				NotifiUtils.showShortToast(RetrievePswActivity.this, "网络异常，请稍后重试！");
				haveSubmit = false;
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}

			@Override
			public void onResponse(String json) {
				Log.e("RetrievePswActivity--forgetInfo", "" + json);
				// The dialog is closed before parsing, so it also closes when the JSON is
				// malformed.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				try {
					JSONObject obj = new JSONObject(json);
					boolean success = obj.optBoolean("success");
					if (success) {
						NotifiUtils.showShortToast(RetrievePswActivity.this, "修改密码成功,请重新登陆！");

						// Blanks the stored profile fields so that no details from the previous
						// session remain.
						SharedPreferencesUtil.setUserId(RetrievePswActivity.this, "");
						SharedPreferencesUtil.setUserName(RetrievePswActivity.this, "");
						SharedPreferencesUtil.setUserPhone(RetrievePswActivity.this, "");
						SharedPreferencesUtil.setUserImage(RetrievePswActivity.this, "");
						SharedPreferencesUtil.setUserCompanyName(RetrievePswActivity.this, "");
						SharedPreferencesUtil.setLoggedIn(RetrievePswActivity.this, false);
						// The phone number becomes the stored account number and the stored
						// password is blanked. LoginActivity's onStart will then fill in only the
						// phone number and, with the logged-in flag false, will not log in
						// automatically.
						SharedPreferencesUtil.setAccountNumber(RetrievePswActivity.this, phone);
						SharedPreferencesUtil.setUserPsw(RetrievePswActivity.this, "");

						finish();
						overridePendingTransition(0, 0);
					} else {
						String errCode = obj.optString("errCode");
						NotifiUtils.showShortToast(RetrievePswActivity.this, StringUtils.getErrCode(errCode));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached for every outcome of onResponse, so the submit button works again after
				// success, failure or a parse error.
				haveSubmit = false;
			}
		});
	}

}
