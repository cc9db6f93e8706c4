/*
 * Builds the JSON uid/token payload used for login verification.
 */
package com.mellerel.forbdfunsion;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginBase {
	/**
	 * A null uid or token becomes an empty string; a put failure is printed and the partly filled
	 * object is returned.
	 */
	public static final JSONObject loginParam(String uid, String token) {
		JSONObject resultmap = new JSONObject();
		try {
			resultmap.put(Constants.UID, uid == null ? "" : uid);
			resultmap.put(Constants.TOKEN, token == null ? "" : token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultmap;
	}
}
