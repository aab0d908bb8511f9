/*
 * Sends messages to Android's debug log under the tag GameComb, but only while the static flag is
 * true; GameCombSDKBase.init sets that flag.
 */
package com.bw.gamecomb.lite.core;

import android.util.Log;

/**
 * 调试日志，enabled 为 true 时输出
 */
public class DebugLog {

    public static boolean enabled;

    public static void log(String message) {
        if (enabled) {
            Log.d("GameComb", message);
        }
    }
}
