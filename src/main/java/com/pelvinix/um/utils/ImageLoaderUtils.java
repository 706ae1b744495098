/*
 * Wraps the shared Universal Image Loader instance in an eagerly created singleton that builds one
 * set of display options. Those options turn on in-memory and on-disk caching and EXIF-aware
 * decoding, and set placeholder drawables for the loading, empty-URI and failure cases. Callers
 * can bind a URL to an ImageView asynchronously with those options, fetch a bitmap synchronously,
 * or clear the disk cache.
 */
package com.pelvinix.um.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvinix.umserver.R;

public final class ImageLoaderUtils {
    /**
     * Created during class initialization, so the constructor fills the static options before
     * getInstance can return the instance.
     */
    private static ImageLoaderUtils mInstance = new ImageLoaderUtils();
    public static ImageLoaderUtils getInstance() {
        return mInstance;
    }
    public static void clearCache() {
        ImageLoader.getInstance().clearDiskCache();
    }

    private ImageLoaderUtils() {
        initUILOptions();
    }
    /**
     * Has no initializer, so the value set while mInstance's initializer runs the constructor is
     * kept. An initializer here would run afterwards, in textual order, and overwrite that value.
     */
    private static DisplayImageOptions options;
    private void initUILOptions() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.breakdown_uploadpic)
                .showImageForEmptyUri(R.drawable.none_order_expression)
                .showImageOnFail(R.drawable.none_order_expression)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    public void loadImage(Context mContext, final String url, final ImageView imageView) {
        // Shows the loading placeholder at once and swaps in the image when it arrives. The second
        // request below is made without these options and with a listener whose callbacks all do
        // nothing.
        ImageLoader.getInstance().displayImage(url, imageView, options, null);
        ImageLoader.getInstance().loadImage(
                url, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {


                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }
    /**
     * Runs on the calling thread and blocks until the library finishes loading the URL.
     */
    public Bitmap getBitmap(String url){
        Bitmap bitmap=ImageLoader.getInstance().loadImageSync(url);
        return bitmap;
    }
}
