/*
 * Shows the signed-in user's history orders in a paged list that can be pulled down to refresh or
 * pulled up to load more, and opens a detail screen for a tapped row. The view is inflated once
 * and cached in mLayout, yet each onCreateView resets to page 1 and reloads. getOldList fetches
 * one page of count rows for person_id, appends the parsed HistoryOrder objects to the list the
 * adapter wraps, and advances pages after a non-empty result. Its type argument tells the callback
 * which pull indicator to finish: "1" after refresh, "0" after load-more, empty for the first
 * load.
 */
package com.pelvinix.um.historicalorder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.mingle.widget.LoadingView;
import com.pelvinix.um.adapter.MyHistoryOrderAdapter;
import com.pelvinix.um.custom.widget.PullToRefreshLayout;
import com.pelvinix.um.data.Repair;
import com.pelvinix.um.data.model.HistoryOrder;
import com.pelvinix.um.historicalorder.activity.HistoryDetailActivity;
import com.pelvinix.um.utils.NotifiUtils;
import com.pelvinix.um.utils.SharedPreferencesUtil;
import com.pelvinix.um.utils.web.VolleyListener;
import com.pelvinix.umserver.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalOrderFragment extends Fragment implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener {
	
	/**
	 * Inflated once and kept across view re-creation; onDestroyView detaches it from its old
	 * parent so it can be returned again.
	 */
	private View mLayout;
	
	//刷新
	private PullToRefreshLayout pullToRefreshLayout;
	private ListView mListView;
	private MyHistoryOrderAdapter mAdapter;
    /**
     * The same list instance the adapter was built with, so it is only cleared and appended to,
     * never replaced, and each change is followed by notifyDataSetChanged.
     */
    private List<HistoryOrder> historyOrders;
    private LoadingView loading;
    
    /**
     * User id read from shared preferences once, when the layout is first inflated.
     */
    private String person_id;
    
    //默认为第1页，每页数量为10条
  	private int pages=1;  
  	private int count=10;  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// True only on first creation; later calls reuse the cached layout and its widgets.
		if ( null == mLayout) {
			mLayout = inflater.inflate(R.layout.fragment_history_order, container, false);
			person_id = SharedPreferencesUtil.getUserId(getActivity());
			initUI();
		}
		// Outside the null check, so every time the view is recreated the list is emptied and page
		// 1 is loaded again with the spinner shown.
		initData();
		return mLayout;
	}


	private void initUI() {
		//刷新
		pullToRefreshLayout = ((PullToRefreshLayout) mLayout.findViewById(R.id.refresh_view));
		pullToRefreshLayout.setOnRefreshListener(this);
		
		mListView = (ListView) mLayout.findViewById(R.id.listview_history_order);
		
		historyOrders = new ArrayList<HistoryOrder>();
		mAdapter = new MyHistoryOrderAdapter(getActivity(), historyOrders);
		mListView.setAdapter(mAdapter);
		
		loading = (LoadingView) mLayout.findViewById(R.id.loadingview);
		
		initListener();
	}

	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's order is passed under key "historyOrder", the same key the
				// detail fragments read from their arguments.
				HistoryOrder historyOrder = mAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), HistoryDetailActivity.class);
				intent.putExtra("historyOrder", historyOrder);
				startActivity(intent);
			}
		});
	}
	

	private void initData() {
		pages=1;
		historyOrders.clear();
		mAdapter.notifyDataSetChanged();
		loading.setVisibility(View.VISIBLE);
		// An empty type matches neither "1" nor "0" in the callback, so only the loading view is
		// hidden and no pull indicator is finished.
		getOldList("");
	}
	
	/**
	 * 获取历史订单数据
	 */
	private void getOldList(final String type){
		// pages and count are read when the request is built; for example, after a first load of
		// 10 rows pages is 2, so the next load-more asks for page 2 with 10 rows.
		Repair.getInstance().getOldList(getActivity(),person_id,pages,count, new VolleyListener() {
			@Override
			public void onResponse(String response) {
				Log.e("HistoricalOrderFragment--getOldList", response+"");
				try {
					JSONObject json = new JSONObject(response);
					boolean success = json.optBoolean("success");
					if(success){
						JSONObject  resData = json.optJSONObject("resData");
						JSONArray list = resData.optJSONArray("list");
						int length = list.length();
						
						// An empty page leaves pages unchanged, so pulling up again asks for the
						// same page.
						if(length>0){
							for(int i=0;i<length;i++){
								JSONObject history_repair = list.optJSONObject(i);
								String order_id = history_repair.optString("order_id");
								String order_no = history_repair.optString("order_no");
								String company_name = history_repair.optString("company_name");
								String qrcode_number = history_repair.optString("qrcode_number");
								String tool_source = history_repair.optString("tool_source");
								String tool_brand = history_repair.optString("tool_brand");
								String tool_model = history_repair.optString("tool_model");
								String tool_type1 = history_repair.optString("tool_type1");
								String cometime = history_repair.optString("cometime");
								String order_level = history_repair.optString("order_level");
								String img1 = history_repair.optString("img1");
								String img2 = history_repair.optString("img2");
								String img3 = history_repair.optString("img3");
								String maintenance_content = history_repair.optString("maintenance_content");
								String createtime = history_repair.optString("createtime");
								String finishTime = history_repair.optString("finishTime");
								
								HistoryOrder historyOrder = new HistoryOrder(order_id, order_no, company_name, qrcode_number, tool_source, tool_brand, tool_model, tool_type1, cometime, order_level, img1, img2, img3, maintenance_content, createtime,finishTime);
								historyOrders.add(historyOrder);
							}
							mAdapter.notifyDataSetChanged();
							pages++;
						}else{
							// On page 1 an empty list just leaves the list empty; only a later
							// page reports that nothing more exists.
							if(pages!=1){
								NotifiUtils.showShortToast(getActivity(), "没有更多数据！");
							}
						}
					}else{
						NotifiUtils.showShortToast(getActivity(), "没有加载到数据！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					NotifiUtils.showShortToast(getActivity(), "没有加载到数据！");
				}
				// These sit outside the try, so a failed or malformed response also finishes the
				// pull indicator and hides the spinner.
				if("1".equals(type)){
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
				if("0".equals(type)){
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
				loading.setVisibility(View.GONE);
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure finishes the pending indicator with the same SUCCEED status as
				// a normal response, and the list keeps the rows it already had.
				NotifiUtils.showShortToast(getActivity(), "网络异常，无法加载数据！");
				if("1".equals(type)){
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				}
				if("0".equals(type)){
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
				loading.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		// The cached layout is removed from its container here because Android will not add a view
		// that still has a parent when onCreateView returns it again.
		ViewGroup parent = (ViewGroup) mLayout.getParent();
		parent.removeView(mLayout);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private child fragment manager field by reflection
			// once detached; a reflection failure is only printed, and detaching still completes.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}


	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Refresh restarts at page 1 and empties the list before the request, so the reply
		// replaces the shown rows rather than being appended to them.
		pages=1;
        historyOrders.clear();
        mAdapter.notifyDataSetChanged();
        getOldList("1");
	}


	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Load-more keeps the current rows and pages, so the reply is appended after them.
		getOldList("0");
	}
}
