/*
 * Stand-in for the Tencent iLive SDK's internal room object; onDestory() leaves the room state behind.
 */
package com.tencent.ilivesdk.core.impl;

import com.tencent.ilivesdk.core.ILiveRoomManager;

public class ILVBRoom {

    private static final ILVBRoom instance = new ILVBRoom();

    public static ILVBRoom getInstance() {
        return instance;
    }

    public void onDestory() {
        ILiveRoomManager.getInstance().onDestory();
    }
}
