package com.veldelin.live;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.jni.Zhiboxy;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LiveStateListener;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LoginResultListener;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.entity.IdcInfo;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.HandsUpTintImageButton;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.ilivesdk.view.VideoListener;
import com.tencent.livesdk.ILVLiveManager;
import com.umeng.share.ShareUtils;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Live class screen. Which clicks, messages and role changes are allowed depends on
 * loadingLayout's visibility, roleType, and the room, mic and text state fields below.
 */
public class LiveDetailActivity extends BaseActivity implements View.OnClickListener, LiveStateListener, ILiveCameraListener, View.OnTouchListener, LoginResultListener {
    public IdcInfo idcInfo;
    private View listAndEditLayout;
    private RelativeLayout coverParentLayout;//视频封面
    private RelativeLayout loadingLayout;//界面加载View
    private RelativeLayout videoLayout;//包含视频控制相关组件的父容器
    private ImageButton btn_showVideo;//显示视频的按钮
    private FrameLayout mainLayout;
    private RecyclerView recyclerView_chat;
    private LiveDetailHandler liveDetailHandler;
    private LinearLayout noDataLayout;//包含无数据显示的View
    private LiveMessageAdapter liveMessageAdapter;
    private RelativeLayout controlLayout;//控制布局
    private EditMsgLayout editMsgLayout;//底部是表情控制框整个布局View
    private long lastSendTextTime;//上一次发送文字消息的时间
    private long lastSendFlowerTime;//上一次发送鲜花的时间
    private RelativeLayout fullScreenMessageParentLayout;//全屏时消息列表的父布局
    private RelativeLayout layout_linkMic;//上下麦状态

    private RelativeLayout docLayout;
    private LiveMessageAdapter fullScreenLiveMessageAdapter;
    private boolean isTeacherInRoom;//教师是否在房间
    private LinearLayout layout_ctrl;//底部控制布局
    private boolean canReward;//是否可打赏
    private TextView tv_someone_linkingMic;//上麦状态提示
    private GiftLayout giftLayout;//竖屏底部打赏控件
    private GiftFullScreenLayout giftFullScreenLayout;//全屏下打赏控件

    private String courseId;
    private String courseTitle;
    private String courseDescription;
    private String coursePhoto;
    private String courseDomain;
    private boolean isVideoFullScreen;//是否视频全屏
    private AVRootView view_video;
    /**
     * Index into view_video of the small window last tapped or swiped. Index 0 is always the main
     * window.
     */
    private int smallVideoIndex = 1;
    private int screenWidth;
    private int screenHeight;
    private int maxHeight;
    private HandsUpTintImageButton btn_raiseHands;//举手图标切换
    private boolean isLandScape = false;

    private int roleType;//当前连麦角色，130表示举手，132表示上麦并开启摄像头
    /**
     * Only 2 means the class has started (see the btn_raiseHands case). Any other value blocks
     * speaking from the on-mic state.
     */
    private int currentRoomState = 4;
    /**
     * Only 1 counts as free. Any other value shows the "mic locked" tip when an on-mic user taps
     * raise hands.
     */
    private int currentMicState = 1;//当前麦位状态,默认free(上麦状态)
    /**
     * Only 1 allows text. Any other value also blocks sending flowers.
     */
    private int currentTextState = 1;//当前文字暂停状态,默认free(允许文字讨论)

    private int mOrientation;

    /**
     * 初始化UI显示
     */
    private void initUI() {
        // Sizes come from the metrics at call time. The 16:9 areas below all share maxHeight, so
        // resizing one without the others makes them misalign.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        //调整控件大小，按16:9比例根据屏幕宽度计算高度
        float standardProportion = 1.7777778f;
        // Height from the 16:9 ratio; the int cast truncates. For example, 1080 px wide gives 1080
        // / 1.7777778 = 607 px.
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
        layoutParams_fullScreenMessage.height = screenWidth;
        // 设置大视频窗口
        RelativeLayout.LayoutParams paramsVideo = (RelativeLayout.LayoutParams) view_video.getLayoutParams();
        // The left margin leaves the last dp260 of the width for the video root. For example, 1080
        // px minus 780 px (dp260 at 3x density) gives a 300 px margin.
        paramsVideo.setMargins(screenWidth - getResources().getDimensionPixelOffset(R.dimen.dp260), 0, 0, 0);
        //调整文字讨论,举手等视图布局
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) listAndEditLayout.getLayoutParams();
        // These three views start exactly below the 16:9 area. They must use the same maxHeight as
        // the layouts above.
        layoutParams1.setMargins(0, maxHeight, 0, 0);
        //调整"正在连麦..."视图的FrameLayout
        FrameLayout.LayoutParams layoutParams_linkMic = (FrameLayout.LayoutParams) layout_linkMic.getLayoutParams();
        layoutParams_linkMic.setMargins(0, maxHeight, 0, 0);
        FrameLayout.LayoutParams layoutParams_someone_linkingMic = (FrameLayout.LayoutParams) tv_someone_linkingMic.getLayoutParams();
        layoutParams_someone_linkingMic.setMargins(0, maxHeight, 0, 0);
        //低版本系统下将输入框与消息列表绑定
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout listLayout = (RelativeLayout) findViewById(R.id.listLayout);
            editMsgLayout.bindContent(listLayout);
        }

        // 发消息
        editMsgLayout.setOnSendMessageListener(new EditMsgLayout.OnSendMessageListener() {
            @Override
            public void onSendMessage(EditText editText, String message) {
                AppLog.d("onSendMessage", "message = " + message);
                // Text and flower messages are throttled separately, each at one per 15 s. Both
                // timestamps start at 0, so the first send of each kind always passes. The
                // timestamp is stored before sending, so the window starts even if the send goes
                // nowhere.
                if (!message.equals(getString(R.string.msg_flower))) {
                    //判断发送频率，暂定15S内只能发送一条文字消息
                    if ((System.currentTimeMillis() - lastSendTextTime) < 15 * 1000) {
                        ToastUtils.makeTip(appContext, "发送过于频繁，请稍后再发！", 0);
                        return;
                    } else {
                        lastSendTextTime = System.currentTimeMillis();
                    }
                    // Only text messages clear the input box. A flower comes from a button, not
                    // from what was typed.
                    editText.setText("");
                } else {
                    if ((System.currentTimeMillis() - lastSendFlowerTime) < 15 * 1000) {
                        ToastUtils.makeTip(appContext, "发送过于频繁，请稍后再发！", 0);
                        return;
                    } else {
                        lastSendFlowerTime = System.currentTimeMillis();
                    }
                }

                // 24-hour local wall-clock time, used as the display stamp of this message.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
                String timeStr = simpleDateFormat.format(System.currentTimeMillis());
                Zhiboxy.getInstance(appContext).sendMessage(message);
                // The display name falls back to username when screenName is null or empty.
                Message sendMessage = new Message(TextUtils.isEmpty(appContext.userInfo.screenName) ? appContext.userInfo.username : appContext.userInfo.screenName,
                        message,
                        timeStr,
                        appContext.userInfo.username,
                        appContext.userInfo.accountId,
                        idcInfo.sex,
                        4);
                // Besides the network send above, the same message is handed to the handler under
                // what = 807.
                android.os.Message messageMsg = android.os.Message.obtain();
                messageMsg.what = 807;
                messageMsg.obj = sendMessage;
                liveDetailHandler.sendMessage(messageMsg);
            }
        });

        //显示键盘或者表情
        editMsgLayout.setOnShowKeyBoardOrEmoticonListener(new EditMsgLayout.OnShowKeyBoardOrEmoticonListener() {
            @Override
            public void onShowKeyBoardOrEmoticon() {
                // Scrolls only when the adapter holds at least 2 items.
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
                // Recharge from full screen first returns to portrait.
                setPortrait();
                recharge();
            }
        });

        //3秒后通知handler处理
        liveDetailHandler.sendEmptyMessageDelayed(80001, 3000);
        //设置SDK
        ILVLiveManager.getInstance().setAvVideoView(view_video);
        // Automatic rotation is off. Rotation is corrected by hand through fixVideoRotation, from
        // the first-frame callback, small-window taps and the orientation listener.
        view_video.setAutoOrientation(false);
        int padding = 0;
        view_video.setSubMarginY(padding);
        view_video.setSubMarginX(padding);
        view_video.setSubPadding(padding);
        view_video.setGravity(2);
        view_video.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
            @Override
            public void onSubViewCreated() {
                // The main window is dp190 high in landscape and dp146 in portrait. This is read
                // once per sub-view creation, so an orientation change does not resize existing
                // windows here.
                int mainVideoHeight;
                if (isLandScape) {
                    mainVideoHeight = getResources().getDimensionPixelOffset(R.dimen.dp190);
                } else {
                    mainVideoHeight = getResources().getDimensionPixelOffset(R.dimen.dp146);
                }
                int mainVideoWidth = getVideoWidthWhenSmallScreen();
                // Indices 0 to 9 are all configured; each getViewByIndex result is used without a
                // null check. Index 0 is the main window, the rest are small windows.
                for (int i = 0; i < 10; i++) {
                    final AVVideoView avVideoView = view_video.getViewByIndex(i);
                    // A final copy is needed so the listeners below can capture the loop index.
                    final int index = i;
                    // 监听视频事件
                    avVideoView.setVideoListener(new VideoListener() {
                        @Override
                        public void onFirstFrameRecved(int width, int height, int angle, String identifier) {
                            AppLog.d("VideoListener", "onFirstFrameRecved,angle = " + angle + ",id = " + identifier + ",index = " + index + ",isMirror = " + avVideoView.isMirror());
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
                        // Small windows are one third of the main size and bottom-aligned to it.
                        // For example, a 438 px main height gives 146 px high windows with a top
                        // of 292 px.
                        avVideoView.setPosHeight((int) (mainVideoHeight / 3f));
                        avVideoView.setPosWidth((int) (mainVideoWidth / 3f));
                        avVideoView.setPosTop(mainVideoHeight - avVideoView.getPosHeight());
                        avVideoView.autoLayout();
                        avVideoView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
                            // Both limits are pixel dimensions. Velocity is compared against the
                            // dp30 value as pixels per second.
                            private int FLING_MIN_DISTANCE = appContext.getResources().getDimensionPixelOffset(R.dimen.dp50);
                            private int FLING_MIN_VELOCITY = appContext.getResources().getDimensionPixelOffset(R.dimen.dp30);

                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                // A tap swaps this window into the main slot. In landscape the new
                                // main view needs its rotation corrected again.
                                smallVideoIndex = index;
                                view_video.swapVideoView(0, index);
                                if (isLandScape) {
                                    fixVideoRotation();
                                }
                                return super.onSingleTapConfirmed(e);
                            }

                            @Override
                            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                                // Right-to-left passes false, left-to-right passes true. Both need
                                // the distance and the horizontal speed; vertical movement is
                                // ignored.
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
                                // The main window always consumes the tap after onVideoClick,
                                // whatever the superclass returns.
                                super.onSingleTapConfirmed(e);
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
                        avVideoView.setPosHeight(mainVideoHeight);
                        avVideoView.setPosWidth(mainVideoWidth);
                        avVideoView.autoLayout();
                    }
                }
            }
        });
        initOrientationEventListener();
    }

    /**
     * Rotation is tracked only while isLandScape is true. mOrientation is not updated in portrait,
     * so after returning to landscape a reading equal to the old value does not trigger a fix.
     */
    private void initOrientationEventListener() {
        OrientationEventListener mOrientationEventListener = new OrientationEventListener(appContext) {
            @Override
            public void onOrientationChanged(int rotation) {
                // ORIENTATION_UNKNOWN comes while the device lies flat; skip it.
                if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                int orientation = UIUtils.convertRotation2Orientation(rotation);
                if (!isLandScape) return;
                if (orientation != mOrientation) {
                    AppLog.d("mOrientationEventListener", orientation + "");
                    mOrientation = orientation;
                    fixVideoRotation();
                }
            }
        };
        // No reference is kept, so this listener is never disabled here.
        mOrientationEventListener.enable();
    }

    @Override
    public void onClick(View v) {
        // While the loading layout is visible, only btn_back_error is handled; every other click
        // is dropped.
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
                    if (!TextUtils.isEmpty(courseDomain)) {
                        // Everything up to and including the first "com/" of the base share URL is
                        // replaced by courseDomain.
                        shareUrl = courseDomain + UrlHelper.liveCourseDetailShareUrl.substring(UrlHelper.liveCourseDetailShareUrl.indexOf("com/") + 4, UrlHelper.liveCourseDetailShareUrl.length());
                    } else {
                        shareUrl = UrlHelper.liveCourseDetailShareUrl;
                    }
                    // Appending "" always gives a non-null String. A null field becomes the text
                    // "null".
                    ShareUtils.openShareBoard(LiveDetailActivity.this, courseDescription + "", courseTitle + "", shareUrl + "" + courseId, coursePhoto + "");
                    break;
                case R.id.btn_showVideo:
                    if (btn_showVideo.getParent() != null) {
                        // Stops parent views from intercepting this touch.
                        btn_showVideo.getParent().requestDisallowInterceptTouchEvent(true);
                    }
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
                        editMsgLayout.getOnSendMessageListener().onSendMessage(editMsgLayout.getEt_message(), appContext.getString(R.string.msg_flower));
                    }
                    break;
                case R.id.btn_sendGift:
                    // The gift panel opens only if the teacher is in the room and rewards are
                    // allowed; otherwise the tap does nothing.
                    if (isTeacherInRoom) {
                        if (canReward) {
                            showOrHideGift(true);
                        }
                    }
                    break;
                case R.id.btn_raiseHands:
                    // State 1 raises a hand with role 130, and state 2 cancels it with role 1.
                    // State 3 (on mic) changes no role and only shows a tip when speaking is
                    // blocked.
                    switch (btn_raiseHands.getState()) {
                        case 1://当前为取消状态
                            btn_raiseHands.handsUp();
                            ToastUtils.makeTip(appContext, "已举手，等待老师同意", 0);
                            Zhiboxy.getInstance(appContext).changeRole(130);
                            break;
                        case 2://当前为举手状态
                            ToastUtils.makeTip(appContext, "已取消举手", 0);
                            btn_raiseHands.cancelHandsUp();
                            Zhiboxy.getInstance(appContext).changeRole(1);
                            break;
                        case 3://当前为上麦状态
                            if (currentRoomState != 2) {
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
                    // Message 80005 is posted 2 s later; the button stays unclickable until then.
                    liveDetailHandler.sendEmptyMessageDelayed(80005, 2000);
                    break;
                case R.id.btn_switchVideoAndAudio:
                    // Role 2 moves to 132 (camera on), asking for CAMERA first on Android M and
                    // later with request code 100003. Role 132 goes back to 2. Any other role ends
                    // the link-mic.
                    switch (roleType) {
                        case 2:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 100003);
                                } else {
                                    Zhiboxy.getInstance(appContext).changeRole(132);
                                }
                            } else {
                                Zhiboxy.getInstance(appContext).changeRole(132);
                            }
                            break;
                        case 132:
                            Zhiboxy.getInstance(appContext).changeRole(2);
                            break;
                        default:
                            endLinkMic();
                            break;
                    }
                    break;
                case R.id.btn_endLinkMic:
                    Zhiboxy.getInstance(appContext).changeRole(1);
                    break;
                case R.id.btn_switchCamera:
                    if (roleType == 132) {
                        // 1 - id alternates the camera id between 0 and 1.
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
        // INVISIBLE keeps the panel's space in the layout. updateViewLayout re-applies its params
        // after showing.
        if (giftFullScreenLayout.getVisibility() == View.VISIBLE) {
            giftFullScreenLayout.setVisibility(View.INVISIBLE);
        } else {
            giftFullScreenLayout.setVisibility(View.VISIBLE);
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
            return;
        }
        // Nothing changes while the link-mic layout is visible. From Lollipop on, the list and the
        // empty view are re-anchored above whichever bar is shown; addRule replaces the earlier
        // ABOVE anchor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams noDataLayoutLayoutParams = (RelativeLayout.LayoutParams) noDataLayout.getLayoutParams();
            noDataLayoutLayoutParams.addRule(RelativeLayout.ABOVE, isShow ? R.id.giftLayout : R.id.layout_ctrl);
            RelativeLayout.LayoutParams recyclerView_chatLayoutParams = (RelativeLayout.LayoutParams) recyclerView_chat.getLayoutParams();
            recyclerView_chatLayoutParams.addRule(RelativeLayout.ABOVE, isShow ? R.id.giftLayout : R.id.layout_ctrl);

        }
        // The gift bar and the bottom control bar are never visible together.
        giftLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        giftLayout.updateGiftNum();
        layout_ctrl.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }
}
