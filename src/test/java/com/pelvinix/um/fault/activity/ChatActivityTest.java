/*
 * Robolectric tests for ChatActivity on question 501 against the stub AppServer. Setup opens the
 * chat with a MyFaults like the one the "my questions" list passes and waits until both stored
 * messages are laid out. The first test checks that the user's rows sit on the right and the
 * expert's on the left. It also checks that a text reply is appended, that a camera photo is
 * uploaded and recorded as a message, and that a missing album file gives a failure toast with no
 * new row. The second test checks that empty and over-long text is refused before anything reaches
 * the server.
 */
package com.pelvinix.um.fault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvinix.stub.AppServer;
import com.pelvinix.um.data.model.MyFaults;
import com.pelvinix.umserver.AppRun;
import com.pelvinix.umserver.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private AppServer server;
	private ChatActivity chat;
	private ListView list;

	@Before
	public void openQuestion501() throws Exception {
		server = AppRun.server();
		AppRun.loggedIn();
		// Storage reported as mounted, so the camera choice is allowed to start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 如“我的提问”的一行所传
		MyFaults fault = new MyFaults("沈阳机床", "VMC850E", "FANUC 0i-MF", "立式加工中心", "2", "主轴异响", 3,
				"2016-02-20 10:15:00", "501", "", "", "");
		chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("myFault", fault)).setup().get();
		list = (ListView) chat.findViewById(R.id.listview_chat);
		// Waits for the adapter count and the laid-out child views alike, because avatarX reads
		// positions from the child views.
		assertTrue(AppRun.waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2));
	}

	private JSONArray messages() throws Exception {
		// The messages of the first stored fault, which is question 501 in the stub state.
		return server.getState().getJSONArray("faults").getJSONObject(0).getJSONArray("myFaultExchangeDtos");
	}

	private int avatarX(int row) {
		int[] at = new int[2];
		// The on-screen x of the avatar in a visible row decides which side the row is drawn on.
		list.getChildAt(row).findViewById(R.id.iv_userhead).getLocationOnScreen(at);
		return at[0];
	}

	@Test
	public void showsTheTalkAndSendsTextAndPhotoReplies() throws Exception {
		// Half the window width is the dividing line between the two sides.
		int middle = chat.getWindow().getDecorView().getWidth() / 2;
		assertTrue("own message on the right", avatarX(0) > middle);
		assertTrue("expert on the left", avatarX(1) < middle);
		assertEquals("技术专家 赵工", ((TextView) list.getChildAt(1).findViewById(R.id.tv_username)).getText().toString());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.img).getVisibility());

		EditText box = (EditText) chat.findViewById(R.id.edt_message_send);
		box.setText("已调整皮带张紧，异响减轻了。");
		chat.findViewById(R.id.btn_send).performClick();
		// The input box is emptied as soon as the message is sent.
		assertEquals("", box.getText().toString());
		assertTrue(AppRun.waitFor(() -> list.getCount() == 3));
		assertEquals("已调整皮带张紧，异响减轻了。", ((com.pelvinix.um.data.model.ChatMessage) list.getItemAtPosition(2)).getContent());

		// 图片回复：拍照，上传，再 addRecord
		chat.findViewById(R.id.btn_send_photo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_photography).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		// Creates the image at the camera output path the activity chose, before RESULT_OK is
		// returned with no data intent.
		AppRun.photo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(AppRun.waitFor(() -> list.getCount() == 4));
		JSONObject photo = messages().getJSONObject(3);
		// A photo record is stored with flag "2", the sender's name and a single space as its
		// content.
		assertEquals("2|张建国| ", photo.getString("flag") + "|" + photo.getString("user_name") + "|" + photo.getString("content"));
		// The upload counter starts at u1 under answer_img, and the record's img URL points to
		// that file.
		assertTrue(photo.getString("img").endsWith("/answer_img/u1.jpg"));
		assertTrue(server.getUploads().containsKey("/answer_img/u1.jpg"));

		// 相册里选的图片文件已经不在：上传失败要有提示
		chat.findViewById(R.id.btn_send_photo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_album).performClick();
		ShadowActivity.IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
		// The album result names a file that was never created, so the upload must fail.
		shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK, AppRun.albumResult(new File(chat.getCacheDir(), "gone.png")));
		assertTrue(AppRun.waitFor(() -> "网络异常，图片上传失败！".equals(ShadowToast.getTextOfLatestToast())));
		// A failed upload adds no row, so the count stays at 4.
		assertEquals(4, list.getCount());
	}

	@Test
	public void textReplyMustBeNonEmptyAndWithin600GbkBytes() throws Exception {
		EditText box = (EditText) chat.findViewById(R.id.edt_message_send);
		// Spaces alone count as empty.
		box.setText("   ");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		// 301 characters would fit a limit of 600 characters, so this case shows the limit counts
		// GBK bytes, where each of these characters takes two.
		box.setText(new String(new char[301]).replace('\0', '轴')); // 602 个 GBK 字节
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("字数限制在600以内！", ShadowToast.getTextOfLatestToast());
		AppRun.settle(300);
		// After settling, the server still has only its two messages, so neither refused reply was
		// sent.
		assertEquals(2, messages().length());
	}
}
