/*
 * Shows one row per rating item, each with its description, a clickable star bar and the text for
 * the current star count, and keeps the chosen count per item id in itemJson. Binding seeds the
 * map with 5 for ids it has not seen, and star changes from the bar overwrite that entry, so the
 * map holds one count for each row that has been bound.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.Rating;
import com.veldelin.simpleness.view.RatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EvaluateRatingAdapter extends RecyclerView.Adapter<EvaluateRatingAdapter.ViewHolder>{
    private Context context;
    private ArrayList<Rating.itemInfo> ratingList;
    /**
     * Maps an item's id to its star count. It is public so the chosen counts can be read from
     * outside, and because it lives across binds a recycled row shows the count picked before it
     * scrolled away.
     */
    public Map<Integer,Integer> itemJson;

    public EvaluateRatingAdapter(Context context, ArrayList<Rating.itemInfo> ratingList) {
        this.context = context;
        this.ratingList = ratingList;
        itemJson=new HashMap<>();
    }


    @Override
    public EvaluateRatingAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // A holder is made only while the list has items, from the item_evaluate_rating layout.
        ViewHolder viewHolder=null;
        if (getItemCount() > 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_evaluate_rating,null);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final EvaluateRatingAdapter.ViewHolder holder, final int position) {
        // Each bind shows the count already recorded under the item's id (5 if none), shows the
        // text stored for that count, and records that count under the item's id.
        if (getItemCount() > 0) {
            holder.rating_description.setText(ratingList.get(position).getDescription());
            holder.evaluate_score.setmClickable(true);
            Integer chosen = itemJson.get(ratingList.get(position).getId());
            int star = chosen == null ? 5 : chosen;
            holder.evaluate_score.setStar(star);
            if (ratingList.get(position).getStarInfo() != null) {
                // The text shown is the star-info entry for the current count; for example, a
                // fresh item gets 5 and shows getStarInfo().get(5), and without star info the text
                // is cleared.
                holder.rating_content.setText(ratingList.get(position).getStarInfo().get(star));
            } else {
                holder.rating_content.setText("");
            }
            itemJson.put(ratingList.get(position).getId(),star);
            // A rating change updates the text and the stored count only when the item has star
            // info; otherwise the map keeps the count written during the bind.
            holder.evaluate_score.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChange(int ratingCount) {
                    if (ratingList.get(position).getStarInfo() != null){
                        holder.rating_content.setText(ratingList.get(position).getStarInfo().get(ratingCount));
                        itemJson.put(ratingList.get(position).getId(),ratingCount);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return ratingList == null ? 0 : ratingList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView rating_description;
        RatingBar evaluate_score;
        TextView rating_content;

        public ViewHolder(View itemView) {
            super(itemView);
            rating_description= (TextView) itemView.findViewById(R.id.rating_description);
            evaluate_score= (RatingBar) itemView.findViewById(R.id.evaluate_score);
            rating_content= (TextView) itemView.findViewById(R.id.rating_content);
        }
    }
}
