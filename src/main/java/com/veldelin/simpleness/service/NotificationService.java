/*
 * Watches the process named Process_Name. After a 1 s delay and then every 3 s, it checks for that
 * process. If none is found, it stops CheckOnlineService, UpdateService and DownloadService, stops
 * itself, and kills its own process. The bound stub's start() launches the package's launch
 * activity instead.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.veldelin.simpleness.activity.INotificationService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {
	public static final String TAG = "NotificationService";
	private String Process_Name = "com.veldelin.cus.zcjy01";
	private Context mContext;
	
	Timer timer = new Timer();
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// The task field is already set at this point, because field initializers run during
		// construction, before onCreate.
		timer.schedule(task, 1 * 1000, 3 * 1000);
	}
	

	TimerTask task = new TimerTask() {
		public void run() {
			boolean isRun = UIUtils.isProessRunning(mContext, Process_Name);
			if(!isRun){
				try {
					notificationService.stop();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private INotificationService notificationService = new INotificationService.Stub() {
		public void stop() throws RemoteException {
			AppLog.d(TAG, "kill ..........");
			Intent checkIntent = new Intent(getBaseContext(), CheckOnlineService.class);
			stopService(checkIntent);
			Intent updateIntent = new Intent(getBaseContext(), UpdateService.class);
			stopService(updateIntent);
			Intent downloadIntent = new Intent(getBaseContext(), DownloadService.class);
			stopService(downloadIntent);
			stopSelf();
			// The process is killed right after the stop requests are sent.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}

		public void start() throws RemoteException {
			// getLaunchIntentForPackage returns null when the package has no launch activity.
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(Process_Name);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	};

	
	
	/**返回一个Binder对象*/
	@Override
	public IBinder onBind(Intent intent) {
		return (IBinder) notificationService;
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			// Cancelling stops the 3-second checks; the field is nulled so this block runs only
			// once.
			timer.cancel();
			timer = null;
		}
	}

}
