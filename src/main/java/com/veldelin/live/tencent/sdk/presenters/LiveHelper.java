/*
 * Drives a viewer's side of a live room through the live SDK. joinRoom enters the room numbered by
 * CurLiveInfo, startExitRoom leaves it, and every outcome goes to the LiveStateListener given at
 * construction. Each SDK callback checks that listener for null, because onDestroy clears it
 * before issuing its own quit, so results arriving after teardown are dropped. The class also
 * registers itself as the room's disconnect listener and forwards those events. A join reports
 * through two paths: the callback handed to the SDK, and the integer the join call returns, which
 * checkEnterReturn inspects.
 */
package com.veldelin.live.tencent.sdk.presenters;

import com.veldelin.live.tencent.sdk.model.CurLiveInfo;
import com.veldelin.live.tencent.sdk.model.MySelfInfo;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LiveStateListener;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVLiveRoomOption;

/**
 * 功能：加入直播、退出直播(观众用)等操作
 */

public class LiveHelper extends Presenter  implements ILiveRoomOption.onRoomDisconnectListener {
    /**
     * Receives join, quit and disconnect outcomes; set to null by onDestroy.
     */
    private LiveStateListener mLiveStateListener;
    /**
     * Handed to the SDK as the room's camera listener when joining.
     */
    private ILiveCameraListener mILiveCameraListener;

    public LiveHelper(LiveStateListener mLiveStateListener,ILiveCameraListener mILiveCameraListener) {
        this.mLiveStateListener = mLiveStateListener;
        this.mILiveCameraListener = mILiveCameraListener;
    }

    @Override
    public void onDestroy() {
        // Listeners are cleared before quitting so any SDK callback still pending finds no
        // listener and does nothing.
        mLiveStateListener=null;
        mILiveCameraListener=null;
        ILVLiveManager.getInstance().quitRoom(null);
    }

    /**
     * 退出直播间
     */
    private void quitLiveRoom() {
        ILVLiveManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Only a successful quit resets the request count to 0; the error path leaves it
                // unchanged.
                CurLiveInfo.setCurrentRequestCount(0);
                if (mLiveStateListener != null)
                    mLiveStateListener.onQuitRoomSuccess();
            }

            @Override
            public void onError(String module, int errcode, String errmsg) {
                // A failed quit is still reported as onQuitRoomSuccess, so the listener sees the
                // same outcome either way.
                if (mLiveStateListener != null)
                    mLiveStateListener.onQuitRoomSuccess();
            }
        });
    }

    /**
     * 开始退出直播
     */
    public void startExitRoom() {
        // Removes the local video pre-process callback before the room is quit.
        ILiveSDK.getInstance().getAvVideoCtrl().setLocalVideoPreProcessCallback(null);
        quitLiveRoom();
    }

    /**
     * 房间断开
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    @Override
    public void onRoomDisconnect(int errCode, String errMsg) {
        if (mLiveStateListener != null)
            mLiveStateListener.onRoomDisconnect(errCode, errMsg);
    }

    /**
     * 处理返回
     *
     * @param iRet 错误码
     */
    private void checkEnterReturn(int iRet) {
        // A return of 0 needs nothing here. 8010 triggers a room quit whose success and failure
        // both report onQuitRoomSuccess. Any other code is reported as onEnterRoomFailed with that
        // code and a null message.
        if (iRet != 0) {
            if (8010 == iRet) {
                ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        if (mLiveStateListener != null)
                            mLiveStateListener.onQuitRoomSuccess();
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        if (mLiveStateListener != null)
                            mLiveStateListener.onQuitRoomSuccess();
                    }
                });
            } else if (mLiveStateListener != null)
                mLiveStateListener.onEnterRoomFailed(iRet, null);
        }
    }

    /**
     * 加入房间
     */
    public void joinRoom() {
        // Options for joining as a guest: camera and mic off, speaker on, IM off, this object as
        // disconnect listener and the role taken from MySelfInfo; the authBits and mode values are
        // passed as they stand.
        ILVLiveRoomOption memberOption = new ILVLiveRoomOption("")
                .autoCamera(false)                      //是否自动打开摄像头
                .autoSpeaker(true)                      //是否自动打开扬声器
                .imsupport(false)                       //init IM
                .autoFocus(true)
                .roomDisconnectListener(this)
                .cameraListener(mILiveCameraListener)
                .videoMode(0)
                .controlRole(MySelfInfo.getInstance().getGuestRole())
                .authBits(170L)                                     //权限位
                .videoRecvMode(1)                                   //视频接收模式
                .autoMic(false);                                  //是否自动打开mic
        // The returned code is handled right away by checkEnterReturn, while the callback
        // registered here reports the later result.
        int ret = ILVLiveManager.getInstance().joinRoom(CurLiveInfo.getRoomNum(),            //房间号
                memberOption, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (mLiveStateListener != null)
                    mLiveStateListener.onEnterRoomSuccess();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (mLiveStateListener != null)
                    mLiveStateListener.onEnterRoomFailed(errCode, errMsg);
            }
        });
        checkEnterReturn(ret);
    }
}
