/*
 * Adds a second static debug flag; GameCombSDKBase.init sets it together with enabled.
 */
package com.bw.gamecomb.lite.util;

import com.bw.gamecomb.lite.core.DebugLog;

/**
 * 网络日志；debug 为 true 时打印请求异常
 */
public class LogUtil extends DebugLog {

    public static boolean debug;
}
