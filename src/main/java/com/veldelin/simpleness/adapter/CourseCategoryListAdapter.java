/*
 * Lists categories for one level of the category browser, showing each item's display name and an
 * arrow when that item has children. categoryLevel is only stored and returned for the caller;
 * getView decides the arrow per item from hasChild, not from the level.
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
import com.veldelin.simpleness.entity.Category;

import java.util.List;

/**
 * 分类目录列表。categoryLevel记录当前显示的是第几级分类(1、2、3)，
 * 有下级分类的条目显示箭头。
 */
public class CourseCategoryListAdapter extends BaseAdapter {
	private List<Category> list;
	private LayoutInflater mInflater;
	/**
	 * Not read anywhere in this adapter; it is kept for the caller through the getter and setter.
	 */
	private int categoryLevel = 1;

	public CourseCategoryListAdapter(Context context, List<Category> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	public int getCategoryLevel() {
		return categoryLevel;
	}

	public void setCategoryLevel(int categoryLevel) {
		this.categoryLevel = categoryLevel;
	}

	@Override
	public int getCount() {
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
			convertView = mInflater.inflate(R.layout.item_category_list, parent, false);
			holder = new ViewHolder();
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.img_arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
			// The arrow image is set once at inflation, and binding only toggles its visibility.
			holder.img_arrow.setImageResource(R.drawable.arrows_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category category = list.get(position);
		// The row text comes from getShowName rather than from a raw field.
		holder.txt_name.setText(category.getShowName());
		// Set on every bind so a recycled row does not keep the previous item's arrow.
		holder.img_arrow.setVisibility(category.hasChild ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView txt_name;
		ImageView img_arrow;
	}
}
