/*
 * Binds a list of live course entries to a RecyclerView and adds one extra row after the data,
 * which is either a loading footer or an end row. getItemCount and getItemViewType together make
 * the last position that extra row. onCreateViewHolder picks the extra row's layout from the
 * hasFooter flag and the optional recommendView set by the caller. onBindViewHolder fills data
 * rows from liveInfos by position and passes taps to the OnItemClickListener. The adapter keeps
 * the caller's list reference rather than a copy, so the caller changes that list and then
 * notifies the adapter.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.MyCourse_LiveInfo;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class LivePlayCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes from getItemViewType; TYPE_FOOTER and TYPE_COMPLETED only ever apply to the
     * single extra last row.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_COMPLETED = 2;
    private ArrayList<MyCourse_LiveInfo.liveInfo> liveInfos;
    private Context context;

    private boolean hasFooter = true;// 底部是否有加载更多
    private OnItemClickListener onItemClickListener;
    private View recommendView;

    /**
     * Switches the extra last row between the loading footer and the end row. Nothing here
     * notifies the RecyclerView, so the caller must notify the adapter for that row to be
     * recreated with the new type.
     */
    public void showFooter(boolean isShow) {
        this.hasFooter = isShow;
    }

    /**
     * When set, the end row reuses this one view instance instead of inflating item_completed. The
     * view must contain a TextView with id comment_fragment_basetext, because RecommendViewHolder
     * looks it up and the bind step uses it.
     */
    public void setRecommendView(View recommendView) {
        this.recommendView = recommendView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public LivePlayCourseAdapter(Context context, ArrayList<MyCourse_LiveInfo.liveInfo> liveInfos) {
        this.context = context;
        this.liveInfos = liveInfos;
    }

    @Override
    public int getItemCount() {
        return liveInfos.size() == 0 ? 0 : liveInfos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return (position + 1) == getItemCount() ? (hasFooter ? TYPE_FOOTER : TYPE_COMPLETED) : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_live_play_course, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view;
            view = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            holder = new FootViewHolder(view);
        } else if (viewType == TYPE_COMPLETED) {
            // With a recommend view, the holder wraps that caller-owned instance rather than a
            // fresh inflation. Without one, the end row is a plain item_completed layout in a
            // FootViewHolder, which onBindViewHolder leaves untouched.
            if (recommendView != null) {
                holder = new RecommendViewHolder(recommendView);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.item_completed, parent, false);
                holder = new FootViewHolder(view);
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;

            // Glide shows the default course image while loading and when the URL fails.
            // dontAnimate skips the fade, so recycled rows swap images directly.
            Glide.with(context).load(liveInfos.get(position).getCoursePhotoURL()).dontAnimate().error(R.drawable.img_default_load_course).placeholder(R.drawable.img_default_load_course).into(viewHolder.img);

            viewHolder.title.setText(liveInfos.get(position).getCourseTitle());

            // The status badge has three cases. Colour 1 shows the live-playing icon with no text;
            // otherwise a non-empty status string shows a grey dot plus that text; otherwise the
            // badge is hidden. Each branch sets visibility because the holder may be recycled from
            // a row that fell into another case.
            if (1 == liveInfos.get(position).getColour()) {
                Drawable liveDrawableBackBegin = context.getResources().getDrawable(R.drawable.live_playing);
                // setCompoundDrawables draws only within the drawable's bounds, so the bounds are
                // set to its minimum size first; without them the icon would not appear.
                liveDrawableBackBegin.setBounds(0, 0, liveDrawableBackBegin.getMinimumWidth(), liveDrawableBackBegin.getMinimumHeight());
                viewHolder.status.setCompoundDrawables(liveDrawableBackBegin, null, null, null);
                viewHolder.status.setText("");
                viewHolder.status.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(liveInfos.get(position).getStatus())) {
                Drawable liveDrawableColour = context.getResources().getDrawable(R.drawable.gray_circle);
                liveDrawableColour.setBounds(0, 0, liveDrawableColour.getMinimumWidth(), liveDrawableColour.getMinimumHeight());
                viewHolder.status.setCompoundDrawables(liveDrawableColour, null, null, null);
                viewHolder.status.setText(liveInfos.get(position).getStatus());
                viewHolder.status.setVisibility(View.VISIBLE);
            } else {
                viewHolder.status.setVisibility(View.GONE);
            }

            viewHolder.source.setText("来源：" + liveInfos.get(position).getFrom());
            viewHolder.provider_txt.setText("提供方：" + liveInfos.get(position).getOrgCompanyName());

            // The divider is hidden under the last data row because the extra footer or end row
            // follows it.
            if (position == liveInfos.size() - 1) {
                viewHolder.item_line.setVisibility(View.GONE);
            } else {
                viewHolder.item_line.setVisibility(View.VISIBLE);
            }

            // The listener is attached only if one is set at bind time. A listener set later
            // reaches rows only as they are bound again.
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's current layout position at click time instead of the
                        // bound position, so a row that moved after binding reports where it is
                        // now.
                        int position = holder.getLayoutPosition();
                        onItemClickListener.onItemClick(holder.itemView, position);
                    }
                });
            }

        }else if(holder instanceof RecommendViewHolder){
            // Each bind of the end row makes its comment text visible, lets it take focus in touch
            // mode and moves focus to it.
            RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
            if(recommendView != null) {
                viewHolder.comment_basetext.setVisibility(View.VISIBLE);
                viewHolder.comment_basetext.setFocusableInTouchMode(true);//设置触摸焦点
                viewHolder.comment_basetext.requestFocus();
            }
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

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView img;
        TextView status;
        TextView title;
        TextView source;
        TextView provider_txt;
        View item_line;

        ItemViewHolder(View view) {
            super(view);
            img = (RoundedImageView) view.findViewById(R.id.img);
            status = (TextView) view.findViewById(R.id.status);
            title = (TextView) view.findViewById(R.id.title);
            source = (TextView) view.findViewById(R.id.source);
            provider_txt = (TextView) view.findViewById(R.id.provider_txt);
            item_line = view.findViewById(R.id.item_line);
        }
    }

    /**
     * Receives the tapped row view and its layout position; for data rows, that position is the
     * index into the adapter's list.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
