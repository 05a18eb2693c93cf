/*
 * Shows a paged list of courses or class packages for a keyword or category in one of four sort
 * orders. loadSearchData builds the URL from the start offset, limit, sortType and dir fields,
 * fetches it in an AsyncTask, and routes the text to one of three parsers. The first load builds
 * the adapter and listeners, a pull refresh or sort change replaces the list, and load-more
 * appends to it. Those fields are read when the URL is built, so callers set them before each
 * call. A failed or empty first load shows the no-data layout instead of the list.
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
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.google.gson.Gson;
import com.im.utils.SpUtils;

import java.util.ArrayList;

/**
 * 搜索结果：按关键词或分类列出课程(course)或报班(allpackage)，可按综合、人气、最新、免费排序
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "SearchResultActivity";
	private RelativeLayout no_data_layout;
	/**
	 * Null until the first successful load; changeSort and onRefresh use this to choose between a
	 * first load and a refresh.
	 */
	private ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> resultDetailList;
	private SingleLayoutListView search_result_list;
	private String searchResultUrl;
	private SearchResultAdapter resultAdapter;
	private RelativeLayout rel_search;
	private TextView search_txt;
	private TextView back;
	private TextView txt_title;
	private LinearLayout lne_sort_menu;
	private TextView sort_default, sort_hot, sort_new, sort_free;
	/**
	 * Offset of the first item requested: 0 for the first page, or the number of items already
	 * shown for the next one.
	 */
	private int start = 0;
	/**
	 * 每页条数，不足6条时去掉加载更多
	 */
	private final int limit = 10;
	private String search_key = "";
	private String categoryId = "";
	private String courseType = "course";
	/**
	 * "" with "asc" is the default order; changeSort replaces both together.
	 */
	private String sortType = "";
	private String dir = "asc";
	private String orgId;
	private String titleName;
	private boolean isSearch;
	/** 从哪个页面进入，统计用，为空时不统计 */
	private String fromWhichAct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_search_reasult);
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			// The default applies only when the key is absent, so an explicitly stored empty
			// string stays empty.
			search_key = intent.getExtras().getString("search_key", "");
			courseType = intent.getExtras().getString("courseType", "course");
			categoryId = intent.getExtras().getString("categoryId", "");
			titleName = intent.getExtras().getString("titleName");
			if (TextUtils.isEmpty(titleName)) {
				titleName = intent.getExtras().getString("categoryName");
			}
			isSearch = intent.getExtras().getBoolean("isSearch", false);
			fromWhichAct = intent.getExtras().getString("fromWhichAct");
			orgId = intent.getExtras().getString("netschoolId");
		}
		// 没有指定网校时用当前网校
		if (TextUtils.isEmpty(orgId)) {
			// An empty orgId stops loadSearchData from requesting anything.
			orgId = SpUtils.getInstance(this).get("netschoolId", "");
		}
		initView();
		// The default sort is highlighted; sortType "" and dir "asc" already match it.
		selectSort(sort_default);
		// Neither flag is set, so the response goes to parseSearchData.
		loadSearchData(false, false);
	}

	private void initView() {
		search_result_list = (SingleLayoutListView) findViewById(R.id.search_result_list);
		back = (TextView) findViewById(R.id.drawable_left);
		back.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.title);
		no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);
		rel_search = (RelativeLayout) findViewById(R.id.rel_search);
		search_txt = (TextView) findViewById(R.id.search_txt);
		lne_sort_menu = (LinearLayout) findViewById(R.id.lne_sort_menu);
		sort_default = (TextView) findViewById(R.id.sort_default);
		sort_hot = (TextView) findViewById(R.id.sort_hot);
		sort_new = (TextView) findViewById(R.id.sort_new);
		sort_free = (TextView) findViewById(R.id.sort_free);
		sort_default.setText("综合");
		sort_hot.setText("人气");
		sort_new.setText("最新");
		sort_free.setText("免费");
		sort_default.setOnClickListener(this);
		sort_hot.setOnClickListener(this);
		sort_new.setOnClickListener(this);
		sort_free.setOnClickListener(this);

		if (!TextUtils.isEmpty(titleName)) {
			txt_title.setText(titleName);
		} else if ("course".equals(courseType)) {
			txt_title.setText("全部课程");
		} else {
			txt_title.setText("全部报班");
		}
		// 关键词搜索时显示搜索框，点击回到搜索历史重新输入
		if (isSearch) {
			rel_search.setVisibility(View.VISIBLE);
			search_txt.setText(search_key);
			rel_search.setOnClickListener(this);
		} else {
			rel_search.setVisibility(View.GONE);
		}
		lne_sort_menu.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.drawable_left:
				finish();
				break;
			case R.id.rel_search:
				// Reopens the history page with the current key and courseType, and this page is
				// finished so the new search replaces it.
				Intent intent = new Intent(this, SearchHistoryActivity.class);
				intent.putExtra("courseType", courseType);
				intent.putExtra("search_key", search_key);
				startActivity(intent);
				finish();
				break;
			case R.id.sort_default:
				// Sort pairs: default ("", asc), hot ("play", desc), new ("time", desc), free
				// ("free", asc).
				changeSort(sort_default, "", "asc");
				break;
			case R.id.sort_hot:
				changeSort(sort_hot, "play", "desc");
				break;
			case R.id.sort_new:
				changeSort(sort_new, "time", "desc");
				break;
			case R.id.sort_free:
				changeSort(sort_free, "free", "asc");
				break;
		}
	}

	/**
	 * 换一种排序，从第一页重新加载
	 */
	private void changeSort(TextView selected, String sortType, String dir) {
		// When offline, the current sort and its highlight stay unchanged.
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.network_not_connected), 0);
			return;
		}
		this.sortType = sortType;
		this.dir = dir;
		selectSort(selected);
		start = 0;
		// Once a list exists, the refresh path replaces its contents and turns load-more back on,
		// since it may have been switched off; otherwise the first load is retried.
		if (resultDetailList != null) {
			search_result_list.setAutoLoadMore(true);
			search_result_list.setOnLoadListener(mOnLoad);
			loadSearchData(true, false);
		} else {
			loadSearchData(false, false);
		}
	}

	private void selectSort(TextView selected) {
		int selectedColor = ApiUtils.getColor(this, R.color.theme_blue);
		int normalColor = ApiUtils.getColor(this, R.color.dark_gray);
		TextView[] sorts = {sort_default, sort_hot, sort_new, sort_free};
		for (TextView sort : sorts) {
			sort.setTextColor(sort == selected ? selectedColor : normalColor);
		}
	}

	/**
	 * @param pullrefresh 下拉刷新(或换排序)，重新加载第一页
	 * @param loadMore    上拉加载下一页
	 */
	private void loadSearchData(final boolean pullrefresh, final boolean loadMore) {
		if (TextUtils.isEmpty(orgId)) {
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.network_not_connected), 0);
			return;
		}
		DialogUtils.loading(this, "加载中");
		// The statistic variant adds fromWhichAct to the same parameters.
		if (TextUtils.isEmpty(fromWhichAct)) {
			// The URL is fixed here on the main thread, so field changes after this call do not
			// alter the request in flight.
			searchResultUrl = UrlHelper.getSearchResultUrl(search_key, categoryId, courseType, sortType,
					dir, orgId, start, limit);
		} else {
			searchResultUrl = UrlHelper.getSearchResultUrlForStatistic(search_key, categoryId, courseType, sortType,
					dir, orgId, start, limit, fromWhichAct);
		}
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return HttpHelper.doCookieGet(SearchResultActivity.this, searchResultUrl);
			}

			@Override
			protected void onPostExecute(String result) {
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				AppLog.d(TAG, "pullrefresh=" + pullrefresh + "loadMore=" + loadMore);
				// loadMore is checked before pullrefresh, so the append path wins if both are set.
				if (loadMore) {
					parseSearchMoreData(result);
				} else if (pullrefresh) {
					parseSearchPullData(result);
				} else {
					parseSearchData(result);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Returns null for unparsable text, and Gson also returns null for a null string, so callers
	 * treat null as a failed load.
	 */
	private SearchResultDetail parse(String result) {
		try {
			return new Gson().fromJson(result, SearchResultDetail.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 第一次加载
	 */
	protected void parseSearchData(String result) {
		SearchResultDetail resultDetailData = parse(result);
		// All three levels must be present. Otherwise resultDetailList stays null, no adapter is
		// built, and a later sort change retries the first load.
		if (resultDetailData != null && resultDetailData.asServiceCategoryDTOs != null
				&& resultDetailData.asServiceCategoryDTOs.list != null) {
			resultDetailList = resultDetailData.asServiceCategoryDTOs.list;
			showOrHideNodata();
			initListView();
		} else {
			no_data_layout.setVisibility(View.VISIBLE);
			search_result_list.setVisibility(View.GONE);
		}
	}

	/**
	 * 下拉刷新：列表只保留新的第一页
	 */
	protected void parseSearchPullData(String result) {
		SearchResultDetail resultDetailData = parse(result);
		if (resultDetailData == null) {
			search_result_list.onRefreshComplete();
			ToastUtils.makeText(this, "加载失败", 0);
			return;
		}
		// A response that parses but has no list still empties the list, so the no-data layout
		// shows.
		resultDetailList.clear();
		if (resultDetailData != null && resultDetailData.asServiceCategoryDTOs != null
				&& resultDetailData.asServiceCategoryDTOs.list != null) {
			resultDetailList.addAll(resultDetailData.asServiceCategoryDTOs.list);
		}
		showOrHideNodata();
		resultAdapter.notifyDataSetChanged();
		search_result_list.onRefreshComplete();
		// Fewer than 6 items hides the load-more footer; for example, 4 results leave no footer.
		if (resultDetailList.size() < 6) {
			search_result_list.removeFooter();
		}
	}

	/**
	 * 上拉加载：空页表示已经全部加载
	 */
	protected void parseSearchMoreData(String result) {
		SearchResultDetail resultDetailData = parse(result);
		ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> list = null;
		if (resultDetailData == null) {
			search_result_list.onLoadMoreComplete();
			ToastUtils.makeText(this, "加载失败", 0);
			return;
		}
		if (resultDetailData != null && resultDetailData.asServiceCategoryDTOs != null) {
			list = resultDetailData.asServiceCategoryDTOs.list;
		}
		// A missing or empty page marks the end: the footer is removed and "加载完成" is shown.
		if (list == null || list.size() == 0) {
			search_result_list.removeFooter();
			search_result_list.onLoadMoreComplete();
			ToastUtils.makeText(this, "加载完成", 0);
		} else {
			resultDetailList.addAll(list);
			resultAdapter.notifyDataSetChanged();
			search_result_list.onLoadMoreComplete();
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
	 * Called from parseSearchData after each successful first load; it attaches a new adapter for
	 * the current list along with the refresh, load-more and click listeners.
	 */
	private void initListView() {
		resultAdapter = new SearchResultAdapter(this, resultDetailList);
		search_result_list.setAdapter(resultAdapter);
		search_result_list.setAutoLoadMore(true);
		search_result_list.setOnLoadListener(mOnLoad);
		search_result_list.setOnRefreshListener(mOnRefresh);
		search_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表有下拉刷新的头，点击位置比数据下标大1
				if (position >= 1 && position - 1 < resultDetailList.size()) {
					jumpToCourseDetail(resultDetailList.get(position - 1).serviceId);
				}
			}
		});
		if (resultDetailList.size() < 6) {
			search_result_list.removeFooter();
		}
	}

	private SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(SearchResultActivity.this,
						getResources().getString(R.string.network_not_connected), 0);
				// Auto load-more is switched off while offline; a sort change or pull refresh
				// turns it back on.
				search_result_list.setAutoLoadMore(false);
			} else {
				// The next offset equals the items already shown, so after one full page of 10 the
				// request uses start=10.
				start = resultDetailList.size();
				loadSearchData(false, true);
			}
		}
	};

	private SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(SearchResultActivity.this,
						getResources().getString(R.string.network_not_connected), 0);
				search_result_list.onRefreshComplete();
			} else if (resultDetailList != null) {
				start = 0;
				search_result_list.setAutoLoadMore(true);
				search_result_list.setOnLoadListener(mOnLoad);
				loadSearchData(true, false);
			}
		}
	};

	/**
	 * The result's serviceId is passed to the detail page under the "course_id" extra.
	 */
	protected void jumpToCourseDetail(String courseid) {
		Intent intent = new Intent(this, CourseDetailActivity.class);
		intent.putExtra("course_id", courseid);
		startActivity(intent);
	}
}
