/*
 * Shows the details of one repair order. The RepairRecord from the intent extra "repairRecord"
 * supplies only its order id, and Order.getInfo fetches the full order. The response fills the
 * text views directly: company, order number, a tool line built from four fields, maintenance
 * content, assigned persons' names and phones, times, remark and a concatenated address. No
 * loading view is used, and failures show only a toast.
 */
package com.pelvinix.um.historicalorder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelvinix.um.data.Order;
import com.pelvinix.um.data.model.RepairRecord;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.StringUtils;
import com.pelvinix.um.utils.web.VolleyListener;
import com.pelvinix.umserver.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairRecordDetailActivity extends Activity implements View.OnClickListener {

	private View mLayout;
	private TextView mTitle;
	private RepairRecord repairRecord;
	private TextView tv_company_name;
	private TextView tv_order_number;
	private TextView tv_tool_brand;
	private TextView tv_maintenance_content;
	private TextView tv_person_name;
	private TextView tv_person_phone;
	private TextView tv_create_time;
	private TextView tv_finish_time;
	private TextView tv_remark;
	private TextView tv_address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_record_detail);
		// Must be present: getInfo calls getOrder_id on it without a null check.
		repairRecord = (RepairRecord) getIntent().getSerializableExtra("repairRecord");
		initUI();
		initData();
	}

	private void initUI(){
		mLayout = findViewById(R.id.relative_top);
		mTitle = (TextView)mLayout.findViewById(R.id.tv_title);
		mTitle.setText("维修详情");
		mLayout.findViewById(R.id.btn_scan_code).setVisibility(View.INVISIBLE);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_tool_brand = (TextView) findViewById(R.id.tv_tool_brand);
		tv_maintenance_content = (TextView) findViewById(R.id.tv_maintenance_content);
		tv_person_name = (TextView) findViewById(R.id.tv_person_name);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		tv_finish_time = (TextView) findViewById(R.id.tv_finish_time);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_person_phone = (TextView) findViewById(R.id.tv_person_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		setListener();
	}
	
	private void setListener(){
		mLayout.findViewById(R.id.btn_back).setOnClickListener(this);
	}
	
	private void initData(){
		getInfo();
	}
	
	private void getInfo(){
		Order.getInstance().getInfo(RepairRecordDetailActivity.this, repairRecord.getOrder_id(), new VolleyListener() {
			
			@Override
			public void onResponse(String result) {
				Log.e("OrderDetailFragment--getInfo", ""+result);
				try {
					JSONObject obj = new JSONObject(result);
					boolean success = obj.optBoolean("success");
					if(success){
						JSONObject resData = obj.optJSONObject("resData");
						tv_company_name.setText(resData.optString("company_name"));
						tv_order_number.setText(resData.optString("order_no"));
						// Source, brand and model go through StringUtils.getStringNull, but
						// tool_type1 is appended as read. The parts are joined with no separator.
						tv_tool_brand.setText(StringUtils.getStringNull(resData.optString("tool_source"))+StringUtils.getStringNull(resData.optString("tool_brand"))
								+StringUtils.getStringNull(resData.optString("tool_model"))+resData.optString("tool_type1"));
						tv_maintenance_content.setText(resData.optString("maintenance_content"));
						JSONArray person_list = resData.optJSONArray("person_list");
						// A missing "person_list" gives 0. The name and phone views then keep
						// their layout text.
						int length = person_list == null ? 0 : person_list.length();
						if(length>0){
							StringBuilder person_names = new StringBuilder();
							for(int i=0;i<length;i++){
								JSONObject object = person_list.optJSONObject(i);
								// Every name is followed by the "、" separator, including the last
								// one.
								person_names.append(object.optString("person_name")+"、");
							}
							StringBuilder person_phones = new StringBuilder();
							// A second pass over the same array in the same order, so the nth
							// phone lines up with the nth name.
							for(int i=0;i<length;i++){
								JSONObject object = person_list.optJSONObject(i);
								person_phones.append(object.optString("person_phone")+"、");
							}
							// Cutting at the last separator drops the trailing one. Example: names
							// A and B build "A、B、", lastIndexOf gives 3, and substring(0, 3) is
							// "A、B".
							tv_person_name.setText(person_names.substring(0, person_names.lastIndexOf("、")));
							tv_person_phone.setText(person_phones.substring(0, person_phones.lastIndexOf("、")));
						}
						tv_create_time.setText(resData.optString("createTime"));
						tv_finish_time.setText(resData.optString("finishTime"));
						tv_remark.setText(resData.optString("remark"));
						// Province, city, county and street are joined with no spaces or
						// separators.
						tv_address.setText(StringUtils.getStringNull(resData.optString("province"))+StringUtils.getStringNull(resData.optString("city"))
								+StringUtils.getStringNull(resData.optString("county"))+StringUtils.getStringNull(resData.optString("address")));
					}else{
						NotifiUtils.showShortToast(RepairRecordDetailActivity.this, "获取订单详细失败！");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only a toast: the views keep their layout text and nothing retries.
				NotifiUtils.showShortToast(RepairRecordDetailActivity.this, "网络异常，获取数据失败！");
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
		switch(v.getId()){
		case R.id.btn_back:
			this.finish();
			// Closes with no exit animation.
			overridePendingTransition(0, 0);
			break;
		}
	}

}
