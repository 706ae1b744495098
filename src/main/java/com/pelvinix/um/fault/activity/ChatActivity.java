/*
 * Shows the conversation for one fault consultation and lets the user add text or image replies to
 * it. onCreate takes a MyFaults object from the intent, builds the list, and getInfo loads the
 * messages through MyFault; onStart reads the user id and name used when posting. A text reply
 * passes onClick's checks and goes to sendMsg. An image goes from selectImg to the camera or
 * album, then onActivityResult, upload through UmSystem, and sendImg with the returned name. Every
 * successful post calls getInfo again, which rebuilds the shared messages list that the adapter
 * displays.
 */
package com.pelvinix.um.fault.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lxd.widgets.CustomProgressDialog;
import com.pelvinix.um.adapter.ChatMsgViewAdapter;
import com.pelvinix.um.data.Constants;
import com.pelvinix.um.data.MyFault;
import com.pelvinix.um.data.UmSystem;
import com.pelvinix.um.data.model.ChatMessage;
import com.pelvinix.um.data.model.MyFaults;
import com.pelvinix.um.utils.FileUtils;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.SharedPreferencesUtil;
import com.pelvinix.um.utils.web.VolleyListener;
import com.pelvinix.umserver.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick handles the send, photo and back buttons by view
 * id.
 */
public class ChatActivity extends Activity implements OnClickListener {

	// 显示标题
	private TextView mTitle;
	// 对应布局
	private View mLayout;
	// 展示列表
	private ListView mListView;
	// 消息列表
	private List<ChatMessage> messages;
	// 展示适配器
	private ChatMsgViewAdapter mAdapter;
	// 发送的消息
	private EditText edtMessage;
	// 输入内容
	private String content;
	// 是否正在发送
	private boolean haveSend = false;
	// 图片路径
	private String picPath;
	/**
	 * Holds either the camera output URI set in startCamera or the URI returned by the album pick.
	 */
	private Uri photoUri;
	// 选择图片的弹出窗口
	private PopupWindow popupWindow;
	// 弹出窗口视图
	private View mainView;
	// 查询到的故障信息
	private MyFaults myFault;
	// 用户编号
	private String person_id;
	// 用户名称
	private String person_name;
	// 上传图片名称
	private String picName = "";
	// 进度条
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Must be read before initData, because getInfo uses this object's consult id and state.
		myFault = (MyFaults) getIntent().getSerializableExtra("myFault");
		initUI();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Read in onStart rather than onCreate, so each return to the activity picks up the
		// current stored user for the next post.
		person_id = SharedPreferencesUtil.getUserId(this);
		person_name = SharedPreferencesUtil.getUserName(this);
	}

	/**
	 * @Title: initUI
	 * @Description: 初始化控件
	 * @return: void
	 */
	private void initUI() {
		mLayout = findViewById(R.id.relative_top);
		mTitle = (TextView) mLayout.findViewById(R.id.tv_title);
		mTitle.setText("故障咨询");
		mLayout.findViewById(R.id.btn_scan_code).setVisibility(View.INVISIBLE);
		mListView = (ListView) findViewById(R.id.listview_chat);
		// The adapter keeps this same list; getInfo clears and refills it in place, and
		// notifyDataSetChanged makes the change visible.
		messages = new ArrayList<ChatMessage>();
		mAdapter = new ChatMsgViewAdapter(this, messages);
		mListView.setAdapter(mAdapter);
		edtMessage = (EditText) findViewById(R.id.edt_message_send);
		initListener();
	}

	private void initListener() {
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_send_photo).setOnClickListener(this);
		mLayout.findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void initData() {
		getInfo();
	}

	// 查询故障信息
	private void getInfo() {
		// Fetches the full exchange for this consultation; the handler replaces the displayed
		// list, or shows a toast on network error or on a false success flag.
		MyFault.getInstance().getInfo(this, myFault.getConsult_id(), myFault.getState(),
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						NotifiUtils.showShortToast(ChatActivity.this,
								"网络异常，无法加载数据！");
					}

					@Override
					public void onResponse(String json) {
						Log.e("ChatActivity--getInfo", json + "");
						try {
							JSONObject object = new JSONObject(json);
							// optBoolean yields false when the key is missing, so a reply without
							// success is treated as a failure.
							boolean success = object.optBoolean("success");
							if (success) {
								// The list is cleared first so a reload replaces the whole
								// conversation instead of appending duplicates after each post.
								messages.clear();
								JSONArray myFaultExchangeDtos = object
										.optJSONObject("resData").optJSONArray(
												"myFaultExchangeDtos");
								int length = myFaultExchangeDtos.length();
								for (int i = 0; i < length; i++) {
									JSONObject obj = myFaultExchangeDtos
											.optJSONObject(i);
									// Each array element becomes one ChatMessage in server order;
									// missing keys come back from optString as empty strings.
									String flag = obj.optString("flag");
									String user_name = obj
											.optString("user_name");
									// This local shadows the content field, so the field that
									// sendMsg posts is left untouched.
									String content = obj.optString("content");
									String createtime = obj
											.optString("createTime");
									String img = obj.optString("img");
									messages.add(new ChatMessage(flag,
											user_name, content, createtime, img));
								}
								mAdapter.notifyDataSetChanged();
								// Scrolls to the newest message; with three messages this selects
								// index 2.
								mListView.setSelection(messages.size() - 1);
							} else {
								NotifiUtils.showShortToast(ChatActivity.this,
										"没有加载到数据！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			try {
				// Trimmed, so input made only of spaces counts as empty below.
				content = edtMessage.getText().toString().trim();
				// 字数限制在600以内
				if (content.getBytes("GBK").length > 600) {
					NotifiUtils.showShortToast(this, "字数限制在600以内！");
				} else {
					if ("".equals(content)) {
						NotifiUtils.showShortToast(this, "内容不能为空！");
					} else {
						// While a send is in flight, further clicks are ignored without a message.
						if (!haveSend) {
							sendMsg();
						}

					}
				}
			} catch (UnsupportedEncodingException e) {
				// Reached only if the platform lacks the GBK charset, in which case nothing is
				// sent.
				e.printStackTrace();
			}
			break;
		case R.id.btn_send_photo:
			selectImg();
			break;
		case R.id.btn_back:
			finish();
			// Passing 0 for both animations closes the screen without a transition.
			overridePendingTransition(0, 0);
			break;
		}
	}

	// 发送图片
	private void sendImg() {
		// Posts the uploaded image as a record whose text is a single space; picName must already
		// hold the resData string returned by upload.
		MyFault.getInstance().addRecord(person_id, myFault.getConsult_id(), person_name, " ",
				picName, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						NotifiUtils.showShortToast(ChatActivity.this,
								"网络异常，回复失败！");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("ChatActivity--addRecord", content + "");
						try {
							JSONObject obj = new JSONObject(content);
							boolean success = obj.optBoolean("success");
							if (success) {
								// Cleared once the record is stored, so the field no longer holds
								// the name of an image already posted.
								picName = "";
								getInfo();
							} else {
								NotifiUtils
										.showShortToast(ChatActivity.this, "回复失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 提交内容
	private void sendMsg() {
		// Set before the request and cleared in both callbacks, including after a JSON error, so
		// the send button works again once any reply arrives.
		haveSend = true;
		// The input box is emptied before the result is known; the text stays only in the content
		// field for this request.
		edtMessage.setText("");
		MyFault.getInstance().addRecord(person_id, myFault.getConsult_id(), person_name,
				content, "", new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						NotifiUtils.showShortToast(ChatActivity.this,
								"网络异常，回复失败！");
						haveSend = false;
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("ChatActivity--addRecord", content + "");
						try {
							JSONObject obj = new JSONObject(content);
							boolean success = obj.optBoolean("success");
							if (success) {
								getInfo();
							} else {
								NotifiUtils
										.showShortToast(ChatActivity.this, "回复失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						haveSend = false;
					}
				});

	}

	// 获取图片
	private void selectImg() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard so it does not cover the popup.
		imm.hideSoftInputFromWindow(edtMessage.getWindowToken(), 0);

		// The popup and its three button listeners are built once and reused on later calls.
		if (popupWindow == null) {
			mainView = getLayoutInflater().inflate(
					R.layout.popwindow_select_pic, null);
			popupWindow = new PopupWindow(mainView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			mainView.findViewById(R.id.btn_photography).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							startCamera();
						}
					});
			mainView.findViewById(R.id.btn_album).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							startAlbum();
							popupWindow.dismiss();
						}
					});
			mainView.findViewById(R.id.btn_cancel).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}
					});
		}
		// Focusable and outside-touchable, with a background drawable set, so a touch outside the
		// content or the back key dismisses it.
		popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(getResources().getColor(
					R.color.color_of_gray_bg));
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
	}

	// 启动相机
	private void startCamera() {
		// 当有SD卡时
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 启动相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Kept in a field because onActivityResult reads this path after the camera returns.
			picPath = getPhotopath();
			File out = new File(picPath);
			photoUri = Uri.fromFile(out);
			// The camera writes the full-size photo to this file URI, not into the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, Constants.START_CAMERA);
		} else {
			NotifiUtils.showShortToast(this, "请确认已经插入SD卡！");
		}
	}

	// 查询本地相册
	private void startAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, Constants.START_ALBUM);
	}

	// 获取照片路径
	private String getPhotopath() {
		// Always the same file, img.jpg, so each new photo or album copy overwrites the previous
		// one.
		String pathUrl = Environment.getExternalStorageDirectory() + "/wmy_um/";
		String imageName = "img.jpg";
		File file = new File(pathUrl);
		// mkdirs returns false when the folder already exists; the result is not checked.
		file.mkdirs();								// 创建文件夹
		String fileName = pathUrl + imageName;		// 文件地址
		return fileName;
	}

	// 获取图片路径
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// Looks up the file path in the MediaStore DATA column for the picked URI;
		// getColumnIndexOrThrow throws if that column is absent.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		// 没有文件路径的图片（如云端相册）先复制到拍照用的图片文件
		if (path == null) path = FileUtils.copyToFile(this, uri, getPhotopath());
		return path;
	}

	// 回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result carries no path, so the file comes from picPath set in startCamera.
		if (requestCode == Constants.START_CAMERA) {// 拍照返回路径
			if (resultCode == Activity.RESULT_OK) {
				File out = new File(picPath);
				upload(out);
			}

		} else if (requestCode == Constants.START_ALBUM) {// 相册返回路径
			if (resultCode == Activity.RESULT_OK) {
				// Guards against an album result that returns no intent; in that case nothing is
				// uploaded.
				if (data != null) {
					photoUri = data.getData();
					picPath = getPath(photoUri);
					File out = new File(picPath);
					upload(out);
				}
			}
		}
	}

	// 上传
	private void upload(File file) {
		// The upload API takes a list, so the single file is wrapped in one.
		List<File> uploadFile = new ArrayList<File>();
		uploadFile.add(file);
		// The dialog is created on demand and set to null in both callbacks, so each upload shows
		// a fresh one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("图片上传中...");
		}
		progressDialog.show();
		UmSystem.getInstance().upload(uploadFile, Constants.FILE_ANSWER, "1",
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						NotifiUtils.showShortToast(ChatActivity.this,
								"网络异常，图片上传失败！");
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("ChatActivity--upload", content + "");
						try {
							JSONObject obj = new JSONObject(content);
							String resCode = obj.optString("resCode");
							// Success means resCode equals "0"; the resData string is then stored
							// in picName and passed on through sendImg.
							if ("0".equals(resCode)) {
								picName = obj.optString("resData");
								sendImg();
							} else {
								NotifiUtils.showShortToast(ChatActivity.this,
										"图片上传失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Dismissed right after sendImg starts; because that post is asynchronous,
						// the dialog closes before the record is stored.
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				});
	}

}
