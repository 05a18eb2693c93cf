/*
 * Lists the region names for one level of a province/city/district picker. The caller swaps the
 * list contents and sets flag to the level shown. The arrow is visible on every row when flag is
 * below 3 and hidden on every row at 3, so flag should be set before notifyDataSetChanged.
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
import com.veldelin.simpleness.entity.Address;

import java.util.List;

/**
 * 地区列表。flag记录当前显示的级别：1省，2市，3区；省、市级的条目还可以往下选，显示箭头。
 */
public class AddressAdapter extends BaseAdapter {
	private List<Address> list;
	private LayoutInflater mInflater;
	/**
	 * Starts at 1, so a new adapter shows arrows until the caller raises the level.
	 */
	private int flag = 1;

	public AddressAdapter(Context context, List<Address> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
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
			// The arrow image is set once at inflation; recycled rows keep it, and only its
			// visibility changes on each bind.
			holder.img_arrow.setImageResource(R.drawable.arrows_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_name.setText(list.get(position).name);
		// Visibility is set on every bind because a recycled row keeps the state of its last use;
		// with flag 3, for example, every arrow is hidden.
		holder.img_arrow.setVisibility(flag < 3 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView txt_name;
		ImageView img_arrow;
	}
}
