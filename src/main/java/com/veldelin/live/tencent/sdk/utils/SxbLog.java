/*
 * Keeps one static log level; the enum has only OFF, which is also the starting value.
 */
package com.veldelin.live.tencent.sdk.utils;

/**
 * 直播模块日志级别
 */
public class SxbLog {

    public enum SxbLogLevel {
        OFF
    }

    private static SxbLogLevel level = SxbLogLevel.OFF;

    public static void setLogLevel(SxbLogLevel newLevel) {
        level = newLevel;
    }
}
