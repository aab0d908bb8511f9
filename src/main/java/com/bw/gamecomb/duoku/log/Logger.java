/*
 * Writes the Duoku adapter's messages to logcat under one shared tag: log at debug level, trace at
 * verbose level.
 */
package com.bw.gamecomb.duoku.log;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    public static void log(String message) {
        Log.d("GameComb-duoku", message);
    }

    public static void trace(String message) {
        Log.v("GameComb-duoku", message);
    }
}
