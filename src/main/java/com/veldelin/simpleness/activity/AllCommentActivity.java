/*
 * Shows a paged list of questions and their replies for a course or exam, and lets the user post
 * questions, reply to them and delete their own entries. Network and parsing work runs on
 * ThreadPoolUtil threads through AppContext and HttpHelper. Results come back to CommentHandler on
 * the main thread as message codes: 100, 101 and 110 for loading, 1000 and 1001 for posting, 3003
 * and 3004 for deleting. The handler changes firstLayerComments and redraws through
 * CommentAdapter, which flattens the two-level data into rows. The start field holds how many
 * questions are loaded and is the next page offset, and a nonzero replyQuestionId switches the
 * send button from asking to replying.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.dialog.ReplyAndDeleteDialog;
import com.veldelin.simpleness.entity.Comment;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.entity.SecondLayerComment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.CommentUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.IntentUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.NoEmojiEditText;
import com.bumptech.glide.Glide;
import com.culiu.mhvp.core.InnerListView;
import com.im.utils.GlideRoundTransform;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程详情-问答
 */
public class AllCommentActivity extends BaseActivity {
	/**
	 * Questions on screen, each holding its own replies. Stays null until a load or a post creates
	 * it. The handler changes it in place, and the adapter flattens it again after each change.
	 */
	public List<FirstLayerComment> firstLayerComments;
	public CommentAdapter commentAdapter;


	/**
	 * moreView is the "load more" footer. It is added when the first page is full and removed once
	 * message 101 reports that every page has been loaded.
	 */
	public InnerListView listView_courseComment;
	public View moreView;


	private CommentHandler mHandler;
	private Button send;
	public NoEmojiEditText editText_content;
	public RelativeLayout layout_send;
	private TextView textView_replyName;
	private TextView txt_title;
	private TextView txt_back;

	private AppContext appContext;
	private String id;
	private long organizationId;
	private String type;
	/**
	 * start is the offset of the next page and limit is the page size. After every load or delete,
	 * start is set to the number of questions held, so with 10 questions loaded the next request
	 * asks from offset 10.
	 */
	public int start = 0;
	public int limit = 10;
	// 是否在获取问答数据中
	private boolean isLoading = false;
	/**
	 * replyQuestionId names the question being answered and replyGroupPosition is its index in
	 * firstLayerComments. replySomeOne sets both and hideReplyName resets them to 0, which means a
	 * new question is posted instead of a reply.
	 */
	public int replyGroupPosition;
	public int replyQuestionId;
	/**
	 * Set when a page comes back shorter than limit, or when there are no questions at all. While
	 * true, reaching the bottom of the list does not start another request.
	 */
	private boolean isLoadOver = false;
	/**
	 * Questions passed in through the intent extra "comment_list". They are shown only when no
	 * network is available at start-up.
	 */
	private CourseCommentEntity commentEntity;

	private AllCommentActivity activity;

	private int headerHight;
	private int lastHeaderTransitionY;

	/**
	 * Keypad height from the last layout pass. Comparing against it means the send bar's margin
	 * changes only when the keypad height actually changes.
	 */
	private int editTextHeight = 0;

	private boolean isMIUI;
	private boolean isFLYME;

	private boolean isClickCustomerServiceLayout;
	
	/**
	 * Question built from the server's reply to a post. Handed to the handler through message
	 * 1000.
	 */
	private FirstLayerComment flc;
	/**
	 * When true, the keyboard is opened on entry and the first page is not requested.
	 */
	private boolean isFromGoto;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		appContext = (AppContext) activity.getApplication();
		setBaseContentView(R.layout.comment_activity);
		// The footer is inflated before any load so that handleCommentLoadSuccessUI and message
		// 101 can add or remove it.
		moreView = LayoutInflater.from(activity).inflate(R.layout.itemfooter_comment_child_coursedetail, null, false);
		// Must run before requestData, because the request uses id, type and organizationId from
		// the intent.
		initIntent();
		initUI();
		if(isFromGoto){
			/**
			 * 显示软键盘并调整布局大小
			 */
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}else{
			// Only the non-"goto" entry loads data straight away. In the "goto" case the list is
			// filled only once the user scrolls or posts.
			requestData();
		}
		initListener();
	}
    
	

	/**
	 * With a network, loads the page at start/limit. Without one, it shows the questions handed
	 * over in the intent together with a "not connected" toast. If that list is empty, nothing is
	 * shown.
	 */
	private void requestData() {
		if (UIUtils.isNetworkAvailable()) {
			requestData(start, limit);
		} else {
			//无网络时使用传入的问答数据
			if(commentEntity.getFirstLayerComments() != null && commentEntity.getFirstLayerComments().size() > 0){
				firstLayerComments = commentEntity.getFirstLayerComments();
				ToastUtils.makeText(activity, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
				handleCommentLoadSuccessUI();
			}
		}
	}

	/**
	 * Reads the course or exam id, organization id, type ("exam" selects the exam endpoints), the
	 * goto flag and the offline fallback list.
	 */
	private void initIntent() {
		Intent intent = getIntent();
		id = intent.getStringExtra("course_id");
		organizationId = intent.getLongExtra("organization_id", 0l);
		type = intent.getStringExtra("type");
		isFromGoto = intent.getBooleanExtra("isFromGoto", false);
		commentEntity = (CourseCommentEntity) intent.getSerializableExtra("comment_list");
	}

	private void initUI() {
		txt_title = (TextView) findViewById(R.id.title);
		txt_title.setText("问大家");
		txt_back = (TextView) findViewById(R.id.drawable_left);
		txt_back.setOnClickListener(clickListener);
		mHandler = new CommentHandler(activity);
		listView_courseComment = (InnerListView) findViewById(R.id.listView_courseComment);
		listView_courseComment.setDivider(null);
		listView_courseComment.setSelector(R.color.transparent);
		// With normal transcript mode, the list scrolls to show rows appended while it is already
		// at the bottom.
		listView_courseComment.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		layout_send = (RelativeLayout) findViewById(R.id.layout_send);
		editText_content = (NoEmojiEditText) findViewById(R.id.editText_content);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
		textView_replyName = (TextView) findViewById(R.id.textView_replyName);
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(clickListener);
		// Wired after editText_content and textView_replyName are looked up, because its listeners
		// use both.
		initEditText();
	}

	public RelativeLayout bottomLayout;

	/**
	 * Pressing delete with the cursor at position 0 leaves reply mode. The listener returns false,
	 * so the key is still handled by the edit text.
	 */
	private void initEditText() {
		editText_content.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 光标在开头时按删除键取消回复
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
						&& editText_content.getSelectionStart() == 0) {
					hideReplyName();
				}
				return false;
			}
		});
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			editText_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

				@Override
				public void onGlobalLayout() {
				}
			});
		}
		
	}

	/**
	 * Returns the input to "ask a question" mode. The send handler checks replyQuestionId against
	 * 0 to choose what to post.
	 */
	public void hideReplyName() {
		replyQuestionId = 0;
		replyGroupPosition = 0;
		textView_replyName.setText("");
		textView_replyName.setVisibility(View.GONE);
	}

	/**
	 * 回复某人
	 * 
	 * @param groupPosition
	 */
	public void replySomeOne(int groupPosition) {
		editText_content.requestFocus();
		UIUtils.showSoftInput(appContext);
		replyQuestionId = firstLayerComments.get(groupPosition).getId();
		replyGroupPosition = groupPosition;
		textView_replyName.setText("回复" + firstLayerComments.get(groupPosition).getOnlineQAUserScreenName() + ":");
		textView_replyName.setVisibility(View.VISIBLE);
	}

	/**
	 * 通知数据改变
	 */
	public void notifyDataSetChanged() {
		if (commentAdapter != null) {
			commentAdapter.updateData(firstLayerComments);
		}
	}

	private void initListener() {
		/**
		 * 滑到底部时加载更多
		 */
		listView_courseComment.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						AppLog.d("onScrollStateChanged", "到底");
						// The two flags stop duplicate requests while one is in flight and stop
						// any request after the last page.
						if (!isLoadOver && !isLoading) {
							AppLog.d("onScrollStateChanged", "允许请求数据");
							DialogUtils.loading(activity);
							requestData(start, limit);
						}
					}
				}
					
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			/**
			 * 编辑框跟随软键盘移动
			 */
			editText_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();  
				    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);  
				    int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
				      
				    // r.bottom is the position above soft keypad or device button.  
				    // if keypad is shown, the r.bottom is smaller than that before.  
				    int keypadHeight = screenHeight - r.bottom;  
				    
				    if (keypadHeight != editTextHeight) {  
				    	editTextHeight = keypadHeight;
				        AppLog.d("Keyboard Size", "Size: " + keypadHeight);  
				          
				        if (keypadHeight > 0) {  
				            // keyboard is opened  
				    		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout_send.getLayoutParams();
				    		lp.setMargins(0, 0,0, keypadHeight);
				          layout_send.setLayoutParams(lp);
				        }  
				        else {  
				          // keyboard is closed  
				    			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout_send.getLayoutParams();
				    			lp.setMargins(0, 0, 0, 0);
				      		layout_send.setLayoutParams(lp);
				        }  
				     }  
				}
				
			});
		}
		
	}

	/**
	 * 显示删除对话框
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @param type
	 *            1:删除一级列表 2：删除二级列表
	 */
	private void showDeleteDialog(final int groupPosition, final int childPosition, final int type) {
		final DialogUtils dialogUtils = new DialogUtils(activity, R.style.dialog_user);
		dialogUtils.setDialog_ok("确定");
		dialogUtils.setDialog_cancel("取消");
		if (type == 1) {
			dialogUtils.setDialog_text("确定删除该提问？");
		} else {
			dialogUtils.setDialog_text("确定删除该回复？");
		}
		String deleteUrl = "";
		if (type == 1) {
			deleteUrl = UrlHelper.deleteQuestionUrl + "&qaId=" + firstLayerComments.get(groupPosition).getId();
		} else {
			int replyId = firstLayerComments.get(groupPosition).getSecondLayerComments().get(childPosition).getId();
			int questionId = firstLayerComments.get(groupPosition).getId();
			deleteUrl = UrlHelper.deleteReplyUrl + "&id=" + replyId + "&questionId=" + questionId + "&type=question";
		}
		final String url = deleteUrl;
		dialogUtils.setOnCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});
		dialogUtils.setOnOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				deleteComment(groupPosition, childPosition, type, url);
			}
		});
		// Closes the keyboard so it does not cover the confirmation dialog.
		UIUtils.hideSoftInput(activity, editText_content);
		dialogUtils.show();
	}

	/**
	 * 清空所有的评论
	 */
	public void clearAllComment() {
		if (firstLayerComments != null) {
			start = 0;
			limit = 10;
			firstLayerComments.clear();
			if (commentAdapter != null) {
				commentAdapter.updateData(firstLayerComments);
			}
		}
	}

	/**
	 * 删除评论
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @param type
	 * @param url
	 */
	private void deleteComment(final int groupPosition, final int childPosition, final int type, final String url) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				String message = "";
				try {
					String result = HttpHelper.doCookieGet(appContext, url);
					JSONObject deleteResult = new JSONObject(result);
					boolean success = deleteResult.optBoolean("success");
					if (success) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (type == 1) {
									firstLayerComments.remove(groupPosition);
								} else {
									firstLayerComments.get(groupPosition).getSecondLayerComments().remove(childPosition);
								}
								mHandler.sendEmptyMessage(3003);
							}
						});
						// Returns here so the failure message below is not also sent.
						return;
					} else {
						message = deleteResult.getString("message");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including an unparsable response, reports a generic server
					// error through message 3004.
					message = "服务器异常";
				}
				Message msg = Message.obtain();
				msg.what = 3004;
				msg.obj = message;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 请求问答数据
	 * 
	 * @param start
	 * @param limit
	 */
	public void requestData(final int start, final int limit) {
		requestData(start, limit, false);
	}

	/**
	 * 请求问答数据
	 * 
	 * @param start
	 * @param limit
	 * @param isFlushReply
	 *            是否刷新二级回复
	 */
	public void requestData(final int start, final int limit, final boolean isFlushReply) {
		DialogUtils.loading(activity);
		isLoading = true;
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				CourseCommentEntity commentEntity = null;
				if("exam".equals(type)){
					commentEntity = appContext.getPaperComment(organizationId, type, id, start, limit);
				}else{
					commentEntity = appContext.getCourseComment(id, organizationId, start, limit);
				}
				List<FirstLayerComment> data = commentEntity.getFirstLayerComments();
				if (data != null && data.size() > 0) {
					if (data.size() < limit) {
						mHandler.sendEmptyMessage(101);
					}
					if (firstLayerComments == null) {
						firstLayerComments = new ArrayList<FirstLayerComment>();
					}
					Message message = Message.obtain();
					message.what = 100;
					message.arg1 = start;
					message.arg2 = isFlushReply ? 1 : -1;
					message.obj = data;
					mHandler.sendMessage(message);
				} else {
					if (firstLayerComments != null && firstLayerComments.size() > 0) {// 没有更多评论啦
						mHandler.sendEmptyMessage(101);
					} else {// 当前 没有评论
						mHandler.sendEmptyMessage(110);
						isLoadOver = true;
					}
				}
				// Posted after the result messages, so isLoading clears only once they have been
				// handled on the main thread.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						isLoading = false;
					}
				});
			}
		});
	}

	/**
	 * 设置加载结束
	 * 
	 * @param isLoadOver
	 */
	public void setLoadOver(boolean isLoadOver) {
		this.isLoadOver = isLoadOver;
	}

	/**
	 * Back sets result code 9 before finishing. Send ignores input that is empty after spaces are
	 * removed, and opens login if the user is not signed in.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.drawable_left:// 返回
				setResult(9);
				finish();
				break;
			case R.id.send:// 发布
				if (!TextUtils.isEmpty(editText_content.getText().toString().replace(" ", ""))) {
					if (!appContext.isLogin()) {
						IntentUtils.goToLogin(activity);
						return;
					}
					DialogUtils.loading(activity);
					ThreadPoolUtil.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							String tips = "发布失败，请重试";
							Message message = Message.obtain();
							try {
								String result = "";
								// replyQuestionId is read once, so the reply or question choice
								// and the message fields stay consistent for the whole request.
								// arg1 is 2 for a reply, with the question index in arg2, and 1
								// for a question.
								final int finalReplyQuestionId = replyQuestionId;
								if (finalReplyQuestionId != 0) {
									message.arg1 = 2;
									message.arg2 = replyGroupPosition;
									result = appContext.saveReply(editText_content.getText().toString(),
											finalReplyQuestionId);
								} else {
									message.arg1 = 1;
									result = appContext.saveQuestion(editText_content.getText().toString(), id, type,organizationId);
								}
								JSONObject resultObject = new JSONObject(result);
								boolean success = resultObject.optBoolean("success");
								if (success) {
									if (finalReplyQuestionId != 0) {
										// For a reply, the server returns the question's full
										// reply list under dto.answerList.list. This whole list
										// replaces the question's replies rather than a single
										// reply being appended.
										JSONArray secondLayerCommentsArray = resultObject.optJSONObject("dto")
												.optJSONObject("answerList").optJSONArray("list");
										List<SecondLayerComment> secondLayerComments = new ArrayList<SecondLayerComment>();
										for (int j = 0; j < secondLayerCommentsArray.length(); j++) {
											JSONObject secondLayerComment = (JSONObject) secondLayerCommentsArray
													.opt(j);
											SecondLayerComment slc = new SecondLayerComment();
											slc.setContent(secondLayerComment.optString("answer"));
											slc.setScreenName(JsonParse.generateStarName(secondLayerComment
													.optString("screenName")));
											slc.setUserName(JsonParse.generateStarName(secondLayerComment
													.optString("userName")));
											slc.setPostTime(secondLayerComment.optString("answerTime"));
											slc.setId(secondLayerComment.optInt("id"));
											slc.setCanDelete(secondLayerComment.optBoolean("canOperate"));
											secondLayerComments.add(slc);
										}
										message.obj = secondLayerComments;
									} else {
										// For a question, the fields come from dto, but the id
										// comes from the top-level itemId. Names go through
										// JsonParse.generateStarName.
										JSONObject firstLayerComment = resultObject.optJSONObject("dto");
										flc = new FirstLayerComment();
										flc.setOnlineQAUserName(JsonParse.generateStarName(firstLayerComment
												.optString("questionerName")));
										flc.setOnlineQAUserScreenName(JsonParse.generateStarName(firstLayerComment
												.optString("questionerScreenName")));
										flc.setContent(firstLayerComment.optString("content"));
										flc.setPhotoUrl(firstLayerComment.optString("questionerPhoroUrl"));
										flc.setPostTime(firstLayerComment.optString("issueTime"));
										flc.setCanDelete(firstLayerComment.optBoolean("myQuestion"));
										flc.setCanResponse(firstLayerComment.optBoolean("canResponse"));
										flc.setId(resultObject.optInt("itemId"));
										message.obj = flc;
									}
									message.what = 1000;
									mHandler.sendMessage(message);
									return;
								} else {
									// A response without success shows the server's message. An
									// exception keeps the default "发布失败，请重试" tip.
									tips = "发布失败，" + resultObject.optString("message");
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							message.obj = tips;
							message.what = 1001;
							mHandler.sendMessage(message);
						}
					});

				} else {
					ToastUtils.makeTip(activity, "内容不能为空~", 0);
				}
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onBackPressed() {
		// Result code 9 tells the caller this screen was left by the user rather than finished by
		// the detail flow.
		setResult(9);
		finish();
		super.onBackPressed();
	}

	/**
	 * On the first call, creates the adapter. The footer is added before setAdapter, and only when
	 * the first batch fills a page. Later calls rebuild the rows. It then sets start to the number
	 * of questions held and dismisses the loading dialog.
	 */
	public void handleCommentLoadSuccessUI() {
		if (commentAdapter == null) {
			commentAdapter = new CommentAdapter(firstLayerComments);
			if (firstLayerComments != null && firstLayerComments.size() >= limit) {
				listView_courseComment.addFooterView(moreView);
			}
			listView_courseComment.setAdapter(commentAdapter);
		} else {
			commentAdapter.updateData(firstLayerComments);
		}
		start = firstLayerComments == null ? 0 : firstLayerComments.size();
		DialogUtils.dismissLoading();
	}

	/**
	 * Main-thread receiver for all background results. context is cleared in onDestroy, and every
	 * message arriving after that is ignored.
	 */
	private static class CommentHandler extends Handler {
		
		private WeakReference<AllCommentActivity>mOuter;
		
		private AllCommentActivity context;
		CommentHandler(AllCommentActivity activity) {
			mOuter = new WeakReference<AllCommentActivity>(activity);
			context = mOuter.get();
		}
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if(context != null){
				switch (msg.what) {
					// All pages are loaded: removes the footer, blocks further scroll loads and
					// redraws.
					case 101:
						//已全部加载
						context.listView_courseComment.removeFooterView(context.moreView);					
						
						context.setLoadOver(true);
						context.notifyDataSetChanged();
						if(!DialogUtils.isDissMissLoading()){
							DialogUtils.dismissLoading();
						}
						break;
					case 100:
						// A reply refresh uses arg1 as the index of the question to update and
						// takes the replies of the first returned item.
						if (msg.arg2 != -1) {// 只刷新二级回复
							context.firstLayerComments.get(msg.arg1).setSecondLayerComments(((List<FirstLayerComment>) msg.obj).get(0).getSecondLayerComments());
						} else {// 刷新 一级回复和二级回复
							if (context.firstLayerComments.size() > 0) {
								// A page fetched from offset 0 while questions are already held is
								// put in front of them. Pages from other offsets are appended.
								if (msg.arg1 == 0) {
									context.firstLayerComments.addAll(0, (List<FirstLayerComment>) msg.obj);
								} else {
									context.firstLayerComments.addAll((List<FirstLayerComment>) msg.obj);
								}
							}else{
								context.firstLayerComments.addAll((List<FirstLayerComment>) msg.obj);
							}
						}
						context.handleCommentLoadSuccessUI();
						break;
					// No questions: the adapter is still built, and its single-row empty mask is
					// shown.
					case 110:
						context.handleCommentLoadSuccessUI();
						break;
					case 1000:
						UIUtils.hideSoftInput(context.activity, context.editText_content);
						if (context.firstLayerComments == null) {
							context.firstLayerComments = new ArrayList<FirstLayerComment>();
						}
						// A new question goes to the top of the list. A reply replaces the reply
						// list of the question at arg2. Either way the input is cleared and reply
						// mode is left.
						if (msg.arg1 == 1) {
							context.activity.editText_content.setText("");
							context.firstLayerComments.add(0, (FirstLayerComment) msg.obj);// 问题
						} else {// 回复
							int replyGroupPosition = msg.arg2;
							context.activity.editText_content.setText("");
							context.firstLayerComments.get(replyGroupPosition).setSecondLayerComments((List<SecondLayerComment>) msg.obj);
						}
						context.activity.hideReplyName();
						ToastUtils.makeTip(context.activity, "发布成功！", 0);
						context.handleCommentLoadSuccessUI();
						break;
					case 1001:
						DialogUtils.dismissLoading();
						ToastUtils.makeText(context.activity, (String) msg.obj, 0);
						break;
					case 3003:
						ToastUtils.makeTip(context.activity, "删除成功！", 0);
						// Keeps the paging offset equal to the count after a removal, so the next
						// page does not skip an item.
						context.start = context.firstLayerComments.size();
						context.notifyDataSetChanged();
						break;
					case 3004:
						ToastUtils.makeText(context.activity, "删除失败，" + msg.obj, 0);
						break;
				}
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIUtils.hideSoftInput(this, editText_content);
		// Stops the handler from touching this activity once it is destroyed.
		mHandler.context = null;
	}

	/**
	 * Holders are created fresh on each getView call, because convertView is never reused.
	 */
	class ParentViewHolder {
		TextView content;
		TextView username;
		TextView time;
		ImageView imageView_userPhoto;
		View space_line;
	}

	class ChildViewHolder {
		TextView content;
		View comment_rep_line;
	}

	class ChildMoreViewHolder {
		TextView more;
	}

	/**
	 * comments is the flat row list made by CommentUtils. Each row is a parent question, a child
	 * reply (type 101) or a "more" link (type 102), and carries its group and reply positions.
	 */
	class CommentAdapter extends BaseAdapter{

		private List<Comment> comments;

		public CommentAdapter(List<FirstLayerComment> firstLayerComments) {
			this.comments = CommentUtils.convertComments(firstLayerComments);
		}

		/**
		 * notifyDataSetInvalidated makes the list drop and rebuild every row from the new flat
		 * list.
		 */
		public void updateData(List<FirstLayerComment> firstLayerComments) {
			this.comments = CommentUtils.convertComments(firstLayerComments);
			super.notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			// An empty list still reports one row, so that getView can show the empty mask layout.
			return comments.size() == 0 ? 1 : comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.size() > 0 ? comments.get(position) : position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (comments.size() == 0) {
				view = View.inflate(activity, R.layout.mask_layout,null);
			} else {
				final Comment comment = comments.get(position);
				// The span from 0 to screenName length + 1 colours the name and the colon. The
				// rest is the content colour. For example, "Li:ok" gives a name span of 0–3 and a
				// content span of 3–5.
				if (comments.get(position).getType() == 101) {// 子评论
					final ChildViewHolder childViewHolder = new ChildViewHolder();
					view = LayoutInflater.from(activity).inflate(R.layout.item_comment_child_coursedetail, parent, false);
					childViewHolder.content = (TextView) view.findViewById(R.id.content);
					childViewHolder.comment_rep_line = view.findViewById(R.id.comment_rep_line);
					view.setTag(childViewHolder);
					
					SpannableStringBuilder builder = new SpannableStringBuilder(comment
							.getSecondLayerComment().getScreenName()
							+ ":"
							+ comment.getSecondLayerComment()
									.getContent());
					
					ForegroundColorSpan redSpan = new ForegroundColorSpan(
							ApiUtils.getColor(activity, R.color.rep_name));
					ForegroundColorSpan blackSpan = new ForegroundColorSpan(
							ApiUtils.getColor(activity, R.color.rep_content));
					builder.setSpan(
							redSpan,
							0,
							comment.getSecondLayerComment()
									.getScreenName().length() + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(
							blackSpan,
							comment.getSecondLayerComment()
									.getScreenName().length() + 1,
							builder.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					childViewHolder.content.setText(builder);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) childViewHolder.content
							.getLayoutParams();
					// Only the first reply under a question gets top padding and the separator
					// line.
					if (comment.getPosition() == 0) {
						childViewHolder.content.setPadding(
								0,
								activity.getResources()
										.getDimensionPixelOffset(
												R.dimen.dp20),
								activity.getResources()
										.getDimensionPixelOffset(
												R.dimen.dp16),
								activity.getResources()
										.getDimensionPixelOffset(
												R.dimen.dp20));
						childViewHolder.comment_rep_line
								.setVisibility(View.VISIBLE);
					} else {
						childViewHolder.content.setPadding(0,
								0,
								activity.getResources()
										.getDimensionPixelOffset(
												R.dimen.dp16),
								activity.getResources()
										.getDimensionPixelOffset(
												R.dimen.dp20));
						childViewHolder.comment_rep_line
								.setVisibility(View.GONE);
					}
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping a reply opens the type-2 delete dialog only when the server
							// marked it deletable.
							if (comment.getSecondLayerComment().isCanDelete()) {// 可以删除
								showDeleteDialog(comment.getGroupPosition(), comment.getPosition(), 2);
							}
						}
					});
					AppLog.d("margin", "position="+comment.getPosition()+",showsize="+comments.get(comment.getGroupPosition()).getShowSize());
					// A reply gets a bottom margin only when it is the last visible reply and no
					// "more" row follows. In that case the padding and separator rules above are
					// applied again.
					if (comment.isHasMore()
							|| (!comment.isHasMore() && comment.getPosition() != comment.getShowSize() - 1)) {
						layoutParams.setMargins(0, 0, 0, 0);
					}
					else  {
						layoutParams.setMargins(
								0,
								0,
								0,
								activity.getResources()
										.getDimensionPixelOffset(R.dimen.dp16));
						if (comment.getPosition() == 0) {
							childViewHolder.content.setPadding(
									0,
									activity.getResources()
											.getDimensionPixelOffset(
													R.dimen.dp20),
									activity.getResources()
											.getDimensionPixelOffset(
													R.dimen.dp16),
									activity.getResources()
											.getDimensionPixelOffset(
													R.dimen.dp20));
							childViewHolder.comment_rep_line
									.setVisibility(View.VISIBLE);
						} else {
							childViewHolder.content.setPadding(
									0,
									0,
									activity.getResources()
											.getDimensionPixelOffset(
													R.dimen.dp16),
									activity.getResources()
											.getDimensionPixelOffset(
													R.dimen.dp20));
							childViewHolder.comment_rep_line
									.setVisibility(View.GONE);
						}
					}
				} else if (comments.get(position).getType() == 102) {// 子评论更多

					final ChildMoreViewHolder childMoreViewHolder = new ChildMoreViewHolder();
					view = LayoutInflater.from(activity).inflate(
							R.layout.item_comment_child_more_coursedetail, parent, false);
					childMoreViewHolder.more = (TextView) view
							.findViewById(R.id.more);
					view.setTag(childMoreViewHolder);
					// A collapsed question with more than 18 replies shows "更多9条回复...". Otherwise
					// the link reads "查看全部".
					if (!firstLayerComments.get(
							comment.getGroupPosition()).isExpand()
							&& firstLayerComments.get(
									comment.getGroupPosition())
									.getSecondLayerComments().size() > 18) {
						childMoreViewHolder.more.setText("更多"
								+ 9
								+ "条回复...");
					} else {
						childMoreViewHolder.more.setText("查看全部");
					}

					childMoreViewHolder.more
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The first tap on a collapsed group only expands it and
									// rebuilds the rows. Tapping again opens CommentDetailActivity
									// with request code 0, passing the question, ids, type and its
									// index as "start".
									if (firstLayerComments.get(
											comment.getGroupPosition()).isExpand()) {
										// 跳转到问答二级列表显示
										Intent intent = new Intent(
												activity,
												CommentDetailActivity.class);
										intent.putExtra(
												"comment",
												firstLayerComments.get(comment
														.getGroupPosition()));
										 intent.putExtra("id", id);
										 intent.putExtra("orgId",
										 organizationId);
										intent.putExtra("start",
												comment.getGroupPosition());
										 intent.putExtra("type",
										 	    type);
										activity.startActivityForResult(intent,0);
									} else {
										firstLayerComments.get(
												comment.getGroupPosition()).setExpand(true);
										updateData(firstLayerComments);

									}
								}
							});
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) childMoreViewHolder.more
							.getLayoutParams();
					layoutParams.setMargins(
							activity.getResources()
									.getDimensionPixelOffset(
											R.dimen.dp130),
							0,
							0,
							activity.getResources()
									.getDimensionPixelOffset(R.dimen.dp30));
				} else {// 父评论
					final ParentViewHolder parentViewHolder = new ParentViewHolder();
					view = LayoutInflater.from(activity).inflate(R.layout.course_detail_comment_list_item, parent,false );
					parentViewHolder.content = (TextView) view.findViewById(R.id.comment_content);
					parentViewHolder.space_line = view.findViewById(R.id.comment_line);
					parentViewHolder.username = (TextView) view.findViewById(R.id.comment_name);
					parentViewHolder.time = (TextView) view.findViewById(R.id.comment_time);
					parentViewHolder.imageView_userPhoto = (ImageView) view.findViewById(R.id.comment_pic);
					view.setTag(parentViewHolder);
					// The first row hides the spacer above it by giving it a height of 0.
					if (position == 0) {
						parentViewHolder.space_line.getLayoutParams().height = 0;
					}
					// Loads the avatar through Glide with a rounded transform and the default user
					// image as placeholder and error image. An empty URL shows the default image
					// directly.
					if(!TextUtils.isEmpty(comment.getFirstLayerComment()
							.getPhotoUrl())){
						Glide.with(activity.getApplication()).load(comment
								.getFirstLayerComment().getPhotoUrl())
								.placeholder(R.drawable.user)
								.error(R.drawable.user)
								.transform(new GlideRoundTransform(activity,35,comment.getFirstLayerComment().getPhotoUrl()))
								.into(parentViewHolder.imageView_userPhoto);
					}else{
						parentViewHolder.imageView_userPhoto
						.setImageResource(R.drawable.user);
					}
					
					parentViewHolder.content.setText(comment
							.getFirstLayerComment().getContent());
					parentViewHolder.username.setText(comment
							.getFirstLayerComment()
							.getOnlineQAUserScreenName());
					parentViewHolder.time.setText(comment
							.getFirstLayerComment().getPostTime());

					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// When the question can be both answered and deleted, a choice dialog
							// opens. With only one permission, that action runs directly. With
							// neither, the tap does nothing.
							if (comment.getFirstLayerComment().isCanResponse()
									&& comment.getFirstLayerComment()
									.isCanDelete()) {
								final ReplyAndDeleteDialog replyAndDeleteDialog = new ReplyAndDeleteDialog(
										activity, R.style.my_dialog);
								replyAndDeleteDialog
										.setDeleteClickListener(new View.OnClickListener() {

											@Override
											public void onClick(
													View v) {
												replyAndDeleteDialog
														.dismiss();
												showDeleteDialog(
														comment.getGroupPosition(),
														0,
														1);
											}
										});
								replyAndDeleteDialog
										.setReplyClickListener(new View.OnClickListener() {

											@Override
											public void onClick(
													View v) {
												replyAndDeleteDialog
														.dismiss();
												replySomeOne(comment
														.getGroupPosition());
											}
										});
								UIUtils.hideSoftInput(
										activity,
										editText_content);
								replyAndDeleteDialog.show();
							} else if (comment
									.getFirstLayerComment()
									.isCanResponse()) {
								replySomeOne(comment
										.getGroupPosition());
							} else if (comment
									.getFirstLayerComment()
									.isCanDelete()) {
								showDeleteDialog(
										comment.getGroupPosition(),
										0, 1);
							}
						}
					});

				}
			}
			return view;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When CommentDetailActivity finishes with FINISH, the question at "start" is replaced by
		// the returned one, or removed if none is returned. Every result is then passed to
		// UMShareAPI.
		switch (resultCode) {
			case CommentDetailActivity.FINISH:
				FirstLayerComment comment = (FirstLayerComment) data.getSerializableExtra("comment");
				int start = data.getIntExtra("start", 0);
				firstLayerComments.remove(start);
				if(comment != null) {
					firstLayerComments.add(start,comment);
				}
				notifyDataSetChanged();
				break;
		}
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
