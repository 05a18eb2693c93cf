/*
 * Bottom sheet dialog with reply, delete and cancel buttons, built in the constructor. Only cancel
 * is wired inside the dialog. The reply and delete buttons do nothing until the caller passes
 * listeners through the two setters.
 */
package com.veldelin.simpleness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.veldelin.cus.zcjy01.R;

/**
 * 点评论时在底部弹出的选择框：回复、删除、取消。
 * 回复和删除的点击由调用者设置(调用者自己dismiss)，取消只关闭对话框。
 */
public class ReplyAndDeleteDialog extends Dialog implements View.OnClickListener {

	private Button btn_reply;
	private Button btn_delete;

	public ReplyAndDeleteDialog(Context context, int theme) {
		super(context, theme);
		initUI();
	}

	private void initUI() {
		// Inflated with a null parent, so the root's layout size is not applied; the window size
		// is set explicitly below.
		View m_view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_reply_and_delete, null);
		btn_reply = (Button) m_view.findViewById(R.id.btn_reply);
		btn_delete = (Button) m_view.findViewById(R.id.btn_delete);
		Button btn_cancel = (Button) m_view.findViewById(R.id.btn_cancel);
		// The dialog listens only to cancel; reply and delete get the caller's listeners instead.
		btn_cancel.setOnClickListener(this);
		setContentView(m_view);
		setCanceledOnTouchOutside(true);
		// 贴着屏幕底部，宽度铺满
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel id is handled; any other view routed here is ignored.
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		}
	}

	/**
	 * Replaces any earlier listener on the button; the dialog does not dismiss itself after a
	 * reply click.
	 */
	public void setReplyClickListener(View.OnClickListener listener) {
		btn_reply.setOnClickListener(listener);
	}

	public void setDeleteClickListener(View.OnClickListener listener) {
		btn_delete.setOnClickListener(listener);
	}

}
