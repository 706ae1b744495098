/*
 * Loads the fault reports of the user whose id SharedPreferencesUtil returns, one page at a time
 * from MyFault, and appends the parsed rows to myFaults, which backs mAdapter. initData and
 * MyReceiver reset to page 1, clear the list, show the loading view and fetch. onRefresh does the
 * same reset but leaves the loading view alone. onLoadMore fetches the current page without
 * clearing. getList takes a type flag: "1" for refresh, "0" for load more, "" otherwise. The
 * callback uses it to decide which pull-to-refresh indicator to finish. Tapping a row opens
 * ChatActivity with that row's MyFaults object.
 */
package com.pelvinix.um.fault.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.pelvinix.um.adapter.MyFaultAdapter;
import com.pelvinix.um.custom.widget.PullToRefreshLayout;
import com.pelvinix.um.data.MyFault;
import com.pelvinix.um.data.model.MyFaults;
import com.pelvinix.um.fault.activity.ChatActivity;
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

/**
 * Lists the current user's fault reports, 10 per page, and reloads them on pull-to-refresh, on
 * load-more and on the "com.pelvinix.um.fault.fragment" broadcast.
 */
public class MineFragment extends Fragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

	private View mLayout;
	private ListView mListView;
	private MyFaultAdapter mAdapter;
	/**
	 * Rows shown by mAdapter. Every add or clear here is followed by notifyDataSetChanged so the
	 * ListView matches.
	 */
	private List<MyFaults> myFaults;
	private MyReceiver myReceiver;
	private PullToRefreshLayout pullToRefreshLayout;
	private LoadingView loading;
	/**
	 * Next page to request, 1-based. It goes up only after a page arrives with at least one row,
	 * so an empty or failed page is asked for again on the next load-more.
	 */
	private int pages =1;
	/**
	 * Page size sent with every request.
	 */
	private int count=10;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is kept across view recreation, so views, list and adapter are built
		// only once. initData below still runs every time and reloads from page 1.
		if(mLayout==null){
			mLayout = inflater.inflate(R.layout.fragment_my_fault, container, false);
			initUI();
		}
		
		initData();
		
		//接收通知
		myReceiver = new MyReceiver();     
        IntentFilter intentFilter=new IntentFilter("com.pelvinix.um.fault.fragment"); 
        // Registered on every onCreateView and unregistered in onDestroyView, so the two calls
        // stay paired.
        getActivity().registerReceiver(myReceiver, intentFilter);
		
		return mLayout;
	}
	
	private void initUI(){
		pullToRefreshLayout = (PullToRefreshLayout)mLayout.findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		mListView = (ListView)mLayout.findViewById(R.id.listview_my_fault);
		myFaults = new ArrayList<MyFaults>();
		mAdapter = new MyFaultAdapter(getActivity(), myFaults);
		mListView.setAdapter(mAdapter);
		loading = (LoadingView) mLayout.findViewById(R.id.loadingview);
		initListener();
	}
	
	public void initData(){
		pages =1;
		myFaults.clear();
		mAdapter.notifyDataSetChanged();
		loading.setVisibility(View.VISIBLE);
		getList("");
	}
	
	private void initListener(){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// putExtra with a MyFaults value only compiles if the type is Serializable or
				// Parcelable.
				MyFaults myFault = mAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("myFault", myFault);
				startActivity(intent);
			}
			
		});
	}

	/**
	 * Example: pages=1 and 10 rows come back, so the adapter is refreshed and pages becomes 2. A
	 * later load-more that returns an empty list then shows the "no more data" toast, because
	 * pages is 2.
	 */
	private void getList(final String type){
		MyFault.getInstance().getList(getActivity(), SharedPreferencesUtil.getUserId(getActivity()),pages,count,new VolleyListener() {
			
			@Override
			public void onResponse(String result) {
				Log.e("MineFragment--getList", ""+result);
				try {
					JSONObject obj = new JSONObject(result);
					boolean success = obj.optBoolean("success");
					if(success){
						// Only the "list" array inside "resData" is read. Missing string fields
						// become "" through optString, and a missing state becomes 0.
						JSONObject resData = obj.optJSONObject("resData");
						JSONArray list = resData.optJSONArray("list");
						int length = list.length();
						if(length>0){
							for(int i=0;i<length;i++){
								JSONObject item = list.getJSONObject(i);
								String tool_source = item.optString("tool_source");
								String tool_brand = item.optString("tool_brand");
								String tool_model = item.optString("tool_model");
								String tool_type1 = item.optString("tool_type1");
								String problem_type = item.optString("problem_type");
								String consult_desc = item.optString("consult_desc");
								int state = item.optInt("state");
								String createtime = item.optString("createTime");
								String consult_id = item.optString("consult_id");
								String img1 = item.optString("img1");
								String img2 = item.optString("img2");
								String img3 = item.optString("img3");
								MyFaults faults = new MyFaults(tool_source, tool_brand, tool_model,
										tool_type1, problem_type, consult_desc, state, createtime,consult_id,img1,img2,img3);
								myFaults.add(faults);
							}
							mAdapter.notifyDataSetChanged();
							pages++;
						}else{
							// An empty first page shows an empty list with no toast. Only later
							// pages report that the data is exhausted.
							if(pages!=1){
								NotifiUtils.showShortToast(getActivity(), "没有更多数据！");
							}
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Finished and hidden on success, on success=false and after a JSONException alike.
				if("1".equals(type))
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				if("0".equals(type))
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				loading.setVisibility(View.GONE);
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				NotifiUtils.showShortToast(getActivity(), "网络异常，无法加载数据！");
				if("1".equals(type))
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				if("0".equals(type))
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				loading.setVisibility(View.GONE);
			}
			
		});
	}
	
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(myReceiver);
		// The cached mLayout is removed from its parent here so that onCreateView can return the
		// same View again. A View cannot be added to a second parent while it still has one.
		ViewGroup parent = (ViewGroup) mLayout.getParent();
		parent.removeView(mLayout);
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() { 
		super.onDetach();
		try {
			//添加到support包中的fragment中的bug解决补丁。
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");     
            childFragmentManager.setAccessible(true);     
            // Reflection failures are only logged, so detach finishes normally even if the field
            // is absent or inaccessible.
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
		switch(v.getId()){
		
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Resets like initData but keeps the loading view hidden. The pull-to-refresh header is
		// closed by getList through type "1".
		pages =1;
		myFaults.clear();
		mAdapter.notifyDataSetChanged();
		getList("1");
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Requests whatever page pages points to. After a successful fetch that is already the
		// next page.
		getList("0");
	}
	
	class MyReceiver extends BroadcastReceiver {  
		  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	// Any broadcast with the registered action clears the list and reloads from page 1,
        	// with the loading view shown.
        	pages =1;
    		myFaults.clear();
    		mAdapter.notifyDataSetChanged();
    		loading.setVisibility(View.VISIBLE);
    		getList("");
        }  
    } 

}
