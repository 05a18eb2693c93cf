/*
 * Lists every gift in a RecyclerView for the full-screen layout, binding name, price and image to
 * each row. Clicks go to an OnRecyclerViewClickListener with the gift and its adapter position.
 * Images are read from a local GIF file named by the MD5 of the gift URL when that file exists,
 * and otherwise from the URL. refreshView stores one checked position and rebinds all rows; the
 * checked row loads an animated GIF and a highlight background, and the rest load a still frame
 * with no background.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.live.GiftUtil;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.MD5Util;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GiftRecyclerviewAdapter extends RecyclerView.Adapter<GiftRecyclerviewAdapter.ViewHolder> {
    /**
     * -1 means no row is checked until refreshView is first called.
     */
    private int checkedPosition = -1;
    private Context context;
    /**
     * Held by reference; getItemCount reads the list's current size.
     */
    private ArrayList<Gift> data;
    private OnRecyclerViewClickListener onRecyclerViewClickListener;

    public GiftRecyclerviewAdapter(Context context, ArrayList<Gift> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gift_full_screen, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.fullScreen_gift_name.setText(data.get(position).title);
        holder.fullScreen_gift_price.setText("\uffe5" + data.get(position).price);

        // The left margin is set on every bind, so each row gets the dp40 offset whether it is
        // newly created or recycled.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.fullScreen_gift.getLayoutParams();
        layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp40);
        holder.fullScreen_gift.setLayoutParams(layoutParams);

        // The tag stores the MD5 of the URL last loaded into this ImageView, so a still image is
        // requested only when the holder now shows a different gift.
        Object tag = holder.fullScreen_gift_img.getTag(R.id.imageloader_uri);
        String file = GiftUtil.path + MD5Util.getMD5(data.get(position).gifUrl) + ".gif";
        // A null tag means a fresh holder; an unequal tag means a recycled holder that showed
        // another URL.
        if (tag == null || !tag.equals(MD5Util.getMD5(data.get(position).gifUrl))) {
            holder.fullScreen_gift_img.setTag(R.id.imageloader_uri, MD5Util.getMD5(data.get(position).gifUrl));

            if (FileUtils.fileIsExists(file)) {
                Glide.with(context)
                        .load("file://" + file)
                        .asBitmap()
                        .dontAnimate()
                        .placeholder(R.drawable.live_gift_lost)
                        .error(R.drawable.live_gift_lost)
                        .into(holder.fullScreen_gift_img);
            } else {
                Glide.with(context)
                        .load(data.get(position).gifUrl)
                        .asBitmap()
                        .dontAnimate()
                        .placeholder(R.drawable.live_gift_lost)
                        .error(R.drawable.live_gift_lost)
                        .into(holder.fullScreen_gift_img);
            }
        }

        // This load follows the tagged one on the same ImageView, so the image each row finally
        // shows is chosen here: animated for the checked row and still for the rest.
        if (position == checkedPosition) {
            if (FileUtils.fileIsExists(file)) {
                Glide.with(context)
                        .load("file://" + file)
                        .asGif()
                        .dontAnimate()
                        .crossFade(0)
                        .placeholder(R.drawable.live_gift_lost)
                        .error(R.drawable.live_gift_lost)
                        .into(holder.fullScreen_gift_img);
            } else {
                Glide.with(context)
                        .load(data.get(position).gifUrl)
                        .asGif()
                        .dontAnimate()
                        .crossFade(0)
                        .placeholder(R.drawable.live_gift_lost)
                        .error(R.drawable.live_gift_lost)
                        .into(holder.fullScreen_gift_img);
            }
            // Both branches set the background so that a recycled row never keeps an earlier
            // highlight.
            holder.fullScreen_gift.setBackground(context.getResources().getDrawable(R.drawable.fullscreen_gift_checked_shape));
        } else {
            if (FileUtils.fileIsExists(file)) {
                Glide.with(context)
                        .load("file://" + file)
                        .asBitmap()
                        .dontAnimate()
                        .placeholder(R.drawable.live_gift_lost)
                        .error(R.drawable.live_gift_lost)
                        .into(holder.fullScreen_gift_img);
            } else {
                Glide.with(context)
                        .load(data.get(position).gifUrl)
                        .asBitmap()
                        .dontAnimate()
                        .placeholder(R.drawable.live_gift_lost)
                        .error(R.drawable.live_gift_lost)
                        .into(holder.fullScreen_gift_img);
            }
            holder.fullScreen_gift.setBackground(null);
        }

        // The listener captures the position passed to this bind and reads data only at click
        // time, so it depends on the row being rebound after the list changes.
        holder.fullScreen_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewClickListener != null) {
                    onRecyclerViewClickListener.click(data.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setRecyclerViewClickListener(OnRecyclerViewClickListener onRecyclerViewClickListener) {
        this.onRecyclerViewClickListener = onRecyclerViewClickListener;
    }

    /**
     * Redraws all rows so the previously checked row drops its highlight and animation.
     */
    public void refreshView(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    public interface OnRecyclerViewClickListener {
        public void click(Gift gift, int position);
    }

    /**
     * Caches the row's views, which are looked up once when the row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView fullScreen_gift_img;
        public TextView fullScreen_gift_name;
        public TextView fullScreen_gift_price;
        public RelativeLayout fullScreen_gift;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            fullScreen_gift_img = (ImageView) view.findViewById(R.id.fullScreen_gift_img);
            fullScreen_gift_name = (TextView) view.findViewById(R.id.fullScreen_gift_name);
            fullScreen_gift_price = (TextView) view.findViewById(R.id.fullScreen_gift_price);
            fullScreen_gift = (RelativeLayout) view.findViewById(R.id.fullScreen_gift);
        }
    }
}
