/*
 * Holds a status code and body bytes. The package-private constructor means only this package
 * builds one.
 */
package com.alipay.b.b.a.a;

/**
 * 响应: 状态码和响应体.
 */
public final class ab
{
    private final int code;
    private final byte[] body;

    ab(int code, byte[] body)
    {
        this.code = code;
        this.body = body;
    }

    public final int getCode()
    {
        return this.code;
    }

    public final byte[] getBody()
    {
        return this.body;
    }
}
