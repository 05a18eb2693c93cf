package com.veldelin.simpleness.customerservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.PaperDetailActivity;
import com.veldelin.simpleness.app.AppContext;
import com.bumptech.glide.Glide;
import com.im.utils.FaceConversionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/***
 * 客服聊天消息列表的适配器。数据是CustomerService中当前聊天对象的消息列表，
 * 视图类型即消息类型：500/502/601/603为自己发的文本、图片、课程、试卷，
 * 对方发的在此基础上加1000，701为系统提示，1024为列表顶部的"加载更多"条目
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    private static final int TYPE_LOAD_MORE = 1024;
    private static final int TYPE_SYSTEM = 701;
    /**
     * 两条消息相隔超过5分钟才显示时间
     */
    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000;

    private Activity mActivity;
    private AppContext appContext;
    private long otherPartyId;
    private List<Message> mData;
    private ArrayMap<Integer, Drawable> emojiCache = new ArrayMap<>();

    public ChatAdapter(Activity activity, long otherPartyId) {
        this.mActivity = activity;
        this.appContext = (AppContext) activity.getApplication();
        changeOtherPartyId(otherPartyId);
    }

    /**
     * 切换聊天对象，数据换成该对象的消息列表。加载历史消息后聊天页也会调用它，借此更新顶部的"加载更多"条目
     */
    public void changeOtherPartyId(long otherPartyId) {
        this.otherPartyId = otherPartyId;
        mData = CustomerService.getCustomServiceMsgsById(otherPartyId);
        checkLoadMoreItem();
    }

    /**
     * 还能从服务器加载历史消息时，在列表头部放一条类型1024的"加载更多"消息；不能加载时去掉它
     */
    private void checkLoadMoreItem() {
        Conversation conversation = CustomerService.getConversationById(otherPartyId);
        if (conversation.isNullConversation()) {
            return;
        }
        boolean hasLoadMoreItem = mData.size() > 0 && mData.get(0).getType() == TYPE_LOAD_MORE;
        if (conversation.isCanLoadMore() && mData.size() > 0 && !hasLoadMoreItem) {
            Message loadMore = new Message();
            loadMore.setType(TYPE_LOAD_MORE);
            mData.add(0, loadMore);
        } else if (!conversation.isCanLoadMore() && hasLoadMoreItem) {
            mData.remove(0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        if (viewType == TYPE_LOAD_MORE || viewType == TYPE_SYSTEM) {
            return new ViewHolder(inflater.inflate(R.layout.item_chat_remind, parent, false), viewType);
        }
        View itemView;
        if (viewType > 1000) {
            itemView = inflater.inflate(R.layout.item_chat_left, parent, false);
        } else {
            itemView = inflater.inflate(R.layout.item_chat_right, parent, false);
        }
        ViewHolder holder = new ViewHolder(itemView, viewType);
        View inflate;
        switch (viewType % 1000) {
            case 502:
                inflate = inflater.inflate(R.layout.item_chat_photo, parent, false);
                holder.mChatPic = (ImageView) inflate.findViewById(R.id.chat_photo);
                break;
            case 601:
            case 603:
                inflate = inflater.inflate(R.layout.item_chat_course, parent, false);
                holder.mChatCourseIcon = (ImageView) inflate.findViewById(R.id.chat_course_icon);
                holder.mChatCourseContent = (TextView) inflate.findViewById(R.id.chat_course_content);
                break;
            default:
                inflate = inflater.inflate(R.layout.item_chat_text, parent, false);
                holder.mChatText = (TextView) inflate.findViewById(R.id.chat_text);
                break;
        }
        holder.mChatContent.addView(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Message message = mData.get(position);
        int viewType = message.getType();
        if (viewType == TYPE_LOAD_MORE) {
            holder.mChatTime.setVisibility(View.GONE);
            if (message.isLoadMoreFail()) {
                holder.mChatRemind.setText("加载失败，点击重试");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 第0条是本条目，第1条是最早的一条消息，以它的时间戳向前加载
                        if (mData.size() > 1) {
                            message.setLoadMoreFail(false);
                            notifyItemChanged(0);
                            CustomerServiceMsgUtils.getInstance().loadMoreMsgsByTimeStamp(appContext, otherPartyId, mData.get(1).getId(), true);
                        }
                    }
                });
            } else {
                holder.mChatRemind.setText("正在加载更多消息...");
                holder.itemView.setOnClickListener(null);
            }
            return;
        }
        setTime(holder.mChatTime, position);
        if (viewType == TYPE_SYSTEM) {
            holder.mChatRemind.setText(message.getContent());
            return;
        }
        Conversation conversation = CustomerService.getConversationById(otherPartyId);
        if (viewType > 1000) {
            holder.mChatUserName.setText(conversation.getName());
            Glide.with(mActivity).load(conversation.getPhotoUrl())
                    .placeholder(R.drawable.customservice_user_block_default)
                    .error(R.drawable.customservice_user_block_default)
                    .dontAnimate()
                    .into(holder.mChatUserIcon);
        } else {
            Glide.with(mActivity).load(appContext.userInfo.photoUrl)
                    .placeholder(R.drawable.customservice_user_block_default)
                    .error(R.drawable.customservice_user_block_default)
                    .dontAnimate()
                    .into(holder.mChatUserIcon);
            bindSendState(holder, message);
        }
        switch (viewType % 1000) {
            case 502:
                bindPicture(holder, message);
                break;
            case 601:
            case 603:
                bindCourse(holder, message, viewType % 1000 == 601);
                break;
            default:
                holder.mChatText.setText(FaceConversionUtil.getInstance().getExpressionString(mActivity,
                        holder.mChatText.getTextSize(), message.getContent(), emojiCache));
                break;
        }
    }

    /**
     * 自己发的图片：10002发送中(还没开始上传就开始上传)，10003失败(点击重发)，10004已发送
     */
    private void bindSendState(ViewHolder holder, final Message message) {
        switch (message.getSendState()) {
            case 10002:
                holder.mChatSending.setVisibility(View.VISIBLE);
                holder.mChatSendFail.setVisibility(View.GONE);
                if (!CustomerServiceMsgUtils.getCurrentSendingMsgs().contains(message.getId())) {
                    CustomerServiceMsgUtils.getInstance().sendPictureMsg(appContext, message, otherPartyId);
                }
                break;
            case 10003:
                holder.mChatSending.setVisibility(View.GONE);
                holder.mChatSendFail.setVisibility(View.VISIBLE);
                holder.mChatSendFail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        message.setSendState(10002);
                        notifyDataSetChanged();
                    }
                });
                break;
            default:
                holder.mChatSending.setVisibility(View.GONE);
                holder.mChatSendFail.setVisibility(View.GONE);
                break;
        }
    }

    private void bindPicture(final ViewHolder holder, Message message) {
        // 本地还有图片时显示本地图片，否则显示服务器地址
        final String url = !TextUtils.isEmpty(message.getPictureLocalPath())
                ? message.getPictureLocalPath() : message.getPictureUrl();
        Glide.with(mActivity).load(url)
                .placeholder(R.drawable.img_default_load_course)
                .error(R.drawable.img_default_load_course)
                .dontAnimate()
                .into(holder.mChatPic);
        holder.mChatPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnImageClickListener != null && !TextUtils.isEmpty(url)) {
                    mOnImageClickListener.onImageClick(holder.mChatPic, url);
                }
            }
        });
    }

    private void bindCourse(ViewHolder holder, final Message message, final boolean isCourse) {
        Glide.with(mActivity).load(message.getCoursePhotoUrl())
                .placeholder(R.drawable.img_default_load_course)
                .error(R.drawable.img_default_load_course)
                .dontAnimate()
                .into(holder.mChatCourseIcon);
        String price = message.getCoursePrice();
        holder.mChatCourseContent.setText((isCourse ? "[课程]" : "[试卷]") + "\n" + message.getCourseTitle()
                + (TextUtils.isEmpty(price) ? "" : "\n￥" + price));
        holder.mChatContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (isCourse) {
                    intent = new Intent(mActivity, CourseDetailActivity.class);
                    intent.putExtra("course_id", message.getCourseId());
                } else {
                    intent = new Intent(mActivity, PaperDetailActivity.class);
                    try {
                        intent.putExtra("exam_paperId", Integer.parseInt(message.getCourseId()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * 第一条消息、以及与上一条相隔超过5分钟的消息显示发送时间
     */
    private void setTime(TextView timeView, int position) {
        long sendTime = mData.get(position).getSendTime();
        boolean show = true;
        if (position > 0 && mData.get(position - 1).getType() != TYPE_LOAD_MORE) {
            show = sendTime - mData.get(position - 1).getSendTime() > SHOW_TIME_INTERVAL;
        }
        if (show && sendTime > 0) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(sendTime)));
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mChatRemind;
        TextView mChatTime;
        TextView mChatUserName;
        ImageView mChatUserIcon;
        LinearLayout mChatContent;
        ProgressBar mChatSending;
        TextView mChatSendFail;
        TextView mChatText;
        ImageView mChatPic;
        ImageView mChatCourseIcon;
        TextView mChatCourseContent;

        ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == TYPE_LOAD_MORE || viewType == TYPE_SYSTEM) {
                mChatRemind = (TextView) itemView.findViewById(R.id.chat_remind);
                mChatTime = (TextView) itemView.findViewById(R.id.chat_remind_time);
            } else if (viewType > 1000) {
                mChatUserIcon = (ImageView) itemView.findViewById(R.id.chat_left_usericon);
                mChatUserName = (TextView) itemView.findViewById(R.id.chat_username);
                mChatContent = (LinearLayout) itemView.findViewById(R.id.chat_left_content);
                mChatTime = (TextView) itemView.findViewById(R.id.chat_left_time);
            } else {
                mChatUserIcon = (ImageView) itemView.findViewById(R.id.chat_right_usericon);
                mChatContent = (LinearLayout) itemView.findViewById(R.id.chat_right_content);
                mChatSending = (ProgressBar) itemView.findViewById(R.id.chat_right_sending);
                mChatSendFail = (TextView) itemView.findViewById(R.id.chat_send_fail);
                mChatTime = (TextView) itemView.findViewById(R.id.chat_right_time);
            }
        }
    }

    public interface OnImageClickListener {
        void onImageClick(ImageView image, String url);
    }

    private OnImageClickListener mOnImageClickListener;

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.mOnImageClickListener = onImageClickListener;
    }
}
