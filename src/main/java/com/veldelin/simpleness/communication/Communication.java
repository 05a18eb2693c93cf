package com.veldelin.simpleness.communication;

import com.veldelin.simpleness.customerservice.Conversation;
import com.veldelin.simpleness.customerservice.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the conversation list and sync flags; nothing here is synchronized, so
 * access is expected on one thread.
 */
public class Communication {
    /*是否已经更新信息*/
    private boolean isRefactComplet;
    /*是否获取到了群组*/
    private boolean isGropDataComplet;
    /*是否获取到了客服信息*/
    private boolean isCustomServiceComplet;
    private static Communication communication = null;
    private List<CommunicationMessage> communicationMessages;
    private int unReadMessageCount;
    private int unReadSystemCount;

    private boolean isInitNoticeList;

    /**
     * The next getInstance builds a new empty list; adapters built earlier keep the old list.
     */
    public static void clear() {
        communication = null;
    }

    public static Communication getInstance(){
        if (communication == null){
            communication = new Communication();
        }
        return communication;
    }
    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }

    public int getUnReadSystemCount() {
        return unReadSystemCount;
    }

    public void setUnReadSystemCount(int unReadSystemCount) {
        this.unReadSystemCount = unReadSystemCount;
    }

    public boolean isInitNoticeList() {
        return isInitNoticeList;
    }

    public void setInitNoticeList(boolean initNoticeList) {
        isInitNoticeList = initNoticeList;
    }

    public boolean isRefactComplet() {
        return isRefactComplet;
    }

    public void setRefactComplet(boolean refactComplet) {
        isRefactComplet = refactComplet;
    }

    public boolean isGropDataComplet() {
        return isGropDataComplet;
    }

    public void setGropDataComplet(boolean gropDataComplet) {
        isGropDataComplet = gropDataComplet;
    }

    public boolean isCustomServiceComplet() {
        return isCustomServiceComplet;
    }

    public void setCustomServiceComplet(boolean customServiceComplet) {
        isCustomServiceComplet = customServiceComplet;
    }


    /**
     * Created lazily and the same list is returned each time; callers change it in place.
     */
    public List<CommunicationMessage> getCommunicationMessage(){
        if (communicationMessages == null){
            communicationMessages = new ArrayList<>();
        }
        return communicationMessages;
    }

    /**
     * Example: [T, T, A, B, C] with T pinned and C at 4 gives toPosition 2, so the list becomes
     * [T, T, C, A, B]. Nothing moves if the id is missing or every row is pinned.
     */
    public static void moveCommunicationMessageToFirst(long otherPartyId){
        //未读消息清零，并移到置顶会话之后的首位
        int fromPosition = getPositionById(otherPartyId);
        int toPosition = getPositionExceptTop();
        // The count is cleared before the move so the moved entry carries the reset value.
        if (toPosition != -1 && fromPosition >= 0){
            getInstance().getCommunicationMessage().get(fromPosition).getConversation().setOfflineMessageNum(0);
            CommunicationMessage message = getInstance().getCommunicationMessage().remove(fromPosition);
            getInstance().getCommunicationMessage().add(toPosition, message);
        }
    }


    /**
     * 根据客服的id来获取该客服会话的消息列表
     * @param otherPartyId
     * @return
     */
    public static List<Message> getCustomServiceMsgById(long otherPartyId){
        int chatLisPos = getPositionById(otherPartyId);
        if (chatLisPos >= 0){
            return getInstance().getCommunicationMessage().get(chatLisPos).getConversation().getMessages();
        }else
            return new ArrayList<>();
    }


    /**
     * Returns null when no entry matches the id.
     */
    public static Conversation getCoversationById(long otherPartyId){
        int chatLisPos = getPositionById(otherPartyId);
        if (chatLisPos >= 0) {
            return getInstance().getCommunicationMessage().get(chatLisPos).getConversation().cloneNew();
        }else {
            return null;
        }
    }

    /**
     * Group ids are strings parsed as long, so a non-numeric group id throws
     * NumberFormatException. The first match wins across both types, and type 302 rows are
     * skipped.
     */
    public static int getPositionById(long otherPartyId){
        int position = -1;

        for (int i = 0; i < getInstance().getCommunicationMessage().size(); i ++){
            //根据id和type确定唯一性
            if (getInstance().getCommunicationMessage().get(i).getType() == 301){
                if (getInstance().getCommunicationMessage().get(i).getConversation().getId() == otherPartyId){
                    position = i;
                    break;
                }
            }else if (getInstance().getCommunicationMessage().get(i).getType() == 300) {
                if(Long.parseLong(getInstance().getCommunicationMessage().get(i).getGroupItem().id)  == otherPartyId){
                    position = i;
                    break;
                }
            }


        }
        return position;
    }
    /**
     * @description 去除置顶后最顶部的会话位置
     **/
    private static int getPositionExceptTop(){
        int position = -1;

        for (int i = 0; i < getInstance().getCommunicationMessage().size(); i ++){
            if (getInstance().getCommunicationMessage().get(i).getIsTop() == 0){
                position = i;
                break;
            }

        }
        return position;
    }


    /**
     * Inserts just after the pinned rows; if the list is empty or all pinned, nothing is added.
     */
    public static void insertNewCommunicationMessage(CommunicationMessage communicationMessage){
        for (int i = 0; i < getInstance().getCommunicationMessage().size(); i ++){
            if (getInstance().getCommunicationMessage().get(i).getIsTop() == 0){
                getInstance().getCommunicationMessage().add(i, communicationMessage);
                break;
            }

        }
    }
}
