package com.veldelin.simpleness.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.jni.chatnetio;
import com.veldelin.simpleness.activity.GroupFragmentActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.NotificationCenterActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.CommunicateRecyclerViewAdapter;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.communication.CommunicationListEntity;
import com.veldelin.simpleness.communication.CommunicationMessage;
import com.veldelin.simpleness.communication.NoticeEntity;
import com.veldelin.simpleness.communication.PrivateLetterActivity;
import com.veldelin.simpleness.communication.RefactoringDataUtils;
import com.veldelin.simpleness.communication.SystemMessageActivity;
import com.veldelin.simpleness.customerservice.CustomServiceActivity;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.customerservice.CustomerServiceMsgUtils;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.IM;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;
import com.im.db.IMDbUtils;
import com.im.ui.ChatGroupActivity;
import com.im.ui.NotificationListActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 交流中心fragment
 */
public class CommunicateFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout system_message, recommend, group, private_letter;
    private TextView system_msg_redpoint, recommend_redpoint, private_letter_redpoint;
    private CommunicateRecyclerViewAdapter messageAdapter;
    private IntentFilter intentFilter;
    private AppContext appContext;
    private IMDAO imdao;
    private CommunicationDAO communicationDAO;
    private boolean isFirst = true;
    private ProgressBar loading;
    private RecyclerView messageRecyclerView;
    private CommunicateFragmentHandler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        appContext = (AppContext) getActivity().getApplication();
        View view = inflater.inflate(R.layout.fragment_communicate, container, false);
        handler = new CommunicateFragmentHandler(CommunicateFragment.this);
        initRefactDataBroadcast();
        initNewMessageBroadcast();
        initView(view);
        if (Communication.getInstance().isRefactComplet()) {
            setData();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IM.getInstance().mChatJNI.setOnCallbackCommunicationGroupMsgListener(groupMsgListener);
        if (!isFirst) {
            requestListData();
            initRedPoint();
        }
    }

    /**
     * 初始化页面
     *
     * @param view
     */
    private void initView(View view) {
        view.setPadding(0, 0, 0, 0);
        view.findViewById(R.id.drawable_left).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.title)).setText("交流中心");
        system_message = (RelativeLayout) view.findViewById(R.id.system_message);
        recommend = (RelativeLayout) view.findViewById(R.id.recommend);
        group = (RelativeLayout) view.findViewById(R.id.group);
        private_letter = (RelativeLayout) view.findViewById(R.id.private_letter);
        system_msg_redpoint = (TextView) view.findViewById(R.id.system_msg_redpoint);
        recommend_redpoint = (TextView) view.findViewById(R.id.recommend_redpoint);
        if (UrlHelper.netSchoolId > 0) {
            recommend.setVisibility(View.GONE);
            recommend_redpoint.setVisibility(View.GONE);
        }
        private_letter_redpoint = (TextView) view.findViewById(R.id.private_letter_redpoint);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        system_message.setOnClickListener(this);
        recommend.setOnClickListener(this);
        group.setOnClickListener(this);
        private_letter.setOnClickListener(this);
        messageRecyclerView = (RecyclerView) view.findViewById(R.id.communicate_list);
    }

    /**
     * 获取交流中心列表数据
     */
    public void requestListData() {
        if (!isFirst) {
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String url = UrlHelper.getCommunicationList;
                    try {
                        String json = HttpHelper.doCookieGet(appContext, url);
                        if (appContext.isLogin()) {
                            CommunicationListEntity entity = JsonParse.getCommunicationListEntity(json);
                            if (appContext.isLogin()) {
                                if (entity.isSuccess()) {
                                    Message msg = Message.obtain();
                                    msg.obj = entity;
                                    msg.what = 304;
                                    handler.sendMessage(msg);
                                } else {
                                    handler.sendEmptyMessage(305);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * 为消息通知设置红点
     *
     * @param entity
     */
    private void setNoticRedpoint(CommunicationListEntity entity) {
        showNoticeRedPoint();
        ((MainActivity) getActivity()).updateCustomerServiceUnreadCount();
        ((MainActivity) getActivity()).updateStudyGroupUnreadCount();
        ((MainActivity) getActivity()).showNoticeRedpoint(entity);
        ((MainActivity) getActivity()).setCommunicateRedPoint();
    }

    /**
     * 添加消息通知条目
     *
     * @param entity
     */
    private void addNoticeList(CommunicationListEntity entity) {
        Communication.getInstance().setUnReadSystemCount(entity.getUnReadSystemCount());
        Communication.getInstance().setUnReadMessageCount(entity.getUnReadMessageCount());
        List<CommunicationMessage> list = Communication.getInstance().getCommunicationMessage();
        List<NoticeEntity> listNotice = entity.getNotices();
        for (int i = 0; i < entity.getNotices().size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getType() == 302 &&
                        listNotice.get(i).getEventType().equals(list.get(j).getNoticeEntity().getEventType())) {
                    list.get(j).getNoticeEntity().setTime(listNotice.get(i).getTime());
                    list.get(j).getNoticeEntity().setEventInfo(listNotice.get(i).getEventInfo());
                    list.get(j).getNoticeEntity().setIsUsed(listNotice.get(i).isIsUsed());
                    list.get(j).getNoticeEntity().setUnReadCount(listNotice.get(i).getUnReadCount());
                }
            }
        }
        RefactoringDataUtils.getInstance(appContext).sortByTime(Communication.getInstance().getCommunicationMessage());
    }

    /**
     * 初始化新消息广播
     */
    private void initNewMessageBroadcast() {
        if (appContext.isLogin()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE");//接收到客服消息
            intentFilter.addAction("com.veldelin.netSchool.newcommunicationitem");//接收到群组消息
            intentFilter.addAction("com.veldelin.netSchool.updateRecentlyMsg");//更新群组消息
            intentFilter.addAction("com.veldelin.netSchool.updateNotificationUnreadCount");//更新红点数
            intentFilter.addAction("com.veldelin.netSchool.deleteAllNotification");//删除通知消息
            intentFilter.addAction("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO");//客服用户信息更新
            appContext.registerReceiver(newMessage_receiver, intentFilter);
        }
    }

    private BroadcastReceiver newMessage_receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                int action_newMessage = -1;
                switch (action) {
                    case "com.veldelin.netSchool.newcommunicationitem"://接收到群组消息、消息通知
                        action_newMessage = 1;
                        break;
                    case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO"://客服用户信息更新
                        action_newMessage = 2;
                        break;
                    case "com.veldelin.netSchool.updateRecentlyMsg"://更新群组消息
                        action_newMessage = 3;
                        break;
                    case "com.veldelin.netSchool.updateNotificationUnreadCount"://更新消息盒子红点数
                        action_newMessage = 4;
                        break;
                    case "com.veldelin.netSchool.deleteAllNotification"://删除通知消息条目
                        action_newMessage = 5;
                        break;
                    case "NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_NEW_MESSAGE"://接收到客服消息
                        action_newMessage = 0;
                        break;
                }
                switch (action_newMessage) {
                    case 0:
                        if (messageAdapter != null) {
                            RefactoringDataUtils.getInstance(appContext).sortByTime(Communication.getInstance().getCommunicationMessage());
                            messageAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 1:
                        if (messageAdapter != null) {
                            boolean isClickNotice = intent.getBooleanExtra("isClickNotice", false);
                            if (isClickNotice) {
                                Communication.getInstance().getCommunicationMessage().get(
                                        Communication.getPositionById(Long.parseLong("9223372036854775807")))
                                        .getGroupItem().msgCount = 0;
                            }
                            messageAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        if (messageAdapter != null) {
                            messageAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 3:
                        updateSendGroupItem(intent);
                        break;
                    case 4:
                        initRedPoint();
                        ((MainActivity) getActivity()).setCommunicateRedPoint();
                        break;
                    case 5:
                        IMDAO mGroupListDAO = IMDAO.getInstance("notification" + appContext.userInfo.accountId);
                        mGroupListDAO.deleteGroupRecentlyItem("9223372036854775807");
                        List<CommunicationMessage> messageList = Communication.getInstance().getCommunicationMessage();
                        for (int i = 0; i < messageList.size(); i++) {
                            if (messageList.get(i).getType() == 300
                                    && messageList.get(i).getGroupItem().id.equals("9223372036854775807"))
                            {
                                communicationDAO.updateIsDelete(Long.parseLong(messageList.get(i).getGroupItem().id),
                                        1, 300);
                                Communication.getInstance().getCommunicationMessage().remove(i);
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 数据结构转换完成的广播
     */
    private void initRefactDataBroadcast() {
        if (appContext.isLogin()) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.veldelin.netSchool.refactcomplet");
            appContext.registerReceiver(receiver, intentFilter);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.veldelin.netSchool.refactcomplet":
                    if (messageAdapter == null) {
                        setData();
                    }
                    break;
            }
        }
    };

    /**
     * 初始化红点
     */
    public void initRedPoint() {
        if (appContext.isThereUnreadNotification) {
            recommend_redpoint.setVisibility(View.VISIBLE);
        } else {
            recommend_redpoint.setVisibility(View.GONE);
        }
    }

    /**
     * 更新收信箱和最近聊天列表
     *
     * @param intent
     */
    private void updateSendGroupItem(Intent intent) {
        int accountId = appContext.userInfo.accountId;
        int recvType = intent.getIntExtra("recvType", 0);
        String tableName = intent.getStringExtra("tableName");
        if (recvType == 0) {//群聊
            IMDAO mGroupDAO = IMDAO.getInstance(IM.getInstance().roomDB);
            ArrayList<MsgBean> msgList = mGroupDAO.queryMsg("chat" + tableName, null, null, null, null, null, "_id DESC", "0,1");
            if (msgList != null && !msgList.isEmpty() && msgList.size() >= 1) {
                MsgBean bean = msgList.get(0);
                if (bean != null) {
                    String groupId = bean.getRecvId();
                    int sendState = bean.getMsgId();
                    int msgType = bean.getMsgType();
                    long time = System.currentTimeMillis();
                    imdao.updateRecentlyGroupListMsgCount(groupId, 0, false, time);
                    if (msgType != MsgBean.MESSAGE_TYPE_REMIND) {
                        if (msgType == MsgBean.MESSAGE_TYPE_DRAFT) {
                            imdao.updateRecentlyGroupListMsgCount(groupId, 0, false, time);
                            imdao.updateRecentlyGroupListMsgmsgContent(groupId, bean.getSenderName() + ":" + bean.getContent(), 4);
                        } else if (sendState == 1) {
                            IMDbUtils.handOrUpdateMessage(imdao, accountId, 0, msgType, groupId, 0, false, time, bean, 3);
                        } else if (sendState == 0) {
                            IMDbUtils.handOrUpdateMessage(imdao, accountId, 0, msgType, groupId, 0, false, time, bean, 1);
                        } else {
                            IMDbUtils.handOrUpdateMessage(imdao, accountId, 0, msgType, groupId, 0, false, time, bean, 2);
                        }
                    }
                }
            }
        } else {
            IMDAO mSingleDAO = IMDAO.getInstance(tableName);
            ArrayList<MsgBean> msgList = mSingleDAO.queryMsg("chat" + tableName, null, null, null, null, null, "_id DESC", "0,1");
            if (msgList != null && !msgList.isEmpty() && msgList.size() >= 1) {
                MsgBean mMsgBean = msgList.get(0);
                if (mMsgBean != null) {
                    String senderId = String.valueOf(mMsgBean.getSenderId());
                    String recvId = String.valueOf(mMsgBean.getRecvId());
                    int sendState = mMsgBean.getMsgId();
                    int msgType = mMsgBean.getMsgType();
                    long time = System.currentTimeMillis();
                    String mGroupId = mMsgBean.getSenderId() == accountId ? recvId : senderId;//收件箱表主鍵
                    imdao.updateRecentlyGroupListMsgCount(mGroupId, 0, false, time);
                    if (msgType == MsgBean.MESSAGE_TYPE_DRAFT) {
                        imdao.updateRecentlyGroupListMsgCount(mGroupId, 0, false, time);
                        imdao.updateRecentlyGroupListMsgmsgContent(mGroupId, mMsgBean.getContent(), 4);
                    } else if (sendState == 1) {
                        IMDbUtils.handOrUpdateMessage(imdao, accountId, 1, msgType, mGroupId, 0, false, time, mMsgBean, 3);
                    } else if (sendState == 0) {
                        IMDbUtils.handOrUpdateMessage(imdao, accountId, 1, msgType, mGroupId, 0, false, time, mMsgBean, 1);
                    } else {
                        IMDbUtils.handOrUpdateMessage(imdao, accountId, 1, msgType, mGroupId, 0, false, time, mMsgBean, 2);
                    }
                }
            }
        }

        //更新消息列表
        updateRecevieGroupItem();
    }

    /**
     * 更新收信箱列表
     */
    private void updateRecevieGroupItem() {
        if (messageAdapter != null) {
            ArrayList<GroupItem> groupList = imdao.queryRecentlyList();
            for (int i = groupList.size() - 1; i >= 0; i--) {
                for (int j = 0; j < Communication.getInstance().getCommunicationMessage().size(); j++) {
                    if (Communication.getInstance().getCommunicationMessage().get(j).getType() == 300
                            && groupList.get(i).id.equals(Communication.getInstance().getCommunicationMessage().get(j).getGroupItem().id))
                    {
                        Communication.getInstance().getCommunicationMessage().get(j).setGroupItem(groupList.remove(i));
                        break;
                    }
                }
            }
            if (groupList.size() > 0) {
                for (int i = 0; i < groupList.size(); i++) {
                    CommunicationMessage message = new CommunicationMessage();
                    message.setType(300);
                    message.setIsDisturb(0);
                    message.setIsTop(0);
                    message.setGroupItem(groupList.get(i));
                    long mId;
                    if (groupList.get(i).id.equals("9223372036854775807")) {
                        mId = Long.parseLong("9223372036854775807");
                    } else {
                        mId = Long.parseLong(groupList.get(i).id);
                    }
                    communicationDAO.updateIsDelete(mId, 0, message.getType());
                    Communication.getInstance().getCommunicationMessage().add(message);
                }
            }
            RefactoringDataUtils.getInstance(appContext).sortByTime(Communication.getInstance().getCommunicationMessage());
            messageAdapter.notifyDataSetChanged();
        }
    }

    private void setData() {
        loading.setVisibility(View.GONE);
        if (messageAdapter == null) {
            showNoticeRedPoint();
            imdao = IMDAO.getInstance("recentlyList" + appContext.userInfo.accountId);
            communicationDAO = CommunicationDAO.getInstance(appContext, "communication" + appContext.userInfo.accountId);
            messageRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            messageAdapter = new CommunicateRecyclerViewAdapter(appContext);
            messageRecyclerView.setAdapter(messageAdapter);
            isFirst = false;
            messageAdapter.setOnItemClickListener(new CommunicateRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void OnItemClick(int position) {
                    if (!UIUtils.isNetworkAvailable()) {
                        ToastUtils.makeText(appContext, "请检查网络设置", 0);
                    } else {
                        switch (Communication.getInstance().getCommunicationMessage().get(position).getType()) {
                            case 300:
                                GroupItem item = Communication.getInstance().getCommunicationMessage().get(position).getGroupItem();
                                if (item.id.equals("9223372036854775807")) {
                                    Intent intent = new Intent(getActivity(), NotificationListActivity.class);
                                    intent.putExtra("gId", item.id);
                                    intent.putExtra("name", item.name);
                                    intent.putExtra("groupMemberName", item.groupMemberName);
                                    intent.putExtra("description", item.description);
                                    intent.putExtra("accountUpperLimit", item.accountUpperLimit);
                                    startActivity(intent);
                                    imdao.updateRecentlyGroupListMsgCount("9223372036854775807", 0, false, System.currentTimeMillis());
                                    Communication.getInstance().getCommunicationMessage().get(position).getGroupItem().msgCount = 0;
                                    messageAdapter.notifyDataSetChanged();
                                } else {
                                    Intent intent = new Intent(getActivity(), ChatGroupActivity.class);
                                    intent.putExtra("gId", item.id);
                                    intent.putExtra("name", item.name);
                                    intent.putExtra("groupMemberName", item.groupMemberName);
                                    intent.putExtra("description", item.description);
                                    intent.putExtra("accountUpperLimit", item.accountUpperLimit);
                                    intent.putExtra("recvType", item.type == 1 ? 0 : 1);
                                    if (item.type == 1) {
                                        intent.putExtra("GroupItem", item);
                                    } else if (item.type == 2) {
                                        intent.putExtra("MemberIterm", item);
                                    }
                                    startActivity(intent);
                                    imdao.updateRecentlyGroupListMsgCount(item.id, 0, false, System.currentTimeMillis());
                                }
                                break;
                            case 301:
                                Communication.getInstance().getCommunicationMessage().get(position).getConversation().setOfflineMessageNum(0);
                                messageAdapter.notifyDataSetChanged();
                                Intent customServiceIntent = new Intent(appContext, CustomServiceActivity.class);
                                customServiceIntent.putExtra("otherPartyId",
                                        Communication.getInstance().getCommunicationMessage().get(position).getConversation().getId());
                                startActivity(customServiceIntent);
                                break;
                            case 302:
                                Intent intent = new Intent(getActivity(), SystemMessageActivity.class);
                                intent.putExtra("type", Communication.getInstance().getCommunicationMessage()
                                        .get(position).getNoticeEntity().getEventType());
                                startActivity(intent);
                                break;
                        }
                    }
                }
            });
            messageAdapter.setOnItemLongClickListener(new CommunicateRecyclerViewAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClickListener(final int position) {
                    if (!UIUtils.isNetworkAvailable()) {
                        ToastUtils.makeText(appContext, "请检查网络设置", 0);
                    } else {
                        final CommunicationMessage communicationMessage = Communication.getInstance().getCommunicationMessage().get(position);
                        String[] strs = new String[3];
                        if (communicationMessage.getIsTop() != 1) {
                            strs[0] = "置顶";
                        } else {
                            strs[0] = "取消置顶";
                        }
                        if (communicationMessage.getIsDisturb() != 1) {
                            strs[1] = "勿扰";
                        } else {
                            strs[1] = "取消勿扰";
                        }
                        strs[2] = "删除";
                        new AlertDialog.Builder(getActivity()).
                                setItems(strs, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0://置顶
                                                if (communicationMessage.getType() == 301) {
                                                    if (communicationMessage.getIsTop() == 1) {
                                                        setCancelTop(position, communicationMessage);
                                                    } else {
                                                        setTop(position, communicationMessage);
                                                    }
                                                } else {
                                                    if (communicationMessage.getIsTop() == 1) {
                                                        setCancelTop(position, communicationMessage);
                                                        imdao.updateRecentlyGroupListsetTop(communicationMessage.getGroupItem().id, 0);
                                                    } else {
                                                        setTop(position, communicationMessage);
                                                        imdao.updateRecentlyGroupListsetTop(communicationMessage.getGroupItem().id, 1);
                                                    }
                                                }
                                                break;
                                            case 1://勿扰
                                                if (communicationMessage.getType() == 301) {
                                                    if (communicationMessage.getIsDisturb() == 1) {
                                                        setCancelDisturb(communicationMessage);
                                                    } else {
                                                        setDisturb(communicationMessage);
                                                    }
                                                } else {
                                                    if (communicationMessage.getIsDisturb() == 1) {
                                                        setCancelDisturb(communicationMessage);
                                                        imdao.updateRecentlyGroupListsetDisturb(communicationMessage.getGroupItem().id, 0);
                                                    } else {
                                                        setDisturb(communicationMessage);
                                                        imdao.updateRecentlyGroupListsetDisturb(communicationMessage.getGroupItem().id, 1);
                                                    }
                                                }
                                                break;
                                            case 2://删除
                                                if (communicationMessage.getType() == 301) {
                                                    communicationDAO.updateIsDelete(getItemId(communicationMessage),
                                                            1, communicationMessage.getType());
                                                    Communication.getInstance().getCommunicationMessage().remove(position);
                                                    //未读数大于0则将消息标记为已读
                                                    for (int i = 0; i < CustomerService.getInstance().getConversations().size(); i++) {
                                                        if (CustomerService.getInstance().getConversations().get(i).getId() == communicationMessage.getConversation().getId()) {
                                                            if (CustomerService.getInstance().getConversations().get(i).getOfflineMessageNum() > 0) {
                                                                LongSparseArray<Map<String, String>> msgIdArray = new LongSparseArray<>();
                                                                CustomerServiceMsgUtils.getInstance().updateMsgReadStateArray(appContext,
                                                                        CustomerService.getInstance().getConversations().get(i).getId(), msgIdArray);
                                                                if (msgIdArray.size() > 0) {
                                                                    CustomerServiceMsgUtils.getInstance().updateMsgReadState(appContext,
                                                                            CustomerService.getInstance().getOrgId() > 0 ?
                                                                                    2 : 1, msgIdArray);
                                                                }
                                                            }
                                                            CustomerService.getInstance().getConversations().remove(i);
                                                        }
                                                    }
                                                    ((MainActivity) getActivity()).updateCustomerServiceUnreadCount();
                                                    messageAdapter.notifyDataSetChanged();
                                                } else {
                                                    boolean re = imdao.deleteGroupRecentlyItem(communicationMessage.getGroupItem().id);
                                                    if (re) {
                                                        IMDAO mDAO = IMDAO.getInstance(IM.getInstance().roomDB);
                                                        String tableName = "chat" + AppContext.application.userInfo.accountId + communicationMessage.getGroupItem().id;
                                                        if (mDAO.queryTableExist(tableName)) {
                                                            mDAO.deleteAll(tableName);
                                                        }
                                                    }
                                                    communicationDAO.updateIsDelete(getItemId(communicationMessage),
                                                            1, communicationMessage.getType());
                                                    Communication.getInstance().getCommunicationMessage().remove(position);
                                                    ((MainActivity) getActivity()).updateStudyGroupUnreadCount();
                                                    messageAdapter.notifyDataSetChanged();
                                                }
                                                ((MainActivity) getActivity()).setCommunicateRedPoint();
                                                break;
                                        }
                                    }
                                }).show();
                    }
                    return true;
                }
            });
        } else {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示私信和系统消息的红点
     */
    private void showNoticeRedPoint() {
        String messageCount = getMsgCountNum(Communication.getInstance().getUnReadMessageCount());
        if (messageCount.length() > 0) {
            private_letter_redpoint.setVisibility(View.VISIBLE);
            private_letter_redpoint.setText(messageCount);
            if (messageCount.length() > 1) {
                private_letter_redpoint.setBackgroundResource(R.drawable.red_point_ellipse);
            } else {
                private_letter_redpoint.setBackgroundResource(R.drawable.red_point_circle);
            }
        } else {
            private_letter_redpoint.setVisibility(View.GONE);
        }

        String systemCount = getMsgCountNum(Communication.getInstance().getUnReadSystemCount());
        if (systemCount.length() > 0) {
            system_msg_redpoint.setVisibility(View.VISIBLE);
            system_msg_redpoint.setText(systemCount);
            if (systemCount.length() > 1) {
                system_msg_redpoint.setBackgroundResource(R.drawable.red_point_ellipse);
            } else {
                system_msg_redpoint.setBackgroundResource(R.drawable.red_point_circle);
            }
        } else {
            system_msg_redpoint.setVisibility(View.GONE);
        }
    }

    /**
     * 取消勿扰
     *
     * @param communicationMessage
     */
    private void setCancelDisturb(CommunicationMessage communicationMessage) {
        communicationMessage.setIsDisturb(0);
        messageAdapter.notifyDataSetChanged();
        communicationDAO.updateIsDisturb(getItemId(communicationMessage),
                0, communicationMessage.getType());
    }

    /**
     * 勿扰
     *
     * @param communicationMessage
     */
    private void setDisturb(CommunicationMessage communicationMessage) {
        communicationMessage.setIsDisturb(1);
        messageAdapter.notifyDataSetChanged();
        communicationDAO.updateIsDisturb(getItemId(communicationMessage),
                1, communicationMessage.getType());
    }

    /**
     * 取消置顶
     *
     * @param position
     * @param communicationMessage
     */
    private void setCancelTop(int position, CommunicationMessage communicationMessage) {
        communicationMessage.setIsTop(0);
        RefactoringDataUtils.getInstance(appContext).sortByCancelTop(position);
        messageAdapter.notifyDataSetChanged();
        communicationDAO.updateIsTopState(getItemId(communicationMessage),
                0, communicationMessage.getType());
    }

    /**
     * 置顶
     *
     * @param position
     * @param communicationMessage
     */
    private void setTop(int position, CommunicationMessage communicationMessage) {
        communicationMessage.setIsTop(1);
        Communication.getInstance().getCommunicationMessage().add(0,
                Communication.getInstance().getCommunicationMessage().remove(position));
        messageAdapter.notifyDataSetChanged();
        communicationDAO.updateIsTopState(getItemId(communicationMessage),
                1, communicationMessage.getType());
    }

    /**
     * 获取主键ID
     *
     * @param communicationMessage
     * @return
     */
    private long getItemId(CommunicationMessage communicationMessage) {
        long id;
        if (communicationMessage.getType() == 301) {
            id = communicationMessage.getConversation().getId();
        } else {
            if (communicationMessage.getGroupItem().id.equals("9223372036854775807")) {
                id = Long.parseLong("9223372036854775807");
            } else {
                id = Long.parseLong(communicationMessage.getGroupItem().id);
            }
        }
        return id;
    }

    /**
     * 通过数字获取红点显示数字
     *
     * @param count
     * @return
     */
    private String getMsgCountNum(int count) {
        String countStr = "";
        if (count > 0 && count < 99) {
            countStr = count + "";
        } else if (count >= 99) {
            countStr = "99+";
        }
        return countStr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_message:
                if (!UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(appContext, "请检查网络设置", 0);
                } else {
                    Intent systemIntent = new Intent(mContext, SystemMessageActivity.class);
                    systemIntent.putExtra("type", "systemMessage");
                    startActivity(systemIntent);
                }
                break;
            case R.id.recommend:
                if (!UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(appContext, "请检查网络设置", 0);
                } else {
                    startActivityForResult(new Intent(mContext, NotificationCenterActivity.class), 6);
                }
                break;
            case R.id.group:
                if (!UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(appContext, "请检查网络设置", 0);
                } else {
                    startActivity(new Intent(mContext, GroupFragmentActivity.class));
                }
                break;
            case R.id.private_letter:
                if (!UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(appContext, "请检查网络设置", 0);
                } else {
                    Intent intent = new Intent(mContext, PrivateLetterActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !isFirst) {
            requestListData();
            initRedPoint();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            appContext.unregisterReceiver(receiver);//数据结构转换完成
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            appContext.unregisterReceiver(newMessage_receiver);//客服消息、群消息广播
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            handler.context = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**************************************************************************
     * 静态内部类
     **************************************************************************/
    private static class CommunicateFragmentHandler extends Handler {
        private WeakReference<CommunicateFragment> mOuter;

        private CommunicateFragmentHandler(CommunicateFragment target) {
            mOuter = new WeakReference<>(target);
            context = mOuter.get();
        }

        private CommunicateFragment context;

        @Override
        public void handleMessage(Message msg) {
            if (context != null) {
                switch (msg.what) {
                    case 304://消息通信列表
                        CommunicationListEntity entity = (CommunicationListEntity) msg.obj;
                        if (entity != null && entity.getNotices().size() > 0) {
                            context.addNoticeList(entity);
                            context.setNoticRedpoint(entity);
                        }
                        context.setData();
                        break;
                    case 305:
                        context.setData();
                        break;
                    case 318:
                        context.updateRecevieGroupItem();
                        break;
                }
            }
        }
    }

    /**
     * 群组消息监听
     */
    private chatnetio.CallbackCommunicationGroupMsgListener groupMsgListener = new chatnetio.CallbackCommunicationGroupMsgListener() {

        @Override
        public void onCallbackMsg(MsgBean mMsgBean) {
            int msgType = mMsgBean.getRecvType();
            switch (msgType) {
                case 0:
                case 1:
                    handler.sendEmptyMessage(318);
                    break;
            }
        }
    };
}
