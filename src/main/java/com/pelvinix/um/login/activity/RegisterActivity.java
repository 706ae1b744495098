/*
 * Hosts a three-step registration flow as fragments inside a NoRightScrollViewPager, with a
 * SlidingTabLayout showing one title per step. The fragments drive the flow through this
 * activity's public methods. setPhoneNum hands the phone number to the second fragment and asks it
 * to request an SMS code. setSmsCode hands the phone number and the code to the third fragment.
 * setCurrentItem and setNoScroll move between pages and change the swipe limits. These methods use
 * fields set in initUI, so they only work after onCreate.
 */
package com.pelvinix.um.login.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.pelvinix.um.adapter.SlidingTabViewPagerAdapter;
import com.pelvinix.um.custom.widget.NoRightScrollViewPager;
import com.pelvinix.um.custom.widget.SlidingTabLayout;
import com.pelvinix.um.login.fragment.RegisterFirstFragment;
import com.pelvinix.um.login.fragment.RegisterSecondFragment;
import com.pelvinix.um.login.fragment.RegisterThirdFragment;
import com.pelvinix.umserver.R;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends FragmentActivity implements View.OnClickListener {
	private RegisterFirstFragment fragment1;
	private RegisterSecondFragment fragment2;
	private RegisterThirdFragment fragment3;
	private SlidingTabLayout mSlidingTabLayout;
	private NoRightScrollViewPager mViewPager;
	private List<Fragment> fragments;
	private SlidingTabViewPagerAdapter mAdapter;
	private View mLayout;
	private TextView mTitle;
	/**
	 * There is one title per fragment, in the same order as the fragments list. The adapter pairs
	 * titles and fragments by index.
	 */
	private String[] tabTitles = new String[] { "1 输入手机号", ">2 输入验证码", ">3 设置密码" };
	// 进入页面时是否可左右切换Fragment
	private int noRightScroll = 0;
	private int noLeftScroll = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initUI();
	}

	private void initUI() {
		mLayout = findViewById(R.id.relative_top);
		mTitle = (TextView) mLayout.findViewById(R.id.tv_title);
		mTitle.setText("注册");
		mLayout.findViewById(R.id.btn_scan_code).setVisibility(View.INVISIBLE);

		mViewPager = (NoRightScrollViewPager) findViewById(R.id.register_viewpager);
		fragments = new ArrayList<Fragment>();
		fragment1 = new RegisterFirstFragment();
		fragment2 = new RegisterSecondFragment();
		fragment3 = new RegisterThirdFragment();
		fragments.add(fragment1);
		fragments.add(fragment2);
		fragments.add(fragment3);
		// A limit equal to the page count (3) keeps every page alive. As a result, fragment2 and
		// fragment3 stay attached whichever page is showing when the setters below forward data to
		// them.
		mViewPager.setOffscreenPageLimit(fragments.size());
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.register_sliding_tabs);
		mSlidingTabLayout.setCustomTabView(R.layout.tab_register_indicator, android.R.id.text1);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_of_transparent));
		mSlidingTabLayout.setDistributeEvenly(true);
		// The adapter receives the fragments and the titles together, so both arrays must stay the
		// same length.
		mSlidingTabLayout.setTextViewListener(false);
		mAdapter = new SlidingTabViewPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
		mViewPager.setAdapter(mAdapter);
		mSlidingTabLayout.setViewPager(mViewPager);
		mViewPager.setNoScroll(noRightScroll, noLeftScroll);
		initListener();
	}

	private void initListener() {
		mLayout.findViewById(R.id.btn_back).setOnClickListener(this);
		if (mSlidingTabLayout != null) {
			mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}

	/**
	 * viewpager是否可以向左或向右滑动
	 * 
	 * @param noRight
	 *            是否可以向右（向前）
	 * @param noLeft
	 *            是否可以向左（向后）
	 */
	public void setNoScroll(int noRight, int noLeft) {
		// Lets fragments replace the starting 0, 0 swipe limits that initUI set on the pager.
		mViewPager.setNoScroll(noRight, noLeft);
	}

	/**
	 * 跳转到某个Fragment
	 * 
	 * @param currentItem
	 *            当前fragment的下标
	 */
	public void setCurrentItem(int currentItem) {
		// Takes the index in fragments order: 0 for the phone step, 1 for the code step, 2 for the
		// password step.
		mViewPager.setCurrentItem(currentItem);
	}

	/**
	 * 传入手机号并获取短信验证码
	 * 
	 * @param phoneNum
	 */
	public void setPhoneNum(String phoneNum) {
		if (fragment2 != null) {
			// The phone number must be set before getSMSCode runs, so the request uses the number
			// just passed in.
			fragment2.setPhoneNum(phoneNum);
			fragment2.getSMSCode();
		}
	}

	/**
	 * 传入手机号和短信验证码
	 * 
	 * @param phoneNum
	 * @param smsCode
	 */
	public void setSmsCode(String phoneNum, String smsCode) {
		// The null checks only matter if this is called before initUI. After onCreate, both
		// fragment fields are always set.
		if (fragment3 != null) {
			fragment3.setPhoneNum(phoneNum);
			fragment3.setSmsCode(smsCode);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Closes the registration flow with no exit animation and returns to the previous
			// screen.
			finish();
			overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
	}

}
