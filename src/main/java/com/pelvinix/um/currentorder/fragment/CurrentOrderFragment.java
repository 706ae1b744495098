/*
 * Loads the stored user's current orders from the server through Repair and shows one ViewPager
 * page per order. The layout is inflated only once and cached in mLayout, but every onCreateView
 * registers the receiver and fetches the list again. getCurrentList parses the JSON reply into
 * CurrentOrder objects and writes them into the same list the adapter holds. It then notifies the
 * adapter and selects the page at mLocation. The receiver stores a target orderId before it
 * refetches, and onDestroyView unregisters it and detaches the cached layout so the next view
 * creation can reuse it.
 */
package com.pelvinix.um.currentorder.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.mingle.widget.LoadingView;
import com.pelvinix.um.adapter.BaseViewPagerAdapter;
import com.pelvinix.um.custom.widget.ZoomOutPageTransformer;
import com.pelvinix.um.data.Repair;
import com.pelvinix.um.data.model.CurrentOrder;
import com.pelvinix.um.data.model.OrderParts;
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
 * Shows the stored user's current orders as ViewPager pages. A broadcast on action
 * "com.pelvinix.um.currentorder.fragment" reloads the list and jumps to the order it names.
 */
public class CurrentOrderFragment extends Fragment implements View.OnClickListener {
    /**
     * Inflated once and kept after the view is destroyed; onDestroyView takes it out of its parent
     * so onCreateView can return it again.
     */
    private View mLayout;
    /**
     * User id read from SharedPreferences when the layout is first built; it is sent with every
     * list request.
     */
    private String person_id;

    private ViewPager mViewPager;
    /**
     * Order id from the latest broadcast, compared with each loaded order_id to choose the page to
     * show; it keeps its value across later reloads.
     */
    private String orderId = "";
    /**
     * The adapter holds this same list instance, so getCurrentList fills it in place and then
     * notifies the adapter.
     */
    private List<CurrentOrder> currentOrders;
    /**
     * Replaced by a new adapter when a successful reply has no orders.
     */
    private BaseViewPagerAdapter mAdapter;
    /**
     * Shown while a request is in flight; hidden after an error or after the reply is handled.
     */
    private LoadingView loading;
    /**
     * Page to select after a reload; it is reset to 0 before each parse, so an orderId that
     * matches no order falls back to the first page.
     */
    private int mLocation = 0;


    /**
     * The mLayout null check means inflating, reading the user id, initUI and creating the
     * receiver happen only on the first call; later calls reuse the cached layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (mLayout == null) {
            mLayout = inflater.inflate(R.layout.fragment_current_order,
                    container, false);
            person_id = SharedPreferencesUtil.getUserId(getActivity());
            initUI();
            myReceiver = new MyReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("com.pelvinix.um.currentorder.fragment");
        // This runs on every onCreateView and is paired with the unregister in onDestroyView.
        getActivity().registerReceiver(myReceiver, intentFilter);
        // Orders are refetched each time the view is created, not only the first time.
        initData();
        return mLayout;
    }

    /**
     * Connects the pager to an adapter over the still-empty currentOrders list; pages appear later
     * as getCurrentList fills that list.
     */
    private void initUI() {
        mViewPager = (ViewPager) mLayout.findViewById(R.id.current_order_viewpager);
        currentOrders = new ArrayList<>();

        // Called while the list is still empty, so the value passed is its initial size of 0.
        mViewPager.setOffscreenPageLimit(currentOrders.size());
        mAdapter = new BaseViewPagerAdapter(getActivity().getSupportFragmentManager(), currentOrders);
        mViewPager.setAdapter(mAdapter);
        // Passing true draws pages in reverse order while ZoomOutPageTransformer animates them
        // during scrolling.
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        loading = (LoadingView) mLayout.findViewById(R.id.loadingview);
        initListener();
    }

    private void initListener() {
    }

    private void initData() {
        getCurrentList();
    }

    /**
     * Both callbacks return early once getActivity() is null, so a reply that arrives after the
     * fragment has left its activity touches no UI.
     */
    private void getCurrentList() {
        loading.setVisibility(View.VISIBLE);
        Repair.getInstance().getCurrentList(getActivity(), person_id, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 页面已关闭（Fragment 已离开 Activity）时不再处理
                if (getActivity() == null) return;
                NotifiUtils.showShortToast(getActivity(), "网络异常，无法加载数据！");
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(String s) {
                Log.e("CurrentOrderFragment--getCurrentList", "" + s);
                if (getActivity() == null) return;
                try {
                    JSONObject obj = new JSONObject(s);
                    // Only a reply with success true changes the list; a false flag shows a
                    // failure toast and leaves the previous pages in place.
                    if (obj.optBoolean("success")) {
                        // Clearing happens after the JSON has parsed, so an unparseable reply
                        // throws before this point and the old pages remain.
                        currentOrders.clear();
                        mLocation = 0;
                        JSONArray list = obj.optJSONArray("resData");
                        int sum = list.length();
                        // A non-empty resData is parsed into orders; an empty one falls through to
                        // the no-orders branch.
                        if (sum > 0) {

                            for (int i = 0; i < sum; i++) {
                                JSONObject object = list.optJSONObject(i);
                                // optString gives an empty string for a missing key, so an absent
                                // field becomes an empty value instead of failing the parse.
                                String company_id = object.optString("company_id");
                                String remark = object.optString("remark");
                                String order_id = object.optString("order_id");
                                // Remember the page of the order named by the last broadcast
                                if (orderId.equals(order_id)) {
                                    // Example: if the broadcast named the order at index 2,
                                    // mLocation becomes 2 and the pager opens on the third page;
                                    // if two entries share that id, the later one wins.
                                    mLocation = i;
                                }
                                String qrcode_number = object.optString("qrcode_number");
                                String order_no = object.optString("order_no");
                                String contacts = object.optString("contacts");
                                String city = object.optString("city");
                                String createtime = object.optString("createtime");
                                String remark_user = object.optString("remark_user");
                                String workhours_price = object.optString("workhours_price");
                                String company_name = object.optString("company_name");
                                String expectdays = object.optString("expectdays");
                                String starFlag = object.optString("starFlag");
                                String province = object.optString("province");
                                String finishTime = object.optString("finishTime");
                                String user_id = object.optString("user_id");
                                String duties = object.optString("duties");
                                String duties_phone = object.optString("duties_phone");
                                String delflagdelflag = object.optString("delflagdelflag");
                                String img2 = object.optString("img2");
                                String img1 = object.optString("img1");
                                String tool_type1 = object.optString("tool_type1");
                                String paystate = object.optString("paystate");
                                String tool_type2 = object.optString("tool_type2");
                                String advance_payment = object.optString("advance_payment");
                                String maintenance_content = object.optString("maintenance_content");
                                String cometime = object.optString("cometime");
                                String fittings_price = object.optString("fittings_price");
                                String total_price = object.optString("total_price");
                                String order_status = object.optString("order_status");
                                String tool_model = object.optString("tool_model");
                                String tool_brand = object.optString("tool_brand");
                                String tool_source = object.optString("tool_source");
                                String flag = object.optString("flag");
                                String county = object.optString("county");
                                String address = object.optString("address");
                                String img3 = object.optString("img3");
                                String order_level = object.optString("order_level");

                                // Each order gets its own parts list, which stays empty when
                                // part_list has no entries.
                                List<OrderParts> parts = new ArrayList<>();
                                JSONArray part_list = object.optJSONArray("part_list");
                                int partNum = part_list.length();
                                // The header row is added only when at least one part exists; two
                                // parts give three rows, the header plus two.
                                if (partNum > 0) {
                                    for (int j = 0; j < partNum; j++) {
                                        // Header row for the parts table
                                        if (j == 0) {
                                            parts.add(new OrderParts("", "", "品牌", "型号", "数量", "单价（元）"));
                                        }
                                        JSONObject part = part_list.optJSONObject(j);
                                        parts.add(new OrderParts(
                                                part.optString("parts_id")
                                                , part.optString("order_id")
                                                , part.optString("parts_brand")
                                                , part.optString("parts_type")
                                                , part.optString("parts_count")
                                                , part.optString("parts_price")));
                                    }
                                }

                                // Arguments must follow CurrentOrder's constructor order, which
                                // differs from the read order here: img1 to img3 and parts come
                                // last.
                                currentOrders.add(new CurrentOrder(
                                        company_id, remark, order_id, qrcode_number, order_no, contacts, city
                                        , createtime, remark_user, workhours_price, company_name, expectdays
                                        , starFlag, province, finishTime, user_id, duties, duties_phone
                                        , delflagdelflag, tool_type1, paystate, tool_type2, advance_payment
                                        , maintenance_content, cometime, fittings_price, total_price
                                        , order_status, tool_model, tool_brand, tool_source, flag, county
                                        , address, order_level, img1, img2, img3, parts
                                ));
                            }
                            // The adapter is notified before the pager moves to mLocation, so the
                            // target page exists when it is selected.
                            mAdapter.notifyDataSetChanged();
                            mViewPager.setCurrentItem(mLocation);
                        } else {
                            // With no orders, the cleared list goes into a fresh adapter that is
                            // set on the pager, and a no-orders toast is shown.
                            mAdapter = new BaseViewPagerAdapter(getActivity().getSupportFragmentManager(), currentOrders);
                            mViewPager.setAdapter(mAdapter);
                            NotifiUtils.showShortToast(getActivity(), "没有任何订单！");
                        }
                    } else {
                        NotifiUtils.showShortToast(getActivity(), "获取订单失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success, a false success flag and a parse error alike.
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Unregisters the receiver registered in onCreateView, then detaches the cached layout,
     * because a view can have only one parent and the next onCreateView returns it again.
     */
    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(myReceiver);
        ViewGroup parent = (ViewGroup) mLayout.getParent();
        parent.removeView(mLayout);
        super.onDestroyView();
    }


    @Override
    public void onDetach() {
        // super.onDetach runs first; the reflection failures caught below are only printed.
        super.onDetach();
        // Reset the support library's child fragment manager so a re-attach starts clean
        try {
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

    /**
     * Created once together with the layout, then registered and unregistered with each view
     * lifecycle.
     */
    private MyReceiver myReceiver;

    /**
     * An inner class, so it writes the fragment's orderId and calls getCurrentList directly.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The target is stored before the refetch so that the parse loop can find its index.
            orderId = intent.getStringExtra("order_id");
            Log.e("MyReceiver--order_id", orderId);
            getCurrentList();
        }
    }
}
