/*
 * Home screen with a bottom tab bar built by hand. onCreate inflates one tab from each index of
 * the three parallel arrays. select, called for clicks and for new intents, swaps the fragments in
 * realtabcontent, each tagged by its tab index. The activity also sends an "order_id" extra once
 * as a broadcast, and routes activity results started by nested fragments back to the fragment
 * that asked.
 */
package com.pelvinix.umserver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinix.um.currentorder.fragment.CurrentOrderFragment;
import com.pelvinix.um.fault.fragment.FaultFragment;
import com.pelvinix.um.historicalorder.fragment.HistoricalOrderFragment;
import com.pelvinix.um.personal.fragment.PersonalCenterFragment;

/**
 * 底部四个标签：当前订单、历史订单、故障求助、个人中心，由 int 型 extra "index" 选定
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * The three arrays are read by the same index, so they must have the same length and order.
	 */
	private static final Class<?>[] TAB_FRAGMENTS = { CurrentOrderFragment.class,
			HistoricalOrderFragment.class, FaultFragment.class, PersonalCenterFragment.class };
	private static final int[] TAB_TEXTS = { R.string.current_order, R.string.historical_order,
			R.string.fault, R.string.personal_center };
	private static final int[] TAB_ICONS = { R.drawable.bottomnavigation_currentorder,
			R.drawable.bottomnavigation_historyorder, R.drawable.bottomnavigation_breakdown,
			R.drawable.bottomnavigation_pesonalcenter };

	// 嵌套的 Fragment（故障求助里的两页）发起的请求，结果要交回给它本身
	private Fragment resultFragment;
	private ViewGroup tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabs = (ViewGroup) findViewById(android.R.id.tabs);
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			View tab = getLayoutInflater().inflate(R.layout.tab_item, tabs, false);
			((ImageView) tab.findViewById(R.id.imageView1)).setImageResource(TAB_ICONS[i]);
			((TextView) tab.findViewById(R.id.textView1)).setText(TAB_TEXTS[i]);
			tab.setOnClickListener(this);
			tabs.addView(tab);
		}
		// An index outside 0..3 adds no fragment and selects no tab.
		select(getIntent().getIntExtra("index", 0));
	}

	// 已打开时（推送点开）由新的 Intent 选定标签
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets onResumeFragments read this intent's extras.
		setIntent(intent);
		select(intent.getIntExtra("index", 0));
	}

	@Override
	public void onClick(View tab) {
		// A tab's position among its siblings is its index, because onCreate adds the tabs in
		// array order.
		select(tabs.indexOfChild(tab));
	}

	// 标签页第一次显示时添加，之后 detach/attach（与 FragmentTabHost 相同）
	private void select(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			Fragment fragment = fm.findFragmentByTag(String.valueOf(i));
			tabs.getChildAt(i).setSelected(i == index);
			if (i != index) {
				if (fragment != null) {
					// Detach destroys the fragment's view but keeps the instance and its state for
					// the next attach.
					ft.detach(fragment);
				}
			} else if (fragment == null) {
				// The fragment is created only the first time, and the tag lets later calls find
				// it.
				ft.add(R.id.realtabcontent, Fragment.instantiate(this, TAB_FRAGMENTS[i].getName()), String.valueOf(i));
			} else {
				ft.attach(fragment);
			}
		}
		ft.commit();
		// Applies the transaction now instead of on a later pass of the main loop.
		fm.executePendingTransactions();
	}

	// 推送点开的订单：当前订单页显示后通知它刷新，停在这一单上
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		String orderId = getIntent().getStringExtra("order_id");
		if (orderId != null) {
			// The extra is removed before sending, so later resumes do not send the broadcast
			// again.
			getIntent().removeExtra("order_id");
			sendBroadcast(new Intent("com.pelvinix.um.currentorder.fragment").putExtra("order_id", orderId));
		}
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
		// Only nested fragments that expect a result take this path (-1 means no result). The
		// request code goes out unchanged, without the fragment index that the support library
		// packs into its upper 16 bits.
		if (fragment.getParentFragment() != null && requestCode != -1) {
			resultFragment = fragment;
			startActivityForResult(intent, requestCode);
		} else {
			super.startActivityFromFragment(fragment, intent, requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A code with nothing in its upper 16 bits came from the path above. Only one request is
		// tracked: a second request made before the result arrives replaces resultFragment.
		if (resultFragment != null && (requestCode >> 16) == 0) {
			Fragment fragment = resultFragment;
			// The field is cleared first, so a later result is not delivered to a stale fragment.
			resultFragment = null;
			fragment.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
