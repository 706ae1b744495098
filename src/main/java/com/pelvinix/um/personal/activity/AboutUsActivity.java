/*
 * Shows a static about-us screen: onCreate inflates the layout, sets the title in the shared top
 * bar, wires the bar's back button to close the screen and hides the bar's scan button.
 */
package com.pelvinix.um.personal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvinix.umserver.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {

	private View mLayout;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		mLayout = findViewById(R.id.relative_top);
		mTitle = (TextView) mLayout.findViewById(R.id.tv_title);
		mTitle.setText("关于我们");
		mLayout.findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AboutUsActivity.this.finish();
						// Passing 0 and 0 turns off the exit animation, so the screen closes
						// without a transition.
						overridePendingTransition(0, 0);
					}
				});

		mLayout.findViewById(R.id.btn_scan_code).setVisibility(View.INVISIBLE);
	}

}
