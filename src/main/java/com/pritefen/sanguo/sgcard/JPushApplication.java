/*
 * When the process starts, turns on JPush debug logging, initializes JPush, passes this
 * Application to Sgcard.setJPushApplication, and tags the device with "GC_GAME".
 */
package com.pritefen.sanguo.sgcard;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.util.HashSet;
import java.util.Set;

public class JPushApplication extends Application {

    @Override
    public void onCreate() {
        Log.i("jpush----", "MyApplication onCreate");
        super.onCreate();
        JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);
        Sgcard.setJPushApplication(this);
        
		Set<String> tags = new HashSet<String>();
		tags.add("GC_GAME");
        
		// The callback argument is null, so nothing here observes whether setting the tags
		// succeeded.
		JPushInterface.setTags(this, tags, null);
    }
}
