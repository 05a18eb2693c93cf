/*
 * Fills one list row per notice item. getView inflates a row or reuses one, caches its four text
 * views in a ViewHolder stored as the row's tag, then writes the item's title, publisher, content
 * and creation time. The time goes through showTime, which picks a display pattern by how recent
 * the timestamp is and passes it to one of two helpers that set the publish_time view. The adapter
 * reads the list it was given by reference, so later changes to that list appear after
 * notifyDataSetChanged.
 */
package com.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.im.bean.GroupNoticeBean;
import com.veldelin.simpleness.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GroupNoticeAdapter extends BaseAdapter {

	private ArrayList<GroupNoticeBean.List.NoticeIterm> list;
	private Context context;

	public GroupNoticeAdapter(Context context, ArrayList<GroupNoticeBean.List.NoticeIterm> list) {
		this.context = context;
		this.list = list;

	}

	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly on every layout pass.
		return list.size();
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
		ViewHolder holder = null;
		// A row is inflated only when there is none to reuse; a reused row already carries its
		// holder as a tag, so the view lookups happen once per row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group_notice, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GroupNoticeBean.List.NoticeIterm item = list.get(position);
		if (item != null) {
			String title = item.title;
			holder.title.setText(title);
			holder.publisher.setText("发布人：" + item.publisherName);
			// createTime.time holds epoch milliseconds as text; Long.parseLong throws
			// NumberFormatException when it is null, empty or not a whole number.
			long modtime = Long.parseLong(item.createTime.time);
			showTime(holder, modtime);
			String content = item.content;
			holder.content.setText(content);
		}
		return convertView;
	}

	/**
	 * The checks run from the narrowest range to the widest and the first match wins: a time from
	 * today shows only hours and minutes, while one from an earlier year falls through to the full
	 * year, month and day pattern. The TimeUtils predicates decide what counts as today,
	 * yesterday, this week and this year.
	 */
	private void showTime(ViewHolder holder, long currentMsgTime) {
		if (TimeUtils.isToday(currentMsgTime)) {
			chatFormatTime(holder, currentMsgTime, "HH:mm");
		} else if (TimeUtils.isYesterday(currentMsgTime)) {
			chatFormatYesterday(holder, currentMsgTime);
		} else if (TimeUtils.isWeek(currentMsgTime)) {
			chatFormatTime(holder, currentMsgTime, "E HH:mm");
		} else if (TimeUtils.isYear(currentMsgTime)) {
			chatFormatTime(holder, currentMsgTime, "MM月dd日 HH:mm");
		} else {
			chatFormatTime(holder, currentMsgTime, "yyyy年MM月dd日 HH:mm");
		}
	}

	private void chatFormatYesterday(ViewHolder holder, long msgTime) {

		Date date = new Date(msgTime);
		// Each call builds a new formatter that uses the device's default locale and time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		String formatTime = dateFormat.format(date);
		holder.publish_time.setText("昨天" + "  " + formatTime);
	}

	private void chatFormatTime(ViewHolder holder, long msgTime, String pattern) {

		Date date = new Date(msgTime);
		// The pattern comes from showTime; E gives a short weekday name in the default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		String formatTime = dateFormat.format(date);
		holder.publish_time.setText(formatTime);

	}

	/**
	 * Holds the row's text views so that rebinding a reused row skips findViewById.
	 */
	class ViewHolder {

		TextView title;
		TextView publisher;
		TextView content;
		TextView publish_time;

		public ViewHolder(View v) {
			title = (TextView) v.findViewById(R.id.title);
			publisher = (TextView) v.findViewById(R.id.publisher);
			publish_time = (TextView) v.findViewById(R.id.publish_time);
			content = (TextView) v.findViewById(R.id.content);
		}
	}

}
