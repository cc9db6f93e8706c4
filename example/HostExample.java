/*
 * Drives the plug-in end to end under Robolectric, the way a game framework would, against a local
 * HTTP server that serves a temp folder. It first builds an update patch, writes the server
 * address into a config file and stores the plug-in's settings. It then calls each plug-in job in
 * turn and waits on the results list that the result listener fills. Next it downloads the patch
 * with UpdateTask while DialogLoading shows progress, applies the patch to the old apk bytes and
 * reads the install intent. It ends with one request through the HTTP pool and then stops the
 * server.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.control.update.download.UpdateTask;
import cn.m4399.operate.model.UpdateInfo;
import cn.m4399.operate.ui.widget.DialogLoading;
import cn.m4399.recharge.utils.common.ResourceUtils;
import com.alipay.b.b.a.a.ab;
import com.alipay.b.b.a.a.s;
import com.alipay.b.b.a.a.v;
import com.mellerel.forbdfunsion.PluginImpl;
import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.data.SdkConfig;
import io.sigpipe.jbsdiff.Diff;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the game framework's part: loads the plug-in, calls each job and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * The result listener writes this list and waitFor reads it, so it is a thread-safe list. Only
     * its size decides when each wait ends.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Test
    public void run() throws Exception {
        // 1. the stand-in server with an update patch, the setting file, and the plug-in's config
        File folder = Files.createTempDirectory("standin").toFile();
        // Seeded generators give the same bytes on every run; this is 65536 bytes of old apk from
        // seed 1.
        byte[] oldApk = new byte[64 * 1024];
        new Random(1).nextBytes(oldApk);
        // copyOf only sets the length to 81920 bytes, because nextBytes with seed 2 then
        // overwrites all of them.
        byte[] newApk = Arrays.copyOf(oldApk, oldApk.length + 16 * 1024);
        new Random(2).nextBytes(newApk);
        // Copying back the first 49152 old bytes leaves a shared prefix and 32768 differing bytes
        // for the patch to encode.
        System.arraycopy(oldApk, 0, newApk, 0, 48 * 1024);
        File patch = new File(folder, "update.patch");
        try (FileOutputStream out = new FileOutputStream(patch)) {
            // Writes a bsdiff patch that turns oldApk into newApk; the server offers it as
            // /update.patch.
            Diff.diff(oldApk, newApk, out);
        }
        // These old bytes on disk act as the installed apk that start2 patches later.
        File installed = new File(folder, "installed.apk");
        Files.write(installed.toPath(), oldApk);
        // Port 0 is passed, and the base URL is built from whatever getPort reports.
        standin.StandInServer server = standin.StandInServer.start(0, folder);
        String host = "http://localhost:" + server.getPort();
        // This file is written before plugin.init, with debug on and the local server as
        // server_path.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "onesdk_config.json").toPath(),
                ("{\"is_debug\":true,\"server_path\":\"" + host + "\"}").getBytes("UTF-8"));
        Map<String, String> config = new HashMap<>();
        config.put("appkey", "demo-appkey");
        config.put("appsecret", "demo-appsecret");
        config.put("privatesecret", "demo-privatesecret");
        // The settings map is stored under the plug-in's class name.
        SdkConfig.getInstance().put("com.mellerel.forbdfunsion.PluginImpl", config);

        // 2. every result the plug-in gives the game
        CallBackListenerManager.getInstance().setListener((name, msg, codes) -> {
            System.out.println("result " + name + " " + Arrays.toString(codes) + " " + msg);
            results.add(name);
        });

        // 3. the plug-in's jobs, as a framework calls them
        OperateCenter.signInNext(new User("10001", "session-state", "player", "Player One"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameData game = new GameData().put("serverId", "game12").put("serverName", "Server 12")
                .put("roleId", "r1").put("roleName", "Hero").put("roleLevel", "7");
        PluginImpl plugin = PluginImpl.getInstance();
        plugin.init(activity);
        // The waitFor targets are cumulative: init waits for 2 results and each later wait for one
        // more. onEnterGame and getCustomParam share the wait for 5.
        waitFor(2);
        plugin.loginMode2(game);
        waitFor(3);
        plugin.pay(6, "gems60", "60 Gems", "a pack of gems", "10", "gem", "Gems", "custom", 1, game);
        waitFor(4);
        plugin.onEnterGame(game);
        plugin.callOtherFunction("getCustomParam", "");
        waitFor(5);
        plugin.exit(game);
        waitFor(6);
        plugin.logout(game);
        waitFor(7);
        plugin.onDestroy();

        // 4. the update check's part: download the patch, apply it and install the new apk
        UpdateInfo info = new UpdateInfo("2.0", false, new File(folder, "work").getPath(), false,
                host + "/new.apk", newApk.length, "{\"version\":\"2.0\"}", host + "/update.patch", patch.length(),
                "{\"version\":\"2.0\",\"patch\":true}");
        DialogLoading dialog = new DialogLoading(activity);
        dialog.setup(info);
        dialog.show();
        dialog.resetProgress();
        AtomicBoolean done = new AtomicBoolean();
        UpdateTask task = UpdateTask.create(activity, info);
        // Progress moves the dialog's bar. A failure arms a retry listener and a success switches
        // to the prepare status; either one sets done so that waitUntil can return.
        task.download(new OperateCenter.OnDownloadListener() {
            public void onDownloadStart() {
                System.out.println("download started");
            }

            public void onDownloadProgress(long currentBytes, long totalBytes) {
                dialog.updateProgress(currentBytes);
                System.out.println("download " + currentBytes + "/" + totalBytes);
            }

            public void onDownloadFail(int statusCode, String msg) {
                System.out.println("download failed " + statusCode + " " + msg);
                dialog.setRetryListener(() -> System.out.println("retry"));
                done.set(true);
            }

            public void onDownloadSuccess() {
                System.out.println("download done");
                dialog.showPrepareStatus();
                done.set(true);
            }
        });
        // Polls for at most 1000 rounds; on timeout the run simply goes on.
        waitUntil(done);
        // Prints the title, message, status and size texts the dialog ends with.
        for (String id : new String[]{"dialog_title", "dialog_message", "tv_download_status", "tv_download_size"}) {
            System.out.println("dialog " + id + ": " + ((TextView) dialog.findViewById(ResourceUtils.getId(id))).getText());
        }
        AtomicBoolean patched = new AtomicBoolean();
        // The handler is bound to the main looper, so its callback fires only when waitUntil idles
        // it, and any message sets patched. installed.apk is passed as the old file.
        task.start2(new Handler(Looper.getMainLooper(), msg -> { patched.set(true); return true; }), installed.getPath());
        waitUntil(patched);
        // The patched apk sits at the local path without ".patch", here work/2.0.apk.
        byte[] result = Files.readAllBytes(new File(info.getLocalPath().replace(".patch", "")).toPath());
        System.out.println("patched apk equals the new one: " + Arrays.equals(result, newApk));
        task.install();
        // Robolectric's shadow records the activities that install starts, and this reads the next
        // one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("install intent: " + intent + " type " + intent.getType());
        dialog.close();

        // 5. one request through the HTTP pool
        ab answer = s.J(activity).a(new v(host + "/update.patch", null)).get();
        System.out.println("pool answer: status " + answer.getCode() + ", " + answer.getBody().length + " bytes");
        server.stop();
    }

    /**
     * Each round idles the main looper, which runs callbacks posted there, then sleeps 10 ms. It
     * stops once results reach count or after 1000 rounds, about ten seconds plus idling, and it
     * does not fail on timeout.
     */
    private void waitFor(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Same polling loop as waitFor, but it ends when the flag is set.
     */
    private static void waitUntil(AtomicBoolean flag) throws InterruptedException {
        for (int i = 0; i < 1000 && !flag.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
