/*
 * Builds signed requests for a service person's repair work: current and past orders, status
 * updates and linking an order to a machine. Each method clears the shared map, adds its fields
 * and a timestamp in seconds, signs the map with the salt and then adds the hash. The list reads
 * turn the map into a GET URL. The updates hand the whole map, hash included, to MyVolley.post.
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

public class Repair {
	
	private static Repair repair = new Repair();
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	/**
	 * Requests go under /server/repair, except updateMyMachineInfo, which targets the order path.
	 */
	private String serverPath = Constants.serverPath + "/server/repair";
	private String salt = Constants.salt;
	private Map<String, String> map = new HashMap<String, String>();
	
	static {
		client.setTimeout(30000);
	}

	private Repair() {
	}

	public static Repair getInstance() {
		return repair;
	}
	
	public void getCurrentList(Context context, String person_id,
			VolleyListener volleyListener) {
		try {
			String URL = serverPath + "/getCurrentList";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("person_id", person_id);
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
	 * pages and count are ints turned into strings, so pages 1 and count 20 send "1" and "20".
	 */
	public void getOldList(Context context, String person_id, int pages, int count,
			VolleyListener volleyListener) {
		try {
			String URL = serverPath + "/getOldList";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("person_id", person_id);
			map.put("pages", String.valueOf(pages));
			map.put("count", String.valueOf(count));
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);
			String url = HttpRequestUtils.getURL(map, URL);
			MyVolley.get(context, url, volleyListener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void updateInfo(Context context, String order_id, String order_status,
			String reportimg, String qrcode_number, VolleyListener volleyListener) {
		try {
			String url = serverPath + "/updateInfo";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("order_id", order_id);
			// order_status is taken as a string here and sent as given, unlike the int that
			// Order.updateInfo takes.
			map.put("order_status", order_status);
			map.put("reportimg", reportimg);
			map.put("qrcode_number", qrcode_number);
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);
			MyVolley.post(context, url, map, volleyListener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新维修订单对应的设备信息
	 * @param context
	 * @param order_id
	 * @param qrcode_number
	 * @param volleyListener
	 */
	public void updateMyMachineInfo(Context context, String order_id,
			String qrcode_number, VolleyListener volleyListener) {
		try {
			// Built from the base server path plus /order/repair, not from this class's
			// /server/repair field.
			String url = Constants.serverPath + "/order/repair/updateMyMachineInfo";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("order_id", order_id);
			map.put("qrcode_number", qrcode_number);
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			// The hash entry is added after signing, so it is posted with the other fields but is
			// not part of its own input.
			map.put("hash", hash);
			MyVolley.post(context, url, map, volleyListener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
