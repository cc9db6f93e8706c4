/*
 * Handles a patch update. After the patch has been downloaded to localPath, start2 applies it to
 * the old package at oldPath and writes the new APK to localPath with ".patch" removed, which is
 * the path install() opens. Completion is reported through the handler's msgComplete message.
 */
package cn.m4399.operate.control.update.download;

import android.content.Context;
import android.os.Handler;

import cn.m4399.operate.control.update.BSpatch;

import java.io.File;
import java.io.IOException;

public class PatchUpdateTask extends UpdateTask {

    public PatchUpdateTask(Context context, String parentPath, String localPath, String fullZipUrl, String downloadJson, boolean sameApk) {
        super(context, parentPath, localPath, fullZipUrl, downloadJson, sameApk);

    }

    @Override
    public void start2(final Handler handler, final String oldPath) {
        // When the task was created with a local source, no patch is applied and completion is
        // reported at once.
        if (haveLocalSrc()){
            handler.sendEmptyMessage(UpdateTask.msgComplete);
        }else{
            new Thread(new Runnable() {
                public void run() {
                    // For example, /dir/game.apk.patch becomes /dir/game.apk. Patching runs off
                    // the calling thread, and the handler delivers the completion message on its
                    // own looper.
                    String newApkPath = localPath.replace(".patch", "");

                    File newAPK = new File(newApkPath);
                    if (newAPK != null && newAPK.exists()) {
                        newAPK.delete();
                    }
                    try {
                        newAPK.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    BSpatch.applyPatch(oldPath, localPath, newApkPath);
                    handler.sendEmptyMessage(UpdateTask.msgComplete);
                }
            }).start();
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();

        File patch = new File(localPath);
        if (patch != null && patch.exists()) {
            patch.delete();
        }
        File apk = new File(localPath.replace(".patch", ""));
        if (apk != null && apk.exists()) {
            apk.delete();
        }
    }
}
