/*
 * Scans a QR code from the live camera preview and returns its text as RESULT_OK with extra
 * "result", then finishes. onResume opens the camera and registers this activity as the preview
 * callback. Each frame passed to onPreviewFrame is wrapped as a luminance source and given to one
 * shared ZXing QR reader. Preview starts only when the camera is open and the surface exists, so
 * startPreview is called from both onResume and surfaceCreated, and whichever runs second actually
 * starts it. onPause clears the callback and releases the camera.
 */
package com.pelvinix.umserver;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码：用 ZXing 解析相机预览的每一帧，解出后以 RESULT_OK 带回 extra "result"
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {

	/**
	 * Opened in onResume and released and set to null in onPause, so null means no camera is held
	 * and the guards in startPreview and onPause skip it.
	 */
	private Camera camera;
	/**
	 * Read once per open and used to size every frame in onPreviewFrame, so frames are assumed to
	 * arrive at this preview size.
	 */
	private Camera.Size previewSize;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview waits for it because
	 * setPreviewDisplay needs a live surface.
	 */
	private boolean hasSurface = false;
	/**
	 * One reader is reused for every frame and reset after each attempt in onPreviewFrame's
	 * finally block.
	 */
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		View mLayout = findViewById(R.id.relative_top);
		((TextView) mLayout.findViewById(R.id.tv_title)).setText(R.string.scan_code);
		mLayout.findViewById(R.id.btn_scan_code).setVisibility(View.INVISIBLE);
		mLayout.findViewById(R.id.btn_back).setOnClickListener(this);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		previewSize = camera.getParameters().getPreviewSize();
		// The callback is registered before the preview starts, so no frame is delivered without
		// this activity handling it.
		camera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Clearing the callback before release stops further onPreviewFrame calls once this
			// camera is gone.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		// Covers both lifecycle orders: if the surface is not ready yet, surfaceCreated calls this
		// again later, and if the camera is not open yet, onResume does.
		if (camera != null && hasSurface) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// After a successful decode, finish() has already run, but frames keep arriving until
		// onPause releases the camera; this stops a second decode and a second setResult.
		if (isFinishing()) {
			return;
		}
		// The crop covers the whole frame (left 0, top 0, full width and height) with no
		// horizontal flip, so only the leading width*height luminance bytes of the frame are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
				previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 这一帧里没有二维码，等下一帧
		} finally {
			// Runs after both a hit and a miss, so state from one frame's attempt never carries
			// into the next.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so a later startPreview does not attach the camera to a destroyed surface.
		hasSurface = false;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any click simply leaves
		// without a result; overridePendingTransition(0, 0) turns off the close animation.
		finish();
		overridePendingTransition(0, 0);
	}
}
