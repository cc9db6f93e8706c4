// Stand-in for the game framework's client of the game's server (not part of this project):
// it passes a verified login on to the game and makes order ids from their input.
package com.youzu.su.platform.utils;

import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.data.GameData;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class PluginDomain {
    private static final AtomicLong sequence = new AtomicLong();

    public static void loginVerify(String uid, JSONObject data) {
        CallBackListenerManager.getInstance().callLoginResult(data.toString(), 1);
    }

    public static void getOrderId(String jarName, int amount, int channelId, String productId, String productName,
            String customData, GameData gameData, BaseTools.IOrderIdSuccessCallBack callback) {
        String orderId = channelId + "-" + productId + "-" + amount + "-" + System.currentTimeMillis() + "-" + sequence.incrementAndGet();
        callback.onSuccess(productId, orderId);
    }
}
