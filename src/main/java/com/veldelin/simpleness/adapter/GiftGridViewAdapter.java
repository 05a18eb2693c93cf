/*
 * Shows one page of a gift list in a grid, slicing the list by page index and page size, and binds
 * each cell's name, price and image. Images come from a local GIF file named by the MD5 of the
 * gift URL when that file exists, and otherwise from the URL. While loadImg is on, a missing file
 * is first fetched as bytes and passed to FileUtils.savaBitmap. refreshView marks one cell as
 * checked; that cell then plays as an animated GIF with a highlighted background, and the byte
 * fetch is turned off. Clicks go to the OnGridViewClickListener with the gift and its position
 * within the page.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.live.GiftUtil;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.MD5Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

public class GiftGridViewAdapter extends BaseAdapter {
	
    /**
     * Receives cell clicks; while it is null, clicks are ignored.
     */
    public OnGridViewClickListener onGridViewClickListener;
	private ArrayList<Gift> gifts;
    /**
     * Page-relative position of the checked cell; -1 matches no cell until refreshView is called.
     */
    private int checkedPosition = -1;
    /**
     * While true, getView also fetches uncached GIFs as bytes; refreshView sets it false, and
     * nothing in this class sets it back.
     */
    private boolean loadImg = true;
    /**
     * Zero-based page index; together with count it gives the list offset page*count.
     */
    private int page;
    private int count;
    private Context context;
    
	public GiftGridViewAdapter(Context context,int page, int count) {
		this.page = page;
		this.count = count;
        this.context = context;
	}
    public void setGifts(ArrayList<Gift> gifts){
        this.gifts = gifts;
        notifyDataSetChanged();
    }
	/**
	 * Example with 20 gifts and count 8: pages 0 and 1 show 8 cells each, and page 2 shows min(8,
	 * 20-16)=4.
	 */
	@Override
	public int getCount() {
		// The page size, or what is left of the list on the last page.
		return gifts == null ? count : Math.min(count, gifts.size() - page * count);
	}

	@Override
	public Gift getItem(int position) {
		// Position is relative to the page, so page 1 with count 8 maps position 3 to list index
		// 11.
		return gifts.get(page*count+position);
	}

	@Override
	public long getItemId(int position) {
		return gifts.get(page*count+position).id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final Gift gift = gifts.get(page*count+position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gift, null);
			viewHolder.gift = (RelativeLayout) convertView.findViewById(R.id.gift);
			viewHolder.gift_img = (ImageView) convertView.findViewById(R.id.gift_img);
			viewHolder.gift_name = (TextView) convertView.findViewById(R.id.gift_name);
			viewHolder.gift_price = (TextView) convertView.findViewById(R.id.gift_price);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Recording the gift on the holder lets the asynchronous callbacks below check whether
		// this recycled view still shows the same gift before they touch its image.
		viewHolder.boundGift = gift;
		viewHolder.gift_name.setText(gift.title);
		viewHolder.gift_price.setText("\uffe5"+gift.price);

        // Cache path for this gift's GIF, named by the MD5 of its URL so the same URL always maps
        // to the same file.
        final String file = GiftUtil.path+ MD5Util.getMD5(gift.gifUrl)+".gif";
        if (loadImg) {
            final ViewHolder finalViewHolder = viewHolder;
            if (FileUtils.fileIsExists(file)) {
                Glide.with(context)
                        .load("file://" + file)
                        .asBitmap()
                        .dontAnimate()
                        .placeholder(R.drawable.live_gift_lost)
                        .error(R.drawable.live_gift_lost)
                        .into(finalViewHolder.gift_img);
            }else {
                // This byte target is not bound to the ImageView, so reusing the view does not
                // replace the request; that is why its callbacks check boundGift before touching
                // the image.
                Glide.with(context)
                        .load(gift.gifUrl)
                        .asGif()
                        .toBytes()
                        .into(new SimpleTarget<byte[]>() {
                            @Override
                            public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                                try {
                                    FileUtils.savaBitmap(MD5Util.getMD5(gift.gifUrl), resource);
                                    // The view was rebound to another gift during the download;
                                    // the bytes have still been saved, but they are not shown in
                                    // this cell.
                                    if (finalViewHolder.boundGift != gift) {
                                        return;
                                    }
                                    Glide.with(context)
                                            .load("file://" + file)
                                            .asBitmap()
                                            .into(finalViewHolder.gift_img);
                                } catch (Exception e) {
                                    if (finalViewHolder.boundGift == gift) {
                                        finalViewHolder.gift_img.setImageResource(R.drawable.live_gift_lost);
                                    }
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                super.onLoadStarted(placeholder);
                                finalViewHolder.gift_img.setImageResource(R.drawable.live_gift_lost);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                if (finalViewHolder.boundGift == gift) {
                                    finalViewHolder.gift_img.setImageResource(R.drawable.live_gift_lost);
                                }
                            }
                        });
            }
        }

        // This load runs after the one above on the same ImageView, so the checked cell ends up
        // showing the animated GIF and every other cell a still frame.
        if (position == checkedPosition) {
            if (FileUtils.fileIsExists(file)) {
                Glide.with(context)
                        .load("file://"+file)
                        .asGif()
                        .dontAnimate()
                        .crossFade(0)
                        .placeholder(R.drawable.live_gift_lost)
                        .error(R.drawable.live_gift_lost)
                        .into(viewHolder.gift_img);
            }else {
                Glide.with(context)
                        .load(gift.gifUrl)
                        .asGif()
                        .dontAnimate()
                        .crossFade(0)
                        .placeholder(R.drawable.live_gift_lost)
                        .error(R.drawable.live_gift_lost)
                        .into(viewHolder.gift_img);
            }
            // Both branches set the background so that a recycled view does not keep the highlight
            // of a previously checked cell.
            viewHolder.gift.setBackground(context.getResources().getDrawable(R.drawable.gift_checked_shape));
        }else {
            if (FileUtils.fileIsExists(file)) {
                Glide.with(context)
                        .load("file://"+file)
                        .asBitmap()
                        .dontAnimate()
                        .placeholder(R.drawable.live_gift_lost)
                        .error(R.drawable.live_gift_lost)
                        .into(viewHolder.gift_img);
            }else {
                Glide.with(context)
                        .load(gift.gifUrl)
                        .asBitmap()
                        .dontAnimate()
                        .placeholder(R.drawable.live_gift_lost)
                        .error(R.drawable.live_gift_lost)
                        .into(viewHolder.gift_img);
            }
            viewHolder.gift.setBackground(null);
        }
		// A new listener is set on each bind, so it captures the gift and position of the current
		// binding rather than those of the view's first binding.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onGridViewClickListener!=null) {
					onGridViewClickListener.click(gift,position);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * The position is page-relative, as compared in getView; notifying redraws every cell, so the
	 * previously checked cell loses its highlight.
	 */
	public void refreshView(int position){
		checkedPosition = position;
		loadImg = false;
		notifyDataSetChanged();
	}
	
	/**
	 * Holds the per-cell view references plus the gift last bound, and is stored in the cell's
	 * tag.
	 */
	public class ViewHolder{
		public RelativeLayout gift;
		public ImageView gift_img;
		public TextView gift_name;
		public TextView gift_price;
		public Gift boundGift;
	}

	public void setOnGridViewClickListener(OnGridViewClickListener onGridViewClickListener) {
		this.onGridViewClickListener = onGridViewClickListener;
	}
	public interface OnGridViewClickListener{
		public void click(Gift gift,int position);
	}

}
