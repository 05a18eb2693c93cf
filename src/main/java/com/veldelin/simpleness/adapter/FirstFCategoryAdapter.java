/*
 * Lists first-level categories for a popup, each row showing the name indented by four spaces, a
 * triangle for categories with children, and a check mark. The row at first_list_postion is
 * highlighted in the theme colour and gets the check only when it has no children, while every
 * other row uses the content colour without a check. setFirstListPostion only stores the index,
 * which is read on the next getView.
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

import java.util.ArrayList;

/**
 * 分类页一级分类列表
 */
public class FirstFCategoryAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Category> list;
	private LayoutInflater mInflater;
	/**
	 * Index of the selected category; 0 until set.
	 */
	private int first_list_postion = 0;
	private boolean showAllF;//是否显示所有一级分类的三角形

	public FirstFCategoryAdapter(Context mContext, ArrayList<Category> list,boolean showAllF) {
		this.list = list;
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.showAllF = showAllF;
	}

	public void setFirstListPostion(int first_list_postion) {
		this.first_list_postion = first_list_postion;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.first_level_popwindow_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//一级分类名字
		String relustName = list.get(position).categoryName;
		//名字前加4个空格
		viewHolder.course_name.setText("    " + relustName);
		// Position 0 hides the triangle first, but the check below can show it again. A row with
		// children shows it when showAllF is set and keeps its current visibility when it is not,
		// and a row without children always hides it.
		if (position == 0){//首位隐藏三角形
			viewHolder.imageView.setVisibility(View.GONE);
		}
		if (list.get(position).hasChild) {
			// 显示三角形
			if (showAllF){
				viewHolder.imageView.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.imageView.setVisibility(View.GONE);
		}
		//当一级分类位置和设置的位置相同
		if (position == first_list_postion) {
			viewHolder.course_name.setTextColor((mContext.getResources().getColor(R.color.theme_blue)));
			if (list.get(position).hasChild){//有二级分类不显示对号
				viewHolder.image_checked.setVisibility(View.GONE);
			}else {
				viewHolder.image_checked.setVisibility(View.VISIBLE);//选中
			}
		} else {
			viewHolder.course_name.setTextColor(mContext.getResources().getColor(R.color.font_content_color));
			viewHolder.image_checked.setVisibility(View.GONE);//未选中
		}
		return convertView;
	}

	private class ViewHolder {

		TextView course_name;
		ImageView imageView,image_checked;

		ViewHolder(View convertView) {
			course_name = (TextView) convertView.findViewById(R.id.tv_fenlei);
			imageView = (ImageView) convertView.findViewById(R.id.image);
			image_checked = (ImageView) convertView.findViewById(R.id.image_checked);// 选中状态
		}
	}

}
