package com.veldelin.simpleness.customerservice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

/***
 * 消息中心的适配器：一行"在线咨询"，标题和说明来自map的title、content，
 * 红点显示所有客服会话的未读消息总数
 */
public class MessageCenterAdapter extends RecyclerView.Adapter<MessageCenterAdapter.ViewHolder> {

    private Context mContext;
    private Map<String, String> mData;

    public MessageCenterAdapter(Context context, Map<String, String> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.messagecenter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.img.setImageResource(R.drawable.customservice_user_block_default);
        holder.name.setText(mData.get("title"));
        holder.recentMsg.setText(mData.get("content"));
        holder.time.setText("");
        // 所有会话的离线消息数相加
        int unreadCount = 0;
        List<Conversation> conversations = CustomerService.getInstance().getConversations();
        for (int i = 0; i < conversations.size(); i++) {
            unreadCount += conversations.get(i).getOfflineMessageNum();
        }
        String msgCountNum = getMsgCountNum(unreadCount);
        if (msgCountNum.length() > 0) {
            holder.num_redpoint.setVisibility(View.VISIBLE);
            holder.num_redpoint.setText(msgCountNum);
        } else {
            holder.num_redpoint.setVisibility(View.GONE);
        }
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    private String getMsgCountNum(int number) {
        return number > 0 && number < 99 ? number + "" : number >= 99 ? "99+" : "";
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView img;
        TextView name, recentMsg, num_redpoint, time;

        public ViewHolder(View itemView) {
            super(itemView);
            img = (RoundedImageView) itemView.findViewById(R.id.img);
            name = (TextView) itemView.findViewById(R.id.name);
            recentMsg = (TextView) itemView.findViewById(R.id.recentMsg);
            num_redpoint = (TextView) itemView.findViewById(R.id.num_redpoint);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
