package com.veldelin.simpleness.customerservice;

import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.im.utils.FaceConversionUtil;
import com.veldelin.simpleness.utils.TimeUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/***
 * 在线咨询列表的适配器
 */
public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ViewHolder> {

    private AppContext mContext;
    private List<Conversation> mData;
    private ArrayMap<Integer, Drawable> emojiCache;

    public ConversationListAdapter(AppContext context) {
        this.mContext = context;
        mData = CustomerService.getInstance().getConversations();
        emojiCache = new ArrayMap<>();
    }

    public void notifyData() {
        mData = CustomerService.getInstance().getConversations();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.messagecenter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.name.setText(mData.get(position).getName());
        String draft = CustomerServiceSPUtils.getInstance(mContext).getDraftByOtherPartyId(mContext, mData.get(position).getId());
        int messageSize = mData.get(position).getMessages().size();
        if (!TextUtils.isEmpty(draft)) {//有草稿
            SpannableStringBuilder spannableString = new SpannableStringBuilder("[草稿]");
            spannableString.append(FaceConversionUtil.getInstance().getExpressionString(mContext, holder.recentMsg.getTextSize(),
                    draft, emojiCache));
            ForegroundColorSpan draftSpan = new ForegroundColorSpan(ApiUtils.getColor(mContext, R.color.red));
            ForegroundColorSpan contentSpan = new ForegroundColorSpan(ApiUtils.getColor(mContext, R.color.gray_4c4c4c));
            spannableString.setSpan(draftSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(contentSpan, 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.recentMsg.setText(spannableString);
        } else {
            if (messageSize > 0) {
                switch (mData.get(position).getMessages().get(messageSize - 1).getType()) {
                    case 500://文本类消息
                    case 701:
                    case 1500:
                        SpannableString stringToEmoticonResult = FaceConversionUtil.getInstance().getExpressionString(mContext, holder.recentMsg.getTextSize(),
                                StringUtils.escapeSpecialHTML(mData.get(position).getMessages().get(messageSize - 1).getContent()), emojiCache);
                        holder.recentMsg.setText(stringToEmoticonResult);
                        break;
                    case 502://图片
                    case 1502:
                        holder.recentMsg.setText("[图片]");
                        break;
                    case 601://课程
                    case 1601:
                        holder.recentMsg.setText("[课程]");
                        break;
                    case 603://试卷
                    case 1603:
                        holder.recentMsg.setText("[试卷]");
                        break;
                }
            } else {
                holder.recentMsg.setText("");
            }

        }


        String msgCountNum = getMsgCountNum(mData.get(position).getOfflineMessageNum());
        if (msgCountNum.length() > 0) {
            holder.num_redpoint.setVisibility(View.VISIBLE);
            holder.num_redpoint.setText(msgCountNum);
        } else {
            holder.num_redpoint.setVisibility(View.GONE);
        }

        if (messageSize > 0) {
            holder.time.setText(getTime(mData.get(position).getMessages().get(messageSize - 1).getSendTime()));
        } else
            holder.time.setText("");
        Glide.with(mContext)
                .load(mData.get(position).getPhotoUrl())
                .placeholder(R.drawable.customservice_user_block_default)
                .error(R.drawable.customservice_user_block_default)
                .dontAnimate()
                .into(holder.img);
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

    private String getTime(long sendTime) {
        String time = "";
        if (TimeUtils.isToday(sendTime)) {
            if (TimeUtils.isJust(sendTime)) {
                time = "刚刚";
            } else {
                Date d = new Date(sendTime);
                SimpleDateFormat sFormat = new SimpleDateFormat("HH:mm");
                time = sFormat.format(d);
            }
        } else if (TimeUtils.isYesterday(sendTime)) {
            time = "昨天";
        } else if (TimeUtils.isWeek(sendTime)) {
            time = formatTime(sendTime, "E");
        } else if (TimeUtils.isYear(sendTime)) {
            time = formatTime(sendTime, "M月dd日");
        } else {
            time = formatTime(sendTime, "yyy年M月d日");
        }
        return time;
    }

    private String formatTime(long time, String formatStr) {
        Date d = new Date(time);
        SimpleDateFormat stf = new SimpleDateFormat(formatStr);
        return stf.format(d);
    }

    @Override
    public int getItemCount() {
        return mData.size();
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
