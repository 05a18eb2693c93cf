package com.veldelin.live;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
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
import com.veldelin.live.tencent.sdk.presenters.viewinface.GuideLayout;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LiveStateListener;
import com.veldelin.live.tencent.sdk.presenters.viewinface.LoginResultListener;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.entity.IdcInfo;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.view.HandsUpTintImageButton;
import com.veldelin.simpleness.view.SendGiftTintImageButton;
import com.veldelin.simpleness.view.TintImageButton;
import com.im.utils.SpUtils;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveCameraListener;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.livesdk.ILVChangeRoleRes;
import com.tencent.livesdk.ILVLiveManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 直播详情类
 */

public class LiveDetailActivity extends BaseActivity implements View.OnClickListener,  LiveStateListener,ILiveCameraListener, View.OnTouchListener, LoginResultListener {

	private ImageButton btn_back, btn_showVideo, btn_more, btn_fullScreen;
	private FrameLayout mainLayout;
	private RelativeLayout videoLayout, docLayout;
	private GuideLayout guideLayout;
	private LinearLayout llgiftcontent;
	private LinearLayout fullScreenGiftcontent;
	private ImageButton show_gift_img;
	private View listAndEditLayout;// 聊天列表和底部输入框layout
	private LinearLayout noDataLayout, layout_ctrl, ll_switchCamera;
	private TextView tv_onlineCount, tv_teacherState, tv_linkMic_time, tv_someone_linkingMic, tv_switchVideoAndAudio;
	private TintImageButton btn_showEditLayout, btn_sendFlower;
	private SendGiftTintImageButton btn_sendGift;
	private TextView tv_connectState;
	private RelativeLayout loadingLayout;
	private LoopProgressBar loopProgressBar;
	private Button btn_back_error;

	private HandsUpTintImageButton btn_raiseHands;

	private RelativeLayout controlLayout;

	private RelativeLayout layout_linkMic;
	private ImageView img_linkMic;

	private EditMsgLayout editMsgLayout;

	private WhiteBoardView whiteBoardView;

	private RelativeLayout fullScreenMessageLayout,fullScreenMessageParentLayout;//全屏聊天效果

	private LinearLayout textLayout;

    private GiftLayout giftLayout;    //打赏礼物

    private GiftFullScreenLayout giftFullScreenLayout;    //打赏全屏礼物

	private RelativeLayout coverParentLayout,coverLayout;

	private LinearLayout dwnProgressLayout;

	private TextView tv_progress;

	private ProgressBar dwnProgressbar;

	private RecyclerView recyclerView_chat,recyclerView_chat_fullScreen;
	public IdcInfo idcInfo;

	private int screenWidth,screenHeight;

	private FileDwnManager fileDwnManager;

    private LongSparseArray<PPTFile> pptFiles;

	private LiveDetailHandler liveDetailHandler;

	private AVRootView view_video;
	private String liveQuality;
	private String currentLiveTitle;
	//直播播放的角度(false为竖屏，true为横屏)
	private boolean isLandScape = false;


	/**
	 * Tencent Live Logcat调试，保存日志到SD卡
	 */
	private void saveToSdCard(String saveContent) {

		// 判断是否处于调试模式
		if (!AppLog.isDebug()) {
			// Logging to external storage happens only in debug mode; otherwise nothing is
			// written.
			return;
		}

		// Without mounted external storage the content is dropped silently.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		// The folder is named after the live SDK's app_name string, and mkdir creates only that
		// last level under external storage.
		File dir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + appContext.getResources().getString(com.tencent.livesdk.R.string.app_name) + File.separator);
		if (!dir.exists()) {
			boolean mkResult = dir.mkdir();
			if (!mkResult) {
				ToastUtils.makeTip(appContext, "直播日志创建文件夹失败", 0);
				return;
			}
		}
		try {
			String filePath = dir.toString() + File.separator + "LiveReceivedMsg-" + parseTimeToDay(System.currentTimeMillis()) + ".log";
			// Append mode, and the file name carries only the day, so every entry from one day
			// goes into the same file.
			FileOutputStream fileOutputStream = new FileOutputStream(filePath, true);
			fileOutputStream.write((parseTime(System.currentTimeMillis()) + ":" + saveContent + "\n\n").getBytes());
			fileOutputStream.flush();
			fileOutputStream.close();

		} catch (Exception e) {
			// Write failures are only printed; the caller is never told.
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
		// Fields are joined by hyphens down to the second, and this prefixes every log entry.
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
		// Day-only format, used to give each day its own log file.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		return simpleDateFormat.format(new Date(timeMillis));
	}


	/**
	 * 初始化PPT下载Server
	 */
	private void initDwnServer() {
		AppLog.d("######","openDwn start");
		// A negative result means the download module failed to open.
		int result = Zhiboxy.getInstance(appContext).openDwn();
		AppLog.d("######","openDwn end result = " + result);
		//文件下载初始化失败
		if(result < 0 ){
			Intent intent = new Intent();
			intent.putExtra("tips", "PPT加载模块初始化失败，请重试！(" + result + ")");
			// Result code 80000 with a "tips" extra that includes the failing code lets the caller
			// show why the screen closed.
			this.setResult(80000, intent);
			clearAndFinish();
		}else {
			// The download manager is set up only after a successful open.
			initFileDwnManager();
		}

	}

	/**
	 * 添加PPT下载
     * @param entity    PPT实体
     * @param isOnlyUpdateDownloadState     为true时不加入PPT列表，只重新提交下载
	 */
	private void addDown(PPTFile entity,boolean isOnlyUpdateDownloadState) {
		// A normal add keeps one entry per PPT id; a second add with the same id returns here
		// without resubmitting the download.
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
        // The manager gets the current list even when no doc server is known yet.
        fileDwnManager.updatePPTFiles(pptFiles);

        // Without doc server info the file is only recorded, not queued for download.
        if(idcInfo == null || idcInfo.docServers == null){
            return;
        }

        // The server comes from the entity's current server index, which must be within
        // docServers. Its domain is preferred, and the IP is used only when the domain is empty.
        String address = TextUtils.isEmpty(idcInfo.docServers.get(entity.getCurrentUseServerIndex()).domain)?idcInfo.docServers.get(entity.getCurrentUseServerIndex()).ip
                : idcInfo.docServers.get(entity.getCurrentUseServerIndex()).domain;
        int addressPort = idcInfo.docServers.get(entity.getCurrentUseServerIndex()).port;
        // Files already downloaded are not queued again.
        if(!isPPTDownloaded(entity.getId())){
            Zhiboxy.getInstance(appContext).addDwnFile(address, addressPort, entity);
        }
	}

	/**
	 * 主动断麦
	 */
	private void downToNorMember() {
		// The camera and mic are turned off locally before the role change is requested, so they
		// stay off even if the server call fails. A failure is only logged.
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
		// Runs once: later calls keep the first manager and its listener registration. idcInfo
		// must already be set, because its docServers are read here.
		if(fileDwnManager == null){
			fileDwnManager = new FileDwnManager(liveDetailHandler,idcInfo.docServers);
			Zhiboxy.getInstance(appContext).setOnDownloadStatusChangeListener(fileDwnManager);
		}
	}

	private void findViews() {
		mainLayout = (FrameLayout) findViewById(R.id.mainLayout);

		// The guide view is looked up only while the "showLiveGuide" preference is true (true by
		// default); otherwise guideLayout stays null.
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


		docLayout.setOnClickListener(this);

		view_video = (AVRootView) findViewById(R.id.view_video);

		btn_fullScreen = (ImageButton) findViewById(R.id.btn_fullScreen);
		btn_fullScreen.setOnClickListener(this);

		btn_more = (ImageButton) findViewById(R.id.btn_more);
		// The "more" button is shown and clickable only when netSchoolId is 0.
		if(UrlHelper.netSchoolId==0) {
			btn_more.setVisibility(View.VISIBLE);
			btn_more.setOnClickListener(this);
		}

		btn_showVideo = (ImageButton) findViewById(R.id.btn_showVideo);
		btn_showVideo.setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// An empty or null title falls back to a generic label.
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
        // The cast requires view_video's parent to be a RelativeLayout. Only the left margin is
        // set; top, right and bottom are reset to 0.
        RelativeLayout.LayoutParams view_videoLayoutParams = (RelativeLayout.LayoutParams) view_video.getLayoutParams();
        view_videoLayoutParams.setMargins(margin, 0, 0, 0);
        view_video.setLayoutParams(view_videoLayoutParams);
    }

    /**
     * 获取右侧视频与屏幕的间隔
     */
    private int getVideoAndScreenOffset(){
        // This is the left margin that puts the video flush with the right edge. Landscape
        // measures against screenHeight and portrait against screenWidth. For example, a width of
        // 1080 with a 360-wide video gives 720.
        return (isLandScape ? screenHeight : screenWidth) - getVideoWidthWhenSmallScreen();
    }

	private int getSmallVideoAndScreenOffset(AVVideoView smallAVVideoView){
		// Same calculation using the small view's own width. For example, 1080 − 240 = 840.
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
        // A margin equal to the free space on the right puts the video against the right edge.
        setVideoViewMarginLeft(getVideoAndScreenOffset());
    }

    private void setSmallVideoViewToLeft(AVVideoView smallVideoView,int videoWidth){
		AppLog.d("LiveDetail","setSmallVideoViewToLeft--" + smallVideoView.getPosWidth());
		smallVideoView.setPosLeft(smallVideoView.getPosWidth());
		// autoLayout applies the new position to the view.
		smallVideoView.autoLayout();
	}

	private void setSmallVideoViewToRight(AVVideoView smallVideoView,int videoWidth){
		AppLog.d("LiveDetail","setSmallVideoViewToRight--" +  (videoWidth - smallVideoView.getPosWidth()));
		// The left position is the container width minus the view width, so its right edge lines
		// up. For example, 720 − 240 = 480.
		smallVideoView.setPosLeft(videoWidth - smallVideoView.getPosWidth());
		smallVideoView.autoLayout();
	}

}
