package com.pritefen.sanguo.sgcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LocalNotification extends Activity {

	private static Sgcard context;

	public static final String SER_KEY = "com.trikr.hzcard.LocalNotification";
	public static final int convert = 1000;
	public static LocalNotification lacalNotification;

	@SuppressWarnings("static-access")
	public static void setContext(Sgcard activity) {
		System.out.println("set sucsess");
		context = activity;
	}
	
	@SuppressWarnings("deprecation")
	public static void SerializeMethod(NotificationMessage nmObj) {
		// setContext must have been called first, because the intent and the service start both
		// use the stored activity.
		Intent intent = new Intent(context, NotificationService.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable(SER_KEY, nmObj);
		intent.putExtras(mBundle);
		System.out.println(nmObj.getMark());
		context.startService(intent);
	}

	/**
	 * The second argument becomes the mark (due time in epoch seconds) and the third the id. Id 1
	 * repeats daily, and only id 0 is saved to file.
	 */
	public static void pushNotice(String notice, int which, int time) {
		System.out.println(" message-----------" + which);
		NotificationMessage nmObj = new NotificationMessage();
		nmObj.setMessage(notice);
		nmObj.setMark(which);
		nmObj.setId(time);
		SerializeMethod(nmObj);
	}
}
