package com.alipay.b.b.a.a;

/**
 * HTTP 请求: 有请求体时 POST, 否则 GET.
 */
public final class v extends aa
{
    final String url;
    final byte[] body;

    public v(String url, byte[] body)
    {
        this.url = url;
        this.body = body;
    }
}
