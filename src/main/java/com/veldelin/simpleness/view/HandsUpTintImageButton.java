/*
 * Image button with three hands-up states, each tied to its own drawable; handsUp, cancelHandsUp
 * and disableHandsUp swap the image and record the state together. A separate canClick flag gates
 * touch handling: when false, every touch is consumed here and never reaches the base class, so
 * clicks are blocked without changing state or image.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.veldelin.cus.zcjy01.R;

public class HandsUpTintImageButton extends TintImageButton {
	
	public static final int STATE_NO_HANDS_UP = 1;
	public static final int STATE_HANDS_UP = 2;
	public static final int STATE_DISABLE = 3;
	
	/**
	 * Starts as STATE_NO_HANDS_UP whatever image the layout sets; only the three state methods
	 * change it.
	 */
	private int state = STATE_NO_HANDS_UP;
	
	private boolean canClick = true;

	public HandsUpTintImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HandsUpTintImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HandsUpTintImageButton(Context context) {
		this(context, null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true marks the event as handled, so listeners set on the base view do not fire
		// while clicks are disabled.
		return canClick ? super.onTouchEvent(event) : true;
	}
	
	public void handsUp(){
		setImageResource(R.drawable.live_handsup_now);
		state = STATE_HANDS_UP;
	}
	
	public void cancelHandsUp(){
		setImageResource(R.drawable.live_handsup);
		state = STATE_NO_HANDS_UP;
	}
	
	public void disableHandsUp(){
		setImageResource(R.drawable.live_handsup_disable);
		state = STATE_DISABLE;
	}
	
	public int getState() {
		return state;
	}
	
	public boolean isCanClick() {
		return canClick;
	}
	
	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}

}
