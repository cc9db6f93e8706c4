// Stand-in for the channel SDK's resource lookup (the channel SDK can't be had here):
// it finds resources by name in the package of the context handed to it.
package cn.m4399.recharge.utils.common;

import android.content.Context;

public class ResourceUtils {
    private static Context context;

    public static void init(Context context) {
        ResourceUtils.context = context;
    }

    private static int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(String name) {
        return context.getString(getIdentifier(name, "string"));
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }
}
