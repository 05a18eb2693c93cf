/*
 * Shows the user's purchased courses on three swipeable pages (not finished, finished, all), each
 * a paged list backed by its own data list, offset and adapter, with recommended courses shown
 * either as a list footer or, when a page is empty, in a grid beside the empty-state view. Loading
 * is chained: initData requests the "all" page, and the Handler's cases 1, 2 and 3 each trigger
 * the request for the next page, so the loading dialog closes only after the third result arrives.
 * Each request runs on the thread pool in next() and posts its outcome as a Handler message;
 * scrolling to the end calls next() again with a larger offset. The recommendation data is fetched
 * once, lazily, through AddRecomment and requestCommentData, and is reloaded from scratch after
 * returning from a recommended course.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.PurchaseCourseAdapter;
import com.veldelin.simpleness.adapter.RecommendAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.veldelin.simpleness.view.SingleLayoutListView.OnLoadMoreListener;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已购课程
 */
public class PurchaseCourseActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	/**
	 * One paged list per page; each is inflated from the same layout, so each page owns separate
	 * copies of the no-network, no-data and recommendation views.
	 */
	private SingleLayoutListView allList, finishList, unfinishedList;
	private RecommendAdapter adapter;

	private View view_bg;
	private TextView title;
	private TextView drawable_left;
	private TextView course_all;
	private TextView course_finished;
	private TextView course_not_finished;
	private LinearLayout all_no_net;
	private LinearLayout finish_no_net;
	private LinearLayout unfinish_no_net;
	private LinearLayout all_no_data;
	private LinearLayout finish_no_data;
	private LinearLayout unfinish_no_data;
	private LinearLayout all_lin, finish_lin, unfinish_lin;
	private RelativeLayout all_no_dateRel, finish_no_dateRel,
			unfinish_no_dateRel;
	private TextView all_txt_no_data;
	private TextView finish_txt_no_data;
	private TextView unfinish_txt_no_data;
	private GridView all_gridView, finish_gridView, unfinish_gridView;
	private View all_layout, finished_layout, unfinish_layout;
	private AppContext appcontext;

	private ViewPager viewpager;
	/**
	 * Page index held by the static field below: 0 = not finished, 1 = finished, 2 = all, matching
	 * the order of viewList and txt_tab.
	 */
	private int pointerOffset;
	public static int currentPageIndex = 0;
	private int bmpW;
	private int currIndex = 0;
	private int pageOffset;
	private PurchaseCourseAdapter allListAdapter;
	private PurchaseCourseAdapter finishListAdapter;
	private PurchaseCourseAdapter unfinishedListAdapter;
	/**
	 * Tab labels in page order, so changeTabView can index them by page position.
	 */
	private LinkedList<TextView> txt_tab;
	/**
	 * Page size sent as "limit"; a page returning fewer items than this is treated as the last
	 * one.
	 */
	private int limit = 12;
	/**
	 * Offsets sent as "start" for each list; the load-more listeners advance them by limit before
	 * each request, and onActivityResult resets them to 0.
	 */
	private int startall = 0, startfinish = 0, startunfinished = 0;
	/**
	 * 0 during an initial load, 1 once any load-more has fired; next() uses it to choose between
	 * message 100 and the initial-load handler code when a result is empty.
	 */
	private int flag = 0; // 是否已触发加载更多
	private List<Myclass> allListData = new ArrayList<Myclass>();
	private List<Myclass> finishListData = new ArrayList<Myclass>();
	private List<Myclass> unfinishedListData = new ArrayList<Myclass>();
	/**
	 * Pages in ViewPager order; the three views are added in initView.
	 */
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Page currently selected in the ViewPager; load-more listeners only request data when it
	 * matches their own page.
	 */
	private int choosed = 0;
	private int position_change, position_current;
	/**
	 * Screen height in pixels, used by ToReleaseGridView to size the empty-state area.
	 */
	private int height;
	/**
	 * Page identifiers passed to next() and AddRecomment; they share the values 1, 2, 3 with the
	 * Handler codes of the initial loads.
	 */
	private final int ADD_ALL = 1;
	private final int ADD_FINISH = 2;
	private final int ADD_UNFINISH = 3;

	// 封装底部推荐课程类
	private CourseRecommendEntity comment;

	/**
	 * Each flag records whether a recommendation footer has been added to that list, so
	 * AddFootToListView adds at most one and onActivityResult knows what to remove.
	 */
	private boolean IsAllAdd = false;
	private boolean IsFinishAdd = false;
	private boolean IsUnFinishAdd = false;
	/**
	 * Set on the worker thread the first time requestCommentData runs, so the recommendation
	 * request is made only once per activity instance.
	 */
	private boolean IsRecommentDateRequest = false;
	/**
	 * Total counts read from "totalCount" in next() on the worker thread, before the message that
	 * creates the matching adapter is posted, so each adapter is built with the count of its first
	 * response.
	 */
	private int unFinishClassCount = 0;
	private int finishClassCount = 0;
	private int allClassCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activit_purchase_course);
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Display height in pixels at creation; it is not updated on later size changes.
		height = display.getHeight();
		// 初始化控件
		initView();
		// 监听
		initListener();
		// 请求数据
		initData();

	}


	/**
	 * 实例化控件
	 */
	private void initView() {
		DialogUtils.loading(this, "正在加载");
		title = (TextView) findViewById(R.id.title);
		title.setText("已购课程");
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(this);
		view_bg = findViewById(R.id.view_bg);
		all_layout = getLayoutInflater().inflate(
				R.layout.list_customized_course_buy, null);
		finished_layout = getLayoutInflater().inflate(
				R.layout.list_customized_course_buy, null);
		unfinish_layout = getLayoutInflater().inflate(
				R.layout.list_customized_course_buy, null);
		allList = (SingleLayoutListView) all_layout
				.findViewById(R.id.custom_course_class_list);
		finishList = (SingleLayoutListView) finished_layout
				.findViewById(R.id.custom_course_class_list);
		unfinishedList = (SingleLayoutListView) unfinish_layout
				.findViewById(R.id.custom_course_class_list);
		all_no_net = (LinearLayout) all_layout
				.findViewById(R.id.lne_no_network);
		finish_no_net = (LinearLayout) finished_layout
				.findViewById(R.id.lne_no_network);
		unfinish_no_net = (LinearLayout) unfinish_layout
				.findViewById(R.id.lne_no_network);
		all_no_data = (LinearLayout) all_layout.findViewById(R.id.rel_no_data);
		finish_no_data = (LinearLayout) finished_layout
				.findViewById(R.id.rel_no_data);
		unfinish_no_data = (LinearLayout) unfinish_layout
				.findViewById(R.id.rel_no_data);
		all_txt_no_data = (TextView) all_layout.findViewById(R.id.txt_no_data);
		finish_txt_no_data = (TextView) finished_layout
				.findViewById(R.id.txt_no_data);
		unfinish_txt_no_data = (TextView) unfinish_layout
				.findViewById(R.id.txt_no_data);
		course_all = (TextView) findViewById(R.id.course_all);
		course_all.setOnClickListener(this);
		course_finished = (TextView) findViewById(R.id.course_finished);
		course_finished.setOnClickListener(this);
		course_not_finished = (TextView) findViewById(R.id.course_not_finished);
		course_not_finished.setOnClickListener(this);
		txt_tab = new LinkedList<TextView>();
		txt_tab.add(course_not_finished);
		txt_tab.add(course_finished);
		txt_tab.add(course_all);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setVisibility(View.VISIBLE);
		viewpager.setOffscreenPageLimit(3);
		all_gridView = (GridView) all_layout
				.findViewById(R.id.comment_fragment_gridview);
		finish_gridView = (GridView) finished_layout
				.findViewById(R.id.comment_fragment_gridview);
		unfinish_gridView = (GridView) unfinish_layout
				.findViewById(R.id.comment_fragment_gridview);

		all_lin = (LinearLayout) all_layout
				.findViewById(R.id.comment_fragment);
		finish_lin = (LinearLayout) finished_layout
				.findViewById(R.id.comment_fragment);
		unfinish_lin = (LinearLayout) unfinish_layout
				.findViewById(R.id.comment_fragment);
		
		all_no_dateRel = (RelativeLayout) all_layout
				.findViewById(R.id.rel_no_data_rela);
		finish_no_dateRel = (RelativeLayout) finished_layout
				.findViewById(R.id.rel_no_data_rela);
		unfinish_no_dateRel = (RelativeLayout) unfinish_layout
				.findViewById(R.id.rel_no_data_rela);
		all_gridView.setOnItemClickListener(this);
		finish_gridView.setOnItemClickListener(this);
		unfinish_gridView.setOnItemClickListener(this);
		
		viewList.add(unfinish_layout);
		viewList.add(finished_layout);
		viewList.add(all_layout);
		allList.setAutoLoadMore(true);
		finishList.setAutoLoadMore(true);
		unfinishedList.setAutoLoadMore(true);
		new ViewPagerAdapter(viewList, viewpager);
		viewpager.setCurrentItem(0);
		DialogUtils.dismissLoading();
	}

	/**
	 * Starts only the "all" request; the finished and not-finished requests follow from Handler
	 * cases 1 and 2. Without a network, every page shows its no-network view and no request is
	 * made.
	 */
	private void initData() {
		allListData.clear();
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, "网络异常", 0);
			all_no_net.setVisibility(View.VISIBLE);
			allList.setVisibility(View.GONE);
			finish_no_net.setVisibility(View.VISIBLE);
			finishList.setVisibility(View.GONE);
			unfinish_no_net.setVisibility(View.VISIBLE);
			unfinishedList.setVisibility(View.GONE);

		} else {
			// 所有课程
			DialogUtils.loading(this, "正在加载");
			next(startall, limit, ADD_ALL, 1, "");
		}
	}

	/**
	 * Fetches recommendations off the main thread, then posts message 110 carrying type and page
	 * so the Handler re-enters AddRecomment on the main thread. With netSchoolId 0 it queries the
	 * service for up to 4 courses; otherwise it builds an entity marked successful without a
	 * request. Later calls skip the fetch but still post 110.
	 */
	private void requestCommentData(final int type, final int page) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message msg;
				if (!IsRecommentDateRequest) {
					IsRecommentDateRequest = true;
					if (UrlHelper.netSchoolId == 0) {// 根据机构id判断是否需要请求推荐课程
						comment = AppContext.application.getCourseRecommend(0, 4, "",
								"accountmodelwangxiaoapp", SpUtils.getInstance(getBaseContext())
										.get("netschoolId", ""));
					} else {
						comment = new CourseRecommendEntity();
						comment.setSuccess(true);
					}
				}
				msg = new Message();
				msg.arg1 = type;
				msg.arg2 = page;
				msg.what = 110;
				mHandler.sendMessage(msg);
			}
		});

	}

	/**
	 * 监听
	 */
	private void initListener() {

		allList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PurchaseCourseActivity.this,
						CourseDetailActivity.class);
				// Subtracts one from the clicked position to index the data list, so position 1
				// opens element 0; the same offset is used for all three lists.
				intent.putExtra("course_id", allListData.get(position - 1).courseId
						+ "");
				intent.putExtra("snapshot_id", allListData.get(position - 1).courseSnapshotInfoId
						+ "");
				startActivity(intent);

			}
		});

		finishList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PurchaseCourseActivity.this,
						CourseDetailActivity.class);
				intent.putExtra("course_id", finishListData.get(position - 1).courseId
						+ "");
				intent.putExtra("snapshot_id", finishListData.get(position - 1).courseSnapshotInfoId
						+ "");
				startActivity(intent);
			}
		});

		unfinishedList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PurchaseCourseActivity.this,
						CourseDetailActivity.class);
				intent.putExtra("course_id", unfinishedListData.get(position - 1).courseId
						+ "");
				intent.putExtra("snapshot_id", unfinishedListData.get(position - 1).courseSnapshotInfoId
						+ "");
				startActivity(intent);
			}
		});

		// Each load-more listener only fetches when its page is the selected one; otherwise, or
		// without a network, it posts -1 to show the network toast. For example, startall 0
		// becomes 12 and requests items 12 to 23, with result code 22.
		allList.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				flag = 1;
				if (UIUtils.isNetworkAvailable() && choosed == 2) {
					startall = startall + limit;
					next(startall, limit, ADD_ALL,
							22, "");
				} else {
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		});

		finishList.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				flag = 1;
				if (UIUtils.isNetworkAvailable() && choosed == 1) {
					startfinish = startfinish + limit;
					next(startfinish, limit, ADD_FINISH,
							23, "completed");
				} else {
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		});

		unfinishedList.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				flag = 1;
				if (UIUtils.isNetworkAvailable() && choosed == 0) {
					startunfinished = startunfinished + limit;
					next(startunfinished, limit, ADD_UNFINISH,
							24, "unCompleted");
				} else {
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * Runs on the main thread and receives every worker result. Codes: 1, 2, 3 initial loads; 22,
	 * 23, 24 load-more results; 18, 19, 20 stop auto-loading a list; 100 no more data; -1 network
	 * error; 110 recommendations ready.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Initial "all" result. msg.obj is null when next() found an empty list or hit a
			// non-JSON error, which leads to the empty state with a centred recommendation grid.
			// Whatever the outcome, it then starts the finished-page request.
			case 1: {
				List<Myclass> temp = (List<Myclass>) msg.obj;
				if (temp != null && temp.size() > 0) {
					allListData.addAll(temp);
					allList.setVisibility(View.VISIBLE);
					all_no_data.setVisibility(View.GONE);
					// A full page of 12 keeps auto-loading on; a short page adds the
					// recommendation footer below instead.
					if (temp.size() == limit) {
						allList.setAutoLoadMore(true);
					}
					// The adapter is created on the first result and afterwards only notified,
					// since it wraps allListData directly.
					if (allListAdapter != null) {
						allListAdapter.notifyDataSetChanged();
						allList.onLoadMoreComplete();
					} else {
						allListAdapter = new PurchaseCourseAdapter(PurchaseCourseActivity.this,
								allListData, 1,allClassCount);
						allList.setAdapter(allListAdapter);
					}
					if (temp.size() < limit) {
						AddRecomment(0, ADD_ALL);
					}

				} else {
					all_txt_no_data.setText("暂时没有已购课程,快去购买吧!");
					all_no_data.setVisibility(View.VISIBLE);
					all_no_dateRel.setVisibility(View.INVISIBLE);
					all_lin.setVisibility(View.VISIBLE);
					allList.setVisibility(View.GONE);
					AddRecomment(1, ADD_ALL);
				}
				finishListData.clear();
				next(startfinish, limit, ADD_FINISH,
						2, "completed");
			}
				break;
			// Finished-page result; handled like case 1, then starts the not-finished request, the
			// last in the chain.
			case 2: {
				List<Myclass> temp = (List<Myclass>) msg.obj;
				if (temp != null && temp.size() > 0) {
					finishListData.addAll(temp);
					finishList.setVisibility(View.VISIBLE);
					finish_no_data.setVisibility(View.GONE);
					if (temp.size() < limit) {
						AddRecomment(0, ADD_FINISH);
					}
					if (finishListAdapter != null) {
						finishListAdapter.notifyDataSetChanged();
						finishList.onLoadMoreComplete();
					} else {
						finishListAdapter = new PurchaseCourseAdapter(PurchaseCourseActivity.this,
								finishListData, 2,finishClassCount);
						finishList.setAdapter(finishListAdapter);
					}
				} else {
					finish_txt_no_data.setText("暂时没有已购课程,快去购买吧!");
					finish_no_data.setVisibility(View.VISIBLE);
					finish_no_dateRel.setVisibility(View.INVISIBLE);
					finish_lin.setVisibility(View.INVISIBLE);
					finishList.setVisibility(View.GONE);
					AddRecomment(1, ADD_FINISH);
				}
				unfinishedListData.clear();
				next(startunfinished, limit, ADD_UNFINISH,
						3, "unCompleted");
			}
				break;
			// Last step of the initial chain, so it hides the background view and closes the
			// loading dialog. Only a null msg.obj leads to the empty state here; next() delivers
			// null rather than an empty list when the server list is empty.
			case 3: {
				List<Myclass> temp = (List<Myclass>) msg.obj;

				if (temp != null) {
					unfinishedListData.addAll(temp);
					unfinishedList.setVisibility(View.VISIBLE);
					unfinish_no_data.setVisibility(View.GONE);
					if (temp.size() < limit) {// 为了判断有没有更多
						// 添加推荐课程adapter
						AddRecomment(0, ADD_UNFINISH);
					}
					if (unfinishedListAdapter != null) {
						unfinishedListAdapter.notifyDataSetChanged();
						unfinishedList.onLoadMoreComplete();
					} else {
						unfinishedListAdapter = new PurchaseCourseAdapter(PurchaseCourseActivity.this,
								unfinishedListData, 3,unFinishClassCount);
						unfinishedList.setAdapter(unfinishedListAdapter);
					}
				} else {
					unfinish_txt_no_data.setText("暂时没有已购课程,快去购买吧!");
					unfinish_no_data.setVisibility(View.VISIBLE);
					unfinish_no_dateRel.setVisibility(View.INVISIBLE);
					unfinish_lin.setVisibility(View.INVISIBLE);
					unfinishedList.setVisibility(View.GONE);

					AddRecomment(1, ADD_UNFINISH);
				}
				view_bg.setVisibility(View.GONE);
				DialogUtils.dismissLoading();
			}
				break;
			case -1:
				ToastUtils.makeText(PurchaseCourseActivity.this, "网络连接异常，请检查网络",
						1);
				break;
			// Load-more results append to the existing data; these cases rely on the adapter
			// created by the matching initial-load case, since load-more only starts after a list
			// has content.
			case 22:
				if (msg.obj != null) {
					allListData.addAll((Collection<Myclass>) msg.obj);
				}
				if (msg.obj != null && ((Collection<Myclass>) msg.obj).size() < limit) {
					AddRecomment(0, ADD_ALL);
				}
				allListAdapter.notifyDataSetChanged();
				allList.onLoadMoreComplete();
				break;
			case 23:
				if (msg.obj != null) {
					finishListData.addAll((Collection<Myclass>) msg.obj);
				}
				if (msg.obj != null && ((Collection<Myclass>) msg.obj).size() < limit) {
					AddRecomment(0, ADD_FINISH);
				}
				finishListAdapter.notifyDataSetChanged();
				finishList.onLoadMoreComplete();
				break;
			case 24:
				if (msg.obj != null) {
					unfinishedListData.addAll((Collection<Myclass>) msg.obj);
				}
				if (msg.obj != null && ((Collection<Myclass>) msg.obj).size() < limit) {
					AddRecomment(0, ADD_UNFINISH);
				}
				unfinishedListAdapter.notifyDataSetChanged();
				unfinishedList.onLoadMoreComplete();
				break;
			// Sent by next() when a response is empty or shorter than limit, turning off
			// auto-loading and the footer of that list.
			case 18:
				allList.setAutoLoadMore(false);
				allList.removeFooter();
				allList.onLoadMoreComplete();
				break;
			case 20:
				unfinishedList.setAutoLoadMore(false);
				unfinishedList.removeFooter();
				unfinishedList.onLoadMoreComplete();
				break;
			case 19:
				finishList.setAutoLoadMore(false);
				finishList.removeFooter();
				finishList.onLoadMoreComplete();
				break;
			// Posted after an empty load-more response or a JSON parse failure. The toast appears
			// only if a load-more was triggered; the selected page then stops loading and gets the
			// recommendation footer.
			case 100:
				if (flag != 0)
					ToastUtils.makeTip(PurchaseCourseActivity.this, "没有更多的数据可加载",
							0);
				if (choosed == 2) {
					allList.setCanLoadMore(false);
					allList.onLoadMoreComplete();
					allList.removeFooter();
					AddRecomment(0, ADD_ALL);
				}
				if (choosed == 1) {
					finishList.setCanLoadMore(false);
					finishList.onLoadMoreComplete();
					finishList.removeFooter();
					AddRecomment(0, ADD_FINISH);
				}
				if (choosed == 0) {
					unfinishedList.setCanLoadMore(false);
					unfinishedList.onLoadMoreComplete();
					unfinishedList.removeFooter();
					AddRecomment(0, ADD_UNFINISH);
				}
				DialogUtils.dismissLoading();
				break;

			// Recommendation data is now available; re-enters AddRecomment with the type and page
			// carried from requestCommentData.
			case 110:
				int type = msg.arg1;
				int page = msg.arg2;
				AddRecomment(type, page);

			default:
				break;
			}

		}
	};

	/**
	 * 添加推荐课程底部视图
	 * 
	 * @param type
	 *            传入1为在界面居中显示视图，传入0为在ListView视图底部 追加视图
	 * @param page
	 *            传入事件类型
	 */
	private void AddRecomment(int type, int page) {
		// When the data is not yet loaded, the call is deferred: requestCommentData will post 110,
		// which calls this method again with the same arguments.
		if (comment == null) {// 如果为comment为null，需要请求数据之后在执行添加
			requestCommentData(type, page);
		} else {
			// One RecommendAdapter is shared by every footer and empty-state grid.
			if (adapter == null) {
				adapter = new RecommendAdapter(getBaseContext(), comment);
			}

			if (type == 0) {
				switch (page) {
				case ADD_ALL:
					IsAllAdd = AddFootToListView(allList, IsAllAdd, ADD_ALL);
					break;
				case ADD_FINISH:
					IsFinishAdd = AddFootToListView(finishList,
							IsFinishAdd, ADD_FINISH);
					break;
				case ADD_UNFINISH:
					IsUnFinishAdd = AddFootToListView(unfinishedList,
							IsUnFinishAdd, ADD_UNFINISH);
					break;
				}
			} else if (type == 1) {
				switch (page) {
				case ADD_ALL:
					IsAllAdd = ToReleaseGridView(
							all_gridView, IsAllAdd,
							all_lin, all_no_dateRel);

					break;
				case ADD_FINISH:
					IsFinishAdd = ToReleaseGridView(
							finish_gridView, IsFinishAdd,
							finish_lin, finish_no_dateRel);
					break;
				case ADD_UNFINISH:

					IsUnFinishAdd = ToReleaseGridView(
							unfinish_gridView,
							IsUnFinishAdd, unfinish_lin,
							unfinish_no_dateRel);
					break;

				}

			}

		}

	}


	/**
	 * Used for empty pages: binds the recommendation grid and shrinks the empty-state area so both
	 * fit on screen. Example: height 1920, measured grid block 600 and a dp168 resource of 504 px
	 * give 1920 - 600 - 504 - 50 = 766 px. Without recommendations the grid is hidden and the
	 * empty-state area fills the page. It returns the flag it was given.
	 */
	private boolean ToReleaseGridView(GridView gridView,
			boolean isAdd, LinearLayout linearLayout,
			RelativeLayout relativeLayout) {
		if (comment != null && comment.isSuccess()
				&& comment.getCourseRecommendDtoCount() > 0) {
			gridView.setAdapter(adapter);
			// Measuring with 0 specs (unspecified) gives the block's natural height before it is
			// laid out.
			linearLayout.measure(0, 0);
			int lin_height = linearLayout.getMeasuredHeight();
			int no_date_height = height - lin_height
					- getResources().getDimensionPixelSize(R.dimen.dp168)
					- 50;
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, no_date_height);
			relativeLayout.setLayoutParams(params);
			linearLayout.setVisibility(View.VISIBLE);
			relativeLayout.setVisibility(View.VISIBLE);
		} else {
			linearLayout.setVisibility(View.GONE);
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			relativeLayout.setLayoutParams(params);
			relativeLayout.setVisibility(View.VISIBLE);

		}
		return isAdd;

	}

	private View footView1;
	private View footView2;
	private View footView3;

	/**
	 * Adds a recommendation footer only if none was added before and there is at least one
	 * recommended course. The footer grid sends clicks to this activity's onItemClick. The footer
	 * is attached only when the list has no footer views yet, but the method returns true either
	 * way, which stops further attempts.
	 */
	private boolean AddFootToListView(SingleLayoutListView mlistview,
			boolean isAdd, int type) {
		if (!isAdd && comment.isSuccess()
				&& comment.getCourseRecommendDtoCount() > 0) {
			if (type == ADD_ALL) {
				footView1 = View.inflate(getBaseContext(),
						R.layout.comment_fragment, null);
				GridView gridview = (GridView) footView1
						.findViewById(R.id.comment_fragment_gridview);
				gridview.setOnItemClickListener(this);
				gridview.setAdapter(adapter);
				if (mlistview.getFooterViewsCount() == 0) {
					mlistview.addFooterView(footView1);
				}
				isAdd = true;
			} else if (type == ADD_FINISH) {
				footView2 = View.inflate(getBaseContext(),
						R.layout.comment_fragment, null);
				GridView gridview = (GridView) footView2
						.findViewById(R.id.comment_fragment_gridview);
				gridview.setOnItemClickListener(this);
				gridview.setAdapter(adapter);
				if (mlistview.getFooterViewsCount() == 0) {
					mlistview.addFooterView(footView2);
				}
				isAdd = true;
			} else if (type == ADD_UNFINISH) {
				footView3 = View.inflate(getBaseContext(),
						R.layout.comment_fragment, null);
				GridView gridview = (GridView) footView3
						.findViewById(R.id.comment_fragment_gridview);
				gridview.setOnItemClickListener(this);
				gridview.setAdapter(adapter);
				if (mlistview.getFooterViewsCount() == 0) {

					mlistview.addFooterView(footView3);
				}
				isAdd = true;
			}
		}
		return isAdd;

	}

	/**
	 * Posts the purchased-course request for one page on the thread pool and reports back through
	 * mHandler. isCompleted is "" for all, "completed" or "unCompleted"; orgId is added only when
	 * netSchoolId is non-zero, and "pt" carries the current time in milliseconds.
	 */
	private void next(final int start, final int limit, final int type,
			final int handlerType, final String isCompleted) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		params.put("isCompleted", isCompleted);
		params.put("pageType", "pic");
		if(UrlHelper.netSchoolId != 0){
			params.put("orgId", SpUtils.getInstance(this).get("netschoolId",""));
		}
		params.put("pt", System.currentTimeMillis() + "");
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String json = HttpHelper.doCookiePost(PurchaseCourseActivity.this,
							UrlHelper.purchaseCourseUrl, params);
					JSONObject obj = new JSONObject(json);
					// optInt yields 0 when "totalCount" is absent, while a missing "result" or
					// "list" throws JSONException and ends in message 100.
					int totalCount = obj.optInt("totalCount");
					JSONArray array = new JSONObject(json)
							.getJSONObject("result").getJSONArray("list");
					// An empty list stops auto-loading for that page; a load-more then gets 100,
					// while an initial load gets its own handler code with a null obj so the chain
					// continues.
					if (json == null || "".equals(json) || array.length() == 0) {// 数据请求失败

						int stopHandler = 0;
						switch (type) {
						case ADD_ALL:
							stopHandler = 18;
							mHandler.sendEmptyMessage(stopHandler);
							break;
						case ADD_FINISH:
							stopHandler = 19;
							mHandler.sendEmptyMessage(stopHandler);
							break;
						case ADD_UNFINISH:
							stopHandler = 20;
							mHandler.sendEmptyMessage(stopHandler);
							break;

						}
						if (flag != 0) {
							Message m = new Message();
							m.what = 100;
							mHandler.sendMessage(m);
						} else {
							Message msg = new Message();
							msg.what = handlerType;
							mHandler.sendMessage(msg);
						}
					} else {// 数据请求成功

						List<Myclass> myclassInfo = JsonParse
								.MyclassInfo(json);
						Message msg = new Message();
						msg.obj = myclassInfo;
						// A short page, for example 5 items with limit 12, stops auto-loading
						// before the data is delivered, since no more pages exist.
						if (myclassInfo.size() < limit) {
							int stopHandler = 0;
							switch (type) {
							case ADD_ALL:
								stopHandler = 18;
								mHandler.sendEmptyMessage(stopHandler);
								break;
							case ADD_FINISH:
								stopHandler = 19;
								mHandler.sendEmptyMessage(stopHandler);
								break;
							case ADD_UNFINISH:
								stopHandler = 20;
								mHandler.sendEmptyMessage(stopHandler);
								break;

							}
						}
						if (handlerType == 1) {
							allClassCount = totalCount;
						} else if (handlerType == 2) {
							finishClassCount = totalCount;
						} else if (handlerType == 3) {
							unFinishClassCount = totalCount;
						}
						msg.what = handlerType;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					int stopHandler = 0;
					if (e instanceof JSONException) {// 请求解析数据发生异常
						Message m = new Message();
						m.what = 100;
						mHandler.sendMessage(m);
						return;
					} else {// 请求发生了其他异常
						e.printStackTrace();
						stopHandler = handlerType;
						Message msg = new Message();
						msg.what = stopHandler;
						mHandler.sendMessage(msg);

					}

				}
			}
		});
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_not_finished:
			viewpager.setCurrentItem(0);
			break;
		case R.id.course_finished:
			viewpager.setCurrentItem(1);
			break;
		case R.id.course_all:
			viewpager.setCurrentItem(2);
			break;
		case R.id.drawable_left:
			finish();
			break;

		default:
			break;
		}

	}

	// 点击推荐课程事件回调
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (UIUtils.isNetworkAvailable()) {
			CourseRecommendEntity.CourseRecommend listBean = comment
					.getCourseList().get(position);
			if (listBean != null) {
				Intent intent = new Intent(getBaseContext(),
						CourseDetailActivity.class);
				intent.putExtra("course_id", String.valueOf(listBean.getId()));
				// The source extra is sent only when the recommended course has a non-null source.
				if (!(listBean.getSource() == null)) {
					intent.putExtra("source", "accountmodelwangxiaoapp");
				}
				intent.putExtra("goods_source", "recommend");
				intent.putExtra("themeId", 0l);
				intent.putExtra("IsRecommend", true);
				intent.putExtra("recommendType", listBean.getRecommendType());
				intent.putExtra("uuid", listBean.getUuid());

				startActivityForResult(intent, 1);
			}
		} else {
			ToastUtils.makeText(getApplicationContext(), "网络异常，请检查网络设置",
					0);
		}
	}

	/**
	 * Returning from a recommended course reloads all three pages: each list is cleared, its
	 * recommendation footer removed, loading re-enabled and its adapter dropped, so the handler
	 * creates a new adapter with the new total count. Offsets and flag reset to 0 before initData
	 * starts the chain again. Without a network nothing is reset.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (UIUtils.isNetworkAvailable()) {
				DialogUtils.loading(this, "正在加载");

				allListData.clear();
				finishListData.clear();
				unfinishedListData.clear();
				if (allListAdapter != null) {// adapter不为null 时如果添加了推荐界面则清除
					// 清除推荐界面
					if (IsAllAdd) {
						allList.removeFooter();
						allList.removeFooterView(footView1);
						IsAllAdd = false;
					}

					allListAdapter.notifyDataSetChanged();

					allList.setCanLoadMore(true);
					allList.setAutoLoadMore(true);
					allListAdapter = null;
				}
				if (finishListAdapter != null) {// adapter不为null 时如果添加了推荐界面则清除
					if (IsFinishAdd) {
						finishList.removeFooter();
						finishList.removeFooterView(footView2);
						IsFinishAdd = false;
					}
					finishListAdapter.notifyDataSetChanged();
					finishList.setCanLoadMore(true);
					finishList.setAutoLoadMore(true);
					finishListAdapter = null;
				}
				if (unfinishedListAdapter != null) {
					if (IsUnFinishAdd) {// adapter不为null 时如果添加了推荐界面则清除
						unfinishedList.removeFooter();
						unfinishedList.removeFooterView(footView3);
						IsUnFinishAdd = false;
					}

					unfinishedListAdapter.notifyDataSetChanged();
					unfinishedList.setCanLoadMore(true);
					unfinishedList.setAutoLoadMore(true);
					unfinishedListAdapter = null;
				}

				startall = 0;
				startfinish = 0;
				startunfinished = 0;
				allList.setVisibility(View.INVISIBLE);
				finishList.setVisibility(View.INVISIBLE);
				unfinishedList.setVisibility(View.INVISIBLE);
				flag = 0;
				initData();

			}
		}

	}

	/**
	 * Attaches itself to the pager as adapter and page listener in its constructor, so creating it
	 * is enough and no reference is kept.
	 */
	private class ViewPagerAdapter extends PagerAdapter implements
			OnPageChangeListener {
		private List<View> viewLists;
		private ViewPager viewPager;

		public ViewPagerAdapter(List<View> list, ViewPager viewPager) {
			this.viewLists = list;
			this.viewPager = viewPager;
			this.viewPager.setOffscreenPageLimit(3);
			this.viewPager.setAdapter(this);
			this.viewPager.setOnPageChangeListener(this);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(viewLists.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(viewLists.get(arg1), 0);
			return viewLists.get(arg1);
		}

		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Moves the previous selection into position_change so changeTabView can reset the old
		 * tab's colour and highlight the new one; before the first swipe both are 0.
		 */
		@Override
		public void onPageSelected(int position) {

			if (choosed != position) {

				choosed = position;
			}
			currentPageIndex = position;
			position_change = position_current;
			position_current = position;
			changeTabView(position_change, position_current);
		}

	}

	/**
	 * 改变标题选中状态
	 */

	private void changeTabView(int position_change, int position_current) {
		txt_tab.get(position_change).setTextColor(
				getResources().getColor(R.color.font_other_color));
		txt_tab.get(position_current).setTextColor(
				getResources().getColor(R.color.theme_blue));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the recommendation data means any AddRecomment call still pending would request
		// it again.
		if (comment != null) {
			comment = null;
		}
	}

}
