/*
 * Holds one update offer as given. isPatchUpdate depends only on whether patchUrl is null, and
 * getLocalPath uses it to pick the download target. Sizes are kept in bytes and turned into
 * megabyte text for display.
 */
package cn.m4399.operate.model;

import java.util.Locale;

public class UpdateInfo {
    private String version;
    private boolean compel;
    private String workDir;
    private boolean hasLocalSrc;
    private String apkUrl;
    private long apkSize;
    private String apkMeta;
    private String patchUrl;
    private long patchSize;
    private String patchMeta;

    /**
     * 一个可用的更新; patchUrl 为 null 时为整包更新
     *
     * @param apkSize   整包大小, 字节
     * @param patchSize 补丁大小, 字节
     */
    public UpdateInfo(String version, boolean compel, String workDir, boolean hasLocalSrc, String apkUrl, long apkSize,
                      String apkMeta, String patchUrl, long patchSize, String patchMeta) {
        this.version = version;
        this.compel = compel;
        this.workDir = workDir;
        this.hasLocalSrc = hasLocalSrc;
        this.apkUrl = apkUrl;
        this.apkSize = apkSize;
        this.apkMeta = apkMeta;
        this.patchUrl = patchUrl;
        this.patchSize = patchSize;
        this.patchMeta = patchMeta;
    }

    public String getVersion() {
        return version;
    }

    public boolean isCompel() {
        return compel;
    }

    public boolean isPatchUpdate() {
        return patchUrl != null;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public long getApkSize() {
        return apkSize;
    }

    public String getApkSizeText() {
        return toMegaBytes(apkSize);
    }

    public String getPatchSizeText() {
        return toMegaBytes(patchSize);
    }

    public String getApkMeta() {
        return apkMeta;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public String getPatchMeta() {
        return patchMeta;
    }

    public String getWorkDir() {
        return workDir;
    }

    // 补丁下载到 "新包路径.patch", 合成的新包即去掉 ".patch" 的路径
    public String getLocalPath() {
        // For example, workDir /w and version 2.0 give /w/2.0.apk.patch for a patch update and
        // /w/2.0.apk for a whole apk.
        return workDir + "/" + version + ".apk" + (isPatchUpdate() ? ".patch" : "");
    }

    public boolean hasLocalSrc() {
        return hasLocalSrc;
    }

    private static String toMegaBytes(long bytes) {
        // Divides by 1048576 and keeps two decimals, with Locale.US forcing a dot. So 4194304
        // becomes 4.00 and 81920 becomes 0.08.
        return String.format(Locale.US, "%.2f", bytes / (1.0 * (1 << 20)));
    }
}
