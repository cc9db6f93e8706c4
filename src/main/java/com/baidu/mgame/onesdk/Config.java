package com.baidu.mgame.onesdk;

public class Config {
	
	public static String gamekey = "115314";   //游戏号
	public static int orirentation = 0;  //表示游戏的横竖屏方式
	public static boolean isTestMode = false ;  //游戏的debug模式
	public static int  poplogostyle = 1;     //游戏logo显示的样式
	public static int  popwinposition = 1;       //悬浮窗的摆放位置  左边1  右边2  上边3  下边4
	public static String customParam = "";  //渠道特殊配置
	public static String sdkChannel = "4399";    //游戏渠道
	public static String sdkVersion = "v2.10.0.2";   //sdk版本
}
