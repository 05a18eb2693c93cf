/*
 * Shows a course page's review and question sections inside an inner scroll view that is
 * registered with an outer scroller. onCreateView builds the views and ends with requestData,
 * which, for non-live courses, fetches the first two reviews and first two questions on a thread
 * pool and posts each outcome to the shared handler as a message code. handleEvaluateSuccessUI and
 * handleCommnetSuccessUI fill the lists from the public courseEvaluate and commentEntity fields,
 * and each ends with isDismissDialog, whose flag makes the second of the two calls post message
 * 19. Clicks on the section links require login and open either the review web page or the full
 * comment screen.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.AllCommentActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.adapter.CommentListAdapter;
import com.veldelin.simpleness.adapter.EvaluateListAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.veldelin.simpleness.entity.CourseEvaluate;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.IntentUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.culiu.mhvp.core.InnerScrollView;
import com.culiu.mhvp.core.InnerScroller;

import java.util.ArrayList;

public class CourseDetailStudentCommentFragment extends BaseMagicFragment {

    private TextView txt_good_Rate, comment_txt,txt_goto_comment, good_Rate, evaluate_txt, evaluate_count, comment_count;
    private LinearLayout goto_evaluate_layout,goto_comment_layout, evaluate_all_layout, comment_all_layout;
    private RecyclerView list_evaluate, list_comment;
    /**
     * Public list of reviews, replaced by handleEvaluateSuccessUI with the list from
     * courseEvaluate whenever that field is non-null.
     */
    public ArrayList<CourseEvaluate.evaluateBean> evaluateBeans = new ArrayList<>();
    public ArrayList<FirstLayerComment> firstLayerComments = new ArrayList<>();
    private RelativeLayout evaluate_layout, comment_layout;
    /**
     * Two-step gate for isDismissDialog: the first call only sets it to true, and each call after
     * that posts message 19. Nothing in this class sets it back to false.
     */
    private boolean isDisMissDialog = false;
    /**
     * Rating text shown in good_Rate; it keeps the literal placeholder "暂无" until a non-empty
     * review response supplies a rate, and handleEvaluateSuccessUI styles the placeholder
     * differently.
     */
    private String goodRate = "暂无";
    /**
     * Review total written from the worker thread in requestEvaluteData; the count label is only
     * updated when it is above zero.
     */
    private int totalCount = 0;
    /**
     * Public question total, only read here; it is shown in comment_count when above zero.
     */
    public int totalComment = 0;
    private AppContext appContext;
    private ImageView goto_comment;
    private InnerScrollView mScrollView;
    private View content;
    /**
     * Public results read by the two success UI methods; they must be assigned before those
     * methods run, otherwise the previous lists are reused.
     */
    public CourseEvaluate courseEvaluate;
    public CourseCommentEntity commentEntity;
    private CommentListAdapter commentAdapter;
    private EvaluateListAdapter evaluateAdapter;

    @Override
    public InnerScroller getInnerScroller() {
        return mScrollView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView( inflater, container, savedInstanceState );
        appContext = (AppContext)CourseDetailContext.getApplication();

        // Detaches the scroll view from an earlier onCreateView from its old parent before a new
        // one is inflated.
        if (mScrollView != null) {
            if (mScrollView.getParent() != null) {
                ((ViewGroup) mScrollView.getParent()).removeView(mScrollView);
            }
        }

        mScrollView = (InnerScrollView) inflater.inflate(R.layout.fragment_scrollview, container, false);
        content = inflater.inflate(R.layout.layout_fragment_coursedetail_studentcomment, mScrollView, false);

        txt_good_Rate = (TextView) content.findViewById(R.id.txt_good_Rate);
        good_Rate = (TextView) content.findViewById(R.id.good_Rate);
        evaluate_txt = (TextView) content.findViewById(R.id.evaluate_txt);
        comment_txt = (TextView) content.findViewById(R.id.comment_txt);
        goto_evaluate_layout = (LinearLayout) content.findViewById(R.id.goto_evaluate_layout);
        goto_comment_layout = (LinearLayout) content.findViewById(R.id.goto_comment_layout);
        evaluate_count = (TextView) content.findViewById(R.id.evaluate_count);
        comment_count = (TextView) content.findViewById(R.id.comment_count);
        list_evaluate = (RecyclerView) content.findViewById(R.id.list_evaliate);
        list_comment = (RecyclerView) content.findViewById(R.id.list_comment);
        txt_goto_comment = (TextView) content.findViewById(R.id.txt_goto_comment);
        txt_goto_comment.setOnClickListener(clickListener);
        goto_comment = (ImageView) content.findViewById(R.id.goto_comment);
        goto_comment.setOnClickListener(clickListener);
        // Vertical scrolling is turned off for both lists so that the enclosing InnerScrollView
        // scrolls the whole page and the lists do not scroll on their own.
        LinearLayoutManager llm_evaluate = new LinearLayoutManager(CourseDetailContext){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        LinearLayoutManager llm_comment=new LinearLayoutManager(CourseDetailContext){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        list_evaluate.setLayoutManager(llm_evaluate);
        list_comment.setLayoutManager(llm_comment);
        evaluate_all_layout = (LinearLayout) content.findViewById(R.id.evaluate_all_layout);
        comment_all_layout = (LinearLayout) content.findViewById(R.id.comment_all_layout);
        evaluate_all_layout.setOnClickListener(clickListener);
        comment_all_layout.setOnClickListener(clickListener);
        evaluate_layout = (RelativeLayout) content.findViewById(R.id.evaluate_layout);
        comment_layout = (RelativeLayout) content.findViewById(R.id.comment_layout);

        mScrollView.setContentView(content);
        // Links this inner scroller to the outer scroller at position mIndex; getInnerScroller
        // returns the same view.
        mScrollView.register2Outer(mOuterScroller, mIndex);
        // Data is requested only after every view is bound, since the success UI methods write to
        // these views.
        requestData();
        return mScrollView;
    }

    public void requestData() {
        // Live courses fetch nothing: the gate is set first, so the direct isDismissDialog call
        // posts message 19 at once (after its 200 ms delay).
        if (!CourseDetailContext.courseInfo.isLive()) {
            // Both lists start at offset 0 with a limit of 2.
            requestEvaluteData(0, 2);
            requestCommentData(0,2);
        } else {
            isDisMissDialog = true;
            isDismissDialog();
        }
    }

    /**
     * Runs the network call on the thread pool and reports through handler: code 2 with arg1 set
     * to start and obj set to the result for a non-empty list, 17 for an empty list, and 3 when
     * the result or its list is null.
     */
    public void requestEvaluteData(final int start, final int limit) {
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                public void run() {
                    CourseEvaluate data = appContext.getCourseEvaluate(CourseDetailContext.courseInfo.getId(), start, limit);
                    if (data != null && data.getEvaluateList() != null && data.getEvaluateList().size() > 0) {

                        // Rate and total are only taken from non-empty responses; a rate that is
                        // empty or the text "null" leaves the previous value, e.g. the
                        // placeholder.
                        if (!TextUtils.isEmpty(data.getGoodRate()) && !data.getGoodRate().equals("null")) {
                            goodRate = data.getGoodRate();
                        }
                        // A negative total is ignored, so totalCount keeps its previous value.
                        if (data.getTotalCount() >= 0) {
                            totalCount = data.getTotalCount();
                        }

                        Message message = Message.obtain();
                        message.what =2;
                        message.arg1 = start;
                        message.obj = data;
                        handler.sendMessage(message);
                    } else if (data != null && data.getEvaluateList() != null && data.getEvaluateList().size() == 0) {
                        Message message = Message.obtain();
                        message.what =17;
                        message.obj = data;
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                }
            });

    }

        /**
         * Same pattern as requestEvaluteData with codes 4 (non-empty, arg1 carries the server's
         * total count), 18 (empty list) and 5 (null result or list).
         */
        public void requestCommentData(final int start, final int limit) {
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    // This local variable hides the field of the same name; the field is not
                    // assigned here.
                    CourseCommentEntity commentEntity = appContext.getCourseComment(CourseDetailContext.courseInfo.getId(), CourseDetailContext.courseInfo.getOrganizationId(),
                            start, limit);
                    if (commentEntity != null && commentEntity.getFirstLayerComments() != null && commentEntity.getFirstLayerComments().size() > 0) {
                        Message message = Message.obtain();
                        message.what = 4;
                        message.obj = commentEntity;
                        message.arg1 = commentEntity.getTotalCount();
                        handler.sendMessage(message);
                    } else if (commentEntity != null && commentEntity.getFirstLayerComments() != null && commentEntity.getFirstLayerComments().size() == 0) {
                        Message message = Message.obtain();
                        message.what = 18;
                        message.obj = commentEntity;
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(5);
                    }
                }
            });

        }

    /**
     * Uses courseEvaluate if set, otherwise the current evaluateBeans, to show either the list
     * with its rate and count or the empty "(0)" state with the link to write one.
     */
    public void handleEvaluateSuccessUI() {


        if (courseEvaluate != null) {
            evaluateBeans = courseEvaluate.getEvaluateList();
        }
        if(evaluateBeans != null && evaluateBeans.size() != 0) {
            // The adapter is created once and fed new data afterwards; it is reattached if the
            // RecyclerView holds some other adapter.
            if (evaluateAdapter == null) {
                evaluateAdapter = new EvaluateListAdapter(CourseDetailContext, evaluateBeans);
                if (list_evaluate != null) {
                    list_evaluate.setAdapter(evaluateAdapter);
                }
            } else {
                evaluateAdapter.updateData(evaluateBeans);
                if (list_evaluate != null && list_evaluate.getAdapter() != evaluateAdapter) {
                    list_evaluate.setAdapter(evaluateAdapter);
                }
            }


            evaluate_txt.setFocusableInTouchMode(true);
            evaluate_txt.requestFocus();
            // Only the placeholder text gets the other color and the dp26 size; a real rate keeps
            // the layout's styling.
            if ("暂无".equals(goodRate)) {
                good_Rate.setTextColor(content.getResources().getColor(R.color.font_other_color));
                good_Rate.setTextSize(TypedValue.COMPLEX_UNIT_PX,content.getResources().getDimensionPixelSize(R.dimen.dp26));
            }
            good_Rate.setText(goodRate);
            // With a total of 0 the count label keeps whatever text it had before.
            if (totalCount > 0) {
                evaluate_count.setText("(" + totalCount + ")");
            }
            txt_good_Rate.setVisibility(View.VISIBLE);
            good_Rate.setVisibility(View.VISIBLE);
            evaluate_all_layout.setVisibility(View.VISIBLE);
            goto_evaluate_layout.setVisibility(View.GONE);
            evaluate_count.setVisibility(View.VISIBLE);
            list_evaluate.setVisibility(View.VISIBLE);
            evaluate_txt.setText("学员评价");
        } else {

            // Empty or missing list: rate, count, "all" link and list are hidden and the link to
            // write a review is shown instead.
            txt_good_Rate.setVisibility(View.GONE);
            good_Rate.setVisibility(View.GONE);
            evaluate_all_layout.setVisibility(View.GONE);
            goto_evaluate_layout.setVisibility(View.VISIBLE);
            evaluate_count.setVisibility(View.GONE);
            list_evaluate.setVisibility(View.GONE);
            evaluate_txt.setText("学员评价（0）");
        }

        // The section's visibility by course type is applied after its contents, and the shared
        // gate is stepped last.
        showEvaluateLayout();
        isDismissDialog();
    }


    /**
     * Two-call gate shared by the review and question handlers. When the flag is already true, a
     * new thread waits 200 ms and then posts message 19; an interrupt during the wait prints the
     * trace and posts nothing.
     */
    private void isDismissDialog() {
        if (isDisMissDialog) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(200);
                        handler.sendEmptyMessage(19);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            isDisMissDialog = true;
        }
    }

    /**
     * Mirrors handleEvaluateSuccessUI for questions, using commentEntity and totalComment.
     */
    public void handleCommnetSuccessUI() {

        if (commentEntity != null) {
            // Raw cast of the entity's list to ArrayList; it only holds if the entity returns an
            // ArrayList.
            firstLayerComments = (ArrayList) commentEntity.getFirstLayerComments();
        }
        if (firstLayerComments != null && firstLayerComments.size() != 0) {
            if (commentAdapter == null) {
                commentAdapter = new CommentListAdapter(CourseDetailContext, firstLayerComments);
                if (list_comment != null) {
                    list_comment.setAdapter(commentAdapter);
                }
            } else {
                commentAdapter.updateData(firstLayerComments);
                if (list_comment != null && list_comment.getAdapter() != commentAdapter) {
                    list_comment.setAdapter(commentAdapter);
                }
            }

            comment_txt.setFocusableInTouchMode(true);
            comment_txt.requestFocus();
            // As with reviews, a total of 0 leaves the previous count text.
            if (totalComment > 0) {

                comment_count.setText("(" + totalComment + ")");
            }
            comment_count.setVisibility(View.VISIBLE);
            comment_all_layout.setVisibility(View.VISIBLE);
            goto_comment_layout.setVisibility(View.GONE);
            list_comment.setVisibility(View.VISIBLE);
            comment_txt.setText("问大家");
        } else {
            comment_count.setVisibility(View.GONE);
            comment_all_layout.setVisibility(View.GONE);
            comment_txt.setText("问大家（0）");
            goto_comment_layout.setVisibility(View.VISIBLE);
            list_comment.setVisibility(View.GONE);
        }


        showCommentLayout();
        isDismissDialog();
    }

    /**
     * For non-live courses, "normal", "course", "package" and "presell_package" show the review
     * section and "faceteach" hides it; any other type leaves its visibility unchanged.
     */
    public void showEvaluateLayout() {
        if (!CourseDetailContext.courseInfo.isLive()) {
            // courseInfo is dereferenced by isLive() above, so these null checks only guard the
            // getCourseType calls.
            if (CourseDetailContext.courseInfo != null && (CourseDetailContext.courseInfo.getCourseType().equals("normal") || CourseDetailContext.courseInfo.getCourseType().equals("course"))) {
                evaluate_layout.setVisibility(View.VISIBLE);
            } else if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("faceteach")) {
                evaluate_layout.setVisibility(View.GONE);
            } else if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("package")) {
                evaluate_layout.setVisibility(View.VISIBLE);
            } else if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("presell_package")) {
                evaluate_layout.setVisibility(View.VISIBLE);
            }
        } else {
            evaluate_layout.setVisibility(View.GONE);// 直播课程
        }
    }

    /**
     * Same rules as showEvaluateLayout except that "faceteach" also shows the question section.
     */
    public void showCommentLayout() {
        if (!CourseDetailContext.courseInfo.isLive()) {
            if (CourseDetailContext.courseInfo != null && (CourseDetailContext.courseInfo.getCourseType().equals("normal") || CourseDetailContext.courseInfo.getCourseType().equals("course"))) {
                comment_layout.setVisibility(View.VISIBLE);
            } else if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("faceteach")) {
                comment_layout.setVisibility(View.VISIBLE);
            } else if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("package")) {
                comment_layout.setVisibility(View.VISIBLE);
            } else if (CourseDetailContext.courseInfo != null && CourseDetailContext.courseInfo.getCourseType().equals("presell_package")) {
                comment_layout.setVisibility(View.VISIBLE);
            }
        } else {
            comment_layout.setVisibility(View.GONE);// 直播课程
        }
    }

    // 点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Every click first requires login; logged-out users go to the login screen instead of
            // any target.
            if(appContext.isLogin()){
                switch (v.getId()) {
                    // 跳转到评价列表
                    case R.id.evaluate_all_layout:
                        if (!UIUtils.isNetworkAvailable()) {

                            ToastUtils.makeText(CourseDetailContext, "网络连接失败，请检查网络设置", 0);
                        } else {
                            Intent intent = new Intent(CourseDetailContext, WebActivity.class);
                            // The web page URL is UrlHelper.evaluationList with the course id
                            // appended, and it is only opened when the network is available.
                            intent.putExtra("webUrl", UrlHelper.evaluationList + CourseDetailContext.courseInfo.getId());
                            CourseDetailContext.startActivity(intent);
                        }
                        break;
                    // Both the arrow icon and its text share this case and open AllCommentActivity
                    // with "isFromGoto" set to true.
                    case R.id.goto_comment:
                    case R.id.txt_goto_comment:
                        Intent gotoComm=new Intent();
                        gotoComm.setClass(CourseDetailContext, AllCommentActivity.class);
                        gotoComm.putExtra("course_id", CourseDetailContext.courseInfo.getId());
                        gotoComm.putExtra("organization_id", CourseDetailContext.courseInfo.getOrganizationId());
                        gotoComm.putExtra("type", getType());
                        gotoComm.putExtra("isFromGoto", true);
                        // Started from the host activity with request code 0, so the result goes
                        // to that activity.
                        CourseDetailContext.startActivityForResult(gotoComm, 0);
                        break;
                    // 跳转到留言列表
                    case R.id.comment_all_layout:
                        Intent intentComm = new Intent();
                        intentComm.setClass(CourseDetailContext, AllCommentActivity.class);
                        intentComm.putExtra("course_id", CourseDetailContext.courseInfo.getId());
                        intentComm.putExtra("organization_id", CourseDetailContext.courseInfo.getOrganizationId());
                        intentComm.putExtra("type", getType());
                        // Passes the current commentEntity field, which is null if nothing
                        // assigned it.
                        intentComm.putExtra("comment_list", commentEntity);
                        CourseDetailContext.startActivityForResult(intentComm, 0);
                        break;
                }
            }else{
                IntentUtils.goToLogin(CourseDetailContext);
            }

        }
    };


    /**
     * Maps the course to the "type" extra: "livecourse" when the context's isLive field is set,
     * "package" for "faceteach", "presell_package" and "package", and "course" for "normal",
     * "course", any other type or a null courseInfo.
     */
    @NonNull
    private String getType () {
        String type = "course";
        if (CourseDetailContext.isLive) {
            type = "livecourse";
        } else if (CourseDetailContext.courseInfo != null && (CourseDetailContext.courseInfo.getCourseType().equals("normal") || CourseDetailContext.courseInfo.getCourseType().equals("course"))) {
            type = "course"; // 单科
        } else if (CourseDetailContext.courseInfo != null && (CourseDetailContext.courseInfo.getCourseType().equals("faceteach") || CourseDetailContext.courseInfo.getCourseType().equals("presell_package")  || CourseDetailContext.courseInfo.getCourseType().equals("package"))) {
            type = "package"; // 套餐
        }
        return type;
    }
}
