/*
 * Stand-in for the Tencent live SDK's live manager (live video; no Tencent service is rebuilt here, so no
 * video arrives). Joining, quitting and role changes succeed on the main thread; the joined room's options
 * decide whether camera and microphone start, and upToVideoMember turns them on as asked.
 */
package com.tencent.livesdk;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;

public class ILVLiveManager {

    private static final ILVLiveManager instance = new ILVLiveManager();
    private ILVLiveConfig config;
    private AVRootView videoView;
    private int roomId;

    public static ILVLiveManager getInstance() {
        return instance;
    }

    public int init(ILVLiveConfig config) {
        this.config = config;
        return 0;
    }

    public int setAvVideoView(AVRootView view) {
        videoView = view;
        return 0;
    }

    public int joinRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        this.roomId = roomId;
        ILiveRoomManager manager = ILiveRoomManager.getInstance();
        manager.setRoomOption(option);
        if (option.isAutoCamera()) {
            manager.enableCamera(manager.getCurCameraId(), true);
        }
        manager.enableMic(option.isAutoMic());
        ILiveSDK.success(callBack, null);
        return 0;
    }

    public int quitRoom(ILiveCallBack callBack) {
        roomId = 0;
        if (videoView != null) {
            videoView.clearUserView();
        }
        return ILiveRoomManager.getInstance().quitRoom(callBack);
    }

    public int upToVideoMember(String role, boolean camera, boolean mic, ILiveCallBack callBack) {
        ILiveRoomManager manager = ILiveRoomManager.getInstance();
        if (camera) {
            manager.enableCamera(manager.getCurCameraId(), true);
        }
        manager.enableMic(mic);
        ILiveSDK.success(callBack, null);
        return 0;
    }

    public int downToNorMember(String role, ILiveCallBack<ILVChangeRoleRes> callBack) {
        ILiveSDK.success(callBack, new ILVChangeRoleRes());
        return 0;
    }
}
