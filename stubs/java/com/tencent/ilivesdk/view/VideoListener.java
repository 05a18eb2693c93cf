/*
 * Stand-in for the Tencent iLive SDK's per-window video listener.
 */
package com.tencent.ilivesdk.view;

public interface VideoListener {

    void onFirstFrameRecved(int width, int height, int angle, String identifier);

    void onHasVideo(int srcType);

    void onNoVideo(int srcType);
}
