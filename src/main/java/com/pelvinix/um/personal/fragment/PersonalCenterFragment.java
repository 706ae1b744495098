/*
 * Shows the stored user's name, avatar and app version above six clickable rows: rl1 opens
 * PersonalInfoActivity for a result, rl2 and rl3 open AboutUsActivity and ChangePswActivity, rl4
 * runs an update check, rl5 asks to log out and rl6 opens the dialer. The view tree is inflated
 * and wired once and kept in mLayout, while initData refills the header from SharedPreferences on
 * every onCreateView. When PersonalInfoActivity returns RESULT_OK, getInfo fetches the user again,
 * writes the fields to SharedPreferences and reruns initData. Logout clears those stored fields,
 * starts LoginActivity and finishes the host activity.
 */
package com.pelvinix.um.personal.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelvinix.um.custom.dialog.MyAlertDialog;
import com.pelvinix.um.custom.widget.RoundImageView;
import com.pelvinix.um.data.Constants;
import com.pelvinix.um.data.User;
import com.pelvinix.um.login.activity.LoginActivity;
import com.pelvinix.um.personal.activity.AboutUsActivity;
import com.pelvinix.um.personal.activity.ChangePswActivity;
import com.pelvinix.um.personal.activity.PersonalInfoActivity;
import com.pelvinix.um.utils.ImageLoaderUtils;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.SharedPreferencesUtil;
import com.pelvinix.um.utils.UpgradeUtils;
import com.pelvinix.um.utils.web.VolleyListener;
import com.pelvinix.umserver.R;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 个人中心界面
 */
public class PersonalCenterFragment extends Fragment implements View.OnClickListener {

	/**
	 * Cached across view recreation; onCreateView hands back this same instance rather than
	 * inflating again, which is why onDestroyView must detach it from its container.
	 */
	private View mLayout;
	/**
	 * Kept so that exit() can inflate the dialog layout later, outside onCreateView.
	 */
	private LayoutInflater mInflater;
	
	private RoundImageView mUserImage;
	private TextView mUserName;
	
	/**
	 * Created lazily on the first logout request and reused on later ones, together with its
	 * content view dialogView.
	 */
	private MyAlertDialog dialog;
	private View dialogView;
	
	private LinearLayout rl1;
	private LinearLayout rl2;
	private LinearLayout rl3;
	private LinearLayout rl4;
	private LinearLayout rl5;
	private LinearLayout rl6;
	
	private TextView versionNumber;// 版本名称
	private TextView servicePhone;// 服务热线
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		
		// Only the first call inflates, binds and sets listeners; after the view is destroyed and
		// recreated, the existing tree and its listeners are reused.
		if(mLayout == null) {
			mLayout = inflater.inflate(R.layout.fragment_personal_center, container, false);
			
			initUI();
		} 
		
		// Runs on every call, so the header picks up values that were saved while the fragment's
		// view was gone.
		initData();
		
		return mLayout;
	}

	// 初始化界面
	private void initUI() {
		mUserImage = (RoundImageView)mLayout.findViewById(R.id.img_of_user_head);
		mUserName = (TextView)mLayout.findViewById(R.id.tv_of_user_name);
		
		rl1 = (LinearLayout) mLayout.findViewById(R.id.rl1);
		rl2 = (LinearLayout) mLayout.findViewById(R.id.rl2);
		rl3 = (LinearLayout) mLayout.findViewById(R.id.rl3);
		rl4 = (LinearLayout) mLayout.findViewById(R.id.rl4);
		rl5 = (LinearLayout) mLayout.findViewById(R.id.rl5);
		rl6 = (LinearLayout) mLayout.findViewById(R.id.rl6);
		// Both labels are looked up inside their rows, so rl4 and rl6 must contain these ids.
		versionNumber = (TextView) rl4.findViewById(R.id.tv_of_version_number);
		servicePhone = (TextView) rl6.findViewById(R.id.tv_of_service_phone);
		
		initListener();
	}
	
	// 初始化监听器
	private void initListener() {
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		rl5.setOnClickListener(this);
		rl6.setOnClickListener(this);
	}
	
	// 初始化数据
	private void initData() {
		String imagePath = SharedPreferencesUtil.getUserImage(getActivity());
		if(!imagePath.equals("")) {
			// 加载头像
			ImageLoaderUtils.getInstance().loadImage(getActivity(), imagePath, mUserImage);
		}
		
		String name = SharedPreferencesUtil.getUserName(getActivity());
		mUserName.setText(name);
		
		// The version_name resource text is joined directly to the name from UpgradeUtils, with no
		// separator added.
		String vName = getString(R.string.version_name) + UpgradeUtils.getVersionName(getActivity());
		versionNumber.setText(vName);
	} 
	
	/**
	 * Only a response whose "success" is true is used; it overwrites the stored user fields and
	 * redraws the header. Network errors, and answers that come after the page has closed,
	 * are ignored.
	 */
	private void getInfo() {
		String uid = SharedPreferencesUtil.getUserId(getActivity());
		User.getInstance().getInfo(getActivity(), uid, new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
			
			@Override
			public void onResponse(String response) {
				Log.e("PersonalCenterFragment--getInfo", "" + response);
				// 页面已关闭（Fragment 已离开 Activity）时不再处理
				if (getActivity() == null) return;
				try {
					JSONObject jObj = new JSONObject(response);
					boolean success = jObj.optBoolean("success");
					if(success) {
						// optString returns an empty string for a missing key, so an absent field
						// overwrites the stored value with an empty one.
						JSONObject jsonObject = jObj.optJSONObject("resData");
						
						SharedPreferencesUtil.setUserId(PersonalCenterFragment.this.getActivity(), jsonObject.optString("person_id"));
						SharedPreferencesUtil.setUserName(PersonalCenterFragment.this.getActivity(), jsonObject.optString("person_name"));
						SharedPreferencesUtil.setUserPhone(PersonalCenterFragment.this.getActivity(), jsonObject.optString("person_phone"));
						SharedPreferencesUtil.setUserImage(PersonalCenterFragment.this.getActivity(), jsonObject.optString("person_img"));
						
						// initData reads the values back from SharedPreferences rather than from
						// this JSON, so the stored preferences remain the only source for the
						// header.
						initData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		((ViewGroup) mLayout.getParent()).removeView(mLayout);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 通过反射清空父类中的mChildFragmentManager
		  try {
		    // Setting the support Fragment's private child-manager field to null means the next
		    // access after a reattach builds a new child manager instead of reusing one bound to
		    // the old activity; any reflection failure is only printed.
		    Field childFragmentManager = Fragment.class
		        .getDeclaredField("mChildFragmentManager");
		    childFragmentManager.setAccessible(true);
		    childFragmentManager.set(this, null);
		  } catch (NoSuchFieldException e) {
		    e.printStackTrace();
		  } catch (IllegalAccessException e) {
		    e.printStackTrace();
		  } catch (IllegalArgumentException e) {
		    e.printStackTrace();
		  }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) 
		{
			case R.id.rl1: // 个人资料
			{
				Intent i=new Intent(getActivity(), PersonalInfoActivity.class);
		        // Started from the fragment, so the result reaches this fragment's
		        // onActivityResult, which matches it by the CHANGE_USERINFO request code.
		        startActivityForResult(i, Constants.CHANGE_USERINFO);
				// Passing 0 for both animations turns off the activity transition; rl2 and rl3 do
				// the same.
				getActivity().overridePendingTransition(0, 0);
				break;
			}
			case R.id.rl2: // 关于我们
			{
				Intent i=new Intent(getActivity(), AboutUsActivity.class);
		        startActivity(i);
				getActivity().overridePendingTransition(0, 0);
				break;
			}
			case R.id.rl3: // 修改密码
			{
				Intent i=new Intent(getActivity(), ChangePswActivity.class);
		        startActivity(i);
				getActivity().overridePendingTransition(0, 0);
				break;
			}
			case R.id.rl4: // 版本更新
			{
				update();
				break;
			}
			case R.id.rl5: // 退出程序
			{
				exit();
				break;
			}
			case R.id.rl6: // 服务热线
			{
				telephone();
				break;
			}
		}
	}

	private void telephone() {
		//如果没有插入sim卡就直接退出
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.
				TELEPHONY_SERVICE);
		int simState = tm.getSimState();
		// Only SIM_STATE_ABSENT is blocked; any other state, including not ready, goes on to the
		// dialer.
		if(TelephonyManager.SIM_STATE_ABSENT == simState){
			NotifiUtils.showShortToast(getActivity(),"请确认sim卡是否插入或者sim卡暂时不可用！");
		} else {
			// The dialled number is whatever the hotline label currently shows, trimmed of
			// surrounding whitespace.
			String number = servicePhone.getText().toString().trim();
			Uri uri = Uri.parse("tel:" + number);
			//调用系统打电话界面
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	private void exit() {
		// The dialog and its button listeners are built only once; the listeners use the dialog
		// field, so they close whichever dialog instance is stored there.
		if(dialog == null){
			dialog = new MyAlertDialog(getActivity(), R.style.dialog_style);
			dialogView = mInflater.inflate(R.layout.dialog_update_version, null);
			
			TextView title = (TextView) dialogView.findViewById(R.id.tv_update_ver_title);
			TextView message = (TextView) dialogView.findViewById(R.id.tv_ver_message);
			Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
			Button btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
			
			btn_cancel.setText("取消");
			btn_ok.setText("确定");
			title.setText("退出");
			message.setText("确定要退出应用吗？");
			
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					
					// 清空数据
					SharedPreferencesUtil.setUserId(getActivity(), "");
					SharedPreferencesUtil.setUserName(getActivity(), "");
					SharedPreferencesUtil.setUserPhone(getActivity(), "");
					SharedPreferencesUtil.setUserImage(getActivity(), "");
					SharedPreferencesUtil.setUserCompanyName(getActivity(), "");
					SharedPreferencesUtil.setLoggedIn(getActivity(), false);
					
					startActivity(new Intent(getActivity(), LoginActivity.class));
					// The host activity is finished after LoginActivity starts, so pressing back
					// from the login screen does not lead back here.
					getActivity().finish();
					getActivity().overridePendingTransition(0, 0);
				}
			});
		}
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(true);
		// The window content, gravity and size are set after show(); the dialog is shown
		// bottom-aligned, filling width and wrapping height.
		dialog.show();
		// The same dialogView is installed as the window content each time the dialog is shown.
		window.setContentView(dialogView);
		// 设置窗口位置
		window.setGravity(Gravity.BOTTOM); 
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); 
	}

	private void update() {
		UpgradeUtils.check(getActivity(), false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the profile screen means the user data changed.
		if(requestCode == Constants.CHANGE_USERINFO && resultCode==Constants.RESULT_OK) { // 改变了用戶信息，重新获取用户信息
			// Only reached for the profile screen's request code with RESULT_OK; any other result
			// leaves the stored user data and header as they are.
			getInfo();
		}
	}
	
}
