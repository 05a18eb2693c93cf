/*
 * Shows the recording hint dialog in one of three looks: recording with a volume image,
 * release-to-cancel, and too-short. The Dialog and its views are built on the first showDialog and
 * reused afterwards. Each state method and updateVolumeLevel only changes views while the dialog
 * is showing, so calls before showDialog or after dismissDialog do nothing. Dismissal from any
 * cause is passed on to the DismissListener.
 */
package com.im.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;

/**
 * 录音时的提示框：录音中(显示音量)、松开取消、录音时间过短
 */
public class AudioRecordDialog {
	/**
	 * Volume images ordered from quietest to loudest; updateVolumeLevel maps level n to entry n -
	 * 1.
	 */
	private static final int[] VOICE_LEVELS = { R.drawable.v1, R.drawable.v2, R.drawable.v3, R.drawable.v4,
			R.drawable.v5, R.drawable.v6, R.drawable.v7 };

	private Context mContext;
	private Dialog mDialog;
	private ImageView mIcon;
	private ImageView mVoice;
	private TextView mLabel;
	private DismissListener mDismissListener;

	public interface DismissListener {
		void onDismiss();
	}

	public AudioRecordDialog(Context context) {
		mContext = context;
	}

	public void setOnDismissListener(DismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * 显示录音框(录音中状态)
	 */
	public void showDialog() {
		// The views are looked up only once, here. The state methods rely on these fields, and
		// their isShowing check guarantees the fields are already set.
		if (mDialog == null) {
			mDialog = new Dialog(mContext, R.style.dialog_user);
			View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_audio_record, null);
			mDialog.setContentView(view);
			mIcon = (ImageView) view.findViewById(R.id.recorder_dialog_icon);
			mVoice = (ImageView) view.findViewById(R.id.recorder_dialog_voice);
			mLabel = (TextView) view.findViewById(R.id.recorder_dialog_label);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The listener is read when the dialog closes, so one set after showDialog
					// still receives the call.
					if (mDismissListener != null) {
						mDismissListener.onDismiss();
					}
				}
			});
		}
		mDialog.show();
		// Every show starts in the recording state, replacing any cancel or too-short look left
		// from the last use.
		stateRecording();
	}

	private boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	public void stateRecording() {
		if (isShowing()) {
			mIcon.setVisibility(View.VISIBLE);
			mVoice.setVisibility(View.VISIBLE);
			mIcon.setImageResource(R.drawable.recorder);
			mLabel.setText("手指上滑，取消发送");
		}
	}

	public void stateWantCancel() {
		if (isShowing()) {
			mIcon.setVisibility(View.VISIBLE);
			// Hiding the volume image leaves only the icon; stateRecording shows the volume image
			// again.
			mVoice.setVisibility(View.GONE);
			mIcon.setImageResource(R.drawable.cancel);
			mLabel.setText("松开手指，取消发送");
		}
	}

	public void stateLengthShort() {
		if (isShowing()) {
			mIcon.setVisibility(View.VISIBLE);
			mVoice.setVisibility(View.GONE);
			mIcon.setImageResource(R.drawable.voice_to_short);
			mLabel.setText("录音时间过短");
		}
	}

	public void dismissDialog() {
		if (isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * 更新音量图片，level 为 1..7
	 */
	public void updateVolumeLevel(int level) {
		if (isShowing()) {
			// Clamps the level into the array: 0 or less uses the first image, 9 uses the seventh,
			// and 4 uses index 3. The range matches getVoiceLevel(7) in MyAudioManager, which
			// returns 1..7.
			int index = Math.max(1, Math.min(level, VOICE_LEVELS.length)) - 1;
			mVoice.setImageResource(VOICE_LEVELS[index]);
		}
	}
}
