/*
 * Shows one tab of paged live courses, loads them with a cookie POST to the hosting activity's
 * url, and adds recommended courses either under the list or beside the empty view. onCreateView
 * binds the views and listeners. onAttach starts the first load for type 1, and other types start
 * theirs through LoadData(). loadData runs an AsyncTask whose onPostExecute handles an initial
 * load, a pull-to-refresh or a load-more. All three share the datas list, the start offset and the
 * alreadyLoaded and isFirstAddRecommnet flags. setType, setActivity, setContext and setRecomment
 * must be called before any load, because loadData and AddRecommend read the fields they set.
 */
package com.veldelin.simpleness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.LiveCoursesActivity;
import com.veldelin.simpleness.adapter.LiveCourseAdapter;
import com.veldelin.simpleness.adapter.RecommendAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.LiveCourse;
import com.veldelin.simpleness.entity.LiveCourseEntity;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment itself listens for clicks on the recommendation grids, while course rows use a
 * separate anonymous listener set in initListener.
 */
public class LiveCourseFragment extends Fragment implements AdapterView.OnItemClickListener {
    private SingleLayoutListView live_list;
    private LinearLayout rel_no_data;
    private RelativeLayout no_date_rela;
    private LiveCoursesActivity liveCourseDetailActivity;
    private LiveCourseAdapter liveCourseAdapter;
    private LinearLayout lne_no_network;
    /**
     * Tab selector set by setType: 1, 2 and 3 send type "all", "unfinish" and "finished", and any
     * other value sends no type parameter.
     */
    private int type;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Becomes true once a first load has run or been started; refresh uses it to choose between
     * notifying the adapter and creating one, and LoadData uses it to load only once.
     */
    private boolean alreadyLoaded;
    private AppContext appContext;
    private LinearLayout lin_comment;
    private GridView comment_gridview;
    private View footview;
    private RecommendAdapter adapter;
    private CourseRecommendEntity mcomment;
    /**
     * Set by setContext and read in onPreExecute (liveTag) and by the recommendation code, so it
     * must be set before the first load.
     */
    public LiveCoursesActivity context;
    public Handler handler;

    /**
     * Page size; a page with fewer than 12 courses is taken as the last one.
     */
    private int limit = 12;
    /**
     * Offset sent as "start": refresh resets it to 0 and load-more sets it to datas.size(), so
     * after two full pages the next request asks from 24.
     */
    private int start = 0;
    private List<LiveCourse> datas = new ArrayList<>();

    private int totalcount;
    /**
     * Makes sure the recommendation footer is added to the list at most once, however many times
     * the last page is reached.
     */
    private boolean isFirstAddRecommnet = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_activity, container, false);
        // The hosting activity must be a LiveCoursesActivity, since its view_load, handler and url
        // fields are used throughout.
        liveCourseDetailActivity = (LiveCoursesActivity) getActivity();
        appContext = (AppContext) liveCourseDetailActivity.getApplication();
        live_list = view.findViewById(R.id.custom_course_class_list);
        rel_no_data = view.findViewById(R.id.rel_no_data);
        no_date_rela = view.findViewById(R.id.rel_no_data_rela);
        lne_no_network = view.findViewById(R.id.lne_no_network);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        lin_comment = view.findViewById(R.id.comment_fragment);
        comment_gridview = view.findViewById(R.id.comment_fragment_gridview);
        // Must run after the views are found, because it registers listeners on live_list and
        // swipeRefreshLayout.
        initListener();
        // When offline, the list, the no-data view and the activity's loader are hidden and only
        // the no-network view shows.
        if (!UIUtils.isNetworkAvailable()) {
            swipeRefreshLayout.setVisibility(View.GONE);
            rel_no_data.setVisibility(View.GONE);
            liveCourseDetailActivity.view_load.setVisibility(View.GONE);
            lne_no_network.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (UIUtils.isNetworkAvailable()) {
            if (type == 1) {
                DialogUtils.loading(liveCourseDetailActivity);
                loadData(false, false);
            }
        } else if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setVisibility(View.GONE);
            rel_no_data.setVisibility(View.GONE);
            liveCourseDetailActivity.view_load.setVisibility(View.GONE);
            lne_no_network.setVisibility(View.VISIBLE);
        }
    }

    public void setContext(LiveCoursesActivity context) {
        this.context = context;
        this.handler = context.handler;
    }

    /**
     * Both flags false means an initial load; isLoadMore appends a page and isRefresh replaces the
     * list with the first page.
     */
    private void loadData(final boolean isLoadMore, final boolean isRefresh) {
        String netSchoolId = SpUtils.getInstance(liveCourseDetailActivity).get("netschoolId", "");
        new AsyncTask<Void, Void, LiveCourseEntity>() {
            // The parameters are filled in onPreExecute on the main thread, so start and type are
            // read when the task is executed, not when it was created.
            final HashMap<String, String> params = new HashMap<>();
            boolean failed;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                params.put("start", String.valueOf(start));
                params.put("limit", String.valueOf(limit));
                if (type == 1) {
                    params.put("type", "all");
                } else if (type == 2) {
                    params.put("type", "unfinish");
                } else if (type == 3) {
                    params.put("type", "finished");
                }
                // organizationId comes from the preference "netschoolId" and is sent only when the
                // activity's liveTag is 1 or UrlHelper.netSchoolId is non-zero.
                if (context.liveTag == 1 || UrlHelper.netSchoolId != 0) {
                    params.put("organizationId", netSchoolId);
                }
            }

            @Override
            protected LiveCourseEntity doInBackground(Void... params) {
                // Returns null for a null response (network error or timeout) or any exception;
                // both set failed, so a refresh or load-more does not take them as "no more data".
                if (!isCancelled()) {
                    try {
                        String json = HttpHelper.doCookiePost(liveCourseDetailActivity, liveCourseDetailActivity.url, this.params);
                        AppLog.d("Live", "json=" + json);
                        if (json != null) {
                            return JsonParse.getLiveCourseList(json);
                        }
                        failed = true;
                    } catch (Exception e) {
                        failed = true;
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(LiveCourseEntity result) {
                super.onPostExecute(result);
                // A failed refresh or load-more only stops its spinner and the loading dialog and
                // keeps the current list; a failed initial load falls through with a null result
                // and ends up on the no-data view.
                if (failed && (isLoadMore || isRefresh)) {
                    if (isLoadMore) {
                        live_list.onLoadMoreComplete();
                    } else {
                        live_list.onRefreshComplete();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    if (!DialogUtils.isDissMissLoading()) {
                        DialogUtils.dismissLoading();
                    }
                    return;
                }
                if (isLoadMore) {
                    //  加载更多
                    if (result != null && result.getLiveCourses() != null && result.getLiveCourses().size() > 0) {
                        datas.addAll(result.getLiveCourses());
                        // A page shorter than limit is the last one, so load-more stops and
                        // recommendations go under the list.
                        if (result.getLiveCourses().size() < limit) {
                            live_list.removeFooter();
                            AddRecommend(1);
                        }
                        liveCourseAdapter.notifyDataSetChanged();
                        live_list.onLoadMoreComplete();
                    } else {
                        live_list.removeFooter();
                        live_list.onLoadMoreComplete();
                        ToastUtils.makeText(liveCourseDetailActivity, "加载完成", 0);
                        AddRecommend(1);
                    }
                    if (!DialogUtils.isDissMissLoading()) {
                        DialogUtils.dismissLoading();
                    }
                } else if (isRefresh) {
                    //  下拉刷新
                    if (datas != null && datas.size() > 0) {
                        // The list is emptied before the new first page is added, so an empty
                        // refresh result leaves it empty and shows the no-data view.
                        datas.clear();
                    }
                    if (result != null && result.getLiveCourses() != null && result.getLiveCourses().size() > 0) {
                        datas.addAll(result.getLiveCourses());
                    }
                    // Refresh reuses the adapter when one already exists; otherwise it creates one
                    // over the same datas list, so later changes to datas reach the list through
                    // notifyDataSetChanged.
                    if (alreadyLoaded) {
                        liveCourseAdapter.notifyDataSetChanged();
                    } else {
                        liveCourseAdapter = new LiveCourseAdapter(liveCourseDetailActivity, datas, totalcount);
                        live_list.setAdapter(liveCourseAdapter);
                        alreadyLoaded = true;
                    }
                    live_list.onRefreshComplete();

                    // A null result or a short page turns auto load-more off; for example, a
                    // refresh returning 7 courses (fewer than 12) removes the footer and adds
                    // recommendations.
                    if (result == null || (result != null && result.getLiveCourses() != null
                            && result.getLiveCourses().size() < limit)) {
                        live_list.setAutoLoadMore(false);
                        live_list.removeFooter();
                        live_list.onLoadMoreComplete();
                        AddRecommend(1);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    showOrHideView();
                    liveCourseDetailActivity.view_load.setVisibility(View.GONE);
                    if (!DialogUtils.isDissMissLoading()) {
                        DialogUtils.dismissLoading();
                    }
                } else {
                    //  初始化view
                    if (result != null && result.getLiveCourses() != null && result.getLiveCourses().size() > 0) {
                        datas.addAll(result.getLiveCourses());
                    }
                    // Recommendations go under a first page holding 1 to 11 courses; an empty
                    // first page gets them beside the no-data view through showOrHideView instead.
                    if (datas.size() < limit && datas.size() > 0) {
                        AddRecommend(1);
                    }
                    if (liveCourseAdapter == null) {
                        // The first adapter is built with the application context, while a refresh
                        // that finds no adapter builds it with the activity.
                        liveCourseAdapter = new LiveCourseAdapter(appContext, datas, totalcount);
                        live_list.setAdapter(liveCourseAdapter);
                    } else {
                        liveCourseAdapter.notifyDataSetChanged();
                    }
                    alreadyLoaded = true;
                    if (result == null || (result != null && result.getLiveCourses() != null
                            && result.getLiveCourses().size() < limit)) {
                        live_list.setAutoLoadMore(false);
                        live_list.removeFooter();
                        live_list.onLoadMoreComplete();
                    }

                    showOrHideView();
                    // For type 1, an unfinished result sends message 1000 to the activity's
                    // handler and leaves the loader showing; otherwise the loader is hidden and
                    // 1001 is sent. Types 2 and 3 only close the loading dialog, and type 2 also
                    // hides the loader.
                    switch (type) {
                        case 1:
                            if (result != null && result.isUnfinish()) {
                                liveCourseDetailActivity.handler.sendEmptyMessage(1000);
                            } else {
                                DialogUtils.dismissLoading();
                                liveCourseDetailActivity.view_load.setVisibility(View.GONE);
                                liveCourseDetailActivity.handler.sendEmptyMessage(1001);
                            }
                            break;
                        case 2:
                            DialogUtils.dismissLoading();
                            liveCourseDetailActivity.view_load.setVisibility(View.GONE);
                            break;
                        case 3:
                            DialogUtils.dismissLoading();
                            break;
                    }
                }
            }
        }.execute();
    }

    /**
     * Chooses between the list and the no-data view from the size of datas alone, and the no-data
     * branch also asks for the recommendation grid (type 2).
     */
    private void showOrHideView() {
        if (datas != null && datas.size() > 0) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            live_list.setVisibility(View.VISIBLE);
            lne_no_network.setVisibility(View.GONE);
            rel_no_data.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
            lne_no_network.setVisibility(View.GONE);
            rel_no_data.setVisibility(View.VISIBLE);
            no_date_rela.setVisibility(View.INVISIBLE);
            lin_comment.setVisibility(View.INVISIBLE);
            AddRecommend(2);
        }
    }

    /**
     * type 1 adds recommendations as a footer of the course list, and type 2 fills the grid under
     * the no-data view. When the static isRecommentAdd is false or a net school id is set, the
     * recommendation area is hidden and the no-data view fills the screen.
     */
    private void AddRecommend(int type) {
        if (LiveCoursesActivity.isRecommentAdd && UrlHelper.netSchoolId == 0) {
            // The adapter is created once with mcomment as it stands on the first call, so
            // setRecomment should come before any load.
            if (adapter == null)
                adapter = new RecommendAdapter(context, mcomment);
            if (mcomment != null) {
                // The footer is inflated only on the first type 1 call that has a non-empty
                // recommendation count; later type 1 calls do nothing.
                if (isFirstAddRecommnet && type == 1 && mcomment.getCourseRecommendDtoCount() > 0) {
                    footview = View.inflate(context, R.layout.comment_fragment, null);
                    GridView gridview = (GridView) footview.findViewById(R.id.comment_fragment_gridview);
                    gridview.setAdapter(adapter);
                    gridview.setOnItemClickListener(this);
                    live_list.addFooterView(footview);
                    isFirstAddRecommnet = false;
                } else {
                    if (type == 2) {
                        int height = 0;
                        if (mcomment.getCourseRecommendDtoCount() != 0 && mcomment != null) {
                            if (mcomment.getCourseRecommends().size() > 0) {
                                if (context != null) {
                                    comment_gridview.setAdapter(adapter);
                                    comment_gridview.setOnItemClickListener(this);
                                    // Measuring with unspecified specs gives the grid's natural
                                    // height before layout, which the height below needs.
                                    lin_comment.measure(0, 0);
                                    int lin_height = lin_comment.getMeasuredHeight();
                                    int height1 = context.getWindowManager().getDefaultDisplay().getHeight();
                                    // The no-data area gets the screen height minus the grid and
                                    // the dp210 dimension; for example, a 1920 px screen, a 600 px
                                    // grid and a dimension of 630 px leave 690 px.
                                    height = height1 - lin_height - context.getResources().getDimensionPixelSize(R.dimen.dp210);
                                    Log.e("LiveCourseFragment", "AddRecommend: " + height);
                                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                                    no_date_rela.setLayoutParams(linearParams);
                                    lin_comment.setVisibility(View.VISIBLE);
                                    no_date_rela.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            lin_comment.setVisibility(View.GONE);
                            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            no_date_rela.setLayoutParams(linearParams);
                            no_date_rela.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
        } else {
            lin_comment.setVisibility(View.GONE);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            no_date_rela.setLayoutParams(linearParams);
            no_date_rela.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置列表的加载更多监听
     */
    private final SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            //  判断网络
            if (!UIUtils.isNetworkAvailable()) {
                // Offline load-more only stops the footer spinner and toasts, so start and datas
                // stay as they were.
                live_list.onLoadMoreComplete();
                ToastUtils.makeText(liveCourseDetailActivity, getResources().getString(R.string.network_not_connected), 0);
            } else {
                live_list.setOnLoadListener(mOnLoad);
                // The next page starts right after the courses already held, so items appended by
                // earlier pages are not requested again.
                start = datas.size();
                //  加载更多
                loadData(true, false);
            }
        }
    };
    /**
     * 下拉刷新事件
     */
    private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            //  判断网络
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(liveCourseDetailActivity, getResources().getString(R.string.network_not_connected), 0);
                swipeRefreshLayout.setRefreshing(false);
            } else {
                DialogUtils.loading(liveCourseDetailActivity);
                // Refresh asks again from offset 0 and turns auto load-more back on, since a
                // previous short page may have turned it off.
                start = 0;
                live_list.setAutoLoadMore(true);
                //  下拉刷新
                loadData(false, true);
            }
        }
    };

    private void initListener() {
        //  加载更多
        live_list.setAutoLoadMore(true);
        //  刷新
        swipeRefreshLayout.setOnRefreshListener(onRefresh);
        live_list.setOnLoadListener(mOnLoad);
        //  条目点击事件
        live_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //  判断网络
                if (UIUtils.isNetworkAvailable()) {
                    Intent intent = new Intent(liveCourseDetailActivity, CourseDetailActivity.class);
                    // Row positions are one ahead of datas, so position 1 opens datas.get(0).
                    intent.putExtra("course_id", datas.get(position - 1).getId());
                    intent.putExtra("isLive", true);
                    startActivity(intent);
                } else {
                    ToastUtils.makeText(liveCourseDetailActivity, getResources().getString(R.string.network_not_connected), 0);
                }
            }
        });
    }

    public void setActivity(LiveCoursesActivity liveCourseDetailActivity) {
        this.liveCourseDetailActivity = liveCourseDetailActivity;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRecomment(CourseRecommendEntity comment) {
        mcomment = comment;
    }

    /**
     * Starts the first load for types other than 1, which onAttach does not load. alreadyLoaded is
     * set at once, so a second call before the result arrives does not start another request.
     */
    public void LoadData() {
        if (type != 1 && !alreadyLoaded) {
            if (UIUtils.isNetworkAvailable()) {
                // Shows the loading dialog only if one is not already open, to avoid stacking
                // dialogs.
                if (DialogUtils.isDissMissLoading()) {
                    DialogUtils.loading(liveCourseDetailActivity);
                }
                loadData(false, false);
                alreadyLoaded = true;
            } else {
                // Offline, the list and loader are hidden in favour of the no-network view, and
                // alreadyLoaded stays false so a later call can try again.
                live_list.setVisibility(View.GONE);
                liveCourseDetailActivity.view_load.setVisibility(View.GONE);
                lne_no_network.setVisibility(View.VISIBLE);
                rel_no_data.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (UIUtils.isNetworkAvailable()) {
            CourseRecommendEntity.CourseRecommend listBean = mcomment.getCourseList().get(position);
            if (listBean != null) {
                Intent intent = new Intent(context, CourseDetailActivity.class);
                intent.putExtra("course_id", String.valueOf(listBean.getId()));
                if (listBean.getSource() != null) {
                    // The source extra is only added when the recommendation carries a source; its
                    // value is fixed and does not come from listBean.
                    intent.putExtra("source", "accountmodelwangxiaoapp");
                }
                intent.putExtra("goods_source", "recommend");
                // The detail screen is opened with theme id 0 and flagged as a recommendation,
                // along with the item's recommend type and uuid.
                intent.putExtra("themeId", 0L);
                intent.putExtra("IsRecommend", true);
                intent.putExtra("recommendType", listBean.getRecommendType());
                intent.putExtra("uuid", listBean.getUuid());
                startActivity(intent);
            }
        } else {
            ToastUtils.makeText(context.getApplicationContext(), "网络异常，请检查网络设置", 0);
            return;
        }
    }
}
