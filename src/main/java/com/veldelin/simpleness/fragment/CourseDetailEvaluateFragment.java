/*
 * Shows a course's evaluations in an inner list that scrolls inside an outer scroller, and loads
 * them page by page. onCreateView builds the list once, registers it with the outer scroller and
 * requests the first page; later calls reuse the same list after detaching it from its old parent.
 * requestData fetches a page on a pool thread, stores the total count and score, and posts results
 * to the handler as message codes. handleEvaluateLoadSuccessUI then adds or removes the score
 * header, creates or refreshes the adapter and moves start to the number of loaded items.
 * Scrolling to the bottom while idle requests the next page unless loading is over or already in
 * progress.
 */
package com.veldelin.simpleness.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RatingBar;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.adapter.CourseDetailEvaluateAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseEvaluate;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.culiu.mhvp.core.InnerListView;
import com.culiu.mhvp.core.InnerScroller;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailEvaluateFragment extends BaseMagicFragment {

    private CourseDetailActivity context;
    private AppContext appContext;
    private RatingBar general_score;
    /**
     * Number of header views the list has before the score header is added: 2 below API 18,
     * otherwise 1. Comparing against it tells whether the score header is present.
     */
    private int headerCount;

    public InnerListView listView_courseEvaluate;

    public View moreView;

    public CourseDetailEvaluateAdapter evaluateAdapter;

    /**
     * Offset of the next page. clearAllEvaluate resets it to 0, and each UI update sets it to the
     * number of loaded items.
     */
    public int start = 0;

    public int limit = 10;

    public List<CourseEvaluate.evaluateBean> evaluateList = new ArrayList<>();

    private int totalCount = 0;
    /**
     * Stays -1 until a non-empty page arrives. The score header is shown only when this is above
     * zero.
     */
    private float totalScore = -1;

    private boolean isLoading = false;
    private boolean isLoadOver = false;
    /**
     * Set when a scroll-triggered load shows the loading dialog, so the next UI update dismisses
     * that dialog once and clears the flag.
     */
    public boolean evaluateFlag = false;
    public View headView;

    @Override
    public InnerScroller getInnerScroller() {
        return listView_courseEvaluate;
    }

    public void handleEvaluateLoadSuccessUI() {
        if (totalScore > 0){
            // Example: on API 21 headerCount is 1. If the list reports 1 header, the difference is
            // 0, so no score header exists yet and one is inflated before the rating is set.
            if (listView_courseEvaluate != null && (listView_courseEvaluate.getHeaderViewsCount() - headerCount) == 0) {
                initHeadView();
            }
            // general_score is assigned only in initHeadView, so this relies on the header having
            // been created here or on an earlier call.
            general_score.setRating(totalScore);
        }else {
            // Without a positive score, an existing score header is removed so that no stale
            // rating stays visible.
            if (listView_courseEvaluate != null && (listView_courseEvaluate.getHeaderViewsCount() - headerCount) > 0){
                listView_courseEvaluate.removeHeaderView(headView);
            }
        }
        if (evaluateAdapter == null) {
            evaluateAdapter = new CourseDetailEvaluateAdapter(context, evaluateList, totalCount);
            if (listView_courseEvaluate != null) {
                // The footer is added only when the adapter is first created and the first batch
                // fills a whole page. For example, 10 items with limit 10 gets a footer, while 4
                // items does not.
                if (evaluateList != null && evaluateList.size() >= limit) {
                    listView_courseEvaluate.addFooterView(moreView);
                }

                listView_courseEvaluate.setAdapter(evaluateAdapter);
            }
        } else {
            evaluateAdapter.updateData(evaluateList);
        }
        // The next request continues after the items already held, so 20 loaded items make start
        // 20.
        start = evaluateList == null?0:evaluateList.size();
        if(evaluateFlag){
            DialogUtils.dismissLoading();
            evaluateFlag = false;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (CourseDetailActivity) getActivity();
        appContext = (AppContext) context.getApplication();
        // The list outlives its fragment view, so its data and adapter survive. It must leave its
        // old parent before being returned, because a view can have only one parent.
        if (listView_courseEvaluate != null) {
            if (listView_courseEvaluate.getParent() != null) {
                ((ViewGroup) listView_courseEvaluate.getParent()).removeView(listView_courseEvaluate);
            }
        } else {
            listView_courseEvaluate = (InnerListView) inflater.inflate(R.layout.layout_fragment_coursedetail_evaluate, container, false);
            listView_courseEvaluate.setDivider(null);
            listView_courseEvaluate.setSelector(R.color.transparent);

            moreView = inflater.inflate(R.layout.itemfooter_comment_child_coursedetail, null, false);
            listView_courseEvaluate.register2Outer(mOuterScroller, mIndex);
            if (Build.VERSION.SDK_INT < 18){
                headerCount = 2;
            }else {
                headerCount = 1;
            }
            // Only the first creation requests data; the reuse path keeps what was already loaded.
            requestData(start,limit);
            initListener();
        }

        return listView_courseEvaluate;
    }

    public void clearAllEvaluate() {
        if (evaluateList != null) {
            // Resets paging so that the next requestData starts from the first page, and pushes
            // the emptied list to the adapter.
            start = 0;
            limit = 10;
            evaluateList.clear();
            if (evaluateAdapter != null) {
                evaluateAdapter.updateData(evaluateList);
            }
        }
    }

    public void notifyDataSetChanged() {
        if (evaluateAdapter != null) {
            evaluateAdapter.updateData(evaluateList);

        }
    }

    private void initHeadView() {
        headView = LayoutInflater.from(context).inflate(R.layout.evaluate_head, null);
        general_score = (RatingBar) headView.findViewById(R.id.general_score);
        listView_courseEvaluate.addHeaderView(headView);
    }

    /**
     * The fetch runs off the main thread, and its results reach the UI only through handler
     * messages.
     */
    public void requestData(final int start, final int limit){
        isLoading = true;
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
                CourseEvaluate data = appContext.getCourseEvaluate(context.courseInfo.getId(), start, limit);
                if (data != null && data.getEvaluateList() != null && data.getEvaluateList().size() > 0) {
                    // A negative total count is ignored, so the previous value is kept.
                    if (data.getTotalCount() >= 0) {
                        totalCount = data.getTotalCount();
                    }
                    totalScore = data.getScoreSet();
                    // fewer items than requested: this was the last page
                    if (data.getEvaluateList().size() < limit) {
                        handler.sendEmptyMessage(121);
                    }
                    Message msg = Message.obtain();
                    msg.what = 120;
                    // arg1 carries the offset the page was requested at, alongside the items in
                    // obj.
                    msg.arg1 = start;
                    msg.obj = data.getEvaluateList();
                    handler.sendMessage(msg);
                } else {
                    // An empty or failed fetch after earlier pages sends 121. With nothing loaded
                    // at all, it sends 130 and sets isLoadOver, which stops further scroll
                    // requests.
                    if (evaluateList != null && evaluateList.size() > 0) {
                        handler.sendEmptyMessage(121);
                    } else {
                        // nothing loaded at all
                        handler.sendEmptyMessage(130);
                        isLoadOver = true;
                    }
                }
            }
        });
    }

    private void initListener() {
        listView_courseEvaluate.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This fires only when scrolling stops with the last position visible. getCount
                // includes header and footer views.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    AppLog.d("onScrollStateChanged", "到底");
                    if (!isLoadOver && !isLoading) {
                        AppLog.d("onScrollStateChanged", "允许请求数据");
                        DialogUtils.loading(context);
                        evaluateFlag = true;
                        requestData(start,limit);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Lets other code reopen or stop scroll paging. Within this fragment, the flag is set only
     * when a fetch returns nothing and no items are held.
     */
    public void setLoadOver(boolean isLoadOver){
        this.isLoadOver = isLoadOver;
    }

}
