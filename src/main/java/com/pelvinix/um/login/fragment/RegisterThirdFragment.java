/*
 * Final registration step: collects a user name and a password typed twice, then submits them with
 * the phone number and SMS code passed in through setPhoneNum and setSmsCode. onClick checks the
 * fields in a fixed order: all filled, both matching VERIFY_PASSWORD, both equal, and no request
 * pending. Only then does it call register, which shows a progress dialog and sends everything
 * through User.register. Both callbacks reset the haveRegister flag and the dialog, and a
 * successful reply closes the hosting activity. A terms link opens WebActivity on a bundled HTML
 * asset.
 */
package com.pelvinix.um.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.lxd.widgets.CustomProgressDialog;
import com.pelvinix.um.data.Constants;
import com.pelvinix.um.data.User;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.web.VolleyListener;
import com.pelvinix.umserver.R;
import com.pelvinix.umserver.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterThirdFragment extends Fragment implements OnClickListener{
	private View mLayout;
	private EditText edt_userName;
	private EditText edt_registerPsw;
	private EditText edt_confirmPsw;
	
	private String person_phone;
	private String person_name;
	private String person_pass1;
	private String person_pass2;
	private String sms_code;
	/**
	 * True from the start of register until either callback runs, so repeated taps during a
	 * pending request only show a wait message.
	 */
	private boolean haveRegister = false;
	
	/**
	 * Created lazily in register and dropped after each reply, so every submission builds a fresh
	 * dialog.
	 */
	private CustomProgressDialog progressDialog = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mLayout == null) {
			mLayout = inflater.inflate(R.layout.layout_register_third, container, false);
			initUI();
		}
		
		return mLayout;
	}

	private void initUI() {
		edt_userName = (EditText) mLayout.findViewById(R.id.edt_user_name);
		edt_registerPsw = (EditText) mLayout.findViewById(R.id.edt_register_password);
		edt_confirmPsw = (EditText) mLayout.findViewById(R.id.edt_confirm_password);
		
		initListener();
	}
	
	private void initListener() {
		mLayout.findViewById(R.id.btn_register).setOnClickListener(this);
		mLayout.findViewById(R.id.tv_deal_service).setOnClickListener(this);
	}
	
	/**
	 * Must be called before register runs, because the value is sent as it is; if it was never
	 * set, User.register receives null.
	 */
	public void setPhoneNum(String phoneNum) {
		this.person_phone = phoneNum;
	}
	
	public void setSmsCode(String smsCode) {
		this.sms_code = smsCode;
	}

	@Override
	public void onDestroyView() {
		ViewGroup parent = (ViewGroup) mLayout.getParent();
		// 把当前UI从父容器中移除
		parent.removeView(mLayout);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			person_name = edt_userName.getText().toString().trim();
			person_pass1 = edt_registerPsw.getText().toString().trim();
			person_pass2 = edt_confirmPsw.getText().toString().trim();
			// The fields are trimmed first, so input made only of spaces counts as empty.
			if (person_name.equals("") || person_pass1.equals("") || person_pass2.equals("")) {
				NotifiUtils.showShortToast(getActivity(), "请填写完整信息！");
			} else if (!person_pass1.matches(Constants.VERIFY_PASSWORD) || !person_pass2.matches(Constants.VERIFY_PASSWORD) ) {
				NotifiUtils.showShortToast(getActivity(), "密码格式错误！");
			} else if (!person_pass1.equals(person_pass2)) {
				NotifiUtils.showShortToast(getActivity(), "两次输入密码不相同！");
				// On a mismatch both password fields are cleared, so the user types the pair again
				// together.
				edt_registerPsw.setText("");
				edt_confirmPsw.setText("");
			} else if(haveRegister){
				// 请求尚未返回
				NotifiUtils.showShortToast(getActivity(), "请稍等片刻...");
			} else {
				register(v);
			}
			
			break;
			
		case R.id.tv_deal_service:
			Intent intent = new Intent(getActivity(), WebActivity.class);
			// Loads the terms page from the app's assets folder rather than from the network.
			intent.putExtra("webUrl", "file:///android_asset/deal.htm");
			intent.putExtra("title", "服务条款");
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}

	private void register(View v) {
		haveRegister = true;
		if (progressDialog == null) {                        
			progressDialog = CustomProgressDialog.createDialog(getActivity());  
			progressDialog.setMessage("正在提交中..."); 
		}  
		progressDialog.show();
		// Only the first password is sent, since the checks above have already shown that both are
		// equal.
		User.getInstance().register(getActivity(),person_phone,person_name,person_pass1,sms_code,new VolleyListener() {
			
			@Override
			public void onResponse(String data) {
				Log.e("RegisterThirdFragment--register", ""+data);
				if(progressDialog != null) {
					progressDialog.dismiss(); 
					// Nulling the reference makes the next register call create a new dialog.
					progressDialog = null;
				}
				
				try {
					JSONObject obj = new JSONObject(data);
					boolean res = obj.optBoolean("success");
					if (res) {
						NotifiUtils.showShortToast(getActivity(), "注册成功！");
						// On success the hosting activity is closed, which ends the whole
						// multi-step flow.
						getActivity().finish();
					}else {
						NotifiUtils.showShortToast(getActivity(), "注册失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				haveRegister = false;
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure gets its own message, separate from a server reply whose
				// success is false.
				NotifiUtils.showShortToast(getActivity(), "网络异常，注册失败！");
				haveRegister = false;
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}
}
