/*
 * Reads this app's version name from PackageManager and the OS release string from Build. If the
 * package lookup throws NameNotFoundException, the version name is an empty string.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 运行环境信息：应用版本与系统版本
 */
public class EnvirUtils {

    /**
     * 应用版本名
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 手机系统版本，例如 "8.1.0"
     */
    public static String getPhoneSysVersion(Context context) {
        return Build.VERSION.RELEASE;
    }
}
