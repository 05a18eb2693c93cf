/*
 * Exposes a single static call that initializes the process-wide live manager singleton with a
 * default, unmodified ILVLiveConfig.
 */
package com.veldelin.live.tencent.sdk.presenters;

import android.content.Context;

import com.tencent.livesdk.ILVLiveConfig;
import com.tencent.livesdk.ILVLiveManager;

/**
 * 功能：初始化直播业务模块（ILiveSDK 本身在 AppContext 中初始化）
 */

public class InitBusinessHelper {

    /**
     * 初始化直播管理器，进房(ILVLiveManager.joinRoom)之前必须调用
     */
    public static void initApp(Context context) {
        ILVLiveManager.getInstance().init(new ILVLiveConfig());
    }
}
