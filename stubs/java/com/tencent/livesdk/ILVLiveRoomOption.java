/*
 * Stand-in for the Tencent live SDK's room-option builder; each call sets one option and returns the builder.
 */
package com.tencent.livesdk;

import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveRoomOption;

public class ILVLiveRoomOption extends ILiveRoomOption {

    private final String hostId;

    public ILVLiveRoomOption(String hostId) {
        this.hostId = hostId;
    }

    public ILVLiveRoomOption autoCamera(boolean on) {
        autoCamera = on;
        return this;
    }

    public ILVLiveRoomOption autoSpeaker(boolean on) {
        autoSpeaker = on;
        return this;
    }

    public ILVLiveRoomOption imsupport(boolean on) {
        imSupport = on;
        return this;
    }

    public ILVLiveRoomOption autoFocus(boolean on) {
        autoFocus = on;
        return this;
    }

    public ILVLiveRoomOption roomDisconnectListener(onRoomDisconnectListener listener) {
        roomDisconnectListener = listener;
        return this;
    }

    public ILVLiveRoomOption cameraListener(ILiveCameraListener listener) {
        cameraListener = listener;
        return this;
    }

    public ILVLiveRoomOption videoMode(int mode) {
        videoMode = mode;
        return this;
    }

    public ILVLiveRoomOption controlRole(String role) {
        controlRole = role;
        return this;
    }

    public ILVLiveRoomOption authBits(long bits) {
        authBits = bits;
        return this;
    }

    public ILVLiveRoomOption videoRecvMode(int mode) {
        videoRecvMode = mode;
        return this;
    }

    public ILVLiveRoomOption autoMic(boolean on) {
        autoMic = on;
        return this;
    }
}
