/*
 * Chat input bar that inflates its own layout and keeps text entry, the emoticon pager, the "more"
 * panel and a hold-to-talk button in step with the soft keyboard. Each click toggles one mode and
 * closes the others, then tells OnEmoAndOrClickListener when a panel changed. Items in the "more"
 * panel are forwarded to CHatAddListener. Emoticon pages come from the FaceConversionUtil
 * singleton as one GridView per page with a trailing delete cell, and inserting or deleting works
 * on the text box at its cursor.
 */
package com.im.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.im.adapter.ViewPagerAdapter;
import com.im.bean.ChatEmoji;
import com.im.utils.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入栏：文字/语音切换、表情面板和"更多"面板(图片、拍照、课程、作业、试卷)
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener {
	// 每页表情的列数(31个表情 + 删除键 = 4行)
	private static final int EMOTICON_COLUMNS = 8;

	public EditText et_sendmessage;// 输入框
	public TextView sendMsg;// 发送按钮
	public ImageView chatAdd;// "+"按钮
	public LinearLayout chooseMore;// 更多面板
	public LinearLayout chooseEmoticon;// 表情面板
	public AudioRecordButton chatAudio;// 按住说话
	public TextView tvClass;// 课程
	public TextView tvHomework;// 作业
	public TextView tvTeastpaper;// 试卷
	private ImageView chatVoice;// 文字/语音切换
	private ImageView chatEmoticon;// 表情按钮
	private TextView chatAddPic;
	private TextView chatAddPhoto;
	private ViewPager vpEmoticons;
	private LinearLayout llDots;
	/**
	 * One indicator per emoticon page, kept in page order so onPageSelected can highlight
	 * dots.get(position).
	 */
	private List<ImageView> dots = new ArrayList<ImageView>();

	/**
	 * Kept for inflating, for creating grid cells and for looking up the input-method service.
	 */
	private Context context;
	/**
	 * Both listeners stay null until set, and every use checks for null, so the bar also works
	 * without them.
	 */
	private CHatAddListener mCHatAddListener;
	private OnEmoAndOrClickListener mOnEmoAndOrClickListener;

	/**
	 * "更多"面板中各项的点击
	 */
	public interface CHatAddListener {
		void onPic();

		void onPhoto();

		void onClass();

		void onTeastpaper();

		void onHomeWork();

		/**
		 * Fires each time the "more" panel is about to open, not when it closes.
		 */
		void onChatAdd();
	}

	/**
	 * 表情或更多面板打开/关闭时的回调
	 */
	public interface OnEmoAndOrClickListener {
		/**
		 * Fires after the emoticon or "more" panel opens or closes. The voice toggle does not
		 * trigger it.
		 */
		void onEmoOrOrClick();
	}

	public FaceRelativeLayout(Context context) {
		this(context, null);
	}

	/**
	 * Inflation must come first because initView looks up the inflated children. initEmoticon runs
	 * last since it fills vpEmoticons and llDots and inserts into et_sendmessage.
	 */
	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.chat_face_layout, this, true);
		initView();
		initEmoticon();
	}

	private void initView() {
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		sendMsg = (TextView) findViewById(R.id.chat_sendmsg);
		chatAdd = (ImageView) findViewById(R.id.chat_add);
		chatVoice = (ImageView) findViewById(R.id.chat_voice);
		chatEmoticon = (ImageView) findViewById(R.id.chat_emoticon);
		chatAudio = (AudioRecordButton) findViewById(R.id.chat_audio);
		chooseMore = (LinearLayout) findViewById(R.id.chat_choose_more);
		chooseEmoticon = (LinearLayout) findViewById(R.id.chat_choose_emoticon);
		vpEmoticons = (ViewPager) findViewById(R.id.vp_emoticons);
		llDots = (LinearLayout) findViewById(R.id.ll_dots);
		chatAddPic = (TextView) findViewById(R.id.chat_add_pic);
		chatAddPhoto = (TextView) findViewById(R.id.chat_add_photo);
		tvClass = (TextView) findViewById(R.id.chat_add_class);
		tvHomework = (TextView) findViewById(R.id.chat_add_homework);
		tvTeastpaper = (TextView) findViewById(R.id.chat_add_teastpaper);

		// Start state shows only the text box and the toolbar buttons. The send button, the voice
		// button and both panels are hidden.
		sendMsg.setVisibility(View.GONE);
		chatAudio.setVisibility(View.GONE);
		chooseMore.setVisibility(View.GONE);
		chooseEmoticon.setVisibility(View.GONE);

		chatAdd.setOnClickListener(this);
		chatVoice.setOnClickListener(this);
		chatEmoticon.setOnClickListener(this);
		chatAddPic.setOnClickListener(this);
		chatAddPhoto.setOnClickListener(this);
		tvClass.setOnClickListener(this);
		tvHomework.setOnClickListener(this);
		tvTeastpaper.setOnClickListener(this);
		// 点输入框时收起两个面板
		et_sendmessage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					viewGone(chooseEmoticon);
					viewGone(chooseMore);
				}
				// Returning false lets the EditText still handle the touch itself, including focus
				// and cursor placement.
				return false;
			}
		});
	}

	public void setOnCHatAddListener(CHatAddListener listener) {
		mCHatAddListener = listener;
	}

	public void setOnEmoOrAddClickListener(OnEmoAndOrClickListener listener) {
		mOnEmoAndOrClickListener = listener;
	}

	/**
	 * 只保留图片和拍照(客服聊天用)：隐藏语音、课程、作业、试卷
	 */
	public void hideOtherButton() {
		chatVoice.setVisibility(View.GONE);
		tvClass.setVisibility(View.GONE);
		tvHomework.setVisibility(View.GONE);
		tvTeastpaper.setVisibility(View.GONE);
	}

	/**
	 * Accepts null, and only writes the visibility when the view is not already GONE.
	 */
	public void viewGone(View view) {
		if (view != null && view.getVisibility() != View.GONE) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏输入法
	 */
	public void hideTypeWriting() {
		// Uses the text box's window token. Flag 0 hides the keyboard however it was shown.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
		}
	}

	private void showTypeWriting() {
		// Focus is requested first because showSoftInput acts on the focused view.
		et_sendmessage.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(et_sendmessage, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Plus button: closes the keyboard and the emoticon panel, then toggles the "more" panel.
		if (id == R.id.chat_add) {
			hideTypeWriting();
			viewGone(chooseEmoticon);
			if (chooseMore.getVisibility() == View.VISIBLE) {
				chooseMore.setVisibility(View.GONE);
			} else {
				// 先回调(按身份显示/隐藏课程、作业、试卷)，再显示面板
				if (mCHatAddListener != null) {
					mCHatAddListener.onChatAdd();
				}
				// 语音状态下切回文字输入
				chatAudio.setVisibility(View.GONE);
				et_sendmessage.setVisibility(View.VISIBLE);
				chooseMore.setVisibility(View.VISIBLE);
			}
			notifyEmoOrAdd();
		} else if (id == R.id.chat_emoticon) {
			viewGone(chooseMore);
			// Closing the emoticon panel hands back to the keyboard. Opening it hides the keyboard
			// and leaves voice mode so the text box can receive emoticons.
			if (chooseEmoticon.getVisibility() == View.VISIBLE) {
				chooseEmoticon.setVisibility(View.GONE);
				showTypeWriting();
			} else {
				hideTypeWriting();
				chatAudio.setVisibility(View.GONE);
				et_sendmessage.setVisibility(View.VISIBLE);
				chooseEmoticon.setVisibility(View.VISIBLE);
			}
			notifyEmoOrAdd();
		} else if (id == R.id.chat_voice) {
			viewGone(chooseMore);
			viewGone(chooseEmoticon);
			// Voice toggle: leaving voice mode restores the text box and the keyboard, and
			// entering it hides both. No panel callback fires here, even though panels may have
			// just closed.
			if (chatAudio.getVisibility() == View.VISIBLE) {
				chatAudio.setVisibility(View.GONE);
				et_sendmessage.setVisibility(View.VISIBLE);
				showTypeWriting();
			} else {
				hideTypeWriting();
				et_sendmessage.setVisibility(View.GONE);
				chatAudio.setVisibility(View.VISIBLE);
			}
		} else if (mCHatAddListener != null) {
			if (id == R.id.chat_add_pic) {
				mCHatAddListener.onPic();
			} else if (id == R.id.chat_add_photo) {
				mCHatAddListener.onPhoto();
			} else if (id == R.id.chat_add_class) {
				mCHatAddListener.onClass();
			} else if (id == R.id.chat_add_homework) {
				mCHatAddListener.onHomeWork();
			} else if (id == R.id.chat_add_teastpaper) {
				mCHatAddListener.onTeastpaper();
			}
		}
	}

	private void notifyEmoOrAdd() {
		if (mOnEmoAndOrClickListener != null) {
			mOnEmoAndOrClickListener.onEmoOrOrClick();
		}
	}

	/**
	 * 表情分页：每页一个 GridView，最后一格为删除键
	 */
	private void initEmoticon() {
		// getFileText is called before emojiLists is read. Each inner list then becomes one
		// ViewPager page holding a GridView.
		FaceConversionUtil.getInstance().getFileText();
		List<List<ChatEmoji>> emojiLists = FaceConversionUtil.getInstance().emojiLists;
		List<View> pageViews = new ArrayList<View>();
		for (int i = 0; i < emojiLists.size(); i++) {
			GridView gridView = new GridView(context);
			gridView.setNumColumns(EMOTICON_COLUMNS);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Declared final so the click listener can use this page's own adapter to tell the
			// delete cell apart from emoticons.
			final EmoticonAdapter adapter = new EmoticonAdapter(emojiLists.get(i));
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The last cell is the delete key. With 31 emoticons on a page, position 31
					// deletes and positions 0–30 insert.
					if (position == adapter.getCount() - 1) {
						deleteEmoticon();
					} else {
						ChatEmoji emoji = (ChatEmoji) adapter.getItem(position);
						// Cells whose character is empty insert nothing.
						if (!TextUtils.isEmpty(emoji.getCharacter())) {
							// Passes the text box's text size, the emoticon's drawable id and its
							// character to addFace. The result is inserted at the selection start,
							// and a selected range is not replaced.
							SpannableString spannableString = FaceConversionUtil.getInstance().addFace(context,
									et_sendmessage.getTextSize(), emoji.getId(), emoji.getCharacter());
							et_sendmessage.getText().insert(et_sendmessage.getSelectionStart(), spannableString);
						}
					}
				}
			});
			pageViews.add(gridView);
		}
		vpEmoticons.setAdapter(new ViewPagerAdapter(pageViews));
		// 页码小点
		llDots.removeAllViews();
		dots.clear();
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView dot = new ImageView(context);
			// d2 marks the current page and d1 the others, and page 0 starts selected.
			dot.setBackgroundResource(i == 0 ? R.drawable.d2 : R.drawable.d1);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelSize(R.dimen.dp6), getResources().getDimensionPixelSize(R.dimen.dp6));
			lp.leftMargin = lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp4);
			llDots.addView(dot, lp);
			dots.add(dot);
		}
		vpEmoticons.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.size(); i++) {
					dots.get(i).setBackgroundResource(i == position ? R.drawable.d2 : R.drawable.d1);
				}
			}
		});
	}

	/**
	 * 删除光标前的一个字符；光标前是表情文字"[/e_NNN]"时整个删除
	 */
	private void deleteEmoticon() {
		Editable text = et_sendmessage.getText();
		// Deletes before the selection start. end <= 0 covers both a cursor at the very start and
		// a missing selection.
		int end = et_sendmessage.getSelectionStart();
		if (end <= 0) {
			return;
		}
		String before = text.toString().substring(0, end);
		int start = end - 1;
		// A whole marker is removed only when the last "[/e_" starts exactly 8 characters before
		// the cursor. For example, "hi[/e_012]" with the cursor at 10 has open 2, so 10 - 2 = 8
		// and characters 2..10 are removed. A "]" without such a marker is deleted alone.
		if (before.endsWith("]")) {
			int open = before.lastIndexOf("[/e_");
			if (open >= 0 && end - open == "[/e_000]".length()) {
				start = open;
			}
		}
		text.delete(start, end);
	}

	/**
	 * Backs one emoticon page with emoticons.size() real cells plus a final delete cell.
	 */
	private class EmoticonAdapter extends BaseAdapter {
		private List<ChatEmoji> emoticons;

		EmoticonAdapter(List<ChatEmoji> emoticons) {
			this.emoticons = emoticons;
		}

		@Override
		public int getCount() {
			// 最后一格是删除键
			return emoticons.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The delete cell has no item, so it returns null.
			return position < emoticons.size() ? emoticons.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Cells are built once at 36dp high and then recycled through convertView.
			if (convertView == null) {
				imageView = new ImageView(context);
				int size = getResources().getDimensionPixelSize(R.dimen.dp36);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else {
				imageView = (ImageView) convertView;
			}
			// position == size is the delete cell, and an emoji id of 0 shows an empty cell.
			// Clearing the drawable keeps a recycled cell from showing an old image.
			if (position == emoticons.size()) {
				imageView.setImageResource(R.drawable.nav_delete);
			} else if (emoticons.get(position).getId() != 0) {
				imageView.setImageResource(emoticons.get(position).getId());
			} else {
				imageView.setImageDrawable(null);
			}
			return imageView;
		}
	}
}
