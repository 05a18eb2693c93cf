/*
 * Shows group notifications in a ListView, one row per item with title, content, handler,
 * formatted time and a rounded avatar. getCount also toggles the no-data layout passed in, so
 * whenever the list asks for its count the empty view is shown for zero items and hidden
 * otherwise. getView reuses rows through a holder stored in the row's tag.
 */
package com.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldelin.cus.zcjy01.R;
import com.im.bean.NotificationItem;
import com.im.utils.GlideRoundTransform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 群通知列表(成为/被取消管理员等)，列表为空时显示无数据布局
 */
public class NotificationListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<NotificationItem> list;
	private RelativeLayout noData;

	public NotificationListAdapter(Context context, ArrayList<NotificationItem> list, RelativeLayout noData) {
		this.context = context;
		this.list = list;
		this.noData = noData;
	}

	@Override
	public int getCount() {
		// A null list counts as zero, so the no-data layout shows instead of throwing. getItem and
		// getView still expect a non-null list.
		int count = list == null ? 0 : list.size();
		// 有数据时隐藏无数据布局
		noData.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
		return count;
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
		// Only a fresh row is inflated and given a holder. Recycled rows reuse the holder from
		// their tag, so every field below must be set again for each item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NotificationItem item = list.get(position);
		holder.title.setText(item.title);
		holder.content.setText(item.content);
		holder.handler.setText(item.handler);
		if (item.time != null) {
			// A new formatter is built for each row using the device's default locale and time
			// zone. The pattern keeps minutes and drops seconds.
			holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(item.time)));
		} else {
			// Cleared explicitly, because a recycled row would otherwise keep the previous item's
			// time.
			holder.time.setText("");
		}
		// The same default head covers both the loading state and a failed load.
		Glide.with(context).load(item.photoUrl)
				.placeholder(R.drawable.default_head)
				.error(R.drawable.default_head)
				.transform(new GlideRoundTransform(context, 5, item.photoUrl))
				.into(holder.img);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView content;
		TextView handler;
		TextView time;

		public ViewHolder(View v) {
			img = (ImageView) v.findViewById(R.id.img);
			title = (TextView) v.findViewById(R.id.title);
			content = (TextView) v.findViewById(R.id.content);
			handler = (TextView) v.findViewById(R.id.handler);
			time = (TextView) v.findViewById(R.id.time);
		}
	}
}
