package com.veldelin.live;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.jni.Zhiboxy;
import com.veldelin.live.tencent.sdk.model.LiveMember;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LiveStateListener;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LoginResultListener;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.activity.PayActivity;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.MD5Util;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.view.SendGiftTintImageButton;
import com.bumptech.glide.Glide;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.umeng.socialize.UMShareAPI;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiveDetailActivity extends BaseActivity implements View.OnClickListener,
        LiveStateListener
                , ILiveCameraListener, View.OnTouchListener,LoginResultListener {
    //直播间ID
    private int roomId;
    //课程对应的老师ID
    private int currentTeacherId;
    /********************************** 礼物相关 **********************************/
    //要显示的礼物数据
    public List<Message> giftMessages;
    //缓存礼物View，可以复用
    private List<View> giftView;
    //控制每个礼物停留时间
    private Timer timer;
    private FrameLayout mainLayout;
    //横屏礼物界面
    private GiftFullScreenLayout giftFullScreenLayout;
    //竖屏礼物界面
    private GiftLayout giftLayout;
    private RelativeLayout coverParentLayout;
    private DialogUtils checkPermissionDialog;
    //显示礼物速率
    private int SHOW_GIFT_RATE;
    private TextView tv_teacherState;
    private RelativeLayout videoLayout;
    private TranslateAnimation inAnim;
    private TranslateAnimation outAnim;
    //送礼物控件
    private SendGiftTintImageButton btn_sendGift;
    //横屏送礼物控件
    private ImageButton show_gift_img;
    private ImageButton btn_fullScreen;
    private ImageButton btn_showVideo;
    //用户的视图显示方式是否是全屏
    private boolean isUserWantVideoFullScreen;
    //视频控制面板
    private RelativeLayout controlLayout;
    //标识当前显示模式
    private int currentShowType = 1;
    //视频根视图
    private AVRootView view_video;
    //小屏视频索引
    private int smallVideoIndex = 1;
    private boolean isLandScape = false;
    private boolean canReward;
    //老师是否在视频房间
    private boolean isTeacherInRoom;
    private boolean isSmallVideoOnLeft;
    //标识有人开了麦。互动视频开始
    private boolean isSomeoneVideoLikingMic;
    //判断视频是不是全屏
    private boolean isVideoFullScreen;
    //判断视频当前是否是显示在左边
    private boolean isVideoOnLeft;
    private BroadcastReceiver netStateReceiver;
    private SelectResponseModeDialog selectResponseModeDialog;
    //视频占据最大高度
    private int maxHeight;
    private int screenHeight;
    private int screenWidth;
    /**直播逻辑处理Handler*/
    private LiveDetailHandler liveDetailHandler;

    private static class LiveDetailHandler extends Handler {
        private WeakReference<LiveDetailActivity> mOuter;
        private LiveDetailActivity context;

        LiveDetailHandler(LiveDetailActivity activity) {
            mOuter = new WeakReference<>(activity);
            context = mOuter.get();
        }
    }

    private boolean isSmallVideoHided;
    private LinearLayout fullScreenGiftcontent;
    private LinearLayout llgiftcontent;
    /**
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
    private AnimLayoutAttachStateChangeListener attachStateChangeListener;

    /**
     * In show type 3 a click only toggles the cover. Otherwise it switches between full and normal
     * screen.
     */
    public void onVideoClick(){
        if(currentShowType==3){
            if(!isLandScape&&coverParentLayout.getVisibility()==View.VISIBLE){
                tv_teacherState.setVisibility(View.VISIBLE);
            }
            showOrHideCover();
        }else {
            if(isVideoFullScreen){//全屏变回普通
                if(!isLandScape){
                    btn_fullScreen.setVisibility(View.VISIBLE);
                    if(coverParentLayout.getVisibility()==View.VISIBLE){
                        tv_teacherState.setVisibility(View.VISIBLE);
                    }
                }
                setVideoNormalScreen(true);
                checkShowGuideView();
                // Video goes to the front first and the gift layouts after it, so gift controls
                // stay on top.
                mainLayout.bringChildToFront(videoLayout);
                bringGiftLayoutToFront();
                btn_showVideo.setVisibility(View.INVISIBLE);
            }else {//普通变全屏
                btn_fullScreen.setVisibility(View.INVISIBLE);
                tv_teacherState.setVisibility(View.INVISIBLE);
                setVideoFullScreen(true);
                mainLayout.bringChildToFront(controlLayout);
                bringGiftLayoutToFront();
                if(isSmallVideoHided){
                    btn_showVideo.setVisibility(View.VISIBLE);
                }else {
                    btn_showVideo.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Only a user click records the full-screen preference. Other callers change the layout
     * without touching it.
     */
    private void setVideoFullScreen(boolean userClick){
        enterVideoLayoutFullscreen();
        if(userClick){
            mainLayout.bringChildToFront(videoLayout);
            bringGiftLayoutToFront();
            isUserWantVideoFullScreen=true;
        }
    }

    /**
     * Called after any bringChildToFront on the video or controls, so the gift views stay above
     * them and keep receiving touches.
     */
    private void bringGiftLayoutToFront(){
        //礼物相关控件置于最前，用户交互的事件响应
        mainLayout.bringChildToFront(giftFullScreenLayout);
        mainLayout.bringChildToFront(show_gift_img);
    }

    private void setVideoNormalScreen(boolean userClick){
        exitVideoLayoutFullscreen();
        if(userClick){
            isUserWantVideoFullScreen=false;
        }
    }

    private void enterVideoLayoutFullscreen() {
        RelativeLayout.LayoutParams view_videoLayoutParams = (RelativeLayout.LayoutParams) view_video.getLayoutParams();
        view_videoLayoutParams.setMargins(0,0,0,0);
        // Landscape fills the parent; portrait is capped at maxHeight.
        int videoHeight = isLandScape?RelativeLayout.LayoutParams.MATCH_PARENT:maxHeight;
        view_videoLayoutParams.height=videoHeight;
        view_videoLayoutParams.width=isLandScape?RelativeLayout.LayoutParams.MATCH_PARENT:RelativeLayout.LayoutParams.MATCH_PARENT;
        view_video.setLayoutParams(view_videoLayoutParams);

        // Ten views are laid out: index 0 fills the area and the rest get a third of each side. In
        // portrait with maxHeight 600 and screenWidth 1080, the main view is 1080x600 and a small
        // one is 360x200. On the right it sits at left 720 and top 400.
        for(int i =0; i< 10; ++i) {
            AVVideoView videoView = view_video.getViewByIndex(i);
            // In landscape the height is read from screenWidth and the width from screenHeight.
            int h =  isLandScape?screenWidth:maxHeight;
            int w =  isLandScape?screenHeight:screenWidth;
            videoView.setPosHeight(i==0?h:(int)(h/3.0f));
            videoView.setPosWidth(i==0?w:(int)(w/3.0f));
            // Only the small view at smallVideoIndex is placed, and only while someone is on the
            // mic. When hidden, its left edge is set to w, just past the right edge, and the show
            // button is made visible.
            if(i == smallVideoIndex && isSomeoneVideoLikingMic) {
                if(isSmallVideoHided){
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
        view_video.layoutVideo(false);
        isVideoFullScreen=true;
    }

    private void exitVideoLayoutFullscreen() {
        RelativeLayout.LayoutParams view_videoLayoutParams = (RelativeLayout.LayoutParams) view_video.getLayoutParams();
        // Normal-screen height comes from a fixed dimension per orientation.
        int videoHeight =  isLandScape?getResources().getDimensionPixelOffset(R.dimen.dp190):getResources().getDimensionPixelOffset(R.dimen.dp146);
        view_videoLayoutParams.height= videoHeight;
        int width = getVideoWidthWhenSmallScreen();
        view_videoLayoutParams.width = width;
        // Same one-third rule as in full screen, but here the small view is placed whether or not
        // anyone is on the mic.
        for(int i =0; i< 10; ++i) {
            AVVideoView videoView = view_video.getViewByIndex(i);
            videoView.setPosHeight(i==0?videoHeight:(int)(videoHeight/3.0f));
            videoView.setPosWidth(i==0?width:(int)(width/3.0f));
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
        // The whole video block moves left or right only after its children are laid out.
        // isVideoFullScreen is cleared last, so it still reads true during the move.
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

    /**讲台数据存储*/
    private List<LiveMember> specialMembers;

    /**
     * Any entry with the same id is removed before the add, so each id appears once and the newest
     * is last. The list is created on first use.
     */
    private void addSpecialMember( LiveMember member) {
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

    /**
     * Returns the index of the first match, or -1 when there is none or the list is null.
     */
    private int isMemberExist( int memberId){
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

    /**
     * Needs both a matching id and a teacher role. Returns false before any member is added.
     */
    private boolean isTeacher(int uid) {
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
        if (specialMembers != null) {
            for (int i = 0; i < specialMembers.size(); i++) {
                if (specialMembers.get(i).getId()==uid && LiveProtocol.isBackAdmin(specialMembers.get(i).getRole())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * unregisterReceiver throws if the receiver was never registered, hence the catch. Cancelling
     * the timer stops the expiry task from touching views after destroy.
     */
    @Override
    protected void onDestroy() {
        AppLog.d("Zhiboxy-onDestroy",""+System.currentTimeMillis());
        super.onDestroy();
        //释放礼物占用的资源
        if(GiftUtil.getInstance().giftListData!=null){GiftUtil.getInstance().giftListData=null;}
        if(timer!=null) timer.cancel();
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
            case 100001:
                // Request 100001 checks two results and both must be granted; 100002 and 100003
                // check only the first. Each request code applies its own role value. On refusal,
                // the dialog lists the permissions matching that request.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // 成功
                    Zhiboxy.getInstance(appContext).changeRole(132);
                    if(selectResponseModeDialog!=null&&selectResponseModeDialog.isShowing()){
                        selectResponseModeDialog.dismiss();
                    }
                } else {
                    showPermissionDialog(true,true);
                }
                break;
            case 100002:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Zhiboxy.getInstance(appContext).changeRole(2);
                    if(selectResponseModeDialog!=null&&selectResponseModeDialog.isShowing()){
                        selectResponseModeDialog.dismiss();
                    }
                } else {
                    showPermissionDialog(false, true);
                }
                break;

            case 100003:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Zhiboxy.getInstance(appContext).changeRole(132);
                    if(selectResponseModeDialog!=null&&selectResponseModeDialog.isShowing()){
                        selectResponseModeDialog.dismiss();
                    }
                } else {
                    showPermissionDialog(true, false);
                }
                break;
        }
    }

    /**
     * Back key and outside touches are swallowed, so the settings button is the only way to close
     * the dialog.
     */
    private void showPermissionDialog(boolean isVideo,boolean isAudio){
        checkPermissionDialog = new DialogUtils(LiveDetailActivity.this, R.style.dialog_user);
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
        checkPermissionDialog.setDialog_text( "为了您正常使用发言功能,需要以下权限\n"+(isAudio?"\n录音权限":"")+(isVideo?"\n拍照权限":""));
        checkPermissionDialog.setCanceledOnTouchOutside(false);
        checkPermissionDialog.setOnOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "com.veldelin.ui.activity", null);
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
        // 3001 is the request code used by recharge(), and 4000 is the result that counts as a
        // successful top-up, after which the balance is fetched again. Every other result goes to
        // the share SDK.
        if (requestCode == 3001 && resultCode == 4000) {
            ToastUtils.makeTip(this, "充值成功！", Toast.LENGTH_SHORT);
            DialogUtils.loading(this);//显示加载框
            GiftUtil.getInstance().requesBalance(appContext,liveDetailHandler,true);
        }else {//分享回调
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Gift sending is enabled only while the teacher is in the room and canReward is set.
     * Landscape shows the icon and portrait enables the button. The disabled branch turns off both
     * forms whatever the orientation.
     */
    private void updateSendGiftUI() {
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

    /**
     * An empty price counts as 0, so the gift is free. Three gifts at "2.5" cost 7.5 and are sent
     * only if balance is at least 7.5. A non-numeric price makes parseDouble throw.
     */
    private void sendGifts(Gift gift) {
        int num = gift.num;
        double price = TextUtils.isEmpty(gift.price) ? 0 : Double.parseDouble(gift.price);
        double allcostmoney = num*price;
        if (allcostmoney > GiftUtil.getInstance().balance) {
            ToastUtils.makeText(this, "余额不足", Toast.LENGTH_SHORT);
            // In landscape the screen is switched to portrait before the pay screen opens.
            if (isLandScape) {
                setPortrait();
                recharge();
            } else {
                recharge();
            }
        } else {
            GiftUtil.getInstance().sendGifts(appContext,liveDetailHandler,gift,roomId,currentTeacherId);
        }
        AppLog.d("gifts", "----");
    }

    private void recharge() {
        Intent rechargeIntent = new Intent(this, PayActivity.class);
        rechargeIntent.putExtra("payGoodsType", 4);
        startActivityForResult(rechargeIntent, 3001);
    }

    private void updateBalance() {
        // Both layouts get the balance so either orientation shows the same value.
        giftLayout.balance.setText(GiftUtil.getInstance().balance + "");
        giftFullScreenLayout.fullScreen_balance.setText(GiftUtil.getInstance().balance + "");
    }

    /**
     * The caller must make sure giftMessages is not empty; get(0) throws on an empty list.
     */
    private void showGift() {
        //移除1个礼物数据
        Message giftData = giftMessages.get(0);
        giftMessages.remove(0);
        initGiftAnimData(giftData);
    }

    private void initGiftAnimData(final Message giftMsg) {
        //动画效果礼物View
        final View giftView = LayoutInflater.from(this).inflate(R.layout.item_gift_anim, null);
        LinearLayout.LayoutParams lp = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = getResources().getDimensionPixelOffset(org.chromium.content.R.style.ButtonCompatBorderlessOverlay);
        giftView.setLayoutParams(lp);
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
        // The time shown, in ms, is stored as the tag that calculateRemoveView reads to decide
        // expiry.
        giftsSender.setTag(System.currentTimeMillis());
        // The cached file name is the MD5 of gifUrl plus ".gif". If no such file exists, the same
        // URL is loaded from the network.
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
        giftView.startAnimation(inAnim);
    }

    /**
     * @param index     需要移除的视图的位置
     * @param landscape 是否是横屏
     */
    private void removeGiftView(final int index, final boolean landscape) {
        final View view;
        if (landscape) {
            view = fullScreenGiftcontent.getChildAt(index);
        } else {
            view = llgiftcontent.getChildAt(index);
        }
        outAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is removed by the index captured when the exit began. Then the next
                // queued message is shown, so the queue drains one gift per removal.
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
        if (giftView.size() <= 0) {
            //没有缓存的礼物View，重新加载一个新的
            view = LayoutInflater.from(this).inflate(R.layout.item_gift_anim, null);
            LinearLayout.LayoutParams lp = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = getResources().getDimensionPixelOffset(org.chromium.content.R.style.ButtonCompatBorderlessOverlay);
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
            giftView.remove(view);
        }
        return view;
    }


    /**
     * The task first runs at once and then every SHOW_GIFT_RATE ms on the Timer's own thread, not
     * the UI thread. It checks the portrait container before the landscape one.
     */
    private void clearTiming() {
        TimerTask task = new TimerTask() {
            public void run() {
                //竖屏设置
                calculateRemoveView(llgiftcontent.getChildCount(), false);
                //横屏显示
                calculateRemoveView(fullScreenGiftcontent.getChildCount(), true);
            }
        };
        timer = new Timer();
        timer.schedule(task, 0, SHOW_GIFT_RATE);
    }

    /**
     * A gift view expires once it has been shown for SHOW_GIFT_RATE ms. With a rate of 3000, a tag
     * of 10000 and now at 13000, it is removed. The tag must be the Long set in initGiftAnimData.
     */
    private void calculateRemoveView(int childcount,boolean landscape){
        for (int i = 0; i < childcount; i++) {
            View childAt;
            if (landscape) {
                childAt = fullScreenGiftcontent.getChildAt(i);
            } else {
                childAt = llgiftcontent.getChildAt(i);
            }
            TextView giftsSender = (TextView) childAt.findViewById(R.id.giftsSender);
            long nowtime = System.currentTimeMillis();
            long upTime = (Long) giftsSender.getTag();
            if (nowtime - upTime >= SHOW_GIFT_RATE) {
                //移除该View
                removeGiftView(i, landscape);
                // At most one view per container starts its exit per tick, so gifts leave one at a
                // time.
                break;
            }
        }
    }

}
