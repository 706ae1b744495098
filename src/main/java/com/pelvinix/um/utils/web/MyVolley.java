/*
 * Static GET and POST helpers that send string requests through one lazily created Volley queue.
 * The same listener object receives both the response and any error.
 */
package com.pelvinix.um.utils.web;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有 Volley 请求共用一个请求队列
 */
public final class MyVolley {

	private static RequestQueue queue;

	/**
	 * Synchronized so two threads making the first call cannot build two queues. Using the
	 * application context keeps the queue from holding on to an activity.
	 */
	private static synchronized RequestQueue getQueue(Context context) {
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return queue;
	}

	public static void get(Context context, String url, VolleyListener listener) {
		getQueue(context).add(new StringRequest(Request.Method.GET, url, listener, listener));
	}

	/** 调用时复制 map：数据类会清空并复用自己的 map */
	public static void post(Context context, String url, Map<String, String> map,
			VolleyListener listener) {
		final Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Volley 不能编码 null 值
			params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		// getParams returns the snapshot taken above, so later changes to map do not change the
		// request body.
		getQueue(context).add(new StringRequest(Request.Method.POST, url, listener, listener) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		});
	}

	private MyVolley() {
	}
}
