/*
 * Shared constants for the app: activity request and result codes, broadcast action names, intent
 * extra keys, submit states for the wrong-answer book, player modes for the playback page, and
 * handler message codes for login and list loading.
 */
package com.im.utils;

public class ConstantUtils {

    public static final int REQUEST = 100;
    public static final int RESULT = 200;
    public static final String USER_AGENT = "";//设置USER-AGENT

    public static final String SUBMIT_STATE_ACTION = "com.veldelin.netSchool.submitstate";//提交后错题本的状态改变
    public static final String PICTURE_SUBMIT_STATE_ACTION = "com.veldelin.netSchool.picture_submitstate";//上传图片改变状态
    public static final String CHATUSERINFO = "chatuserinfo";
    public static final String MSG_UPDATE_FAIL = "msg.update.fail";

    /**
     * These four keys and the four submit states below are not final, so they are not compile-time
     * constants and cannot serve as switch case labels.
     */
    public static String examPaperType = "examPaperType";
    public static String isfromAnswerResult = "isfromAnswerResult";
    public static String isCorrect = "isCorrect";
    public static String examItemPosition = "examItemPosition";
    public static final String ACCOUNTID = "accountId";
    public static final int COLLECT = 300;//收藏列表打开详情页的请求码，详情页返回时也用它作结果码

    /**
     * The states are numbered 0 to 3: not submitted, submitting, succeeded, failed.
     */
    public static int unSubmit = 0;//未提交
    public static int submission = 1;//正在提交
    public static int submitSuccess = 2;//提交成功
    public static int submitFial = 3;//提交失败

    /**
     * 播放方式，作为 "playerWay" 传给播放页
     */
    public static class PlayerWay {
        public static final int ONLINE_PLAY = 0;//经本地代理服务在线播放
        public static final int NOW_AUDITION = 1;//正在试听
        public static final int COMPLETE_AUDITION = 2;//整节试听
        public static final int LOCAL_PLAY = 3;//播放已下载的本地文件
    }

    /**
     * 常量
     */
    public static class HandlerConstance {
        /**
         * Login failure is -1, while success and the other outcomes count up from 1.
         */
        public static final int LOGIN_FAIL = -1;
        public static final int LOGIN_SUCCESS = 1;
        public static final int GET_USERINFO_SUCCESS = 2;
        public static final int GET_USERINFO_FAIL = 3;
        public static final int LOAD_NETSCHOOL_LIST_SUCCESS = 4;
        public static final int LOAD_NETSCHOOL_LIST_FAIL = 5;


    }
}
