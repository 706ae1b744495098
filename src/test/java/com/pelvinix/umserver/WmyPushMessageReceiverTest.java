package com.pelvinix.umserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WmyPushMessageReceiverTest {

	private AppServer server;
	private Application app;

	@Before
	public void setUp() {
		server = AppRun.server();
		app = RuntimeEnvironment.getApplication();
	}

	/** The push bind's ids go with the next login; a notification click shows the named current order. */
	@Test
	public void bindReachesTheServerAndAClickShowsTheOrder() throws Exception {
		bind(0, "uuid-77", "token-88");
		AppRun.loggedIn();
		Robolectric.buildActivity(LoginActivity.class).setup();
		final JSONObject user = server.getState().getJSONArray("users").getJSONObject(0);
		assertTrue(AppRun.waitFor(() -> "uuid-77|token-88".equals(user.optString("uuid") + "|" + user.optString("tokenid"))));
		shadowOf(app).clearNextStartedActivities();

		// 没有打开的主界面：新开的当前订单列表停在通知的订单上
		click("1015");
		Intent opened = shadowOf(app).getNextStartedActivity();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, opened).setup();
		assertTrue(AppRun.waitFor(() -> shownOrder(main.get()) == 2));

		// 主界面开着、在个人中心：不另开一个，由它回到当前订单，停在通知的订单上
		((ViewGroup) main.get().findViewById(android.R.id.tabs)).getChildAt(3).performClick();
		click("1014");
		opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		int reuse = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		assertEquals(reuse, opened.getFlags() & reuse);
		main.pause().newIntent(opened).resume();
		assertTrue(AppRun.waitFor(() -> shownOrder(main.get()) == 1));
	}

	/** The current-order page the user sees, or -1 if the list is not shown. */
	private static int shownOrder(MainActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.current_order_viewpager);
		return pager != null && pager.isShown() && pager.getAdapter().getCount() == 3 ? pager.getCurrentItem() : -1;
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
