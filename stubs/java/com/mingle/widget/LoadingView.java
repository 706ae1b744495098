// Stand-in for the LoadingView widget library (not served by any registry): a spinner with the
// text given by the loadingText attribute, enough for the app's layouts to show a loading state.
package com.mingle.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvinix.umserver.R;

public class LoadingView extends LinearLayout {

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		TextView text = new TextView(context);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
		text.setText(array.getString(R.styleable.LoadingView_loadingText));
		array.recycle();
		addView(text);
	}
}
