/*
 * Shows the user's live courses as a paged list that supports pull-to-refresh and load-more,
 * filtered by options stored for key 1 in the hosting activity's side-menu map. Each refresh or
 * load calls requestData, which copies the menu filters and the page offset into fields and then
 * starts a CourseLiveTask. The task reads those fields into its request parameters in
 * onPreExecute, fetches and parses the list in the background, and applies the result in
 * onPostExecute. Empty or failed results switch to a no-data view, which may also show a "guess
 * you like" recommendation grid. When every item has been loaded, the same recommendations are
 * appended below the list instead.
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
import com.veldelin.simpleness.adapter.LivePlayCourseAdapter;
import com.veldelin.simpleness.adapter.RecommendAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseMenuInfo;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.MyCourse_LiveInfo;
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
 * 直播课程
 */
public class CourseLiveFragment extends BaseMyCourseFragment implements SwipeRefreshLayout.OnRefreshListener,PullRefreshLayout.OnLoadMoreListener,
        LivePlayCourseAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * The no-network and no-data layouts take the place of the refresh layout, and a refresh task
     * hides both before it runs.
     */
    private LinearLayout noNet;
    private LinearLayout noData;
    private AppContext appContext;
    private RecommendAdapter adapter;
    private RecyclerView mRecyclerView;
    private CourseLiveTask liveTask;
    private NoScrollGridview gridView;
    private LinearLayout lin_comment;
    private TextView txt_no_data;
    /**
     * Recommendation data is fetched at most once, by the first task that finds it null, and is
     * then reused for both recommendation displays.
     */
    private CourseRecommendEntity commendDate;
    private LivePlayCourseAdapter liveCourseAdapter;
    private RelativeLayout no_date_relatl;

    /**
     * Keeps AddRecommendResult(0) from attaching the recommendation footer to the list adapter
     * more than once.
     */
    private boolean ReCommentIsAdd = false; //判断底部推荐课程是否存在适配器中
    private ArrayList<MyCourse_LiveInfo.liveInfo> liveInfoList = new ArrayList();

    /**
     * This field holds the offset of the page most recently requested, not the number of items
     * shown; a failed or cancelled load-more subtracts limit again to roll it back.
     */
    private int start = 0;      //      分页加载的起始位置
    private int limit = 12;     //      每页显示12条数据

    private String searchWord;  //      搜索框内容
    /**
     * These filter defaults stay in effect until getMenuInfo finds menu info with a matching
     * position.
     */
    private String isExpired = "all";
    private String isFree = "all";
    private String orderBy = "toBegin";
    private String authorityType = "all";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_mycourse,container,false);
        appContext = (AppContext)getActivity().getApplication();

        // The height of the default display is stored for AddRecommendResult, which sizes the
        // no-data block from it.
        WindowManager wm = getActivity().getWindowManager();
        height = wm.getDefaultDisplay().getHeight();
        initView(view);
        return view;
    }

    /**
     * 初始化视图
     * 当网络异常和无数据时，显示无网络和无数据视图
     * 正常情况下，当前页面显示SwipeRefreshLayout和PullRefreshLayout有上拉加载更多组件
     * @param view
     */
    private void initView(View view) {
        // The refresh layout handles both pull-down refresh and the load-more callback for this
        // fragment.
        mRefreshLayout = (PullRefreshLayout)view.findViewById(R.id.myCourse_refreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.veldelin_blue);
        //设置刷新和上拉加载结果的监听器
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);

        mRecyclerView = (RecyclerView)view.findViewById(R.id.myCourse_recyclerView);

        noNet = (LinearLayout)view.findViewById(R.id.lne_no_network);
        noData = (LinearLayout)view.findViewById(R.id.rel_no_data);
        txt_no_data = (TextView)view.findViewById(R.id.txt_no_data);

        //根据网络状态显示刷新布局或无网络布局
        if (UIUtils.isNetworkAvailable()) {
            // Only the spinner is started here; the list is filled once requestData runs and its
            // task finishes.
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

    /**
     * @description 请求数据
     * @param isRefresh 是刷新还是加载
     * @param start 加载起始位置
     * @param requestType 请求类型（有两种：1 常规状态  2 侧滑状态下状态））
     */
    @Override
    public void requestData(boolean isRefresh, int start, String requestType) {
        // getActivity is cast to MyCourseActivity, so a host of another type throws here and ends
        // in the error text below instead of a request.
        try {
            if (context == null)
                context = (MyCourseActivity)getActivity();
        }catch (Exception e) {
            // A request without the host activity cannot read menu filters, so the page falls back
            // to a non-clickable error message.
            mRefreshLayout.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);
            noData.setVisibility(View.VISIBLE);
            noData.setOnClickListener(null);
            txt_no_data.setText("网络异常，请尝试重新打开页面");
            return;
        }

        //从侧拉菜单获取数据，赋值给searchWord、orderBy等字段
        getMenuInfo();
        // The filters and the offset have to be stored before the task is built, because its
        // onPreExecute runs synchronously inside executeOnExecutor and reads these fields into the
        // request parameters.
        this.start = start;
        // Only refreshes cancel an unfinished task, and any pending load-more state is cleared
        // with it; a load-more never cancels a running refresh.
        if (isRefresh && liveTask != null && liveTask.getStatus() != AsyncTask.Status.FINISHED) {
            liveTask.cancel(true);
            mRefreshLayout.setLoading(false);
        }
        // requestType is passed through to getNoDataLayout, where it picks the empty-result text
        // or, on failure, is itself the text.
        liveTask = new CourseLiveTask(this, isRefresh, requestType);
        // Each call gets its own executor. Requests therefore run outside AsyncTask's default
        // serial queue and may overlap; a refresh cancels an earlier task above.
        liveTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * 点击事件：点击无数据布局和无网络布局
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The no-data and no-network views share this retry, which always asks for the first page
        // as a general refresh.
        switch (v.getId()) {
            case R.id.rel_no_data:
            case R.id.lne_no_network:
                if (UIUtils.isNetworkAvailable()) {
                    requestData(true, 0, "general_way");
                } else {
                    ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                    mRefreshLayout.setRefreshing(false);
                }
                break;
        }
    }

    /**
     * 获取无数据和无网络界面，
     * @param isRefresh
     * @param requestType
     * @param isClick
     */
    private void getNoDataLayout(boolean isRefresh, String requestType, boolean isClick) {
        // A refresh that gives nothing replaces the whole list area, while a failed load-more
        // keeps the items already shown.
        if (isRefresh) {
            mRefreshLayout.setVisibility(View.GONE);
            // Unknown values are shown as they are, which is how onPostExecute passes an error
            // message in through requestType.
            switch (requestType) {
                case "general_way":
                    txt_no_data.setText("没有直播课程，看看其他类型课程吧。");
                    break;
                case "menu_way":
                    txt_no_data.setText("没有符合条件的课程~");
                    break;
                default:
                    txt_no_data.setText(requestType);
                    break;
            }

            //有推荐数据时一并显示“猜你喜欢”
            if (commendDate != null && commendDate.isSuccess()) {
                // State 1 places the recommendation grid inside the no-data view and makes that
                // view visible.
                AddRecommendResult(1);
            } else {
                lin_comment.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
            // Only failures make the no-data view clickable for a retry; an empty but successful
            // result is left inert.
            if (isClick)
                noData.setOnClickListener(this);
            else
                noData.setOnClickListener(null);
        } else {
            // For a load-more, a failure shows a toast and an empty page hides the footer.
            if (isClick)
                ToastUtils.makeText(appContext, "网络异常，请重新尝试", Toast.LENGTH_SHORT);
            else
                liveCourseAdapter.showFooter(false);
            // The offset is rolled back so the next load asks for the same page again; for
            // example, a failed load at start 24 resets start to 12, and the next onLoad asks for
            // 24 again.
            start -= limit;
            mRefreshLayout.setLoading(false);
            // This notifies removal at the position equal to the current item count.
            liveCourseAdapter.notifyItemRemoved(liveCourseAdapter.getItemCount());
        }
    }

    /**
     * 实现RecyclerView的点击监听事件，点击item跳转到课程详情
     * @param view
     * @param position
     */
    @Override
    public void onItemClick(View view, int position) {
        // position indexes liveInfoList, so the list and the adapter must stay the same
        // collection, as set up in onPostExecute.
        if (UIUtils.isNetworkAvailable()) {
            Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
            intent.putExtra("course_id", liveInfoList.get(position).getCourseId() + "");
            intent.putExtra("isLive", true);
            startActivity(intent);
        } else {
            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 下拉刷新事件，刷新并重新获取数据，检查网络能否连接
     */
    @Override
    public void onRefresh() {
        if (UIUtils.isNetworkAvailable()) {
            requestData(true, 0, "general_way");
        } else {
            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 上拉加载
     * 网络可用时请求下一页数据，否则提示网络异常并结束加载状态。
     */
    @Override
    public void onLoad() {
        if (UIUtils.isNetworkAvailable()) {
            // For example, from start 12 the next page is requested at 24; start itself changes
            // only inside requestData.
            requestData(false, start + limit, "general_way");   //start加上 12
        } else {
            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
            mRefreshLayout.setLoading(false);
            // When offline the offset is left unchanged, because no request was made.
            liveCourseAdapter.notifyItemRemoved(liveCourseAdapter.getItemCount());
        }
    }

    /**
     * 侧拉菜单功能
     */
    private void getMenuInfo() {
        //键 1 对应直播课程的菜单信息
        CourseMenuInfo menuInfo = null;
        // Without menu info the fields keep their last values, so earlier filters remain in
        // effect.
        if (context.courseMenuInfoMap != null)
            menuInfo = context.courseMenuInfoMap.get(1);
        if (menuInfo != null) {
            searchWord = menuInfo.searchWord;
            // Positions outside the listed cases leave that field unchanged; for example, a
            // sortPosition of 1 gives "lastStudy", but a pricePosition of 0 keeps the current
            // isFree.
            switch (menuInfo.sortPosition) {
                case 0:
                    orderBy = "toBegin";
                    break;
                case 1:
                    orderBy = "lastStudy";
                    break;
                case 2:
                    orderBy = "lastAuthority";
                    break;
            }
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
            switch (menuInfo.sourcePosition) {
                case 1:
                    authorityType = "all";
                    break;
                case 2:
                    authorityType = "signUp";
                    break;
                case 3:
                    authorityType = "orgExport";
                    break;
            }
        }
    }

    /**
     * 停止时取消正在执行的请求任务
     */
    @Override
    public void onStop() {
        super.onStop();
        // A task that is cancelled does not reach onPostExecute, so the refresh, menu and offset
        // cleanup it would have done is done here.
        if (liveTask != null && liveTask.getStatus() == AsyncTask.Status.RUNNING) {
            liveTask.cancel(true);
            // A cancelled task skips onPostExecute, so its loading state is ended here.
            mRefreshLayout.setRefreshing(false);
            // The side menu is unlocked again, since onPreExecute locks it for refreshes.
            context.courseMenuView.setClickCancel(false);
            // As in getNoDataLayout, an interrupted load-more gives back its page offset so the
            // same page can be requested again later.
            if (!liveTask.isRefresh) {
                start -= limit;
                mRefreshLayout.setLoading(false);
            }
            // The task's fragment reference is cleared and the field released, so requestData
            // later builds a new task.
            liveTask.context = null;
            liveTask = null;
        }
    }

    /**
     * 初始化“猜你喜欢”的视图
     * @param view
     */
    private void initRecommendUI(View view){
        no_date_relatl = (RelativeLayout) view.findViewById(R.id.rel_no_data_rela);
        lin_comment = (LinearLayout) view.findViewById(R.id.comment_fragment);
        gridView = (NoScrollGridview) view.findViewById(R.id.comment_fragment_gridview);
        // Clicks in the no-data recommendation grid open the course detail with recommendation
        // extras.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the course list of commendDate, which the grid's adapter was
                // built from.
                CourseRecommendEntity.CourseRecommend listBean = commendDate.getCourseList().get(position);
                if (UIUtils.isNetworkAvailable()) {
                    if (listBean!=null){
                        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                        intent.putExtra("course_id", String.valueOf(listBean.getId()));
                        // The source extra is added only when the course reports a source.
                        if (listBean.getSource() != null){
                            intent.putExtra("source", "accountmodelwangxiaoapp");
                        }
                        intent.putExtra("goods_source", "recommend");
                        intent.putExtra("themeId", 0L);
                        intent.putExtra("IsRecommend", true);
                        intent.putExtra("recommendType",listBean.getRecommendType());
                        intent.putExtra("uuid",listBean.getUuid());
                        startActivity(intent);
                    }
                } else {
                    ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 猜你喜欢
     * 参数 state = 0 ：
     *      数据全部加载完毕时，在列表底部添加“猜你喜欢”
     * 参数 state = 1：
     *      无数据时，在无数据界面中显示“猜你喜欢”；
     *      若没有推荐课程则只显示无数据界面。
     * @param state
     */
    private void AddRecommendResult(int state){
        // One RecommendAdapter over commendDate is shared by the footer grid and the no-data grid.
        if (adapter == null) {
            adapter = new RecommendAdapter(appContext, commendDate);
        }
        if (state == 0) {
            // The footer is added only when there is at least one recommendation and only once per
            // fragment, because of ReCommentIsAdd.
            if (commendDate.getCourseRecommendDtoCount() > 0 && !ReCommentIsAdd){  //猜你喜欢底部评论
                View footview = View.inflate(appContext, R.layout.comment_fragment,null);
                GridView gridview1 = (GridView) footview.findViewById(R.id.comment_fragment_gridview);
                // This listener repeats the detail launch of the no-data grid for the footer grid.
                gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        CourseRecommendEntity.CourseRecommend listBean = commendDate.getCourseList().get(position);
                        if (UIUtils.isNetworkAvailable()) {
                            if (listBean!=null){
                                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                                intent.putExtra("course_id", String.valueOf(listBean.getId()));
                                if (listBean.getSource() != null){
                                    intent.putExtra("source", "accountmodelwangxiaoapp");
                                }
                                intent.putExtra("goods_source", "recommend");
                                intent.putExtra("themeId", 0L);
                                intent.putExtra("IsRecommend", true);
                                intent.putExtra("recommendType",listBean.getRecommendType());
                                intent.putExtra("uuid",listBean.getUuid());
                                startActivity(intent);
                            }
                        } else {
                            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                        }
                    }
                });
                gridview1.setAdapter(adapter);
                // The grid is attached as a view inside the live-course adapter, not as a separate
                // list.
                liveCourseAdapter.setRecommendView(footview);
                ReCommentIsAdd=true;
            }
        } else if (state == 1) {    //猜你喜欢全界面
            // With no recommendations, the no-data block fills the whole area and the
            // recommendation section is hidden.
            if (commendDate.getCourseRecommendDtoCount() > 0){
                gridView.setAdapter(adapter);
                // measure(0, 0) passes UNSPECIFIED measure specs, so the section's natural height
                // is known before layout.
                lin_comment.measure(0, 0);
                int lin_height = lin_comment.getMeasuredHeight();

                //无数据布局高度 = 屏幕高度 - 推荐布局高度 - dp210
                int no_date_height = height - lin_height - getResources().getDimensionPixelSize(R.dimen.dp210);
                // For example, with a height of 1920 px, a section of 600 px and dp210 resolving
                // to 630 px, the no-data block gets 690 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,no_date_height);
                no_date_relatl.setLayoutParams(params);
            } else {
                lin_comment.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                no_date_relatl.setLayoutParams(params);
            }
            // noData is made visible in both branches of state 1.
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 此类型task用来请求直播课程的信息，当刷新得到的结果为空，则显示无数据界面，当请求未成功
     * 则在无数据界面显示错误提示;
     */
    public static class CourseLiveTask extends AsyncTask<Void, Void, MyCourse_LiveInfo> {
        /**
         * http请求所需要的参数
         */
        private HashMap<String, String> params = new HashMap<>();

        /**
         * 弱引用用来保证当前活动在被回收时，避免可能引起的内存泄漏
         */
        private WeakReference<CourseLiveFragment> mOuter;
        /**
         * context is read from mOuter once, so the task holds the fragment directly until onStop
         * sets it to null.
         */
        private CourseLiveFragment context;
        /**
         * 是否为刷新任务
         */
        private boolean isRefresh;

        /**
         * 请求类型，该标志设置活动视图显示的类型
         */
        private String requestType;

        /**
         * 构造器，需要上下文，是否为刷新任务，和请求类型
         * @param fragment
         * @param isRefresh
         * @param requestType
         */
        CourseLiveTask(CourseLiveFragment fragment, boolean isRefresh, String requestType) {
            // A new task is created for each request, since an AsyncTask can be executed only
            // once.
            mOuter = new WeakReference(fragment);
            context = mOuter.get();
            this.isRefresh = isRefresh;
            this.requestType = requestType;
        }

        /**
         * 在执行后台任务前，会先修改refresh的视图，并且设置请求的参数
         */
        @Override
        protected void onPreExecute() {
            // Without a fragment or its list there is nothing to update, so the task is cancelled
            // in the else branch.
            if (context != null && context.mRecyclerView != null) {
                if (isRefresh) {
                    //无数据或无网络布局可见时，将mRecyclerView的视图适配器置为空
                    if (context.mRecyclerView.getAdapter() != null && (context.noData.getVisibility() == View.VISIBLE || context.noNet.getVisibility() == View.VISIBLE)) {
                        // The adapter is detached while an error view is showing; onPostExecute
                        // attaches it again when data arrives.
                        context.mRecyclerView.setAdapter(null);
                    }
                    // Each refresh starts by showing the refresh layout, whatever view was shown
                    // before.
                    context.noNet.setVisibility(View.GONE);
                    context.noData.setVisibility(View.GONE);
                    context.mRefreshLayout.setVisibility(View.VISIBLE);
                    //开始刷新
                    context.mRefreshLayout.setRefreshing(true);
                    //正在加载中，菜单不能被点击，也就不能重新请求数据;
                    //此时下次在点击侧拉菜单就没任何效果了
                    context.context.courseMenuView.setClickCancel(true);
                }
                //设置请求的参数
                if (!TextUtils.isEmpty(context.searchWord)) {
                    // The search word is sent only when it is non-empty, and it is URL-encoded
                    // with Uri.encode.
                    params.put("searchWord", Uri.encode(context.searchWord));
                }
                //分页加载，每次请求加上请求的起始位置
                params.put("start", context.start + "");
                // Values are copied as strings when the task is set up, so later changes to the
                // fields do not affect this request.
                params.put("limit", context.limit + "");
                params.put("orderBy", context.orderBy);
                //直播课程加上以下这两个参数
                params.put("authorityType", context.authorityType);
                params.put("isExpired", context.isExpired);
                //判断是否是免费课程
                params.put("isFree", context.isFree);
            } else {
                cancel(true);
            }
        }

        /**
         * 后台任务是通过http请求获取Json数据，并解析成课程信息返回；
         * 同时在推荐数据尚未获取时获取“猜你喜欢”数据
         *
         * @return
         */
        @Override
        protected MyCourse_LiveInfo doInBackground(Void... params1) {
            try {
                // The list request runs first; the recommendation fetch below is an extra call
                // made by the same task.
                String json = HttpHelper.doCookiePost(context.appContext, UrlHelper.getLiveCourseList, params);
                if (context.commendDate == null) { //推荐数据尚未获取
                    // When netSchoolId is positive, an empty recommendation entity is stored
                    // instead of fetching, so later tasks skip this fetch too.
                    if (UrlHelper.netSchoolId > 0)
                    {
                        context.commendDate = new CourseRecommendEntity();
                    }else {
                        //猜你喜欢
                        context.commendDate = AppContext.application.getCourseRecommend(0, 4, "", "accountmodelwangxiaoapp",
                                SpUtils.getInstance(context.appContext).get("netschoolId", ""));
                    }
                }
                // This check comes after both network calls, so a cancelled task still caches
                // recommendations but discards the list result.
                if (isCancelled()) {
                    return null;
                }
                // A response that is null or empty, and any exception, falls through to a default
                // info object, which onPostExecute then judges by its isSuccess.
                if (!TextUtils.isEmpty(json)) {
                    return JsonParse.parseMyCourse_LiveInfo(json);
                }
            } catch (Exception e) {
            }
            return new MyCourse_LiveInfo();
        }

        /**
         * 返回后分三种情况讨论：
         * 1.成功返回并且数据不为空，则添加数据并刷新
         * 2.成功返回但是数据为空：
         *      获取无数据界面，包括提示信息和"猜你喜欢"
         * 3.请求未成功：
         *      在无数据界面显示错误提示，可点击重试
         */
        @Override
        protected void onPostExecute(MyCourse_LiveInfo liveInfo) {
            // Runs on the UI thread after every task that was not cancelled.
            if (context != null) {
                context.mRefreshLayout.setRefreshing(false);    //停止刷新动画
                // The menu is unlocked even after a load-more, which never locked it.
                context.context.courseMenuView.setClickCancel(false); //可执行侧拉菜单的点击事件

                //根据服务器返回的值对UI进行刷新
                if (liveInfo != null) {
                    if (liveInfo.isSuccess()) {
                        // A successful but empty page goes to getNoDataLayout with isClick false.
                        if (liveInfo.getLiveInfoList().size() > 0) {
                            // A refresh replaces the list, and a load-more appends to it.
                            if (isRefresh) {
                                context.liveInfoList.clear();
                            }
                            //数据
                            context.liveInfoList.addAll(liveInfo.getLiveInfoList());
                            // The adapter is built once and wraps liveInfoList itself, so later
                            // additions show after notifyDataSetChanged.
                            if (context.liveCourseAdapter == null) {    //第一次进入直播课程时，初始化界面
                                context.liveCourseAdapter = new LivePlayCourseAdapter(context.appContext, context.liveInfoList);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(context.appContext);
                                context.mRecyclerView.setLayoutManager(layoutManager);
                                context.mRecyclerView.setAdapter(context.liveCourseAdapter);
                                context.liveCourseAdapter.setOnItemClickListener(context);
                                context.mRefreshLayout.init(context.mRecyclerView,layoutManager,context.liveCourseAdapter);
                            } else {
                                // The adapter is attached again here if onPreExecute detached it
                                // while an error view was showing.
                                if (context.mRecyclerView.getAdapter() == null) {
                                    context.mRecyclerView.setAdapter(context.liveCourseAdapter);
                                }
                            }
                            // The end of the list is detected by exact equality; for example, with
                            // a total of 30 and pages of 12, the third load brings the size to 30,
                            // so the footer is hidden and the recommendations are appended.
                            if (liveInfo.getTotalCount() == context.liveInfoList.size()){
                                context.liveCourseAdapter.showFooter(false);

                                //推荐数据有效
                                if (context.commendDate != null && context.commendDate.isSuccess()) {
                                    //在返回数据底部增加"猜你喜欢"
                                    context.AddRecommendResult(0);
                                }
                            }else {
                                //尚未加载全部数据时，设置footView显示正在加载
                                context.liveCourseAdapter.showFooter(true);
                            }
                            context.liveCourseAdapter.notifyDataSetChanged();
                            // For a refresh this is skipped, since refreshes end through
                            // setRefreshing(false) above.
                            if (!isRefresh)
                                context.mRefreshLayout.setLoading(false);
                        } else {
                            context.getNoDataLayout(isRefresh, requestType, false);
                        }
                    } else {
                        //刷新失败，告诉用户刷新是由因为网络异常
                        String message = liveInfo.getMessage();
                        // The message gets a network-error prefix, or a default tap-to-retry text
                        // is used when there is no message.
                        if (!TextUtils.isEmpty(message)) {
                            message = "网络异常，" + message;
                        } else {
                            message = "网络异常，请点击重试";
                        }
                        // The message is passed as requestType so the default case of
                        // getNoDataLayout shows it, and the view becomes clickable for a retry.
                        context.getNoDataLayout(isRefresh, message, true);
                    }
                }
            }
        }
    }
}
