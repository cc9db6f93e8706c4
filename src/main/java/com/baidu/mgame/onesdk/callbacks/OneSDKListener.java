/*
 * Callback that receives a result as an int code and a message.
 */
package com.baidu.mgame.onesdk.callbacks;

public interface OneSDKListener {
	void onCallBack(int code, String msg);
}
