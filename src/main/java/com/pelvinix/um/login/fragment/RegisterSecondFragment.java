/*
 * Second registration step: requests an SMS code for the number set through setPhoneNum, runs a
 * countdown on the request button, and compares the typed code with the code returned in the
 * server reply. getCode stores that returned code in resData and starts a Runnable that reposts
 * itself once a second. isStop and gotCode together keep a new request from starting while a
 * request or a countdown is active. When the typed code matches, register hands the phone number
 * and code to RegisterActivity and switches it to item 2.
 */
package com.pelvinix.um.login.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.pelvinix.um.data.User;
import com.pelvinix.um.login.activity.RegisterActivity;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.web.VolleyListener;
import com.pelvinix.umserver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSecondFragment extends Fragment implements OnClickListener{
	private View mLayout;
	private EditText edt_smsCode;
	private Button btnGetCode;
	/**
	 * Holds the code from the last successful reply. Because it starts empty, no typed code is
	 * accepted before a code has been received.
	 */
	private String resData="";
	
	private String smsCode;
	private String phoneNum;
	private boolean gotCode = false;
	/**
	 * False only while the countdown runs; onClick needs it true before it will send a request.
	 */
	private boolean isStop = true;
	/**
	 * Countdown value shown on the button, restored to 60 when the countdown ends.
	 */
	private int seconds = 60;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mLayout == null) {
			mLayout = inflater.inflate(R.layout.layout_register_second, container, false);
			initUI();
		}
		
		return mLayout;
	}
	
	private void initUI() {
		edt_smsCode = (EditText) mLayout.findViewById(R.id.edt_sms_code);
		
		btnGetCode = (Button) mLayout.findViewById(R.id.btn_get_code);
		
		initListener();
	}

	private void initListener() {
		btnGetCode.setOnClickListener(this);
		mLayout.findViewById(R.id.btn_register_next).setOnClickListener(this);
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
		case R.id.btn_get_code:
			if(!gotCode && isStop) {
				getCode(v);
			} else {
				NotifiUtils.showShortToast(getActivity(), "请稍等片刻...");
			}
			break;
			
		case R.id.btn_register_next:
			smsCode = edt_smsCode.getText().toString().trim();
			// Rejects empty input and any input that differs from resData, so the next step opens
			// only after a successful getCode reply.
			if("".equals(smsCode) || !smsCode.equals(resData)) {
				NotifiUtils.showShortToast(getActivity(), "请输入正确的验证码！");
			} else {
				register(v);
			}
			break;

		default:
			break;
		}
	}

	private synchronized void register(View v) {
		((RegisterActivity)getActivity()).setCurrentItem(2);
		((RegisterActivity)getActivity()).setNoScroll(2, 2);
		((RegisterActivity)getActivity()).setSmsCode(phoneNum, smsCode);
	}
	
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	
	/**
	 * The click goes through onClick, so the same pending-request and countdown checks apply.
	 * btnGetCode exists only after onCreateView has run.
	 */
	public void getSMSCode() {
		btnGetCode.performClick();
	}

	private synchronized void getCode(View v) {
		gotCode = true;
		User.getInstance().getValidateNo(getActivity(),phoneNum,new VolleyListener() {
			
			@Override
			public void onResponse(String data) {
				// 响应中含有验证码，不写入日志
				Log.e("RegisterSecondFragment--getValidateNo", "response received");
				try {
					JSONObject obj = new JSONObject(data);
					boolean res = obj.optBoolean("success");
					if (res) {
						//验证码已发送
						GradientDrawable myGrad = (GradientDrawable) btnGetCode.getBackground();
						myGrad.setColor(getResources().getColor(R.color.color_of_bgray));
			        	
						isStop = false;
			        	btnGetCode.postDelayed(new Runnable(){
			                @SuppressWarnings("deprecation")
							@Override
			                public void run() {
			                	// Worked example: each tick runs one second after the previous
			                	// one. The first tick takes 60 to 59, the sixtieth reaches 0, and
			                	// the sixty-first restores the label and flags, so the button
			                	// stays locked for about 61 seconds.
			                	if (seconds == 0) {
			                		btnGetCode.setText("获取验证码");
					                seconds = 60;
					                isStop = true;
					                gotCode = false;
					                GradientDrawable myGrad = (GradientDrawable) btnGetCode.getBackground();
					                myGrad.setColor(getResources().getColor(R.color.color_of_white));
								} else {
									seconds--;
					                btnGetCode.setText(seconds+"s后重试");
					                //每隔1秒调用本身，相当于循环执行
					                btnGetCode.postDelayed(this, 1000);
								}
			                }
			            }, 1000);
						
						NotifiUtils.showShortToast(getActivity(), "验证码已发送，请注意查收！");
						resData = obj.optString("resData");
					}else {
						NotifiUtils.showShortToast(getActivity(), "验证码发送失败，请重试！");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// gotCode is cleared on every reply. After a success, though, isStop stays false
				// until the countdown finishes, and that still blocks a new request.
				gotCode = false;
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				gotCode = false;
			}
		});
	}
}
