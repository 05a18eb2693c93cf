/*
 * Runs a live class for one audience member, in the order the code forces. onCreate reads course
 * and server data from the intent, sizes the video, document and chat areas from the screen width,
 * and opens the chat-server connection through Zhiboxy. Each server callback goes through
 * ProcessProtocolData and comes back as a LiveDetailHandler message, and the handler drives almost
 * everything after that. A successful JOIN_ROOM starts the PPT download module and queries room
 * users. The AV room is joined only once the Tencent SDK login has succeeded and AVROOM_CREATE has
 * arrived, in whichever order they come. Role changes are sent to the server with changeRole and
 * take effect only when the matching ROLE_CHANGE message returns, and finish is called only from
 * clearAndFinish.
 */
package com.veldelin.live;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.jni.Zhiboxy;
import com.veldelin.live.tencent.sdk.model.CurLiveInfo;
import com.veldelin.live.tencent.sdk.model.LiveMember;
import com.veldelin.live.tencent.sdk.model.MySelfInfo;
import com.veldelin.live.tencent.sdk.model.TencentSig;
import com.veldelin.live.tencent.sdk.presenters.InitBusinessHelper;
import com.veldelin.live.tencent.sdk.presenters.LiveHelper;
import com.veldelin.live.tencent.sdk.presenters.LoginHelper;
import com.veldelin.live.tencent.sdk.presenters.viewinface.GuideLayout;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LiveStateListener;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LoginResultListener;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.activity.PayActivity;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.entity.IdcInfo;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.MD5Util;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.HandsUpTintImageButton;
import com.veldelin.simpleness.view.SendGiftTintImageButton;
import com.veldelin.simpleness.view.TintImageButton;
import com.im.utils.SpUtils;
import com.bumptech.glide.Glide;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.impl.ILVBRoom;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.ilivesdk.view.VideoListener;
import com.tencent.livesdk.ILVChangeRoleRes;
import com.tencent.livesdk.ILVLiveManager;
import com.umeng.share.ShareUtils;
import com.umeng.socialize.UMShareAPI;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

/**
 * Live room screen. It connects to the chat server through Zhiboxy, then logs in to the Tencent
 * live SDK and joins the AV room. Fatal errors end it with RESULT_FAILED and a "tips" extra
 * holding the message.
 * Which clicks, messages and role changes are allowed depends on loadingLayout's visibility,
 * roleType, and the room, mic and text state fields.
 * 直播详情类
 */
public class LiveDetailActivity extends BaseActivity implements View.OnClickListener, LiveStateListener, ILiveCameraListener, View.OnTouchListener, LoginResultListener {

    /**
     * 动画布局移出窗口后放回礼物视图缓存
     * Any view this listener reports as detached is added to the giftView cache for addGiftView to
     * reuse.
     */
    private class AnimLayoutAttachStateChangeListener implements View.OnAttachStateChangeListener {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            giftView.add(v);
        }
    }

    /**
     * Private what-codes for LiveDetailHandler. They share one switch with the LiveProtocol codes,
     * so each value must differ from every LiveProtocol constant used as a case label there; a
     * clash fails to compile as a duplicate case.
     */
    private final static int HIDE_COVER = 80001;
    private final static int SHOW_GUIDE = 80002;
    private final static int NOTIFY_CHAT_LIST = 80003;
    private final static int FIX_VIDEO_ROTATION = 80004;
    private final static int DELAY_HANDS_UP_BUTTON = 80005;
    private final static int GET_BALANCE = 80006;
    private final static int SEND_GIFTS_SUCCESS = 80007;
    private final static int SEND_GIFTS_FAIL = 80008;
    private final static int GET_TEACHER_AUTH = 80010;

    /**
     * currentShowType changes only in switchUIToOnlyShowVideo, switchUIToOnlyShowDoc and
     * switchUIToShowAll. The guide checks in loginSuccess, onEnterRoomSuccess, setPortrait and
     * ROOM_STATE_CHANGE run only while it is SHOW_TYPE_ALL.
     */
    private static final int  SHOW_TYPE_ALL   = 1;
    private static final int  SHOW_TYPE_DOC   = 2;
    private static final int  SHOW_TYPE_VIDEO = 3;
    //标识当前显示模式：1,显示视频和白板，2，只显示白板，3，只显示视频
    private int currentShowType = SHOW_TYPE_ALL;

    /**
     * Created in onCreate after connectToServer. It is added to the portrait or landscape gift
     * container each time a gift row is built.
     */
    private AnimLayoutAttachStateChangeListener attachStateChangeListener;
    public SparseArray<Bitmap> emojiCache;
    /**
     * Portrait chat adapter, built with false. It is created lazily by initChatRecyclerView on the
     * first chat or gift message, so it is null until then, and the handler checks for that null
     * to decide between creating and refreshing.
     */
    private LiveMessageAdapter liveMessageAdapter;
    /**
     * Landscape adapter, built with true. Its list uses a layout manager that stacks from the end,
     * so new messages sit at the bottom of the full-screen overlay.
     */
    private LiveMessageAdapter fullScreenLiveMessageAdapter;
    private RecyclerView recyclerView_chat;
    private RecyclerView recyclerView_chat_fullScreen;
    //视频根视图
    private AVRootView view_video;
    //底部控制布局
    private LinearLayout layout_ctrl;
    private ImageButton btn_back;
    private ImageButton btn_more;
    //视频控制面板
    private RelativeLayout controlLayout;
    //包含视频控制相关组件的父容器
    private RelativeLayout videoLayout;
    private LinearLayout textLayout;

    // 聊天列表和底部输入框layout
    private View listAndEditLayout;
    //底部是表情控制框整个布局View
    private EditMsgLayout editMsgLayout;
    //界面加载View
    private RelativeLayout loadingLayout;
    //横屏送礼物控件
    private ImageButton show_gift_img;
    private ImageButton btn_fullScreen;
    //显示视频的按钮
    private ImageButton btn_showVideo;
    //举手图标切换
    private HandsUpTintImageButton btn_raiseHands;
    private TintImageButton btn_sendFlower;
    //送礼物控件
    private SendGiftTintImageButton btn_sendGift;
    private TintImageButton btn_showEditLayout;
    private RelativeLayout coverLayout;
    //视频封面
    private RelativeLayout coverParentLayout;
    private RelativeLayout docLayout;
    private WhiteBoardView whiteBoardView;
    /**
     * Maps a user id to the time that user last signed off, in milliseconds. Entries older than 60
     * s are pruned on each sign-off, and the array is passed into ProcessProtocolData with every
     * received packet.
     */
    private SparseArray<Long> signOffTimes;
    /**
     * Index in view_video of the sub-view treated as the small video. A tap or fling on sub-view i
     * sets it to i. enterVideoLayoutFullscreen, exitVideoLayoutFullscreen and
     * showSmallVideoFromScreen position only this index.
     */
    private int smallVideoIndex = 1;
    //控制每个礼物停留时间
    private Timer timer;
    //当前连麦角色，130表示举手，132表示上麦并开启摄像头
    private int roleType;
    /**
     * Created on the first ROOM_TXT or MSG_GIFT message. Own sent text, system notices and gifts
     * all go into it before the adapters are refreshed.
     */
    public List<Message> chatMessages;
    //要显示的礼物数据
    public List<Message> giftMessages;
    /**
     * Set outright when UPDATE_USER_COUNT carries a positive arg1; otherwise it is shifted by the
     * signed arg2.
     */
    private int studentCount;
    private LoopProgressBar loopProgressBar;
    private TextView tv_connectState;
    private TextView tv_onlineCount;
    private Button btn_back_error;
    /**
     * True after the small video has been swiped off the right edge in full screen.
     * showSmallVideoFromScreen and several role and video-state changes set it back to false.
     */
    private boolean isSmallVideoHided;
    //判断视频当前是否是显示在左边
    private boolean isVideoOnLeft;
    //小视频在左侧
    private boolean isSmallVideoOnLeft;
    //直播播放的角度(false为竖屏，true为横屏)
    private boolean isLandScape = false;
    //全屏时消息列表的父布局
    private RelativeLayout fullScreenMessageParentLayout;
    //全屏聊天效果
    private RelativeLayout fullScreenMessageLayout;
    private LinearLayout llgiftcontent;
    private LinearLayout fullScreenGiftcontent;
    //竖屏底部打赏控件
    private GiftLayout giftLayout;
    //全屏下打赏控件
    private GiftFullScreenLayout giftFullScreenLayout;
    private GuideLayout guideLayout;
    /**
     * Created once by initFileDwnManager and registered as the Zhiboxy download-status listener.
     * addDown hands it the PPT list, so a download must not be submitted before a successful
     * JOIN_ROOM has run initDwnServer.
     */
    private FileDwnManager fileDwnManager;
    private LinearLayout dwnProgressLayout;
    private ImageView img_linkMic;
    private ProgressBar dwnProgressbar;
    private TextView tv_progress;
    //上下麦状态
    private RelativeLayout layout_linkMic;
    private TextView tv_linkMic_time;
    //上麦状态提示
    private TextView tv_someone_linkingMic;
    private String currentLiveTitle;
    /**
     * Replaced by a new dialog on every showPermissionDialog call.
     */
    private DialogUtils checkPermissionDialog;
    /**
     * Only 2 means the class has started (see the btn_raiseHands case). Any other value blocks
     * speaking from the on-mic state.
     * Starts at 4; only state 2 enables PPT padding and the progress layout.
     */
    private int currentRoomState = LiveProtocol.RoomState.FINISH;
    private int currentMicState = 1;//当前麦位状态,默认free(上麦状态)
    private int currentTextState = 1;//当前文字暂停状态,默认free(允许文字讨论)
    /**
     * The three request codes are matched in onRequestPermissionsResult. The video code requests
     * RECORD_AUDIO then CAMERA, so grantResults[0] is audio and grantResults[1] is camera.
     */
    private final int REQUEST_PERMISSION_VIDEO_CODE = 100001;
    private final int REQUEST_PERMISSION_AUDIO_CODE = 100002;
    private final int REQUEST_PERMISSION_ONLY_VIDEO_CODE = 100003;

    /**
     * Set in initIntent from idcInfo.quality 1, 2 or 3. Any other quality leaves both strings
     * null.
     */
    private String liveQuality;
    private String linkMicQuality;
    /**
     * Holds ActivityInfo screen-orientation values; the starting 1 equals
     * SCREEN_ORIENTATION_PORTRAIT. setPortrait and setLandScape write it, and the orientation
     * listener updates it only while landscape. fixVideoRotation reads it.
     */
    private int mOrientation = 1;
    private String courseTitle;
    private String courseDescription;
    private String courseDomain;
    private String coursePhoto;
    private String courseId;
    private long orgId;
    //直播间ID
    private int roomId;
    private long startTime;
    private long endTime;
    /**
     * Id of the other member currently speaking, or 0 when nobody is. Sign-in, sign-off and
     * AUDIENCE role changes for that id end the speaking banner.
     */
    private int currentLinkingMicAudienceId;
    //标识有人开了麦。互动视频开始
    private boolean isSomeoneVideoLikingMic;
    private boolean isJoinInAVRoomSuccess;
    //老师是否在直播房间内
    private boolean isTeacherInRoom;
    /**
     * Cleared by the first PRESENT_STATUS message, so queryShapes and queryDwnfiles run once per
     * activity.
     */
    private boolean needQueryHistoryAndFile = true;
    /**
     * Comes from the presenter's "campos" value or a VIDEO_STATE_CHANGE message, and is set to 2
     * when camera or media sharing stops. updateVideoViewState picks the video-only layout when it
     * is 1 and the combined layout otherwise.
     */
    private int currentCameraPosition;
    private TextView tv_teacherState;
    private boolean isHostsCameraOpen;
    private boolean isHostsShareMedia;
    private boolean isHostsScreenShareOpen;
    /**
     * 语音连麦计时
     */
    private int linkMicTime;
    private SelectResponseModeDialog selectResponseModeDialog;
    private LinearLayout ll_switchCamera;
    private TextView tv_switchVideoAndAudio;
    /**
     * Set by joinAVRoom and cleared by both enter-room callbacks. Together with
     * isJoinInAVRoomSuccess it stops loginSuccess and AVROOM_CREATE from both starting a join.
     */
    private boolean isJoiningAVRoom;
    private FrameLayout mainLayout;
    /**
     * True only after loginSuccess; loginFail sets it back to false.
     */
    private boolean isLoginTencentSuccess;
    private boolean isLoggingInTencent;
    /**
     * Set by AVROOM_CREATE. loginSuccess reads it to decide whether the AV room can be joined
     * right away.
     */
    private boolean isAVRoomCreated;
    private TencentSig tencentSig;
    private LiveHelper mLiveHelper;
    private LoginHelper mLoginHelper;
    /**
     * The network receiver reconnects only when this is false and isServerDisconnect is true, so a
     * connect already in progress is not repeated.
     */
    private boolean isServerConnecting;
    private boolean isServerDisconnect;
    private BroadcastReceiver netStateReceiver;
    //课程对应的老师ID
    private int currentTeacherId;
    //用户的视图显示方式是否是全屏
    private boolean isUserWantVideoFullScreen;
    //判断视频是不是全屏
    private boolean isVideoFullScreen;
    /**
     * Measured once in initUI. Landscape code uses screenHeight as the width and screenWidth as
     * the height.
     */
    private int screenHeight;
    private int screenWidth;
    //视频占据最大高度
    private int maxHeight;
    //包含无数据显示的View
    private LinearLayout noDataLayout;
    /**
     * Known PPT files keyed by PPT id. addDown skips ids already present unless it is only
     * resubmitting a download.
     */
    private LongSparseArray<PPTFile> pptFiles;
    /**讲台数据存储*/
    private List<LiveMember> specialMembers;
    /**
     * Loaded once in onCreate and shared by every gift row. removeGiftView sets a new listener on
     * outAnim each call, so outAnim has one listener at a time.
     */
    private TranslateAnimation inAnim;
    private TranslateAnimation outAnim;
    /**
     * Set at the start of clearAndFinish; the camera callbacks stop calling fixVideoRotation once
     * it is true.
     */
    private boolean isFinishing = false;
    //显示礼物速率
    private int SHOW_GIFT_RATE = 1500;
    //是否可打赏
    private boolean canReward = false;
    /**
     * Time of the last "press again to exit" tip. A second back press within 2000 ms of it leaves
     * the class.
     */
    private long exitLiveTime = 0;
    //缓存礼物View，可以复用
    private List<View> giftView = new ArrayList<>();
    private OrientationEventListener mOrientationEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Lollipop the window keeps the keyboard hidden and resizes for it; initUI also
        // binds the input box to the list there. On Lollipop and above, setPortrait pads the
        // content for the status bar instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setBaseContentView(R.layout.activity_livedetail, false, R.color.black, false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The handler must exist before anything posts to it. The balance request just below
        // replies with GET_BALANCE on this handler, and connectToServer passes it to
        // ProcessProtocolData.
        liveDetailHandler = new LiveDetailHandler(this);
        GiftUtil.getInstance().requesBalance(appContext,liveDetailHandler,false);
        // initIntent must run before findViews, which sets the title from currentLiveTitle, and
        // before connectToServer, which reads idcInfo and the room and time extras.
        initIntent();
        findViews();
        initUI();
        initReceiver();
        connectToServer();
        attachStateChangeListener = new AnimLayoutAttachStateChangeListener();
        //加载Translate动画
        inAnim = (TranslateAnimation)AnimationUtils.loadAnimation(this, R.anim.gift_in);
        outAnim = (TranslateAnimation)AnimationUtils.loadAnimation(this, R.anim.gift_out);
    }

    private void initIntent() {
        idcInfo = (IdcInfo) getIntent().getSerializableExtra("live_info");
        // Maps the quality level to the SDK role names used for watching and for speaking. For
        // example, quality 2 gives "HDAudience" and "HDSpeaker".
        switch (idcInfo.quality) {
            case 1:
                liveQuality = "SDAudience";
                linkMicQuality = "SDSpeaker";
                break;
            case 2:
                liveQuality = "HDAudience";
                linkMicQuality = "HDSpeaker";
                break;
            case 3:
                liveQuality = "SHDAudience";
                linkMicQuality = "SHDSpeaker";
                break;
        }
        courseDomain = getIntent().getStringExtra("course_domain");
        courseDescription = getIntent().getStringExtra("course_description");
        courseTitle = getIntent().getStringExtra("course_title");
        currentLiveTitle = getIntent().getStringExtra("courseware_title");
        coursePhoto = getIntent().getStringExtra("course_photo");
        courseId = getIntent().getStringExtra("course_id");
        orgId = getIntent().getLongExtra("orgid",0);
        // The room id comes from the "coursewareId" extra and defaults to 0. It is used both for
        // the chat server and as the SDK room number.
        roomId = getIntent().getIntExtra("coursewareId",0);
        startTime = getIntent().getLongExtra("startTime",0);
        endTime = getIntent().getLongExtra("endTime",0);
    }

    private void initReceiver() {
        netStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reconnects only when no connect is running, the server is marked disconnected
                // and NetworkUtils reports a connection. Repeated Wi-Fi and connectivity
                // broadcasts therefore cause at most one connect at a time.
                if (!isServerConnecting
                        && isServerDisconnect
                        && NetworkUtils.isConnectingToInternet(appContext)) {
                    connectToServer();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in onCreate and unregistered in onDestroy inside a try, so a failed
        // unregister does not stop teardown.
        registerReceiver(netStateReceiver, filter);
    }

    private void initChatRecyclerView() {
        // Runs once, from the first ROOM_TXT or MSG_GIFT message, after that message is already in
        // chatMessages. The NOTIFY_CHAT_LIST sent 200 ms later then refreshes both lists and
        // scrolls them to the end.
        emojiCache = new SparseArray();
        liveMessageAdapter = new LiveMessageAdapter(this, false);
        LinearLayoutManager msgRecyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerView_chat.setLayoutManager(msgRecyclerViewLayoutManager);
        recyclerView_chat.setAdapter(liveMessageAdapter);
        recyclerView_chat.setOnTouchListener(this);
        fullScreenLiveMessageAdapter = new LiveMessageAdapter(this, true);
        LinearLayoutManager fullScreenLMsgRecyclerViewLayoutManager = new LinearLayoutManager(this);
        fullScreenLMsgRecyclerViewLayoutManager.setStackFromEnd(true);
        recyclerView_chat_fullScreen.setLayoutManager(fullScreenLMsgRecyclerViewLayoutManager);
        recyclerView_chat_fullScreen.setAdapter(fullScreenLiveMessageAdapter);
        liveDetailHandler.sendEmptyMessageDelayed(NOTIFY_CHAT_LIST,200);
        // Once a first message exists the "no data" placeholder is hidden for good.
        noDataLayout.setVisibility(View.GONE);
    }

    private void notifyChatRecyclerView() {
        liveMessageAdapter.notifyDataSetChanged();
        // Scrolls only when there are at least two items; a single item is already visible at the
        // top.
        if (liveMessageAdapter.getItemCount() > 1) {
            recyclerView_chat.scrollToPosition(liveMessageAdapter.getItemCount() - 1);
        }
        fullScreenLiveMessageAdapter.notifyDataSetChanged();
        if (fullScreenLiveMessageAdapter != null && fullScreenLiveMessageAdapter.getItemCount() > 0){
            // The full-screen list is scrolled 20 ms later, after the data change has been laid
            // out. It is scrolled by its whole vertical range, so it ends at the bottom.
            liveDetailHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView_chat_fullScreen.scrollBy(0,recyclerView_chat_fullScreen.computeVerticalScrollRange());
                }
            },20);
        }
    }

    private void tipsLoadingError(String tipsLoadingError) {
        // Cancels the pending join timeout so it cannot overwrite this message later. The loading
        // overlay stays up, and the now visible back button is the only click onClick allows while
        // it is shown.
        liveDetailHandler.removeMessages(LiveProtocol.Custom.JOIN_ROOM_TIMEOUT);
        btn_back_error.setVisibility(View.VISIBLE);
        tv_connectState.setText(tipsLoadingError);
        loopProgressBar.setVisibility(View.INVISIBLE);
    }

    private void loginToTencent() {
        // Marked before the helper work so that JOIN_ROOM and AVROOM_CREATE do not start a second
        // login while this one runs.
        isLoggingInTencent = true;
        if (mLoginHelper == null) {
            InitBusinessHelper.initApp(getApplicationContext());
            mLoginHelper = new LoginHelper(this, this);
        }
        // Login needs both the user info and a signature, taken from SigUtils in connectToServer
        // or from QUERY_TENCENT_TLS. Without them the flag is cleared so a later trigger can try
        // again.
        if (appContext.userInfo!=null&&tencentSig!=null){
            mLoginHelper.iLiveLogin(appContext.userInfo.accountId+"",tencentSig.getSig());
        }else{
            isLoggingInTencent = false;
        }
    }


    /**
     * IMi 登陆回调
     */
    @Override
    public void loginSuccess() {
        // Stores this user's SDK profile and sets CurLiveInfo's room number. joinAVRoom is reached
        // only after this method has run, so the room number is always set before a join.
        MySelfInfo.getInstance().setIdStatus(0);
        MySelfInfo.getInstance().setJoinRoomWay(false);
        MySelfInfo.getInstance().setGuestRole(liveQuality);
        MySelfInfo.getInstance().writeToCache(LiveDetailActivity.this);
        CurLiveInfo.setRoomNum(roomId);// 设置直播间 id
        // Only error 8050 is acted on. It ends the class with the "entered on another client"
        // tips; any other forced-offline code is ignored.
        ILiveLoginManager.getInstance().setUserStatusListener(new ILiveLoginManager.TILVBStatusListener() {
            @Override
            public void onForceOffline(int error, String message) {
                switch (error) {
                    case 8050:
                        Intent sameNameKickOffIntent = new Intent();
                        sameNameKickOffIntent.putExtra("tips","您已在其他客户端进入");
                        setResult(RESULT_FAILED, sameNameKickOffIntent);
                        clearAndFinish();
                        break;
                    default:
                        break;
                }
            }
        });
        isLoggingInTencent = false;
        isLoginTencentSuccess = true;
        // Joins now if the AV room already exists and no join is done or running. Otherwise the
        // loading overlay is removed right away, so the class shows before the AV room is created,
        // and AVROOM_CREATE starts the join later.
        if (isAVRoomCreated&&!isJoinInAVRoomSuccess&&!isJoiningAVRoom){
            joinAVRoom();
        }else{
            if (loadingLayout.getVisibility() == View.VISIBLE){
                loadingLayout.setVisibility(View.GONE);
                if (currentShowType == SHOW_TYPE_ALL) {
                    checkShowGuideView();
                }
            }
        }
    }

    @Override
    public void loginFail(String module, int errCode, String errMsg) {
        // Codes 6208 and 10004 lead to logout(true), which logs in again from both logout
        // callbacks. Any other code is sent as a failed JOIN_ROOM with the code negated, so a
        // positive SDK code shows as below 1 in the join-failure text.
        if (errCode != 6208 && errCode != 10004){
            android.os.Message message = android.os.Message.obtain();
            message.arg1 = -errCode;
            message.what = LiveProtocol.Teaching.JOIN_ROOM;
            message.obj = errMsg;
            AppLog.e("TencentLiveSDK","登录腾讯直播服务器失败，errCode="+errCode+"，errMsg="+errMsg);
            liveDetailHandler.sendMessage(message);
            isLoggingInTencent = false;
            isLoginTencentSuccess = false;
        }else {
            logout(true);
        }
    }

    private void joinAVRoom() {
        // A new LiveHelper is made for every attempt. Its joinRoom reports back through
        // onEnterRoomSuccess or onEnterRoomFailed on this activity.
        isJoiningAVRoom = true;
        mLiveHelper = new LiveHelper(this,this);
        mLiveHelper.joinRoom();
    }

    /**
     * 进入房间回调
     */
    @Override
    public void onEnterRoomSuccess() {
        // Both flags are set so a later loginSuccess or AVROOM_CREATE does not start another join.
        isJoinInAVRoomSuccess = true;
        isJoiningAVRoom = false;
        if (loadingLayout.getVisibility() == View.VISIBLE){
            loadingLayout.setVisibility(View.GONE);
            if (currentShowType == SHOW_TYPE_ALL) {
                checkShowGuideView();
            }    
        }    
    }

    @Override
    public void onEnterRoomFailed(int errorCode, String errorMsg) {
        // 1003 is handled as a success and returns early, so the flag reset at the end is skipped.
        // For 10004, logout(true) runs loginToTencent again; since the flags below are cleared,
        // the next loginSuccess finds the room created and nothing joined or joining, and rejoins.
        switch (errorCode) {
            case 1003:// 已经在房间里
                onEnterRoomSuccess();
                return;
            case 10004:
                logout(true);
                break;
            default:
                // While still loading, the failure is shown on the loading screen as a JOIN_ROOM
                // failure. Once the class is showing, the screen ends with RESULT_FAILED and the
                // negated code in the tips.
                if (loadingLayout.getVisibility() == View.VISIBLE){
                    android.os.Message message = android.os.Message.obtain();
                    message.arg1 = -errorCode;
                    message.obj = errorMsg;
                    message.what = LiveProtocol.Teaching.JOIN_ROOM;
                    AppLog.e("TencentLiveSDK","登录腾讯直播服务器失败，errCode="+errorCode+"，errMsg="+errorMsg);
                    liveDetailHandler.sendMessage(message);
                }else{
                    Intent roomFinishIntent = new Intent();
                    roomFinishIntent.putExtra("tips","连接直播服务器失败"+(TextUtils.isEmpty(errorMsg)?"":","+errorMsg)+",错误码:"+(-errorCode));
                    setResult(RESULT_FAILED, roomFinishIntent);
                    clearAndFinish();
                }
                break;
        }
        isJoinInAVRoomSuccess = false;
        isJoiningAVRoom = false;
    }

    @Override
    public void onQuitRoomSuccess() {
    }
    /**
     * 离开房间回调
     */
    @Override
    public void onRoomDisconnect(int errorCode, String errorMsg) {
        // Any SDK room disconnect ends the screen with RESULT_FAILED; the tips text carries the
        // message, when present, and the error code.
        Intent serverDisconnectIntent = new Intent();
        serverDisconnectIntent.putExtra("tips","直播服务器连接断开"+(TextUtils.isEmpty(errorMsg)?"":","+errorMsg)+",错误码:"+errorCode);
        setResult(RESULT_FAILED, serverDisconnectIntent);
        clearAndFinish();
    }

    /**
     * 连接
     */
    private void connectToServer() {
        try {
            // Without user info nothing is opened. The screen finishes with a "login expired" tips
            // result.
            if (appContext.userInfo == null) {
                Intent userLoginStateErrorIntent = new Intent();
                userLoginStateErrorIntent.putExtra("tips","登录状态失效，请重新登录账号后重试！");
                setResult(RESULT_FAILED, userLoginStateErrorIntent);
                clearAndFinish();
            } else {
                isServerConnecting = true;
                String ip = idcInfo.chatserver;
                int port = idcInfo.chatPort;
                int userId = appContext.userInfo.accountId;
                // roleType returns to AUDIENCE on every connect, including reconnects from the
                // network receiver, because the server is opened with this role.
                roleType = LiveProtocol.RoleType.AUDIENCE;
                String userName = appContext.userInfo.username;
                String nickName = TextUtils.isEmpty(appContext.userInfo.screenName)?appContext.userInfo.username:appContext.userInfo.screenName;
                AppLog.d("Zhiboxy-start-openServer", System.currentTimeMillis() + "");
                tencentSig = SigUtils.querySig(appContext);
                // When no signature is cached, timestamp 0 is sent to openServer.
                long timeStamp = 0;
                if (tencentSig != null)
                    timeStamp = tencentSig.getTimeStamp();
                saveToSdCard("-------openServer-------");
                // The last numeric argument is (endTime - startTime) / 60. For example, times 3600
                // apart give 60.
                int state = Zhiboxy.getInstance(appContext).openServer(
                        ip, port, orgId, roomId, userId, roleType,
                        idcInfo.sex, userName, nickName, startTime,
                        (endTime - startTime) / 60, timeStamp,"onStatusChange");
                // A negative result from openServer keeps or brings back the loading overlay and
                // shows the code, and isServerConnecting is cleared so the receiver can try again.
                if (state < 0) {
                    if (loadingLayout.getVisibility() == View.GONE)
                        loadingLayout.setVisibility(View.VISIBLE);
                    isServerConnecting = false;
                    tipsLoadingError("连接直播服务失败\n错误码:" + state);
                } else {
                    AppLog.d("Zhiboxy-over-openServer", System.currentTimeMillis() + "");
                    // The listener is set only after openServer reports success. Each packet is
                    // logged, then parsed by ProcessProtocolData, which gets the handler to post
                    // results to.
                    Zhiboxy.getInstance(appContext).setOnReceiveListener(new Zhiboxy.OnReceiveListener() {
                        @Override
                        public void onReceive(int type, String data) {
                            AppLog.d("LiveServer.OnReceiveListener()","type = "+type+",content = "+data);
                            saveToSdCard("type = "+type+",content = "+data);
                            // The room, mic and text states and signOffTimes are read at each
                            // packet, so the parser sees current values. whiteBoardView must
                            // already be set by findViews.
                            ProcessProtocolData.process(type,data,liveDetailHandler,currentRoomState,currentMicState,currentTextState,signOffTimes,whiteBoardView.getOriginalHeight(),whiteBoardView.getOriginalWidth());
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            saveToSdCard(e.getMessage());
        }
    }

    public IdcInfo idcInfo;
    /**
     * Result code for every abnormal exit. The caller reads the reason from the "tips" extra.
     */
    public static final int RESULT_FAILED = 80000;
    /**直播逻辑处理Handler*/
    private LiveDetailHandler liveDetailHandler;
    //上一次发送鲜花的时间
    private long lastSendFlowerTime = 0;
    //上一次发送文字消息的时间
    private long lastSendTextTime = 0;

	/**
	 * Tencent Live Logcat调试，保存日志到SD卡
	 */
	private void saveToSdCard(String saveContent) {

		// 判断是否处于调试模式
		if (!AppLog.isDebug()) {
			return;
		}

		// Logging needs external storage mounted; otherwise the entry is dropped without a
		// message.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		// The folder is named after the SDK library's app_name string, directly under external
		// storage. mkdir creates only that one level.
		File dir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + appContext.getResources().getString(com.tencent.livesdk.R.string.app_name) + File.separator);
		if (!dir.exists()) {
			boolean mkResult = dir.mkdir();
			if (!mkResult) {
				ToastUtils.makeTip(appContext, "直播日志创建文件夹失败", 0);
				return;
			}
		}
		try {
			// One log file per day: the yyyy-MM-dd from parseTimeToDay is in the name, and the
			// stream is opened in append mode.
			String filePath = dir.toString() + File.separator + "LiveReceivedMsg-" + parseTimeToDay(System.currentTimeMillis()) + ".log";
			FileOutputStream fileOutputStream = new FileOutputStream(filePath, true);
			// Each entry is the full timestamp, a colon, the content and a blank line.
			fileOutputStream.write((parseTime(System.currentTimeMillis()) + ":" + saveContent + "\n\n").getBytes());
			fileOutputStream.flush();
			fileOutputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把毫秒转化成日期
	 *
	 * @param timeMillis 毫秒
	 * @return 日期
	 */
	private static String parseTime(long timeMillis) {
		// Second-precision stamp with dashes between all fields, used to prefix each log entry.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINESE);
		return simpleDateFormat.format(new Date(timeMillis));
	}

	/**
	 * 把毫秒转化成日期
	 *
	 * @param timeMillis 毫秒
	 * @return 日期
	 */
	private static String parseTimeToDay(long timeMillis) {
		// Day-only stamp, used to split log files by day.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		return simpleDateFormat.format(new Date(timeMillis));
	}

	/**
	 * 初始化PPT下载Server
	 */
	private void initDwnServer() {
		AppLog.d("######","openDwn start");
		// Runs on each successful JOIN_ROOM. A negative result ends the screen with the code in
		// the tips; otherwise the download manager is created if it does not yet exist.
		int result = Zhiboxy.getInstance(appContext).openDwn();
		AppLog.d("######","openDwn end result = " + result);
		//文件下载初始化失败
		if(result < 0 ){
			Intent intent = new Intent();
			intent.putExtra("tips", "PPT加载模块初始化失败，请重试！(" + result + ")");
			this.setResult(RESULT_FAILED, intent);
			clearAndFinish();
		}else {
			initFileDwnManager();
		}

	}

	/**
	 * 添加PPT下载
     * @param entity    PPT实体
     * @param isOnlyUpdateDownloadState     为true时不加入PPT列表，只重新提交下载
	 */
	private void addDown(PPTFile entity,boolean isOnlyUpdateDownloadState) {
		// With isOnlyUpdateDownloadState false, a new file is added to pptFiles unless its id is
		// already present; a duplicate id returns at once and nothing is resubmitted. With true,
		// the list is left as it is and only the download is submitted again.
		if(!isOnlyUpdateDownloadState){
            if(pptFiles == null){
                pptFiles = new LongSparseArray<>();
            }else {
                int index = pptFiles.indexOfKey(entity.getId());
                if(index >= 0){
                    return;
                }
            }
            pptFiles.append(entity.getId(), entity);
        }
        // The manager is told about the list before the server check below, so it holds the list
        // even when no document servers are known.
        fileDwnManager.updatePPTFiles(pptFiles);

        if(idcInfo == null || idcInfo.docServers == null){
            return;
        }

        // The server at the file's current index is used, preferring its domain and falling back
        // to its ip when the domain is empty. retryDwnFile resets the index to 0 before
        // resubmitting.
        String address = TextUtils.isEmpty(idcInfo.docServers.get(entity.getCurrentUseServerIndex()).domain)?idcInfo.docServers.get(entity.getCurrentUseServerIndex()).ip
                : idcInfo.docServers.get(entity.getCurrentUseServerIndex()).domain;
        int addressPort = idcInfo.docServers.get(entity.getCurrentUseServerIndex()).port;
        // Files whose pages are already all on disk are not downloaded again.
        if(!isPPTDownloaded(entity.getId())){
            Zhiboxy.getInstance(appContext).addDwnFile(address, addressPort, entity);
        }
	}

	/**
	 * 主动断麦
	 */
	private void downToNorMember() {
		// Camera 0 and the microphone are turned off locally before the SDK is asked to switch to
		// the audience role. Both SDK callbacks only log, so a failed switch has no effect here.
		ILiveRoomManager.getInstance().enableCamera(0, false);
		ILiveRoomManager.getInstance().enableMic(false);
		ILVLiveManager.getInstance().downToNorMember(liveQuality, new ILiveCallBack<ILVChangeRoleRes>() {
			@Override
			public void onSuccess(ILVChangeRoleRes data) {
				AppLog.d("发言状态", "调用Tencent Live服务器断麦成功");
			}

			@Override
			public void onError(String module, int errCode, String errMsg) {
				AppLog.d("发言状态", "调用Tencent Live服务器断麦失败，errCode=" + errCode + "，errMsg=" + errMsg);
			}
		});
	}

	/**
	 * 初始化文件下载管理类
	 */
	private void initFileDwnManager() {
		// Guarded so repeated JOIN_ROOM successes keep one manager. clearAndFinish removes it as
		// Zhiboxy's listener.
		if(fileDwnManager == null){
			fileDwnManager = new FileDwnManager(liveDetailHandler,idcInfo.docServers);
			Zhiboxy.getInstance(appContext).setOnDownloadStatusChangeListener(fileDwnManager);
		}
	}

	private void findViews() {
		mainLayout = (FrameLayout) findViewById(R.id.mainLayout);

		// The guide view is looked up only while the "showLiveGuide" preference is true, its
		// default. SHOW_GUIDE sets it to false, so the guide shows at most once per install, and
		// every later use checks guideLayout for null.
		if(SpUtils.getInstance(appContext).get("showLiveGuide", true)){
			guideLayout = (GuideLayout) findViewById(R.id.guideLayout);
		}

		llgiftcontent = (LinearLayout) findViewById(R.id.giftMsgLayout);

		fullScreenGiftcontent = (LinearLayout) findViewById(R.id.fullScreenGiftMsgLayout);

		show_gift_img = (ImageButton) findViewById(R.id.show_gift_img);

        show_gift_img.setOnClickListener(this);

		giftFullScreenLayout = (GiftFullScreenLayout) findViewById(R.id.fullScreen_gift_layout);

		tv_connectState = (TextView) findViewById(R.id.tv_state);

		loopProgressBar = (LoopProgressBar) findViewById(R.id.loopProgressBar);

		btn_back_error = (Button) findViewById(R.id.btn_back_error);
		// Clicks on every button go through onClick. This one stays usable while the loading
		// overlay is shown.
		btn_back_error.setOnClickListener(this);
		//直播加载界面
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

		/***************************** 我要提问和聊天列表布局 ******************************/
		layout_ctrl = (LinearLayout) findViewById(R.id.layout_ctrl);
		btn_showEditLayout = (TintImageButton) findViewById(R.id.btn_showEditLayout);
		btn_sendFlower = (TintImageButton) findViewById(R.id.btn_sendFlower);
		btn_sendGift = (SendGiftTintImageButton) findViewById(R.id.btn_sendGift);
		btn_raiseHands = (HandsUpTintImageButton) findViewById(R.id.btn_raiseHands);

		btn_showEditLayout.setOnClickListener(this);
		btn_sendFlower.setOnClickListener(this);
        btn_sendGift.setOnClickListener(this);
		btn_raiseHands.setOnClickListener(this);
		//发言联系布局布局
		layout_linkMic = (RelativeLayout) findViewById(R.id.layout_linkMic);
		ll_switchCamera = (LinearLayout) findViewById(R.id.ll_switchCamera);
		//联系图标
		img_linkMic = (ImageView) findViewById(R.id.img_linkMic);
		tv_someone_linkingMic = (TextView) findViewById(R.id.tv_someone_linkingMic);
		tv_linkMic_time = (TextView) findViewById(R.id.tv_linkMic_time);
		tv_switchVideoAndAudio = (TextView) findViewById(R.id.tv_switchVideoAndAudio);
		TintImageButton btn_switchVideoAndAudio = (TintImageButton) findViewById(R.id.btn_switchVideoAndAudio);
		TintImageButton btn_endLinkMic = (TintImageButton) findViewById(R.id.btn_endLinkMic);
		TintImageButton btn_switchCamera = (TintImageButton) findViewById(R.id.btn_switchCamera);

		btn_switchVideoAndAudio.setOnClickListener(this);
		btn_endLinkMic.setOnClickListener(this);
		btn_switchCamera.setOnClickListener(this);

		listAndEditLayout = findViewById(R.id.listAndEditLayout);

		noDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);

		// Touching the placeholder closes the input and gift panels through onTouch.
		noDataLayout.setOnTouchListener(this);

		editMsgLayout = (EditMsgLayout) findViewById(R.id.editMsgLayout);
		// 隐藏送花按钮
        editMsgLayout.hideFlower();
        giftLayout = (GiftLayout) findViewById(R.id.giftLayout);
		// 电子课件
		docLayout = (RelativeLayout) findViewById(R.id.docLayout);
		dwnProgressLayout = (LinearLayout) findViewById(R.id.dwnProgressLayout);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		dwnProgressbar = (ProgressBar) findViewById(R.id.dwnProgressbar);

        controlLayout = (RelativeLayout) findViewById(R.id.controlLayout);

		/***************************** 覆盖物布局 ******************************/
		coverParentLayout = (RelativeLayout) findViewById(R.id.coverParentLayout);
		coverLayout = (RelativeLayout) findViewById(R.id.coverLayout);
		//直播画面布局
		videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);

		fullScreenMessageParentLayout = (RelativeLayout) findViewById(R.id.fullScreenMessageParentLayout);
		fullScreenMessageLayout = (RelativeLayout) findViewById(R.id.fullScreenMessageLayout);
		textLayout = (LinearLayout)findViewById(R.id.textLayout);
		whiteBoardView = (WhiteBoardView) findViewById(R.id.whiteBoardView);


		// Tapping the document area shows or hides the cover controls.
		docLayout.setOnClickListener(this);

		view_video = (AVRootView) findViewById(R.id.view_video);

		btn_fullScreen = (ImageButton) findViewById(R.id.btn_fullScreen);
		btn_fullScreen.setOnClickListener(this);

		btn_more = (ImageButton) findViewById(R.id.btn_more);
		// The share button is visible and clickable only when netSchoolId is 0; setPortrait and
		// setLandScape apply the same rule.
		if(UrlHelper.netSchoolId==0) {
			btn_more.setVisibility(View.VISIBLE);
			btn_more.setOnClickListener(this);
		}

		btn_showVideo = (ImageButton) findViewById(R.id.btn_showVideo);
		btn_showVideo.setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// Uses the title read in initIntent, with a default when it is empty.
		tv_title.setText(TextUtils.isEmpty(currentLiveTitle) ? "直播课程" : currentLiveTitle);

		tv_onlineCount = (TextView) findViewById(R.id.tv_onlineCount);

		tv_teacherState = (TextView) findViewById(R.id.tv_teacherState);

		/***************************** 聊天列表 ******************************/
		recyclerView_chat = (RecyclerView) findViewById(R.id.recyclerView_chat);
		/***************************** 全屏聊天列表 ******************************/
		recyclerView_chat_fullScreen = (RecyclerView) findViewById(R.id.recyclerView_chat_fullScreen);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

	}

    /**
     * 设置主视频其实位置
     *
     * @param margin Margin的值
     */
    private void setVideoViewMarginLeft(int margin) {
        RelativeLayout.LayoutParams view_videoLayoutParams = (RelativeLayout.LayoutParams) view_video.getLayoutParams();
        // Only the left margin moves the main video; top, right and bottom stay 0.
        view_videoLayoutParams.setMargins(margin, 0, 0, 0);
        view_video.setLayoutParams(view_videoLayoutParams);
    }

    /**
     * 获取右侧视频与屏幕的间隔
     */
    private int getVideoAndScreenOffset(){
        // Left margin that puts the main video flush with the right edge. For example, in portrait
        // with screenWidth 1080 and dp260 at 780 px, the offset is 300.
        return (isLandScape ? screenHeight : screenWidth) - getVideoWidthWhenSmallScreen();
    }

	private int getSmallVideoAndScreenOffset(AVVideoView smallAVVideoView){
		// Same offset for one sub-view, using its own position width instead of the main video
		// width.
		return (isLandScape ? screenHeight : screenWidth) - smallAVVideoView.getPosWidth();
	}

    /**
     * 把画面移动到屏幕最左边
     */
    private void setVideoViewToLeft() {
        setVideoViewMarginLeft(0);
    }

    /**
     * 把画面移动到屏幕最右边
     */
    private void setVideoViewToRight() {
        setVideoViewMarginLeft(getVideoAndScreenOffset());
    }

    private void setSmallVideoViewToLeft(AVVideoView smallVideoView,int videoWidth){
		AppLog.d("LiveDetail","setSmallVideoViewToLeft--" + smallVideoView.getPosWidth());
		smallVideoView.setPosLeft(smallVideoView.getPosWidth());
		smallVideoView.autoLayout();
	}

	private void setSmallVideoViewToRight(AVVideoView smallVideoView,int videoWidth){
		AppLog.d("LiveDetail","setSmallVideoViewToRight--" +  (videoWidth - smallVideoView.getPosWidth()));
		// Puts the sub-view flush with the right side of a video videoWidth wide. For example,
		// videoWidth 780 and width 260 give posLeft 520.
		smallVideoView.setPosLeft(videoWidth - smallVideoView.getPosWidth());
		smallVideoView.autoLayout();
	}

    /**
     * 初始化UI显示
     */
    private void initUI() {
        // Screen size is read here once and all later layout math uses these two fields.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        //调整控件大小，按16:9比例根据屏幕宽度计算高度
        float standardProportion = 1.7777778f;
        // 16:9 height for the full screen width. For example, 1080 px wide gives int(1080 /
        // 1.7777778) = 607, the height of the document, cover, video and control areas.
        maxHeight = (int) (screenWidth / standardProportion);

        //重新定义文档布局大小
        FrameLayout.LayoutParams lp_docLayout = (FrameLayout.LayoutParams) docLayout.getLayoutParams();
        lp_docLayout.height = maxHeight;
        lp_docLayout.width = screenWidth;
        //重新定义封面视频大小
        FrameLayout.LayoutParams layoutParams_cover = (FrameLayout.LayoutParams) coverParentLayout.getLayoutParams();
        layoutParams_cover.height = maxHeight;
        //重新定义包含视频控制视频控制布局大小
        FrameLayout.LayoutParams layoutParams_video = (FrameLayout.LayoutParams) videoLayout.getLayoutParams();
        layoutParams_video.height = maxHeight;
        //重新定义视频控制布局大小
        FrameLayout.LayoutParams layoutParams_control = (FrameLayout.LayoutParams) controlLayout.getLayoutParams();
        layoutParams_control.height = maxHeight;
        //重新定义全屏模式下消息列表父布局大小
        FrameLayout.LayoutParams layoutParams_fullScreenMessage = (FrameLayout.LayoutParams) fullScreenMessageParentLayout.getLayoutParams();
        // Set to screenWidth, the short side, which is the visible height once the screen turns
        // landscape and this overlay is shown.
        layoutParams_fullScreenMessage.height = screenWidth;
        // 设置大视频窗口
        RelativeLayout.LayoutParams paramsVideo = (RelativeLayout.LayoutParams) view_video.getLayoutParams();
        // The main video starts at the right edge, matching isVideoOnLeft's starting false. For
        // example, 1080 − 780 gives a 300 px left margin.
        paramsVideo.setMargins(screenWidth - getResources().getDimensionPixelOffset(R.dimen.dp260), 0, 0, 0);
        //调整文字讨论,举手等视图布局
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) listAndEditLayout.getLayoutParams();
        // The chat and input area, and both speaking views below, start just under the 16:9 strip.
        layoutParams1.setMargins(0, maxHeight, 0, 0);
        //调整"正在连麦..."视图的FrameLayout
        FrameLayout.LayoutParams layoutParams_linkMic = (FrameLayout.LayoutParams) layout_linkMic.getLayoutParams();
        layoutParams_linkMic.setMargins(0, maxHeight, 0, 0);
        FrameLayout.LayoutParams layoutParams_someone_linkingMic = (FrameLayout.LayoutParams) tv_someone_linkingMic.getLayoutParams();
        layoutParams_someone_linkingMic.setMargins(0, maxHeight, 0, 0);
        //低版本系统下将输入框与消息列表绑定
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // On older systems the input box is tied to the list layout instead of using the
            // Lollipop layout rules that showOrHideEditLayout sets.
            RelativeLayout listLayout = (RelativeLayout) findViewById(R.id.listLayout);
            editMsgLayout.bindContent(listLayout);
        }

        // 发消息
        editMsgLayout.setOnSendMessageListener(new EditMsgLayout.OnSendMessageListener() {
            @Override
            public void onSendMessage(EditText editText, String message) {
                AppLog.d("onSendMessage", "message = " + message);
                // The flower is recognised by matching the msg_flower string, which btn_sendFlower
                // sends through this same listener. Text and flowers each have their own 15 s
                // limit; a rejected send does not restart it. For example, text at 0 s is sent,
                // text at 10 s is refused and text at 15 s is sent.
                if (!message.equals(getString(R.string.msg_flower))) {
                    //判断发送频率，暂定15S内只能发送一条文字消息
                    if ((System.currentTimeMillis() - lastSendTextTime) < 15 * 1000) {
                        ToastUtils.makeTip(appContext, "发送过于频繁，请稍后再发！", 0);
                        return;
                    } else {
                        lastSendTextTime = System.currentTimeMillis();
                    }
                    // The box is cleared only for text that passed the limit, so refused text
                    // stays for the user to send later.
                    editText.setText("");
                } else {
                    if ((System.currentTimeMillis() - lastSendFlowerTime) < 15 * 1000) {
                        ToastUtils.makeTip(appContext, "发送过于频繁，请稍后再发！", 0);
                        return;
                    } else {
                        lastSendFlowerTime = System.currentTimeMillis();
                    }
                }

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
                String timeStr = simpleDateFormat.format(System.currentTimeMillis());
                // Sent to the server first, then shown locally by posting it as a ROOM_TXT
                // message, the same path received chat takes.
                Zhiboxy.getInstance(appContext).sendMessage(message);
                Message sendMessage = new Message(TextUtils.isEmpty(appContext.userInfo.screenName) ? appContext.userInfo.username : appContext.userInfo.screenName,
                        message,
                        timeStr,
                        appContext.userInfo.username,
                        appContext.userInfo.accountId,
                        idcInfo.sex,
                        4);
                android.os.Message messageMsg = android.os.Message.obtain();
                messageMsg.what = LiveProtocol.Chat.ROOM_TXT;
                messageMsg.obj = sendMessage;
                liveDetailHandler.sendMessage(messageMsg);
            }
        });

        //显示键盘或者表情
        editMsgLayout.setOnShowKeyBoardOrEmoticonListener(new EditMsgLayout.OnShowKeyBoardOrEmoticonListener() {
            @Override
            public void onShowKeyBoardOrEmoticon() {
                // Opening the keyboard or the emoticon panel keeps the latest message in view.
                if (liveMessageAdapter != null && liveMessageAdapter.getItemCount() > 1) {
                    //滚动到列表最后
                    recyclerView_chat.scrollToPosition(recyclerView_chat.getAdapter().getItemCount() - 1);
                }
            }
        });
        // 礼物
        giftLayout.setOnSendGiftClickListener(new GiftLayout.OnSendGiftClickListener() {
            @Override
            public void click(Gift gift) {
                // Both gift panels share sendGifts, which checks the balance before requesting.
                sendGifts(gift);
            }
        });
        giftLayout.setOnRechargeClickListener(new GiftLayout.OnRechargeClickListener() {
            @Override
            public void click() {
                recharge();
            }
        });
        giftFullScreenLayout.setOnSendGiftFullScreenClickListener(new GiftFullScreenLayout.OnSendGiftFullScreenClickListener() {
            @Override
            public void click(Gift gift) {
                sendGifts(gift);
            }
        });
        giftFullScreenLayout.setOnRechargeFullScreenClickListener(new GiftFullScreenLayout.OnRechargeFullScreenClickListener() {
            @Override
            public void click() {
                // Recharging from the landscape panel first returns to portrait, then opens the
                // payment screen.
                setPortrait();
                recharge();
            }
        });

        //3秒后通知handler处理
        liveDetailHandler.sendEmptyMessageDelayed(HIDE_COVER, 3000);
        //设置SDK
        ILVLiveManager.getInstance().setAvVideoView(view_video);
        // The SDK's own rotation is off; fixVideoRotation sets rotation and mirroring for each
        // view instead.
        view_video.setAutoOrientation(false);
        int padding = 0;
        view_video.setSubMarginY(padding);
        view_video.setSubMarginX(padding);
        view_video.setSubPadding(padding);
        view_video.setGravity(2);
        // Runs when the SDK has created its sub-views. View 0 is the main video at small-screen
        // size; views 1 to 9 are a third of its width and height, along its bottom. For example,
        // in portrait with dp146 at 438 px and width 780, each sub-view is 260 by 146 with top at
        // 292.
        view_video.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
            @Override
            public void onSubViewCreated() {
                int mainVideoHeight;
                if (isLandScape) {
                    mainVideoHeight = getResources().getDimensionPixelOffset(R.dimen.dp190);
                } else {
                    mainVideoHeight = getResources().getDimensionPixelOffset(R.dimen.dp146);
                }
                int mainVideoWidth = getVideoWidthWhenSmallScreen();
                // view_video is handled as ten views, indices 0 to 9, here and in every other loop
                // in this class.
                for (int i = 0; i < 10; i++) {
                    final AVVideoView avVideoView = view_video.getViewByIndex(i);
                    final int index = i;
                    // 监听视频事件
                    avVideoView.setVideoListener(new VideoListener() {
                        @Override
                        public void onFirstFrameRecved(int width, int height, int angle, String identifier) {
                            AppLog.d("VideoListener", "onFirstFrameRecved,angle = " + angle + ",id = " + identifier + ",index = " + index + ",isMirror = " + avVideoView.isMirror());
                            // A first frame from any view refreshes the rotation of all views.
                            fixVideoRotation();
                        }

                        @Override
                        public void onHasVideo(int srcType) {
                            AppLog.d("VideoListener", "onHasVideo,srcType = " + srcType + ",id = " + avVideoView.getIdentifier());
                        }

                        @Override
                        public void onNoVideo(int srcType) {
                            AppLog.d("VideoListener", "onNoVideo,srcType = " + srcType + ",id = " + avVideoView.getIdentifier());
                        }
                    });
                    // 调整屏幕布局大小
                    if (i != 0) {
                        avVideoView.setPosHeight((int) (mainVideoHeight / 3f));
                        avVideoView.setPosWidth((int) (mainVideoWidth / 3f));
                        avVideoView.setPosTop(mainVideoHeight - avVideoView.getPosHeight());
                        avVideoView.autoLayout();
                        avVideoView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
                            // A fling counts only when it moves more than dp50 horizontally and is
                            // faster than dp30 pixels per second along x.
                            private int FLING_MIN_DISTANCE = appContext.getResources().getDimensionPixelOffset(R.dimen.dp50);
                            private int FLING_MIN_VELOCITY = appContext.getResources().getDimensionPixelOffset(R.dimen.dp30);

                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                // A tap swaps this sub-view into the main position and remembers
                                // its index. Landscape needs the rotation refreshed, since
                                // rotation depends on who is in each view.
                                smallVideoIndex = index;
                                view_video.swapVideoView(0, index);
                                if (isLandScape) {
                                    fixVideoRotation();
                                }
                                return super.onSingleTapConfirmed(e);
                            }

                            @Override
                            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                                // A leftward fling, with start x greater than end x, calls
                                // onSmallVideoSwipe with isRight false; a rightward one calls it
                                // with true.
                                if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                                    smallVideoIndex = index;
                                    onSmallVideoSwipe(avVideoView, false);
                                } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                                    smallVideoIndex = index;
                                    onSmallVideoSwipe(avVideoView, true);
                                }
                                return super.onFling(e1, e2, velocityX, velocityY);
                            }
                        });
                    } else {
                        avVideoView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
                            private int FLING_MIN_DISTANCE = appContext.getResources().getDimensionPixelOffset(R.dimen.dp50);
                            private int FLING_MIN_VELOCITY = appContext.getResources().getDimensionPixelOffset(R.dimen.dp30);

                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                super.onSingleTapConfirmed(e);
                                // A tap on the main video goes to onVideoClick and is consumed by
                                // returning true.
                                onVideoClick();
                                return true;
                            }

                            @Override
                            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                                if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                                    onVideoSwipe(false);
                                } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                                    onVideoSwipe(true);
                                }
                                return super.onFling(e1, e2, velocityX, velocityY);
                            }
                        });
                        // The main view takes the whole small-screen video size computed above.
                        avVideoView.setPosHeight(mainVideoHeight);
                        avVideoView.setPosWidth(mainVideoWidth);
                        avVideoView.autoLayout();
                    }
                }
            }
        });
        initOrientationEventListener();
    }

    private void initOrientationEventListener() {
        mOrientationEventListener = new OrientationEventListener(appContext) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Readings with no known angle are skipped.
                if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                int orientation = UIUtils.convertRotation2Orientation(rotation);
                // Device rotation matters only in landscape. In portrait the rotation fix is
                // always 0, so nothing is stored.
                if (!isLandScape) return;
                if (orientation != mOrientation) {
                    AppLog.d("mOrientationEventListener", orientation + "");
                    // Stored only on change, so fixVideoRotation runs once per new orientation and
                    // not on every sensor reading.
                    mOrientation = orientation;
                    fixVideoRotation();
                }
            }
        };
        // The reference is kept so that onDestroy can disable this listener.
        mOrientationEventListener.enable();
    }

    @Override
    public void onClick(View v) {
        // While the loading overlay is visible, every click except btn_back_error is ignored.
        if (loadingLayout.getVisibility() != View.VISIBLE || v.getId() == R.id.btn_back_error) {
            switch (v.getId()) {
                case R.id.docLayout:
                    showOrHideCover();
                    break;
                case R.id.btn_back://返回
                case R.id.btn_back_error:
                    onBackPressed(false);
                    break;
                case R.id.btn_more:
                    String shareUrl = "";
                    // With a course domain, everything in liveCourseDetailShareUrl up to and
                    // including "com/" is replaced by that domain. The course id is then appended
                    // to the share link.
                    if (!TextUtils.isEmpty(courseDomain)) {
                        shareUrl = courseDomain + UrlHelper.liveCourseDetailShareUrl.substring(UrlHelper.liveCourseDetailShareUrl.indexOf("com/") + 4, UrlHelper.liveCourseDetailShareUrl.length());
                    } else {
                        shareUrl = UrlHelper.liveCourseDetailShareUrl;
                    }
                    ShareUtils.openShareBoard(LiveDetailActivity.this, courseDescription + "", courseTitle + "", shareUrl + "" + courseId, coursePhoto + "");
                    break;
                case R.id.btn_showVideo:
                    // Stops parent views from taking over this touch.
                    if (btn_showVideo.getParent() != null) {
                        btn_showVideo.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // In full screen the button brings back a swiped-away small video. Otherwise
                    // it shows a main video hidden by a swipe.
                    if (isVideoFullScreen) {
                        showSmallVideoFromScreen();
                    } else {
                        visibleView_Video();
                    }
                    break;
                case R.id.btn_fullScreen:
                    if (isLandScape) {
                        setPortrait();
                    } else {
                        setLandScape();
                    }
                    break;
                case R.id.fullScreenMessageLayout:
                    // Only clickable in landscape. With messages present it shows or hides the
                    // overlay chat; with none, it shows or hides the cover instead.
                    if (fullScreenLiveMessageAdapter != null && fullScreenLiveMessageAdapter.getItemCount() > 0) {
                        showOrHideRecyclerView_chat_fullScreen();
                    } else {
                        showOrHideCover();
                    }
                    break;
                case R.id.show_gift_img:
                    showOrHideFullScreenGift();
                    break;
                case R.id.btn_showEditLayout://点击底部编辑框时显示EditText布局
                    // Text state 1 means discussion is allowed; any other value blocks the input
                    // box and flowers.
                    if (currentTextState != 1) {
                        ToastUtils.makeTip(appContext, "老师已禁止文字讨论", 0);
                    } else {
                        showOrHideEditLayout(true);
                    }
                    break;
                case R.id.btn_sendFlower:
                    if (currentTextState != 1) {
                        ToastUtils.makeTip(appContext, "老师已禁止文字讨论", 0);
                    } else {
                        // The flower goes through the same send listener, so the 15 s flower limit
                        // applies.
                        editMsgLayout.getOnSendMessageListener().onSendMessage(editMsgLayout.getEt_message(), appContext.getString(R.string.msg_flower));
                    }
                    break;
                case R.id.btn_sendGift:
                    // Needs both a teacher in the room and a positive GET_TEACHER_AUTH reply;
                    // otherwise the click does nothing.
                    if (isTeacherInRoom) {
                        if (canReward) {
                            showOrHideGift(true);
                        }
                    }
                    break;
                case R.id.btn_raiseHands:
                    switch (btn_raiseHands.getState()) {
                        case HandsUpTintImageButton.STATE_NO_HANDS_UP://当前为取消状态
                            btn_raiseHands.handsUp();
                            ToastUtils.makeTip(appContext, "已举手，等待老师同意", 0);
                            // Only the request is sent here. roleType changes when the server
                            // answers with a ROLE_CHANGE for this user.
                            Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.APPLY_MIC);
                            break;
                        case HandsUpTintImageButton.STATE_HANDS_UP://当前为举手状态
                            ToastUtils.makeTip(appContext, "已取消举手", 0);
                            btn_raiseHands.cancelHandsUp();
                            Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.AUDIENCE);
                            break;
                        case HandsUpTintImageButton.STATE_DISABLE://当前为上麦状态
                            // In the on-mic state a tap only explains why speaking is blocked; no
                            // role request is sent.
                            if (currentRoomState != LiveProtocol.RoomState.RUN) {
                                ToastUtils.makeTip(appContext, "课堂还未开始，不能发言", 0);
                            } else {
                                if (currentMicState != 1) {
                                    //当前麦位锁定状态,禁止通话
                                    ToastUtils.makeTip(appContext, "老师已禁止举手发言", 0);
                                }
                            }
                            break;
                    }
                    //短时间内禁止重复点击
                    btn_raiseHands.setCanClick(false);
                    // Every tap, in any state, locks the button; DELAY_HANDS_UP_BUTTON unlocks it
                    // 2000 ms later.
                    liveDetailHandler.sendEmptyMessageDelayed(DELAY_HANDS_UP_BUTTON, 2000);
                    break;
                case R.id.btn_switchVideoAndAudio:
                    // Switches between voice and video while on the mic. Going to video first
                    // needs the camera permission on Android 6 and later; from any other role the
                    // speaking panel is just closed locally.
                    switch (roleType) {
                        case LiveProtocol.RoleType.PARTICIPANT:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Without the camera permission, the request uses
                                // REQUEST_PERMISSION_ONLY_VIDEO_CODE, and
                                // onRequestPermissionsResult sends the role change once it is
                                // granted.
                                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_ONLY_VIDEO_CODE);
                                } else {
                                    Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.PARTICIPANT_VIDEO);
                                }
                            } else {
                                Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.PARTICIPANT_VIDEO);
                            }
                            break;
                        case LiveProtocol.RoleType.PARTICIPANT_VIDEO:
                            Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.PARTICIPANT);
                            break;
                        default:
                            endLinkMic();
                            break;
                    }
                    break;
                case R.id.btn_endLinkMic:
                    // Asks to leave the mic; the panel closes when the AUDIENCE ROLE_CHANGE
                    // returns.
                    Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.AUDIENCE);
                    break;
                case R.id.btn_switchCamera:
                    if (roleType == LiveProtocol.RoleType.PARTICIPANT_VIDEO) {
                        // Switches between camera 0 and 1 with 1 − current id, so 0 becomes 1 and
                        // 1 becomes 0.
                        ILiveRoomManager.getInstance().enableCamera(1 - ILiveRoomManager.getInstance().getCurCameraId(), true);
                    } else {
                        endLinkMic();
                    }
                    break;
            }
        }
    }

    /**
     * 全屏时，显示打赏
     */
    private void showOrHideFullScreenGift() {
        if (giftFullScreenLayout.getVisibility() == View.VISIBLE) {
            giftFullScreenLayout.setVisibility(View.INVISIBLE);
        } else {
            giftFullScreenLayout.setVisibility(View.VISIBLE);
            // Refreshes the gift counts each time the panel opens, then re-applies its layout
            // params so mainLayout lays it out again.
            giftFullScreenLayout.updateGiftNum();
            mainLayout.updateViewLayout(giftFullScreenLayout, giftFullScreenLayout.getLayoutParams());
        }
    }

    /**
     * 是否显示打赏
     *
     * @param isShow
     */
    private void showOrHideGift(boolean isShow) {
        // 连麦布局显示时不处理
        if (layout_linkMic.getVisibility() == View.VISIBLE) {
            // Nothing changes while the speaking panel is visible.
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams noDataLayoutLayoutParams = (RelativeLayout.LayoutParams) noDataLayout.getLayoutParams();
            // On Lollipop and above, the chat list and placeholder are moved to sit above either
            // the gift panel or the bottom controls.
            noDataLayoutLayoutParams.addRule(RelativeLayout.ABOVE, isShow ? R.id.giftLayout : R.id.layout_ctrl);
            RelativeLayout.LayoutParams recyclerView_chatLayoutParams = (RelativeLayout.LayoutParams) recyclerView_chat.getLayoutParams();
            recyclerView_chatLayoutParams.addRule(RelativeLayout.ABOVE, isShow ? R.id.giftLayout : R.id.layout_ctrl);

        }
        // The gift panel and the bottom controls replace each other: one visible means the other
        // is gone.
        giftLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        giftLayout.updateGiftNum();
        layout_ctrl.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

	private void showOrHideEditLayout(boolean isShow) {
		// Ignored while the speaking panel is visible, so the input box never covers it.
		if (layout_linkMic.getVisibility() != View.VISIBLE) {
			if (isShow) {//显示:打开软键盘
				editMsgLayout.getEt_message().requestFocus();
				UIUtils.showSoftInput(appContext);
			}else {
				//隐藏表情
				editMsgLayout.hideEmoticonLayout();
				UIUtils.hideSoftInput(appContext,editMsgLayout.et_message);
			}
			// Moves the list and placeholder above whichever bar is showing, the same way
			// showOrHideGift does.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				RelativeLayout.LayoutParams layoutParams_noData = (RelativeLayout.LayoutParams) noDataLayout.getLayoutParams();
				layoutParams_noData.addRule(RelativeLayout.ABOVE, isShow ? R.id.editMsgLayout : R.id.layout_ctrl);
				RelativeLayout.LayoutParams layoutParams_chat = (RelativeLayout.LayoutParams) recyclerView_chat.getLayoutParams();
				layoutParams_chat.addRule(RelativeLayout.ABOVE, !isShow ? R.id.layout_ctrl : R.id.editMsgLayout);
			}
			editMsgLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
			layout_ctrl.setVisibility(isShow ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the chat list or placeholder closes both the input and the gift panel.
		// Returning false lets the list still scroll.
		showOrHideEditLayout(false);
		showOrHideGift(false);
		return false;
	}

	public void loadingPPT(long pptId) {
		// Padding is cleared so the progress area uses the whole document frame.
		docLayout.setPadding(0,0,0,0);
		// The download progress shows only while the class is running.
		if (currentRoomState == LiveProtocol.RoomState.RUN){
			dwnProgressLayout.setVisibility(View.VISIBLE);
		}
		// Removes any retry listener, so tapping the progress text while downloading does nothing.
		tv_progress.setOnClickListener(null);
		dwnProgressbar.setVisibility(View.VISIBLE);
		// Shows the stored percent for a known file, or 0% for one not yet in pptFiles.
		if (pptFiles != null && pptFiles.get(pptId) != null){
			tv_progress.setText("正在下载 "+ pptFiles.get(pptId).getDownloadPercent()+"%");
			AppLog.d("正在下载3","正在下载 "+ pptFiles.get(pptId).getDownloadPercent()+"% pptId = "+pptId);
		}else{
			AppLog.d("正在下载",pptId+"");
			tv_progress.setText("正在下载 "+ "0%");
			AppLog.d("正在下载2","正在下载 "+ "0%");
		}
	}

	public void setPPT() {
		// Sets the document frame and letterbox padding for the current orientation, then hides
		// the progress.
		if (isLandScape){
			setDocLandScapeLayout();
		}else{
			setDocPortraitLayout();
		}
		dwnProgressLayout.setVisibility(View.GONE);
	}

	public void updatePPTDwnStateDownloaded(PPTFile pptFile,int pageId) {
		// Stored under the PPT id as "md5_page". For example, id 42, md5 ab12 and page 10 give key
		// "42" and value "ab12_10"; isPPTDownloaded reads the page part as the number of pages to
		// check on disk.
		SpUtils.getInstance(appContext).put(pptFile.getId()+"",pptFile.getMd5()+"_"+pageId);
		// Redraws at once only when this is the PPT on screen during a running class. Otherwise
		// the page loads the next time it is selected.
		if (currentRoomState == LiveProtocol.RoomState.RUN&&whiteBoardView.isPPT()
				&&pptFile.getId() == whiteBoardView.getCurrentPPTId()){
			setPPTPageId(whiteBoardView.getCurrentPPTId(),whiteBoardView.getCurrentPageId());
		}
	}

	private void showOrHideCover() {
		// An open landscape gift panel is closed first, and the cover is left alone for that tap.
		if (giftFullScreenLayout.getVisibility() == View.VISIBLE){
			giftFullScreenLayout.setVisibility(View.INVISIBLE);
		}else if (coverParentLayout.getVisibility() == View.GONE){
			coverParentLayout.setVisibility(View.VISIBLE);
			mainLayout.bringChildToFront(coverParentLayout);
			// The teacher-state text shows only in portrait, and not when the full-screen small
			// video sits on the left.
			if (!isLandScape&&(!isVideoFullScreen||!isSmallVideoOnLeft)){
				tv_teacherState.setVisibility(View.VISIBLE);
			}
			// The cover hides itself after 3 s; hiding it by tap removes that pending message.
			liveDetailHandler.sendEmptyMessageDelayed(HIDE_COVER,3000);
		}else{
			coverParentLayout.setVisibility(View.GONE);
			tv_teacherState.setVisibility(View.INVISIBLE);
			liveDetailHandler.removeMessages(HIDE_COVER);
		}
	}

	private void showOrHideRecyclerView_chat_fullScreen() {
		// The overlay chat and the landscape gift rows are shown or hidden together.
		if (recyclerView_chat_fullScreen.getVisibility() == View.INVISIBLE){
			recyclerView_chat_fullScreen.setVisibility(View.VISIBLE);
			fullScreenGiftcontent.setVisibility(View.VISIBLE);
		}else{
			recyclerView_chat_fullScreen.setVisibility(View.INVISIBLE);
			fullScreenGiftcontent.setVisibility(View.INVISIBLE);
		}
	}

	private void visibleView_Video() {
		// btn_showVideo is visible exactly while these two methods have the main video hidden.
		if (view_video.getVisibility() == View.INVISIBLE){
			view_video.setVisibility(View.VISIBLE);
			btn_showVideo.setVisibility(View.INVISIBLE);
		}
	}

	private void hideView_Video() {
		if (view_video.getVisibility() == View.VISIBLE){
			view_video.setVisibility(View.INVISIBLE);
			btn_showVideo.setVisibility(View.VISIBLE);
		}
	}

	public void clearAndFinish() {
		try {
			// The handler's context is cleared first, so any message still in the queue is skipped
			// by handleMessage's null check.
			liveDetailHandler.context = null;
			isFinishing = true;
			UIUtils.hideSoftInput(appContext, editMsgLayout.getEt_message());
			view_video.clearUserView();
			// If this user was on the mic, it is taken down in the SDK before the rooms are
			// destroyed.
			if (roleType == LiveProtocol.RoleType.PARTICIPANT||roleType == LiveProtocol.RoleType.PARTICIPANT_VIDEO){
				downToNorMember();
			}
			ILVBRoom.getInstance().onDestory();
			ILiveRoomManager.getInstance().onDestory();
			if(mLoginHelper != null)
				mLoginHelper.onDestroy();
			if(mLiveHelper != null){
				mLiveHelper.onDestroy();
				view_video.onDestory();
			}
			// Logs out without logging in again.
			logout(false);
			ILiveLoginManager.getInstance().setUserStatusListener(null);
			// Listeners are removed before the server and download connections close.
			Zhiboxy.getInstance(appContext).setOnDownloadStatusChangeListener(null);
			AppLog.d("Zhiboxy-close-start-closeServer",""+System.currentTimeMillis());
			Zhiboxy.getInstance(appContext).closeServer();
			AppLog.d("Zhiboxy-close-start-closeDwn",""+System.currentTimeMillis());
			Zhiboxy.getInstance(appContext).closeDwn();
			AppLog.d("Zhiboxy-close-over",""+System.currentTimeMillis());
			saveToSdCard("-------closeServer-------");
			// Adapters are detached and their context cleared so the lists drop their references.
			if(recyclerView_chat != null){
				recyclerView_chat.setAdapter(null);
				if(liveMessageAdapter != null)
					liveMessageAdapter.setContext(null);
			}
			if(recyclerView_chat_fullScreen != null){
				recyclerView_chat_fullScreen.setAdapter(null);
				if(fullScreenLiveMessageAdapter != null)
					fullScreenLiveMessageAdapter.setContext(null);
			}
			editMsgLayout.destroy();
			giftLayout.destory();
			giftFullScreenLayout.destory();
		}catch (Exception e){
			e.printStackTrace();
		}
		// Runs even when a teardown step throws, because each step above is inside the try.
		finish();
	}

	private void logout(final boolean needReLogin){
		// With needReLogin, loginToTencent runs after the logout whether it succeeded or failed.
		ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
          		AppLog.d("登出状态","登出成功");
          		if (needReLogin){loginToTencent();}
            }
            @Override
            public void onError(String module, int errCode, String errMsg) {
          		AppLog.d("登出状态","登出失败");
          		if (needReLogin){loginToTencent();}
            }
        });
	}

	@Override
	public void onBackPressed() {
		// The system back key asks for a second press; the on-screen back buttons call
		// onBackPressed(false) and leave at once.
		onBackPressed(true);
	}

	public void onBackPressed(boolean isTips) {
		// Each press undoes one thing in this order: landscape, then the emoticon panel, then the
		// gift panel. Only when none applies does it leave.
		if (isLandScape){
			setPortrait();
		}else if (editMsgLayout.hideEmoticonLayout()){
			showOrHideGift(false);
		}else if (giftLayout.getVisibility() == View.VISIBLE){//显示礼物界面
			showOrHideGift(false);
		}else{
			// Two presses within 2000 ms leave. For example, presses at 0 s and 1.5 s exit; a
			// press at 3 s after a tip at 0 s shows the tip again.
			if (isTips&& System.currentTimeMillis()-exitLiveTime> 2000L) {
				ToastUtils.makeTip(LiveDetailActivity.this, "再按一次退出课堂", 0);
				exitLiveTime = System.currentTimeMillis();
			}else{
				clearAndFinish();
			}
		}
	}

	private synchronized void setPortrait() {
		// mOrientation is set along with the requested orientation, so fixVideoRotation uses the
		// portrait values at once.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		isLandScape = false;
		// On Lollipop and above, the content is padded by the status bar height, which
		// setLandScape removes.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			baseContentView.setPadding(0,UIUtils.getStatusBarHeight(this),0,0);
		}
		// The full-screen button is hidden when a running class shows full-screen video with the
		// small video on the left; onSmallVideoSwipe hides it in that case too.
		if(currentRoomState == LiveProtocol.RoomState.RUN&&isVideoFullScreen&&isSmallVideoOnLeft){
			btn_fullScreen.setVisibility(View.INVISIBLE);
		}else {
			btn_fullScreen.setVisibility(View.VISIBLE);
		}
		// The portrait gift button is re-enabled when rewards are possible; landscape uses
		// show_gift_img instead.
		if (isTeacherInRoom&&canReward){
			btn_sendGift.ableSendGift();
			btn_sendGift.setTintEnable(true);
		}
		fullScreenGiftcontent.setVisibility(View.INVISIBLE);
		show_gift_img.setVisibility(View.INVISIBLE);
		giftFullScreenLayout.setVisibility(View.INVISIBLE);
		if(UrlHelper.netSchoolId == 0){
			btn_more.setVisibility(View.VISIBLE);
		}
		listAndEditLayout.setVisibility(View.VISIBLE);
		recyclerView_chat_fullScreen.setVisibility(View.INVISIBLE);
		fullScreenMessageLayout.setClickable(false);
		if (liveMessageAdapter != null&&liveMessageAdapter.getItemCount()>1){
			recyclerView_chat.scrollToPosition(recyclerView_chat.getAdapter().getItemCount()-1);//聊天区滑到最后一条
		}

		RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) btn_back.getLayoutParams();
		btnLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp17);
		RelativeLayout.LayoutParams textLayoutParmas = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
		textLayoutParmas.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp20);
		RelativeLayout.LayoutParams coverParentLayoutParmas = (RelativeLayout.LayoutParams) coverLayout.getLayoutParams();
		// setLandScape adds the same dp20 to the cover height that this removes, so the height
		// stays right only while the two calls alternate.
		coverParentLayoutParmas.height -= getResources().getDimensionPixelOffset(R.dimen.dp20);
		//显示系统栏
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears full screen so the status bar shows again.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// A PPT gets letterboxed for portrait; a whiteboard just takes the portrait frame.
		if (whiteBoardView.isPPT()) {
			setDocPortraitLayout();
		} else {
			setPortraitLayout(docLayout);
		}
		setPortraitLayout(coverParentLayout);
		setPortraitLayout(controlLayout);
		setPortraitLayout(videoLayout);
		// Keeps full-screen or normal video mode but re-lays it out for portrait. Passing false
		// leaves the user's own full-screen choice unchanged.
		if (isVideoFullScreen){
			setVideoFullScreen(false);
		}else {
			setVideoNormalScreen(false);
		}
		// A guide may be due now that the screen is portrait again.
		if (currentShowType == SHOW_TYPE_ALL ){
			checkShowGuideView();
		}
		// The teacher-state text comes back only if the cover is showing and the small video is
		// not on the left.
		if (coverParentLayout.getVisibility() == View.VISIBLE&&!isSmallVideoOnLeft){
			tv_teacherState.setVisibility(View.VISIBLE);
		}
		// Posted so rotation is fixed after this method's layout changes.
		liveDetailHandler.sendEmptyMessage(FIX_VIDEO_ROTATION);
	}

	private synchronized void setLandScape() {
		// mOrientation starts as LANDSCAPE; the orientation listener updates it after that.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		isLandScape = true;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			baseContentView.setPadding(0,0,0,0);
		}
		// The keyboard is closed because the portrait input area is hidden below.
		UIUtils.hideSoftInput(appContext,editMsgLayout.getEt_message());

		// The landscape gift button shows only when there is a teacher who can be rewarded.
		if (isTeacherInRoom&&canReward){
			show_gift_img.setVisibility(View.VISIBLE);
		}
		fullScreenGiftcontent.setVisibility(View.VISIBLE);
		// Portrait chat and controls are hidden, and the overlay chat takes their place.
		listAndEditLayout.setVisibility(View.INVISIBLE);
		btn_fullScreen.setVisibility(View.INVISIBLE);
		btn_more.setVisibility(View.INVISIBLE);
		recyclerView_chat_fullScreen.setVisibility(View.VISIBLE);
		// The overlay becomes clickable so taps reach onClick's fullScreenMessageLayout case.
		fullScreenMessageLayout.setClickable(true);
		fullScreenMessageLayout.setOnClickListener(this);

		RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) btn_back.getLayoutParams();
		btnLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp34);
		RelativeLayout.LayoutParams textLayoutParmas = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
		textLayoutParmas.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp40);
		RelativeLayout.LayoutParams coverParentLayoutParmas = (RelativeLayout.LayoutParams) coverLayout.getLayoutParams();
		// Undone by setPortrait's matching dp20 subtraction.
		coverParentLayoutParmas.height += getResources().getDimensionPixelOffset(R.dimen.dp20);
		if (whiteBoardView.isPPT()) {
			setDocLandScapeLayout();
		} else {
			setLandScapeLayout(docLayout);
		}
		setLandScapeLayout(coverParentLayout);
		setLandScapeLayout(controlLayout);
		setLandScapeLayout(videoLayout);
		// The full-screen or normal video mode is re-laid out with the swapped landscape sizes.
		if (isVideoFullScreen){
			setVideoFullScreen(false);
		}else {
			setVideoNormalScreen(false);
		}
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Full-screen flag hides the status bar.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		tv_teacherState.setVisibility(View.INVISIBLE);
		liveDetailHandler.sendEmptyMessage(FIX_VIDEO_ROTATION);
		// Refreshes the lists 200 ms later so the overlay chat shows the latest messages.
		liveDetailHandler.sendEmptyMessageDelayed(NOTIFY_CHAT_LIST,200);
	}

	@Override
	public void onCameraEnable(int cameraId) {
		AppLog.d("onCamera-Enable","cameraId = "+cameraId);
	}

	@Override
	public void onCameraDisable(int cameraId) {
		// After teardown has started, camera changes no longer adjust the video.
		if (!isFinishing){
			fixVideoRotation();
		}
		AppLog.d("onCamera-Disable","cameraId = "+cameraId);
	}

	@Override
	public void onCameraPreviewChanged(int cameraId) {
		AppLog.d("onCamera-PreviewChanged","cameraId = "+cameraId);
		if (isFinishing){return;}
		// Only a preview change on camera 0 re-fixes rotation.
		if (cameraId == 0){
			fixVideoRotation();
		}
	}

	private void fixVideoRotation(){//设置摄像机旋转以及镜像
		AppLog.d("fixVideoRotation","isLandScape = "+isLandScape);
		// Remote rotation depends on camera and orientation. On camera 0 in landscape: PORTRAIT 0,
		// REVERSE_PORTRAIT 180, REVERSE_LANDSCAPE 90, LANDSCAPE 270. On camera 1: 90, 270, 180 and
		// 0 for the same orientations. Portrait is always 0, and any other orientation value keeps
		// the previous fix.
		if (ILiveRoomManager.getInstance().getCurCameraId() == 0){
			if (isLandScape){
				if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					view_video.setRemoteRotationFix(0);
				} else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					view_video.setRemoteRotationFix(180);
				} else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					view_video.setRemoteRotationFix(90);
				}else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					view_video.setRemoteRotationFix(270);
				}
			}else{
				view_video.setRemoteRotationFix(0);
			}
		}else if (ILiveRoomManager.getInstance().getCurCameraId() == 1){
			if (isLandScape){
				if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					view_video.setRemoteRotationFix(90);
				} else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					view_video.setRemoteRotationFix(270);
				} else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					view_video.setRemoteRotationFix(180);
				}else if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					view_video.setRemoteRotationFix(0);
				}
			}else{
				view_video.setRemoteRotationFix(0);
			}
		}
		//判断自己是否在连麦
		boolean isSelfLinkMic = false;
		// The user counts as speaking when any of the ten views has an identifier equal to the own
		// account id. Identifiers are parsed as integers for this comparison.
		for (int i = 0;i < 10;i++){
			if (!TextUtils.isEmpty(view_video.getViewByIndex(i).getIdentifier())&&Integer.parseInt(view_video.getViewByIndex(i).getIdentifier()) == appContext.userInfo.accountId){
				isSelfLinkMic = true;
				break;
			}
		}
		// Only views with an identifier are changed; mirroring is always turned off.
		for (int i = 0;i < 10;i++){
			AVVideoView videoView = view_video.getViewByIndex(i);
			if (!TextUtils.isEmpty(videoView.getIdentifier())){
				if (videoView.isMirror()){
					videoView.setMirror(false);
				}
				if (isLandScape){
					// Other users' video turns 270 degrees in landscape. The one exception is
					// camera 1 while this user is also speaking, which turns it 0.
					if (Integer.parseInt(videoView.getIdentifier()) != appContext.userInfo.accountId){//不是自己
						if (ILiveRoomManager.getInstance().getCurCameraId() == 0){
							videoView.setRotation(270);
						}else if (ILiveRoomManager.getInstance().getCurCameraId() == 1){
							if (isSelfLinkMic){//自己在连麦：旋转0度
								videoView.setRotation(0);
							}else {//自己没有在连麦：旋转270度
								videoView.setRotation(270);
							}
						}
					}else{//自己
						if (ILiveRoomManager.getInstance().getCurCameraId() == 0){
							// The user's own view on camera 0 gets a local fix of 0 in either
							// portrait orientation and 180 otherwise; camera 1 always gets 0.
							if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT||mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
								videoView.setLocalRotationFix(0);
							}else{
								videoView.setLocalRotationFix(180);
							}
						}else if (ILiveRoomManager.getInstance().getCurCameraId() == 1){//自己：后置摄像头则旋转0度
							videoView.setLocalRotationFix(0);
						}
					}
				}else{
					// Portrait clears both rotation and local fix for every occupied view.
					videoView.setRotation(0);
					videoView.setLocalRotationFix(0);
				}
			}
		}
	}

	private void setDocLandScapeLayout() {
		FrameLayout.LayoutParams docLayoutParmas = (FrameLayout.LayoutParams) docLayout.getLayoutParams();
		int paddingHeight = 0;
		int paddingWidth = 0;
		// Padding is added only during a running class; otherwise the frame fills the screen with
		// no padding.
		if (currentRoomState == LiveProtocol.RoomState.RUN){
			// The landscape frame is screenHeight wide and screenWidth tall. A slide taller than
			// that ratio gets side padding. For example, with a 1920 by 1080 frame, a 1000 by 1000
			// slide scales by 1.08 to 1080 wide, so each side gets (1920 − 1080) / 2 = 420.
			if ((whiteBoardView.getCurrentPPTHeight() * 1.0f) / whiteBoardView.getCurrentPPTWidth() > (screenWidth * 1.0f) / screenHeight){
				paddingWidth = (int) ((screenHeight - (whiteBoardView.getCurrentPPTWidth()*((screenWidth * 1.0f)/whiteBoardView.getCurrentPPTHeight())))/2f);
			}else{
				// A wider slide gets top and bottom padding instead. For example, 1600 by 600
				// scales by 1.2 to 720 tall, giving (1080 − 720) / 2 = 180 above and below.
				paddingHeight = (int) ((screenWidth - (whiteBoardView.getCurrentPPTHeight()*((screenHeight*1.0f)/whiteBoardView.getCurrentPPTWidth())))/2f);
			}
		}

		// Landscape code uses the measured height as width and the measured width as height.
		docLayoutParmas.width = screenHeight;
		docLayoutParmas.gravity = Gravity.CENTER;
		docLayout.setLayoutParams(docLayoutParmas);
		docLayoutParmas.height = screenWidth;
		docLayout.setLayoutParams(docLayoutParmas);
		docLayout.setPadding(paddingWidth,paddingHeight,paddingWidth,paddingHeight);
	}

	private void setDocPortraitLayout() {
		FrameLayout.LayoutParams docLayoutParmas = (FrameLayout.LayoutParams) docLayout.getLayoutParams();
		int paddingHeight = 0;
		int paddingWidth = 0;
		// Same letterbox rule for the portrait frame, screenWidth by maxHeight. For example, with
		// 1080 by 607, a 1000 by 1000 slide scales to 607 wide, so each side gets int((1080 − 607)
		// / 2) = 236.
		if (currentRoomState == LiveProtocol.RoomState.RUN){
			if ((whiteBoardView.getCurrentPPTHeight() * 1.0f) / whiteBoardView.getCurrentPPTWidth() > (maxHeight * 1.0f) / screenWidth){
				paddingWidth = (int) ((screenWidth - (whiteBoardView.getCurrentPPTWidth()*((maxHeight * 1.0f)/whiteBoardView.getCurrentPPTHeight())))/2f);
			}else{
				paddingHeight = (int) ((maxHeight - (whiteBoardView.getCurrentPPTHeight()*((screenWidth*1.0f)/whiteBoardView.getCurrentPPTWidth())))/2f);
			}
		}
		// The frame is pinned to the top in portrait and centred in landscape.
		docLayoutParmas.gravity = Gravity.TOP;
		docLayout.setLayoutParams(docLayoutParmas);
		docLayoutParmas.width = screenWidth;
		docLayoutParmas.height = maxHeight;
		docLayout.setLayoutParams(docLayoutParmas);
		docLayout.setPadding(paddingWidth,paddingHeight,paddingWidth,paddingHeight);
	}

	private void setLandScapeLayout(RelativeLayout layout) {

		// Fills the landscape screen: width screenHeight, height screenWidth, centred.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
		layoutParams.width = screenHeight;
		layoutParams.gravity = Gravity.CENTER;
		layout.setLayoutParams(layoutParams);
		layoutParams.height = screenWidth;
		layout.setLayoutParams(layoutParams);
	}

    private void setPortraitLayout(RelativeLayout layoutView){
        // Back to full width and the 16:9 height, pinned to the top.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutView.getLayoutParams();
        layoutParams.gravity = Gravity.TOP;
        layoutView.setLayoutParams(layoutParams);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = maxHeight;
        layoutView.setLayoutParams(layoutParams);
    }

    public void onVideoSwipe(boolean isRight) {
        // Swipes move the main video only in normal mode; full-screen swipes act on the small
        // video instead.
        if(!isVideoFullScreen){
            if(isRight){
                if(isVideoOnLeft){//视频大窗在左边，向右滑，变成视频在右边
                    // The layout moves first, then the animation starts at the old position's
                    // offset and ends at 0. For example, with offset 300, the margin becomes 300
                    // and the animation runs from −300 to 0, so the video seems to slide from the
                    // left edge to the right.
                    final TranslateAnimation translateAnimation = new TranslateAnimation(-getVideoAndScreenOffset(),0,0,0);
                    translateAnimation.setDuration(300);
                    setVideoViewToRight();
                    view_video.startAnimation(translateAnimation);
                    isVideoOnLeft = false;
                }else{//视频在右边，向右滑，隐藏视频
                    // A right swipe while already at the right slides the video out by its own
                    // width and hides it when the animation ends, which also shows btn_showVideo.
                    final TranslateAnimation translateAnimation = new TranslateAnimation(0,getVideoWidthWhenSmallScreen(),0,0);
                    translateAnimation.setDuration(300);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            hideView_Video();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    view_video.startAnimation(translateAnimation);
                }
            }else{
                // A left swipe moves a right-side video to the left; a left swipe on a left-side
                // video does nothing.
                if(!isVideoOnLeft){//视频大窗在右边，向左滑，变成大窗在左边
                    final TranslateAnimation translateAnimation = new TranslateAnimation(getVideoAndScreenOffset(),0,0,0);
                    translateAnimation.setDuration(300);
                    setVideoViewToLeft();
                    view_video.startAnimation(translateAnimation);
                    isVideoOnLeft = true;
                }
            }
        }
    }

    public void onSmallVideoSwipe(final AVVideoView videoView, boolean isRight){
        // Only in full screen. The move covers the screen's width less the sub-view width, in 80
        // steps of distance / 80, plus one more step when there is a remainder. For example, 720
        // px gives 80 steps of 9; 725 px gives 81 steps, the last adding the leftover 5.
        if(isVideoFullScreen){//视频全屏，视频右边小窗
            int totalMoveDistance = (isLandScape?screenHeight:screenWidth) - videoView.getPosWidth();
            int oneTimeMovePixel = totalMoveDistance/80;
            boolean needIncrease = totalMoveDistance % 80 > 0;
            int moveTimes = 80 + (needIncrease?1:0);
            if(isRight){
                // Moving right from the left side brings back the overlay chat. In portrait
                // video-only mode it also brings back the full-screen button and, when the cover
                // is up, the teacher-state text.
                if(isSmallVideoOnLeft){
                    fullScreenMessageParentLayout.setVisibility(View.VISIBLE);
                    setSmallVideoToRight(videoView, needIncrease, 0, moveTimes, oneTimeMovePixel, totalMoveDistance);
                    isSmallVideoOnLeft = false;
                    if(!isLandScape && currentShowType == SHOW_TYPE_VIDEO){
                        btn_fullScreen.setVisibility(View.VISIBLE);
                        if(coverParentLayout.getVisibility() == View.VISIBLE){
                            tv_teacherState.setVisibility(View.VISIBLE);
                        }
                    }
                }else{//隐藏
                    // A right swipe on a right-side video hides it with 30 steps of width / 30,
                    // plus one for a remainder. For example, width 365 gives 30 steps of 12 and a
                    // last step of 5, moving it just past the screen edge.
                    moveTimes = 30 + (videoView.getPosWidth()%30>0?1:0);
                    oneTimeMovePixel = videoView.getPosWidth()/30;
                    needIncrease = videoView.getPosWidth()%30>0;
                    hideSmallVideoFromScreen(videoView, needIncrease, 0, moveTimes, oneTimeMovePixel, videoView.getPosWidth());
                    isSmallVideoHided = true;
                    btn_showVideo.setVisibility(View.VISIBLE);
                }
            }else if(!isSmallVideoOnLeft){
                // Moving left hides the full-screen button, the teacher-state text and the overlay
                // chat, so the left-side small video is not covered.
                setSmallVideoToLeft(videoView, needIncrease, 0, moveTimes,oneTimeMovePixel);
                btn_fullScreen.setVisibility(View.INVISIBLE);
                tv_teacherState.setVisibility(View.INVISIBLE);
                fullScreenMessageParentLayout.setVisibility(View.INVISIBLE);
                isSmallVideoOnLeft = true;
            }
        }
    }

    private void setSmallVideoToLeft(final AVVideoView videoView, final boolean needIncrease, final int i, final int moveTimes,final int oneTimeMovePixel){
        // Each step posts the next one 3 ms later on the handler, so the move runs as a chain of
        // posts and does not block the UI thread.
        if(i == moveTimes){
            return;
        }
        final int next = i + 1;
        int posLeft;
        if(needIncrease){
            // With a remainder, the last two steps set posLeft to 0 directly, so the video always
            // ends exactly at the left edge.
            if(next < moveTimes - 1){
                posLeft = videoView.getPosLeft() - oneTimeMovePixel;
            }else{
                posLeft = 0;
            }
        }else{
            posLeft = videoView.getPosLeft() - oneTimeMovePixel;
        }
        final int temp = posLeft;
        liveDetailHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setPosLeft(temp);
                videoView.autoLayout();
                setSmallVideoToLeft(videoView, needIncrease, next,moveTimes,oneTimeMovePixel);
            }
        }, 3);
    }

    private void setSmallVideoToRight(final AVVideoView videoView, final boolean needIncrease, final int i, final int moveTimes,final int oneTimeMovePixel,final int totalMoveDistance){
        if(i == moveTimes){
            return;
        }
        int posLeft;
        if(needIncrease){
            if(i < moveTimes - 1){
                posLeft = videoView.getPosLeft() + oneTimeMovePixel;
            }else{
                // With a remainder, the last step adds totalMoveDistance % 80, so the total moved
                // equals the full distance.
                posLeft = videoView.getPosLeft() + totalMoveDistance%80;
            }
        }else{
            posLeft = videoView.getPosLeft() + oneTimeMovePixel;
        }
        final int temp = posLeft;
        final int next = i + 1;
        liveDetailHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setPosLeft(temp);
                videoView.autoLayout();
                setSmallVideoToRight(videoView, needIncrease, next,moveTimes,oneTimeMovePixel,totalMoveDistance);
            }
        }, 3);
    }

    private void hideSmallVideoFromScreen(final AVVideoView videoView,final boolean needIncrease,final int i,final int moveTimes,final int oneTimeMovePixel,final int totalMoveDistance){
        AppLog.d("hideSmallVideoFromScreen","i = " + i + ",moveTimes = " + moveTimes);
        // Same stepping as the right move. The last extra step adds posWidth % 30, which takes the
        // video exactly one width to the right.
        if(i < moveTimes){
            int posLeft;
            if(needIncrease){
                if(i < moveTimes - 1){
                    posLeft = videoView.getPosLeft() + oneTimeMovePixel;
                }else{
                    posLeft = videoView.getPosLeft() + totalMoveDistance%30;
                }
            }else{
                posLeft = videoView.getPosLeft() + oneTimeMovePixel;
            }
            AppLog.d("posLeft",posLeft + "");
            final int temp = posLeft;
            liveDetailHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.setPosLeft(temp);
                    videoView.autoLayout();
                    hideSmallVideoFromScreen(videoView, needIncrease, i + 1,moveTimes,oneTimeMovePixel,totalMoveDistance);
                }
            }, 3);
        }
    }

    private void showSmallVideoFromScreen(){
        // Puts the small video straight back at the right edge, with no animation, and marks it as
        // shown.
        AVVideoView videoView = view_video.getViewByIndex(smallVideoIndex);
        videoView.setPosLeft((isLandScape?screenHeight:screenWidth) - videoView.getPosWidth());
        videoView.autoLayout();
        isSmallVideoHided = false;
        btn_showVideo.setVisibility(View.INVISIBLE);
    }

    private int getVideoWidthWhenSmallScreen(){
        // Main video width outside full screen: dp340 in landscape and dp260 in portrait.
        return isLandScape? getResources().getDimensionPixelOffset(R.dimen.dp340):getResources().getDimensionPixelOffset(R.dimen.dp260);
    }

    private void switchToPPT(final long pptId,int pageId){
        // The whiteboard is marked as showing this PPT before the page is loaded, so download
        // progress and error messages can tell it is the current file.
        whiteBoardView.setIsPPT(true);
        whiteBoardView.setCurrentPPTId(pptId);
        setPPTPageId(pptId, pageId);
    }

    private void setPPTPageId(long pptId, int pageId){
        whiteBoardView.setCurrentPageId(pageId);
        // A page is drawn from disk only when every page of the file is present; otherwise the
        // download state is shown.
        if(isPPTDownloaded(pptId)){//下载完毕，直接解码
            tv_progress.setOnClickListener(null);
            String dwnInfo = SpUtils.getInstance(appContext).get(pptId + "", "");
            if (!TextUtils.isEmpty(dwnInfo)) {
                String pptMD5 = dwnInfo.split("_")[0];
                // Pages are stored as <PPT_SAVE_DIR><md5>/<id>_<page>.jpeg, where the md5 comes
                // from the "md5_page" value saved for the id.
                String fileName = Zhiboxy.PPT_SAVE_DIR + pptMD5 +"/" + pptId + "_" + pageId + ".jpeg";
                // The first decode reads only the image size, to choose a sample size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileName,options );
                float scale = 1;
                // Images wider than 16:9 are fitted to screenHeight by width; others to
                // screenWidth by height. For example, 3840 by 2160 is not wider, so its height
                // 2160 against 1080 gives scale 0.5 and inSampleSize 2. 2000 by 1000 is wider, so
                // 1920 / 2000 gives 0.96 and sample size 1.
                if(options.outWidth * 1f / options.outHeight > 16f / 9f){//按宽度压缩到 screenHeight
                    if(options.outWidth>screenHeight){
                        scale =  screenHeight * 1f / options.outWidth ;
                    }
                }else{//按高度压缩到 screenWidth
                    if(options.outHeight>screenWidth){
                        scale =  screenWidth * 1f / options.outHeight;
                    }
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize= (int) (1/scale);
                Bitmap bitmap = BitmapFactory.decodeFile(fileName,options);
                // The decoded size, not the file's, is stored; the doc layouts use it to compute
                // letterbox padding.
                whiteBoardView.setCurrentPPTHeight(options.outHeight);
                whiteBoardView.setCurrentPPTWidth(options.outWidth);
                ApiUtils.setBackground(whiteBoardView, bitmap);
                whiteBoardView.isCurrentPPTLoadOver = true;
                setPPT();
            }
        }else{//未下载，开始下载
            whiteBoardView.isCurrentPPTLoadOver = false;
            whiteBoardView.setBackgroundResource(R.color.bac_whiteboard_default);
            // A file marked as failed shows a tap-to-retry prompt. The prompt's visibility follows
            // the same running-class rule as the progress bar.
            if(pptFiles != null && pptFiles.get(pptId) != null && pptFiles.get(pptId).isError() ){//下载失败，提示下载失败
                docLayout.setPadding(0, 0, 0, 0);
                if(currentRoomState == LiveProtocol.RoomState.RUN){
                    dwnProgressLayout.setVisibility(View.VISIBLE);
                }
                tv_progress.setText("下载失败，点击重试");
                dwnProgressbar.setVisibility(View.GONE);
                tv_progress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        retryDwnFile(pptId);
                    }
                });
            }else{//准备下载
                // A file not known yet, or still downloading, shows the progress state.
                loadingPPT(pptId);
            }
        }
    }

    private void retryDwnFile(long pptId) {
        // Removed first so a double tap cannot retry twice.
        tv_progress.setOnClickListener(null);
        // The progress text is reset only if this PPT is the one on screen.
        if(whiteBoardView.isPPT() && whiteBoardView.getCurrentPPTId() == pptId){//显示下载中
            tv_progress.setText("正在下载 0%");
            AppLog.d("正在下载4","正在下载 0%");
            dwnProgressbar.setVisibility(View.VISIBLE);
        }
        // Clears the error and goes back to the first document server, then resubmits without
        // changing the list.
        pptFiles.get(pptId).setError(false);
        pptFiles.get(pptId).setCurrentUseServerIndex(0);
        addDown(pptFiles.get(pptId),true);
    }

    public boolean isPPTDownloaded(long pptId){
        boolean result = false;
        try {
            // Missing or malformed "md5_page" data, or a page count of 0 or less, count as not
            // downloaded; any parse exception also returns false.
            String dwnInfo = SpUtils.getInstance(appContext).get(pptId + "", "");
            if (!TextUtils.isEmpty(dwnInfo)) {
                String pptMD5 = dwnInfo.split("_")[0];
                int page = Integer.parseInt(dwnInfo.split("_")[1]);
                if(page>0){
                    result = checkPPTFileDownloaded(pptId, pptMD5, page);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    private boolean checkPPTFileDownloaded(long pptId, String pptMD5,int page) {
        boolean result = false;
        try {
            File pptFatherFile = new File(Zhiboxy.PPT_SAVE_DIR + pptMD5 +"/");
            if (pptFatherFile.exists()) {
                List<String> files = Arrays.asList(pptFatherFile.list());
                result = true;
                // Every page from 1 to page must be present. For example, id 42 with 3 pages needs
                // 42_1.jpeg, 42_2.jpeg and 42_3.jpeg. At the first missing page it returns false
                // and calls delete on the folder.
                for(int i=0;i<page;i++){
                    if(!files.contains(pptId + "_" + (i+1) + ".jpeg")){
                        result = false;
                        pptFatherFile.delete();
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    private void switchToWB(int pageId){
        // The whiteboard gets a white background, the full frame for the current orientation and
        // no padding.
        whiteBoardView.setIsPPT(false);
        whiteBoardView.setCurrentPageId(pageId);
        whiteBoardView.setBackgroundResource(R.color.white_color);//默认背景色
        if(isLandScape){
            setLandScapeLayout(docLayout);
        }else{
            setPortraitLayout(docLayout);
        }
        docLayout.setPadding(0,0,0,0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen closes the emoticon panel and keyboard.
        editMsgLayout.hideEmoticonLayout();
        UIUtils.hideSoftInput(appContext, editMsgLayout.et_message);
    }

    private void switchUIToOnlyShowVideo() {
        // Any earlier full-screen choice is dropped, and the video fills the strip without being
        // marked as the user's wish.
        isUserWantVideoFullScreen = false;
        videoLayout.setVisibility(View.VISIBLE);
        visibleView_Video();
        setVideoFullScreen(false);
        // Later calls land on top, so the loading overlay stays above everything, with the guide
        // just below it.
        mainLayout.bringChildToFront(coverParentLayout);
        mainLayout.bringChildToFront(fullScreenMessageParentLayout);
        mainLayout.bringChildToFront(controlLayout);
        bringGiftLayoutToFront();
        if(guideLayout!=null){
            mainLayout.bringChildToFront(guideLayout);
        }
        if(loadingLayout != null){
            mainLayout.bringChildToFront(loadingLayout);
        }
        currentShowType = SHOW_TYPE_VIDEO;
    }

    private void switchUIToOnlyShowDoc(){
        isUserWantVideoFullScreen = false;
        // The video area is hidden and reset to normal size so it is small when shown again.
        videoLayout.setVisibility(View.INVISIBLE);
        btn_showVideo.setVisibility(View.INVISIBLE);
        setVideoNormalScreen(false);
        mainLayout.bringChildToFront(controlLayout);
        mainLayout.bringChildToFront(coverParentLayout);
        mainLayout.bringChildToFront(videoLayout);
        mainLayout.bringChildToFront(fullScreenMessageParentLayout);
        bringGiftLayoutToFront();
        if(guideLayout!=null){
            mainLayout.bringChildToFront(guideLayout);
        }
        if(loadingLayout != null){
            mainLayout.bringChildToFront(loadingLayout);
        }
        currentShowType = SHOW_TYPE_DOC;
    }

    private void switchUIToShowAll() {
        videoLayout.setVisibility(View.VISIBLE);
        visibleView_Video();
        // The user's last full-screen choice is restored.
        if(isUserWantVideoFullScreen){
            setVideoFullScreen(false);
        }else{
            setVideoNormalScreen(false);
        }
        // In full screen the controls go above the video; in normal mode the small video goes
        // above the controls.
        if(isVideoFullScreen){
            mainLayout.bringChildToFront(videoLayout);
            mainLayout.bringChildToFront(controlLayout);
        }else{
            mainLayout.bringChildToFront(controlLayout);
            mainLayout.bringChildToFront(videoLayout);
        }

        mainLayout.bringChildToFront(coverParentLayout);
        bringGiftLayoutToFront();
        // checkShowGuideView makes its own checks before scheduling the guide.
        checkShowGuideView();
        if(loadingLayout != null){
            mainLayout.bringChildToFront(loadingLayout);
        }
        currentShowType = SHOW_TYPE_ALL;
    }

    private void checkShowGuideView() {
        // The guide is scheduled only in portrait, outside full screen, in room state RUN or 5,
        // while the guide view still exists and loading is done.
        if(!isLandScape&& !isVideoFullScreen && (currentRoomState == LiveProtocol.RoomState.RUN || currentRoomState == 5)
                && guideLayout != null && loadingLayout.getVisibility() == View.GONE){
            liveDetailHandler.sendEmptyMessageDelayed(SHOW_GUIDE,200);
        }
    }

    private void showGuideView() {
        // The guide highlights the video view. On dismiss it is removed and guideLayout set to
        // null, so it never shows again in this activity.
        guideLayout.setVisibility(View.VISIBLE);
        guideLayout.getGuideView().addHighLightView(view_video);
        mainLayout.bringChildToFront(guideLayout);
        guideLayout.setOnDismissListener(new GuideLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                mainLayout.removeView(guideLayout);
                guideLayout = null;
            }
        });
    }

    private void audienceLinkingMicEnd() {
        // Clears the other speaker and the video flag, then re-chooses the layout, which can
        // return to the document-only layout.
        currentLinkingMicAudienceId = 0;
        tv_linkMic_time.setText(R.string.initial_time);
        tv_someone_linkingMic.setVisibility(View.GONE);
        isSomeoneVideoLikingMic = false;
        updateVideoViewState();
    }

    private void linkMicSuccess(boolean isVideoLinkMic) {
        // The speaking panel replaces the input, gift and control bars.
        layout_linkMic.setVisibility(View.VISIBLE);
        editMsgLayout.setVisibility(View.GONE);
        giftLayout.setVisibility(View.GONE);
        layout_ctrl.setVisibility(View.GONE);
        // Camera switching is offered only for a video call.
        ll_switchCamera.setVisibility(isVideoLinkMic?View.VISIBLE:View.GONE);
        img_linkMic.setImageResource(isVideoLinkMic?R.drawable.live_video_now_1:R.drawable.live_voice_now_1);
        // The timer restarts at 0, and the two periodic messages start: the time every 1000 ms and
        // the volume icon every 200 ms.
        linkMicTime = 0;
        liveDetailHandler.sendEmptyMessageDelayed(LiveProtocol.Custom.UPDATE_LINK_MIC_TIME,1000);
        liveDetailHandler.sendEmptyMessageDelayed(LiveProtocol.Custom.UPDATE_LINK_MIC_VOLUME,200);
    }

    private void endLinkMic(){
        // Closes the speaking panel and brings back the bottom controls.
        layout_linkMic.setVisibility(View.GONE);
        editMsgLayout.setVisibility(View.GONE);
        giftLayout.setVisibility(View.GONE);
        // The list and placeholder are anchored above the controls again.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noDataLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE,R.id.layout_ctrl);
            RelativeLayout.LayoutParams recyclerViewLayoutParams = (RelativeLayout.LayoutParams) recyclerView_chat.getLayoutParams();
            recyclerViewLayoutParams.addRule(RelativeLayout.ABOVE,R.id.layout_ctrl);
        }
        layout_ctrl.setVisibility(View.VISIBLE);
        // Both messages re-post themselves each run, so removing them here stops both loops.
        liveDetailHandler.removeMessages(LiveProtocol.Custom.UPDATE_LINK_MIC_VOLUME);
        liveDetailHandler.removeMessages(LiveProtocol.Custom.UPDATE_LINK_MIC_TIME);
    }

    private void someoneLinkingMic(boolean isVideoLinkingMic, int taskViewerId,String changeRoleMemberName) {
        // Records the speaker and shows the banner. Callers run updateVideoViewState themselves
        // when the call is video.
        isSomeoneVideoLikingMic = isVideoLinkingMic;
        currentLinkingMicAudienceId = taskViewerId;
        tv_someone_linkingMic.setText("“" + changeRoleMemberName + "”正在发言…");
        tv_someone_linkingMic.setVisibility(View.VISIBLE);
    }

    private void updateVideoViewState() {
        // Screen sharing always means video only. A presenter camera or media share picks video
        // only when camera position is 1 and the combined layout otherwise. With none of these, a
        // member's video call uses the same position rule, and with no video at all the document
        // is shown alone.
        if(isHostsScreenShareOpen){//主播屏幕共享
            switchUIToOnlyShowVideo();
        }else if(isHostsCameraOpen || isHostsShareMedia){
            if(currentCameraPosition == 1){
                switchUIToOnlyShowVideo();
            }else{
                switchUIToShowAll();
            }
        }else{//主播未开始所有视频
            if(isSomeoneVideoLikingMic){//连麦时
                if(currentCameraPosition == 1){
                    switchUIToOnlyShowVideo();
                }else{
                    switchUIToShowAll();
                }
            }else{
                switchUIToOnlyShowDoc();
            }
        }

        // Status text is refreshed after each layout choice.
        updateTeacherState();
    }

    private void updateTeacherState() {
        // With the teacher present, text is shown only during a running class, in the order screen
        // share, media, camera; otherwise it is empty. With no teacher, it says the teacher is not
        // in the room.
        if(isTeacherInRoom){
            tv_teacherState.setText("");
            if(currentRoomState == LiveProtocol.RoomState.RUN){
                if(isHostsScreenShareOpen){
                    tv_teacherState.setText("老师正在屏幕共享");
                }else if(isHostsShareMedia){
                    tv_teacherState.setText("老师正在播放音视频");
                }else if(isHostsCameraOpen){
                    tv_teacherState.setText("老师正在视频");
                }
            }
        }else{
            tv_teacherState.setText("当前老师不在教室");
        }
    }

    public void onVideoClick(){
        // In video-only mode a tap toggles the cover instead of resizing.
        if(currentShowType==SHOW_TYPE_VIDEO){
            if(!isLandScape&&coverParentLayout.getVisibility()==View.VISIBLE){
                tv_teacherState.setVisibility(View.VISIBLE);
            }
            showOrHideCover();
        }else {
            // Full screen returns to normal; the full-screen button and, when the cover is up, the
            // teacher text return in portrait.
            if(isVideoFullScreen){//全屏变回普通
                if(!isLandScape){
                    btn_fullScreen.setVisibility(View.VISIBLE);
                    if(coverParentLayout.getVisibility()==View.VISIBLE){
                        tv_teacherState.setVisibility(View.VISIBLE);
                    }
                }
                // Passing true records that the user left full screen.
                setVideoNormalScreen(true);
                checkShowGuideView();
                mainLayout.bringChildToFront(videoLayout);
                bringGiftLayoutToFront();
                btn_showVideo.setVisibility(View.INVISIBLE);
            }else {//普通变全屏
                // Normal goes to full screen; the button and teacher text are hidden.
                btn_fullScreen.setVisibility(View.INVISIBLE);
                tv_teacherState.setVisibility(View.INVISIBLE);
                setVideoFullScreen(true);
                mainLayout.bringChildToFront(controlLayout);
                bringGiftLayoutToFront();
                // btn_showVideo shows only if the small video was swiped away.
                if(isSmallVideoHided){
                    btn_showVideo.setVisibility(View.VISIBLE);
                }else {
                    btn_showVideo.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void setVideoFullScreen(boolean userClick){
        enterVideoLayoutFullscreen();
        // Only a user tap brings the video to the front and records the wish; layout-driven calls
        // leave the preference alone.
        if(userClick){
            mainLayout.bringChildToFront(videoLayout);
            bringGiftLayoutToFront();
            isUserWantVideoFullScreen=true;
        }
    }

    private void bringGiftLayoutToFront(){
        //礼物相关控件置于最前，用户交互的事件响应
        mainLayout.bringChildToFront(giftFullScreenLayout);
        // Both gift controls stay above video and document so they can still be tapped.
        mainLayout.bringChildToFront(show_gift_img);
    }

    private void setVideoNormalScreen(boolean userClick){
        // Only a user tap clears the full-screen wish.
        exitVideoLayoutFullscreen();
        if(userClick){
            isUserWantVideoFullScreen=false;
        }
    }

    private void enterVideoLayoutFullscreen() {
        RelativeLayout.LayoutParams view_videoLayoutParams = (RelativeLayout.LayoutParams) view_video.getLayoutParams();
        view_videoLayoutParams.setMargins(0,0,0,0);
        // Height fills the screen in landscape and the 16:9 strip in portrait; width always fills.
        int videoHeight = isLandScape?RelativeLayout.LayoutParams.MATCH_PARENT:maxHeight;
        view_videoLayoutParams.height=videoHeight;
        view_videoLayoutParams.width=isLandScape?RelativeLayout.LayoutParams.MATCH_PARENT:RelativeLayout.LayoutParams.MATCH_PARENT;
        view_video.setLayoutParams(view_videoLayoutParams);

        for(int i =0; i< 10; ++i) {
            AVVideoView videoView = view_video.getViewByIndex(i);
            // Landscape swaps the measured sizes. View 0 fills the area, the others get a third of
            // each side.
            int h =  isLandScape?screenWidth:maxHeight;
            int w =  isLandScape?screenHeight:screenWidth;
            videoView.setPosHeight(i==0?h:(int)(h/3.0f));
            videoView.setPosWidth(i==0?w:(int)(w/3.0f));
            // Only the small video is placed, and only while someone is on a video call. For
            // example, in portrait 1080 by 607, a right-side small video is 360 by 202 at left 720
            // and top 405.
            if(i == smallVideoIndex && isSomeoneVideoLikingMic) {
                if(isSmallVideoHided){
                    // A hidden small video is placed at x = w, just past the right edge.
                    videoView.setPosLeft(w);
                    btn_showVideo.setVisibility(View.VISIBLE);
                }else {
                    if(isSmallVideoOnLeft){
                        videoView.setPosLeft(0);
                    }else {
                        videoView.setPosLeft(w  - videoView.getPosWidth());
                    }
                }
                videoView.setPosTop(h - videoView.getPosHeight());
            }
            videoView.autoLayout();
        }
        // Lays out all views once after their positions are set.
        view_video.layoutVideo(false);
        isVideoFullScreen=true;
    }

    private void exitVideoLayoutFullscreen() {
        RelativeLayout.LayoutParams view_videoLayoutParams = (RelativeLayout.LayoutParams) view_video.getLayoutParams();
        // Back to the small-screen size: dp146 tall in portrait and dp190 in landscape, with the
        // width from getVideoWidthWhenSmallScreen.
        int videoHeight =  isLandScape?getResources().getDimensionPixelOffset(R.dimen.dp190):getResources().getDimensionPixelOffset(R.dimen.dp146);
        view_videoLayoutParams.height= videoHeight;
        int width = getVideoWidthWhenSmallScreen();
        view_videoLayoutParams.width = width;
        for(int i =0; i< 10; ++i) {
            AVVideoView videoView = view_video.getViewByIndex(i);
            videoView.setPosHeight(i==0?videoHeight:(int)(videoHeight/3.0f));
            videoView.setPosWidth(i==0?width:(int)(width/3.0f));
            // The small video is placed at the left or right inside the main video's width. For
            // example, width 780 puts a 260-wide view at 520.
            if(i == smallVideoIndex) {
                if(isSmallVideoOnLeft){
                    videoView.setPosLeft(0);
                }else {
                    videoView.setPosLeft(width  - videoView.getPosWidth());
                }
                videoView.setPosTop(videoHeight - videoView.getPosHeight());
            }
            videoView.autoLayout();
        }
        view_video.layoutVideo(false);
        // The whole video strip goes back to the side recorded in isVideoOnLeft. The portrait
        // full-screen button returns only when it is on the right.
        if(isVideoOnLeft){
            setVideoViewToLeft();
        }else {
            if (!isLandScape) {
                btn_fullScreen.setVisibility(View.VISIBLE);
            }
            setVideoViewToRight();
        }
        isVideoFullScreen = false;
    }

    private void addSpecialMember( LiveMember member) {
        // A member with the same id is removed first, so the new entry replaces it and moves to
        // the end.
        if(specialMembers==null){
            specialMembers = new ArrayList<>();
        }else{
            int position=isMemberExist(member.getId());
            if(position>=0){
                specialMembers.remove(position);
            }
        }
        specialMembers.add(member);
    }

    private int isMemberExist( int memberId){
        // Returns the index of the first member with this id, or −1 when none or the list is null.
        int position=-1;
        if(specialMembers!=null){
            for (int i=0;i<specialMembers.size();i++){
                if(specialMembers.get(i).getId()==memberId){
                    position = i;
                    return position;
                }
            }
        }
        return position;
    }

    private boolean isTeacher(int uid) {
        // True only if a stored member has this id and a teacher role.
        if (specialMembers != null) {
            for (int i = 0; i < specialMembers.size(); i++) {
                if (specialMembers.get(i).getId()==uid && LiveProtocol.isTeacher(specialMembers.get(i).getRole())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**判断是不是后台管理员*/
    private boolean isBackAdmin(int uid) {
        // Same test as isTeacher, for the back-office admin role.
        if (specialMembers != null) {
            for (int i = 0; i < specialMembers.size(); i++) {
                if (specialMembers.get(i).getId()==uid && LiveProtocol.isBackAdmin(specialMembers.get(i).getRole())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        AppLog.d("Zhiboxy-onDestroy",""+System.currentTimeMillis());
        super.onDestroy();
        //释放礼物占用的资源
        if(GiftUtil.getInstance().giftListData!=null){GiftUtil.getInstance().giftListData=null;}
        // The gift timer runs from the first gift until here.
        if(timer!=null) timer.cancel();
        // Stops sensor callbacks once the screen is gone.
        if(mOrientationEventListener!=null) mOrientationEventListener.disable();
        try{
            unregisterReceiver(netStateReceiver);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Video speaking needs both audio and camera. On grant the role is requested and the
            // choice dialog closed; otherwise a dialog points to settings.
            case REQUEST_PERMISSION_VIDEO_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // 成功
                    Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.PARTICIPANT_VIDEO);
                    if(selectResponseModeDialog!=null&&selectResponseModeDialog.isShowing()){
                        selectResponseModeDialog.dismiss();
                    }
                } else {
                    showPermissionDialog(true,true);
                }
                break;
            // Voice speaking needs only audio.
            case REQUEST_PERMISSION_AUDIO_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.PARTICIPANT);
                    if(selectResponseModeDialog!=null&&selectResponseModeDialog.isShowing()){
                        selectResponseModeDialog.dismiss();
                    }
                } else {
                    showPermissionDialog(false, true);
                }
                break;

            // The voice-to-video switch in onClick asked only for the camera.
            case REQUEST_PERMISSION_ONLY_VIDEO_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Zhiboxy.getInstance(appContext).changeRole(LiveProtocol.RoleType.PARTICIPANT_VIDEO);
                    if(selectResponseModeDialog!=null&&selectResponseModeDialog.isShowing()){
                        selectResponseModeDialog.dismiss();
                    }
                } else {
                    showPermissionDialog(true, false);
                }
                break;
        }
    }

    private void showPermissionDialog(boolean isVideo,boolean isAudio){
        checkPermissionDialog = new DialogUtils(LiveDetailActivity.this, R.style.dialog_user);
        // The back key is swallowed and there is no cancel button, so the only way out is the
        // settings button.
        checkPermissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        checkPermissionDialog.setDialog_ok("去设置");
        checkPermissionDialog.hideCancel();
        checkPermissionDialog.setDialog_title("请允许权限");
        // The message lists audio and camera permission lines as the flags select.
        checkPermissionDialog.setDialog_text( "为了您正常使用发言功能,需要以下权限\n"+(isAudio?"\n录音权限":"")+(isVideo?"\n拍照权限":""));
        checkPermissionDialog.setCanceledOnTouchOutside(false);
        // Opens this app's system settings page, then closes the dialog.
        checkPermissionDialog.setOnOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                checkPermissionDialog.dismiss();
            }
        });
        checkPermissionDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3001 is the recharge screen; result 4000 is handled as a successful payment.
        // Balance is fetched with a loading dialog, and GET_BALANCE closes it.
        if (requestCode == 3001 && resultCode == 4000) {
            ToastUtils.makeTip(this, "充值成功！", Toast.LENGTH_SHORT);
            DialogUtils.loading(this);//显示加载框
            GiftUtil.getInstance().requesBalance(appContext,liveDetailHandler,true);
        }else {//分享回调
            // Every other result goes to the share library.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateSendGiftUI() {
        // Reward controls are enabled only with a teacher present and rewards allowed. In
        // landscape that shows the floating button; in portrait it enables the bar button.
        if (isTeacherInRoom && canReward) {
            if (isLandScape) {
                show_gift_img.setVisibility(View.VISIBLE);
            } else {
                btn_sendGift.ableSendGift();
                btn_sendGift.setTintEnable(true);
            }
        } else {
            show_gift_img.setVisibility(View.INVISIBLE);
            btn_sendGift.disableSendGift();
            btn_sendGift.setTintEnable(false);
        }
    }

    private void sendGifts(Gift gift) {
        int num = gift.num;
        // An empty price counts as 0, so that gift always passes the balance check.
        double price = TextUtils.isEmpty(gift.price) ? 0 : Double.parseDouble(gift.price);
        // Total cost is count times price; for example, 3 gifts at 2.5 cost 7.5 against the
        // balance.
        double allcostmoney = num*price;
        // Too little balance opens recharge, going to portrait first from landscape.
        if (allcostmoney > GiftUtil.getInstance().balance) {
            ToastUtils.makeText(this, "余额不足", Toast.LENGTH_SHORT);
            if (isLandScape) {
                setPortrait();
                recharge();
            } else {
                recharge();
            }
        } else {
            // The request is sent with the room and current teacher; the reply arrives as
            // SEND_GIFTS_SUCCESS or SEND_GIFTS_FAIL.
            GiftUtil.getInstance().sendGifts(appContext,liveDetailHandler,gift,roomId,currentTeacherId);
        }
        AppLog.d("gifts", "----");
    }

    private void recharge() {
        Intent rechargeIntent = new Intent(this, PayActivity.class);
        rechargeIntent.putExtra("payGoodsType", 4);
        // Request code 3001 is what onActivityResult checks for.
        startActivityForResult(rechargeIntent, 3001);
    }

    private void updateBalance() {
        // Both the portrait and landscape panels show the same balance.
        giftLayout.balance.setText(GiftUtil.getInstance().balance + "");
        giftFullScreenLayout.fullScreen_balance.setText(GiftUtil.getInstance().balance + "");
    }

    private void showGift() {
        //移除1个礼物数据
        Message giftData = giftMessages.get(0);
        // Callers add a gift just before calling, so the queue is never empty here.
        giftMessages.remove(0);
        initGiftAnimData(giftData);
    }

    private void initGiftAnimData(final Message giftMsg) {
        //动画效果礼物View
        final View giftView = LayoutInflater.from(this).inflate(R.layout.item_gift_anim, null);
        // Each gift gets a new row; within this method the local giftView hides the cache field of
        // the same name.
        LinearLayout.LayoutParams lp = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp10);
        giftView.setLayoutParams(lp);
        // The listener goes on the container that will hold the row, chosen by the current
        // orientation.
        if (isLandScape) {
            fullScreenGiftcontent.addOnAttachStateChangeListener(attachStateChangeListener);
        }else {
            llgiftcontent.addOnAttachStateChangeListener(attachStateChangeListener);
        }
        TextView giftsSender = (TextView) giftView.findViewById(R.id.giftsSender);// 送礼物人
        TextView gifts = (TextView) giftView.findViewById(R.id.gifts);// 送礼物数量/名称
        ImageView giftImg = (ImageView) giftView.findViewById(R.id.giftImg);// 送礼物图片
        giftsSender.setText(giftMsg.getScreenName());
        gifts.setText(giftMsg.getGift().num + "个" + giftMsg.getGift().title);
        // The time the row is shown is kept in the sender tag; calculateRemoveView uses it to age
        // rows.
        giftsSender.setTag(System.currentTimeMillis());
        // A cached gif is named by the MD5 of its URL; if that file is missing, the URL is loaded
        // instead.
        String filename = GiftUtil.path+ MD5Util.getMD5(giftMsg.getGift().gifUrl)+".gif";
        if (FileUtils.fileIsExists(filename)) {
            //加载本地礼物资源
            Glide.with(this).load("file://"+filename).asGif()
                    .dontAnimate().crossFade(0).placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(giftImg);
        } else {
            //本地资源不存在，请求网络礼物资源
            Glide.with(this).load(giftMsg.getGift().gifUrl).asGif()
                    .dontAnimate().crossFade(0).placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(giftImg);
        }
        // Rows go to the container for the current orientation, so gifts shown before a rotation
        // stay in the old one.
        if (isLandScape) {
            fullScreenGiftcontent.addView(giftView);
            //同步显示
            fullScreenGiftcontent.invalidate();
            AppLog.d("showView横屏----", "initGiftAnimData(View giftView, Message giftMsg)" + giftMsg.getGift().title);
        } else {
            llgiftcontent.addView(giftView);
            //同步显示
            llgiftcontent.invalidate();
            AppLog.d("showView竖屏----", "initGiftAnimData(View giftView, Message giftMsg)" + giftMsg.getGift().title);
        }
        // The shared slide-in animation is used for every row.
        giftView.startAnimation(inAnim);
    }

    /**
     * @param index     需要移除的视图的位置
     * @param landscape 是否是横屏
     */
    private void removeGiftView(final int index, final boolean landscape) {
        // The view is read now, but removal uses the same index when the animation ends.
        final View view;
        if (landscape) {
            view = fullScreenGiftcontent.getChildAt(index);
        } else {
            view = llgiftcontent.getChildAt(index);
        }
        // When the row has slid out it is removed, and the next queued gift, if any, is shown. The
        // queue drains one row at a time this way.
        outAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (landscape) {
                    fullScreenGiftcontent.removeViewAt(index);
                    AppLog.d("showView横屏----", "onAnimationEnd(Animation animation)");
                } else {
                    llgiftcontent.removeViewAt(index);
                    AppLog.d("showView竖屏----", "onAnimationEnd(Animation animation)");
                }
                if (giftMessages.size() > 0) {
                    //移除礼物数据
                    Message giftData = giftMessages.get(0);
                    giftMessages.remove(0);
                    initGiftAnimData(giftData);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The timer calls this from the UI thread, but the animation start is still posted through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.startAnimation(outAnim);
                }
            }
        });
    }

    /**
     * 取得一个礼物View，优先复用缓存的View
     */
    private View addGiftView() {
        View view;
        // Reuses the oldest cached view when there is one, otherwise inflates a new row with dp10
        // top and dp30 left margins.
        if (giftView.size() <= 0) {
            //没有缓存的礼物View，重新加载一个新的
            view = LayoutInflater.from(this).inflate(R.layout.item_gift_anim, null);
            LinearLayout.LayoutParams lp = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp10);
            lp.leftMargin=getResources().getDimensionPixelOffset(R.dimen.dp30);
            view.setLayoutParams(lp);
            if (isLandScape) {
                fullScreenGiftcontent.addOnAttachStateChangeListener(attachStateChangeListener);
            }else {
                llgiftcontent.addOnAttachStateChangeListener(attachStateChangeListener);
            }
        } else {
            //有缓存的礼物view，取第一个并移除
            view = giftView.get(0);
            // The reused view leaves the cache so it is not handed out twice.
            giftView.remove(view);
        }
        return view;
    }

    /**
     * The task first runs at once and then every SHOW_GIFT_RATE ms on the Timer's own thread, which
     * posts the checks to the UI thread. It checks the portrait container before the landscape one.
     */
    private void clearTiming() {
        TimerTask task = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //竖屏设置
                        calculateRemoveView(llgiftcontent.getChildCount(), false);
                        //横屏显示
                        calculateRemoveView(fullScreenGiftcontent.getChildCount(), true);
                    }
                });
            }
        };
        // Created once, when giftMessages is first made in MSG_GIFT, and cancelled in onDestroy.
        timer = new Timer();
        timer.schedule(task, 0, SHOW_GIFT_RATE);
    }

    private void calculateRemoveView(int childcount,boolean landscape){
        // Removes at most one row per tick, the first in child order that has been up for
        // SHOW_GIFT_RATE. For example, rows shown at 0 s and 0.5 s: a tick at 1.5 s removes the
        // first, and the next tick at 3.0 s removes the second.
        for (int i = 0; i < childcount; i++) {
            View childAt;
            if (landscape) {
                childAt = fullScreenGiftcontent.getChildAt(i);
            } else {
                childAt = llgiftcontent.getChildAt(i);
            }
            TextView giftsSender = (TextView) childAt.findViewById(R.id.giftsSender);
            long nowtime = System.currentTimeMillis();
            // Every row in these containers must carry its timestamp tag, which initGiftAnimData
            // sets.
            long upTime = (Long) giftsSender.getTag();
            if (nowtime - upTime >= SHOW_GIFT_RATE) {
                //移除该View
                removeGiftView(i, landscape);
                break;
            }
        }
    }

    // 处理直播间各类消息：房间、成员、连麦、白板、PPT下载、礼物和聊天
    private static class LiveDetailHandler extends Handler {
        /**
         * The activity is taken from this weak reference once, in the constructor, and kept in
         * context.
         */
        private WeakReference<LiveDetailActivity> mOuter;
        /**
         * Set at construction and cleared by clearAndFinish; once null, handleMessage drops every
         * message.
         */
        private LiveDetailActivity context;

        LiveDetailHandler(LiveDetailActivity activity) {
            mOuter = new WeakReference<>(activity);
            context = mOuter.get();
        }

        @Override
        public void handleMessage(android.os.Message msg) {

            // A local copy, so each message is handled against one activity reference.
            LiveDetailActivity context = this.context;

            try {
                if(context != null){
                    // The label lets DWN_STATE_CHANGE leave the whole switch early.
                    dispatch:
                    switch (msg.what){
                        case LiveProtocol.Teaching.ERROR_VERSION://直播服务升级中
                            context.tipsLoadingError("直播服务升级中…\n\n可在PC能力直播客户端继续使用\n带来不便，请谅解");
                            break;
                        case History.ACTION_ADD://增加一条白板批注
                            context.whiteBoardView.addOnePath((History) msg.obj);
                            break;
                        case History.ACTION_DELETE_ONE://删除一条白板批注
                            context.whiteBoardView.deleteOnePath(msg.arg1);
                            break;
                        // For a PPT, arg1 1 clears every page of the file; other values clear one
                        // page. For a whiteboard, the page is cleared.
                        case History.ACTION_DELETE_ONE_PAGE: {//删除所有白板批注
                            History history = (History) msg.obj;
                            int pageId = history.getPageId();
                            if (history.isPPT()) {
                                long pptId = history.getPPTId();
                                if (msg.arg1 == 1) {
                                    context.whiteBoardView.deleteAllPathsByPPTId(pptId);
                                } else {
                                    context.whiteBoardView.deleteAllPathsByPptPagination(pptId, pageId);
                                }
                            } else {
                                context.whiteBoardView.deleteAllPathsByWBPageId(pageId);
                            }
                            break;
                        }
                        case LiveProtocol.Teaching.SERVER_LIST: {//获取服务器列表
                            int serverListResult = msg.arg1;
                            // Anything below 1 is a failure. Otherwise a 30 s join timeout starts,
                            // which JOIN_ROOM or tipsLoadingError cancel.
                            if (serverListResult < 1) {
                                context.tipsLoadingError("获取服务器列表失败\n错误码:" + serverListResult);
                            } else {
                                context.tv_connectState.setText("正在登录教室服务器…");
                                sendEmptyMessageDelayed(LiveProtocol.Custom.JOIN_ROOM_TIMEOUT,30*1000);
                            }
                            break;
                        }
                        case LiveProtocol.Teaching.JOIN_ROOM: {//进教室
                            // Any JOIN_ROOM reply, including the failures that loginFail and
                            // onEnterRoomFailed post here, cancels the timeout.
                            removeMessages(LiveProtocol.Custom.JOIN_ROOM_TIMEOUT);
                            int joinRoomCode = msg.arg1;
                            if (joinRoomCode < 1) {
                                // The optional reason is added to the error text only when obj is
                                // a non-empty string.
                                String reason = msg.obj==null||TextUtils.isEmpty((String)msg.obj)?"":("，"+(String)msg.obj);
                                context.isServerConnecting = false;
                                context.tipsLoadingError("进入教室失败" + reason +"\n错误码:" + joinRoomCode);
                            } else {
                                context.isServerDisconnect = false;
                                context.editMsgLayout.cancelKeepSilence();
                                context.isServerConnecting = true;

                                // Each successful join opens the download module and asks for the
                                // member list. The SDK login starts only if it has neither
                                // succeeded nor is running.
                                context.initDwnServer();

                                AppLog.d("Zhiboxy-start-queryRoomUsers",System.currentTimeMillis()+"");
                                Zhiboxy.getInstance(context.appContext).queryRoomUsers();
                                AppLog.d("Zhiboxy-over-queryRoomUsers",System.currentTimeMillis()+"");
                                if (!context.isLoginTencentSuccess && !context.isLoggingInTencent) {
                                    context.loginToTencent();
                                }
                            }
                            break;
                        }
                        case LiveProtocol.Teaching.QUERY_ROOM_USERS:    //查询用户列表
                            if(context.specialMembers == null){
                                context.specialMembers = new ArrayList<>();
                            }else{
                                context.specialMembers.clear();
                            }

                            // The whole list is replaced by the server's list.
                            context.specialMembers.addAll((Collection<? extends LiveMember>) msg.obj);
                            for (int i = 0; i < context.specialMembers.size(); i++) {
                                if (context.specialMembers.get(i).getRole() == LiveProtocol.RoleType.PARTICIPANT || context.specialMembers.get(i).getRole() == LiveProtocol.RoleType.PARTICIPANT_VIDEO) {//如果有人正在连麦，显示连麦状态
                                    String name = TextUtils.isEmpty(context.specialMembers.get(i).getScreenName())?context.specialMembers.get(i).getUsername():context.specialMembers.get(i).getScreenName();
                                    context.someoneLinkingMic(context.specialMembers.get(i).getRole() == LiveProtocol.RoleType.PARTICIPANT_VIDEO, context.specialMembers.get(i).getId(),name);
                                    if(context.specialMembers.get(i).getRole() == LiveProtocol.RoleType.PARTICIPANT_VIDEO){
                                        // A member already on a video call switches the layout at
                                        // once.
                                        context.updateVideoViewState();
                                    }
                                } else if (LiveProtocol.isTeacher(context.specialMembers.get(i).getRole())) {
                                    context.isTeacherInRoom = true;
                                    context.currentTeacherId = context.specialMembers.get(i).getId();
                                    // Finding the teacher asks whether rewards are allowed; the
                                    // reply comes as GET_TEACHER_AUTH.
                                    GiftUtil.getInstance().getTeacherRewardAuthentication(context.appContext,context.liveDetailHandler,context.currentTeacherId);
                                }

                            }
                            context.updateVideoViewState();
                            break;
                        case LiveProtocol.Person.ROOM_USER_SIGN_IN: {//用户进来了
                            LiveMember signInUser = (LiveMember) msg.obj;
                            // Teachers and admins are kept in specialMembers. An ordinary user who
                            // signs in again while marked as speaking ends the speaking banner.
                            if (LiveProtocol.isTeacher(signInUser.getRole())) {
                                context.addSpecialMember(signInUser);
                                context.isTeacherInRoom = true;
                                context.currentTeacherId = signInUser.getId();
                                GiftUtil.getInstance().getTeacherRewardAuthentication(context.appContext,context.liveDetailHandler,context.currentTeacherId);
                                context.updateVideoViewState();
                            } else if (LiveProtocol.isBackAdmin(signInUser.getRole())) {
                                context.addSpecialMember(signInUser);
                            } else {
                                if(signInUser.getId() == context.currentLinkingMicAudienceId){
                                    context.audienceLinkingMicEnd();
                                }
                            }
                            break;
                        }
                        case LiveProtocol.Person.ROOM_USER_SIGN_OFF: {//用户退出
                            int userId = msg.arg1;
                            //正在连麦的用户退出了
                            if(userId == context.currentLinkingMicAudienceId){
                                context.audienceLinkingMicEnd();
                            }

                            // The teacher leaving disables rewards and re-chooses the layout.
                            if(context.isTeacher(userId)){
                                context.isTeacherInRoom = false;
                                context.updateSendGiftUI();
                                context.updateVideoViewState();
                            }
                            if(context.signOffTimes == null){
                                context.signOffTimes = new SparseArray<>();
                            }else{
                                long currentTime = System.currentTimeMillis();
                                // Entries older than 60 s are pruned before adding this one. For
                                // example, user 7 leaving at 0 s is dropped when user 9 leaves at
                                // 70 s.
                                for(int i=context.signOffTimes.size()-1;i>=0;--i){
                                    if(currentTime - context.signOffTimes.valueAt(i) > 60 * 1000){
                                        context.signOffTimes.removeAt(i);
                                    }
                                }

                            }
                            context.signOffTimes.append(userId,System.currentTimeMillis());
                            break;
                        }
                        case LiveProtocol.Chat.ROOM_TXT://人发言了
                            if(context.chatMessages == null){
                                context.chatMessages = new ArrayList<>();
                            }
                            // Chat from others, own text and system notices all come through here.
                            context.chatMessages.add((Message) msg.obj);
                            if(context.liveMessageAdapter == null){
                                context.initChatRecyclerView();
                            }else{
                                context.notifyChatRecyclerView();
                            }
                            AppLog.d("sendGifts","ROOM_TXT");
                            break;
                        // roleType is changed only in this case and in connectToServer. Messages
                        // about other members only update the speaking banner and layout.
                        case LiveProtocol.Person.ROLE_CHANGE: {//身份切换
                            LiveMember changeRoleMember = (LiveMember) msg.obj;
                            if(context.appContext.userInfo != null){
                                switch (changeRoleMember.getRole()){
                                    case LiveProtocol.RoleType.AUDIENCE://普通成员
                                        if(changeRoleMember.getId() == context.appContext.userInfo.accountId){
                                            // The hand button goes back to idle if it is enabled,
                                            // or stays disabled when the mic is locked.
                                            if(context.btn_raiseHands.isTintEnable()){
                                                context.btn_raiseHands.cancelHandsUp();
                                            }else{
                                                context.btn_raiseHands.disableHandsUp();
                                            }
                                            // From a pending hand-raise the role just becomes
                                            // audience. From speaking, the panel closes, the
                                            // layout is re-chosen and the SDK role is taken down.
                                            if(context.roleType == LiveProtocol.RoleType.APPLY_MIC){
                                                context.roleType = changeRoleMember.getRole();
                                            }else if(context.roleType == LiveProtocol.RoleType.PARTICIPANT || context.roleType == LiveProtocol.RoleType.PARTICIPANT_VIDEO){
                                                context.isSmallVideoHided = false;
                                                context.endLinkMic();

                                                context.roleType = changeRoleMember.getRole();
                                                context.isSomeoneVideoLikingMic = false;
                                                context.updateVideoViewState();
                                                context.downToNorMember();
                                                if (context.isVideoFullScreen) {
                                                    context.btn_showVideo.setVisibility(View.INVISIBLE);
                                                }
                                            }else if(context.roleType == LiveProtocol.RoleType.WAIT_MIC_RESPONSE){
                                                if (context.selectResponseModeDialog != null && context.selectResponseModeDialog.isShowing()) {
                                                    context.selectResponseModeDialog.dismiss();
                                                }
                                            }
                                        }else{
                                            // Another member leaving the mic ends their banner and
                                            // brings back the small video.
                                            if(changeRoleMember.getId() == context.currentLinkingMicAudienceId){
                                                context.isSmallVideoHided = false;
                                                context.audienceLinkingMicEnd();
                                                if (context.isVideoFullScreen) {
                                                    context.btn_showVideo.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                        }
                                        break;
                                    case LiveProtocol.RoleType.PARTICIPANT://音频连麦
                                        if(changeRoleMember.getId() == context.appContext.userInfo.accountId){
                                            context.ll_switchCamera.setVisibility(View.GONE);
                                            context.tv_switchVideoAndAudio.setText(R.string.switchToVideo);
                                            // Moving from video to voice turns the current camera
                                            // off and drops the video layout.
                                            if(context.roleType == LiveProtocol.RoleType.PARTICIPANT_VIDEO){//如果之前是视频连麦则关闭摄像头
                                                ILiveRoomManager.getInstance().enableCamera(ILiveRoomManager.getInstance().getCurCameraId(),false);
                                                context.isSomeoneVideoLikingMic = false;
                                                context.isSmallVideoHided = false;
                                                if (context.isVideoFullScreen) {
                                                    context.btn_showVideo.setVisibility(View.INVISIBLE);
                                                }
                                                context.updateVideoViewState();
                                            }else if(context.roleType == LiveProtocol.RoleType.WAIT_MIC_RESPONSE){//如果之前是等待发言状态则上麦
                                                // From the choice state, the SDK is asked to go on
                                                // the mic with camera off. On success the speaking
                                                // panel opens; on failure a toast shows the error
                                                // and the server is asked to return to audience.
                                                ILVLiveManager.getInstance().upToVideoMember(context.linkMicQuality,false, true, new ILiveCallBack() {
                                                    @Override
                                                    public void onSuccess(Object data) {
                                                        AppLog.d("发言状态","调用Tencent Live服务器连麦成功");
                                                        LiveDetailHandler.this.context.linkMicSuccess(false);
                                                    }

                                                    @Override
                                                    public void onError(String module, int errCode, String errMsg) {
                                                        ToastUtils.makeText(LiveDetailHandler.this.context.appContext, "发言失败，" + errMsg+"，错误码:" + errCode,Toast.LENGTH_LONG);
                                                        AppLog.d("发言状态","调用Tencent Live服务器连麦失败，errCode="+errCode+"，errMsg="+errMsg);
                                                        Zhiboxy.getInstance(LiveDetailHandler.this.context.appContext).changeRole(LiveProtocol.RoleType.AUDIENCE);
                                                    }
                                                });
                                            }
                                            // roleType is set right away, before the SDK callback
                                            // above returns.
                                            context.roleType = changeRoleMember.getRole();
                                        }else{
                                            String name = TextUtils.isEmpty(changeRoleMember.getScreenName())?changeRoleMember.getUsername():changeRoleMember.getScreenName();
                                            context.someoneLinkingMic(false, changeRoleMember.getId(),name);
                                            context.isSmallVideoHided = false;
                                            if (context.isVideoFullScreen) {
                                                context.btn_showVideo.setVisibility(View.INVISIBLE);
                                            }
                                            context.updateVideoViewState();
                                        }
                                        break;
                                    case LiveProtocol.RoleType.APPLY_MIC:
                                        if(changeRoleMember.getId() == context.appContext.userInfo.accountId) {
                                            context.roleType = changeRoleMember.getRole();
                                        }
                                        break;
                                    // The user is being asked to speak. The screen goes to
                                    // portrait and a choice dialog opens that the back key and
                                    // outside taps cannot close.
                                    case LiveProtocol.RoleType.WAIT_MIC_RESPONSE://选择发言
                                        if(changeRoleMember.getId() == context.appContext.userInfo.accountId) {
                                            if (context.isLandScape) {
                                                context.setPortrait();
                                            }
                                            context.roleType = changeRoleMember.getRole();
                                            context.selectResponseModeDialog = new SelectResponseModeDialog(context);
                                            context.selectResponseModeDialog.setCanceledOnTouchOutside(false);
                                            context.selectResponseModeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                    return keyCode == KeyEvent.KEYCODE_BACK;
                                                }
                                            });
                                            context.selectResponseModeDialog.setOnSelectListener(new SelectResponseModeDialog.OnSelectListener() {
                                                @Override
                                                public void onSelect(boolean isVideo) {

                                                    if(isVideo){
                                                        // Video needs audio and camera permission, voice
                                                        // only audio. When permission is missing,
                                                        // onRequestPermissionsResult sends the role and
                                                        // closes the dialog after the grant.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                                                (ContextCompat.checkSelfPermission(LiveDetailHandler.this.context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                                                        || ContextCompat.checkSelfPermission(LiveDetailHandler.this.context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {

                                                            LiveDetailHandler.this.context.requestPermissions(new String[]{
                                                                    Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, LiveDetailHandler.this.context.REQUEST_PERMISSION_VIDEO_CODE);
                                                        } else {
                                                            LiveDetailHandler.this.context.selectResponseModeDialog.dismiss();
                                                            //开视频
                                                            Zhiboxy.getInstance(LiveDetailHandler.this.context.appContext).changeRole(LiveProtocol.RoleType.PARTICIPANT_VIDEO);
                                                        }
                                                    }else{
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                                                ContextCompat.checkSelfPermission(LiveDetailHandler.this.context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                                                            LiveDetailHandler.this.context.requestPermissions(new String[]{
                                                                    Manifest.permission.RECORD_AUDIO}, LiveDetailHandler.this.context.REQUEST_PERMISSION_AUDIO_CODE);
                                                        } else {
                                                            LiveDetailHandler.this.context.selectResponseModeDialog.dismiss();
                                                            //进行语音连麦
                                                            Zhiboxy.getInstance(LiveDetailHandler.this.context.appContext).changeRole(LiveProtocol.RoleType.PARTICIPANT);
                                                        }

                                                    }
                                                }
                                            });

                                            // Cancelling the choice asks the server to return to
                                            // audience.
                                            context.selectResponseModeDialog.setOnCancelLinkListener(new SelectResponseModeDialog.OnCancelLinkListener() {
                                                @Override
                                                public void onCancelLink() {
                                                    Zhiboxy.getInstance(LiveDetailHandler.this.context.appContext).changeRole(LiveProtocol.RoleType.AUDIENCE);
                                                }
                                            });
                                            context.selectResponseModeDialog.show();
                                        }
                                        break;
                                    case LiveProtocol.RoleType.PARTICIPANT_VIDEO://视频连麦
                                        if(changeRoleMember.getId() == context.appContext.userInfo.accountId){
                                            context.tv_switchVideoAndAudio.setText(R.string.switchToAudio);
                                            // Moving from voice to video turns on camera 0 and
                                            // shows the camera switch.
                                            if(context.roleType == LiveProtocol.RoleType.PARTICIPANT){//如果之前是语音连麦则打开摄像头
                                                ILiveRoomManager.getInstance().enableCamera(0,true);
                                                context.ll_switchCamera.setVisibility(View.VISIBLE);
                                                context.isSomeoneVideoLikingMic = true;
                                                context.updateVideoViewState();
                                            }else if(context.roleType == LiveProtocol.RoleType.WAIT_MIC_RESPONSE){//如果之前是等待发言状态则上麦
                                                // From the choice state, the SDK joins with the
                                                // camera on; only success changes the layout and
                                                // opens the speaking panel.
                                                ILVLiveManager.getInstance().upToVideoMember(context.linkMicQuality,true, true, new ILiveCallBack() {
                                                    @Override
                                                    public void onSuccess(Object data) {
                                                        AppLog.d("发言状态","调用Tencent Live服务器视频连麦成功");
                                                        LiveDetailHandler.this.context.isSomeoneVideoLikingMic = true;
                                                        LiveDetailHandler.this.context.updateVideoViewState();
                                                        LiveDetailHandler.this.context.linkMicSuccess(true);
                                                    }

                                                    @Override
                                                    public void onError(String module, int errCode, String errMsg) {
                                                        AppLog.d("发言状态","调用Tencent Live服务器视频连麦失败，errCode="+errCode+"，errMsg="+errMsg);
                                                    }
                                                });
                                            }
                                            context.roleType = changeRoleMember.getRole();
                                        }else{
                                            String name = TextUtils.isEmpty(changeRoleMember.getScreenName())?changeRoleMember.getUsername():changeRoleMember.getScreenName();
                                            context.someoneLinkingMic(true, changeRoleMember.getId(),name);
                                            context.updateVideoViewState();
                                        }
                                        break;
                                }
                            }
                            break;
                        }
                        case LiveProtocol.Teaching.ROOM_STATE_CHANGE: {//房间状态切换
                            int roomState = msg.arg1;
                            context.currentRoomState = roomState;
                            // States other than RUN and 5 disable hand raising and the guide, and
                            // reset to the document-only prepare view.
                            if(roomState != LiveProtocol.RoomState.RUN && roomState != 5){
                                context.btn_raiseHands.disableHandsUp();
                                context.btn_raiseHands.setTintEnable(false);
                                if(context.guideLayout != null && context.guideLayout.getVisibility() == View.VISIBLE){
                                    context.guideLayout.setVisibility(View.GONE);
                                }

                                switchToPrepareState();
                                context.updateTeacherState();

                            }else{
                                // A running class enables the whiteboard and the guide check, sets
                                // the mic buttons from the mic state, and redraws the current PPT
                                // or whiteboard page.
                                context.whiteBoardView.setEnable(true);
                                if (context.currentShowType == SHOW_TYPE_ALL) {
                                    context.checkShowGuideView();
                                }
                                if(!context.isLandScape){
                                    context.btn_fullScreen.setVisibility(View.VISIBLE);
                                }
                                updateMicStateUI();
                                if(context.whiteBoardView.isPPT()){
                                    // An undownloaded PPT only shows progress; the page is drawn
                                    // when the download finishes.
                                    if(!context.isPPTDownloaded(context.whiteBoardView.getCurrentPPTId())){
                                        context.dwnProgressLayout.setVisibility(View.VISIBLE);
                                    }else{
                                        context.switchToPPT(context.whiteBoardView.getCurrentPPTId(),context.whiteBoardView.getCurrentPageId());
                                    }
                                }else{
                                    context.switchToWB(context.whiteBoardView.getCurrentPageId());
                                }
                            }
                            break;
                        }
                        case LiveProtocol.Teaching.COUNTDOWN_NOTIFY: {//房间即将结束 倒計時msg.obj --> second
                            final long second = (long) msg.obj;
                            // obj holds seconds left. The end message is rescheduled to that time,
                            // replacing any earlier one.
                            removeMessages(LiveProtocol.Custom.ROOM_STATE_OVER);
                            sendEmptyMessageDelayed(LiveProtocol.Custom.ROOM_STATE_OVER, 1000 * second);
                            // Whole minutes are shown when there is at least one, otherwise
                            // seconds. For example, 300 gives 5 minutes, 90 gives 1 minute and 45
                            // gives 45 seconds.
                            sendSystemMsg("课堂将在"+( (second/60)>0?((second/60)+"分钟"):((second%60)+"秒"))+"后结束！");
                            break;
                        }
                        case LiveProtocol.Person.SAME_NAME_KICKOFF: {
                            Intent userExitIntent = new Intent();
                            userExitIntent.putExtra("tips", "您已在其他客户端进入");
                            context.setResult(RESULT_FAILED, userExitIntent);
                            context.clearAndFinish();
                            break;
                        }
                        case LiveProtocol.Teaching.QUERY_NOTATION_DATA://初始化白板显示内容
                            AppLog.d("QUERY_NOTATION_DATA",""+System.currentTimeMillis());
                            if(msg.obj != null){
                                context.whiteBoardView.addPaths((List) msg.obj);
                            }
                            break;
                        case LiveProtocol.Teaching.CHANGE_WB://文件下载成功
                            context.dwnProgressLayout.setVisibility(View.GONE);
                            // Progress is hidden in every case; only arg1 1 switches to page arg2.
                            if (msg.arg1 == 1) {
                                context.switchToWB(msg.arg2);
                            }
                            break;
                        case LiveProtocol.Teaching.CHANGE_PPT://切换到PPT
                            // Only arg1 1 switches, to PPT obj at page arg2.
                            if (msg.arg1 == 1) {
                                context.switchToPPT((long) msg.obj, msg.arg2);
                            }
                            break;
                        case LiveProtocol.Person.KICKOFF: {
                            Intent forceDownintent = new Intent();
                            forceDownintent.putExtra("tips", "您已被老师踢出课堂");
                            context.setResult(RESULT_FAILED, forceDownintent);
                            context.clearAndFinish();
                            break;
                        }
                        case LiveProtocol.Teaching.NOTIFY_FILE_DOWNLOAD_READY: {//文件需要下载的通知
                            JSONObject notifyFileDownLoadObject = (JSONObject) msg.obj;
                            PPTFile pptFile = new PPTFile();
                            // A missing JSON field throws here, and the outer catch drops the
                            // whole message.
                            pptFile.setId(notifyFileDownLoadObject.getLong("id"));
                            pptFile.setFileSize(notifyFileDownLoadObject.getLong("size"));
                            pptFile.setName(notifyFileDownLoadObject.getString("name"));
                            pptFile.setMd5(notifyFileDownLoadObject.getString("md5"));
                            pptFile.setOwnerId(notifyFileDownLoadObject.getString("owner_id"));
                            context.addDown(pptFile,false);
                            break;
                        }
                        case LiveProtocol.Teaching.PRESENT_STATUS: {
                            JSONObject present = (JSONObject) msg.obj;
                            if (present != null) {
                                int isScreenShare = present.getInt("isscreen");//是否正在屏幕分享
                                int isWhiteBoard = present.getInt("iswb");//是否正在白板分享
                                int isPPT = present.getInt("isppt");//是否正在PPT分享
                                int isCamera = present.getInt("iscam");    //是否打开摄像头
                                int isMediaFile = present.getInt("ismediafile");//是否开启媒体文件分享
                                context.isHostsShareMedia = isMediaFile == 1;
                                context.isHostsCameraOpen = isCamera == 1;
                                context.currentCameraPosition = present.getInt("campos");
                                // Screen share is cleared first and set again only when reported,
                                // so it never stays on from an earlier message.
                                context.isHostsScreenShareOpen = false;
                                // Screen sharing takes precedence. Its board or PPT page is still
                                // loaded when the page is above 0, so it is ready once sharing
                                // stops.
                                if (isScreenShare == 1) {
                                    int wb_page = present.getInt("wb_page");
                                    if (wb_page > 0) {
                                        context.switchToWB(wb_page);
                                    }
                                    long ppt_idx = present.getLong("ppt_idx");
                                    int ppt_page = present.getInt("ppt_page");
                                    if (ppt_page > 0) {
                                        context.switchToPPT(ppt_idx, ppt_page);
                                    }
                                    context.isHostsScreenShareOpen = true;
                                    context.updateVideoViewState();
                                } else if (isWhiteBoard == 1) {
                                    int wb_page = present.getInt("wb_page");
                                    context.switchToWB(wb_page);
                                    context.updateVideoViewState();
                                } else if (isPPT == 1) {
                                    long ppt_idx = present.getLong("ppt_idx");
                                    int ppt_page = present.getInt("ppt_page");
                                    context.switchToPPT(ppt_idx, ppt_page);
                                    context.updateVideoViewState();
                                }
                                // The first status reply triggers the one-time queries for
                                // annotations and files to download.
                                if(context.needQueryHistoryAndFile){
                                    //查询历史记录和需要下载的文件
                                    Zhiboxy.getInstance(context.appContext).queryShapes();
                                    Zhiboxy.getInstance(context.appContext).queryDwnfiles();
                                    context.needQueryHistoryAndFile = false;
                                }
                            }
                            break;
                        }
                        case LiveProtocol.Teaching.APPLY_CONF_DELAY: {
                            long time = (long) msg.obj;
                            removeMessages(LiveProtocol.Custom.ROOM_STATE_OVER);
                            // obj holds the remaining seconds; the class end is rescheduled to
                            // that time.
                            sendEmptyMessageDelayed(LiveProtocol.Custom.ROOM_STATE_OVER, 1000 * time);
                            if (msg.arg1 > 0) {
                                SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
                                // With arg1 above 0, a system message gives the new end time. For
                                // example, 600 seconds gives a clock time 10 minutes from now.
                                String classEndTime = df.format(System.currentTimeMillis() + time * 1000);
                                sendSystemMsg("课堂延时到" + classEndTime);

                            }
                            break;
                        }
                        case LiveProtocol.Teaching.DEL_PPT: {//根据pptId删除所有的批注
                            long deletePPTId = (long) msg.obj;
                            context.whiteBoardView.deleteAllPathsByPPTId(deletePPTId);
                            break;
                        }
                        case LiveProtocol.Teaching.QUERY_TENCENT_TLS://TLS获取结果
                            // A positive arg1 with a signature saves it for later logins; a
                            // failure shows an error on the loading screen.
                            if (msg.arg1 > 0) {
                                if(msg.obj != null){
                                    context.tencentSig = (TencentSig) msg.obj;
                                    SigUtils.saveSig(context.appContext,context.tencentSig);
                                }
                            } else {
                                context.tipsLoadingError("获取TLS失败\n错误码:" + msg.arg1);
                            }
                            break;
                        case LiveProtocol.Custom.VIDEO_STATE_CHANGE: {//主持人摄像头、媒体分享、屏幕分享状态变化
                            // arg1 names the source, arg2 1 turns it on, and obj carries the
                            // camera position when turning on.
                            int enable = msg.arg2;
                            if (msg.arg1 == LiveProtocol.VideoType.CAMERA) {
                                if (enable == 1) {
                                    context.isHostsCameraOpen = true;
                                    context.currentCameraPosition = (Integer) msg.obj;
                                } else {
                                    context.isHostsCameraOpen = false;
                                    context.isSmallVideoHided = false;
                                    // Turning camera or media off sets position 2 and brings back
                                    // any hidden small video.
                                    context.currentCameraPosition = 2;
                                }
                                context.updateVideoViewState();
                            } else if (msg.arg1 == LiveProtocol.VideoType.MEDIA) {
                                if (enable == 1) {
                                    context.isHostsShareMedia = true;
                                    context.currentCameraPosition = (Integer) msg.obj;
                                } else {
                                    context.isHostsShareMedia = false;
                                    context.isSmallVideoHided = false;
                                    context.currentCameraPosition = 2;
                                }
                                context.updateVideoViewState();
                            } else if (msg.arg1 == LiveProtocol.VideoType.SCREEN_SHARE) {
                                if (enable == 1) {
                                    context.isHostsScreenShareOpen = true;
                                } else {
                                    context.isHostsScreenShareOpen = false;
                                    context.isSmallVideoHided = false;
                                }
                                context.updateVideoViewState();
                            }
                            // With the small video visible in full screen, the show button is
                            // hidden.
                            if (context.isVideoFullScreen && !context.isSmallVideoHided) {
                                context.btn_showVideo.setVisibility(View.INVISIBLE);
                            }
                            break;
                        }
                        case LiveProtocol.Custom.MIC_STATE_CHANGE://更新麦克状态
                            // updateMicStateUI also takes the user off the mic when it is locked.
                            context.currentMicState = msg.arg1;
                            updateMicStateUI();
                            break;
                        case LiveProtocol.Custom.TEXT_STATE_CHANGE://更新文字讨论状态
                            context.currentTextState = msg.arg1;
                            // Any value other than 1 silences the input. The edit panel is closed
                            // only when the gift panel is gone, and both buttons get their
                            // disabled look.
                            if(context.currentTextState != 1){
                                context.editMsgLayout.keepSilence("老师已禁止文字讨论");
                                if(context.giftLayout.getVisibility() == View.GONE){
                                   context.showOrHideEditLayout(false);
                                }
                                context.btn_showEditLayout.setImageResource(R.drawable.live_putin_disable);
                                context.btn_showEditLayout.setTintEnable(false);
                                context.btn_sendFlower.setImageResource(R.drawable.live_flower_button_disable);
                                context.btn_sendFlower.setTintEnable(false);
                            }else{
                                context.btn_showEditLayout.setImageResource(R.drawable.live_putin);
                                context.btn_showEditLayout.setTintEnable(true);
                                context.editMsgLayout.cancelKeepSilence();
                                context.btn_sendFlower.setImageResource(R.drawable.live_flower_button);
                                context.btn_sendFlower.setTintEnable(true);
                            }
                            break;
                        case LiveProtocol.Custom.DWN_STATE_CHANGE: {//更新下载进度
                            int progress = msg.arg1;
                            final long pptId = (long) msg.obj;
                            // Negative progress is an error, handled only for the PPT on screen.
                            if(progress < 0){
                                if(context.whiteBoardView.isPPT() && context.whiteBoardView.getCurrentPPTId() == pptId){
                                    // These codes mark the file failed with no toast.
                                    switch (progress){
                                        case -7:
                                        case -6:
                                        case -5:
                                        case -4:
                                        case -2:
                                            break;
                                        // −1 toasts and falls through into the −3 case, whose
                                        // check keeps the write-failure toast for −3 alone.
                                        case -1:
                                            ToastUtils.makeTip(context, "PPT缓存创建失败，请检查存储空间和权限后重试", Toast.LENGTH_LONG);
                                        case -3:
                                            if (progress == -3) {
                                                ToastUtils.makeTip(context, "PPT文件写入失败，请检查存储空间和权限后重试", Toast.LENGTH_LONG);
                                            }
                                            break;
                                        default:
                                            ToastUtils.makeTip(context, "PPT文件下载失败，错误码:" + progress, Toast.LENGTH_LONG);
                                            // Unlisted codes toast and leave the switch without
                                            // marking the file failed or showing the retry prompt.
                                            break dispatch;
                                    }
                                    // Marks the file failed and turns the progress text into a
                                    // retry button showing the code.
                                    context.pptFiles.get(pptId).setError(true);
                                    context.tv_progress.setText("下载失败，点击重试\n错误码:" + progress);
                                    context.dwnProgressbar.setVisibility(View.GONE);
                                    context.tv_progress.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            LiveDetailHandler.this.context.retryDwnFile(pptId);
                                        }
                                    });
                                }
                            }else{
                                int pptPage = msg.arg2;
                                // The percent is stored and the manager gets the updated list. At
                                // 100 the page count from arg2 is saved.
                                context.pptFiles.get(pptId).setDownloadPercent(progress);
                                context.fileDwnManager.updatePPTFiles(context.pptFiles);
                                if(progress == 100){
                                    context.updatePPTDwnStateDownloaded(context.pptFiles.get(pptId),pptPage);
                                }else{
                                    if(context.whiteBoardView.isPPT() && context.whiteBoardView.getCurrentPPTId() == pptId){
                                        context.tv_progress.setText("正在下载 " + progress + "%");
                                        AppLog.d("正在下载1","正在下载 " + progress + "%");
                                    }
                                }
                            }
                            break;
                        }
                        // Files still to download on entry; any already listed are skipped by
                        // addDown.
                        case LiveProtocol.Custom.DWN_PPT: {//进入直播间之后需要下载的文件
                            LongSparseArray<PPTFile> needDwnPPTFiles = (LongSparseArray<PPTFile>) msg.obj;

                            for (int i = 0; i < needDwnPPTFiles.size(); i++) {
                                context.addDown(needDwnPPTFiles.valueAt(i),false);
                            }
                            break;
                        }
                        // Resubmits a file already in the list without adding it again.
                        case LiveProtocol.Custom.DWN_PPT_DELAY: {
                            PPTFile newPPTFile = (PPTFile) msg.obj;
                            context.addDown(newPPTFile,true);
                            break;
                        }
                        case LiveProtocol.Custom.SEVER_DISCONNECT: {  //服务器断开，立即退出
                            Intent serverDisconnectIntent = new Intent();
                            serverDisconnectIntent.putExtra("tips", "直播服务器连接断开，请检查网络！");
                            context.setResult(RESULT_FAILED, serverDisconnectIntent);
                            context.clearAndFinish();
                            break;
                        }
                        case LiveProtocol.Custom.ROOM_STATE_OVER: {//直播结束
                            Intent roomFinishIntent = new Intent();
                            roomFinishIntent.putExtra("tips", "课堂已结束！");
                            context.setResult(RESULT_FAILED, roomFinishIntent);
                            context.clearAndFinish();
                            break;
                        }
                        // Sent with no arguments, so the code shown is 0.
                        case LiveProtocol.Custom.JOIN_ROOM_TIMEOUT://登录直播服务器超时
                            context.tipsLoadingError("登录直播服务器超时，请退出后重试\n错误码:" + msg.arg1);
                            break;
                        case LiveProtocol.Custom.ERROR_TEACHER_SIGN_IN: {//老师身份登录，退出
                            Intent teacherSignInIntent = new Intent();
                            teacherSignInIntent.putExtra("tips", "您的账号身份为“老师”,请到PC端登录“能力直播”客户端上课");
                            context.setResult(RESULT_FAILED, teacherSignInIntent);
                            context.clearAndFinish();
                            break;
                        }
                        case LiveProtocol.Custom.UPDATE_LINK_MIC_VOLUME: {//更新语音连麦音量
                            int volume = ILiveSDK.getInstance().getAvAudioCtrl().getDynamicVolume();
                            AppLog.d("DynamicVolume", volume + "");
                            // Above 40 shows the third icon level, above 15 the second, otherwise
                            // the first. For example, volume 30 gives level 2.
                            if(volume > 40){
                                context.img_linkMic.setImageResource(context.roleType == LiveProtocol.RoleType.PARTICIPANT_VIDEO?R.drawable.live_video_now_3:R.drawable.live_voice_now_3);
                            }else if(volume > 15){
                                context.img_linkMic.setImageResource(context.roleType == LiveProtocol.RoleType.PARTICIPANT_VIDEO?R.drawable.live_video_now_2:R.drawable.live_voice_now_2);
                            }else{
                                context.img_linkMic.setImageResource(context.roleType == LiveProtocol.RoleType.PARTICIPANT_VIDEO?R.drawable.live_video_now_1:R.drawable.live_voice_now_1);
                            }
                            // Re-posts itself every 200 ms until endLinkMic removes it.
                            sendEmptyMessageDelayed(LiveProtocol.Custom.UPDATE_LINK_MIC_VOLUME, 200);
                            break;
                        }
                        case LiveProtocol.Custom.UPDATE_LINK_MIC_TIME: {//更新语音连麦时间
                            context.linkMicTime ++;
                            int minute = context.linkMicTime /60;
                            int second = context.linkMicTime %60;
                            // Shown as two-digit minutes and seconds. For example, 125 seconds
                            // gives 02:05; past 99 minutes the minutes take three digits.
                            String formatLinkTime = (minute>9?minute:("0"+minute))+":"+(second>9?second:("0"+second));
                            AppLog.d("formatLinkTime",formatLinkTime);
                            context.tv_linkMic_time.setText(formatLinkTime);
                            sendEmptyMessageDelayed(LiveProtocol.Custom.UPDATE_LINK_MIC_TIME,1000);
                            break;
                        }
                        case LiveProtocol.Custom.AVROOM_CREATE:   //音视频房间已经创建好啦,可以进行登入音视频房间
                            context.isAVRoomCreated = true;
                            // Joins if logged in and not joined or joining. Otherwise, if no login
                            // has succeeded or is running, logs in first; loginSuccess then joins.
                            if(context.isLoginTencentSuccess && !context.isJoinInAVRoomSuccess && !context.isJoiningAVRoom){
                                context.joinAVRoom();
                            }else if(!context.isLoginTencentSuccess && !context.isLoggingInTencent){
                                context.loginToTencent();
                            }
                            break;
                        case LiveProtocol.Custom.MSG_GIFT: {//收到礼物消息
                            Message giftMessage = (Message) msg.obj;
                            // A gift without a title gets the gift text and the details GiftUtil
                            // fills in.
                            if (TextUtils.isEmpty(giftMessage.getGift().title)) {
                                giftMessage.setContent(context.getString(R.string.msg_gift));
                                giftMessage.setGift(GiftUtil.getInstance().handlerGiftMsg(giftMessage.getGift()));
                            }
                            if(context.chatMessages == null){
                                context.chatMessages = new ArrayList<>();
                            }
                            context.chatMessages.add(giftMessage);
                            if(context.liveMessageAdapter == null){
                                context.initChatRecyclerView();
                            }else{
                                context.notifyChatRecyclerView();
                            }
                            // The first gift creates the queue and starts the removal timer.
                            if (context.giftMessages == null) {
                                context.giftMessages = new ArrayList<>();
                                context.clearTiming();
                            }
                            context.giftMessages.add(giftMessage);
                            // A gift shows at once while its container has fewer than 2 rows;
                            // otherwise it waits in the queue for removeGiftView.
                            if (!context.isLandScape && context.llgiftcontent.getChildCount() < 2) {
                                AppLog.d("showView竖屏----", "context.showGift()");
                                context.showGift();
                            } else if (context.isLandScape && context.fullScreenGiftcontent.getChildCount() < 2) {
                                AppLog.d("showView横屏----", "context.showGift()");
                                context.showGift();
                            }
                            break;
                        }
                        // Hides the cover and its status text.
                        case HIDE_COVER:
                            context.coverParentLayout.setVisibility(View.GONE);
                            context.tv_teacherState.setVisibility(View.INVISIBLE);
                            break;
                        case SHOW_GUIDE:
                            // The preference is cleared before showing, so the guide appears at
                            // most once per install.
                            SpUtils.getInstance(context).put("showLiveGuide", false);
                            context.showGuideView();
                            break;
                        case NOTIFY_CHAT_LIST:
                            if(context.liveMessageAdapter != null){
                                context.notifyChatRecyclerView();
                            }
                            break;
                        case FIX_VIDEO_ROTATION:
                            context.fixVideoRotation();
                            break;
                        // Ends the 2000 ms hand-raise click lock.
                        case DELAY_HANDS_UP_BUTTON:
                            context.btn_raiseHands.setCanClick(true);
                            break;
                        case GET_BALANCE: {//获取余额
                            DialogUtils.dismissLoading();
                            Bundle bundle = msg.getData();
                            boolean success = bundle.getBoolean("success");
                            if (success) {
                                context.updateBalance();
                            } else if (bundle.getBoolean("isTip")) {
                                ToastUtils.makeTip(context.appContext, "获取余额失败", Toast.LENGTH_LONG);
                            }
                            break;
                        }
                        case SEND_GIFTS_SUCCESS: {//礼物赠送成功
                            DialogUtils.dismissLoading();
                            Gift gift = (Gift) msg.obj;

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
                            String sendGiftTime = simpleDateFormat.format(System.currentTimeMillis());

                            // After the purchase succeeds, the server is told about the gift. It
                            // is then shown locally through the same MSG_GIFT path as received
                            // gifts.
                            Zhiboxy.getInstance(context.appContext).sendGift(gift.id,gift.num);
                            Message sendMessage = new Message(TextUtils.isEmpty(context.appContext.userInfo.screenName)?context.appContext.userInfo.username:context.appContext.userInfo.screenName,
                                    context.getString(R.string.msg_gift),gift,sendGiftTime,context.appContext.userInfo.username,
                                    context.appContext.userInfo.accountId,context.idcInfo.sex, 4);
                            android.os.Message messageMsg = android.os.Message.obtain();
                            messageMsg.what = LiveProtocol.Custom.MSG_GIFT;
                            messageMsg.obj = sendMessage;
                            context.liveDetailHandler.sendMessage(messageMsg);
                            if(context.isLandScape){
                                ToastUtils.makeTip(context.appContext, "赠送成功", Toast.LENGTH_LONG);
                            }
                            break;
                        }
                        case SEND_GIFTS_FAIL: {//礼物赠送失败
                            DialogUtils.dismissLoading();
                            String fail = (String) msg.obj;
                            ToastUtils.makeText(context.appContext,TextUtils.isEmpty(fail)?"赠送礼物失败":fail,Toast.LENGTH_LONG);
                            break;
                        }
                        // Whether the teacher can be rewarded, followed by a refresh of the reward
                        // controls.
                        case GET_TEACHER_AUTH://老师是否可以被打赏
                            context.canReward = (Boolean) msg.obj;
                            context.updateSendGiftUI();
                            break;
                        case LiveProtocol.Custom.UPDATE_USER_COUNT://在线人数变化
                            // A positive arg1 is the full count; otherwise arg2 is added as a
                            // change.
                            if (msg.arg1 > 0) {
                                context.studentCount = msg.arg1;
                            } else {
                                if (msg.arg2 < 0) {
                                    // A leaving back-office admin is removed and the switch exits,
                                    // so the count and text stay unchanged.
                                    if (context.isBackAdmin((Integer) msg.obj)) {
                                        context.specialMembers.remove(context.isMemberExist((Integer) msg.obj));
                                        break;
                                    }
                                    if (context.isMemberExist((Integer) msg.obj) >= 0) {
                                        context.specialMembers.remove(context.isMemberExist((Integer) msg.obj));
                                    }
                                }
                                // For example, a count of 10 with arg2 −1 becomes 9.
                                context.studentCount = context.studentCount + msg.arg2;
                            }
                            context.tv_onlineCount.setText("在线：" + context.studentCount);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void updateMicStateUI() {
            // A locked mic disables hand raising; a user not in the audience role is asked to
            // return to it.
            if(context.currentMicState != 1){
                context.btn_raiseHands.disableHandsUp();
                context.btn_raiseHands.setTintEnable(false);
                if(context.roleType != LiveProtocol.RoleType.AUDIENCE){
                    Zhiboxy.getInstance(context.appContext).changeRole(LiveProtocol.RoleType.AUDIENCE);
                }
            }else{
                context.btn_raiseHands.cancelHandsUp();
                context.btn_raiseHands.setTintEnable(true);
            }
        }

        private void sendSystemMsg(String content){
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
            String currentTime = sdf.format(System.currentTimeMillis());
            // System notices use sender name "系统消息", account 0 and the user's own sex value.
            Message message = new Message("系统消息",content,currentTime,"system",0, context.idcInfo.sex,0);
            final android.os.Message messageMsg = android.os.Message.obtain();
            messageMsg.what = LiveProtocol.Chat.ROOM_TXT;
            messageMsg.obj = message;
            // Posted as ROOM_TXT, so notices join the chat list like normal text.
            sendMessage(messageMsg);
        }

        /**
         * Clears all presenter video flags, shows the prepare picture, hides progress, the video
         * button and the full-screen button, and falls back to the document-only layout.
         */
        private void switchToPrepareState() {
            context.isHostsCameraOpen = false;
            context.isHostsShareMedia = false;
            context.isHostsScreenShareOpen = false;
            context.whiteBoardView.setEnable(false);
            context.whiteBoardView.setBackgroundResource(R.drawable.prepare);
            context.dwnProgressLayout.setVisibility(View.GONE);
            context.btn_showVideo.setVisibility(View.INVISIBLE);
            context.btn_fullScreen.setVisibility(View.INVISIBLE);
            context.docLayout.setPadding(0,0,0,0);
            context.switchUIToOnlyShowDoc();
        }
    }
}
