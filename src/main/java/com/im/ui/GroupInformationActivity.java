/*
 * Shows one group's settings: its name, links to the member, introduction and notice screens, a
 * pin toggle, a mute toggle and a clear-history action. The group id from the launching intent
 * keys every lookup. The per-account recently-list table sets the toggles' starting state, and the
 * per-account group-list table refreshes the member name and description on create and on each
 * resume. Pin and mute changes go to the shared in-memory conversation list and to its DAO. After
 * each saved toggle or cleared history, a broadcast tells other screens to reload.
 */
package com.im.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.communication.RefactoringDataUtils;
import com.im.IM;
import com.im.bean.GroupItem;
import com.im.bean.UserInfo;
import com.im.db.IMDAO;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.im.utils.ToastUtils;

public class GroupInformationActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = getClass().getSimpleName();
	private String gId;
	private String name;
	private String groupMemberName;
	private String description;
	private final int MODIFY_OK = 33;
	private final int MODIFY_REQUEST = 34;
	private final int MODIFY_INTREDUCE_REQUEST = 45;
	/**
	 * Must equal the result code GroupIntroduceActivity passes to setResult after a successful
	 * save (46 in both). onActivityResult compares resultCode, not requestCode, against it.
	 */
	private final int MODIFY_INTRODUCE_OK = 46;
	private RelativeLayout group_member,group_intreduce,group_news,group_clear,group_name;
	private PopupWindow pw;
	private View darkview;
	private LinearLayout mainLayout;
	private TextView g_name,g_number;
	private String iconUrl;
	private CheckBox msg_top_checkbox,msg_disturb_checkbox;
	/**
	 * Stays -1 until initView copies it from IM's userInfo. getGroupMemberNameOrDescription builds
	 * a table name from it, so that method must run after initView.
	 */
	private int accountId = -1;
	private CommunicationDAO communicationDAO;
	private int accountUpperLimit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_group_information);
		Intent intent = getIntent();
		gId = intent.getStringExtra("gId");
		name = intent.getStringExtra("name");
		groupMemberName = intent.getStringExtra("groupMemberName");
		description = intent.getStringExtra("description");
		accountUpperLimit = intent.getIntExtra("accountUpperLimit", 100);
		iconUrl = intent.getStringExtra("iconUrl");
		// The conversation DAO is per account, named "communication" plus the account id, for
		// example "communication7" for account 7.
		communicationDAO = CommunicationDAO.getInstance(appContext,"communication" + appContext.userInfo.accountId);
		// initView must come before initData, because it sets accountId and g_name, which initData
		// uses.
		initView();
		initData();
	}
	
	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		group_name = (RelativeLayout) findViewById(R.id.group_name);
		group_member = (RelativeLayout) findViewById(R.id.group_member);
		group_member.setOnClickListener(this);
		group_intreduce = (RelativeLayout) findViewById(R.id.group_intreduce);
		group_intreduce.setOnClickListener(this);
		group_news = (RelativeLayout) findViewById(R.id.group_news);
		group_news.setOnClickListener(this);
		group_clear = (RelativeLayout) findViewById(R.id.group_clear);
		group_clear.setOnClickListener(this);
		g_name = (TextView) findViewById(R.id.g_name);
		g_number = (TextView) findViewById(R.id.g_number);
		
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		darkview = findViewById(R.id.darkview);
		msg_top_checkbox = (CheckBox) findViewById(R.id.msg_top_checkbox);
		msg_disturb_checkbox = (CheckBox) findViewById(R.id.msg_disturb_checkbox);
		UserInfo userInfo = IM.getInstance().userInfo;
		accountId = userInfo.accountId;
		// initCheckBox sets the checked states before it attaches the listeners, so loading the
		// stored state writes nothing and sends no broadcast.
		initCheckBox();
	}
	
	@Override
	protected void onResume() {
		// Re-reads the member name and description each time the screen comes to the front. Edits
		// saved to the group-list table by other screens are then passed on by the next click.
		getGroupMemberNameOrDescription();
		super.onResume();
	}

	/**
	 * Reads the cached row for gId from the "groupList" plus accountId table. When no row exists,
	 * the values from the intent are kept.
	 */
	private void getGroupMemberNameOrDescription() {
		IMDAO dao = IMDAO.getInstance("groupList" + accountId);
		GroupItem groupItem = dao.queryGroupListItem(gId);
		if (groupItem!=null) {
			groupMemberName = groupItem.groupMemberName;
			description = groupItem.description;
		}
	}

	private void initCheckBox() {
		UserInfo userInfo = IM.getInstance().userInfo;
		int accountId = userInfo.accountId;
		// Pin and mute flags live in the "recentlyList" plus accountId table. The DAO is final so
		// both listeners can use it.
		final IMDAO dao = IMDAO.getInstance("recentlyList" + accountId);
		GroupItem groupItem = dao.queryRecentlyItem(gId);
		if (groupItem!=null) {
			int setTop = groupItem.setTop;
			// Only a stored 1 shows as checked; any other value shows unchecked.
			if (setTop ==1) {
				msg_top_checkbox.setChecked(true);
			}else {
				msg_top_checkbox.setChecked(false);
			}
			int setDisturb = groupItem.setDisturb;
			if (setDisturb == 1) {
				msg_disturb_checkbox.setChecked(true);
			}else {
				msg_disturb_checkbox.setChecked(false);
			}
			
		}
		msg_top_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppLog.d(TAG, "check"+"    "+isChecked);
				// The change is stored and broadcast only if the group already has a row in the
				// recently list. Otherwise the box flips on screen but nothing is saved.
				boolean state = dao.queryRecentlyItemExist(gId);
				if (state) {
					if (isChecked) {
						dao.updateRecentlyGroupListsetTop(gId, 1);
						setCommunicationTop(1, gId);
					}else {
						dao.updateRecentlyGroupListsetTop(gId, 0);
						setCommunicationTop(0, gId);
					}
					sendrefreshRecentlyDataBroadCast();
				}
			}
		});
		
		msg_disturb_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppLog.d(TAG, isChecked+"check");
				boolean state = dao.queryRecentlyItemExist(gId);
				if (state) {
					if (isChecked) {
						dao.updateRecentlyGroupListsetDisturb(gId, 1);
						setDisturb(1, gId);
					}else {
						dao.updateRecentlyGroupListsetDisturb(gId, 0);
						setDisturb(0, gId);
					}
					sendrefreshRecentlyDataBroadCast();
				}
			}
		});
	}

	private void setDisturb(int isDisturb, String id) {
		// Updates the in-memory conversation entry and the conversation DAO (type 300) together.
		// Nothing happens when the group has no conversation entry, and a non-numeric id makes
		// Long.parseLong throw.
		int communicationPostion = getCommunicationPostion(id);
		if (communicationPostion!=-1) {
			Communication.getInstance().getCommunicationMessage().get(communicationPostion).setIsDisturb(isDisturb);
			communicationDAO.updateIsDisturb(Long.parseLong(id), isDisturb, 300);
		}
	}
	
	private void setCommunicationTop(int isTop,String id) {
		int communicationPostion = getCommunicationPostion(id);
		if (communicationPostion!=-1) {
			Communication.getInstance().getCommunicationMessage().get(communicationPostion).setIsTop(isTop);
			// Re-sorts the in-memory list around the changed entry, so the index is only used
			// before this call. The DAO update below goes by id instead.
			RefactoringDataUtils.getInstance(appContext).sortByCancelTop(communicationPostion);
			communicationDAO.updateIsTopState(Long.parseLong(id), isTop, 300);
		}
	}

	// Position of the group conversation (type 300) with the given id, or -1
	private int getCommunicationPostion(String id) {
		// Scans the shared list in order; the first type-300 entry whose group id matches wins.
		for (int i = 0; i <Communication.getInstance().getCommunicationMessage().size();i++) {
			if (Communication.getInstance().getCommunicationMessage().get(i).getType() ==300 ) {
				if (Communication.getInstance().getCommunicationMessage().get(i).getGroupItem().id.equals(id)) {
					return i;
				}
			}
		}
		return -1;
	}

	private void sendrefreshRecentlyDataBroadCast() {
		Intent intent = new Intent();
		// Carries no extras. Receivers registered for this action reload the recent-conversation
		// data.
		intent.setAction("com.veldelin.netSchool.refreshRecentlyData");
		sendBroadcast(intent);
	}
	private void initData() {
		getGroupMemberNameOrDescription();
		// The name is shown only when it is non-empty; otherwise the layout's default text stays.
		if (!TextUtils.isEmpty(name)) {
			g_name.setText(name);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			finish();
		} else if (id == R.id.group_member) {
			Intent intent = new Intent(this, GroupMembersActivity.class);
			// Passes the member name as refreshed in onResume, not necessarily the one from the
			// launching intent.
			intent.putExtra("groupMemberName", groupMemberName);
			intent.putExtra("groupName", name);
			intent.putExtra("gId", gId);
			intent.putExtra("iconUrl", iconUrl);
			startActivity(intent);
		} else if (id == R.id.group_intreduce) {
			Intent intent2 = new Intent(this, GroupIntroduceActivity.class);
			intent2.putExtra("gId", gId);
			intent2.putExtra("description", description);
			// Started for a result, so the edited description comes back through onActivityResult.
			startActivityForResult(intent2, MODIFY_INTREDUCE_REQUEST);
		} else if (id == R.id.group_news) {
			Intent intent3 = new Intent(this, GroupNoticeActivity.class);
			intent3.putExtra("gId", gId);
			startActivity(intent3);
		} else if (id == R.id.group_clear) {
			goToClear();
		}
	}

	private void goToClear() {
		final DialogUtils dialogUtils = new DialogUtils(this,R.style.dialog_user);
		dialogUtils.setDialog_text("确认清空全部聊天记录？");
		dialogUtils.setDialog_ok("确认");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setOnOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IMDAO mDAO = IMDAO.getInstance(IM.getInstance().roomDB);
				// Chat history sits in one table per account and group: "chat" plus accountId plus
				// gId, for example "chat712" for account 7 and group 12. Rows are deleted only if
				// the table exists; otherwise a "no chat data" toast is shown.
				String tableName = "chat" + IM.getInstance().userInfo.accountId + gId;
				boolean tableExist = mDAO.queryTableExist(tableName);
				if (tableExist) {
					mDAO.deleteAll(tableName);
					// After the rows are deleted, a broadcast with gId lets open chat views drop
					// their messages.
					refreshChatData();
				} else {
					ToastUtils.makeText(GroupInformationActivity.this, "没有聊天数据", 0);
				}
				dialogUtils.dismiss();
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
	 * Builds the popup only on the first call and reuses it afterwards. Its clear button runs the
	 * same deletion as the dialog in goToClear.
	 */
	private void initPw() {
		
		if (pw == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.group_clear_talk_record, null);
			view.setBackgroundColor(Color.WHITE);
			Button clear = (Button) view.findViewById(R.id.clear);
			Button cancel = (Button) view.findViewById(R.id.cancel);
			clear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					IMDAO mDAO = IMDAO.getInstance(IM.getInstance().roomDB);
					String tableName = "chat" + IM.getInstance().userInfo.accountId + gId;
					boolean tableExist = mDAO.queryTableExist(tableName);
					if (tableExist) {
						mDAO.deleteAll(tableName);
						refreshChatData();
					} else {
						ToastUtils.makeText(GroupInformationActivity.this, "没有聊天数据", 0);
					}
					pw.dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pw.dismiss();
				}
			});
			// A focusable popup with outside touch enabled and a background drawable set is closed
			// by a tap outside it.
			pw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			pw.setOutsideTouchable(true);
			pw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			pw.setAnimationStyle(R.style.Popwindow);
		}
	}
	
	private void refreshChatData() {
		Intent intentref = new Intent();
		intentref.setAction("com.veldelin.netSchool.deleteAllChatMsg").putExtra("gId", gId);
		sendBroadcast(intentref);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code alone; the request code is not checked.
		if (MODIFY_OK == resultCode) {
			if(data != null){
				data.getStringExtra("groupMemberName");
			}
		} else if (MODIFY_INTRODUCE_OK == resultCode) {
			String des = data.getStringExtra("description");
			// An empty returned description is ignored, and the previous one is kept.
			if (!TextUtils.isEmpty(des)) {
				description = des;
			}
		}
	}
}
