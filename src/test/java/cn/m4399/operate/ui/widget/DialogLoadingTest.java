/*
 * Robolectric tests for DialogLoading. They check the texts and progress for an optional update of
 * 4 MiB, the switch to the prepare status, and the retry button and cancelability for compelled
 * and optional updates. The show helper builds each dialog from a whole-apk UpdateInfo for version
 * 3.1, then shows it and resets its progress.
 */
package cn.m4399.operate.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import cn.m4399.operate.model.UpdateInfo;
import cn.m4399.recharge.utils.common.ResourceUtils;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogLoadingTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private DialogLoading show(boolean compel) {
        DialogLoading dialog = new DialogLoading(activity);
        // 4<<20 is 4194304 bytes, which toMegaBytes turns into 4.00; the null patch URL makes this
        // a whole-apk update.
        dialog.setup(new UpdateInfo("3.1", compel, "/tmp", false, "http://localhost/a.apk", 4 << 20, null, null, 0, null));
        dialog.show();
        dialog.resetProgress();
        return dialog;
    }

    private String text(DialogLoading dialog, String id) {
        return ((TextView) dialog.findViewById(ResourceUtils.getId(id))).getText().toString();
    }

    @Test
    public void showsTheDownloadAndThenThePrepareStatus() {
        DialogLoading dialog = show(false);
        assertEquals("发现新版本 3.1", text(dialog, "dialog_title"));
        assertEquals("取消", text(dialog, "dialog_first_button"));
        assertEquals(View.GONE, dialog.findViewById(ResourceUtils.getId("dialog_second_button")).getVisibility());
        // Before any progress the size reads 0.00M of 4.00M and the speed reads 0kb/s.
        assertEquals("0.00M/4.00M", text(dialog, "tv_download_size"));
        assertEquals("0kb/s", text(dialog, "tv_download_status"));

        // 1<<20 bytes is 1 MiB of 4, so the bar should reach 25.
        dialog.updateProgress(1 << 20);
        ProgressBar bar = (ProgressBar) dialog.findViewById(ResourceUtils.getId("dialog_progress_bar"));
        // The bar is expected to stay at 0 until the main looper runs queued work; only after 500
        // ms of idling does it read 25.
        assertEquals(0, bar.getProgress());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(25, bar.getProgress());
        assertEquals("1.00M/4.00M", text(dialog, "tv_download_size"));

        // The prepare status is expected to fill the bar to 100 and make the size text INVISIBLE,
        // so it keeps its space in the layout.
        dialog.showPrepareStatus();
        assertEquals("正在准备安装包…", text(dialog, "tv_download_status"));
        assertEquals(100, bar.getProgress());
        assertEquals(View.INVISIBLE, dialog.findViewById(ResourceUtils.getId("tv_download_size")).getVisibility());
    }

    @Test
    public void retryButtonAndCompelledUpdate() {
        DialogLoading dialog = show(true);
        // A compelled update is expected to block cancelling.
        assertFalse(shadowOf(dialog).isCancelable());
        AtomicBoolean retried = new AtomicBoolean();
        // Once a retry listener is set, the second button is expected to show the retry label, the
        // first to be GONE, and a click to reach the listener.
        dialog.setRetryListener(() -> retried.set(true));
        Button retry = (Button) dialog.findViewById(ResourceUtils.getId("dialog_second_button"));
        assertEquals("重试", retry.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(ResourceUtils.getId("dialog_first_button")).getVisibility());
        retry.performClick();
        assertTrue(retried.get());

        // An optional update stays cancelable, and a click on its first button is expected to
        // close it.
        DialogLoading other = show(false);
        assertTrue(shadowOf(other).isCancelable());
        other.findViewById(ResourceUtils.getId("dialog_first_button")).performClick();
        assertFalse(other.isShowing());
    }
}
