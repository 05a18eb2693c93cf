/*
 * An ImageButton that darkens its image while pressed, recomputing the filter on every drawable
 * state change; after setTintEnable(false) the image is never darkened.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 按下时图片变暗的ImageButton。setTintEnable(false)时(如按钮不可用)按下不再变暗。
 */
public class TintImageButton extends ImageButton {

	/** 按下时盖在图片上的半透明黑色 */
	private static final int PRESSED_TINT = 0x33000000;

	private boolean tintEnable = true;

	public TintImageButton(Context context) {
		this(context, null);
	}

	public TintImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TintImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (tintEnable && isPressed()) {
			setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
		} else {
			// This runs on every state change outside a tinted press, so it also removes any color
			// filter set on the button from elsewhere.
			clearColorFilter();
		}
	}

	public boolean isTintEnable() {
		return tintEnable;
	}

	public void setTintEnable(boolean tintEnable) {
		this.tintEnable = tintEnable;
		// Reapplies the drawable state so the new setting shows at once, even during a press.
		refreshDrawableState();
	}

}
