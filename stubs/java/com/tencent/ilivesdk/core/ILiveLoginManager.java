/*
 * Stand-in for the Tencent iLive SDK's login manager (no Tencent service is rebuilt here): login and logout
 * succeed on the main thread; no other client exists, so the status listener is never told of a forced
 * offline.
 */
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;

public class ILiveLoginManager {

    public interface TILVBStatusListener {
        void onForceOffline(int error, String message);
    }

    private static final ILiveLoginManager instance = new ILiveLoginManager();
    private TILVBStatusListener statusListener;
    private String myUserId;

    public static ILiveLoginManager getInstance() {
        return instance;
    }

    public void setUserStatusListener(TILVBStatusListener listener) {
        statusListener = listener;
    }

    public int iLiveLogin(String id, String sig, ILiveCallBack callBack) {
        myUserId = id;
        ILiveSDK.success(callBack, null);
        return 0;
    }

    public int iLiveLogout(ILiveCallBack callBack) {
        myUserId = null;
        ILiveSDK.success(callBack, null);
        return 0;
    }
}
