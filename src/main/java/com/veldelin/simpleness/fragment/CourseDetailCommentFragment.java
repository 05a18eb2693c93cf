/*
 * Lists a course's questions and their replies, page by page, under the collapsible course header.
 * requestData fetches a page on a pool thread and reports through the course detail handler. The
 * course detail page then merges the results and calls back into handleCommentLoadSuccessUI,
 * setLoadOver or clearAllComment. CommentAdapter flattens firstLayerComments into question, reply
 * and more rows, and row clicks lead to reply, delete or the full reply page. Deletion asks for
 * confirmation, calls the server, then edits firstLayerComments on the handler's thread before
 * reporting success.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.CommentDetailActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.dialog.ReplyAndDeleteDialog;
import com.veldelin.simpleness.entity.Comment;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.CommentUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.bumptech.glide.Glide;
import com.culiu.mhvp.core.InnerListView;
import com.culiu.mhvp.core.InnerScroller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 课程详情 提问列表Fragment。
 * 列表数据的加载结果发给课程详情页的handler：100 一页数据，101 没有更多，110 没有数据，
 * 3003/3004 删除成功/失败；课程详情页再回调本页的方法刷新列表。
 */
public class CourseDetailCommentFragment extends BaseMagicFragment {
	public InnerListView listView_courseComment;
	private View rootView;
	private AppContext appContext;
	public List<FirstLayerComment> firstLayerComments;
	private CommentAdapter commentAdapter;
	public View moreView;
	// 用于分页
	public int start = 0;
	public int limit = 10;
	/**
	 * isLoading stops a scroll from starting a second request while one is running. isLoadOver
	 * stops requests once the server has nothing more.
	 */
	private boolean isLoading = false;
	private boolean isLoadOver = false;

	// 提交回复状态
	public int replyQuestionId;// 提问id
	public int replyGroupPosition;

	@Override
	public InnerScroller getInnerScroller() {
		return listView_courseComment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Set on every call, including the early return, because requestData and deletion read it.
		appContext = (AppContext) CourseDetailContext.getApplication();
		// A kept root view is detached from its old parent and returned without a new request, so
		// the loaded list survives the rebuild.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
			return rootView;
		}
		rootView = inflater.inflate(R.layout.layout_fragment_coursedetail_coursecomment, container, false);
		listView_courseComment = (InnerListView) rootView.findViewById(R.id.listView_courseComment);
		listView_courseComment.setDivider(null);
		listView_courseComment.setSelector(R.color.transparent);
		listView_courseComment.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		// Inflated once and added as a footer only when the adapter is first created from a full
		// page.
		moreView = inflater.inflate(R.layout.itemfooter_comment_child_coursedetail, null, false);
		// 将内部接口注册到外部ViewPager
		listView_courseComment.register2Outer(mOuterScroller, mIndex);
		// The first page is requested with start 0 and limit 10.
		requestData(start, limit);
		initListener();
		return rootView;
	}

	public void handleCommentLoadSuccessUI() {
		// The first success creates the adapter and the footer. Later successes only rebuild the
		// rows from the current list.
		if (commentAdapter == null) {
			commentAdapter = new CommentAdapter(firstLayerComments);
			// A first batch of 10 with limit 10 gets the footer. A batch of 7 does not, since
			// nothing more can follow.
			if (firstLayerComments != null && firstLayerComments.size() >= limit) {
				listView_courseComment.addFooterView(moreView);
			}
			listView_courseComment.setAdapter(commentAdapter);
		} else {
			commentAdapter.updateData(firstLayerComments);
		}
		// For example, after two full pages of 10 the next request starts at 20.
		start = firstLayerComments == null ? 0 : firstLayerComments.size();
		DialogUtils.dismissLoading();
	}

	public void notifyDataSetChanged() {
		if (commentAdapter != null) {
			commentAdapter.updateData(firstLayerComments);
		}
	}

	/**
	 * 清空所有提问，分页从头开始
	 */
	public void clearAllComment() {
		// Nothing happens if no list has been created yet. Otherwise the paging is reset to the
		// first page and the rows are rebuilt from the empty list.
		if (firstLayerComments != null) {
			start = 0;
			limit = 10;
			firstLayerComments.clear();
			if (commentAdapter != null) {
				commentAdapter.updateData(firstLayerComments);
			}
		}
	}

	public void setLoadOver(boolean loadOver) {
		isLoadOver = loadOver;
	}

	private void initListener() {
		listView_courseComment.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑到底部时加载下一页
				if (scrollState == SCROLL_STATE_IDLE &&
						view.getLastVisiblePosition() == view.getCount() - 1) {
					if (!isLoadOver && !isLoading) {
						DialogUtils.loading(CourseDetailContext);
						requestData(start, limit);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void requestData(final int start, final int limit) {
		// Set before handing off to the pool, so a scroll that ends during the request does not
		// queue another one.
		isLoading = true;
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				CourseCommentEntity entity = appContext.getCourseComment(CourseDetailContext.courseInfo.getId(),
						CourseDetailContext.courseInfo.getOrganizationId(), start, limit);
				// There are three outcomes: a non-empty page, an empty page after earlier data,
				// and an empty first load.
				if (entity != null && entity.getFirstLayerComments() != null && entity.getFirstLayerComments().size() > 0) {
					// A short page, e.g. 4 with limit 10, is the last one. 101 is sent before the
					// 100 that carries the page.
					if (entity.getFirstLayerComments().size() < limit) {
						handler.sendEmptyMessage(101);
					}
					if (firstLayerComments == null) {
						firstLayerComments = new ArrayList<FirstLayerComment>();
					}
					Message message = Message.obtain();
					message.what = 100;
					// arg1 carries the page offset and obj the new questions. This method only
					// creates firstLayerComments and does not append to it itself.
					message.arg1 = start;
					message.arg2 = -1;
					message.obj = entity.getFirstLayerComments();
					handler.sendMessage(message);
				} else if (firstLayerComments != null && firstLayerComments.size() > 0) {
					handler.sendEmptyMessage(101);
				} else {
					// An empty first load leaves an empty list so the adapter can show its
					// placeholder. isLoadOver then stops scroll-triggered requests.
					if (firstLayerComments == null) {
						firstLayerComments = new ArrayList<FirstLayerComment>();
					}
					handler.sendEmptyMessage(110);
					isLoadOver = true;
				}
				isLoading = false;
			}
		});
	}

	/**
	 * 提问的来源类型，与提问时一致：直播课livecourse，单课course，面授班和套课package
	 */
	private String getType() {
		String type = "course";
		if (CourseDetailContext.isLive) {
			type = "livecourse";
		} else if (CourseDetailContext.courseInfo != null
				&& (CourseDetailContext.courseInfo.getCourseType().equals("faceteach")
				|| CourseDetailContext.courseInfo.getCourseType().equals("presell_package")
				|| CourseDetailContext.courseInfo.getCourseType().equals("package"))) {
			type = "package";
		}
		return type;
	}

	/**
	 * @param type 1删除提问，2删除回复
	 */
	private void showDeleteDialog(final int groupPosition, final int childPosition, final int type) {
		final DialogUtils dialogUtils = new DialogUtils(CourseDetailContext, R.style.dialog_user);
		dialogUtils.setDialog_ok("确定");
		dialogUtils.setDialog_cancel("取消");
		if (type == 1) {
			dialogUtils.setDialog_text("确定删除该提问？");
		} else {
			dialogUtils.setDialog_text("确定删除该回复？");
		}
		// The URL is built before the dialog shows, from the positions as they are now. Deleting a
		// question needs only the question id, and deleting a reply needs the reply id plus its
		// question id.
		final String url = type == 1 ? UrlHelper.deleteQuestionUrl + "&qaId=" + firstLayerComments.get(groupPosition).getId() :
				UrlHelper.deleteReplyUrl + "&id=" + firstLayerComments.get(groupPosition).getSecondLayerComments().get(childPosition).getId()
						+ "&questionId=" + firstLayerComments.get(groupPosition).getId() + "&type=question";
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
		dialogUtils.show();
	}

	private void deleteComment(final int groupPosition, final int childPosition, final int type, final String url) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String message;
				try {
					String result = HttpHelper.doCookieGet(appContext, url);
					JSONObject jsonObject = new JSONObject(result);
					// The list is changed inside handler.post, on the same thread that receives
					// 3003, rather than on the pool thread.
					if (jsonObject.optBoolean("success")) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (type == 1) {
									firstLayerComments.remove(groupPosition);
								} else {
									firstLayerComments.get(groupPosition).getSecondLayerComments().remove(childPosition);
								}
								handler.sendEmptyMessage(3003);
							}
						});
						// Returning here skips the failure message below.
						return;
					} else {
						// The server's message becomes the failure text. A missing message throws
						// and falls into the catch with the generic text.
						message = jsonObject.getString("message");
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
	 * 提问和回复展开成一列：101 回复，102 查看更多回复，其它为提问
	 */
	private class CommentAdapter extends BaseAdapter {
		/**
		 * Flattened rows, rebuilt from firstLayerComments on every updateData.
		 */
		private List<Comment> comments;

		public CommentAdapter(List<FirstLayerComment> firstLayerComments) {
			comments = CommentUtils.convertComments(firstLayerComments);
		}

		public void updateData(List<FirstLayerComment> firstLayerComments) {
			comments = CommentUtils.convertComments(firstLayerComments);
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			// An empty list still reports one row, which getView fills with the placeholder.
			return comments.size() == 0 ? 1 : comments.size();
		}

		@Override
		public Object getItem(int position) {
			// For the placeholder row there is no Comment, so the position itself is returned.
			return comments.size() > 0 ? comments.get(position) : position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			// Every call inflates a fresh view and ignores convertView, because each of the row
			// kinds uses its own layout.
			if (comments.size() == 0) {
				view = View.inflate(CourseDetailContext, R.layout.mask_layout, null);
				TextView tv_hint = (TextView) view.findViewById(R.id.mask_tv);
				tv_hint.setText("暂时还没有提问");
				return view;
			}
			final Comment comment = comments.get(position);
			if (comment.getType() == 101) {
				// 回复
				view = LayoutInflater.from(CourseDetailContext).inflate(R.layout.item_comment_child_coursedetail, parent, false);
				TextView content = (TextView) view.findViewById(R.id.content);
				String name = comment.getSecondLayerComment().getScreenName();
				SpannableStringBuilder sb = new SpannableStringBuilder(name + ":" + comment.getSecondLayerComment().getContent());
				// Example: name "abc" and content "hi" give "abc:hi". Range 0–4 ("abc:") is gray
				// and range 4–6 ("hi") uses the reply color.
				sb.setSpan(new ForegroundColorSpan(ApiUtils.getColor(CourseDetailContext, R.color.dark_gray)), 0, name.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.setSpan(new ForegroundColorSpan(ApiUtils.getColor(CourseDetailContext, R.color.text_comment_reply)), name.length() + 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				content.setText(sb);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (comment.getSecondLayerComment().isCanDelete()) {
							showDeleteDialog(comment.getGroupPosition(), comment.getPosition(), 2);
						}
					}
				});
			} else if (comment.getType() == 102) {
				// 查看更多回复：未展开时展开，已展开时进入回复列表
				view = LayoutInflater.from(CourseDetailContext).inflate(R.layout.item_comment_child_more_coursedetail, parent, false);
				TextView more = (TextView) view.findViewById(R.id.more);
				// The group is looked up by the row's groupPosition, so that position must match
				// firstLayerComments.
				final FirstLayerComment group = firstLayerComments.get(comment.getGroupPosition());
				if (!group.isExpand()) {
					more.setText("更多回复...");
				} else {
					more.setText("查看全部");
				}
				more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The first tap expands the group in place. Once it is expanded, a tap
						// opens the detail page, passing the group's position as start.
						if (group.isExpand()) {
							Intent intent = new Intent(CourseDetailContext, CommentDetailActivity.class);
							intent.putExtra("comment", group);
							intent.putExtra("id", CourseDetailContext.courseInfo.getId());
							intent.putExtra("orgId", CourseDetailContext.courseInfo.getOrganizationId());
							intent.putExtra("start", comment.getGroupPosition());
							intent.putExtra("type", getType());
							CourseDetailContext.startActivityForResult(intent, 0);
						} else {
							group.setExpand(true);
							// Rebuilding the rows lets the group's new expanded state take effect.
							updateData(firstLayerComments);
						}
					}
				});
			} else {
				// 提问
				view = LayoutInflater.from(CourseDetailContext).inflate(R.layout.item_comment_parent_coursedetail, parent, false);
				TextView content = (TextView) view.findViewById(R.id.content);
				TextView username = (TextView) view.findViewById(R.id.username);
				TextView time = (TextView) view.findViewById(R.id.time);
				ImageView imageView_userPhoto = (ImageView) view.findViewById(R.id.imageView_userPhoto);
				if (!TextUtils.isEmpty(comment.getFirstLayerComment().getPhotoUrl())) {
					Glide.with(appContext).load(comment.getFirstLayerComment().getPhotoUrl()).placeholder(R.drawable.user).error(R.drawable.user).into(imageView_userPhoto);
				} else {
					imageView_userPhoto.setImageResource(R.drawable.user);
				}
				content.setText(comment.getFirstLayerComment().getContent());
				username.setText(comment.getFirstLayerComment().getOnlineQAUserScreenName());
				time.setText(comment.getFirstLayerComment().getPostTime());
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 可回复又可删除时弹框选择，只能回复时直接回复，只能删除时直接删除
						if (comment.getFirstLayerComment().isCanResponse()) {
							if (comment.getFirstLayerComment().isCanDelete()) {
								final ReplyAndDeleteDialog replyAndDeleteDialog = new ReplyAndDeleteDialog(CourseDetailContext, R.style.my_dialog);
								replyAndDeleteDialog.setDeleteClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										replyAndDeleteDialog.dismiss();
										// childPosition 0 has no effect when deleting a question,
										// because the URL and the removal use only groupPosition.
										showDeleteDialog(comment.getGroupPosition(), 0, 1);
									}
								});
								replyAndDeleteDialog.setReplyClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										replyAndDeleteDialog.dismiss();
										CourseDetailContext.replySomeOne(comment.getGroupPosition());
									}
								});
								replyAndDeleteDialog.show();
							} else {
								CourseDetailContext.replySomeOne(comment.getGroupPosition());
							}
						} else if (comment.getFirstLayerComment().isCanDelete()) {
							showDeleteDialog(comment.getGroupPosition(), 0, 1);
						}
					}
				});
			}
			return view;
		}
	}
}
