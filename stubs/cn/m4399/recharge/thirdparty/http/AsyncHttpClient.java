// Stand-in for the channel SDK's bundled HTTP client (the channel SDK can't be had here):
// it hands on to com.loopj.android:android-async-http.
package cn.m4399.recharge.thirdparty.http;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
