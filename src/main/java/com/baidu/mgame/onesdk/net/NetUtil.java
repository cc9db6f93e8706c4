/*
 * Sends form-encoded POST requests, each on a new background thread, and delivers the outcome on
 * the main thread through IRequestListener. Every public request method funnels into post with a
 * request id. Success means HTTP 200 and a JSON body whose code is 0. The data object is then
 * wrapped as a BaseResult, or as a RequestResultGetOrderId for order-id requests. Any other
 * outcome reaches onRequestError with the request id and a code: the HTTP status, the server's
 * code, or -1 on an exception. The two fixed URLs are read from Constants when the call is made.
 */
package com.baidu.mgame.onesdk.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mgame.onesdk.model.RequestResultGetOrderId;
import com.baidu.mgame.onesdk.netresponse.BaseResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class NetUtil {
	/**
	 * These ids come back in onRequestError so that one listener can tell requests apart; only
	 * REQUEST_GET_ORDER_ID changes the result type.
	 */
	private static final int REQUEST_SESSION_VERIFICATION = 1;
	private static final int REQUEST_GET_ORDER_ID = 2;
	private static final int REQUEST_SIMPLE_DATA = 3;
	private static final int REQUEST_SEND_ORDER_INFO = 4;

	private static NetUtil mInstance;
	/**
	 * Bound to the main looper, so callbacks run on the main thread whichever thread made the
	 * request.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface IRequestListener {
		void onRequestSuccess(BaseResult responseData);

		void onRequestError(int requestId, int errorCode, String msg);
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls share one instance.
	 */
	public static synchronized NetUtil getInstance() {
		if (mInstance == null) {
			mInstance = new NetUtil();
		}
		return mInstance;
	}

	public void sessionVerification(Map<String, String> map, IRequestListener listener) {
		post(REQUEST_SESSION_VERIFICATION, Constants.URL_SESSION_VERIFICATION, map, listener);
	}

	public void requestGetOrderId(Map<String, String> map, IRequestListener listener) {
		post(REQUEST_GET_ORDER_ID, Constants.URL_GET_ORDER_ID, map, listener);
	}

	public void requestSimpleDataFromServer(Map<String, String> map, String url, IRequestListener listener) {
		post(REQUEST_SIMPLE_DATA, url, map, listener);
	}

	public void sendOrderInfo(Activity activity, String url, Map<String, String> map, IRequestListener listener) {
		post(REQUEST_SEND_ORDER_INFO, url, map, listener);
	}

	//后台线程提交表单, 在主线程回调
	private void post(final int requestId, final String url, final Map<String, String> map, final IRequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays -1 unless the HTTP status or the server's code replaces it.
				int code = -1;
				String msg;
				BaseResult result = null;
				try {
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> entry : map.entrySet()) {
						// Entries with null values are skipped. For example, {a:"1", b:null, c:"x
						// y"} gives a=1&c=x+y, since URLEncoder turns a space into a plus.
						if (entry.getValue() != null) {
							form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
									.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
						}
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					// Any status other than 200 leaves the result null, so the listener gets that
					// status and reason, for example 404 with Not Found.
					code = conn.getResponseCode();
					msg = conn.getResponseMessage();
					if (code == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) != -1;) {
							body.write(buffer, 0, n);
						}
						in.close();
						JSONObject json = new JSONObject(body.toString("UTF-8"));
						// A missing code or data field throws and ends in the -1 branch below; a
						// non-zero code is passed on with the server's msg.
						code = json.getInt("code");
						msg = json.optString("msg");
						if (code == 0) {
							String content = json.getJSONObject("data").toString();
							result = requestId == REQUEST_GET_ORDER_ID ? new RequestResultGetOrderId(content) : new BaseResult(content);
						}
					}
				} catch (Exception e) {
					// Covers bad URLs, I/O failures and JSON errors alike, reporting -1 and the
					// exception text.
					code = -1;
					msg = e.toString();
				}
				// Final copies, so the main-thread Runnable can capture the outcome.
				final BaseResult success = result;
				final int errorCode = code;
				final String errorMsg = msg;
				// The outcome is posted to the main looper and picked there: a result means
				// success, otherwise the saved code and message go to the error callback.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (success != null) {
							listener.onRequestSuccess(success);
						} else {
							listener.onRequestError(requestId, errorCode, errorMsg);
						}
					}
				});
			}
		}).start();
	}
}
