/*
 * Shows a user's courses as list rows, each with a cover image and a title prefixed and colored by
 * course kind. Below the title comes either progress figures or the last study date. The type
 * passed to the constructor picks the mode: 2 shows studied courses, and any other value shows
 * progress. count decides which row drops its divider line. Rows are recycled through a ViewHolder
 * stored as the view's tag, so every visibility and text set here is set again on each bind.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.Myclass;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 *
 * 购买课程//学过课程
 *
 */
public class PurchaseCourseAdapter extends BaseAdapter {
	private Context context;
	private List<Myclass> listData;
	private LayoutInflater mInflater;
	/**
	 * Row count used only for the divider; the row at count - 1 hides its line, whatever
	 * listData.size() is.
	 */
	private int count;
	private int type;//1.购买 2.学过

	public PurchaseCourseAdapter(Context context, List<Myclass> listData, int type, int count) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.type = type;
		this.count = count;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated and looked up only for a new row; a recycled convertView already
		// carries its holder as its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.customer_course_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.img_course_picture = (ImageView) convertView.findViewById(R.id.img_course_picture);
			viewHolder.txt_course_title = (TextView) convertView.findViewById(R.id.txt_course_title);
			viewHolder.txt_class_hour = (TextView) convertView.findViewById(R.id.txt_class_hour);
			viewHolder.txt_progress = (TextView) convertView.findViewById(R.id.txt_progress);
			viewHolder.baseline = convertView.findViewById(R.id.item_line);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Glide.with(viewHolder.img_course_picture.getContext()).load(listData.get(position).coursePhotoUrl)
				.placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course)
				.into(viewHolder.img_course_picture);

		String courseType = listData.get(position).courseType;
		// 课程标题类型前缀
		final String TYPE_COURSE_NET = "[网络班]";
		final String TYPE_COURSE_PRESELL = "[预售班]";
		final String TYPE_COURSE_FACETEACH = "[面授班]";

		String title = listData.get(position).courseTitle;
		ForegroundColorSpan foregroundColorSpan = null;
		// Unknown course types keep the bare title and get no color span. Face-to-face courses
		// also hide progress and hours here, and the check further down repeats that.
		if ("package".equals(courseType)) {
			title = TYPE_COURSE_NET + title;
			foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.net_package_tag));
		} else if ("presell_package".equals(courseType) || "presellPackage".equals(courseType)) {
			title = TYPE_COURSE_PRESELL + title;
			foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.presell_package_tag));
		} else if ("faceteach".equals(courseType)) {
			title = TYPE_COURSE_FACETEACH + title;
			foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.faceteach_package_tag));
			viewHolder.txt_progress.setVisibility(View.GONE);
			viewHolder.txt_class_hour.setVisibility(View.GONE);
		}
		if (foregroundColorSpan != null) {
			SpannableString spannableString = new SpannableString(title);
			// Each prefix is exactly five characters, for example "[网络班]" is a bracket, three
			// characters and a bracket. The span over 0 to 5 therefore colors only the tag and
			// leaves the title in the default color.
			spannableString.setSpan(foregroundColorSpan, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			viewHolder.txt_course_title.setText(spannableString);
		} else {
			viewHolder.txt_course_title.setText(title);
		}

		if (type == 2) {
			if (listData.get(position).dateLastStudy != null && !listData.get(position).dateLastStudy.equals("")) {
                // Studied mode shows the first ten characters of the last study time; a null or
                // empty value is set to "" so a recycled row does not keep an old date.
                String time = listData.get(position).dateLastStudy.substring(0,10);
                viewHolder.txt_progress.setText(time);
			} else {
				viewHolder.txt_progress.setText("");
			}
			viewHolder.txt_class_hour.setText("已学完全部课程");
		} else {
			// Totals above 999 show as 999+, so 4 of 1200 reads 已学习4/999+课; the watched count is
			// never capped.
			viewHolder.txt_class_hour.setText("已学习" + listData.get(position).watchCourseContentCount + "/"
					+ ((listData.get(position).courseContentCount > 999) ? "999+" : listData.get(position).courseContentCount) + "课");
			viewHolder.txt_progress.setText("学习进度:" + listData.get(position).studyProgress + "%");
		}

		// Both branches are needed because rows are recycled: a view last used by a face-to-face
		// course would otherwise keep its hidden fields.
		if ("faceteach".equals(courseType)) {
			viewHolder.txt_progress.setVisibility(View.GONE);
			viewHolder.txt_class_hour.setVisibility(View.GONE);
		} else {
			viewHolder.txt_progress.setVisibility(View.VISIBLE);
			viewHolder.txt_class_hour.setVisibility(View.VISIBLE);
		}

		if (position == count - 1) {
			viewHolder.baseline.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.baseline.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView img_course_picture;// 课程图片
		TextView txt_course_title;// 课程标题
		TextView txt_class_hour;// 课时
		TextView txt_progress;// 学习进度
		View baseline;
	}

}
