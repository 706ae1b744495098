/*
 * Sends signed lathe and company requests to the server through one eagerly built singleton. Each
 * method clears the shared parameter map, adds its fields and a timestamp in seconds, and signs
 * the map with the salt. It then adds the hash and sends either a GET through the static
 * AsyncHttpClient or a POST through MyVolley. The hash is computed before the hash entry is added,
 * so it covers only the other fields.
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

public class Machine {

	private static Machine machine = new Machine();
	/**
	 * One client serves every Machine call, with a 30 second timeout set in the static block.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	private String serverPath = Constants.serverPath + "/machine";
	private String salt = Constants.salt;
	/**
	 * Reused by every call on the singleton and cleared at the start of each one.
	 */
	private Map<String, String> map = new HashMap<String, String>();

	static {
		client.setTimeout(30000);
	}

	private Machine() {
	}

	public static Machine getInstance() {
		return machine;
	}

	/**
	 * 获取车床数据
	 * 
	 * @param responseHandler
	 */
	public void getData(AsyncHttpResponseHandler responseHandler) {
		try {
			String URL = serverPath + "/getData";
			// Milliseconds divided by 1000 give whole seconds, so 1234567 ms becomes "1234".
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);
			String url = HttpRequestUtils.getURL(map, URL);
			client.get(url, responseHandler);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据企业名称获取企业列表
	 * 
	 * @param mpany_name
	 * @param responseHandler
	 */
	public void getList(String mpany_name, AsyncHttpResponseHandler responseHandler) {
		try {
			// Uses the base server path plus /company, not this class's /machine path.
			String URL = Constants.serverPath + "/company/getList";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("mpany_name", mpany_name);
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);
			String url = HttpRequestUtils.getURL(map, URL);
			client.get(url, responseHandler);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 为企业添加车床信息
	 * @param context
	 * @param machine_company_id
	 * @param machine_company_name
	 * @param user_id
	 * @param machine_qrcode_number
	 * @param tool_source
	 * @param tool_brand
	 * @param tool_model
	 * @param tool_type1
	 * @param volleyListener
	 */
	public void addMachine(Context context, String machine_company_id, String machine_company_name, String user_id,
			String machine_qrcode_number, String tool_source, String tool_brand, String tool_model,
			String tool_type1, VolleyListener volleyListener) {
		try {
			// Also under /company rather than /machine; the signed map, with the hash added, is
			// handed to MyVolley as the POST body.
			String url = Constants.serverPath + "/company/addMachine";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("machine_company_id", machine_company_id);
			map.put("machine_company_name", machine_company_name);
			map.put("user_id", user_id);
			map.put("machine_qrcode_number", machine_qrcode_number);
			map.put("tool_source", tool_source);
			map.put("tool_brand", tool_brand);
			map.put("tool_model", tool_model);
			map.put("tool_type1", tool_type1);
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);
			MyVolley.post(context, url, map, volleyListener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
