/*
 * Lists sort options as strings in a RecyclerView, drawing the selected index in the menu colour
 * and the others in black. Each holder reports clicks with its current adapter position to the
 * listener. The caller then marks the choice with setSelectItem, which redraws every row.
 */
package com.veldelin.simpleness.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;

import java.util.ArrayList;

public class SortAdapter extends RecyclerView.Adapter<SortAdapter.SortHolder> {
    private ArrayList<String> mList = new ArrayList<>();
    /**
     * -1 means no row is highlighted.
     */
    private int selectItem = -1;
    private OnItemClickListener mOnItemClickListener;

    public SortAdapter(ArrayList<String> list) {
        mList = list;
    }

    class SortHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTextView;

        SortHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.item_sort);
            // The holder is its own click listener, set once at creation; the position is read at
            // click time, so it stays correct after rebinding.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public SortHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort, parent, false);
        return new SortHolder(v);
    }

    @Override
    public void onBindViewHolder(SortHolder holder, int position) {
        holder.mTextView.setText(mList.get(position));
        if (selectItem == position)//选中的位置
        {
            // Both branches set the colour so a recycled holder does not keep the highlight.
            holder.mTextView.setTextColor(holder.mTextView.getResources().getColor(R.color.menu_color_down));
        } else {
            holder.mTextView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setSelectItem(int select) {
        selectItem = select;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list object, so edits made through it show on the next redraw.
     */
    public ArrayList<String> getList() {
        return mList;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
