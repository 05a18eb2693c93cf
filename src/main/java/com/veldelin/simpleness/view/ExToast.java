/*
 * Shows a text view or a custom view as a toast-type window added straight to the WindowManager,
 * and removes it after 2 or 3.5 seconds through a main-looper Handler. makeText builds an instance
 * around a TextView; setView, setGravity and setAnimations adjust it before show(). isShowing
 * keeps show() from adding the view twice and hide() from removing a view that is not attached.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 可以指定进出动画的Toast：视图直接加到WindowManager上，显示时间到了再移除。
 * 系统Toast不能改动画，所以7.0以下用它显示自定义样式的提示。
 */
public class ExToast {

	private static final long SHORT_DURATION = 2000;
	private static final long LONG_DURATION = 3500;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private View mView;
	private int mDuration;
	private boolean isShowing;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public ExToast(Context context) {
		mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		mParams = new WindowManager.LayoutParams();
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		// The window is neither focusable nor touchable, so taps reach whatever lies below, and
		// the screen stays on while it shows.
		mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mParams.gravity = Gravity.CENTER;
		mParams.windowAnimations = android.R.style.Animation_Toast;
	}

	/**
	 * @param duration Toast.LENGTH_SHORT / Toast.LENGTH_LONG
	 */
	public static ExToast makeText(Context context, CharSequence text, int duration) {
		ExToast toast = new ExToast(context);
		TextView textView = new TextView(context);
		textView.setText(text);
		toast.mView = textView;
		toast.mDuration = duration;
		return toast;
	}

	/**
	 * 进出动画的style(windowEnterAnimation / windowExitAnimation)
	 */
	public void setAnimations(int animations) {
		mParams.windowAnimations = animations;
	}

	public void setView(View view) {
		mView = view;
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		mParams.gravity = gravity;
		mParams.x = xOffset;
		mParams.y = yOffset;
	}

	public void show() {
		if (isShowing) {
			return;
		}
		mWindowManager.addView(mView, mParams);
		isShowing = true;
		// Any duration other than LENGTH_LONG, including a millisecond count, is treated as short,
		// which is 2000 ms.
		mHandler.postDelayed(hideRunnable, mDuration == Toast.LENGTH_LONG ? LONG_DURATION : SHORT_DURATION);
	}

	private void hide() {
		if (isShowing) {
			mWindowManager.removeView(mView);
			isShowing = false;
		}
		// Clears any pending hide for this instance, so a later show() starts with only its own
		// timer.
		mHandler.removeCallbacks(hideRunnable);
	}

}
