/*
 * Robolectric tests for UpdateInfoActivity against the stub AppServer, with the activity opened
 * the same way the order detail page opens it. The first test walks the repair-done flow: a camera
 * shot, then previewing and deleting it, then album and cloud album picks that are uploaded under
 * numbered names. Submitting without a machine code asks for a scan, and after the scan result is
 * confirmed the activity finishes with result code 1 and the server's order is updated. The second
 * test covers the refusals: no report image, no SD card, and a server that will not change the
 * order's status.
 */
package com.pelvinix.um.currentorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.pelvinix.stub.AppServer;
import com.pelvinix.um.data.Constants;
import com.pelvinix.umserver.AppRun;
import com.pelvinix.umserver.ImageViewActivity;
import com.pelvinix.umserver.MipcaActivityCapture;
import com.pelvinix.umserver.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateInfoActivityTest {

	private AppServer server;

	@Before
	public void setUp() {
		// Each test starts from a fresh stub server state with a logged-in user, so upload names
		// restart at u1.
		server = AppRun.server();
		AppRun.loggedIn();
	}

	/** UpdateInfoActivity as CurrentOrderDetailFragment opens it. */
	private UpdateInfoActivity open(int orderStatus, String orderId, String qrcode) {
		// The same three extras the order detail page passes: the target status, the order id and
		// the machine code already bound (empty if none).
		Intent intent = new Intent().putExtra("orderStatus", orderStatus).putExtra("order_id", orderId)
				.putExtra("qrcode_number", qrcode);
		return Robolectric.buildActivity(UpdateInfoActivity.class, intent).setup().get();
	}

	private JSONObject order(String id) throws Exception {
		JSONArray orders = server.getState().getJSONArray("orders");
		// The loop has no end bound: an id missing from the state makes getJSONObject throw when i
		// passes the last order, which fails the test instead of returning null.
		for (int i = 0; ; i++) {
			if (orders.getJSONObject(i).getString("order_id").equals(id)) return orders.getJSONObject(i);
		}
	}

	/** Taps a report image slot and picks camera or album in popwindow_select_pic. */
	private IntentForResult pick(UpdateInfoActivity activity, int slot, int button) {
		activity.findViewById(slot).performClick();
		// The camera/album chooser is a PopupWindow, so its buttons are found in the application's
		// latest popup rather than in a dialog.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		// Returns null when the choice started nothing, which the second test relies on.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private static void press(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
	}

	@Test
	public void repairDoneWantsAnUploadedReportAndAScan() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UpdateInfoActivity activity = open(3, "1013", "");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bg_upload1).getVisibility());

		IntentForResult camera = pick(activity, R.id.img_upload1, R.id.btn_photography);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Writes an image at the output path the activity gave the camera, standing in for the
		// camera app before RESULT_OK is returned with no data intent.
		File shot = AppRun.photo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// A successful upload reveals the next slot; the stub stores the first upload as u1.jpg.
		assertTrue(AppRun.waitFor(() -> activity.findViewById(R.id.img_upload2).getVisibility() == View.VISIBLE));
		assertTrue(server.getUploads().containsKey("/service_img/u1.jpg"));

		// Tapping a filled slot opens ImageViewActivity with the local file path; its delete
		// button's result is then fed back, emptying slot 1 so the next pick fills it again.
		activity.findViewById(R.id.img_upload1).performClick();
		IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(shot.getPath(), preview.intent.getStringExtra("img"));
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, preview.intent).setup().get();
		viewer.findViewById(R.id.del).performClick();
		shadowOf(activity).receiveResult(preview.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());

		IntentForResult album = pick(activity, R.id.img_upload1, R.id.btn_album);
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		File picked = AppRun.photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.png"));
		shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, AppRun.albumResult(picked));
		// The album file keeps its .png extension, and the upload counter moves on to u2.
		assertTrue(AppRun.waitFor(() -> server.getUploads().containsKey("/service_img/u2.png")));
		// Waits until the loading indicator hides before picking again; its outcome is not
		// asserted.
		AppRun.waitFor(() -> activity.findViewById(R.id.img_loading).getVisibility() == View.GONE);
		// 云端相册的图片没有文件路径：复制一份再上传
		album = pick(activity, R.id.img_upload2, R.id.btn_album);
		// The source is the same .png, but the stored name ends in .jpg, so the copy is what gets
		// uploaded.
		shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, AppRun.cloudAlbumResult(picked));
		assertTrue(AppRun.waitFor(() -> server.getUploads().containsKey("/service_img/u3.jpg")));
		AppRun.waitFor(() -> activity.findViewById(R.id.img_loading).getVisibility() == View.GONE);

		activity.findViewById(R.id.btn_submit).performClick();
		// The order was opened with an empty machine code, so submitting asks for a scan instead
		// of sending.
		assertEquals("当前机床未备案，请扫描二维码", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_ver_message)).getText());
		press(R.id.btn_ok);
		IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", Constants.LATHE_QR_CODE + "UM20160009"));
		// A second dialog follows the scan and is confirmed with the same button before the update
		// is sent.
		press(R.id.btn_ok);
		assertTrue(AppRun.waitFor(activity::isFinishing));
		// Result code 1 is what the caller receives after the update.
		assertEquals(1, shadowOf(activity).getResultCode());
		JSONObject order = order("1013");
		assertEquals("7", order.getString("order_status"));
		// reportimg1 holds u2.png, the album upload, not the deleted u1.jpg, which proves the
		// deletion freed slot 1.
		assertEquals(server.filesUrl() + "/service_img/u2.png", order.getString("reportimg1"));
		assertEquals("UM20160009", order.getString("qrcode_number"));
	}

	@Test
	public void checksAndServerRefusalGiveTheirNotices() throws Exception {
		// With storage reported as removed, the camera choice must refuse to start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		UpdateInfoActivity activity = open(3, "1013", "");
		activity.findViewById(R.id.btn_submit).performClick();
		assertEquals("请上传服务报告图片！", ShadowToast.getTextOfLatestToast());
		// pick returns null because no camera activity was started.
		assertNull(pick(activity, R.id.img_upload1, R.id.btn_photography));
		assertEquals("请确认已经插入SD卡！", ShadowToast.getTextOfLatestToast());
		// The stub still holds status "4", so none of these attempts reached the server.
		assertEquals("4", order("1013").getString("order_status"));

		// Order 1014 with target status 1 is refused by the server, yet the activity still
		// finishes with result code 1 after the toast.
		UpdateInfoActivity late = open(1, "1014", "UM20160001");
		late.findViewById(R.id.btn_submit).performClick();
		assertTrue(AppRun.waitFor(late::isFinishing));
		assertEquals("当前订单状态不可修改!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(late).getResultCode());
	}
}
