/*
 * Shows the full details of one history order. The HistoryOrder passed in the arguments supplies
 * the order id, getInfo requests that order from the server, and the reply fills the text views
 * found in initUI. Inflation, view lookup and the request all happen only on the first
 * onCreateView; later calls return the already filled layout.
 */
package com.pelvinix.um.historicalorder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelvinix.um.data.Order;
import com.pelvinix.um.data.model.HistoryOrder;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.StringUtils;
import com.pelvinix.um.utils.web.VolleyListener;
import com.pelvinix.umserver.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailFragment extends Fragment {
	
	private View mLayout;
	/**
	 * Read from the arguments under key "historyOrder"; it must be present, since getInfo
	 * dereferences it for the order id.
	 */
	private HistoryOrder historyOrder;
	
	private TextView tv_company_name,//公司名称
					 tv_order_number,//订单编号
					 tv_tool_brand,//工机具品牌
					 tv_maintenance_content,//维修内容
					 tv_person_name,//联系人
					 tv_create_time,//故障发现时间
					 tv_finish_time,//维修完成时间
					 tv_remark,//故障描述
					 tv_person_phone,//电话
					 tv_address;//地址
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if ( null == mLayout) {
			mLayout = inflater.inflate(R.layout.fragment_order_detail, container, false);
			historyOrder = (HistoryOrder) getArguments().getSerializable("historyOrder");
			
			initUI();
			initData();
		}
		return mLayout;
	}


	private void initUI() {
		tv_company_name = (TextView) mLayout.findViewById(R.id.tv_company_name);
		tv_order_number = (TextView) mLayout.findViewById(R.id.tv_order_number);
		tv_tool_brand = (TextView) mLayout.findViewById(R.id.tv_tool_brand);
		tv_maintenance_content = (TextView) mLayout.findViewById(R.id.tv_maintenance_content);
		tv_person_name = (TextView) mLayout.findViewById(R.id.tv_person_name);
		tv_create_time = (TextView) mLayout.findViewById(R.id.tv_create_time);
		tv_finish_time = (TextView) mLayout.findViewById(R.id.tv_finish_time);
		tv_remark = (TextView) mLayout.findViewById(R.id.tv_remark);
		tv_person_phone = (TextView) mLayout.findViewById(R.id.tv_person_phone);
		tv_address = (TextView) mLayout.findViewById(R.id.tv_address);
		
		initListener();
	}

	private void initListener() {
	}
	

	private void initData() {
		getInfo();
	}
	
	/**
	 * 获取订单详细信息
	 */
	private void getInfo(){
		// The callback writes straight into the text views, so initUI must have assigned them
		// before this call.
		Order.getInstance().getInfo(getActivity(), historyOrder.getOrder_id(), new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				NotifiUtils.showShortToast(getActivity(), "网络异常，获取数据失败！");
			}

			@Override
			public void onResponse(String response) {
				Log.e("OrderDetailFragment--getInfo", response+"");
				
				try {
					JSONObject json = new JSONObject(response);
					boolean success = json.optBoolean("success");
					if(success){
						JSONObject  resData = json.optJSONObject("resData");
						tv_company_name.setText(resData.optString("company_name"));
						tv_order_number.setText(resData.optString("order_no"));
						// Source, brand and model each pass through StringUtils.getStringNull and
						// are joined with no separator, while tool_type1 is appended exactly as
						// optString returns it.
						tv_tool_brand.setText(
								  StringUtils.getStringNull(resData.optString("tool_source"))
								+ StringUtils.getStringNull(resData.optString("tool_brand"))
								+ StringUtils.getStringNull(resData.optString("tool_model"))
								+ resData.optString("tool_type1"));
						tv_maintenance_content.setText(resData.optString("maintenance_content"));
						JSONArray person_list = resData.optJSONArray("person_list");
						// A missing person_list is treated like an empty one, which leaves the
						// contact name and phone views as the layout set them.
						int length = person_list == null ? 0 : person_list.length();
						if(length>0){
							StringBuilder person_names = new StringBuilder();  
							// Each contact is followed by a 、 separator, and the trailing one is
							// cut off below with substring up to lastIndexOf; for example, names A
							// and B build A、B、 and show A、B.
							for(int i=0;i<length;i++){
								JSONObject object = person_list.optJSONObject(i);
								person_names.append(object.optString("person_name")+"、");
							}
							
							StringBuilder person_phones = new StringBuilder();  
							// Phones are gathered in a second pass over the same entries, so the
							// nth phone lines up with the nth name.
							for(int i=0;i<length;i++){
								JSONObject object = person_list.optJSONObject(i);
								person_phones.append(object.optString("person_phone")+"、");
							}
							
							tv_person_name.setText(person_names.substring(0, person_names.lastIndexOf("、")));
							tv_person_phone.setText(person_phones.substring(0, person_phones.lastIndexOf("、")));
							
						}
						tv_create_time.setText(resData.optString("createTime"));
						tv_finish_time.setText(resData.optString("finishTime"));
						tv_remark.setText(resData.optString("remark"));
						// The address is built from province, city, county and street address,
						// each passed through getStringNull and concatenated without separators.
						tv_address.setText(StringUtils.getStringNull(resData.optString("province"))
										   +StringUtils.getStringNull(resData.optString("city"))
										   +StringUtils.getStringNull(resData.optString("county"))
										   +StringUtils.getStringNull(resData.optString("address")));
						}else{
							NotifiUtils.showShortToast(getActivity(), "获取订单详细失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						NotifiUtils.showShortToast(getActivity(), "获取订单详细失败！");
					}
				}
			});
		}
	
	@Override
	public void onDestroyView() {
		// Detaches the cached layout from its old parent so the next onCreateView can return it
		// again.
		ViewGroup parent = (ViewGroup) mLayout.getParent();
		parent.removeView(mLayout);
		super.onDestroyView();
	}
}
