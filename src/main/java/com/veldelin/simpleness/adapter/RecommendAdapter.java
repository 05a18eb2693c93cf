/*
 * Shows recommended courses from a CourseRecommendEntity as grid cells, each with a cover image, a
 * title and a price. The entity is kept by reference and read on every call. getCount takes the
 * entity's success flag and count, getItem reads getCourseRecommends, and getView reads
 * getCourseList, so those lists must have at least as many entries as the reported count. Each
 * inflated cell caches its three views in a holder.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

public class RecommendAdapter extends BaseAdapter {
    private Context                mcontext;
    private CourseRecommendEntity  mcomment;
    private LayoutInflater         inflate;

    public RecommendAdapter(Context context, CourseRecommendEntity mcomment) {
        this.mcontext = context;
        this.mcomment = mcomment;
        inflate = LayoutInflater.from(mcontext);

    }

    @Override
    public int getCount() {
        int count = 0;
        // An unsuccessful entity gives an empty grid, whatever its lists contain; otherwise the
        // entity's own count sets how many cells appear.
        if (mcomment.isSuccess()) {
            count =  mcomment.getCourseRecommendDtoCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return mcomment.getCourseRecommends().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflate.inflate(R.layout.commend_gridview_layout, null);
            viewHolder.mbaseimage = (RoundedImageView) convertView.findViewById(R.id.comment_item_imagecourse);
            viewHolder.mPrice = (TextView) convertView.findViewById(R.id.comment_item_text);
            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.comment_item_coursedetail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Glide is given the application context, so the request is not tied to an activity's
        // lifecycle. The same default course drawable serves as both placeholder and error image,
        // and dontAnimate shows the result without a fade-in.
        Glide.with(mcontext.getApplicationContext()).load(mcomment.getCourseList().get(position).getCoursePhotoUrl()).dontAnimate().error(R.drawable.img_default_load_course).placeholder(R.drawable.img_default_load_course).into(viewHolder.mbaseimage);
        viewHolder.mTitle.setText(mcomment.getCourseList().get(position).getFullTitle());

        // A nonzero price writes the label and a zero price clears it. It is formatted to two
        // decimals, so 12.5 shows as "¥12.50".
        if (mcomment.getCourseList().get(position).getPrice() != 0) {
            double price = mcomment.getCourseList().get(position).getPrice();
            String p = String.format("%.2f", price);
            viewHolder.mPrice.setText("¥" + p);
        } else {
            viewHolder.mPrice.setText("");
        }
        return convertView;
    }

    /**
     * Holds the cover, price and title views found once when a cell is inflated, so rebinding
     * skips the lookups.
     */
    private class ViewHolder {
        public RoundedImageView mbaseimage;
        public TextView         mPrice;
        public TextView         mTitle;
    }
}
