/*
 * Download progress dialog for an update. setup fills the title, message and a cancel button from
 * the update info and inflates the progress view, and resetProgress, which needs that view, zeroes
 * the counters and binds the progress bar. Callers push byte counts through updateProgress, whose
 * first call starts a self-reposting main-thread loop that redraws the bar, size and speed every
 * 500 ms until currentBytes reaches totalBytes. showPrepareStatus and dismiss stop that loop, and
 * setRetryListener swaps the cancel button for a retry button.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.model.UpdateInfo;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.Locale;

public class DialogLoading extends DialogCommon {
    ProgressBar mProgressBar;
    private long totalBytes;
    private long currentBytes;
    private long lastProgress;
    private String totalSizeText;
    private View dialogView;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs refresh and then records the bytes seen, so the next tick's speed is the change over
     * one 500 ms interval.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
            lastProgress = currentBytes;
        }
    };

    public DialogLoading(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    public void setConfirmEnabled(boolean enabled) {
        if (mFirstButton != null) {
            mFirstButton.setEnabled(enabled);
        }
    }

    private DialogParams buildParams(UpdateInfo updInfo) {
        if (updInfo.isPatchUpdate()) {
            totalSizeText = updInfo.getPatchSizeText();
            // The patch size text is read as megabytes; for example, "2.5" gives 2.5 * 1048576 =
            // 2621440 bytes.
            totalBytes = (long) (Double.valueOf(totalSizeText) * (1 << 20));
        } else {
            totalBytes = updInfo.getApkSize();
            totalSizeText = updInfo.getApkSizeText();
        }

        String dlUpdateTitle = ResourceUtils.getString("m4399_ope_dialog_update_title");
        String dlLoadingMsg = ResourceUtils.getString("m4399_ope_dialog_downloding_msg");
        String dlCancelBtn = ResourceUtils.getString("m4399_ope_cancel");

        DialogParams params = new DialogParams();
        params.buttons = new String[]{dlCancelBtn};
        params.compel = updInfo.isCompel();
        params.message = dlLoadingMsg;
        params.title = String.format(dlUpdateTitle, updInfo.getVersion());
        return params;
    }

    public void setup(UpdateInfo updInfo) {
        applyParams(buildParams(updInfo));

        LinearLayout content = mRootView.findViewById(ResourceUtils.getId("dialog_content"));
        int resId = ResourceUtils.getLayout("m4399_ope_dialog_downloading_item");
        dialogView = LayoutInflater.from(mContext).inflate(resId, null);
        content.addView(dialogView);
    }

    public void resetProgress() {
        lastProgress = currentBytes = 0;
        updateSpeedText();
        updateSizeText();
        mProgressBar = dialogView.findViewById(ResourceUtils.getId("dialog_progress_bar"));
        mProgressBar.setMax(100);
        updateProgressBar();
    }

    public void updateProgress(long progress) {
        // lastProgress is zero only before the first update after a reset, so this starts the
        // refresh loop once, and removing pending callbacks first keeps two loops from running. If
        // the first value is itself zero, the loop is restarted on the next call.
        if (lastProgress == 0) {
            lastProgress = progress;
            mHandler.removeCallbacks(mRunnable);
            refresh();
        }
        currentBytes = progress;
    }

    public void close() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        mHandler.removeCallbacks(mRunnable);
    }

    public void showPrepareStatus() {
        mHandler.removeCallbacks(mRunnable);
        ((TextView) dialogView.findViewById(ResourceUtils.getId("tv_download_status")))
                .setText(ResourceUtils.getString("m4399_ope_dialog_prepare_apk"));
        mProgressBar.setProgress(100);
        dialogView.findViewById(ResourceUtils.getId("tv_download_size"))
                .setVisibility(View.INVISIBLE);
    }

    private void refresh() {
        updateProgressBar();
        updateSizeText();
        updateSpeedText();

        // Rescheduling stops once the download is complete, which ends the loop.
        if (currentBytes < totalBytes) {
            mHandler.postDelayed(mRunnable, 500);
        }
    }

    private void updateProgressBar() {
        if (mProgressBar == null) {
            mProgressBar = dialogView.findViewById(ResourceUtils.getId("dialog_progress_bar"));
        }
        // Multiplying before dividing keeps integer precision; for example, 1310720 of 2621440
        // bytes gives 100*1310720/2621440 = 50.
        mProgressBar.setProgress((int) (100 * currentBytes / totalBytes));
    }

    /**
     * Shows the downloaded megabytes to two decimals beside the size text; for example, 1310720
     * bytes out of "2.5" shows as "1.25M/2.5M".
     */
    private void updateSizeText() {
        ((TextView) dialogView.findViewById(ResourceUtils.getId("tv_download_size")))
                .setText(String.format(Locale.US, "%.2fM/%sM",
                        currentBytes / (1.f * (1 << 20)), totalSizeText));
    }

    private void updateSpeedText() {
        // 每 500ms 刷新一次, 乘 2 换算为每秒
        double speed = 2 * (currentBytes - lastProgress) / 1024;
        speed = speed < 0 ? 0 : speed;
        ((TextView) dialogView.findViewById(ResourceUtils.getId("tv_download_status")))
                .setText(String.format("%.0fkb/s", speed));
    }


    public void setRetryListener(final OnRetryListener listener) {
        mFirstButton.setVisibility(View.GONE);
        mButtonListener = null;

        // The retry button is wired only while it is still hidden, so later calls keep the first
        // listener.
        if (mSecondButton.getVisibility() == View.GONE) {
            mSecondButton.setVisibility(View.VISIBLE);
            mSecondButton.setText(ResourceUtils.getString("m4399_ope_retry"));

            mSecondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRetry();
                }
            });
        }
    }

    public interface OnRetryListener {
        void onRetry();
    }

}
