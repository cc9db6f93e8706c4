/*
 * Holds the shared string keys for login JSON, SDK config entries and the plugin class name.
 */
package com.mellerel.forbdfunsion;

public class Constants {
	public final static String UID = "uid";
	public final static String TOKEN = "token";
	public final static String PRIVATESECRET="privatesecret";
	public static final String JARNAME = "com.mellerel.forbdfunsion.PluginImpl";
}
