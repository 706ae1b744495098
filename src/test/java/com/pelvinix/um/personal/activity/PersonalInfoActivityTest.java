/*
 * Exercises the personal-info screen: changing the phone number with an SMS code, and replacing
 * the head image from the camera or the album through a crop step and an upload. setUp resets the
 * server, remembers the login and marks external storage as mounted before the activity is built.
 * The small helpers wrap view lookups, clicks and a toast wait that idles the main looper.
 * cropUploadAndSave is the shared tail of both photo paths; it checks the uploaded bytes, the
 * image shown and result code 1, which the caller reloads on.
 */
package com.pelvinix.um.personal.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinix.stub.AppServer;
import com.pelvinix.umserver.AppRun;
import com.pelvinix.umserver.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

	private AppServer server;
	private PersonalInfoActivity info;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		AppRun.loggedIn();
		// Storage is marked mounted before the activity starts, so any storage check the screen
		// makes sees it as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
	}

	private JSONObject user() throws Exception {
		// Reads the server's state directly, not through the app; the first users entry is the
		// account the remembered login belongs to.
		return server.getState().getJSONArray("users").getJSONObject(0);
	}

	private void type(int id, String text) {
		((TextView) info.findViewById(id)).setText(text);
	}

	private void click(int id) {
		info.findViewById(id).performClick();
	}

	private boolean toast(String text) throws Exception {
		// Polls instead of reading once, because server answers are only handled when waitFor
		// idles the main looper.
		return AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void phoneChangeNeedsCheckedPhoneAndSmsCode() throws Exception {
		click(R.id.btn_change_phone);
		type(R.id.edt_person_phone, "13900139000");
		click(R.id.btn_get_code);
		assertTrue(toast("验证码已发送，请注意查收！"));
		// The code is taken from the server's sms_codes record for this number, so the test needs
		// no fixed value.
		type(R.id.edt_sms_code, server.getState().getJSONObject("sms_codes").getString("13900139000"));
		click(R.id.btn_submit);
		assertTrue(toast("修改个人信息成功！"));
		assertEquals("13900139000", user().getString("person_phone"));
		// 1 is the result code the screen leaves after a successful save; the personal center
		// reloads the user when it gets it.
		assertEquals(1, shadowOf(info).getResultCode());
	}

	/** 拍照或相册选图后交给裁剪，裁剪交回 160x160 的图，上传后存为头像 */
	private void cropUploadAndSave(IntentForResult crop) throws Exception {
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap cropped = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		// The cropper's answer carries the cropped Bitmap under the "data" extra, which the screen
		// uploads and shows.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(toast("修改头像成功！"));
		String img = user().getString("person_img");
		// Uploads are keyed by the path from /person_img/ onward, so the stored URL is cut there;
		// a URL ending in /person_img/a.png gives the key /person_img/a.png.
		byte[] uploaded = server.getUploads().get(img.substring(img.indexOf("/person_img/")));
		assertEquals(160, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
		assertEquals(160, ((ImageView) info.findViewById(R.id.img_user_head)).getDrawable().getIntrinsicWidth());
		assertEquals(1, shadowOf(info).getResultCode());
	}

	@Test
	public void cameraPhotoIsCroppedUploadedAndSaved() throws Exception {
		click(R.id.img_user_head);
		// The photo-source chooser is a PopupWindow, so it is found through the application's
		// shadow, not the activity's views.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_photography).performClick();
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera runs under Robolectric, so AppRun.photo writes a PNG at the output Uri's path
		// before the result arrives with no data intent.
		AppRun.photo(new File(out.getPath()));
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		// The crop must be asked to work on the camera's own output Uri.
		assertEquals(out, crop.intent.getData());
		cropUploadAndSave(crop);
	}

	@Test
	public void albumPhotoIsCroppedUploadedAndSaved() throws Exception {
		click(R.id.img_user_head);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_album).performClick();
		IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// The picked file lives in the cache dir; albumResult makes the media provider resolve its
		// content Uri to this path.
		File picked = AppRun.photo(new File(info.getCacheDir(), "album/p1.png"));
		byte[] photo = Files.readAllBytes(picked.toPath());
		Intent result = AppRun.albumResult(picked);
		shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, result);
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		// The album's content Uri is handed to the cropper unchanged.
		assertEquals(result.getData(), crop.intent.getData());
		cropUploadAndSave(crop);
		// 裁剪图存在应用自己的文件里，相册里的原图不变
		assertArrayEquals(photo, Files.readAllBytes(picked.toPath()));
	}

	@Test
	public void phoneAndCodeRules() throws Exception {
		click(R.id.btn_change_phone);
		// Pressing the change-phone button relabels it 取消 and opens the code fields.
		assertEquals("取消", ((TextView) info.findViewById(R.id.btn_change_phone)).getText().toString());
		type(R.id.edt_person_phone, "");
		click(R.id.btn_get_code);
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		// A ten-digit number starting 12 fails the local format check, so the toast is read at
		// once without waiting.
		type(R.id.edt_person_phone, "1290013900");
		click(R.id.btn_get_code);
		assertEquals("手机号错误！", ShadowToast.getTextOfLatestToast());
		type(R.id.edt_person_phone, "13800138000");
		click(R.id.btn_get_code);
		// This is the seeded user's own number; only the server knows it is taken, hence the wait.
		assertTrue(toast("亲，这个手机号码已注册过了哦~"));
		type(R.id.edt_person_phone, "13900139000");
		// Submitting with the code field empty is refused locally.
		click(R.id.btn_submit);
		assertEquals("手机号或验证码不能为空！", ShadowToast.getTextOfLatestToast());
		type(R.id.edt_sms_code, "000000");
		click(R.id.btn_submit);
		// A wrong code reaches the server and fails, and the stored phone stays the original.
		assertTrue(toast("修改个人信息失败！"));
		assertEquals("13800138000", user().getString("person_phone"));
		// 取消更换：恢复原号码，只提交姓名
		click(R.id.btn_change_phone);
		// Cancelling puts the original number back in the field and hides the code layout.
		assertEquals("13800138000", ((TextView) info.findViewById(R.id.edt_person_phone)).getText().toString());
		assertFalse(info.findViewById(R.id.layout_bg_get_code).isShown());
	}
}
