package com.pelvinix.umserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.pelvinix.stub.AppServer;
import com.pelvinix.um.login.activity.LoginActivity;
import com.pelvinix.um.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WmyPushMessageReceiverTest {

	private AppServer server;
	private Application app;

	@Before
	public void setUp() {
		server = AppRun.server();
		app = RuntimeEnvironment.getApplication();
	}

	/** The push bind's ids go with the next login; a notification click opens the named current order. */
	@Test
	public void bindReachesTheServerAndAClickOpensTheOrder() throws Exception {
		bind(0, "uuid-77", "token-88");
		AppRun.loggedIn();
		Robolectric.buildActivity(LoginActivity.class).setup();
		final JSONObject user = server.getState().getJSONArray("users").getJSONObject(0);
		assertTrue(AppRun.waitFor(() -> "uuid-77|token-88".equals(user.optString("uuid") + "|" + user.optString("tokenid"))));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 0)).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.current_order_viewpager);
		assertTrue(AppRun.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
		shadowOf(app).clearNextStartedActivities();

		click("1015");
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(0, opened.getIntExtra("index", -1));
		// 打开着的当前订单列表重新加载，并停在通知的订单上
		assertTrue(AppRun.waitFor(() -> pager.getCurrentItem() == 2));
	}

	/** A failed bind keeps the stored ids; a click with nobody logged in opens the login screen. */
	@Test
	public void failedBindAndLoggedOutClick() {
		bind(0, "uuid-1", "token-1");
		bind(30607, "uuid-2", "token-2");
		assertEquals("uuid-1|token-1", SharedPreferencesUtil.getUuId(app) + "|" + SharedPreferencesUtil.getTokenId(app));

		click("1014");
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private void bind(int errorCode, String userId, String channelId) {
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra("method", "bind")
				.putExtra("error_code", errorCode).putExtra("user_id", userId).putExtra("channel_id", channelId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(String orderId) {
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).putExtra("title", "新订单")
				.putExtra("description", "您有新的维修订单").putExtra("custom_content", orderId));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
