/*
 * A Button whose background is darkened by a translucent black color filter while pressed and
 * cleared again on release; nothing changes when there is no background.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按下时背景变暗的Button。
 */
public class TintButton extends Button {

	/** 按下时盖在背景上的半透明黑色 */
	private static final int PRESSED_TINT = 0x33000000;

	public TintButton(Context context) {
		super(context);
	}

	public TintButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TintButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		Drawable background = getBackground();
		if (background == null) {
			return;
		}
		if (isPressed()) {
			// SRC_ATOP tints only where the background is drawn, so transparent areas stay clear.
			background.setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
		} else {
			background.clearColorFilter();
		}
	}

}
