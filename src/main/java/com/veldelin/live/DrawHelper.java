/*
 * Converts dp to pixels using the system display density; for example, 3dp at density 2 gives 6px.
 */
package com.veldelin.live;

import android.content.res.Resources;

public class DrawHelper {

    /**
     * dp 转像素，按屏幕密度换算
     */
    public static float convertDpToPixels(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
