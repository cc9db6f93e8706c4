/*
 * Static helpers that read app, device, screen and network facts from a Context, convert amounts
 * in fen to yuan, and find a local IPv4 address.
 */
package com.baidu.mgame.onesdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class UtilTool {

	//分转元, 保留scale位小数, 多余的舍去
	public static String fromFenToYuan(String fen, int scale) {
		// Truncates toward zero. For example, "1999" with scale 2 gives 19.99, with scale 1 gives
		// 19.9, and "-155" with scale 1 gives -1.5. A non-numeric string throws
		// NumberFormatException.
		return new BigDecimal(fen).divide(new BigDecimal(100), scale, RoundingMode.DOWN).toPlainString();
	}

	public static String getApplicationName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields an empty PackageInfo, so getVerName returns null and
			// getVerCode returns "0".
			return new PackageInfo();
		}
	}

	public static String getVerName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static String getVerCode(Context context) {
		return String.valueOf(getPackageInfo(context).versionCode);
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network, when it is not connected, or when it is not
		// Wi-Fi.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width first, then height, in pixels from the current display metrics.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	//本机第一个非回环的IPv4地址
	public static String getLocalHostIp() {
		try {
			// Returns the first match in the order the interfaces and their addresses are listed.
			// It returns null when there is none or when listing throws SocketException.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
