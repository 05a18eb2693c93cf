/*
 * Shows the message center: a list with a single online-consultation entry that opens
 * ConversationListActivity. If the chat client is not initialized yet, it shows a loading dialog
 * and builds the list only after the INITIALIZED broadcast. New-message and conversation-list
 * broadcasts refresh the adapter. Each resume sends the notification-dismiss action to
 * CustomerServiceReceiver.
 */
package com.veldelin.simpleness.customerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public class MessageCenterActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView back, title;
	private RecyclerView mRecyclerView;
	/**
	 * Lets onResume skip the refresh that would directly follow onCreate.
	 */
	private boolean isFirstResume = true;
	private MessageCenterAdapter messageCenterAdapter;
	private BroadcastReceiver customerService_InitializedReceiver;
	private BroadcastReceiver onNewMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_messagecenter_layout);
		initUI();
		checkCustomServiceState();
		initNewMessageReceiver();
	}

	private void checkCustomServiceState() {
		switch (CustomServiceChatClient.getInstance().getInitializationState()) {
		case CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_UNINITIALIZED:
		case CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZING:
			DialogUtils.loading(this);
			// This receiver is created and registered only in the uninitialized and initializing
			// states. In the initialized state the list is built at once and no receiver is
			// registered.
			customerService_InitializedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					switch (action) {
					case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED":
						initData();
						DialogUtils.dismissLoading();
						break;
					case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_CONVERSION":
						if (messageCenterAdapter != null) {
							// The adapter stays null until INITIALIZED arrives, so a
							// conversation-list update before then is ignored.
							messageCenterAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED");
			filter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_CONVERSION");
			registerReceiver(customerService_InitializedReceiver, filter);
			break;
		case CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZED:
			initData();
			break;
		}
	}

	/**
	 * The entry text depends on isCustomService. The click handler ignores the position because
	 * the list has only one row.
	 */
	private void initData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", "在线咨询");
		if (!CustomerService.getInstance().isCustomService()) {
			map.put("content", "点击查看您与网校的沟通记录");
		} else {
			map.put("content", "点击查看您与学员的沟通记录");
		}
		messageCenterAdapter = new MessageCenterAdapter(this, map);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(messageCenterAdapter);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		messageCenterAdapter
				.setOnItemClickListener(new MessageCenterAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						startActivity(new Intent(MessageCenterActivity.this,
								ConversationListActivity.class));
					}
				});
	}

	private void initUI() {
		back = (TextView) findViewById(R.id.drawable_left);
		title = (TextView) findViewById(org.xwalk.core.R.id.title);
		title.setText("消息中心");
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		back.setOnClickListener(this);
	}

	private void initNewMessageReceiver() {
		onNewMessageReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Refreshes only while BaseActivity's isActivityPaused is false. onResume
				// refreshes anyway, so updates missed while paused still appear.
				if (!isActivityPaused && messageCenterAdapter != null) {
					messageCenterAdapter.notifyDataSetChanged();
				}
			}
		};
		registerReceiver(onNewMessageReceiver, new IntentFilter(
				"NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isFirstResume) {
			if (messageCenterAdapter != null) {
				messageCenterAdapter.notifyDataSetChanged();
			}
		}
		isFirstResume = false;
		// Sends the receiver's dismiss action, which cancels the pending notification and resets
		// its counters while the user is on this screen.
		sendBroadcast(new Intent().setAction("NOTIFICATION_DELETED_ACTION"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.drawable_left:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each unregister is wrapped because customerService_InitializedReceiver may never have
		// been registered, and unregisterReceiver then throws. The exception is ignored.
		try {
			unregisterReceiver(customerService_InitializedReceiver);
		} catch (Exception e) {
			
		}
		try {
			unregisterReceiver(onNewMessageReceiver);
		} catch (Exception e) {
			
		}
	}

}
