// Stand-in for the game framework's log (not part of this project).
package com.mellerel.framework.util;

import android.util.Log;

public class MelleRelLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
