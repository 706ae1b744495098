/*
 * Robolectric tests for the current-order pager in MainActivity (opened with index 0) against the
 * stub AppServer. They check that orders appear as pages with their parts and fault images, and
 * that a scanned machine code is bound only after confirmation. They also cover status changes
 * through UpdateInfoActivity, which reload the same page, late server answers after the screen
 * closes, which are dropped, the status menu's rules, and refused codes. Helpers find page
 * fragments by the pager adapter's tag and drive the status popup and scanner results.
 */
package com.pelvinix.um.currentorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvinix.stub.AppServer;
import com.pelvinix.um.currentorder.activity.UpdateInfoActivity;
import com.pelvinix.um.data.Constants;
import com.pelvinix.um.data.model.CurrentOrder;
import com.pelvinix.umserver.AppRun;
import com.pelvinix.umserver.MainActivity;
import com.pelvinix.umserver.MipcaActivityCapture;
import com.pelvinix.umserver.R;
import com.pelvinix.umserver.SpaceImageDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CurrentOrderFragmentTest {

	/**
	 * FragmentPagerAdapter tags each fragment as "android:switcher:" plus the pager id, a colon
	 * and the position, so page i is found by TAG + i.
	 */
	private static final String TAG = "android:switcher:" + R.id.current_order_viewpager + ":";
	private AppServer server;
	private MainActivity main;
	private ViewPager pager;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() {
		server = AppRun.server();
		AppRun.loggedIn();
	}

	private void open() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 0)).setup();
		main = controller.get();
		pager = (ViewPager) main.findViewById(R.id.current_order_viewpager);
		// The order list loads asynchronously; the pager has an adapter only once the three orders
		// arrive.
		assertTrue(AppRun.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
	}

	private View page(int i) throws Exception {
		// The fragment for a page can be created after the switch, so the lookup waits until it
		// exists before reading its view.
		pager.setCurrentItem(i);
		AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(TAG + i) != null);
		return main.getSupportFragmentManager().findFragmentByTag(TAG + i).getView();
	}

	private JSONObject order(String id) throws Exception {
		JSONArray orders = server.getState().getJSONArray("orders");
		// Unbounded like the loop in UpdateInfoActivityTest: a missing id throws when i passes the
		// end.
		for (int i = 0; ; i++) {
			if (orders.getJSONObject(i).getString("order_id").equals(id)) return orders.getJSONObject(i);
		}
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Taps the status button and picks an entry of dialog_select_state. */
	private void pickState(View page, int radio) {
		// The status button opens a popup, and the chosen radio entry acts at once with no
		// confirmation.
		page.findViewById(R.id.btn_complete).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(radio).performClick();
	}

	/** Taps "点我扫一扫" and hands back what the scanner read. */
	private void scan(View page, String result) {
		page.findViewById(R.id.tv_scan_code).performClick();
		// The scan must start MipcaActivityCapture for a result; the reply carries the text under
		// "result", as that activity returns it.
		IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", result));
	}

	@Test
	public void ordersShowAsPagesWithPartsAndImages() throws Exception {
		open();
		View page = page(0);
		List<String> texts = AppRun.texts(page);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("WX201603010001", "紧急", "王经理", "13912345678",
				"辽宁省 沈阳市 铁西区 北二东路18号", "点我扫一扫", "派单中", "请携带主轴轴承备件")));
		ListView parts = (ListView) page.findViewById(R.id.listview_of_parts);
		assertEquals(3, parts.getAdapter().getCount());
		// Three adapter rows are one header row plus two parts, which gives 12 texts from 3 rows
		// of 4 columns.
		assertEquals(Arrays.asList("品牌", "型号", "数量", "单价（元）", "NSK", "7014CTYNSULP4", "2", "480", "SKF", "NU1014", "1", "200"),
				AppRun.texts(parts));
		// The first order has a single fault image, so the second image slot stays invisible.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.img_style_set_2).getVisibility());
		assertEquals("WX201603030003", text(page(2), R.id.tv_order_num));

		page(0).findViewById(R.id.img_style_set_1).performClick();
		// Launches the activity that the image tap started and returns it.
		SpaceImageDetailActivity detail = (SpaceImageDetailActivity) AppRun.startNext();
		assertEquals(server.filesUrl() + "/order_img/fault2.png", detail.getIntent().getStringExtra("imgUrl"));
		ImageView image = (ImageView) detail.findViewById(R.id.image);
		// The loaded bitmap's width of 200 shows the image was fetched from the URL in the extra.
		assertTrue(AppRun.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 200));
	}

	@Test
	public void scanBindsTheMachineCode() throws Exception {
		open();
		View page = page(0);
		// 点对话框外面关掉：不绑定，改状态时也不带这个码
		scan(page, Constants.LATHE_QR_CODE + "UM20160009");
		ShadowDialog.getLatestDialog().cancel();
		// Lets the cancelled dialog finish before the status menu is used.
		AppRun.settle(100);
		pickState(page, R.id.radio_btn0);
		// After a cancel, the status change passes an empty code, not the scanned one.
		assertEquals("", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("qrcode_number"));

		scan(page, Constants.LATHE_QR_CODE + "UM20160009");
		// The second scan asks whether to bind before anything is sent.
		assertEquals("扫描二维码完成，是否绑定此二维码？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_ver_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(AppRun.waitFor(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("UM20160009", text(page, R.id.tv_scan_code));
		// The server stores the code without the LATHE_QR_CODE prefix.
		assertEquals("UM20160009", order("1013").getString("qrcode_number"));
	}

	@Test
	public void statusChangeShowsAndReloadsOnTheSameOrder() throws Exception {
		open();
		View page = page(2);
		assertEquals("待处理", text(page, R.id.tv_complete));
		pickState(page, R.id.radio_btn0);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		UpdateInfoActivity update = Robolectric.buildActivity(UpdateInfoActivity.class, started.intent).setup().get();
		// The activity is built from the exact intent the page started, so it shows the
		// confirmation for the chosen status.
		assertEquals("确认将订单状态提交为上门中？", text(update.getWindow().getDecorView(), R.id.tv_dec));
		update.findViewById(R.id.btn_submit).performClick();
		assertTrue(AppRun.waitFor(update::isFinishing));
		assertEquals("5", order("1015").getString("order_status"));

		// Feeding UpdateInfoActivity's result code back to MainActivity triggers the reload of
		// that order.
		shadowOf(main).receiveResult(started.intent, shadowOf(update).getResultCode(), null);
		assertTrue(AppRun.waitFor(() -> "上门中".equals(text(page, R.id.tv_complete))));
		assertTrue(AppRun.waitFor(() -> {
			// The adapter's fragment for position 2 must carry a fresh CurrentOrder argument with
			// status "5", and the pager must stay on page 2 after the reload.
			Fragment fresh = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
			return "5".equals(((CurrentOrder) fresh.getArguments().getSerializable("currentOrder")).getOrder_status());
		}));
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void answersThatComeAfterThePageClosedAreDropped() throws Exception {
		// 改完状态重新取订单详情，回答到来之前关掉页面
		open();
		pickState(page(2), R.id.radio_btn0);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Delivering the result and tearing the activity down both run while this thread holds
		// server's monitor; the final assertion expects no toast from answers that come after
		// teardown.
		synchronized (server) {
			shadowOf(main).receiveResult(started.intent, 1, null);
			controller.pause().stop().destroy();
		}
		AppRun.settle(500);
		// 没有当前订单时，列表的回答到来之前关掉页面
		JSONArray orders = server.getState().getJSONArray("orders");
		// Status "8" on every order leaves no current order, which takes the empty-list path on
		// the next load.
		for (int i = 0; i < orders.length(); i++) {
			orders.getJSONObject(i).put("order_status", "8");
		}
		synchronized (server) {
			Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 0)).setup().pause().stop().destroy();
		}
		AppRun.settle(500);
		// No late answer, from either scenario, may show a notice.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void statusMenuFollowsTheRules() throws Exception {
		// Set before open so the first load sees them: order 1013 shows as in repair and order
		// 1015 as finished.
		order("1013").put("order_status", "6");
		order("1015").put("order_status", "7");
		open();
		View page = page(0);
		assertEquals("维修中", text(page, R.id.tv_complete));
		pickState(page, R.id.radio_btn0);
		assertEquals("不能修改为此状态！", ShadowToast.getTextOfLatestToast());
		pickState(page, R.id.radio_btn1);
		assertEquals("已经在维修中！", ShadowToast.getTextOfLatestToast());
		// Both refusals only show toasts; nothing is started.
		assertNull(shadowOf(main).getNextStartedActivity());

		page = page(1);
		pickState(page, R.id.radio_btn0);
		assertEquals("已经在上门中！", ShadowToast.getTextOfLatestToast());
		pickState(page, R.id.radio_btn2);
		// From page 1, radio 2 starts UpdateInfoActivity with status 3 and the code already bound
		// to that order.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdateInfoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(3, started.getIntExtra("orderStatus", 0));
		assertEquals("UM20160001", started.getStringExtra("qrcode_number"));

		// For a finished order, the status button shows a toast instead of opening the menu.
		page(2).findViewById(R.id.btn_complete).performClick();
		assertEquals("已经维修完成！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongCodesAreRefusedAndAnAlreadyBoundCodeCounts() throws Exception {
		open();
		View page = page(0);
		// A text without the LATHE_QR_CODE prefix is rejected as a wrong code, a bare code as an
		// invalid one, and the label stays unbound.
		scan(page, "http://example.com/");
		assertEquals("错误的二维码!", ShadowToast.getTextOfLatestToast());
		scan(page, "UM20160009");
		assertEquals("无效的二维码!", ShadowToast.getTextOfLatestToast());
		assertEquals("点我扫一扫", text(page, R.id.tv_scan_code));

		// A code already bound to this same order can still be confirmed and bound.
		order("1013").put("qrcode_number", "UM20160002");
		scan(page, Constants.LATHE_QR_CODE + "UM20160002");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(AppRun.waitFor(() -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("UM20160002", text(page, R.id.tv_scan_code));
	}
}
