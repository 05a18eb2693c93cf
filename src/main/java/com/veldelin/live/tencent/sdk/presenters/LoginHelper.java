/*
 * Wraps the SDK login call for one listener given at construction, passing on success or the SDK's
 * module, error code and message. onDestroy clears the listener, so a result arriving afterwards
 * is dropped instead of reaching a closed screen.
 */
package com.veldelin.live.tencent.sdk.presenters;

import android.content.Context;

import com.veldelin.live.tencent.sdk.presenters.viewinface.LoginResultListener;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;

/**
 * 功能：腾讯直播SDK登录
 */

public class LoginHelper extends Presenter {
    private LoginResultListener mLoginResultListener;

    public LoginHelper(Context context, LoginResultListener loginResultListener) {
        this.mLoginResultListener = loginResultListener;
    }

    @Override
    public void onDestroy() {
        mLoginResultListener = null;
    }

    /**
     * 用账号 id 和直播服务器下发的签名登录，结果回调给 LoginResultListener
     */
    public void iLiveLogin(String id, String sig) {
        // The callback fires later, when the SDK finishes; the listener field is read at that
        // moment, not when login starts.
        ILiveLoginManager.getInstance().iLiveLogin(id, sig, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                // This null check covers results that arrive after onDestroy.
                if (mLoginResultListener != null)
                    mLoginResultListener.loginSuccess();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (mLoginResultListener != null)
                    mLoginResultListener.loginFail(module, errCode, errMsg);
            }
        });
    }
}
