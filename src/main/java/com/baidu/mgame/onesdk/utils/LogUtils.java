/*
 * Logs errors only while Constants.DEBUG is true; joining with an empty string turns a null
 * message into the text null.
 */
package com.baidu.mgame.onesdk.utils;

import android.util.Log;

import com.baidu.mgame.onesdk.net.Constants;

public class LogUtils {
	public static void e(String tag, String msg) {
		if (Constants.DEBUG) {
			Log.e(tag, "" + msg);
		}
	}
}
