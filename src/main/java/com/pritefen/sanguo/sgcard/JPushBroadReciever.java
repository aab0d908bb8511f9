/*
 * Handles JPush broadcasts. Registration, custom-message and notification-received actions do
 * nothing. When the user opens a notification, it starts the Sgcard activity, and it logs any
 * other action.
 */
package com.pritefen.sanguo.sgcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class JPushBroadReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Log.e("JPUSH onReceive", intent.getAction());

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            //打开自定义的Activity
            Intent i = new Intent(context, Sgcard.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an Activity,
            // and Android refuses to start an activity from such a context without it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
        	Log.e("Unhandled intent - ", intent.getAction());
		}
	}
}
