/*
 * Shows the user's on-demand courses as a paged list with pull-to-refresh and load-more, twelve
 * items per page. requestData first copies the filter choices from the host activity's menu map
 * into fields, then starts a CourseDemandTask. The task's onPreExecute turns those fields into
 * request parameters, doInBackground posts them and loads recommendation data once, and
 * onPostExecute merges the page into demandInfoList or switches to the empty or error view. Once
 * the list is exhausted or empty, recommended courses are added as a list footer or shown beside
 * the no-data view. A broadcast receiver, live from view creation to view destruction, updates one
 * course's evaluation status in place.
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

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.adapter.DemandCourseAdapter;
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
 * 	点播课
 *
 */

public class CourseDemandFragment extends BaseMyCourseFragment implements SwipeRefreshLayout.OnRefreshListener,
		PullRefreshLayout.OnLoadMoreListener, DemandCourseAdapter.OnItemClickListener, View.OnClickListener{

    /**
     * Action of the broadcast that evaluateReceiver listens for; senders use this static value to
     * reach the fragment.
     */
    public static String updateEvaluateStatus = "action.refresh.evaluate.status";
    /**
     * Set once the recommendation footer is attached to the list adapter, so AddRecommendResult(0)
     * attaches it at most once; this class never resets it.
     */
    private boolean ReCommentIsAdd=false;

    private RecyclerView mRecyclerView;

	/**
	 * Backing list handed to DemandCourseAdapter. A refresh clears it, a page load appends to it,
	 * and the receiver searches it by course id.
	 */
	private ArrayList<MyCourse_DemandInfo.demandInfo> demandInfoList = new ArrayList<MyCourse_DemandInfo.demandInfo>();

	private DemandCourseAdapter demandCourseAdapter;
	/**
	 * Latest request; requestData replaces it and onStop cancels it while running.
	 */
	private CourseDemandTask demandTask;

	/**
	 * Offset of the last requested page. requestData sets it; a failed or stopped page load steps
	 * it back by limit.
	 */
	private int start = 0;
	private int limit = 12;
	private AppContext appContext;

	/**
	 * Filter values sent with every request. Each stays "all" (or "lastStudy" for orderBy) until
	 * getMenuInfo overwrites it from the menu choice.
	 */
	private String searchWord;
	private String orderBy = "lastStudy";
	private String authorityType = "all";
	private String courseType = "all";
	private String isCompleted = "all";
	private String isExpired = "all";
	private String isFree = "all";

	private LinearLayout noNet;
	private LinearLayout noData;
	private TextView txt_no_data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_mycourse, container, false);
		appContext = (AppContext) getActivity().getApplication();

		WindowManager wm = this.getActivity().getWindowManager();
		// Full display height, used later to size the no-data area when recommendations sit below
		// it.
		height = wm.getDefaultDisplay().getHeight();

		initView(view);
		return view;
	}

	/**
	 * Binds the views, starts the first load when online and otherwise shows a tappable no-network
	 * view, then registers the evaluation receiver in either case.
	 */
	private void initView(View view) {
		mRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.myCourse_refreshLayout);
		mRefreshLayout.setColorSchemeResources(R.color.veldelin_blue);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setOnLoadListener(this);

		mRecyclerView = (RecyclerView)view.findViewById(R.id.myCourse_recyclerView);

		noNet = (LinearLayout) view.findViewById(R.id.lne_no_network);
		noData = (LinearLayout) view.findViewById(R.id.rel_no_data);
		txt_no_data = (TextView) view.findViewById(R.id.txt_no_data);
        initRecommendUI(view);

		if(UIUtils.isNetworkAvailable()){
			mRefreshLayout.setVisibility(View.VISIBLE);
			mRefreshLayout.setRefreshing(true);
			noNet.setVisibility(View.GONE);
			// First load is a refresh from offset 0 with "general_way", so an empty result shows
			// the general no-course text.
			requestData(true, 0,"general_way");
		}else{
			mRefreshLayout.setVisibility(View.GONE);
			noNet.setVisibility(View.VISIBLE);
			noNet.setOnClickListener(this);
		}
        //注册广播接收评价状态改变
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(updateEvaluateStatus);
        // Registered here and removed in onDestroyView, which ties the receiver's life to the
        // view's.
        getActivity().registerReceiver(evaluateReceiver,intentFilter);
	}

	@Override
	public void requestData(boolean isRefresh, int start, String requestType) {
		// The host must be a MyCourseActivity. If the cast throws, no request is made and the list
		// is replaced by a fixed error text with no retry.
		try {
			if(context==null){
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
		// Filters must be current before the task is built, because onPreExecute copies these
		// fields into the parameters.
		getMenuInfo();
		// A refresh cancels an earlier task so its late result cannot be applied to the new list.
		if(isRefresh && demandTask!=null && demandTask.getStatus()!=AsyncTask.Status.FINISHED){
			demandTask.cancel(true);
			if(!demandTask.isRefresh){
				mRefreshLayout.setLoading(false);
			}
		}
		// Stored on the fragment because the task reads context.start when it builds its
		// parameters.
		this.start = start;
		demandTask = new CourseDemandTask(this, isRefresh, requestType);
		// Each call gets a new cached pool, so a new request does not queue behind an earlier
		// one; a refresh cancels the earlier one above.
		demandTask.executeOnExecutor(Executors.newCachedThreadPool());
	}
    /**
     * Recommendation data, loaded by the first task that finds it null and then kept for later
     * tasks. When netSchoolId is positive, an entity is created without any loading.
     */
    private CourseRecommendEntity commendDate;


	/**
	 * Static task holding the fragment through context and using its fields directly. onStop
	 * clears context, and onPostExecute then does nothing.
	 */
	public static class CourseDemandTask extends AsyncTask<Void, Void, MyCourse_DemandInfo>{
		private WeakReference<CourseDemandFragment> mOuter;
		private CourseDemandFragment context;
		private boolean isRefresh;
		private String requestType;
		/**
		 * Filled on the main thread in onPreExecute and read on the worker thread in
		 * doInBackground.
		 */
		private HashMap<String, String> params = new HashMap<String, String>();

		CourseDemandTask(CourseDemandFragment fragment,boolean isRefresh,String requestType) {
			mOuter =new WeakReference<CourseDemandFragment>(fragment);
			context = mOuter.get();
			this.isRefresh = isRefresh;
			this.requestType = requestType;
		}
		@Override
		protected void onPreExecute() {
			// If the fragment or its list view is gone, the task cancels itself before any request
			// is sent.
			if(context!=null && context.mRecyclerView!=null){

				if(isRefresh){
                    // While an empty or no-network view was showing, the adapter is detached.
                    // onPostExecute reattaches it when items arrive.
                    if(context.mRecyclerView.getAdapter()!=null
                            && (context.noData.getVisibility()==View.VISIBLE
                            || context.noNet.getVisibility()==View.VISIBLE)){
                        context.mRecyclerView.setAdapter(null);
                    }
					context.noNet.setVisibility(View.GONE);
					context.noData.setVisibility(View.GONE);

					context.mRefreshLayout.setVisibility(View.VISIBLE);
					context.mRefreshLayout.setRefreshing(true);

					context.context.courseMenuView.setClickCancel(true);
				}

				if (!TextUtils.isEmpty(context.searchWord)) {
					// The search word is URL-encoded with Uri.encode and is sent only when it is
					// non-empty.
					params.put("searchWord", Uri.encode(context.searchWord));
				}
				params.put("start", "" + context.start);
				params.put("limit", "" + context.limit);
				params.put("orderBy", context.orderBy);
				params.put("authorityType", context.authorityType);
				params.put("courseType", context.courseType);
				params.put("isCompleted", context.isCompleted);
				params.put("isExpired", context.isExpired);
				params.put("isFree", context.isFree);
			}else{
				cancel(true);
			}
		}
		@Override
		protected MyCourse_DemandInfo doInBackground(Void... params) {
			try {
			    String json = HttpHelper.doCookiePost(context.appContext, UrlHelper.getClickCourseList,this.params);
			    // The recommendation fetch runs on the same worker thread, only while commendDate
			    // is still null.
			    if (context.commendDate==null)
                {
                    if(UrlHelper.netSchoolId> 0){
                        context.commendDate = new CourseRecommendEntity();
                    }else{
                        context.commendDate = AppContext.application.getCourseRecommend(0, 4, "", "accountmodelwangxiaoapp", SpUtils.getInstance(context.appContext).get("netschoolId",""));
                    }
                }
                // Checked after both network calls, so a task cancelled by a newer refresh returns
                // nothing to apply.
                if(isCancelled()){return null;}
                if (!TextUtils.isEmpty(json)) {
					return JsonParse.parseMyCourse_DemandInfo(json);
				}
			} catch (Exception e) {
			}

			return new MyCourse_DemandInfo();
		}
		@Override
		protected void onPostExecute(MyCourse_DemandInfo demandInfo) {
			if (context==null) {
				return ;
			}
			context.mRefreshLayout.setRefreshing(false);
			context.context.courseMenuView.setClickCancel(false);
			if (demandInfo!=null) {
				if (demandInfo.isSuccess()) {
					if (demandInfo.getDemandInfoList().size() > 0) {
						if (isRefresh) {
							context.demandInfoList.clear();
						}
						context.demandInfoList.addAll(demandInfo.getDemandInfoList());
						// The adapter and layout manager are created on the first non-empty result
						// only, and mRefreshLayout.init gets the list so load-more can work.
						if(context.demandCourseAdapter == null){
							context.demandCourseAdapter = new DemandCourseAdapter(context.appContext, context.demandInfoList);
							RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context.appContext);
							context.mRecyclerView.setLayoutManager(layoutManager);
							context.mRecyclerView.setAdapter(context.demandCourseAdapter);
							context.demandCourseAdapter.setOnItemClickListener(context);
							context.mRefreshLayout.init(context.mRecyclerView, (LinearLayoutManager) layoutManager,context. demandCourseAdapter);
						}else if(context.mRecyclerView.getAdapter()==null){
							context.mRecyclerView.setAdapter(context.demandCourseAdapter);
						}
						// The end is reached when the server total equals the items held. For
						// example, with a total of 30, pages of 12, 12 and 6 reach 30 on the third
						// load, which hides the footer and appends recommendations.
						if (demandInfo.getTotalCount()==context.demandInfoList.size()) {
							context.demandCourseAdapter.showFooter(false);
							/**
							 * 推荐列表只有当没有更多数据的时候才显示
							 */
                            if (context.commendDate!=null && context.commendDate.isSuccess())
                            {
                                context.AddRecommendResult(0);
                            }
						}else{
							context.demandCourseAdapter.showFooter(true);
						}
						context.demandCourseAdapter.notifyDataSetChanged();
						// Only page loads end the loading state here; the refresh spinner was
						// already stopped above.
						if(!isRefresh){
							context.mRefreshLayout.setLoading(false);
						}
					}else{
						context.getNoDataLayout(isRefresh, requestType, false);
					}
				}else{
					// Any server message gets the network-error prefix; a blank one falls back to
					// a retry prompt.
					String message=demandInfo.getMessage();
					if(!TextUtils.isEmpty(message)){
						message="网络异常，"+message;
					}else{
						message="网络异常，请点击重试";
					}
					context.getNoDataLayout(isRefresh, message, true);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lne_no_network:
		case R.id.rel_no_data:
			if(!UIUtils.isNetworkAvailable()){
				ToastUtils.makeText(appContext, "网络异常，请检查网络设置", 0);
				mRefreshLayout.setRefreshing(false);
				break;
			}
			requestData(true, 0,"general_way");
			break;
		default:
			break;
		}
	}

	/**
	 * On refresh, hides the list and shows the no-data view. Its text is chosen by requestType,
	 * and any other string is shown as the text itself, which is how error messages arrive.
	 * isClick makes the view a retry button.
	 */
	private void getNoDataLayout(boolean isRefresh,String requestType,boolean isClick){
		if (isRefresh) {
			mRefreshLayout.setVisibility(View.GONE);
			switch (requestType) {
			case "general_way":
				txt_no_data.setText("没有点播课程，看看其他类型课程吧。");
				break;
			case "menu_way":
				txt_no_data.setText("没有符合条件的课程~");
				break;
			default:
				txt_no_data.setText(requestType);
				break;
			}
            // When recommendations loaded, they are laid out under the no-data view; otherwise the
            // empty view fills the area alone.
            if(commendDate!=null && commendDate.isSuccess()){//有推荐数据
                AddRecommendResult(1);
            }else{
                lin_comment.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
			if (isClick) {
				noData.setOnClickListener(this);
			}else{
				noData.setOnClickListener(null);
			}
		}else{
			// A failed page load keeps the items already shown, ends the loading state and steps
			// the offset back so the same page is requested again; an empty page hides the footer.
			if(isClick){
				ToastUtils.makeText(appContext, "网络异常，请重新尝试", 0);
			}else{
				demandCourseAdapter.showFooter(false);
			}
			start -= limit;
			mRefreshLayout.setLoading(false);
			demandCourseAdapter.notifyItemRemoved(demandCourseAdapter.getItemCount());
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		if (UIUtils.isNetworkAvailable()) {
			Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
			intent.putExtra("course_id", "" + demandInfoList.get(position).getCourseId());
			if(demandInfoList.get(position).getCourseSnapshotInfoId()>0){
				intent.putExtra("snapshot_id", "" + demandInfoList.get(position).getCourseSnapshotInfoId());
			}
			startActivity(intent);
		}else{
			ToastUtils.makeText(appContext, "网络异常，请检查网络设置", 0);
		}
	}

	@Override
	public void onRefresh() {
		if(UIUtils.isNetworkAvailable()){
			requestData(true, 0,"general_way");
		}else{
			ToastUtils.makeText(appContext, "网络异常，请检查网络设置", 0);
			mRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onLoad() {
		if(UIUtils.isNetworkAvailable()){
			// Next page offset is start plus limit, giving offsets 0, 12, 24.
			requestData(false, start+limit,"general_way");
		}else{
			ToastUtils.makeText(appContext, "网络异常，请检查网络设置", 0);
			mRefreshLayout.setLoading(false);
			// Offline page loads end the loading state without changing start.
			demandCourseAdapter.notifyItemRemoved(demandCourseAdapter.getItemCount());
		}
	}

	/**
	 * Reads entry 0 of the host's courseMenuInfoMap and maps each menu position to the server's
	 * filter value. For example, sourcePosition 3 gives authorityType "orgOpen". A position
	 * outside the listed cases, such as pricePosition 0, leaves the earlier value unchanged.
	 */
	private void getMenuInfo(){
		CourseMenuInfo menuInfo = null;
		if(context.courseMenuInfoMap!=null){
			menuInfo = context.courseMenuInfoMap.get(0);
		}

		if(menuInfo!=null){
			searchWord = menuInfo.searchWord;
			switch (menuInfo.sortPosition) {
			case 0:
				orderBy = "lastStudy";
				break;
			case 1:
				orderBy = "lastAuthority";
				break;
			default:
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
			default:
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
			default:
				break;
			}
			switch (menuInfo.progressPosition) {
			case 1:
				isCompleted = "all";
				break;
			case 2:
				isCompleted = "unCompleted";
				break;
			case 3:
				isCompleted = "completed";
				break;
			default:
				break;
			}
			switch (menuInfo.sourcePosition) {
			case 1:
				authorityType = "all";
				break;
			case 2:
				authorityType = "buy";
				break;
			case 3:
				authorityType = "orgOpen";
				break;
			case 4:
				authorityType = "free";
				break;
			case 5:
				authorityType = "courseCard";
				break;
			case 6:
				authorityType = "auditionCard";
				break;
			case 7:
				authorityType = "missedCourseCard";
				break;
			default:
				break;
			}
			switch (menuInfo.typePosition) {
			case 1:
				courseType = "all";
				break;
			case 2:
				courseType = "course";
				break;
			case 3:
				courseType = "presell_package";
				break;
			case 4:
				courseType = "package";
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(demandTask!=null && demandTask.getStatus() == AsyncTask.Status.RUNNING){
			demandTask.cancel(true);
			// A cancelled task skips onPostExecute, so its loading state is ended here.
			mRefreshLayout.setRefreshing(false);
			if(!demandTask.isRefresh){
				mRefreshLayout.setLoading(false);
				start -= limit;
			}
			// Ends the click state set when the refresh began, since onPostExecute will not run to
			// clear it.
			context.courseMenuView.setClickCancel(false);
			demandTask.context = null;
			demandTask = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        try {
            // The receiver is registered when the view is created and removed with it, so the
            // evaluation broadcast still arrives while the host is stopped behind the evaluate
            // screen; unregistering one that is not registered throws IllegalArgumentException,
            // which is caught here.
            getActivity().unregisterReceiver(evaluateReceiver);
        }catch (Exception e){

        }

	}

    /**
     * no_date_relatl is the empty-message area resized by AddRecommendResult(1), lin_comment holds
     * the recommendation grid, and gridView is that grid in the no-data layout.
     */
    private RelativeLayout no_date_relatl;
    private LinearLayout lin_comment;
    private NoScrollGridview gridView;
    private RecommendAdapter adapter;

    /**
     * Grid taps index commendDate's course list by position, so the grid's adapter must come from
     * the same commendDate. The tap opens course detail with recommendation extras, and the source
     * extra is added only when the item has a source.
     */
    private void initRecommendUI(View view) {
        no_date_relatl = (RelativeLayout) view.findViewById(R.id.rel_no_data_rela);
        lin_comment = (LinearLayout) view.findViewById(R.id.comment_fragment);
        gridView = (NoScrollGridview) view.findViewById(R.id.comment_fragment_gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseRecommendEntity.CourseRecommend listBean = commendDate.getCourseList().get(position);
                if (UIUtils.isNetworkAvailable()) {
                    if (listBean != null) {
                        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                        intent.putExtra("course_id", String.valueOf(listBean.getId()));
                        if (listBean.getSource() != null) {
                            intent.putExtra("source", "accountmodelwangxiaoapp");
                        }
                        intent.putExtra("goods_source", "recommend");
                        intent.putExtra("themeId", 0L);
                        intent.putExtra("IsRecommend",true);
                        intent.putExtra("recommendType",listBean.getRecommendType());
                        intent.putExtra("uuid",listBean.getUuid());
                        startActivity(intent);
                    }
                } else {
                    ToastUtils.makeText(appContext, "网络异常，请检查网络设置", 0);
                }
            }
        });
    }
    /**
     * Mode 0 attaches a recommendation grid as the list footer, once and only when at least one
     * recommendation exists. Mode 1 fills the no-data layout's grid and resizes the empty area to
     * fit above it.
     */
    private void AddRecommendResult(int i) {
        // Built once from the commendDate of that moment and shared by the footer grid and the
        // no-data grid.
        if(adapter==null){
            adapter = new RecommendAdapter(appContext, commendDate);
        }
        if (i == 0 && commendDate.getCourseRecommendDtoCount()>0 && !ReCommentIsAdd) {
                View footview = View.inflate(appContext, R.layout.comment_fragment, null);
                GridView gridview1 = (GridView) footview.findViewById(R.id.comment_fragment_gridview);
                gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        CourseRecommendEntity.CourseRecommend listBean = commendDate.getCourseList().get(position);
                        if (UIUtils.isNetworkAvailable()) {
                            if (listBean != null) {
                                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                                intent.putExtra("course_id", String.valueOf(listBean.getId()));
                                if (listBean.getSource() != null) {
                                    intent.putExtra("source", "accountmodelwangxiaoapp");
                                }
                                intent.putExtra("goods_source", "recommend");
                                intent.putExtra("themeId", 0L);
                                intent.putExtra("IsRecommend",true);
                                intent.putExtra("recommendType",listBean.getRecommendType());
                                intent.putExtra("uuid",listBean.getUuid());
                                startActivity(intent);
                            }
                        } else {
                            ToastUtils.makeText(appContext, "网络异常，请检查网络设置", 0);
                        }
                    }
                });
                gridview1.setAdapter(adapter);
                demandCourseAdapter.setRecommendView(footview);
                ReCommentIsAdd = true;
            }else if (i == 1) {
                if (commendDate.getCourseRecommendDtoCount()>0) {
                    gridView.setAdapter(adapter);
                    // Measuring with unspecified specs gives the grid's content height before
                    // layout. With a 1920 px display, a 600 px grid and 630 px for dp210, the
                    // empty area gets 690 px.
                    lin_comment.measure(0,0);
                    int lin_height = lin_comment.getMeasuredHeight();
                    int no_date_height = height-lin_height-getResources().getDimensionPixelSize(R.dimen.dp210);
                    LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,no_date_height);
                    no_date_relatl.setLayoutParams(params);
                }else{
                    lin_comment.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                    no_date_relatl.setLayoutParams(params);
                }

               noData.setVisibility(View.VISIBLE);
            }

    }

    /**
     * Reads the evaluationStatus and courseId int extras, each defaulting to -1. It updates every
     * list item with that course id and redraws only those rows.
     */
    private BroadcastReceiver evaluateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                int evaluationStatus = intent.getExtras().getInt("evaluationStatus", -1);
                int courseId = intent.getExtras().getInt("courseId", -1);
                for (int i = 0;i < demandInfoList.size(); i++){
                    if (demandInfoList.get(i).getCourseId() == courseId){
                        demandInfoList.get(i).setEvaluationStatus(evaluationStatus);
                        demandCourseAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    };
}
