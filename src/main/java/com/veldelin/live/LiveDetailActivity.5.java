package com.veldelin.live;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.jni.Zhiboxy;
import com.veldelin.live.tencent.sdk.presenters.viewinface.GuideLayout;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LiveStateListener;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LoginResultListener;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 直播
 */
public class LiveDetailActivity extends BaseActivity implements View.OnClickListener,LiveStateListener
        ,ILiveCameraListener,View.OnTouchListener,LoginResultListener {

    private int currentCameraPosition;
    private int smallVideoIndex = 1;
    private int currentShowType = 1;//1,显示视频和白板，2，只显示白板，3，只显示视频
    private boolean isSmallVideoHided;
    private boolean isSmallVideoOnLeft;
    private boolean isVideoOnLeft;
    private boolean isVideoFullScreen;
    private boolean isUserWantVideoFullScreen;
    private boolean isSomeoneVideoLikingMic;
    private boolean isTeacherInRoom;
    private boolean isHostsScreenShareOpen;
    private boolean isHostsCameraOpen;
    private boolean isHostsShareMedia;

    private boolean isLandScape = false;

    private LiveDetailHandler liveDetailHandler;
    private int linkMicTime;
    private RelativeLayout videoLayout;
    private AVRootView view_video;
    private ProgressBar dwnProgressbar;
    private TextView tv_progress;
    private RelativeLayout docLayout;
    private WhiteBoardView whiteBoardView;
    private RecyclerView recyclerView_chat;
    private LinearLayout dwnProgressLayout;
    private RelativeLayout layout_linkMic;
    private TextView tv_linkMic_time;
    private RelativeLayout coverParentLayout;
    private LinearLayout noDataLayout;
    private RelativeLayout loadingLayout;
    private GiftLayout giftLayout;
    private EditMsgLayout editMsgLayout;

    private int currentRoomState = 4;

    private FrameLayout mainLayout;
    private int currentLinkingMicAudienceId;
    private RelativeLayout fullScreenMessageParentLayout;

    private ImageButton btn_showVideo;
    private TextView tv_someone_linkingMic;
    private TextView tv_teacherState;
    private RelativeLayout controlLayout;
    private ImageButton btn_fullScreen;
    private LinearLayout layout_ctrl;
    private ImageView img_linkMic;
    private LinearLayout ll_switchCamera;

    private int screenWidth,screenHeight,maxHeight;
    private GuideLayout guideLayout;
    private LongSparseArray<PPTFile> pptFiles;



    private void setPortraitLayout(RelativeLayout layoutView){
        // setLayoutParams is called again after width and height change, so the new size is
        // applied as well as the gravity.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutView.getLayoutParams();
        layoutParams.gravity = Gravity.TOP;
        layoutView.setLayoutParams(layoutParams);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = maxHeight;
        layoutView.setLayoutParams(layoutParams);
    }

    public void onVideoSwipe(boolean isRight) {
        if(!isVideoFullScreen){
            if(isRight){
                if(isVideoOnLeft){//视频大窗在左边，向右滑，变成视频在右边
                    // setVideoViewToRight has already moved the view, so the animation starts one
                    // offset to the left and slides into the new place.
                    final TranslateAnimation translateAnimation = new TranslateAnimation(-getVideoAndScreenOffset(),0,0,0);
                    translateAnimation.setDuration(300);
                    setVideoViewToRight();
                    view_video.startAnimation(translateAnimation);
                    isVideoOnLeft = false;
                }else{//视频在右边，向右滑，隐藏视频
                    // The view keeps its layout while the animation slides it out by its full
                    // small-screen width. It is hidden only when the animation ends.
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
                if(!isVideoOnLeft){//视频大窗在右边，向左滑，变成大窗在左边
                    // The view is moved to the left first, and the animation then starts from the
                    // old offset.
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
        if(isVideoFullScreen){//视频全屏，视频右边小窗
            // In landscape the horizontal extent is screenHeight. The slide is split into 80 steps
            // of totalMoveDistance/80 pixels each, plus one extra step when there is a remainder.
            // For example, 1080-355=725 gives 9px steps, remainder 5 and 81 steps.
            int totalMoveDistance = (isLandScape?screenHeight:screenWidth) - videoView.getPosWidth();
            int oneTimeMovePixel = totalMoveDistance/80;
            boolean needIncrease = totalMoveDistance % 80 > 0;
            int moveTimes = 80 + (needIncrease?1:0);
            if(isRight){
                if(isSmallVideoOnLeft){
                    // Moving the small video right brings the full-screen messages back. The
                    // fullscreen button and teacher state return only in portrait video-only mode,
                    // and the teacher state only if the cover is visible.
                    fullScreenMessageParentLayout.setVisibility(View.VISIBLE);
                    setSmallVideoToRight(videoView, needIncrease, 0, moveTimes, oneTimeMovePixel, totalMoveDistance);
                    isSmallVideoOnLeft = false;
                    if(!isLandScape && currentShowType == 3){
                        btn_fullScreen.setVisibility(View.VISIBLE);
                        if(coverParentLayout.getVisibility() == View.VISIBLE){
                            tv_teacherState.setVisibility(View.VISIBLE);
                        }
                    }
                }else{//隐藏
                    // Hiding moves the view by its own width in 30 steps, starting from the right
                    // edge. For example, width 365 gives 12px steps, remainder 5 and 31 steps, so
                    // 30*12+5=365 and the view ends just past the edge.
                    moveTimes = 30 + (videoView.getPosWidth()%30>0?1:0);
                    oneTimeMovePixel = videoView.getPosWidth()/30;
                    needIncrease = videoView.getPosWidth()%30>0;
                    hideSmallVideoFromScreen(videoView, needIncrease, 0, moveTimes, oneTimeMovePixel, videoView.getPosWidth());
                    isSmallVideoHided = true;
                    btn_showVideo.setVisibility(View.VISIBLE);
                }
            }else if(!isSmallVideoOnLeft){
                setSmallVideoToLeft(videoView, needIncrease, 0, moveTimes,oneTimeMovePixel);
                // Once the small video sits on the left, these overlays are hidden.
                btn_fullScreen.setVisibility(View.INVISIBLE);
                tv_teacherState.setVisibility(View.INVISIBLE);
                fullScreenMessageParentLayout.setVisibility(View.INVISIBLE);
                isSmallVideoOnLeft = true;
            }
        }
    }

    /**
     * Moves the small video to the left edge step by step. i counts the steps already done.
     */
    private void setSmallVideoToLeft(final AVVideoView videoView, final boolean needIncrease, final int i, final int moveTimes,final int oneTimeMovePixel){
        if(i == moveTimes){
            return;
        }
        final int next = i + 1;
        int posLeft;
        if(needIncrease){
            // With a remainder, the last two steps snap posLeft to 0 so the view always ends flush
            // left whatever the rounding.
            if(next < moveTimes - 1){
                posLeft = videoView.getPosLeft() - oneTimeMovePixel;
            }else{
                posLeft = 0;
            }
        }else{
            posLeft = videoView.getPosLeft() - oneTimeMovePixel;
        }
        final int temp = posLeft;
        // Each step is posted 3 ms after the previous one, and each step queues the next. The
        // animation stops when next reaches moveTimes.
        liveDetailHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setPosLeft(temp);
                videoView.autoLayout();
                setSmallVideoToLeft(videoView, needIncrease, next,moveTimes,oneTimeMovePixel);
            }
        }, 3);
    }

    /**
     * Moves the small video back to the right edge. It mirrors setSmallVideoToLeft but spreads the
     * remainder into its final step.
     */
    private void setSmallVideoToRight(final AVVideoView videoView, final boolean needIncrease, final int i, final int moveTimes,final int oneTimeMovePixel,final int totalMoveDistance){
        if(i == moveTimes){
            return;
        }
        int posLeft;
        if(needIncrease){
            if(i < moveTimes - 1){
                posLeft = videoView.getPosLeft() + oneTimeMovePixel;
            }else{
                // The final step adds only the remainder. For example, 80*9+5=725 lands exactly on
                // the right edge.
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

    /**
     * Slides the small video off the right edge. It stops once i reaches moveTimes.
     */
    private void hideSmallVideoFromScreen(final AVVideoView videoView,final boolean needIncrease,final int i,final int moveTimes,final int oneTimeMovePixel,final int totalMoveDistance){
        AppLog.d("hideSmallVideoFromScreen","i = " + i + ",moveTimes = " + moveTimes);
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
        AVVideoView videoView = view_video.getViewByIndex(smallVideoIndex);
        // The small video is put back flush against the right edge in one step, without animating.
        videoView.setPosLeft((isLandScape?screenHeight:screenWidth) - videoView.getPosWidth());
        videoView.autoLayout();
        isSmallVideoHided = false;
        btn_showVideo.setVisibility(View.INVISIBLE);
    }

    private int getVideoWidthWhenSmallScreen(){
        return isLandScape? getResources().getDimensionPixelOffset(R.dimen.dp340):getResources().getDimensionPixelOffset(R.dimen.dp260);
    }

    private void switchToPPT(final long pptId,int pageId){
        whiteBoardView.setIsPPT(true);
        whiteBoardView.setCurrentPPTId(pptId);
        setPPTPageId(pptId, pageId);
    }

    private void setPPTPageId(long pptId, int pageId){
        whiteBoardView.setCurrentPageId(pageId);
        if(isPPTDownloaded(pptId)){//下载完毕，直接解码
            tv_progress.setOnClickListener(null);
            String dwnInfo = SpUtils.getInstance(appContext).get(pptId + "", "");
            if (!TextUtils.isEmpty(dwnInfo)) {
                // The folder name is the part before the first underscore of the stored value.
                // Page files are named with 1-based page ids.
                String pptMD5 = dwnInfo.split("_")[0];
                String fileName = Zhiboxy.PPT_SAVE_DIR + pptMD5 +"/" + pptId + "_" + pageId + ".jpeg";
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileName,options );
                float scale = 1;
                // screenHeight is used as the width bound because the document is fitted to the
                // long side of the screen. For example, a 3840x1080 page is wider than 16:9, so
                // with screenHeight 1920 the scale is 0.5.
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
                // inSampleSize is the integer part of 1/scale, and BitmapFactory rounds it down to
                // a power of two. For example, scale 0.5 gives 2 and scale 0.6 gives 1, which
                // means no downsampling. After this decode, outWidth and outHeight hold the
                // sampled size, which is what the whiteboard receives.
                options.inSampleSize= (int) (1/scale);
                Bitmap bitmap = BitmapFactory.decodeFile(fileName,options);
                whiteBoardView.setCurrentPPTHeight(options.outHeight);
                whiteBoardView.setCurrentPPTWidth(options.outWidth);
                ApiUtils.setBackground(whiteBoardView, bitmap);
                whiteBoardView.isCurrentPPTLoadOver = true;
                setPPT();
            }
        }else{//未下载，开始下载
            whiteBoardView.isCurrentPPTLoadOver = false;
            whiteBoardView.setBackgroundResource(R.color.bac_whiteboard_default);
            // The retry prompt appears only when a download for this PPT has already failed.
            // Otherwise a fresh download is started.
            if(pptFiles != null && pptFiles.get(pptId) != null && pptFiles.get(pptId).isError() ){//下载失败，提示下载失败
                docLayout.setPadding(0, 0, 0, 0);
                // The progress row is made visible only while currentRoomState is 2.
                if(currentRoomState == 2){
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
                loadingPPT(pptId);
            }
        }
    }

    private void retryDwnFile(long pptId) {
        tv_progress.setOnClickListener(null);
        // The progress text is reset only when the retried PPT is the one currently on the
        // whiteboard.
        if(whiteBoardView.isPPT() && whiteBoardView.getCurrentPPTId() == pptId){//显示下载中
            tv_progress.setText("正在下载 0%");
            AppLog.d("正在下载4","正在下载 0%");
            dwnProgressbar.setVisibility(View.VISIBLE);
        }
        // Retrying clears the error flag and starts again from server index 0. This method is only
        // reached from the listener set when pptFiles holds a failed entry for pptId.
        pptFiles.get(pptId).setError(false);
        pptFiles.get(pptId).setCurrentUseServerIndex(0);
        addDown(pptFiles.get(pptId),true);
    }

    /**
     * The stored value is "md5_pageCount", keyed by the PPT id as a string. An empty value, a
     * malformed value or a page count of 0 or less all give false.
     */
    public boolean isPPTDownloaded(long pptId){
        boolean result = false;
        try {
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

    /**
     * All pages pptId_1 to pptId_page.jpeg must be present under the MD5 folder. A single missing
     * page marks the whole deck as not downloaded. A null listing ends up in the catch, which also
     * returns false.
     */
    private boolean checkPPTFileDownloaded(long pptId, String pptMD5,int page) {
        boolean result = false;
        try {
            File pptFatherFile = new File(Zhiboxy.PPT_SAVE_DIR + pptMD5 +"/");
            if (pptFatherFile.exists()) {
                List<String> files = Arrays.asList(pptFatherFile.list());
                result = true;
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
        whiteBoardView.setIsPPT(false);
        whiteBoardView.setCurrentPageId(pageId);
        whiteBoardView.setBackgroundResource(R.color.white_color);//默认背景色
        if(isLandScape){
            setLandScapeLayout(docLayout);
        }else{
            setPortraitLayout(docLayout);
        }
        // The whiteboard uses no padding. The failed-download view also resets it to zero.
        docLayout.setPadding(0,0,0,0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The emoticon panel and soft keyboard are closed when the activity stops.
        editMsgLayout.hideEmoticonLayout();
        UIUtils.hideSoftInput(appContext, editMsgLayout.et_message);
    }

    private void switchUIToOnlyShowVideo() {
        // Choosing a single-view mode clears any earlier request for full-screen video.
        isUserWantVideoFullScreen = false;
        videoLayout.setVisibility(View.VISIBLE);
        visibleView_Video();
        setVideoFullScreen(false);
        // Each bringChildToFront call puts its view on top, so the last call wins. The loading
        // layout always ends up topmost, with the guide just beneath it.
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
        currentShowType = 3;
    }

    private void switchUIToOnlyShowDoc(){
        isUserWantVideoFullScreen = false;
        videoLayout.setVisibility(View.INVISIBLE);
        btn_showVideo.setVisibility(View.INVISIBLE);
        // The video layout is raised only after being made invisible. This keeps the z-order the
        // same as in the other modes.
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
        currentShowType = 2;
    }

    private void switchUIToShowAll() {
        videoLayout.setVisibility(View.VISIBLE);
        visibleView_Video();
        if(isUserWantVideoFullScreen){
            setVideoFullScreen(false);
        }else{
            setVideoNormalScreen(false);
        }
        // When the video is full screen, the controls are drawn above it. Otherwise the video is
        // drawn above the controls.
        if(isVideoFullScreen){
            mainLayout.bringChildToFront(videoLayout);
            mainLayout.bringChildToFront(controlLayout);
        }else{
            mainLayout.bringChildToFront(controlLayout);
            mainLayout.bringChildToFront(videoLayout);
        }

        mainLayout.bringChildToFront(coverParentLayout);
        bringGiftLayoutToFront();
        checkShowGuideView();
        if(loadingLayout != null){
            mainLayout.bringChildToFront(loadingLayout);
        }
        currentShowType = 1;
    }

    private void checkShowGuideView() {
        // The guide appears only in portrait, with the video not full screen, the room in state 2
        // or 5, and loading finished. It is posted 200 ms later as message 80002.
        if(!isLandScape&& !isVideoFullScreen && (currentRoomState == 2 || currentRoomState == 5)
                && guideLayout != null && loadingLayout.getVisibility() == View.GONE){
            liveDetailHandler.sendEmptyMessageDelayed(80002,200);
        }
    }

    private void showGuideView() {
        guideLayout.setVisibility(View.VISIBLE);
        guideLayout.getGuideView().addHighLightView(view_video);
        mainLayout.bringChildToFront(guideLayout);
        guideLayout.setOnDismissListener(new GuideLayout.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The guide is removed and nulled once dismissed, so it is shown at most once. The
                // null checks elsewhere depend on this.
                mainLayout.removeView(guideLayout);
                guideLayout = null;
            }
        });
    }

    private void audienceLinkingMicEnd() {
        // An id of 0 means no audience member is on the mic.
        currentLinkingMicAudienceId = 0;
        tv_linkMic_time.setText(R.string.initial_time);
        tv_someone_linkingMic.setVisibility(View.GONE);
        isSomeoneVideoLikingMic = false;
        updateVideoViewState();
    }

    private void linkMicSuccess(boolean isVideoLinkMic) {
        layout_linkMic.setVisibility(View.VISIBLE);
        editMsgLayout.setVisibility(View.GONE);
        giftLayout.setVisibility(View.GONE);
        layout_ctrl.setVisibility(View.GONE);
        ll_switchCamera.setVisibility(isVideoLinkMic?View.VISIBLE:View.GONE);
        img_linkMic.setImageResource(isVideoLinkMic?R.drawable.live_video_now_1:R.drawable.live_voice_now_1);
        linkMicTime = 0;
        // linkMicTime counts from 0. Message 11001 is first sent after 1 s and 11000 after 200 ms,
        // and endLinkMic removes both.
        liveDetailHandler.sendEmptyMessageDelayed(11001,1000);
        liveDetailHandler.sendEmptyMessageDelayed(11000,200);
    }

    private void endLinkMic(){
        layout_linkMic.setVisibility(View.GONE);
        editMsgLayout.setVisibility(View.GONE);
        giftLayout.setVisibility(View.GONE);
        // On API 21 and above, the chat list and the empty view are anchored above layout_ctrl
        // again.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noDataLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE,R.id.layout_ctrl);
            RelativeLayout.LayoutParams recyclerViewLayoutParams = (RelativeLayout.LayoutParams) recyclerView_chat.getLayoutParams();
            recyclerViewLayoutParams.addRule(RelativeLayout.ABOVE,R.id.layout_ctrl);
        }
        layout_ctrl.setVisibility(View.VISIBLE);
        // Both messages queued by linkMicSuccess are dropped so that none is handled after the
        // link ends.
        liveDetailHandler.removeMessages(11000);
        liveDetailHandler.removeMessages(11001);
    }

    private void someoneLinkingMic(boolean isVideoLinkingMic, int taskViewerId,String changeRoleMemberName) {
        isSomeoneVideoLikingMic = isVideoLinkingMic;
        currentLinkingMicAudienceId = taskViewerId;
        tv_someone_linkingMic.setText("“" + changeRoleMemberName + "”正在发言…");
        tv_someone_linkingMic.setVisibility(View.VISIBLE);
    }

    private void updateVideoViewState() {
        // Priority order: screen share first, then camera or shared media, then an audience video
        // link, and otherwise the document only. A camera position of 1 forces video only.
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

        updateTeacherState();
    }

    private void updateTeacherState() {
        if(isTeacherInRoom){
            // The text is cleared first, so a teacher in the room outside state 2, or with nothing
            // shared, shows no text.
            tv_teacherState.setText("");
            if(currentRoomState == 2){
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
}
