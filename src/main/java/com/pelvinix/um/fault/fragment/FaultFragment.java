/*
 * Fault-help screen with two pages under a sliding tab bar. onCreateView builds the pages, hands
 * them with their matching titles to a SlidingTabViewPagerAdapter, and then connects the tab bar
 * to the pager.
 */
package com.pelvinix.um.fault.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvinix.um.adapter.SlidingTabViewPagerAdapter;
import com.pelvinix.um.custom.widget.SlidingTabLayout;
import com.pelvinix.umserver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障求助：求助、我的提问两页
 */
public class FaultFragment extends Fragment {

	/**
	 * Titles pair with the pages by index, in the order the pages are added below.
	 */
	private String[] tabTitles = { "故障求助", "我的提问" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mLayout = inflater.inflate(R.layout.fragment_fault, container, false);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new SeekHelpFragment());
		fragments.add(new MineFragment());
		ViewPager mViewPager = (ViewPager) mLayout.findViewById(R.id.fault_viewpager);
		// A limit equal to the page count keeps both pages alive while switching between them.
		mViewPager.setOffscreenPageLimit(fragments.size());
		// The child fragment manager owns the pages, because they live inside this fragment.
		mViewPager.setAdapter(new SlidingTabViewPagerAdapter(getChildFragmentManager(), fragments, tabTitles));
		SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) mLayout.findViewById(R.id.fault_sliding_tabs);
		mSlidingTabLayout.setCustomTabView(R.layout.tab_viewpager_indicator, android.R.id.text1);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_of_default));
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setTextViewListener(true);
		// Must come last, because it reads the adapter and the tab settings above.
		mSlidingTabLayout.setViewPager(mViewPager);
		return mLayout;
	}
}
