/*
 * Pager adapter over a fixed list of fragments with a parallel array of titles. Index i gives both
 * the page and its tab title, so titles needs at least as many entries as fragments.
 */
package com.pelvinix.um.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标签标题的 ViewPager 适配器
 */
public class SlidingTabViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private String[] titles;

	public SlidingTabViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// SlidingTabLayout.setViewPager reads this to label each tab.
		return titles[position];
	}
}
