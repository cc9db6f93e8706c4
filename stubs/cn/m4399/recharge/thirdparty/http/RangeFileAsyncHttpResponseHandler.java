// Stand-in for the channel SDK's bundled ranged download handler (the channel SDK can't be had here):
// it hands on to com.loopj.android:android-async-http, which resumes into the file with a Range header.
package cn.m4399.recharge.thirdparty.http;

import java.io.File;

public abstract class RangeFileAsyncHttpResponseHandler extends com.loopj.android.http.RangeFileAsyncHttpResponseHandler {
    public RangeFileAsyncHttpResponseHandler(File file) {
        super(file);
    }
}
