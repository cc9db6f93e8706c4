/*
 * Runs one v request over HttpURLConnection with the User-Agent from the manager, sends the body
 * when there is one, reads the whole response and returns it as an ab. Along the way it hands the
 * connect time, the transfer time and the response size to the manager's d, e and c.
 */
package com.alipay.b.b.a.a;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * 执行一个请求, 并把数据量、连接时间和读写时间记入 s.
 */
final class x implements Callable<ab>
{
    private final s manager;
    private final v request;

    x(s manager, v request)
    {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final ab call() throws Exception
    {
        long start = System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(this.request.url).openConnection();
        try
        {
            conn.setRequestProperty("User-Agent", this.manager.ho().userAgent);
            // With doOutput on, HttpURLConnection sends a POST; with a null body it stays a GET.
            conn.setDoOutput(this.request.body != null);
            conn.connect();
            // This span runs from opening the connection to connecting.
            this.manager.d(System.currentTimeMillis() - start);
            // The timer restarts so that e covers the upload plus the response read.
            start = System.currentTimeMillis();
            if (this.request.body != null)
            {
                OutputStream out = conn.getOutputStream();
                out.write(this.request.body);
                out.close();
            }
            int code = conn.getResponseCode();
            // For status 400 and above the body comes from the error stream, which can be null;
            // the body is then left empty.
            InputStream in = (code < 400) ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null)
            {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1;)
                {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            this.manager.e(System.currentTimeMillis() - start);
            // Only the response bytes are counted, not the request body.
            this.manager.c(body.size());
            return new ab(code, body.toByteArray());
        }
        finally
        {
            // Runs even when writing or reading throws.
            conn.disconnect();
        }
    }
}
