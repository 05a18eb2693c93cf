/*
 * A TextView that shows at most a set number of lines when collapsed and all lines when expanded;
 * expand and shrink switch the limit through setMaxLines, and isExpand records which was applied
 * last. After every layout pass the collapsed limit and the laid-out line count are posted to the
 * listener, so the caller can decide whether to show a toggle icon.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 可以展开/收起的TextView：收起时最多显示maxLine行，展开后显示全部。
 * 每次排版后通过lineHeightListener告诉调用者限制的行数和文字实际的行数，
 * 调用者据此决定是否显示展开/收起的图标。
 */
public class ExpandTextView extends TextView {

	/** 布局中没有指定maxLines时，收起状态显示的行数 */
	private static final int DEFAULT_MAX_LINE = 3;

	private int maxLine = DEFAULT_MAX_LINE;
	private boolean isExpand = false;
	private lineHeightListener lineHeightListener;

	public ExpandTextView(Context context) {
		this(context, null);
	}

	public ExpandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A limit from the layout is kept only if it is positive and not Integer.MAX_VALUE;
		// otherwise the default of 3 applies, and the limit is reapplied either way.
		if (getMaxLines() > 0 && getMaxLines() != Integer.MAX_VALUE) {
			maxLine = getMaxLines();
		}
		setMaxLines(maxLine);
	}

	public interface lineHeightListener {
		/**
		 * @param maxLineSize  收起时显示的行数
		 * @param lineTextSize 文字全部显示需要的行数
		 */
		void lineHeight(int maxLineSize, int lineTextSize);
	}

	public void setLineHeightListener(lineHeightListener listener) {
		this.lineHeightListener = listener;
		// Requests a layout so that a listener set after the text was already laid out still gets
		// a callback from onLayout.
		requestLayout();
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void expand() {
		isExpand = true;
		setMaxLines(Integer.MAX_VALUE);
	}

	public void shrink() {
		isExpand = false;
		setMaxLines(maxLine);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (lineHeightListener != null && getLayout() != null) {
			// 排版结束后再回调，调用者在回调里改别的控件的布局参数
			final int lineCount = getLayout().getLineCount();
			// The count is read now so the callback reports this pass; the listener is checked
			// again inside the Runnable because it may be cleared before the post runs.
			post(new Runnable() {
				@Override
				public void run() {
					if (lineHeightListener != null) {
						lineHeightListener.lineHeight(maxLine, lineCount);
					}
				}
			});
		}
	}

}
