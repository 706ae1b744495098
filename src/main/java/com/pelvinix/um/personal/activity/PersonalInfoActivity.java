/*
 * Shows and edits the signed-in user's profile: name, phone and avatar, which onCreate reads from
 * SharedPreferencesUtil. Changing the phone is a toggle that sets flag2 to "1" and shows the SMS
 * code row. In that mode the code button first validates the number, then asks for a code, then
 * runs a countdown on the button. Submit sends the name through User.updateInfo, plus the new
 * phone and code only when the toggle is on. The avatar goes from camera or album through the crop
 * activity to a JPEG at picPath, which is uploaded with UmSystem; the returned path is then saved
 * with a second updateInfo call.
 */
package com.pelvinix.um.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lxd.widgets.CustomProgressDialog;
import com.pelvinix.um.custom.widget.RoundImageView;
import com.pelvinix.um.data.Constants;
import com.pelvinix.um.data.UmSystem;
import com.pelvinix.um.data.User;
import com.pelvinix.um.utils.ImageLoaderUtils;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.SharedPreferencesUtil;
import com.pelvinix.um.utils.StringUtils;
import com.pelvinix.um.utils.web.VolleyListener;
import com.pelvinix.umserver.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         个人信息页面
 */
public class PersonalInfoActivity extends Activity implements View.OnClickListener {
	private View mLayout;// 公用头部标题
	private TextView mTitle;
	private String person_id;// 用户id
	private String userImage;// 用户头像
	private String userName;// 用户名
	private String userPhone;// 手机号
	private RoundImageView userHead;// 用户头像
	private View lineCode;// 手机验证区背景
	private LinearLayout layoutGetCode;// 获取验证码布局
	private EditText edt_person_name;// 用户名
	private EditText edt_person_phone;// 手机号
	private EditText edt_sms_code;// 验证码
	private Button btnChange;// 更换手机
	private Button btnGetCode;// 获取验证码
	/**
	 * Flipped on each btn_change_phone click; changePhone reads it to choose flag2, which views
	 * are visible and the button text.
	 */
	private boolean isChangePhone = false;// 更换手机
	/**
	 * True from the start of submit until either response callback runs; while it is true, a
	 * submit click only shows a wait toast.
	 */
	private boolean haveSubmit = false;// 提交请求
	/**
	 * The code button starts a request only when this is false and isStop is true, so a second tap
	 * cannot fire while validation or sending is pending.
	 */
	private boolean haveGot = false;// 获取验证码请求
	/**
	 * False only while the resend countdown runs; the countdown's final tick sets it back to true.
	 */
	private boolean isStop = true;// 倒计时停止
	private int seconds = 60;// 倒计时

	// 接口需要数据
	private String flag2 = "0";// 是否更换手机，用于更新用户信息接口
	private String person_name = "";
	private String person_img = "";
	private String person_phone = "";
	private String sms_code = "";
	/**
	 * Filled from the "resData" field of a successful code-sending response.
	 */
	private String resData = "";// 获取验证码后返回的参数

	// 拍照选择图片所需
	private Uri photoUri;
	private View mainView;
	private PopupWindow popupWindow;
	/**
	 * Target file for the cropped avatar and source of the upload; startCamera and the album
	 * branch of onActivityResult both set it through getPhotopath.
	 */
	private String picPath;

	/**
	 * Created lazily in submit and set back to null after each response, so every submit after a
	 * finished one builds a new dialog.
	 */
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);

		// 获取sp中的用户信息
		person_id = SharedPreferencesUtil.getUserId(this);
		userImage = SharedPreferencesUtil.getUserImage(this);
		userName = SharedPreferencesUtil.getUserName(this);
		userPhone = SharedPreferencesUtil.getUserPhone(this);

		// initUI must run first, because initData writes into the views that initUI looks up.
		initUI();
		initData();

	}

	/**
	 * 设置已有数据
	 */
	private void initData() {
		ImageLoaderUtils.getInstance()
				.loadImage(PersonalInfoActivity.this, userImage, userHead);
		edt_person_name.setText(userName);

		edt_person_phone.setText(userPhone);
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		mLayout = findViewById(R.id.relative_top);
		mTitle = (TextView) mLayout.findViewById(R.id.tv_title);
		mTitle.setText("个人信息");

		// The shared header's scan button does not apply to this page, so it is hidden while
		// keeping its space.
		mLayout.findViewById(R.id.btn_scan_code).setVisibility(View.INVISIBLE);

		userHead = (RoundImageView) findViewById(R.id.img_user_head);
		lineCode = findViewById(R.id.bg_line_code);
		layoutGetCode = (LinearLayout) findViewById(R.id.layout_bg_get_code);
		btnChange = (Button) findViewById(R.id.btn_change_phone);
		// The code button lives inside layoutGetCode, whose visibility changePhone toggles
		// together with the code row background.
		btnGetCode = (Button) layoutGetCode.findViewById(R.id.btn_get_code);
		edt_person_name = (EditText) findViewById(R.id.edt_person_name);
		edt_person_phone = (EditText) findViewById(R.id.edt_person_phone);
		edt_sms_code = (EditText) findViewById(R.id.edt_sms_code);

		initListener();
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {

		userHead.setOnClickListener(this);
		btnChange.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		mLayout.findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			// Zero for both animations removes the closing transition.
			overridePendingTransition(0, 0);
			break;
		case R.id.img_user_head:
			selectImg();
			break;
		case R.id.btn_change_phone:
			isChangePhone = !isChangePhone;
			changePhone();
			break;
		case R.id.btn_get_code:
			// Three outcomes: an empty number or one not matching Constants.VALID_PHONENUM only
			// shows a toast; a valid one starts getCode, but only if no request is pending and no
			// countdown is running.
			person_phone = edt_person_phone.getText().toString().trim();
			if ("".equals(person_phone)) {
				NotifiUtils.showShortToast(this, "手机号不能为空！");
			} else {
				if (!person_phone.matches(Constants.VALID_PHONENUM)) {
					NotifiUtils.showShortToast(this, "手机号错误！");
				} else {
					if (!haveGot && isStop) {
						getCode(v);
					}
				}
			}
			break;
		case R.id.btn_submit:
			person_name = edt_person_name.getText().toString().trim();
			person_phone = edt_person_phone.getText().toString().trim();
			sms_code = edt_sms_code.getText().toString().trim();
			// In normal mode the phone and code are sent empty so the server gets no phone change.
			// In change mode both are required, and a missing one returns before the haveSubmit
			// check.
			if ("0".equals(flag2)) {
				person_phone = "";
				sms_code = "";
			} else {
				if ("".equals(person_phone) || "".equals(sms_code)) {
					NotifiUtils.showShortToast(this, "手机号或验证码不能为空！");
					return;

				}
			}
			if (haveSubmit) {

				NotifiUtils.showShortToast(this, "请稍等片刻...");
			} else {
				submit(v);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 选择图片
	 */
	private void selectImg() {
		// The popup and its three button listeners are built only on the first call; later calls
		// reuse the same window.
		if (popupWindow == null) {
			mainView = PersonalInfoActivity.this.getLayoutInflater().inflate(
					R.layout.popwindow_select_pic, null);
			// FILL_PARENT in both directions makes the popup cover the whole screen, with its gray
			// background behind the buttons.
			popupWindow = new PopupWindow(mainView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);

			mainView.findViewById(R.id.btn_photography).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The camera button dismisses before launching, while the album button
							// dismisses after; either launch returns through onActivityResult.
							popupWindow.dismiss();
							// 调用相机
							startCamera();
						}
					});

			mainView.findViewById(R.id.btn_album).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 调用相册
							startAlbum();
							popupWindow.dismiss();
						}
					});

			mainView.findViewById(R.id.btn_cancel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}
					});
		}

		// Focus, outside-touch and background are set again on every show, not only when the
		// window is first created.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(
				R.color.color_of_gray_bg));
		popupWindow.setBackgroundDrawable(dw);

		popupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
	}

	/**
	 * 提交
	 * 
	 * @param v
	 */
	private synchronized void submit(View v) {
		// Set before the request is sent, so a tap that arrives before any response is turned away
		// by the check in onClick.
		haveSubmit = true;
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(PersonalInfoActivity.this);
			progressDialog.setMessage("正在提交中...");
		}
		progressDialog.show();
		// Sends the user id, the trimmed name, "0", flag2, and the phone and code; the phone and
		// code are empty unless flag2 is "1".
		User.getInstance().updateInfo(person_id, person_name, "", "", "",
				"0", flag2, person_phone, sms_code,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						NotifiUtils.showShortToast(PersonalInfoActivity.this,
								"网络异常，请稍后重试！");
						haveSubmit = false;
						// The dialog is dismissed and dropped on failure too, so the next submit
						// shows a new one.
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;

						}
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("PersonalInfoActivity--updateInfo", content + "");
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;

						}
						try {
							// Only the boolean "success" is read; optBoolean gives false when the
							// key is missing, which leads to the failure toast.
							boolean success = new JSONObject(content)
									.optBoolean("success");
							if (success) {
								NotifiUtils.showShortToast(
										PersonalInfoActivity.this, "修改个人信息成功！");
								// The caller receives Constants.RESULT_OK before this screen
								// finishes without animation.
								setResult(Constants.RESULT_OK);
								finish();
								overridePendingTransition(0, 0);
							} else {
								NotifiUtils.showShortToast(
										PersonalInfoActivity.this, "修改个人信息失败！");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// This is also reached after a JSONException, so an unparsable body still
						// unlocks submit.
						haveSubmit = false;
					}
				});
	}

	/***
	 * 获取验证码的相关代码
	 * 
	 * @param v
	 */
	private synchronized void getCode(View v) {
		// Two chained requests: validatePhone, then getValidateNo only when validation reports
		// success; every error path clears haveGot so the button works again.
		haveGot = true;
		// 请求手机合法性验证
		User.getInstance().validatePhone(PersonalInfoActivity.this,
				person_phone, new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						haveGot = false;
					}

					@Override
					public void onResponse(String json) {
						Log.e("RegisterFirstFragment--validatePhone", json + "");
						try {
							JSONObject obj = new JSONObject(json);
							boolean success = obj.optBoolean("success");
							if (success) {
								// 请求发送验证码
								User.getInstance().getValidateNo(
										PersonalInfoActivity.this,
										person_phone, new VolleyListener() {

											@Override
											public void onErrorResponse(
													VolleyError error) {
												haveGot = false;
											}

											@Override
											public void onResponse(String json) {
												// 响应中含有验证码，不写入日志
												Log.e("PersonalInfoActivity--getValidateNo",
														"response received");
												try {
													JSONObject obj = new JSONObject(
															json);
													boolean success = obj
															.optBoolean("success");
													if (success) {
														// Turning isStop off here blocks new code requests
														// while the countdown runs, because haveGot is
														// cleared once this response is handled.
														isStop = false;
														GradientDrawable myGrad = (GradientDrawable) btnGetCode
																.getBackground();
														myGrad.setColor(getResources()
																.getColor(
																		R.color.color_of_bgray));
														// Each tick fires 1000 ms after the previous one,
														// decrements seconds, shows the remaining time and
														// reschedules itself. Starting from 60, the ticks
														// show 59 down to 0, and the next tick finds 0,
														// restores the text and white background, and resets
														// the state, about 61 seconds in all.
														btnGetCode
																.postDelayed(
																		new Runnable() {

																			@Override
																			public void run() {
																				if (seconds == 0) {
																					btnGetCode
																							.setText("获取验证码");
																					seconds = 60;
																					isStop = true;
																					haveGot = false;
																					GradientDrawable myGrad = (GradientDrawable) btnGetCode
																							.getBackground();
																					myGrad.setColor(getResources()
																							.getColor(
																									R.color.color_of_white));
																				} else {
																					seconds--;
																					btnGetCode
																							.setText(seconds
																									+ "s后重试");
																					btnGetCode
																							.postDelayed(
																									this,
																									1000);
																				}
																			}
																		}, 1000);
														NotifiUtils
																.showShortToast(
																		PersonalInfoActivity.this,
																		"验证码已发送，请注意查收！");
														resData = obj
																.optString("resData");
													} else {
														NotifiUtils
																.showShortToast(
																		PersonalInfoActivity.this,
																		"验证码发送失败，请重试！");
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
												// Runs whatever the send result was; from here on,
												// isStop alone prevents another request until the
												// countdown ends.
												haveGot = false;
											}
										});

							} else {
								// A failed validation shows the message that
								// StringUtils.getErrCode maps from the response's errCode.
								haveGot = false;
								String errCode = obj.optString("errCode");
								NotifiUtils.showShortToast(
										PersonalInfoActivity.this,
										StringUtils.getErrCode(errCode));
							}
						} catch (JSONException e) {
							haveGot = false;
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 更改或取消更改手机
	 */
	private void changePhone() {
		if (isChangePhone) {
			flag2 = "1";
			lineCode.setVisibility(View.VISIBLE);
			layoutGetCode.setVisibility(View.VISIBLE);
			edt_person_phone.setFocusableInTouchMode(true);
			edt_person_phone.setFocusable(true);
			edt_person_phone.requestFocus();
			btnChange.setText("取消");
		} else {
			flag2 = "0";
			lineCode.setVisibility(View.GONE);
			layoutGetCode.setVisibility(View.GONE);
			// Cancelling puts back the phone stored at start and clears any typed code, so a later
			// submit cannot carry them.
			edt_person_phone.setText(userPhone);
			edt_sms_code.setText("");
			edt_person_phone.setFocusable(false);
			edt_person_phone.setFocusableInTouchMode(false);
			btnChange.setText("更换手机");
			// Setting seconds to 0 makes a running countdown end on its next tick, which restores
			// the button and clears isStop and haveGot. With no countdown running it stays at 60.
			if (!isStop) seconds = 0;
		}

	}

	/**
	 * 拍照
	 */
	private void startCamera() {
		// Capture is attempted only while external storage is mounted, because the photo is
		// written there.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 文件保存路径
			picPath = getPhotopath();
			// 给定图片的名字
			File out = new File(picPath);
			// With EXTRA_OUTPUT the camera writes the full image to picPath instead of returning a
			// thumbnail, and doCrop then reads it through photoUri.
			photoUri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			// 以下是取得拍照后的原图
			startActivityForResult(intent, Constants.START_CAMERA);
		} else {
			NotifiUtils.showShortToast(PersonalInfoActivity.this, "请确认已经插入SD卡！");
		}

	}

	/**
	 * 相册
	 */
	private void startAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, Constants.START_ALBUM);
	}

	/**
	 * 调用裁剪
	 */
	private void doCrop() {
		// Equal aspect extras give a square crop scaled to 160 by 160. The "return-data" extra
		// asks for the Bitmap to come back in the result extras under "data", which
		// onActivityResult reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("aspectX", 16);
		intent.putExtra("aspectY", 16);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Constants.CROP_CUT_PHOTO);
	}

	/**
	 * 获取拍照时路径名
	 * 
	 * @return
	 */
	private String getPhotopath() {
		// 照片全路径
		String fileName = "";
		// 文件夹路径
		String pathUrl = Environment.getExternalStorageDirectory() + "/wmy_um/";
		// A fixed name, so each new avatar overwrites the previous file in the wmy_um folder.
		String imageName = "img.jpg";
		File file = new File(pathUrl);
		// The mkdirs result is not checked; the later write fails if the folder is still missing.
		file.mkdirs();// 创建文件夹
		fileName = pathUrl + imageName;
		return fileName;
	}

	/**
	 * 将裁剪后的图片保存到picPath
	 * 
	 * @param bitmap
	 */
	private void saveScalePhoto(Bitmap bitmap) {
		FileOutputStream fos = null;
		try {
			// Overwrites picPath with the crop as a JPEG at quality 100. The finally block flushes
			// and closes the stream even if compressing fails.
			fos = new FileOutputStream(picPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 从相册得到的url转换为SD卡中图片路径
	 */
	public String getPath(Uri uri) {
		// 通过Uri得到照片路径
		String[] projection = { MediaStore.Images.Media.DATA };
		// Queries only the DATA column of the media content URI and returns the first row's value
		// as the file path.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		return path;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and album results both lead to doCrop. The crop result is saved and uploaded, and
		// results with any other code are ignored.
		if (requestCode == Constants.START_CAMERA) {
			if (resultCode == RESULT_OK) {
				doCrop();
			}
		} else if (requestCode == Constants.START_ALBUM) {// 相册
			if (resultCode == RESULT_OK && data != null) {
				photoUri = data.getData();
				// The crop is saved to the app's own file, as for the camera, and the picked image
				// stays as it is.
				picPath = getPhotopath();
				doCrop();
			}
		} else if (requestCode == Constants.CROP_CUT_PHOTO) {
			if (resultCode == RESULT_OK && data != null) {
				// 裁剪之后的图片
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The cropped Bitmap arrives in the extras under "data" because doCrop set
					// "return-data".
					Bitmap bitmap = bundle.getParcelable("data");
					// 处理获取的Bitmap
					saveScalePhoto(bitmap);
					// Uploads the file just written by saveScalePhoto, not the camera or album
					// original.
					File out = new File(picPath);
					upload(out);
				}
			}
		}
	}

	/***
	 * 选择图片后上传图片源文件到服务器
	 * 
	 */
	private void upload(File file) {
		List<File> uploadFile = new ArrayList<File>();
		uploadFile.add(file);

		// One file is sent, under Constants.FILE_PERSON and "1".
		UmSystem.getInstance().upload(uploadFile, Constants.FILE_PERSON, "1",
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						NotifiUtils.showShortToast(PersonalInfoActivity.this,
								"网络异常，图片上传失败！");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("ChatActivity--upload", content + "");
						try {
							JSONObject obj = new JSONObject(content);
							String resCode = obj.optString("resCode");
							// A resCode of "0" means success, and its resData is the stored image
							// path that the follow-up updateInfo call saves.
							if ("0".equals(resCode)) {
								person_img = obj.optString("resData");
								// Sends the image path in the fourth position, with empty name,
								// phone and code, and "0" for flag2, so only the avatar changes.
								User.getInstance().updateInfo(person_id, "", "",
										person_img, "", "0", "0", "", "",
										new AsyncHttpResponseHandler() {

											@Override
											public void onFailure(
													Throwable error, String content) {
												NotifiUtils
														.showShortToast(
																PersonalInfoActivity.this,
																"网络异常，图片上传失败！");
											}

											@Override
											public void onSuccess(
													int statusCode,
													String content) {
												Log.e("PersonalInfoActivity--updateInfo",
														content + "");
												try {
													boolean success = new JSONObject(
															content)
															.optBoolean("success");
													if (success) {
														NotifiUtils.showShortToast(
																PersonalInfoActivity.this,
																"修改头像成功！");
														// 显示新头像

														Bitmap bm = BitmapFactory
																.decodeFile(picPath);
														userHead.setImageBitmap(bm);
														// 删除原图
														File f = new File(photoUri.getPath());
														if (f.exists()) {
															f.delete();
															photoUri = null;
														}
														// Sets the result without finishing, so the caller
														// sees RESULT_OK whenever the user leaves this
														// screen.
														setResult(Constants.RESULT_OK);

													} else {
														NotifiUtils.showShortToast(
																PersonalInfoActivity.this,
																"修改头像失败！");
													}

												} catch (JSONException e) {
													e.printStackTrace();
												}

											}
										});

							} else {
								NotifiUtils.showShortToast(
										PersonalInfoActivity.this,
										"图片上传失败！");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

}
