/*
 * Shows one question and its replies as a single-group expandable list, and lets the user post a
 * reply to the question or delete the question or one of its replies. The question, its list
 * offset and the ids for refetching come from intent extras. Posting, refetching and deleting run
 * on pool threads and report back through CommentDetailHandler by message code. The handler then
 * updates the shared comment field and the adapter on the main thread. Leaving by back key, back
 * arrow or swipe returns result code FINISH with the current question and its offset, so the
 * caller can replace its copy.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.entity.SecondLayerComment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.swipebacklayout.SwipeBackLayout;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 评论详情
 */
public class CommentDetailActivity extends BaseActivity {

	/**
	 * The adapter is built with this same object and NOTIFY hands it this field again, so removing
	 * a reply from this object's list also changes what the list shows.
	 */
	private FirstLayerComment comment;// 当前提问实体类
	private String id;// 课程id/试卷id

	/** TextView:标题 */
	private TextView title;
	/** ExpandableListView:评论列表 */
	public ExpandableListView expandListView_courseComment;
	/** EditText：输入框 */
	public EditText editText_content;
	/** TextView：动态信息 回复xxx或xxx */
	private TextView textView_replyName;

	/**
	 * Set once in initReply to the question's own id, so every reply posted here targets the
	 * question, never a particular reply.
	 */
	private int replyQuestionId;// 回复XXX的ID
	public CommentAdapter commentAdapter;
	private AppContext appContext;

	private CommentDetailHandler handler;
	private String type;
	private Button send;
	private long orgId;
	/**
	 * Offset of this question in the caller's list; requestData refetches exactly one item at this
	 * offset, and it is returned to the caller with the result.
	 */
	private int start;
	private TextView drawable_left;
	private RelativeLayout layout_send;
	/**
	 * Last keyboard height seen by the layout listener; margins are only touched when the measured
	 * height differs from this.
	 */
	private int editTextHeight = 0;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.layout_coursecommentdetail);
		appContext = (AppContext) getApplication();
		handler = new CommentDetailHandler(this);
		editText_content = (EditText) findViewById(R.id.editText_content);
		textView_replyName = (TextView) findViewById(R.id.textView_replyName);
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		layout_send = (RelativeLayout)findViewById(R.id.layout_send);
		title = (TextView) findViewById(R.id.title);
		title.setText("提问详情");
		send = (Button) findViewById(R.id.send);

		expandListView_courseComment = (ExpandableListView) findViewById(R.id.listView_courseComment);
		expandListView_courseComment.setChildDivider(null);
		expandListView_courseComment.setDivider(null);
		// 设置当前列表保持在最底部，而且在数据变化时能够保持在最底部
		expandListView_courseComment
				.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		// 获取评论详情
		comment = (FirstLayerComment) getIntent().getSerializableExtra(
				"comment");
		id = getIntent().getStringExtra("id");
		orgId = getIntent().getLongExtra("orgId", 0);
		start = getIntent().getIntExtra("start", 0);
		type = getIntent().getStringExtra("type");
		commentAdapter = new CommentAdapter(comment);
		expandListView_courseComment.setAdapter(commentAdapter);
		// getGroupCount is fixed at 1, so group 0 is always expanded on open and the replies show
		// under the question.
		if (commentAdapter.getGroupCount() > 0) {
			expandListView_courseComment.expandGroup(0);
		}
		// 初始化监听器
		initListener();
		// 初始化回复视图
		initReply();
	}

	/**
	 * 
	 * requestData:请求当前的详情数据
	 * 
	 */
	public void requestData() {
		// Refetches only the question at offset start (count 1); "exam" asks the paper list, every
		// other type (course, package, livecourse) the course list, as AllCommentActivity does.
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				CourseCommentEntity data = null;
				if ("exam".equals(type)) {
					data = appContext.getPaperComment(orgId, type, id, start,
							1);
				} else {
					data = appContext.getCourseComment(id, orgId, start, 1);
				}
				// A null or empty result sends DISMISS, which only closes the loading dialog and
				// keeps the question already shown.
				if (data != null && data.getFirstLayerComments().size() > 0) {
					// Assigned on the worker thread; the handler reads it on the main thread when
					// NOTIFY arrives.
					comment = data.getFirstLayerComments().get(0);
					handler.sendEmptyMessage(NOTIFY);
				} else {
					handler.sendEmptyMessage(DISMISS);
				}
			}
		});
	}

	/** 更新数据 */
	public void notifyDataSetChanged() {
		if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * initListener:初始化监听器
	 * 
	 */
	private void initListener() {

		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(editText_content.getText().toString())) {
					// The dialog shown here is closed by 1001 on failure; on success 1000 calls
					// requestData, whose NOTIFY or DISMISS closes it.
					DialogUtils.loading(CommentDetailActivity.this);
					ThreadPoolUtil.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							String tips = "发布失败，请重试";
							Message message = Message.obtain();
							try {
								String result = appContext.saveReply(
										editText_content.getText().toString(),
										replyQuestionId);
								// A null result or malformed JSON throws into the catch below and
								// leaves the default failure text.
								JSONObject resultObject = new JSONObject(result);
								boolean success = resultObject
										.optBoolean("success");
								if (success) {
									message.what = 1000;
									handler.sendMessage(message);
									return;
								} else {
									tips = "发布失败，" + resultObject.optString("message");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Reached only on failure; the success branch returns before this.
							message.obj = tips;
							message.what = 1001;
							handler.sendMessage(message);
						}
					});
				} else {
					ToastUtils.makeTip(CommentDetailActivity.this, "内容不能为空~", 0);
				}

			}
		});

		// 删除评论
		expandListView_courseComment
				.setOnGroupClickListener(new OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the click, so the question group never
						// collapses; a deletable question opens the delete dialog with type 1,
						// where the child position is unused.
						if (comment.isCanDelete()) {
							// 弹出菜单
							showDeleteDialog(0, 1);
						}
						return true;
					}
				});

		drawable_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("comment", comment);
				intent.putExtra("start", start);
				setResult(FINISH, intent);
				finish();
			}
		});

		getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
			@Override
			public void onScrollStateChange(int state, float scrollPercent) {
				// While the swipe settles only the result is set; this listener does not call
				// finish.
				if (state == SwipeBackLayout.STATE_SETTLING) {
					Intent intent = new Intent();
					intent.putExtra("comment", comment);
					intent.putExtra("start", start);
					setResult(FINISH, intent);
				}
			}

			@Override
			public void onEdgeTouch(int edgeFlag) {
			}

			@Override
			public void onScrollOverThreshold() {
			}

		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Tracks the soft keyboard by comparing screen height with the visible window frame.
			// Example: screen 1920, visible bottom 1200 gives 720, so the send bar gets a 720
			// bottom margin and sits above the keyboard. When the keyboard closes the difference
			// falls to 0 or below and the margin is reset.
			editText_content.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							Rect r = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(r);

							int screenHeight = getWindowManager()
									.getDefaultDisplay().getHeight();
							int heightDifference = screenHeight - r.bottom;
							// Changing layout params triggers another layout pass and this
							// listener again, so margins change only when the height actually
							// changed.
							if (heightDifference != editTextHeight) {
								editTextHeight = heightDifference;
								AppLog.d("Keyboard Size", "Size: "
										+ heightDifference);
								
								if(heightDifference > 0){
									RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
											layout_send.getLayoutParams();
									lp.setMargins(0, 0, 0, heightDifference);
									layout_send.setLayoutParams(lp);
								}else{
									RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
											layout_send.getLayoutParams();
									lp.setMargins(0, 0, 0, 0);
									layout_send.setLayoutParams(lp);
								}
							}
						}

					});
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("comment", comment);
		intent.putExtra("start", start);
		setResult(FINISH, intent);
		super.onBackPressed();
	}

	/** 初始化回复视图、状态 */
	private void initReply() {
		// Reads the question passed in the intent; a reply box label "回复<name>:" shows whom the
		// reply goes to.
		replyQuestionId = comment.getId();
		textView_replyName.setText("回复" + comment.getOnlineQAUserScreenName()
				+ ":");
		textView_replyName.setVisibility(View.VISIBLE);
	}

	/****
	 * 
	 * showDeleteDialog:显示删除评论对话框
	 * 
	 * @param childPosition
	 *            子评论位置
	 * @param type
	 *            1.删除评论 2.删除回复
	 */
	private void showDeleteDialog(final int childPosition, final int type) {
		final DialogUtils dialogUtils = new DialogUtils(this,
				R.style.dialog_user);
		dialogUtils.setDialog_ok("确定");
		dialogUtils.setDialog_cancel("取消");
		if (type == 1) {
			dialogUtils.setDialog_text("确定删除该评论？");
		} else {
			dialogUtils.setDialog_text("确定删除该回复？");
		}
		// The URL is built before the dialog shows, so a reply's id is read from the list position
		// at the moment the dialog opens.
		final String url;
		if (type == 1) {
			url = UrlHelper.deleteQuestionUrl + "&qaId=" + comment.getId();
		} else {
			// A reply is deleted by its own id together with the parent question id and
			// type=question.
			url = UrlHelper.deleteReplyUrl + "&id="
					+ comment.getSecondLayerComments().get(childPosition).getId() + "&questionId=" + comment.getId() + "&type=question";
		}
		dialogUtils.setOnCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});

		dialogUtils.setOnOkListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				// 执行删除
				deleteComment(childPosition, type, url);
			}
		});
		dialogUtils.show();

	}

	private void deleteComment(final int childPosition, final int type,
			final String url) {

		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String message;
				try {
					JSONObject deleteResult = new JSONObject(HttpHelper
							.doCookieGet(appContext, url));
					// On success only codes are posted; arg1 carries the delete type so the
					// handler knows whether to finish or remove one reply.
					if (deleteResult.optBoolean("success")) {
						Message msg = Message.obtain();
						msg.what = 3003;
						msg.arg1 = type;
						// 删除回复时传递位置，在主线程删除内存中的数据
						if (type == 2) {
							msg.arg2 = childPosition;
						}
						handler.sendMessage(msg);
						return;
					} else {
						// getString throws if the response has no "message" key, which lands in
						// the catch and reports "服务器异常" instead.
						message = deleteResult.getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = "服务器异常";
				}
				Message msg = Message.obtain();
				msg.what = 3004;
				msg.obj = message;
				handler.sendMessage(msg);
			}

		});
	}

	/**
	 * FINISH is the result code returned to the caller; NOTIFY and DISMISS are message codes used
	 * alongside the literal 1000, 1001, 3003 and 3004.
	 */
	public static final int FINISH = 6000;
	public static final int NOTIFY = 8000;
	public static final int DISMISS = 10000;

	/**
	 * Runs on the main thread's looper and does every UI change the worker threads ask for. It
	 * works through context, a strong reference taken from the weak one when it is built.
	 * onDestroy sets context to null, so messages arriving after the activity is gone are dropped.
	 */
	static class CommentDetailHandler extends Handler {

		private WeakReference<CommentDetailActivity> mOuter;

		private CommentDetailActivity context;

		public CommentDetailHandler(CommentDetailActivity activity) {
			mOuter = new WeakReference<CommentDetailActivity>(activity);
			context = mOuter.get();
		}

		@Override
		public void handleMessage(Message msg) {
			if (context == null)
				return;
			switch (msg.what) {
			// The loading dialog stays open here; requestData's NOTIFY or DISMISS closes it after
			// the refetch.
			case 1000:
				context.editText_content.setText("");
				context.requestData();
				ToastUtils.makeTip(context, "发布成功！", 0);
				break;
			case 1001:
				DialogUtils.dismissLoading();
				ToastUtils.makeText(context, (String) msg.obj,
						Toast.LENGTH_SHORT);
				break;
			case 3003:
				ToastUtils.makeTip(context, "删除成功！", 0);
				// Deleting the question ends this screen; the result carries only the offset,
				// without a comment extra, so the caller can tell it apart from a normal return.
				if (msg.arg1 == 1) {
					Intent intent = new Intent();
					intent.putExtra("start", context.start);
					context.setResult(FINISH, intent);
					context.finish();
				} else {
					// remove(int) drops the reply at the index posted in arg2. The adapter holds
					// this same object, so the row disappears after the notify.
					context.comment.getSecondLayerComments().remove(msg.arg2);
					context.notifyDataSetChanged();
				}
				break;
			case 3004:
				DialogUtils.dismissLoading();
				ToastUtils.makeText(context,
						"删除失败，" + msg.obj, Toast.LENGTH_SHORT);
				break;
			case CommentDetailActivity.NOTIFY:
				DialogUtils.dismissLoading();
				context.commentAdapter.updateData(context.comment);
				context.notifyDataSetChanged();
				break;
			case CommentDetailActivity.DISMISS:
				DialogUtils.dismissLoading();
				AppLog.i("CommentDetailActivity","更新评论失败");
				break;
			}
		}
	}

	/**
	 * Exposes the question as the only group and its replies as that group's children, with ids
	 * equal to positions.
	 */
	class CommentAdapter extends BaseExpandableListAdapter {
		private FirstLayerComment comment;

		public CommentAdapter(FirstLayerComment comment) {
			this.comment = comment;
		}

		public void updateData(FirstLayerComment comment) {
			this.comment = comment;
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return comment.getSecondLayerComments().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return comment;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return comment.getSecondLayerComments().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ParentViewHolder parentViewHolder = null;
			if (null == convertView) {
				parentViewHolder = new ParentViewHolder();
				convertView = LayoutInflater.from(CommentDetailActivity.this)
						.inflate(R.layout.item_comment_parent_coursedetail,
								parent, false);
				parentViewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				parentViewHolder.username = (TextView) convertView
						.findViewById(R.id.username);
				parentViewHolder.time = (TextView) convertView
						.findViewById(R.id.time);
				parentViewHolder.imageView_userPhoto = (ImageView) convertView
						.findViewById(R.id.imageView_userPhoto);
				convertView.setTag(parentViewHolder);
			} else {
				parentViewHolder = (ParentViewHolder) convertView.getTag();
			}
			// 加载头像
			if (!TextUtils.isEmpty(comment.getPhotoUrl())) {
				Glide.with(appContext).load(comment.getPhotoUrl())
						.placeholder(R.drawable.user)
						.error(R.drawable.user)
						.into(parentViewHolder.imageView_userPhoto);
			} else {
				parentViewHolder.imageView_userPhoto
						.setImageResource(R.drawable.user);
			}
			parentViewHolder.content.setText(comment.getContent());
			parentViewHolder.username.setText(comment
					.getOnlineQAUserScreenName());
			parentViewHolder.time.setText(comment.getPostTime());
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final SecondLayerComment secondLayerComment = comment
					.getSecondLayerComments().get(childPosition);
			ChildViewHolder childViewHolder = null;

			if (null == convertView) {
				childViewHolder = new ChildViewHolder();
				convertView = LayoutInflater.from(CommentDetailActivity.this)
						.inflate(R.layout.item_comment_child_coursedetail,
								parent, false);
				childViewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(childViewHolder);
			} else {
				childViewHolder = (ChildViewHolder) convertView.getTag();
			}

			// Builds "name:content"; for name "abc" and content "hi" the text is "abc:hi". The
			// name span covers 0 to 4 ("abc:") and the content span 4 to 6.
			SpannableStringBuilder builder = new SpannableStringBuilder(
					comment.getSecondLayerComments().get(childPosition)
							.getScreenName()
							+ ":" + secondLayerComment.getContent());
			ForegroundColorSpan nameSpan = new ForegroundColorSpan(
					ApiUtils.getColor(CommentDetailActivity.this,
							R.color.dark_gray));
			ForegroundColorSpan contentSpan = new ForegroundColorSpan(
					ApiUtils.getColor(CommentDetailActivity.this,
							R.color.text_comment_reply));
			builder.setSpan(
					nameSpan,
					0,
					comment.getSecondLayerComments().get(childPosition)
							.getScreenName().length() + 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(
					contentSpan,
					comment.getSecondLayerComments().get(childPosition)
							.getScreenName().length() + 1, builder.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			childViewHolder.content.setText(builder);
			// 设置子评论的间距
			if (childPosition == 0) {
				childViewHolder.content.setPadding(getResources()
						.getDimensionPixelOffset(R.dimen.dp20), getResources()
						.getDimensionPixelOffset(R.dimen.dp36),
						getResources().getDimensionPixelOffset(
								R.dimen.dp10_3),
						getResources().getDimensionPixelOffset(R.dimen.dp20));
			} else {
				childViewHolder.content.setPadding(getResources()
						.getDimensionPixelOffset(R.dimen.dp20), 0, getResources()
						.getDimensionPixelOffset(
								R.dimen.dp10_3),
						getResources().getDimensionPixelOffset(R.dimen.dp20));
			}

			// 为子评论设置监听器
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (comment.getSecondLayerComments().get(childPosition)
							.isCanDelete()) {
						// 弹出菜单
						showDeleteDialog(childPosition, 2);
					}
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child clicks are handled by the listener set on each row view.
			return false;
		}

	}

	class ChildViewHolder {

		TextView content;

		public ChildViewHolder() {
			super();
		}
	}

	class ParentViewHolder {
		/** 要评论的某个知识点标题或者回复某条评论者的昵称 */
		TextView content;

		TextView username;
		TextView time;

		/** 评论者形象 */
		ImageView imageView_userPhoto;

		public ParentViewHolder() {
			super();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cuts the handler off from this activity, so pending or late messages do nothing.
		handler.context = null;
	}
}
