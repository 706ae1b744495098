/*
 * Asks the server for the latest app version. appVersion clears the shared map, adds verId, a
 * fixed verType "1" and a timestamp in seconds, and signs them with the salt. It then appends the
 * hash and sends the resulting URL as a GET through MyVolley.
 */
package com.pelvinix.um.data;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.pelvinix.um.utils.HttpRequestUtils;
import com.pelvinix.um.utils.web.MyVolley;
import com.pelvinix.um.utils.web.VolleyListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UmVer {

	private static UmVer ver = new UmVer();
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	private String serverPath = Constants.serverPath + "/ver";
	private String salt = Constants.salt;
	private Map<String, String> map = new HashMap<String, String>();
	
	static {
		client.setTimeout(30000);
	}

	private UmVer() {
	}

	public static UmVer getInstance() {
		return ver;
	}
	
	/**
	 * 获取最新版本信息
	 * 
	 * @param context
	 * @param verId
	 * @param volleyListener
	 */
	public void appVersion(Context context, String verId,
			VolleyListener volleyListener) {
		try {

			String URL = serverPath + "/appVersion";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("verId", verId);
			map.put("verType", "1");
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);
			String url = HttpRequestUtils.getURL(map, URL);
			MyVolley.get(context, url, volleyListener);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
