/*
 * Computes screen coordinates for a popup so it fits beside an anchor point. It measures the
 * content at its natural size and compares it with the space right of and below the anchor,
 * opening leftward or upward when the content would not fit.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.view.View;

public class PopupWindowUtil {

	public static int[] calculatePopWindowPos(Context context,final int anchorLoc, final int anchorHeight, final View contentView) {
		int[] windowPos = new int[2];
		int windowHeight = 0;
		int windowWidth = 0;
		final int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// UNSPECIFIED lets the view report its natural size before it is attached.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		windowHeight = contentView.getMeasuredHeight();
		windowWidth = contentView.getMeasuredWidth();
		boolean isNeedShowLeft = screenWidth - anchorLoc < windowWidth;
		boolean isNeedShowUp = screenHeight - anchorHeight < windowHeight;
		if (isNeedShowLeft){
			// Example: screen width 1080, anchor 900, popup width 300 gives 180 < 300, so x = 600.
			windowPos[0] = anchorLoc - windowWidth;
		}else{
			windowPos[0] = anchorLoc;
		}

		if (isNeedShowUp){
			// anchorHeight serves as the anchor's y coordinate; the result is {x, y}.
			windowPos[1] = anchorHeight - windowHeight;
		}else{
			windowPos[1] = anchorHeight;
		}
		return windowPos;
	}
}
