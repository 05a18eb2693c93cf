/*
 * Shows a group's managers and lets the user demote student managers. onCreate reads the group
 * extras, registers a receiver and calls loadData, which fetches the member list in the background
 * and keeps only roles 1, 2 and 4 in managerList, the list ManagerAdapter draws. A remove button
 * on a role-4 row goes through confirmRemove to removeManager, which on server success sends two
 * reminder messages, drops the row locally and broadcasts the action the receiver listens for, so
 * this screen reloads too. Registration in onCreate and unregistration in onDestroy must stay
 * paired.
 */
package com.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.bean.GroupMembersInfo;
import com.im.bean.MsgBean;
import com.im.http.UrlHelper;
import com.im.utils.GlideRoundTransform;
import com.im.utils.MsgManager;
import com.im.utils.SpUtils;
import com.im.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 设置管理员(老师/群主)：列出群管理员，可以添加学生管理员或取消学生管理员(角色4)
 */
public class SetGroupManagerActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	private String gId;
	private String groupName;
	private String groupMemberName;
	private String iconUrl;
	/**
	 * Read from shared preferences in onCreate and used only when building the delete-manager URL.
	 */
	private String orgId;
	private AppContext appContext;
	private ListView listview;
	private RelativeLayout no_data;
	/**
	 * Filtered rows that ManagerAdapter reads directly; it is changed only in onPostExecute
	 * callbacks on the UI thread, and each change is followed by notifyDataSetChanged.
	 */
	private List<GroupMembersInfo.DataBean.ListBean> managerList = new ArrayList<GroupMembersInfo.DataBean.ListBean>();
	private ManagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_set_group_manager);
		// Kept so the removal reminders can carry the current user's screen name.
		appContext = (AppContext) getApplication();
		Intent intent = getIntent();
		gId = intent.getStringExtra("gId");
		groupName = intent.getStringExtra("groupName");
		groupMemberName = intent.getStringExtra("groupMemberName");
		iconUrl = intent.getStringExtra("iconUrl");
		orgId = SpUtils.getInstance(this).get("netschoolId", "");

		TextView back = (TextView) findViewById(R.id.drawable_left);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("设置管理员");
		TextView add_manager = (TextView) findViewById(R.id.add_manager);
		add_manager.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
		adapter = new ManagerAdapter();
		listview.setAdapter(adapter);

		// Paired with unregisterReceiver in onDestroy; the receiver reloads the list on every
		// matching broadcast.
		registerReceiver(receiver, new IntentFilter("com.veldelin.netSchool.addManager"));
		loadData();
	}

	private void loadData() {
		// Offline, the method returns before the loading dialog is shown, so the list keeps its
		// previous contents.
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			return;
		}
		DialogUtils.loading(this, "加载中");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Runs on the background thread; onPostExecute treats a null or empty body as
				// nothing to show.
				return HttpHelper.doCookieGet(SetGroupManagerActivity.this, UrlHelper.getGroupMemberUrl(gId));
			}

			@Override
			protected void onPostExecute(String result) {
				// Dismisses the shared loading dialog only if it is still showing.
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				// An empty response returns silently, leaving the old list and the empty-state
				// view as they were.
				if (TextUtils.isEmpty(result)) {
					return;
				}
				AppLog.d(TAG, result);
				GroupMembersInfo membersInfo = null;
				// A parse failure toasts and returns before managerList.clear(), so the managers
				// already shown stay.
				try {
					membersInfo = new Gson().fromJson(result, GroupMembersInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.makeText(SetGroupManagerActivity.this, "加载失败", Toast.LENGTH_SHORT);
					return;
				}
				// Cleared after any successful parse, even when success is false or data is
				// missing; for example, a response with success false leaves managerList empty and
				// no_data visible.
				managerList.clear();
				if (membersInfo != null && membersInfo.isSuccess() && membersInfo.getData() != null
						&& membersInfo.getData().getList() != null) {
					// 老师/群主(1、2)和学生管理员(4)
					for (GroupMembersInfo.DataBean.ListBean bean : membersInfo.getData().getList()) {
						if (bean.getRole() == 1 || bean.getRole() == 2 || bean.getRole() == 4) {
							managerList.add(bean);
						}
					}
				}
				adapter.notifyDataSetChanged();
				no_data.setVisibility(managerList.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	/**
	 * 取消学生管理员，成功后给群和该成员各发一条提醒消息
	 */
	private void removeManager(final GroupMembersInfo.DataBean.ListBean bean) {
		// Offline, nothing is sent and the row stays in the list.
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// gId, the member's account id as a string, and orgId together make up the request
				// URL.
				return HttpHelper.doCookieGet(SetGroupManagerActivity.this,
						UrlHelper.getDeleteManagerUrl(gId, bean.getAccountId() + "", orgId));
			}

			@Override
			protected void onPostExecute(String result) {
				if (TextUtils.isEmpty(result)) {
					return;
				}
				AppLog.d(TAG, result);
				try {
					JSONObject object = new JSONObject(result);
					// Only a true "success" field changes local state; otherwise the server's
					// message is shown.
					if (object.optBoolean("success")) {
						String content = appContext.userInfo.screenName + "取消了" + bean.getMemberName() + "的管理员";
						MsgBean msgBean = new MsgBean();
						msgBean.setContent(content);
						msgBean.setMsgType(109);
						msgBean.setMsgTime(System.currentTimeMillis());
						msgBean.setRecvId(gId);
						msgBean.setRecvType(0);
						msgBean.setMsgId(0);
						msgBean.setSenderName(appContext.userInfo.screenName);
						// If gId is not an integer string, parseInt throws, the catch below shows
						// a failure toast, and the local list is not updated even though the
						// server call succeeded.
						msgBean.setSenderId(Integer.parseInt(gId));
						// The first reminder goes to the group: recvId gId with recvType 0.
						MsgManager.getInstace().sendRemindMsg(msgBean);
						// 发给被取消的成员：通知类型1(取消管理员)
						msgBean.setContent("");
						msgBean.setSenderIcon(iconUrl);
						msgBean.setRecvType(1);
						msgBean.setGroupName(groupName);
						msgBean.setNoticeType(1);
						msgBean.setRecvId(bean.getAccountId() + "");
						MsgManager.getInstace().sendRemindMsg(msgBean);
						// Removes the row at once, without waiting for the reload that the
						// broadcast below triggers.
						managerList.remove(bean);
						adapter.notifyDataSetChanged();
						no_data.setVisibility(managerList.isEmpty() ? View.VISIBLE : View.GONE);
						// This action also reaches this activity's own receiver, so loadData runs
						// again and refetches the list from the server.
						sendBroadcast(new Intent("com.veldelin.netSchool.addManager"));
					} else {
						ToastUtils.makeText(SetGroupManagerActivity.this, object.optString("message"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.makeText(SetGroupManagerActivity.this, "操作失败", Toast.LENGTH_SHORT);
				}
			}
		}.execute();
	}

	/**
	 * Shows a confirm dialog. Both buttons dismiss it first, and only OK calls removeManager.
	 */
	private void confirmRemove(final GroupMembersInfo.DataBean.ListBean bean) {
		final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
		dialogUtils.setDialog_text("确认取消" + bean.getMemberName() + "的管理员身份吗？");
		dialogUtils.setDialog_ok("确定");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				removeManager(bean);
			}
		});
		dialogUtils.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});
		dialogUtils.show();
	}

	/**
	 * 添加管理员页关闭时发出 addManager(群成员页也收它)：重新加载
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Also fires for the broadcast that removeManager sends itself.
			loadData();
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.drawable_left) {
			finish();
		} else if (id == R.id.add_manager) {
			// Forwards the same four extras this screen received, so the add page works on the
			// same group.
			Intent intent = new Intent(this, AddGroupManagerActivity.class);
			intent.putExtra("gId", gId);
			intent.putExtra("groupName", groupName);
			intent.putExtra("groupMemberName", groupMemberName);
			intent.putExtra("iconUrl", iconUrl);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy to match the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Holds no copy of the data; it reads managerList on every call, so the list and
	 * notifyDataSetChanged must change together.
	 */
	private class ManagerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return managerList.size();
		}

		@Override
		public Object getItem(int position) {
			return managerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids do not stay stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its child views only when no recycled row is given;
			// recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(SetGroupManagerActivity.this).inflate(R.layout.item_group_manager, parent, false);
				holder = new ViewHolder();
				holder.member_head = (ImageView) convertView.findViewById(R.id.member_head);
				holder.member_name = (TextView) convertView.findViewById(R.id.member_name);
				holder.manager_role = (TextView) convertView.findViewById(R.id.manager_role);
				holder.btn_remove = (TextView) convertView.findViewById(R.id.btn_remove);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final GroupMembersInfo.DataBean.ListBean bean = managerList.get(position);
			holder.member_name.setText(bean.getMemberName());
			// Shows the default head image while loading and when the photo fails to load.
			Glide.with(SetGroupManagerActivity.this).load(bean.getPhotoUrl())
					.placeholder(R.drawable.default_head)
					.error(R.drawable.default_head)
					.transform(new GlideRoundTransform(SetGroupManagerActivity.this, 5, bean.getPhotoUrl()))
					.into(holder.member_head);
			// 只有学生管理员可以取消
			if (bean.getRole() == 4) {
				holder.manager_role.setText("学生管理员");
				holder.btn_remove.setVisibility(View.VISIBLE);
				// The listener is set again on every bind because rows are recycled. Rows with
				// other roles hide the button, so a stale listener cannot be clicked.
				holder.btn_remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmRemove(bean);
					}
				});
			} else {
				// Every role other than 4 that passed the filter (1 or 2) gets the same label and
				// no remove button.
				holder.manager_role.setText("老师");
				holder.btn_remove.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView member_head;
			TextView member_name;
			TextView manager_role;
			TextView btn_remove;
		}
	}
}
