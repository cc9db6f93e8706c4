// Stand-in for the channel SDK's log (the channel SDK can't be had here).
package cn.m4399.recharge.utils.common;

import android.util.Log;

public class Logger {
    private static final String TAG = "m4399";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
