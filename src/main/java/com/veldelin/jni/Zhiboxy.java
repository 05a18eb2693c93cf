package com.veldelin.jni;

import android.os.Environment;
import android.text.TextUtils;

import com.veldelin.live.PPTFile;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.AppLog;
import com.im.utils.SpUtils;

import java.io.File;

/**
 * Singleton wrapper over the native LiveServer library. It covers the room connection, room text,
 * gifts, and PPT file downloads.
 */
public class Zhiboxy {
	private static boolean isLoad = false;
        public static String PPT_SAVE_DIR ;

	//设备类型 Android = 3;
	public final static int devType = 3;
	//版本
	public final static int liveVersion = 1002;
	//回调方法名，用来监听接收消息的方法
	public final static String callBackMethodName = "onStatusChange";
	/**
	 * Must stay equal to the onDownloadStatusChange method name below; openDwn() hands it to the
	 * native side.
	 */
	public final static String dwnCallBackMethodName = "onDownloadStatusChange";
	//最多同时下载文件数
	public final static int maxDownTask = 3;

	private static Zhiboxy instance;

	static {

		instance = new Zhiboxy();
		if (!isLoad) {
			try {
				System.loadLibrary("LiveServer");
			} catch (Exception | UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
			isLoad = true;
		}
	}

	public static Zhiboxy getInstance(AppContext appContext) {
		// PPT_SAVE_DIR is resolved only while it is empty. Its value is the saved "downloadPath"
		// preference, or the external storage path plus "/veldelin", followed by "/doc/". Example:
		// "/sdcard/veldelin" + "/doc/" gives "/sdcard/veldelin/doc/".
		if(TextUtils.isEmpty(PPT_SAVE_DIR)){
			PPT_SAVE_DIR = (String) SpUtils.getInstance(appContext).get("downloadPath", Environment.getExternalStorageDirectory().getPath()+"/veldelin")+"/doc/";
			File file = new File(PPT_SAVE_DIR);
			if (!file.exists()) {
				// The result of mkdirs is not checked here; addDwnFile creates the per-file folder
				// again if needed.
				file.mkdirs();
			}
		}
		return instance;
	}

	private OnReceiveListener onReceiveListener;

	/**
	 * 当对象信息收到后调用回调
	 */
	public interface OnReceiveListener {
		void onReceive(int type, String json);
	}

	private OnDownloadStatusChangeListener onDownloadStatusChangeListener;

	/**
	 * 当下载进度发生变化时
	 */
	public interface OnDownloadStatusChangeListener {
		void onDownloadStatusChange(long fileId, int progress, int code);
	}

	/**
	 * 打开连接的server
	 *
	 * @param gatewayAddr   域名
	 * @param gatewayPort   端口
	 * @param orgId         机构ID
	 * @param roomId        房间ID
	 * @param userId        用户ID
	 * @param roleType      角色
	 * @param devType       设备类型
	 * @param userName      用户名
	 * @param screenName    对外显示名
	 * @param startTime     开始时间
	 * @param duration      持续时间
	 * @param version       版本号
	 * @param methodName    回调方法名
	 * @return int
	 */
	public native int open(String gatewayAddr, int gatewayPort, long orgId,
			long roomId, long userId, int roleType, int devType, int sex, String userName,
			String screenName, long startTime, long duration, long version, long sigTimeStamp, String methodName);

	/**
	 * 关闭连接的server
	 *
	 * @return int
	 */
	public native int close();

	/**
	 * 发送消息
	 *
	 * @param ctype
	 * @param ttype
	 * @param text
	 * @return int
	 */
	public native int sendroomtxt(int ctype, int ttype, String text);
	//queryTLS
	public native int queryTLS(long OrgId, long LiveId, long Sender, int SendType);

	//发送礼包
	public native int sendgift(long giftid, long count);

	//请求在线用户数目与用户列表
	public native int queryRoomUsers() ;

	//举手、烁手
	public native int changeRole(int rolestatus);




	public native int addFile(String address, int port, int type, long fileId, String savepath);//添加下载任务
	public native int queryDwnfiles(); // 查询下载列表
	public native int closeDwn(); //关闭下载
	public native int openDwn(String methodName, int maxTask); //打开下载
	public native int queryShapes();



	/**
	 * The caller supplies everything except devType and liveVersion, which come from the constants
	 * above.
	 */
	public int openServer(String gatewayAddr, int gatewayPort, long orgId,
						 long roomId, long userId, int roleType, int sex, String userName,
						 String screenName, long startTime, long duration, long sigTimeStamp, String methodName){
		//设备类型默认3 liveVersion默认1002
		return open(gatewayAddr, gatewayPort, orgId,
				roomId, userId, roleType, devType, sex, userName,
				screenName, startTime, duration, liveVersion, sigTimeStamp, methodName);
	}

	//发送消息
	public int sendMessage(String text) {
		// ctype and ttype are both fixed at 12 for every message sent this way.
		return sendroomtxt(12, 12, text);
	}
	//发送礼物
	public int sendGift(long giftid,long cnt) {
		return sendgift(giftid,cnt);
	}
	//关闭连接的server
	public int closeServer() {
		// Listeners are cleared before the native close, so callbacks raised while closing or
		// afterwards are dropped. Callers must set them again after reopening.
		onReceiveListener = null;
		onDownloadStatusChangeListener = null;
		return close();

	}
	public void onStatusChange(int type, String json) { //json
		if (onReceiveListener != null) {
			onReceiveListener.onReceive(type, json);
		}
	}
	public void setOnReceiveListener(OnReceiveListener onReceiveListener) {
		this.onReceiveListener = onReceiveListener;
	}





	public void onDownloadStatusChange(long fileId, int progress, int code ){ //fileId文件ID，progress下载进度，code下载状态
		if(onDownloadStatusChangeListener != null){
			onDownloadStatusChangeListener.onDownloadStatusChange(fileId, progress, code);
		}
	}

	public void setOnDownloadStatusChangeListener(OnDownloadStatusChangeListener onDownloadStatusChangeListener) {
		this.onDownloadStatusChangeListener = onDownloadStatusChangeListener;
	}

	public OnDownloadStatusChangeListener getOnDownloadStatusChangeListener() {
		return this.onDownloadStatusChangeListener;
	}

	public int openDwn() {
		// Downloads report through onDownloadStatusChange, with at most 3 tasks running at the
		// same time.
		return openDwn(dwnCallBackMethodName, maxDownTask); //打开下载
	}

	public int addDwnFile( String address, int port, PPTFile newPPTFile) {

		// Each file gets its own folder, named by its MD5, under PPT_SAVE_DIR. getInstance must
		// have run first; otherwise PPT_SAVE_DIR is null and the path starts with "null".
		File docDir = new File(PPT_SAVE_DIR + newPPTFile.getMd5() +"/");
		if (!docDir.exists()) {
			boolean mkdirsSucc = docDir.mkdirs();
			if (!mkdirsSucc) {
				AppLog.e("addFile", "创建doc文件夹失败-->" + docDir.getAbsolutePath());
				// If the folder cannot be created, the native task is not added and -1 is
				// returned.
				return -1;
			}
		}
		// Type 1 is passed for every file added through this method.
		return addFile(address, port, 1, newPPTFile.getId(), docDir.getAbsolutePath()); //添加下载任务
	}
}
