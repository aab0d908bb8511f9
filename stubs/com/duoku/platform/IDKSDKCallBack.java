package com.duoku.platform;

/** Stand-in for the Duoku platform's answer callback (see DkPlatform). */
public interface IDKSDKCallBack {

	void onResponse(String paramString);
}
