/*
 * Takes a request and returns a Future that yields its ab response.
 */
package com.alipay.b.b.a.a;

import java.util.concurrent.Future;

public interface f
{
    Future<ab> a(aa request);
}
