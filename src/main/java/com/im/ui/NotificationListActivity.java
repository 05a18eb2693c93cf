/*
 * Lists the notifications stored for the logged-in account in the local database "notification"
 * plus the account id, in pages of 12, with pull-to-refresh and load-more. It reloads when the
 * "com.veldelin.im.updateMsg" broadcast arrives. A popup can clear every notification; after that
 * it broadcasts so the recent list can drop its notification entry, then closes. initView must run
 * before initData, because it sets the accountId that the database name is built from.
 */
package com.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.im.IM;
import com.im.adapter.NotificationListAdapter;
import com.im.bean.NotificationItem;
import com.im.db.IMDAO;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.util.ArrayList;

public class NotificationListActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	ArrayList<NotificationItem> notificationList;
	/**
	 * Stays -1 when no user info is available; deleteAll then leaves the database untouched.
	 */
	private int accountId = -1;
	private SingleLayoutListView listview;
	private NotificationListAdapter adapter;

	/**
	 * start is the row offset of the next query and limit is the page size; refresh resets start
	 * to 0, and load-more sets it to the current row count.
	 */
	private int start = 0;
	private final int limit = 12;
	private RelativeLayout no_data_layout;
	private LinearLayout mainLayout;
	/**
	 * 半透明的view。
	 */
	private View darkview;
	private PopupWindow pw;
	private String gId;
	private String name;
	private String groupMemberName;
	private String description;
	private int accountUpperLimit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_notification_list);

		Intent intent = getIntent();
		gId = intent.getStringExtra("gId");
		name = intent.getStringExtra("name");
		groupMemberName = intent.getStringExtra("groupMemberName");
		description  = intent.getStringExtra("description");
		accountUpperLimit = intent.getIntExtra("accountUpperLimit",100);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.veldelin.im.updateMsg");
		// Registered here and unregistered in onDestroy; the unregister is wrapped in try/catch,
		// so a failure there is only printed.
		registerReceiver(receiver, intentFilter);

		initView();
		initData(false,false);

	}

	/**
	 * The three modes are refresh (replace rows), load-more (append the next page) and first load
	 * (fetch page 0 and build the adapter).
	 */
	private void initData(boolean pullrefresh,boolean loadMore) {
		// Refresh replaces the list with the page at start. An empty result clears the old rows.
		if(pullrefresh){
			IMDAO imdao = IMDAO.getInstance("notification"+accountId);
			ArrayList<NotificationItem> lists=imdao.queryNotificationList(start, limit);
			if (lists != null) {
				notificationList.clear();
				notificationList.addAll(lists);
				lists.clear();
				adapter.notifyDataSetChanged();
			}
			listview.onRefreshComplete();
		}else if(loadMore){
			IMDAO imdao = IMDAO.getInstance("notification"+accountId);
			ArrayList<NotificationItem> lists=imdao.queryNotificationList(start, limit);
			// Load-more appends the page; an empty page removes the footer and shows a toast.
			notificationList.addAll(lists);
			if (lists != null && lists.size() == 0) {
				listview.removeFooter();
				listview.onLoadMoreComplete();
				ToastUtils.makeText(this, "没有过多内容", Toast.LENGTH_SHORT);
			} else {
				adapter.notifyDataSetChanged();
				listview.onLoadMoreComplete();
				// After a non-empty page the footer is also removed while fewer than 6 rows (limit
				// / 2) are shown in total.
				if(notificationList.size()< (limit/2)){
					listview.removeFooter();
				}
				lists.clear();
			}
		}else{
			IMDAO imdao = IMDAO.getInstance("notification"+accountId);
			// The first load replaces the list reference. The adapter and listeners are set up
			// only if the query returns a list, so refresh and load-more depend on this having
			// succeeded.
			notificationList = imdao.queryNotificationList(start, limit);
			if (notificationList != null) {
				initListView();
			}
		}
	}

	private void initListView() {
		adapter = new NotificationListAdapter(this, notificationList,no_data_layout);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(mOnRefresh);
		listview.setOnLoadListener(mOnLoad);
		// With fewer than 8 rows on the first page, the load-more footer is removed at once.
		if(notificationList.size()< 8){
			listview.removeFooter();
		}
	}

	private	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if ("com.veldelin.im.updateMsg".equals(action)) {
				// When the list and adapter already exist, a new message triggers a refresh from
				// offset 0; otherwise the first load is retried.
				if(notificationList!= null && adapter != null){
					start = 0;
					initData(true,false);
				}else{
					initData(false,false);
				}
			}
		}
	};

	private void initView() {
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		darkview = findViewById(R.id.darkview);

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		TextView clear_all = (TextView) findViewById(R.id.clear_all);
		clear_all.setOnClickListener(this);
		listview = (SingleLayoutListView) findViewById(R.id.listview);
		no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);

		if (IM.getInstance() != null && IM.getInstance().userInfo!= null) {
			accountId = IM.getInstance().userInfo.accountId;
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			finish();
		} else if (id == R.id.clear_all) {
			preToDelete();
		}
	}

	// 下拉刷新
	private final SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The network is checked even though rows come from the local database; offline, only
			// the refresh indicator is ended.
			if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(NotificationListActivity.this, getResources().getString(R.string.no_net),Toast.LENGTH_SHORT);
				listview.onRefreshComplete();
				return;
			} else {
				if(notificationList!= null){
					start = 0;
					initData(true,false);
				}

			}
		}

	};

	// 加载更多
	private final SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(NotificationListActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
				// Offline, automatic load-more is turned off rather than retried.
				listview.setAutoLoadMore(false);
			} else {
				// The next page starts after the rows already shown; for example, 12 rows loaded
				// gives start 12.
				start = notificationList.size();
				initData(false,true);
			}
		}
	};



	private void preToDelete() {
		initPw();
		// The popup drops from mainLayout, moved up by the dp400 dimension, while darkview fades
		// in to dim the screen behind it.
		pw.showAsDropDown(mainLayout, 0, - (int) getResources().getDimension(R.dimen.dp400));
		darkview.setVisibility(View.VISIBLE);
		darkview.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				darkview.setVisibility(View.GONE);
				darkview.startAnimation(AnimationUtils.loadAnimation(NotificationListActivity.this,android.R.anim.fade_out));
			}
		});
	}

	private void initPw() {
		// The popup is built once and reused on later presses.
		if (pw == null) {
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.clear_notification, null);
			contentView.setBackgroundColor(Color.WHITE);
			Button clear = (Button) contentView.findViewById(R.id.clear);
			Button cancel = (Button) contentView.findViewById(R.id.cancel);
			clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteAll();
					pw.dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pw.dismiss();
				}
			});
			// A focusable popup that is touchable outside, with a background set, closes on
			// outside taps, and the dismiss listener hides darkview.
			pw = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			pw.setOutsideTouchable(true);
			pw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			pw.setAnimationStyle(R.style.Popwindow); // 设置动画
		}

	}

	/**
	 * 删除数据库中的全部通知
	 */
	private void deleteAll() {

		// Deletion runs only when rows are shown and an account id is known; an empty list shows
		// "无数据" instead.
		if (notificationList != null && notificationList.size() > 0) {
			if (accountId != -1) {
				IMDAO imdao = IMDAO.getInstance("notification"+accountId);
				imdao.deleteAll("notification"+accountId);
				notificationList.clear();
				adapter.notifyDataSetChanged();
				deleteRecentlyNotification();
			}
		}else{
			ToastUtils.makeText(this, "无数据", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 删除最近列表中的群通知
	 */
	private void deleteRecentlyNotification() {
		Intent intent = new Intent();
		intent.setAction("com.veldelin.netSchool.deleteAllNotification");
		sendBroadcast(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
