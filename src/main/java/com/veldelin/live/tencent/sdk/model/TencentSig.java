/*
 * A mutable holder pairing a signature string with a long timestamp; neither is checked, and the
 * timestamp is 0 until set.
 */
package com.veldelin.live.tencent.sdk.model;

/**
 * 腾讯直播登录签名及其时间戳，由直播服务器(837)下发，按账号缓存(SigUtils)
 */
public class TencentSig {
    private String sig;
    private long timeStamp;

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
