/*
 * Keeps the server host and the two endpoint URLs built from it by joining strings; the URLs stay
 * as they are until refreshHost runs again.
 */
package com.baidu.mgame.onesdk.net;

public class Constants {
	public static boolean DEBUG = false;
	public static String SERVER_HOST = "";

	public static final String PATH_SESSION_VERIFICATION = "/onesdk/session_verification";
	public static final String PATH_GET_ORDER_ID = "/onesdk/get_order_id";

	public static String URL_SESSION_VERIFICATION;
	public static String URL_GET_ORDER_ID;

	static {
		// With the empty default host, both URLs start out as bare paths such as
		// "/onesdk/get_order_id".
		refreshHost(SERVER_HOST);
	}

	//服务器地址变化后重建请求地址
	public static void refreshHost(String host) {
		// SERVER_HOST itself is left unchanged here, so it can differ from the host the URLs were
		// built with.
		URL_SESSION_VERIFICATION = host + PATH_SESSION_VERIFICATION;
		URL_GET_ORDER_ID = host + PATH_GET_ORDER_ID;
	}
}
