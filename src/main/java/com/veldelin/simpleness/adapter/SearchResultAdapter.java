/*
 * Renders course entries from a search result as rows with a thumbnail, a price or a free label, a
 * content count and a title. courseType chooses the count's unit word and whether the title gets a
 * bracketed prefix. The three tagged types each prefix a five-character label and colour it with a
 * ForegroundColorSpan; other types show the plain title. Rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.SearchResultDetail;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> list;


    public SearchResultAdapter(Context context, ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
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
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // A nonzero price shows the currency icon and the price formatted by
        // UIUtils.formatTwoDecimal; a zero price hides the icon and shows the free label in its
        // place.
        if(list.get(position).price!=0){
            holder.img_money.setVisibility(View.VISIBLE);
            holder.money.setText(UIUtils.formatTwoDecimal(list.get(position).price));
        }else {
            holder.img_money.setVisibility(View.GONE);
            holder.money.setText("免费");
        }

        // The image view's own context is used for the Glide request, and the default course
        // drawable covers both loading and failure.
        Glide.with(holder.img.getContext()).load(list.get(position).coursePhotoUrl).placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(holder.img);
        String courseType=list.get(position).courseType;
        String title = list.get(position).title;
        // Counts above 999 are capped, so 1200 shows as "999+" and 42 shows as "42".
        String contentCount = list.get(position).contentCount > 999 ? "999+" : "" + list.get(position).contentCount;
        // Stays null for types without a tag, which selects the plain title below.
        ForegroundColorSpan  colorSpan = null;
        if("package".equals(courseType)){
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(contentCount + "课程");
            title = "[网络班]"+title;
            colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.net_package_tag));

        }else if("presell_package".equals(courseType)){
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(contentCount + "课程");
            title = "[预售班]"+title;
            colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.presell_package_tag));
        }else if("faceteach".equals(courseType)){
            // Face-teaching rows hide the count when it is 0; the package types always show it.
            if(list.get(position).contentCount==0){
                holder.count.setVisibility(View.GONE);
            }else {
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(contentCount + "课程");
            }
            title = "[面授班]"+title;
            colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.faceteach_package_tag));

        }else if("allpackage".equals(courseType)){
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(contentCount + "课程");
        }else {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(contentCount + "课时");
        }


        if(colorSpan!=null){
            SpannableString styledText = new SpannableString(title);
            // The span covers characters 0 to 5, exactly the five-character bracketed prefix, so
            // only the tag is coloured and the course title keeps its normal colour.
            styledText.setSpan(colorSpan, 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.title.setText(styledText);
        }else {
            holder.title.setText(title);
        }

        return convertView;
    }

    /**
     * Caches the row's views, found once at inflation.
     */
    class ViewHolder {
        ImageView img;
        TextView title;
        TextView count;
        TextView money;
        ImageView img_money;
        View item_line;

        public ViewHolder(View view) {
            img = (ImageView) view.findViewById(R.id.img);
            title = (TextView) view.findViewById(R.id.title);
            count = (TextView) view.findViewById(R.id.count);
            money = (TextView) view.findViewById(R.id.money);
            img_money=(ImageView)view.findViewById(R.id.img_money);
            item_line = view.findViewById(R.id.item_line);
        }
    }
}
