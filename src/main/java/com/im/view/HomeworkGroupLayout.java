/*
 * Vertical stacking layout. onMeasure puts every visible child on its own row, sums the row
 * heights including margins and records one height per child. onLayout then stacks the children
 * from the top padding in the same order. Through getmLineHeight, the recorded heights let callers
 * work out how far down a child sits.
 */
package com.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业内容布局：子View(文本框、图片、语音、试卷、课程)自上而下每个占一行，
 * 记录每一行的高度，插入新内容时用来滚动
 */
public class HomeworkGroupLayout extends ViewGroup {
	// 每一行的高度(含上下外边距)
	private List<Integer> mLineHeight = new ArrayList<Integer>();

	public HomeworkGroupLayout(Context context) {
		super(context);
	}

	public HomeworkGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns the live list, which is rebuilt on every measure pass, so read it after layout.
	 */
	public List<Integer> getmLineHeight() {
		return mLineHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// Rebuilt on each pass with one entry per child, 0 for GONE children, so index i always
		// matches getChildAt(i).
		mLineHeight.clear();
		int width = 0;
		int height = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				mLineHeight.add(0);
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			width = Math.max(width, childWidth);
			// Example: top and bottom padding of 10 each, a 40px child with 5px top and bottom
			// margins, and a 60px child give rows of 50 and 60 and a height of 130.
			height += childHeight;
			mLineHeight.add(childHeight);
		}
		width += getPaddingLeft() + getPaddingRight();
		// An EXACTLY spec wins; otherwise the summed content size is used.
		setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : width,
				heightMode == MeasureSpec.EXACTLY ? heightSize : height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = getPaddingTop();
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cl = left + lp.leftMargin;
			int ct = top + lp.topMargin;
			child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
			// Advances by the full row, margins included, matching the heights recorded in
			// onMeasure.
			top += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Rejecting other params makes the framework convert them through generateLayoutParams,
		// which keeps the MarginLayoutParams casts valid.
		return p instanceof MarginLayoutParams;
	}
}
