package com.veldelin.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.veldelin.simpleness.entity.IdcInfo;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.view.HandsUpTintImageButton;
import com.veldelin.simpleness.view.SendGiftTintImageButton;
import com.veldelin.simpleness.view.TintImageButton;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.view.AVRootView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Live room screen. It connects to the chat server through Zhiboxy, then logs in to the Tencent
 * live SDK and joins the AV room. Fatal errors end it with RESULT_FAILED and a "tips" extra
 * holding the message.
 */
public class LiveDetailActivity extends BaseActivity implements View.OnClickListener, LiveStateListener, ILiveCameraListener, View.OnTouchListener, LoginResultListener {

    /**
     * 动画布局移出窗口后放回礼物视图缓存
     */
    private class AnimLayoutAttachStateChangeListener implements View.OnAttachStateChangeListener {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Every detach adds the view back to giftView, which serves as the pool of gift views
            // that can be reused.
            giftView.add(v);
        }
    }

    private final static int HIDE_COVER = 80001;
    private final static int SHOW_GUIDE = 80002;
    private final static int NOTIFY_CHAT_LIST = 80003;
    private final static int FIX_VIDEO_ROTATION = 80004;
    private final static int DELAY_HANDS_UP_BUTTON = 80005;
    private final static int GET_BALANCE = 80006;
    private final static int SEND_GIFTS_SUCCESS = 80007;
    private final static int SEND_GIFTS_FAIL = 80008;
    private final static int GET_TEACHER_AUTH = 80010;

    private static final int  SHOW_TYPE_ALL   = 1;
    private static final int  SHOW_TYPE_DOC   = 2;
    private static final int  SHOW_TYPE_VIDEO = 3;
    private int currentShowType = SHOW_TYPE_ALL;

    private AnimLayoutAttachStateChangeListener attachStateChangeListener;
    public SparseArray<Bitmap> emojiCache;
    private LiveMessageAdapter liveMessageAdapter;
    private LiveMessageAdapter fullScreenLiveMessageAdapter;
    private RecyclerView recyclerView_chat;
    private RecyclerView recyclerView_chat_fullScreen;
    private AVRootView view_video;
    private LinearLayout layout_ctrl;
    private ImageButton btn_back;
    private ImageButton btn_more;
    private RelativeLayout controlLayout;
    private RelativeLayout videoLayout;
    private LinearLayout textLayout;

    private View listAndEditLayout;
    private EditMsgLayout editMsgLayout;
    private RelativeLayout loadingLayout;
    private ImageButton show_gift_img;
    private ImageButton btn_fullScreen;
    private ImageButton btn_showVideo;
    private HandsUpTintImageButton btn_raiseHands;
    private TintImageButton btn_sendFlower;
    private SendGiftTintImageButton btn_sendGift;
    private TintImageButton btn_showEditLayout;
    private RelativeLayout coverLayout;
    private RelativeLayout coverParentLayout;
    private RelativeLayout docLayout;
    private WhiteBoardView whiteBoardView;
    private SparseArray<Long> signOffTimes;
    private int smallVideoIndex = 1;
    private Timer timer;
    private int roleType;
    public List<Message> chatMessages;
    public List<Message> giftMessages;
    private int studentCount;
    private LoopProgressBar loopProgressBar;
    private TextView tv_connectState;
    private TextView tv_onlineCount;
    private Button btn_back_error;
    private boolean isSmallVideoHided;
    private boolean isVideoOnLeft;
    private boolean isSmallVideoOnLeft;
    private boolean isLandScape = false;
    private RelativeLayout fullScreenMessageParentLayout;
    private RelativeLayout fullScreenMessageLayout;
    private LinearLayout llgiftcontent;
    private LinearLayout fullScreenGiftcontent;
    private GiftLayout giftLayout;
    private GiftFullScreenLayout giftFullScreenLayout;
    private GuideLayout guideLayout;
    private FileDwnManager fileDwnManager;
    private LinearLayout dwnProgressLayout;
    private ImageView img_linkMic;
    private ProgressBar dwnProgressbar;
    private TextView tv_progress;
    private RelativeLayout layout_linkMic;
    private TextView tv_linkMic_time;
    private TextView tv_someone_linkingMic;
    private String currentLiveTitle;
    private DialogUtils checkPermissionDialog;
    private int currentRoomState = 4;
    private int currentMicState = 1;
    private int currentTextState = 1;
    private final int REQUEST_PERMISSION_VIDEO_CODE = 100001;
    private final int REQUEST_PERMISSION_AUDIO_CODE = 100002;
    private final int REQUEST_PERMISSION_ONLY_VIDEO_CODE = 100003;

    private String liveQuality;
    private String linkMicQuality;
    private int mOrientation = 1;
    private String courseTitle;
    private String courseDescription;
    private String courseDomain;
    private String coursePhoto;
    private String courseId;
    private long orgId;
    private int roomId;
    private long startTime;
    private long endTime;
    private int currentLinkingMicAudienceId;
    private boolean isSomeoneVideoLikingMic;
    private boolean isJoinInAVRoomSuccess;
    private boolean isTeacherInRoom;
    private boolean needQueryHistoryAndFile = true;
    private int currentCameraPosition;
    private TextView tv_teacherState;
    private boolean isHostsCameraOpen;
    private boolean isHostsShareMedia;
    private boolean isHostsScreenShareOpen;
    private int linkMicTime;
    private SelectResponseModeDialog selectResponseModeDialog;
    private LinearLayout ll_switchCamera;
    private TextView tv_switchVideoAndAudio;
    private boolean isJoiningAVRoom;
    private FrameLayout mainLayout;
    private boolean isLoginTencentSuccess;
    private boolean isLoggingInTencent;
    private boolean isAVRoomCreated;
    private TencentSig tencentSig;
    private LiveHelper mLiveHelper;
    private LoginHelper mLoginHelper;
    private boolean isServerConnecting;
    private boolean isServerDisconnect;
    private BroadcastReceiver netStateReceiver;
    private int currentTeacherId;
    private boolean isUserWantVideoFullScreen;
    private boolean isVideoFullScreen;
    private int screenHeight;
    private int screenWidth;
    private int maxHeight;
    private LinearLayout noDataLayout;
    private LongSparseArray<PPTFile> pptFiles;
    private List<LiveMember> specialMembers;
    private TranslateAnimation inAnim;
    private TranslateAnimation outAnim;
    private boolean isFinishing = false;
    private int SHOW_GIFT_RATE = 1500;
    private boolean canReward = false;
    private long exitLiveTime = 0;
    private List<View> giftView = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setBaseContentView(R.layout.activity_livedetail, false, R.color.black, false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The handler must exist before the next lines run, because requesBalance,
        // initChatRecyclerView and the server listener all post to it.
        liveDetailHandler = new LiveDetailHandler(this);
        GiftUtil.getInstance().requesBalance(appContext,liveDetailHandler,false);
        // Order matters here. initIntent sets idcInfo and the room fields that connectToServer
        // reads, and findViews must run before initUI and before anything touches the views.
        initIntent();
        findViews();
        initUI();
        initReceiver();
        connectToServer();
        attachStateChangeListener = new AnimLayoutAttachStateChangeListener();
        //加载Translate动画
        inAnim = (TranslateAnimation)AnimationUtils.loadAnimation(this, org.chromium.ui.R.string.accessibility_time_picker_hour);
        outAnim = (TranslateAnimation)AnimationUtils.loadAnimation(this, org.chromium.ui.R.string.accessibility_time_picker_minute);
    }

    private void initIntent() {
        idcInfo = (IdcInfo) getIntent().getSerializableExtra("live_info");
        // Only quality values 1 to 3 set the role strings. Any other value leaves liveQuality and
        // linkMicQuality null, and loginSuccess passes liveQuality on unchanged.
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
        // A missing extra defaults to 0.
        orgId = getIntent().getLongExtra("orgid",0);
        roomId = getIntent().getIntExtra("coursewareId",0);
        startTime = getIntent().getLongExtra("startTime",0);
        endTime = getIntent().getLongExtra("endTime",0);
    }

    private void initReceiver() {
        netStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A single network change can deliver several of these broadcasts. The guard lets
                // only one reconnect run, and only after a disconnect while the device is online.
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
        registerReceiver(netStateReceiver, filter);
    }

    private void initChatRecyclerView() {
        emojiCache = new SparseArray();
        liveMessageAdapter = new LiveMessageAdapter(this, false);
        LinearLayoutManager msgRecyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerView_chat.setLayoutManager(msgRecyclerViewLayoutManager);
        recyclerView_chat.setAdapter(liveMessageAdapter);
        recyclerView_chat.setOnTouchListener(this);
        fullScreenLiveMessageAdapter = new LiveMessageAdapter(this, true);
        LinearLayoutManager fullScreenLMsgRecyclerViewLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short full-screen message list pinned to the bottom.
        fullScreenLMsgRecyclerViewLayoutManager.setStackFromEnd(true);
        recyclerView_chat_fullScreen.setLayoutManager(fullScreenLMsgRecyclerViewLayoutManager);
        recyclerView_chat_fullScreen.setAdapter(fullScreenLiveMessageAdapter);
        // The first list refresh runs 200 ms after setup.
        liveDetailHandler.sendEmptyMessageDelayed(NOTIFY_CHAT_LIST,200);
        noDataLayout.setVisibility(View.GONE);
    }

    private void notifyChatRecyclerView() {
        liveMessageAdapter.notifyDataSetChanged();
        // Jumps to the newest message only when there are at least two.
        if (liveMessageAdapter.getItemCount() > 1) {
            recyclerView_chat.scrollToPosition(liveMessageAdapter.getItemCount() - 1);
        }
        fullScreenLiveMessageAdapter.notifyDataSetChanged();
        if (fullScreenLiveMessageAdapter != null && fullScreenLiveMessageAdapter.getItemCount() > 0){
            // The 20 ms delay lets the new items lay out first. Scrolling by the whole vertical
            // range then lands at the bottom.
            liveDetailHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView_chat_fullScreen.scrollBy(0,recyclerView_chat_fullScreen.computeVerticalScrollRange());
                }
            },20);
        }
    }

    private void tipsLoadingError(String tipsLoadingError) {
        // Drops any pending message 10012 before the error state is shown.
        liveDetailHandler.removeMessages(10012);
        btn_back_error.setVisibility(View.VISIBLE);
        tv_connectState.setText(tipsLoadingError);
        loopProgressBar.setVisibility(View.INVISIBLE);
    }

    private void loginToTencent() {
        // This flag is cleared again when there is no user or no sig, so a later login attempt is
        // not blocked.
        isLoggingInTencent = true;
        // The SDK is initialised and the helper created only once per activity.
        if (mLoginHelper == null) {
            InitBusinessHelper.initApp(getApplicationContext());
            mLoginHelper = new LoginHelper(this, this);
        }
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
        // Self info is cached before the room number is set and the status listener is installed.
        MySelfInfo.getInstance().setIdStatus(0);
        MySelfInfo.getInstance().setJoinRoomWay(false);
        MySelfInfo.getInstance().setGuestRole(liveQuality);
        MySelfInfo.getInstance().writeToCache(LiveDetailActivity.this);
        CurLiveInfo.setRoomNum(roomId);// 设置直播间 id
        ILiveLoginManager.getInstance().setUserStatusListener(new ILiveLoginManager.TILVBStatusListener() {
            @Override
            public void onForceOffline(int error, String message) {
                // Only error 8050 ends the activity, with a tip that the account entered from
                // another client. Other forced-offline codes are ignored.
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
        // The room is joined only after it was created and only when no join has succeeded or is
        // in progress. Otherwise the loading screen is hidden and, in the combined layout, the
        // guide may be shown.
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
        // Codes 6208 and 10004 lead to logout(true) rather than an error. Any other code is posted
        // as message 803 with arg1 negated, so errCode 70001 arrives as -70001.
        if (errCode != 6208 && errCode != 10004){
            android.os.Message message = android.os.Message.obtain();
            message.arg1 = -errCode;
            message.what = 803;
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
        isJoiningAVRoom = true;
        // Each join attempt creates a fresh LiveHelper.
        mLiveHelper = new LiveHelper(this,this);
        mLiveHelper.joinRoom();
    }

    /**
     * 进入房间回调
     */
    @Override
    public void onEnterRoomSuccess() {
        isJoinInAVRoomSuccess = true;
        isJoiningAVRoom = false;
        // The guide check runs only on the first success, while the loading screen is still up.
        if (loadingLayout.getVisibility() == View.VISIBLE){
            loadingLayout.setVisibility(View.GONE);
            if (currentShowType == SHOW_TYPE_ALL) {
                checkShowGuideView();
            }    
        }    
    }

    @Override
    public void onEnterRoomFailed(int errorCode, String errorMsg) {
        switch (errorCode) {
            // Treated as a success. The early return keeps the success flags set below from being
            // reset.
            case 1003:// 已经在房间里
                onEnterRoomSuccess();
                return;
            case 10004:
                logout(true);
                break;
            default:
                // While still loading, the error goes to the loading screen. After that the
                // activity finishes, and the tip shows the code negated, so errorCode 1234 reads
                // "错误码:-1234".
                if (loadingLayout.getVisibility() == View.VISIBLE){
                    android.os.Message message = android.os.Message.obtain();
                    message.arg1 = -errorCode;
                    message.obj = errorMsg;
                    message.what = 803;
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
        // Reached after logout and after either error path, so a later join can start again.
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
        Intent serverDisconnectIntent = new Intent();
        // Unlike the join failure, the code is shown here as it was received, without negation.
        serverDisconnectIntent.putExtra("tips","直播服务器连接断开"+(TextUtils.isEmpty(errorMsg)?"":","+errorMsg)+",错误码:"+errorCode);
        setResult(RESULT_FAILED, serverDisconnectIntent);
        clearAndFinish();
    }

    /**
     * 连接
     */
    private void connectToServer() {
        try {
            // Without a logged-in user there is no account id to connect with, so the activity
            // ends.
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
                // This path always connects with role 1.
                roleType = 1;
                String userName = appContext.userInfo.username;
                // Falls back to the username when screenName is empty or null.
                String nickName = TextUtils.isEmpty(appContext.userInfo.screenName)?appContext.userInfo.username:appContext.userInfo.screenName;
                AppLog.d("Zhiboxy-start-openServer", System.currentTimeMillis() + "");
                tencentSig = SigUtils.querySig(appContext);
                // Stays 0 when no stored sig exists.
                long timeStamp = 0;
                if (tencentSig != null)
                    timeStamp = tencentSig.getTimeStamp();
                saveToSdCard("-------openServer-------");
                // The duration passed is (endTime - startTime) / 60, so a difference of 5400 gives
                // 90.
                int state = Zhiboxy.getInstance(appContext).openServer(
                        ip, port, orgId, roomId, userId, roleType,
                        idcInfo.sex, userName, nickName, startTime,
                        (endTime - startTime) / 60, timeStamp,"onStatusChange");
                // A negative state means openServer failed. The loading screen is shown so the
                // error text and the back button are visible.
                if (state < 0) {
                    if (loadingLayout.getVisibility() == View.GONE)
                        loadingLayout.setVisibility(View.VISIBLE);
                    isServerConnecting = false;
                    tipsLoadingError("连接直播服务失败\n错误码:" + state);
                } else {
                    AppLog.d("Zhiboxy-over-openServer", System.currentTimeMillis() + "");
                    Zhiboxy.getInstance(appContext).setOnReceiveListener(new Zhiboxy.OnReceiveListener() {
                        @Override
                        public void onReceive(int type, String data) {
                            AppLog.d("LiveServer.OnReceiveListener()","type = "+type+",content = "+data);
                            saveToSdCard("type = "+type+",content = "+data);
                            // The room, mic and text states are read each time data arrives, so
                            // the current values are passed, not the ones from connect time.
                            ProcessProtocolData.process(type,data,liveDetailHandler,currentRoomState,currentMicState,currentTextState,signOffTimes,whiteBoardView.getOriginalHeight(),whiteBoardView.getOriginalWidth());
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure here is only logged and written to the card. The activity stays open.
            e.printStackTrace();
            saveToSdCard(e.getMessage());
        }
    }

    public IdcInfo idcInfo;
    /**
     * Result code for every failed exit. The intent carries the user-facing text under "tips".
     */
    public static final int RESULT_FAILED = 80000;
    private LiveDetailHandler liveDetailHandler;
    private long lastSendFlowerTime = 0;
    private long lastSendTextTime = 0;
}
