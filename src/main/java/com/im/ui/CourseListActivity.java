/*
 * Shows a paged, searchable list of courses fetched from the server and, when a row is tapped,
 * hands the chosen course back as this activity's result, either for a homework screen or as a
 * course chat message. onCreate reads the group extras, looks up the class id in the local group
 * table, builds the views and runs the first search. Text search, pull-to-refresh, load-more and
 * category choices all go through loadSearchData, whose reply is routed to one of three parsers by
 * its pullrefresh and loadMore flags. The fields start, categoryId and search_key hold the current
 * query shared by these paths. A right-side drawer offers a category filter: a first level from
 * the server, then, for categories with children, a second level in an expandable list whose
 * selected positions are kept in static fields and passed to its adapter.
 */
package com.im.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.im.IM;
import com.im.adapter.CourseListAdapter;
import com.im.adapter.FirstFCategoryAdapter;
import com.im.adapter.SelectCategoryExpandAdapter;
import com.im.bean.Category;
import com.im.bean.CourseListBean;
import com.im.bean.FirstFloor;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.im.bean.OtherFSubCategory;
import com.im.bean.ThirdF;
import com.im.bean.ThirdFDetail;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.im.utils.SpUtils;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One onClick handles every registered view, dispatching on the view id for back, drawer, search,
 * clear and drawer-navigation buttons.
 */
public class CourseListActivity extends BaseActivity implements View.OnClickListener {

	private DrawerLayout drawerlayout;
	private LinearLayout drawerlinearlayout;
	/**
	 * Set from the "homeworkcourse" extra; decides whether a tapped row is returned as a homework
	 * selection or as a chat message.
	 */
	private boolean fromHomework = false;
	private SingleLayoutListView search_result_list;
	private RelativeLayout no_data_layout;
	private ImageView edit_delete;
	private TextView search_btn;
	private EditText search_edit;
	/**
	 * Last submitted search text, kept so that paging, refresh and category changes repeat the
	 * same text query.
	 */
	private String search_key = "";
	private String gId;
	private String name;
	private int recvType;
	private String groupName;
	/**
	 * Class of the current group, resolved from the local group list by getClassId; 0 when the
	 * group is not found.
	 */
	private Long classId;
	/**
	 * Offset of the next page; fresh queries reset it to 0, and load-more sets it to the number of
	 * rows already held, so after two full pages it is 20.
	 */
	private int start = 0;
	private final int limit = 10;
	private String searchResultUrl;
	/**
	 * Empty while the "全部" entry is chosen, otherwise the id of the selected category; sent as the
	 * categoryId form field.
	 */
	private String categoryId = "";
	private String sortType = "";
	private String dir = "asc";
	private String courseType = "course";
	private String mCategoryName = "";
	private boolean isFree;
	private CourseListAdapter resultAdapter;
	/**
	 * Null until the first successful parse; the adapter is built over this same list object, so
	 * refresh and load-more change it in place rather than replacing it.
	 */
	private ArrayList<CourseListBean.Data.Item> resultDetailList;
	/**
	 * Upper bound on the search text length, enforced in PwdTextWatcher.afterTextChanged.
	 */
	private static final int MAX_COUNT = 100;
	protected final String TAG = this.getClass().getSimpleName();
	// 分三级菜单的控件声明
	private ListView frist_class_list;
	private ExpandableListView expand_list;
	private FirstFCategoryAdapter firstFCategoryAdapter;
	private ArrayList<Category> firstFCategoryList;
	private SelectCategoryExpandAdapter selectCategoryExpandAdapter;
	private ArrayList<ThirdF> expandlistdata;
	private int flag;
	/**
	 * Selected first-level row; being static, it outlives this activity instance and carries over
	 * to the next one.
	 */
	public static int first_list_postion = 0;
	/**
	 * Selected group and child of the expandable list, with -1 meaning none; reset whenever a
	 * different first-level row is chosen.
	 */
	public static int expand_group_postion = -1;
	public static int expand_child_postion = -1;
	private ImageView img_screen_back;
	private LinearLayout lne_last;
	private TextView screen_title;

	/**
	 * Pages in more rows when the list reaches its end. Without network it turns auto-load off so
	 * the list stops asking, which the refresh listener turns back on.
	 */
	private final SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(CourseListActivity.this, CourseListActivity.this.getResources().getString(R.string.no_net),
						Toast.LENGTH_SHORT);
				search_result_list.setAutoLoadMore(false);
			} else {
				// Uses the row count as the offset: with 10 rows held, the next request asks for
				// rows starting at 10, with limit 10.
				start = resultDetailList.size();
				loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, false, true);
			}
		}
	};
	/**
	 * Reloads from offset 0 on pull-down, but only once a list exists, because parseSearchPullData
	 * has nothing to refill before that.
	 */
	private final SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {

		@Override
		public void onRefresh() { // 下拉刷新

			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(CourseListActivity.this, CourseListActivity.this.getResources().getString(R.string.no_net),
						Toast.LENGTH_SHORT);
			} else {
				if (resultDetailList != null) {
					start = 0;
					// Re-enables auto-load and reattaches the listener, since a no-network
					// load-more may have turned it off.
					search_result_list.setAutoLoadMore(true);
					search_result_list.setOnLoadListener(mOnLoad);
					loadSearchData(isFree, search_key, categoryId, start, limit, sortType, courseType, dir, true, false);
				}
			}
		}
	};
	/**
	 * Group index of the last group click, used to clear the child selection when the user moves
	 * to a different group.
	 */
	private int lastOnclick = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_course_list);
		Intent intent = getIntent();
		gId = intent.getStringExtra("gId");
		name = intent.getStringExtra("name");
		recvType = intent.getIntExtra("recvType", 0);
		groupName = intent.getStringExtra("groupName");
		fromHomework = intent.getBooleanExtra("homeworkcourse", false);
		// Must follow the gId read above, because the class lookup is keyed by it.
		classId = getClassId();
		initView();
		// Both flags false, so the reply goes to parseSearchData, which creates the adapter.
		loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, false, false);
	}

	/**
	 * Posts the query form on a background thread and parses the reply on the UI thread. The form
	 * carries classId, search, categoryId, sort, dir, limit and start; the two flags choose the
	 * parser, and if both are true loadMore wins.
	 */
	private void loadSearchData(boolean isFree, final String search_key, String categoryId, int start, final int limit,
			String sortType, String courseType, String dir, final boolean pullrefresh, final boolean loadMore) {
		String orgId = SpUtils.getInstance(this).get("netschoolId", "");
		getIntent();

		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
		} else {
			// The loading dialog opened here is dismissed in onPostExecute whatever the reply is.
			DialogUtils.loading(CourseListActivity.this, "加载中");

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("classId", classId + "");
			// The search text is percent-encoded before it goes into the form.
			map.put("search", Uri.encode(search_key));
			map.put("categoryId", categoryId);
			map.put("sort", sortType);
			map.put("dir", dir);
			map.put("limit", limit + "");
			map.put("start", start + "");

			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					return HttpHelper.doCookiePost(CourseListActivity.this, UrlHelper.getGroupSearchResultUrl(), map);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (!DialogUtils.isDissMissLoading()) {
						DialogUtils.dismissLoading();
					}
					// An empty or null reply skips parsing and instead ends the list's loading
					// states.
					if (!TextUtils.isEmpty(result)) {
						AppLog.d(TAG, result);
						if (loadMore) {
							parseSearchMoreData(result);
						} else if (pullrefresh) {
							parseSearchPullData(result);
						} else {
							parseSearchData(result);
						}
					} else {
						// Drops the footer and ends any load-more state; the refresh state is
						// ended only when this call came from a pull.
						search_result_list.removeFooter();
						search_result_list.onLoadMoreComplete();
						if (pullrefresh) {
							search_result_list.onRefreshComplete();
						}
						ToastUtils.makeText(CourseListActivity.this, "没有数据", Toast.LENGTH_SHORT);
					}
				}
			}.execute();
		}
	}

	/**
	 * Replaces resultDetailList with the parsed list and rebuilds the adapter and list listeners.
	 * Malformed JSON or a reply without data.list leaves the current list and views unchanged.
	 */
	protected void parseSearchData(String result) {
		CourseListBean resultDetailData;
		try {
			resultDetailData = new Gson().fromJson(result, CourseListBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if (resultDetailData != null && resultDetailData.data != null && resultDetailData.data.list != null) {
			resultDetailList = resultDetailData.data.list;
			showOrHideNodata();
			initListView();
		}
	}

	/**
	 * Swaps the list for the empty-state layout when there are no rows; resultDetailList must be
	 * non-null here.
	 */
	private void showOrHideNodata() {
		if (resultDetailList.size() <= 0) {// 显示无数据布局
			no_data_layout.setVisibility(View.VISIBLE);
			search_result_list.setVisibility(View.GONE);
		} else {
			no_data_layout.setVisibility(View.GONE);
			search_result_list.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refills the existing list for a pull-to-refresh or a category change. If no list was ever
	 * loaded it falls back to parseSearchData, which creates the adapter this method would notify.
	 */
	protected void parseSearchPullData(String result) {
		if (resultDetailList == null) {
			parseSearchData(result);
			return;
		}
		// The list is emptied only after a response parses with a list, so a failed response keeps it.
		CourseListBean resultDetailData;
		try {
			resultDetailData = new Gson().fromJson(result, CourseListBean.class);
		} catch (Exception e) {
			search_result_list.onRefreshComplete();
			return;
		}
		if (resultDetailData == null || resultDetailData.data == null || resultDetailData.data.list == null) {
			search_result_list.onRefreshComplete();
			return;
		}
		// Copies into the same list object the adapter holds, so notifyDataSetChanged shows the
		// new rows; clearing the parsed list afterwards does not touch the copy.
		resultDetailList.clear();
		ArrayList<CourseListBean.Data.Item> arrayList = resultDetailData.data.list;
		resultDetailList.addAll(arrayList);
		arrayList.clear();
		showOrHideNodata();
		resultAdapter.notifyDataSetChanged();
		search_result_list.onRefreshComplete();

		// With fewer than 6 rows, say 4, the load-more footer is removed.
		if (resultDetailList.size() < 6) {
			search_result_list.removeFooter();
		}
	}

	/**
	 * Appends one page to the held list. An empty page or a reply without data.list means nothing
	 * more, so the footer is removed and a toast shown; malformed JSON only ends the load-more
	 * state.
	 */
	protected void parseSearchMoreData(String result) {

		CourseListBean resultDetailData;
		try {
			resultDetailData = new Gson().fromJson(result, CourseListBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			search_result_list.onLoadMoreComplete();
			return;
		}

		if (resultDetailData != null && resultDetailData.data != null && resultDetailData.data.list != null) {
			ArrayList<CourseListBean.Data.Item> arrayList = resultDetailData.data.list;

			// The page is appended before the size check, so an empty page adds nothing.
			resultDetailList.addAll(arrayList);
			if (arrayList != null && arrayList.size() == 0) {
				search_result_list.removeFooter();
				search_result_list.onLoadMoreComplete();
				ToastUtils.makeText(CourseListActivity.this, "没有过多内容", Toast.LENGTH_SHORT);
			} else {
				resultAdapter.notifyDataSetChanged();
				search_result_list.onLoadMoreComplete();
				if (resultDetailList.size() < 6) {
					search_result_list.removeFooter();
				}
				// Clears only the parsed page; its rows were already copied into resultDetailList.
				arrayList.clear();
			}
		} else {
			search_result_list.removeFooter();
			search_result_list.onLoadMoreComplete();
			ToastUtils.makeText(CourseListActivity.this, "没有过多内容", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Binds a new adapter over resultDetailList and installs the load, refresh and row-click
	 * listeners; called on every full parse.
	 */
	private void initListView() {

		resultAdapter = new CourseListAdapter(this, resultDetailList, no_data_layout);
		search_result_list.setAdapter(resultAdapter);
		search_result_list.setAutoLoadMore(true);
		search_result_list.setOnLoadListener(mOnLoad);
		search_result_list.setOnRefreshListener(mOnRefresh);
		search_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 跳转到发布作业界面
				if (fromHomework) {
					Intent intent = new Intent(CourseListActivity.this, ReleaseHomeworkActivity.class);
					// Row positions are one ahead of list indexes, so position 1 maps to index 0.
					intent.putExtra("resultDetail", (Serializable) resultDetailList.get(position - 1));
					intent.putExtra("gId", gId);
					CourseListActivity.this.setResult(RESULT_OK, intent);
					CourseListActivity.this.finish();
				} else {
					CourseListBean.Data.Item detail = resultDetailList.get(position - 1);
					MsgBean msgBean = new MsgBean();
					msgBean.setContent(detail.title);
					msgBean.setCourseIcon(detail.coursePhotoUrl);
					msgBean.setCourseId(detail.serviceId);
					msgBean.setMsgTime(System.currentTimeMillis());
					// The id is the send time in milliseconds cast to int, which keeps only the
					// low 32 bits.
					msgBean.setMsgId((int) msgBean.getMsgTime());
					msgBean.setSenderId(IM.getInstance().userInfo.accountId);
					msgBean.setSenderIcon(IM.getInstance().userInfo.photoUrl);
					// Uses the group name when recvType is 0, otherwise the current user's screen
					// name.
					msgBean.setSenderName((recvType == 0) ? groupName : IM.getInstance().userInfo.screenName);
					msgBean.setRecvId(gId);
					msgBean.setCourseType(detail.courseType);
					msgBean.setCoursePrice(detail.price);
					msgBean.setCourseCount(detail.contentCount);
					// 课程消息
					msgBean.setMsgType(105);
					msgBean.setRecvType(recvType);

					// The message travels back to the caller in the result intent; finish then
					// returns to that screen.
					CourseListActivity.this.setResult(RESULT_OK,
							new Intent(CourseListActivity.this, ChatGroupActivity.class).putExtra("msgBean", msgBean));
					CourseListActivity.this.finish();
				}
			}
		});

		if (resultDetailList.size() < 6) {
			search_result_list.removeFooter();
		}
	}

	/**
	 * Looks up the group by gId in the per-account store named "groupList" plus the account id,
	 * returning 0 when no row matches.
	 */
	private Long getClassId() {
		AppContext appContext = (AppContext) getApplication();
		int accountId = appContext.userInfo.accountId;
		IMDAO mDao = IMDAO.getInstance("groupList" + accountId);
		GroupItem groupItem = mDao.queryGroupListItem(gId);
		return (groupItem != null) ? groupItem.classId : Long.valueOf(0L);
	}

	/**
	 * Finds the views and wires their listeners; must run before any load, since the parsers use
	 * search_result_list and no_data_layout.
	 */
	private void initView() {

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		search_result_list = (SingleLayoutListView) findViewById(R.id.search_result_list);
		drawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		drawerlayout.setOnClickListener(this);
		drawerlinearlayout = (LinearLayout) findViewById(R.id.drawerlinearlayout);

		// Needs drawerlinearlayout to be found first, since it resizes its layout params.
		initDrawerWidth();

		// With the drawer locked closed, it opens and closes only from code.
		drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); // 关闭手势滑动
		frist_class_list = (ListView) findViewById(R.id.frist_class_list);
		expand_list = (ExpandableListView) findViewById(R.id.expand_list);
		screen_title = (TextView) findViewById(R.id.screen_title);
		screen_title.setOnClickListener(this);
		lne_last = (LinearLayout) findViewById(R.id.lne_last);
		lne_last.setOnClickListener(this);

		img_screen_back = (ImageView) findViewById(R.id.img_screen_back);
		img_screen_back.setOnClickListener(this);

		// 无数据布局
		no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);

		search_edit = (EditText) findViewById(R.id.search_edit);
		search_btn = (TextView) findViewById(R.id.cancel_btn);

		search_btn.setOnClickListener(this);
		edit_delete = (ImageView) findViewById(R.id.edit_delete);
		edit_delete.setOnClickListener(this);
		search_edit.addTextChangedListener(new PwdTextWatcher(search_edit));

	}

	/**
	 * Sets the drawer to five sixths of the screen width, dividing first: 1080 pixels gives 180 *
	 * 5 = 900, and 1081 also gives 900.
	 */
	private void initDrawerWidth() {

		DisplayMetrics dm = new DisplayMetrics();
		// 取得窗口属性
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 窗口的宽度
		int screenWidth = dm.widthPixels;
		if (screenWidth > 0) {
			ViewGroup.LayoutParams params = drawerlinearlayout.getLayoutParams();
			params.width = screenWidth / 6 * 5;

			drawerlinearlayout.setLayoutParams(params);

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			com.veldelin.simpleness.utils.UIUtils.hideInputMethod(search_edit, this);
			finish();
		} else if (id == R.id.menu) {
			if (drawerlayout.isDrawerOpen(GravityCompat.END)) {
				drawerlayout.closeDrawer(GravityCompat.END);
			} else {
				drawerlayout.openDrawer(GravityCompat.END);
			}
			if ("course".equals(courseType)) {
				loadSelectData(true);
			} else {
				loadSelectData(false);
			}
		} else if (id == R.id.img_screen_back) {
			drawerlayout.closeDrawer(GravityCompat.END);
		} else if (id == R.id.lne_last) {
			// 返回第一级分类
			screen_title.setText("筛选");
			img_screen_back.setVisibility(View.VISIBLE);
			lne_last.setVisibility(View.GONE);
			frist_class_list.setVisibility(View.VISIBLE);
			expand_list.setVisibility(View.GONE);
		} else if (id == R.id.edit_delete) {
			search_key = search_edit.getText().toString().trim();
			if (!TextUtils.isEmpty(search_key)) {
				search_key = "";
				search_edit.setText(search_key);
			}
		} else if (id == R.id.cancel_btn) {
			String str = search_edit.getText().toString();
			if (!TextUtils.isEmpty(str)) {
				search_key = str;
				start = 0;
				loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, false, false);
			} else {
				ToastUtils.makeText(CourseListActivity.this, "请输入本校课程", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Fetches the first-level categories with a GET and hands the reply to parseFirestFSelectData.
	 */
	private void loadSelectData(final boolean showAllF) {
		DialogUtils.loading(CourseListActivity.this, "正在加载");
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return HttpHelper.doCookieGet(CourseListActivity.this, UrlHelper.getFirstFCategoryUrl());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				parseFirestFSelectData(result, showAllF);
			}
		}.execute();
	}

	/**
	 * Keeps only online categories, puts a synthetic "全部" entry with id "0" first and binds or
	 * refreshes the first-level list. Malformed JSON returns silently; an empty or missing list
	 * shows a toast.
	 */
	protected void parseFirestFSelectData(String result, final boolean showAllF) {
		FirstFloor firstFloorData;
		try {
			firstFloorData = new Gson().fromJson(result, FirstFloor.class);
		} catch (Exception e) {
			return;
		}

		if (firstFloorData != null && firstFloorData.result != null && firstFloorData.result.list != null
				&& firstFloorData.result.list.size() > 0) {
			firstFCategoryList = firstFloorData.result.list;
			ArrayList<Category> arrayList = new ArrayList<Category>();
			for (int i = 0; i < firstFCategoryList.size(); i++) {
				Category category = firstFCategoryList.get(i);
				if (category.isOnline) {
					arrayList.add(category);
				}
			}
			// Filters in place so firstFCategoryList ends up holding only online entries.
			firstFCategoryList.clear();
			firstFCategoryList.addAll(arrayList);
			arrayList.clear();
			// 在第一级分类添加全部
			Category category = new Category();
			category.setId(String.valueOf(0));
			category.setCategoryName("全部");
			category.setHasChild(false);
			// Index 0 is always the "全部" entry, which the click handler treats as clearing the
			// category filter.
			firstFCategoryList.add(0, category);
			// An existing adapter is only notified; a new one captures showAllF, which later loads
			// do not change.
			if (firstFCategoryAdapter != null) {
				firstFCategoryAdapter.notifyDataSetChanged();
			} else {
				firstFCategoryAdapter = new FirstFCategoryAdapter(CourseListActivity.this, firstFCategoryList, showAllF);

				frist_class_list.setAdapter(firstFCategoryAdapter);
			}
			if (!DialogUtils.isDissMissLoading()) {
				DialogUtils.dismissLoading();
			}
			frist_class_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
					if (UIUtils.isNetworkAvailable()) {
						// Choosing a different first-level row clears any second-level selection
						// so stale highlights do not remain.
						if (position != first_list_postion) {
							expand_group_postion = -1;
							expand_child_postion = -1;
							if (selectCategoryExpandAdapter != null) {
								selectCategoryExpandAdapter.setexpandGroupPostion(expand_group_postion);
								selectCategoryExpandAdapter.setexpandChildPostion(expand_child_postion);
							}
						}
						first_list_postion = position;
						AppLog.d(TAG, "当前选择：" + first_list_postion + "");
						firstFCategoryAdapter.setChoosePosition(first_list_postion);
						firstFCategoryAdapter.notifyDataSetChanged();
						// Position 0 clears the filter and runs a full parse with a new adapter;
						// the other branches pass the pull flag, so the existing list is refilled
						// in place.
						if (position == 0) {
							// 关闭侧滑框之，再进行加载相关课程数据
							drawerlayout.closeDrawer(GravityCompat.END);
							start = 0;
							categoryId = "";
							mCategoryName = "全部";
							loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, false, false);
						} else if (!showAllF) {

							// 关闭侧滑框之，再进行加载相关课程数据
							drawerlayout.closeDrawer(GravityCompat.END);
							categoryId = firstFCategoryList.get(position).id;
							start = 0;
							mCategoryName = firstFCategoryList.get(position).categoryName;
							loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, true, false);

						} else {
							// With sub-levels enabled, a category with children opens the second
							// level instead of filtering; its id is stored now, and the rows load
							// only after a second-level pick.
							if (firstFCategoryList.get(position).hasChild) {// 第二层
								categoryId = firstFCategoryList.get(position).id;
								DialogUtils.loading(CourseListActivity.this, "正在加载");
								new AsyncTask<Void, Void, String>() {

									@Override
									protected String doInBackground(Void... params) {
										return HttpHelper.doCookieGet(CourseListActivity.this, UrlHelper.getOtherFCategoryUrl(categoryId));
									}

									@Override
									protected void onPostExecute(String result) {
										super.onPostExecute(result);
										if (!DialogUtils.isDissMissLoading()) {
											DialogUtils.dismissLoading();
										}
										parseOtherFData(result);
									}
								}.execute();
							} else {// 第一层
								// 关闭侧滑框之，再进行加载相关课程数据
								drawerlayout.closeDrawer(GravityCompat.END);
								categoryId = firstFCategoryList.get(position).id;
								mCategoryName = firstFCategoryList.get(position).categoryName;
								start = 0;

								loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, true, false);
							}
						}
					} else {
						ToastUtils.makeText(CourseListActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT);
					}
				}
			});
		} else {
			ToastUtils.makeText(CourseListActivity.this, "没有数据", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Builds the second level from the reply: each group with children gets a "全部" child at index
	 * 0, and a "全部" group is put at index 0. It then replaces the first-level list with the
	 * expandable list and installs group and child handlers.
	 */
	public void parseOtherFData(String result) {
		OtherFSubCategory fromJson;
		try {
			fromJson = new Gson().fromJson(result, OtherFSubCategory.class);
		} catch (Exception e) {
			return;
		}
		if (fromJson != null && fromJson.success) {
			expandlistdata = fromJson.dtos.list;
			for (int j = 0; j < expandlistdata.size(); j++) {
				boolean hasChild = expandlistdata.get(j).hasChild;
				if (hasChild) {
					ThirdFDetail t = new ThirdFDetail();
					t.setId(String.valueOf(0));
					t.setCategoryName("全部");
					t.setHasChild(false);
					ArrayList<ThirdFDetail> list = expandlistdata.get(j).children.list;
					list.add(0, t);
				}
			}
			ThirdF t = new ThirdF();
			t.setId(String.valueOf(0));
			t.setCategoryName("全部");
			t.setHasChild(false);
			expandlistdata.add(0, t);
			img_screen_back.setVisibility(View.GONE);
			lne_last.setVisibility(View.VISIBLE);
			// Names longer than 8 characters are cut to 8 plus "...", so a 10-character name shows
			// its first 8 characters.
			if (firstFCategoryList.get(first_list_postion).categoryName.length() > 8) {
				screen_title.setText(firstFCategoryList.get(first_list_postion).categoryName.substring(0, 8) + "...");
			} else {
				screen_title.setText(firstFCategoryList.get(first_list_postion).categoryName);
			}
			if (selectCategoryExpandAdapter != null) {
				selectCategoryExpandAdapter.update(expandlistdata);
				selectCategoryExpandAdapter.notifyDataSetChanged();
			} else {
				selectCategoryExpandAdapter = new SelectCategoryExpandAdapter(this, expandlistdata, expand_list);
				expand_list.setAdapter(selectCategoryExpandAdapter);
			}

			frist_class_list.setVisibility(View.GONE);
			expand_list.setVisibility(View.VISIBLE);
			if (!DialogUtils.isDissMissLoading()) {
				DialogUtils.dismissLoading();
			}

			// Returns true to suppress default expansion; expanding, collapsing and selection are
			// done by hand below.
			expand_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
					if (UIUtils.isNetworkAvailable()) {
						// Only groups without children become the highlighted group; parent groups
						// are highlighted through their children.
						if (!expandlistdata.get(groupPosition).hasChild) {
							expand_group_postion = groupPosition;
						}
						if (lastOnclick != groupPosition) {// 如果不是同一组，则重置展开item
							expand_child_postion = -1;
						}
						selectCategoryExpandAdapter.setexpandGroupPostion(expand_group_postion);
						selectCategoryExpandAdapter.setexpandChildPostion(expand_child_postion);
						selectCategoryExpandAdapter.notifyDataSetChanged();
						lastOnclick = groupPosition;
						// Group 0 is the inserted "全部" entry, so it filters by the parent
						// first-level category.
						if (groupPosition == 0) {
							// 关闭侧滑框之，再进行加载相关课程数据
							drawerlayout.closeDrawer(GravityCompat.END);
							categoryId = firstFCategoryList.get(first_list_postion).id;
							mCategoryName = firstFCategoryList.get(first_list_postion).categoryName;
							start = 0;
							loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, false, false);
						} else {
							// A collapsed parent group expands and every other group collapses,
							// keeping one open; a collapsed leaf group is applied as the filter.
							if (!expand_list.isGroupExpanded(groupPosition)) {
								if (expandlistdata.get(groupPosition).hasChild) {
									for (int i2 = 0; i2 < expandlistdata.size(); i2++) {
										if (groupPosition != i2) {
											// 同时只能有一个展开，其他收起
											expand_list.collapseGroup(i2);
										} else {
											expand_list.expandGroup(i2);
										}
									}
								} else {
									expand_list.collapseGroup(groupPosition);
									// 关闭侧滑框之，再进行加载相关课程数据
									drawerlayout.closeDrawer(GravityCompat.END);
									categoryId = expandlistdata.get(groupPosition).id;
									mCategoryName = expandlistdata.get(groupPosition).categoryName;
									start = 0;
									loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, false, false);
								}
							} else {
								expand_list.collapseGroup(groupPosition);
							}
						}
					} else {
						ToastUtils.makeText(CourseListActivity.this, "网络异常，请检查网络", 1);
					}
					return true;
				}
			});

			// Child 0 is the inserted "全部" entry and filters by its group's id; other children
			// filter by their own id. Returning true marks the click handled.
			expand_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition,
						long id) {
					// 关闭侧滑框之，再进行加载相关课程数据
					drawerlayout.closeDrawer(GravityCompat.END);

					if (UIUtils.isNetworkAvailable()) {
						expand_child_postion = childPosition;
						expand_group_postion = groupPosition;
						selectCategoryExpandAdapter.setexpandGroupPostion(expand_group_postion);
						selectCategoryExpandAdapter.setexpandChildPostion(expand_child_postion);
						selectCategoryExpandAdapter.notifyDataSetChanged();
						if (childPosition == 0) {
							// 关闭侧滑框之，再进行加载相关课程数据
							drawerlayout.closeDrawer(GravityCompat.END);
							categoryId = expandlistdata.get(groupPosition).id;
							mCategoryName = expandlistdata.get(groupPosition).categoryName;
							start = 0;
							loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, false, false);
						} else if (expandlistdata.get(groupPosition).hasChild) {
							// 关闭侧滑框之，再进行加载相关课程数据
							drawerlayout.closeDrawer(GravityCompat.END);
							categoryId = expandlistdata.get(groupPosition).children.list.get(childPosition).id;
							mCategoryName = expandlistdata.get(groupPosition).children.list.get(childPosition).categoryName;
							start = 0;
							loadSearchData(false, search_key, categoryId, start, limit, sortType, courseType, dir, false, false);
						}
					} else {
						ToastUtils.makeText(CourseListActivity.this, "网络异常，请检查网络", 1);
					}
					return true;
				}
			});
		}
	}

	/**
	 * Shows the clear button only while the field has text, and keeps the text within MAX_COUNT
	 * characters.
	 */
	class PwdTextWatcher implements TextWatcher {
		private CharSequence temp;// 变化后的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置
		private EditText editText;

		public PwdTextWatcher(EditText edittext) {
			editText = edittext;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps the changed text so afterTextChanged can check its length.
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// If the text holds a space, the cursor is moved to the end.
			if (s.toString().contains(" ")) {
				editText.setSelection(editText.getText().length());
			}
			if (search_edit.getText().toString().equals("")) {
				edit_delete.setVisibility(View.GONE);
			} else {
				edit_delete.setVisibility(View.VISIBLE);
			}

			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();
			// Over the limit, the character just before the cursor is removed: typing a 101st
			// character at the end gives a cursor at 101, deletes range 100 to 101 and puts the
			// cursor at 100. The setText call runs this watcher again, which stops since the
			// length is then 100.
			if (temp.length() > MAX_COUNT) {
				ToastUtils.makeText(CourseListActivity.this, "长度不能超过100个字", Toast.LENGTH_SHORT);
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart - 1;
				editText.setText(s);
				editText.setSelection(tempSelection);
			}
		}
	}

}
