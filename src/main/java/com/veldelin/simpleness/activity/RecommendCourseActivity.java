/*
 * Lists courses for one recommendation kind chosen by the launching intent, reusing the
 * search-result layout with its search bar and sort menu hidden. onCreate turns the intent's
 * recommendType into a sort field, a direction and a default title, then makes the first request.
 * loadSearchData fetches one page with an AsyncTask and routes the reply by its flags:
 * parseSearchData for the first page, parseSearchPullData for a refresh that replaces the list, or
 * parseSearchMoreData for a load-more that appends. The first parse builds the adapter and
 * installs the refresh, load-more and click listeners, which then call loadSearchData again with
 * start taken from the list.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.SearchResultAdapter;
import com.veldelin.simpleness.entity.SearchResultDetail;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.google.gson.Gson;
import com.im.utils.SpUtils;

import java.util.ArrayList;

/**
 * 按推荐类型显示课程列表
 */
public class RecommendCourseActivity extends BaseActivity {
	protected static final String TAG = "SearchResultActivity";
	private RelativeLayout no_data_layout;
	/**
	 * Null until the first reply is parsed; after that it is the list the adapter shows and the
	 * source of load-more offsets.
	 */
	private ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> resultDetailList;
	private SingleLayoutListView search_result_list;
	private String searchResultUrl;
	private SearchResultAdapter resultAdapter;
	private RelativeLayout rel_search;
	private String search_key = "";
	private TextView back;
	/**
	 * Offset of the next request; load-more sets it to the number of items already held, and
	 * refresh resets it to 0.
	 */
	private int start = 0;
	private final int limit = 10;
	private String categoryId = "";
	/**
	 * Sort field and direction are sent with every request and are fixed once by onCreate from
	 * recommendType.
	 */
	private String sortType = "";
	private String dir = "asc";
	private LinearLayout lne_sort_menu;
	private TextView txt_title;
	/**
	 * Stored school id, or null when none is stored.
	 */
	private String orgId;
	private String courseType="course";
	private int recommendType=1;
	private String showTitle="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_search_reasult);
		final Intent intent = getIntent();
		orgId = getSchoolId();
		initView();
		// The defaults stand when no extras are given: course type "course", recommendType 1 and
		// no explicit title.
		if(intent.getExtras()!=null){
			courseType = intent.getExtras().getString("courseType", "course");
			recommendType = intent.getExtras().getInt("recommendType", 1);
			showTitle = intent.getExtras().getString("showTitle", "");
		}
		// A non-empty showTitle wins; the branches below set a default title only when it is
		// empty.
		if(!TextUtils.isEmpty(showTitle)){
			txt_title.setText(showTitle);
		}
		// Types 1 and 6 sort by "play" descending, 2 and 7 send an empty sort field ascending, and
		// 3 and 8 sort by "time" ascending. Any other value keeps the empty sort field, "asc" and
		// no title.
		if(1 == recommendType){//【热门课程】
			if(TextUtils.isEmpty(showTitle)){
				txt_title.setText("热门课程");
			}
			sortType = "play";
			dir = "desc";
		}else if(2 == recommendType){//【推荐课程】
			sortType = "";
			dir = "asc";
			if(TextUtils.isEmpty(showTitle)){
				txt_title.setText("推荐课程");
			}
		}else if(3 == recommendType){//【最新课程】
			sortType = "time";
			dir = "asc";
			if(TextUtils.isEmpty(showTitle)){
				txt_title.setText("最新课程");
			}
		}else if(6 == recommendType){//【热门报班】
			sortType = "play";
			dir = "desc";
			if(TextUtils.isEmpty(showTitle)){
				txt_title.setText("热门报班");
			}
		}else if(7 == recommendType){//【推荐报班】
			sortType = "";
			dir = "asc";
			if(TextUtils.isEmpty(showTitle)){
				txt_title.setText("推荐报班");
			}
		}else if(8 == recommendType){//【最新报班】
			sortType = "time";
			dir = "asc";
			if(TextUtils.isEmpty(showTitle)){
				txt_title.setText("最新报班");
			}
		}
		
		// Both flags are false, so the reply goes to parseSearchData, which builds the list view.
		loadSearchData(false, search_key, categoryId, orgId, start, limit,
				sortType, courseType, dir,
				false, false);
	}

	private String getSchoolId() {
		String netschoolId = SpUtils.getInstance(this).get("netschoolId", "");
		// An empty stored id becomes null, so orgId is null rather than an empty string.
		if (TextUtils.isEmpty(netschoolId)) {
			netschoolId = null;
		}
		return netschoolId;
	}

	/**
	 * 
	 * @param categoryId
	 *            分类id
	 * @param sortType
	 *            排序字段
	 * @param dir
	 *            排序顺序
	 * @param pullrefresh
	 *            判断是否是下拉刷新调用
	 * @param loadMore
	 *            判断是否是上拉加载调用
	 */
	private void loadSearchData(boolean isFree, final String search_key, String categoryId,
			String orgId, int start, int limit, String sortType, String courseType,
			String dir, final boolean pullrefresh,
			final boolean loadMore) {
		// Without a stored school id the call does nothing: no dialog, no request and no parser
		// runs.
		String netschoolId = SpUtils.getInstance(this).get("netschoolId", "");
		if (!TextUtils.isEmpty(netschoolId)) {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(this, getResources().getString(R.string.network_not_connected),
						0);
			} else {
				DialogUtils.loading(this, "加载中");
				// The URL is kept in a field that doInBackground reads, so it carries this call's
				// start, limit and sort values.
				searchResultUrl = UrlHelper.getSearchResultUrl(search_key, categoryId, courseType, sortType,
						dir, orgId, start, limit);
				
				new AsyncTask<Void, Void, String>() {

					protected String doInBackground(Void... params) {
						String result = HttpHelper.doCookieGet(
								RecommendCourseActivity.this, searchResultUrl);
						return result;
					}

					protected void onPostExecute(String result) {
						if (!DialogUtils.isDissMissLoading()) {
							DialogUtils.dismissLoading();
						}
						AppLog.d(TAG, "pullrefresh=" + pullrefresh + "loadMore="
								+ loadMore);
						// loadMore is checked before pullrefresh, so a call with both set is
						// handled as a load-more.
						if (loadMore) {
							parseSearchMoreData(result);

						} else if (pullrefresh) {
							parseSearchPullData(result);

						} else {
							parseSearchData(result);
						}
						super.onPostExecute(result);
					};
				}.execute();
			}
		}
	}

	/**
	 * 获取数据
	 * 
	 * @param result
	 */
	protected void parseSearchData(String result) {
		SearchResultDetail resultDetailData;
		try {
			Gson gson = new Gson();
			resultDetailData = gson.fromJson(result, SearchResultDetail.class);

		} catch (Exception e) {
			e.printStackTrace();
			resultDetailList = new ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail>();
			showOrHideNodata();
			initListView();
			return;
		}
		// A reply that parses to null, or lacks asServiceCategoryDTOs, leaves the list null and
		// installs no adapter or listeners.
		if (resultDetailData != null) {
			if (resultDetailData.asServiceCategoryDTOs != null) {
				resultDetailList = resultDetailData.asServiceCategoryDTOs.list;
				showOrHideNodata();
				initListView();
			}
		}
	}

	private void showOrHideNodata() {
		if (resultDetailList.size() <= 0) {
			no_data_layout.setVisibility(View.VISIBLE);
			search_result_list.setVisibility(View.GONE);
		} else {
			no_data_layout.setVisibility(View.GONE);
			search_result_list.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 下拉解析
	 * 
	 * @param result
	 */
	protected void parseSearchPullData(String result) {
		// The held list is emptied before parsing, so a failed refresh leaves it empty and shows
		// the no-data view.
		resultDetailList.clear();
		SearchResultDetail resultDetailData;
		try {
			Gson gson = new Gson();
			resultDetailData = gson.fromJson(result, SearchResultDetail.class);
		} catch (Exception e) {
			showOrHideNodata();
			resultAdapter.notifyDataSetChanged();
			search_result_list.onRefreshComplete();
			return;
		}
		ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> list = null;
		if (resultDetailData != null) {
			if(resultDetailData.asServiceCategoryDTOs != null){
				list = resultDetailData.asServiceCategoryDTOs.list;
				// The new items are copied into the held list; the parsed list is then cleared,
				// since the adapter reads only resultDetailList.
				resultDetailList.addAll(list);
			}
		}
		if (list != null) {
			list.clear();
		}
		showOrHideNodata();
		resultAdapter.notifyDataSetChanged();
		search_result_list.onRefreshComplete();
		// Fewer than 6 items in total drops the load-more footer.
		if (resultDetailList.size() < 6) {
			search_result_list.removeFooter();
		}
	}

	/**
	 * 上拉加载解析
	 * 
	 * @param result
	 */
	protected void parseSearchMoreData(String result) {
		SearchResultDetail resultDetailData;
		try {
			Gson gson = new Gson();
			resultDetailData = gson.fromJson(result, SearchResultDetail.class);
		} catch (Exception e) {
			search_result_list.onLoadMoreComplete();
			return;
		}
		ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> list = null;
		if (resultDetailData != null) {
			if(resultDetailData.asServiceCategoryDTOs != null){
				list = resultDetailData.asServiceCategoryDTOs.list;
				resultDetailList.addAll(list);
			}
		}
		// An empty page means nothing is left, so the footer is removed and a done toast is shown.
		// No adapter refresh is made, since nothing was added.
		if (list != null && list.size() == 0) {
			search_result_list.removeFooter();
			search_result_list.onLoadMoreComplete();
			ToastUtils.makeText(this, "加载完成", 0);
		} else {
			resultAdapter.notifyDataSetChanged();
			search_result_list.onLoadMoreComplete();
			// The footer check uses the total held, not this page: 4 held plus 1 new is 5, still
			// under 6, so the footer goes.
			if (resultDetailList.size() < 6) {
				search_result_list.removeFooter();
			}
			if (list != null) {
				list.clear();
			}
		}
	}

	/**
	 * 初始化listview
	 */
	private void initListView() {
		// The adapter and listeners are installed only after the first response is parsed, or
		// fails to parse, so refresh and load-more exist only from then on.
		resultAdapter = new SearchResultAdapter(this, resultDetailList);
		search_result_list.setAdapter(resultAdapter);
		search_result_list.setAutoLoadMore(true);
		search_result_list.setOnLoadListener(mOnLoad);
		search_result_list.setOnRefreshListener(mOnRefresh);
		search_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position p maps to item p - 1, so position 1 opens the first course.
				jumpToCourseDetail(resultDetailList.get(position - 1).serviceId);

			}
		});
		if (resultDetailList.size() < 6) {
			search_result_list.removeFooter();
		}
	}

	/**
	 * 上拉加载更多的listener
	 */
	private SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(RecommendCourseActivity.this,
						getResources().getString(R.string.network_not_connected),
						0);
				// When offline, auto load-more is switched off; only a refresh turns it back on.
				search_result_list.setAutoLoadMore(false);

			} else {
				// The offset equals the items already held: with 10 loaded, the next request asks
				// for start 10, limit 10.
				start = resultDetailList.size();
				loadSearchData(false, search_key, categoryId, orgId, start, limit,
						sortType, courseType, dir,
						false, true);
			}

		}
	};
	/**
	 * 下拉刷新的listener
	 */
	private SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(RecommendCourseActivity.this,
						getResources().getString(R.string.network_not_connected),
						0);

			} else {
				// Before the first reply is parsed the list is null, and refresh does nothing.
				if (resultDetailList != null) {
					start = 0;
					// Re-enables load-more and its listener, undoing the switch-off from an
					// offline load-more.
					search_result_list.setAutoLoadMore(true);
					search_result_list.setOnLoadListener(mOnLoad);
					loadSearchData(false, search_key, categoryId, orgId, start, limit,
							sortType, courseType, dir,
							true, false);
				}

			}
		}
	};

	protected void jumpToCourseDetail(String courseid) {
		Intent intent = new Intent(RecommendCourseActivity.this,
				CourseDetailActivity.class);
		intent.putExtra("course_id", courseid);
		startActivity(intent);

	}

	/**
	 * 初始化View
	 */
	private void initView() {
		search_result_list = (SingleLayoutListView) findViewById(R.id.search_result_list);
		back = (TextView) findViewById(R.id.drawable_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		txt_title = (TextView) findViewById(org.xwalk.core.R.id.title);
		no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);
		rel_search = (RelativeLayout) findViewById(R.id.rel_search);
		// The shared layout's search bar and sort menu are hidden, since sorting is fixed by
		// recommendType.
		rel_search.setVisibility(View.GONE);
		lne_sort_menu = (LinearLayout) findViewById(R.id.lne_sort_menu);
		lne_sort_menu.setVisibility(View.GONE);

	}

}
