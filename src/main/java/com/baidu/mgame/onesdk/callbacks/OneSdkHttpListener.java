/*
 * Callback for an HTTP exchange: an answer, or an error code with its text.
 */
package com.baidu.mgame.onesdk.callbacks;

public interface OneSdkHttpListener {
	void onResponse(int code, String msg);

	void onError(int code, String errorMessage);
}
