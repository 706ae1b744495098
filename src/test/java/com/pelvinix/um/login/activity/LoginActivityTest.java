/*
 * Tests LoginActivity against AppServer: its links, the password visibility toggle and clear
 * button, the toast for each bad login, and a good login that stores the user and opens
 * HomeActivity. login and loginOpens are package-static so the register and retrieve-password
 * tests can reuse them to prove a changed account logs in. The last part builds a second
 * LoginActivity after the successful login and checks that the stored credentials log in without
 * any tap.
 */
package com.pelvinix.um.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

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
public class LoginActivityTest {

	@Before
	public void setUp() {
		AppRun.server();
	}

	/** Types the fields, taps 登录 and waits for the toast it gives. */
	static String login(Activity a, String name, String psw) throws Exception {
		// Toasts stay readable across calls, so resetting first means the wait sees only this
		// tap's toast.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.et_username)).setText(name);
		((EditText) a.findViewById(R.id.et_userpsw)).setText(psw);
		a.findViewById(R.id.btn_login).performClick();
		// The wait's result is ignored; if no toast comes, null is returned and the caller's
		// assertion fails.
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in on a new login screen and answers the screen it opened (null if none). */
	static String loginOpens(String name, String psw) throws Exception {
		// A fresh activity on each call, so an intent started by an earlier login cannot be read
		// here.
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String toast = login(a, name, psw);
		Intent next = shadowOf(a).getNextStartedActivity();
		// For example "登录成功！ -> .HomeActivity"; getShortClassName drops the package prefix when
		// the class is in the app's package.
		return toast + (next == null ? "" : " -> " + next.getComponent().getShortClassName());
	}

	@Test
	public void loginChecksStoresAndRemembers() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = a.findViewById(R.id.et_username), psw = a.findViewById(R.id.et_userpsw);
		View cross = a.findViewById(R.id.btn_delete);
		// 链接
		a.findViewById(R.id.btn_register).performClick();
		// getNextStartedActivity removes the intent, so each check sees only the screen opened by
		// the tap just made.
		assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_retrieve_password).performClick();
		assertEquals(RetrievePswActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// 明文 / 密文, 清除
		psw.setText("abc123");
		assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
		// check_see toggles between hidden and plain text; a second tap hides the password again.
		a.findViewById(R.id.check_see).performClick();
		assertTrue(!(psw.getTransformationMethod() instanceof PasswordTransformationMethod));
		a.findViewById(R.id.check_see).performClick();
		assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
		// The clear button follows the username field: it stays invisible while only the password
		// has text.
		assertEquals(View.INVISIBLE, cross.getVisibility());
		name.setText("13800138000");
		assertEquals(View.VISIBLE, cross.getVisibility());
		// One tap empties both fields.
		cross.performClick();
		assertEquals("", name.getText().toString() + psw.getText());
		assertEquals(View.INVISIBLE, cross.getVisibility());
		// 检查与错误
		assertEquals("用户名或密码不能为空！", login(a, "13800138000", ""));
		assertEquals("用户名错误！", login(a, "23800138000", "abc123"));
		assertEquals("亲，密码不对啊!", login(a, "13800138000", "abc124"));
		assertEquals("此用户还没有注册!", login(a, "13900000000", "abc123"));
		// None of the failures opens another screen.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// 登录成功
		assertEquals("登录成功！", login(a, "13800138000", "abc123"));
		assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A successful login starts HomeActivity and finishes the login screen.
		assertTrue(a.isFinishing());
		assertTrue(SharedPreferencesUtil.haveLoggedIn(a));
		// Stored values read back through SharedPreferencesUtil: id 1, the name, the phone and the
		// password as typed.
		assertEquals("1|张建国|13800138000|abc123", SharedPreferencesUtil.getUserId(a) + "|" + SharedPreferencesUtil.getUserName(a)
				+ "|" + SharedPreferencesUtil.getUserPhone(a) + "|" + SharedPreferencesUtil.getUserPsw(a));
		// 记住的登录：再次打开时自己登录
		ShadowToast.reset();
		// The new screen fills in the stored number and logs in by itself.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800138000", ((EditText) again.findViewById(R.id.et_username)).getText().toString());
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
