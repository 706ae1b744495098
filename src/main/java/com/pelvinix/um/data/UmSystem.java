/*
 * Fetches signed system data, an image list and type lists, through MyVolley GETs, and uploads
 * files to the file server with the static AsyncHttpClient. The GET methods follow the shared
 * pattern: clear the map, add fields and a timestamp in seconds, sign with the salt, append the
 * hash and build the URL. upload sends no timestamp or hash.
 */
package com.pelvinix.um.data;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelvinix.um.utils.HttpRequestUtils;
import com.pelvinix.um.utils.web.MyVolley;
import com.pelvinix.um.utils.web.VolleyListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UmSystem {

	private static UmSystem umSystem = new UmSystem();
	private static AsyncHttpClient client = new AsyncHttpClient();

	private String serverPath = Constants.serverPath + "/system";
	private String salt = Constants.salt;
	private Map<String, String> map = new HashMap<String, String>();

	static {
		client.setTimeout(30000);
	}

	private UmSystem() {
	}

	public static UmSystem getInstance() {
		return umSystem;
	}
	
	public void getImgList(Context context, VolleyListener volleyListener) {
		try {
			String URL = serverPath + "/getImgList";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			// type is fixed at "3" and is signed together with the timestamp.
			map.put("type", "3");
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);
			String url = HttpRequestUtils.getURL(map, URL);
			MyVolley.get(context, url, volleyListener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void getType(Context context, String datatypeid, VolleyListener volleyListener) {
		try {
			String URL = serverPath + "/getType";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("datatypeid", datatypeid);
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);
			String url = HttpRequestUtils.getURL(map, URL);
			MyVolley.get(context, url, volleyListener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void upload(List<File> uploadFile, String filePath, String flag,
			AsyncHttpResponseHandler responseHandler) {
		
		try {
			// Uses the file server base, not the app server's /system path.
			String url = Constants.serverPicPath + "/fileUpload/upload";
			RequestParams params = new RequestParams();
			int size = uploadFile.size();
			for (int i = 0; i < size; i++) {
				File file = uploadFile.get(i);
				// Files get keys by list position, so three files become uploadFile0, uploadFile1
				// and uploadFile2. An empty list sends only filePath and flag.
				String fileName = "uploadFile" + i;
				// RequestParams.put with a File throws FileNotFoundException when the file is
				// missing. That exception lands in the IOException catch and stops the upload
				// before any post.
				params.put(fileName, file);
			}
			params.put("filePath", filePath);
			params.put("flag", flag);
			client.post(url, params, responseHandler);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
