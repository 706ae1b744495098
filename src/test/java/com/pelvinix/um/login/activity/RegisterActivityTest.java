/*
 * Tests the three-step registration in RegisterActivity, whose ViewPager holds one page per step:
 * phone number, SMS code, then name and password. Each step is checked so that tab taps and swipes
 * cannot leave it; only the step's own button moves forward. AppServer records each SMS code it
 * sends under the phone number, so sentCode lets the test type the right code or one that is
 * surely wrong. The new account is proved by logging in through LoginActivityTest.loginOpens.
 */
package com.pelvinix.um.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvinix.stub.AppServer;
import com.pelvinix.umserver.AppRun;
import com.pelvinix.umserver.R;
import com.pelvinix.umserver.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private AppServer server;
	private RegisterActivity a;
	/**
	 * The helpers address pages by child index of this pager.
	 */
	private ViewPager pager;

	@Before
	public void setUp() {
		server = AppRun.server();
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		pager = a.findViewById(R.id.register_viewpager);
	}

	/** Taps the view (on the given page) and waits for the toast it gives. */
	private String tap(int page, int id) throws Exception {
		ShadowToast.reset();
		// The view is looked up only within the given page.
		pager.getChildAt(page).findViewById(id).performClick();
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private void type(int page, int id, String text) {
		((EditText) pager.getChildAt(page).findViewById(id)).setText(text);
	}

	/** Neither tapping a tab nor a swipe either way leaves the current step. */
	private void cannotLeave(int page) {
		// Child 0 of the sliding tab layout is the strip that holds the tab views.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.register_sliding_tabs)).getChildAt(0);
		// Five attempts: tabs 0 to 2, then a swipe with dx -200 (i 3) and one with dx 200 (i 4).
		for (int i = 0; i < 5; i++) {
			if (i < 3) {
				tabs.getChildAt(i).performClick();
			} else {
				swipe(i == 3 ? -200 : 200);
			}
			// 翻页动画走完（屏幕绘制时 computeScroll 推动它）
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			pager.computeScroll();
			pager.computeScroll();
			// The pager must sit exactly at page × width, for example scrollX = 2 × width on the
			// last step.
			assertEquals(page * pager.getWidth(), pager.getScrollX());
		}
	}

	private void swipe(int dx) {
		long t = SystemClock.uptimeMillis();
		// Down at x 160, five moves each adding a fifth of dx, then up at 160 + dx, over 60 ms;
		// for dx -200 the moves reach 120, 80, 40, 0, -40.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 160 + dx * i / 5, 300, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 160 + dx, 300, 0));
	}

	private String sentCode(String phone) throws Exception {
		// Reads the code the server stored for that phone number in its sms_codes object.
		return server.getState().getJSONObject("sms_codes").getString(phone);
	}

	@Test
	public void threeStepsThenTheNewAccountLogsIn() throws Exception {
		// Step 0 cannot be left before a code has been sent.
		cannotLeave(0);
		type(0, R.id.edt_user_phone_num, "13912345678");
		assertEquals("验证码已发送，请注意查收！", tap(0, R.id.btn_get_code));
		// A sent code moves the pager to step 1 by itself.
		assertEquals(1, pager.getCurrentItem());
		cannotLeave(1);
		Button again = pager.getChildAt(1).findViewById(R.id.btn_get_code);
		// After sending, the button counts down with a label ending in s后重试; the label is the
		// failure message.
		assertTrue(again.getText().toString(), again.getText().toString().endsWith("s后重试"));
		type(1, R.id.edt_sms_code, sentCode("13912345678"));
		pager.getChildAt(1).findViewById(R.id.btn_register_next).performClick();
		assertEquals(2, pager.getCurrentItem());
		cannotLeave(2);
		pager.getChildAt(2).findViewById(R.id.tv_deal_service).performClick();
		WebActivity web = (WebActivity) AppRun.startNext();
		// The service terms open WebActivity on the bundled deal.htm asset.
		assertEquals("file:///android_asset/deal.htm", shadowOf((WebView) web.findViewById(R.id.webview_web)).getLastLoadedUrl());
		assertEquals("服务条款", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		// The \A delimiter makes next() return the whole asset text.
		assertTrue(new Scanner(web.getAssets().open("deal.htm"), "UTF-8").useDelimiter("\\A").next().contains("服务条款"));
		type(2, R.id.edt_user_name, "李新");
		type(2, R.id.edt_register_password, "new_pw1");
		type(2, R.id.edt_confirm_password, "new_pw1");
		assertEquals("注册成功！", tap(2, R.id.btn_register));
		// A successful registration finishes the register screen.
		assertTrue(a.isFinishing());
		assertEquals("登录成功！ -> .HomeActivity", LoginActivityTest.loginOpens("13912345678", "new_pw1"));
	}

	@Test
	public void stepRules() throws Exception {
		// 第一步：手机号格式，已注册的手机号
		type(0, R.id.edt_user_phone_num, "1391234567");
		// Ten digits fail the format check; the registered number 13800138000 is refused, and in
		// both cases the pager stays on step 0.
		assertEquals("手机号错误！", tap(0, R.id.btn_get_code));
		type(0, R.id.edt_user_phone_num, "13800138000");
		assertEquals("亲，这个手机号码已注册过了哦~", tap(0, R.id.btn_get_code));
		assertEquals(0, pager.getCurrentItem());
		// 第二步：验证码须与服务器发来的相同；60 秒倒计时内不能再取
		type(0, R.id.edt_user_phone_num, "13912345678");
		tap(0, R.id.btn_get_code);
		// Picks a code that surely differs from the sent one: 111111 if the sent code is 000000,
		// otherwise 000000.
		type(1, R.id.edt_sms_code, "000000".equals(sentCode("13912345678")) ? "111111" : "000000");
		assertEquals("请输入正确的验证码！", tap(1, R.id.btn_register_next));
		// Asking again during the countdown only gives the wait message.
		assertEquals("请稍等片刻...", tap(1, R.id.btn_get_code));
		Button code = pager.getChildAt(1).findViewById(R.id.btn_get_code);
		// 61 s of main-looper time ends the 60 s countdown and restores the label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", code.getText().toString());
		assertEquals("验证码已发送，请注意查收！", tap(1, R.id.btn_get_code));
		// A resend leaves the pager on step 1.
		assertEquals(1, pager.getCurrentItem());
		// 第三步：完整、密码格式、两次相同
		type(2, R.id.edt_user_name, "李新");
		type(2, R.id.edt_register_password, "abc123");
		// With the confirmation empty, the completeness check fails first; then "abc" fails the
		// format check, then a valid but different password fails the match.
		assertEquals("请填写完整信息！", tap(2, R.id.btn_register));
		type(2, R.id.edt_confirm_password, "abc");
		assertEquals("密码格式错误！", tap(2, R.id.btn_register));
		type(2, R.id.edt_confirm_password, "abc124");
		assertEquals("两次输入密码不相同！", tap(2, R.id.btn_register));
		// A mismatch clears the password field.
		assertEquals("", ((EditText) pager.getChildAt(2).findViewById(R.id.edt_register_password)).getText().toString());
	}
}
