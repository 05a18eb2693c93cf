/*
 * Receives a login outcome: failure with module, code and message, or success.
 */
package com.veldelin.live.tencent.sdk.presenters.viewinface;

/**
 * 功能：腾讯登录回调接口
 */

public interface LoginResultListener {
    void loginFail(String moudle, int errorCode, String errorMsg);

    void loginSuccess();
}
