package com.veldelin.live;

import android.content.pm.ActivityInfo;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.jni.Zhiboxy;
import com.veldelin.live.tencent.sdk.presenters.LiveHelper;
import com.veldelin.live.tencent.sdk.presenters.LoginHelper;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LiveStateListener;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LoginResultListener;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SendGiftTintImageButton;
import com.im.utils.SpUtils;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.impl.ILVBRoom;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;

public class LiveDetailActivity extends BaseActivity implements View.OnClickListener,
		LiveStateListener, ILiveCameraListener, View.OnTouchListener,LoginResultListener {
	private FrameLayout mainLayout;
	private RecyclerView recyclerView_chat;
	private RecyclerView recyclerView_chat_fullScreen;
	private View listAndEditLayout;
	private LinearLayout layout_ctrl;
	private RelativeLayout layout_linkMic,fullScreenMessageLayout;
	private ImageButton show_gift_img, btn_back,  btn_more,btn_fullScreen,btn_showVideo;
	private SendGiftTintImageButton btn_sendGift;
	private GiftLayout giftLayout;
	private GiftFullScreenLayout giftFullScreenLayout;
	private AVRootView view_video;
	private WhiteBoardView whiteBoardView;
	private LinearLayout fullScreenGiftcontent;
	private EditMsgLayout editMsgLayout;
	private TextView tv_progress,tv_teacherState;
	private int roleType;
	private LiveHelper mLiveHelper;
	private LoginHelper mLoginHelper;
	private LiveDetailHandler liveDetailHandler;
	private int currentShowType = 1;
	private ProgressBar dwnProgressbar;
	private LinearLayout dwnProgressLayout;

	private int maxHeight;
	private int screenHeight;
	private int screenWidth;
	private boolean isLandScape = false;
	/**
	 * Starts at 4; only state 2 enables PPT padding and the progress layout.
	 */
	private int currentRoomState=4;
	private boolean isSmallVideoOnLeft;//小视频在左侧
	private boolean isVideoFullScreen;//当前视频——大视频
	private boolean isTeacherInRoom;//老师是否在房间
	/**
	 * The last orientation requested by setPortrait or setLandScape; fixVideoRotation reads it.
	 */
	private int mOrientation;
	private boolean canReward;
	/**
	 * Time of the last exit tip, used by the 2000 ms double-press check.
	 */
	private long exitLiveTime;
	/**
	 * Set by clearAndFinish; camera callbacks check it before changing the video.
	 */
	private boolean isFinishing;
	/**
	 * Keyed by PPT id; read for download percent while loading.
	 */
	private LongSparseArray<PPTFile> pptFiles;
	private LiveMessageAdapter liveMessageAdapter,fullScreenLiveMessageAdapter;
	private RelativeLayout docLayout, controlLayout,
			videoLayout, coverLayout, coverParentLayout;
	private LinearLayout noDataLayout,textLayout;
	private void showOrHideEditLayout(boolean isShow) {
		// Does nothing while layout_linkMic is visible. The edit box and the control bar are never
		// visible together.
		if (layout_linkMic.getVisibility() != View.VISIBLE) {
			if (isShow) {//显示:打开软键盘
				editMsgLayout.getEt_message().requestFocus();
				UIUtils.showSoftInput(appContext);
			}else {
				//隐藏表情
				editMsgLayout.hideEmoticonLayout();
				UIUtils.hideSoftInput(appContext,editMsgLayout.et_message);
			}
			// The chat list and the empty view are re-anchored above whichever bar is showing, but
			// only on LOLLIPOP and later.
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
		showOrHideEditLayout(false);
		showOrHideGift(false);
		// Returning false leaves the touch unconsumed, so the touched view still handles it.
		return false;
	}

	public void loadingPPT(long pptId) {
		docLayout.setPadding(0,0,0,0);
		// The progress bar itself always shows; its surrounding layout shows only in room state 2.
		if (currentRoomState == 2){
			dwnProgressLayout.setVisibility(View.VISIBLE);
		}
		tv_progress.setOnClickListener(null);
		dwnProgressbar.setVisibility(View.VISIBLE);
		// Falls back to 0% when there is no map yet or no entry for this id.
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
		if (isLandScape){
			setDocLandScapeLayout();
		}else{
			setDocPortraitLayout();
		}
		dwnProgressLayout.setVisibility(View.GONE);
	}

	public void updatePPTDwnStateDownloaded(PPTFile pptFile,int pageId) {
		// Stores the md5 and page under the file id as a string key. For id 12, md5 "abc" and page
		// 3, that is "12" -> "abc_3".
		SpUtils.getInstance(appContext).put(pptFile.getId()+"",pptFile.getMd5()+"_"+pageId);
		// Only redraws when the finished file is the PPT currently shown on the whiteboard.
		if (currentRoomState == 2&&whiteBoardView.isPPT()
				&&pptFile.getId() == whiteBoardView.getCurrentPPTId()){
			setPPTPageId(whiteBoardView.getCurrentPPTId(),whiteBoardView.getCurrentPageId());
		}
	}

	/**
	 * When the full-screen gift panel is open, a tap only hides it. Otherwise the tap toggles the
	 * cover, and showing it queues 80001 after 3000 ms.
	 */
	private void showOrHideCover() {
		if (giftFullScreenLayout.getVisibility() == View.VISIBLE){
			giftFullScreenLayout.setVisibility(View.INVISIBLE);
		}else if (coverParentLayout.getVisibility() == View.GONE){
			coverParentLayout.setVisibility(View.VISIBLE);
			// Redraws the cover above the video and document siblings in mainLayout.
			mainLayout.bringChildToFront(coverParentLayout);
			if (!isLandScape&&(!isVideoFullScreen||!isSmallVideoOnLeft)){
				tv_teacherState.setVisibility(View.VISIBLE);
			}
			liveDetailHandler.sendEmptyMessageDelayed(80001,3000);
		}else{
			coverParentLayout.setVisibility(View.GONE);
			tv_teacherState.setVisibility(View.INVISIBLE);
			// Drops a queued 80001 so it cannot fire after the cover was already hidden by hand.
			liveDetailHandler.removeMessages(80001);
		}
	}

	private void showOrHideRecyclerView_chat_fullScreen() {
		// Any state other than INVISIBLE, GONE included, ends up INVISIBLE; the gift strip always
		// follows the chat list.
		if (recyclerView_chat_fullScreen.getVisibility() == View.INVISIBLE){
			recyclerView_chat_fullScreen.setVisibility(View.VISIBLE);
			fullScreenGiftcontent.setVisibility(View.VISIBLE);
		}else{
			recyclerView_chat_fullScreen.setVisibility(View.INVISIBLE);
			fullScreenGiftcontent.setVisibility(View.INVISIBLE);
		}
	}

	private void visibleView_Video() {
		// btn_showVideo is visible exactly while the video is hidden; a GONE video is left as it
		// is.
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

	/**
	 * Teardown order matters: the handler loses its context and isFinishing is set first, so
	 * camera callbacks that arrive during teardown skip fixVideoRotation. Room, login and download
	 * services are closed before the chat adapters are detached. An exception stops the remaining
	 * steps, but finish() still runs after the catch.
	 */
	public void clearAndFinish() {
		try {
			liveDetailHandler.context = null;
			isFinishing = true;
			UIUtils.hideSoftInput(appContext, editMsgLayout.getEt_message());
			view_video.clearUserView();
			if (roleType == 2||roleType == 132){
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
			logout(false);
			ILiveLoginManager.getInstance().setUserStatusListener(null);
			Zhiboxy.getInstance(appContext).setOnDownloadStatusChangeListener(null);
			AppLog.d("Zhiboxy-close-start-closeServer",""+System.currentTimeMillis());
			Zhiboxy.getInstance(appContext).closeServer();
			AppLog.d("Zhiboxy-close-start-closeDwn",""+System.currentTimeMillis());
			Zhiboxy.getInstance(appContext).closeDwn();
			AppLog.d("Zhiboxy-close-over",""+System.currentTimeMillis());
			saveToSdCard("-------closeServer-------");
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
		finish();
	}

	private void logout(final boolean needReLogin){
		ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
          		AppLog.d("登出状态","登出成功");
          		// Both outcomes log in again when asked, so a failed logout never blocks the new
          		// login.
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
		onBackPressed(true);
	}
	public void onBackPressed(boolean isTips) {
		// The first matching step consumes the press: leave landscape, then close the emoticon
		// panel, then close the gift panel, and only then exit.
		if (isLandScape){
			setPortrait();
		}else if (editMsgLayout.hideEmoticonLayout()){
			showOrHideGift(false);
		}else if (giftLayout.getVisibility() == View.VISIBLE){//显示礼物界面
			showOrHideGift(false);
		}else{
			// Double-press exit: the first press, or any press more than 2000 ms after the last
			// tip, only shows the tip and records the time. A second press within 2000 ms
			// finishes. isTips false finishes at once.
			if (isTips&& System.currentTimeMillis()-exitLiveTime> 2000L) {
				ToastUtils.makeTip(LiveDetailActivity.this, "再按一次退出课堂", 0);
				exitLiveTime = System.currentTimeMillis();
			}else{
				clearAndFinish();
			}
		}
	}
	private synchronized void setPortrait() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		isLandScape = false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			// Leaves room for the status bar, which becomes visible again below.
			baseContentView.setPadding(0,UIUtils.getStatusBarHeight(this),0,0);
		}
		if(currentRoomState == 2&&isVideoFullScreen&&isSmallVideoOnLeft){
			btn_fullScreen.setVisibility(View.INVISIBLE);
		}else {
			btn_fullScreen.setVisibility(View.VISIBLE);
		}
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
		// Scrolls to the newest message only when there is more than one.
		if (liveMessageAdapter != null&&liveMessageAdapter.getItemCount()>1){
			recyclerView_chat.scrollToPosition(recyclerView_chat.getAdapter().getItemCount()-1);//聊天区滑到最后一条
		}

		RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) btn_back.getLayoutParams();
		btnLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp17);
		RelativeLayout.LayoutParams textLayoutParmas = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
		textLayoutParmas.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp20);
		RelativeLayout.LayoutParams coverParentLayoutParmas = (RelativeLayout.LayoutParams) coverLayout.getLayoutParams();
		// This pairs with the += in setLandScape: each orientation switch must undo the other, or
		// coverLayout's height drifts by dp20 per extra call.
		coverParentLayoutParmas.height -= getResources().getDimensionPixelOffset(R.dimen.dp20);
		//显示系统栏
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clearing FLAG_FULLSCREEN brings back the status bar that setLandScape hid.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		if (whiteBoardView.isPPT()) {
			setDocPortraitLayout();
		} else {
			setPortraitLayout(docLayout);
		}
		setPortraitLayout(coverParentLayout);
		setPortraitLayout(controlLayout);
		setPortraitLayout(videoLayout);
		if (isVideoFullScreen){
			setVideoFullScreen(false);
		}else {
			setVideoNormalScreen(false);
		}
		if (currentShowType == 1 ){
			checkShowGuideView();
		}
		if (coverParentLayout.getVisibility() == View.VISIBLE&&!isSmallVideoOnLeft){
			tv_teacherState.setVisibility(View.VISIBLE);
		}
		liveDetailHandler.sendEmptyMessage(80004);
	}

	private synchronized void setLandScape() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		isLandScape = true;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			baseContentView.setPadding(0,0,0,0);
		}
		UIUtils.hideSoftInput(appContext,editMsgLayout.getEt_message());

		// The landscape gift button shows only while the teacher is present and rewarding is
		// allowed.
		if (isTeacherInRoom&&canReward){
			show_gift_img.setVisibility(View.VISIBLE);
		}
		fullScreenGiftcontent.setVisibility(View.VISIBLE);
		listAndEditLayout.setVisibility(View.INVISIBLE);
		btn_fullScreen.setVisibility(View.INVISIBLE);
		btn_more.setVisibility(View.INVISIBLE);
		recyclerView_chat_fullScreen.setVisibility(View.VISIBLE);
		fullScreenMessageLayout.setClickable(true);
		fullScreenMessageLayout.setOnClickListener(this);

		RelativeLayout.LayoutParams btnLayoutParams = (RelativeLayout.LayoutParams) btn_back.getLayoutParams();
		btnLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp34);
		RelativeLayout.LayoutParams textLayoutParmas = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
		textLayoutParmas.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp40);
		RelativeLayout.LayoutParams coverParentLayoutParmas = (RelativeLayout.LayoutParams) coverLayout.getLayoutParams();
		coverParentLayoutParmas.height += getResources().getDimensionPixelOffset(R.dimen.dp20);
		if (whiteBoardView.isPPT()) {
			setDocLandScapeLayout();
		} else {
			setLandScapeLayout(docLayout);
		}
		setLandScapeLayout(coverParentLayout);
		setLandScapeLayout(controlLayout);
		setLandScapeLayout(videoLayout);
		if (isVideoFullScreen){
			setVideoFullScreen(false);
		}else {
			setVideoNormalScreen(false);
		}
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// FLAG_FULLSCREEN is set only after all layouts are resized.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		tv_teacherState.setVisibility(View.INVISIBLE);
		liveDetailHandler.sendEmptyMessage(80004);
		// Queues 80003 200 ms after the switch, behind the immediate 80004.
		liveDetailHandler.sendEmptyMessageDelayed(80003,200);
	}

	@Override
	public void onCameraEnable(int cameraId) {
		AppLog.d("onCamera-Enable","cameraId = "+cameraId);
	}

	@Override
	public void onCameraDisable(int cameraId) {
		if (!isFinishing){
			fixVideoRotation();
		}
		AppLog.d("onCamera-Disable","cameraId = "+cameraId);
	}

	@Override
	public void onCameraPreviewChanged(int cameraId) {
		AppLog.d("onCamera-PreviewChanged","cameraId = "+cameraId);
		// After teardown begins, the log still runs but the video is not touched; only camera 0
		// triggers a fix.
		if (isFinishing){return;}
		if (cameraId == 0){
			fixVideoRotation();
		}
	}

	private void fixVideoRotation(){//设置摄像机旋转以及镜像
		AppLog.d("fixVideoRotation","isLandScape = "+isLandScape);
		// Remote rotation depends on both the camera id and the last requested orientation.
		// Portrait always uses 0; a camera id other than 0 or 1 changes nothing here.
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
		// Checks only the first ten video views; you count as linked to the mic when any
		// identifier equals your own accountId.
		for (int i = 0;i < 10;i++){
			if (!TextUtils.isEmpty(view_video.getViewByIndex(i).getIdentifier())&&Integer.parseInt(view_video.getViewByIndex(i).getIdentifier()) == appContext.userInfo.accountId){
				isSelfLinkMic = true;
				break;
			}
		}
		// Mirroring is always cleared. In landscape, other users' views turn 270 degrees, except
		// on camera 1 while you are linked, where they turn 0; your own view gets a local fix
		// instead. Portrait resets everything to 0. Views with an empty identifier are left
		// untouched.
		for (int i = 0;i < 10;i++){
			AVVideoView videoView = view_video.getViewByIndex(i);
			if (!TextUtils.isEmpty(videoView.getIdentifier())){
				if (videoView.isMirror()){
					videoView.setMirror(false);
				}
				if (isLandScape){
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
		if (currentRoomState == 2){
			// Letterboxing. The landscape area is screenHeight wide by screenWidth tall. With a
			// 1080x1920 screen and an 800x600 page, 0.75 > 0.5625, so the page fits by height and
			// paddingWidth = (1920 - 800*1080/600)/2 = 240. Outside room state 2 the padding stays
			// zero.
			if ((whiteBoardView.getCurrentPPTHeight() * 1.0f) / whiteBoardView.getCurrentPPTWidth() > (screenWidth * 1.0f) / screenHeight){
				paddingWidth = (int) ((screenHeight - (whiteBoardView.getCurrentPPTWidth()*((screenWidth * 1.0f)/whiteBoardView.getCurrentPPTHeight())))/2f);
			}else{
				paddingHeight = (int) ((screenWidth - (whiteBoardView.getCurrentPPTHeight()*((screenHeight*1.0f)/whiteBoardView.getCurrentPPTWidth())))/2f);
			}
		}

		// The screen sizes are treated as portrait measurements, so landscape swaps them: width
		// takes screenHeight and height takes screenWidth.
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
		if (currentRoomState == 2){
			// The portrait area is screenWidth wide by maxHeight tall. With 1080x608 and an
			// 800x600 page, 0.75 > 0.563, so paddingWidth = (1080 - 800*608/600)/2 = 134 after
			// truncation; otherwise the top and bottom are padded instead.
			if ((whiteBoardView.getCurrentPPTHeight() * 1.0f) / whiteBoardView.getCurrentPPTWidth() > (maxHeight * 1.0f) / screenWidth){
				paddingWidth = (int) ((screenWidth - (whiteBoardView.getCurrentPPTWidth()*((maxHeight * 1.0f)/whiteBoardView.getCurrentPPTHeight())))/2f);
			}else{
				paddingHeight = (int) ((maxHeight - (whiteBoardView.getCurrentPPTHeight()*((screenWidth*1.0f)/whiteBoardView.getCurrentPPTWidth())))/2f);
			}
		}
		docLayoutParmas.gravity = Gravity.TOP;
		docLayout.setLayoutParams(docLayoutParmas);
		docLayoutParmas.width = screenWidth;
		docLayoutParmas.height = maxHeight;
		docLayout.setLayoutParams(docLayoutParmas);
		docLayout.setPadding(paddingWidth,paddingHeight,paddingWidth,paddingHeight);
	}
	private void setLandScapeLayout(RelativeLayout layout) {

		// The layout must be a direct child of a FrameLayout, or this cast fails.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
		layoutParams.width = screenHeight;
		layoutParams.gravity = Gravity.CENTER;
		layout.setLayoutParams(layoutParams);
		layoutParams.height = screenWidth;
		layout.setLayoutParams(layoutParams);
	}

}
