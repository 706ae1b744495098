package com.pelvinix.umserver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinix.um.currentorder.fragment.CurrentOrderFragment;
import com.pelvinix.um.fault.fragment.FaultFragment;
import com.pelvinix.um.historicalorder.fragment.HistoricalOrderFragment;
import com.pelvinix.um.personal.fragment.PersonalCenterFragment;

/**
 * 底部四个标签：当前订单、历史订单、故障求助、个人中心，由 int 型 extra "index" 选定
 */
public class MainActivity extends FragmentActivity {

	private static final Class<?>[] TAB_FRAGMENTS = { CurrentOrderFragment.class,
			HistoricalOrderFragment.class, FaultFragment.class, PersonalCenterFragment.class };
	private static final int[] TAB_TEXTS = { R.string.current_order, R.string.historical_order,
			R.string.fault, R.string.personal_center };
	private static final int[] TAB_ICONS = { R.drawable.bottomnavigation_currentorder,
			R.drawable.bottomnavigation_historyorder, R.drawable.bottomnavigation_breakdown,
			R.drawable.bottomnavigation_pesonalcenter };

	// 嵌套的 Fragment（故障求助里的两页）发起的请求，结果要交回给它本身
	private Fragment resultFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			View tab = getLayoutInflater().inflate(R.layout.tab_item, null);
			((ImageView) tab.findViewById(R.id.imageView1)).setImageResource(TAB_ICONS[i]);
			((TextView) tab.findViewById(R.id.textView1)).setText(TAB_TEXTS[i]);
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(tab), TAB_FRAGMENTS[i], null);
		}
		tabHost.setCurrentTab(getIntent().getIntExtra("index", 0));
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
		if (fragment.getParentFragment() != null && requestCode != -1) {
			resultFragment = fragment;
			startActivityForResult(intent, requestCode);
		} else {
			super.startActivityFromFragment(fragment, intent, requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultFragment != null && (requestCode >> 16) == 0) {
			Fragment fragment = resultFragment;
			resultFragment = null;
			fragment.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
