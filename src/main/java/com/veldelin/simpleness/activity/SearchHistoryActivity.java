/*
 * Shows a search screen with saved keyword history and server-supplied hot keywords, and starts a
 * search with the typed or tapped keyword. onCreate reads the intent extras (is_vip, search_key,
 * isFromApp, fromWhichAct, courseType) and wires views in initView. initData then loads one of two
 * paths: the member path fetches hot words through HttpHelper on an AsyncTask and loads member
 * history, and the regular path fetches hot keys with xUtils HttpUtils and loads course and class
 * histories. The text of the change label ("课程" or "报班") is shared state: toSearchResult uses it
 * to pick which history to save into, and jumpToSearchResult maps it to a courseType extra.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.HotSearchAdapter;
import com.veldelin.simpleness.adapter.HotSearchForVipAdapter;
import com.veldelin.simpleness.adapter.SearchHistoryAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.SearchHotKey;
import com.veldelin.simpleness.entity.SearchHotNengLiKey;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.SearchHistoryUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.GridViewInScrollView;
import com.veldelin.simpleness.view.ListViewInScrollView;
import com.google.gson.Gson;
import com.im.utils.SpUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 搜索历史
 */

public class SearchHistoryActivity extends BaseActivity implements
		OnClickListener {
	protected static final String TAG = "SearchHistoryActivity";
	/**
	 * Upper bound on the text length checked by PwdTextWatcher; when the text grows past it, a
	 * toast is shown and characters are removed before the cursor.
	 */
	private static final int MAX_COUNT = 100;
	private TextView drawable_left;
	private TextView search_btn;
	private TextView title;
	private ImageView edit_delete;
	private EditText mSearch_edit;
	/**
	 * The keyword most recently typed or tapped. onResume writes it back into the edit box, and
	 * history clicks reuse it when the tapped position gives no entry.
	 */
	private String search_key;
	private ArrayList<String> mHistoryList;
	private ArrayList<String> mClassHistoryList;
	private ArrayList<String> mVipHistoryList;
	private ListViewInScrollView search_history_listView;
	private ListViewInScrollView search_class_history_listView;
	private SearchHistoryAdapter searchHistoryAdapter;
	private SearchHistoryAdapter classSearchHistoryAdapter;
	private TextView footview;
	private TextView class_footview;
	private String username;
	private HotSearchAdapter classHotSearchAdapter;
	private String netschoolId;
	private GridViewInScrollView gridView_hot;
	/**
	 * Read from the "is_vip" extra, defaulting to false.
	 */
	private boolean isVip;

	private String fromWhichAct;

	private LinearLayout search_change;

	private TextView change;

	private View position;

	private LinearLayout hot_search_layout;

	private LinearLayout layout_course;
	private LinearLayout layout_class;

	private ImageView pop_choice;

	/**
	 * Overwritten in onCreate whenever extras exist, so it can become null if the key is absent;
	 * the comparisons against it put the literal first, which tolerates null.
	 */
	private String courseType = "";

	private boolean isFromApp = false;

	private ImageView img_search;

	private PopupWindow popupWindow;

	private TextView course_type;
	private RelativeLayout rightLayout;
	/**
	 * Keyword passed by the launching intent; used once to prefill the edit box.
	 */
	private String searchKey = "";
	private DrawerLayout drawerLayout;
	private SearchHistoryAdapter vipSearchHistoryAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_search_history);
		// Must be read before initView, which uses isVip to change the hint and title and to hide
		// the type switch.
		isVip = getIntent().getBooleanExtra("is_vip", false);
		initView();

		searchKey = getIntent().getStringExtra("search_key");
		//判断是不是从APP跳过来的
		isFromApp = getIntent().getBooleanExtra("isFromApp", false);
		fromWhichAct = getIntent().getStringExtra("fromWhichAct");
		if (!TextUtils.isEmpty(searchKey)) {
			// Setting text here fires PwdTextWatcher, which shows the delete icon for the
			// prefilled keyword.
			mSearch_edit.setText(searchKey);
		}

		if(getIntent().getExtras()!=null){
			courseType = getIntent().getExtras().getString("courseType");
		}
		if(isFromApp){
			// The stored showCourseGrade value picks the mode. A value of 0 lets the user switch
			// type through the popup, 1 locks the course layout and 2 locks the class layout. Any
			// other value, including the -1 default, keeps the click listener set in initView.
			int showCourseGrade = SpUtils.getInstance(this).get("showCourseGrade",-1);
			img_search.setVisibility(View.GONE);
        	if(showCourseGrade==0){
        		pop_choice.setVisibility(View.VISIBLE);
        		search_change.setOnClickListener(this);
        	}else if(showCourseGrade==1){
        		pop_choice.setVisibility(View.INVISIBLE);
        		changeLayout("课程", true, false);
        		search_change.setOnClickListener(null);
        	}else if(showCourseGrade==2){
        		pop_choice.setVisibility(View.INVISIBLE);
        		changeLayout("报班", false, true);
        		search_change.setOnClickListener(null);
        	}
		}else {
			if("course".equals(courseType)){
				position.setVisibility(View.GONE);
				search_change.setVisibility(View.GONE);
				img_search.setVisibility(View.VISIBLE);
				// In course-only mode the type switch and its anchor view are hidden, the search
				// icon is shown and the edit box gets dp70 left and dp60 right padding.
				mSearch_edit.setPadding(getResources().getDimensionPixelOffset(R.dimen.dp70), 0, getResources().getDimensionPixelSize(R.dimen.dp60), 0);
			}
		}
		
		// Runs last so the views, mode flags and prefilled text are ready before history and hot
		// keys are loaded.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In member mode jumpToSearchResult does not finish this activity, so returning from
		// WebActivity lands here. The last keyword is then restored with the cursor at its end.
		if (!TextUtils.isEmpty(search_key)) {
			mSearch_edit.setText(search_key);
			mSearch_edit.setSelection(search_key.length());
		}
	}

	private void initData() {
		// History storage is scoped by this username for every read, save and clear below.
		username = SpUtils.getInstance(SearchHistoryActivity.this).get(
				"username", "");
		// Member mode fills search_history_listView with member history only; the regular path
		// fills both the course and the class history lists.
		if (isVip) {
			initCourseHotSearchDataFromVip();
			initSearchVipHistoryData();
		} else {
			initSearchCourseHistoryData();
			initCourseHotSearchData();
			initSearchClassHistoryData();
		}

	}

	private void initCourseHotSearchData() {
		netschoolId = SpUtils.getInstance(SearchHistoryActivity.this).get(
				"netschoolId", "");
		// No request is sent when no netschoolId is stored, so the hot-key grid stays without an
		// adapter.
		if (!TextUtils.isEmpty(netschoolId)) {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(SearchHistoryActivity.this, getResources()
						.getString(R.string.network_not_connected),
						Toast.LENGTH_SHORT);
				return;
			}
			// The grid is bound from the success callback through ParseData; the failure callback
			// does nothing, so the hot-key area stays empty on error.
			new HttpUtils().send(HttpRequest.HttpMethod.GET,
					UrlHelper.getSearchHotKeyUrl(netschoolId),
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							AppLog.d(TAG,
									UrlHelper.getSearchHotKeyUrl(netschoolId));
							ParseData(result);

						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}

	}

	private void initCourseHotSearchDataFromVip() {

		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils
					.makeText(SearchHistoryActivity.this, getResources()
							.getString(R.string.network_not_connected),
							Toast.LENGTH_SHORT);
			return;
		}
		// The fetch runs in doInBackground off the main thread; onPostExecute runs on the UI
		// thread, which is where ParseDataForNengLi binds the grid.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return HttpHelper.doCookieGet(appContext, UrlHelper
						.getKeyWordsForNengLi);
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				AppLog.d(TAG, UrlHelper.getKeyWordsForNengLi);
				ParseDataForNengLi(s);
			}

		}.execute();
	}

	protected void ParseDataForNengLi(String result) {
		SearchHotNengLiKey searchHotKey = null;
		// Malformed JSON throws and the method returns quietly. A null parse result or success set
		// to false also leaves the grid untouched.
		try {
			searchHotKey = new Gson().fromJson(result,
					SearchHotNengLiKey.class);
		} catch (Exception e) {
			return;
		}
		if (null != searchHotKey && searchHotKey.success) {
			initGridViewNengLiHotKey(searchHotKey);
		}
	}

	protected void ParseData(String result) {
		SearchHotKey searchHotKey = null;
		try {
			// Same handling as ParseDataForNengLi: parse failure, a null result or success false
			// all skip initGridView.
			searchHotKey = new Gson().fromJson(result, SearchHotKey.class);
		} catch (Exception e) {
			return;
		}
		if (null != searchHotKey && searchHotKey.success) {
			initGridView(searchHotKey);
		}
	}

	private void initGridView(final SearchHotKey searchHotKey) {
		// The adapter and the click listener read the same keywordList.list, so a grid position
		// indexes that list directly.
		HotSearchAdapter hotSearchAdapter = new HotSearchAdapter(this,
				searchHotKey.keywordList.list);
		gridView_hot.setAdapter(hotSearchAdapter);
		gridView_hot.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String keywords = searchHotKey.keywordList.list.get(position).keywords;
				// A hot-key tap is saved to course history whatever the change label shows. The
				// history list is rebuilt before navigating.
				SearchHistoryUtils.saveSearchHistoryToSP(
						SearchHistoryActivity.this, keywords, username);
				refreshHistoryData();

				jumpToSearchResult(keywords);
			}
		});

	}

	private void initGridViewNengLiHotKey(final SearchHotNengLiKey hotKey) {
		// An empty or null hot-word list hides the whole hot-search section.
		if (null == hotKey.keywordList.list
				|| hotKey.keywordList.list.size() == 0) {
			hot_search_layout.setVisibility(View.GONE);
		}
		HotSearchForVipAdapter hotSearchAdapter = new HotSearchForVipAdapter(
				this, hotKey.keywordList.list);
		gridView_hot.setAdapter(hotSearchAdapter);
		gridView_hot.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String keywords = hotKey.keywordList.list.get(position).hotWord;
				// Stored so onResume can put the tapped word back into the edit box after
				// returning from WebActivity.
				search_key = keywords;
				SearchHistoryUtils.saveVipSearchHistoryToSP(
						SearchHistoryActivity.this, keywords, username);
				refreshVipHistoryData();

				jumpToSearchResult(keywords);
			}
		});

	}

	private void initSearchCourseHistoryData() {
		String[] searchHistoryFromSP = SearchHistoryUtils
				.getSearchHistoryFromSP(this, username);
		// A fresh list is built on every call, and initHistoryListView then creates a new adapter
		// and listener for it. For example, three stored entries give three rows and a visible
		// clear footer.
		mHistoryList = new ArrayList<String>();
		if (searchHistoryFromSP != null && searchHistoryFromSP.length > 0) {
			for (int i = 0; i < searchHistoryFromSP.length; i++) {
				mHistoryList.add(searchHistoryFromSP[i]);
			}
		}
		initHistoryListView();
	}

	protected void initSearchClassHistoryData() {
		String[] searchClassHistoryFromSP = SearchHistoryUtils
				.getSearchClassHistoryFromSP(this, username);
		mClassHistoryList = new ArrayList<String>();
		if (searchClassHistoryFromSP != null
				&& searchClassHistoryFromSP.length > 0) {
			for (int i = 0; i < searchClassHistoryFromSP.length; i++) {
				mClassHistoryList.add(searchClassHistoryFromSP[i]);
			}
		}
		initClassHistoryListView();
	}

	protected void initSearchVipHistoryData() {
		String[] searchHistoryFromSP = SearchHistoryUtils
				.getSearchVipHistoryFromSP(this, username);
		mVipHistoryList = new ArrayList<String>();
		if (searchHistoryFromSP != null && searchHistoryFromSP.length > 0) {
			for (int i = 0; i < searchHistoryFromSP.length; i++) {
				mVipHistoryList.add(searchHistoryFromSP[i]);
			}
		}
		initVipHistoryListView();
	}

	private void initClassHistoryListView() {
		// Built the same way as the course history: new adapter each call, with the footer shown
		// only when there is at least one entry.
		classSearchHistoryAdapter = new SearchHistoryAdapter(this,
				mClassHistoryList);
		if (mClassHistoryList.size() > 0) {
			class_footview.setVisibility(View.VISIBLE);
		} else {
			class_footview.setVisibility(View.GONE);
		}
		search_class_history_listView.setAdapter(classSearchHistoryAdapter);
		search_class_history_listView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// When position equals the list size, no entry is read and the previous
						// search_key is reused if it is non-empty.
						if (null != mClassHistoryList
								&& mClassHistoryList.size() > 0
								&& mClassHistoryList.size() != position) {
							search_key = mClassHistoryList.get(position)
									.toString();
						}
						if (!StringUtils.isEmpty((search_key))) {
							jumpToSearchResult(search_key);
						}
					}
				});
		class_footview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (null != mClassHistoryList && mClassHistoryList.size() > 0) {
					// Clears storage first, then the in-memory list. afterClassClickRemove reloads
					// from the now empty storage and hides the footer.
					SearchHistoryUtils.clearSearchClassHistoryFromSP(
							SearchHistoryActivity.this, username);
					mClassHistoryList.clear();
					if (null != classSearchHistoryAdapter) {
						classSearchHistoryAdapter.refresh();
					}
					afterClassClickRemove();
				}

			}
		});

	}

	private void initHistoryListView() {
		searchHistoryAdapter = new SearchHistoryAdapter(this, mHistoryList);
		if (mHistoryList.size() > 0) {
			footview.setVisibility(View.VISIBLE);
		} else {
			footview.setVisibility(View.GONE);
		}
		search_history_listView.setAdapter(searchHistoryAdapter);
		search_history_listView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (null != mHistoryList && mHistoryList.size() > 0
								&& mHistoryList.size() != position) {
							search_key = mHistoryList.get(position).toString();
						}
						if (!StringUtils.isEmpty(search_key)) {
							jumpToSearchResult(search_key);
						}
					}
				});
		footview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (null != mHistoryList && mHistoryList.size() > 0) {
					SearchHistoryUtils.clearSearchHistoryFromSP(
							SearchHistoryActivity.this, username);
					mHistoryList.clear();
					if (null != searchHistoryAdapter) {
						searchHistoryAdapter.refresh();
					}
					afterClickRemove();
				}
			}
		});
	}

	private void initVipHistoryListView() {
		// Member mode reuses search_history_listView and footview, so the course-history widgets
		// double as the member-history display.
		vipSearchHistoryAdapter = new SearchHistoryAdapter(this, mVipHistoryList);
		if (mVipHistoryList.size() > 0) {
			footview.setVisibility(View.VISIBLE);
		} else {
			footview.setVisibility(View.GONE);
		}
		search_history_listView.setAdapter(vipSearchHistoryAdapter);
		search_history_listView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (null != mVipHistoryList && mVipHistoryList.size() > 0
								&& mVipHistoryList.size() != position) {
							search_key = mVipHistoryList.get(position).toString();
						}
						if (!StringUtils.isEmpty(search_key)) {
							jumpToSearchResult(search_key);
						}
					}
				});
		footview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears stored member history and the in-memory list, then afterVipClickRemove
				// rebuilds the list from storage.
				if (null != mVipHistoryList && mVipHistoryList.size() > 0) {
					SearchHistoryUtils.clearSearchVipHistoryFromSP(
							SearchHistoryActivity.this, username);
					mVipHistoryList.clear();
					if (null != searchHistoryAdapter) {
						searchHistoryAdapter.refresh();
					}
					afterVipClickRemove();
				}
			}
		});
	}

	protected void afterClassClickRemove() {
		// Reloading after a clear replaces the adapter; the footer check then agrees with the
		// reloaded size.
		initSearchClassHistoryData();
		if (mClassHistoryList.size() == 0) {
			class_footview.setVisibility(View.GONE);
		}

	}

	protected void afterClickRemove() {
		// Same reload-then-hide sequence for the course history.
		initSearchCourseHistoryData();
		if (mHistoryList.size() == 0) {
			footview.setVisibility(View.GONE);
		}

	}

	protected void afterVipClickRemove() {
		initSearchVipHistoryData();
		if (mVipHistoryList.size() == 0) {
			footview.setVisibility(View.GONE);
		}

	}

	/**
	 * 刷新历史数据
	 */
	protected void refreshHistoryData() {
		// initSearchCourseHistoryData already installs a new adapter, so the notify acts on that
		// new one.
		initSearchCourseHistoryData();
		if (searchHistoryAdapter != null) {
			searchHistoryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新历史数据
	 */
	protected void refreshClassHistoryData() {
		// Reloads class history from storage and installs a new adapter in the class list view.
		initSearchClassHistoryData();
		if (classHotSearchAdapter != null) {
			classHotSearchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新历史数据
	 */
	protected void refreshVipHistoryData() {
		// Reloads member history from storage; the list view receives a new adapter inside
		// initSearchVipHistoryData.
		initSearchVipHistoryData();
		if (classHotSearchAdapter != null) {
			classHotSearchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 跳转到具体页面 进行搜索 传值
	 * 
	 * @param search_key
	 */
	protected void jumpToSearchResult(String search_key) {

		if (isVip) {
			// Member mode opens WebActivity and keeps this screen open. The "search_key" extra
			// carries the raw keyword, and the URL gets the encoded form.
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("search_key", search_key);
			intent.putExtra("isvip", true);
			try {
				System.out.println("---------------" + search_key);
				// The parameter is reassigned after putExtra, so only webUrl sees the encoded
				// text. For example, "a b" becomes "a+b" under URLEncoder with UTF-8.
				search_key = URLEncoder.encode(search_key, "UTF-8");
				System.out.println("---------------" + search_key);

				System.out.println("---------------" + search_key);
			} catch (Exception e) {
				e.printStackTrace();
			}

			intent.putExtra("webUrl",
					UrlHelper.vipSearch(search_key, fromWhichAct));
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, SearchResultActivity.class);
			intent.putExtra("search_key", search_key);
			// The label text picks the extras: "课程" maps to courseType "course" and "报班" to
			// "allpackage". Any other text sends neither courseType nor titleName.
			String courseType = change.getText().toString();
			if ("课程".equals(courseType)) {
				intent.putExtra("courseType", "course");
				intent.putExtra("titleName", "搜索课程");
			} else if ("报班".equals(courseType)) {
				intent.putExtra("courseType", "allpackage");
				intent.putExtra("titleName", "搜索报班");
			}
			intent.putExtra("isSearch", true);
			startActivity(intent);
			// The regular path closes this screen after starting SearchResultActivity.
			finish();
		}
	}

	private void initView() {
		title = (TextView) findViewById(org.xwalk.core.R.id.title);
		title.setText("搜索课程");

		img_search = (ImageView) findViewById(R.id.img_search);
		
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(this);

		search_btn = (TextView) findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);

		search_history_listView = (ListViewInScrollView) findViewById(R.id.search_history_listView);
		search_class_history_listView = (ListViewInScrollView) findViewById(R.id.search_class_history_listView);
		footview = (TextView) findViewById(R.id.footview);
		class_footview = (TextView) findViewById(R.id.class_footview);
		edit_delete = (ImageView) findViewById(R.id.edit_delete);
		edit_delete.setOnClickListener(this);

		search_change = (LinearLayout) findViewById(R.id.search_change);
		search_change.setOnClickListener(this);

		mSearch_edit = (EditText) findViewById(R.id.search_edit);
		gridView_hot = (GridViewInScrollView) findViewById(R.id.gridView_hot);

		change = (TextView) findViewById(R.id.change);

		position = findViewById(R.id.position);

		hot_search_layout = (LinearLayout) findViewById(R.id.hot_search_layout);

		layout_course = (LinearLayout) findViewById(R.id.layout_course);

		layout_class = (LinearLayout) findViewById(R.id.layout_class);

		pop_choice = (ImageView) findViewById(R.id.pop_choice);

		// Attached before any text is set, so the prefill in onCreate and the clears after a
		// search all pass through the watcher.
		mSearch_edit.addTextChangedListener(new PwdTextWatcher(mSearch_edit));

		if (isVip) {
			mSearch_edit.setHint("搜索会员课程");
		}

		// 软键盘的搜索键
		mSearch_edit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				// Only the keyboard's search action is handled, and it is consumed even when the
				// box is empty (a toast is shown instead). Other actions return false so default
				// handling runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search_key = mSearch_edit.getText().toString().trim();
					if (TextUtils.isEmpty(search_key)) {
						ToastUtils.makeText(SearchHistoryActivity.this,
								"请输入搜索内容", Toast.LENGTH_SHORT);
					} else {
						AppContext appContext = (AppContext) getApplication();
						UIUtils.hideSoftInput(appContext, mSearch_edit);
						toSearchResult();
					}
					result = true;
				}
				return result;
			}
		});
		
		// Member mode hides the type switch because the member branch of toSearchResult ignores
		// the label.
		if(isVip){
			title.setText("搜索会员课程");
			search_change.setVisibility(View.GONE);
			img_search.setVisibility(View.VISIBLE);
		}

	}

	private void toSearchResult() {
		// The label is read once. For example, with "报班" the keyword goes to class history and the
		// class list is refreshed.
		String tips = change.getText().toString();
		if (isVip) {
			// Order here: save to storage, navigate, reload history, then clear the edit box,
			// which also hides the delete icon through the watcher.
			if (!StringUtils.isEmpty(search_key)) {
				SearchHistoryUtils.saveVipSearchHistoryToSP(
						SearchHistoryActivity.this, search_key, username);
				jumpToSearchResult(search_key);
				refreshVipHistoryData();
				mSearch_edit.setText("");
			}
		}else {
			if ("课程".equals(tips)) {
				if (!StringUtils.isEmpty(search_key)) {
					SearchHistoryUtils.saveSearchHistoryToSP(
							SearchHistoryActivity.this, search_key, username);
					jumpToSearchResult(search_key);
					refreshHistoryData();
					mSearch_edit.setText("");
				}
			} else if ("报班".equals(tips)) {
				if (!StringUtils.isEmpty(search_key)) {
					SearchHistoryUtils.saveClassSearchHistoryToSP(
							SearchHistoryActivity.this, search_key, username);
					jumpToSearchResult(search_key);
					refreshClassHistoryData();
					mSearch_edit.setText("");
				}
			}
			// Runs on every regular-path search. If the label is neither "课程" nor "报班", nothing is
			// saved or opened and the screen just closes.
			finish();
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.drawable_left:
			finish();
			break;
		case R.id.edit_delete:
			// Resets search_key too, so onResume will not refill the box with the cleared word.
			search_key = mSearch_edit.getText().toString().trim();
			if (!TextUtils.isEmpty(search_key)) {
				search_key = "";
				mSearch_edit.setText(search_key);
			}
			break;
		case R.id.search_btn:
			 // Same empty check as the keyboard search action, without hiding the soft keyboard.
			 search_key = mSearch_edit.getText().toString()
			 .trim();
			 if (TextUtils.isEmpty(search_key)) {
					ToastUtils.makeText(SearchHistoryActivity.this, "请输入搜索内容",
							Toast.LENGTH_SHORT);
				} else {
					toSearchResult();
				}
			break;
		case R.id.search_change:
			// The icon stays swapped while the popup is open; the dismiss listener set in
			// showPopMenu restores it.
			pop_choice.setImageResource(R.drawable.sortsmallicon);
			showPopMenu();
			break;

		default:
			break;
		}

	}

	private void showPopMenu() {

		View contentview = LayoutInflater.from(SearchHistoryActivity.this).inflate(
				R.layout.popupmenu_subcategory, null);

		// A focusable popup sized from the dp86 and dp63 dimensions is built fresh on each open;
		// the field keeps the latest one so changeLayout can dismiss it.
		popupWindow = new PopupWindow(contentview,(int) this.getResources().getDimension(R.dimen.dp86),(int) this.getResources().getDimension(R.dimen.dp63), true);
		// 设置点击外部可以关闭
		popupWindow.setOutsideTouchable(true);
		// 设置可以接触弹窗内部
		popupWindow.setTouchable(true);
		// Set together with outside-touchable so that taps outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置内部事件拦截
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets every touch continue to the popup's normal handling.
				return false;
			}
		});

		course_type = (TextView) contentview.findViewById(R.id.course_type);

		// The popup offers the type opposite to the current label: "课程" shows "报班", and "报班" shows
		// "课程".
		String type = change.getText().toString();
		if ("课程".equals(type)) {
			course_type.setText("报班");
		} else if ("报班".equals(type)) {
			course_type.setText("课程");
		}

		course_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping applies the offered type through changeLayout, which also dismisses this
				// popup.
				if ("课程".equals(course_type.getText().toString())) {
					changeLayout(course_type.getText().toString(), true, false);
				} else if ("报班".equals(course_type.getText().toString())) {
					changeLayout(course_type.getText().toString(), false, true);
				}
			}
		});

		popupWindow.showAsDropDown(position, 0, 0);// 显示在指定的控件下方，无偏移量
		// 监听关闭
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				pop_choice.setImageResource(R.drawable.unsortsmallicon);
			}
		});

	}

	/**
	 * showCourse controls the course layout and showClass controls the class layout. The label is
	 * updated first, then any open popup is closed.
	 */
	protected void changeLayout(String type, boolean showCourse, boolean showClass) {
		change.setText(type);
		if (null != popupWindow) {
			popupWindow.dismiss();
		}
		if (showCourse) {

			layout_course.setVisibility(View.VISIBLE);
		}else {
			layout_course.setVisibility(View.GONE);
		}
		if (showClass) {
			layout_class.setVisibility(View.VISIBLE);
		}else {
			layout_class.setVisibility(View.GONE);
		}

	}

	/**
	 * Keeps the delete icon matched to whether the box has text, moves the cursor to the end when
	 * the text contains a space, and enforces MAX_COUNT.
	 */
	class PwdTextWatcher implements TextWatcher {
		private int editStart;
		private int editEnd;
		private CharSequence temp;
		private EditText editText;

		public PwdTextWatcher(EditText edit) {
			editText = edit;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Holds the latest text so afterTextChanged can compare its length against MAX_COUNT.
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().contains(" ")) {
				editText.setSelection(editText.getText().length());
			}

			// Reads mSearch_edit directly rather than editText; the two are the same view because
			// the watcher is built with mSearch_edit.
			if (mSearch_edit.getText().toString().equals("")) {
				// 没有内容
				edit_delete.setVisibility(View.GONE);
			} else {
				edit_delete.setVisibility(View.VISIBLE);
			}

			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();
			// Past MAX_COUNT, the range from one before the selection start to the selection end
			// is deleted and the text is set back, which runs this watcher again.
			if (temp.length() > MAX_COUNT) {
				ToastUtils.makeText(SearchHistoryActivity.this, "长度不能超过100个字",
						Toast.LENGTH_SHORT);
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				editText.setText(s);
				editText.setSelection(tempSelection);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only finger-down events are checked, and the event is always passed on afterwards, so a
		// tap both hides the keyboard and still reaches its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				// v is non-null here because isShouldHideInput returns true only for a non-null
				// EditText.
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 判断用户是否是要输入框的范围内
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean isShouldHide = false;
		// Returns true only when the focused view is an EditText and the touch falls outside its
		// bounds. The bounds use strict comparisons: with left 10 and width 200, x equal to 10
		// counts as outside.
		if (v != null && (v instanceof EditText)) {
			System.out.println("2----" + v.getClass() + "");
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getRawX() > left && event.getRawX() < right
					&& event.getRawY() > top && event.getRawY() < bottom) {
				// 点击事件发生在输入框范围内
				return isShouldHide;
			} else {
				return true;
			}
		}
		return isShouldHide;
	}

	// 关闭输入法
	private void hideSoftInput(IBinder token) {
		// A null token, such as from a view not attached to a window, skips the call.
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
