/*
 * Shows which group members have submitted a homework and lets the teacher remind the rest.
 * loadData posts workId and gId, and parseData splits each answer by status into submittedList and
 * unsubmittedList and rebuilds both adapters. showTab swaps which adapter the single ListView
 * shows and toggles the remind-all button and the empty view. Item clicks on the submitted tab
 * open the answer details, remindAll posts the ids of members not yet reminded, and a refresh
 * broadcast reruns loadData; showSubmitted is the tab state that showTab and the click listener
 * share.
 */
package com.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.adapter.FinishworkConditionAdapter;
import com.im.bean.StudentFinishCondition;
import com.im.http.UrlHelper;
import com.im.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生作业完成情况：已提交(可批阅)和未提交(可提醒)两栏
 */
public class StudentFinishWorkActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	// 答案状态 2-未提交 3-已提交未批阅 4-已批阅
	private static final int STATUS_NOT_SUBMIT = 2;

	private int workId;
	private String gId;
	private String groupName;
	private ListView listview;
	private RelativeLayout no_data_layout;
	private TextView tab_submitted, tab_unsubmitted, remind_all;
	private ArrayList<StudentFinishCondition> submittedList = new ArrayList<StudentFinishCondition>();
	private ArrayList<StudentFinishCondition> unsubmittedList = new ArrayList<StudentFinishCondition>();
	private FinishworkConditionAdapter submittedAdapter;
	private FinishworkConditionAdapter unsubmittedAdapter;
	/**
	 * True means the submitted tab; the tab survives reloads because parseData passes this flag
	 * back to showTab.
	 */
	private boolean showSubmitted = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_student_finish_work);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent.
		workId = intent.getIntExtra("workId", 0);
		gId = intent.getStringExtra("gId");
		groupName = intent.getStringExtra("groupName");

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(intent.getStringExtra("detailTitle"));
		tab_submitted = (TextView) findViewById(R.id.tab_submitted);
		tab_submitted.setOnClickListener(this);
		tab_unsubmitted = (TextView) findViewById(R.id.tab_unsubmitted);
		tab_unsubmitted.setOnClickListener(this);
		remind_all = (TextView) findViewById(R.id.remind_all);
		remind_all.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 已提交的答案进入详情批阅
				if (showSubmitted) {
					StudentFinishCondition condition = submittedList.get(position);
					startActivity(new Intent(StudentFinishWorkActivity.this, HomeworkDetailsActivity.class)
							.putExtra("workId", workId)
							.putExtra("accountId", condition.getAccountId())
							.putExtra("gId", gId)
							.putExtra("recvType", 0)
							.putExtra("groupMemberName", groupName));
				}
			}
		});
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, new IntentFilter("com.veldelin.netSchool.refreshHomework"));
		loadData();
	}

	private void loadData() {
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			return;
		}
		DialogUtils.loading(this, "加载中");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("workId", workId + "");
				map.put("gId", gId);
				// Sends workId and gId as form fields; the response is handled on the UI thread in
				// onPostExecute.
				return HttpHelper.doCookiePost(StudentFinishWorkActivity.this, UrlHelper.getWorkAnswerList(), map);
			}

			@Override
			protected void onPostExecute(String result) {
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				// An empty response still dismisses the dialog but leaves the lists and tabs
				// unchanged.
				if (!TextUtils.isEmpty(result)) {
					AppLog.d(TAG, result);
					parseData(result);
				}
			}
		}.execute();
	}

	private void parseData(String result) {
		try {
			JSONObject object = new JSONObject(result);
			// A success of false toasts the message before the lists are cleared, so the previous
			// data stays on screen.
			if (!object.optBoolean("success")) {
				ToastUtils.makeText(this, object.optString("message"), Toast.LENGTH_SHORT);
				return;
			}
			submittedList.clear();
			unsubmittedList.clear();
			JSONArray list = object.optJSONArray("list");
			// A missing "list" array leaves both lists empty, so both tab counts read 0.
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject job = list.getJSONObject(i);
				StudentFinishCondition condition = new StudentFinishCondition();
				condition.setAccountId(job.optInt("accountId"));
				condition.setAnswerId(job.optInt("answerId"));
				condition.setAnswerName(job.optString("answerName"));
				condition.setIconUrl(job.optString("iconUrl"));
				condition.setStatus(job.optInt("status"));
				condition.setRemind(job.optBoolean("remind"));
				if (condition.getStatus() == STATUS_NOT_SUBMIT) {
					unsubmittedList.add(condition);
				} else {
					submittedList.add(condition);
				}
			}
			// For example, five answers of which two have status 2 give "已提交(3)" and "未提交(2)".
			tab_submitted.setText("已提交(" + submittedList.size() + ")");
			tab_unsubmitted.setText("未提交(" + unsubmittedList.size() + ")");
			// Both adapters are recreated on every successful parse, so showTab must run
			// afterwards to attach the new ones.
			submittedAdapter = new FinishworkConditionAdapter(this, submittedList, 1, remind_all, 0);
			unsubmittedAdapter = new FinishworkConditionAdapter(this, unsubmittedList, 0, remind_all, unsubmittedList.size());
			// Starts the adapter's reminded count at the number of rows the server already marks
			// as reminded.
			unsubmittedAdapter.remindNum = countReminded();
			showTab(showSubmitted);
		} catch (Exception e) {
			e.printStackTrace();
			// After an error, showTab reattaches whatever adapters exist. Before the first success
			// they are null, so it only records the tab.
			showTab(showSubmitted);
			ToastUtils.makeText(this, "数据异常，请稍后重试", Toast.LENGTH_SHORT);
		}
	}

	private int countReminded() {
		int num = 0;
		for (StudentFinishCondition condition : unsubmittedList) {
			if (condition.isRemind()) {
				num++;
			}
		}
		return num;
	}

	private void showTab(boolean submitted) {
		showSubmitted = submitted;
		// With no adapters yet, only the flag is stored, so a tab picked before data arrives is
		// applied once data loads.
		if (submittedAdapter == null) {
			return;
		}
		tab_submitted.setSelected(submitted);
		tab_unsubmitted.setSelected(!submitted);
		listview.setAdapter(submitted ? submittedAdapter : unsubmittedAdapter);
		// Remind-all is visible only on the unsubmitted tab, and only when that tab has rows.
		remind_all.setVisibility(submitted || unsubmittedList.isEmpty() ? View.GONE : View.VISIBLE);
		no_data_layout.setVisibility((submitted ? submittedList : unsubmittedList).isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 提醒所有未被提醒过的未提交学生
	 */
	private void remindAll() {
		// Builds a comma-separated id list of rows not yet reminded; for example, ids 7 and 9
		// unreminded with 8 reminded give "7,9".
		final StringBuilder accountIds = new StringBuilder();
		for (StudentFinishCondition condition : unsubmittedList) {
			if (!condition.isRemind()) {
				if (accountIds.length() > 0) {
					accountIds.append(",");
				}
				accountIds.append(condition.getAccountId());
			}
		}
		// With everyone already reminded, it returns without a request or a toast.
		if (accountIds.length() == 0) {
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("workId", workId + "");
				map.put("gId", gId);
				map.put("accountIds", accountIds.toString());
				return HttpHelper.doCookiePost(StudentFinishWorkActivity.this, UrlHelper.remindDoHomeworkUrl(), map);
			}

			@Override
			protected void onPostExecute(String result) {
				if (TextUtils.isEmpty(result)) {
					ToastUtils.makeText(StudentFinishWorkActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT);
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					if (object.optBoolean("success")) {
						// On success every unsubmitted row is marked reminded, and remindNum
						// becomes the full list size, covering rows that were reminded before.
						for (StudentFinishCondition condition : unsubmittedList) {
							condition.setRemind(true);
						}
						unsubmittedAdapter.remindNum = unsubmittedList.size();
						unsubmittedAdapter.notifyDataSetChanged();
						ToastUtils.makeText(StudentFinishWorkActivity.this, "已提醒", Toast.LENGTH_SHORT);
					} else {
						ToastUtils.makeText(StudentFinishWorkActivity.this, object.optString("message"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// Parse errors are only logged, with no toast.
					e.printStackTrace();
				}
			}
		}.execute();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads on every refresh broadcast; the current tab is kept through showSubmitted.
			loadData();
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			finish();
		} else if (id == R.id.tab_submitted) {
			showTab(true);
		} else if (id == R.id.tab_unsubmitted) {
			showTab(false);
		} else if (id == R.id.remind_all) {
			remindAll();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
