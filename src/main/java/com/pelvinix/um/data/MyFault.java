/*
 * Builds signed requests for fault questions: listing them, reading one, posting a new one and
 * appending a follow-up. Every method refills the shared map with its fields and a timestamp in
 * seconds, then signs it with the salt through HttpRequestUtils.getHash. The two reads put the
 * hash into the map and send a GET through MyVolley. The two posts copy the same fields into
 * RequestParams along with the hash and send them through the static AsyncHttpClient, so the
 * signed set and the sent set must list the same keys.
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

public class MyFault {

	private static MyFault myFault = new MyFault();
	private static AsyncHttpClient client = new AsyncHttpClient();

	private String serverPath = Constants.serverPath + "/myFault";
	private String salt = Constants.salt;
	private Map<String, String> map = new HashMap<String, String>();

	static {
		client.setTimeout(30000);
	}

	private MyFault() {
	}

	public static MyFault getInstance() {
		return myFault;
	}
	
	/**
	 * Pages of a user's questions. problem_type is sent empty and from_type is fixed at "2", and
	 * both are still part of the signed map. The int pages and count become strings, so pages 2
	 * and count 10 send "2" and "10".
	 */
	public void getList(Context context, String user_id, int pages, int count,
			VolleyListener volleyListener) {
		try {
			String URL = serverPath + "/getList";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("user_id", user_id);
			map.put("problem_type", "");
			map.put("from_type", "2");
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
	
	/**
	 * 获取问答详情信息
	 * 
	 * @param context
	 * @param consult_id
	 * @param state
	 * @param volleyListener
	 */
	public void getInfo(Context context, String consult_id, int state,
			VolleyListener volleyListener) {
		try {
			String URL = serverPath + "/getInfo";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("consult_id", consult_id);
			// The int state goes out as its decimal string, so 1 becomes "1".
			map.put("state", String.valueOf(state));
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
	 * 提交新的问答
	 * @param user_id
	 * @param tool_source
	 * @param tool_brand
	 * @param tool_model
	 * @param tool_type
	 * @param consult_desc
	 * @param img1
	 * @param img2
	 * @param img3
	 * @param problem_type
	 * @param responseHandler
	 */
	public void addInfo(String user_id, String tool_source, String tool_brand,
			String tool_model, String tool_type, String consult_desc, String img1,
			String img2, String img3, String problem_type, AsyncHttpResponseHandler responseHandler) {

		try {
			String url = serverPath + "/addInfo";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("user_id", user_id);
			map.put("tool_source", tool_source);
			map.put("tool_brand", tool_brand);
			map.put("tool_model", tool_model);
			// The tool_type argument travels under the key tool_type1 in both the signed map and
			// the posted params.
			map.put("tool_type1", tool_type);
			map.put("img1", img1);
			map.put("img2", img2);
			map.put("img3", img3);
			map.put("consult_desc", consult_desc);
			map.put("from_type", "2");
			map.put("time", time);
			map.put("problem_type", problem_type);
			// The hash covers the twelve map entries, which match the posted params key for key
			// before hash is appended.
			String hash = HttpRequestUtils.getHash(map, salt);
			RequestParams params = new RequestParams();
			params.put("user_id", user_id);
			params.put("tool_source", tool_source);
			params.put("tool_brand", tool_brand);
			params.put("tool_model", tool_model);
			params.put("tool_type1", tool_type);
			params.put("consult_desc", consult_desc);
			params.put("img1", img1);
			params.put("img2", img2);
			params.put("img3", img3);
			params.put("from_type", "2");
			params.put("problem_type", problem_type);
			params.put("time", time);
			params.put("hash", hash);
			client.post(url, params, responseHandler);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 继续提问，提交追加的问答信息
	 * 
	 * @param user_id
	 * @param consult_id
	 * @param user_name
	 * @param content
	 * @param img
	 * @param responseHandler
	 */
	public void addRecord(String user_id, String consult_id, String user_name, String content,
			String img, AsyncHttpResponseHandler responseHandler) {
		try {
			String url = serverPath + "/addRecord";
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			map.clear();
			map.put("user_id", user_id);
			map.put("consult_id", consult_id);
			// flag is fixed at "2" and is signed like the other fields.
			map.put("flag", "2");
			map.put("user_name", user_name);
			map.put("content", content);
			map.put("img", img);
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			RequestParams params = new RequestParams();
			params.put("user_id", user_id);
			params.put("consult_id", consult_id);
			params.put("flag", "2");
			params.put("user_name", user_name);
			params.put("content", content);
			params.put("img", img);
			// img is sent a second time as img1; that key is not in the signed map, so it is
			// outside the hash.
			params.put("img1", img);
			params.put("time", time);
			params.put("hash", hash);
			client.post(url, params, responseHandler);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
