/*
 * Drives a rich homework or notice editor whose body is an ordered list of items in the adapter's
 * mHomeworkContent, mirrored at the same indexes by the child views of groupLayout. Photos arrive
 * through the GalleryFinal callback and are compressed one at a time by chained ImgAsyncTask runs.
 * Voice clips are recorded in a popup whose timer thread ticks through mVoiceHanlder. Exam papers
 * and courses arrive through onActivityResult. Every insertion lands after the focused edit box
 * (saveEditPosition) and is followed by handlePageLayout, which rearranges the edit boxes.
 * getJsonToHomeworkContent serializes the list, and backListener compares that output with the
 * starting content before letting the activity finish.
 */
package com.im.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.veldelin.cus.zcjy01.R;
import com.im.IM;
import com.im.adapter.HomeworkViewAdapter;
import com.im.bean.CourseListBean;
import com.im.bean.GroupExerciseBean;
import com.im.bean.HomeworkContentItem;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.im.utils.JsonParse;
import com.im.utils.MediaManager;
import com.im.utils.MyAudioManager;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.view.HomeworkGroupLayout;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * context, groupLayout and homeworkAdapter start out null and are set only by initialization, so
 * that method must run before any other entry point here.
 */
public class BaseHomeworkFragment extends Fragment implements HomeworkContentItem.InputType{

	/**
	 * Every insert and remove in this class changes mHomeworkContent and groupLayout at the same
	 * index. getChildAt(i) in getJsonToHomeworkContent relies on that alignment.
	 */
	private HomeworkViewAdapter homeworkAdapter;
	private HomeworkGroupLayout groupLayout;
	/**
	 * Taken from getActivity() in initialization and used for popups, dialogs, toasts and image
	 * compression.
	 */
	private Context context;

	// 是否为编辑状态
	private boolean isEdit = false;
	// 初始化时传入的已有作业/网校通知翻译成的JSON字符串
	private String mDetailContent;
	/**
	 * Starting title; only backListener(EditText) compares it with the current title.
	 */
	private String mDetailTitle;
	
	// 选择图片弹窗
	private final int REQUEST_CODE_PHOTO = 900;
	/**
	 * 900 and 901 go to GalleryFinal and come back in onHanlderSuccess. 902 and 903 are matched
	 * only in onActivityResult; nothing in this class starts those pickers.
	 */
	private final int REQUEST_CODE_CAMERA = 901;
	public final int REQUEST_CODE_PAGER = 902;
	public final int REQUEST_CODE_COURSE = 903;
	/**
	 * Built on the first showPictureWindow call and reused after that.
	 */
	private PopupWindow mPictureWindow;
	/**
	 * Photos inserted from the current batch. It is reset to 0 when a batch starts, offsets each
	 * new photo's index, and is handed to handlePageLayout when the batch ends.
	 */
	private int mInsertedPhotos = 0;

	// 图片压缩
	public class ImgAsyncTask extends AsyncTask<Object, Void, String> {
		private List<PhotoInfo> resultList;
		private int position;

		@Override
		protected String doInBackground(Object... params) {
			// params[0] is the picked list and params[1] the index to handle. A cancelled task
			// returns null.
			String compressImgPath = null;
			if (!isCancelled()) {
				resultList = (List<PhotoInfo>) params[0];
				position = (Integer) params[1];

				// 压缩
				compressImgPath = FileUtils.compressImage(context,
						resultList.get(position).getPhotoPath(), 500);
			}
			return compressImgPath;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null path skips the insertion but still moves the chain on, so a failed photo does
			// not stop the rest of the batch.
			if (result == null) {
				isContinueToDeal();
			} else {
				HomeworkContentItem PhotoItem = new HomeworkContentItem(
						1, result);
				// Each photo goes right after the focused edit box and the photos already inserted. With
				// saveEditPosition 2, the third inserted photo lands at 5. With no focused box
				// (-1) or an index past the end, it is appended.
				int pos = homeworkAdapter.saveEditPosition+1+mInsertedPhotos;
				if(homeworkAdapter.mHomeworkContent.size()<pos||homeworkAdapter.saveEditPosition==-1){
					pos = homeworkAdapter.mHomeworkContent.size();
				}
				homeworkAdapter.mHomeworkContent.add(pos,
						PhotoItem);
				// The view is placed at the same index as the new list item, keeping both in step.
				groupLayout.addView(
						homeworkAdapter.getImageView(pos),pos);
				mInsertedPhotos++;
				isContinueToDeal();
			}
		}

		/**
		 * After the last index, the batch is closed: 3 picked photos run at 0, 1 and 2, and after
		 * index 2 handlePageLayout(3) runs if all three were inserted. Otherwise a new task is
		 * executed for position + 1.
		 */
		private void isContinueToDeal() {
			if (resultList.size() - 1 == position) {
				if (mInsertedPhotos > 0) {
					handlePageLayout(mInsertedPhotos);
				}
				DialogUtils.dismissLoading();
			} else {
				ImgAsyncTask imgAsyncTask = new ImgAsyncTask();
				imgAsyncTask.execute(resultList, position + 1);
			}
		}
	}

	/**
	 * Needs the fragment to be attached, because context comes from getActivity().
	 */
	public void initialization(HomeworkGroupLayout groupLayout,
			HomeworkViewAdapter adapter, boolean isEdit, String content,
			String title) {
		context = getActivity();
		this.groupLayout = groupLayout;
		this.homeworkAdapter = adapter;
		this.isEdit = isEdit;
		this.mDetailContent = content;
		this.mDetailTitle = title;
	}
	/**
	 * Replaces the baseline that the backListener methods compare against.
	 */
	public void updateContentAndTitle(String content,String title){
		this.mDetailContent = content;
		this.mDetailTitle = title;
	}
	/**
	 * Outside edit mode, it finishes at once. With a baseline, it serializes the current items and
	 * compares them with the normalized baseline. A null serialization, from an empty list or a
	 * JSON error, counts as unchanged. Without a baseline, only a single empty text item counts as
	 * unchanged. Any change opens a confirm dialog instead of finishing.
	 */
	public void backListener(){
		boolean isEquals = true;
		if (isEdit) {
			// The literal string "null" is treated the same as no baseline.
			if (!TextUtils.isEmpty(mDetailContent)&&!"null".equals(mDetailContent)) {
				String msg = getJsonToHomeworkContent(homeworkAdapter.mHomeworkContent,false);
				if(msg!=null){
					if (!msg.equals(resetJson(mDetailContent))) {
						isEquals = false;
					}
				}
			}else{
				if (homeworkAdapter.mHomeworkContent.size()==1&&homeworkAdapter.mHomeworkContent.get(0).getInputType()==0&&TextUtils.isEmpty(homeworkAdapter.mHomeworkContent.get(0).getInputContent())) {
					isEquals = true;
				}else{
					isEquals = false;
				}
			}
			if (!isEquals) {
				final DialogUtils dialogUtils = new DialogUtils(context,
						R.style.dialog_user);
				dialogUtils.setDialog_text("确认放弃此次编辑的内容？");
				dialogUtils.setDialog_ok("是");
				dialogUtils.setDialog_cancel("否");
				dialogUtils.setOnOkListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Yes finishes the activity; No only closes the dialog and stays in the
						// editor.
						getActivity().finish();
						dialogUtils.dismiss();
					}
				});
				dialogUtils.setOnCancelListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogUtils.dismiss();
					}
				});
				dialogUtils.show();
			} else {
				getActivity().finish();
			}
		} else {
			getActivity().finish();
		}
		// Runs on every path, including while the dialog is still showing.
		UIUtils.hideInputMethod(getView(), getActivity());
	}
	/**
	 * Same flow as backListener(), but the title also counts. With a baseline, a title change is
	 * only noticed when serialization returns non-null. Without one, the title must also be empty
	 * for the editor to count as unchanged.
	 */
	public void backListener(EditText mHomeworkTitle){
		boolean isEquals = true;
		if (isEdit) {
			if (!TextUtils.isEmpty(mDetailContent)&&!"null".equals(mDetailContent)) {
				String msg = getJsonToHomeworkContent(homeworkAdapter.mHomeworkContent,false);
				if(msg!=null){
					if (!msg.equals(resetJson(mDetailContent))||!mHomeworkTitle.getText().toString().equals(mDetailTitle)) {
						isEquals = false;
					}
				}
			}else{
				if (homeworkAdapter.mHomeworkContent.size()==1&&homeworkAdapter.mHomeworkContent.get(0).getInputType()==0&&TextUtils.isEmpty(homeworkAdapter.mHomeworkContent.get(0).getInputContent())&&TextUtils.isEmpty(mHomeworkTitle.getText().toString())) {
					isEquals = true;
				}else{
					isEquals = false;
				}
			}
			if (!isEquals) {
				final DialogUtils dialogUtils = new DialogUtils(context,
						R.style.dialog_user);
				dialogUtils.setDialog_text("确认放弃此次编辑的内容？");
				dialogUtils.setDialog_ok("是");
				dialogUtils.setDialog_cancel("否");
				dialogUtils.setOnOkListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
						dialogUtils.dismiss();
					}
				});
				dialogUtils.setOnCancelListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogUtils.dismiss();
					}
				});
				dialogUtils.show();
			} else {
				getActivity().finish();
			}
		} else {
			getActivity().finish();
		}
		UIUtils.hideInputMethod(getView(), getActivity());
	}
	/**
	 * Only a baseline containing a line break is parsed into items and re-serialized through
	 * getJsonToHomeworkContent, so it is compared in the same form as the current output. Any
	 * other non-empty baseline is compared as given.
	 */
	private String resetJson(String msg){
		if(msg==null){
			return null;
		}
		if(msg.length()==0){
			return msg;
		}
		if(msg.contains("\n")){
			return getJsonToHomeworkContent(JsonParse.getHomeworkContentList(msg),false);
		}
		return msg;
	}

	/**
	 * Inserts a text item (type 0). An out-of-range index makes List.add throw. The item is then
	 * appended, and saveEditPosition moves to it: with size 4 and position 6, it lands at 4 and
	 * saveEditPosition becomes 4.
	 */
	public void addEditItem(String content, int position) {
		HomeworkContentItem item = new HomeworkContentItem(0, content);
		try {
			homeworkAdapter.mHomeworkContent.add(position, item);
		} catch (IndexOutOfBoundsException e) {
			position = homeworkAdapter.mHomeworkContent.size();
			homeworkAdapter.saveEditPosition = position;
			homeworkAdapter.mHomeworkContent.add(position, item);
		}
		groupLayout
				.addView(
						homeworkAdapter.getInputView(position),
						position);
	}

	/**
	 * Camera and gallery picks both report to onHanlderResultCallback. Each button also dismisses
	 * the popup.
	 */
	public void showPictureWindow(LinearLayout parent) {
		if (mPictureWindow == null) {
			View mPictureView = LayoutInflater.from(context).inflate(
					R.layout.homework_picture_choose, null, false);
			TextView homework_pic_photo = (TextView) mPictureView
					.findViewById(R.id.homework_pic_photo);
			TextView homework_pic_album = (TextView) mPictureView
					.findViewById(R.id.homework_pic_album);
			TextView homework_pic_cancle = (TextView) mPictureView
					.findViewById(R.id.homework_pic_cancle);

			homework_pic_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GalleryFinal.openCamera(REQUEST_CODE_CAMERA,
							IM.getInstance().functionConfig,
							onHanlderResultCallback);
					mPictureWindow.dismiss();
				}
			});
			homework_pic_album.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GalleryFinal.openGalleryMuti(REQUEST_CODE_PHOTO,
							IM.getInstance().functionConfig,
							onHanlderResultCallback);
					mPictureWindow.dismiss();
				}
			});
			homework_pic_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPictureWindow.dismiss();
				}
			});
			// A full-screen, focusable popup with a background drawable, so touches outside its
			// content can dismiss it.
			mPictureWindow = new PopupWindow(mPictureView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			mPictureWindow.setFocusable(true);
			mPictureWindow.setOutsideTouchable(true);
			mPictureWindow.setAnimationStyle(R.style.AnimFade);
			mPictureWindow.setBackgroundDrawable(getResources().getDrawable(
					R.color.live_nums_color));
		}
		// Shown again at the bottom of the parent's window on every call, whether newly built or
		// reused.
		mPictureWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	// 选择语音弹窗
	private MyAudioManager audioManager;
	private PopupWindow mVoiceWindow;
	private TextView homework_voice_tip;
	private ImageView voice_frequency_left, voice_frequency_right,
			homework_btn_voice;
	private AnimationDrawable leftAnimDrawable, rightAnimDrawable;

	/**
	 * Fetches the audio manager for the recording folder on external storage and registers a fresh
	 * state listener on every call. The popup views are built only once.
	 */
	public void showmVoiceWindow(LinearLayout parent) {
		// 保存录音路径
		String dirPath = Environment.getExternalStorageDirectory()
				+ "/netschool/audio";
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		audioManager = MyAudioManager.getInstance(dir.getAbsolutePath());
		audioManager.setOnAudioStateChangeListener(new MyOnAudioStateChangeListener());

		if (mVoiceWindow == null) {
			View mVoiceView = LayoutInflater.from(context).inflate(
					R.layout.homework_voice_choose, null, false);

			homework_voice_tip = (TextView) mVoiceView
					.findViewById(R.id.homework_voice_tip);
			voice_frequency_left = (ImageView) mVoiceView
					.findViewById(R.id.voice_frequency_left);
			voice_frequency_left
					.setImageResource(R.drawable.homework_voice_left_anim);
			leftAnimDrawable = (AnimationDrawable) voice_frequency_left
					.getDrawable();
			voice_frequency_right = (ImageView) mVoiceView
					.findViewById(R.id.voice_frequency_right);
			voice_frequency_right
					.setImageResource(R.drawable.homework_voice_right_anim);
			rightAnimDrawable = (AnimationDrawable) voice_frequency_right
					.getDrawable();
			homework_btn_voice = (ImageView) mVoiceView
					.findViewById(R.id.homework_btn_voice);
			TextView homework_voice_cancle = (TextView) mVoiceView
					.findViewById(R.id.homework_voice_cancle);

			// The first tap sets isRecording and prepares the recorder; a failed prepare sets
			// mTime to -1 so the later save is skipped. The second tap clears the flag and sends
			// MSG_DIALOG_DISMISS, which saves or discards the clip.
			homework_btn_voice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (isRecording) {
						isRecording = false;
						mVoiceHanlder.sendEmptyMessage(MSG_DIALOG_DISMISS);
					} else {
						isRecording = true;
						if (!audioManager.prepareAudio()) {
							mTime = -1;
						}
					}
				}
			});
			// Discards any recording in progress, then resets the views before closing.
			homework_voice_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					audioManager.cancel();
					initVoiceState();
					mVoiceWindow.dismiss();
				}
			});
			mVoiceWindow = new PopupWindow(mVoiceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			mVoiceWindow.setFocusable(true);
			mVoiceWindow.setOutsideTouchable(true);
			mVoiceWindow.setAnimationStyle(R.style.AnimFade);
			mVoiceWindow.setBackgroundDrawable(getResources().getDrawable(
					R.color.live_nums_color));
		}
		// Every showing starts from the idle state: time 0, not recording, animations stopped.
		initVoiceState();
		mVoiceWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// Covers dismissals the buttons do not make, such as an outside touch. A recording still
		// running then is cancelled rather than saved.
		mVoiceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (isRecording) {
					audioManager.cancel();
				}
				initVoiceState();
			}
		});

	}

	/**
	 * Volatile because the timer thread reads it while the main-thread handlers write it.
	 */
	public volatile boolean isRecording = false;
	/**
	 * Whole seconds counted by timer ticks and saved as the clip length. -1 marks a failed
	 * prepare.
	 */
	private int mTime = 0;
	/**
	 * Each prepare replaces this reference, and an older timer thread leaves its loop once it sees
	 * it is no longer current.
	 */
	private volatile Thread mTimeThread;
	private static final int MSG_VOICE_PREPARED = 0x100;
	private static final int MSG_TIME_CHAMGED = 0x101;
	private static final int MSG_DIALOG_DISMISS = 0x102;

	private Runnable getTimeRunnable = new Runnable() {
		
		@Override
		public void run() {
			// This ticks once per second for as long as isRecording is true. Clearing the flag
			// or starting a newer timer ends the loop after the current sleep without another tick.
			while (isRecording && Thread.currentThread() == mTimeThread) {
				try {
					Thread.sleep(1000);
					if (isRecording && Thread.currentThread() == mTimeThread) {
						mVoiceHanlder.sendEmptyMessage(MSG_TIME_CHAMGED);
					}
				} catch (InterruptedException e) {
					// An interrupt only logs, and the loop then rechecks its conditions.
					e.printStackTrace();
				}
			}
			
		}
	};
	
	/**
	 * Forwards the prepared callback to mVoiceHanlder, so the UI changes run on that handler's
	 * thread.
	 */
	private class MyOnAudioStateChangeListener implements
			MyAudioManager.AudioStateChangeListener {
		@Override
		public void wellPrepared() {
			mVoiceHanlder.sendEmptyMessage(MSG_VOICE_PREPARED);
		}
	}
	/**
	 * Created without a Looper argument, so it handles messages on the thread that built the
	 * fragment.
	 */
	public Handler mVoiceHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VOICE_PREPARED:

				// 已经准备好了，可以录制了
				homework_btn_voice
						.setBackgroundResource(R.drawable.pop_homework_voice_click);
				voice_frequency_left.setVisibility(View.VISIBLE);
				voice_frequency_right.setVisibility(View.VISIBLE);
				leftAnimDrawable.start();
				rightAnimDrawable.start();
				homework_voice_tip.setText("0s");
				// A new timer thread starts for each prepared recording. The identity check in
				// getTimeRunnable retires any older one.
				mTimeThread = new Thread(getTimeRunnable);
				mTimeThread.start();
				break;
			case MSG_TIME_CHAMGED:
				// Ticks already queued when recording stops are ignored, so the saved time does
				// not grow.
				if (!isRecording) {
					break;
				}
				mTime++;

				// 75 seconds shows as "1m15s" and 59 as "59s".
				if (mTime >= 60) {
					homework_voice_tip.setText((mTime / 60) + "m" + (mTime % 60) + "s");
				} else {
					homework_voice_tip.setText(mTime + "s");
				}
				break;
			case MSG_DIALOG_DISMISS:

				// -1 means the prepare failed and nothing is kept. Under one tick, the clip is
				// cancelled with a toast. Otherwise the recorder is released, and the clip is kept
				// only if its path is non-null, the file exists and MediaManager.checkPermission
				// accepts it. A rejected file is deleted.
				if (mTime != -1) {
					if (mTime < 1) {
						audioManager.cancel();
						ToastUtils.makeText(context, "您录音时间过短，无法保存", 1);
					} else {
						audioManager.release();

						boolean ok = true;
						if (audioManager.getCurrentPath() == null) {
							ToastUtils.makeText(getActivity(), getResources()
									.getString(R.string.audio_record_error), 0);
							ok = false;
						} else {
							File file = new File(audioManager.getCurrentPath());
							if (!file.exists()) {
								ToastUtils.makeText(getActivity(),
										getResources().getString(
												R.string.audio_record_error),
										0);
								ok = false;
							} else {
								if (!MediaManager.getInstance().checkPermission(
										audioManager.getCurrentPath())) {
									file.delete();
									ToastUtils.makeText(getActivity(),
											getResources().getString(
													R.string.audio_record_error),
											0);
									ok = false;
								}
							}
						}
						if (ok) {
							HomeworkContentItem VoiceItem = new HomeworkContentItem(
									2, audioManager.getCurrentPath());
							VoiceItem.setVoiceTime(mTime);

							// A voice clip goes right after the focused box with no batch offset,
							// because only one item is added.
							int pos = homeworkAdapter.saveEditPosition+1;
							if(homeworkAdapter.mHomeworkContent.size()<pos||homeworkAdapter.saveEditPosition==-1){
								pos = homeworkAdapter.mHomeworkContent.size();
							}
							homeworkAdapter.mHomeworkContent.add(pos, VoiceItem);
							groupLayout.addView(
									homeworkAdapter.getVoiceView(pos),pos);

							// 动态添加编辑框
							handlePageLayout(1);
						}
					}
				}

				// initVoiceState clears isRecording first, so the dismiss listener does not cancel
				// a clip that was just saved.
				initVoiceState();
				mVoiceWindow.dismiss();
				break;
			}
		}

	};
	/**
	 * 
	 * 初始化语音弹窗 void根据视图重置录音时间为0；重置录音状态为未录音；改变录音按钮视图；改变录音提示语
	 */

	public void initVoiceState() {
		mTime = 0;
		isRecording = false;
		// The popup views are used without null checks, so this needs showmVoiceWindow to have
		// built them first.
		homework_btn_voice
				.setBackgroundResource(R.drawable.pop_homework_voice_unclick);
		homework_voice_tip.setText(R.string.click_recording);
		voice_frequency_left.setVisibility(View.GONE);
		voice_frequency_right.setVisibility(View.GONE);
		leftAnimDrawable.stop();
		rightAnimDrawable.stop();

	}

	/**
	 * For both camera and gallery, the loading dialog is shown, the batch counter is reset and
	 * compression starts at index 0. The chain only starts when at least one photo came back.
	 */
	public GalleryFinal.OnHanlderResultCallback onHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
		@Override
		public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
			switch (reqeustCode) {
			case REQUEST_CODE_CAMERA:
			case REQUEST_CODE_PHOTO:
				DialogUtils.loading(context, "处理图片中");
				if (resultList.size() > 0) {
					mInsertedPhotos = 0;
					ImgAsyncTask imgAsyncTask = new ImgAsyncTask();
					imgAsyncTask.execute(resultList, 0);
				}
				break;
			}
		}

		@Override
		public void onHanlderFailure(int requestCode, String errorMsg) {
			// A failed pick only shows the error text; the items are left unchanged.
			ToastUtils.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A paper becomes a type 3 item: its id is parsed as an int, and its paper type is 1 for
		// an exercise and 2 otherwise. It is inserted after the focused box or appended, then
		// handlePageLayout(1) adjusts the edit boxes.
		if (requestCode == REQUEST_CODE_PAGER && resultCode == Activity.RESULT_OK) {
			GroupExerciseBean.Result.GroupExerciseItem pagerInfo = (GroupExerciseBean.Result.GroupExerciseItem) data.getExtras()
					.getSerializable("pagerInfo");
			HomeworkContentItem pagerItem = new HomeworkContentItem(3,
					"");
			if (pagerInfo != null) {
				pagerItem.setExamPagerId(Integer.parseInt(pagerInfo.id));
				pagerItem
						.setExamPaperType(pagerInfo.isExercise ? 1 : 2);
				pagerItem.setExamPaperName(pagerInfo.name);
			}
			int pos = homeworkAdapter.saveEditPosition+1;
			if(homeworkAdapter.mHomeworkContent.size()<pos||homeworkAdapter.saveEditPosition==-1){
				pos = homeworkAdapter.mHomeworkContent.size();
			}
			homeworkAdapter.mHomeworkContent.add(pos, pagerItem);
			groupLayout.addView(
					homeworkAdapter.getPagerView(pos),pos);
			handlePageLayout(1);
		}else if (requestCode == REQUEST_CODE_COURSE && resultCode == Activity.RESULT_OK) {
			CourseListBean.Data.Item courseInfo = (CourseListBean.Data.Item) data.getExtras()
					.getSerializable("resultDetail");
			// A course becomes a type 4 item holding its service id and photo URL, placed the same
			// way as a paper.
			HomeworkContentItem courseItem = new HomeworkContentItem(4,"");
			if (courseInfo != null) {
				courseItem.setCourseId(courseInfo.serviceId);
				courseItem.setCoursePhotoUrl(courseInfo.coursePhotoUrl);
			}
			int pos = homeworkAdapter.saveEditPosition+1;
			if(homeworkAdapter.mHomeworkContent.size()<pos||homeworkAdapter.saveEditPosition==-1){
				pos = homeworkAdapter.mHomeworkContent.size();
			}
			homeworkAdapter.mHomeworkContent.add(pos, courseItem);
			groupLayout.addView(homeworkAdapter.getCourseView(pos),pos);
			handlePageLayout(1);
		}
	}
	/**
	 * 根据不同情况处理添加文件后布局如何处理
	 * 
	 * @param number
	 */
	public void handlePageLayout(int number) {
		// Restructures the boxes around the number of items just inserted after the focused box,
		// according to the code returned by saveEditContent. Any other code only moves focus.
		switch (homeworkAdapter.saveEditContent()) {
		case 0:
			// 移动焦点，把光标转移到后一个编辑框内。
			homeworkAdapter.saveEditPosition = homeworkAdapter.saveEditPosition+number+1;
			addEditItem("", homeworkAdapter.saveEditPosition);
			// 移除再插入；增加文件之前的编辑框
			homeworkAdapter.mHomeworkContent.remove(homeworkAdapter.saveEditPosition
					- (number + 1));
			groupLayout.removeViewAt(homeworkAdapter.saveEditPosition-(number+1));
			
			break;

		case 1:
			// 复制该编辑框内的文字到这个地方
			homeworkAdapter.saveEditPosition = homeworkAdapter.saveEditPosition+number+1;
			addEditItem(homeworkAdapter.cursorContent[1],
					homeworkAdapter.saveEditPosition);
			// 移除再插入；增加文件之前的编辑框
			homeworkAdapter.mHomeworkContent.remove(homeworkAdapter.saveEditPosition
					- (number + 1));
			groupLayout.removeViewAt(homeworkAdapter.saveEditPosition-(number+1));
			break;
		case 3:
			// 拆分；两个编辑框之间插入
			// ------（分隔符是文件）
			// ↓↓↓↓↓
			// -SF-（分隔符是文件）
			// --
			addEditItem(homeworkAdapter.cursorContent[0],
					homeworkAdapter.saveEditPosition+1);
			homeworkAdapter.saveEditPosition = homeworkAdapter.saveEditPosition+number+2;
			addEditItem(homeworkAdapter.cursorContent[1],
					homeworkAdapter.saveEditPosition);
			homeworkAdapter.mHomeworkContent.remove(homeworkAdapter.saveEditPosition
					- (number + 2));
			groupLayout.removeViewAt(homeworkAdapter.saveEditPosition-(number+2));
			break;
		case 2:
			// 判断是否是最后一个文件；是的话增加编辑框，否则只转移焦点不添加
			if (homeworkAdapter.mHomeworkContent.size() == homeworkAdapter.saveEditPosition+number
					+ 1) {
				homeworkAdapter.saveEditPosition = homeworkAdapter.saveEditPosition+number+1;
				addEditItem("", homeworkAdapter.saveEditPosition);
			}

			break;
		}
		// 让当前编辑框获取焦点
		homeworkAdapter.requestFocusEdit(homeworkAdapter.mEditInput, false,
				homeworkAdapter.mEditInput.length());
	}
	/**
	 * 获取前端逻辑处理后的 JSON 结果
	 * @param mHomeworkContent 存储内容List
	 * @param isMonitor 是否对未完成上传的图片或者音频进行校验
	 * @return JSON 结果
	 */
	public String getJsonToHomeworkContent(List<HomeworkContentItem> mHomeworkContent,boolean isMonitor) {

		JSONObject allResult = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		String results = null;
		if (mHomeworkContent != null && mHomeworkContent.size() > 0) {
			try {
				for (int i = 0; i < mHomeworkContent.size(); i++) {
					JSONObject job = new JSONObject();
					job.put("type", mHomeworkContent.get(i).getInputType());

					switch (mHomeworkContent.get(i).getInputType()) {
					case 0:
						job.put("content", mHomeworkContent.get(i).getInputContent());
						break;
					case 1:
						// With isMonitor, submit states 0, 1 and 3 each stop serialization with
						// their own toast, focus the matching child view and return "-1". Other
						// states are written normally.
						if(isMonitor){
							if(mHomeworkContent.get(i).getSubmitState()==0){
								ToastUtils.makeTip(context, "您有图片未提交", 1, false);
								groupLayout.getChildAt(i).requestFocus();
								return "-1";
							}else if(mHomeworkContent.get(i).getSubmitState()==1){
								ToastUtils.makeTip(context, "您有图片正在提交中", 1, false);
								groupLayout.getChildAt(i).requestFocus();
								return "-1";
							}else if(mHomeworkContent.get(i).getSubmitState()==3){
								ToastUtils.makeTip(context, "您有图片提交失败", 1, false);
								groupLayout.getChildAt(i).requestFocus();
								return "-1";
							}
							job.put("content", mHomeworkContent.get(i).getPicUrlForServer());
						}else{
							job.put("content", mHomeworkContent.get(i).getPicUrlForServer());
						}
						break;
					case 2:
						if(isMonitor){
							if(mHomeworkContent.get(i).getSubmitState()==0){
								ToastUtils.makeTip(context, "您有音频未提交", 1, false);
								groupLayout.getChildAt(i).requestFocus();
								return "-1";
							}else if(mHomeworkContent.get(i).getSubmitState()==1){
								ToastUtils.makeTip(context, "您有音频正在提交中", 1, false);
								groupLayout.getChildAt(i).requestFocus();
								return "-1";
							}else if(mHomeworkContent.get(i).getSubmitState()==3){
								ToastUtils.makeTip(context, "您有音频提交失败", 1, false);
								groupLayout.getChildAt(i).requestFocus();
								return "-1";
							}
							job.put("content", mHomeworkContent.get(i).getVoiceUrlForServer());
							job.put("voiceTime", mHomeworkContent.get(i).getVoiceTime());
						}else{
							job.put("content", mHomeworkContent.get(i).getVoiceUrlForServer());
							job.put("voiceTime", mHomeworkContent.get(i).getVoiceTime());
						}
						break;
					case 3:
						job.put("content", mHomeworkContent.get(i).getExamPagerId());
						job.put("examPaperName", mHomeworkContent.get(i).getExamPaperName());
						job.put("examPaperType", mHomeworkContent.get(i).getExamPaperType());
						break;
					case 4:
						job.put("content", mHomeworkContent.get(i).getCourseId());
						job.put("coursePhotoUrl", mHomeworkContent.get(i).getCoursePhotoUrl());
						break;
					// Unknown types are written with only their "type" key.
					default:break;
					}
					jsonArray.put(job);
				}
				allResult.put("result", jsonArray);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			results = allResult.toString();
		}

		return results;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(homeworkAdapter!=null){
			if(homeworkAdapter.mHomeworkContent!=null){
				homeworkAdapter.mHomeworkContent.clear();
			}
			homeworkAdapter = null;
			groupLayout.removeAllViews();
		}
		
	}

}
