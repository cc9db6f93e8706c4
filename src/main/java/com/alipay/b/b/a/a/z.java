/*
 * Reports whether the app is debuggable by testing FLAG_DEBUGGABLE in its ApplicationInfo flags.
 */
package com.alipay.b.b.a.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;

final class z
{
    /**
     * 应用是否可调试.
     */
    static boolean L(Context context)
    {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
