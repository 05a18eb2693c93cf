/*
 * Shows the signed-in user's face-to-face courses as a paged list with pull-to-refresh and
 * load-more, and falls back to a no-network or no-data panel that can also show recommended
 * courses. requestData copies the host activity's filter choices into fields and starts a
 * CourseFaceTask. The task builds query parameters on the UI thread, posts them in the background,
 * and fetches the recommendation data once. It then merges the page into faceInfoList and switches
 * footer, list or panel visibility. The views must exist before requestData runs, and a failed or
 * stopped load-more moves the start offset back by limit.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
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
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.adapter.FaceCourseAdapter;
import com.veldelin.simpleness.adapter.RecommendAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseMenuInfo;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.MyCourse_DemandInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.NoScrollGridview;
import com.veldelin.simpleness.view.PullRefreshLayout;
import com.im.utils.SpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * 描述：面授课程
 */
public class CourseFaceFragment extends BaseMyCourseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        PullRefreshLayout.OnLoadMoreListener, FaceCourseAdapter.OnItemClickListener, View.OnClickListener {
    /**
     * Created lazily by the task on the first non-empty page, so the load-more branches that call
     * it assume at least one page has already been shown.
     */
    private FaceCourseAdapter faceCourseAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayout noNet, noData;
    private AppContext appContext;
    private TextView txt_no_data;

    /**
     * The adapter shares this list, so clearing and appending it here is what the list displays.
     * Positions from onItemClick index straight into it.
     */
    private ArrayList<MyCourse_DemandInfo.demandInfo> faceInfoList = new ArrayList<>();
    /**
     * Holds the latest request. Each requestData call replaces it, and onStop cancels and clears
     * it.
     */
    private CourseFaceTask faceTask;

    /**
     * Page offset and page size sent to the server. onLoad asks for start + limit, so pages start
     * at 0, 12, 24. A failed or stopped load-more subtracts 12 to return to the last page that
     * loaded.
     */
    private int start = 0, limit = 12;

    /**
     * Sent as the isExpired and isFree parameters. They stay "all" until getMenuInfo maps a menu
     * choice onto them.
     */
    private String isExpired = "all", isFree = "all";
    /**
     * Added to the request, URL-encoded, only when it is non-empty.
     */
    private String searchWord;


    /**
     * Container for the recommendation grid inside the no-data area. It is hidden when there are
     * no recommendations to show.
     */
    private LinearLayout lin_comment;

    private RelativeLayout no_date_relatl;
    private NoScrollGridview gridView;


    /**
     * Filled in the background by the first task that finds it null, then reused by every later
     * request and by both recommendation grids.
     */
    private CourseRecommendEntity commendDate;

    /**
     * One RecommendAdapter is shared by the panel grid and by the footer grid that is added under
     * the course list.
     */
    private RecommendAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_mycourse, container, false);
        appContext = (AppContext) getActivity().getApplication();
        WindowManager wm = getActivity().getWindowManager();
        // Screen height in pixels. AddRecommendResult mode 1 uses it to size the no-data area
        // above the recommendation grid.
        height = wm.getDefaultDisplay().getHeight();
        initView(view);
        return view;
    }

    /**
     * 初始化view
     */
    private void initView(View view) {
        mRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.myCourse_refreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.veldelin_blue);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.myCourse_recyclerView);
        noNet = (LinearLayout) view.findViewById(R.id.lne_no_network);
        noData = (LinearLayout) view.findViewById(R.id.rel_no_data);
        txt_no_data = (TextView) view.findViewById(R.id.txt_no_data);
        // When online, the spinner is shown ahead of the first requestData. When offline, the
        // no-network panel becomes a tap target that retries through onClick.
        if (UIUtils.isNetworkAvailable()) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setRefreshing(true);
            noNet.setVisibility(View.GONE);
        } else {
            mRefreshLayout.setVisibility(View.GONE);
            noNet.setVisibility(View.VISIBLE);
            noNet.setOnClickListener(this);
        }


        initRecommendUI(view);


    }

    @Override
    public void requestData(final boolean isRefresh, int start, String requestType) {
        try {
            // The host activity is resolved on first use. If the cast fails, an error panel
            // without a retry listener is shown and no request is made.
            if (context == null) {
                context = (MyCourseActivity) getActivity();
            }
        } catch (Exception e) {
            mRefreshLayout.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);
            noData.setVisibility(View.VISIBLE);
            noData.setOnClickListener(null);
            txt_no_data.setText("网络异常，请尝试重新打开页面");
            return;
        }
        // Must run before the task is created, because onPreExecute reads the filter fields it
        // sets.
        getMenuInfo();

        // Stored in the field so that onPreExecute and the failure rollback work from the same
        // offset.
        this.start = start;
        // Only a refresh cancels an unfinished task. It also clears the load-more indicator that
        // task may have left on.
        if (isRefresh && faceTask != null && faceTask.getStatus() != AsyncTask.Status.FINISHED) {
            faceTask.cancel(true);
            mRefreshLayout.setLoading(false);
        }
        // 发起请求
        faceTask = new CourseFaceTask(this, isRefresh, requestType);
        // A new cached pool per call means this task does not queue behind other AsyncTasks on the
        // default serial executor.
        faceTask.executeOnExecutor(Executors.newCachedThreadPool());

    }

    @Override
    public void onClick(View v) {
        // Both panels retry as a refresh from offset 0 when the network is back. Otherwise they
        // only show a toast.
        switch (v.getId()) {
            case R.id.lne_no_network:
            case R.id.rel_no_data:
                if (UIUtils.isNetworkAvailable()) {
                    requestData(true, 0, "general_way");
                } else {
                    ToastUtils.makeText(appContext, "网络异常，请检查网络设置",
                            Toast.LENGTH_SHORT);
                    mRefreshLayout.setRefreshing(false);
                }
                break;
        }
    }


    // 无数据时相关界面展示
    private void getNoDataLayout(boolean isRefresh, String requestType,
            boolean isClick) {
        // A refresh replaces the list with the no-data panel, while a load-more ends the loading
        // state, showing a toast on failure and hiding the footer on an empty page.
        if (isRefresh) {// 下拉刷新
            mRefreshLayout.setVisibility(View.GONE);
            // requestType is either a known key or, from the failure path, the full error text,
            // which the default case shows as is (for example the "click to retry" message).
            switch (requestType) {
                case "general_way":
                    txt_no_data.setText("没有面授班，看看其他类型课程吧。");
                    break;
                case "menu_way":
                    txt_no_data.setText("没有符合条件的课程~");
                    break;
                default:
                    txt_no_data.setText(requestType);
                    break;
            }
            // If recommendations loaded successfully, mode 1 sizes the panel around the grid and
            // shows it. Otherwise the grid is hidden and the plain panel is shown.
            if (commendDate != null && commendDate.isSuccess()) {
                AddRecommendResult(1);
            } else {
                lin_comment.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }


            // isClick is true only on the failure path, so only an error panel retries when
            // tapped. An empty-result panel does not respond.
            if (isClick) {
                noData.setOnClickListener(this);
            } else {
                noData.setOnClickListener(null);
            }
        } else {// 加载更多
            if (isClick) {
                ToastUtils.makeText(appContext, "网络异常，请重新尝试", Toast.LENGTH_SHORT);
            } else {
                // An empty load-more page means there is nothing further, so the footer is hidden
                // without a message.
                faceCourseAdapter.showFooter(false);
            }
            mRefreshLayout.setLoading(false);
            faceCourseAdapter.notifyItemRemoved(faceCourseAdapter.getItemCount());
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
            intent.putExtra("course_id", faceInfoList.get(position).getCourseId() + "");
            if (faceInfoList.get(position).getCourseSnapshotInfoId() > 0) {
                intent.putExtra("snapshot_id", faceInfoList.get(position).getCourseSnapshotInfoId() + "");
            }
            startActivity(intent);
        } else {
            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRefresh() {
        if (UIUtils.isNetworkAvailable()) {
            requestData(true, 0, "general_way");
        } else {
            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoad() {
        if (UIUtils.isNetworkAvailable()) {
            requestData(false, start + limit, "general_way");
        } else {
            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
            mRefreshLayout.setLoading(false);
            // If offline, start is left unchanged, so the next attempt asks for the same page.
            faceCourseAdapter.notifyItemRemoved(faceCourseAdapter.getItemCount());
        }
    }

    /**
     * 获取筛选信息
     */
    private void getMenuInfo() {

        // Entry 3 of the activity's menu map holds this tab's filters. Price and term positions 1
        // to 3 map to the server strings, and any other position keeps the previous value.
        CourseMenuInfo menuInfo = null;
        if (context.courseMenuInfoMap != null) {
            menuInfo = context.courseMenuInfoMap.get(3);
        }
        if (menuInfo != null) {
            searchWord = menuInfo.searchWord;
            switch (menuInfo.pricePosition) {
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
            switch (menuInfo.termPosition) {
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
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (faceTask != null && faceTask.getStatus() == AsyncTask.Status.RUNNING) {
            faceTask.cancel(true);
            faceTask.context = null;
            mRefreshLayout.setRefreshing(false);
            context.courseMenuView.setClickCancel(false);
            if (!faceTask.isRefresh) {
                start -= limit;
                mRefreshLayout.setLoading(false);
            }
            faceTask = null;
        }
    }


    /**
     * Runs one page request. The fragment is read from the weak reference once in the constructor
     * and kept in context, which every callback uses to reach the fragment's fields and views.
     */
    public static class CourseFaceTask extends AsyncTask<Void, Void, MyCourse_DemandInfo> {
        private WeakReference<CourseFaceFragment> mOuter;
        private HashMap<String, String> params = new HashMap<>();
        private CourseFaceFragment context;
        private boolean isRefresh;
        private String requestType;

        CourseFaceTask(CourseFaceFragment outer, boolean isRefresh, String requestType) {
            mOuter = new WeakReference<>(outer);
            context = mOuter.get();
            this.isRefresh = isRefresh;
            this.requestType = requestType;
        }


        @Override
        protected void onPreExecute() {
            // If the fragment or its list is gone, the task cancels itself, so no request
            // parameters are built.
            if (context != null && context.mRecyclerView != null) {
                if (isRefresh) {
                    // When a refresh starts from a visible error or empty panel, the adapter is
                    // detached. onPostExecute re-attaches it when it finds the list without an
                    // adapter.
                    if (context.mRecyclerView.getAdapter() != null
                            && (context.noData.getVisibility() == View.VISIBLE || context.noNet.getVisibility() == View.VISIBLE)) {
                        context.mRecyclerView.setAdapter(null);
                    }

                    context.noNet.setVisibility(View.GONE);
                    context.noData.setVisibility(View.GONE);
                    context.mRefreshLayout.setVisibility(View.VISIBLE);
                    context.mRefreshLayout.setRefreshing(true);
                    // Menu clicks are marked for cancelling while a refresh is running.
                    // onPostExecute and onStop reset this to false.
                    context.context.courseMenuView.setClickCancel(true);

                }
                if (!TextUtils.isEmpty(context.searchWord)) {
                    params.put("searchWord", Uri.encode(context.searchWord));
                }
                // Paging values are sent as strings, for example start "12" and limit "12" for the
                // second page.
                params.put("start", context.start + "");
                params.put("limit", context.limit + "");
                params.put("isExpired", context.isExpired);
                params.put("isFree", context.isFree);
            } else {
                cancel(true);
            }
        }

        @Override
        protected MyCourse_DemandInfo doInBackground(Void... params) {
            try {
                String json = HttpHelper.doCookiePost(context.appContext,
                        UrlHelper.getFaceTeachList, this.params);
                if (context.commendDate == null) {
                    if(UrlHelper.netSchoolId>0){
                        context.commendDate = new CourseRecommendEntity();
                    }else {
                        //没有指定网校ID的 可以进行网校推荐

                        context.commendDate = AppContext.application.getCourseRecommend(
                                0, 4, "",
                                "accountmodelwangxiaoapp",
                                SpUtils.getInstance(context.appContext).get("netschoolId", ""));
                    }

                }
                // Checked after both network calls, so a cancelled task returns null and
                // onPostExecute skips all UI work.
                if (isCancelled()) {
                    return null;
                }
                // Only a non-empty body is parsed. Exceptions or an empty body fall through to a
                // default-constructed result, which onPostExecute routes by its isSuccess() value.
                if (!TextUtils.isEmpty(json)) {
                    return JsonParse.parseMyCourse_DemandInfo(json);
                }
            } catch (Exception ignore) {
            }
            return new MyCourse_DemandInfo();
        }

        @Override
        protected void onPostExecute(MyCourse_DemandInfo faceInfo) {
            if (context != null) {
                context.mRefreshLayout.setRefreshing(false);
                context.context.courseMenuView.setClickCancel(false);
                if (faceInfo != null) {
                    if (faceInfo.isSuccess()) {
                        if (faceInfo.getDemandInfoList().size() > 0) {// 有数据，绑定数据
                            // A refresh replaces the list. A load-more appends to it.
                            if (isRefresh) {
                                context.faceInfoList.clear();
                            }
                            context.faceInfoList.addAll(faceInfo.getDemandInfoList());
                            // The first non-empty page creates the adapter and layout manager and
                            // passes them to the refresh layout's init, which handles load-more.
                            if (context.faceCourseAdapter == null) {
                                context.faceCourseAdapter = new FaceCourseAdapter(context.appContext, context.faceInfoList);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(context.appContext);
                                context.mRecyclerView.setLayoutManager(layoutManager);
                                context.mRecyclerView.setAdapter(context.faceCourseAdapter);
                                context.faceCourseAdapter.setOnItemClickListener(context);
                                // 初始化自定义的布局
                                context.mRefreshLayout.init(context.mRecyclerView, layoutManager, context.faceCourseAdapter);

                            } else if (context.mRecyclerView.getAdapter() == null) {
                                context.mRecyclerView.setAdapter(context.faceCourseAdapter);
                            }

                            // Everything is loaded when the server total equals the list size. For
                            // example, a total of 30 after pages of 12, 12 and 6 hides the footer
                            // and adds the recommendation footer.
                            if (faceInfo.getTotalCount() == context.faceInfoList.size()) {
                                context.faceCourseAdapter.showFooter(false);


                                if (context.commendDate != null && context.commendDate.isSuccess()) {
                                    // 全部加载完毕后显示推荐课程
                                    context.AddRecommendResult(0);
                                }


                            } else {
                                context.faceCourseAdapter.showFooter(true);


                            }
                            context.faceCourseAdapter.notifyDataSetChanged();

                            // Only a load-more leaves the loading state on. A refresh was already
                            // ended by setRefreshing(false).
                            if (!isRefresh) {
                                context.mRefreshLayout.setLoading(false);
                            }
                        } else {// 无数据，显示默认界面
                            context.getNoDataLayout(isRefresh, requestType, false);
                        }
                    } else {
                        // Undoes the offset increase from onLoad. For example, start goes from 24
                        // back to 12, so a retry asks for the same page again.
                        if (!isRefresh) {
                            context.start -= context.limit;
                        }
                        // The error text is passed as requestType, so getNoDataLayout's default
                        // case shows it, and the panel or toast offers a retry.
                        String message = faceInfo.getMessage();
                        if (!TextUtils.isEmpty(message)) {
                            message = "网络异常，" + message;
                        } else {
                            message = "网络异常，请点击重试";
                        }
                        context.getNoDataLayout(isRefresh, message, true);
                    }
                }
            }

        }
    }


    /**
     * Finds the no-data area and its recommendation grid. The grid gets its adapter only later,
     * from AddRecommendResult mode 1.
     */
    private void initRecommendUI(View view) {
        no_date_relatl = (RelativeLayout) view.findViewById(R.id.rel_no_data_rela);


        lin_comment = (LinearLayout) view.findViewById(R.id.comment_fragment);
        gridView = (NoScrollGridview) view.findViewById(R.id.comment_fragment_gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads commendDate at the tapped position. The grid only has items after
                // commendDate has been loaded and passed to its adapter.
                com.veldelin.simpleness.entity.CourseRecommendEntity.CourseRecommend listBean = commendDate.getCourseList().get(position);
                if (UIUtils.isNetworkAvailable()) {
                    if (listBean != null) {
                        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                        intent.putExtra("course_id", String.valueOf(listBean.getId()));
                        if (listBean.getSource() != null) {
                            // The source extra is a fixed string, added only when the
                            // recommendation has a source.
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
                    ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                }
            }
        });

    }


    /**
     * Makes sure the recommendation footer is attached to the course list only once per fragment
     * instance. Nothing sets it back to false.
     */
    private boolean ReCommentIsAdd = false;

    /**
     * Mode 0 adds a recommendation grid as a footer under the fully loaded course list. Mode 1
     * fills the grid inside the no-data panel. Both paths share the same RecommendAdapter.
     */
    private void AddRecommendResult(int mode) {

        if (adapter == null) {
            adapter = new RecommendAdapter(appContext, commendDate);
        }

        if (mode == 0) {
            // Nothing is added when there are no recommended courses or the footer is already
            // present.
            if (commendDate.getCourseRecommendDtoCount() > 0 && !ReCommentIsAdd) {
                View footview = View.inflate(appContext, R.layout.comment_fragment, null);
                GridView gridview = (GridView) footview.findViewById(R.id.comment_fragment_gridview);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        com.veldelin.simpleness.entity.CourseRecommendEntity.CourseRecommend listBean = commendDate.getCourseList().get(position);
                        if (UIUtils.isNetworkAvailable()) {
                            if (listBean != null) {
                                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                                intent.putExtra("course_id", String.valueOf(listBean.getId()));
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
                            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                        }
                    }
                });
                gridview.setAdapter(adapter);
                // Footer view inflated from R.layout.comment_fragment; its grid uses the shared
                // adapter.
                faceCourseAdapter.setRecommendView(footview);
                ReCommentIsAdd = true;
            }
        } else if (mode == 1) {
            if (commendDate.getCourseRecommendDtoCount() > 0) {
                gridView.setAdapter(adapter);
                // Measuring with 0, 0 asks for an unspecified size, giving the grid's natural
                // height. The no-data area gets the rest of the screen, for example 1920 − 600 −
                // 630 = 690 px when dp210 is 630 px.
                lin_comment.measure(0, 0);
                int lin_height = lin_comment.getMeasuredHeight();
                int no_date_height = height - lin_height - getResources().getDimensionPixelSize(R.dimen.dp210);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, no_date_height);
                no_date_relatl.setLayoutParams(params);
            } else {
                // With no recommendations, the grid is hidden and the no-data area fills the whole
                // parent.
                lin_comment.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                no_date_relatl.setLayoutParams(params);
            }
            // The panel is shown in both branches, after its height has been set.
            noData.setVisibility(View.VISIBLE);

        }
    }
}
