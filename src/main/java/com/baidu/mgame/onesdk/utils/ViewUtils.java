/*
 * Builds a ProgressDialog with the given title, message, indeterminate and cancelable settings.
 */
package com.baidu.mgame.onesdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class ViewUtils {
	//调用者负责显示和关闭
	public static ProgressDialog showProgress(Activity activity, String title, String message, boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Only stored on the dialog; nothing is shown until the caller calls show.
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		return dialog;
	}
}
