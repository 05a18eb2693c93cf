/*
 * Shows the user's exam, practice and question-bank records in a pull-to-refresh list, fetched in
 * pages of limit rows, with course recommendations when the list is empty or fully loaded.
 * requestData reads the filter menu through getMenuInfo, cancels any unfinished CoursePaperTask
 * and starts a new one. The task builds query parameters on the UI thread, posts them in the
 * background, and in onPostExecute either appends rows to ExamAndExerInfoList or hands off to
 * getNoDataLayout. The offset in start is shared by onLoad, the task and onStop; failed or stopped
 * page loads roll it back. A broadcast receiver registered in initView marks submitted exams in
 * place.
 */
package com.veldelin.simpleness.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BankDetailActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.adapter.PaperCourseAdapter;
import com.veldelin.simpleness.adapter.RecommendAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseMenuInfo;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.MyCourse_PaperInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.NoScrollGridview;
import com.veldelin.simpleness.view.PullRefreshLayout;
import com.im.utils.SpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

/*
 * 习题/考试
 */
public class CoursePaperFragment extends BaseMyCourseFragment implements SwipeRefreshLayout.OnRefreshListener,
        PullRefreshLayout.OnLoadMoreListener, PaperCourseAdapter.OnItemClickListener,
        android.view.View.OnClickListener {

    private AppContext appContext;
    private RecyclerView mRecyclerView;
    private LinearLayout noNet;
    private PaperCourseAdapter paperCourseAdapter;
    /**
     * Guards the recommendation footer so AddRecommendResult(0) attaches it to the list adapter at
     * most once, even when later refreshes reach the end of the list again.
     */
    private boolean ReCommentIsAdd = false;
    /**
     * The latest request; requestData and onStop check its status before cancelling it, so at most
     * one page load is in flight.
     */
    private CoursePaperTask paperTask;
    /**
     * Backing list handed to PaperCourseAdapter; it is cleared on refresh and appended to on
     * load-more, and item clicks and the broadcast receiver index into it directly.
     */
    private ArrayList<MyCourse_PaperInfo.paperInfo> ExamAndExerInfoList = new ArrayList<MyCourse_PaperInfo.paperInfo>();
    /**
     * Offset of the last requested page; it is sent as the "start" parameter and stepped back by
     * limit when a load-more fails or is stopped.
     */
    private int start = 0;
    private int limit = 12;
    /**
     * Filter values sent with every request; getMenuInfo overwrites them from the menu state, and
     * they keep their last value when no menu entry exists.
     */
    private String authorityType = "all";
    private String isFree = "all";
    private String isExpired = "all";
    private String courseType = "all";
    private String searchWord;
    private LinearLayout rel_no_data;
    private RecommendAdapter adapter;
    /**
     * Broadcast action the receiver is registered for; an intent with this action and a "recordId"
     * extra marks that exam as submitted.
     */
    public static String updateExerciseStatus = "action.refresh.exam.status";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_mycourse, container, false);
        appContext = (AppContext) getActivity().getApplication();
        WindowManager wm = getActivity().getWindowManager();
        // Screen height in pixels, later used by AddRecommendResult(1) to size the empty-message
        // area above the recommendation grid.
        height = wm.getDefaultDisplay().getHeight();// 获取屏幕高度
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.myCourse_refreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.veldelin_blue);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.myCourse_recyclerView);

        noNet = (LinearLayout) view.findViewById(R.id.lne_no_network);
        rel_no_data = (LinearLayout) view.findViewById(R.id.rel_no_data);
        txt_no_data = (TextView) view.findViewById(R.id.txt_no_data);

        // With a connection the spinner starts at once; without one the list is hidden and the
        // no-network view becomes a retry button handled in onClick.
        if (UIUtils.isNetworkAvailable()) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setRefreshing(true);
            noNet.setVisibility(View.GONE);
        } else {
            mRefreshLayout.setVisibility(View.GONE);
            noNet.setVisibility(View.VISIBLE);
            noNet.setOnClickListener(this);
        }

        /** 注册接受状态更新的广播 **/
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(updateExerciseStatus);
        // The receiver is registered on every view creation and paired with the unregister in
        // onDestroyView.
        getActivity().registerReceiver(examReceiver, intentFilter);

        initRecommendUI(view);
    }

    /**
     * 首次进入请求和筛选条件请求
     * start start的分页参数
     */
    @Override
    public void requestData(boolean isRefresh, int start, String requestType) {
        // context is only assigned when still null; if the host activity is not a MyCourseActivity
        // the cast throws and the error view is shown instead of starting a request.
        try {
            if (context == null)
                context = (MyCourseActivity) getActivity();
        } catch (Exception e) {
            mRefreshLayout.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);
            rel_no_data.setVisibility(View.VISIBLE);
            rel_no_data.setOnClickListener(null);
            txt_no_data.setText("网络异常，请尝试重新打开页面");
            return;
        }
        // Filters are re-read on every request, so a refresh or load-more always uses the current
        // menu selection.
        getMenuInfo();
        this.start = start;
        // A pending or running task is cancelled and detached; if it was a load-more, its loading
        // indicator is cleared because its onPostExecute will not run.
        if (paperTask != null && paperTask.getStatus() != AsyncTask.Status.FINISHED) {
            paperTask.cancel(true);
            paperTask.context = null;
            if (!paperTask.isRefresh)
                mRefreshLayout.setLoading(false);
        }
        paperTask = new CoursePaperTask(this, isRefresh, requestType);
        // Each request runs on a newly created cached thread pool instead of the shared serial
        // executor.
        paperTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Static nested task that holds the fragment through a field taken from a weak reference at
     * construction; setting that field to null detaches it from the fragment.
     */
    public static class CoursePaperTask extends AsyncTask<Void, Void, MyCourse_PaperInfo> {
        private WeakReference<CoursePaperFragment> mOuter;
        private CoursePaperFragment context;
        private HashMap<String, String> params = new HashMap<String, String>();
        private boolean isRefresh;
        private String requestType;

        CoursePaperTask(CoursePaperFragment fragment, boolean isRefresh, String requestType) {
            mOuter = new WeakReference<CoursePaperFragment>(fragment);
            // The fragment is read once here and then held strongly in context; later steps check
            // context for null rather than the weak reference.
            context = mOuter.get();
            this.isRefresh = isRefresh;
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute() {
            // When the fragment or its list is gone the task cancels itself, so doInBackground is
            // skipped and onPostExecute is never called.
            if (context != null && context.mRecyclerView != null) {
                // Only a refresh resets the screen; a load-more leaves the current rows and footer
                // in place.
                if (isRefresh) {
                    if (context.mRecyclerView.getAdapter() != null) {
                        // The adapter is detached only when an empty or no-network view is
                        // showing; onPostExecute reattaches it once rows arrive.
                        if (context.rel_no_data.getVisibility() == View.VISIBLE
                                || context.noNet.getVisibility() == View.VISIBLE) {
                            context.mRecyclerView.setAdapter(null);// 有数据时切换界面
                        }
                    }
                    context.noNet.setVisibility(View.GONE);
                    context.rel_no_data.setVisibility(View.GONE);
                    context.mRefreshLayout.setVisibility(View.VISIBLE);
                    context.mRefreshLayout.setRefreshing(true);
                    // context.context is the host activity; setClickCancel is set true here and
                    // back to false in onPostExecute and onStop.
                    context.context.courseMenuView.setClickCancel(true);
                }
                // searchWord is URI-encoded and only sent when non-empty; all other filters and
                // the paging values are always sent.
                if (!TextUtils.isEmpty(context.searchWord)) {
                    params.put("searchWord", Uri.encode(context.searchWord));
                }
                params.put("start", "" + context.start);
                params.put("limit", "" + context.limit);
                params.put("authorityType", context.authorityType);
                params.put("isFree", context.isFree);
                params.put("isExpired", context.isExpired);
                params.put("courseType", context.courseType);
            } else {
                cancel(true);
            }
        }

        @Override
        protected MyCourse_PaperInfo doInBackground(Void... params) {
            try {
                // Posts the collected parameters with the stored cookies; an exception here or in
                // parsing is swallowed and ends in the empty result at the bottom.
                String json = HttpHelper.doCookiePost(context.appContext,
                        UrlHelper.getExamAndQuestionBankRecordList, this.params);
                // Recommendations are loaded only once per fragment: when netSchoolId is positive
                // an empty entity is stored, otherwise the first 4 recommended courses are fetched
                // for the saved netschoolId.
                if (context.commendDate == null) {
                    if (UrlHelper.netSchoolId > 0)
                        context.commendDate = new CourseRecommendEntity();
                    else
                        context.commendDate = AppContext.application.getCourseRecommend(0, 4, "",
                                "accountmodelwangxiaoapp",
                                SpUtils.getInstance(context.appContext).get("netschoolId", ""));
                }
                // Returns null after cancellation; onPostExecute treats null as nothing to do.
                if (isCancelled())
                    return null;
                if (!TextUtils.isEmpty(json))
                    return JsonParse.parseMyCourse_PaperInfo(json);
            } catch (Exception e) {
            }
            // Reached on an empty response or any exception; the default entity goes through the
            // isSuccess check in onPostExecute.
            return new MyCourse_PaperInfo();
        }

        @Override
        protected void onPostExecute(MyCourse_PaperInfo paperInfo) {
            if (context != null) {
                // The spinner and menu are released before any result handling, so they are reset
                // even when the result is null.
                context.mRefreshLayout.setRefreshing(false);
                context.context.courseMenuView.setClickCancel(false);
                if (paperInfo != null) {
                    if (paperInfo.isSuccess()) {
                        if (paperInfo.getPaperInfoList().size() > 0) {
                            if (isRefresh) {
                                // A refresh replaces the list while a load-more appends; clearing
                                // happens only after a non-empty page arrives, so an empty refresh
                                // leaves old rows in the list.
                                context.ExamAndExerInfoList.clear();
                            }
                            context.ExamAndExerInfoList.addAll(paperInfo.getPaperInfoList());
                            // The adapter, layout manager and pull-to-load wiring are created once
                            // on the first non-empty page and reused afterwards.
                            if (context.paperCourseAdapter == null) {
                                context.paperCourseAdapter = new PaperCourseAdapter(
                                        context.appContext, context.ExamAndExerInfoList);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(
                                        context.appContext);
                                context.mRecyclerView.setLayoutManager(layoutManager);
                                context.mRecyclerView.setAdapter(context.paperCourseAdapter);
                                context.paperCourseAdapter.setOnItemClickListener(context);
                                context.mRefreshLayout.init(context.mRecyclerView, layoutManager,
                                        context.paperCourseAdapter);
                            } else {
                                if (context.mRecyclerView.getAdapter() == null)// 无数据切换过来
                                    context.mRecyclerView.setAdapter(context.paperCourseAdapter);
                            }
                            // All rows are loaded once the list size equals the server total, e.g.
                            // a total of 30 is reached after pages of 12, 12 and 6 rows; then the
                            // footer is hidden and recommendations are appended.
                            if (paperInfo.getTotalCount() == context.ExamAndExerInfoList.size()) {
                                // 设置全部加载完成
                                context.paperCourseAdapter.showFooter(false);
                                if (context.commendDate != null && context.commendDate.isSuccess())
                                    context.AddRecommendResult(0);
                            } else {
                                context.paperCourseAdapter.showFooter(true);
                            }
                            context.paperCourseAdapter.notifyDataSetChanged();
                            if (!isRefresh)
                                context.mRefreshLayout.setLoading(false);
                        } else {// 服务端的数据为空.刷新
                            // An empty page passes requestType through, so getNoDataLayout picks
                            // the matching message and leaves the view not clickable.
                            context.getNoDataLayout(isRefresh, requestType, false);
                        }

                    } else {
                        String errorMsg = paperInfo.getMessage();
                        if (!TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "网络异常，" + errorMsg;
                        } else {
                            errorMsg = "网络异常，请点击重试";
                        }
                        // A failed load-more steps start back by limit, so the next onLoad asks
                        // for the same page again: start 24 fails, falls to 12, and the next
                        // onLoad requests 24.
                        if (!isRefresh)
                            context.start -= context.limit;
                        // The error text is passed in the requestType slot; it falls to the
                        // default branch and is shown as-is, with the view clickable for retry.
                        context.getNoDataLayout(isRefresh, errorMsg, true);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lne_no_network:
        case R.id.rel_no_data:
            // Both the no-network view and a clickable error view retry a full refresh from offset
            // 0 when a connection is present.
            if (UIUtils.isNetworkAvailable())
                requestData(true, 0, "general_way");
            else {
                ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                mRefreshLayout.setRefreshing(false);
            }
            break;
        }
    }

    /**
     * requestType is either a request kind ("general_way", "menu_way") or, for errors, the message
     * text itself; isClick marks the error case.
     */
    private void getNoDataLayout(boolean isRefresh, String requestType, boolean isClick) {
        if (isRefresh) {
            mRefreshLayout.setVisibility(View.GONE);
            switch (requestType) {
            case "general_way":
                txt_no_data.setText("没有考试练习，看看其他类型课程吧。");
                break;
            case "menu_way":
                txt_no_data.setText("没有符合条件的试题~");
                break;
            default:
                txt_no_data.setText(requestType);
                break;
            }
            // With loaded recommendations the empty layout shows them above a resized message
            // area; otherwise only the message is shown.
            if (commendDate != null && commendDate.isSuccess())
                AddRecommendResult(1);
            else {
                lin_comment.setVisibility(View.GONE);
                rel_no_data.setVisibility(View.VISIBLE);
            }
            // Only error views retry on tap; a genuinely empty result clears any earlier listener.
            if (isClick)
                rel_no_data.setOnClickListener(CoursePaperFragment.this);
            else
                rel_no_data.setOnClickListener(null);
        } else {
            // For load-more the rows stay visible: an error shows a toast, while an empty page
            // hides the footer because nothing more is coming.
            if (isClick)
                ToastUtils.makeText(appContext, "网络异常，请重新尝试", Toast.LENGTH_SHORT);
            else
                paperCourseAdapter.showFooter(false);
            mRefreshLayout.setLoading(false);
            // Notifies removal at the position equal to the current item count, the slot after the
            // last row.
            paperCourseAdapter.notifyItemRemoved(paperCourseAdapter.getItemCount());
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (UIUtils.isNetworkAvailable()) {
            // Dispatch is on the record type; a type other than exam, practice or questionBank
            // does nothing.
            switch (ExamAndExerInfoList.get(position).getRecordType()) {
            case "exam":
                Intent examintent = new Intent(getActivity(), ExamDetailsActivity.class);// 考试详情成绩页
                examintent.putExtra("examPaperId", ExamAndExerInfoList.get(position)
                        .getExamPaperId());// 当前考试试卷的id
                examintent.putExtra("recordId", ExamAndExerInfoList.get(position).getExamRecordId());
                // Exams open the details screen with paper type 2 and also pass their current
                // status, which the broadcast receiver may have changed to "submit".
                examintent.putExtra(ConstantUtils.examPaperType, 2);
                examintent.putExtra("examStatus", ExamAndExerInfoList.get(position).getExamStatus());
                startActivity(examintent);
                break;
            case "practice":
                Intent exerciseintent = new Intent(appContext, ExamDetailsActivity.class);// 练习详情界面
                exerciseintent.putExtra("examPaperId", ExamAndExerInfoList.get(position)
                        .getExamPaperId());// 当前考试试卷的id
                exerciseintent.putExtra("recordId",
                        ExamAndExerInfoList.get(position).getExamRecordId());
                // Practice uses the same details screen with paper type 1 and no status extra.
                exerciseintent.putExtra(ConstantUtils.examPaperType, 1);
                startActivity(exerciseintent);
                break;
            case "questionBank":
                // A question bank opens only when it has questions, is not overdue and has
                // started; each failing check shows its own message, tested in that order.
                if (ExamAndExerInfoList.get(position).getTotalQuestionCount() == 0) {
                    ToastUtils.makeText(appContext, getString(R.string.zero_count),
                            Toast.LENGTH_LONG);
                } else {
                    if (ExamAndExerInfoList.get(position).isOverdue()) {
                        ToastUtils.makeText(appContext,
                                getString(R.string.question_bank_overdue), Toast.LENGTH_LONG);
                    } else if (ExamAndExerInfoList.get(position).isNotStart()) {
                        ToastUtils.makeText(appContext,
                                getString(R.string.question_bank_no_begin), Toast.LENGTH_LONG);
                    } else {
                        Intent questionbankintent = new Intent(getActivity(),
                                BankDetailActivity.class);// 题库详情界面
                        questionbankintent.putExtra("distributeId",
                                ExamAndExerInfoList.get(position).getBankDistributeId());
                        questionbankintent.putExtra("bankId", ExamAndExerInfoList.get(position)
                                .getBankId());
                        questionbankintent.putExtra(ConstantUtils.examItemPosition, position);
                        questionbankintent.putExtra(ConstantUtils.examPaperType, 3);
                        // The item position is passed along and the screen is started for a result
                        // with request code 1.
                        startActivityForResult(questionbankintent, 1);
                    }
                }
                break;
            }
        } else {
            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRefresh() {
        if (UIUtils.isNetworkAvailable()) {
            // Pull-to-refresh always restarts from offset 0 with the general request kind, so an
            // empty result shows the general message.
            requestData(true, 0, "general_way");
        } else {
            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoad() {
        if (UIUtils.isNetworkAvailable()) {
            // The next offset is start plus limit. Pages are requested at 0, 12, 24 and so on.
            requestData(false, start + limit, "general_way");
        } else {
            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
            // Offline load-more clears the loading state and leaves start unchanged, so the same
            // page is requested on the next attempt.
            mRefreshLayout.setLoading(false);
            paperCourseAdapter.notifyItemRemoved(paperCourseAdapter.getItemCount());
        }
    }

    private void getMenuInfo() {
        CourseMenuInfo courseMenuInfo = null;
        // The menu state is read from the entry keyed 2; when there is no map or entry, the
        // filters keep their previous values.
        if (context.courseMenuInfoMap != null) {
            courseMenuInfo = context.courseMenuInfoMap.get(2);
        }
        if (courseMenuInfo != null) {
            // searchWord is always replaced by the menu value, which may be empty or null, so
            // clearing the search box removes the parameter.
            searchWord = courseMenuInfo.searchWord;
            // Each switch maps a 1-based menu position to a query value; a position outside the
            // listed cases leaves that filter unchanged.
            switch (courseMenuInfo.pricePosition) {
            case 1:
                isFree = "all";
                break;
            case 2:
                isFree = "unFree";
                break;
            case 3:
                isFree = "free";
                break;
            }
            switch (courseMenuInfo.termPosition) {
            case 1:
                isExpired = "all";
                break;
            case 2:
                isExpired = "unExpired";
                break;
            case 3:
                isExpired = "expired";
                break;
            }
            switch (courseMenuInfo.sourcePosition) {
            case 1:
                authorityType = "all";
                break;
            case 2:
                authorityType = "buy";
                break;
            case 3:
                authorityType = "orgOpen";
                break;
            }
            switch (courseMenuInfo.typePosition) {
            case 1:
                courseType = "all";
                break;
            case 2:
                courseType = "exam";
                break;
            case 3:
                courseType = "practice";
                break;
            case 4:
                courseType = "questionBank";
                break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a task in RUNNING state is cancelled here; a task that has not started yet is left
        // alone.
        if (paperTask != null && paperTask.getStatus() == AsyncTask.Status.RUNNING) {
            paperTask.cancel(true);
            paperTask.context = null;
            mRefreshLayout.setRefreshing(false);
            context.courseMenuView.setClickCancel(false);
            // A stopped load-more rolls back start as a failed one does, so the page is requested
            // again when the user scrolls next.
            if (!paperTask.isRefresh) {
                start -= limit;
                mRefreshLayout.setLoading(false);
            }
            // Clearing the reference means the next requestData skips the cancel step.
            paperTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered with the view, so it is removed with the view: while the host is stopped
        // (answer screen on top) the status broadcast must still arrive.
        // The exception thrown when the receiver is not registered is swallowed.
        try {
            getActivity().unregisterReceiver(examReceiver);
        } catch (Exception e) {
        }
    }

    /** 定义广播接受状态更新 **/
    private BroadcastReceiver examReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                // A missing recordId defaults to -1, which only matches an item whose record id is
                // -1.
                int recordId = intent.getExtras().getInt("recordId", -1);
                for (int i = 0; i < ExamAndExerInfoList.size(); i++) {
                    // Only exam rows are matched; practice and question-bank rows with the same
                    // record id are skipped.
                    if (ExamAndExerInfoList.get(i).getExamRecordId() == recordId
                            && "exam".equals(ExamAndExerInfoList.get(i).getRecordType())) {
                        ExamAndExerInfoList.get(i).setExamStatus("submit");
                        // Only the changed row is rebound, and the loop stops at the first match.
                        paperCourseAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    };

    /**
     * Views and data of the recommendation area shown in the empty layout; commendDate is filled
     * once by the task's background step.
     */
    private LinearLayout lin_comment;
    private NoScrollGridview gridView;
    private CourseRecommendEntity commendDate;
    private RelativeLayout no_date_relatl;
    private TextView txt_no_data;

    private void initRecommendUI(View view) {
        no_date_relatl = (RelativeLayout) view.findViewById(R.id.rel_no_data_rela);
        lin_comment = (LinearLayout) view.findViewById(R.id.comment_fragment);
        gridView = (NoScrollGridview) view.findViewById(R.id.comment_fragment_gridview);

        // Taps in the empty-layout grid open the tapped recommended course by its index in
        // commendDate's course list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        CourseRecommendEntity.CourseRecommend listBean = commendDate.getCourseList()
                                .get(position);
                        if (UIUtils.isNetworkAvailable()) {
                            if (listBean != null) {
                                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                                intent.putExtra("course_id", String.valueOf(listBean.getId()));
                                // The source extra is added only when the course has a source; its
                                // value is a fixed string, not the course's own source.
                                if (listBean.getSource() != null) {
                                    intent.putExtra("source", "accountmodelwangxiaoapp");
                                }
                                intent.putExtra("goods_source", "recommend");
                                intent.putExtra("themeId", 0L);
                                intent.putExtra("IsRecommend", true);
                                intent.putExtra("recommendType", listBean.getRecommendType());
                                intent.putExtra("uuid", listBean.getUuid());
                                startActivity(intent);
                            }
                        } else {
                            ToastUtils.makeText(appContext, "网络异常，请检查网络设置",
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * type 0 appends a recommendation grid as the list footer after the last page; type 1 fills
     * the grid in the empty layout and sizes the message area above it.
     */
    private void AddRecommendResult(int type) {
        // One RecommendAdapter over commendDate is shared by the footer grid and the empty-layout
        // grid.
        if (adapter == null)
            adapter = new RecommendAdapter(appContext, commendDate);
        if (type == 0) {
            // The footer is built only when there are recommendations and has not been added yet.
            if (commendDate.getCourseRecommendDtoCount() > 0 && !ReCommentIsAdd) {
                View footview = View.inflate(appContext, R.layout.comment_fragment, null);
                GridView gridview1 = (GridView) footview.findViewById(R.id.comment_fragment_gridview);
                gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                                CourseRecommendEntity.CourseRecommend listBean = commendDate
                                        .getCourseList().get(position);
                                if (UIUtils.isNetworkAvailable()) {
                                    if (listBean != null) {
                                        Intent intent = new Intent(getActivity(),
                                                CourseDetailActivity.class);
                                        intent.putExtra("course_id",
                                                String.valueOf(listBean.getId()));
                                        if (listBean.getSource() != null) {
                                            intent.putExtra("source", "accountmodelwangxiaoapp");
                                        }
                                        intent.putExtra("goods_source", "recommend");
                                        intent.putExtra("themeId", 0L);
                                        intent.putExtra("IsRecommend", true);
                                        intent.putExtra("recommendType",
                                                listBean.getRecommendType());
                                        intent.putExtra("uuid", listBean.getUuid());
                                        startActivity(intent);
                                    }
                                } else {
                                    ToastUtils.makeText(appContext, "网络异常，请检查网络设置",
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        });
                gridview1.setAdapter(adapter);
                // The footer view gets its own grid and click listener because it is inflated
                // separately from the empty-layout grid.
                paperCourseAdapter.setRecommendView(footview);
                ReCommentIsAdd = true;
            }
        } else if (type == 1) {// 无数据
            if (commendDate.getCourseRecommendDtoCount() > 0) {
                gridView.setAdapter(adapter);

                // measure(0, 0) measures with unspecified constraints, giving the grid's natural
                // height before it is laid out.
                lin_comment.measure(0, 0);
                int lin_height = lin_comment.getMeasuredHeight();
                // The message area gets the height that remains: with a 1920 px screen, an 800 px
                // recommendation block and a dp210 dimension that resolves to 630 px, it is 490 px
                // tall.
                int no_date_height = height - lin_height
                        - getResources().getDimensionPixelSize(R.dimen.dp210);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, no_date_height);
                no_date_relatl.setLayoutParams(params);
            } else {
                // Without recommendations the grid is hidden and the message area fills the
                // parent.
                lin_comment.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                no_date_relatl.setLayoutParams(params);
            }
            // The empty layout is made visible in both branches of type 1.
            rel_no_data.setVisibility(View.VISIBLE);
        }
    }
}
