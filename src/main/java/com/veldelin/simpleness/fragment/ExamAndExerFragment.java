/*
 * Shows a paged list of exercises (type 1) or exams (type 2) for an ExercisesActivity tab, fetched
 * from exerciseUrl by an AsyncTask. onCreateView builds the adapter and sets isPrepared, and
 * lazyLoad does the first refresh once both it and the inherited isVisible are true. refresh
 * resets the offset and calls requestNet, and scrolling to the end advances start by limit and
 * requests again with loadMore set. start, loadMore and filterPosition are shared by the load-more
 * listener, the filter dialog and the request's onPostExecute. Returning from ExamDetailsActivity
 * with EXAMDETAIL_BACK reloads from the first page.
 */
package com.veldelin.simpleness.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.activity.ExercisesActivity;
import com.veldelin.simpleness.adapter.ExerciseAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.ExercisesName;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 考试练习页中的练习(type 1)或考试(type 2)列表，分页加载，页签第一次可见时才请求。
 * 考试页签显示宿主的"筛选"按钮，按交卷状态筛选。
 */
public class ExamAndExerFragment extends BaseExercisesFragment {

	/**
	 * Matched in onActivityResult, so only returns from the exam detail page cause a reload.
	 */
	private static final int REQUEST_EXAM_DETAIL = 1;
	/**
	 * 筛选项与请求参数examStatus一一对应，""表示全部
	 */
	private static final String[] FILTER_NAMES = {"全部", "未交卷", "已交卷"};
	/**
	 * Indexed in parallel with FILTER_NAMES through filterPosition. The first entry sends no
	 * examStatus parameter at all.
	 */
	private static final String[] FILTER_VALUES = {"", "unsubmit", "submit"};

	/**
	 * 1:练习  2:考试
	 */
	private int type = 1;
	/**
	 * start is the offset of the next page and limit is the page size. For example, after two
	 * load-more steps start is 24.
	 */
	private int start;
	private int limit = 12;
	/**
	 * Index into both filter arrays; it starts at 0.
	 */
	private int filterPosition;
	/**
	 * true while a request appends a page and false while it replaces the whole list.
	 */
	private boolean loadMore;
	private boolean isPrepared;
	/**
	 * Set only after a successful response, so a failed first load is retried the next time the
	 * tab becomes visible.
	 */
	private boolean mHasLoadedOnce;

	private SingleLayoutListView mListView;
	private LinearLayout noNet;
	private RelativeLayout noData;
	private ExercisesActivity mActivity;
	private AppContext appContext;
	private List<ExercisesName> mList = new ArrayList<ExercisesName>();
	private ExerciseAdapter mAdapter;

	/**
	 * Must be called before onCreateView, because the adapter receives type there.
	 * onSaveInstanceState keeps it across recreation.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 进程重建时页签由系统重新创建，类型从保存的状态里取回
		if (savedInstanceState != null) {
			// Keeps the current type if the saved bundle lacks the key.
			type = savedInstanceState.getInt("type", type);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_customized_course, container, false);
		mListView = (SingleLayoutListView) view.findViewById(R.id.custom_course_class_list);
		noNet = (LinearLayout) view.findViewById(R.id.lne_no_network);
		noData = (RelativeLayout) view.findViewById(R.id.rel_no_data);
		// The cast means this fragment can only be hosted by ExercisesActivity; any other host
		// throws ClassCastException.
		mActivity = (ExercisesActivity) getActivity();
		appContext = (AppContext) mActivity.getApplication();
		mAdapter = new ExerciseAdapter(mActivity, mList, type);
		mListView.setAdapter(mAdapter);
		initListener();
		isPrepared = true;
		return view;
	}

	@Override
	protected void lazyLoad() {
		// Waits until both the view exists and the tab is visible.
		if (!isPrepared || !isVisible) {
			return;
		}
		if (type == 2) {
			// The host's img_operate button is pointed at this tab's filter dialog each time the
			// exam tab becomes visible, including after the first load.
			mActivity.img_operate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFilterDialog();
				}
			});
		}
		if (mHasLoadedOnce) {
			return;
		}
		refresh();
	}

	private void refresh() {
		// When offline, only the no-network view is shown, and tapping it retries.
		if (!UIUtils.isNetworkAvailable()) {
			mListView.setVisibility(View.GONE);
			noData.setVisibility(View.GONE);
			noNet.setVisibility(View.VISIBLE);
			noNet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refresh();
				}
			});
			return;
		}
		noNet.setVisibility(View.GONE);
		// Resets to the first page and re-enables auto load, which an earlier short page may have
		// switched off.
		start = 0;
		loadMore = false;
		mListView.setAutoLoadMore(true);
		requestNet();
	}

	private void initListener() {
		mListView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// When offline, the loading footer is closed and start is left unchanged.
				if (!UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(mActivity, getString(R.string.network_not_connected), 1);
					mListView.onLoadMoreComplete();
				} else {
					// The offset is advanced before the request and rolled back in onPostExecute
					// if the request fails.
					start += limit;
					loadMore = true;
					requestNet();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表有头部，位置比mList的下标大1
				int index = position - 1;
				// Rejects the header and any position past the data. For example, position 0 (the
				// header) gives index -1 and is ignored.
				if (index < 0 || index >= mList.size()) {
					return;
				}
				if (!UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(mActivity, getString(R.string.network_not_connected), 1);
					return;
				}
				Intent intent = new Intent(mActivity, ExamDetailsActivity.class);
				intent.putExtra("recordId", mList.get(index).examRecordId);
				intent.putExtra(ConstantUtils.examPaperType, type);
				intent.putExtra(ConstantUtils.examItemPosition, index);
				startActivityForResult(intent, REQUEST_EXAM_DETAIL);
			}
		});
	}

	private void showFilterDialog() {
		new AlertDialog.Builder(mActivity)
				.setTitle("筛选")
				.setSingleChoiceItems(FILTER_NAMES, filterPosition, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Picking the option that is already selected only closes the dialog.
						if (which != filterPosition) {
							filterPosition = which;
							refresh();
						}
					}
				}).show();
	}

	private void requestNet() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "" + type);
		params.put("start", "" + start);
		params.put("limit", "" + limit);
		// If there is no user info, the request is sent without accountId.
		if (appContext.userInfo != null) {
			params.put("accountId", "" + appContext.userInfo.accountId);
		}
		if (!TextUtils.isEmpty(FILTER_VALUES[filterPosition])) {
			params.put("examStatus", FILTER_VALUES[filterPosition]);
		}
		new AsyncTask<Void, Void, List<ExercisesName>>() {
			@Override
			protected void onPreExecute() {
				// The loading dialog is dismissed in onPostExecute before the isAdded check, so it
				// closes even if the fragment has been detached.
				DialogUtils.loading(mActivity);
			}

			@Override
			protected List<ExercisesName> doInBackground(Void... voids) {
				String json = HttpHelper.doCookiePost(mActivity, UrlHelper.exerciseUrl, params);
				// An empty response is treated as a failure (null) and is not parsed.
				if (TextUtils.isEmpty(json)) {
					return null;
				}
				return JsonParse.getExerciseList(json);
			}

			@Override
			protected void onPostExecute(List<ExercisesName> list) {
				DialogUtils.dismissLoading();
				// The fragment may have been detached while the request ran.
				if (!isAdded()) {
					return;
				}
				if (list == null) {
					// 请求失败：加载更多时退回偏移，首次加载时显示无网络的页面供点击重试
					if (loadMore) {
						// Undoes the advance made in onLoadMore. For example, if the page at start
						// 24 fails, start goes back to 12, so the next scroll requests 24 again.
						start -= limit;
						loadMore = false;
						mListView.onLoadMoreComplete();
						ToastUtils.makeText(mActivity, "网络异常，请重新尝试", 0);
					} else {
						mListView.setVisibility(View.GONE);
						noNet.setVisibility(View.VISIBLE);
						noNet.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								refresh();
							}
						});
					}
					return;
				}
				mHasLoadedOnce = true;
				// A refresh replaces the list and a load-more appends to it.
				if (!loadMore) {
					mList.clear();
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// 不足一页说明没有更多了
				if (list.size() < limit) {
					// With limit 12, a page of 7 items turns off auto loading and removes the
					// footer until the next refresh.
					mListView.setAutoLoadMore(false);
					mListView.removeFooter();
				}
				mListView.onLoadMoreComplete();
				loadMore = false;
				// Shows the no-data view when the combined list is empty, even after a successful
				// request.
				if (mList.isEmpty()) {
					noData.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					noData.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从试卷详情返回(答题后状态可能已变)，重新加载列表
		if (requestCode == REQUEST_EXAM_DETAIL && resultCode == ExamDetailsActivity.EXAMDETAIL_BACK) {
			// refresh starts again from offset 0 and keeps the current filter.
			refresh();
		}
	}
}
