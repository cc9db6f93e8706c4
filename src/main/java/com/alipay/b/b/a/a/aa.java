package com.alipay.b.b.a.a;

/**
 * 请求.
 */
public abstract class aa
{
}
