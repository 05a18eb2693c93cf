/*
 * A GridView that measures at the full height of all its items, so it never needs to scroll inside
 * its parent.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不能滚动的GridView，高度随内容全部展开(放在ScrollView或列表中使用)
 */
public class NoScrollGridview extends GridView {

	public NoScrollGridview(Context context) {
		super(context);
	}

	public NoScrollGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受父布局限制，所有条目都量出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is the largest size that fits, since a MeasureSpec uses its top
		// two bits for the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
