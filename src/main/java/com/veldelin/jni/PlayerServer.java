/*
 * Gives one shared object for the native speed-test, download, local playback and P2P server
 * calls. getInstance is the method that loads the native library, so it has to run before any
 * native method is used. Loading prefers a library file in a directory chosen by NativeUtils and
 * falls back to the copy bundled with the app. Download progress and speed-test results come in
 * through onStatusChange and onSpeedTest. These forward to the listener last set for each and do
 * nothing when none is set.
 */
package com.veldelin.jni;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.NativeUtils;

import java.io.File;

public class PlayerServer {
    private static boolean isLoad = false;
    private static PlayerServer instance;

    static {
        instance = new PlayerServer();
    }

    public static PlayerServer getInstance(AppContext context){
        initLoadLibrary(context);
        return instance;
    }

    /**
     * isLoad is set even when loading fails, so a failed load is never retried. Only
     * the first caller's context decides which library file is used.
     */
    private static void initLoadLibrary(AppContext context) {
        if(!isLoad) {
            try {
                // 优先加载自定义目录下的so，不存在时加载内置库
                NativeUtils nativeUtils = NativeUtils.getInstance();
                System.out.println("开始loadLibrary");
                // The path joins the NativeUtils directory for this context with
                // NativeUtils.fileName using the platform separator; for example, "dir" and
                // "lib.so" give "dir/lib.so".
                String path = nativeUtils.getSoAbsolutePath(context) +  File.separator + nativeUtils.fileName;
                File file = new File(path);
                // With no file at that path, the bundled library is loaded by base name instead;
                // System.load needs the full path, loadLibrary only the name.
                if(!file.exists()) {
                    System.loadLibrary("PlayerServer");
                } else {
                    System.load(path);
                }
                System.out.println("loadLibrary完成");
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
                System.out.println("jni调用失败");
            }
            isLoad = true;
        }
    }

	/*用于测速的接口*/
	public native int SpeedTest(String bestUrl,String bestIP,int count,int versionBestLength,String fileName);
	public native int SpeedClose();
	
	/*用于下载的接口*/
	public native int addDown(String address, long fileId,String Duration ,String srvURL);
	public native int stopDown(long fileId);
	public native String queryDown();
	public native int closeDown();
	
	
	/*用于播放的接口*/
	public native int playLocal(String file,long duration);
	public native int prepairLocal(String file,long duration ,int IP);
	public native int closePlayLocal();
	
	/*用于P2P的接口*/
	public native int openServer(int port,int version, String fileSavePath); //打开服务器
	public native int closeServer(int type); //关闭服务器
	public native int closeLocal(String file,int cookie);
	public native int setServerPort(int port, String fileSavePath); //修改服务器端口号


	public interface CallbackDownloadingListener{
		void onCallbackDownloading(int cookie, int code, int progress, long fileSize, long downloaded,int speed);
	}
	public interface CallbackSpeedTestListener {
		void onCallbackSpeedTest(String bestIDCUrl);
	}

	private CallbackDownloadingListener mCallbackDownloadingListener;
	private CallbackSpeedTestListener mCallbackSpeedTestListener;

	/**
	 * The int sizes are widened to long for the listener. Every call is logged at error level with
	 * all six values, even when no listener is set.
	 */
	public void onStatusChange(int cookie, int code, int progress, int fileSize, int downloaded,int speed){
		AppLog.e("onStatusChange","cookie="+cookie+",code="+code+",progress="+progress+",fileSize="+fileSize+",downloaded="+downloaded+",speed="+speed);
		if (mCallbackDownloadingListener != null) {
			mCallbackDownloadingListener.onCallbackDownloading(cookie, code, progress, fileSize, downloaded,speed);
		}
	}
	/**
	 * The string is handed over unchanged; the call is ignored while no listener is set.
	 */
	public void onSpeedTest(String idc){
		if (mCallbackSpeedTestListener != null) {
			mCallbackSpeedTestListener.onCallbackSpeedTest(idc);
		}
	}

	/**
	 * Replaces any earlier listener; passing null stops the progress forwarding but not the
	 * logging in onStatusChange.
	 */
	public void setOnCallbackDownloadingListener(CallbackDownloadingListener mCallbackDownloadingListener) {
		this.mCallbackDownloadingListener = mCallbackDownloadingListener;
	}
	public void setOnCallbackSpeedTestListener(CallbackSpeedTestListener mCallbackSpeedTestListener) {
		this.mCallbackSpeedTestListener = mCallbackSpeedTestListener;
	}
}
