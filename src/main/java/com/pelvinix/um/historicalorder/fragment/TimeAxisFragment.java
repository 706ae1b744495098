/*
 * Lists the status history of one order as a timeline. It requests the same order info as the
 * detail view, using the id in the passed HistoryOrder, turns each entry of order_state_list into
 * a TimeAxis row and shows the rows through TimeAxisAdapter. The request runs once, when the
 * layout is first inflated, so the list is filled only that one time.
 */
package com.pelvinix.um.historicalorder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.pelvinix.um.adapter.TimeAxisAdapter;
import com.pelvinix.um.data.Order;
import com.pelvinix.um.data.model.HistoryOrder;
import com.pelvinix.um.data.model.TimeAxis;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.web.VolleyListener;
import com.pelvinix.umserver.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeAxisFragment extends Fragment {
	
	private View mLayout;
	private HistoryOrder historyOrder;
	
	private ListView mListView;
	private TimeAxisAdapter mAdapter;
    /**
     * The adapter holds this same list, so rows are added to it in place and then announced with
     * notifyDataSetChanged.
     */
    private List<TimeAxis> timeAxis;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if ( null == mLayout) {
			mLayout = inflater.inflate(R.layout.fragment_time_axis, container, false);
			// Read under key "historyOrder"; getInfo needs it for the order id, so the arguments
			// must carry it.
			historyOrder = (HistoryOrder) getArguments().getSerializable("historyOrder");
			
			initUI();
			initData();
		}
		return mLayout;
	}


	private void initUI() {
		mListView = (ListView) mLayout.findViewById(R.id.listview_time_axis);
		
		timeAxis = new ArrayList<TimeAxis>();
		mAdapter = new TimeAxisAdapter(getActivity(), timeAxis);
		mListView.setAdapter(mAdapter);
		
		initListener();
	}

	private void initListener() {
	}
	

	private void initData() {
		getInfo();
	}
	
	/**
	 * 获取订单状态记录
	 */
	private void getInfo(){
		Order.getInstance().getInfo(getActivity(), historyOrder.getOrder_id(), new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				NotifiUtils.showShortToast(getActivity(), "网络异常，获取数据失败！");
			}

			@Override
			public void onResponse(String response) {
				Log.e("TimeAxisFragment--getInfo", response+"");
				try {
					JSONObject json = new JSONObject(response);
					boolean success = json.optBoolean("success");
					if(success){
						JSONObject resData = json.optJSONObject("resData");
						JSONArray order_state_list = resData.optJSONArray("order_state_list");
						// A missing order_state_list counts as empty: no rows are added, but the
						// adapter is still notified.
						int length = order_state_list == null ? 0 : order_state_list.length();
						// Entries become rows in the order the server lists them, with no sorting
						// by flow_date.
						for(int i=0;i<length;i++){
							JSONObject object = order_state_list.optJSONObject(i);
							String flow_state = object.optString("flow_state");
							String flow_date = object.optString("flow_date");
							String from_type = object.optString("from_type");
							
							timeAxis.add(new TimeAxis(flow_state, flow_date, from_type));
						}
						mAdapter.notifyDataSetChanged();
						
					} else {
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
