/*
 * Lets the game queue a local notice through static calls. pushNotice wraps the text, due mark and
 * id in a NotificationMessage, and sendToService sends it, serialized, to NotificationService as
 * an intent extra. setContext must first store the Sgcard activity, because it is used both to
 * build the intent and to start the service.
 */
package com.pritefen.sanguo.sgcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LocalNotification extends Activity {

	private static Sgcard context;

	/**
	 * This extra key is the one NotificationService.onStart reads back, so both sides must use
	 * this constant.
	 */
	public static final String SER_KEY = "com.trikr.hzcard.LocalNotification";
	public static final int convert = 1000;
	public static LocalNotification lacalNotification;

	@SuppressWarnings("static-access")
	public static void setContext(Sgcard activity) {
		System.out.println("set sucsess");
		context = activity;
	}
	
	@SuppressWarnings("deprecation")
	public static void sendToService(NotificationMessage nmObj) {
		// The context comes from setContext, so this must not run before setContext. If the
		// service is already running, startService delivers the intent to it rather than creating
		// a second instance.
		Intent intent = new Intent(context, NotificationService.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable(SER_KEY, nmObj);
		intent.putExtras(mBundle);
		System.out.println(nmObj.getMark());
		context.startService(intent);
	}

	/**
	 * mark is the due time in epoch seconds. Id 1 repeats daily, and only id 0 is saved to file.
	 */
	public static void pushNotice(String notice, int mark, int id) {
		System.out.println(" message-----------" + mark);
		NotificationMessage nmObj = new NotificationMessage();
		nmObj.setMessage(notice);
		nmObj.setMark(mark);
		nmObj.setId(id);
		sendToService(nmObj);
	}
}
