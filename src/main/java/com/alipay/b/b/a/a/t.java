/*
 * A FutureTask over a callable that yields ab; only the callable is handed to the superclass.
 */
package com.alipay.b.b.a.a;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

final class t extends FutureTask<ab>
{
    t(s manager, Callable<ab> callable, x worker)
    {
        super(callable);
    }
}
