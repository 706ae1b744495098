/*
 * Helpers shared by the tests and AppStart. server() starts one AppServer per JVM, points
 * Constants at it and resets its state, so it must run before the app makes any request.
 * loggedIn() then writes the preferences a successful login leaves. photo, albumResult and
 * AlbumProvider play the camera, the album and the media store. waitFor and settle are the only
 * places the main looper runs, so they are where server answers get handled; startNext, texts and
 * photosStayInTheirRows read back what the app did.
 */
package com.pelvinix.umserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvinix.stub.AppServer;
import com.pelvinix.um.data.Constants;
import com.pelvinix.um.utils.SharedPreferencesUtil;
import com.pelvinix.um.utils.UpgradeUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Shared by the start and the tests: runs the app server stand-in on this machine and points the
 * app at it before any data class is used, and plays the host's part for started activities.
 */
public final class AppRun {

	/**
	 * Static, so the server and its port survive across tests in the same JVM and Constants keep
	 * pointing at it.
	 */
	private static AppServer server;

	/** Starts the stand-in once per run, points Constants at it, and re-seeds its state. */
	public static AppServer server() {
		if (server == null) {
			server = AppServer.start(0);
			String host = "http://127.0.0.1:" + server.getPort();
			// The app builds its URLs from these static fields, so they must be set before the
			// first request; setting them once is enough because the port never changes.
			Constants.serverPath = host + "/app_server";
			Constants.serverPicPath = host + "/file_server";
		}
		// Runs on every call, so each test starts from the seeded data whatever earlier tests
		// changed.
		server.reset();
		// 上一个测试等不到的版本检查（主线程队列随测试清空）不挡住这次的检查
		ReflectionHelpers.setStaticField(UpgradeUtils.class, "isChecking", false);
		// 相机 Intent 的输出文件先经媒体库扫描（targetSdk < 30），宿主上有媒体库
		Robolectric.setupContentProvider(AlbumProvider.class, "media");
		return server;
	}

	/** Remembers the seeded engineer's login, as LoginActivity stores it after a right password. */
	public static void loggedIn() {
		Context context = RuntimeEnvironment.getApplication();
		// These are the values tests later compare against: user id "1", the seeded name, phone,
		// account and password.
		SharedPreferencesUtil.setUserId(context, "1");
		SharedPreferencesUtil.setUserName(context, "张建国");
		SharedPreferencesUtil.setUserPhone(context, "13800138000");
		SharedPreferencesUtil.setAccountNumber(context, "13800138000");
		SharedPreferencesUtil.setUserPsw(context, "abc123");
		SharedPreferencesUtil.setLoggedIn(context, true);
	}

	/** Plays the camera's part: writes a real photo (a small PNG) where the app asked for it. */
	public static File photo(File to) throws Exception {
		to.getParentFile().mkdirs();
		// The source path is relative to the working directory, so runs must start from the
		// directory that holds stubs/.
		Files.copy(new File("stubs/server/files/order_img/fault1.png").toPath(), to.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return to;
	}

	/** Plays the album's part: the picked photo's Uri, which the media provider answers with its path. */
	public static Intent albumResult(File photo) {
		// path is static and shared by every Uri the provider answers, so only the photo chosen
		// last can be read.
		AlbumProvider.path = photo.getAbsolutePath();
		return new Intent().setData(Uri.parse("content://media/external/images/media/1"));
	}

	/** A picker's answer for a photo with no file of its own (a cloud album): only its content can be read. */
	public static Intent cloudAlbumResult(File photo) {
		AlbumProvider.path = photo.getAbsolutePath();
		return new Intent().setData(Uri.parse("content://media/cloud/1"));
	}

	/** The album's media provider: every image Uri resolves to the last picked photo. */
	public static class AlbumProvider extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			// Cloud Uris get a null _data column, so a lookup of a file path finds nothing and the
			// photo can only be read through openFile.
			cursor.addRow(new Object[] { uri.getPath().startsWith("/cloud/") ? null : path });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the last chosen photo read-only whatever mode is asked for; open throws
			// FileNotFoundException when the file is missing.
			return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		/** The media scanner's answer for a camera's output file (scan_file, arg is its path): its file Uri. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Whatever method is named, the answer is the file Uri of the path passed in, under
			// EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri is reported as a PNG.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Runs the main looper (where network answers are delivered) until done() holds, 30 s at most. */
	public static boolean waitFor(Callable<Boolean> done) throws Exception {
		// A wall-clock deadline, because answers are produced off the main thread while this loop
		// sleeps; 30 s bounds a condition that is never met.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// idle runs everything already posted before the condition is checked; the 20 ms sleep
			// lets other threads post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		// Returns false instead of throwing, so the caller's assertTrue reports the failure.
		return false;
	}

	/** Lets the main looper run for the given time, clock included (delayed posts, answers). */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Real-time idling lets background answers arrive; idleFor then moves the looper clock by
		// the same span so delayed posts also run. settle(500) idles about 25 times, then advances
		// 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/**
	 * Scrolls the list down a row at a time, so that rows scrolled off are reused below; each time
	 * the rows whose item has an image show it (wider than the 60px placeholders), no other row may
	 * show one of those photos. True if none did.
	 */
	public static boolean photosStayInTheirRows(ListView list, int imageId, Predicate<Object> hasImage) throws Exception {
		// Collected over every scroll step, so a photo seen earlier still counts after its row has
		// scrolled off and been reused.
		Set<Bitmap> photos = new HashSet<Bitmap>();
		while (true) {
			// Every visible matching row must show a drawable wider than 60 px; if that never
			// happens within waitFor's 30 s the result is false.
			if (!waitFor(() -> pictures(list, imageId, hasImage).stream()
					.allMatch(photo -> photo != null && photo.getIntrinsicWidth() > 60))) {
				return false;
			}
			for (Drawable photo : pictures(list, imageId, hasImage)) {
				photos.add(((BitmapDrawable) photo).getBitmap());
			}
			// negate picks rows whose item has no image; any of them showing a collected photo
			// means a reused row kept an old picture.
			for (Drawable picture : pictures(list, imageId, hasImage.negate())) {
				if (picture != null && photos.contains(((BitmapDrawable) picture).getBitmap())) {
					return false;
				}
			}
			// Stops once the last item is visible; true only if at least one photo was seen, so a
			// list without images does not pass.
			if (list.getLastVisiblePosition() == list.getCount() - 1) {
				return !photos.isEmpty();
			}
			// Scrolls by the first child's height, one row when rows are the same height, then
			// settles so rows rebind and images load.
			list.scrollListBy(list.getChildAt(0).getHeight());
			settle(50);
		}
	}

	/** The pictures (null where none) of the visible rows whose item matches. */
	private static List<Drawable> pictures(ListView list, int imageId, Predicate<Object> matches) {
		List<Drawable> pictures = new ArrayList<Drawable>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i shows the adapter item at the first visible position plus i, which is how
			// each row is matched to its item.
			if (matches.test(list.getItemAtPosition(list.getFirstVisiblePosition() + i))) {
				pictures.add(((ImageView) list.getChildAt(i).findViewById(imageId)).getDrawable());
			}
		}
		return pictures;
	}

	/** Starts the activity that the app last asked for, as the host would; null if none. */
	@SuppressWarnings("unchecked")
	public static Activity startNext() throws Exception {
		// Takes the next intent recorded on the application, so repeated calls start each
		// requested activity once, then builds it through create, start and resume with that
		// intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// The class comes from the intent's component, so only intents naming an explicit class
		// can be started this way.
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
		// Hidden subtrees are skipped whole; INVISIBLE and GONE both count as hidden.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// Text wins over hint, and only an EditText falls back to its hint: an empty label
			// adds nothing, an empty field with hint name adds [name].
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
