/*
 * Robolectric tests for UpdateTask against a TestHost server. They cover a whole-apk download with
 * progress and the install intent, a patch download with apply and cleanup, resuming a partial
 * file, and a 404 failure followed by a cancel. All tests share one listener that fills the events
 * list and the progress reference. The download helper notes the event count, starts the task,
 * waits for a new event and returns it. setUp builds the byte arrays and puts new.apk in the
 * server folder; tearDown stops the server.
 */
package cn.m4399.operate.control.update.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.TestHost.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.model.UpdateInfo;
import io.sigpipe.jbsdiff.Diff;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.TestHost;

@RunWith(RobolectricTestRunner.class)
public class UpdateTaskTest {
    /**
     * One entry per finished download, either success or fail with its status; the download helper
     * indexes it by the count taken before starting.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Keeps only the latest progress call, as current/total.
     */
    private final AtomicReference<String> progress = new AtomicReference<>();
    private final OperateCenter.OnDownloadListener listener = new OperateCenter.OnDownloadListener() {
        public void onDownloadStart() {
        }

        public void onDownloadProgress(long currentBytes, long totalBytes) {
            progress.set(currentBytes + "/" + totalBytes);
        }

        public void onDownloadFail(int statusCode, String msg) {
            events.add("fail " + statusCode);
        }

        public void onDownloadSuccess() {
            events.add("success");
        }
    };
    private TestHost host;
    private Activity activity;
    private byte[] oldApk;
    private byte[] newApk;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Old bytes are 40000 from seed 1. The new array is 50000 bytes, all overwritten from seed
        // 2, and then its first 30000 are copied back from the old one.
        oldApk = new byte[40000];
        new Random(1).nextBytes(oldApk);
        newApk = Arrays.copyOf(oldApk, 50000);
        new Random(2).nextBytes(newApk);
        System.arraycopy(oldApk, 0, newApk, 0, 30000);
        Files.write(new File(host.folder, "new.apk").toPath(), newApk);
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /**
     * Every info uses version 2.0 under work in the server folder, with apkSize 50000 and
     * patchSize 0. A null patchUrl gives a whole-apk update at work/2.0.apk.
     */
    private UpdateInfo info(String apkUrl, String patchUrl) {
        return new UpdateInfo("2.0", false, new File(host.folder, "work").getPath(), false,
                host.host + apkUrl, newApk.length, "{\"apk\":1}", patchUrl, 0, "{\"patch\":1}");
    }

    private String download(UpdateTask task) throws InterruptedException {
        // Counting before starting keeps an event from an earlier download from being taken as
        // this one's.
        int count = events.size();
        task.download(listener);
        waitUntil(() -> events.size() > count);
        return events.get(count);
    }

    @Test
    public void apkIsDownloadedWithProgressAndInstalled() throws Exception {
        UpdateInfo info = info("/new.apk", null);
        UpdateTask task = UpdateTask.create(activity, info);
        assertEquals("success", download(task));
        // The last progress call is expected to cover the whole file.
        assertEquals("50000/50000", progress.get());
        File apk = new File(info.getLocalPath());
        assertArrayEquals(newApk, Files.readAllBytes(apk.toPath()));

        AtomicBoolean complete = new AtomicBoolean();
        // The callback returns true for the first message it sees, which sets complete.
        task.start2(new Handler(Looper.getMainLooper(), msg -> complete.compareAndSet(false, true)), null);
        waitUntil(complete::get);
        task.install();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The install intent is expected to be a VIEW of the downloaded file's file URI with the
        // apk MIME type.
        assertEquals("file://" + apk.getPath(), intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void patchIsAppliedAndCleanedUp() throws Exception {
        // The server serves this patch as /update.patch.
        try (FileOutputStream out = new FileOutputStream(new File(host.folder, "update.patch"))) {
            Diff.diff(oldApk, newApk, out);
        }
        File installed = new File(host.folder, "installed.apk");
        Files.write(installed.toPath(), oldApk);
        UpdateInfo info = info("/new.apk", host.host + "/update.patch");
        UpdateTask task = UpdateTask.create(activity, info);
        assertEquals("success", download(task));
        File meta = new File(info.getWorkDir(), ".upgrade_meta");
        // After a patch download the work folder holds .upgrade_meta with the patch meta, not the
        // apk meta.
        assertEquals("{\"patch\":1}", new String(Files.readAllBytes(meta.toPath())));

        AtomicBoolean complete = new AtomicBoolean();
        // Only a msgComplete message sets the flag; other messages are ignored.
        task.start2(new Handler(Looper.getMainLooper(), msg -> complete.compareAndSet(false, msg.what == UpdateTask.msgComplete)), installed.getPath());
        waitUntil(complete::get);
        File patch = new File(info.getLocalPath());
        // The patched apk is expected at the local path without ".patch", here work/2.0.apk.
        File apk = new File(info.getLocalPath().replace(".patch", ""));
        assertArrayEquals(newApk, Files.readAllBytes(apk.toPath()));
        task.cleanup();
        // cleanup is expected to remove the patch, the built apk and the meta file.
        assertFalse(patch.exists() || apk.exists() || meta.exists());
    }

    @Test
    public void partlyDownloadedFileResumesAndACompleteOneIsDone() throws Exception {
        UpdateInfo info = info("/new.apk", null);
        File apk = new File(info.getLocalPath());
        apk.getParentFile().mkdirs();
        // The first 20000 bytes are already on disk, and the download is expected to finish the
        // file. Its final progress must cover all 50000 bytes, not just the 30000 fetched.
        Files.write(apk.toPath(), Arrays.copyOf(newApk, 20000));
        UpdateTask task = UpdateTask.create(activity, info);
        assertEquals("success", download(task));
        assertEquals("50000/50000", progress.get());
        assertArrayEquals(newApk, Files.readAllBytes(apk.toPath()));
        // A second download of a complete file is still expected to report success and leave the
        // bytes unchanged.
        assertEquals("success", download(task));
        assertArrayEquals(newApk, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void missingFileFailsAndCancelSilencesTheListener() throws Exception {
        // A path the server does not have is expected to fail with status 404.
        assertEquals("fail 404", download(UpdateTask.create(activity, info("/missing.apk", null))));
        UpdateTask task = UpdateTask.create(activity, info("/new.apk", null));
        task.download(listener);
        // Cancelling right after starting, then idling for about half a second, must add no event;
        // only the earlier 404 stays.
        task.cancel();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, events.size());
    }
}
