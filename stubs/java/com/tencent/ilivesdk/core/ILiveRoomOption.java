/*
 * Stand-in for the Tencent iLive SDK's room options: the settings a join carries (the live-room builder
 * ILVLiveRoomOption sets them) and the disconnect listener.
 */
package com.tencent.ilivesdk.core;

public class ILiveRoomOption {

    public interface onRoomDisconnectListener {
        void onRoomDisconnect(int errCode, String errMsg);
    }

    protected boolean autoCamera;
    protected boolean autoMic;
    protected boolean autoSpeaker;
    protected boolean imSupport;
    protected boolean autoFocus;
    protected int videoMode;
    protected String controlRole;
    protected long authBits;
    protected int videoRecvMode;
    protected onRoomDisconnectListener roomDisconnectListener;
    protected ILiveCameraListener cameraListener;

    public boolean isAutoCamera() {
        return autoCamera;
    }

    public boolean isAutoMic() {
        return autoMic;
    }

    public ILiveCameraListener getCameraListener() {
        return cameraListener;
    }
}
