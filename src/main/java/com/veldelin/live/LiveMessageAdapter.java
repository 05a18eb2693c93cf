/*
 * Feeds the live-room chat list from the activity's chatMessages list. It picks one of three row
 * layouts per message by comparing the message content with the flower and gift strings. Every
 * read goes through the LiveDetailActivity held in mContext, so the list and the emoji cache are
 * owned there. In full-screen mode only the last three messages in the list are shown, and
 * getItemViewType, each bind method and getItemCount apply the same offset of size minus three to
 * map a row to its message. onBindViewHolder dispatches to the bind method for the row type and
 * then sets edge margins.
 */
package com.veldelin.live;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.MD5Util;
import com.veldelin.simpleness.utils.StringUtils;
import com.bumptech.glide.Glide;

/**
 * Created by the activity with a flag that fixes full-screen mode for the adapter's whole life,
 * since isFullScreenListView is set only in the constructor.
 */
class LiveMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row cap in full-screen mode. Example: with 10 messages getItemCount returns 3, and rows 0..2
     * map to messages 7..9 (position + 10 - 3).
     */
    private static final int FULL_SCREEN_SHOW_COUNT = 3;
    /**
     * Source of chatMessages, emojiCache, resources and strings; it can be replaced through
     * setContext.
     */
    private LiveDetailActivity mContext;

    /**
     * Chooses the full-screen colour set, the view sizes and the three-row window.
     */
    private boolean isFullScreenListView;

    LiveMessageAdapter(LiveDetailActivity context, boolean isLandscape) {
        this.mContext = context;
        this.isFullScreenListView = isLandscape;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a viewType outside 0..2, which getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0: {
                // Inflating with the parent and attachToRoot false gives the root
                // RecyclerView.LayoutParams, which onBindViewHolder casts and edits.
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_normal_live, parent, false);
                holder = new NormalMsgViewHolder(view);
                break;
            }

            case 1: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_flower_live, parent, false);
                holder = new FlowerMsgViewHolder(view);
                break;
            }

            case 2: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_gift_live, parent, false);
                holder = new GiftMsgViewHolder(view);
                break;
            }

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below rely on this type matching the holder class chosen for the same position
        // in onCreateViewHolder.
        int viewType = getItemViewType(position);
        RecyclerView.LayoutParams layoutParams = null;
        switch (viewType) {
            case 0:
                bindNormalMsgHolderView((NormalMsgViewHolder) holder, position);
                layoutParams = (RecyclerView.LayoutParams) ((NormalMsgViewHolder) holder).parent.getLayoutParams();
                break;
            case 1:
                bindFlowerMsgHolderView((FlowerMsgViewHolder) holder, position);
                layoutParams = (RecyclerView.LayoutParams) ((FlowerMsgViewHolder) holder).parent.getLayoutParams();
                break;
            case 2:
                bindGiftMsgHolderView((GiftMsgViewHolder) holder, position);
                layoutParams = (RecyclerView.LayoutParams) ((GiftMsgViewHolder) holder).parent.getLayoutParams();
                break;
            default:
                break;
        }

        // The first row gets dp15 on top, the last row gets dp15 at the bottom, and the others get
        // dp5 on each side. With a single row, position 0 wins, giving dp15 on top and dp5 below.
        if (layoutParams != null) {
            if (position == 0) {
                layoutParams.setMargins(0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp15), 0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp5));
            } else if (position == getItemCount() - 1) {
                layoutParams.setMargins(0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp5), 0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp15));
            } else {
                layoutParams.setMargins(0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp5), 0, mContext.getResources().getDimensionPixelOffset(R.dimen.dp5));
            }
        }

    }

    /**
     * Styles a plain text row by the sender's identity. Identity 0 uses the system colour and
     * message icon, 1 and 2 use the teacher styling, and 3 and 4 pick an avatar by sex.
     */
    private void bindNormalMsgHolderView(NormalMsgViewHolder holder, int position) {
        // Same window shift as getItemViewType, so the row shows the message its type was chosen
        // from.
        if (isFullScreenListView && mContext.chatMessages.size() > FULL_SCREEN_SHOW_COUNT) {
            position = position + (mContext.chatMessages.size() - FULL_SCREEN_SHOW_COUNT);
        }
        // These defaults stay for identities the switch does not match: transparent background,
        // male nickname colour and gray text.
        int bacRes = R.color.transparent;
        int nickColor = R.color.color_live_msg_male;
        int msgColor = R.color.gray_666666;
        int identity = mContext.chatMessages.get(position).getIdentity();
        switch (identity) {
            case 0:
                nickColor = R.color.color_live_msg_system;
                holder.profilePhoto.setImageResource(R.drawable.live_message);
                msgColor = R.color.color_live_msg_system;
                holder.tv_content.setTextColor(ApiUtils.getColor(mContext, msgColor));
                holder.parent.setBackgroundColor(ApiUtils.getColor(mContext, bacRes));
                break;
            case 1:
                // Identity 1 has no break and continues into case 2, so both get the same
                // background, icon and colours; they differ only in the name prefix set below.
                bacRes = isFullScreenListView ? R.color.bac_live_msg_teacher_fullscreen : R.color.bac_live_msg_teacher;
            case 2:
                bacRes = isFullScreenListView ? R.color.bac_live_msg_teacher_fullscreen : R.color.bac_live_msg_teacher;
                holder.profilePhoto.setImageResource(R.drawable.live_teacher);
                nickColor = R.color.color_live_msg_teacher;
                msgColor = R.color.gray_666666;
                holder.tv_content.setTextColor(ApiUtils.getColor(mContext, isFullScreenListView ? R.color.gray_cccccc : msgColor));
                holder.parent.setBackgroundColor(ApiUtils.getColor(mContext, bacRes));

                break;
            case 3:
                // Identity 3 uses gray nickname and text, with a lighter gray in full screen; its
                // background stays transparent.
                nickColor = R.color.gray_666666;
                msgColor = R.color.gray_666666;
                if (isFullScreenListView) {
                    nickColor = R.color.gray_cccccc;
                }
                // Any sex value other than 1 gets the female avatar.
                if (mContext.chatMessages.get(position).getSex() != 1) {
                    holder.profilePhoto.setImageResource(R.drawable.live_female);
                } else
                    holder.profilePhoto.setImageResource(R.drawable.live_male);

                holder.tv_content.setTextColor(ApiUtils.getColor(mContext, isFullScreenListView ? R.color.gray_cccccc : msgColor));
                holder.parent.setBackgroundColor(ApiUtils.getColor(mContext, bacRes));
                break;
            case 4:
                // Identity 4 uses black text in the list and white in full screen; its background
                // stays transparent.
                nickColor = R.color.black;
                msgColor = R.color.black;
                if (isFullScreenListView) {
                    nickColor = R.color.white_color;
                }
                if (mContext.chatMessages.get(position).getSex() != 1) {
                    holder.profilePhoto.setImageResource(R.drawable.live_female);
                } else
                    holder.profilePhoto.setImageResource(R.drawable.live_male);

                holder.tv_content.setTextColor(ApiUtils.getColor(mContext, isFullScreenListView ? R.color.white_color : msgColor));
                holder.parent.setBackgroundColor(ApiUtils.getColor(mContext, bacRes));
                break;
        }
        // In the list view, shadows are cleared with radius 0 and the time uses the normal font
        // colour. The full-screen branch keeps whatever shadow the layout defines and only
        // lightens the time.
        if (isFullScreenListView) {
            holder.tv_time.setTextColor(ApiUtils.getColor(mContext, R.color.gray_cccccc));
        } else {
            holder.tv_screenName.setShadowLayer(0, 0, 0, R.color.transparent);
            holder.tv_time.setShadowLayer(0, 0, 0, R.color.transparent);
            holder.tv_time.setTextColor(ApiUtils.getColor(mContext, R.color.font_other_color));
            holder.tv_content.setShadowLayer(0, 0, 0, R.color.transparent);
        }
        // Identity 1 gets the teacher prefix and identity 2 the assistant prefix; all other
        // identities show the bare screen name.
        if (identity == 1) {
            holder.tv_screenName.setText("[老师]" + mContext.chatMessages.get(position).getScreenName());
        } else if (identity == 2) {
            holder.tv_screenName.setText("[助教]" + mContext.chatMessages.get(position).getScreenName());
        } else {
            holder.tv_screenName.setText(mContext.chatMessages.get(position).getScreenName());
        }
        holder.tv_time.setText(mContext.chatMessages.get(position).getTime());

        // The content is HTML-escaped first, then passed with the text size and the activity's
        // emojiCache to EmoticonUtil, which returns the spannable shown.
        SpannableString spannableString = EmoticonUtil.getInstance().getExpressionString(mContext, holder.tv_content.getTextSize(), StringUtils.escapeSpecialHTML(mContext.chatMessages.get(position).getContent()), mContext.emojiCache);
        holder.tv_content.setText(spannableString);

        // Applied last, once the switch has settled on the nickname colour.
        holder.tv_screenName.setTextColor(ApiUtils.getColor(mContext, nickColor));
    }


    /**
     * Mirrors the normal row's identity styling, but there is no message text; instead the flower
     * image is resized for the current mode.
     */
    private void bindFlowerMsgHolderView(FlowerMsgViewHolder holder, int position) {
        if (isFullScreenListView && mContext.chatMessages.size() > FULL_SCREEN_SHOW_COUNT) {
            position = position + (mContext.chatMessages.size() - FULL_SCREEN_SHOW_COUNT);
        }

        int bacRes = R.color.transparent;
        int nickColor = R.color.color_live_msg_male;
        int identity = mContext.chatMessages.get(position).getIdentity();

        switch (identity) {
            case 0:
                nickColor = R.color.color_live_msg_system;
                holder.profilePhoto.setImageResource(R.drawable.live_message);
                holder.parent.setBackgroundColor(ApiUtils.getColor(mContext, bacRes));
                break;
            case 1:
            // Identities 1 and 2 share one case here.
            case 2:
                bacRes = isFullScreenListView ? R.color.bac_live_msg_teacher_fullscreen : R.color.bac_live_msg_teacher;
                holder.profilePhoto.setImageResource(R.drawable.live_teacher);
                nickColor = R.color.color_live_msg_teacher;
                holder.parent.setBackgroundColor(ApiUtils.getColor(mContext, bacRes));
                break;
            case 3:
                nickColor = R.color.gray_666666;
                if (isFullScreenListView) {
                    nickColor = R.color.gray_cccccc;
                }
                if (mContext.chatMessages.get(position).getSex() != 1) {
                    holder.profilePhoto.setImageResource(R.drawable.live_female);
                } else
                    holder.profilePhoto.setImageResource(R.drawable.live_male);
                holder.parent.setBackgroundColor(ApiUtils.getColor(mContext, bacRes));
                break;
            case 4:
                nickColor = R.color.black;
                if (isFullScreenListView) {
                    nickColor = R.color.white_color;
                }
                if (mContext.chatMessages.get(position).getSex() != 1) {
                    holder.profilePhoto.setImageResource(R.drawable.live_female);
                } else
                    holder.profilePhoto.setImageResource(R.drawable.live_male);
                holder.parent.setBackgroundColor(ApiUtils.getColor(mContext, bacRes));
                break;
        }
        // The cast requires iv_flower to sit directly in a RelativeLayout. The params object is
        // edited in place rather than set anew.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iv_flower.getLayoutParams();
        if (isFullScreenListView) {
            holder.tv_time.setTextColor(ApiUtils.getColor(mContext, R.color.gray_cccccc));
            // Full screen uses a small dp37 x dp32 flower; the list uses dp112 x dp98.
            layoutParams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.dp32);
            layoutParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.dp37);
        } else {
            holder.tv_time.setTextColor(ApiUtils.getColor(mContext, R.color.font_other_color));
            holder.tv_screenName.setShadowLayer(0, 0, 0, R.color.transparent);
            holder.tv_time.setShadowLayer(0, 0, 0, R.color.transparent);
            layoutParams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.dp98);
            layoutParams.width = mContext.getResources().getDimensionPixelOffset(R.dimen.dp112);
        }
        holder.tv_screenName.setText(mContext.chatMessages.get(position).getScreenName());
        holder.tv_time.setText(mContext.chatMessages.get(position).getTime());

        holder.tv_screenName.setTextColor(ApiUtils.getColor(mContext, nickColor));
    }

    /**
     * Gift rows show the sender, a count-and-title line and the gift image; identity is not
     * consulted.
     */
    private void bindGiftMsgHolderView(GiftMsgViewHolder holder, int position) {
        if (isFullScreenListView && mContext.chatMessages.size() > FULL_SCREEN_SHOW_COUNT) {
            position = position + (mContext.chatMessages.size() - FULL_SCREEN_SHOW_COUNT);
        }

        if (isFullScreenListView) {
            // Narrower name cap in full screen (dp210) than in the list (dp340).
            holder.tv_screenName.setMaxWidth(mContext.getResources().getDimensionPixelOffset(R.dimen.dp210));
        } else {
            holder.tv_screenName.setMaxWidth(mContext.getResources().getDimensionPixelOffset(R.dimen.dp340));
        }

        holder.tv_screenName.setText(mContext.chatMessages.get(position).getScreenName());
        // Count, then the measure word 个, then the title; for example, num 3 and title rose give
        // 3个rose.
        holder.tv_gifts.setText(mContext.chatMessages.get(position).getGift().num + "个" + mContext.chatMessages.get(position).getGift().title);

        // The tag keeps the MD5 of the loaded gif URL so the same image is not reloaded
        Object id = holder.img_gift.getTag(R.id.imageloader_uri);
        // Local cache file named by the MD5 of the gift URL under GiftUtil.path.
        String path = GiftUtil.path + MD5Util.getMD5(mContext.chatMessages.get(position).getGift().gifUrl) + ".gif";
        // Loads only when the row was last tagged with a different URL hash. Rebinding the same
        // gift keeps the current image and skips Glide.
        if (id == null || !id.equals(MD5Util.getMD5(mContext.chatMessages.get(position).getGift().gifUrl))) {
            holder.img_gift.setTag(R.id.imageloader_uri, MD5Util.getMD5(mContext.chatMessages.get(position).getGift().gifUrl));
            // A cached file is preferred over the network URL. Both load as a still bitmap without
            // animation, showing live_gift_lost while loading or on failure.
            if (FileUtils.fileIsExists(path)) {
                Glide.with(mContext).load("file://" + path).asBitmap().dontAnimate()
                        .placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(holder.img_gift);
            } else {
                Glide.with(mContext).load(mContext.chatMessages.get(position).getGift().gifUrl).asBitmap().dontAnimate()
                        .placeholder(R.drawable.live_gift_lost).error(R.drawable.live_gift_lost).into(holder.img_gift);
            }
        }

    }

    /**
     * Content equal to msg_flower gives 1 and content equal to msg_gift gives 2; anything else is
     * a normal row, 0.
     */
    @Override
    public int getItemViewType(int position) {

        int itemViewType = 0;
        // Checked before the window shift: a position past the end returns 0 without touching the
        // list, and so does every position when the list is empty.
        if (position > mContext.chatMessages.size() - 1) {
            return itemViewType;
        }
        if (isFullScreenListView && mContext.chatMessages.size() > FULL_SCREEN_SHOW_COUNT) {
            position = position + (mContext.chatMessages.size() - FULL_SCREEN_SHOW_COUNT);
        }
        if (mContext.chatMessages.get(position).getContent().equals(mContext.getString(R.string.msg_flower))) {
            itemViewType = 1;
        } else if (mContext.chatMessages.get(position).getContent().equals(mContext.getString(R.string.msg_gift))) {
            itemViewType = 2;
        } else {
            itemViewType = 0;
        }

        return itemViewType;
    }

    /**
     * Returns the full size in normal mode, and the smaller of size and 3 in full screen. Example:
     * 2 messages give 2, while 8 give 3.
     */
    @Override
    public int getItemCount() {
        return !isFullScreenListView || mContext.chatMessages.size() <= FULL_SCREEN_SHOW_COUNT ? mContext.chatMessages.size() : FULL_SCREEN_SHOW_COUNT;
    }

    /**
     * Points the adapter at another activity instance; later binds and counts read that activity's
     * list, so the adapter should be notified after a swap.
     */
    public void setContext(LiveDetailActivity context) {
        this.mContext = context;
    }

    /**
     * Holds the normal row's views; parent is the inflated root, used for background and margins.
     */
    private class NormalMsgViewHolder extends RecyclerView.ViewHolder {
        private View parent;
        private ImageView profilePhoto;
        private TextView tv_time;
        private TextView tv_content;
        private TextView tv_screenName;

        NormalMsgViewHolder(View view) {
            super(view);
            parent = view;
            profilePhoto = (ImageView) view.findViewById(R.id.profilePhoto);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_screenName = (TextView) view.findViewById(R.id.tv_screenName);
        }
    }

    /**
     * Same shape as the normal holder, with iv_flower in place of the content text.
     */
    private class FlowerMsgViewHolder extends RecyclerView.ViewHolder {
        private View parent;
        private ImageView profilePhoto;
        private ImageView iv_flower;
        private TextView tv_time;
        private TextView tv_screenName;

        FlowerMsgViewHolder(View view) {
            super(view);
            parent = view;
            profilePhoto = (ImageView) view.findViewById(R.id.profilePhoto);
            iv_flower = (ImageView) view.findViewById(R.id.iv_flower);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_screenName = (TextView) view.findViewById(R.id.tv_screenName);
        }
    }

    /**
     * No avatar or time; parent is used only for the margins set in onBindViewHolder.
     */
    private class GiftMsgViewHolder extends RecyclerView.ViewHolder {
        private View parent;
        private TextView tv_screenName;
        private TextView tv_gifts;
        private ImageView img_gift;

        GiftMsgViewHolder(View view) {
            super(view);
            parent = view;
            // Looked up through parent, which is the same view as the constructor argument.
            tv_screenName = (TextView) parent.findViewById(R.id.tv_screenName);
            tv_gifts = (TextView) parent.findViewById(R.id.tv_gifts);
            img_gift = (ImageView) parent.findViewById(R.id.img_gift);
        }
    }

}
