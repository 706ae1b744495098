/*
 * One banner page that loads the image named by its "imgUrl" argument into its ImageView through
 * ImageLoaderUtils.
 */
package com.pelvinix.um.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvinix.um.utils.ImageLoaderUtils;
import com.pelvinix.umserver.R;

/**
 * 首页广告栏的一页：参数 position、imgUrl
 */
public class BannerItemFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mLayout = inflater.inflate(R.layout.header_banner_item, container, false);
		ImageView img = (ImageView) mLayout.findViewById(R.id.img_banner_item);
		// Needs an arguments Bundle; a fragment created without one gets null here and the call
		// throws.
		ImageLoaderUtils.getInstance().loadImage(getActivity(), getArguments().getString("imgUrl"), img);
		return mLayout;
	}
}
