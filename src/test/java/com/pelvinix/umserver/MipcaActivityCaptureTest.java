package com.pelvinix.umserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvinix.um.data.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

	@Before
	public void setUp() {
		AppRun.server();
	}

	/** The camera hands preview frames; the one holding a QR code ends the scan with its text. */
	@Test
	public void decodesTheQrCodeInAPreviewFrame() throws Exception {
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		String code = Constants.LATHE_QR_CODE + "UM2016" + System.nanoTime() % 10000;

		shadowOf(camera).invokePreviewCallback(frame(size, null));
		assertFalse(capture.isFinishing());

		int side = Math.min(size.width, size.height);
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
		shadowOf(camera).invokePreviewCallback(frame(size, qr));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals(code, shadowOf(capture).getResultIntent().getStringExtra("result"));
	}

	/** An NV21 frame: a white luminance plane (with the code's modules black, centred), then grey chroma. */
	private static byte[] frame(Camera.Size size, BitMatrix qr) {
		int w = size.width, h = size.height;
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, 0, w * h, (byte) 0xEB);
		Arrays.fill(nv21, w * h, nv21.length, (byte) 0x80);
		if (qr != null) {
			int left = (w - qr.getWidth()) / 2, top = (h - qr.getHeight()) / 2;
			for (int y = 0; y < qr.getHeight(); y++) {
				for (int x = 0; x < qr.getWidth(); x++) {
					if (qr.get(x, y)) {
						nv21[(top + y) * w + left + x] = 0x10;
					}
				}
			}
		}
		return nv21;
	}
}
