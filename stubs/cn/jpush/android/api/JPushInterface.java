package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the JPush client, which can't be had here. It reaches no push server: it says what
 * it is asked. The actions are those JPushBroadReciever is registered for in the manifest.
 */
public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	private static boolean debugMode;

	public static void setDebugMode(boolean enabled) {
		debugMode = enabled;
	}

	public static void init(Context context) {
		if (debugMode) {
			System.out.println("JPush started for " + context.getPackageName());
		}
	}

	/**
	 * The callback is never called here, whereas JPush reports whether the tags were set through
	 * it.
	 */
	public static void setTags(Context context, Set<String> tags, Object callback) {
		if (debugMode) {
			System.out.println("JPush tags " + tags);
		}
	}
}
