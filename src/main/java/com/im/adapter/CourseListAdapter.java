/*
 * Feeds a ListView with course rows built from a caller-owned list of course items. It also shows
 * or hides a caller-supplied "no data" layout each time the list view asks for the count. Each row
 * reuses a ViewHolder stored in the view's tag. getView prefixes the title with a colored
 * class-type tag chosen by courseType, shows the lesson count, and loads the cover image with
 * Glide. The constructor keeps the caller's list reference rather than a copy, so changes to that
 * list appear once the caller notifies the adapter.
 */
package com.im.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.bumptech.glide.Glide;
import com.im.bean.CourseListBean;

import java.util.ArrayList;

public class CourseListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied; rows read from it at display time, so callers that change it
     * must notify the adapter afterwards.
     */
    private ArrayList<CourseListBean.Data.Item> list;
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Placeholder owned by the screen; this adapter only flips its visibility.
     */
    private RelativeLayout no_data_layout;

    public CourseListAdapter(Context context, ArrayList<CourseListBean.Data.Item> list, RelativeLayout no_data_layout) {
        this.context = context;
        this.list = list;
        this.no_data_layout=no_data_layout;
    }

    @Override
    public int getCount() {
        // Running the toggle here means every refresh updates the placeholder, including one after
        // the list empties; an empty list makes it VISIBLE and reports 0 rows.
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
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only once per inflated row.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_result, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Switching on a String throws NullPointerException if courseType is null; any unknown
        // type falls to default and shows the bare title.
        switch (list.get(position).courseType){
            case "faceteach":
                String KCLX = "[面授班]";
                SpannableString facestring = new SpannableString(KCLX + "  " + list.get(position).title);
                // The span runs from 0 to 5, exactly the five characters of the bracketed tag, so
                // only the tag is colored and the two spaces and the title keep the default color.
                facestring.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.download_color)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(facestring);
                break;
            case "package":
                String KCLX01 = "[网络班]";
                SpannableString spannable = new SpannableString(KCLX01 + "  " + list.get(position).title);
                spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orangeblock)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(spannable);
                break;
            case "presell_package":
                String KCLX02 = "[预售班]";
                SpannableString spannable01 = new SpannableString(KCLX02 + "  " + list.get(position).title);
                spannable01.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.personal_push_bg)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(spannable01);
                break;
            default:
                holder.title.setText(list.get(position).title);
                break;
        }

        //加载获取课程内容数量
        holder.count.setText(list.get(position).contentCount+"课时");

        // The same default drawable stands in while loading and on failure, and into() replaces
        // any request still pending on a recycled row's image view.
        Glide.with(holder.img.getContext()).load(list.get(position).coursePhotoUrl)
                .placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course)
                .into(holder.img);
        return convertView;
    }


    /**
     * Looks up every child view of item_course_result once, when the row is first inflated.
     */
    class ViewHolder {
        ImageView img;
        TextView title;
        TextView tips;
        TextView count;
        TextView money;
        View item_line;

        public ViewHolder(View convertView) {
            img = (ImageView) convertView.findViewById(R.id.img);
            title = (TextView) convertView.findViewById(R.id.title);
            tips = (TextView) convertView.findViewById(R.id.tips);
            count = (TextView) convertView.findViewById(R.id.count);
            money = (TextView) convertView.findViewById(R.id.money);
            item_line = convertView.findViewById(R.id.item_line);
        }
    }
}
