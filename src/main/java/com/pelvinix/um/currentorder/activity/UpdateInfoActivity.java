/*
 * Lets the user confirm moving an order to the next status, attach up to two service-report images
 * and, for status 3, scan a QR code before sending. onCreate reads the order id, status and QR
 * code from the intent, and initData shows the image slots that status needs. Tapping a slot opens
 * a camera/album popup, or a preview if the slot already holds an uploaded image. Camera, album,
 * scan and preview results all return through onActivityResult, which uploads the picked file and
 * keeps the returned server URL in reportimg1/reportimg2. submit then either asks for a QR scan or
 * calls updateInfo. The shared field type decides which slot a pending result belongs to.
 */
package com.pelvinix.um.currentorder.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lxd.widgets.CustomProgressDialog;
import com.pelvinix.um.custom.dialog.MyAlertDialog;
import com.pelvinix.um.data.Constants;
import com.pelvinix.um.data.Order;
import com.pelvinix.um.data.UmSystem;
import com.pelvinix.um.utils.FileUtils;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.StringUtils;
import com.pelvinix.umserver.ImageViewActivity;
import com.pelvinix.umserver.MipcaActivityCapture;
import com.pelvinix.umserver.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未完成项目信息提交页面
 */
public class UpdateInfoActivity extends Activity implements OnClickListener {
	/**
	 * Each upload ImageView is both the slot's button and, after a successful upload, the
	 * thumbnail decoded by getimage.
	 */
	private ImageView imgUpload1;		//上传图片
	private ImageView imgUpload2;
	/**
	 * Containers whose visibility initData sets from orderStatus; slot 2's image is also made
	 * visible after slot 1 uploads.
	 */
	private LinearLayout bgUpload1;
	private LinearLayout bgUpload2;
	private TextView tvDec;
	private PopupWindow popupWindow;		//popupwindow
	private View mainView;					//popupwindow布局
	private MyAlertDialog scanDialog;			//提示扫描二维码的dialog
	private MyAlertDialog submitDialog;			//扫描完成后确认提交的dialog
	private View scanDialogView;					//提示扫描二维码的布局
	
	private View submitDialogView;				//确认提交的布局
	/**
	 * Read from the intent with 1 as default; values 1, 2 and 3 pick the layout, and 3 also
	 * requires a report image and a QR code.
	 */
	private int orderStatus = 1;			//订单状态
	/**
	 * Holds the resData string the upload service returned; the empty string marks the slot as
	 * empty for onClick and the submit check.
	 */
	private String reportimg1="";				//服务报告url
	private String reportimg2="";				//服务报告url
	/**
	 * Local file of the slot's image, used to decode the thumbnail and passed to the preview
	 * screen.
	 */
	private String picPath1;					//图片路径
	private String picPath2;				//图片路径
	private Uri photoUri;					//uri
	private AnimationDrawable rocketAnimation;
	private ImageView img = null;
	
	/**
	 * Slot (1 or 2) that the next camera, album or upload result is stored into; set by
	 * selectPicture and by a preview delete.
	 */
	private int type = 1;					//类型
	private String order_id;				//订单id
	/**
	 * Code as received from the intent, kept so qrcode_number1 can be restored.
	 */
	private String qrcode_number;			//二维码编号
	/**
	 * Value actually sent by updateInfo; a scan replaces it, and cancelling the confirm dialog or
	 * a rejected submit restores it to qrcode_number.
	 */
	private String qrcode_number1;			//二维码编号(上传)
	/**
	 * Set by updateInfo and cleared when the request fails or its response is handled, so submit
	 * does not start a second request meanwhile.
	 */
	private boolean haveUpdate=false;		//是否正在更新
	/**数据加载框*/
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain every view initUI looks up, including img_loading with an
		// animation background.
		setContentView(R.layout.dialog_order_describe);
		Intent intent = getIntent();
		orderStatus = intent.getIntExtra("orderStatus", 1);
		order_id = intent.getStringExtra("order_id");
		qrcode_number = intent.getStringExtra("qrcode_number");
		qrcode_number1 = qrcode_number;
		
		initUI();
		// initData runs after initUI because it needs the views, and after the intent is read
		// because it branches on orderStatus.
		initData();
	}
	
	/**
	 * 初始化控件
	 */
	private void initUI(){
		imgUpload1 = (ImageView)findViewById(R.id.img_upload1);
		imgUpload2 = (ImageView)findViewById(R.id.img_upload2);
		bgUpload1 = (LinearLayout)findViewById(R.id.layout_bg_upload1);
		bgUpload2 = (LinearLayout)findViewById(R.id.layout_bg_upload2);
		tvDec = (TextView)findViewById(R.id.tv_dec);
		img = (ImageView)findViewById(R.id.img_loading);
		// The cast needs img_loading's background to be an AnimationDrawable, or onCreate throws
		// ClassCastException.
		rocketAnimation = (AnimationDrawable)img.getBackground();
		initListener();
	}
	
	/**
	 * 初始化事件
	 */
	private void initListener(){
		imgUpload1.setOnClickListener(this);
		imgUpload2.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.bg_click_finish).setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Status 3 shows only slot 1; statuses 2 and 1 show only slot 2 with their confirm text;
		// any other value leaves the inflated layout unchanged.
		if(orderStatus==3){
			bgUpload1.setVisibility(View.VISIBLE);
            bgUpload2.setVisibility(View.INVISIBLE);
		}else if(orderStatus==2){
			bgUpload1.setVisibility(View.INVISIBLE);
            bgUpload2.setVisibility(View.VISIBLE);
            tvDec.setText("确认将订单状态提交为维修中？");
		}else if(orderStatus==1){
			bgUpload1.setVisibility(View.INVISIBLE);
            bgUpload2.setVisibility(View.VISIBLE);
            tvDec.setText("确认将订单状态提交为上门中？");
		}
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
		case R.id.btn_submit:
			// Only status 3 needs at least one uploaded report image; other statuses go straight
			// to submit.
			if(orderStatus==3&&"".equals(reportimg1) && "".equals(reportimg2)){
				NotifiUtils.showShortToast(this, "请上传服务报告图片！");
				return ;
			}
			submit();
			break;
		case R.id.img_upload1:
			// A filled slot opens the preview under request code 8, which can answer with a
			// delete; an empty slot opens the picker.
			if(!"".equals(reportimg1)){
				Intent intent = new Intent(this, ImageViewActivity.class);
				intent.putExtra("img", picPath1);
				intent.putExtra("id", 1);
				startActivityForResult(intent,8);
				overridePendingTransition(0, 0);
			}else{
				selectPicture(1);// 选择图片
			}
			break;
		case R.id.img_upload2:
			if(!"".equals(reportimg2)){
				Intent intent = new Intent(this, ImageViewActivity.class);
				intent.putExtra("img", picPath2);
				intent.putExtra("id", 2);
				startActivityForResult(intent,8);
				overridePendingTransition(0, 0);
			}else{
				selectPicture(2);// 选择图片
			}
			break;
		case R.id.bg_click_finish:
			finish();
			overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
	}
	
	private void selectPicture(int pictureType){
		// The slot is stored before the popup opens because the camera, album and upload callbacks
		// read type later to know where the image goes.
		type = pictureType;
		
		// The popup and its three listeners are built once and reused; each button dismisses the
		// popup before it acts.
		if (popupWindow == null) {
			mainView = getLayoutInflater().inflate(R.layout.popwindow_select_pic, null);
			popupWindow = new PopupWindow(mainView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mainView.findViewById(R.id.btn_photography).setOnClickListener(// 启动相机
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							startCamera();
						}
					});
			mainView.findViewById(R.id.btn_album).setOnClickListener(// 启动相册
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							startAlbum();
						}

					});
			mainView.findViewById(R.id.btn_cancel).setOnClickListener(// 取消
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}

					});

		}
		// These settings are applied on every call, so a reused popup keeps focus, closes on
		// outside touches and gets the gray full-screen background.
		popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		popupWindow.setOutsideTouchable(true); // 设置PopupWindow外部可触摸
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.color_of_gray_bg));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 提交
	 */
	@SuppressWarnings("deprecation")
	private void submit(){
		// A status 3 order with no QR code gets a scan prompt instead of being sent; its OK button
		// starts MipcaActivityCapture, whose answer onActivityResult handles.
		if(("".equals(qrcode_number1)) && orderStatus==3){
			// The scan dialog is inflated once; later calls only show it again.
			if(scanDialog == null){
				scanDialog = new MyAlertDialog(UpdateInfoActivity.this, R.style.dialog_style);
				scanDialogView = getLayoutInflater()
						.inflate(R.layout.dialog_update_version, null);
				
				TextView title = (TextView) scanDialogView
						.findViewById(R.id.tv_update_ver_title);
				TextView message = (TextView) scanDialogView
						.findViewById(R.id.tv_ver_message);
				Button btn_cancel = (Button) scanDialogView.findViewById(R.id.btn_cancel);
				Button btn_ok = (Button) scanDialogView.findViewById(R.id.btn_ok);
				btn_cancel.setText("稍后");
				btn_ok.setText("立即扫描");
				title.setText("二维码");
				message.setText("当前机床未备案，请扫描二维码");
				
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						scanDialog.dismiss();
					}
				});
				
				btn_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						scanDialog.dismiss();
						Intent intent = new Intent(UpdateInfoActivity.this,MipcaActivityCapture.class);
						startActivityForResult(intent, Constants.SCAN_QR_CODE);
					}
				});
			}
			
			// The custom view is set on the window after show(), then the window is pinned to the
			// bottom and given full width.
			Window window = scanDialog.getWindow();
			scanDialog.setCanceledOnTouchOutside(true);// 设置当用户触摸别的地方时关闭dialog
			scanDialog.show();
			window.setContentView(scanDialogView);
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}else{
			// While a request is in flight, further submits are ignored.
			if(!haveUpdate){
				updateInfo();
			}
		}
	}
	
	/**
	 * 更新信息
	 */
	private void updateInfo(){
		haveUpdate = true;
		if(progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(UpdateInfoActivity.this);
			progressDialog.setMessage("正在提交中...");
		}
		progressDialog.show();
		// Sends order id, status, both report URLs (empty for unused slots), an empty string and
		// qrcode_number1.
		Order.getInstance().updateInfo(order_id, orderStatus, reportimg1,reportimg2,"",qrcode_number1,
			new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {
					// On network failure the activity stays open, the flag clears and the progress
					// dialog is dropped, so the next updateInfo creates a new one.
					NotifiUtils.showShortToast(UpdateInfoActivity.this, "网络异常，提交数据失败！");
					haveUpdate = false;
					if(progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
	
				@Override
				public void onSuccess(int statusCode, String content) {
					Log.e("UpdateInfoActivity--updateInfo", qrcode_number1+"--"+content);
					if(progressDialog != null){
						progressDialog.dismiss();
						progressDialog = null;
					}
					// Both a success and a server rejection set Constants.RESULT_OK and finish;
					// only a rejection restores qrcode_number1. If the body is not JSON, the
					// activity stays open.
					try {
						JSONObject obj = new JSONObject(content);
						boolean success = obj.optBoolean("success");
						if(success){
							NotifiUtils.showShortToast(UpdateInfoActivity.this, "提交成功！");
						}else{
							String errCode = obj.optString("errCode");
							NotifiUtils.showShortToast(UpdateInfoActivity.this, StringUtils.getErrCode(errCode));
							
							qrcode_number1 = qrcode_number;
						}
						setResult(Constants.RESULT_OK);
						finish();
						overridePendingTransition(0, 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					haveUpdate = false;
				}
		});
	}
	
	/**
	 * 启动相机
	 */
	private void startCamera(){
		// The camera is given EXTRA_OUTPUT so it writes the full photo to the slot's fixed path,
		// which onActivityResult later uploads.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// A type other than 1 or 2 leaves photoUri as it was from an earlier call.
			switch (type) {
			case 1:
				picPath1 = getPhotopath(1);
				File out = new File(picPath1);
				photoUri = Uri.fromFile(out);
				break;
			case 2:
				picPath2 = getPhotopath(2);
				File out2 = new File(picPath2);
				photoUri = Uri.fromFile(out2);
				break;
			default:
				break;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, Constants.START_CAMERA);
		} else {
			NotifiUtils.showShortToast(this, "请确认已经插入SD卡！");
		}
	}
	
	/**
	 * 启动相册
	 */
	private void startAlbum(){
		// The picked image's content URI comes back in data and is turned into a file path by
		// getPath.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, Constants.START_ALBUM);
	}
	
	/**
	 * 图片路径
	 */
	private String getPhotopath(int index) {
		// Each slot has a fixed file name, so index 2 gives <external storage>/wmy_um/img2.jpg,
		// and retaking a photo overwrites the earlier file; the mkdirs result is ignored.
		String pathUrl = Environment.getExternalStorageDirectory() + "/wmy_um/";
		String imageName = "img" + index + ".jpg";
		File file = new File(pathUrl);
		file.mkdirs();// 创建文件夹
		return (pathUrl + imageName);
	}
	
	/**
	 * 获取选择的图片路径
	 */
	@SuppressLint("NewApi")
	public String getPath(Uri uri) {
		// Reads the DATA column from the first row of the media query. When that is null, the
		// content is copied to the current slot's camera path, so it lands in the same file a
		// photo would.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		// 没有文件路径的图片（如云端相册）先复制到本栏的图片文件
		if (path == null) path = FileUtils.copyToFile(this, uri, getPhotopath(type));
		return path;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 8 is the image preview.
		if(requestCode==Constants.SCAN_QR_CODE){
			if(resultCode == RESULT_OK) {
            	if(data!=null){
            		String scanResult = data.getStringExtra("result");
            		if(scanResult==null || "".equals(scanResult)){
            			return ;
            		}

    				if(scanResult.startsWith("http://")){
    					NotifiUtils.showShortToast(this, "错误的二维码!");
    					return ;
    				}
    				
            		if(scanResult.startsWith(Constants.LATHE_QR_CODE)){
            			// replaceAll treats LATHE_QR_CODE as a regular expression and removes
            			// every match, leaving the code number.
            			qrcode_number1 = scanResult.replaceAll(Constants.LATHE_QR_CODE, "");
            			
            			@SuppressWarnings("deprecation")
            			Window window;
            			// Built once like the scan dialog; it asks whether to send the scanned
            			// code now.
            			if(submitDialog == null){
            				submitDialog = new MyAlertDialog(UpdateInfoActivity.this, R.style.dialog_style);
            				submitDialogView = getLayoutInflater().inflate(R.layout.dialog_update_version, null);
            				
            				TextView title = (TextView) submitDialogView.findViewById(R.id.tv_update_ver_title);
            				TextView message = (TextView) submitDialogView.findViewById(R.id.tv_ver_message);
            				Button btn_cancel = (Button) submitDialogView.findViewById(R.id.btn_cancel);
            				Button btn_ok = (Button) submitDialogView.findViewById(R.id.btn_ok);
            				btn_cancel.setText("稍后再说");
            				btn_ok.setText("立即提交");
            				title.setText("提交");
            				message.setText("扫描二维码完成，是否立即提交？");
            				
            				btn_cancel.setOnClickListener(new OnClickListener() {
            					@Override
            					public void onClick(View v) {
            						// Restoring the original code means the next submit of a
            						// status 3 order without a code asks for a scan again.
            						qrcode_number1 = qrcode_number;
            						submitDialog.dismiss();
            					}
            				});
            				
            				btn_ok.setOnClickListener(new OnClickListener() {
            					@Override
            					public void onClick(View v) {
            						submitDialog.dismiss();
            						// Sends right away; this path calls updateInfo directly rather
            						// than going through submit.
            						updateInfo();
            					}
            				});
            			}
            			
            			window = submitDialog.getWindow();
            			submitDialog.setCanceledOnTouchOutside(true);// 设置当用户触摸别的地方时关闭dialog
            			submitDialog.show();
            			window.setContentView(submitDialogView);
            			window.setGravity(Gravity.BOTTOM);
            			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            		}else{
            			NotifiUtils.showShortToast(this, "无效的二维码!");
            		}
            	}
			}
		}else if(requestCode == Constants.START_CAMERA){
			// The camera's result intent is not read; the photo is taken from the path set in
			// startCamera.
			if (resultCode == RESULT_OK) {
				switch (type) {
				case 1:
					File out = new File(picPath1);
					upload(out);
					break;
				case 2:
					File out2 = new File(picPath2);
					upload(out2);
					break;
				default:
					break;
				}
			}
		}else if(requestCode == Constants.START_ALBUM){
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// A data intent is required here because the picked URI only arrives through
					// it.
					photoUri = data.getData();
					switch (type) {
					case 1:
						picPath1 = getPath(photoUri);
						File out = new File(picPath1);
						upload(out);
						break;
					case 2:
						picPath2 = getPath(photoUri);
						File out2 = new File(picPath2);
						upload(out2);
						break;

					default:
						break;
					}
				}
			}
		}else if(requestCode == 8){
			// The preview answers with BTN_DELETE and the slot id to clear. Other result codes
			// leave both slots untouched.
			if(resultCode == Constants.BTN_DELETE && data != null){
				// The id sent back by the preview becomes the current slot, so a later pick also
				// goes to that slot.
				type = data.getIntExtra("id", 1);
				switch (type) {
					case 1:
						// The placeholder image and empty URL together make the next tap on this
						// slot open the picker.
						imgUpload1.setImageResource(R.drawable.breakdown_uploadpic);
						reportimg1 ="";
						break;
					case 2:
						imgUpload2.setImageResource(R.drawable.breakdown_uploadpic);
						reportimg2 ="";
						break;

					default:
						break;
				}
			}
		}
	}
	
	/**
	 * 取图片适当大小
	 * @param srcPath 图片路径
	 * @return 按比例缩小后的图片
	 */
	@SuppressLint("NewApi") 
	private Bitmap getimage(String srcPath) {
		Log.e("srcPath", srcPath);
		    BitmapFactory.Options newOpts = new BitmapFactory.Options();  
		    //开始读入图片，此时把options.inJustDecodeBounds 设回true了  
		    newOpts.inJustDecodeBounds = true;  
		    Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);//此时返回bm为空  
		      
		    newOpts.inJustDecodeBounds = false;  
		    // Landscape or square images are measured against 720 wide, portrait ones against 1080
		    // high. For example, 3000x4000 is portrait, so be = (int)(4000/1080) = 3, and the
		    // decoder uses 2, giving 1500x2000.
		    float maxHeight = 1080f; 
		    float maxWidth = 720f; 
		    int be = 1;  
		    int w = newOpts.outWidth;  
		    int h = newOpts.outHeight;  
		    // For example, 4000x3000 gives be = (int)(4000/720) = 5. The decoder uses a power of
		    // two at or below the sample size, here 4, giving 1000x750.
		    if (w >= h && w > maxWidth) {//如果宽度大的话根据宽度固定大小缩放
		        be = (int) (newOpts.outWidth / maxWidth);  
		    } else if (w < h && h > maxHeight) {//如果高度高的话根据高度固定大小缩放 
		        be = (int) (newOpts.outHeight / maxHeight);  
		    }  
		    // Keeps the sample size at least 1, the value for no scaling.
		    if (be <= 0) be = 1;
		    newOpts.inSampleSize = be;//设置缩放比例  
		    //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了  
		     
		    bitmap = BitmapFactory.decodeFile(srcPath, newOpts);  
		    return bitmap;
	}
	
	/**
	 * 上传
	 * @param file 要上传的图片
	 */
	private void upload(File file){
		// The single file is wrapped in a list for the upload call and goes to FILE_SERVICE_IMG
		// with the fixed argument "1", while the loading animation runs.
		List<File> uploadFile = new ArrayList<File>();
		uploadFile.add(file);

		img.setVisibility(View.VISIBLE);
		rocketAnimation.start();
		UmSystem.getInstance().upload(uploadFile,Constants.FILE_SERVICE_IMG,"1",new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				NotifiUtils.showShortToast(UpdateInfoActivity.this, "网络异常，图片上传失败！");
				rocketAnimation.stop();
				img.setVisibility(View.GONE);
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("UpdateInfoActivity--upload", content+"");
				try {
					JSONObject obj = new JSONObject(content);
					String resCode = obj.optString("resCode");
					// Only resCode "0" counts as success; resData becomes the slot's URL.
					if("0".equals(resCode)){
						// type is read when the response arrives; any value other than 1 fills
						// slot 2, and a slot 1 success also makes slot 2's image visible.
						if(type==1){
							reportimg1 = obj.optString("resData");
							Bitmap bm = getimage(picPath1);
							imgUpload1.setImageBitmap(bm);
							imgUpload2.setVisibility(View.VISIBLE);
						}else{
							reportimg2 = obj.optString("resData");
							Bitmap bm = getimage(picPath2);
							imgUpload2.setImageBitmap(bm);
						}
					}else{
						NotifiUtils.showShortToast(UpdateInfoActivity.this, "图片上传失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The animation is stopped after both success and a rejected upload, including
				// when the body is not JSON.
				rocketAnimation.stop();
				img.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 重写返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without a transition animation; the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			this.overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
}
