/*
 * Static helpers for screens and system state. They cover network type read from the connectivity
 * service (through AppContext.application, which must be set), the soft keyboard, status bar size
 * in px and dp, version name, number and time formatting, running process and service lookups, and
 * password visibility. They also map sensor angles to orientations, detect MIUI and Flyme
 * versions, and switch those systems' status-bar dark mode by reflection. The reflective helpers
 * catch every exception and report failure as false or null instead of throwing.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.veldelin.simpleness.app.AppContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 界面与系统相关的工具方法
 */
public class UIUtils {

    /** 网络状态：无网络 */
    private static final int NET_NONE = 0;
    /** 网络状态：手机网络 */
    private static final int NET_MOBILE = 1;
    /** 网络状态：WIFI 或其他不计流量的网络 */
    private static final int NET_WIFI = 2;

    /**
     * 当前是否有可用网络
     */
    public static boolean isNetworkAvailable() {
        // Any connected network counts as available, whether it is mobile or not.
        return getNetState() != NET_NONE;
    }

    /**
     * 当前网络类型：0 无网络，1 手机网络，2 WIFI
     */
    public static int getNetState() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.application
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager is treated like no active network, which gives 0.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        // Only TYPE_MOBILE maps to 1. Every other connected type, such as WiFi or Ethernet, is
        // reported as 2.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NET_MOBILE;
        }
        return NET_WIFI;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard however it was shown. The view supplies the window token, so
        // it must be attached to the window that owns the keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideInputMethod(View view, Activity activity) {
        hideSoftInput(activity, view);
    }

    /**
     * 弹出软键盘
     */
    public static void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so calling this while the keyboard is showing
        // hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 状态栏高度(px)
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimension by name and returns 0 if the platform has none.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 状态栏高度(dp)，随请求头发给服务端
     */
    public static int getSBarHeight(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value. For example, 72 px at
        // density 3.0 gives 24 dp, and 63 px at 2.75 gives 22.9 + 0.5 = 23.4, which becomes 23.
        return (int) (getStatusBarHeight(context) / density + 0.5f);
    }

    /**
     * 当前应用的版本名
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 保留两位小数
     */
    public static String formatTwoDecimal(double value) {
        // DecimalFormat rounds half-even and uses the default locale's decimal mark; for example,
        // 3 gives "3.00" and 2.125 gives "2.12".
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * 字符串是否全部由数字组成
     */
    public static boolean isNumeric(String str) {
        // Null or empty input returns false. A sign or decimal point also makes the result false,
        // while Character.isDigit accepts non-ASCII digits too.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 格式的时间转成列表里显示的时间，无法解析时原样返回
     */
    public static String stringToShowTime(String time) {
        long timeLong = StringUtils.getDateLong(time);
        // getDateLong returns 0 for null, empty or unparseable input, so those cases fall back to
        // the raw text, with null becoming "". Times before 1970, which give negative values, fall
        // back too.
        if (timeLong <= 0) {
            return time == null ? "" : time;
        }
        return TimeUtils.getTime(timeLong);
    }

    /**
     * 字符串的32位小写MD5值
     */
    public static String get32MD5(String str) {
        return MD5Util.getMD5(str);
    }

    /**
     * 指定名称的进程是否在运行
     */
    public static boolean isProessRunning(Context context, String processName) {
        // Compares names exactly against whatever getRunningAppProcesses reports to this app; a
        // null list gives false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (TextUtils.equals(info.processName, processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 指定类名的服务是否在运行
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report. Services are
        // matched by full class name.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (TextUtils.equals(info.service.getClassName(), className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 切换密码的明文/密文显示，图标用选中状态区分
     */
    public static void showPasswordExpress(EditText password, ImageView img) {
        // The branch depends on the current transformation, so repeated calls alternate. A masked
        // field becomes plain and the icon is selected; a plain field becomes masked and the icon
        // is cleared.
        if (password.getTransformationMethod() instanceof PasswordTransformationMethod) {
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            img.setSelected(true);
        } else {
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            img.setSelected(false);
        }
        // Puts the cursor after the last character.
        password.setSelection(password.getText().length());
    }

    /**
     * 方向传感器的角度转为屏幕方向
     */
    public static int convertRotation2Orientation(int rotation) {
        // The ranges are half-open, in degrees: 45–134 gives reverse landscape, 135–224 reverse
        // portrait and 225–314 landscape. Everything else, including 0–44, 315–359 and
        // out-of-range values such as -1 or 400, gives portrait.
        if (rotation >= 45 && rotation < 135) {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (rotation >= 135 && rotation < 225) {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else if (rotation >= 225 && rotation < 315) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * 是否为 MIUI V6 及以上
     */
    public static boolean isOverMIUIV6() {
        // Read through the hidden SystemProperties class; a null or empty result means the check
        // answers false.
        String versionCode = getSystemProperty("ro.miui.ui.version.code");
        if (TextUtils.isEmpty(versionCode)) {
            return false;
        }
        try {
            // V6 的版本号为4
            return Integer.parseInt(versionCode) >= 4;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 是否为 Flyme V5 及以上
     */
    public static boolean isOverFlymeV5() {
        String display = Build.DISPLAY;
        if (display == null || !display.toLowerCase().contains("flyme")) {
            return false;
        }
        String digits = display.replaceAll("[^0-9.]", " ").trim();
        if (digits.length() == 0) {
            return false;
        }
        try {
            return Integer.parseInt(digits.split("[ .]")[0]) >= 5;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * MIUI 设置状态栏文字为深色(dark 为 true)或浅色
     */
    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            // Looks up MIUI's extra window flag by reflection. Where the class or method is
            // missing, the catch returns false.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Flyme 设置状态栏图标为深色(dark 为 true)或浅色
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Both fields are looked up as declared fields and made accessible because they need
            // not be public. If either is missing, the catch returns false.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Sets or clears only the dark-icon bit and leaves the other bits as they were.
            // setAttributes passes the changed parameters back to the window.
            value = dark ? (value | bit) : (value & ~bit);
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null when the hidden class or method can't be reached; isOverMIUIV6 treats null like
     * an empty value.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
