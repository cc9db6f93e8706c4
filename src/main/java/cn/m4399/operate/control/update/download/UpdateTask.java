/*
 * Base of the update download flow. create picks a patch task or a full-APK task from the update
 * info. download fetches url into localPath and reports to an OnDownloadListener. start2 lets the
 * subclass finish the file and send msgComplete on a Handler, and install launches the system
 * installer on the resulting APK. A JSON meta file is written into workDir before each download
 * and removed by cleanup, whose subclass overrides also delete the downloaded files, while cancel
 * aborts this context's HTTP requests and drops the listener so no later callbacks reach it.
 */
package cn.m4399.operate.control.update.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.model.UpdateInfo;
import cn.m4399.recharge.thirdparty.http.AsyncHttpClient;
import cn.m4399.recharge.thirdparty.http.RangeFileAsyncHttpResponseHandler;
import cn.m4399.recharge.utils.common.FileUtils;
import cn.m4399.recharge.utils.common.Logger;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

public abstract class UpdateTask {
    protected Context mContext;
    protected String workDir;
    protected String localPath;
    protected String downloadJson;
    protected String url;
    protected boolean hasLocalSrc;
    protected OperateCenter.OnDownloadListener listener;
    private AsyncHttpClient httpClient;

    /**
     * The what-code that both subclasses' start2 send when the file is ready to install.
     */
    public static int msgComplete = 0;

    public static UpdateTask create(Context context, UpdateInfo updInfo) {
        UpdateTask task;
        boolean hasLocalSrc = updInfo.hasLocalSrc();
        String localPath = updInfo.getLocalPath();
        // Both branches share workDir, localPath and the local-source flag; only the meta JSON and
        // the download URL depend on the update kind.
        if (updInfo.isPatchUpdate()) {
            String json = updInfo.getPatchMeta();
            String zipUrl = updInfo.getPatchUrl();
            task = new PatchUpdateTask(context, updInfo.getWorkDir(), localPath, zipUrl, json, hasLocalSrc);
        } else {
            String json = updInfo.getApkMeta();
            String apkUrl = updInfo.getApkUrl();
            task = new ApkUpdateTask(context, updInfo.getWorkDir(), localPath, apkUrl, json, hasLocalSrc);
        }
        return task;
    }


    public UpdateTask(Context context, String parentPath, String localPath, String fullZipUrl, String downloadJson, boolean sameApk) {
        this.mContext = context;
        this.localPath = localPath;
        this.url = fullZipUrl;
        this.workDir = parentPath;
        this.downloadJson = downloadJson;
        this.hasLocalSrc = sameApk;
        this.httpClient = new AsyncHttpClient();
    }

    public boolean haveLocalSrc() {
        return hasLocalSrc;
    }

    /**
     * Writes the meta first, then creates an empty local file. createNewFile returns false when
     * the file already exists, and download ignores the result, so an existing partial file is
     * left in place.
     */
    private boolean prepareLocalFile() {
        writeMeta();
        boolean suc = false;
        File file = new File(localPath);
        if (file != null) {
            try {
                suc = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return suc;
    }

    public void download(final OperateCenter.OnDownloadListener listener) {
        prepareLocalFile();
        // Kept in a field rather than captured, so cancel() can null it and silence the anonymous
        // handler's callbacks.
        this.listener = listener;

        File file = new File(localPath);
        Logger.info("doDownload, " + url);
        httpClient.get(mContext, url, new RangeFileAsyncHttpResponseHandler(file) {

            @Override
            public void onStart() {
                super.onStart();
                Logger.debug("doDownload, onStart...");
                // Each callback reads the field again because cancel may have cleared it while the
                // request was in flight.
                if (UpdateTask.this.listener != null) {
                    UpdateTask.this.listener.onDownloadStart();
                }
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                super.onProgress(currentBytes, totalBytes);
                Logger.debug("doDownload, onProgress, written:total = " + currentBytes + ": " + totalBytes);
                if (UpdateTask.this.listener != null) {
                    UpdateTask.this.listener.onDownloadProgress(currentBytes, totalBytes);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                Logger.debug("doDownload, dowload onFailure: " + throwable.getMessage());
                if (UpdateTask.this.listener != null) {
                    UpdateTask.this.listener.onDownloadFail(statusCode, throwable
                            .getLocalizedMessage());
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

                Logger.info("doDownload, download patch(apk) onSuccess " + statusCode);
                if (UpdateTask.this.listener != null) {
                    // statusCode 为 200、206、416 时视为下载完成, 其余视为失败
                    if (statusCode == 200 || statusCode == 416 || statusCode == 206) {
                        UpdateTask.this.listener.onDownloadSuccess();
                    } else {
                        Logger.debug("doDownload, abnormal circumstance in download progress : {" + statusCode + "}");
                        UpdateTask.this.listener.onDownloadFail(statusCode, null);
                    }
                }
            }
        });
    }

    public void cancel() {
        // The true flag asks the client to interrupt requests tied to mContext that are already
        // running, not only queued ones.
        httpClient.cancelRequests(mContext, true);
        listener = null;
    }

    public void install() {
        // Stripping ".patch" makes a patch task install its rebuilt APK, while a full-APK path
        // without that suffix is used unchanged. Every occurrence is replaced, so the suffix must
        // not appear elsewhere in the path.
        installApk(localPath.replace(".patch", ""));
    }

    public void cleanup() {
        deleteMeta();
    }

    /**
     * 安装新版本程序
     *
     * @param filePath APK 文件路径
     * @return 如果文件存在且为文件则返回0；
     * <p/>
     * 文件不存在或者不为文件则返回-1。
     */
    public int installApk(String filePath) {
        File file = new File(filePath);
        if (file != null && file.exists() && file.isFile()) {
            // The world-readable mode lets the separate package-installer process open a file kept
            // in app storage.
            FileUtils.chmod(file, "644");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
            // Needed because mContext may not be an Activity, and startActivity from such a
            // context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return 0;
        } else {
            return -1;
        }
    }

    public abstract void start2(Handler handler, String oldPath);

    private void writeMeta() {
        // Uses the same fixed file name as deleteMeta, so cleanup removes exactly what download
        // wrote.
        File meta = new File(workDir + "/.upgrade_meta");
        FileUtils.writeText(meta, downloadJson);
    }

    private void deleteMeta() {
        File meta = new File(workDir + "/.upgrade_meta");
        if (meta != null && meta.exists()) {
            meta.delete();
        }
    }
}
