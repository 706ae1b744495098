/*
 * Tests RetrievePswActivity, which resets a password using an SMS code that AppServer records
 * under the phone number. The first test resets from a logged-in state. It checks that the code
 * never shows up in the log, that the stored session is cleared except for the account number, and
 * that only the new password logs in afterwards. The second test walks the validation toasts, the
 * 60 s resend countdown, and the server's refusal of a wrong code or an unknown number, and the
 * stored password stays unchanged.
 */
package com.pelvinix.um.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.pelvinix.stub.AppServer;
import com.pelvinix.um.utils.SharedPreferencesUtil;
import com.pelvinix.umserver.AppRun;
import com.pelvinix.umserver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RetrievePswActivityTest {
	private AppServer server;
	private RetrievePswActivity a;

	@Before
	public void setUp() {
		server = AppRun.server();
		a = Robolectric.buildActivity(RetrievePswActivity.class).setup().get();
	}

	private String tap(int id) throws Exception {
		// Cleared first so the wait sees only this tap's toast.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private void fill(String phone, String code, String psw) {
		((EditText) a.findViewById(R.id.edt_phone)).setText(phone);
		((EditText) a.findViewById(R.id.edt_sms_code)).setText(code);
		((EditText) a.findViewById(R.id.edt_new_psw)).setText(psw);
	}

	@Test
	public void newPasswordLogsInAndOldIsRefused() throws Exception {
		// Starts logged in so the test can see the reset clear the session.
		AppRun.loggedIn();
		fill("13800138000", "", "");
		assertEquals("验证码已发送，请注意查收！", tap(R.id.btn_get_code));
		String code = server.getState().getJSONObject("sms_codes").getString("13800138000");
		// 验证码不进系统日志
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(code));
		}
		fill("13800138000", code, "new_pw2");
		assertEquals("修改密码成功,请重新登陆！", tap(R.id.btn_submit));
		assertTrue(a.isFinishing());
		assertFalse(SharedPreferencesUtil.haveLoggedIn(a));
		// Only the account number is kept; password, id and name read back empty.
		assertEquals("13800138000|||", SharedPreferencesUtil.getAccountNumber(a) + "|" + SharedPreferencesUtil.getUserPsw(a)
				+ "|" + SharedPreferencesUtil.getUserId(a) + "|" + SharedPreferencesUtil.getUserName(a));
		// The old password is refused and no screen opens, so the result has no arrow part.
		assertEquals("亲，密码不对啊!", LoginActivityTest.loginOpens("13800138000", "abc123"));
		assertEquals("登录成功！ -> .HomeActivity", LoginActivityTest.loginOpens("13800138000", "new_pw2"));
	}

	@Test
	public void retrievalRules() throws Exception {
		// Checks run in order: empty phone, a 10-digit phone, an empty field on submit, then a
		// password too short.
		assertEquals("手机号不能为空！", tap(R.id.btn_get_code));
		fill("1380013800", "", "");
		assertEquals("手机号错误！", tap(R.id.btn_get_code));
		assertEquals("内容不能为空！", tap(R.id.btn_submit));
		fill("1380013800", "123456", "new_pw2");
		assertEquals("手机号错误！", tap(R.id.btn_submit));
		fill("13800138000", "123456", "pw");
		assertEquals("密码格式错误！", tap(R.id.btn_submit));
		// 60 秒倒计时
		assertEquals("验证码已发送，请注意查收！", tap(R.id.btn_get_code));
		assertEquals("请稍等片刻...", tap(R.id.btn_get_code));
		Button code = a.findViewById(R.id.btn_get_code);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// After 30 of the 60 s the label shows the 30 s left; 31 more end the countdown.
		assertEquals("30秒后重新发送", code.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("获取验证码", code.getText().toString());
		// 服务器核对验证码与手机号
		String sent = server.getState().getJSONObject("sms_codes").getString("13800138000");
		// Chooses a code that surely differs from the one sent.
		fill("13800138000", sent.equals("000000") ? "111111" : "000000", "new_pw2");
		assertEquals("亲，你的验证码不对哦!", tap(R.id.btn_submit));
		fill("13900000000", sent, "new_pw2");
		assertEquals("此用户还没有注册!", tap(R.id.btn_submit));
		// After both refusals, the first user's stored password is still abc123.
		assertEquals("abc123", server.getState().getJSONArray("users").getJSONObject(0).getString("person_pass"));
	}
}
