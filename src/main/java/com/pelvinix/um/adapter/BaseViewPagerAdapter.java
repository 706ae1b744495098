/*
 * Feeds a ViewPager one CurrentOrderDetailFragment per CurrentOrder, handing each order to its
 * fragment through a Bundle argument under the key "currentOrder"; the page count is the list
 * size.
 */
package com.pelvinix.um.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvinix.um.currentorder.fragment.CurrentOrderDetailFragment;
import com.pelvinix.um.data.model.CurrentOrder;

import java.util.List;

/**
 * 工单详情ViewPager适配器
 * 
 */
public class BaseViewPagerAdapter extends FragmentPagerAdapter {

	private List<CurrentOrder> currentOrders;

	public BaseViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public BaseViewPagerAdapter(FragmentManager fm,
			List<CurrentOrder> currentOrders) {
		super(fm);
		this.currentOrders = currentOrders;
	}

	@Override
	public int getCount() {
		return currentOrders.size();
	}

	@Override
	public Fragment getItem(int location) {
	    // The order is stored as a Serializable argument, so the fragment reads it back under the
	    // same key, and arguments survive fragment re-creation where constructor fields would not.
	    CurrentOrder currentOrder = currentOrders.get(location);
	    
			CurrentOrderDetailFragment fragment = new CurrentOrderDetailFragment();
			Bundle args = new Bundle();
			args.putSerializable("currentOrder", currentOrder);
			fragment.setArguments(args);
			return fragment;
	}
	
	@Override
  public int getItemPosition(Object object) {
	  return super.getItemPosition(object);
  }
}
