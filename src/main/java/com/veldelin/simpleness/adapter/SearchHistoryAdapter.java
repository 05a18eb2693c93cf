/*
 * Shows search history strings, one per row, straight from the list the caller passes in. The
 * adapter keeps that list by reference and copies nothing. After the caller adds or removes
 * entries, it calls refresh so the view rereads the list.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;

import java.util.List;

/**
 * 搜索历史列表，直接显示传入的列表，列表改动后调用refresh刷新
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater mInflater;

	public SearchHistoryAdapter(Context context, List<String> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 刷新列表
	 */
	public void refresh() {
		// Only tells the view that the shared list has changed; the adapter holds no data of its
		// own to reload.
		notifyDataSetChanged();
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
			convertView = mInflater.inflate(R.layout.item_search_history, parent, false);
			holder = new ViewHolder();
			holder.txt_history = (TextView) convertView.findViewById(R.id.txt_history);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each row shows the history string exactly as stored.
		holder.txt_history.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView txt_history;
	}
}
