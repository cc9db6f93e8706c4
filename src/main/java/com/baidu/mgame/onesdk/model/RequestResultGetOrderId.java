/*
 * Wraps the data JSON of an order-id answer. getOrderId parses it on each call and returns null
 * when the text is not JSON or has no orderId.
 */
package com.baidu.mgame.onesdk.model;

import com.baidu.mgame.onesdk.netresponse.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestResultGetOrderId extends BaseResult {

	public RequestResultGetOrderId(String content) {
		super(content);
	}

	public String getOrderId() {
		try {
			return new JSONObject(getmContent()).getString("orderId");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
