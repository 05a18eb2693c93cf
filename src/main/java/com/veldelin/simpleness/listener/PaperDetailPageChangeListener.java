/*
 * Responds to ViewPager page selections on the paper detail screen by updating the activity's tab
 * labels, indicator line and bottom bars. On each selection it recolours the old and new tab
 * labels, slides line_scroll between tab slots over 300 ms, and shows layout_send instead of
 * control_layout while the last tab is selected. line_scroll is captured at construction, while
 * tabs and the bars are read from the activity on each callback.
 */
package com.veldelin.simpleness.listener;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.PaperDetailActivity;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.UIUtils;

public class PaperDetailPageChangeListener implements ViewPager.OnPageChangeListener {
	
	/**
	 * Tab whose label is blue; it starts at 0.
	 */
	private int currentPosition;
	
	private ImageView line_scroll;
	private PaperDetailActivity context;
	private int layoutWidth_lineScroll;
	/**
	 * Page selected before this call, used as the slide's start slot and overwritten only at the
	 * end of onPageSelected.
	 */
	private int currIndex;
	private int tabNum;
	public PaperDetailPageChangeListener(PaperDetailActivity context, int screenWidth, int tabNum) {
		super();
		this.context = context;
		this.line_scroll = context.line_scroll;
		this.tabNum = tabNum;
		// One slot's width; e.g. screenWidth 1080 and tabNum 4 give 270, so slot 3 sits at 810 px.
		this.layoutWidth_lineScroll = screenWidth / tabNum;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


	}
	
	@Override
	public void onPageSelected(int position) {
		
		context.tabs.get(currentPosition).setTextColor(ApiUtils.getColor(context, R.color.course_tabs));
		
		context.tabs.get(position).setTextColor(ApiUtils.getColor(context, R.color.theme_blue));
		
		currentPosition = position;
		
		Animation animation = null;
		
		// Only positions 0 to 3 are handled; reselecting the same tab or a higher index leaves
		// animation null. Moving from tab 3 to tab 1 with 270 px slots gives
		// TranslateAnimation(810, 270, 0, 0).
		switch (position) {
		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(layoutWidth_lineScroll, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 2, 0, 0, 0);
			}else if (currIndex == 3) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 3, 0, 0, 0);
			}
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, layoutWidth_lineScroll, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 2, layoutWidth_lineScroll, 0, 0);
			}else if (currIndex == 3) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 3, layoutWidth_lineScroll, 0, 0);
			}
			break;
		case 2:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, layoutWidth_lineScroll * 2, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(layoutWidth_lineScroll, layoutWidth_lineScroll * 2, 0, 0);
			}else if (currIndex == 3) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 3, layoutWidth_lineScroll * 2, 0, 0);
			}
			break;
		case 3:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, layoutWidth_lineScroll * 3, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(layoutWidth_lineScroll, layoutWidth_lineScroll * 3, 0, 0);
			}else if (currIndex == 2) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 2, layoutWidth_lineScroll * 3, 0, 0);
			}
			break;

		default:
			break;
		}
		
		// The last tab alone shows the send bar.
		if (position == tabNum - 1) {
			context.control_layout.setVisibility(View.GONE);
			context.layout_send.setVisibility(View.VISIBLE);
		} else {
			context.control_layout.setVisibility(View.VISIBLE);
			context.layout_send.setVisibility(View.GONE);
		}

		// currIndex still holds the previous page here, so the keyboard is hidden only when
		// leaving the last tab.
		if (currIndex == tabNum - 1) {
			UIUtils.hideSoftInput(context, context.editText_content);
		}
		
		if (animation != null) {
			
			// Keeps the line drawn at its end slot, because the translation does not move its
			// layout position.
			animation.setFillAfter(true);

			animation.setDuration(300);
			line_scroll.startAnimation(animation);
		}
		
		currIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {


	}

}
