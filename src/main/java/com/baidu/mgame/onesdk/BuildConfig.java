package com.baidu.mgame.onesdk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
