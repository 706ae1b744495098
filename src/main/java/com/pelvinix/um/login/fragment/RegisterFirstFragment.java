/*
 * First registration step: reads a phone number, checks it against a pattern and asks the server
 * through User.validatePhone whether the number can be used. onClick accepts a click only when the
 * number matches and no request is pending, then getCode sends the request and sets the gotCode
 * flag. The callback clears that flag on every outcome. On success the number is handed to
 * RegisterActivity and the activity switches to item 1; otherwise the server's errCode is turned
 * into a message.
 */
package com.pelvinix.um.login.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.pelvinix.um.data.Constants;
import com.pelvinix.um.data.User;
import com.pelvinix.um.login.activity.RegisterActivity;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.StringUtils;
import com.pelvinix.um.utils.web.VolleyListener;
import com.pelvinix.umserver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFirstFragment extends Fragment implements OnClickListener{
	protected static final String TAG = "RegisterFirstFragment";
	private View mLayout;
	private EditText edt_phone;
	private String phoneNum;
	/**
	 * True while a validatePhone request is pending, so repeated taps only show a wait message
	 * until a callback resets it.
	 */
	private boolean gotCode = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached on the fragment and reused when the view is recreated, so
		// initUI runs only once per fragment instance.
		if (mLayout == null) {
			mLayout = inflater.inflate(R.layout.layout_register_first, container, false);
			initUI();
		}
		return mLayout;
	}
	
	private void initUI() {
		edt_phone = (EditText) mLayout.findViewById(R.id.edt_user_phone_num);
		
		initListener();
		initData();
	}

	private void initListener() {
		mLayout.findViewById(R.id.btn_get_code).setOnClickListener(this);
	}

	private void initData() {
		
	}
	
	@Override
	public void onDestroyView() {
		// The cached view is detached here so that onCreateView can return it again later, because
		// a view that still has a parent cannot be added to another container.
		ViewGroup parent = (ViewGroup) mLayout.getParent();
		// 把当前UI从父容器中移除
		parent.removeView(mLayout);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code:
			phoneNum = edt_phone.getText().toString().trim();
			// The input is trimmed first and must then fully match the VALID_PHONENUM pattern
			// before any request is sent.
			if (!phoneNum.matches(Constants.VALID_PHONENUM)) {
				NotifiUtils.showShortToast(getActivity(), "手机号错误！");
			} else if(gotCode){
				// 请求尚未返回
				NotifiUtils.showShortToast(getActivity(), "请稍等片刻...");
			} else {
				getCode(v);
			}
			
			break;

		default:
			break;
		}
	}

	private synchronized void getCode(View v) {
		gotCode = true;
		User.getInstance().validatePhone(getActivity(),phoneNum,new VolleyListener() {
			
			@Override
			public void onResponse(String data) {
				Log.e(TAG+"--validatePhone", ""+data);
				try {
					JSONObject obj = new JSONObject(data);
					// optBoolean gives false when the key is missing, so a reply without a success
					// field takes the error branch.
					boolean res = obj.optBoolean("success");
					if (res) {
						//如果手机没被注册
						((RegisterActivity)getActivity()).setCurrentItem(1);
						((RegisterActivity)getActivity()).setNoScroll(1, 1);
						((RegisterActivity)getActivity()).setPhoneNum(phoneNum);
					}else {
						String errCode = obj.optString("errCode");
						NotifiUtils.showShortToast(getActivity(), StringUtils.getErrCode(errCode));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after both branches and after a parse failure, so the flag is cleared
				// even when the reply is not JSON.
				gotCode = false;
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				gotCode = false;
			}
		});
	}
}
