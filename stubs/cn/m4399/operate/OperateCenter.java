// Stand-in for the channel's sign-in and billing SDK (a sign-in and billing service that can't be had here).
// It signs in only an account handed to it beforehand with signInNext (the user signing in on the
// channel's screen), and its recharge answers unpaid unless a test's own call to setRechargePaid sets it paid.
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

public class OperateCenter {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    public interface OnInitGloabListener {
        void onInitFinished(boolean isLogin, User userInfo);

        void onUserAccountLogout(boolean fromUserCenter, int resultCode);

        void onSwitchUserAccountFinished(User userInfo);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean success, int resultCode, User userInfo);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean shouldQuitGame);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean success, int resultCode, String msg);
    }

    public interface OnDownloadListener {
        void onDownloadStart();

        void onDownloadProgress(long currentBytes, long totalBytes);

        void onDownloadFail(int statusCode, String msg);

        void onDownloadSuccess();
    }

    private static final OperateCenter instance = new OperateCenter();
    private static User nextSignIn;
    private static boolean rechargePaid;
    private OperateCenterConfig config;
    private OnInitGloabListener initListener;
    private User account;

    public static OperateCenter getInstance() {
        return instance;
    }

    /** The user signs in with this account at the next login or switch of account. */
    public static void signInNext(User user) {
        nextSignIn = user;
    }

    /** For a test's own call only: whether the next recharges are paid. */
    public static void setRechargePaid(boolean paid) {
        rechargePaid = paid;
    }

    public void setConfig(OperateCenterConfig config) {
        this.config = config;
    }

    public void init(Context context, OnInitGloabListener listener) {
        initListener = listener;
        listener.onInitFinished(isLogin(), isLogin() ? account : new User());
    }

    public void login(Activity activity, OnLoginFinishedListener listener) {
        if (nextSignIn != null) {
            account = nextSignIn;
            nextSignIn = null;
            listener.onLoginFinished(true, RESULT_OK, account);
        } else {
            listener.onLoginFinished(false, RESULT_FAILED, new User());
        }
    }

    public void switchAccount(Activity activity, OnLoginFinishedListener listener) {
        login(activity, listener);
    }

    public void logout() {
        account = null;
        if (initListener != null) {
            initListener.onUserAccountLogout(false, RESULT_OK);
        }
    }

    public boolean isLogin() {
        return account != null;
    }

    public User getCurrentAccount() {
        return account;
    }

    public void shouldQuitGame(Activity activity, OnQuitGameListener listener) {
        listener.onQuitGame(true);
    }

    public void recharge(Activity activity, int money, String orderNumber, String productName, OnRechargeFinishedListener listener) {
        if (rechargePaid) {
            listener.onRechargeFinished(true, RESULT_OK, "paid " + money + " for " + productName + ", order " + orderNumber);
        } else {
            listener.onRechargeFinished(false, RESULT_FAILED, "unpaid");
        }
    }

    public void destroy() {
        config = null;
        initListener = null;
        account = null;
    }
}
