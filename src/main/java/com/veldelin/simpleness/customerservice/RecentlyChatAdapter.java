/*
 * Draws the strip of recent conversations on the customer service chat page. It takes the list
 * from the CustomerService singleton each time it binds an item, counts items or handles a click,
 * and keeps no copy of its own. Each item shows the name and the avatar (loaded by Glide), a
 * highlight when it is the open conversation, and an unread badge. Clicking a different
 * conversation passes its id to the listener. Whoever changes the list or the current id must call
 * notifyDataSetChanged so the bound items match again.
 */
package com.veldelin.simpleness.customerservice;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.ApiUtils;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/***
 * 客服聊天页顶部的最近聊天条：每个会话一个头像，当前聊天对象高亮，点击其他会话切换聊天对象
 */
public class RecentlyChatAdapter extends RecyclerView.Adapter<RecentlyChatAdapter.ViewHolder> {

    private AppContext mContext;
    /**
     * Id of the conversation now open; each bind compares it with conversation.getId() to set the
     * highlight and to hide the badge.
     */
    private long otherPartyId;

    public RecentlyChatAdapter(AppContext context, long otherPartyId) {
        this.mContext = context;
        this.otherPartyId = otherPartyId;
    }

    /**
     * Only stores the id and does not refresh anything, so bound items keep the old highlight
     * until the caller notifies the adapter.
     */
    public void setOtherPartyId(long otherPartyId) {
        this.otherPartyId = otherPartyId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.customservice_recently_chat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Read live from the singleton; position must index the same list whose size getItemCount
        // returned, or get(position) can go out of range.
        List<Conversation> conversations = CustomerService.getInstance().getConversations();
        final Conversation conversation = conversations.get(position);
        holder.name.setText(conversation.getName());
        Glide.with(mContext)
                .load(conversation.getPhotoUrl())
                .placeholder(R.drawable.customservice_user_block_default)
                .error(R.drawable.customservice_user_block_default)
                .dontAnimate()
                .into(holder.img);
        // Example: with otherPartyId 12, only the conversation with id 12 is blue and selected;
        // every other item is gray and may show a badge.
        boolean isCurrent = conversation.getId() == otherPartyId;
        holder.name.setTextColor(ApiUtils.getColor(mContext, isCurrent ? R.color.veldelin_blue : R.color.gray_4c4c4c));
        holder.itemView.setSelected(isCurrent);
        // 当前聊天对象的未读数在聊天页里已清零，只给其他会话显示红点
        int num = conversation.getOfflineMessageNum();
        if (!isCurrent && num > 0) {
            holder.num_redpoint.setVisibility(View.VISIBLE);
            // Numbers below 99 are shown as they are, so 98 shows "98", while 99 and above show
            // "99+".
            holder.num_redpoint.setText(num < 99 ? num + "" : "99+");
        } else {
            holder.num_redpoint.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the position at click time instead of the bound position, and then looks
                // the id up again in the current list.
                int pos = holder.getLayoutPosition();
                long id = CustomerService.getInstance().getConversations().get(pos).getId();
                // A click on the conversation already open, or a click with no listener set, does
                // nothing.
                if (id != otherPartyId && mOnCurrentChatChangeListener != null) {
                    mOnCurrentChatChangeListener.OnCurrentChatChange(id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the same shared list that onBindViewHolder indexes.
        return CustomerService.getInstance().getConversations().size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView img;
        TextView name, num_redpoint;

        public ViewHolder(View itemView) {
            super(itemView);
            img = (RoundedImageView) itemView.findViewById(R.id.recently_chat_img);
            name = (TextView) itemView.findViewById(R.id.recently_chat_name);
            num_redpoint = (TextView) itemView.findViewById(R.id.recently_chat_redpoint);
        }
    }

    /**
     * Receives the id of the conversation the user switched to; the adapter does not update
     * otherPartyId by itself.
     */
    public interface OnCurrentChatChangeListener {
        void OnCurrentChatChange(long currentChatId);
    }

    private OnCurrentChatChangeListener mOnCurrentChatChangeListener;

    public void setOnCurrentChatChangeListener(OnCurrentChatChangeListener listener) {
        this.mOnCurrentChatChangeListener = listener;
    }
}
