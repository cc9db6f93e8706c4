/*
 * Config overwrites both static fields on every call; they stay null until its first call.
 */
package com.baidu.mgame.onesdk.crash;

public class CrashManager {
	// 崩溃报告所带的用户和游戏号
	static String uid;
	static String gameKey;

	public static void Config(String uid, String gameKey) {
		CrashManager.uid = uid;
		CrashManager.gameKey = gameKey;
	}
}
