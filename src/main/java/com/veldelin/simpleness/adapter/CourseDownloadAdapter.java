/*
 * Shows downloadable course contents as rows with a check box, a title and a download status. The
 * check state and the already-downloaded flag for each row come from two Boolean lists passed in
 * by the caller. Those lists are indexed by row position, so each must have at least as many
 * entries as the course list.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.CourseContent;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class CourseDownloadAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final ArrayList<CourseContent> mcourseDownList;

	private final ArrayList<Boolean> downloadCheckStatus;
	private final ArrayList<Boolean> checkStatus;

	public CourseDownloadAdapter(Context context, ArrayList<CourseContent> courseDownList, ArrayList<Boolean> checkStatus, ArrayList<Boolean> downloadCheckStatus) {
		mInflater = LayoutInflater.from(context);
		mcourseDownList = courseDownList;
		this.downloadCheckStatus = downloadCheckStatus;
		this.checkStatus = checkStatus;
	}

	@Override
	public int getCount() {
		// A null course list gives an empty list view.
		return mcourseDownList == null ? 0 : mcourseDownList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row, so the 0.5 alpha set below never carries over to another
		// row. The holder is not stored as a tag.
		View currentView = mInflater.inflate(R.layout.coursedetail_download_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.checkbox = (CheckBox) currentView.findViewById(R.id.checkbox);
		viewHolder.downLoadStatus = (TextView) currentView.findViewById(R.id.downLoadStatus);
		viewHolder.courseTitle= (TextView)currentView.findViewById(R.id.courseTitle);
		
		viewHolder.checkbox.setChecked(checkStatus.get(position));
		viewHolder.courseTitle.setText(mcourseDownList.get(position).getContentTitle());
		// 判断是否已经下载成功过
		if(downloadCheckStatus.get(position)){
			viewHolder.downLoadStatus.setVisibility(View.VISIBLE);
			if(mcourseDownList.get(position).getTimesLeft() == 0) {
				viewHolder.downLoadStatus.setText("授权用尽");
			} else {
				viewHolder.downLoadStatus.setText("已下载");
			}
			ViewHelper.setAlpha(viewHolder.courseTitle, 0.5f);
			ViewHelper.setAlpha(viewHolder.checkbox, 0.5f);
		}
		return currentView;
	}

	static class ViewHolder {
		CheckBox checkbox;
		TextView downLoadStatus;
		TextView courseTitle;
	}

}
