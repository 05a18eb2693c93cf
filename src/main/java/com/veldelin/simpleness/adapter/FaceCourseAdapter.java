/*
 * Lists face-to-face courses in a RecyclerView with one extra row after the last course. That
 * row's type comes from hasFooter: with the flag on it is a loading footer, and with it off it is
 * a completed row, which uses the view passed to setRecommendView when one is set and the
 * item_completed layout otherwise. Course rows bind image, title, time, place and provider, and
 * report clicks to the listener from setOnItemClickListener. The setters only store values, so
 * they affect rows created or bound afterwards.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.MyCourse_DemandInfo;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class FaceCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_COMPLETED = 2;
    /**
     * Chooses between the footer and the completed row for the last position; it starts as true.
     */
    private boolean hasFooter = true;
    private Context context;
    private ArrayList<MyCourse_DemandInfo.demandInfo> faceInfos;
    private OnItemClickListener onItemClickListener;
    /**
     * Optional prebuilt view for the completed row. It is wrapped as is and is expected to hold a
     * comment_fragment_basetext view, which the bind shows and focuses.
     */
    private View recommendView;

    public FaceCourseAdapter(Context context, ArrayList<MyCourse_DemandInfo.demandInfo> faceInfos) {
        this.context = context;
        this.faceInfos = faceInfos;
    }

    public void showFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public void setRecommendView(View recommendView) {
        this.recommendView = recommendView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows at all, not even the footer. With 3 courses there are 4
        // rows: positions 0 to 2 are courses and position 3 is the extra row.
        return faceInfos.size() == 0 ? 0 : faceInfos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position gets the footer or completed type.
        if (position + 1 == getItemCount()) {
            if (!hasFooter) return TYPE_COMPLETED;
            else return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_face_course, parent, false);
            viewHolder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            viewHolder = new FootViewHolder(view);
        } else if (viewType == TYPE_COMPLETED) {
            if (recommendView != null) {
                viewHolder = new RecommendViewHolder(recommendView);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.item_completed, parent, false);
                // Without a recommend view the completed row reuses FootViewHolder, so the bind
                // leaves it untouched.
                viewHolder = new FootViewHolder(view);
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            Glide.with(context)
                    .load(faceInfos.get(position).getCoursePhotoURL())
                    .dontAnimate()
                    .error(R.drawable.img_default_load_course)
                    .placeholder(R.drawable.img_default_load_course)
                    .into(viewHolder.img);
            viewHolder.title.setText(faceInfos.get(position).getCourseTitle());
            viewHolder.class_time.setText(faceInfos.get(position).getClassTime());
            viewHolder.class_place.setText(faceInfos.get(position).getClassAddress());
            viewHolder.provider_txt.setText("提供方：" + faceInfos.get(position).getOrgCompanyName());//机构名称
            // The divider is hidden under the last course, for example position 2 of 3, so no
            // divider separates it from the extra row.
            if (position == faceInfos.size() -1){
                viewHolder.item_line.setVisibility(View.GONE);
            } else {
                viewHolder.item_line.setVisibility(View.VISIBLE);
            }
            // The listener is attached only if one was set before this bind.
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than taken from the bind, so
                        // it matches the row's current layout position.
                        int position = holder.getLayoutPosition();
                        onItemClickListener.onItemClick(holder.itemView, position);
                    }
                });
            }
        } else if (holder instanceof RecommendViewHolder) {
            RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
            // The completed row built from the recommend view shows its comment text and gives it
            // focus.
            if (recommendView != null) {
                viewHolder.comment_basetext.setVisibility(View.VISIBLE);
                viewHolder.comment_basetext.setFocusableInTouchMode(true);
                viewHolder.comment_basetext.requestFocus();
            }
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView img;
        TextView title;
        TextView class_time;
        TextView class_place;
        TextView provider_txt;
        View item_line;


        ItemViewHolder(View view) {
            super(view);
            img = (RoundedImageView) view.findViewById(R.id.img);
            title = (TextView) view.findViewById(R.id.title);
            class_time = (TextView) view.findViewById(R.id.class_time);
            class_place = (TextView) view.findViewById(R.id.class_place);
            provider_txt = (TextView) view.findViewById(R.id.provider_txt);
            item_line = view.findViewById(R.id.item_line);

        }
    }

    static class FootViewHolder extends RecyclerView.ViewHolder {
        FootViewHolder(View view) {
            super(view);
        }
    }

    static class RecommendViewHolder extends RecyclerView.ViewHolder {
        TextView comment_basetext;

        RecommendViewHolder(View view) {
            super(view);
            comment_basetext = (TextView) view.findViewById(R.id.comment_fragment_basetext);
        }
    }

    /**
     * Receives the clicked row's view and its layout position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
