/*
 * Overlay that stacks a full-size GuideView under a strip of dp210 height across the top, with an
 * image button pinned to the strip's bottom. Each tap on the button advances the guide. On page 1
 * and page 2 it swaps the button image and calls nextPage. On any later page it hides the whole
 * layout and fires the dismiss listener once. Callers reach the GuideView through getGuideView to
 * choose the highlighted view.
 */
package com.veldelin.live.tencent.sdk.presenters.viewinface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.view.TintImageButton;

/**
 * 功能：向导控件
 */

public class GuideLayout extends RelativeLayout {
	private GuideView guideView;
	private TintImageButton iKnowButton;
	private OnDismissListener onDismissListener;

	public GuideLayout(Context context) {
		this(context, null);
	}

	public GuideLayout(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public GuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public GuideView getGuideView() {
		return this.guideView;
	}

	private void init(Context context) {
		this.guideView = new GuideView(context);
		// The guide view is added first, so the button strip added after it sits above it and
		// receives taps, while GuideView consumes all other touches.
		RelativeLayout.LayoutParams guideViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.guideView.setLayoutParams(guideViewLayoutParams);
		addView(this.guideView);

		RelativeLayout iKnowLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams locationLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelOffset(R.dimen.dp210));
		locationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		iKnowLayout.setLayoutParams(locationLayoutParams);
		addView(iKnowLayout);

		this.iKnowButton = new TintImageButton(context);
		this.iKnowButton.setImageResource(R.drawable.know1);
		this.iKnowButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.iKnowButton.setBackgroundDrawable(null);
		RelativeLayout.LayoutParams iKnowButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		iKnowButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		this.iKnowButton.setLayoutParams(iKnowButtonLayoutParams);
		iKnowLayout.addView(this.iKnowButton);
		this.iKnowButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Page 1 shows image know2 and moves to page 2, page 2 shows know3 and moves to
				// page 3, and page 3 hides the layout.
				switch (GuideLayout.this.guideView.getPageIndex()) {
					case 1:
						GuideLayout.this.iKnowButton.setImageResource(R.drawable.know2);
						GuideLayout.this.guideView.nextPage();
						break;
					case 2:
						GuideLayout.this.iKnowButton.setImageResource(R.drawable.know3);
						GuideLayout.this.guideView.nextPage();
						break;
					default:
						GuideLayout.this.setVisibility(View.GONE);
						if (GuideLayout.this.onDismissListener != null) {
							GuideLayout.this.onDismissListener.onDismiss();
						}
						// Cleared after firing, so a later tap cannot call onDismiss again until a
						// new listener is set.
						GuideLayout.this.onDismissListener = null;
						break;
				}
			}
		});
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	public interface OnDismissListener {
		void onDismiss();
	}
}
