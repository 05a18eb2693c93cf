/*
 * Calls the newer Android API when the running version supports it and the deprecated one
 * otherwise.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;

/**
 * 按系统版本选用合适接口的工具方法
 */
public class ApiUtils {

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int colorId) {
        // Context.getColor exists from API 23; older versions use the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorId);
        }
        return context.getResources().getColor(colorId);
    }

    /**
     * 用图片设置控件背景
     */
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        // View.setBackground exists from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
