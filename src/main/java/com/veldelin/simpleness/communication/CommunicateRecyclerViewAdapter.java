package com.veldelin.simpleness.communication;

import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.customerservice.CustomerServiceSPUtils;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.im.bean.GroupItem;
import com.im.utils.FaceConversionUtil;
import com.im.utils.SpUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * Binds the shared list held by Communication, not a copy, so changes made there show here once
 * the adapter is notified.
 */
public class CommunicateRecyclerViewAdapter extends RecyclerView.Adapter<CommunicateRecyclerViewAdapter.ViewHolder> {


    private AppContext appContext;
    private List<CommunicationMessage> messages;
    private OnItemLongClickListener onItemLongClickListener;
    private OnItemClickListener onItemClickListener;

    /**
     * Passed to FaceConversionUtil on every bind so emoji drawables are reused across rows instead
     * of rebuilt.
     */
    private ArrayMap<Integer,Drawable> emojiCache = null;

    public CommunicateRecyclerViewAdapter(AppContext appContext){
        this.appContext = appContext;
        //将消息队列的消息拿过来，来显示RecyclerView
        messages = Communication.getInstance().getCommunicationMessage();
        emojiCache = new ArrayMap<>();
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener){
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.messagecenter_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Holders are recycled across all three types, so each branch must set every view it shows
        // or old values carry over from another row.
        int messageType = messages.get(position).getType();
        //根据消息类型填充Item：300 群聊，301 客服，302 通知
        switch (messageType){
            case 300:
                GroupItem groupItem = messages.get(position).getGroupItem();

                holder.img_state.setVisibility(View.GONE);

                setGroupState(groupItem, holder);

                setGroupMsgCountAndTime(groupItem, holder, position);

                switch (groupItem.type){
                    case 1:
                        holder.name.setText(groupItem.name);
                        Glide.with(appContext).load(groupItem.iconUrl).placeholder(R.drawable.group_default).error(R.drawable.group_default).dontAnimate().into(holder.img);
                        break;
                    case 2:
                        holder.name.setText(groupItem.name);
                        Glide.with(appContext).load(groupItem.iconUrl).placeholder(R.drawable.numbers_default).error(R.drawable.numbers_default).dontAnimate().into(holder.img);
                        break;
                    case 3:
                        // Loading through Glide, with the notice drawable as placeholder and
                        // error, replaces any Glide request still bound to this recycled view.
                        Glide.with(appContext).load("").dontAnimate().placeholder(R.drawable.notice).error(R.drawable.notice).into(holder.img);
                        holder.name.setText("通知");
                        break;
                }
                break;
            case 301:
                holder.img_state.setVisibility(View.GONE);
                holder.name.setText(messages.get(position).getConversation().getName());

                setConversationRecentMsg(holder, position);
                setConversationMsgCountAndTime(holder, position);
                Glide.with(appContext).load(messages.get(position).getConversation().getPhotoUrl()).placeholder(R.drawable.customservice_user_block_default).error(R.drawable.customservice_user_block_default).dontAnimate().into(holder.img);
                break;
            case 302:
                switch (messages.get(position).getNoticeEntity().getEventType()){
                    case "QA":
                        holder.img.setImageResource(R.drawable.image_dayi);
                        holder.name.setText("答疑");
                        break;
                    case "openClassRemind":
                        holder.img.setImageResource(R.drawable.image_kaitong);
                        holder.name.setText("开通提醒");
                        break;
                    case "schoolTimeRemind":
                        holder.img.setImageResource(R.drawable.image_shangke);
                        holder.name.setText("上课提醒");
                        break;
                    case "allGossip":
                        holder.img.setImageResource(R.drawable.image_liuyanban);
                        holder.name.setText("留言板");
                        break;
                    default:
                        break;
                }
                holder.time.setText(TimeUtils.getTime(messages.get(position).getNoticeEntity().getTime()));

                // A literal "null" text in eventInfo is shown as blank.
                holder.recentMsg.setText(messages.get(position).getNoticeEntity().getEventInfo().equals("null")?"":messages.get(position).getNoticeEntity().getEventInfo());
                String num = getMsgCountNum(messages.get(position).getNoticeEntity().getUnReadCount());
                // An empty count string means nothing unread, so the badge is hidden.
                if(num.length() > 0){

                    holder.num_redpoint.setText(num);
                    holder.num_redpoint.setVisibility(View.VISIBLE);
                    setRedPointNum(holder);
                    // Two or more characters ("12", "99+") need the wide ellipse; one digit fits
                    // the circle.
                    if(num.length() > 1){
                        holder.num_redpoint.setBackgroundResource(R.drawable.red_point_ellipse);
                    }else {
                        holder.num_redpoint.setBackgroundResource(R.drawable.red_point_circle);
                    }
                }else {
                    holder.num_redpoint.setVisibility(View.GONE);
                }

                holder.tip.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        int isTop = messages.get(position).getIsTop();
        // Only isTop 1 marks a pinned row; any other value gets the plain background.
        if(isTop == 1){
            holder.itemView.setBackgroundColor(appContext.getResources().getColor(R.color.space_distance));
        }else {
            holder.itemView.setBackgroundColor(appContext.getResources().getColor(R.color.white_color));
        }

        if(onItemClickListener != null ){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time because rows may have moved since this
                    // holder was bound.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.OnItemClick(pos);
                }
            });
        }
        if (onItemLongClickListener != null) {

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = holder.getLayoutPosition();
                    // Notice rows swallow the long press without calling the listener.
                    if(messages.get(pos).getType() == 302){
                        return true;// 消除长按事件
                    }
                    // The listener's return value is ignored; the press is always consumed.
                    onItemLongClickListener.onItemLongClickListener(pos);
                    return true;
                }
            });
        }
    }

    /**
     * @description 群聊消息数以及时间显示
     **/
    private void setGroupMsgCountAndTime(GroupItem groupItem, ViewHolder holder, int position) {
        // For the notice group (type 3) the badge set by setDisturb is overridden with a plain
        // dot, with or without mute.
        String num = getMsgCountNum(groupItem.msgCount);

        int isDisturb = messages.get(position).getIsDisturb();
        setDisturb(holder,num,isDisturb);
        //通知类型群组
        if(3 == groupItem.type){
            holder.num_redpoint.setBackgroundResource(R.drawable.red_point_circle);
            if(num.length() > 0){
                setRedPointNoNum(holder);
                holder.num_redpoint.setText("");
                holder.num_redpoint.setVisibility(View.VISIBLE);
            }else {
                holder.num_redpoint.setVisibility(View.GONE);
            }
        }

        // A negative time leaves the time view as it was.
        if (0 <= messages.get(position).getGroupItem().time) {
            holder.time.setText(TimeUtils.getTime(messages.get(position).getGroupItem().time));
        }
    }

    /**
     * @description 红点设置（无数字）
     **/
    private void setRedPointNoNum(ViewHolder holder) {

        // The cast needs num_redpoint's parent to be a RelativeLayout; the existing params are
        // edited, so their margins and rules stay.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.num_redpoint.getLayoutParams();
        layoutParams.width = appContext.getResources().getDimensionPixelOffset(R.dimen.dp24);
        layoutParams.height = appContext.getResources().getDimensionPixelOffset(R.dimen.dp24);
        holder.num_redpoint.setLayoutParams(layoutParams);
    }

    /**
     * @description 客服消息数以及时间显示
     **/
    private void setConversationMsgCountAndTime(ViewHolder holder, int position) {
        // Badge count comes from the offline message number, but the time comes from the last
        // stored message.
        String num = getMsgCountNum(messages.get(position).getConversation().getOfflineMessageNum());
        int length = messages.get(position).getConversation().getMessages().size();
        int isDisturb = messages.get(position).getIsDisturb();
        setDisturb(holder,num,isDisturb);
        if(length > 0){
            holder.time.setText(TimeUtils.getTime(messages.get(position).getConversation().getMessages().get(length - 1).getSendTime()));
        }else {
            // With no stored messages the time is cleared so a recycled row shows none.
            holder.time.setText("");
        }
    }

    /**
     * Muted rows (isDisturb 1) show the mute icon and only a plain dot; others show the number.
     * Any value but 1 counts as not muted.
     */
    private void setDisturb(ViewHolder holder, String num, int isDisturb) {
        if(isDisturb == 1){
            holder.tip.setVisibility(View.VISIBLE);
            //无数字  红点
            if(num.length() > 0){
                holder.num_redpoint.setVisibility(View.VISIBLE);
                holder.num_redpoint.setText("");
                setRedPointNoNum(holder);
                holder.num_redpoint.setBackgroundResource(R.drawable.red_point_circle);
            }else {
                holder.num_redpoint.setVisibility(View.GONE);
            }
        }else {
            holder.tip.setVisibility(View.GONE);
            if(num.length() > 0){
                holder.num_redpoint.setVisibility(View.VISIBLE);
                holder.num_redpoint.setText(num);
                //有数字
                setRedPointNum(holder);
                if(num.length() > 1){
                    holder.num_redpoint.setBackgroundResource(R.drawable.red_point_ellipse);
                }else {
                    holder.num_redpoint.setBackgroundResource(R.drawable.red_point_circle);
                }
            }else {
                holder.num_redpoint.setVisibility(View.GONE);
            }
        }

    }

    /**
     * @description 红点设置（有数字）
     **/
    private void setRedPointNum(ViewHolder holder) {
        // Fresh params replace the old ones, undoing the fixed 24dp size from setRedPointNoNum;
        // they carry no alignment rules, only the margins set here.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(appContext.getResources().getDimensionPixelOffset(R.dimen.dp40), appContext.getResources().getDimensionPixelOffset(R.dimen.dp8), 0, 0);
        holder.num_redpoint.setLayoutParams(params);
    }

    /**
     * @description 客服消息显示
     **/
    private void setConversationRecentMsg( ViewHolder holder, int position) {
        // A saved draft takes precedence over the last message.
        String draft = CustomerServiceSPUtils.getInstance(appContext).getDraftByOtherPartyId(appContext, messages.get(position).getConversation().getId());
        int length = messages.get(position).getConversation().getMessages().size();
        if (!TextUtils.isEmpty(draft)) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder("[草稿]");
            stringBuilder.append(FaceConversionUtil.getInstance().getExpressionString(appContext, holder.recentMsg.getTextSize(), draft, emojiCache));
            ForegroundColorSpan span1 = new ForegroundColorSpan(ApiUtils.getColor(appContext, R.color.red));
            ForegroundColorSpan span2 = new ForegroundColorSpan(ApiUtils.getColor(appContext, R.color.gray_4c4c4c));
            // "[草稿]" is 4 chars, so red covers indices 0 to 3 and gray runs from 4 to the end.
            stringBuilder.setSpan(span1, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.setSpan(span2, 4, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.recentMsg.setText(stringBuilder);
        } else if (length > 0) {

            // Text types are HTML-escaped before emoji conversion; any type not listed leaves
            // recentMsg as it was.
            switch (messages.get(position).getConversation().getMessages().get(messages.get(position).getConversation().getMessages().size() - 1).getType()) {
                case 500:
                case 701:
                case 1500:
                    holder.recentMsg.setText(FaceConversionUtil.getInstance().getExpressionString(appContext,holder.recentMsg.getTextSize(), StringUtils.escapeSpecialHTML(messages.get(position).getConversation().getMessages().get(length-1).getContent()),emojiCache));

                    break;
                case 502:
                case 1502:
                    holder.recentMsg.setText("[图片]");
                    break;
                case 601:
                case 1601:
                    holder.recentMsg.setText("[课程]");
                    break;
                case 603:
                case 1603:
                    holder.recentMsg.setText("[试卷]");
                    break;
            }
        }else {
            holder.recentMsg.setText("");
        }
    }

    /**
     * @description 群聊消息处置
     **/
    private void setGroupState(GroupItem groupItem, ViewHolder holder) {

        String msg = groupItem.msgContent;
        int msgState = groupItem.msgState;
        //草稿
        String draft = "";
        // The draft key is "chat" + accountId + group id, read only when logged in; otherwise no
        // draft is shown.
        if(appContext.isLogin()){
            draft = SpUtils.getInstance(appContext).get("chat"+appContext.userInfo.accountId + groupItem.id, "");
        }
        if (!TextUtils.isEmpty(draft)) {
            msg = draft;
            // A draft forces state 4 so it is drawn with the red prefix whatever the send state
            // was.
            msgState = 4;
        }

        if(3 == groupItem.type){
            // Notice groups always show msgContent, ignoring drafts and send state.
            holder.recentMsg.setText(groupItem.msgContent);
        }else if(msgState == 1){
            holder.img_state.setVisibility(View.GONE);
            holder.recentMsg.setText(msg);
        }else if(msgState == 2){
            holder.img_state.setBackgroundResource(R.drawable.sendding);
            holder.img_state.setVisibility(View.VISIBLE);
            holder.recentMsg.setText(msg);
        }else if(msgState == 3){
            holder.img_state.setBackgroundResource(R.drawable.sendding_error);
            holder.img_state.setVisibility(View.VISIBLE);
            holder.recentMsg.setText(msg);
        }else if (msgState == 4){
            holder.img_state.setVisibility(View.GONE);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder("[草稿]");
            stringBuilder.append(FaceConversionUtil.getInstance().getExpressionString(appContext,holder.recentMsg.getTextSize(), msg,emojiCache));
            ForegroundColorSpan span1 = new ForegroundColorSpan(ApiUtils.getColor(appContext,R.color.red));
            ForegroundColorSpan span2 = new ForegroundColorSpan(ApiUtils.getColor(appContext,R.color.gray_4c4c4c));
            stringBuilder.setSpan(span1,0,4,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.setSpan(span2,4,stringBuilder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.recentMsg.setText(stringBuilder);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        //头像缩略图
        RoundedImageView img;
        //头像框（默认隐藏）
        ImageView img_frame;
        //名字
        TextView name;
        //最近消息
        TextView recentMsg;
        //消息数目（红点）
        TextView num_redpoint;
        //最近联系时间
        TextView time;
        //免打扰标识
        ImageView tip;
        //消息状态（发送中/发送失败）
        ImageView img_state;

        public ViewHolder(View itemView) {
            super(itemView);
            img_frame = (ImageView) itemView.findViewById(R.id.img_frame);
            // The frame is hidden once at creation and this adapter never shows it.
            img_frame.setVisibility(View.GONE);
            img = (RoundedImageView) itemView.findViewById(R.id.img);
            name = (TextView) itemView.findViewById(R.id.name);
            recentMsg = (TextView) itemView.findViewById(R.id.recentMsg);
            num_redpoint = (TextView) itemView.findViewById(R.id.num_redpoint);
            time = (TextView) itemView.findViewById(R.id.time);
            tip = (ImageView) itemView.findViewById(R.id.tip);
            img_state = (ImageView) itemView.findViewById(R.id.img_state);
        }
    }
    /**
     * 0 or negative gives "", which callers take as no badge; 5 gives "5"; 99 and above give
     * "99+".
     */
    private String getMsgCountNum(int count){
        String num = "";
        if(count > 0 && count < 99){
            num = count + "";
        }else if(count >= 99){
            num = "99+";
        }
        return num;
    }
    public interface OnItemClickListener{
        void OnItemClick(int position);
    }

     public interface OnItemLongClickListener{
        /**
         * The adapter ignores the returned boolean.
         */
        boolean onItemLongClickListener(int position);
    }
}
