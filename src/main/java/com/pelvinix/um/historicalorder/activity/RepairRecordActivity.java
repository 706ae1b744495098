/*
 * Lists the repair records of one machine, identified by the intent extra "machine_qrcode_number".
 * The records are fetched once in onCreate through MyMachine.getRepairList. Each element of the
 * response's "resData" array becomes a RepairRecord that is appended to repairRecords, the list
 * behind mAdapter, and rows enter through a layout animation. Tapping a row opens
 * RepairRecordDetailActivity with that record as a Serializable extra. The loading view is shown
 * before the request and hidden in both callbacks.
 */
package com.pelvinix.um.historicalorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mingle.widget.LoadingView;
import com.pelvinix.um.adapter.RepairRecordAdapter;
import com.pelvinix.um.data.MyMachine;
import com.pelvinix.um.data.model.RepairRecord;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.web.VolleyListener;
import com.pelvinix.umserver.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairRecordActivity extends FragmentActivity implements View.OnClickListener {

	private View mLayout;
	private TextView mTitle;
	private ListView mListView;
	private String machine_qrcode_number;
	private RepairRecordAdapter mAdapter;
	private List<RepairRecord> repairRecords;
	private LoadingView loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_record);
		// Sent to the server as is. A missing extra gives null here.
		machine_qrcode_number = getIntent().getStringExtra("machine_qrcode_number");
		initUI();
		initData();
	}

	private void initUI(){
		mLayout = findViewById(R.id.relative_top);
		mTitle = (TextView)mLayout.findViewById(R.id.tv_title);
		mTitle.setText("维修记录");
		mLayout.findViewById(R.id.btn_scan_code).setVisibility(View.INVISIBLE);
		mListView = (ListView) findViewById(R.id.listview_repair_record);
		repairRecords = new ArrayList<RepairRecord>();
		mAdapter = new RepairRecordAdapter(this, repairRecords);
		mListView.setAdapter(mAdapter);
		
		// ORDER_NORMAL animates rows top to bottom. A delay of 0.5 is a fraction of the animation's
		// duration, so with a 300 ms animation each row starts 150 ms after the previous one.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.popu_enter);
		LayoutAnimationController lac=new LayoutAnimationController(animation);
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		lac.setDelay(0.5f);
		mListView.setLayoutAnimation(lac);
		loading = (LoadingView) findViewById(R.id.loadingview);
		setListener();
	}
	
	private void setListener(){
		mLayout.findViewById(R.id.btn_back).setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(RepairRecordActivity.this, RepairRecordDetailActivity.class);
				// RepairRecordDetailActivity reads this back with
				// getSerializableExtra("repairRecord"), so the key and the Serializable type must
				// stay in step.
				intent.putExtra("repairRecord", mAdapter.getItem(position));
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
			
		});
	}
	
	private void initData(){
		getRepairList();
	}
	
	private void getRepairList(){
		// Shown before the request. onResponse hides it after its try/catch and onErrorResponse
		// hides it too, so it disappears on success, on success=false, on bad JSON and on network
		// failure.
		loading.setVisibility(View.VISIBLE);
		MyMachine.getInstance().getRepairList(RepairRecordActivity.this, machine_qrcode_number, new VolleyListener() {
			
			@Override
			public void onResponse(String result) {
				Log.e("RepairRecordActivity--getRepairList", ""+result);
				try {
					JSONObject obj = new JSONObject(result);
					boolean success = obj.optBoolean("success");
					if(success){
						// Here "resData" is the array itself, unlike the paged fault list, which
						// nests "list" inside an object.
						JSONArray list = obj.optJSONArray("resData");
						// A missing or non-array "resData" gives length 0. The list stays empty,
						// but the adapter is still notified and the loading view hidden.
						int length = list == null ? 0 : list.length();
						for(int i =0;i<length;i++){
							JSONObject object= list.optJSONObject(i);
							// Missing keys read as "" through optString. The keys are
							// case-sensitive: this response uses "createtime" but "finishTime".
							String order_id = object.optString("order_id");
							String order_no = object.optString("order_no");
							String createtime = object.optString("createtime");
							String company_name = object.optString("company_name");
							String maintenance_content = object.optString("maintenance_content");
							String tool_source = object.optString("tool_source");
							String tool_brand = object.optString("tool_brand");
							String tool_model = object.optString("tool_model");
							String tool_type1 = object.optString("tool_type1");
							String img1 = object.optString("img1");
							String img2 = object.optString("img2");
							String img3 = object.optString("img3");
							String contacts = object.optString("contacts");
							String duties_phone = object.optString("duties_phone");
							String address = object.optString("address");
							String finishTime = object.optString("finishTime");
							String remark = object.optString("remark");
							String remark_user = object.optString("remark_user");
							RepairRecord repairRecord = new RepairRecord(order_id, order_no, createtime,
									company_name, maintenance_content, tool_source, tool_brand, tool_model,
									tool_type1, img1, img2, img3, contacts, duties_phone,
									address, finishTime, remark, remark_user);
							// Appended without clearing. This works because getRepairList runs
							// only once, from onCreate, when the list is empty.
							repairRecords.add(repairRecord);
						}
						mAdapter.notifyDataSetChanged();
					}else{
						NotifiUtils.showShortToast(RepairRecordActivity.this, "获取订单详细失败！");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				loading.setVisibility(View.GONE);
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				NotifiUtils.showShortToast(RepairRecordActivity.this, "网络异常，获取数据失败！");
				loading.setVisibility(View.GONE);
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
			// Disables the exit animation, matching the zero transition used when opening a detail
			// row.
			overridePendingTransition(0, 0);
			break;
		}
	}

}
