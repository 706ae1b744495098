/*
 * Drives the password-change screen under Robolectric against the local AppServer, with the seeded
 * first user already remembered as logged in. setUp resets the server and preferences before the
 * activity is built, so every test starts from the original password. submit fills the old and
 * both new fields, then clicks submit. One test follows a successful change into the stored
 * preference, the server's user record and a later automatic login. The other walks the local
 * checks in order and then a refusal that only the server can give.
 */
package com.pelvinix.um.personal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.pelvinix.stub.AppServer;
import com.pelvinix.um.login.activity.LoginActivity;
import com.pelvinix.um.utils.SharedPreferencesUtil;
import com.pelvinix.umserver.AppRun;
import com.pelvinix.umserver.HomeActivity;
import com.pelvinix.umserver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePswActivityTest {

	private AppServer server;
	private ChangePswActivity activity;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		AppRun.loggedIn();
		// The server and the remembered login must be set up first, because the activity is
		// created and resumed here with whatever preferences exist at this point.
		activity = Robolectric.buildActivity(ChangePswActivity.class).setup().get();
	}

	private void submit(String old, String new1, String new2) {
		((TextView) activity.findViewById(R.id.edt_old_pwd)).setText(old);
		((TextView) activity.findViewById(R.id.edt_new_pwd1)).setText(new1);
		((TextView) activity.findViewById(R.id.edt_new_pwd2)).setText(new2);
		activity.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void successStoresNewPasswordWhichThenLogsIn() throws Exception {
		submit("abc123", "new_456", "new_456");
		// The server's answer is handled on the main looper, so waitFor idles it until the
		// activity finishes, which this test takes as the sign that the change went through.
		assertTrue(AppRun.waitFor(() -> activity.isFinishing()));
		assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("new_456", SharedPreferencesUtil.getUserPsw(activity));
		assertEquals("new_456", server.getState().getJSONArray("users").getJSONObject(0).getString("person_pass"));
		// 记住的登录用新密码自动登录
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A fresh LoginActivity reads the remembered account and the new password, so a
		// login-success toast shows the server accepted the changed password.
		assertTrue(AppRun.waitFor(() -> "登录成功！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checksBeforeAndOnTheServer() throws Exception {
		submit("", "new_456", "new_456");
		assertEquals("原密码不能为空!", ShadowToast.getTextOfLatestToast());
		submit("abc123", "", "");
		assertEquals("新密码不能为空!", ShadowToast.getTextOfLatestToast());
		submit("abc123", "new_456", "new_789");
		assertEquals("密码输入不一致，请重新输入!", ShadowToast.getTextOfLatestToast());
		// After a mismatch the first new-password field is cleared, so later steps rely on submit
		// setting all three fields every time.
		assertEquals("", ((TextView) activity.findViewById(R.id.edt_new_pwd1)).getText().toString());
		submit("abc123", "a1", "a1");
		assertEquals("密码格式错误！", ShadowToast.getTextOfLatestToast());
		submit("wrong1", "new_456", "new_456");
		// A wrong old password passes every local check and is refused by the server, hence the
		// wait; the remembered password must stay the seeded one.
		assertTrue(AppRun.waitFor(() -> "亲，密码不对啊!".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("abc123", SharedPreferencesUtil.getUserPsw(activity));
	}
}
