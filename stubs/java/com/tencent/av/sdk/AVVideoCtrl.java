/*
 * Stand-in for the Tencent AV SDK's video control: it keeps the local pre-process callback it is given
 * (no frames are captured here, so it is never called).
 */
package com.tencent.av.sdk;

public class AVVideoCtrl {

    public interface LocalVideoPreProcessCallback {
        void onFrameReceive(Object frame);
    }

    private LocalVideoPreProcessCallback preProcessCallback;

    public boolean setLocalVideoPreProcessCallback(LocalVideoPreProcessCallback callback) {
        preProcessCallback = callback;
        return true;
    }
}
