package com.pelvinix.umserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvinix.stub.AppServer;
import com.pelvinix.um.data.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared by the start and the tests: runs the app server stand-in on this machine and points the
 * app at it before any data class is used, and plays the host's part for started activities.
 */
public final class AppRun {

	private static AppServer server;

	/** Starts the stand-in once per run, points Constants at it, and re-seeds its state. */
	public static AppServer server() {
		if (server == null) {
			server = AppServer.start(0);
			String host = "http://127.0.0.1:" + server.getPort();
			Constants.serverPath = host + "/app_server";
			Constants.serverPicPath = host + "/file_server";
		}
		server.reset();
		return server;
	}

	/** Runs the main looper (where network answers are delivered) until done() holds, 10 s at most. */
	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Lets the main looper run for the given time, clock included (delayed posts, answers). */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Starts the activity that the app last asked for, as the host would; null if none. */
	@SuppressWarnings("unchecked")
	public static Activity startNext() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts the screen shows, top to bottom (an empty field shows its hint in brackets). */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (tv.getText().length() > 0) {
				texts.add(tv.getText().toString());
			} else if (view instanceof EditText && tv.getHint() != null) {
				texts.add("[" + tv.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private AppRun() {
	}
}
