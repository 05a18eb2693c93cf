/*
 * Builds the homework editor or viewer by turning each entry of a HomeworkContentItem list into
 * one child view of a HomeworkGroupLayout, so list index and child index must stay aligned.
 * getView walks the list forward. A picture or voice entry with no cached file, and every
 * exam-paper or course entry, pauses that walk in an AsyncTask whose onPostExecute appends the
 * view and resumes at the next index, so children arrive in list order. Pictures and voice clips
 * not yet submitted are uploaded, with their submit state moving through 1 to 2 or 3. Text boxes
 * share saveEditPosition, cursorIndex, cursorContent and isDeleting, which the delete-key and
 * long-press handlers use to merge neighbouring text boxes when the item between them goes away.
 */
package com.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.UploadUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.im.IM;
import com.im.bean.HomeworkContentItem;
import com.im.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.im.utils.HttpUtil;
import com.im.utils.MediaManager;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.view.HomeworkEditText;
import com.im.view.HomeworkGroupLayout;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：作业Json文件列表适配器
 */
public class HomeworkViewAdapter implements HomeworkContentItem.InputType {

	/**
	 * Index-aligned with mGroupLayout's children: every insert or remove here is paired with the
	 * same one on the layout, and handlers look entries up by the view's current child index.
	 */
	public List<HomeworkContentItem> mHomeworkContent;		//作业布局内容
	/**
	 * Set to the last index when the adapter starts with content, -1 when it starts empty, then by
	 * the text-box focus listener. afterTextChanged writes into the entry at this index, not the
	 * box's own index.
	 */
	public int saveEditPosition;						//保存上一输入框焦点位置
	/**
	 * Last text box inflated or focused; saveEditContent reads its text, so it must be non-null
	 * before that method runs.
	 */
	public HomeworkEditText mEditInput;
	/**
	 * Filled by saveEditContent: element 0 is the text before the cursor, element 1 the text after
	 * it.
	 */
	public String[] cursorContent = { "", "" };			//光标后的内容，以及与上一个文本框合并的内容

	private Activity context;							//当前页面布局
	private LayoutInflater mlInflater;					//用于加载布局文件
	private boolean isEdit;								//默认不可编辑，已提交
	private boolean isInit;								//是否为初始化，首次加载列表，不需再滚动
	private int cursorIndex;							//光标所在的位置，就后两个字符串分割、合并使用
	private HomeworkGroupLayout mGroupLayout;			//作业列表主布局
	private ScrollView mScrollView;

	private static final String TAG = "HomeworkViewAdapter";
	/**
	 * True only while two text entries are being merged; it stops afterTextChanged from writing
	 * into saveEditPosition during the merge and is reset when the merge ends.
	 */
	private boolean isDeleting = false;// 是否为删除的操作
	/**
	 * Child index of the voice item now playing, -1 when none; voicePic holds that item's icon so
	 * it can be reset when another clip starts.
	 */
	private int saveVoicePosition = -1;
	private ImageView voicePic;// 正在播放音频的动画图标

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param mHomeworkContent
	 * @param isEdit 是否可以修改
	 */
	public HomeworkViewAdapter(Activity context, ScrollView mscrollView,
                               HomeworkGroupLayout mGroupLayout, List<HomeworkContentItem> mHomeworkContent,
                               boolean isEdit) {
		// The constructor starts filling the layout at once. With a non-empty list it shows a
		// loading dialog, which getView dismisses only when the asynchronous chain reaches the end
		// of the list.
		this.context = context;
		this.mScrollView = mscrollView;
		this.mGroupLayout = mGroupLayout;
		this.mlInflater = LayoutInflater.from(context);
		this.mHomeworkContent = mHomeworkContent;
		this.isEdit = isEdit;
		this.mEditInput = null;
		// 要初始化数据的时候
		if (mHomeworkContent.size() > 0) {
			DialogUtils.loading(context);
			// Starts at the last entry, so the first typing before any focus change goes into the
			// final entry.
			saveEditPosition = mHomeworkContent.size() - 1;
			// While isInit is true, the item builders skip their scroll-into-view step, so the
			// initial fill does not move the scroll view.
			isInit = true;
			getView(0);
		} else {
			saveEditPosition = -1;
			isInit = false;
		}
	}

	/**
	 * The type codes handled by getView are 0 text, 1 picture, 2 voice, 3 exam paper and 4 course.
	 */
	private int getItemViewType(int position) {
		return mHomeworkContent.get(position).getInputType();

	}

	/**
	 * 设置文本框为焦点
	 */
	public void requestFocusEdit(HomeworkEditText mEditInput, boolean isOpen, int index) {
		// index must lie between 0 and the box's text length, because setSelection takes it as a
		// cursor offset.
		if (null!=mEditInput) {
			// 设置焦点
			mEditInput.requestFocus();
			// 设置光标位置
			mEditInput.setSelection(index);
			if (isOpen) {
				// 显示键盘
				UIUtils.showSoftInput(context);
			}
		}
	}


	/**
	 * 返回布局
	 *
	 * @param position
	 */
	public void getView(final int position) {
		// Appends views from position to the end synchronously until it meets an entry that needs
		// network work. That entry's callback adds the view itself and calls getView(i + 1), so
		// each item is added exactly once and in order.
		for (int i = position; i < mHomeworkContent.size(); i++) {
			View view = null;
			switch (getItemViewType(i)) {
				case 0: // 文本
					view = getInputView(i);
					break;

				case 1: { // 图片
					// A cached file named from the server URL is reused as the entry's local
					// content. Only when it is absent does the walk stop and hand the rest to
					// download.
					File mFile = new File(HttpUtil.getPicPath(mHomeworkContent.get(i).getPicUrlForServer()));
					if (mFile.exists()) {
						mHomeworkContent.get(i).setInputContent(mFile.getAbsolutePath());
					} else {
						download(i, 1);
						return;
					}
					view = getImageView(i);
					break;
				}

				case 2: { // 音频
					File mFile = new File(
							HttpUtil.getVoicePath(mHomeworkContent.get(i).getVoiceUrlForServer()));
					if (mFile.exists()) {
						mHomeworkContent.get(i).setInputContent(mFile.getAbsolutePath());
					} else {
						download(i, 2);
						return;
					}
					view = getVoiceView(i);
					break;
				}
				case 3: // 试卷
					// Exam-paper and course entries always leave the loop here. Their detail
					// fetch, or the shortcut in getPagerDetail and getCourseDetail, continues the
					// walk.
					getPagerDetail(i);
					return;
				case 4: // 课程
					getCourseDetail(i);
					return;

				default:
					break;
			}

			mGroupLayout.addView(view);
		}
		// Reached only by the call that gets past the last entry, which closes the constructor's
		// loading dialog and ends the initial-fill phase.
		DialogUtils.dismissLoading();
		isInit = false;
	}

	/**
	 * 下载文件
	 *
	 * @param position
	 * @param type：1图片2音频
	 */
	private void download(final int position, final int type) {

		// Fetches the server copy of a picture (type 1) or voice clip (type 2). Whatever the
		// outcome, onPostExecute adds the item's view and resumes getView at position + 1, so one
		// missing file cannot stall the rest of the list.
		AsyncTask<Void, Void, String> mDownload = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// With no network or a cancelled task the result is null, which onPostExecute
				// treats like a failed download.
				if (!isCancelled() && UIUtils.isNetworkAvailable()) {
					switch (type) {
						case 1:
							return HttpUtil.downloadFromServer(
									mHomeworkContent.get(position).getPicUrlForServer(),
									1);

						case 2:
							return HttpUtil.downloadFromServer(
									mHomeworkContent.get(position).getVoiceUrlForServer(),
									2);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				switch (type) {
					case 1:
						// On failure the entry keeps its old content and only logs it.
						// getImageView then finds no file and shows the placeholder background.
						if (!TextUtils.isEmpty(result)) {
							mHomeworkContent.get(position).setInputContent(result);
						} else {
							AppLog.e(TAG, "PIC_InputContent = "
									+ mHomeworkContent.get(position).getInputContent());
						}

						mGroupLayout.addView(getImageView(position));
						getView(position + 1);
						break;

					case 2:
						if (!TextUtils.isEmpty(result)) {
							mHomeworkContent.get(position).setInputContent(result);
						} else {
							AppLog.e(TAG, "VOICE_InputContent = "
									+ mHomeworkContent.get(position).getInputContent());
						}
						mGroupLayout.addView(getVoiceView(position));
						getView(position + 1);
						break;
				}

			}
		};
		mDownload.execute();
	}

	/**
	 * 获取试卷详情
	 *
	 * @param position
	 */
	private void getPagerDetail(final int position) {
		// An id of 0 skips the request: the card is added with the name already stored and the
		// walk continues synchronously.
		if (mHomeworkContent.get(position).getExamPagerId() == 0) {
			mGroupLayout.addView(getPagerView(position));
			getView(position + 1);
			return;
		}
		final String url = UrlHelper.getExamPaperDetail(mHomeworkContent.get(position).getExamPagerId());
		AsyncTask<Void, Void, String> getPagerDetail = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The GET carries the activity's cookies through HttpHelper.doCookieGet; a null
				// result leaves the stored paper name unchanged.
				return !isCancelled() && UIUtils
						.isNetworkAvailable() ? HttpHelper.doCookieGet(context, url) : null;
			}

			@Override
			protected void onPostExecute(String result) {
				JSONObject object;
				boolean success;
				JSONObject jsonObject;
				if (!TextUtils.isEmpty(result)) {
					try {
						object = new JSONObject(result);
						success = object.optBoolean("success");
						jsonObject = object.optJSONObject("result");
						// The name is replaced only when success is true and result.name is
						// non-empty. A missing result object ends in the catch, which keeps the
						// old name but still adds the card below.
						if (success && !TextUtils.isEmpty(jsonObject.optString("name"))) {
							mHomeworkContent.get(position).setExamPaperName(jsonObject.optString("name"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mGroupLayout.addView(getPagerView(position));
				getView(position + 1);
			}
		};
		getPagerDetail.execute();
	}

	/**
	 * 获取课程详情
	 *
	 * @param position
	 */
	private void getCourseDetail(final int position) {
		// An empty course id skips the request. Otherwise the id must parse as an int for the URL
		// to be built.
		if (TextUtils.isEmpty(mHomeworkContent.get(position).getCourseId())) {
			mGroupLayout.addView(getCourseView(position));
			getView(position + 1);
			return;
		}
		final String url = UrlHelper.getCourseDetail(Integer.parseInt(mHomeworkContent.get(position).getCourseId()));
		AsyncTask<Void, Void, String> getCourseDetail = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return !isCancelled() && UIUtils
						.isNetworkAvailable() ? HttpHelper.doCookieGet(context, url) : null;
			}

			@Override
			protected void onPostExecute(String result) {
				JSONObject object;
				if (!TextUtils.isEmpty(result)) {
					try {
						object = new JSONObject(result);
						boolean success = object.optBoolean("success");
						// The photo URL comes from overviewInfo.largeCoursePhoto. getJSONObject
						// throws when overviewInfo is absent, and the catch then leaves the stored
						// photo URL as it was.
						if (success && !TextUtils.isEmpty(object.getJSONObject("overviewInfo").optString("largeCoursePhoto"))) {
							mHomeworkContent.get(position).setCoursePhotoUrl(object.getJSONObject("overviewInfo").optString("largeCoursePhoto"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mGroupLayout.addView(getCourseView(position));
				getView(position + 1);
			}
		};
		getCourseDetail.execute();
	}

	/**
	 * 文本内容
	 *
	 * @param position
	 * @return
	 */
	public View getInputView(final int position) {
		// Each text entry gets its own inflated box, which also becomes mEditInput. In read-only
		// mode the box is neither focusable, clickable nor enabled, so none of the listeners below
		// receive user input.
		mEditInput = (HomeworkEditText) mlInflater
				.inflate(R.layout.homework_edittext, mGroupLayout, false);
		mEditInput.setFocusable(isEdit);
		mEditInput.setClickable(isEdit);
		mEditInput.setEnabled(isEdit);
		// A position past the end of the list means the data and the layout disagree; the page is
		// closed instead of building a box.
		if (mHomeworkContent.size() > position) {
			mEditInput.setText(mHomeworkContent.get(position).getInputContent());
		} else {
			//数据错误会出现该情况，应提示用户
			ToastUtils.makeText(
					context,
					"不好意思，出现异常！请尝试重新打开该作业", 0);
			context.finish();
		}
		mEditInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//如果光标在行首且按了删除键，则删除两个文本框，加上光标后的内容为一个文本框
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_DEL && (TextUtils
						.isEmpty(mEditInput.getText().toString()) || cursorIndex == 0)
						&& saveEditPosition > 0) {
					// Removing the current box's entry is done only when the entry two places back
					// is also text, since that box is where the remaining text will go. Example:
					// list [A, picture, B] with focus on B at index 2 gives this branch.
					if (saveEditPosition > 1 && getItemViewType(saveEditPosition - 2) == 0) {
						//如果这层有两个相邻的文本，删除当前位置的输入框，并下次焦点为上一个，要删除的时候，先获取之前数据，再删除材料的光标后内容
						mHomeworkContent.remove(saveEditPosition);
						isDeleting = true;
					}

					// The non-text item just before the box is removed from both list and layout.
					// In the example the list becomes [A] and the layout [A, B], so B is now child
					// 1 and A child 0.
					if (getItemViewType(saveEditPosition - 1) != 0) {
						// 删除输入框
						mHomeworkContent.remove(saveEditPosition - 1);
						mGroupLayout.removeViewAt(saveEditPosition - 1);
					}

					if (isDeleting) {
						//根据已存的内容光标内容更新下一个文本框
						if (null != cursorContent && cursorContent.length > 0) {
							// After those removals, the previous text box sits at child
							// saveEditPosition - 2. The box being deleted sits at saveEditPosition
							// - 1, and that is the view removed below.
							HomeworkEditText editText = (HomeworkEditText) mGroupLayout
									.getChildAt(saveEditPosition - 2);
							//如果前词为空，即之前光标在首位，则将后词与上一个文本框合并(避免没有删除一个词而出现错位)
							if (cursorContent[0].equals("")
									&& !cursorContent[1].equals("")) {
								Editable mEditable = editText.getText();
								mEditable.insert(mEditable.length(), cursorContent[1]);
								mHomeworkContent.get(saveEditPosition - 2).setInputContent(
										mEditable.toString());
							}
							mGroupLayout.removeViewAt(saveEditPosition - 1);
							AppLog.d(TAG, "saveEditPosition = " + saveEditPosition);
							//获取焦点，并定位光标
							if (null != editText) {
								requestFocusEdit(editText, false,
										editText.length());
							}
						}

						isDeleting = false;
					} else {
						// When no merge happened, only the item before the box was removed, so the
						// box itself moved up one index.
						saveEditPosition--;
					}
				}
				// Returning false lets the box still handle the delete key itself.
				return false;
			}
		});
		// 编辑后存储相关信息
		mEditInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!isDeleting) {
					mHomeworkContent.get(saveEditPosition).setInputContent(s.toString());
				}
			}
		});

		//监听焦点切换事件，如果切换了，保存一下前一个焦点内容
		mEditInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gain and loss of focus, so cursorIndex and saveEditPosition always
				// describe the box whose focus changed last.
				cursorIndex = ((HomeworkEditText) v).getSelectionStart();
				// Uses the live child index rather than the captured position, since deletions
				// above the box shift it.
				saveEditPosition = mGroupLayout.indexOfChild(v);
				if (hasFocus) {
					mEditInput = (HomeworkEditText) v;
					// 保存内容到实体类
					saveEditContent();
				}
			}
		});

		//用于监听光标点击事件，不能完全与焦点变更事件照应
		mEditInput.setCursorIndexListener(new HomeworkEditText.onCursorIndexListener() {
			@Override
			public void updateCursorIndex(int index) {
				// HomeworkEditText reports cursor moves that do not change focus, such as a tap
				// inside the box that already has it.
				cursorIndex = index;
				saveEditContent();
			}
		});
		// Covers an adapter that started empty: the first text box built becomes the edit target.
		if (saveEditPosition == -1) {
			saveEditPosition = position;
		}
		return mEditInput;
	}

	/**
	 * 插入一张图片
	 *
	 * @param position
	 */
	public View getImageView(final int position) {
		// Builds a picture row. The image is shown only when the entry's content names an existing
		// file; otherwise the row gets the placeholder background and no retry click handler.
		View mImageView = mlInflater.inflate(R.layout.homework_picture, mGroupLayout, false);
		ImageView mImgInput = (ImageView) mImageView.findViewById(R.id.img_input);
		TextView mImgErrorTip = (TextView) mImageView.findViewById(R.id.error_tip);
		if (mHomeworkContent.size() > position
				&& !TextUtils.isEmpty(mHomeworkContent.get(position).getInputContent())
				&& new File(mHomeworkContent.get(position).getInputContent()).exists()) {
			if (mHomeworkContent.get(position).getInputContent().startsWith("http://") ||
					mHomeworkContent.get(position).getInputContent().startsWith("https://")) {
				Glide.with(context).load(mHomeworkContent.get(position).getInputContent()).transform(new MyTransformation(context))
						.placeholder(R.drawable.pic_homework).error(R.drawable.pic_homework).into(mImgInput);
			} else {
				Glide.with(context).load(new File(mHomeworkContent.get(position).getInputContent()))
						.transform(new MyTransformation(context)).placeholder(R.drawable.pic_homework).error(R.drawable.pic_homework).into(mImgInput);
			}

			// Submit states 0 and 3 start an upload, and upload sets state 1 before it runs. State
			// 2 rows are not uploaded again.
			if (mHomeworkContent.get(position).getSubmitState() == 0
					|| mHomeworkContent.get(position).getSubmitState() == 3) {
				upload(mHomeworkContent.get(position).getInputContent(), 1, mImageView,
						position, mImgInput, mImgErrorTip);
			}
			// After the initial fill, an inserted item scrolls the view by the height the layout
			// recorded for the row before it. This happens only when that height list has an entry
			// beyond position.
			if (!isInit && mGroupLayout.getmLineHeight().size() > 0 && position > 0
					&& mGroupLayout.getmLineHeight().size() > position) {
				mScrollView.scrollBy(0, mGroupLayout.getmLineHeight().get(position - 1));
			}

			//避免难以加载时，用户主动尝试加载上传
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView mImgInput = (ImageView) v.findViewById(R.id.img_input);
					TextView mImgErrorTip = (TextView) v.findViewById(R.id.error_tip);
					// A tap retries only while the error tip is visible, that is, after a failed
					// upload. The retry uses the entry at the view's current index.
					if (mImgErrorTip.getVisibility() == View.VISIBLE) {
						mImgErrorTip.setVisibility(View.GONE);
						upload(mHomeworkContent.get(mGroupLayout.indexOfChild(v)).getInputContent(), 1, v,
								position, mImgInput, mImgErrorTip);
					}
				}
			});
		} else {
			mImgInput.setBackgroundResource(R.drawable.pic_homework);
		}
		setLongClickDelete(mImageView, context.getString(R.string.picture));
		return mImageView;
	}

	/**
	 * 插入一个音频
	 */
	public View getVoiceView(final int position) {
		View mVoiceView = mlInflater.inflate(R.layout.homework_voice, mGroupLayout, false);
		TextView mVoiceTime = (TextView) mVoiceView.findViewById(R.id.voice_time);
		final ImageView mVoiceShadow = (ImageView) mVoiceView.findViewById(R.id.voice_shadow);
		final TextView mVoiceErrorTip = (TextView) mVoiceView.findViewById(R.id.error_tip);
		if (mHomeworkContent.size() > position) {
			// Seconds from 60 upward become minutes and seconds: 75 gives 1'15", while 42 gives
			// 42".
			if (mHomeworkContent.get(position).getVoiceTime() >= 60) {
				mVoiceTime.setText(mHomeworkContent.get(position).getVoiceTime() / 60 + "'"
						+ mHomeworkContent.get(position).getVoiceTime() % 60 + "\"");
			} else {
				mVoiceTime.setText(mHomeworkContent.get(position).getVoiceTime() + "\"");
			}
			if (mHomeworkContent.get(position).getSubmitState() == 0
					|| mHomeworkContent.get(position).getSubmitState() == 3) {
				// An empty content path has nothing to upload, so the row is shown without
				// starting one.
				if (!TextUtils.isEmpty(mHomeworkContent.get(position).getInputContent())) {
					upload(mHomeworkContent.get(position).getInputContent(), 2, mVoiceView,
							position, mVoiceShadow, mVoiceErrorTip);
				}
			}
		}

		mVoiceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The child index is read on each tap, so deletions above the row cannot point the
				// tap at the wrong entry.
				final int position = mGroupLayout.indexOfChild(v);
				final ImageView mVoiceShadow = (ImageView) v.findViewById(R.id.voice_shadow);
				final TextView mVoiceErrorTip = (TextView) v.findViewById(R.id.error_tip);
				final ImageView mVoicePic = (ImageView) v.findViewById(R.id.voice_pic);
				// 判断音频消息内容是否为空 -可能性：上传音频失败
				if (TextUtils.isEmpty(mHomeworkContent.get(position).getInputContent())) {
					ToastUtils.makeText(context, "无法播放该音频，请尝试重新打开作业播放", 1);
				} else { // 判断是否有错误
					// While the error tip is visible, a tap retries the upload instead of playing.
					if (mVoiceErrorTip.getVisibility() == View.VISIBLE) {
						mVoiceErrorTip.setVisibility(View.GONE);
						upload(mHomeworkContent.get(mGroupLayout.indexOfChild(v))
										.getInputContent(), 2, v, position,
								mVoiceShadow, mVoiceErrorTip);
					} else {
						if (new File(mHomeworkContent.get(position).getInputContent()).exists()) {
							mVoicePic.setBackgroundResource(R.drawable.anim_play_audio);
							AnimationDrawable mAnimationDrawable = (AnimationDrawable) mVoicePic
									.getBackground();
							mAnimationDrawable.start();
							// 如果是正在播放音频，点击另一个时停止播放该音频
							if (MediaManager.getInstance().isPlaying()) {
								//如果播放的是自己
								if (saveVoicePosition == position) {
									saveVoicePosition = -1;
									voicePic = null;
									MediaManager.getInstance().pause();
									mVoicePic
											.setBackgroundResource(R.drawable.homework_voice_pic);
								} else {
									MediaManager.getInstance().pause();
									voicePic.setBackgroundResource(R.drawable.homework_voice_pic);
									saveVoicePosition = position;
									voicePic = mVoicePic;
									MediaManager.getInstance().playSound(
											mHomeworkContent.get(position).getInputContent(),
											new MediaPlayer.OnCompletionListener() {

												@Override
												public void onCompletion(MediaPlayer mp) {
													saveVoicePosition = -1;
													voicePic = null;
													mVoicePic
															.setBackgroundResource(R.drawable.homework_voice_pic);
												}
											});
								}
							} else {
								saveVoicePosition = position;
								voicePic = mVoicePic;
								// 开始播放音频
								MediaManager.getInstance().playSound(
										mHomeworkContent.get(position).getInputContent(),
										new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(MediaPlayer mp) {
												saveVoicePosition = -1;
												voicePic = null;
												mVoicePic
														.setBackgroundResource(R.drawable.homework_voice_pic);
											}
										});
							}
						} else {
							ToastUtils.makeText(context, "本地音频文件可能已被删除，请尝试重新打开作业播放",
									1);
						}
					}
				}
			}
		});
		if (!isInit && mGroupLayout.getmLineHeight().size() > 0 && position > 0
				&& mGroupLayout.getmLineHeight().size() > position) {
			mScrollView.scrollBy(0, mGroupLayout.getmLineHeight().get(position - 1));
		}
		setLongClickDelete(mVoiceView, context.getString(R.string.voice));
		return mVoiceView;
	}

	/**
	 * 插入一份试卷
	 *
	 * @param position
	 * @return
	 */
	public View getPagerView(final int position) {
		// Builds an exam-paper card whose title is the text "P", a four-character bracketed type
		// tag, and the paper name.
		View mPagerView = mlInflater.inflate(R.layout.homework_pager, mGroupLayout, false);
		TextView mPagerTitle = (TextView) mPagerView.findViewById(R.id.pager_title);
		if (mHomeworkContent.size() > position) {
			// 标题前加试卷图标和类型标签
			ImageSpan iconSpan = new ImageSpan(context, R.drawable.homework_pager_text);
			String stringType;
			int color;
			// Type 1 picks the exercise tag and colour; every other value picks the exam tag and
			// colour.
			if (mHomeworkContent.get(position).getExamPaperType() == 1) {
				stringType = "[练习]";
				color = context.getResources().getColor(R.color.exercise_tag);
			} else {
				stringType = "[考试]";
				color = context.getResources().getColor(R.color.exam_tag);
			}
			SpannableString ss = new SpannableString("P " + stringType + " "
					+ mHomeworkContent.get(position).getExamPaperName());
			// The image span replaces the single "P" character at index 0 with the paper icon.
			ss.setSpan(iconSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(color);
			// Indexes 2 to 6 cover exactly the four-character bracketed tag after "P ", so only
			// the tag takes the colour.
			ss.setSpan(blueSpan, 2, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			mPagerTitle.setText(ss);
		}
		mPagerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ExamDetailsActivity.class);
				// The paper id is sent as a String and the type under ConstantUtils.examPaperType,
				// both read from the card's current child index when tapped.
				intent.putExtra("paperId", mHomeworkContent.get(mGroupLayout.indexOfChild(mPagerView)).getExamPagerId() + "");
				intent.putExtra(ConstantUtils.examPaperType, mHomeworkContent.get(mGroupLayout.indexOfChild(mPagerView)).getExamPaperType());
				context.startActivity(intent);
			}
		});
		//显示个人试卷时，页面滚动到试卷对应位置
		if (!isInit && mGroupLayout.getmLineHeight().size() > 0 && position > 0
				&& mGroupLayout.getmLineHeight().size() > position) {
			mScrollView.scrollBy(0, mGroupLayout.getmLineHeight().get(position - 1));
		}
		setLongClickDelete(mPagerView, context.getString(R.string.pager));
		return mPagerView;
	}

	/**
	 * 插入一个课程
	 *
	 * @param position
	 * @return
	 */
	public View getCourseView(final int position) {
		// Builds a course card: the photo is loaded through Glide when a URL is stored, else the
		// placeholder background is set.
		View mCourseView = mlInflater.inflate(R.layout.homework_course, mGroupLayout, false);
		ImageView mCourseBg = (ImageView) mCourseView.findViewById(R.id.course_bg);
		ImageView mCoursePlay = (ImageView) mCourseView.findViewById(R.id.course_play);
		if (mHomeworkContent.size() > position && !TextUtils
				.isEmpty(mHomeworkContent.get(position).getCoursePhotoUrl())) {
			Glide.with(context).load(mHomeworkContent.get(position).getCoursePhotoUrl())
					.transform(new MyTransformation(context)).placeholder(R.drawable.pic_homework).error(R.drawable.pic_homework).into(mCourseBg);
		} else {
			mCourseBg.setBackgroundResource(R.drawable.pic_homework);
		}
		// The same listener serves the background and the play icon, so a tap on either one opens
		// CourseDetailActivity with the String course id.
		View.OnClickListener mPlayListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CourseDetailActivity.class);
				intent.putExtra("course_id", mHomeworkContent
						.get(mGroupLayout.indexOfChild(mCourseView)).getCourseId());
				context.startActivity(intent);
			}
		};
		mCourseBg.setOnClickListener(mPlayListener);
		mCoursePlay.setOnClickListener(mPlayListener);
		//显示课程时，页面滚动到课程对应位置
		if (!isInit && mGroupLayout.getmLineHeight().size() > 0 && position > 0
				&& mGroupLayout.getmLineHeight().size() > position) {
			mScrollView.scrollBy(0, mGroupLayout.getmLineHeight().get(position - 1));
		}
		setLongClickDelete(mCourseView, context.getString(R.string.course));
		return mCourseView;
	}

	/**
	 * 上传文件
	 *
	 * @param inputContent
	 * @param type：1图片
	 *                    2音频
	 * @param view         所在view,例如图片/音频view
	 * @param position
	 * @param showView
	 * @param errorTip
	 */
	private void upload(final String inputContent, final int type, final View view, final int position,
						final ImageView showView, final TextView errorTip) {
		// Uploads a local picture (type 1) or voice file (type 2). It reports progress only
		// through the entry's submit state and the row's showView and errorTip.
		AsyncTask<Void, Void, String> upload = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				// 设置为正在上传状态
				if (mGroupLayout.indexOfChild(view) == -1) {
					mHomeworkContent.get(position).setSubmitState(1);
				} else {
					mHomeworkContent.get(mGroupLayout.indexOfChild(view)).setSubmitState(1);
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				if (!isCancelled()) {
					try {
						// The file is posted as the "files" field. The user query value from
						// getUser gives the server an account-scoped name, and only a non-empty
						// file_path in the JSON reply counts as success.
						String result = UploadUtil.uploadFile(context, new File(inputContent),
								"files", HttpUtil.UPLOAD_PATH + "?user="
										+ getUser(new File(inputContent).getAbsolutePath()));
						if (null != result) {
							JSONObject json = new JSONObject(result);
							if (json.has("file_path")) {
								String files_path = json.optString("file_path");
								if (!TextUtils.isEmpty(files_path)) {
									return files_path;
								}
							}
						}
					} catch (Exception e) {
						// 上传失败时返回null
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// 真实的位置应该只与view相关
				int currPosition;
				// Entries before this view may have been deleted while the upload ran, so the
				// current child index is used, and nothing is written once the view is removed.
				if (mGroupLayout.indexOfChild(view) == -1) {
					return;
				} else {
					currPosition = mGroupLayout.indexOfChild(view);
				}
				try {
					switch (type) {
						case 1:
							if (TextUtils.isEmpty(result)) {
								mHomeworkContent.get(currPosition).setSubmitState(3);
								ViewHelper.setAlpha(showView, 0.6f);
								errorTip.setVisibility(View.VISIBLE);
							} else {
								HomeworkContentItem content = mHomeworkContent.get(currPosition);
								// 设置为已上传
								content.setSubmitState(2);
								// Storing the server path lets a later getView find this picture
								// through HttpUtil.getPicPath. Moving the local file to that path
								// fills the cache it checks.
								content.setPicUrlForServer(result);
								// 保存当前path到图片库，从原来位置删除，以便重进页面时获取
								File file = new File(content.getInputContent());
								if (file.exists()) {
									File newPath = new File(HttpUtil.getPicPath(result));
									// 如果替换失败，至少删除旧文件
									if (!file.renameTo(newPath)) {
										file.delete();
									}
								}

								// 隐藏加载及错误提示
								ViewHelper.setAlpha(showView, 1.0f);
								errorTip.setVisibility(View.GONE);
							}
							break;
						case 2:
							if (TextUtils.isEmpty(result)) {
								mHomeworkContent.get(currPosition).setSubmitState(3);
								showView.setVisibility(View.VISIBLE);
								errorTip.setVisibility(View.VISIBLE);
							} else {
								HomeworkContentItem content = mHomeworkContent.get(currPosition);
								// 设置为已上传
								content.setSubmitState(2);
								// For voice, the new local path is written back into the entry
								// only when the move succeeds, so playback keeps a path that
								// exists.
								content.setVoiceUrlForServer(result);
								// 保存当前path到录音库
								File file = new File(content.getInputContent());
								if (file.exists()) {
									File newPath = new File(HttpUtil.getVoicePath(result));
									if (file.renameTo(newPath)) {
										content.setInputContent(newPath.getAbsolutePath());
									}
								}

								// 隐藏加载及错误提示
								showView.setVisibility(View.GONE);
								errorTip.setVisibility(View.GONE);
							}
							break;
					}
				} catch (Exception e) {
					e.getStackTrace();
					// 设置为上传失败
					if (currPosition < mHomeworkContent.size()) {
						mHomeworkContent.get(currPosition).setSubmitState(3);
					}
					switch (type) {
						case 1:
							ViewHelper.setAlpha(showView, 0.6f);
							errorTip.setVisibility(View.VISIBLE);
							break;
						case 2:
							showView.setVisibility(View.VISIBLE);
							errorTip.setVisibility(View.VISIBLE);
							break;
					}
				}
			}
		};
		upload.execute();
	}

	/**
	 * Builds the upload file name as the account id, an underscore, the last five characters of
	 * the MD5 of the path, and an extension. The extension is .amr when the path contains ".amr",
	 * otherwise .jpg.
	 */
	private String getUser(String path) {
		String md5_path = UIUtils.get32MD5(path);
		String temp = md5_path.substring(md5_path.length() - 5, md5_path.length());
		String user;
		if (!path.contains(".amr")){
			user = IM.getInstance().userInfo.accountId + "_" + temp + ".jpg";
		}else{
			user = IM.getInstance().userInfo.accountId + "_" + temp + ".amr";
		}
		return user;
	}

	/**
	 * 长按删除列表项功能
	 */
	private void setLongClickDelete(View view, final String typeName) {
		// Read-only adapters attach no long-press handler, so their items cannot be deleted.
		if (isEdit) {
			// onLongClick returns true, so the long press is consumed. Long-press deletion is
			// only attached in edit mode.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The index is taken when the long press happens and used when the dialog's
					// delete button is pressed.
					final int position = mGroupLayout.indexOfChild(v);
					final DialogUtils dialogUtils = new DialogUtils(context, R.style.dialog_user);
					dialogUtils.setDialog_text("确认删除该" + typeName + "吗？");
					dialogUtils.setDialog_ok("删除");
					dialogUtils.setDialog_cancel("取消");
					dialogUtils.setOnOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 若前后均为文本，合并前后文本后再删除该材料
							if (mHomeworkContent.size() > 2
									&& position > 0 && position + 1 < mHomeworkContent.size()
									&& getItemViewType(position + 1) == 0
									&& getItemViewType(position - 1) == 0) {
								mHomeworkContent.get(position - 1).setInputContent(
										mHomeworkContent.get(position - 1)
												.getInputContent()
												+ mHomeworkContent.get(position + 1)
												.getInputContent());
								mHomeworkContent.get(position + 1).setInputContent("");
								mHomeworkContent.remove(position + 1);
								// isDeleting stays true while the previous box's text is set, so
								// afterTextChanged does not write the merged text into the entry
								// at saveEditPosition.
								isDeleting = true;
							}
							mHomeworkContent.remove(position);
							mGroupLayout.removeViewAt(position);
							if (isDeleting) {
								((HomeworkEditText) mGroupLayout.getChildAt(position - 1))
										.setText(mHomeworkContent.get(position - 1)
												.getInputContent());
								// After the item view at position is removed, the next text box
								// has moved into position, so the same index removes it.
								mGroupLayout.removeViewAt(position);
								if (position < saveEditPosition) {
									// Two entries before the focused box are gone in a merge, one
									// otherwise: in the example saveEditPosition goes from 4 to 2.
									saveEditPosition -= 2;
								}
								isDeleting = false;
							} else {
								if (position < saveEditPosition) {
									saveEditPosition--;
								}
							}
							// 重新给光标赋值
							if (mGroupLayout.getChildAt(saveEditPosition) instanceof HomeworkEditText) {
								requestFocusEdit((HomeworkEditText) mGroupLayout
												.getChildAt(saveEditPosition), false,
										mHomeworkContent.get(
												saveEditPosition)
												.getInputContent()
												.length());
							}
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
					return true;
				}
			});
		}
	}

	/**
	 * 保存文本框内容
	 */
	public int saveEditContent() {
		// Splits the current box's text at cursorIndex into cursorContent. It returns 0 for empty
		// text, 1 for a cursor at the start, 2 for one at the end, and 3 for one in the middle.
		// Example: "hello" with cursor 2 gives ["he", "llo"] and 3.
		String text = mEditInput.getText().toString();
		int cursorPlace = -1;
		if (TextUtils.isEmpty(text)) {
			// 首词和尾词均置空
			cursorContent[0] = "";
			cursorContent[1] = "";
			// 返回0
			cursorPlace = 0;
		} else {
			if (cursorIndex == 0) {
				// 首词置空，尾词不变
				cursorContent[0] = "";
				cursorContent[1] = text;
				// 返回首位
				cursorPlace = 1;
			} else if (cursorIndex == text.length()) {
				// 首词不变，尾词置空
				cursorContent[0] = text;
				cursorContent[1] = "";
				// 返回末位
				cursorPlace = 2;
			} else if (cursorIndex < text.length()) {
				cursorContent[0] = text.substring(0, cursorIndex);
				cursorContent[1] = text.substring(cursorIndex, text.length());
				// 中间
				cursorPlace = 3;
			} else {
				// A cursorIndex past the text end, such as 7 on "hello", is logged and treated as
				// the whole text before the cursor, still returning 3.
				AppLog.d(TAG, "error ---- Exception" + "cursorIndex = " + cursorIndex + "text = "
						+ text);
				cursorContent[0] = text;
				cursorContent[1] = "";
				// 中间
				cursorPlace = 3;
			}
		}
		return cursorPlace;
	}

	/**
	 * Glide加载图片，动态设置图片大小
	 */
	private class MyTransformation extends BitmapTransformation {
		/**
		 * Scales every bitmap to the screen width minus the dp40 dimension, keeping the aspect
		 * ratio.
		 */
		MyTransformation(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			int sourceWidth = toTransform.getWidth();
			int sourceHeight = toTransform.getHeight();
			int width = sourceWidth;
			int target_width = displayMetrics.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.dp40);
			// Example: a 500x300 source on a 1080-pixel screen with a 120-pixel dp40 gives a width
			// of 960 and a height of (int)(960 / 500.0 * 300) = 576. A source already at the
			// target width is returned unchanged.
			if (sourceWidth != target_width) {
				width = target_width;
				Bitmap result = Bitmap.createScaledBitmap(
						toTransform,
						width,
						(int) (width / (double) sourceWidth * sourceHeight),
						true);
				if (result != null) {
					toTransform = result;
				}
			}
			return toTransform;
		}


		@Override
		public String getId() {
			// Glide uses this id in the cache key of transformed images, so every image scaled by
			// this class shares the same transformation id.
			return "homework";
		}
	}
}
