package com.pelvinix.umserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvinix.stub.AppServer;
import com.pelvinix.um.fragment.BannerItemFragment;
import com.pelvinix.um.personal.fragment.UpgradeDialogFragment;
import com.pelvinix.um.login.activity.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private AppServer server;

	@Before
	public void setUp() {
		server = AppRun.server();
	}

	private ActivityController<HomeActivity> controller;

	private HomeActivity start() throws Exception {
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		final HomeActivity home = controller.get();
		// 等轮播图、当前订单和版本检查都有了回答
		AppRun.waitFor(() -> ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter() != null
				&& ShadowDialog.getLatestDialog() != null);
		return home;
	}

	@Test
	public void bannerLoopsOverTheServersImagesAndBadgeCountsCurrentOrders() throws Exception {
		AppRun.loggedIn();
		final HomeActivity home = start();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		assertEquals(300000, pager.getAdapter().getCount());
		assertEquals(150000, pager.getCurrentItem());
		JSONArray banners = server.getState().getJSONArray("banners");
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
		assertEquals(banners.getJSONObject(1).getString("image_name"),
				adapter.getItem(150004).getArguments().getString("imgUrl"));
		AppRun.settle(3100);
		assertEquals(150001, pager.getCurrentItem());
		assertEquals(View.VISIBLE, home.findViewById(R.id.indicator).getVisibility());
		// 自动翻页时 FragmentManager 里只留当前页和两边各一页
		AppRun.settle(9000);
		assertEquals(150004, pager.getCurrentItem());
		assertEquals(3, fragments(home, BannerItemFragment.class));
		AppRun.waitFor(() -> "3".equals(badge(home).getText().toString()));
		assertEquals(View.VISIBLE, badge(home).getVisibility());

		// 没有当前订单时角标隐藏
		JSONArray orders = server.getState().getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			orders.getJSONObject(i).put("order_status", "8");
		}
		// 回到首页时重新取数
		controller.pause().stop().restart().start().resume();
		assertTrue(AppRun.waitFor(() -> badge(home).getVisibility() == View.INVISIBLE));
	}

	private static int fragments(HomeActivity home, Class<?> type) {
		int count = 0;
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			count += type.isInstance(fragment) ? 1 : 0;
		}
		return count;
	}

	private static TextView badge(HomeActivity home) {
		return (TextView) home.findViewById(R.id.tv_historyorder_grade);
	}

	@Test
	public void upgradeDialogShowsOnlyForANewerVersion() throws Exception {
		start();
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_ver_title);
		assertEquals("发现新版本2.0", title.getText().toString());
		// 旋转屏幕后对话框照样重建
		controller.recreate();
		AppRun.settle(1500);
		assertEquals(1, fragments(controller.get(), UpgradeDialogFragment.class));
		title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_ver_title);
		assertEquals("发现新版本2.0", title.getText().toString());

		ShadowDialog.reset();
		server.getState().getJSONObject("version").put("verId", "1.0");
		Robolectric.buildActivity(HomeActivity.class).setup();
		AppRun.settle(1500);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void featureButtonsNeedALogin() throws Exception {
		HomeActivity home = start();
		home.findViewById(R.id.btn_fault).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());

		AppRun.loggedIn();
		home = start();
		int[] buttons = { R.id.btn_current_order, R.id.btn_my_order, R.id.btn_fault, R.id.btn_personal_center };
		for (int index = 0; index < buttons.length; index++) {
			home.findViewById(buttons[index]).performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(index, intent.getIntExtra("index", -1));
		}
		home.findViewById(R.id.btn_binding).performClick();
		assertEquals(BindingActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btn_remote_diagnosis).performClick();
		assertEquals("敬请期待！", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void backTwiceWithinAMomentCloses() throws Exception {
		HomeActivity home = start();
		pressBack(home);
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		AppRun.settle(1600);
		pressBack(home);
		assertFalse(home.isFinishing());
		pressBack(home);
		assertTrue(home.isFinishing());
	}

	private static void pressBack(HomeActivity home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void deviceLocationIsUploadedForTheLoggedInUser() throws Exception {
		AppRun.loggedIn();
		HomeActivity home = start();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(123.43);
		fix.setLatitude(41.8);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		final JSONObject user = server.getState().getJSONArray("users").getJSONObject(0);
		assertTrue(AppRun.waitFor(() -> "123.43".equals(user.optString("xAxis"))));
		assertEquals("41.8", user.getString("yAxis"));
	}
}
