/*
 * Copies the content behind a content Uri into a local file, so code that needs a file path can
 * use the image.
 */
package com.pelvinix.um.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * 相册给出的图片没有文件路径时（如云端图片），把图片内容复制到 path 并返回 path。
	 * 复制失败时 path 处不留文件，之后的上传按读不到文件失败。
	 */
	public static String copyToFile(Context context, Uri uri, String path) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			fos = new FileOutputStream(path);
			byte[] buff = new byte[1024];
			int len;
			// Copies in chunks of 1 KB until read returns -1 at the end of the stream.
			while ((len = is.read(buff)) != -1) {
				fos.write(buff, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Removes the partial file. The method still returns path, so callers see the failure
			// only when they try to read it.
			new File(path).delete();
		} finally {
			try {
				if (is != null) is.close();
				// Errors while closing the streams are ignored.
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}
		return path;
	}
}
