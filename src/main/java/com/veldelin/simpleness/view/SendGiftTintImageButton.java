/*
 * A TintImageButton with methods that switch its image between the enabled and disabled gift
 * icons, without changing its enabled state or tinting.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.util.AttributeSet;

import com.veldelin.cus.zcjy01.R;

/**
 * 直播间送礼物按钮：老师在场且允许打赏时可用，否则显示不可用的图标。
 */
public class SendGiftTintImageButton extends TintImageButton {

	public SendGiftTintImageButton(Context context) {
		this(context, null);
	}

	public SendGiftTintImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SendGiftTintImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void ableSendGift() {
		setImageResource(R.drawable.live_gift);
	}

	public void disableSendGift() {
		setImageResource(R.drawable.live_gift_disable);
	}

}
