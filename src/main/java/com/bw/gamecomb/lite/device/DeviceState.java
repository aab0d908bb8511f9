/*
 * Holds device identifiers and build details for the whole process in static fields, with
 * placeholders such as "0" and "0_0_0" until init runs. init reads the device id and ANDROID_ID
 * once, stores the Context weakly, and calls refreshImsi. refreshImsi reads the subscriber id and
 * rebuilds deviceKey as imei_imsi_androidId. getDeviceKey and getImsi re-run refreshImsi on each
 * call, so they follow a changed SIM while the Context is still reachable.
 */
package com.bw.gamecomb.lite.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Map;

public final class DeviceState {

	static String imei = "0";
	static String imsi = "0";
    /**
     * model and fingerprint stay null until init sets them; after init they are never null.
     */
    static String model;
    static String androidId = "0";
    static String version = "Android-0";
    static String fingerprint;
    static String deviceKey = "0_0_0";
    /**
     * This Hashtable instance is handed out as it is by getCache.
     */
    static final Map<String,String> cache = new Hashtable<String,String>();
    /**
     * The weak reference means this static field does not keep the Context alive. Once the Context
     * is collected, refreshImsi stops updating.
     */
    private static WeakReference<Context> contextRef = null;
    	
	public static String getDeviceKey() {
		refreshImsi();
		return deviceKey;
	}

	public static void init(Context context) {
		contextRef =  new WeakReference<Context>(context);
		final TelephonyManager tmphone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// If this throws, for example SecurityException without permission, imei keeps its
			// previous value.
			imei = tmphone.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (imei == null || imei.length() == 0)
			imei = "0";

		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (androidId == null || androidId.length() == 0)
			androidId = "0";
		
		// This call runs after imei and androidId are normalized, because the key it builds uses
		// both of them.
		refreshImsi();

		version = "Android-" + Build.VERSION.RELEASE;
		model = Build.MODEL;
        if( model == null )
        	model = "";
        fingerprint = Build.FINGERPRINT;
        if( fingerprint == null )
    		fingerprint = "";
		
		if(DeviceLog.enabled) {
			DeviceLog.log("IMEI: " + imei);
			DeviceLog.log("IMSI: " + imsi);
			DeviceLog.log("AndroidID: " + androidId);
			DeviceLog.log("version: " + version);
			DeviceLog.log("model: " + model);
			DeviceLog.log("fingerPrint: " + fingerprint);
		}
	}

	public static String getImsi() {
		refreshImsi();
		return imsi;
	}

	public static String getVersion() {
		return version;
	}

	public static String getModel() {
		return model;
	}

	public static Map<String,String> getCache() {
		return cache;
	}
	
	// Re-reads the subscriber id and rebuilds the device key from it
	static void refreshImsi() {
		Context context = contextRef == null ? null : contextRef.get();
		// Without a live Context, the previous imsi and deviceKey remain.
		if(context == null) return;
		
		final TelephonyManager tmphone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String subscriberID = tmphone.getSubscriberId();
			
			if (subscriberID == null || subscriberID.length() == 0)
				subscriberID = "0";
			// For example, imei "3569", subscriber "46000" and androidId "a1b2" give the key
			// "3569_46000_a1b2".
			if (!subscriberID.equalsIgnoreCase(imsi)) {
				DeviceLog.log("IMSI(NEW): " + subscriberID);
				
				imsi = subscriberID;
			}
			
			deviceKey = imei + "_" + imsi + "_" + androidId;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
