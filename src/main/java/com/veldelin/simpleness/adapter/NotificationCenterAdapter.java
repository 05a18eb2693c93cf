package com.veldelin.simpleness.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.NotificationCenterActivity;
import com.veldelin.simpleness.entity.PushListBean;
import com.veldelin.simpleness.utils.StringUtils;

import java.util.ArrayList;

/**
 * Notification list; an unset or empty list shows a single "no notifications" placeholder row
 * instead.
 */
public class NotificationCenterAdapter extends BaseAdapter {

    static class ViewHolder {
        TextView notification_title;
        TextView notification_content;
        TextView red_point;
    }

    private NotificationCenterActivity activity;
    private ArrayList<PushListBean.PushEntity> entities;

    public NotificationCenterAdapter(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    /**
     * Only swaps the reference; the list redraws after notifyDataSetChanged.
     */
    public void setData(ArrayList<PushListBean.PushEntity> entities) {
        this.entities = entities;
    }

    @Override
    public int getCount() {
        // Never returns 0: the placeholder row counts as one item when there is nothing to show.
        return entities == null || entities.size() == 0 ? 1 : entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (entities == null || entities.size() == 0) {
            // The placeholder is inflated fresh on each call and gets no ViewHolder tag.
            convertView = LayoutInflater.from(activity).inflate(R.layout.mask_layout, null);
            TextView tv = (TextView)convertView.findViewById(R.id.mask_tv);
            tv.setText("暂无通知");
        } else {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.notification_list_item, null);

                viewHolder.notification_title = (TextView) convertView.findViewById(R.id.notification_title);
                viewHolder.notification_content = (TextView) convertView.findViewById(R.id.notification_content);
                viewHolder.red_point = (TextView) convertView.findViewById(R.id.notification_red_point);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A fixed title is used when the entity's title is empty.
            String title = "推送";
            if (!StringUtils.isEmpty(entities.get(position).getTitle())) {
                title = entities.get(position).getTitle();
            }
            viewHolder.notification_title.setText(title);

            viewHolder.notification_content.setText(entities.get(position).getContent());

            // 0 means unread and shows the red dot; any other value hides it.
            if (entities.get(position).getIsRead() == 0) {
                viewHolder.red_point.setVisibility(View.VISIBLE);
            } else {
                viewHolder.red_point.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
