/*
 * Shows the downloaded courses and their coursewares in an expandable list, read from the local
 * download database for the logged-in account and the netschool id stored in preferences. loadData
 * clears and refills two lists that the adapter holds, then switches between the list and the
 * empty view and sets the static isDisplay flag. onResume reloads and, if the app's update
 * receiver exists, registers progress and status listeners that feed sizes and speed into the
 * adapter or trigger a reload. onPause removes both listeners, so callbacks only arrive while the
 * page is in front.
 */
package com.veldelin.simpleness.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.DownloadListAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.service.UpdateProgressReceiver;
import com.im.utils.SpUtils;

import java.util.ArrayList;

/**
 * 下载管理：当前帐号在当前网校下载的课程(组)和课件(子项)，下载进度由DownloadService的广播刷新
 */
public class DownloadFragment extends Fragment {

	/** 列表中是否有下载内容在显示 */
	public static boolean isDisplay = false;

	private AppContext appContext;
	private ExpandableListView download_list;
	private LinearLayout empty_layout;
	private DownloadListAdapter adapter;
	private DownloadDao dao;
	/**
	 * Both lists are passed to the adapter once in onCreateView, so loadData clears and refills
	 * them in place; assigning new list objects would leave the adapter drawing the old ones.
	 * itemList is built by the dao from taskList, so the two are always rebuilt together.
	 */
	private ArrayList<DownloadTask> taskList = new ArrayList<DownloadTask>();
	private ArrayList<ArrayList<DownloadItem>> itemList = new ArrayList<ArrayList<DownloadItem>>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_download, container, false);
		appContext = (AppContext) getActivity().getApplication();
		download_list = (ExpandableListView) view.findViewById(R.id.download_list);
		empty_layout = (LinearLayout) view.findViewById(R.id.empty_layout);
		download_list.setGroupIndicator(null);
		dao = new DownloadDao(getActivity());
		// The adapter also receives the empty layout, the list view and the dao.
		adapter = new DownloadListAdapter(getActivity(), appContext, taskList, itemList, empty_layout, download_list, dao);
		download_list.setAdapter(adapter);
		loadData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
		// 下载服务运行时才有广播接收者，进度和状态的变化都刷新列表
		if (appContext.updateReceiver != null) {
			appContext.updateReceiver.setDownloadProgressListener(new UpdateProgressReceiver.UpdateProgressListener() {
				@Override
				public void updateProgress(long totalSize, long doneSize, int downSpeed, boolean isComplete, int realStatus, int coursewareId) {
					// Broadcasts can still arrive after the fragment is detached; loadData would
					// then call getActivity() and touch views that no longer belong to a live
					// page.
					if (!isAdded()) {
						return;
					}
					// The new size, done size and speed for coursewareId are stored in the adapter
					// before any redraw, so the row shows the latest numbers.
					adapter.setLength(totalSize, doneSize, downSpeed, coursewareId);
					if (isComplete) {
						// A finished download reloads everything from the database, whereas a
						// progress step only redraws the current rows.
						loadData();
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			});
			appContext.updateReceiver.setDownloadUIListener(new UpdateProgressReceiver.UpdateUIListener() {
				@Override
				public void updateUI(int realStatus) {
					if (isAdded()) {
						loadData();
					}
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing both listeners stops the receiver from calling this fragment's anonymous
		// listeners while it is paused or after it is gone.
		if (appContext.updateReceiver != null) {
			appContext.updateReceiver.setDownloadProgressListener(null);
			appContext.updateReceiver.setDownloadUIListener(null);
		}
	}

	/**
	 * 从数据库读取当前帐号、当前网校的下载课程和课件
	 */
	private void loadData() {
		taskList.clear();
		itemList.clear();
		// When nobody is logged in, both lists stay empty and the empty view is shown.
		if (appContext.isLogin()) {
			String accountId = appContext.userInfo.accountId + "";
			// If no netschoolId is saved, "-1" is passed as the school id.
			taskList.addAll(dao.getCourseInfos(accountId, SpUtils.getInstance(getActivity()).get("netschoolId", "-1")));
			itemList.addAll(dao.getCoursewareInfos(accountId, taskList));
		}
		if (taskList.size() > 0) {
			isDisplay = true;
			download_list.setVisibility(View.VISIBLE);
			empty_layout.setVisibility(View.GONE);
		} else {
			isDisplay = false;
			download_list.setVisibility(View.GONE);
			empty_layout.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}
}
