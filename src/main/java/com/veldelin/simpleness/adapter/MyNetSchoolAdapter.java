/*
 * Shows school entries in an adapter-backed grid, each cell as a logo and company name, except the
 * last cell, which is always a fixed scan entry. getView fills cells from listData by position.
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
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.bumptech.glide.Glide;

import java.util.List;

public class MyNetSchoolAdapter extends BaseAdapter {
    private List<MyNetSchoolInfo> listData;
    private LayoutInflater mInflater;

    public MyNetSchoolAdapter(Context context, List<MyNetSchoolInfo> listData) {
        this.listData = listData;
        mInflater = LayoutInflater.from(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused and the holder is not stored as a tag. A new cell is inflated
        // on each call, and the holder only groups this call's two view lookups.
        ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.gridview_item, parent, false);
        holder.netschool_logo = (ImageView) view.findViewById(R.id.netschool_logo);
        holder.netschool_name = (TextView) view.findViewById(R.id.netschool_name);

        // The last position ignores its entry's data and shows the scan icon and label, so the
        // last element of listData is never shown as a school. With 4 entries, positions 0 to 2
        // are schools and 3 is the scan cell.
        if (position == listData.size() - 1) {
            holder.netschool_logo.setImageResource(R.drawable.scan);
            holder.netschool_name.setText("扫一扫进入网校");
        } else {
            // Glide shows the default school icon while loading and on failure; dontAnimate avoids
            // a fade when the cell appears.
            Glide.with(holder.netschool_logo.getContext()).load(listData.get(position).getLogoUrl()).placeholder(R.drawable.default_load_school_ico).error(R.drawable.default_load_school_ico).dontAnimate().into(holder.netschool_logo);
            holder.netschool_name.setText(listData.get(position).getCompanyName());
        }

        return view;
    }

    private class ViewHolder {
        ImageView netschool_logo;
        TextView netschool_name;
    }

}
