/*
 * Thread factory that names threads HttpManager #1, #2 and so on. The atomic counter keeps the
 * numbers distinct when threads are created concurrently.
 */
package com.alipay.b.b.a.a;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class u_2 implements ThreadFactory
{
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable runnable)
    {
        return new Thread(runnable, "HttpManager #" + this.count.getAndIncrement());
    }
}
