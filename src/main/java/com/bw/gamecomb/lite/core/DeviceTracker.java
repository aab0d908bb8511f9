/*
 * Gathers device identifiers and build details into static fields that the whole process shares,
 * and joins three of them into a device key of the form imei_imsi_androidId. init must run first
 * with a Context. It reads the device id and ANDROID_ID once, keeps the Context only through a
 * weak reference, and calls refreshImsi to read the subscriber id and build the key. getDeviceKey
 * and getImsi call refreshImsi again on each call, so a changed SIM shows up in the key without
 * calling init again.
 */
package com.bw.gamecomb.lite.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Map;

public final class DeviceTracker {

	public static interface OnFinishedListener {
	    void onFinished(int resultCode, String text, String filterWord, int currentLevel, String imageName);
	}

	static String imei;
	static String imsi;
    static String model;
    static String androidId;
    static String version;
    static String fingerprint;
    static String deviceKey;
    static final Map<String,String> cache;
    private static WeakReference<Context> contextRef;
    
	static{
		// These are placeholders until init runs: each id is "0", the key reads "0_0_0" and the
		// version reads "Android-0". model and fingerprint are not set here, so they stay null
		// until init.
		contextRef = null;
		imei = "0";
		imsi = "0";
		androidId = "0";
		deviceKey = "0_0_0";
		version = "Android-0";
		// A Hashtable synchronizes each single get or put. getCache returns this same instance, so
		// every caller shares and changes one map.
		cache = new Hashtable<String,String>();
	}
	
	/**
	 * The key is rebuilt from the current subscriber id first. Before init, or once the Context
	 * has been collected, this returns the last key built, which is "0_0_0" if none was built.
	 */
	public static String getDeviceKey() {
		refreshImsi();
		return deviceKey;
	}

	/**
	 * imei and androidId must be set before refreshImsi runs, because refreshImsi builds deviceKey
	 * from them.
	 */
	public static void init(Context context) {
		contextRef =  new WeakReference<Context>(context);
		final TelephonyManager tmphone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Without phone-state permission this throws SecurityException. The catch then leaves
			// imei at its previous value.
			imei = tmphone.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null or empty id becomes "0", so the key never holds an empty part for it.
		if (imei == null || imei.length() == 0)
			imei = "0";

		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (androidId == null || androidId.length() == 0)
			androidId = "0";
		
		refreshImsi();

		// For example, a release of "4.4" gives "Android-4.4".
		version = "Android-" + Build.VERSION.RELEASE;
		model = Build.MODEL;
        // A missing model or fingerprint becomes an empty string rather than the "0" used for the
        // ids.
        if( model == null )
        	model = "";
        fingerprint = Build.FINGERPRINT;
        if( fingerprint == null )
    		fingerprint = "";
		
		if(DebugLog.enabled) {
			DebugLog.log("IMEI: " + imei);
			DebugLog.log("IMSI: " + imsi);
			DebugLog.log("AndroidID: " + androidId);
			DebugLog.log("version: " + version);
			DebugLog.log("model: " + model);
			DebugLog.log("fingerPrint: " + fingerprint);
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
		// If there is no Context, the method returns early and leaves imsi and deviceKey
		// unchanged.
		Context context = contextRef == null ? null : contextRef.get();
		if(context == null) return;
		
		final TelephonyManager tmphone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// If this throws, for example for lack of permission, the catch keeps both imsi and
			// deviceKey as they were.
			String subscriberID = tmphone.getSubscriberId();
			
			if (subscriberID == null || subscriberID.length() == 0)
				subscriberID = "0";
			// The comparison ignores case. A new value is logged and stored only when it differs,
			// but the key is rebuilt on every successful read.
			if (!subscriberID.equalsIgnoreCase(imsi)) {
				DebugLog.log("IMSI(NEW): " + subscriberID);
				
				imsi = subscriberID;
			}
			
			// For example, imei "3569", subscriber "46000" and androidId "a1b2" give
			// "3569_46000_a1b2". With no SIM the key becomes "3569_0_a1b2".
			deviceKey = imei + "_" + imsi + "_" + androidId;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
