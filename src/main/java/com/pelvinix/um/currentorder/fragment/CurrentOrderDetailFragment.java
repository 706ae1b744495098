/*
 * Displays one repair order passed in as the "currentOrder" argument and lets the user move it
 * forward or bind a QR code to it. Tapping a thumbnail opens the image viewer. Tapping the QR
 * label starts the scanner while no code is bound, and tapping the status button opens a popup of
 * forward status steps that launch UpdateInfoActivity for a result. Both results return through
 * onActivityResult: a scanned code is confirmed in a bottom dialog and sent by
 * updateMyMachineInfo, while a successful status change sets refresh and calls getInfo, which
 * reloads the status and QR label and then broadcasts the order id. order_status and qrcode_number
 * are shared state across all these paths.
 */
package com.pelvinix.um.currentorder.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lxd.widgets.CustomProgressDialog;
import com.pelvinix.um.adapter.OrderPartsAdapter;
import com.pelvinix.um.currentorder.activity.UpdateInfoActivity;
import com.pelvinix.um.custom.dialog.MyAlertDialog;
import com.pelvinix.um.custom.widget.CommentListView;
import com.pelvinix.um.data.Constants;
import com.pelvinix.um.data.Order;
import com.pelvinix.um.data.Repair;
import com.pelvinix.um.data.model.CurrentOrder;
import com.pelvinix.um.data.model.OrderParts;
import com.pelvinix.um.utils.ImageLoaderUtils;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.StringUtils;
import com.pelvinix.um.utils.web.VolleyListener;
import com.pelvinix.umserver.MipcaActivityCapture;
import com.pelvinix.umserver.R;
import com.pelvinix.umserver.SpaceImageDetailActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the three thumbnails, the status button and the QR label, all
 * routed through onClick by view id; the popup and the bind dialog use their own anonymous
 * listeners.
 */
public class CurrentOrderDetailFragment extends Fragment implements OnClickListener {
	private CurrentOrder currentOrder;
	/**
	 * Inflated once and kept across view recreation; onCreateView returns the same instance, and
	 * onDestroyView detaches it from its old parent so it can be attached again.
	 */
	private View mLayout;
	private TextView tvName, tvOrderNum, tvModel, tvPhone, tvComAddress, tvAddress, tvTime, tvScanCode, tvDec, tvRemark,
			tvLevel, tvState;
	private ImageView mImg0, mImg1, mImg2;
	private RelativeLayout rlbg;
	private CommentListView mListView;
	private View bg_line;
	/**
	 * qrcode_number holds the code bound to the order, or, while the bind dialog is open, the
	 * scanned code waiting for confirmation; img0 to img2 hold the URLs from getImg1 to getImg3.
	 */
	private String qrcode_number, img0, img1, img2;
	/**
	 * Read as 1-based: the label shown is status[order_status - 1], and onClick and the popup
	 * compare it against 5, 6 and 7 to decide which changes are allowed.
	 */
	private int order_status = 1;// 订单状态
	/**
	 * Index i holds the label for status i + 1, so status 7 shows 维修完成 and status 9 shows 订单取消; a
	 * status outside 1 to 9 makes the lookup throw ArrayIndexOutOfBoundsException.
	 */
	private String[] status = { "评估费用", "待处理", "诊断中", "派单中", "上门中", "维修中", "维修完成", "订单完成", "订单取消" };
	private LayoutInflater mInflater;
	private View statePopupView, bindDialogView;
	private MyAlertDialog bindDialog;
	private PopupWindow statePopup;
	/**
	 * Set only when UpdateInfoActivity reports success, so that the next successful getInfo
	 * broadcasts the order id; cleared by that broadcast and when the fetch ends in a network
	 * error or an unsuccessful reply.
	 */
	private boolean refresh = false;
	/**
	 * Created lazily for each bind request and set back to null when the request finishes, so the
	 * next bind builds a fresh one.
	 */
	private CustomProgressDialog progressDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// The view and its lookups are built only on the first call; later calls reuse them but
		// still reread the argument and refill every field, so initData must tolerate running more
		// than once.
		if (mLayout == null) {
			mLayout = inflater.inflate(R.layout.fragment_current_order_detail,
					container, false);
			initUI();
		}
		// The argument must hold a CurrentOrder under this key, because initData reads from it
		// directly.
		currentOrder = (CurrentOrder) getArguments().getSerializable(
				"currentOrder");
		initData();
		return mLayout;
	}

	private void initUI() {
		tvName = (TextView) mLayout.findViewById(R.id.tv_customer_name);
		tvOrderNum = (TextView) mLayout.findViewById(R.id.tv_order_num);
		tvModel = (TextView) mLayout.findViewById(R.id.tv_model);
		tvPhone = (TextView) mLayout.findViewById(R.id.tv_customer_phone);
		tvComAddress = (TextView) mLayout.findViewById(R.id.tv_company_address);
		tvAddress = (TextView) mLayout.findViewById(R.id.tv_customer_address);
		tvTime = (TextView) mLayout.findViewById(R.id.tv_server_time);
		tvScanCode = (TextView) mLayout.findViewById(R.id.tv_scan_code);
		tvDec = (TextView) mLayout.findViewById(R.id.tv_problem_dec);
		tvRemark = (TextView) mLayout.findViewById(R.id.tv_remark);
		tvLevel = (TextView) mLayout.findViewById(R.id.tv_level);
		mImg0 = (ImageView) mLayout.findViewById(R.id.img_style_set_0);
		mImg1 = (ImageView) mLayout.findViewById(R.id.img_style_set_1);
		mImg2 = (ImageView) mLayout.findViewById(R.id.img_style_set_2);
		tvState = (TextView) mLayout.findViewById(R.id.tv_complete);
		rlbg = (RelativeLayout) mLayout.findViewById(R.id.btn_complete);
		mListView = (CommentListView) mLayout.findViewById(R.id.listview_of_parts);
		bg_line = mLayout.findViewById(R.id.bg_line);

		// Listeners are attached once per inflated view, since initUI runs only when mLayout is
		// new.
		initListener();
	}

	private void initListener() {
		mImg0.setOnClickListener(this);
		mImg1.setOnClickListener(this);
		mImg2.setOnClickListener(this);
		rlbg.setOnClickListener(this);
		tvScanCode.setOnClickListener(this);
	}

	private void initData() {
		tvName.setText(currentOrder.getContacts());
		tvOrderNum.setText(currentOrder.getOrder_no());
		tvModel.setText(StringUtils.getStringNull(currentOrder.getTool_source())
				+ StringUtils.getStringNull(currentOrder.getTool_brand())
				+ StringUtils.getStringNull(currentOrder.getTool_model())
				+ StringUtils.getStringNull(currentOrder.getTool_type1()));
		tvPhone.setText(currentOrder.getDuties_phone());
		tvComAddress.setText(currentOrder.getCompany_name());
		tvAddress.setText(StringUtils.getStringNull(currentOrder.getProvince())
				+ StringUtils.getStringNull(currentOrder.getCity())
				+ StringUtils.getStringNull(currentOrder.getCounty())
				+ currentOrder.getAddress());
		tvTime.setText(currentOrder.getCometime());
		tvDec.setText(currentOrder.getMaintenance_content());// 故障描述
		tvRemark.setText(currentOrder.getRemark());
		tvLevel.setText(currentOrder.getOrder_level());
		// The status string must parse as an integer or Integer.valueOf throws
		// NumberFormatException; for example "3" gives 3 and the label status[2], 诊断中.
		order_status = Integer.valueOf(currentOrder.getOrder_status());
		tvState.setText(status[order_status - 1]);
		img0 = currentOrder.getImg1();
		img1 = currentOrder.getImg2();
		img2 = currentOrder.getImg3();
		// An empty first URL hides all three thumbnails, and the next two checks can then reshow
		// the second or third on their own; with img0 empty and img1 set, only the middle slot is
		// visible.
		if (!"".equals(img0)) {
			mImg0.setVisibility(View.VISIBLE);
			ImageLoaderUtils.getInstance().loadImage(getActivity(), img0, mImg0);
		} else {
			mImg0.setVisibility(View.INVISIBLE);
			mImg1.setVisibility(View.INVISIBLE);
			mImg2.setVisibility(View.INVISIBLE);
		}
		if (!"".equals(img1)) {
			mImg1.setVisibility(View.VISIBLE);
			ImageLoaderUtils.getInstance().loadImage(getActivity(), img1, mImg1);
		}
		if (!"".equals(img2)) {
			mImg2.setVisibility(View.VISIBLE);
			ImageLoaderUtils.getInstance().loadImage(getActivity(), img2, mImg2);
		}

		qrcode_number = currentOrder.getQrcode_number();// 二维码
		// An empty code shows the orange prompt text. onClick compares the label to that exact
		// text to decide whether to start the scanner, so the two strings must stay identical.
		if ("".equals(qrcode_number)) {
			tvScanCode.setText("点我扫一扫");
			tvScanCode.setTextColor(getResources().getColor(R.color.color_of_orange));
		} else {
			tvScanCode.setText(qrcode_number);
			tvScanCode.setTextColor(getResources()
					.getColor(R.color.color_of_text));
		}

		// 零件信息
		List<OrderParts> parts = currentOrder.getParts();
		// getParts must return a list, not null; with no parts the divider is hidden and the list
		// keeps whatever adapter it already had.
		if (parts.size() > 0) {
			bg_line.setVisibility(View.VISIBLE);
			OrderPartsAdapter adapter = new OrderPartsAdapter(getActivity(), parts);
			mListView.setAdapter(adapter);
		} else {
			bg_line.setVisibility(View.GONE);
		}
	}
	
	/* 获取订单详情 */
	private void getInfo() {
		// When the order id is empty, no request is made, so refresh keeps its value and no
		// broadcast follows.
		if (!"".equals(currentOrder.getOrder_id())) {
			Order.getInstance().getInfo(getActivity(), currentOrder.getOrder_id(), new VolleyListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// 页面已关闭（Fragment 已离开 Activity）时不再处理
							if (getActivity() == null) return;
							refresh = false;
							NotifiUtils.showShortToast(getActivity(), "网络异常，获取数据失败！");
						}

						@Override
						public void onResponse(String json) {
							Log.e("OrderDetailFragment--getInfo", "" + json);
							if (getActivity() == null) return;
							try {
								JSONObject obj = new JSONObject(json);
								boolean success = obj.optBoolean("success");
								if (success) {
									JSONObject resData = obj.optJSONObject("resData");
									// The server's status replaces the local one, which changes
									// the gate used by btn_complete and by the popup options.
									order_status = Integer.valueOf(resData.optString("order_status"));
									tvState.setText(status[order_status - 1]);
									// The QR label is redrawn with the same rule as initData, so a
									// pending code cleared after a failed bind is replaced by the
									// server's value.
									qrcode_number = resData.optString("qrcode_number");
									if ("".equals(qrcode_number)) {
										tvScanCode.setText("点我扫一扫");
										tvScanCode.setTextColor(getResources().getColor(R.color.color_of_orange));
									} else {
										tvScanCode.setText(qrcode_number);
										tvScanCode.setTextColor(getResources().getColor(R.color.color_of_text));
									}
									// The broadcast is sent only for reloads started by a
									// successful status update; the reloads after a failed bind do
									// not set refresh and send nothing.
									if (refresh) {
										refresh = false;
										Intent intent = new Intent();
										intent.setAction("com.pelvinix.um.currentorder.fragment");
										intent.putExtra("order_id", currentOrder.getOrder_id());
										getActivity().sendBroadcast(intent);
									}
								} else {
									refresh = false;
									NotifiUtils.showShortToast(getActivity(), "获取订单详细失败！");
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					});
			
		}
		
	}

	@Override
	public void onDestroyView() {
		// Removing the cached layout from its container lets onCreateView return the same view
		// later, because a view that still has a parent cannot be added to another.
		ViewGroup parent = (ViewGroup) mLayout.getParent();
		parent.removeView(mLayout);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Shared by the three image cases, each of which fills it with its own thumbnail's
		// on-screen x and y.
		int[] location = new int[2];
		switch (v.getId()) {
		case R.id.tv_scan_code:// 扫一扫
			String code = tvScanCode.getText().toString().trim();
			// When the label shows a bound code, tapping it does nothing, so a bound code cannot
			// be rescanned from here.
			if (code.equals("点我扫一扫")) {
				Intent intent = new Intent(getActivity(), MipcaActivityCapture.class);
				startActivityForResult(intent, Constants.SCAN_QR_CODE);
			}
			break;
		case R.id.img_style_set_0:
			// Passes the URL together with the thumbnail's screen position and size to the image
			// viewer; overridePendingTransition(0, 0) turns off the default activity transition.
			Intent intent = new Intent(getActivity(),SpaceImageDetailActivity.class);
			intent.putExtra("imgUrl", img0);
			mImg0.getLocationOnScreen(location);
			intent.putExtra("locationX", location[0]);
			intent.putExtra("locationY", location[1]);
			intent.putExtra("width", mImg0.getWidth());
			intent.putExtra("height", mImg0.getHeight());
			startActivity(intent);
			getActivity().overridePendingTransition(0, 0);
			break;
		case R.id.img_style_set_1:
			Intent intent1 = new Intent(getActivity(),SpaceImageDetailActivity.class);
			intent1.putExtra("imgUrl", img1);
			mImg1.getLocationOnScreen(location);
			intent1.putExtra("locationX", location[0]);
			intent1.putExtra("locationY", location[1]);
			intent1.putExtra("width", mImg1.getWidth());
			intent1.putExtra("height", mImg1.getHeight());
			startActivity(intent1);
			getActivity().overridePendingTransition(0, 0);
			break;
		case R.id.img_style_set_2:
			Intent intent2 = new Intent(getActivity(),SpaceImageDetailActivity.class);
			intent2.putExtra("imgUrl", img2);
			mImg2.getLocationOnScreen(location);
			intent2.putExtra("locationX", location[0]);
			intent2.putExtra("locationY", location[1]);
			intent2.putExtra("width", mImg2.getWidth());
			intent2.putExtra("height", mImg2.getHeight());
			startActivity(intent2);
			getActivity().overridePendingTransition(0, 0);
			break;
		case R.id.btn_complete:
			// Statuses 7 to 9 (repair done, order done, cancelled) open no popup; lower statuses
			// show the picker anchored above tvState.
			if (order_status >= 7) {
				NotifiUtils.showShortToast(getActivity(), "已经维修完成！");
			} else {
				selectOrderStatus(tvState);
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	private void selectOrderStatus(View v) {
		// The popup and its three handlers are built only once and later calls just reshow it; the
		// handlers read order_status when clicked, so they see its latest value.
		if (statePopup == null) {
			float scale = getResources().getDisplayMetrics().density;
			statePopupView = mInflater.inflate(R.layout.dialog_select_state, null);
			// The width matches the anchor, and the height is 118 dp converted to pixels, for
			// example 236 px at density 2.0.
			statePopup = new PopupWindow(statePopupView, v.getWidth(), (int) (118 * scale));
			statePopupView.findViewById(R.id.radio_btn0).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each option only moves the order forward. Here the target is status
							// 5: statuses 1 to 4 proceed, 5 reports it is already there, and 6 or
							// higher is refused. The orderStatus extra is 1 for this option, not
							// the target status 5.
							if (order_status < 5) {
								Intent intent = new Intent(getActivity(),UpdateInfoActivity.class);
								intent.putExtra("orderStatus", 1);// 上门中
								intent.putExtra("order_id",currentOrder.getOrder_id());
								intent.putExtra("qrcode_number", qrcode_number);
								// UPDATE_INFO with RESULT_OK triggers a reload in
								// onActivityResult.
								startActivityForResult(intent, Constants.UPDATE_INFO);
								getActivity().overridePendingTransition(0, 0);
							}else if(order_status == 5){
								NotifiUtils.showShortToast(getActivity(), "已经在上门中！");
							}else {
								NotifiUtils.showShortToast(getActivity(), "不能修改为此状态！");
							}
							statePopup.dismiss();
						}
					});
			statePopupView.findViewById(R.id.radio_btn1).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Same rule with target status 6, sending orderStatus 2.
							if (order_status < 6) {
								Intent intent = new Intent(getActivity(),UpdateInfoActivity.class);
								intent.putExtra("orderStatus", 2);// 维修中
								intent.putExtra("order_id",currentOrder.getOrder_id());
								intent.putExtra("qrcode_number", qrcode_number);
								startActivityForResult(intent, Constants.UPDATE_INFO);
								getActivity().overridePendingTransition(0, 0);
							}else if (order_status == 6) {
								NotifiUtils.showShortToast(getActivity(), "已经在维修中！");
							}else {
								NotifiUtils.showShortToast(getActivity(), "不能修改为此状态！");
							}
							statePopup.dismiss();
						}
					});
			statePopupView.findViewById(R.id.radio_btn2).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Same rule with target status 7, sending orderStatus 3.
							if (order_status < 7) {
								Intent intent = new Intent(getActivity(),UpdateInfoActivity.class);
								intent.putExtra("orderStatus", 3);// 维修完成
								intent.putExtra("order_id",currentOrder.getOrder_id());
								intent.putExtra("qrcode_number", qrcode_number);
								startActivityForResult(intent, Constants.UPDATE_INFO);
								getActivity().overridePendingTransition(0, 0);
							}else if (order_status == 7) {
								NotifiUtils.showShortToast(getActivity(), "已经维修完成！");
							}else {
								NotifiUtils.showShortToast(getActivity(), "不能修改为此状态！");
							}
							statePopup.dismiss();
						}
					});
		}

		// Being focusable and outside-touchable with a background drawable lets a tap outside or
		// the back key dismiss the popup; older PopupWindow versions react to outside touches only
		// when a background is set.
		statePopup.setFocusable(true);
		statePopup.setOutsideTouchable(true);
		statePopup.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// NO_GRAVITY means absolute coordinates. The popup sits directly above the anchor: its y is
		// the anchor's top minus the popup height.
		statePopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]-statePopup.getHeight());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constants.SCAN_QR_CODE) {// 扫描二维码
			// A cancelled scan or a result with no data does nothing, and an empty or missing
			// result string is also ignored.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String scanResult = data.getStringExtra("result");
				if (scanResult != null && !"".equals(scanResult)) {
					if (scanResult.startsWith("http://")) {
						NotifiUtils.showShortToast(getActivity(), "错误的二维码!");
					} else if (scanResult.startsWith(Constants.LATHE_QR_CODE)) {
						// The code is stored before the user confirms it: cancel, an outside tap
						// and back all reset it to empty, while the bind button sends it.
						// replaceAll reads the constant as a regular expression and removes every
						// match.
						qrcode_number = scanResult.replaceAll(Constants.LATHE_QR_CODE, "");
						// The dialog and its view are built once and reused for later scans; the
						// handlers read qrcode_number when clicked, so they act on the newest
						// scan.
						if (bindDialog == null) {
							bindDialog = new MyAlertDialog(getActivity(), R.style.dialog_style);
							bindDialogView = mInflater.inflate(R.layout.dialog_update_version, null);
							TextView title = (TextView) bindDialogView.findViewById(R.id.tv_update_ver_title);
							TextView message = (TextView) bindDialogView.findViewById(R.id.tv_ver_message);
							Button btn_cancel = (Button) bindDialogView.findViewById(R.id.btn_cancel);
							Button btn_ok = (Button) bindDialogView.findViewById(R.id.btn_ok);
							btn_cancel.setText("取消");
							btn_ok.setText("绑定");
							title.setText("提交");
							message.setText("扫描二维码完成，是否绑定此二维码？");
							btn_cancel.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									qrcode_number = "";
									bindDialog.dismiss();
								}
							});
							btn_ok.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											bindDialog.dismiss();
											updateMyMachineInfo();
										}
									});
							// 点对话框外面或返回键关掉时，同取消一样不保留未绑定的二维码
							bindDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									qrcode_number = "";
								}
							});
						}
						// The content view, bottom gravity and full-width layout are applied to
						// the dialog window after show, on every display.
						Window window = bindDialog.getWindow();
						bindDialog.setCanceledOnTouchOutside(true);
						bindDialog.show();
						window.setContentView(bindDialogView);
						window.setGravity(Gravity.BOTTOM);
						window.setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
					} else {
						NotifiUtils.showShortToast(getActivity(), "无效的二维码!");
					}
				}
			}
		} else if (requestCode == Constants.UPDATE_INFO) {// 修改订单状态
			// RESULT_OK from UpdateInfoActivity means the status was changed, so the status is
			// fetched again and a broadcast is sent.
			if (resultCode == Constants.RESULT_OK) {
				// refresh is set before getInfo so that the response broadcasts the order id once
				// the reload succeeds.
				refresh = true;
				getInfo();
			}
		}
	}
	/* 保存设备信息 */
	protected void updateMyMachineInfo() {
		
		// Shows a progress dialog for the bind request; both callbacks dismiss it and drop the
		// reference.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在提交中...");
		}
		progressDialog.show();
		Repair.getInstance().updateMyMachineInfo(getActivity(), currentOrder.getOrder_id()
				,qrcode_number,new VolleyListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if (getActivity() == null) return;
								NotifiUtils.showShortToast(getActivity(), "网络异常，绑定失败！");
								// A network failure is handled like a rejected bind: the pending
								// code is cleared and the order is reloaded without a broadcast.
								qrcode_number = "";
								getInfo();
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
							}

							@Override
							public void onResponse(String json) {
								Log.e("CurrentOrderDetailFragment--updateMyMachineInfo", json);
								if (getActivity() == null) return;
								try {
									JSONObject obj = new JSONObject(json);
									boolean success = obj.optBoolean("success");
									// A successful reply and errCode 1019 are handled alike: the
									// pending code becomes the label in normal text color, and
									// qrcode_number keeps it as the bound code.
									if (success) {
										NotifiUtils.showShortToast(getActivity(), "绑定成功！");
										tvScanCode.setText(qrcode_number);
										tvScanCode.setTextColor(getResources().getColor(
														R.color.color_of_text));
									} else {
										String errCode = obj.optString("errCode");
										if ("1019".equals(errCode)) {
											NotifiUtils.showShortToast(getActivity(), "绑定成功！");
											tvScanCode.setText(qrcode_number);
											tvScanCode.setTextColor(getResources().getColor(
															R.color.color_of_text));
										} else {
											// Any other error code shows the message from
											// StringUtils.getErrCode, drops the pending code and
											// reloads, so the label is redrawn from the server's
											// qrcode_number.
											NotifiUtils.showShortToast(getActivity(),
													StringUtils.getErrCode(errCode));
											qrcode_number = "";
											getInfo();
										}
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								// Placed after the try so the dialog is also dismissed when the
								// reply is not valid JSON.
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
							}
						});
		
	}
}
