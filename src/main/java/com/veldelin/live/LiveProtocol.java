/*
 * Groups the integer constants of the live room: room states, screen positions, role types, video
 * sources, command codes for teaching, people and chat, local event codes and negative error
 * codes. Static predicates sort role types into students, presenters, teachers, assistants and
 * back-office admins. The nested inner classes act only as namespaces, and their compile-time
 * constants are read statically, e.g. LiveProtocol.RoleType.ASSISTANT. Some values repeat across
 * groups, such as 5 in RoomState and RoleType, and -2 in Teaching and Error, so a value must be
 * read together with its group.
 */
package com.veldelin.live;

public class LiveProtocol {

    /**
     * Room lifecycle values; 5 shares its value with RoleType.ASSISTANT.
     */
    public class RoomState {
        public static final int INVALID = 0;
        public static final int WAIT = 1;
        public static final int RUN = 2;
        public static final int PAUSE = 3;
        public static final int FINISH = 4;

        public static final int ASSISTANT = 5;
    }

    public class LivePosition {
        public static final int INVALID = 0;  //自定义
        public static final int CENTER = 1;   ////0：主讲列表开麦中央区域，1：全屏主讲列表
        public static final int RIGHT = 2;    //0：主讲列表开麦右边区域，1：全屏列表
        public static final int FLOAT = 3;    //0：左侧可浮动区域，1：左侧可浮动区域
    }

    /**
     * Base roles run 0..5, request and media states start at 128, and the back-office admin is
     * 250, so the ranges never overlap.
     */
    public class RoleType {
        public static final int INVALID = 0;        //自定义
        public static final int AUDIENCE = 1;       //旁听
        public static final int PARTICIPANT = 2;    //参与
        public static final int PRESENTER = 3;      //主讲
        public static final int HOST = 4;           //主持人,教学互动模式中，当前人是老师
        public static final int ASSISTANT = 5;      //助教
        public static final int HOST_PRESENTER = 128;   //主讲申请开麦
        public static final int HOST_AUDIENCE = 129;    //观众申请开麦
        public static final int APPLY_MIC = 130;        //申请通过，等待开麦(这个角色只有在穿天窗和创建房间的时候才有，*****等发言的时候不需要)
        public static final int WAIT_MIC_RESPONSE = 131;//等待管理员应答(同意或不同意的响应)
        public static final int PARTICIPANT_VIDEO = 132;//参与互动开麦人(视频道+音频道)
        public static final int PARTICIPANT_SHARE_STREAM = 133;//屏幕分享(屏幕分享道+音频道)

        public static final int BACK_ADMIN = 250;//后台管理员

    }

    public class VideoType {
        public static final int CAMERA = 0;//摄像头
        public static final int MEDIA = 1;//多媒体
        public static final int SCREEN_SHARE = 2;//屏幕分享

    }

    public class Teaching {
        /**
         * Command codes in the 0x03xx range. Every value here, in Person and in Chat is distinct,
         * so one switch can cover all three groups.
         */
        public static final int SERVER_LIST = 0x0321;//向通知服务器请求获取讨论组相关ip和port
        public static final int JOIN_ROOM = 0x0323;//加入讨论组
        public static final int QUERY_ROOM_USERS = 0x0324;//获取当前讨论组用户列表
        public static final int APPLY_CONF_DELAY = 0x033f;//（客户端心跳）延时申请
        public static final int ROOM_STATE_CHANGE = 0x032b;
        public static final int PRESENT_STATUS = 0x033c;
        public static final int CHANGE_WB = 0x0334;
        public static final int QUERY_NOTATION_DATA = 0x0333;
        public static final int CHANGE_PPT = 0x0335;
        public static final int CHANGE_CAMERA = 0x0336;
        public static final int CHANGE_SCREEN_SHARE = 0x0337;

        public static final int NOTATION_DATA = 0x0332;
        public static final int NOTIFY_FILE_DOWNLOAD_READY = 0x0339;
        public static final int QUERY_FILE_DOWNLOAD_DATA = 0x033a;

        public static final int COUNTDOWN_NOTIFY = 0x0330;//倒计时

        /**
         * Negative, unlike the other command codes here, and equal to Error.CON_SERVER.
         */
        public static final int ERROR_VERSION = -2;//版本不正确

        public static final int DEL_PPT = 0x0343;

        public static final int QUERY_TENCENT_TLS = 0x0345;

        public static final int CHANGE_MEDIA_FILE = 0x0347;


    }

    public class Person {
        public static final int ROOM_USER_SIGN_IN = 0x0325;
        public static final int ROOM_USER_SIGN_OFF = 0x0326;
        public static final int ROLE_CHANGE = 0x032a;//角色变更（举手等）
        public static final int SAME_NAME_KICKOFF = 0x0331;//连接相同的id被踢掉
        public static final int KICKOFF = 0x0338;      //被踢下线通知
    }

    public class Chat {
        public static final int ROOM_TXT = 0x0327;
        public static final int ROOM_GRP_TXT = 0x0328;
        public static final int FORWARD_MSG = 0x0344;

        /**
         * Sub-types kept inside Chat beside FORWARD_MSG.
         */
        public class ForwardMsgType {
            public static final int FORWARD_MSG_NONE = 0;        //上课老师（不需要转发消息）
            public static final int FORWARD_MSG_GIFT = 1;       //礼物－粉丝赠送
            public static final int FORWARD_MSG_INVALID = 2;
        }
    }

    public class Custom {
        /**
         * Locally defined event codes, far above the 0x03xx command codes so the two sets do not
         * collide; the values within this group are all distinct too.
         */
        public static final int AVROOM_CREATE = 0x2afa;//创建房间
        public static final int SCREEN_STATE_INITIALIZED = 0x2711;//初始化屏幕控件完成后发送
        public static final int JOIN_ROOM_FAILED = 0x2712;//正式进入房间失败
        public static final int VIDEO_STATE_CHANGE = 0x2713;//视频状态变化(只用在学生方)
        public static final int MIC_STATE_CHANGE = 0x2714;//麦克风状态变化(只用在学生方)
        public static final int TEXT_STATE_CHANGE = 0x2715;//学生举手状态变化(只用在学生方)
        public static final int DWN_STATE_CHANGE = 0x2716;//PPT正在下载状态
        public static final int DWN_PPT = 0x2717;//下载PPT
        public static final int DWN_PPT_DELAY = 0x2718;//下载PPT延时申请
        public static final int SEVER_DISCONNECT = 0x2719;//网络或服务器断开
        public static final int ROOM_STATE_OVER = 0x271b;    //服务器房间状态为FINISH
        public static final int JOIN_ROOM_TIMEOUT = 0x271c;//上课超时
        public static final int ERROR_TEACHER_SIGN_IN = 0x271d;//老师异地登录
        public static final int UPDATE_USER_COUNT = 0x186aa;

        //天窗相关的更新事件
        public static final int UPDATE_LINK_MIC_VOLUME = 11000;//天窗音量更新
        public static final int UPDATE_LINK_MIC_TIME = 11001;//天窗时间更新


        public static final int MSG_GIFT = 12001;//礼物

    }

    /**
     * Negative failure codes running from -1 down to -7.
     */
    public class Error {
        public static final int MAKE_FILE = -1;
        public static final int CON_SERVER = -2;
        public static final int WRITE_FILE = -3;
        public static final int BAD_RESPONSE_CODE = -4;
        public static final int UNZIP_ASL_FAIL = -5;
        public static final int DO_RECEIVE_FAIL = -6;
        public static final int DO_REQUEST_FAIL = -7;
    }

    /**
     * True for AUDIENCE, PARTICIPANT, the mic request and wait roles, the video and screen-share
     * participants, and BACK_ADMIN. INVALID, PRESENTER, HOST, ASSISTANT and HOST_PRESENTER return
     * false.
     */
    public static boolean isStudent(int roleType) {
        return roleType == RoleType.AUDIENCE ||
                roleType == RoleType.HOST_AUDIENCE ||
                roleType == RoleType.APPLY_MIC ||
                roleType == RoleType.WAIT_MIC_RESPONSE ||
                roleType == RoleType.PARTICIPANT ||
                roleType == RoleType.PARTICIPANT_VIDEO ||
                roleType == RoleType.PARTICIPANT_SHARE_STREAM ||
                roleType == RoleType.BACK_ADMIN;

    }

    /**
     * Example: ASSISTANT (5) counts as a presenter here but fails isTeacher; HOST (4) passes none
     * of the predicates.
     */
    public static boolean isPresenter(int roleType) {
        return roleType == RoleType.PRESENTER ||
                roleType == RoleType.HOST_PRESENTER ||
                roleType == RoleType.ASSISTANT;
    }

    public static boolean isAssistant(int roleType) {
        return roleType == RoleType.ASSISTANT;
    }

    /**
     * Narrower than isPresenter because it excludes ASSISTANT.
     */
    public static boolean isTeacher(int roleType) {
        return roleType == RoleType.PRESENTER || roleType == RoleType.HOST_PRESENTER;
    }

    /**
     * BACK_ADMIN also passes isStudent, so a check that must single it out has to test this first.
     */
    public static boolean isBackAdmin(int roleType) {
        return roleType == RoleType.BACK_ADMIN;
    }
}
