/*
 * Drives the fault tab of MainActivity under Robolectric against AppServer and checks the
 * help-request form end to end. Setup opens MainActivity at index 2, then waits until the brand
 * popup lists 4 rows and the fault-type popup lists 3, so every test starts with both lists
 * loaded. pick and choosePhoto tap a field and then act on the latest popup window recorded by the
 * application shadow, so each must run right after the tap that opens that popup. The first test
 * submits a full request with photo uploads and a deleted preview, then reads the stored fault
 * back from server state. The second checks the validation toasts and that nothing reaches the
 * server.
 */
package com.pelvinix.um.fault.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvinix.stub.AppServer;
import com.pelvinix.umserver.AppRun;
import com.pelvinix.umserver.ImageViewActivity;
import com.pelvinix.umserver.MainActivity;
import com.pelvinix.umserver.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SeekHelpFragmentTest {

	/**
	 * Server from AppRun.server(); tests read its uploads map and its JSON state to see what the
	 * app sent.
	 */
	private AppServer server;
	/**
	 * Rebuilt for every test by openFaultTab.
	 */
	private MainActivity main;

	@Before
	public void openFaultTab() throws Exception {
		// The server and login state are prepared before the activity is built, because the
		// activity starts loading its lists as soon as it is set up.
		server = AppRun.server();
		AppRun.loggedIn();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The index extra selects the tab shown on start; setup() runs create, start and resume,
		// so the fragment is live before the wait.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 2)).setup().get();
		// 品牌、型号、系统（getData）与故障类型（getType 103）都已载入
		assertTrue(AppRun.waitFor(() -> pick(R.id.tv_brand, -1) == 4 && pick(R.id.tv_question_type, -1) == 3));
	}

	/** Taps the field, picks row `row` of its list (or closes it for -1); answers the list's size. */
	private int pick(int field, int row) {
		main.findViewById(field).performClick();
		// Only the latest popup is read, so this must follow the tap that opened it; otherwise an
		// older popup would be used.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listview_of_select);
		// -1 only closes the popup, which lets setup count the rows without changing the field.
		if (row < 0) {
			popup.dismiss();
		} else {
			// A null view still fires the list's item-click listener for that position, as a user
			// tap would.
			list.performItemClick(null, row, row);
		}
		// The count is read after the click; for example pick(R.id.tv_brand, -1) answers 4 once
		// the brands have loaded.
		return list.getAdapter().getCount();
	}

	/**
	 * Works for EditText fields too, since they are TextViews.
	 */
	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Taps a photo slot and the popup's camera or album button; answers the intent the app sent. */
	private ShadowActivity.IntentForResult choosePhoto(int slot, int button) {
		main.findViewById(slot).performClick();
		// The slot opens a popup, and its camera or album button starts an activity for result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		// Takes the next started-for-result intent off the shadow's queue, or null if the button
		// started nothing.
		return shadowOf(main).getNextStartedActivityForResult();
	}

	@Test
	public void asksForHelpWithPickedMachineAndPhotos() throws Exception {
		pick(R.id.tv_brand, 1);
		assertEquals("沈阳机床", text(R.id.tv_brand));
		pick(R.id.tv_brand, 2); // 组标题“进口品牌”清空该项
		assertEquals("", text(R.id.tv_brand));
		// Brand row 3, model row 3 and system row 2 produce the tool_source, tool_brand and
		// tool_model values checked after submitting.
		pick(R.id.tv_brand, 3);
		pick(R.id.tv_model, 3);
		pick(R.id.tv_system, 2);
		// Fault-type row 1, shown as 机械故障, is sent as problem_type 2.
		pick(R.id.tv_question_type, 1);
		assertEquals("QTN-200", text(R.id.tv_model));
		assertEquals("机械故障", text(R.id.tv_question_type));

		// 第一张拍照，第二张从相册选，按顺序上传后下一格才出现
		ShadowActivity.IntentForResult camera = choosePhoto(R.id.img_tool_0, R.id.btn_photography);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Writes an image at the file Uri named in EXTRA_OUTPUT, so the app finds a photo there
		// when the result arrives.
		AppRun.photo(new File(((android.net.Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// Camera result data is null, so the app must read the file it named in the intent.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The next slot appears only after the previous photo has been handled, so each
		// choosePhoto waits for its slot first.
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.img_tool_1).getVisibility() == View.VISIBLE));
		ShadowActivity.IntentForResult album = choosePhoto(R.id.img_tool_1, R.id.btn_album);
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		File picked = AppRun.photo(new File(main.getCacheDir(), "album/machine.png"));
		shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, AppRun.albumResult(picked));
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.img_tool_2).getVisibility() == View.VISIBLE));
		// One upload per photo so far.
		assertEquals(2, server.getUploads().size());
		// 云端相册的图片没有文件路径：复制一份再上传
		album = choosePhoto(R.id.img_tool_2, R.id.btn_album);
		shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, AppRun.cloudAlbumResult(picked));
		assertTrue(AppRun.waitFor(() -> server.getUploads().size() == 3));
		// The third upload is stored as /order_img/u3.jpg and must be byte-for-byte equal to the
		// picked file, so the copy made for the cloud result is exact.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), server.getUploads().get("/order_img/u3.jpg"));

		// 预览第二张并删除
		main.findViewById(R.id.img_tool_1).performClick();
		ShadowActivity.IntentForResult preview = shadowOf(main).getNextStartedActivityForResult();
		// The preview gets the second photo's file path, which is the album pick.
		assertEquals(picked.getPath(), preview.intent.getStringExtra("img"));
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, preview.intent).setup().get();
		viewer.findViewById(R.id.del).performClick();
		// The viewer's result code and intent are fed back to main as the preview's result, after
		// its delete button was tapped.
		shadowOf(main).receiveResult(preview.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());

		((EditText) main.findViewById(R.id.edt_model)).setText("QTN-200 车削中心");
		((EditText) main.findViewById(R.id.edt_question)).setText("X轴回零时报警，伺服过载");
		// The typed custom model becomes tool_type1 in the stored fault.
		main.findViewById(R.id.btn_submit).performClick();
		assertTrue(AppRun.waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast())));
		JSONArray faults = server.getState().getJSONArray("faults");
		JSONObject asked = faults.getJSONObject(faults.length() - 1);
		// The checked order is brand, model, system, typed model, fault type: 马扎克, QTN-200,
		// MAZATROL SmoothG, QTN-200 车削中心, 2.
		assertEquals("马扎克|QTN-200|MAZATROL SmoothG|QTN-200 车削中心|2", asked.getString("tool_source") + "|"
				+ asked.getString("tool_brand") + "|" + asked.getString("tool_model") + "|"
				+ asked.getString("tool_type1") + "|" + asked.getString("problem_type"));
		// After the deletion, img1 still names upload u1 and img2 is sent empty.
		assertTrue(asked.getString("img1").contains("/order_img/u1"));
		assertEquals("", asked.getString("img2"));

		// 表单复位，广播让“我的提问”重新载入，新问题在最前
		assertEquals("", text(R.id.tv_brand) + text(R.id.tv_question_type) + text(R.id.edt_question));
		// The second photo slot is hidden again once the form resets.
		assertEquals(View.GONE, main.findViewById(R.id.img_tool_1).getVisibility());
		ListView mine = (ListView) main.findViewById(R.id.listview_my_fault);
		// Two entries are expected after the reload; item 0 is the question just asked.
		assertTrue(AppRun.waitFor(() -> mine.getAdapter().getCount() == 2));
		assertEquals("X轴回零时报警，伺服过载", ((com.pelvinix.um.data.model.MyFaults) mine.getAdapter().getItem(0)).getConsult_desc());
	}

	@Test
	public void submitChecksRequiredFieldsAndGbkLimits() throws Exception {
		EditText model = (EditText) main.findViewById(R.id.edt_model);
		EditText question = (EditText) main.findViewById(R.id.edt_question);
		View submit = main.findViewById(R.id.btn_submit);
		// Only the first failing check is reported, in this order: custom model, fault type,
		// description.
		submit.performClick();
		assertEquals("自定义机型不能为空！", ShadowToast.getTextOfLatestToast());
		model.setText("立式加工中心");
		submit.performClick();
		assertEquals("故障类型不能为空！", ShadowToast.getTextOfLatestToast());
		// Picking any fault-type row satisfies that check.
		pick(R.id.tv_question_type, 0);
		submit.performClick();
		assertEquals("问题描述不能为空！", ShadowToast.getTextOfLatestToast());
		question.setText("主轴异响");
		model.setText(new String(new char[26]).replace('\0', '机')); // 52 个 GBK 字节
		submit.performClick();
		// 26 characters are 52 GBK bytes, over 50, so the limit counts bytes, not characters.
		assertEquals("自定义机型字数限制在50以内！", ShadowToast.getTextOfLatestToast());
		// 25 characters are exactly 50 bytes and pass, so the next failure comes from the
		// description.
		model.setText(new String(new char[25]).replace('\0', '机'));
		// 401 characters are 802 GBK bytes, over the 800 limit.
		question.setText(new String(new char[401]).replace('\0', '响'));
		submit.performClick();
		assertEquals("问题描述字数限制在800以内！", ShadowToast.getTextOfLatestToast());
		AppRun.settle(300);
		// After 300 ms the fault list still has length 1, so none of the rejected taps was sent.
		assertEquals(1, server.getState().getJSONArray("faults").length());
	}
}
