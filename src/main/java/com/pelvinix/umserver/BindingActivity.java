/*
 * Lets a user bind a machine tool to a company: pick the company from a search screen, pick brand,
 * model and system from drop-down lists loaded at start, type a custom model, then scan the
 * machine's QR code. getInfo checks the scanned number with the server, and only when the code is
 * not yet registered does a confirm dialog appear. That dialog's OK button calls binding, which
 * submits every collected field. State passes between these steps through the activity's string
 * fields, which are filled from the views and from the activity results. A shared progress dialog
 * field is created on demand and cleared after each request finishes.
 */
package com.pelvinix.umserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lxd.widgets.CustomProgressDialog;
import com.pelvinix.um.adapter.BasicTypeAdapter;
import com.pelvinix.um.custom.dialog.MyAlertDialog;
import com.pelvinix.um.data.Constants;
import com.pelvinix.um.data.Machine;
import com.pelvinix.um.data.MyMachine;
import com.pelvinix.um.data.model.BasicType;
import com.pelvinix.um.data.model.CompanyMsg;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.StringUtils;
import com.pelvinix.um.utils.web.VolleyListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindingActivity extends Activity implements View.OnClickListener {

	private EditText edtCustom; // 自定义的内容
	private TextView tvCompanyName, tvBrand, tvModel, tvSystem;
	private View lineBrand, lineModel, lineSystem;
	private Button btnBind; // 绑定机床

	/**
	 * Company and user ids arrive only from the company search result, and they stay empty until a
	 * company is chosen.
	 */
	private String userId = ""; // 用户id
	private String companyId = "";// 公司ID
	private String companyName = ""; // 公司名称
	/**
	 * Kept in sync with the edit box by the text watcher, and re-read when the bind button is
	 * pressed.
	 */
	private String customModels = ""; // 自定义型号
	private String tool_brand = ""; // 品牌
	private String tool_model = ""; // 型号
	private String tool_system = ""; // 系统
	/**
	 * The scanned code with its prefix removed; it is set in onActivityResult before getInfo runs
	 * and is shown in the confirm dialog.
	 */
	private String machine_qrcode_number = ""; // 机床二维码编码

	/**
	 * Created once on first use and reused for all three selection lists; its width comes from the
	 * first anchor view it was shown under.
	 */
	private PopupWindow popupWindow;
	private View popupView;
	private ListView lv_group;
	private BasicTypeAdapter mAdapter;
	/**
	 * Filled once by getData; the popup shows one of these three lists depending on which field
	 * was tapped.
	 */
	private List<BasicType> listBrands = new ArrayList<BasicType>();
	private List<BasicType> listModels = new ArrayList<BasicType>();
	private List<BasicType> listSystems = new ArrayList<BasicType>();
	/**
	 * Shared by getInfo and binding; each callback dismisses and nulls it, so the next request
	 * creates a new one with its own message.
	 */
	private CustomProgressDialog progressDialog = null;
	private View mLayout;
	
	private TextView tv_company_name, tv_tool_brand, tv_custom_models, tv_qrcode_number;
	/**
	 * Built on first use by showDialogSubmit and then reused, with its text views refreshed each
	 * time it opens.
	 */
	private MyAlertDialog dialog;
	private View dialogView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		// Views are looked up before initData starts the request, and the lists that request fills
		// are read only when a popup opens.
		initUI();
		initData();
	}

	private void initData() {

		getData();
	}

	private void initUI() {
		mLayout = findViewById(R.id.relative_top);
		mLayout.findViewById(R.id.btn_scan_code).setVisibility(View.INVISIBLE);
		((TextView) mLayout.findViewById(R.id.tv_title)).setText("绑定机床");

		tvCompanyName = (TextView) findViewById(R.id.tv_company_name);
		tvBrand = (TextView) findViewById(R.id.tv_brand);
		tvModel = (TextView) findViewById(R.id.tv_model);
		tvSystem = (TextView) findViewById(R.id.tv_system);
		lineBrand = findViewById(R.id.line_brand);
		lineModel = findViewById(R.id.line_model);
		lineSystem = findViewById(R.id.line_system);
		edtCustom = (EditText) findViewById(R.id.edt_custom);
		btnBind = (Button) findViewById(R.id.btn_binding);

		initListener();
	}

	private void initListener() {
		
		mLayout.findViewById(R.id.btn_back).setOnClickListener(this);
		tvCompanyName.setOnClickListener(this);
		tvBrand.setOnClickListener(this);
		tvModel.setOnClickListener(this);
		tvSystem.setOnClickListener(this);
		btnBind.setOnClickListener(this);
		edtCustom.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so spaces alone count as empty for the bind check.
				customModels = s.toString().trim();
			}
		});
	}

	// 获取品牌、型号、系统等基本信息
	private void getData() {
		// Runs once per activity, only from initData, so the lists are not refilled.
		Machine.getInstance().getData(new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				NotifiUtils.showShortToast(BindingActivity.this, "网络异常，无法加载数据！");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("BindingActivity--getData", content + "");
				try {
					JSONObject obj = new JSONObject(content);
					boolean success = obj.optBoolean("success");
					if (success) {
						
						JSONObject resData = obj.optJSONObject("resData");
						// brand is an array of groups; in each group the first string becomes a
						// heading row and the rest become brands, so a group of H, a, b gives
						// title H, brand a, brand b.
						JSONArray allBrands = resData.optJSONArray("brand");
						JSONArray models = resData.optJSONArray("type");
						JSONArray systems = resData.optJSONArray("system");
						int brandGroupCount = allBrands.length();
						int modelCount = models.length();
						int systemCount = systems.length();
						for (int i = 0; i < brandGroupCount; i++) {
							JSONArray brands = allBrands.optJSONArray(i);
							int length = brands.length();
							for (int j = 0; j < length; j++) {
								if (j == 0) {
									listBrands.add(new BasicType("title", brands.optString(j)));
								} else {
									listBrands.add(new BasicType("brand", brands.optString(j)));
								}
							}
						}
						for (int i = 0; i < modelCount; i++) {
							listModels.add(new BasicType("type", models.optString(i)));
						}
						// A trailing blank entry lets the user pick an empty model; the system
						// list gets the same below.
						listModels.add(new BasicType("type", ""));
						for (int i = 0; i < systemCount; i++) {
							listSystems.add(new BasicType("system", systems.optString(i)));
						}
						listSystems.add(new BasicType("system", ""));

					} else {
						NotifiUtils.showShortToast(BindingActivity.this, "没有加载到数据！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_company_name: {
			Intent intent = new Intent(this, SearchCompanyActivity.class);
			// The chosen company comes back in onActivityResult under BTN_SEARCH as a CompanyMsg
			// extra.
			startActivityForResult(intent, Constants.BTN_SEARCH);
			overridePendingTransition(0, 0);
			break;
		}

		case R.id.tv_brand: // 品牌
			showPopWindowSelect(tvBrand, lineBrand, "0");
			break;

		case R.id.tv_model: // 型号
			showPopWindowSelect(tvModel, lineModel, "1");
			break;

		case R.id.tv_system: // 系统
			showPopWindowSelect(tvSystem, lineSystem, "2");
			break;

		case R.id.btn_binding: // 绑定机床
			companyName = tvCompanyName.getText().toString().trim();
			tool_brand = tvBrand.getText().toString().trim();
			tool_model = tvModel.getText().toString().trim();
			tool_system = tvSystem.getText().toString().trim();
			customModels = edtCustom.getText().toString().trim();
			// Only the custom model and the company name are required; brand, model and system may
			// be blank and are sent as they are.
			if ("".equals(customModels) || "".equals(companyName)) {
				NotifiUtils.showShortToast(BindingActivity.this, "请先完善机床和公司信息!");
				return;
			}
			// The scanner's result returns to onActivityResult under SCAN_QR_CODE.
			Intent intent = new Intent(this, MipcaActivityCapture.class);
			startActivityForResult(intent, Constants.SCAN_QR_CODE);
			overridePendingTransition(0, 0);
			break;
			
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, 0);
			break;

		default:
			break;
		}
	}

	private void showPopWindowSelect(final TextView tvView, View parent, String type) {

		// The popup and its list view are created once; later calls only swap the adapter and the
		// anchor.
		if (popupWindow == null) {
			popupView = getLayoutInflater().inflate(R.layout.poplayout_of_listview_select, null);
			lv_group = (ListView) popupView.findViewById(R.id.listview_of_select);
			popupWindow = new PopupWindow(popupView, parent.getWidth(), LayoutParams.MATCH_PARENT);
		}

		// Types "0", "1" and "2" select brands, models and systems; any other value keeps the
		// previous adapter.
		if (type.equals("0")) {
			mAdapter = new BasicTypeAdapter(this, listBrands);

		} else if (type.equals("1")) {
			mAdapter = new BasicTypeAdapter(this, listModels);

		} else if (type.equals("2")) {
			mAdapter = new BasicTypeAdapter(this, listSystems);
		}
		lv_group.setAdapter(mAdapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, 0, 0);

		// The listener reads the mAdapter field at click time, and that field holds the adapter
		// set by this same call.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				BasicType basicType = mAdapter.getItem(position);
				// Picking a heading row clears the field rather than filling it with the group
				// name.
				if (basicType.getType().equals("title")) {
					tvView.setText("");
				} else {
					tvView.setText(basicType.getName());
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constants.SCAN_QR_CODE) {
			//扫描二维码的回调
			if (resultCode == RESULT_OK && data != null) {
				
				String scanResult = data.getStringExtra("result");
				if (scanResult == null || "".equals(scanResult)) {
					return;
				}  
				// Plain http links are rejected before the prefix check; only codes starting with
				// LATHE_QR_CODE go on to the server lookup.
				if (scanResult.startsWith("http://")) {
					
					NotifiUtils.showShortToast(this, "错误的二维码!");
					
				} else if (scanResult.startsWith(Constants.LATHE_QR_CODE)) {
					
					// replaceAll treats the prefix as a regular expression and removes each match,
					// leaving the number that getInfo reads from the field.
					machine_qrcode_number = scanResult.replaceAll(Constants.LATHE_QR_CODE, "");
					getInfo();
					
				} else {
					
					NotifiUtils.showShortToast(this, "错误的二维码!");
				}
			}
		} else if (requestCode == Constants.BTN_SEARCH) {
			
			//搜索公司名称的回调
			if (resultCode == RESULT_OK && data != null) {
				
				CompanyMsg companyMsg = (CompanyMsg) data.getSerializableExtra("companyMsg");
				// companyName takes the returned name even when it is empty, but the label,
				// company id and user id change only for a non-empty name; the bind button
				// re-reads the name from the label.
				companyName = companyMsg.getMpany_name();
				if (!"".equals(companyName)) {
					tvCompanyName.setText(companyName);
					companyId = companyMsg.getCompany_id();
					userId = companyMsg.getUser_id();
				}
			}
		}
	}
	
	private void getInfo() {
		
		if (progressDialog == null) {

			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在查询二维码信息...");
		}
		progressDialog.show();
		// The response is read inversely: success means the code is already registered, so binding
		// is refused.
		MyMachine.getInstance().getInfo(this, machine_qrcode_number, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				NotifiUtils.showShortToast(BindingActivity.this, "网络异常！");
				if (progressDialog != null) {

					progressDialog.dismiss();
					progressDialog = null;
				}
			}

			@Override
			public void onResponse(String json) {

				Log.e("BindingActivity--getInfo", json + "");
				if (progressDialog != null) {

					progressDialog.dismiss();
					progressDialog = null;
				}

				try {
					JSONObject obj = new JSONObject(json);
					boolean success = obj.optBoolean("success");
					if (success) {

						NotifiUtils.showShortToast(BindingActivity.this, "该二维码已经备案，请尝试更换二维码！");

					} else {
						
						String errCode = obj.optString("errCode");
						// Error code 1021 is the only failure that opens the confirm dialog;
						// StringUtils.getErrCode turns any other code into a message.
						if ("1021".equals(errCode)) {
							
							NotifiUtils.showShortToast(BindingActivity.this, "该二维码尚未备案，可以绑定！");
							showDialogSubmit();
							
						} else {
							
							NotifiUtils.showShortToast(BindingActivity.this, StringUtils.getErrCode(errCode));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void showDialogSubmit() {
		
		// Cancel only closes the dialog; OK closes it and starts binding with the current field
		// values.
		if (dialog == null) {
			
			dialog = new MyAlertDialog(this, R.style.dialog_style);
			dialogView = getLayoutInflater().inflate(R.layout.dialog_binding_machine, null);
			tv_company_name = (TextView) dialogView.findViewById(R.id.tv_company_name);
			tv_tool_brand = (TextView) dialogView.findViewById(R.id.tv_tool_brand);
			tv_custom_models = (TextView) dialogView.findViewById(R.id.tv_custom_models);
			tv_qrcode_number = (TextView) dialogView.findViewById(R.id.tv_qrcode_number);
			dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
				}
			});
			
			dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
					binding();
				}
			});
		}
		
		tv_company_name.setText(companyName);
		// Brand, model and system are joined with no separator, each passed through
		// StringUtils.getStringNull.
		tv_tool_brand.setText(new StringBuilder(StringUtils.getStringNull(tool_brand))
			.append(StringUtils.getStringNull(tool_model))
			.append(StringUtils.getStringNull(tool_system))
			.toString());
		tv_custom_models.setText(customModels);
		tv_qrcode_number.setText(machine_qrcode_number);
		// The content, bottom gravity and full-width layout are applied to the window after
		// show(), each time the dialog opens.
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		window.setContentView(dialogView);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	protected void binding() {
		
		if (progressDialog == null) {

			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在提交数据...");
		}
		progressDialog.show();
		// Every argument comes from activity state collected in the earlier steps; companyId and
		// userId are the ones from the last company search.
		Machine.getInstance().addMachine(this, companyId, companyName, userId, machine_qrcode_number,
				tool_brand, tool_model, tool_system, customModels, new VolleyListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						
						NotifiUtils.showShortToast(BindingActivity.this, "网络异常，机床备案失败！");
						if (progressDialog != null) {

							progressDialog.dismiss();
							progressDialog = null;
						}
					}
					
					@Override
					public void onResponse(String json) {
						
						Log.e("BindingActivity--addMachine", json + "");
						try {
							JSONObject obj = new JSONObject(json);
							boolean success = obj.optBoolean("success");
							if (success) {
								
								NotifiUtils.showShortToast(BindingActivity.this, "机床备案成功！");
								// On success the machine fields are cleared but the company stays,
								// so another machine can be bound to the same company.
								tool_brand = "";
								tool_model = "";
								tool_system = "";
								customModels = "";
								tvBrand.setText("");
								tvModel.setText("");
								tvSystem.setText("");
								edtCustom.setText("");
								System.gc();
								
							} else {
								
								String errCode = obj.optString("errCode");
								NotifiUtils.showShortToast(BindingActivity.this, StringUtils.getErrCode(errCode));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Unlike in getInfo, the progress dialog here is dismissed only after the
						// response has been parsed.
						if (progressDialog != null) {
							
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				});
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean ret = false;
        // On a press, the keyboard is hidden when focus is in an edit box and the touch lands
        // outside it; the event is still dispatched normally, so the tapped view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {

                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            ret = super.dispatchTouchEvent(ev);

        } else {

            // Other actions go to the window first and fall back to onTouchEvent, the same route
            // Activity uses.
            ret = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }
        return ret;
    }


    /**
     * Returns true only when v is an EditText and the touch falls outside its on-screen box. For
     * example, a box at left 20, top 100, 300 wide and 50 high spans x 20 to 320 and y 100 to 150,
     * so a touch at (200,120) gives false and one at (200,300) gives true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
		boolean flag = false;
        if (v != null && (v instanceof EditText)) {

            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict, so a touch exactly on an edge counts as outside.
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                flag = false;
            } else {
            	flag = true;
            }
        }

        return flag;
    }
}
