/*
 * Shows a web page: extra "title" fills the shared top bar, the bar's scan button is hidden, the
 * back button closes without animation, and extra "webUrl" is loaded into the WebView.
 */
package com.pelvinix.umserver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 网页：extra webUrl 为地址，title 为标题
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		View mLayout = findViewById(R.id.relative_top);
		((TextView) mLayout.findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		// INVISIBLE rather than GONE keeps the button's space, so the top bar's layout stays the
		// same as on the other screens.
		mLayout.findViewById(R.id.btn_scan_code).setVisibility(View.INVISIBLE);
		mLayout.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview_web);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("webUrl"));
	}
}
