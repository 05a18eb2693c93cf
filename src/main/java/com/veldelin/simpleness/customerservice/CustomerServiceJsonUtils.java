package com.veldelin.simpleness.customerservice;

import android.text.TextUtils;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.communication.CommunicationMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CustomerServiceJsonUtils {
    /**
     * 接收到推送的消息给客服至顶聊天消息集合赋值
     */
    public static long parseReceivedMsgContent(AppContext mContext, String msgContent) throws Exception {
        if (CustomerService.getInstance().isSuccess()) {
            JSONObject jsonObject = new JSONObject(msgContent);
            //服务的id
            long otherPartyId = jsonObject.optLong("sid", 0);
            long ts = jsonObject.optLong("ts", 0);
            //1文本，2图片，3课程，4试卷
            int msgType = jsonObject.optInt("tp", 1);
            Message message = new Message();
            message.setId(ts);
            message.setSendTime(System.currentTimeMillis());
            switch (msgType) {
                case 0:
                    message.setType(701);
                    String content = jsonObject.optString("ct", "");
                    String otherPartyScreenName = CustomerService.getConversationById(otherPartyId).getName();
                    if (TextUtils.isEmpty(content)) {
                        content = otherPartyScreenName + "网校客服当前不在线，请留言给他吧~";
                    } else {
                        content = "您好，" + otherPartyScreenName + "网校客服很高兴为您服务!";
                    }
                    message.setContent(content);
                    break;
                case 1:
                    message.setType(1500);
                    message.setContent(jsonObject.optString("ct", ""));
                    break;

                case 2:
                    message.setType(1502);
                    message.setPictureUrl(jsonObject.optString("ct", ""));
                    break;
                case 3:
                    message.setType(1601);
                    structureCourseOrExam(jsonObject, message);
                    break;
                case 4:
                    message.setType(1603);
                    structureCourseOrExam(jsonObject, message);
                    break;
            }
            Conversation conversation = null;

            int existChatPosition = -1;
            int existCommunicationChatPosition = -1;
            //已经存在的聊天先把未读的条数加1并将消息添加进去，不存在的则新建一个conversation
            for (int i = 0; i < CustomerService.getInstance().getConversations().size(); i++) {
                if (CustomerService.getInstance().getConversations().get(i).getId() == otherPartyId) {
                    existChatPosition = i;
                    break;
                }
            }
            List<CommunicationMessage> communicationMessage = Communication.getInstance().getCommunicationMessage();
            for (int i = 0; i < communicationMessage.size(); i++) {
                if (communicationMessage.get(i).getType() == 301 && communicationMessage.get(i).getConversation().getId() == otherPartyId) {
                    existCommunicationChatPosition = i;
                    break;
                }
            }
            CommunicationMessage needUpdataCommunicationMessage = null;
            if (existChatPosition >= 0) {
                CustomerService.getInstance().getConversations().get(existChatPosition).setOfflineMessageNum(CustomerService.getInstance().getConversations().get(existChatPosition).getOfflineMessageNum() + 1);

                CustomerService.getInstance().getConversations().get(existChatPosition).getMessages().add(message);
                if (existCommunicationChatPosition >= 0) {
                    communicationMessage.get(existCommunicationChatPosition).getConversation().setOfflineMessageNum(communicationMessage.get(existCommunicationChatPosition).getConversation().getOfflineMessageNum() + 1);
                    communicationMessage.get(existCommunicationChatPosition).getConversation().getMessages().add(message);
                }
                if (existChatPosition > 0 || existCommunicationChatPosition < 0) {
                    conversation = CustomerService.getInstance().getConversations().remove(existChatPosition);
                    if (existCommunicationChatPosition >= 0) {
                        needUpdataCommunicationMessage = Communication.getInstance().getCommunicationMessage().remove(existCommunicationChatPosition);
                    } else {
                        //消息列表中的这一行已被删除，重新加入
                        needUpdataCommunicationMessage = new CommunicationMessage();
                        needUpdataCommunicationMessage.setType(301);
                        needUpdataCommunicationMessage.setIsTop(0);
                        needUpdataCommunicationMessage.setIsDisturb(0);
                        needUpdataCommunicationMessage.setConversation(conversation.cloneNew());
                        CommunicationDAO.getInstance(mContext, "communication" + mContext.userInfo.accountId).updateIsDelete(otherPartyId, 0, 301);
                    }
                }
            } else {
                conversation = new Conversation();
                conversation.setChattingHistoryTime(System.currentTimeMillis());
                conversation.setId(otherPartyId);
                conversation.setOnline(true);
                conversation.setOfflineMessageNum(1);
                conversation.setName(otherPartyId + "");//默认为ID，获取到用户信息后再修改
                conversation.setPhotoUrl("");//默认为空，获取到用户信息后再修改

                if (CustomerService.getInstance().getOrgId() > 0) {
                    //如果有orgId说明是个机构
                    conversation.setRole(1);
                    CustomerServiceMsgUtils.getInstance().loadSomeOneInfo(mContext, otherPartyId);
                } else {//是个老师
                    CustomerServiceMsgUtils.getInstance().loadCustomServiceInfo(mContext, otherPartyId);
                    conversation.setRole(2);
                }
                List<Message> messageList = new ArrayList<>();
                messageList.add(message);
                conversation.setMessages(messageList);
                conversation.setCanLoadMore(false);//是否从服务器拉取更多消息,新聊天默认为false

                needUpdataCommunicationMessage = new CommunicationMessage();
                needUpdataCommunicationMessage.setType(301);
                needUpdataCommunicationMessage.setIsTop(0);
                needUpdataCommunicationMessage.setIsDisturb(0);
                needUpdataCommunicationMessage.setConversation(conversation.cloneNew());

                CommunicationDAO.getInstance(mContext, "communication" + mContext.userInfo.accountId).updateIsDelete(otherPartyId, 0, 301);
            }

            if (conversation != null) {
                CustomerService.getInstance().getConversations().add(0, conversation);
                Communication.insertNewCommunicationMessage(needUpdataCommunicationMessage);
            }


            return otherPartyId;
        }
        return 0;

    }

    //封装课程或者试卷的消息结构
    private static void structureCourseOrExam(JSONObject jsonObject, Message message) {
        JSONObject jsonObjectCr = jsonObject.optJSONObject("cr");
        message.setCourseId(jsonObjectCr.optString("id", ""));
        message.setCoursePhotoUrl(jsonObjectCr.optString("url", ""));
        message.setCourseTitle(jsonObjectCr.optString("tt", ""));
        message.setCoursePrice(jsonObjectCr.optString("pr", ""));

    }

}
