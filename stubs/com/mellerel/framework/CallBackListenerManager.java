// Stand-in for the game framework's result dispatcher (not part of this project):
// it hands each result of the plug-in, named, to the listener that the game sets.
package com.mellerel.framework;

public class CallBackListenerManager {
    public interface ResultListener {
        void onResult(String name, String msg, int... codes);
    }

    private static final CallBackListenerManager instance = new CallBackListenerManager();
    private ResultListener listener;

    public static CallBackListenerManager getInstance() {
        return instance;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    private void result(String name, String msg, int... codes) {
        if (listener != null) {
            listener.onResult(name, msg, codes);
        }
    }

    public void callPlatformInitResult(String msg, int code) {
        result("platformInit", msg, code);
    }

    public void callCheckVersionResult(String msg, int code, int type) {
        result("checkVersion", msg, code, type);
    }

    public void callLoginResult(String msg, int code) {
        result("login", msg, code);
    }

    public void callLogoutResult(String msg, int code, int type) {
        result("logout", msg, code, type);
    }

    public void callPayResult(String msg, int code) {
        result("pay", msg, code);
    }

    public void callExitGameResult(String msg, int code) {
        result("exitGame", msg, code);
    }

    public void callOtherFunctionResult(String fun, String msg, int code) {
        result(fun, msg, code);
    }
}
