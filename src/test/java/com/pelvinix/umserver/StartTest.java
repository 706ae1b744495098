package com.pelvinix.umserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import android.widget.TextView;

import com.pelvinix.um.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherAndHomeShowTheirScreens() throws Exception {
		AppRun.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(login.findViewById(R.id.btn_login));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// 等版本检查答完，别让它卡住后面的检查
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("UM服务", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
	}
}
