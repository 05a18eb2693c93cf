/*
 * Reads the screen size from the default display's metrics, and creates bitmaps with a retry after
 * an out-of-memory error.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * 测量相关工具类
 */
public class MeasureUtil {

    /**
     * 屏幕宽高(px)，[0] 为宽，[1] 为高
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * 创建位图，内存不足时回收后重试 retryCount 次，仍失败返回 null
     */
    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config, int retryCount) {
        // Each failure requests a garbage collection and recurses with one fewer retry. So
        // retryCount 2 allows three attempts in total before null is returned, and 0 or a negative
        // count allows one attempt.
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (retryCount > 0) {
                System.gc();
                return createBitmapSafely(width, height, config, retryCount - 1);
            }
            return null;
        }
    }
}
