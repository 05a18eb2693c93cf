/*
 * Shows a dialog offering a video or voice response and a cancel option, and reports the choice
 * through two optional listener interfaces. The constructor inflates the layout and routes all
 * three views to onClick. Dismissing clears both listeners, so after a dismiss they must be set
 * again before clicks report anything.
 */
package com.veldelin.live;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.view.TintImageButton;

public class SelectResponseModeDialog extends Dialog implements
		View.OnClickListener {

	private OnSelectListener onSelectListener;

	private OnCancelLinkListener onCancelLinkListener;

	private LayoutInflater inflate;

	public SelectResponseModeDialog(Context context) {
		super(context, R.style.my_dialog);
		initUI();
	}

	private void initUI() {
		inflate = LayoutInflater.from(getContext());
		View m_view = inflate.inflate(R.layout.dialog_select_response_mode, null);
		TintImageButton btn_selectVideo = (TintImageButton) m_view
				.findViewById(R.id.btn_selectVideo);
		TintImageButton btn_selectVoice = (TintImageButton) m_view
				.findViewById(R.id.btn_selectVoice);
		TextView cancel = (TextView) m_view.findViewById(R.id.cancel);
		btn_selectVideo.setOnClickListener(this);
		btn_selectVoice.setOnClickListener(this);
		cancel.setOnClickListener(this);
		setContentView(m_view);
		// Dropping the listeners and the inflater on dismiss leaves the dialog holding no caller
		// objects.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onCancelLinkListener = null;
				onSelectListener = null;
				inflate = null;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Voice and video clicks call onSelect with false or true but leave the dialog open. Only
		// cancel dismisses, after calling onCancelLink.
		switch (v.getId()) {
		case R.id.cancel:
			if (onCancelLinkListener != null)
				onCancelLinkListener.onCancelLink();
			dismiss();
			break;
		case R.id.btn_selectVoice:
			if (onSelectListener != null)
				onSelectListener.onSelect(false);
			break;
		case R.id.btn_selectVideo:
			if (onSelectListener != null)
				onSelectListener.onSelect(true);
			break;
		}
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public void setOnCancelLinkListener(
			OnCancelLinkListener onCancelLinkListener) {
		this.onCancelLinkListener = onCancelLinkListener;
	}

	public interface OnSelectListener {
		void onSelect(boolean isVideo);
	}

	public interface OnCancelLinkListener {
		void onCancelLink();
	}

}
