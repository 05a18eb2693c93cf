/*
 * Lists groups with a name and an icon loaded through Glide with a GlideRoundTransform applied. It
 * also shows a caller-supplied "no data" layout when the list is empty. Rows are inflated against
 * the parent without attaching and reuse a ViewHolder stored in the view tag.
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

import com.veldelin.cus.zcjy01.R;
import com.bumptech.glide.Glide;
import com.im.bean.GroupItem;
import com.im.utils.GlideRoundTransform;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<GroupItem> list;
    private RelativeLayout no_data_layout;

    public GroupListAdapter(Context context, ArrayList<GroupItem> list, RelativeLayout no_data_layout) {
        this.context = context;
        this.list = list;
        this.no_data_layout=no_data_layout;
    }

    @Override
    public int getCount() {
        // The placeholder's visibility is reset on each count query, so an emptied list shows it
        // once the caller notifies the adapter.
        if (list.size()>0){
            no_data_layout.setVisibility(View.GONE);
        }else {
            no_data_layout.setVisibility(View.VISIBLE);
        }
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
        final ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Passing the parent with false applies its layout parameters while leaving attachment
            // to the list view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        final int dimension = (int) context.getResources().getDimension(R.dimen.dp15);
        // The group_default drawable shows while loading and on error. A new transform is built on
        // every bind from the row's context, the value 8 and the icon URL.
        Glide.with(holder.img.getContext()).load(list.get(position).iconUrl)
                .placeholder(R.drawable.group_default).error(R.drawable.group_default)
                .transform(new GlideRoundTransform(holder.img.getContext(),8,list.get(position).iconUrl))
                .into(holder.img);
        holder.titleName.setText(list.get(position).name);
        return convertView;
    }

    class ViewHolder {
        TextView titleName;
        ImageView img;

        public ViewHolder(View convertView) {
            titleName = (TextView) convertView.findViewById(R.id.titleName);
            img = (ImageView) convertView.findViewById(R.id.img);
        }
    }
}
