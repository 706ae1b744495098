/*
 * Builds signed GET requests for the user's own machines: a paged list, the repair list of one
 * machine and one machine's details. Each method clears the shared map, adds its fields and a
 * timestamp in seconds, and signs the map with the salt. It then appends the hash and turns the
 * map into the query string with HttpRequestUtils.getURL. getList answers through an
 * AsyncHttpResponseHandler on the static client, and the others answer through MyVolley.
 */
package com.pelvinix.um.data;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelvinix.um.utils.HttpRequestUtils;
import com.pelvinix.um.utils.web.MyVolley;
import com.pelvinix.um.utils.web.VolleyListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MyMachine {

	private static MyMachine machine = new MyMachine();
	/**
	 * Used only by getList, with the 30 second timeout from the static block.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	private String serverPath = Constants.serverPath + "/myMachine";
	private String salt = Constants.salt;
	private Map<String, String> map = new HashMap<String, String>();

	static {
		client.setTimeout(30000);
	}

	private MyMachine() {
	}

	public static MyMachine getInstance() {
		return machine;
	}
	
	/**
	 * pages and count arrive as strings and are passed through unchanged. The three tool filters
	 * are always sent empty, yet they are still signed.
	 */
	public void getList(String user_id, String pages, String count,
			AsyncHttpResponseHandler responseHandler) {
		try {
			String URL = serverPath + "/getList";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("user_id", user_id);
			map.put("tool_source", "");
			map.put("tool_brand", "");
			map.put("tool_model", "");
			map.put("pages", pages);
			map.put("count", count);
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);
			String url = HttpRequestUtils.getURL(map, URL);
			client.get(url, responseHandler);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void getRepairList(Context context, String machine_qrcode_number,
			VolleyListener volleyListener) {
		try {
			String URL = serverPath + "/getRepairList";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("machine_qrcode_number", machine_qrcode_number);
			// Sends the same empty filters as getList, keyed here by the machine's QR code number
			// instead of a user.
			map.put("tool_source", "");
			map.put("tool_brand", "");
			map.put("tool_model", "");
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);
			String url = HttpRequestUtils.getURL(map, URL);
			MyVolley.get(context, url, volleyListener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取设备的信息
	 * 
	 * @param context
	 * @param qrcode_number
	 * @param volleyListener
	 */
	public void getInfo(Context context, String qrcode_number, VolleyListener volleyListener) {
		try {
			String URL = serverPath + "/getInfo";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			// The key is qrcode_number, not machine_qrcode_number as in getRepairList.
			map.put("qrcode_number", qrcode_number);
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
