/*
 * Sends the app's user-account requests to the server: login, registration, SMS code request,
 * phone validation, profile fetch and update, password reset and location upload. Each method
 * takes the current Unix time in seconds and puts the request fields into the shared map. It
 * passes the map and the salt to HttpRequestUtils.getHash and adds the result under "hash". It
 * then hands the map to MyVolley. updateInfo differs: it signs through the map but posts a
 * RequestParams copy with the static AsyncHttpClient. All calls go through the one instance from
 * getInstance, so they share that map, and each method clears it before filling it.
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

public class User {

	/**
	 * Created eagerly when the class loads, and the constructor is private, so this is the only
	 * instance. The URL prefix and salt are read from Constants once, at that moment.
	 */
	private static User user = new User();

	/**
	 * Used only by updateInfo; every other method sends through MyVolley instead.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private String serverPath;
	private String salt;
	/**
	 * Scratch map shared by every request method on the singleton. Each method empties it, fills
	 * it, signs it and hands it on, so requests are meant to be built one after another.
	 */
	private Map<String, String> map;

	static {
		// Set to 30000 ms, or 30 seconds, once for the process. It applies only to client, so only
		// updateInfo's requests get this timeout.
		client.setTimeout(30000);
	}

	private User() {
		// Every URL except getValidateNo's is built on this prefix, for example serverPath +
		// "/login".
		this.serverPath = Constants.serverPath + "/server/user";
		this.salt = Constants.salt;
		this.map = new HashMap<>();
	}

	public static User getInstance() {
		return user;
	}

	/**
	 * 用户登陆接口
	 * @param context 当前页面上下文
	 * @param person_username 用户名可以为手机号
	 * @param person_pass 用户密码
	 * @param tokenid 推送使用的唯一标识
	 * @param uuid 设备别名
	 * @param listener http请求回调监听
	 */
	public void login(Context context, String person_username, String person_pass,
					  String tokenid, String uuid, VolleyListener listener) {

		try {
			String url1 = serverPath + "/login";
			// Unix time in whole seconds: 1500000000999 ms / 1000 gives 1500000000, sent as
			// "1500000000". It goes into the map before hashing, so the signature covers it.
			String time = String.valueOf(System.currentTimeMillis() / 1000);

			// Cleared first so that fields left by an earlier request, such as register's
			// sms_code, are not signed and sent with this login.
			map.clear();
			map.put("person_username", person_username);
			map.put("person_pass", person_pass);
			map.put("tokenid", tokenid);
			map.put("uuid", uuid);
			map.put("phonetype", "1");  //android = 1
			map.put("time", time);
			// The hash is taken over the map before "hash" itself is added, so it never covers its
			// own value. Adding hash first would change what is signed.
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);

			MyVolley.post(context, url1, map, listener);//调取volley方式发起实际的网络请求
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户注册接口
	 * @param context 当前页面上下文
	 * @param person_phone 手机号
	 * @param person_name 用户名
	 * @param person_pass 密码
	 * @param sms_code 短信验证码
	 * @param listener http请求回调监听
	 */
	public void register(Context context, String person_phone,
						 String person_name, String person_pass, String sms_code, VolleyListener listener) {
		try {
			String url1 = serverPath + "/register";
			String time = String.valueOf(System.currentTimeMillis() / 1000);

			map.clear();
			map.put("person_phone", person_phone);
			map.put("person_name", person_name);
			map.put("person_pass", person_pass);
			map.put("sms_code", sms_code);
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);

			MyVolley.post(context, url1, map, listener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取短信验证码
	 * @param context 当前页面上下文
	 * @param user_phone_num 手机号
	 * @param listener http请求回调监听
	 */
	public void getValidateNo(Context context, String user_phone_num,
											 VolleyListener listener) {
		try {
			// This URL skips serverPath: it is Constants.serverPath + "/user" + "/getValidateNo",
			// so changing the constructor's "/server/user" prefix does not move it.
			String url1 = Constants.serverPath + "/user" + "/getValidateNo";
			String time = String.valueOf(System.currentTimeMillis() / 1000);

			map.clear();
			// The phone key here is user_phone_num, not person_phone as in register and
			// validatePhone.
			map.put("user_phone_num", user_phone_num);
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);

			MyVolley.post(context, url1, map, listener);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 验证手机号
	 * @param context 当前页面上下文
	 * @param person_phone 手机号
	 * @param listener http请求回调监听
	 */
	public void validatePhone(Context context, String person_phone, VolleyListener listener) {
		try {
			String url1 = serverPath + "/validatePhone";
			String time = String.valueOf(System.currentTimeMillis() / 1000);

			map.clear();
			map.put("person_phone", person_phone);
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);

			MyVolley.post(context, url1, map, listener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户信息
	 * @param context 当前页面上下文
	 * @param person_id 用户id
	 * @param listener http请求回调监听
	 */
	public void getInfo(Context context, String person_id, VolleyListener listener) {
		try {
			// Base path only. The signed fields travel in the query string built below, not in a
			// body.
			String URL1 = serverPath + "/getInfo";
			String time = String.valueOf(System.currentTimeMillis() / 1000);

			map.clear();
			map.put("person_id", person_id);
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);

			// getURL combines the base and the whole map, hash included, into the GET address,
			// because MyVolley.get takes no parameter map.
			String url1 = HttpRequestUtils.getURL(map, URL1);
			MyVolley.get(context, url1, listener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 完善用户信息
	 * @param person_id 用户id
	 * @param person_name 用户名
	 * @param person_pass 用户密码
	 * @param person_img 用户头像
	 * @param new_pass 新密码
	 * @param flag1 标志1
	 * @param flag2 标志2
	 * @param person_phone 手机号
	 * @param sms_code 短信验证码
	 * @param asyncHttpResponseHandler http请求回调
	 */
	public void updateInfo(String person_id, String person_name, String person_pass,
			String person_img, String new_pass, String flag1, String flag2,
						   String person_phone, String sms_code, final AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Takes no Context. The request goes through the static AsyncHttpClient, and the reply
		// arrives on asyncHttpResponseHandler rather than a VolleyListener.
		try {
			String url1 = serverPath + "/updateInfo";
			String time = String.valueOf(System.currentTimeMillis() / 1000);

			map.clear();
			map.put("person_id", person_id);
			map.put("person_name", person_name);
			map.put("person_pass", person_pass);
			map.put("person_img", person_img);
			map.put("new_pass", new_pass);
			map.put("flag1", flag1);
			map.put("flag2", flag2);
			map.put("person_phone", person_phone);
			map.put("sms_code", sms_code);
			map.put("time", time);
			// The hash is computed from the map but never put into it; it travels only in params.
			String hash = HttpRequestUtils.getHash(map, salt);

			// params must repeat exactly the keys and values that were hashed. A field added to
			// the map but not here, or the reverse, makes the sent fields differ from the signed
			// ones.
			RequestParams params = new RequestParams();
			params.put("person_id", person_id);
			params.put("person_name", person_name);
			params.put("person_pass", person_pass);
			params.put("person_img", person_img);
			params.put("new_pass", new_pass);
			params.put("flag1", flag1);
			params.put("flag2", flag2);
			params.put("person_phone", person_phone);
			params.put("sms_code", sms_code);
			params.put("time", time);
			params.put("hash", hash);
			client.post(url1, params, asyncHttpResponseHandler);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 忘记密码
	 * @param context 当前页面上下文
	 * @param person_phone 用户手机号
	 * @param person_pass 用户新密码
	 * @param sms_code 短信验证码
	 * @param listener http请求回调监听
	 */
	public void forgetInfo(Context context, String person_phone,
						   String person_pass, String sms_code, VolleyListener listener) {
		try {
			String url1 = serverPath + "/forgetInfo";
			String time = String.valueOf(System.currentTimeMillis() / 1000);

			map.clear();
			map.put("person_phone", person_phone);
			map.put("person_pass", person_pass);
			map.put("sms_code", sms_code);
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);

			MyVolley.post(context, url1, map, listener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传位置信息
	 * @param context 当前页面上下文
	 * @param person_id 用户id
	 * @param xAxis 坐标x
	 * @param yAxis 坐标y
	 * @param listener http请求回调监听
	 */
	public void location(Context context, String person_id, double xAxis,
						 double yAxis, VolleyListener listener) {
		try {
			String url = serverPath + "/location";
			String time = String.valueOf(System.currentTimeMillis() / 1000);

			map.clear();
			map.put("person_id", person_id);
			// Doubles become text through String.valueOf, so 116.4 is sent as "116.4" but 0.00001
			// becomes "1.0E-5". The hash covers these exact strings.
			map.put("xAxis", String.valueOf(xAxis));
			map.put("yAxis", String.valueOf(yAxis));
			map.put("time", time);
			String hash = HttpRequestUtils.getHash(map, salt);
			map.put("hash", hash);

			MyVolley.post(context, url, map, listener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
