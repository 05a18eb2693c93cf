/*
 * Responds to ViewPager page selections on the course detail screen by updating the activity's tab
 * labels, its sliding indicator line and its bottom bars. On each selection it recolours the old
 * and new tab labels, slides line_scroll from the previous tab's slot to the new one, and swaps
 * control_layout for layout_send on the question tab. line_scroll and isLive are captured once at
 * construction, while tabs and the bars are read from the activity's fields on every callback.
 */
package com.veldelin.simpleness.listener;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.UIUtils;

public class CourseDetailPageChangeListener implements ViewPager.OnPageChangeListener {
	
	/**
	 * Tab whose label is currently blue; it starts at 0, so tab 0 is taken as highlighted before
	 * the first selection.
	 */
	private int currentPosition;
	
	private ImageView line_scroll;
	private CourseDetailActivity context;
	private int layoutWidth_lineScroll;
	/**
	 * Previous page, used as the slide's start slot; it changes only at the end of onPageSelected,
	 * so the switch and the keyboard check still see the old value.
	 */
	private int currIndex;
	private int tabNum;
	
	/**
	 * Copied once, so later changes to context.isLive are not seen.
	 */
	private boolean isLive;
	
	/**
	 * Stays false until the first animation, which may then run instantly.
	 */
	private boolean executeAnimation;
	public CourseDetailPageChangeListener(CourseDetailActivity context, int screenWidth, int tabNum) {
		super();
		this.context = context;
		this.line_scroll = context.line_scroll;
		this.isLive = context.isLive;
		this.tabNum = tabNum;
		// Width of one tab slot, so slot n sits at n times this; e.g. screenWidth 1080 and tabNum
		// 3 give 360.
		this.layoutWidth_lineScroll = screenWidth / tabNum;
		this.executeAnimation = false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


	}
	
	@Override
	public void onPageSelected(int position) {
		
		// If the old and new tab are the same, the second call wins and the tab stays blue.
		context.tabs.get(currentPosition).setTextColor(ApiUtils.getColor(context, R.color.course_tabs));
		
		context.tabs.get(position).setTextColor(ApiUtils.getColor(context, R.color.theme_blue));
		
		currentPosition = position;
		
		Animation animation = null;
		
		// Each case slides from currIndex slots to position slots; from tab 0 to tab 2 with 360 px
		// slots gives TranslateAnimation(0, 720, 0, 0). Reselecting the same tab or any index
		// above 4 leaves animation null, so the line does not move.
		switch (position) {
		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(layoutWidth_lineScroll, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 2, 0, 0, 0);
			}else if (currIndex == 3) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 3, 0, 0, 0);
			}else if (currIndex == 4) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 4, 0, 0, 0);
			}
			break;
		case 1:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, layoutWidth_lineScroll, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 2, layoutWidth_lineScroll, 0, 0);
			}else if (currIndex == 3) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 3, layoutWidth_lineScroll, 0, 0);
			}else if (currIndex == 4) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 4, layoutWidth_lineScroll, 0, 0);
			}
			break;
		case 2:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, layoutWidth_lineScroll * 2, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(layoutWidth_lineScroll, layoutWidth_lineScroll * 2, 0, 0);
			}else if (currIndex == 3) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 3, layoutWidth_lineScroll * 2, 0, 0);
			}else if (currIndex == 4) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 4, layoutWidth_lineScroll * 2, 0, 0);
			}
			break;
		case 3:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, layoutWidth_lineScroll * 3, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(layoutWidth_lineScroll, layoutWidth_lineScroll * 3, 0, 0);
			}else if (currIndex == 2) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 2, layoutWidth_lineScroll * 3, 0, 0);
			}else if (currIndex == 4) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 4, layoutWidth_lineScroll * 3, 0, 0);
			}
			break;
		case 4:
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, layoutWidth_lineScroll * 4, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(layoutWidth_lineScroll, layoutWidth_lineScroll * 4, 0, 0);
			}else if (currIndex == 2) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 2, layoutWidth_lineScroll * 4, 0, 0);
			}else if (currIndex == 3) {
				animation = new TranslateAnimation(layoutWidth_lineScroll * 3, layoutWidth_lineScroll * 4, 0, 0);
			}
			break;

		default:
			break;
		}
		
		// The send bar replaces the controls only on the question tab, and never in live mode.
		if (isComment(position) && !isLive) {
			context.control_layout.setVisibility(View.GONE);
			context.layout_send.setVisibility(View.VISIBLE);
		} else {
			context.control_layout.setVisibility(View.VISIBLE);
			context.layout_send.setVisibility(View.GONE);
		}

		// Hides the keyboard both on entering and on leaving the question tab.
		if (isComment(position) || isComment(currIndex)) {
			UIUtils.hideSoftInput(context, context.editText_content);
		}
		
		if (animation != null) {
			
			// Keeps the line drawn at its end slot, since the translation does not change its
			// layout position.
			animation.setFillAfter(true);

			if(executeAnimation) {
				animation.setDuration(300);
			}else {
				executeAnimation = true;
				// On the first animation only, a nonzero getSelectItem makes the line jump
				// straight to its slot instead of sliding from tab 0.
				if(context.getSelectItem() != 0) {
					animation.setDuration(0);
				}else {
					animation.setDuration(300);
				}
			}
			line_scroll.startAnimation(animation);
		}
		
		currIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
	// Whether the tab at the given position is the question tab
	private boolean isComment(int pos) {
		TextView tv = context.tabs.get(pos);
		
		String t = tv.getText().toString().trim();
		
		// The match is on the trimmed displayed label alone.
		return t.equals("提问");
	}

}
