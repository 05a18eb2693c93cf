/*
 * EditText that reports its cursor position. Every selection change is passed to an optional
 * listener as the selection start.
 */
package com.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 作业文本框：光标位置变化时回调
 */
public class HomeworkEditText extends EditText {
	private onCursorIndexListener mCursorIndexListener;

	public interface onCursorIndexListener {
		void updateCursorIndex(int index);
	}

	public HomeworkEditText(Context context) {
		super(context);
	}

	public HomeworkEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCursorIndexListener(onCursorIndexListener listener) {
		mCursorIndexListener = listener;
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		// super runs first so the view's own selection handling completes. Only selStart is passed
		// on, so a selected range reports its start.
		super.onSelectionChanged(selStart, selEnd);
		if (mCursorIndexListener != null) {
			mCursorIndexListener.updateCursorIndex(selStart);
		}
	}
}
