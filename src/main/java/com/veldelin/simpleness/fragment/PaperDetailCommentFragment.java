/*
 * Shows a paper's comments as a paged list inside an outer scrolling pager, loading each page on a
 * thread pool and passing the results to the inherited handler as numbered messages (100, 101,
 * 110). handleCommentLoadSuccessUI builds or refreshes CommentAdapter from whatever
 * firstLayerComments holds and moves start to its size. The adapter flattens the two-level
 * comments into question rows, reply rows and more-replies rows, with one placeholder row when the
 * list is empty. Row taps can reply, expand a group, open the detail screen or confirm a delete. A
 * delete runs on the pool, edits firstLayerComments on the UI thread and reports back through
 * handler messages 3003 and 3004.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.CommentDetailActivity;
import com.veldelin.simpleness.activity.PaperDetailActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.dialog.ReplyAndDeleteDialog;
import com.veldelin.simpleness.entity.Comment;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.AppLog;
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
 * 试卷详情 评论列表Fragment 内部使用ListView进行列表加载
 */

public class PaperDetailCommentFragment extends BaseMagicFragment {
    /**
     * The single list view, kept across onCreateView calls so the same instance, with its adapter
     * and footer, is returned when the fragment's view is recreated.
     */
    public InnerListView listView_courseComment;
    private AppContext appContext;
    private PaperDetailActivity context;
    /**
     * Question-level comments in server order, created lazily by the first non-empty page on the
     * worker thread. The adapter, the delete paths and the expand toggle all share it, and the
     * group positions in adapter rows index into it.
     */
    public List<FirstLayerComment> firstLayerComments;
    public CommentAdapter commentAdapter;
    /**
     * Footer row, inflated once in onCreateView and attached only when the first adapter build
     * sees at least limit items.
     */
    public View moreView;
    //用于分页
    public int start = 0;
    /**
     * Page size. start above is the next offset and is set to the loaded list size after each UI
     * refresh; with limit 10 and 20 questions loaded, the next request asks from offset 20.
     */
    public int limit = 10;
    /**
     * Set before a page request is queued and cleared when the worker finishes, so the scroll
     * listener cannot queue a second request for the same offset in the meantime.
     */
    private boolean isLoading = false;
    /**
     * Becomes true when a request finds nothing at all, or when setLoadOver sets it; while true,
     * reaching the end of the list requests nothing.
     */
    private boolean isLoadOver = false;

    // 提交回复状态
    public int replyQuestionId;// 提问id
    public int replyGroupPosition;

    /**
     * Gives the outer pager this list as the page's inner scroller; it is null until onCreateView
     * has run.
     */
    @Override
    public InnerScroller getInnerScroller() {
        return listView_courseComment;
    }

    /**
     * Creates the adapter on the first call and otherwise re-flattens the current list into it.
     * The footer can only be added here, before setAdapter, and only when the first batch filled a
     * whole page. Later calls never add it. Afterwards start equals the number of loaded
     * questions, or 0 when there is no list, and the loading dialog is closed.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        // The host must be a PaperDetailActivity or this cast fails; paperInfo and replySomeOne
        // are read from it later.
        context = (PaperDetailActivity) getActivity();
        appContext = (AppContext) context.getApplication();
        // When the view is recreated, the existing list is detached from its old parent before it
        // is returned, because a view can have only one parent. No new request is made on this
        // path.
        if(listView_courseComment != null){
            if(listView_courseComment.getParent() != null){
                ((ViewGroup)listView_courseComment.getParent()).removeView(listView_courseComment);
            }
            rootView = listView_courseComment;
        } else{
            rootView = inflater.inflate(R.layout.layout_fragment_paperdetail_papercommentlist, container, false);
            listView_courseComment =(InnerListView) rootView;
            listView_courseComment.setDivider(null);
            listView_courseComment.setSelector(R.color.transparent);
            // Normal transcript mode makes the list follow new rows only when its last row is
            // already in view.
            listView_courseComment.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            moreView = inflater.inflate(R.layout.itemfooter_comment_child_coursedetail, null, false);
            //将内部接口注册到外部ViewPager
            listView_courseComment.register2Outer(mOuterScroller, mIndex);
            // Loads the page at the current start, which is 0 on first creation, and only then
            // attaches the scroll listener.
            requestData(start,limit);
            initListener();
        }
        return rootView;
    }

    public void notifyDataSetChanged() {
        if (commentAdapter != null) {
            commentAdapter.updateData(firstLayerComments);
        }
    }

    private void initListener() {
        listView_courseComment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Treats the list as scrolled to the end when scrolling stops with the last row
                // visible. getCount includes the footer when one is attached, so in that case the
                // footer is the last row. A request is made only when no load is running and the
                // end has not been reached, and the loading dialog is shown before it is queued.
                if (scrollState == SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() - 1) {
                    AppLog.d("onScrollStateChanged", "到底");
                    if (!isLoadOver && !isLoading) {
                        AppLog.d("onScrollStateChanged", "允许请求数据");
                        DialogUtils.loading(context);
                        requestData(start, limit);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
    }

    /**
     * 展示删除对话框
     *
     * @param groupPosition在一级评论中的位置
     * @param childPosition在但一级评论下的二级评论列表中的位置
     * @param type                            1表示删除一级评论，2表示删除二级评论
     */
    private void showDeleteDialog(final int groupPosition, final int childPosition, final int type) {
        // The URL is built now, from the positions of the tapped row, and the same positions are
        // passed to deleteComment on confirmation.
        final DialogUtils dialogUtils = new DialogUtils(context, R.style.dialog_user);
        dialogUtils.setDialog_ok("确定");
        dialogUtils.setDialog_cancel("取消");
        if (type == 1) {
            dialogUtils.setDialog_text("确定删除该提问？");
        } else {
            dialogUtils.setDialog_text("确定删除该回复？");
        }
        // Type 1 deletes a question by its id and ignores childPosition. Any other type deletes
        // reply childPosition of question groupPosition, sending both the reply id and the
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

        // Confirming closes the dialog before queueing the delete; cancelling only closes it.
        dialogUtils.setOnOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtils.dismiss();
                deleteComment(groupPosition, childPosition, type, url);
            }
        });
        dialogUtils.show();
    }

    /**
     * 清空所有评论
     */
    public void clearAllComment() {
        // Resets paging to the first page of 10 and empties the shared list in place, so the
        // adapter then shows the placeholder row. Does nothing when no page has been loaded yet.
        if (firstLayerComments != null) {
            start = 0;
            limit = 10;
            firstLayerComments.clear();
            commentAdapter.updateData(firstLayerComments);
        }
    }

    /**
     * 删除评论
     *
     * @param groupPosition在一级评论中的位置
     * @param childPosition在但一级评论下的二级评论列表中的位置
     * @param type                            1表示删除一级评论，2表示删除二级评论
     * @param url                             删除请求地址
     */
    private void deleteComment(final int groupPosition, final int childPosition, final int type, final String url) {
        //采用线程池执行任务
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Sends the delete request with the session cookie off the UI thread. If the
                // response's success flag is true, the item is removed on the UI thread and 3003
                // is sent. If it is false, 3004 carries the server's message. Any exception, such
                // as a network error, unparsable JSON or a missing message, sends 3004 with a
                // fixed text.
                String result = null;
                String message = null;
                try {
                    result = HttpHelper.doCookieGet(appContext, url);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success")) {
                        // The list is edited on the UI thread because the adapter reads it there.
                        // Removal by index depends on groupPosition and childPosition still
                        // matching the list.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (type == 1) {
                                    firstLayerComments.remove(groupPosition);
                                } else {
                                    firstLayerComments.get(groupPosition).getSecondLayerComments().remove(childPosition);
                                }
                                PaperDetailCommentFragment.this.handler.sendEmptyMessage(3003);
                            }
                        });
                        // Returning here skips the failure message below.
                        return;
                    } else {
                        message = jsonObject.getString("message");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    message = "服务器异常";
                }

                // Reached only on failure; msg.obj carries the text to show.
                Message msg = Message.obtain();
                msg.what = 3004;
                msg.obj = message;
                PaperDetailCommentFragment.this.handler.sendMessage(msg);

            }
        });
    }

    public void requestData(int start, int limit) {
        requestData(start, limit, false);
    }

    /**
     * The parameters shadow the fields of the same names, so the requested page is fixed when the
     * call is made. Message 100 carries start in arg1, isFlushReply in arg2 (1 for true, -1 for
     * false) and the page's question list in obj.
     */
    public void requestData(final int start, final int limit, final boolean isFlushReply) {
        // Set on the calling thread, so a second scroll to the end is blocked before the worker
        // even starts.
        isLoading = true;
        //采用线程池执行任务
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CourseCommentEntity entity;
                // Blocking fetch of one page of exam comments for this paper's org and paper id;
                // it runs on the pool, not on the UI thread.
                entity = appContext.getPaperComment(context.paperInfo.getOrgId(), "exam", context.paperInfo.getPaperId() + "", start, limit);
                if (entity != null && entity.getFirstLayerComments().size() > 0) {
                    // A short page is the last one. With limit 10 and 7 items returned, 101 is
                    // queued before 100.
                    if (entity.getFirstLayerComments().size() < limit) {
                        handler.sendEmptyMessage(101);
                    }
                    // The list is only created here; filling it is left to whatever handles
                    // message 100.
                    if (firstLayerComments == null) {
                        firstLayerComments = new ArrayList<>();
                    }

                    Message message = Message.obtain();
                    message.what = 100;
                    message.arg1 = start;
                    message.arg2 = isFlushReply ? 1 : -1;
                    message.obj = entity.getFirstLayerComments();
                    handler.sendMessage(message);

                } else if (firstLayerComments != null && firstLayerComments.size() > 0) {
                    handler.sendEmptyMessage(101);
                } else {
                    handler.sendEmptyMessage(110);
                    isLoadOver = true;
                }
                // Cleared once the messages are queued, not once they are handled.
                isLoading = false;
            }
        });

    }

    /**
     * Lets a caller turn end-of-list loading back on after isLoadOver was set, or turn it off.
     */
    public void setLoadOver(boolean loadOver) {
        isLoadOver = loadOver;
    }


    /**
     * Holders for the three row layouts. Each getView call creates a fresh holder and stores it as
     * the view's tag.
     */
    class ParentViewHolder {
        TextView content, username, time;
        ImageView imageView_userPhoto;

    }

    class ChildViewHolder {
        TextView content;
    }


    class ChildMoreViewHolder {
        TextView more;
    }

    /**
     * Shows the comments flattened by CommentUtils.convertComments into one row per question,
     * reply or more-replies entry. Rows are told apart by Comment.getType: 101 is a reply, 102 is
     * a more row, and any other value is a question.
     */
    private class CommentAdapter extends BaseAdapter {
        private List<Comment> comments;

        public CommentAdapter(List<FirstLayerComment> firstLayerComments) {
            comments = CommentUtils.convertComments(firstLayerComments);
        }

        /**
         * Rebuilds the flat list from the given questions and invalidates the list view, so every
         * visible row is redrawn from scratch.
         */
        public void updateData(List<FirstLayerComment> firstLayerComments) {
            comments = CommentUtils.convertComments(firstLayerComments);
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            // An empty list still reports one row, the placeholder, so the list never looks blank;
            // getItem then returns the position itself.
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

        /**
         * Every call inflates a new row and ignores convertView, so each row is built from its
         * Comment alone. With no comments, position 0 becomes the placeholder with a fixed hint.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (comments.size() == 0) {
                view = View.inflate(context, R.layout.mask_layout, null);
                TextView tv_hint = (TextView) view.findViewById(R.id.mask_tv);
                tv_hint.setText("暂时还没有评论");

            } else {
                final Comment comment = comments.get(position);
                // 101: 二级评论
                if (comments.get(position).getType() == 101) {
                    final ChildViewHolder childViewHolder = new ChildViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.item_comment_child_coursedetail, parent, false);
                    childViewHolder.content = (TextView) view.findViewById(R.id.content);
                    view.setTag(childViewHolder);

                    //设置回复内容
                    SpannableStringBuilder sb = new SpannableStringBuilder(comment.getSecondLayerComment().getScreenName() + ":" + comment.getSecondLayerComment().getContent());
                    // The text is name, colon, content. The first colour covers the name and the
                    // colon, and the second covers the rest; for a screen name "Li" the spans run
                    // from 0 to 3 and from 3 to the end.
                    ForegroundColorSpan fcs = new ForegroundColorSpan(ApiUtils.getColor(context, R.color.dark_gray));
                    ForegroundColorSpan fcs2 = new ForegroundColorSpan(ApiUtils.getColor(context, R.color.text_comment_reply));
                    sb.setSpan(fcs, 0, comment.getSecondLayerComment().getScreenName().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.setSpan(fcs2, comment.getSecondLayerComment().getScreenName().length() + 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    childViewHolder.content.setText(sb);

                    // The first reply of a group gets extra top padding to separate it from the
                    // question above.
                    if (comment.getPosition() == 0) {
                        childViewHolder.content.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp20), context.getResources().getDimensionPixelOffset(R.dimen.dp36),
                                context.getResources().getDimensionPixelOffset(R.dimen.dp10_3), context.getResources().getDimensionPixelOffset(R.dimen.dp20));
                    } else {
                        childViewHolder.content.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp20), 0,
                                context.getResources().getDimensionPixelOffset(R.dimen.dp10_3), context.getResources().getDimensionPixelOffset(R.dimen.dp20));
                    }


                    //添加点击事件
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //可删除时弹出删除对话框
                            if (comment.getSecondLayerComment().isCanDelete()) {
                                // Only deletable replies react to taps; comment.getPosition() is
                                // the reply's index within its question.
                                showDeleteDialog(comment.getGroupPosition(), comment.getPosition(), 2);
                            }
                        }
                    });


                    //设置margin底边距
                    RelativeLayout.LayoutParams paramsChild = (RelativeLayout.LayoutParams) childViewHolder.content.getLayoutParams();
                    AppLog.d("margin", "position=" + comment.getPosition() + ",showsize=" + comments.get(comment.getGroupPosition()).getShowSize());
                    // The last shown reply of a question with no more row below it closes the
                    // group, so it gets a bottom margin and a larger bottom padding while keeping
                    // the top-padding rule above. Every other reply has its margin reset to zero.
                    if (!comment.isHasMore() && comment.getPosition() == comment.getShowSize() - 1) {
                        paramsChild.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.dp38));
                        if (comment.getPosition() == 0) {
                            childViewHolder.content.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp20), context.getResources().getDimensionPixelOffset(R.dimen.dp36),
                                    context.getResources().getDimensionPixelOffset(R.dimen.dp10_3), context.getResources().getDimensionPixelOffset(R.dimen.dp36));
                        } else {
                            childViewHolder.content.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp20), 0,
                                    context.getResources().getDimensionPixelOffset(R.dimen.dp10_3), context.getResources().getDimensionPixelOffset(R.dimen.dp36));
                        }

                    } else {
                        paramsChild.setMargins(0, 0, 0, 0);
                    }

                // 102: 查看更多回复
                } else if (comments.get(position).getType() == 102) {
                    ChildMoreViewHolder childMoreViewHolder = new ChildMoreViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.item_comment_child_more_coursedetail, parent, false);
                    childMoreViewHolder.more = (TextView) view.findViewById(R.id.more);

                    view.setTag(childMoreViewHolder);
                    //判断是否展开回复
                    if (!firstLayerComments.get(comment.getGroupPosition()).isExpand() && firstLayerComments.get(comment.getGroupPosition()).getSecondLayerComments().size() > 18) {
                        // A collapsed question with more than 18 replies shows a fixed count of 9
                        // more; every other case shows the view-all text.
                        childMoreViewHolder.more.setText("更多" + 9 + "条回复...");
                    } else {
                        childMoreViewHolder.more.setText("查看全部");
                    }

                    //未展开时展开回复，已展开时跳转到二级评论的列表界面
                    childMoreViewHolder.more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // On a collapsed group, a tap only expands it and rebuilds the rows.
                            // Once the group is expanded, a tap opens the detail screen with the
                            // question, paper id, org id and group position, using request code 0
                            // so that the activity receives the result.
                            if (firstLayerComments.get(comment.getGroupPosition()).isExpand()) {
                                Intent intent = new Intent(context, CommentDetailActivity.class);
                                intent.putExtra("comment", firstLayerComments.get(comment.getGroupPosition()));
                                intent.putExtra("id", context.paperInfo.getPaperId() + "");
                                intent.putExtra("orgId", context.paperInfo.getOrgId());
                                intent.putExtra("start", comment.getGroupPosition());
                                intent.putExtra("type", "exam");
                                context.startActivityForResult(intent, 0);
                            } else {
                                firstLayerComments.get(comment.getGroupPosition()).setExpand(true);
                                updateData(firstLayerComments);
                            }

                        }
                    });

                    // A more row always ends its group, so it always takes the bottom margin.
                    RelativeLayout.LayoutParams paramsGroup = (RelativeLayout.LayoutParams) childMoreViewHolder.more.getLayoutParams();
                    paramsGroup.setMargins(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.dp38));

                } else {
                    //设置数据
                    ParentViewHolder parentViewHolder = new ParentViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.item_comment_parent_coursedetail, parent, false);
                    parentViewHolder.content = (TextView) view.findViewById(R.id.content);
                    parentViewHolder.username = (TextView) view.findViewById(R.id.username);
                    parentViewHolder.time = (TextView) view.findViewById(R.id.time);
                    parentViewHolder.imageView_userPhoto = (ImageView) view.findViewById(R.id.imageView_userPhoto);
                    view.setTag(parentViewHolder);

                    //设置学生头像
                    if (!TextUtils.isEmpty(comment.getFirstLayerComment().getPhotoUrl())) {
                        // Glide shows the default avatar while loading and on failure; an empty
                        // URL sets that avatar directly.
                        Glide.with(appContext).load(comment.getFirstLayerComment().getPhotoUrl()).placeholder(R.drawable.user).error(R.drawable.user).into(parentViewHolder.imageView_userPhoto);
                    } else {
                        parentViewHolder.imageView_userPhoto.setImageResource(R.drawable.user);
                    }


                    parentViewHolder.content.setText(comment.getFirstLayerComment().getContent());

                    parentViewHolder.username.setText(comment.getFirstLayerComment().getOnlineQAUserScreenName());
                    parentViewHolder.time.setText(comment.getFirstLayerComment().getPostTime());

                    //添加回复或删除评论点击事件
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When both reply and delete are allowed, a chooser dialog opens.
                            // Reply alone calls the activity's replySomeOne for this group, delete
                            // alone opens the delete confirmation, and neither does nothing. The
                            // child position 0 is ignored for type 1.
                            if (comment.getFirstLayerComment().isCanResponse()) {
                                if (comment.getFirstLayerComment().isCanDelete()) {
                                    final ReplyAndDeleteDialog replyAndDeleteDialog = new ReplyAndDeleteDialog(context, R.style.my_dialog);
                                    replyAndDeleteDialog.setDeleteClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            replyAndDeleteDialog.dismiss();
                                            showDeleteDialog(comment.getGroupPosition(), 0, 1);
                                        }
                                    });
                                    replyAndDeleteDialog.setReplyClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            replyAndDeleteDialog.dismiss();
                                            context.replySomeOne(comment.getGroupPosition());
                                        }
                                    });
                                    replyAndDeleteDialog.show();

                                } else {
                                    context.replySomeOne(comment.getGroupPosition());
                                }
                            } else if (comment.getFirstLayerComment().isCanDelete()) {
                                showDeleteDialog(comment.getGroupPosition(), 0, 1);
                            }
                        }
                    });

                }

            }
            return view;
        }


    }
}
