/*
 * Lists test papers in a RecyclerView, with an optional load-more footer as an extra last row. The
 * isHasFooter flag makes getItemCount add one row and getItemViewType mark the last position as
 * TYPE_FOOTER. onCreateViewHolder inflates the footer layout for that type and keeps it in
 * mFooterView, so addFooterView can later reset its spinner and text. Paper rows show the paper's
 * image, a title led by an image tag, the question count, and the price or a free label, and each
 * bound row passes its clicks to the registered listener.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.TestPaperList;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.MyImageSpan;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class TestPaperListAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType: 1 for the footer and 2 for every paper row.
     */
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_FOOTER = 1;
    private View mFooterView;
    private ArrayList<TestPaperList> datas;
    private OnItemClickLitener onItemClickLitener;
    private LayoutInflater inflater;
    private boolean isHasFooter;
    private Context context;

    /**
     * The list is kept by reference. A null list is accepted, and getItemCount then reports 0
     * rows.
     */
    public TestPaperListAdapter(Context context, ArrayList<TestPaperList> datas) {
        this.datas = datas;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setData(ArrayList<TestPaperList> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Returns null until onCreateViewHolder has built the footer row.
     */
    public View getFooterView() {
        return mFooterView;
    }

    /**
     * Once the footer view exists, this resets it to idle (spinner hidden, text "加载更多") and, if
     * removeFooter cleared the flag, sets it again and refreshes so the footer row comes back.
     * Otherwise it sets the flag and refreshes so the footer row gets created.
     */
    public void addFooterView() {
        if (mFooterView != null) {
            if (mFooterView.findViewById(R.id.pull_to_refresh_progress) != null) {
                mFooterView.findViewById(R.id.pull_to_refresh_progress).setVisibility(android.view.View.GONE);
            }
            if (mFooterView.findViewById(R.id.txt_more) != null) {
                ((TextView) mFooterView.findViewById(R.id.txt_more)).setText("加载更多");
            }
            if (!this.isHasFooter) {
                this.isHasFooter = true;
                notifyDataSetChanged();
            }
        } else {
            this.isHasFooter = true;
            notifyDataSetChanged();
        }
    }

    public void removeFooter() {
        // Clearing the flag drops the footer from the next row count. mFooterView is kept, so a
        // later addFooterView resets and shows the same view again.
        this.isHasFooter = false;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // getItemViewType returns TYPE_FOOTER only while the flag is set, and every other type
        // gets the paper row layout.
        if (isHasFooter && viewType == TYPE_FOOTER) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loadmore, parent, false);
            // Keeping the view lets addFooterView reach its spinner and text. It also lets the
            // ViewHolder constructor recognise the footer and skip the paper-row lookups.
            mFooterView = layout;
            holder = new ViewHolder(layout);
        } else {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_paper, parent, false);
            holder = new ViewHolder(layout);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The footer needs no binding, so only paper rows are filled.
        if (getItemViewType(position) == TYPE_NORMAL) {
            if (holder instanceof ViewHolder) {
                //使用Glide加载图片
                Glide.with(context).load(datas.get(position).photoUrl)
                        .dontAnimate()
                        .error(R.drawable.img_default_load_course)
                        .placeholder(R.drawable.img_default_load_course)
                        .into(((ViewHolder) holder).img);
                // Replace the leading "T" of the title with an image tag
                MyImageSpan imageSpan = new MyImageSpan(context, R.drawable.test_paper_tag);
                // The "T " prefix gives the span one character to cover. The span over index 0 to
                // 1 draws the tag image in place of "T", and the space keeps the image apart from
                // the name.
                SpannableString spannableString = new SpannableString("T " + datas.get(position).name);
                spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((ViewHolder) holder).title.setText(spannableString);
                ((ViewHolder) holder).count.setText(datas.get(position).questionCount + "题");
                // Only a price of exactly 0 shows the free label and hides the price icon. Any
                // other value is shown through UIUtils.formatTwoDecimal, with the icon visible.
                if (datas.get(position).price != 0) {
                    ((ViewHolder) holder).money.setText(UIUtils.formatTwoDecimal(datas.get(position).price));
                    ((ViewHolder) holder).img_money.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolder) holder).money.setText("免费");
                    ((ViewHolder) holder).img_money.setVisibility(View.GONE);
                }
                // The listener is read at bind time, so rows bound before it was set get no click
                // handler until they are bound again. The click reports the position captured when
                // the row was bound.
                if (onItemClickLitener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClickLitener.onItemClick(v, position);
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list gives 0 rows even with the flag set, so the footer never shows
        // alone. For example, 5 papers with the footer give 6 rows, and the footer sits at
        // position 5.
        return datas == null || datas.size() == 0 ? 0 : isHasFooter ? datas.size() + 1 : datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position becomes the footer, and only while the flag is set.
        return position == getItemCount() - 1 && isHasFooter ? TYPE_FOOTER : TYPE_NORMAL;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView title;
        TextView count;
        TextView money;
        ImageView img_money;
        View item_line;

        public ViewHolder(View itemView) {
            super(itemView);
            // onCreateViewHolder stores the footer in mFooterView before building its holder, so
            // this check finds it. The footer layout has none of these views, so its fields stay
            // null.
            if (itemView == mFooterView) {
                return;
            }
            img = (ImageView) itemView.findViewById(R.id.img);
            title = (TextView) itemView.findViewById(R.id.title);
            count = (TextView) itemView.findViewById(R.id.count);
            money = (TextView) itemView.findViewById(R.id.money);
            img_money = (ImageView) itemView.findViewById(R.id.img_money);
            item_line = itemView.findViewById(R.id.item_line);
        }

    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }
}
