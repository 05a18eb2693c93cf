/*
 * Feeds the search page's course-category grid with at most six cells, each showing one category
 * name. The cap lives only in getCount, so the grid never asks getView or getItem for positions
 * past 5.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.SearchGuessLike;

import java.util.List;

/**
 * 搜索页"找课"的课程分类格子，最多显示6个，其余由"展开"进入分类列表查看
 */
public class CourseCategoryAdapter extends BaseAdapter {
	/**
	 * Upper bound on the number of cells, applied in getCount.
	 */
	private static final int MAX_SHOW = 6;
	private List<SearchGuessLike.Result.Total.SubCategory> list;
	private LayoutInflater mInflater;

	public CourseCategoryAdapter(Context context, List<SearchGuessLike.Result.Total.SubCategory> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		}
		// For example, 9 categories give 6 cells and 4 categories give 4.
		return list.size() > MAX_SHOW ? MAX_SHOW : list.size();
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
			holder.txt_hot_search = (TextView) convertView.findViewById(R.id.txt_hot_search);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions stay within 0 to 5 because getCount caps the count.
		holder.txt_hot_search.setText(list.get(position).categoryName);
		return convertView;
	}

	class ViewHolder {
		TextView txt_hot_search;
	}
}
