/*
 * Stand-in for the Tencent iLive SDK's room manager (no camera, microphone or Tencent service is used here).
 * It keeps the camera and microphone state, tells the joined room's camera listener of camera changes, and
 * answers quitRoom with success on the main thread.
 */
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;

public class ILiveRoomManager {

    private static final ILiveRoomManager instance = new ILiveRoomManager();
    private ILiveRoomOption roomOption;
    private int curCameraId = 0;
    private boolean cameraOn;
    private boolean micOn;

    public static ILiveRoomManager getInstance() {
        return instance;
    }

    /** Called by the live manager when a room is joined (null when it is left). */
    public void setRoomOption(ILiveRoomOption option) {
        roomOption = option;
    }

    public int enableCamera(final int cameraId, final boolean enable) {
        curCameraId = cameraId;
        cameraOn = enable;
        final ILiveCameraListener listener = roomOption != null ? roomOption.getCameraListener() : null;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (enable) {
                        listener.onCameraEnable(cameraId);
                    } else {
                        listener.onCameraDisable(cameraId);
                    }
                }
            });
        }
        return 0;
    }

    public int enableMic(boolean enable) {
        micOn = enable;
        return 0;
    }

    public int getCurCameraId() {
        return curCameraId;
    }

    public int quitRoom(ILiveCallBack callBack) {
        roomOption = null;
        cameraOn = false;
        micOn = false;
        ILiveSDK.success(callBack, null);
        return 0;
    }

    public void onDestory() {
        roomOption = null;
        cameraOn = false;
        micOn = false;
    }
}
