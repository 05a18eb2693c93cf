/*
 * Stand-in for the Tencent AV SDK's audio control. No audio is captured here, so the input volume is 0.
 */
package com.tencent.av.sdk;

public class AVAudioCtrl {

    public int getDynamicVolume() {
        return 0;
    }
}
