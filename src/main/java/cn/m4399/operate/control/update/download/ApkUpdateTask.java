/*
 * Handles a full-APK update: the file downloaded to localPath is already the installable package,
 * so it needs no further work before install.
 */
package cn.m4399.operate.control.update.download;

import android.content.Context;
import android.os.Handler;

import java.io.File;

public class ApkUpdateTask extends UpdateTask {
    public ApkUpdateTask(Context context, String parentPath, String localPath, String fullZipUrl, String downloadJson, boolean sameApk) {
        super(context, parentPath, localPath, fullZipUrl, downloadJson, sameApk);
    }

    @Override
    public void start2(Handler handler, String oldPath) {
        // There is nothing to rebuild, so completion is signalled at once on the caller's handler.
        handler.sendEmptyMessage(UpdateTask.msgComplete);
    }

    @Override
    public void cleanup() {
        super.cleanup();

        File apk = new File(localPath);
        if (apk.exists()) {
            apk.delete();
        }
    }
}
