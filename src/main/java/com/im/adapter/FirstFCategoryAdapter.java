/*
 * Draws a first-level category list for a popup and highlights the one row chosen through
 * setChoosePosition. Each row shows the indented category name. Categories with children show an
 * image when showAllF is true. The chosen row shows a check mark only when its category has no
 * children. The caller must call setChoosePosition and then notify the adapter for the highlight
 * to move.
 */
package com.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.im.bean.Category;

import java.util.ArrayList;

public class FirstFCategoryAdapter extends BaseAdapter {
    /**
     * Index of the highlighted row; it is 0, the first row, until setChoosePosition changes it.
     */
    int first_list_postion = 0;
    private LayoutInflater mInflater;
    private ArrayList<Category> list;
    private Context mContext;
    private boolean showAllF;

    public FirstFCategoryAdapter(Context mContext, ArrayList<Category> list, boolean showAllF) {
        this.list = list;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.showAllF = showAllF;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.first_level_popwindow_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String name = list.get(position).categoryName;
        // The four leading spaces indent the name inside the row.
        viewHolder.course_name.setText("    " + name);
        if (position == 0) {
            viewHolder.imageView.setVisibility(View.GONE);
        }
        // A category with children shows the image only when showAllF is set, and this overrides
        // the row-0 hiding above; a category without children always hides it.
        if (list.get(position).hasChild) {
            if (showAllF) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
            }
        }else {
            viewHolder.imageView.setVisibility(View.GONE);
        }
        // The chosen row gets theme-blue text, plus a check mark only if it has no children; every
        // other row gets the content color and no check mark, which also resets recycled rows.
        if (position == first_list_postion) {
            viewHolder.course_name.setTextColor(mContext.getResources().getColor(R.color.theme_blue));
            if (list.get(position).hasChild){
                viewHolder.image_checked.setVisibility(View.GONE);
            }else {
                viewHolder.image_checked.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.course_name.setTextColor(mContext.getResources().getColor(R.color.font_content_color));
            viewHolder.image_checked.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Only stores the index; the list shows the change after notifyDataSetChanged.
     */
    public void setChoosePosition(int firstListPostion) {
        first_list_postion = firstListPostion;
    }

    private class ViewHolder {
        TextView course_name;
        ImageView imageView;
        ImageView image_checked;

        ViewHolder(View convertView) {
            course_name = (TextView) convertView.findViewById(R.id.tv_fenlei);
            imageView = (ImageView) convertView.findViewById(R.id.image);
            image_checked= (ImageView) convertView.findViewById(R.id.image_checked);
        }
    }
}
