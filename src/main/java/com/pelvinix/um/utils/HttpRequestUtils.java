/*
 * Request helpers: a salted MD5 signature over a map of fields, and a URL with those fields
 * appended as an encoded query string.
 */
package com.pelvinix.um.utils;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public final class HttpRequestUtils {

	/**
	 * 签名：按键名排序把各字段的值连起来（null 记作空串），再接上 salt，取 MD5 的 32 位小写十六进制
	 */
	public static String getHash(Map<String, String> map, String salt) throws IOException {
		StringBuilder sb = new StringBuilder();
		// The TreeMap sorts by key, so the order of the input map does not matter, and only the
		// values are hashed. For example, {b=2, a=1} with salt s hashes "12s".
		for (String value : new TreeMap<String, String>(map).values()) {
			sb.append(value == null ? "" : value);
		}
		sb.append(salt);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			// BigInteger drops leading zero bytes, and %032x pads the result back to 32 hex
			// digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/** 把各字段经 URL 编码后拼在 url 后面作为查询串（null 记作空串） */
	public static String getURL(Map<String, String> map, String url) throws IOException {
		StringBuilder sb = new StringBuilder(url);
		// Example: "/p" with {a="x y"} gives "/p?a=x+y". Field order follows the map's own
		// iteration order.
		char sep = url.contains("?") ? '&' : '?';
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String value = entry.getValue() == null ? "" : entry.getValue();
			sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
			sep = '&';
		}
		return sb.toString();
	}

	private HttpRequestUtils() {
	}
}
