/*
 * Receives whether a logout failed or succeeded; neither callback carries details.
 */
package com.veldelin.live.tencent.sdk.presenters.viewinface;

/**
 * 功能：腾讯退出登录回调监听器
 */

public interface LogoutResultListener {
    void logoutFail();

    void logoutSucc();
}
