/*
 * Fills one list row per study record. A new row has its layout inflated and its child views
 * stored in a holder kept as the row's tag; a recycled row gets them back from that tag. The
 * record at the row's position then supplies the cover image, title, courseware count, content
 * name, end time, study length and completion percentage.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.StudyRecordActivity;
import com.veldelin.simpleness.entity.StudyRecord;
import com.bumptech.glide.Glide;

import java.util.List;

public class StudyRecordAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	StudyRecordActivity activity = null;
	Context mContext;

	private List<StudyRecord> lists;

	/**
	 * The list is kept by reference, not copied, so getCount follows whatever it holds when the
	 * list view asks. It must not be null, because getCount calls size on it.
	 */
	public StudyRecordAdapter(Context mContext, List<StudyRecord> listdata) {
		mInflater = LayoutInflater.from(mContext);
		activity = new StudyRecordActivity();
		this.mContext = mContext;
		lists = listdata;
	}

	@Override
	public int getCount() {
		return lists.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A null convertView means no row is free for reuse, so the layout is inflated and its
		// views are looked up once. A recycled row skips both steps.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.xuexijilu_item, null);
			holder = new Holder();
			holder.course_pic = (ImageView) convertView
					.findViewById(R.id.course_pic);
			holder.course_name = (TextView) convertView
					.findViewById(R.id.course_name);
			holder.courseware = (TextView) convertView
					.findViewById(R.id.courseware);
			holder.courseContentName = (TextView) convertView
					.findViewById(R.id.courseContentName);
			holder.time_year = (TextView) convertView
					.findViewById(R.id.time_year);
			holder.time_hour = (TextView) convertView
					.findViewById(R.id.time_hour);
			holder.percent_txt = (TextView) convertView.findViewById(R.id.percent_txt);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Glide loads largeCoursePhoto into the cover view, showing the default course image while
		// loading and when loading fails.
		Glide.with(holder.course_pic.getContext())
				.load(lists.get(position).largeCoursePhoto)
				.placeholder(R.drawable.img_default_load_course)
				.error(R.drawable.img_default_load_course)
				.into(holder.course_pic);
		holder.course_name.setText(lists.get(position).title);
		// The count gets a suffix meaning courseware items, so 3 shows as "3个课件".
		holder.courseware.setText(lists.get(position).courseContentCount
				+ "个课件");
		holder.courseContentName
				.setText(lists.get(position).courseContentName);
		holder.time_year.setText(lists.get(position).endtime);
		holder.time_hour.setText(lists.get(position).studylength);
		/**
		 * 设置已学材料的完成百分比
		 */
		if (lists.get(position).hasPercent) {
			// The cast to int drops the fraction rather than rounding, so 87.9 shows as "完成:87%".
			holder.percent_txt.setText("完成:"+(int)lists.get(position).percent+"%");
		}else{
			holder.percent_txt.setText("完成:0%");
		}

		return convertView;
	}
	
	/**
	 * Child views of one row, kept so a recycled row can be refilled without searching the layout
	 * again.
	 */
	static class Holder {
		ImageView course_pic;
		TextView course_name;
		TextView courseware;
		TextView courseContentName;
		TextView time_year;
		TextView time_hour;
		TextView percent_txt;
	}
}
