/*
 * Process-wide HTTP request dispatcher. J returns a single lazily created instance. a casts each
 * request, wraps it in worker and future objects and runs it on a bounded thread pool, while c, d
 * and e add to running byte, time and count totals. Construction also creates the
 * CookieSyncManager and then turns on cookie acceptance in the WebView CookieManager.
 */
package com.alipay.b.b.a.a;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class s implements f
{
    private static final ThreadFactory qb = new u_2();
    private static volatile s pV = null;
    Context a;
    private i pX;
    private ThreadPoolExecutor pW;
    private long pY; // 数据总大小.
    private long pZ;
    private long qa;
    private int h;

    private s(Context context)
    {
        this.a = context;
        this.pX = i.by("android");
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(20);
        // Allows up to 10 core and 11 total threads with 20 queued tasks; when all are full,
        // CallerRunsPolicy runs the task on the thread calling execute instead of rejecting it.
        this.pW = new ThreadPoolExecutor(10, 11, 3, TimeUnit.SECONDS, queue, qb, new ThreadPoolExecutor.CallerRunsPolicy());
        try
        {
            // Lets idle core threads exit after the 3-second keep-alive; if this throws, the
            // exception is ignored and the pool keeps its core threads.
            this.pW.allowCoreThreadTimeOut(true);
        }
        catch (Exception ignored)
        {
        }
        CookieSyncManager.createInstance(this.a);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    /**
     * 获取单例.
     * 
     * @param context 上下文.
     * @return 单例.
     */
    public final static s J(Context context)
    {
        // The fast path reads the volatile field without locking. Only a null result enters the
        // synchronized K, which checks again so that a single instance is built, and the first
        // context passed is the one kept.
        return (pV != null) ? pV : K(context);
    }

    private final static synchronized s K(Context context)
    {
        if (pV != null)
        {
            return pV;
        }
        else
        {
            pV = new s(context);
            return pV;
        }
    }

    @Override
    public final Future<ab> a(aa request)
    {
        if (z.L(this.a))
        {
            // 统计信息, 格式化结果未被使用
            String.format("HttpManager" + this.hashCode() + ": Active Task = %d, Completed Task = %d, All Task = %d,"
                    + "Avarage Speed = %d KB/S, Connetct Time = %d ms, All data size = %d bytes, All enqueueConnect time = %d ms, All socket time = %d ms,"
                    + " All request times = %d times", this.pW.getActiveCount(), this.pW.getCompletedTaskCount(), this.pW.getTaskCount(), (this.qa == 0L) ?
                    0 : (1000 * this.pY / this.qa >> 10), (this.h == 0) ? 0 : (this.pZ / this.h), this.pY, this.pZ,
                    this.qa, this.h);
        }

        v requestImpl = (v) request;
        x worker = new x(this, requestImpl);
        t task = new t(this, worker, worker);
        this.pW.execute(task);
        return task;
    }

    public final void c(long bytes)
    {
        this.pY += bytes;
    }

    public final void d(long time)
    {
        this.pZ += time;
        this.h++;
    }

    public final void e(long time)
    {
        this.qa += time;
    }

    public final i ho()
    {
        return this.pX;
    }
}
