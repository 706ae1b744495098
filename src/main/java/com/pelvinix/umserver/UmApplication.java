/*
 * Initializes the global ImageLoader with default settings once, when the process starts, so later
 * ImageLoaderUtils calls find it configured.
 */
package com.pelvinix.umserver;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用启动时初始化 ImageLoader（ImageLoaderUtils 要用）
 */
public class UmApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
