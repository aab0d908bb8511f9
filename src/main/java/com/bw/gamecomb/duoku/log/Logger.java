package com.bw.gamecomb.duoku.log;

/**
 * 日志输出，当前为空实现
 */
public class Logger {

    public static void log(String message) {
    }

    public static void trace(String message) {
    }
}
