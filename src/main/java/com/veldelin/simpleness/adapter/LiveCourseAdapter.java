/*
 * Binds a list of live courses to rows showing title, cover image, lesson count, price, schedule
 * name and status. The status colour and the live badge follow the course's colour code. The
 * divider under each row is hidden only for the last row, as given by the total passed in.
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
import com.veldelin.simpleness.entity.LiveCourse;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class LiveCourseAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<LiveCourse> datas;
    private Context context;
    /**
     * Used only to find the last row; it comes from the caller and is not updated from datas.
     */
    private int totalcount;

    public LiveCourseAdapter(Context context, List<LiveCourse> datas,int totalcount) {
        this.mInflater = LayoutInflater.from(context);
        this.datas = datas;
        this.context = context;
        this.totalcount = totalcount;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflating against the parent with attachToRoot false keeps the layout params of the
            // item root.
            view = mInflater.inflate(R.layout.item_live_course, viewGroup, false);
            viewHolder.img_course = (ImageView) view.findViewById(R.id.img);
            viewHolder.img_on_live = (ImageView) view.findViewById(R.id.img_on_live);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.count = (TextView) view.findViewById(R.id.count);
            viewHolder.status = (TextView) view.findViewById(R.id.status);
            viewHolder.base_line = view.findViewById(R.id.item_line);
            viewHolder.img_money = (ImageView) view.findViewById(R.id.img_money);
            viewHolder.price = (TextView) view.findViewById(R.id.price);
            viewHolder.classtime_name = (TextView) view.findViewById(R.id.classtime_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.title.setText(datas.get(position).getTitle());
        // The cover image falls back to the default course image while loading and on error.
        Glide.with(viewHolder.img_course.getContext()).load(datas.get(position).getCoursePhotoPath()).placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(viewHolder.img_course);
        viewHolder.count.setText(datas.get(position).getLength() + "课时");
        // A zero price shows the free text and hides the money icon; any other price is formatted
        // to two decimals with the icon shown. Both branches set visibility because rows are
        // recycled.
        if (datas.get(position).getCoursePrice() != 0) {
            viewHolder.price.setText(UIUtils.formatTwoDecimal(datas.get(position).getCoursePrice()));
            viewHolder.img_money.setVisibility(View.VISIBLE);
        } else {
            viewHolder.price.setText("免费");
            viewHolder.img_money.setVisibility(View.GONE);
        }
        viewHolder.classtime_name.setText(datas.get(position).getClassTimeName());
        viewHolder.status.setText(datas.get(position).getShowTime());
        // Code 1 shows the live badge with the in-class colour, code 2 hides it with the time
        // colour, and any other value hides it with dark grey.
        if (1 == (datas.get(position).getColour())) {
            viewHolder.img_on_live.setVisibility(View.VISIBLE);
            viewHolder.status.setTextColor(ApiUtils.getColor(context, R.color.live_intoclass));
        } else if (2 == (datas.get(position).getColour())) {
            viewHolder.img_on_live.setVisibility(View.GONE);
            viewHolder.status.setTextColor(ApiUtils.getColor(context, R.color.live_time));
        } else {
            viewHolder.img_on_live.setVisibility(View.GONE);
            viewHolder.status.setTextColor(ApiUtils.getColor(context, R.color.dark_gray));
        }
        // With totalcount 5, the row at position 4 hides its divider; if datas holds a different
        // number of rows, the hidden divider still follows totalcount rather than the list.
        if (position == (totalcount - 1)) {
            viewHolder.base_line.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.base_line.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Holds the row's views, which are looked up once at inflate and stored in the tag.
     */
    private class ViewHolder {
        ImageView img_course;
        ImageView img_on_live;
        TextView title;
        TextView count;
        TextView status;
        TextView price;
        TextView classtime_name;
        View base_line;
        ImageView img_money;
    }

}
