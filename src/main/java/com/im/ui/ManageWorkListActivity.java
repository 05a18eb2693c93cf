/*
 * Lists a group's homework for managers, with a date row inserted wherever the creation day
 * changes. loadData posts the group id with start 0 and limit 1000 in a background task, and
 * parseData rebuilds homeworkList in place. The adapter holds that same list, so
 * notifyDataSetChanged is enough to show the new rows. Tapping a homework row or the new button
 * opens ReleaseHomeworkActivity through startRelease. A refreshHomework broadcast, sent after
 * saves, releases and reviews, triggers a reload through the receiver, which is registered in
 * onCreate and unregistered in onDestroy.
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
import com.im.adapter.ManagerHomeworkAdapter;
import com.im.bean.GroupHomework;
import com.im.http.UrlHelper;
import com.im.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群作业列表(老师/管理员)：按布置日期分组，点击进入作业编辑/详情，可布置新作业
 */
public class ManageWorkListActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	private String gId;
	private int recvType;
	private String groupMemberName;
	private String groupName;
	private ListView listview;
	private RelativeLayout no_data_layout;
	/**
	 * Holds both date rows (TYPE_TIME) and homework rows (TYPE_HOMEWORK). The adapter shares this
	 * instance, so it must be cleared, never reassigned.
	 */
	private ArrayList<GroupHomework> homeworkList = new ArrayList<GroupHomework>();
	private ManagerHomeworkAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_manage_work_list);
		Intent intent = getIntent();
		gId = intent.getStringExtra("gId");
		recvType = intent.getIntExtra("recvType", 0);
		groupMemberName = intent.getStringExtra("groupMemberName");
		groupName = intent.getStringExtra("groupName");

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("群作业");
		TextView text_new = (TextView) findViewById(R.id.text_new);
		text_new.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);
		adapter = new ManagerHomeworkAdapter(this, homeworkList);
		listview.setAdapter(adapter);
		// The list has no header view, so position indexes homeworkList directly. Taps on date
		// rows do nothing.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GroupHomework homework = homeworkList.get(position);
				if (homework.getType() == GroupHomework.TYPE_HOMEWORK) {
					startRelease(homework.getId());
				}
			}
		});
		// The receiver is registered before the first load, so a refresh sent at any point while
		// this screen exists reloads the list.
		registerReceiver(receiver, new IntentFilter("com.veldelin.netSchool.refreshHomework"));
		loadData();
	}

	private void startRelease(int workId) {
		Intent intent = new Intent(this, ReleaseHomeworkActivity.class);
		intent.putExtra("gId", gId);
		intent.putExtra("recvType", recvType);
		intent.putExtra("groupName", groupName);
		// groupMemberName is passed on only for recvType 0, where sendHomeworkMsg uses it as the
		// sender name.
		if (recvType == 0) {
			intent.putExtra("groupMemberName", groupMemberName);
		}
		// workId 0 is left out of the intent. ReleaseHomeworkActivity then defaults to 0 and opens
		// an empty editor for a new homework.
		if (workId != 0) {
			intent.putExtra("workId", workId);
		}
		startActivity(intent);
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
				map.put("gId", gId);
				map.put("start", "0");
				// One request with limit 1000 stands in for paging. The list never asks for more.
				map.put("limit", "1000");
				return HttpHelper.doCookiePost(ManageWorkListActivity.this, UrlHelper.getListGroupWork(), map);
			}

			@Override
			protected void onPostExecute(String result) {
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				// An empty reply leaves the current rows unchanged and shows no toast.
				if (!TextUtils.isEmpty(result)) {
					AppLog.d(TAG, result);
					parseData(result);
				}
			}
		}.execute();
	}

	/**
	 * 作业按创建时间排列，日期变化处插入一行日期
	 */
	private void parseData(String result) {
		try {
			JSONObject object = new JSONObject(result);
			if (!object.optBoolean("success")) {
				ToastUtils.makeText(this, object.optString("message"), Toast.LENGTH_SHORT);
				return;
			}
			// The list is cleared only after success is confirmed, so a failed reply keeps the old
			// rows on screen.
			homeworkList.clear();
			JSONArray list = object.optJSONArray("list");
			// The day key is formatted in the device's default time zone, so items are grouped by
			// local calendar day.
			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
			String lastDay = null;
			// A missing list array gives zero rows, and the no-data layout is shown.
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject job = list.getJSONObject(i);
				// A missing createTime becomes 0 and is grouped under the epoch day.
				long createTime = job.optLong("createTime");
				String day = dayFormat.format(new Date(createTime));
				// Only consecutive items are merged, and the first item always gets a date row
				// because lastDay starts null. Example: days A, A, B give date A, hw, hw, date B,
				// hw. A later return to day A would add another A row.
				if (!day.equals(lastDay)) {
					GroupHomework timeRow = new GroupHomework();
					timeRow.setType(GroupHomework.TYPE_TIME);
					timeRow.setTime(createTime);
					homeworkList.add(timeRow);
					lastDay = day;
				}
				GroupHomework homework = new GroupHomework();
				homework.setType(GroupHomework.TYPE_HOMEWORK);
				homework.setId(job.optInt("id"));
				homework.setTitle(job.optString("title"));
				homework.setStatus(job.optInt("status"));
				homework.setPublishTime(job.optLong("publishTime"));
				homework.setTime(createTime);
				homeworkList.add(homework);
			}
			adapter.notifyDataSetChanged();
			no_data_layout.setVisibility(homeworkList.isEmpty() ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
			adapter.notifyDataSetChanged();
			no_data_layout.setVisibility(homeworkList.isEmpty() ? View.VISIBLE : View.GONE);
			ToastUtils.makeText(this, "数据异常，请稍后重试", Toast.LENGTH_SHORT);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadData();
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			finish();
		} else if (id == R.id.text_new) {
			startRelease(0);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, which pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
