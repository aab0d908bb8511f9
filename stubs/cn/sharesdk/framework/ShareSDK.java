package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in for ShareSDK, which can't be had here: it only says when it starts and stops. */
public class ShareSDK {

	/**
	 * The app key is only printed, not registered.
	 */
	public static void initSDK(Context context, String appKey) {
		System.out.println("ShareSDK started with app key " + appKey);
	}

	public static void stopSDK(Context context) {
		System.out.println("ShareSDK stopped");
	}
}
