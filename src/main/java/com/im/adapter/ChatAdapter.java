/*
 * Binds a list of chat messages to ListView rows, choosing a left or right bubble by whether the
 * sender is the logged-in account and filling an inner content view chosen by the numeric message
 * type. Binding also drives delivery: when a row for one of the user's own pending messages is
 * bound, the matching MsgManager send call is made, and a Handler polls IM's callbackSendMsgMap
 * once a second until the send resolves. The outcome is recorded in the message's id and in the
 * database table named by tableName. Sender names and icons come from an in-memory array, then the
 * DAO, then an HTTP request. A nested click listener opens detail screens, plays voice clips and
 * resends failed messages, while removeHandler and clearAnima stop pending polls and running
 * animations.
 */
package com.im.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.ExamDetailsActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.im.IM;
import com.im.bean.ChatUsersInfoBean;
import com.im.bean.GroupNoticeBean;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.im.ui.ChatGroupActivity;
import com.im.ui.GroupNoticeDetailActivity;
import com.im.ui.HomeworkDetailsActivity;
import com.im.ui.PersonnerInforActivity;
import com.im.ui.PicActivity;
import com.im.ui.ReleaseHomeworkActivity;
import com.im.utils.ConstantUtils;
import com.im.utils.FaceConversionUtil;
import com.im.utils.GlideRoundTransform;
import com.im.utils.HttpUtil;
import com.im.utils.MediaManager;
import com.im.utils.MsgManager;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.TimeUtils;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.view.AudioRecordButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter {

    /**
     * View type returned when the position is out of range, the message type has no mapping, or
     * the lookup throws; getView still builds a bubble for it but adds no inner content.
     */
    private static final int TYPE_INVALID = -1;
    /**
     * Types for other senders are 1 to 6 and 15, for the current user 7 to 12, 16 and 17, and
     * remind rows use 13 and 14; all stay below the 18 returned by getViewTypeCount.
     */
    private static final int TYPE_OTHER_TEXT = 1;
    private static final int TYPE_OTHER_AUDIO = 6;
    private static final int TYPE_MAIN_TEXT = 7;
    private static final int TYPE_MAIN_AUDIO = 12;


    /**
     * The what code for delivery polls handled by mHandler; getMessage stamps it on every poll it
     * builds.
     */
    private static final int MSG_SEND = 1001;
    private HashMap<Integer, Bitmap> cache;
    private static final int TYPE_OTHER_PIC = 2;
    private static final int TYPE_MAIN_PIC = 8;
    private static final int TYPE_OTHER_COURSE = 3;
    private static final int TYPE_MAIN_COURSE = 9;
    private static final int TYPE_OTHER_TEST = 4;
    private static final int TYPE_MAIN_TEST = 10;
    private static final int TYPE_OTHER_NOTICE = 5;
    private static final int TYPE_MAIN_NOTICE = 11;
    private static final int TYPE_OTHER_HOMEWORK = 15;
    private static final int TYPE_MAIN_HOMEWORK = 16;
    private static final int TYPE_OTHER_REMIND = 13;
    private static final int TYPE_MAIN_REMIND = 14;
    private static final int TYPE_MAIN_DRAFT = 17;

    /**
     * Backing list in display order; the add and remove methods change this list in place, so any
     * other holder of the same reference sees the edits.
     */
    private ArrayList<MsgBean> mDatas;
    /**
     * Database table holding this conversation's messages; every DAO write made by the adapter
     * passes it.
     */
    private String tableName;
    private LayoutInflater mLayoutInflater;
    /**
     * Its tags tag_first_position and tag_first_voice remember the last clicked voice row across
     * clicks.
     */
    private ListView mChatListview;
    /**
     * Owning screen; the adapter reads its input field, record button, group id, identity and
     * names, and starts activities from it.
     */
    private ChatGroupActivity mActivity;
    private IMDAO mDAO;
    /**
     * Voice-play animations started by clicks, keyed by list position, so clearAnima can stop them
     * all.
     */
    private SparseArray<AnimationDrawable> mDrawableSparseArray;
    private AppContext appContext;

    /**
     * Created with no Looper, so it runs on the thread that built the adapter and may touch views;
     * each MSG_SEND reads the send status stored under the message's id.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_SEND:

                    // The holder may have been recycled for another row since this poll was
                    // queued.
                    MsgViewHolder holder= (MsgViewHolder) msg.obj;
                    Bundle data = msg.getData();
                    int position = msg.arg1;

                    MsgBean msgBean = data.getParcelable("msgBean");

                    assert msgBean != null;
                    // The holder still shows this message only if its bound time matches, and
                    // views are changed only then while the database is updated either way.
                    // Example: a poll for message A at time 1000 is queued, the row scrolls and is
                    // rebound to B at 2000, so bound is false and B's indicators are left alone.
                    boolean bound = holder.mBoundMsgTime == msgBean.getMsgTime();
                    // Status 0 or no entry yet means still waiting, so the same poll is re-posted
                    // one second later; status 1 clears the indicators, drops the map entry and
                    // stores id 0; any other value marks the message failed.
                    Integer status = IM.getInstance().callbackSendMsgMap.get(msgBean.getMsgId());

                    if (status != null){
                        switch (status) {
                            case 0:
                                Message message = getMessage(position, holder, msgBean);
                                mHandler.sendMessageDelayed(message,1000);
                                break;
                            case 1:
                                if (bound) {
                                    holder.mChatSendFail.setVisibility(View.GONE);
                                    holder.mChatSending.setVisibility(View.GONE);
                                }
                                IM.getInstance().callbackSendMsgMap.remove(msgBean.getMsgId());
                                // Id 0 is how binding later recognizes a delivered message and
                                // hides both indicators.
                                msgBean.setMsgId(0);
                                mDAO.updateMsgByMT(msgBean, tableName);
                                break;
                            default:
                                if (bound) {
                                    sendMsgFail(position, holder, msgBean);
                                } else {
                                    // Id 1 is the failed marker, so the next bind of this message
                                    // shows the fail view; only the stored state changes here
                                    // because the holder shows another message.
                                    msgBean.setMsgId(1);
                                    mDAO.updateMsgByMT(msgBean, tableName);
                                }
                                break;
                        }

                    }else{
                        Message message = getMessage(position, holder, msgBean);
                        mHandler.sendMessageDelayed(message,1000);
                    }


                    break;
            }
        }

    };

    /**
     * Takes the message list by reference and the table name; the DAO comes from IM's room
     * database, and the activity is kept for starting screens and reading its fields.
     */
    public ChatAdapter(ChatGroupActivity activity, ArrayList<MsgBean> mDatas, String tableName, LayoutInflater layoutInflater, ListView mChatListview, HashMap<Integer, Bitmap> cache) {
        super();
        this.mDatas=mDatas;
        this.tableName = tableName;
        this.mLayoutInflater = layoutInflater;
        this.mChatListview = mChatListview;
        this.mActivity = activity;
        this.mDAO = IMDAO.getInstance(IM.getInstance().roomDB);
        this.cache = cache;
        this.appContext = (AppContext) activity.getApplicationContext();
        mDrawableSparseArray = new SparseArray<>();
    }

    @Override
    public int getViewTypeCount() {
        // One more than the highest type constant, 17, so each type gets its own recycling pool.
        return 18;
    }

    @Override
    public int getItemViewType(int position) {

        int type=TYPE_INVALID;
        try {
            // Positions past the end map to TYPE_INVALID rather than throwing.
            if (position >= mDatas.size()) {
                type = TYPE_INVALID;
            } else {
                int msgType=mDatas.get(position).getMsgType();
                int senderId = mDatas.get(position).getSenderId();
                if (senderId != IM.getInstance().userInfo.accountId) {
                    switch (msgType) {
                        case 101:
                            type = TYPE_OTHER_TEXT;
                            break;
                        case 104:
                            type = TYPE_OTHER_PIC;
                            break;
                        case 105:
                            type = TYPE_OTHER_COURSE;
                            break;
                        case 106:
                            type = TYPE_OTHER_TEST;
                            break;
                        case 107:
                            type = TYPE_OTHER_NOTICE;
                            break;
                        case 102:
                            type = TYPE_OTHER_AUDIO;
                            break;
                        case 108:
                            type = TYPE_OTHER_HOMEWORK;
                            break;
                        case 109:
                            type = TYPE_OTHER_REMIND;
                            break;
                    }
                } else {
                    switch (msgType) {
                        case 101:
                            type = TYPE_MAIN_TEXT;
                            break;
                        case 104:
                            type = TYPE_MAIN_PIC;
                            break;
                        case 105:
                            type = TYPE_MAIN_COURSE;
                            break;
                        case 106:
                            type = TYPE_MAIN_TEST;
                            break;
                        case 107:
                            type = TYPE_MAIN_NOTICE;
                            break;
                        case 102:
                            type = TYPE_MAIN_AUDIO;
                            break;
                        case 108:
                            type = TYPE_MAIN_HOMEWORK;
                            break;
                        case 109:
                            type = TYPE_MAIN_REMIND;
                            break;
                        case 200:
                            type = TYPE_MAIN_DRAFT;
                            break;
                    }
                }
            }
        } catch (Exception e) {
            type = TYPE_INVALID;
        }
        return type;
    }
    
    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, and hasStableIds is not overridden, so ListView tracks rows by
        // position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);
        MsgViewHolder holder;
        // A recycled view always comes from the same view type, so its holder already has the
        // right child views.
        if (convertView == null) {
            holder = new MsgViewHolder();
            View inflate = null;
            // Code 109 rows get the remind layout whatever the sender, so they have no icon,
            // content area or send indicators.
            if (mDatas.get(position).getMsgType() == 109) {
                convertView=mLayoutInflater.inflate(R.layout.item_chat_remind, parent, false);
                holder.mChatRemind = (TextView) convertView.findViewById(R.id.chat_remind);
                holder.mChatTime = (TextView) convertView.findViewById(R.id.chat_remind_time);
            } else if (mDatas.get(position).getSenderId() != IM.getInstance().userInfo.accountId) {
                //他人聊天信息
                convertView = mLayoutInflater.inflate(R.layout.item_chat_left, parent, false);
                holder.mChatUserIcon = (ImageView) convertView.findViewById(R.id.chat_left_usericon);
                holder.mChatUserName = (TextView) convertView.findViewById(R.id.chat_username);
                holder.mChatContent = (LinearLayout) convertView.findViewById(R.id.chat_left_content);
                holder.mChatTime = (TextView) convertView.findViewById(R.id.chat_left_time);
            } else {
                //自己聊天信息
                convertView = mLayoutInflater.inflate(R.layout.item_chat_right, parent, false);
                holder.mChatUserIcon = (ImageView) convertView.findViewById(R.id.chat_right_usericon);
                holder.mChatContent = (LinearLayout) convertView.findViewById(R.id.chat_right_content);
                //发送状态
                holder.mChatSending = (ProgressBar) convertView.findViewById(R.id.chat_right_sending);
                holder.mChatSendFail = (TextView) convertView.findViewById(R.id.chat_send_fail);
                holder.mChatTime = (TextView) convertView.findViewById(R.id.chat_right_time);
            }
            // Homework rows reuse the plain text bubble, and course and test rows share one card
            // layout.
            switch (viewType) {
                case TYPE_MAIN_TEXT:
                case TYPE_OTHER_TEXT:
                case TYPE_OTHER_HOMEWORK:
                case TYPE_MAIN_HOMEWORK:
                    inflate = mLayoutInflater.inflate(R.layout.item_chat_text, parent, false);
                    holder.mChatText = inflate.findViewById(R.id.chat_text);
                    break;
                case TYPE_MAIN_PIC:
                case TYPE_OTHER_PIC:
                    inflate = mLayoutInflater.inflate(R.layout.item_chat_photo, parent, false);
                    holder.mChatPic = inflate.findViewById(R.id.chat_photo);
                    break;
                case TYPE_MAIN_COURSE:
                case TYPE_OTHER_COURSE:
                case TYPE_MAIN_TEST:
                case TYPE_OTHER_TEST:
                    inflate = mLayoutInflater.inflate(R.layout.item_chat_course, parent, false);
                    holder.mChatCourseIcon = inflate.findViewById(R.id.chat_course_icon);
                    holder.mChatCourseContent = inflate.findViewById(R.id.chat_course_content);
                    break;
                case TYPE_MAIN_NOTICE:
                case TYPE_OTHER_NOTICE:
                    inflate = mLayoutInflater.inflate(R.layout.item_chat_notice, parent, false);
                    holder.mChatNoticeTitle = inflate.findViewById(R.id.chat_notice_title);
                    holder.mChatNoticeContent = inflate.findViewById(R.id.chat_notice_content);
                    break;
                case TYPE_OTHER_AUDIO:
                    inflate = mLayoutInflater.inflate(R.layout.item_chat_left_audio, parent, false);
                    holder.mChatAudioText = inflate.findViewById(R.id.chat_audio_left_text);
                    holder.mChatAudioAnim = inflate.findViewById(R.id.chat_left_voiceAnim);
                    break;
                case TYPE_MAIN_AUDIO:
                    inflate = mLayoutInflater.inflate(R.layout.item_chat_right_audio, parent, false);
                    holder.mChatAudioText = inflate.findViewById(R.id.chat_audio_right_text);
                    holder.mChatAudioAnim = inflate.findViewById(R.id.chat_right_voiceAnim);
                    break;
            }

            // Remind rows have no content container to add to, and draft and unmatched types
            // inflate nothing.
            if (viewType != TYPE_OTHER_REMIND && viewType != TYPE_MAIN_REMIND && viewType != TYPE_MAIN_DRAFT && inflate != null) {
                holder.mChatContent.addView(inflate);
            }
            convertView.setTag(holder);
        } else {
            holder = (MsgViewHolder) convertView.getTag();
        }

        // Binding reads the current list entry even for recycled views, so the same holder shows
        // whatever message now sits at this position.
        MsgBean msgBean = mDatas.get(position);
        if (msgBean != null) {
            // Records which message this holder now shows, so delayed send polls can detect a
            // recycled row.
            holder.mBoundMsgTime = msgBean.getMsgTime();
            int msgType = msgBean.getMsgType();
            // Base binding runs first for every type: time header, sender lookup, icon and name.
            holderBaseMsg(position, holder, msgBean);
            switch (msgType) {
                case 101:
                    holderTextMsg(holder, msgBean);
                    break;
                case 104:
                    holderPicMsg(holder, msgBean);
                    break;
                case 105:
                    holderCourseMsg(holder, msgBean);
                    break;
                case 106:
                    holderTestMsg(holder, msgBean);
                    break;
                case 107:
                    holderNoticeMsg(holder, msgBean);
                    break;
                case 102:
                    //解析音频消息
                    holderAudioMsg(holder, msgBean);
                    break;
                case 108:
                    holderHomeworkMsg(holder, msgBean);
                    break;
                case 109:
                    holder.mChatRemind.setText(msgBean.getContent());
                    break;
                case 200:
                    // A draft row is not shown as a message: its text goes into the input box and
                    // a row is removed.
                    holderDraftMsg(msgBean);
                    break;
            }

            // Remind and draft rows take no click listeners and no send state.
            if (msgType != 109&&msgType!=200) {
                //消息点击监听
                MyOnClick myOnClick = new MyOnClick(position, holder, msgBean);
                //发送文字消息时不需要点击空白监听
                if (msgType != 101)
                    holder.mChatContent.setOnClickListener(myOnClick);
                holder.mChatUserIcon.setOnClickListener(myOnClick);

                // Send state comes from the message id: 0 delivered, 1 failed, any other value
                // pending. While mChatJNI.status is not 1, any message not yet delivered is marked
                // failed at once.
                if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId) {
                    if (IM.getInstance().mChatJNI.status != 1 && msgBean.getMsgId() != 0) {
                        sendMsgFail(position, holder, msgBean);
                    } else if (msgBean.getMsgId() == 0) {
                        holder.mChatSending.setVisibility(View.GONE);
                        holder.mChatSendFail.setVisibility(View.GONE);
                    } else if (msgBean.getMsgId() == 1) {
                        //发送失败，点击监听
                        holder.mChatSending.setVisibility(View.GONE);
                        holder.mChatSendFail.setVisibility(View.VISIBLE);
                        holder.mChatSendFail.setOnClickListener(new MyOnClick(position, holder, msgBean));
                    } else {
                        // Pending with status 1: the type-specific binder above has already issued
                        // the send, so show the spinner and start an immediate poll that then
                        // repeats every second.
                        holder.mChatSending.setVisibility(View.VISIBLE);
                        Message message = getMessage(position, holder, msgBean);
                        mHandler.sendMessage(message);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Shows the fail marker with a resend listener and stores id 1 so the failure persists in the
     * table.
     */
    private void sendMsgFail(int position, MsgViewHolder holder, MsgBean msgBean) {
        holder.mChatSendFail.setVisibility(View.VISIBLE);
        holder.mChatSending.setVisibility(View.GONE);
        holder.mChatSendFail.setOnClickListener(new MyOnClick(position, holder, msgBean));

        msgBean.setMsgId(1);
        mDAO.updateMsgByMT(msgBean,tableName);
    }

    /**
     * Restores the draft content into the activity's input field, then deletes the last list entry
     * from both list and table, which triggers another refresh.
     */
    private void holderDraftMsg(MsgBean msgBean) {
        mActivity.mFaceRelativeLayout.et_sendmessage.setText(msgBean.getContent());
        removeMsg(mDatas.size() - 1, msgBean);

    }

    private void holderHomeworkMsg(MsgViewHolder holder, MsgBean msgBean) {
        // The tag "[作业]" is four characters, so span 0 to 4 colors exactly the tag and not the
        // following newline.
        SpannableString homeworkStr = new SpannableString("[作业]\n" + msgBean.getContent());
        homeworkStr.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.blueblock)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mChatText.setText(homeworkStr);
        // Only the user's own pending homework is sent from here, and not when getTimeHomework()
        // returns 1.
        if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId) {
            if (IM.getInstance().mChatJNI.status == 1
                    && msgBean.getMsgId() != 0
                    && msgBean.getMsgId() != 1) {
                if (msgBean.getTimeHomework() != 1) {
                    MsgManager.getInstace().sendHomeworkMsg(msgBean);
                }
            }
        }
    }

    /**
     * Shares the course card; tT of 1 selects the exercise tag and color, any other value the exam
     * tag, both four characters so the span covers the tag alone.
     */
    private void holderTestMsg(MsgViewHolder holder, MsgBean msgBean) {
        String path = msgBean.getCourseIcon();
        Glide.with(mActivity).load(path)
                .error(R.drawable.img_default_load_course)
                .placeholder(R.drawable.img_default_load_course)
                .transform(new GlideRoundTransform(appContext, 5, msgBean.getCourseIcon()))
                .into(holder.mChatCourseIcon);

        SpannableString testStr;
        SpannableString tag;
        if (msgBean.tT == 1) {
            tag = new SpannableString("[练习]");
            testStr = new SpannableString(tag + "\n" + msgBean.getContent());
            testStr.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.exercise_tag)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            tag = new SpannableString("[考试]");
            testStr = new SpannableString(tag + "\n" + msgBean.getContent());
            testStr.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.exam_tag)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.mChatCourseContent.setText(testStr);
        // Same send rule as the other types: own message, status 1, id neither 0 nor 1.
        if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId) {
            if (IM.getInstance().mChatJNI.status == 1
                    && msgBean.getMsgId() != 0
                    && msgBean.getMsgId() != 1) {
                MsgManager.getInstace().sendTestMsg(msgBean);
            }
        }
    }



    /**
     * Notices make no send call here; span 0 to 4 covers the bracketed tag, leaving the space and
     * title uncolored.
     */
    private void holderNoticeMsg(MsgViewHolder holder, MsgBean msgBean) {
        String noticeTitle = "[公告] " + msgBean.getNoticeTitle();
        SpannableString spannableString = new SpannableString(noticeTitle);
        spannableString.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.noticeblock)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.mChatNoticeTitle.setText(spannableString);
        holder.mChatNoticeContent.setText(msgBean.getContent());

    }

    /**
     * 解析课程消息
     * @param holder
     * @param msgBean
     */
    private void holderCourseMsg(MsgViewHolder holder, MsgBean msgBean) {
        // Any exception during image or text setup is printed and ignored so the send check below
        // still runs.
        try {
            String path = msgBean.getCourseIcon();
            Glide.with(mActivity).load(path)
                    .error(R.drawable.img_default_load_course)
                    .placeholder(R.drawable.img_default_load_course)
                    .transform(new GlideRoundTransform(appContext, 5, msgBean.getCourseIcon()))
                    .into(holder.mChatCourseIcon);
            SpannableString tag = new SpannableString("[课程]");
            SpannableString courseStr = new SpannableString(tag + "\n" + msgBean.getContent());
            // The span runs to 5, covering the four-character tag plus the newline.
            courseStr.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.orangeblock)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mChatCourseContent.setText(courseStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId) {
            if (IM.getInstance().mChatJNI.status == 1
                    && msgBean.getMsgId() != 0
                    && msgBean.getMsgId() != 1) {
                MsgManager.getInstace().sendCourseMsg(msgBean);
            }
        }
    }

    /**
     * 解析音频消息
     * @param holder
     * @param msgBean
     */
    private void holderAudioMsg(MsgViewHolder holder, MsgBean msgBean) {
        // Length in seconds is read from a string and converted to minutes to size the bubble.
        float audioLength = Float.parseFloat(msgBean.getAudioLength());
        double len = audioLength / 60.0;
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Clips under 0.1 minute (6 seconds) get a fixed 10-pixel gap; longer ones get len times
        // 360 pixels, on the right for own messages and the left for others. Example: 30 seconds
        // gives 0.5 × 360 = 180 pixels, while 5 seconds gives about 0.083, so 10.
        if (len < 0.1) {
            if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId) {
                p.setMargins(0, 0, 10, 0);
            } else {
                p.setMargins(10, 0, 0, 0);
            }
        } else {
            //按时长设置边距
            double len1 = len * (120 * 3);
            if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId) {
                p.setMargins(0, 0, (int) len1, 0);
            } else {
                p.setMargins((int) len1, 0, 0, 0);
            }
        }
        holder.mChatAudioText.setLayoutParams(p);
        // The label truncates to whole seconds: 12.7 becomes 12''.
        String audioText = (int) audioLength + "''";
        holder.mChatAudioText.setText(audioText);
        if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId) {
            if (IM.getInstance().mChatJNI.status == 1
                    && msgBean.getMsgId() != 0
                    && msgBean.getMsgId() != 1) {
                MsgManager.getInstace().sendAudioMsg(msgBean, mDAO, tableName, mActivity);
            }
        }
        // The local copy is named after the URL's last path segment, slash included, so content
        // ending in "/clip.amr" maps to the external storage root plus
        // "/netschool/audio/clip.amr".
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/netschool/audio" + msgBean.getContent().substring(msgBean.getContent().lastIndexOf("/"));
        File file = new File(fileName);
        // A missing file is fetched on the thread pool so binding does not wait for the download.
        if (!file.exists()) {
            //本地没有该文件，执行下载
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HttpUtil.downloadFromServer(msgBean.getContent(), 2);
                }
            });
        }
    }

    /**
     * 解析图片消息
     * @param holder
     * @param msgBean
     */
    private void holderPicMsg(MsgViewHolder holder, MsgBean msgBean) {
        // When the message carries a course icon value it is loaded instead of the content URL;
        // the click handler later passes both to PicActivity as url and file.
        try {
            if (msgBean.getCourseIcon() == null || msgBean.getCourseIcon().equals("")) {
                Glide.with(mActivity).load(msgBean.getContent())
                        .error(R.drawable.default_load_school_ico)
                        .placeholder(R.drawable.default_load_school_ico)
                        .transform(new GlideRoundTransform(appContext, 5,msgBean.getContent()))
                        .into(holder.mChatPic);
            } else {
                Glide.with(mActivity).load(msgBean.getCourseIcon())
                        .error(R.drawable.default_load_school_ico)
                        .placeholder(R.drawable.default_load_school_ico)
                        .transform(new GlideRoundTransform(appContext, 5,msgBean.getCourseIcon()))
                        .into(holder.mChatPic);
            }
            //发送
            if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId) {
                if (IM.getInstance().mChatJNI.status == 1
                        && msgBean.getMsgId() != 0
                        && msgBean.getMsgId() != 1) {
                    MsgManager.getInstace().sendPicMsg(msgBean,mDAO,tableName,mActivity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析文本消息
     * @param holder
     * @param msgBean
     */
    private void holderTextMsg(MsgViewHolder holder, MsgBean msgBean) {
        // Content is converted to a SpannableString by FaceConversionUtil before display.
        SpannableString spannableString = FaceConversionUtil.getInstance().getExpressionString(mActivity, msgBean.getContent());
        holder.mChatText.setText(spannableString);
        //发送
        if (msgBean.getSenderId() == IM.getInstance().userInfo.accountId) {
            if (IM.getInstance().mChatJNI.status == 1
                    && msgBean.getMsgId() != 0
                    && msgBean.getMsgId() != 1) {
                MsgManager.getInstace().sendTextMsg(msgBean);
            }
        }
    }

    /**
     * Shows the time header on the first row and whenever a message is at least one minute after
     * the previous row. Example: previous 10:00:00 and current 10:00:59 are 59,000 ms apart, so it
     * is hidden; at 10:01:00 the gap is 60,000 and it shows. The label text is set either way.
     */
    private void showTime(int position, MsgViewHolder holder, MsgBean msgBean) {

        long befortime;
        if (mDatas.size() == 0 || position == 0) {
            befortime = msgBean.getMsgTime();
        } else {
            befortime = mDatas.get(position - 1).getMsgTime();
        }
        long currentime = msgBean.getMsgTime();
        if (mDatas.size() == 0 || position == 0) {
            holder.mChatTime.setVisibility(View.VISIBLE);
        } else {
            if ((currentime - befortime) >= 60 * 1000) {
                //显示系统时间
                holder.mChatTime.setVisibility(View.VISIBLE);
            } else {
                //不显示系统时间
                holder.mChatTime.setVisibility(View.GONE);
            }
        }

        // Checks run from narrowest to widest range, so a message from today never falls through
        // to the week or year formats.
        if (TimeUtils.isToday(currentime)) {
            chatFormatTime(holder, currentime, "HH:mm");
        } else if (TimeUtils.isYesterday(currentime)) {
            chatFormatYesterday(holder, currentime);
        } else if (TimeUtils.isWeek(currentime)) {
            chatFormatTime(holder, currentime, "E HH:mm");
        } else if (TimeUtils.isYear(currentime)) {
            chatFormatTime(holder, currentime, "MM月dd日 HH:mm");
        } else {
            chatFormatTime(holder, currentime, "yyyy年MM月dd日 HH:mm");
        }
    }

    /**
     * Yesterday's messages show a fixed prefix followed by hour and minute only.
     */
    private void chatFormatYesterday(MsgViewHolder holder, long currentime) {
        Date date = new Date(currentime);
        SimpleDateFormat format1 = new SimpleDateFormat("HH:mm");
        String format = format1.format(date);
        holder.mChatTime.setText("昨天  " + format);

    }

    /**
     * Formats with the given pattern in the default locale, so "E" renders the locale's short
     * weekday name.
     */
    private void chatFormatTime(MsgViewHolder holder, long currentime, String s) {
        Date date = new Date(currentime);
        SimpleDateFormat format1 = new SimpleDateFormat(s);
        String format = format1.format(date);
        holder.mChatTime.setText(format);
    }

    /**
     * 解析基本消息
     * @param position
     * @param holder
     * @param msgBean
     */
    private void holderBaseMsg(int position, MsgViewHolder holder, MsgBean msgBean) {
        // Draft rows hide the time and icon and skip the sender lookup.
        if (msgBean.getMsgType() == 200) {
            holder.mChatTime.setVisibility(View.GONE);
            holder.mChatUserIcon.setVisibility(View.GONE);
        } else {
            showTime(position, holder, msgBean);
            //显示名字和头像(从IM服务器获取或从本地数据读取)
            final int senderId = msgBean.getSenderId();
            // Sender info is looked up in three tiers: IM's in-memory array, then the DAO (a hit
            // is promoted to memory), then an HTTP fetch.
            ChatUsersInfoBean usersInfoBean = IM.getInstance().mChatUsersInfoArray.get(senderId);
            if (usersInfoBean == null) {
                usersInfoBean = mDAO.queryUserInfo(senderId);
                if (usersInfoBean == null) {
                    // The fetch fills the message fields on the main thread, caches the result in
                    // memory and database, and calls notifyDataSetChanged so the row rebinds with
                    // the new icon and name; until then each bind of this sender finds nothing
                    // cached.
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            return HttpHelper.doCookieGet(IM.getInstance().getAppContext(), UrlHelper.getCurrentUser("", "" + senderId));
                        }

                        @Override
                        protected void onPostExecute(String json) {
                            super.onPostExecute(json);
                            // An empty response leaves nothing cached, so a later bind tries
                            // again.
                            if (!TextUtils.isEmpty(json)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    ChatUsersInfoBean bean;
                                    bean = new ChatUsersInfoBean();
                                    bean.userName = jsonObject.optString("screenName");
                                    bean.userIcon = jsonObject.optString("photoUrl");
                                    msgBean.setSenderIcon(bean.userIcon);
                                    msgBean.setSenderName(bean.userName);
                                    IM.getInstance().mChatUsersInfoArray.put(senderId, bean);
                                    mDAO.addChatUserInfo(bean);
                                    notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.execute();

                } else {
                    msgBean.setSenderIcon(usersInfoBean.userIcon);
                    msgBean.setSenderName(usersInfoBean.userName);
                    IM.getInstance().mChatUsersInfoArray.put(senderId, usersInfoBean);
                }
            } else {
                msgBean.setSenderIcon(usersInfoBean.userIcon);
                msgBean.setSenderName(usersInfoBean.userName);
            }
            // Backslashes in stored icon paths become forward slashes before loading; an exception
            // here, such as from a null icon, is printed and ignored.
            try {
                Glide.with(mActivity).load(msgBean.getSenderIcon().replace("\\", "/"))
                        .error(R.drawable.chat_usericon)
                        .placeholder(R.drawable.chat_usericon)
                        .transform(new GlideRoundTransform(appContext, 5, msgBean.getSenderIcon().replace("\\", "/")))
                        .into(holder.mChatUserIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only other people's bubbles have a name view; the right layout leaves mChatUserName
            // null, so this guard is required.
            if (senderId != IM.getInstance().userInfo.accountId && msgBean.getMsgType() != 109) {
                holder.mChatUserName.setText(msgBean.getSenderName());
            }
        }
    }

    @NonNull
    private Message getMessage(int posotion, MsgViewHolder holder, MsgBean msgBean) {
        Message message = Message.obtain();
        message.what=MSG_SEND;
        message.obj=holder;
        message.arg1=posotion;
        Bundle bundle=new Bundle();
        bundle.putParcelable("msgBean",msgBean);
        message.setData(bundle);
        return message;
    }

    /**
     * Drops every queued poll and callback; without it, polls keep re-posting themselves every
     * second for messages still pending.
     */
    public void removeHandler(){
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Appends a message for display only, without writing it to the table, unless it duplicates
     * the last row.
     */
    public void notifyDataMsg(MsgBean msgBean) {
        if(checkRepeatMsg(msgBean))return;
        mDatas.add(msgBean);
        notifyDataSetChanged();
    }

    /**
     * Appends and also stores the message in the table; a duplicate of the last row is ignored
     * entirely.
     */
    public void addMsg(MsgBean msgBean) {
        if(checkRepeatMsg(msgBean))return;
        mDatas.add(msgBean);
        mDAO.addMsg(msgBean,tableName);
        notifyDataSetChanged();
    }

    /**
     * 判断是否为重复消息
     * @param msgBean
     * @return
     */
    private boolean checkRepeatMsg(MsgBean msgBean) {
        // Only voice messages are compared, and only against the last row: same sender, equal
        // length string, and a time difference below 500 ms. Example: clips at 10,000 and 10,300
        // with equal length are duplicates, while a text message never is.
        if (!mDatas.isEmpty()) {
            MsgBean msg = mDatas.get(mDatas.size() - 1);
            if (msgBean.getSenderId() == msg.getSenderId()
                    && msgBean.getMsgTime() - msg.getMsgTime() < 500
                    && msg.getMsgType() == 102
                    && msgBean.getMsgType() == 102
                    && msgBean.getAudioLength().equals(msg.getAudioLength())) {
                // A duplicate is logged with both sender ids and then rejected by the caller.
                Log.d("tag", "重复消息" + msgBean.getSenderId() + ";" + msg.getSenderId());
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the whole batch to list and table with no duplicate check and one refresh.
     */
    public void addMsgList(ArrayList<MsgBean> msgBeens) {
        mDatas.addAll(msgBeens);
        mDAO.addMsgList(msgBeens,tableName);
        notifyDataSetChanged();
    }

    /**
     * Removes by position from the list but by message time from the table, so the table row is
     * matched on msgTime.
     */
    private void removeMsg(int position, MsgBean msg) {
        mDatas.remove(position);
        mDAO.deleteMsg(msg.getMsgTime(),tableName);
        notifyDataSetChanged();
    }

    /**
     * 更新用利其头像，用户名
     * @param id 0 用来更新所有，非0 更新指定用户的其头像和用户名
     */
    public void notifyUserIcon(int id) {
        // With id 0, every message whose sender is in the memory array is refreshed and others are
        // left as they are; with a non-zero id only that sender's messages change, reading the
        // array entry for each match.
        for (MsgBean msgbean : mDatas) {
            if(id==0){
                ChatUsersInfoBean usersInfoBean = IM.getInstance().mChatUsersInfoArray.get(msgbean.getSenderId());
                if(usersInfoBean!=null){
                    msgbean.setSenderName(usersInfoBean.userName);
                    msgbean.setSenderIcon(usersInfoBean.userIcon);
                }
            }else {
                if(msgbean.getSenderId() == id){
                    ChatUsersInfoBean usersInfoBean = IM.getInstance().mChatUsersInfoArray.get(id);
                    msgbean.setSenderName(usersInfoBean.userName);
                    msgbean.setSenderIcon(usersInfoBean.userIcon);
                }

            }
        }
        notifyDataSetChanged();
    }

    /**
     * Stops each recorded animation, then empties the record.
     */
    public void clearAnima() {
        int size = mDrawableSparseArray.size();
        for (int i = 0; i < size; i++) {
            int key = mDrawableSparseArray.keyAt(i);
            AnimationDrawable drawable = mDrawableSparseArray.get(key);
            drawable.stop();
        }
        mDrawableSparseArray.clear();
    }

    /**
     * Returns the local file path when the clip is already saved; otherwise calls
     * HttpUtil.downloadFromServer on the calling thread and returns the URL unchanged.
     */
    private String getAudioPath(String audioUrl) {
        //判断本地是否有改文件名，有则直接播放，没有则去下载
        File file =new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/netschool/audio"+audioUrl.substring(audioUrl.lastIndexOf("/"))) ;
        if(file.exists()){
            return file.getAbsolutePath();
        }else {
            HttpUtil.downloadFromServer(audioUrl, 2);
            return audioUrl;
        }

    }

    /**
     * Caches one row's child views; fields a layout lacks stay null, such as mChatRemind outside
     * remind rows and the send indicators outside the right bubble.
     */
    private static class MsgViewHolder {
        TextView mChatSendFail;
        TextView mChatTime;
        TextView mChatRemind;
        TextView mChatUserName;
        TextView mChatText;
        ImageView mChatAudioAnim;
        ImageView mChatUserIcon;
        ImageView mChatPic;
        ImageView mChatCourseIcon;
        TextView mChatCourseContent;
        TextView mChatNoticeTitle;
        TextView mChatNoticeContent;
        TextView mChatAudioText;
        ProgressBar mChatSending;
        LinearLayout mChatContent;
        /**
         * Time of the message last bound to this holder, compared by the send poll.
         */
        long mBoundMsgTime;
    }

    /**
     * One listener per bind, capturing position, holder and message as they were at that bind; it
     * serves the content area, the avatar and the fail marker, told apart by view id.
     */
    private class MyOnClick implements View.OnClickListener {
        private int position;
        private MsgViewHolder holder;
        private MsgBean msgBean;
        /**
         * Animation started by the last voice click through this listener.
         */
        private AnimationDrawable animation;

        MyOnClick(int position, MsgViewHolder holder, MsgBean msgBean) {
            this.position = position;
            this.holder = holder;
            this.msgBean = msgBean;
        }

        /**
         * 点击事件:消息内容(图片,课程,考试,公告,录音,作业),头像,重新发送
         * @param v
         */
        @Override
        public void onClick(View v) {
            // Every click, even playing an already saved clip, is refused without a network
            // connection.
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(mActivity, "网络连接失败，请检查网络状况", Toast.LENGTH_SHORT);
                return;
            }
            int msgType = msgBean.getMsgType();
            switch (v.getId()) {
                case R.id.chat_left_content:
                case R.id.chat_right_content:
                    switch (msgType) {
                        // Codes 115, 116, 117, 118, 113 and 119 each share a branch with one of
                        // the bound types, though getItemViewType gives them no view type.
                        case 104:
                        case 115:
                            mActivity.startActivity(new Intent(mActivity, PicActivity.class)
                                    .putExtra("url", msgBean.getContent())
                                    .putExtra("file", msgBean.getCourseIcon()));
                            break;
                        case 105:
                        case 116:
                            mActivity.startActivity(new Intent(mActivity, CourseDetailActivity.class)
                                    .putExtra("course_id", msgBean.getCourseId()));
                            break;
                        case 106:
                        case 117:
                            Intent intent = new Intent(mActivity, ExamDetailsActivity.class);
                            intent.putExtra("paperId", msgBean.getTestId());//考试id
                            intent.putExtra(ConstantUtils.examPaperType, msgBean.tT);//考试类型
                            // The exam screen opens only when a test id is present.
                            if (!TextUtils.isEmpty(msgBean.getTestId()))
                                mActivity.startActivity(intent);
                            break;
                        case 107:
                        case 118:
                            // The notice is not opened directly: the group's whole notice list is
                            // fetched (page 0, size Integer.MAX_VALUE) to confirm the notice still
                            // exists.
                            new AsyncTask<Void,Void,String>(){
                                @Override
                                protected String doInBackground(Void... params) {
                                    return HttpHelper.doCookieGet(
                                            mActivity,
                                            UrlHelper.getGroupNoticeListUrl(
                                                    mActivity.gId,
                                                    0, Integer.MAX_VALUE));
                                }

                                @Override
                                protected void onPostExecute(String result) {
                                    if(!TextUtils.isEmpty(result)){
                                        parseSearchData(result);
                                    }
                                }
                            }.execute();

                            break;
                        case 102:
                        case 113:
                            audioOnClick(position, holder, msgBean);
                            break;
                        case 108:
                        case 119:
                            // Identity 3 opens the homework details screen and any other identity
                            // the release screen with the group name; both parse the test id field
                            // as the homework id, so a non-numeric value makes Integer.parseInt
                            // throw.
                            if (mActivity.mIdentity == 3) {
                                mActivity.startActivity(new Intent(mActivity, HomeworkDetailsActivity.class)
                                        .putExtra("workId", Integer.parseInt(msgBean.getTestId()))
                                        .putExtra("accountId", IM.getInstance().userInfo.accountId)
                                        .putExtra("gId", mActivity.gId)
                                        .putExtra("recvType", mActivity.recvType)
                                        .putExtra("groupMemberName", mActivity.groupMemberName)
                                );
                            } else {
                                mActivity.startActivity(new Intent(mActivity, ReleaseHomeworkActivity.class)
                                        .putExtra("workId", Integer.parseInt(msgBean.getTestId()))
                                        .putExtra("gId", mActivity.gId)
                                        .putExtra("recvType", mActivity.recvType)
                                        .putExtra("groupMemberName", mActivity.groupMemberName)
                                        .putExtra("groupName", mActivity.name)
                                );
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.chat_left_usericon:
                case R.id.chat_right_usericon:
                    // Profiles open only for recvType 0 messages from someone else; the result
                    // returns to the activity under ConstantUtils.REQUEST.
                    if (msgBean.getRecvType() == 0) {
                        if (msgBean.getSenderId() != IM.getInstance().userInfo.accountId)
                            mActivity.startActivityForResult(new Intent(mActivity, PersonnerInforActivity.class)
                                    .putExtra("groupId", msgBean.getRecvId())
                                    .putExtra("accountId", msgBean.getSenderId())
                                    , ConstantUtils.REQUEST);
                    }
                    break;
                case R.id.chat_send_fail:
                    // Resend removes the failed row from list and table, gives it a new id from
                    // its time cast to int, and appends it again at the end. Binding treats that
                    // id as pending unless it equals 0 or 1, so the refresh from addMsg makes the
                    // type binder issue the actual send.
                    removeMsg(position, msgBean);
                    msgBean.setMsgId((int) msgBean.getMsgTime());
                    addMsg(msgBean);
                    // The indicators flip on this holder at once, and the one-second poll updates
                    // views only if the holder still shows this message's time.
                    holder.mChatSendFail.setVisibility(View.GONE);
                    holder.mChatSending.setVisibility(View.VISIBLE);

                    Message message = getMessage(position, holder, msgBean);
                    mHandler.sendMessageDelayed(message, 1000);
                    break;
            }
        }

        /**
         * 确认公告是否被删除
         * @param result
         */
        private void parseSearchData(String result) {
            // Opens the notice detail for each entry whose id equals the message's notice id; when
            // the response parsed to a list and nothing matched, a toast reports the notice
            // deleted.
            GroupNoticeBean groupNoticeBean = new Gson().fromJson(result, GroupNoticeBean.class);
            int count = 0;
            if (groupNoticeBean != null && groupNoticeBean.list != null) {
                ArrayList<GroupNoticeBean.List.NoticeIterm> list = groupNoticeBean.list.list;
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        GroupNoticeBean.List.NoticeIterm noticeIterm = list.get(i);
                        if(noticeIterm!=null&&!TextUtils.isEmpty(noticeIterm.id)
                                &&noticeIterm.id.equals(msgBean.getNoticeId())){
                            count++;
                            mActivity.startActivity(new Intent(mActivity, GroupNoticeDetailActivity.class)
                                    .putExtra("id", msgBean.getNoticeId())
                                    .putExtra("title", msgBean.getNoticeTitle())
                                    .putExtra("publisherName", msgBean.getSenderName())
                                    .putExtra("time", "" + msgBean.getMsgTime())
                                    .putExtra("content", msgBean.getContent())
                                    .putExtra("gId", msgBean.getRecvId())
                            );
                        }
                    }
                }
                if(count==0){
                    ToastUtils.makeText(mActivity,"该公告已被删除",Toast.LENGTH_SHORT);
                }
            }
        }

        /**
         * 录音点击事件,先判断文件是否存在
         * @param position
         * @param holder
         * @param msgBean
         */
        private void audioOnClick(final int position, final MsgViewHolder holder, final MsgBean msgBean) {
            // Plays only a clip already saved locally; a missing file gets a toast and no download
            // here, since binding already queued one.
            String audioPath = null;
            if (TextUtils.isEmpty(msgBean.getContent())) {
                ToastUtils.makeText(mActivity,"音频获取失败，请重新尝试",Toast.LENGTH_SHORT);
                return;
            }
            String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/netschool/audio" + msgBean.getContent().substring(msgBean.getContent().lastIndexOf("/"));
            File file = new File(fileName);
            if (!file.exists()) {
                ToastUtils.makeText(mActivity,"音频获取失败，请重新尝试",Toast.LENGTH_SHORT);
            } else {
                audioPath = getAudioPath(msgBean.getContent());
                holder.mChatAudioAnim.setBackgroundResource(R.drawable.anim_play_audio);
                animation = (AnimationDrawable) holder.mChatAudioAnim.getBackground();
                animation.start();
                // Keyed by position, so a second click on the same row replaces the earlier entry
                // without stopping it.
                mDrawableSparseArray.put(position, animation);
                // Three cases: nothing playing starts this clip; another row playing resets that
                // row's icon, pauses it and plays this clip from its URL; this same row playing
                // pauses and acts as a stop toggle.
                if (!MediaManager.getInstance().isPlaying()) {
                    MediaManager.getInstance().playSound(audioPath, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            holder.mChatAudioAnim.setBackgroundResource(R.drawable.chat_audio);
                        }
                    });
                } else {
                    // The ListView tags hold the last clicked position and its animation view,
                    // shared across all rows and rewritten after every click below.
                    int position1 = (int) mChatListview.getTag(R.id.tag_first_position);
                    if (position1 != position) {
                        ImageView voice1 = (ImageView) mChatListview.getTag(R.id.tag_first_voice);
                        voice1.setBackgroundResource(R.drawable.chat_audio);
                        MediaManager.getInstance().pause();
                        MediaManager.getInstance().playSound(msgBean.getContent(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                holder.mChatAudioAnim.setBackgroundResource(R.drawable.chat_audio);
                            }
                        });
                    } else {
                        MediaManager.getInstance().pause();
                        holder.mChatAudioAnim.setBackgroundResource(R.drawable.chat_audio);
                    }
                }
                // Record this row as last played so the next click can compare positions.
                mChatListview.setTag(R.id.tag_first_position, position);
                mChatListview.setTag(R.id.tag_first_voice, holder.mChatAudioAnim);
                //录音弹窗出现时暂停正在播放的语音
                mActivity.mFaceRelativeLayout.chatAudio.setShowDialogListener(new AudioRecordButton.ShowDialogListener() {
                    @Override
                    public void showDialog() {
                        if (MediaManager.getInstance().isPlaying()) {
                            MediaManager.getInstance().pause();
                            holder.mChatAudioAnim.setBackgroundResource(R.drawable.chat_audio);
                        }
                    }
                });
            }
        }
    }
}
