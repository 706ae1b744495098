/*
 * Reads and updates repair orders. getInfo signs order_id and a timestamp in seconds, adds the
 * hash to the map and sends a GET through MyVolley. updateInfo signs its fields the same way but
 * posts them as RequestParams through the static AsyncHttpClient. Both use one map on the
 * singleton, cleared at the start of each call.
 */
package com.pelvinix.um.data;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelvinix.um.utils.HttpRequestUtils;
import com.pelvinix.um.utils.web.MyVolley;
import com.pelvinix.um.utils.web.VolleyListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Order {

	private static Order order = new Order();
	private static AsyncHttpClient client = new AsyncHttpClient();

	private String serverPath = Constants.serverPath + "/order";
	private String salt = Constants.salt;
	private Map<String, String> map = new HashMap<String, String>();

	static {
		client.setTimeout(30000);
	}

	private Order() {
	}

	public static Order getInstance() {
		return order;
	}
	
	public void getInfo(Context context, String order_id, VolleyListener volleyListener) {
		try {
			// Sits under the /order base, so the full path ends in /order/repair/getInfo.
			String URL = serverPath + "/repair/getInfo";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("order_id", order_id);
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);
			String url = HttpRequestUtils.getURL(map, URL);
			MyVolley.get(context, url, volleyListener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void updateInfo(String order_id, int order_status, String reportimg1,
			String reportimg2, String remark_user, String qrcode_number,
			AsyncHttpResponseHandler responseHandler) {
		try {

			String URL = serverPath + "/repair/updateInfo";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("order_id", order_id);
			// The int status becomes its decimal string, so 3 is sent as "3". The same string goes
			// into both the signed map and the posted params.
			map.put("order_status", String.valueOf(order_status));
			map.put("reportimg1", reportimg1);
			map.put("reportimg2", reportimg2);
			map.put("remark_user", remark_user);
			map.put("qrcode_number", qrcode_number);
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			RequestParams params = new RequestParams();
			params.put("order_id", order_id);
			params.put("order_status", String.valueOf(order_status));
			params.put("reportimg1", reportimg1);
			params.put("reportimg2", reportimg2);
			params.put("remark_user", remark_user);
			params.put("qrcode_number", qrcode_number);
			params.put("time", time);
			params.put("hash", hash);
			// Posts to URL with no query parameters; all fields, the timestamp and the hash travel
			// in the body.
			client.post(URL, params, responseHandler);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
}
