/*
 * Exposes one shared object over the native ChatServer library, which the static block loads when
 * the class is first used. A load failure is only printed, after which the native calls throw
 * UnsatisfiedLinkError. open takes the gateway, identity, role and two method-name strings, and
 * open, send and close are direct native calls. Incoming data and network-state changes come in
 * through onReceiveMsg and onNetStateChange. Both hand their values unchanged to the single
 * listener set for each.
 */
package com.veldelin.jni;

import com.veldelin.simpleness.utils.AppLog;

public class WebchatClient {
    /**
     * 自然排序显示
     */
    public static final int MSGTYPE_GROUP = 1;
    /**
     * 顶部显示
     */
    public static final int MSGTYPE_SYS_COUNTDOWN = 200;
    /**
     * 正常显示
     */
    public static final int MSGTYPE_SYS_CLASSOVER = 201;
    /**
     * 不显示
     */
    public static final int MSGTYPE_SYS_ONLINECOUNT = 202;


    public static final int ROLETYPE_SELF        = -1;
    public static final int ROLETYPE_HOST        = 1;
    public static final int ROLETYPE_TEACHER     = 2;
    public static final int ROLETYPE_PARTICIPANT = 3;
    public static final int ROLETYPE_STUDENT     = 4;


    public static final int STATE_INVALID      = -1;
    public static final int STATE_CONNECTING   = 0;
    public static final int STATE_HANKSHAKE    = 1;
    public static final int STATE_CONNECTED    = 2;
    public static final int STATE_DISCONNECTED = 3;

    private static WebchatClient instance;

    static {
        // Assigned before the load is tried, so getInstance never returns null even if the library
        // is missing.
        instance = new WebchatClient();
        try {
            AppLog.d("jni", "开始loadChatLibrary");
            System.loadLibrary("ChatServer");
            AppLog.d("jni", "loadChatLibrary完成");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            System.out.println("jni调用失败");
        }
    }

    public static WebchatClient getInstance() {
        return instance;
    }

    public interface OnReceiveMsgListener {
        void onReceiveMsg(int len, String json);
    }

    public interface OnNetStateChangeListener {
        void onNetStateChange(int netState);
    }

    private OnReceiveMsgListener    onReceiveMsgListener;
    private OnNetStateChangeListener onNetStateChangeListener;

    public native int open(String gatewayAddr, int gatewayPort, long orgId,
                           long userId, String userName, long roleType, String methodName1, String methodName2);
    public native int send(String json);
    public native int close();

    /****************************Start动态注册的方法****************************/

    /**
     *
     * @param s 当前网络状态
     */
    @SuppressWarnings("unused")
    public void onNetStateChange(int s) {
        // The listener field is read without a null check, so setOnNetStateChangeListener must be
        // called first.
        onNetStateChangeListener.onNetStateChange(s);
    }

    public void setOnNetStateChangeListener(OnNetStateChangeListener onNetStateChangeListener) {
        this.onNetStateChangeListener = onNetStateChangeListener;
    }

    @SuppressWarnings("unused")
    public void onReceiveMsg(int len, String json) {
        // Unlike CustomServiceChatClient, this passes the length along with the JSON. A listener
        // must be set first.
        onReceiveMsgListener.onReceiveMsg(len, json);

    }

    public void setOnReceiveMsgListener(OnReceiveMsgListener onReceiveMsgListener) {
        this.onReceiveMsgListener = onReceiveMsgListener;
    }

    /****************************End动态注册的方法****************************/



}
