/*
 * Lists opened custom courses, one name per row, from the list given to the constructor. The
 * adapter keeps that list and reads it on every bind, so the caller edits it and then calls
 * notifyDataSetChanged.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.OpenCourseEntity;

import java.util.List;

/**
 * 开通课程列表，每行一个开通的定制课程名称
 */
public class OpenCourseAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<OpenCourseEntity.OpenCourse> list;

	public OpenCourseAdapter(Context context, List<OpenCourseEntity.OpenCourse> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives an empty view rather than an error.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_open_course, parent, false);
			holder = new ViewHolder();
			// The text view is looked up once per inflated row, then found through the holder on
			// reuse.
			holder.open_course_name = (TextView) convertView.findViewById(R.id.open_course_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row text comes from getCustomCourseName.
		holder.open_course_name.setText(list.get(position).getCustomCourseName());
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		TextView open_course_name;
	}
}
