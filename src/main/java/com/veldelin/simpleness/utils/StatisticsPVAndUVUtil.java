/*
 * A lazily created, double-checked singleton that holds the AppContext taken from the first
 * activity's application. statisticPVAndUV checks that the network is up and that the page tag and
 * version name are non-empty. It then hands appContext.statisticsPVAndUV to the shared
 * ThreadPoolUtil pool, so the report runs off the calling thread.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.veldelin.simpleness.app.AppContext;

/**
 * 统计用户访问情况工具类
 */
public class StatisticsPVAndUVUtil {
	private static volatile StatisticsPVAndUVUtil instance = null;
	
	public AppContext appContext;
	
	private StatisticsPVAndUVUtil(Activity activity){
		appContext = (AppContext) activity.getApplication();
	}
	
	public static StatisticsPVAndUVUtil getInstance(Activity activity){
		if (instance == null) {
            synchronized (StatisticsPVAndUVUtil.class) {
                if (instance == null) {
                	instance = new StatisticsPVAndUVUtil(activity);
                }
            }
        }
        return instance;
	}
	/**
	 * Falls back to "0" when the lookup throws or returns no package info. The installed
	 * versionName itself is returned unchanged.
	 */
	public String getVersionName(){
		String versionName = null;
		try {
			PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = packageInfo == null ? "0" : packageInfo.versionName;
		} catch (Exception e) {
			versionName = "0";
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * The version name is read once for the check and again inside the task.
	 */
	public void statisticPVAndUV(final String pageTag){
		if(UIUtils.isNetworkAvailable() && !StringUtils.isEmpty(pageTag) 
				&& !StringUtils.isEmpty(getVersionName())){
			ThreadPoolUtil.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					appContext.statisticsPVAndUV(pageTag,getVersionName());
				}
			});
		}
	}
}
