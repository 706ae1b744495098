/*
 * Runs the app from its launch intent under Robolectric with native graphics, follows each
 * activity the app starts until none is left, and reports the last screen. An optional login
 * system property, given as phone:password, is written into preferences first so the launcher
 * continues past login by itself. The report is the final activity's name, its visible texts, any
 * dialog still showing, the latest toast, and a PNG of the screen under target.
 */
package com.pelvinix.umserver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelvinix.um.login.activity.LoginActivity;
import com.pelvinix.um.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, run by the README's start command: the launcher activity under Robolectric
 * against the app server stand-in. With -Dlogin=phone:password the login is remembered first, so
 * the launcher goes on to the home screen by itself. Prints what the screen shows and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Must come first so Constants point at the local server before any screen makes a
		// request.
		AppRun.server();
		String login = System.getProperty("login", "");
		// Without a colon nothing is remembered; only the first two colon-separated parts are
		// used, as account and password.
		if (login.contains(":")) {
			SharedPreferencesUtil.setAccountNumber(RuntimeEnvironment.getApplication(), login.split(":")[0]);
			SharedPreferencesUtil.setUserPsw(RuntimeEnvironment.getApplication(), login.split(":")[1]);
			SharedPreferencesUtil.setLoggedIn(RuntimeEnvironment.getApplication(), true);
		}
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launch intent is passed so the first activity sees the same intent a launcher tap
		// would deliver.
		Activity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
		AppRun.settle(1500);
		// Each started activity is built and given 1.5 s of looper time; the loop ends when no new
		// activity was asked for, leaving activity as the last one.
		for (Activity next = AppRun.startNext(); next != null; next = AppRun.startNext()) {
			activity = next;
			AppRun.settle(1500);
		}
		View screen = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		for (String text : AppRun.texts(screen)) {
			System.out.println(text);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed, so only one still showing is printed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			for (String text : AppRun.texts(dialog.getWindow().getDecorView())) {
				System.out.println(text);
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
		}
		// The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
		// real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Resolved against the working directory; FileOutputStream does not create a missing
		// target directory.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screen: " + png.getAbsolutePath());
	}
}
