/*
 * Holds a User-Agent string and is created only through the static by factory.
 */
package com.alipay.b.b.a.a;

/**
 * 以给定 User-Agent 发请求的客户端.
 */
final class i
{
    final String userAgent;

    private i(String userAgent)
    {
        this.userAgent = userAgent;
    }

    static i by(String userAgent)
    {
        return new i(userAgent);
    }
}
