/*
 * Shows one image: ImageLoaderUtils loads the URL from extra "imgUrl" into the layout's ImageView,
 * and tapping the image closes the screen without a transition animation.
 */
package com.pelvinix.umserver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelvinix.um.utils.ImageLoaderUtils;

/**
 * 查看大图：extra imgUrl，点击关闭
 */
public class SpaceImageDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		ImageView image = (ImageView) findViewById(R.id.image);
		ImageLoaderUtils.getInstance().loadImage(this, getIntent().getStringExtra("imgUrl"), image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}
}
