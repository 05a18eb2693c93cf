/*
 * A push-to-talk button that records voice clips through MyAudioManager and reports them through
 * AudioRecordFinishListener. A touch-down registers the prepare listener; a long press marks the
 * button ready and asks the manager to prepare. When the manager reports wellPrepared, mHanlder
 * shows the dialog, sets isRecording and starts a timer thread that adds 0.1 s every 100 ms and
 * posts volume updates. Sliding the finger out of bounds switches to a cancel state, and lifting
 * it finishes the clip, cancels it or rejects it as too short.
 */
package com.im.view;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.veldelin.cus.zcjy01.R;
import com.im.utils.MyAudioManager;

import java.io.File;
import java.lang.ref.SoftReference;

public class AudioRecordButton extends Button {

	private AudioRecordDialog dialogManager;
	private MyAudioManager audioManager;
	//按钮半移出时，手指距离屏幕坐标系的距离为负值，当达到-50时则取消录音
	private static final int DISTANCE_CANCEL_Y = 50;

	private static final int STATE_NORMAL = 1;//默认状态
	private static final int STATE_RECORDING = 2;//录制状态
	private static final int STATE_WANT_CANCEL = 3;// 取消状态

	/**
	 * Drives the button text and dialog mode; changeState ignores a switch to the state already
	 * set.
	 */
	private int currentState = STATE_NORMAL;// 当前的状态
	private volatile boolean isRecording = false;
	private volatile float mTime;
	/**
	 * Set only by changeState: true in the cancel state, false in the recording state; ACTION_UP
	 * uses it to skip the too-short prompt while cancelling.
	 */
	private boolean isWantCancel;
	private AudioRecordFinishListener audioRecordFinishListener;
	/**
	 * True from the long press until resetState; a finish message or a lift without it is ignored,
	 * so a lift after the 59 s timeout does not report the clip a second time.
	 */
	private boolean isReady = false;

	private static final int MSG_AUDIO_PREPARED = 0x110;
	private static final int MSG_VOLUME_CHAMGED = 0x111;
	private static final int MSG_DIALOG_DISMISS = 0x112;
	private static final int MSG_AUDIO_FINIFSH = 0x113;
	private static final int MSG_AUDIO_RESET_STATE = 0x114;

	/**
	 * Keeps the length at the timeout, because resetState zeroes mTime right afterwards; when it
	 * is nonzero, it is reported instead of mTime.
	 */
	private float mFloat = 0;//录音超出指定时间时派发的时间

	private MyOnAudioStateChangeListener myOnAudioStateChangeListener;

	class MyOnAudioStateChangeListener implements MyAudioManager.AudioStateChangeListener {

		private SoftReference<AudioRecordButton> mReference;

		private MyOnAudioStateChangeListener(AudioRecordButton button) {
			if (mReference == null) {
				mReference = new SoftReference<>(button);
			}
		}

		@Override
		public void wellPrepared() {
			// Posts to mHanlder so the dialog and the timer start run on the handler's thread
			// rather than in the audio manager's callback.
			mReference.get().mHanlder.sendEmptyMessage(MSG_AUDIO_PREPARED);
		}
	}

	public AudioRecordButton(Context context) {
		this(context, null);
	}

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		dialogManager = new AudioRecordDialog(context);
		// 声音的存储位置在 sdcard 根目录的 netschool/audio 文件夹下
		String dir = Environment.getExternalStorageDirectory() + "/netschool/audio";
		File dirFile = new File(dir);
		if (!dirFile.exists()){
			dirFile.mkdirs();
		}
		// Recordings go under this directory, which is created if missing before the manager is
		// obtained.
		audioManager = MyAudioManager.getInstance(dirFile.getAbsolutePath());
		myOnAudioStateChangeListener = new MyOnAudioStateChangeListener(AudioRecordButton.this);
		// 长按去录音
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Marks the press as a recording attempt; lifts without it are treated as plain
				// taps. Returning false leaves the long click unconsumed.
				isReady = true;
				audioManager.prepareAudio();
				return false;
			}
		});
		dialogManager.setOnDismissListener(new AudioRecordDialog.DismissListener() {
			@Override
			public void onDismiss() {
				//对话框不可见时，重置状态为默认状态
				resetState();
			}
		});
	}

	/**
	 *
	 * 录音完成后的回调
	 *
	 */
	public interface AudioRecordFinishListener {
		/**
		 * @param seconds
		 *            录音的时长
		 * @param filepath
		 *            录音的路径
		 */
		void onFinish(float seconds, String filepath);
	}

	public void setAudioRecordFinishListener(AudioRecordFinishListener audioRecordFinishListener) {
		this.audioRecordFinishListener = audioRecordFinishListener;
	}

	/**
	 * 录音时间
	 */
	private Runnable getVolumeRunnable = new Runnable() {
		@Override
		public void run() {
			while (isRecording) {
				try {
					Thread.sleep(100);
					// Checked again under the lock, so a tick that races resetState neither adds
					// time nor brings back a cleared mTime.
					synchronized (AudioRecordButton.this) {
						if (!isRecording) {
							break;
						}
						mTime += 0.1f;
					}
					//超过59秒，退出录制
					if (mTime >= 59){
						// After about 590 ticks mTime reaches 59; the finish message is queued
						// before the reset, so the clip is reported before the state is cleared.
						mFloat = mTime;
						mHanlder.sendEmptyMessage(MSG_AUDIO_FINIFSH);
						mHanlder.sendEmptyMessage(MSG_AUDIO_RESET_STATE);
					}
					mHanlder.sendEmptyMessage(MSG_VOLUME_CHAMGED);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Bound to the thread that builds the view, so messages sent from the timer thread are handled
	 * there.
	 */
	private Handler mHanlder = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 录音准备完毕，显示dialog并且开启线程去计时和检测音量
			case MSG_AUDIO_PREPARED:
				dialogManager.showDialog();
				isRecording = true;
				if (mShowDialogListener != null){
					mShowDialogListener.showDialog();
				}
				new Thread(getVolumeRunnable).start();
				break;
			case MSG_VOLUME_CHAMGED:
				dialogManager.updateVolumeLevel(audioManager
						.getVoiceLevel(7));
				break;
			case MSG_DIALOG_DISMISS:
				dialogManager.dismissDialog();
				break;
			case MSG_AUDIO_FINIFSH:
				// Skipped if the user already lifted the finger and resetState cleared isReady.
				if (isReady){
					dialogManager.dismissDialog();
					audioManager.release();

					if (audioRecordFinishListener != null) {
						//超时结束时，分发超时时记录的时长
						audioRecordFinishListener.onFinish(mFloat == 0 ? mTime : mFloat, audioManager.getCurrentPath());
					}
					resetState();
				}
				break;
			case MSG_AUDIO_RESET_STATE:
				resetState();
				break;
			}

		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (action) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			// Registered on every press, before the long press can call prepareAudio.
			audioManager.setOnAudioStateChangeListener(myOnAudioStateChangeListener);
			changeState(STATE_RECORDING);
			break;
		// 移动
		case MotionEvent.ACTION_MOVE:

			if (isRecording) {
				// 根据x,y的坐标，判断是否想要取消
				if (wantCancel(x, y)) {
					changeState(STATE_WANT_CANCEL);
					dialogManager.stateWantCancel();
				} else {
					changeState(STATE_RECORDING);
					dialogManager.stateRecording();
				}
			}

			break;
		// 抬起
		case MotionEvent.ACTION_UP:
			// A lift with no long press is a tap: the state is restored and nothing is recorded.
			if (!isReady) {
				resetState();
				return super.onTouchEvent(event);
			}
			//未处于取消状态且录制时间小于1秒时，提示录制时间太短
			if ((!isRecording || mTime < 1.0f) && !isWantCancel) {
				dialogManager.stateLengthShort();
				audioManager.cancel();
				mHanlder.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1300);// 1.3秒后关闭提示框
			} else if (currentState == STATE_RECORDING) {// 正在录音
				audioManager.release();// release
				if (audioRecordFinishListener != null) {
					// callbackLinser存在，回调
					audioRecordFinishListener.onFinish(mTime, audioManager.getCurrentPath());
				}
				// 提示dialog消失
				dialogManager.dismissDialog();
			} else if (currentState == STATE_WANT_CANCEL) {
				dialogManager.dismissDialog();
				audioManager.cancel();
			}
			// Runs after every ready lift, clearing mTime, isRecording and isReady so the next
			// press starts from zero.
			resetState();// 恢复标志位
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 恢复状态及标志位时长
	 */
	private void resetState() {
		synchronized (this) {
			isRecording = false;
			mTime = 0;
		}
		isReady = false;
		changeState(STATE_NORMAL);
	}

	private boolean wantCancel(int x, int y) {
		// Leaving the button sideways cancels at once, while vertically there is a 50 px margin.
		// With height 120, y = -60 or y = 171 cancels, but y = -40 does not.
		if (x < 0 || x > getWidth()) {
			return true;
		}
		//移出按钮上方时y坐标为负值
		if (y < -DISTANCE_CANCEL_Y || y > getHeight() + DISTANCE_CANCEL_Y) {
			return true;
		}
		return false;
	}

	private void changeState(int state) {
		// Every state sets the same background; only the text differs.
		if (currentState != state) {
			currentState = state;
			switch (state) {
			case STATE_NORMAL:
				setBackgroundResource(R.drawable.btn_recorder_normal);
				setText(R.string.btn_recorder_normal);
				break;
			case STATE_RECORDING:
				setBackgroundResource(R.drawable.btn_recorder_normal);
				setText(R.string.btn_recorder_recording);
				// Before the prepared message the dialog is not showing, so only the button text
				// changes.
				if (isRecording) {
					dialogManager.stateRecording();
				}
				isWantCancel = false;
				break;
			case STATE_WANT_CANCEL:
				setBackgroundResource(R.drawable.btn_recorder_normal);
				setText(R.string.btn_recorder_want_cancel);
				isWantCancel = true;
				dialogManager.stateWantCancel();
				break;
			default:
				break;
			}

		}
	}

	private ShowDialogListener mShowDialogListener;

	public void setShowDialogListener(ShowDialogListener showDialogListener){
		mShowDialogListener = showDialogListener;
	}

	public interface ShowDialogListener{
		void showDialog();
	}

	/**
	 * 解除回调
	 */
	public void romveCallBacksAndMessages(){
		// Drops every pending message, including a delayed dismiss, then calls
		// MyAudioManager.destory; meant for when the host screen goes away.
		mHanlder.removeCallbacksAndMessages(null);
		MyAudioManager.destory();
	}
}
