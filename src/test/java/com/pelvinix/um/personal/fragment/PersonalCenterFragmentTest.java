/*
 * Checks the personal-center tab of MainActivity against the local AppServer: the user header and
 * its reload after a profile edit, a reload answer arriving after the page is gone, the about
 * page, the version check with its download notification, logout, and the hotline dial. Started
 * activities are driven by hand: results go back through receiveResult and the next page is built
 * with AppRun.startNext. The ActivityController is kept so a test can take the activity through
 * pause, stop and destroy. Every network answer is handled only inside AppRun.waitFor or settle,
 * which idle the main looper.
 */
package com.pelvinix.um.personal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvinix.stub.AppServer;
import com.pelvinix.um.custom.dialog.UpdateVerDialog;
import com.pelvinix.um.login.activity.LoginActivity;
import com.pelvinix.um.personal.activity.AboutUsActivity;
import com.pelvinix.um.utils.SharedPreferencesUtil;
import com.pelvinix.umserver.AppRun;
import com.pelvinix.umserver.MainActivity;
import com.pelvinix.umserver.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterFragmentTest {

	private AppServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		AppRun.loggedIn();
		// The "index" extra 3 makes MainActivity open on the tab holding the rl1 to rl6 rows
		// clicked below.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup();
		main = controller.get();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsUserAndReloadsAfterProfileChange() throws Exception {
		assertEquals("张建国", text(main.getWindow().getDecorView(), R.id.tv_of_user_name));
		assertEquals("版本号：1.0", text(main.getWindow().getDecorView(), R.id.tv_of_version_number));
		main.findViewById(R.id.rl1).performClick();
		// peek leaves the request queued, so startNext can still take it and build the info page
		// from that same intent; the intent is kept to hand the result back.
		Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
		Activity info = AppRun.startNext();
		((TextView) info.findViewById(R.id.edt_person_name)).setText("张工");
		info.findViewById(R.id.btn_submit).performClick();
		// Waits for the info page's save answer, after which it finishes itself.
		AppRun.waitFor(() -> info.isFinishing());
		assertEquals("张工", server.getState().getJSONArray("users").getJSONObject(0).getString("person_name"));
		// 资料页返回 1，个人中心重新取用户信息（名字和头像）
		shadowOf(main).receiveResult(request, shadowOf(info).getResultCode(), null);
		ImageView head = (ImageView) main.findViewById(R.id.img_of_user_head);
		// Name and head image are awaited in one condition, so the assertion only passes once both
		// have been reloaded; the image must be 96 px wide.
		assertTrue(AppRun.waitFor(() -> "张工".equals(text(main.getWindow().getDecorView(), R.id.tv_of_user_name))
				&& head.getDrawable().getIntrinsicWidth() == 96));
		// The remembered image path now points at the server's picture for the updated user.
		assertTrue(SharedPreferencesUtil.getUserImage(main).endsWith("/person_img/engineer.png"));
	}

	@Test
	public void profileAnswerAfterThePageClosedIsDropped() throws Exception {
		main.findViewById(R.id.rl1).performClick();
		Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
		// 资料页返回后重新取用户信息，回答到来之前关掉页面
		synchronized (server) {
			// Result 1 asks for a reload and the activity is destroyed straight after, with no
			// looper idling in between, so any answer can only be handled once the page is gone.
			shadowOf(main).receiveResult(request, 1, null);
			controller.pause().stop().destroy();
		}
		AppRun.settle(500);
		// The remembered name is still the seeded one, so the late answer changed nothing.
		assertEquals("张建国", SharedPreferencesUtil.getUserName(main));
	}

	@Test
	public void aboutOpensAndCloses() throws Exception {
		main.findViewById(R.id.rl2).performClick();
		Activity about = AppRun.startNext();
		assertTrue(about instanceof AboutUsActivity);
		assertEquals("关于我们", text(about.getWindow().getDecorView(), R.id.tv_title));
		about.findViewById(R.id.btn_back).performClick();
		// The back button finishes the about page.
		assertTrue(about.isFinishing());
	}

	/** 版本更新里点立即更新，等下载通知停在 state 上，返回通知显示的内容 */
	private View updateUntil(String state) throws Exception {
		// rl4 starts a version check; the dialog only appears after the server answers, hence the
		// poll.
		main.findViewById(R.id.rl4).performClick();
		assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateVerDialog));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本2.0", text(dialog.getWindow().getDecorView(), R.id.tv_update_ver_title));
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals("下载更新...", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// A detached FrameLayout is used as the parent for inflating the notification's
		// RemoteViews, the only way to read its texts here.
		FrameLayout shown = new FrameLayout(main);
		assertTrue(AppRun.waitFor(() -> {
			// Each poll re-inflates the notification under id 123456, because its content changes
			// while the download runs; old views are removed first so text() finds the current
			// ones.
			Notification n = shadowOf(nm).getNotification(123456);
			shown.removeAllViews();
			shown.addView(n.contentView.apply(main, shown));
			return state.equals(text(shown, R.id.textView3));
		}));
		return shown;
	}

	@Test
	public void updateDownloadsButOnlyASignedPackageInstalls() throws Exception {
		// The download completes, with progress at 100, but the package fails the signature check.
		View shown = updateUntil("安装包校验失败");
		assertEquals("版本：2.0", text(shown, R.id.textView2));
		assertEquals(100, ((ProgressBar) shown.findViewById(R.id.progressBar1)).getProgress());
		// 没通过签名校验，不打开安装程序
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void missingPackageSaysMaintenanceAndEndsTheDownload() throws Exception {
		JSONObject version = server.getState().getJSONObject("version");
		// Points the version's URL at a file the server lacks; the notification still ends on the
		// same status text, with a maintenance toast beside it.
		version.put("verURL", version.getString("verURL").replace("umserver-2.0.apk", "missing.apk"));
		updateUntil("安装包校验失败");
		assertEquals("服务端正在维护", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newestVersionSaysSo() throws Exception {
		// With the server reporting 1.0, the app's own version shown in the header, no update
		// dialog is created.
		server.getState().getJSONObject("version").put("verId", "1.0");
		main.findViewById(R.id.rl4).performClick();
		assertTrue(AppRun.waitFor(() -> "亲，您的应用是最新版本哦!".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void exitAsksThenClearsLoginAndOpensLogin() throws Exception {
		main.findViewById(R.id.rl5).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出应用吗？", text(dialog.getWindow().getDecorView(), R.id.tv_ver_message));
		// Cancel closes the dialog and leaves the login in place.
		dialog.getWindow().getDecorView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(SharedPreferencesUtil.haveLoggedIn(main));
		main.findViewById(R.id.rl5).performClick();
		// The dialog found on the first press is clicked again, so the second press of rl5 must
		// show that same instance.
		dialog.getWindow().getDecorView().findViewById(R.id.btn_ok).performClick();
		assertFalse(SharedPreferencesUtil.haveLoggedIn(main));
		assertEquals("", SharedPreferencesUtil.getUserId(main));
		assertTrue(main.isFinishing());
		Activity login = AppRun.startNext();
		assertTrue(login instanceof LoginActivity);
		// Gives LoginActivity time to start anything on its own; nothing opens, because the
		// remembered login was cleared.
		AppRun.settle(300);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void hotlineDialsShownNumberOrSaysNoSim() throws Exception {
		TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// A ready SIM leads to a dial intent with the hotline number; an absent SIM gives a toast
		// and starts nothing.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		main.findViewById(R.id.rl6).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-8800", dial.getDataString());
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		main.findViewById(R.id.rl6).performClick();
		assertEquals("请确认sim卡是否插入或者sim卡暂时不可用！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
