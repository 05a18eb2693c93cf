/*
 * Shows the member-course hot search words, one hotWord string per row, in the shared hot-search
 * item layout. The caller's list is read on each bind, so it must be refreshed with
 * notifyDataSetChanged after it changes.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.SearchHotNengLiKey;

import java.util.List;

/**
 * 会员课程的热门搜索词
 */
public class HotSearchForVipAdapter extends BaseAdapter {
	private List<SearchHotNengLiKey.HotWord> list;
	private LayoutInflater mInflater;

	public HotSearchForVipAdapter(Context context, List<SearchHotNengLiKey.HotWord> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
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
			convertView = mInflater.inflate(R.layout.item_hot_search, parent, false);
			holder = new ViewHolder();
			// The text view is looked up once per inflated row and reused through the holder.
			holder.txt_hot_search = (TextView) convertView.findViewById(R.id.txt_hot_search);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row text is the entry's hotWord field.
		holder.txt_hot_search.setText(list.get(position).hotWord);
		return convertView;
	}

	class ViewHolder {
		TextView txt_hot_search;
	}
}
