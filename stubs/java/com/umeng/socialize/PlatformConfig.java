/*
 * Stand-in for Umeng share's platform keys. They are kept; no platform SDK reads them here.
 */
package com.umeng.socialize;

public class PlatformConfig {

    private static String weixinId, weixinSecret, qqId, qqKey;

    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
        weixinSecret = appSecret;
    }

    public static void setQQZone(String appId, String appKey) {
        qqId = appId;
        qqKey = appKey;
    }
}
