package com.pelvinix.umserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.pelvinix.um.data.Constants;
import com.pelvinix.um.historicalorder.activity.RepairRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScanTest {

	@Before
	public void setUp() {
		AppRun.server();
		AppRun.loggedIn();
	}

	/** A scanned web address opens in WebActivity; a machine's code opens its repair records. */
	@Test
	public void routesTheScanResult() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		String page = Constants.serverPicPath + "/banner/banner1.png";
		scan(home, page);
		WebActivity web = (WebActivity) AppRun.startNext();
		assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview_web)).getLastLoadedUrl());

		scan(home, Constants.LATHE_QR_CODE + "UM20160001");
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(RepairRecordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("UM20160001", next.getStringExtra("machine_qrcode_number"));
	}

	private static void scan(HomeActivity home, String result) {
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(R.id.btn_scan_code).performClick();
		Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), asked.getComponent().getClassName());
		shadowOf(home).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("result", result));
	}
}
