/*
 * Binds a list of paper course entries (exams, practice sets and question banks) to a RecyclerView
 * and adds one extra row after the data, which is either a loading footer or an end row.
 * getItemCount and getItemViewType make the last position that extra row. onCreateViewHolder
 * chooses its layout from the hasFooter flag and an optional caller-supplied recommendView.
 * onBindViewHolder fills data rows from paperInfos by position, picks the type badge and progress
 * text from the record type, and passes taps to the OnItemClickListener. The adapter holds the
 * caller's list itself, so list changes need an adapter notification from the caller.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.MyCourse_PaperInfo;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class PaperCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes from getItemViewType; TYPE_FOOTER and TYPE_COMPLETED only apply to the
     * single extra last row.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_COMPLETED = 2;
    private ArrayList<MyCourse_PaperInfo.paperInfo> paperInfos;
    private Context context;

    private boolean hasFooter = true;// 底部是否有加载更多
    private OnItemClickListener onItemClickListener;
    private View recommendView;

    /**
     * Switches the extra last row between the loading footer and the end row. No notification is
     * sent here, so the caller must notify the adapter for that row to be recreated with the new
     * type.
     */
    public void showFooter(boolean isShow) {
        this.hasFooter = isShow;
    }

    /**
     * When set, the end row wraps this single view instead of inflating item_completed. The view
     * needs a TextView with id comment_fragment_basetext, which RecommendViewHolder looks up and
     * the bind step uses.
     */
    public void setRecommendView(View recommendView) {
        this.recommendView = recommendView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public PaperCourseAdapter(Context context, ArrayList<MyCourse_PaperInfo.paperInfo> paperInfos) {
        this.context = context;
        this.paperInfos = paperInfos;
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows, not even the footer. Otherwise one extra row is added: for
        // example, 5 entries give 6 rows at positions 0 to 5.
        return paperInfos.size() == 0 ? 0 : paperInfos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the extra row. With 5 entries, position 5 gives TYPE_FOOTER
        // while hasFooter is true and TYPE_COMPLETED otherwise, and positions 0 to 4 give
        // TYPE_ITEM.
        return (position + 1) == getItemCount() ? (hasFooter ? TYPE_FOOTER : TYPE_COMPLETED) : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_paper_course, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view;
            view = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            holder = new FootViewHolder(view);
        } else if (viewType == TYPE_COMPLETED) {
            // A recommend view becomes the end row as-is. Without one, item_completed is inflated
            // into a FootViewHolder, which onBindViewHolder does not bind.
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

            // Glide shows the default course image while loading and when the picture URL fails;
            // dontAnimate skips the fade on recycled rows.
            Glide.with(context).load(paperInfos.get(position).getPictureUrl()).dontAnimate().error(R.drawable.img_default_load_course).placeholder(R.drawable.img_default_load_course).into(viewHolder.img);
            // The badge is made visible up front because the default case below hides it, and a
            // recycled holder may come from such a row.
            viewHolder.paper_type.setVisibility(View.VISIBLE);
            // The record type picks the badge image and the progress text. Each case sets progress
            // visibility itself, so no state is carried over from a recycled row.
            switch(paperInfos.get(position).getRecordType()){
                case "exam"://考试
                    viewHolder.paper_type.setBackgroundResource(R.drawable.examination_paper);
                    // Only the exact status "unsubmit" gives the not-answered label; any other
                    // status, including null, gives the answered label.
                    if("unsubmit".equals(paperInfos.get(position).getExamStatus())){
                        viewHolder.progress.setText("未答题");
                    }else{
                        viewHolder.progress.setText("已答题");
                    }
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    break;
                case "practice":
                    viewHolder.paper_type.setBackgroundResource(R.drawable.exercise_roll);
                    viewHolder.progress.setVisibility(View.GONE);
                    break;
                case "questionBank":
                    viewHolder.paper_type.setBackgroundResource(R.drawable.questions);
                    // Question banks show the finish rate appended to the progress label, exactly
                    // as the entry provides it.
                    viewHolder.progress.setText("完成进度" + paperInfos.get(position).getFinishRate());
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    break;
                default:
                    // An unknown record type hides both the badge and the progress text.
                    viewHolder.paper_type.setVisibility(View.GONE);
                    viewHolder.progress.setVisibility(View.GONE);
                    break;
            }

            viewHolder.title.setText(paperInfos.get(position).getTitle());

            viewHolder.source.setText("来源：" + paperInfos.get(position).getFrom());
            viewHolder.provider_txt.setText("提供方：" + paperInfos.get(position).getOrgCompanyName());

            // The divider is hidden under the last data row because the footer or end row follows
            // it.
            if (position == paperInfos.size() - 1) {
                viewHolder.item_line.setVisibility(View.GONE);
            } else {
                viewHolder.item_line.setVisibility(View.VISIBLE);
            }
            // The listener is attached only if one is set at bind time; rows bound earlier get it
            // only when bound again.
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the holder's layout position at click time, not the bound position,
                        // so a row moved after binding reports its current place.
                        int position = holder.getLayoutPosition();
                        onItemClickListener.onItemClick(holder.itemView, position);
                    }
                });
            }

        } else if (holder instanceof RecommendViewHolder) {
            // Each bind of the end row shows its comment text, lets it take focus in touch mode
            // and moves focus to it.
            RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
            if (recommendView != null) {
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
        ImageView paper_type;
        TextView title;
        TextView source;
        TextView provider_txt;
        TextView progress;
        View item_line;

        ItemViewHolder(View view) {
            super(view);
            img = (RoundedImageView) view.findViewById(R.id.img);
            paper_type = (ImageView) view.findViewById(R.id.paper_type);
            title = (TextView) view.findViewById(R.id.title);
            progress = (TextView) view.findViewById(R.id.progress);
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
