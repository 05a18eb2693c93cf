/*
 * Shows course evaluations with avatar, name, time, rating and a collapsible text, or a single
 * "暂无评价" placeholder row when the list is empty. Rows are recycled through a ViewHolder tag. Each
 * bind attaches a line-height listener and a click listener that both read the same holder,
 * keeping the fold/unfold image and the ExpandTextView's expanded state in step. updateData swaps
 * the list and invalidates the adapter, while totalCount, given only to the constructor, decides
 * which row hides its divider.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.CourseEvaluate;
import com.veldelin.simpleness.view.ExpandTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.im.utils.GlideRoundTransform;

import java.util.List;

public class CourseDetailEvaluateAdapter extends BaseAdapter {


    private Context context;
    private List<CourseEvaluate.evaluateBean> courseEvaluates;
    private int totalCount;

    public CourseDetailEvaluateAdapter(Context context, List<CourseEvaluate.evaluateBean> courseEvaluates, int totalCount) {
        this.context = context;
        this.courseEvaluates = courseEvaluates;
        this.totalCount = totalCount;
    }

    @Override
    public int getCount() {

        // An empty list still reports one row, the placeholder.
        return this.courseEvaluates.size() == 0 ? 1 : this.courseEvaluates.size();
    }

    @Override
    public Object getItem(int position) {
        // With no evaluations this returns the boxed position, so callers must not assume an
        // evaluateBean.
        return this.courseEvaluates.size() > 0 ? this.courseEvaluates.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateData(List<CourseEvaluate.evaluateBean> courseEvaluates) {
        this.courseEvaluates = courseEvaluates;
        // notifyDataSetInvalidated is called here, and totalCount is left unchanged.
        notifyDataSetInvalidated();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (courseEvaluates.size() == 0) {
            convertView = View.inflate(context, R.layout.mask_layout, null);
            TextView msak_tv = (TextView) convertView.findViewById(R.id.mask_tv);
            msak_tv.setText("暂无评价");
        } else {
            ViewHolder viewHolder;

            // The placeholder view has no tag, so a recycled placeholder falls into this branch
            // and is replaced by a freshly inflated evaluation row.
            if (convertView == null || convertView.getTag() == null) {

                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.evaluate_item, parent, false);

                viewHolder.evaluate_pic = (ImageView) convertView.findViewById(R.id.evaluate_pic);
                viewHolder.evaluate_name = (TextView) convertView.findViewById(R.id.evaluate_name);
                viewHolder.evaluate_time = (TextView) convertView.findViewById(R.id.evaluate_time);
                viewHolder.evaluate_score_item = (RatingBar) convertView.findViewById(R.id.evaluate_score_item);
                viewHolder.evaluate_content = (ExpandTextView) convertView.findViewById(R.id.evaluate_content);
                viewHolder.pack_up_pic = (ImageView) convertView.findViewById(R.id.pack_up_pic);
                viewHolder.evaluate_line = convertView.findViewById(R.id.evaluate_line);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            // Avatars bypass both Glide's memory cache and its disk cache, so each bind loads the
            // image again. GlideRoundTransform is given radius 20 and the photo URL, and the
            // default head image covers both loading and failure.
            Glide.with(context).load(courseEvaluates.get(position).getAccountPhotoUrl())
                    .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.default_head).error(R.drawable.default_head)
                    .transform(new BitmapTransformation[]{new GlideRoundTransform(context, 20, courseEvaluates.get(position).getAccountPhotoUrl())}).into(viewHolder.evaluate_pic);//设置圆角，显示图片

            viewHolder.evaluate_name.setText(courseEvaluates.get(position).getAccountName());//名字
            viewHolder.evaluate_time.setText(courseEvaluates.get(position).getTickingTime());//时间
            viewHolder.evaluate_score_item.setRating(courseEvaluates.get(position).getScore());//分数
            viewHolder.evaluate_content.setText(courseEvaluates.get(position).getContent());//内容
            final ViewHolder holder = viewHolder;

            // The listener is replaced on every bind, so it always refers to the holder of the row
            // now shown.
            viewHolder.evaluate_content.setLineHeightListener(new ExpandTextView.lineHeightListener() {
                @Override
                public void lineHeight(int maxLineSize, int lineTextSize) {
                    // When the text fits within the maximum line count, the toggle image is hidden
                    // (INVISIBLE, so it keeps its space). The divider is also pulled up by a
                    // negative dp25 top margin to close the gap. This only acts while the toggle
                    // is currently visible.
                    if (lineTextSize <= maxLineSize) {
                        RelativeLayout.LayoutParams layoutParams;
                        if (holder.pack_up_pic.getVisibility() == View.VISIBLE) {
                            layoutParams = (RelativeLayout.LayoutParams) holder.evaluate_line.getLayoutParams();
                            layoutParams.topMargin = -context.getResources().getDimensionPixelSize(R.dimen.dp25);
                            holder.evaluate_line.setLayoutParams(layoutParams);
                            holder.pack_up_pic.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // When the text overflows and the toggle was hidden, the divider margin
                        // goes back to offset_24 and the unfold image is shown. If the toggle was
                        // already visible, only its image is synced to isExpand().
                        if (holder.pack_up_pic.getVisibility() == View.INVISIBLE) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.evaluate_line.getLayoutParams();
                            layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.offset_24);
                            holder.evaluate_line.setLayoutParams(layoutParams);
                            holder.pack_up_pic.setVisibility(View.VISIBLE);
                            holder.pack_up_pic.setBackgroundResource(R.drawable.details_unfold_center);
                        } else {
                            if (holder.evaluate_content.isExpand()) {
                                holder.pack_up_pic.setBackgroundResource(R.drawable.details_fold_center);
                            } else {
                                holder.pack_up_pic.setBackgroundResource(R.drawable.details_unfold_center);
                            }
                        }
                    }

                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks only toggle when the text overflows, that is, when the toggle image
                    // is visible, and the image is switched to match the new state.
                    if (holder.pack_up_pic.getVisibility() == View.VISIBLE) {
                        if (!holder.evaluate_content.isExpand()) {
                            holder.evaluate_content.expand();
                            holder.pack_up_pic.setBackgroundResource(R.drawable.details_fold_center);
                        } else {
                            holder.evaluate_content.shrink();
                            holder.pack_up_pic.setBackgroundResource(R.drawable.details_unfold_center);
                        }
                    }
                }
            });

            // Both branches set visibility because a recycled row may carry the other state.
            // Example: with totalCount 10, only position 9 hides its divider.
            if (position == (totalCount - 1)) {
                viewHolder.evaluate_line.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.evaluate_line.setVisibility(View.VISIBLE);
            }


        }

        return convertView;
    }

    private class ViewHolder {
        ImageView evaluate_pic;
        TextView evaluate_name;
        TextView evaluate_time;
        RatingBar evaluate_score_item;
        ExpandTextView evaluate_content;
        ImageView pack_up_pic;
        View evaluate_line;
    }


}
