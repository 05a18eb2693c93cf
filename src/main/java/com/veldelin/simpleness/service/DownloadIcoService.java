/*
 * Downloads the logo whose URL is saved under logoUrl into splashScreenImagePath, names the file
 * after the saved netschoolId, and then stops the service. If either saved value is empty,
 * onCreate stops the service at once. Otherwise getImageURI runs on a pool thread, and after a 200
 * response the body is streamed to disk and netschoolId_<id> is set true in the netschoolIds
 * preferences.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 启动画面存储到SD卡
 */
public class DownloadIcoService extends Service {
	/**
	 * This path is built once at class load from the external storage root and already ends with a
	 * separator.
	 */
	public static String splashScreenImagePath = Environment.getExternalStorageDirectory()+"/netschool/cachePhoto/";
	private AppContext appContext;
	private String netschoolId;
	private File sdCardPath;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		appContext = (AppContext) getApplication();
		netschoolId = SpUtils.getInstance(appContext).get("netschoolId", "");
		String logoUrl = SpUtils.getInstance(appContext).get("logoUrl", ""); 

		File file = new File(splashScreenImagePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (!TextUtils.isEmpty(logoUrl) && !TextUtils.isEmpty(netschoolId)) {
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// The stop runs whether or not the download worked, because getImageURI
					// catches every exception itself.
					getImageURI(splashScreenImagePath, logoUrl, netschoolId+ ".jpg");
					stopService(new Intent(DownloadIcoService.this,DownloadIcoService.class));
				} 
			});
		}else{
			stopService(new Intent(this,DownloadIcoService.class));
		}
	}

	public void getImageURI(String path, String logoUrl, String fileName) {
		try {
			URL url = new URL(logoUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
			conn.setConnectTimeout(6 * 1000);
			// Any other response code throws into the outer catch, so neither the file nor the
			// preference flag is written.
			if (conn.getResponseCode() == 200) {
				InputStream inSream = conn.getInputStream();

				FileOutputStream outStream = null;
				try {
					outStream = new FileOutputStream(new File(path+ "/" + fileName));
					byte[] buffer = new byte[1024];
					int len = -1;
					while( (len=inSream.read(buffer))!= -1){
						outStream.write(buffer, 0, len);
					}
				} finally {
					// The nested finally closes the input stream even if closing the output stream
					// throws.
					try {
						if (outStream != null) {
							outStream.close();
						}
					} finally {
						inSream.close();
					}
				}
				SharedPreferences mSharedPreferences = getSharedPreferences("netschoolIds", 0);
				SharedPreferences.Editor mSharedPrefEditor = mSharedPreferences.edit();
				mSharedPrefEditor.putBoolean("netschoolId_" + netschoolId,true);
				// commit writes synchronously, which is acceptable here because the method runs on
				// a pool thread.
				mSharedPrefEditor.commit();
			} else {
				throw new RuntimeException("请求url失败");
			}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
