/*
 * Shows short text popups in two styles: a full-width error banner near the top of the screen and
 * a centred tip. On API 24 and above, both styles go through showSystemToast. It builds one
 * platform Toast per style on first use and keeps it in a static field. Later calls only swap the
 * text and duration, so a new message replaces the one on screen instead of queueing behind it.
 * Below API 24, each call inflates a fresh layout into an ExToast with a style animation.
 */
package com.im.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.view.ExToast;

/**
 * 弹出框动态相对屏幕大小
 */
@SuppressLint("InflateParams")
public class ToastUtils {
	/**
	 * Cached top banner, built on the first error call at API 24 and above and reused afterwards;
	 * its text width is fixed to the screen width measured at that moment.
	 */
	private static Toast mErrorToast = null;
	private static Toast mToast = null;
	/**
	 * Tags that pick which cached toast and which layout showSystemToast uses.
	 */
	private static final int TOAST_ERROR = 0;
	private static final int TOAST_GENERAL = 1;
	/**
	 * 提示框
	 * */
	public static void makeText(Context context, String msg, int length) {
		// API 24 (7.0) and above use the cached system toast; older versions build a new ExToast
		// on every call.
		if (Build.VERSION.SDK_INT >= 24) {
			showSystemToast(TOAST_ERROR,context, msg, length);
		} else {
			ExToast toast = ExToast.makeText(context, msg, length);
			toast.setAnimations(R.style.top_anim_view);
			// Width is the full screen width in pixels so the banner spans the screen, while the
			// height follows the text.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(calcScreenSize(context).widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
			View mLayout = LayoutInflater.from(context).inflate(R.layout.public_toast, null);
			TextView mText = (TextView) mLayout.findViewById(R.id.toast_text);
			mText.setLayoutParams(params);
			mText.setText(msg);
			toast.setView(mLayout);
			// The dp88 dimension, converted to pixels, is the offset from the top edge.
			int y = context.getResources().getDimensionPixelSize(R.dimen.dp88);
			toast.setGravity(Gravity.TOP,0,y);// 留出顶部距离
			toast.show();
		}
	}

	/**
	 * 计算屏幕的大小
	 */
	private static DisplayMetrics calcScreenSize(Context context) {
		// Display metrics come from the application context's resources; callers only read
		// widthPixels.
		return context.getApplicationContext().getResources().getDisplayMetrics();
	}
	/**
	 * (综合考虑)提示框--消失时间不同
	 * */
	public static void makeTip(Context context, String msg, int length,boolean showCoin) {
		if (Build.VERSION.SDK_INT >= 24) {
			showSystemToast(TOAST_GENERAL,context, msg, length);
		} else {
			ExToast toast = ExToast.makeText(context, msg, length);
			toast.setAnimations(R.style.center_anim_view);
			View mLayout = LayoutInflater.from(context).inflate(R.layout.public_in_toast, null);
			TextView mText = (TextView) mLayout.findViewById(R.id.tip_msg);
			mText.setText(msg);
			toast.setView(mLayout);
			toast.setGravity(Gravity.CENTER, 0, 0);// 默认居中
			toast.show();
		}
	}
	/**
	 * Forwards with showCoin set to false.
	 */
	public static void makeTip(Context context, String msg, int length) {
		makeTip(context,msg,length,false);
	}
	/**
	 * 系统自带的弹窗界面。目前使用7.0以上的版本使用
	 * @param tag
	 * @param context
	 * @param msg
	 * @param length
	 */
	private static void showSystemToast(int tag,Context context, String msg, int length){
		// A null message shows nothing in either style.
		if (msg == null) {
			return;
		}
		try {
			LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (tag){
				case TOAST_ERROR:
					if(mErrorToast == null ){
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(calcScreenSize(context).widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
						View errorLayout = inflater.inflate(R.layout.public_toast, null);
						TextView errorText = (TextView) errorLayout.findViewById(R.id.toast_text);
						errorText.setLayoutParams(params);
						// Built on the application context, so the static cached toast does not
						// hold on to the caller's context.
						mErrorToast = new Toast(context.getApplicationContext());
						mErrorToast.setGravity(Gravity.TOP,0,context.getResources().getDimensionPixelSize(R.dimen.dp88));
						mErrorToast.setView(errorLayout);
					}
					// The text view is looked up and rewritten on each call, so the reused toast
					// always shows the latest message.
					TextView errorText = (TextView) mErrorToast.getView().findViewById(R.id.toast_text);
					errorText.setText(msg);
					mErrorToast.setDuration(length);
					mErrorToast.show();
					break;
				case TOAST_GENERAL:
					if(mToast == null ){
						View generalLayout = inflater.inflate(R.layout.public_in_toast, null);
						mToast = new Toast(context.getApplicationContext());
						mToast.setGravity(Gravity.CENTER, 0, 0);// 默认居中
						mToast.setView(generalLayout);
					}
					TextView tipMsg = (TextView) mToast.getView().findViewById(R.id.tip_msg);
					tipMsg.setText(msg);
					mToast.setDuration(length);
					mToast.show();
					break;
			}
		}catch (Exception e){
			// Any failure while inflating or showing falls back to a default platform toast with
			// the same text and duration, using the caller's context.
			Toast.makeText(context, msg, length).show();
		}
	}
}
