/*
 * Receives callbacks from the Baidu push service. A successful bind stores the push ids in
 * preferences. The tag, message, arrival and unbind callbacks only write to the log. A tapped
 * notification opens MainActivity or the login screen, depending on whether a login has been
 * stored.
 */
package com.pelvinix.umserver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.pelvinix.um.login.activity.LoginActivity;
import com.pelvinix.um.utils.SharedPreferencesUtil;

import java.util.List;

/**
 * Push消息处理receiver
 */
public class WmyPushMessageReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// A nonzero errorCode stores nothing, and any values saved earlier stay in place.
		if (errorCode == 0) {
			// 绑定成功
			Log.e("WmyPushMessageReceiver--onBind", "appid:" + appid + "userId:" + userId + "channelId:" + channelId + "requestId:" + requestId);
			// 配置成功，保存token和uuid
			SharedPreferencesUtil.setUuId(context, userId);
			// The push userId is kept as the uuid and the channelId as the token id; later code
			// reads them back under those names.
			SharedPreferencesUtil.setTokenId(context, channelId);
		}
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
		Log.e("WmyPushMessageReceiver--onDelTags", "arg2:" + successTags.toString() + "arg3:" + failTags.toString() + "arg4:" + requestId);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		Log.e("WmyPushMessageReceiver--onListTags", "arg2:" + tags.toString() + "arg3:" + requestId);
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		// Pass-through messages are only logged; nothing is shown or stored.
		Log.e("WmyPushMessageReceiver--onMessage", "arg1:" + message + "arg2:" + customContentString);
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
		Log.e("WmyPushMessageReceiver--onNotificationArrived", "title:" + title + "description:" + description + "customContentString:" + customContentString);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		Log.e("WmyPushMessageReceiver--onNotificationClicked", "title:" + title + "description:" + description + "customContentString:" + customContentString);
		// The receiver context is not an activity, so each start uses FLAG_ACTIVITY_NEW_TASK. A
		// logged-in user gets tab 0 of the open MainActivity (or a new one), which hands the custom
		// content on to the current-order list as order_id; anyone else gets the login screen.
		boolean haveLoggedIn = SharedPreferencesUtil.haveLoggedIn(context.getApplicationContext());
		if (haveLoggedIn) {
			Intent intent =new Intent(context.getApplicationContext(),MainActivity.class);
			intent.putExtra("index", 0);
			// 通知当前订单页刷新：订单号交给打开着的（或新开的）主界面，不另开一个
			intent.putExtra("order_id", customContentString);
			// With CLEAR_TOP and SINGLE_TOP together, a MainActivity already in the task has the
			// activities above it closed and receives this intent through onNewIntent instead of
			// being recreated.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		}else{
			Intent i=new Intent(context.getApplicationContext(), LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The login screen gets no extras, so the order id from the notification is not passed
			// on.
			context.getApplicationContext().startActivity(i);
		}
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
		Log.e("WmyPushMessageReceiver--onSetTags", "arg1:" + errorCode + "arg2:" + successTags.toString() + "arg3:" + failTags.toString() + "arg4:" + requestId);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		// Unbinding only logs; the uuid and token saved in onBind stay in preferences.
		Log.e("WmyPushMessageReceiver--onUnbind", "arg1:" + errorCode + "arg2:" + requestId);
	}

}
