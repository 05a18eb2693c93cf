/*
 * Lists news posts in two row layouts, one with a thumbnail and one text-only, chosen per post.
 * getItemViewType decides the layout. getView then inflates or recycles a row of that layout,
 * reads its holder from the tag, and fills in the title, its colour and the formatted publish
 * time, plus the image for photo rows. getViewTypeCount tells the ListView there are two layouts,
 * so recycled views are only passed back to rows of the same type.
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
import com.veldelin.simpleness.entity.NewsINforList;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class NewsInforListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NewsINforList.OrgPostDTOs.Detail> list;

    public NewsInforListAdapter(Context context, ArrayList<NewsINforList.OrgPostDTOs.Detail> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }
    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        NewsINforList.OrgPostDTOs.Detail dto = list.get(position);
        boolean hasPhoto = dto.hasPhoto;
        String url = dto.photoUrl;
        return (hasPhoto && !StringUtils.isEmpty(url)) ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder matching this row's type is assigned; the other stays null and is not
        // touched by that type's branch below.
        NOIMGViewHolder viewHolderNO = null;
        IMGViewHolder viewHolderIMG = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_home_news_type1, parent, false);
                    viewHolderIMG = new IMGViewHolder(convertView);
                    convertView.setTag(viewHolderIMG);
                    break;

                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_home_news_type2, parent, false);
                    viewHolderNO = new NOIMGViewHolder(convertView);
                    convertView.setTag(viewHolderNO);
                    break;

                default:
                    break;
            }
        }
        else {
            // Because convertView comes from the pool for this type, its tag is the holder class
            // that was created for this type.
            switch (type) {
                case 0:
                    viewHolderIMG = (IMGViewHolder) convertView.getTag();
                    break;

                case 1:
                    viewHolderNO = (NOIMGViewHolder) convertView.getTag();
                    break;

                default:
                    break;
            }
        }
        switch (type) {
            case 0:
                // Both branches set a colour because a recycled row may still be red from a
                // previous post.
                if(list.get(position).markRed){
                    viewHolderIMG.title.setTextColor(context.getResources().getColor(R.color.red_color));
                }else{
                    viewHolderIMG.title.setTextColor(context.getResources().getColor(R.color.font_title_color));
                }
                viewHolderIMG.title.setText(list.get(position).titleName);

                viewHolderIMG.time.setText(UIUtils.stringToShowTime(list.get(position).publishTime));

                // Glide shows the default school icon while loading and when the photo URL fails.
                Glide.with(viewHolderIMG.img.getContext()).load(list.get(position).photoUrl)
                        .placeholder(R.drawable.default_load_school_ico) // placeholder
                        .error(R.drawable.default_load_school_ico)// error
                        .into(viewHolderIMG.img);
                break;

            case 1:
                if(list.get(position).markRed){
                    viewHolderNO.title.setTextColor(context.getResources().getColor(R.color.red_color));
                }else{
                    viewHolderNO.title.setTextColor(context.getResources().getColor(R.color.font_title_color));
                }
                viewHolderNO.title.setText(list.get(position).titleName);

                viewHolderNO.time.setText(UIUtils.stringToShowTime(list.get(position).publishTime));
                break;

            default:
                break;
        }
        return convertView;
    }

    /**
     * Holder for the thumbnail layout item_home_news_type1; its views are looked up once, when the
     * row is inflated.
     */
    class IMGViewHolder {
        TextView title;
        ImageView img;
        TextView time;

        public IMGViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            img = (ImageView) view.findViewById(R.id.img);
            time = (TextView) view.findViewById(R.id.time);
        }
    }

    /**
     * Holder for the text-only layout item_home_news_type2, which has no image view.
     */
    class NOIMGViewHolder {
        TextView title;
        TextView time;

        public NOIMGViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);
        }
    }
}
