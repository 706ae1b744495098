/*
 * Shows one historical order as two swipeable tabs, a timeline and a detail list. The HistoryOrder
 * comes from the intent extra "historyOrder" and is handed to both fragments through their
 * arguments. SlidingTabLayout draws the tab strip and follows the ViewPager, whose pages come from
 * SlidingTabViewPagerAdapter.
 */
package com.pelvinix.um.historicalorder.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.pelvinix.um.adapter.SlidingTabViewPagerAdapter;
import com.pelvinix.um.custom.widget.SlidingTabLayout;
import com.pelvinix.um.data.model.HistoryOrder;
import com.pelvinix.um.historicalorder.fragment.OrderDetailFragment;
import com.pelvinix.um.historicalorder.fragment.TimeAxisFragment;
import com.pelvinix.umserver.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryDetailActivity extends FragmentActivity implements View.OnClickListener {

	private View mLayout;
	private TextView mTitle;
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	private List<Fragment> fragments;
	private Fragment timeAxisFragment;
	private Fragment orderDetailFragment;
	/**
	 * Index-matched to the fragments list: the timeline is tab 0 and the detail list is tab 1.
	 */
	private String[] tabTitles = { "时间轴", "详情列表" };
	private SlidingTabViewPagerAdapter mAdapter;
	private HistoryOrder historyOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_detail);
		// Passed on unchanged. If the extra is missing, both fragments receive null under
		// "historyOrder".
		historyOrder = (HistoryOrder) getIntent().getSerializableExtra("historyOrder");
		initUI();
	}
	
	private void initUI(){
		mLayout = findViewById(R.id.relative_top);
		mTitle = (TextView)mLayout.findViewById(R.id.tv_title);
		mTitle.setText("历史订单");
		mLayout.findViewById(R.id.btn_scan_code).setVisibility(View.INVISIBLE);
		mViewPager = (ViewPager) findViewById(R.id.history_detail_viewpager);

		fragments= new ArrayList<Fragment>();
		timeAxisFragment = new TimeAxisFragment();
		orderDetailFragment = new OrderDetailFragment();
		
		// One Bundle instance is given to both fragments, so each sees the same "historyOrder"
		// entry.
		Bundle bundle  = new Bundle();
		bundle.putSerializable("historyOrder", historyOrder);
		timeAxisFragment.setArguments(bundle);
		orderDetailFragment.setArguments(bundle);
		
		fragments.add(timeAxisFragment);
		fragments.add(orderDetailFragment);

		// A limit of 2 is at least the page count, so the ViewPager keeps both fragments alive
		// while swiping between them.
		mViewPager.setOffscreenPageLimit(fragments.size());

		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.history_detail_sliding_tabs);
		mSlidingTabLayout.setCustomTabView(R.layout.tab_viewpager_indicator,
				android.R.id.text1);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_of_default));
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setTextViewListener(true);
		mAdapter = new SlidingTabViewPagerAdapter(getSupportFragmentManager(), fragments,
				tabTitles);
		
		mViewPager.setAdapter(mAdapter);
		mSlidingTabLayout.setViewPager(mViewPager);
		setListener();
	}
	
	private void setListener(){
		mLayout.findViewById(R.id.btn_back).setOnClickListener(this);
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
			// Called right after finish so the activity closes with no exit animation.
			overridePendingTransition(0, 0);
			break;
		}
	}

}
