package com.duoku.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Duoku platform (sign-in and billing), which can't be had here. invokeActivity
 * starts the platform's activity and answers at once with the state set for the intent's
 * function_code: login (1001) answers that the box was closed (1106), anything else, such as
 * payment (2001), that nothing was paid. Only a test's own setAnswer gives another answer, and
 * raiseSuspendWindow plays a state of the floating window.
 */
public class DkPlatform {

	private static final String LOGIN_CLOSED = "{\"state_code\":1106}";
	private static final String UNPAID = "{\"state_code\":-1}";

	private static final Map<Integer, String> answers = new HashMap<Integer, String>();
	private static DkPlatformSettings settings;
	private static IDKSDKCallBack suspendWindowCallBack;

	public static void init(Context context, DkPlatformSettings dkPlatformSettings) {
		settings = dkPlatformSettings;
		System.out.println("Duoku started: app " + settings.appid + ", orientation " + settings.orient);
	}

	public static void setDKSuspendWindowCallBack(IDKSDKCallBack callBack) {
		suspendWindowCallBack = callBack;
	}

	public static void invokeActivity(Context context, Intent intent, IDKSDKCallBack callBack) {
		context.startActivity(intent);
		int functionCode = intent.getIntExtra("function_code", 0);
		String answer = answers.get(functionCode);
		if (answer == null) {
			answer = functionCode == 1001 ? LOGIN_CLOSED : UNPAID;
		}
		callBack.onResponse(answer);
	}

	public static void doDKUserLogout() {
		System.out.println("Duoku user logged out");
	}

	public static void destroy(Activity activity) {
		settings = null;
		suspendWindowCallBack = null;
	}

	/** A test's own answer for a function code; null gives the default answer back. */
	public static void setAnswer(int functionCode, String answer) {
		answers.put(functionCode, answer);
	}

	public static void raiseSuspendWindow(String state) {
		suspendWindowCallBack.onResponse(state);
	}
}
