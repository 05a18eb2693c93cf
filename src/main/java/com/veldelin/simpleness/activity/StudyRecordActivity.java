/*
 * Loads the user's study records from the server one page of 12 at a time into an auto-loading
 * list, and opens course details when a row is tapped. onCreate wires the list to an adapter that
 * shares the records list, then requests the first page. Each load-more moves start forward by
 * limit before calling requestData. requestData posts start/limit in an AsyncTask and appends the
 * parsed page to records on the main thread. loadMore marks whether the running request is a later
 * page: it decides whether the loading dialog is shown and whether a failure rolls start back.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.StudyRecordAdapter;
import com.veldelin.simpleness.entity.StudyRecord;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 最近学习：分页列出学过的课程(最后学到的课件、学习时长、完成百分比)，点击进入课程详情。
 */
public class StudyRecordActivity extends BaseActivity {

	private SingleLayoutListView listview;
	private RelativeLayout rel_no_data;
	private TextView txt_no_data;
	/**
	 * The adapter holds this same list, so appending to it and calling notifyDataSetChanged is how
	 * new rows appear.
	 */
	private List<StudyRecord> records = new ArrayList<StudyRecord>();
	private StudyRecordAdapter adapter;
	/**
	 * Offset of the page being requested: 0 for the first page, then 12, 24 and so on.
	 */
	private int start = 0;
	private final int limit = 12;
	/**
	 * True only while a load-more request is running; onPostExecute clears it after every request.
	 */
	private boolean loadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_study_record);
		TextView back = (TextView) findViewById(R.id.drawable_left);
		TextView title = (TextView) findViewById(R.id.title);
		listview = (SingleLayoutListView) findViewById(R.id.listview);
		rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
		txt_no_data = (TextView) findViewById(R.id.txt_no_data);
		title.setText("最近学习");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new StudyRecordAdapter(this, records);
		listview.setAdapter(adapter);
		listview.setAutoLoadMore(true);
		listview.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (UIUtils.isNetworkAvailable()) {
					// The offset is advanced before the request, so after the first page a
					// load-more asks for start 12.
					start += limit;
					loadMore = true;
					requestData();
				} else {
					ToastUtils.makeText(StudyRecordActivity.this, getString(R.string.network_not_connected), 0);
					// Ends the list's loading state even though no request was sent.
					listview.onLoadMoreComplete();
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表有头部，位置比下标大1
				int index = position - 1;
				// Position 0 gives index -1, and positions past the last record have no record
				// behind them; both are ignored.
				if (index < 0 || index >= records.size()) {
					return;
				}
				StudyRecord record = records.get(index);
				Intent intent = new Intent(StudyRecordActivity.this, CourseDetailActivity.class);
				intent.putExtra("course_id", record.itemid);
				// isLive is true only when coursetype equals "livecourse"; a null coursetype gives
				// false.
				intent.putExtra("isLive", "livecourse".equals(record.coursetype));
				startActivity(intent);
			}
		});
		if (UIUtils.isNetworkAvailable()) {
			requestData();
		} else {
			ToastUtils.makeText(this, getString(R.string.network_not_connected), 0);
		}
	}

	private void requestData() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", "" + start);
		params.put("limit", "" + limit);
		new AsyncTask<Void, Void, List<StudyRecord>>() {
			@Override
			protected void onPreExecute() {
				// Only non-load-more requests show the blocking dialog.
				if (!loadMore) {
					DialogUtils.loading(StudyRecordActivity.this);
				}
			}

			@Override
			protected List<StudyRecord> doInBackground(Void... voids) {
				try {
					String json = HttpHelper.doCookiePost(StudyRecordActivity.this, UrlHelper.studyRecordUrl, params);
					// An empty or null body returns null, just as an exception does, so
					// onPostExecute treats both as a failure.
					return TextUtils.isEmpty(json) ? null : JsonParse.getStudyHistory(json);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<StudyRecord> list) {
				// Dismissed on every result, including load-more requests that never showed the
				// dialog.
				DialogUtils.dismissLoading();
				if (list == null) {
					ToastUtils.makeText(StudyRecordActivity.this, "网络异常,请稍后重试!", 0);
					if (loadMore) {
						// Undoes the advance made in onLoadMore so the next load-more asks for the
						// same page again: a failed request at start 12 puts start back to 0, and
						// the retry asks for 12.
						start -= limit;
					}
				} else {
					records.addAll(list);
					adapter.notifyDataSetChanged();
					// 不足一页说明没有更多了
					if (list.size() < limit) {
						listview.setAutoLoadMore(false);
						listview.removeFooter();
					}
				}
				listview.onLoadMoreComplete();
				loadMore = false;
				// Tests the whole list, not the page just received, so an empty later page leaves
				// the rows already shown in place.
				if (records.isEmpty()) {
					listview.setVisibility(View.GONE);
					rel_no_data.setVisibility(View.VISIBLE);
					txt_no_data.setText("暂时没有学习记录");
				} else {
					listview.setVisibility(View.VISIBLE);
					rel_no_data.setVisibility(View.GONE);
				}
			}
		}.execute();
	}
}
