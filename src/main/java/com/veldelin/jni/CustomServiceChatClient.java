/*
 * Wraps the native CustomService library, which the static block loads when the class is first
 * used, and hands out one shared instance. Callers set both listeners, then call the Context
 * overload of open. That overload reads the app's version code and passes it to the native open
 * with device type 1 and app type 1 and the two method-name strings. The public onReceiveMsg and
 * onNetStateChange methods forward their values to the single listener stored for each. The
 * initialization state is only stored and returned here; this class never changes it on its own.
 */
package com.veldelin.jni;

import android.content.Context;

import com.veldelin.simpleness.utils.AppLog;

public class CustomServiceChatClient {
    /**
     * The five action strings are plain constants; nothing in this class reads them.
     */
    public static final String ACTION_SYSTEM_CUSTOMERSERVICE_GET_CONVERSION = "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_CONVERSION";
    public static final String ACTION_SYSTEM_CUSTOMERSERVICE_GET_HISTORY = "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_HISTORY";
    public static final String ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED = "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED";
    public static final String ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE = "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE";
    public static final String ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO = "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO";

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


    public static final int ROLETYPE_SELF = -1;
    public static final int ROLETYPE_HOST = 1;
    public static final int ROLETYPE_TEACHER = 2;
    public static final int ROLETYPE_PARTICIPANT = 3;
    public static final int ROLETYPE_STUDENT = 4;


    /**
     * STATE_INVALID (-1) is also what the Context overload of open returns when reading the
     * package info throws.
     */
    public static final int STATE_INVALID = -1;
    public static final int STATE_CONNECTING = 0;
    public static final int STATE_HANKSHAKE = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCONNECTED = 3;

    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_PICTURE = 2;
    public static final int TYPE_COURSE = 3;
    public static final int TYPE_EXAM = 4;

    /**
     * Created in the static block before the library load is tried, so getInstance returns a
     * non-null object even when loading fails.
     */
    private static CustomServiceChatClient instance;


    /**
     * The three states run from 198 to 200 and start at UNINITIALIZED; only the setter changes
     * them, and no method here checks them before a native call.
     */
    public static final int SYSTEM_STATE_CUSTOM_SERVICE_UNINITIALIZED = 198;//未初始化
    public static final int SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZING = 199;//初始化中
    public static final int SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZED = 200;//已初始化

    /**
     * 客服聊天的初始化状态
     */
    private int initializationState = SYSTEM_STATE_CUSTOM_SERVICE_UNINITIALIZED;

    static {
        instance = new CustomServiceChatClient();
        try {
            AppLog.d("jni", "开始loadCustomServiceChatLibrary");
            // Exception and UnsatisfiedLinkError are caught and logged so class initialization
            // still completes without the library; later native calls then throw
            // UnsatisfiedLinkError.
            System.loadLibrary("CustomService");
            AppLog.d("jni", "loadCustomServiceChatLibrary完成");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
            AppLog.e("jni", "CustomServiceChatLibrary调用失败");
        }
    }

    public static CustomServiceChatClient getInstance() {
        return instance;
    }

    /**
     * 当接收到消息的时候
     */
    public interface OnReceiveMsgListener {
        void onReceiveMsg(String msg);
    }

    /**
     * 当网络状态改变的时候
     */
    public interface OnNetStateChangeListener {
        void onNetStateChange(int netState);
    }

    /**
     * Each setter replaces the previous listener rather than adding one, so at most one of each
     * kind is active.
     */
    private OnReceiveMsgListener onReceiveMsgListener;
    private OnNetStateChangeListener onNetStateChangeListener;


    /**
     * 初始化聊天系统
     *
     * @param context Context
     * @param url     远程地址
     * @param port    端口号
     * @param orgId   机构ID
     * @param userId  用户ID
     * @return int
     */
    public int open(Context context, String url, int port, long orgId,
                    long userId, String userName, long role, String methodName1, String methodName2) {

        try {
            // getPackageInfo throws NameNotFoundException for an unknown package; that case and
            // any other exception end in the catch below.
            int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // 设备类型与应用类型均为1
            return open(url, port, orgId, userId, userName, role, 1, 1, version, methodName1,methodName2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the try block throws; a result from the native open is returned
        // unchanged.
        return STATE_INVALID;
    }

    public int send(String msg) {
        // Every message goes out with type 0 and role 0 through the private native send.
        return send(0, 0, msg);
    }

    /****************************Start动态注册的方法****************************/

    /**
     *
     * @param state 当前网络状态
     */
    @SuppressWarnings("unused")
    public void onNetStateChange(int state) {
        // A listener must be set before this runs, because the field is dereferenced without a
        // null check; the state value is passed on unchanged.
        onNetStateChangeListener.onNetStateChange(state);
    }

    public void setOnNetStateChangeListener(OnNetStateChangeListener onNetStateChangeListener) {
        this.onNetStateChangeListener = onNetStateChangeListener;
    }

    /**
     *
     * @param len 字符串长度
     * @param json 字符串数据
     */
    @SuppressWarnings("unused")
    public void onReceiveMsg(long type, long state, int len, String json) {
        // Only the JSON string reaches the listener; type, state and len are dropped. As in
        // onNetStateChange, a listener must already be set.
        onReceiveMsgListener.onReceiveMsg(json);

    }

    public void setOnReceiveMsgListener(OnReceiveMsgListener onReceiveMsgListener) {
        this.onReceiveMsgListener = onReceiveMsgListener;
    }

    /****************************End动态注册的方法****************************/

    public int getInitializationState() {
        return initializationState;
    }

    public void setInitializationState(int initializationState) {
        this.initializationState = initializationState;
    }

    /****************************Start自定义JNI动态开放的函数********************/
    /**
     * 发送消息
     * @param json 正文
     * @return int
     */
    private native int send(long type, long role, String json);

    /**
     * 初始化
     * @param url 服务器地址
     * @param port 端口号
     * @param orgId 机构ID
     * @param userId 用户Id
     * @param userName 用户名
     * @param versionCode 版本号
     * @param receiveDataMethod 接收消息的回调方法名
     * @param netStateMethod 网络状态改变的回调方法名
     * @return int
     */
    public native int open(String url, int port, long orgId,
                          long userId, String userName, long role, int devType, int appType, long versionCode,
                          String receiveDataMethod, String netStateMethod);

    /**
     * 关闭连接
     */
    public native int close();

    /*************************End自定义JNI动态开放的函数*****************************/
}
