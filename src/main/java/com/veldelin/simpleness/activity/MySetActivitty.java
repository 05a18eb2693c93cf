/*
 * Settings page backed by SpUtils preferences: the mobile network switch and the chosen download
 * folder are written as soon as they change and are read back on the next open. The logout button
 * shows only while logged in. logout clears the saved password, cookies, push alias, tags and
 * notifications, and the in-memory user state. It then starts DownloadService, stops
 * CheckOnlineService, calls clearAllActivity and launches the login page.
 */
package com.veldelin.simpleness.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.SDPath;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.SDPathUtil;
import com.im.utils.SpUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 设置：移动网络下载/观看开关、下载存储位置、意见反馈、退出登录
 */
public class MySetActivitty extends BaseActivity implements View.OnClickListener {

	private CheckBox check_net_status;
	private TextView txt_download_path;
	private RelativeLayout rel_download_path, rel_feedback;
	private Button btn_logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_my_set);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("设置");
		TextView drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(this);

		check_net_status = (CheckBox) findViewById(R.id.check_net_status);
		check_net_status.setText("允许使用移动网络下载和观看");
		// Defaults to off when netStatus was never saved.
		check_net_status.setChecked(SpUtils.getInstance(this).get("netStatus", false));
		check_net_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved on every toggle, so leaving the page needs no separate save step.
				SpUtils.getInstance(MySetActivitty.this).put("netStatus", isChecked);
			}
		});

		rel_download_path = (RelativeLayout) findViewById(R.id.rel_download_path);
		rel_download_path.setOnClickListener(this);
		txt_download_path = (TextView) findViewById(R.id.txt_download_path);
		// Falls back to the external storage root when no folder has been chosen.
		txt_download_path.setText("下载存储位置：" + SpUtils.getInstance(this).get("downloadPath",
				Environment.getExternalStorageDirectory().getPath()));

		rel_feedback = (RelativeLayout) findViewById(R.id.rel_feedback);
		rel_feedback.setOnClickListener(this);
		TextView txt_feedback = (TextView) findViewById(R.id.txt_feedback);
		txt_feedback.setText("意见反馈");

		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setText("退出登录");
		btn_logout.setOnClickListener(this);
		btn_logout.setVisibility(appContext.isLogin() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.drawable_left:
				finish();
				break;
			case R.id.rel_download_path:
				chooseDownloadPath();
				break;
			case R.id.rel_feedback:
				startActivity(new Intent(this, FankuiActivity.class));
				break;
			case R.id.btn_logout:
				logout();
				break;
		}
	}

	/**
	 * 在手机存储和SD卡之间选择下载位置
	 */
	private void chooseDownloadPath() {
		LinkedList<SDPath> sdPaths;
		try {
			// Any failure while listing storage is treated like finding none.
			sdPaths = SDPathUtil.getInstance(appContext).getSDPaths();
		} catch (Exception e) {
			e.printStackTrace();
			sdPaths = new LinkedList<SDPath>();
		}
		// With no locations the tap does nothing and no dialog appears.
		if (sdPaths.size() == 0) {
			return;
		}
		final String[] paths = new String[sdPaths.size()];
		String[] names = new String[sdPaths.size()];
		for (int i = 0; i < sdPaths.size(); i++) {
			paths[i] = sdPaths.get(i).getPath();
			// The capacity is divided by 1024 with integer division, e.g. 1500 gives 可用1M; the M
			// suffix is fixed text.
			names[i] = sdPaths.get(i).getPathType() + "(可用" + sdPaths.get(i).getAvailableCapacity() / 1024 + "M)";
		}
		new AlertDialog.Builder(this).setTitle("下载存储位置")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// paths and names are filled in the same order, so which indexes the
						// folder for the tapped label.
						SpUtils.getInstance(MySetActivitty.this).put("downloadPath", paths[which]);
						txt_download_path.setText("下载存储位置：" + paths[which]);
					}
				}).show();
	}

	/**
	 * 退出登录：清除登录信息和推送别名、标签，回到登录页
	 */
	private void logout() {
		// Does nothing when not logged in.
		if (!appContext.isLogin()) {
			return;
		}
		// The password is set to an empty string rather than removed.
		SpUtils.getInstance(this).put("password", "");
		// Each cookie store is cleared only if it exists.
		if (AppContext.Cookie != null)
			AppContext.Cookie = "";
		if (AppContext.webCookie != null)
			AppContext.webCookie.clear();
		// Alias and tags are removed before userInfo is set to null below, because both calls read
		// userInfo.accountId.
		JPushInterface.deleteAlias(getApplicationContext(), appContext.userInfo.accountId);
		if (appContext.interestTag != null) {
			List<String> list = appContext.interestTag.getTagList().getList();
			Set<String> set = new HashSet<>(list);
			// The push_message_notify tag is removed along with the interest tags; the set also
			// drops duplicates.
			set.add("push_message_notify");
			JPushInterface.deleteTags(appContext, appContext.userInfo.accountId, set);
		}
		JPushInterface.clearAllNotifications(appContext);
		appContext.interestTag = null;
		appContext.userInfo = null;
		// Lets MainActivity start the chat service again after the next login.
		appContext.isInitIM = false;
		startService(new Intent(this, DownloadService.class));
		stopService(new Intent(this, CheckOnlineService.class));
		// Pages are cleared before the login page starts, so this call does not close the login
		// page.
		ExitAppUtils.getInstance().clearAllActivity();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isShown", false);
		// 登录页清除聊天、客服等用户信息
		intent.putExtra("clearUserInfo", true);
		startActivity(intent);
	}
}
