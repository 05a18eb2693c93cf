package com.veldelin.live;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.jni.Zhiboxy;
import com.veldelin.live.tencent.sdk.model.LiveMember;
import com.veldelin.live.tencent.sdk.model.TencentSig;
import com.veldelin.live.tencent.sdk.presenters.viewinface.GuideLayout;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LiveStateListener;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LoginResultListener;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.entity.IdcInfo;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.view.HandsUpTintImageButton;
import com.veldelin.simpleness.view.TintImageButton;
import com.im.utils.SpUtils;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.livesdk.ILVLiveManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LiveDetailActivity extends BaseActivity implements View.OnClickListener, LiveStateListener, ILiveCameraListener, View.OnTouchListener, LoginResultListener {
    private ImageButton btn_fullScreen;
    private HandsUpTintImageButton btn_raiseHands;
    private TintImageButton btn_sendFlower;
    private TintImageButton btn_showEditLayout;
    private ImageButton btn_showVideo;
    public List<Message> chatMessages;
    private RelativeLayout coverParentLayout;
    private int currentCameraPosition;
    private int currentLinkingMicAudienceId;
    private int currentTeacherId;
    private LinearLayout dwnProgressLayout;
    private ProgressBar dwnProgressbar;
    private EditMsgLayout editMsgLayout;
    private FileDwnManager fileDwnManager;
    private LinearLayout fullScreenGiftcontent;
    private GiftLayout giftLayout;
    public List<Message> giftMessages;
    private GuideLayout guideLayout;
    //我的用户信息
    public IdcInfo idcInfo;
    private ImageView img_linkMic;
    private boolean isAVRoomCreated;
    private boolean isHostsCameraOpen;
    private boolean isHostsScreenShareOpen;
    private boolean isHostsShareMedia;
    private boolean isJoinInAVRoomSuccess;
    private boolean isJoiningAVRoom;
    private boolean isLoggingInTencent;
    private boolean isLoginTencentSuccess;
    private boolean isServerConnecting;
    private boolean isServerDisconnect;
    private boolean isSmallVideoHided;
    private boolean isSomeoneVideoLikingMic;
    private boolean isTeacherInRoom;      //老师是否在直播房间内
    private boolean isVideoFullScreen;         //视频是否全屏
    private String linkMicQuality;
    /**
     * 语音连麦计时
     */
    private int linkMicTime;
    private LiveDetailHandler liveDetailHandler;
    private LiveMessageAdapter liveMessageAdapter;
    private LinearLayout ll_switchCamera;
    private LinearLayout llgiftcontent;
    private LongSparseArray<PPTFile> pptFiles;
    private int roleType;
    private SelectResponseModeDialog selectResponseModeDialog;
    private SparseArray<Long> signOffTimes;
    private List<LiveMember> specialMembers;
    private int studentCount;
    private TencentSig tencentSig;
    private TextView tv_connectState;
    private TextView tv_linkMic_time;
    private TextView tv_onlineCount;
    private TextView tv_progress;
    private TextView tv_switchVideoAndAudio;
    private TextView tv_teacherState;
    private WhiteBoardView whiteBoardView;
    private int currentShowType = 1;
    private boolean needQueryHistoryAndFile = true;
    private boolean isLandScape = false;
    private int currentRoomState = 4;
    private int currentMicState = 1;
    private int currentTextState = 1;
    private boolean canReward;

    // 处理直播间各类消息：房间、成员、连麦、白板、PPT下载、礼物和聊天
    private static class LiveDetailHandler extends Handler{
        private LiveDetailActivity context;

        @Override
        public void handleMessage(android.os.Message msg) {

            LiveDetailActivity context = this.context;

            try {
                // Messages are ignored while no activity is attached.
                if(context != null){
                    // The label lets an inner switch leave this whole dispatch at once, which case
                    // 10006 uses.
                    dispatch:
                    switch (msg.what){
                        case -2://直播服务升级中
                            context.tipsLoadingError("直播服务升级中…\n\n可在PC能力直播客户端继续使用\n带来不便，请谅解");
                            break;
                        case 1://增加一条白板批注
                            context.whiteBoardView.addOnePath((History) msg.obj);
                            break;
                        case 2://删除一条白板批注
                            context.whiteBoardView.deleteOnePath(msg.arg1);
                            break;
                        case 3: {//删除所有白板批注
                            History history = (History) msg.obj;
                            int pageId = history.getPageId();
                            if (history.isPPT()) {
                                long pptId = history.getPPTId();
                                // arg1 == 1 clears every annotation of the PPT; any other value
                                // clears only the given page.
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
                        case 801: {//获取服务器列表
                            int serverListResult = msg.arg1;
                            // A result below 1 is a failure, and its value is shown as the error
                            // code.
                            if (serverListResult < 1) {
                                context.tipsLoadingError("获取服务器列表失败\n错误码:" + serverListResult);
                            } else {
                                context.tv_connectState.setText("正在登录教室服务器…");
                                // Arms a 30 s login timeout. The join result (803) removes it. If
                                // no join result arrives, 10012 fires as an empty message, so the
                                // error code it shows is 0.
                                sendEmptyMessageDelayed(10012,30*1000);
                            }
                            break;
                        }
                        case 803: {//进教室
                            // Any join result, success or failure, cancels the pending login
                            // timeout.
                            removeMessages(10012);
                            int joinRoomCode = msg.arg1;
                            if (joinRoomCode < 1) {
                                // Adds the server's reason after a comma only when msg.obj is a
                                // non-empty string; otherwise nothing is added.
                                String mdm = msg.obj==null||TextUtils.isEmpty((String)msg.obj)?"":("，"+(String)msg.obj);
                                context.isServerConnecting = false;
                                context.tipsLoadingError("进入教室失败" + mdm +"\n错误码:" + joinRoomCode);
                            } else {
                                // A successful join clears the disconnect flag and lifts chat
                                // silence before starting the download server and querying room
                                // users.
                                context.isServerDisconnect = false;
                                context.editMsgLayout.cancelKeepSilence();
                                context.isServerConnecting = true;

                                context.initDwnServer();

                                AppLog.d("Zhiboxy-start-queryRoomUsers",System.currentTimeMillis()+"");
                                Zhiboxy.getInstance(context.appContext).queryRoomUsers();
                                AppLog.d("Zhiboxy-over-queryRoomUsers",System.currentTimeMillis()+"");
                                // Starts a Tencent login only when none has succeeded and none is
                                // in progress, so a repeated join does not start a second login.
                                if (!context.isLoginTencentSuccess && !context.isLoggingInTencent) {
                                    context.loginToTencent();
                                }
                            }
                            break;
                        }
                        case 804:    //查询用户列表
                            // The list is rebuilt from scratch on every query, so it holds only
                            // the latest result.
                            if(context.specialMembers == null){
                                context.specialMembers = new ArrayList<>();
                            }else{
                                context.specialMembers.clear();
                            }

                            context.specialMembers.addAll((Collection<? extends LiveMember>) msg.obj);
                            for (int i = 0; i < context.specialMembers.size(); i++) {
                                // Members in role 2 or 132 are shown as linking mic, and a video
                                // link (132) refreshes the video layout right away. Members with a
                                // teacher role mark the teacher present and trigger a
                                // reward-permission check.
                                if (context.specialMembers.get(i).getRole() == 2 || context.specialMembers.get(i).getRole() == 132) {//如果有人正在连麦，显示连麦状态
                                    String name = TextUtils.isEmpty(context.specialMembers.get(i).getScreenName())?context.specialMembers.get(i).getUsername():context.specialMembers.get(i).getScreenName();
                                    context.someoneLinkingMic(context.specialMembers.get(i).getRole() == 132, context.specialMembers.get(i).getId(),name);
                                    if(context.specialMembers.get(i).getRole() == 132){
                                        context.updateVideoViewState();
                                    }
                                } else if (LiveProtocol.isTeacher(context.specialMembers.get(i).getRole())) {
                                    context.isTeacherInRoom = true;
                                    context.currentTeacherId = context.specialMembers.get(i).getId();
                                    GiftUtil.getInstance().getTeacherRewardAuthentication(context.appContext,context.liveDetailHandler,context.currentTeacherId);
                                }

                            }
                            // Refreshes the video layout once more after all members have been
                            // applied.
                            context.updateVideoViewState();
                            break;
                        case 805: {//用户进来了
                            LiveMember signInUser = (LiveMember) msg.obj;
                            if (LiveProtocol.isTeacher(signInUser.getRole())) {
                                context.addSpecialMember(signInUser);
                                context.isTeacherInRoom = true;
                                context.currentTeacherId = signInUser.getId();
                                GiftUtil.getInstance().getTeacherRewardAuthentication(context.appContext,context.liveDetailHandler,context.currentTeacherId);
                                context.updateVideoViewState();
                            } else if (LiveProtocol.isBackAdmin(signInUser.getRole())) {
                                context.addSpecialMember(signInUser);
                            } else {
                                // A normal user whose id matches the current link-mic audience
                                // ends that link when they join again.
                                if(signInUser.getId() == context.currentLinkingMicAudienceId){
                                    context.audienceLinkingMicEnd();
                                }
                            }
                            break;
                        }
                        case 806: {//用户退出
                            int userId = msg.arg1;
                            //正在连麦的用户退出了
                            if(userId == context.currentLinkingMicAudienceId){
                                context.audienceLinkingMicEnd();
                            }

                            if(context.isTeacher(userId)){
                                context.isTeacherInRoom = false;
                                context.updateSendGiftUI();
                                context.updateVideoViewState();
                            }
                            if(context.signOffTimes == null){
                                context.signOffTimes = new SparseArray<>();
                            }else{
                                long currentTime = System.currentTimeMillis();
                                // Entries older than 60 s are pruned, walking backwards because
                                // removeAt shifts later indices. The first time through, the array
                                // is only created and not pruned.
                                for(int i=context.signOffTimes.size()-1;i>=0;--i){
                                    if(currentTime - context.signOffTimes.valueAt(i) > 60 * 1000){
                                        context.signOffTimes.removeAt(i);
                                    }
                                }

                            }
                            // The leave time is recorded per user. SparseArray.append replaces any
                            // earlier time for the same id.
                            context.signOffTimes.append(userId,System.currentTimeMillis());
                            break;
                        }
                        case 807://人发言了
                            if(context.chatMessages == null){
                                context.chatMessages = new ArrayList<>();
                            }
                            context.chatMessages.add((Message) msg.obj);
                            if(context.liveMessageAdapter == null){
                                context.initChatRecyclerView();
                            }else{
                                context.notifyChatRecyclerView();
                            }
                            AppLog.d("sendGifts","ROOM_TXT");
                            break;
                        case 810: {//身份切换
                            LiveMember changeRoleMember = (LiveMember) msg.obj;
                            if(context.appContext.userInfo != null){
                                switch (changeRoleMember.getRole()){
                                    case 1://普通成员
                                        if(changeRoleMember.getId() == context.appContext.userInfo.accountId){
                                            if(context.btn_raiseHands.isTintEnable()){
                                                context.btn_raiseHands.cancelHandsUp();
                                            }else{
                                                context.btn_raiseHands.disableHandsUp();
                                            }
                                            if(context.roleType == 130){
                                                context.roleType = changeRoleMember.getRole();
                                            }else if(context.roleType == 2 || context.roleType == 132){
                                                context.isSmallVideoHided = false;
                                                context.endLinkMic();

                                                // The new role is stored after endLinkMic and before
                                                // the video layout is refreshed and the member is
                                                // moved down.
                                                context.roleType = changeRoleMember.getRole();
                                                context.isSomeoneVideoLikingMic = false;
                                                context.updateVideoViewState();
                                                context.downToNorMember();
                                                if (context.isVideoFullScreen) {
                                                    context.btn_showVideo.setVisibility(View.INVISIBLE);
                                                }
                                            }else if(context.roleType == 131){
                                                if (context.selectResponseModeDialog != null && context.selectResponseModeDialog.isShowing()) {
                                                    context.selectResponseModeDialog.dismiss();
                                                }
                                            }
                                        }else{
                                            if(changeRoleMember.getId() == context.currentLinkingMicAudienceId){
                                                context.isSmallVideoHided = false;
                                                context.audienceLinkingMicEnd();
                                                if (context.isVideoFullScreen) {
                                                    context.btn_showVideo.setVisibility(View.INVISIBLE);
                                                }
                                            }
                                        }
                                        break;
                                    case 2://音频连麦
                                        if(changeRoleMember.getId() == context.appContext.userInfo.accountId){
                                            context.ll_switchCamera.setVisibility(View.GONE);
                                            context.tv_switchVideoAndAudio.setText(R.string.switchToVideo);
                                            if(context.roleType == 132){//如果之前是视频连麦则关闭摄像头
                                                // Turns off whichever camera is current when
                                                // dropping from video to audio link mic.
                                                ILiveRoomManager.getInstance().enableCamera(ILiveRoomManager.getInstance().getCurCameraId(),false);
                                                context.isSomeoneVideoLikingMic = false;
                                                context.isSmallVideoHided = false;
                                                if (context.isVideoFullScreen) {
                                                    context.btn_showVideo.setVisibility(View.INVISIBLE);
                                                }
                                                context.updateVideoViewState();
                                            }else if(context.roleType == 131){//如果之前是等待发言状态则上麦
                                                // Goes up as a member with video off. If that fails,
                                                // the role is set back to 1 through the room server.
                                                ILVLiveManager.getInstance().upToVideoMember(context.linkMicQuality,false, true, new ILiveCallBack() {
                                                    @Override
                                                    public void onSuccess(Object data) {
                                                        AppLog.d("发言状态","调用Tencent Live服务器连麦成功");
                                                        // Callbacks read the handler's context field when
                                                        // they run, rather than the local captured at
                                                        // dispatch.
                                                        LiveDetailHandler.this.context.linkMicSuccess(false);
                                                    }

                                                    @Override
                                                    public void onError(String module, int errCode, String errMsg) {
                                                        ToastUtils.makeText(LiveDetailHandler.this.context.appContext, "发言失败，" + errMsg+"，错误码:" + errCode,Toast.LENGTH_LONG);
                                                        AppLog.d("发言状态","调用Tencent Live服务器连麦失败，errCode="+errCode+"，errMsg="+errMsg);
                                                        Zhiboxy.getInstance(LiveDetailHandler.this.context.appContext).changeRole(1);
                                                    }
                                                });
                                            }
                                            // roleType is updated only after the branches above
                                            // have compared against the previous role. Moving this
                                            // line up would break the audio-to-video and
                                            // waiting-to-speaking transitions.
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
                                    case 130:
                                        if(changeRoleMember.getId() == context.appContext.userInfo.accountId) {
                                            context.roleType = changeRoleMember.getRole();
                                        }
                                        break;
                                    case 131://选择发言
                                        if(changeRoleMember.getId() == context.appContext.userInfo.accountId) {
                                            // The speaking-mode dialog is always shown in
                                            // portrait.
                                            if (context.isLandScape) {
                                                context.setPortrait();
                                            }
                                            context.roleType = changeRoleMember.getRole();
                                            context.selectResponseModeDialog = new SelectResponseModeDialog(context);
                                            context.selectResponseModeDialog.setCanceledOnTouchOutside(false);
                                            context.selectResponseModeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                    // Returning true for BACK consumes the key. Together
                                                    // with setCanceledOnTouchOutside(false), the dialog
                                                    // can only be closed by choosing a mode or
                                                    // cancelling the link.
                                                    return keyCode == KeyEvent.KEYCODE_BACK;
                                                }
                                            });
                                            context.selectResponseModeDialog.setOnSelectListener(new SelectResponseModeDialog.OnSelectListener() {
                                                @Override
                                                public void onSelect(boolean isVideo) {

                                                    if(isVideo){
                                                        // On Android 6.0 and above, permissions missing for
                                                        // the chosen mode are requested and the dialog stays
                                                        // open. Only when they are already granted is it
                                                        // dismissed and the role change sent.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                                                (ContextCompat.checkSelfPermission(LiveDetailHandler.this.context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                                                        || ContextCompat.checkSelfPermission(LiveDetailHandler.this.context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {

                                                            LiveDetailHandler.this.context.requestPermissions(new String[]{
                                                                    Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 100001);
                                                        } else {
                                                            LiveDetailHandler.this.context.selectResponseModeDialog.dismiss();
                                                            //开视频
                                                            Zhiboxy.getInstance(LiveDetailHandler.this.context.appContext).changeRole(132);
                                                        }
                                                    }else{
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                                                ContextCompat.checkSelfPermission(LiveDetailHandler.this.context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                                                            LiveDetailHandler.this.context.requestPermissions(new String[]{
                                                                    Manifest.permission.RECORD_AUDIO}, 100002);
                                                        } else {
                                                            LiveDetailHandler.this.context.selectResponseModeDialog.dismiss();
                                                            //进行语音连麦
                                                            Zhiboxy.getInstance(LiveDetailHandler.this.context.appContext).changeRole(2);
                                                        }

                                                    }
                                                }
                                            });

                                            context.selectResponseModeDialog.setOnCancelLinkListener(new SelectResponseModeDialog.OnCancelLinkListener() {
                                                @Override
                                                public void onCancelLink() {
                                                    // Cancelling asks the room server to return this
                                                    // user to role 1.
                                                    Zhiboxy.getInstance(LiveDetailHandler.this.context.appContext).changeRole(1);
                                                }
                                            });
                                            context.selectResponseModeDialog.show();
                                        }
                                        break;
                                    case 132://视频连麦
                                        if(changeRoleMember.getId() == context.appContext.userInfo.accountId){
                                            context.tv_switchVideoAndAudio.setText(R.string.switchToAudio);
                                            if(context.roleType == 2){//如果之前是语音连麦则打开摄像头
                                                // Going from audio to video link mic always enables
                                                // camera 0, whatever camera was used before.
                                                ILiveRoomManager.getInstance().enableCamera(0,true);
                                                context.ll_switchCamera.setVisibility(View.VISIBLE);
                                                context.isSomeoneVideoLikingMic = true;
                                                context.updateVideoViewState();
                                            }else if(context.roleType == 131){//如果之前是等待发言状态则上麦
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
                                            // As in the audio case, the previous roleType must
                                            // still be in place while the branches above run.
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
                        case 811: {//房间状态切换
                            int roomState = msg.arg1;
                            context.currentRoomState = roomState;
                            // Any room state other than 2 or 5 resets to the prepare view and
                            // disables hands-up. States 2 and 5 re-enable the whiteboard and
                            // restore the current WB or PPT page.
                            if(roomState != 2 && roomState != 5){
                                context.btn_raiseHands.disableHandsUp();
                                context.btn_raiseHands.setTintEnable(false);
                                if(context.guideLayout != null && context.guideLayout.getVisibility() == View.VISIBLE){
                                    context.guideLayout.setVisibility(View.GONE);
                                }

                                switchToPrepareState();
                                context.updateTeacherState();

                            }else{
                                context.whiteBoardView.setEnable(true);
                                if (context.currentShowType == 1) {
                                    context.checkShowGuideView();
                                }
                                if(!context.isLandScape){
                                    context.btn_fullScreen.setVisibility(View.VISIBLE);
                                }
                                updateMicStateUI();
                                if(context.whiteBoardView.isPPT()){
                                    // A PPT that has not finished downloading shows the progress
                                    // layout instead of the page.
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
                        case 816: {//房间即将结束 倒計時msg.obj --> second
                            final long second = (long) msg.obj;
                            // Only one end-of-class timer is kept pending. A newer countdown or
                            // extension replaces the older one.
                            removeMessages(10011);
                            sendEmptyMessageDelayed(10011, 1000 * second);
                            // Whole minutes are shown when at least one remains; otherwise the
                            // seconds. For example, second = 150 reads "2分钟" (the 30 s remainder
                            // is dropped), and second = 45 reads "45秒".
                            sendSystemMsg("课堂将在"+( (second/60)>0?((second/60)+"分钟"):((second%60)+"秒"))+"后结束！");
                            break;
                        }
                        case 817: {
                            Intent userExitIntent = new Intent();
                            userExitIntent.putExtra("tips", "您已在其他客户端进入");
                            // Every forced exit returns result 80000 with a "tips" text and
                            // finishes through clearAndFinish.
                            context.setResult(80000, userExitIntent);
                            context.clearAndFinish();
                            break;
                        }
                        case 819://初始化白板显示内容
                            AppLog.d("QUERY_NOTATION_DATA",""+System.currentTimeMillis());
                            if(msg.obj != null){
                                context.whiteBoardView.addPaths((List) msg.obj);
                            }
                            break;
                        case 820://文件下载成功
                            context.dwnProgressLayout.setVisibility(View.GONE);
                            if (msg.arg1 == 1) {
                                context.switchToWB(msg.arg2);
                            }
                            break;
                        case 821://切换到PPT
                            if (msg.arg1 == 1) {
                                context.switchToPPT((long) msg.obj, msg.arg2);
                            }
                            break;
                        case 824: {
                            Intent forceDownintent = new Intent();
                            forceDownintent.putExtra("tips", "您已被老师踢出课堂");
                            context.setResult(80000, forceDownintent);
                            context.clearAndFinish();
                            break;
                        }
                        case 825: {//文件需要下载的通知
                            JSONObject notifyFileDownLoadObject = (JSONObject) msg.obj;
                            PPTFile pptFile = new PPTFile();
                            pptFile.setId(notifyFileDownLoadObject.getLong("id"));
                            pptFile.setFileSize(notifyFileDownLoadObject.getLong("size"));
                            pptFile.setName(notifyFileDownLoadObject.getString("name"));
                            pptFile.setMd5(notifyFileDownLoadObject.getString("md5"));
                            pptFile.setOwnerId(notifyFileDownLoadObject.getString("owner_id"));
                            context.addDown(pptFile,false);
                            break;
                        }
                        case 828: {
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
                                // Screen share is cleared first and set again only in the
                                // screen-share branch, so a present message without screen share
                                // turns it off.
                                context.isHostsScreenShareOpen = false;
                                if (isScreenShare == 1) {
                                    int wb_page = present.getInt("wb_page");
                                    if (wb_page > 0) {
                                        context.switchToWB(wb_page);
                                    }
                                    long ppt_idx = present.getLong("ppt_idx");
                                    int ppt_page = present.getInt("ppt_page");
                                    // When both pages are positive, the PPT switch runs after the
                                    // WB switch, so the PPT page is the one left shown.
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
                                // History and pending downloads are queried once per activity, on
                                // the first non-null present message.
                                if(context.needQueryHistoryAndFile){
                                    //查询历史记录和需要下载的文件
                                    Zhiboxy.getInstance(context.appContext).queryShapes();
                                    Zhiboxy.getInstance(context.appContext).queryDwnfiles();
                                    context.needQueryHistoryAndFile = false;
                                }
                            }
                            break;
                        }
                        case 831: {
                            long time = (long) msg.obj;
                            removeMessages(10011);
                            // The delay is in seconds. For example, time = 600 moves the end to 10
                            // minutes from now, and that clock time is shown as HH:mm:ss when arg1
                            // > 0.
                            sendEmptyMessageDelayed(10011, 1000 * time);
                            if (msg.arg1 > 0) {
                                SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
                                String classEndTime = df.format(System.currentTimeMillis() + time * 1000);
                                sendSystemMsg("课堂延时到" + classEndTime);

                            }
                            break;
                        }
                        case 835: {//根据pptId删除所有的批注
                            long deletePPTId = (long) msg.obj;
                            context.whiteBoardView.deleteAllPathsByPPTId(deletePPTId);
                            break;
                        }
                        case 837://TLS获取结果
                            if (msg.arg1 > 0) {
                                // The signature is stored and saved only when one is supplied. An
                                // arg1 of 0 or below is shown as a loading error.
                                if(msg.obj != null){
                                    context.tencentSig = (TencentSig) msg.obj;
                                    SigUtils.saveSig(context.appContext,context.tencentSig);
                                }
                            } else {
                                context.tipsLoadingError("获取TLS失败\n错误码:" + msg.arg1);
                            }
                            break;
                        case 10003: {//主持人摄像头、媒体分享、屏幕分享状态变化
                            int enable = msg.arg2;
                            // arg1 picks the source: 0 camera, 1 media share, 2 screen share. arg2
                            // == 1 means on. Turning camera or media off also resets the camera
                            // position to 2 and un-hides the small video.
                            if (msg.arg1 == 0) {
                                if (enable == 1) {
                                    context.isHostsCameraOpen = true;
                                    context.currentCameraPosition = (Integer) msg.obj;
                                } else {
                                    context.isHostsCameraOpen = false;
                                    context.isSmallVideoHided = false;
                                    context.currentCameraPosition = 2;
                                }
                                context.updateVideoViewState();
                            } else if (msg.arg1 == 1) {
                                if (enable == 1) {
                                    context.isHostsShareMedia = true;
                                    context.currentCameraPosition = (Integer) msg.obj;
                                } else {
                                    context.isHostsShareMedia = false;
                                    context.isSmallVideoHided = false;
                                    context.currentCameraPosition = 2;
                                }
                                context.updateVideoViewState();
                            } else if (msg.arg1 == 2) {
                                if (enable == 1) {
                                    context.isHostsScreenShareOpen = true;
                                } else {
                                    context.isHostsScreenShareOpen = false;
                                    context.isSmallVideoHided = false;
                                }
                                context.updateVideoViewState();
                            }
                            // In full screen with the small video visible, the show-video button
                            // is hidden.
                            if (context.isVideoFullScreen && !context.isSmallVideoHided) {
                                context.btn_showVideo.setVisibility(View.INVISIBLE);
                            }
                            break;
                        }
                        case 10004://更新麦克状态
                            context.currentMicState = msg.arg1;
                            updateMicStateUI();
                            break;
                        case 10005://更新文字讨论状态
                            context.currentTextState = msg.arg1;
                            if(context.currentTextState != 1){
                                context.editMsgLayout.keepSilence("老师已禁止文字讨论");
                                // The edit layout is closed only while the gift layout is gone.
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
                        case 10006: {//更新下载进度
                            int progress = msg.arg1;
                            final long pptId = (long) msg.obj;
                            // A negative progress carries an error code. It is acted on only when
                            // the failing file is the PPT shown right now; for any other file the
                            // message is dropped and that file's error flag is left unset.
                            if(progress < 0){
                                if(context.whiteBoardView.isPPT() && context.whiteBoardView.getCurrentPPTId() == pptId){
                                    switch (progress){
                                        // These codes mark the file failed and show the
                                        // tap-to-retry text, with no toast.
                                        case -7:
                                        case -6:
                                        case -5:
                                        case -4:
                                        case -2:
                                            break;
                                        case -1:
                                            ToastUtils.makeTip(context, "PPT缓存创建失败，请检查存储空间和权限后重试", Toast.LENGTH_LONG);
                                        // -1 falls through into -3. It shows the cache-creation
                                        // toast, and the progress == -3 check stops the
                                        // write-failure toast from showing as well. Both codes
                                        // then go on to mark the file failed and offer a retry.
                                        case -3:
                                            if (progress == -3) {
                                                ToastUtils.makeTip(context, "PPT文件写入失败，请检查存储空间和权限后重试", Toast.LENGTH_LONG);
                                            }
                                            break;
                                        default:
                                            ToastUtils.makeTip(context, "PPT文件下载失败，错误码:" + progress, Toast.LENGTH_LONG);
                                            // Any negative code not listed above shows only the
                                            // generic toast and then leaves the whole dispatch
                                            // switch. The file is therefore not marked as failed,
                                            // and no retry listener is set.
                                            break dispatch;
                                    }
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
                                // Each positive progress is stored on the file and pushed to the
                                // download manager. At 100 the file is marked downloaded and opens
                                // at page arg2.
                                context.pptFiles.get(pptId).setDownloadPercent(progress);
                                context.fileDwnManager.updatePPTFiles(context.pptFiles);
                                if(progress == 100){
                                    context.updatePPTDwnStateDownloaded(context.pptFiles.get(pptId),pptPage);
                                }else{
                                    // Only the PPT currently shown updates the on-screen
                                    // percentage.
                                    if(context.whiteBoardView.isPPT() && context.whiteBoardView.getCurrentPPTId() == pptId){
                                        context.tv_progress.setText("正在下载 " + progress + "%");
                                        AppLog.d("正在下载1","正在下载 " + progress + "%");
                                    }
                                }
                            }
                            break;
                        }
                        case 10007: {//进入直播间之后需要下载的文件
                            LongSparseArray<PPTFile> needDwnPPTFiles = (LongSparseArray<PPTFile>) msg.obj;

                            for (int i = 0; i < needDwnPPTFiles.size(); i++) {
                                // Files found on entry are queued with false; a single new file
                                // (10008) is queued with true.
                                context.addDown(needDwnPPTFiles.valueAt(i),false);
                            }
                            break;
                        }
                        case 10008: {
                            PPTFile newPPTFile = (PPTFile) msg.obj;
                            context.addDown(newPPTFile,true);
                            break;
                        }
                        case 10009: {  //服务器断开，立即退出
                            Intent serverDisconnectIntent = new Intent();
                            serverDisconnectIntent.putExtra("tips", "直播服务器连接断开，请检查网络！");
                            context.setResult(80000, serverDisconnectIntent);
                            context.clearAndFinish();
                            break;
                        }
                        case 10011: {//直播结束
                            Intent roomFinishIntent = new Intent();
                            roomFinishIntent.putExtra("tips", "课堂已结束！");
                            context.setResult(80000, roomFinishIntent);
                            context.clearAndFinish();
                            break;
                        }
                        case 10012://登录直播服务器超时
                            context.tipsLoadingError("登录直播服务器超时，请退出后重试\n错误码:" + msg.arg1);
                            break;
                        case 10013: {//老师身份登录，退出
                            Intent teacherSignInIntent = new Intent();
                            teacherSignInIntent.putExtra("tips", "您的账号身份为“老师”,请到PC端登录“能力直播”客户端上课");
                            context.setResult(80000, teacherSignInIntent);
                            context.clearAndFinish();
                            break;
                        }
                        case 11000: {//更新语音连麦音量
                            int volume = ILiveSDK.getInstance().getAvAudioCtrl().getDynamicVolume();
                            AppLog.d("DynamicVolume", volume + "");
                            // Volume over 40 shows level 3, 16 to 40 shows level 2, and 15 or less
                            // shows level 1, with the video or voice icon chosen by roleType 132.
                            if(volume > 40){
                                context.img_linkMic.setImageResource(context.roleType == 132?R.drawable.live_video_now_3:R.drawable.live_voice_now_3);
                            }else if(volume > 15){
                                context.img_linkMic.setImageResource(context.roleType == 132?R.drawable.live_video_now_2:R.drawable.live_voice_now_2);
                            }else{
                                context.img_linkMic.setImageResource(context.roleType == 132?R.drawable.live_video_now_1:R.drawable.live_voice_now_1);
                            }
                            // Reposts itself every 200 ms, so polling continues until a pending
                            // 11000 is removed.
                            sendEmptyMessageDelayed(11000, 200);
                            break;
                        }
                        case 11001: {//更新语音连麦时间
                            context.linkMicTime ++;
                            int minute = context.linkMicTime /60;
                            int second = context.linkMicTime %60;
                            // Formats the elapsed seconds as mm:ss with zero padding; for example,
                            // 125 gives "02:05". Minutes are not capped, so 6000 gives "100:00".
                            String formatLinkTime = (minute>9?minute:("0"+minute))+":"+(second>9?second:("0"+second));
                            AppLog.d("formatLinkTime",formatLinkTime);
                            context.tv_linkMic_time.setText(formatLinkTime);
                            // Ticks once a second by reposting itself until the pending 11001 is
                            // removed.
                            sendEmptyMessageDelayed(11001,1000);
                            break;
                        }
                        case 11002:   //音视频房间已经创建好啦,可以进行登入音视频房间
                            context.isAVRoomCreated = true;
                            // The AV room is joined only after the Tencent login has succeeded,
                            // and only once: a join that has succeeded or is still running is not
                            // repeated. Without a login, one is started unless it is already
                            // running. isAVRoomCreated records that the room is ready for whoever
                            // acts next.
                            if(context.isLoginTencentSuccess && !context.isJoinInAVRoomSuccess && !context.isJoiningAVRoom){
                                context.joinAVRoom();
                            }else if(!context.isLoginTencentSuccess && !context.isLoggingInTencent){
                                context.loginToTencent();
                            }
                            break;
                        case 12001: {//收到礼物消息
                            Message giftMessage = (Message) msg.obj;
                            // A gift message with an empty title gets the default gift text and a
                            // gift filled in by GiftUtil.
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
                            // clearTiming runs only when the gift queue is first created.
                            if (context.giftMessages == null) {
                                context.giftMessages = new ArrayList<>();
                                context.clearTiming();
                            }
                            context.giftMessages.add(giftMessage);
                            // At most two gift views are shown at a time in the container for the
                            // current orientation. Further gifts wait in giftMessages.
                            if (!context.isLandScape && context.llgiftcontent.getChildCount() < 2) {
                                AppLog.d("showView竖屏----", "context.showGift()");
                                context.showGift();
                            } else if (context.isLandScape && context.fullScreenGiftcontent.getChildCount() < 2) {
                                AppLog.d("showView横屏----", "context.showGift()");
                                context.showGift();
                            }
                            break;
                        }
                        case 80001:
                            context.coverParentLayout.setVisibility(View.GONE);
                            context.tv_teacherState.setVisibility(View.INVISIBLE);
                            break;
                        case 80002:
                            // The guide flag is stored as false before the guide view is shown.
                            SpUtils.getInstance(context).put("showLiveGuide", false);
                            context.showGuideView();
                            break;
                        case 80003:
                            if(context.liveMessageAdapter != null){
                                context.notifyChatRecyclerView();
                            }
                            break;
                        case 80004:
                            context.fixVideoRotation();
                            break;
                        case 80005:
                            context.btn_raiseHands.setCanClick(true);
                            break;
                        case 80006: {//获取余额
                            DialogUtils.dismissLoading();
                            // The loading dialog is closed first. A failure toasts only when isTip
                            // is set.
                            Bundle bundle = msg.getData();
                            boolean success = bundle.getBoolean("success");
                            if (success) {
                                context.updateBalance();
                            } else if (bundle.getBoolean("isTip")) {
                                ToastUtils.makeTip(context.appContext, "获取余额失败", Toast.LENGTH_LONG);
                            }
                            break;
                        }
                        case 80007: {//礼物赠送成功
                            DialogUtils.dismissLoading();
                            Gift gift = (Gift) msg.obj;

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
                            String sendGiftTime = simpleDateFormat.format(System.currentTimeMillis());

                            Zhiboxy.getInstance(context.appContext).sendGift(gift.id,gift.num);
                            // The sender name falls back to username when screenName is empty.
                            Message sendMessage = new Message(TextUtils.isEmpty(context.appContext.userInfo.screenName)?context.appContext.userInfo.username:context.appContext.userInfo.screenName,
                                    context.getString(R.string.msg_gift),gift,sendGiftTime,context.appContext.userInfo.username,
                                    context.appContext.userInfo.accountId,context.idcInfo.sex, 4);
                            // The user's own sent gift is posted as 12001, so it shows in chat and
                            // in the gift area the same way as a received gift.
                            android.os.Message messageMsg = android.os.Message.obtain();
                            messageMsg.what = 12001;
                            messageMsg.obj = sendMessage;
                            context.liveDetailHandler.sendMessage(messageMsg);
                            if(context.isLandScape){
                                ToastUtils.makeTip(context.appContext, "赠送成功", Toast.LENGTH_LONG);
                            }
                            break;
                        }
                        case 80008: {//礼物赠送失败
                            DialogUtils.dismissLoading();
                            String fail = (String) msg.obj;
                            ToastUtils.makeText(context.appContext,TextUtils.isEmpty(fail)?"赠送礼物失败":fail,Toast.LENGTH_LONG);
                            break;
                        }
                        case 80010://老师是否可以被打赏
                            context.canReward = (Boolean) msg.obj;
                            context.updateSendGiftUI();
                            break;
                        case 100010://在线人数变化
                            // A positive arg1 sets the online count outright. Otherwise arg2 is
                            // added as a change; for example, 30 with arg2 = -1 gives 29.
                            if (msg.arg1 > 0) {
                                context.studentCount = msg.arg1;
                            } else {
                                if (msg.arg2 < 0) {
                                    // A back admin leaving is removed from specialMembers and ends
                                    // the case early, so the online count and its text stay
                                    // unchanged.
                                    if (context.isBackAdmin((Integer) msg.obj)) {
                                        context.specialMembers.remove(context.specialMembers.indexOf(msg.obj));
                                        break;
                                    }
                                    if (context.specialMembers != null && context.specialMembers.contains(msg.obj)) {
                                        context.specialMembers.remove(context.specialMembers.indexOf(msg.obj));
                                    }
                                }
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
            // Any mic state other than 1 disables hands-up and, when the user is not already role
            // 1, asks the room server to put them back in role 1.
            if(context.currentMicState != 1){
                context.btn_raiseHands.disableHandsUp();
                context.btn_raiseHands.setTintEnable(false);
                if(context.roleType != 1){
                    Zhiboxy.getInstance(context.appContext).changeRole(1);
                }
            }else{
                context.btn_raiseHands.cancelHandsUp();
                context.btn_raiseHands.setTintEnable(true);
            }
        }

        /**
         * System text is posted as a 807 message from id 0, so it goes through the same chat path
         * as other users' messages.
         */
        private void sendSystemMsg(String content){
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
            String currentTime = sdf.format(System.currentTimeMillis());
            Message message = new Message("系统消息",content,currentTime,"system",0, context.idcInfo.sex,0);
            final android.os.Message messageMsg = android.os.Message.obtain();
            messageMsg.what = 807;
            messageMsg.obj = message;
            sendMessage(messageMsg);
        }

        /**
         * Clears all host sharing flags, disables the whiteboard under the prepare background,
         * hides the download, video and full-screen controls, and removes the doc padding before
         * showing only the doc.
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
