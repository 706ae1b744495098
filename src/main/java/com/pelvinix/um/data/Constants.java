/*
 * Holds shared strings and codes: upload folder paths, validation regexes, server base addresses,
 * the signing salt read by the request classes, preference keys and integer request codes. The
 * server paths and salt are not final, but each request singleton copies them into its own fields
 * when it is built at class load, so later changes do not reach a singleton that is already
 * loaded.
 */
package com.pelvinix.um.data;

public final class Constants {
	
	public static final String FILE_PERSON = "/person_img/";
	public static final String FILE_SERVICE_IMG = "/service_img/";
	public static final String FILE_ANSWER = "/answer_img/";
	public static final String FILE_ORDER = "/order_img/";
	
	/**
	 * Eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits, so 13912345678
	 * matches.
	 */
	public static final String VALID_PHONENUM = "^1[34578][0-9]\\d{8}$";
	/**
	 * One leading letter, digit, CJK character or underscore, then 5 to 17 word characters, giving
	 * 6 to 18 characters in all.
	 */
	public static final String VERIFY_PASSWORD = "^[a-zA-Z0-9\u4E00-\u9FA5_]\\w{5,17}$";
	public static final String PURE_NUMBER = "^[0-9]*$";
	
	public static final String LATHE_QR_CODE = "705d768edc7e89249477af7d80d770b9_";
	
	public static String serverPath = "http://203.0.113.10:8080/app_server";
	public static String serverPicPath = "http://203.0.113.10:8080/file_server";
	
	public static String salt = "SALT_PLACEHOLDER";
	
	public static String userPhone = "userPhone";
	public static String userInfo = "userInfo";
	public static String version = "version";
	
	// 确认修改信息返回
	public static final int CHANGE_USERINFO = 2;
	// 返回码
	public static final int RESULT_OK = 1;
	public static final int BTN_SEARCH = 9;
	// 扫二维码
	public static final int SCAN_QR_CODE = 3;
	// 启动相机
	public static final int START_CAMERA = 4;
	// 启动相册
	public static final int START_ALBUM = 5;
	// 启动裁剪
	public static final int CROP_CUT_PHOTO = 6;
	// 更新个人信息
	public static final int UPDATE_INFO = 7;
	// 按钮点击
	public static final int BTN_DELETE = 8;
	
}
