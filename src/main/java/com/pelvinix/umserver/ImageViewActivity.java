/*
 * Shows a local image file full screen, reusing the shared title bar with its scan button hidden.
 * The delete button returns the image's id to the caller, and any other click just closes the
 * screen. If the file is missing or cannot be decoded, decodeFile returns null and the view stays
 * empty.
 */
package com.pelvinix.umserver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinix.um.data.Constants;

/**
 * 预览选好的本地图片（extra img 为文件路径，id 为图片序号），删除时以结果码 8 带回 id
 */
public class ImageViewActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		View mLayout = findViewById(R.id.relative_top);
		((TextView) mLayout.findViewById(R.id.tv_title)).setText("图片预览");
		mLayout.findViewById(R.id.btn_scan_code).setVisibility(View.INVISIBLE);
		mLayout.findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.del).setOnClickListener(this);
		((ImageView) findViewById(R.id.image)).setImageBitmap(
				BitmapFactory.decodeFile(getIntent().getStringExtra("img")));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.del) {
			Intent data = new Intent();
			// The id defaults to 0 when the caller sent none.
			data.putExtra("id", getIntent().getIntExtra("id", 0));
			setResult(Constants.BTN_DELETE, data);
		}
		// When no result was set, the caller receives RESULT_CANCELED.
		// overridePendingTransition(0, 0) closes the screen without an animation.
		finish();
		overridePendingTransition(0, 0);
	}
}
