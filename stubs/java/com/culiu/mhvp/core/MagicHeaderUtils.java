/*
 * Small replacement for MagicHeaderViewPager's MagicHeaderUtils: the height a picture takes when shown at
 * the full screen width.
 */
package com.culiu.mhvp.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class MagicHeaderUtils {

    public static int getHeightWhenFullWidth(Context context, Drawable drawable) {
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return 0;
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return (int) ((long) screenWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
    }
}
