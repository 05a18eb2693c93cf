package com.veldelin.simpleness.customerservice;

import java.util.ArrayList;
import java.util.List;

/***
 * 客服至顶聊天记录实体类
 */
public class CustomerService {
    private static CustomerService customerService = null;
    private boolean success;
    private String message;

    private List<Conversation> conversations = new ArrayList<>();
    private boolean isCustomService;

    private String customServiceIp;
    private String customServicePort;
    private long orgId;
    private String upload_path;//web端图片服务器地址

    public static void clear() {
        customerService = null;
    }

    /**
     * 根据conversions id找到到该conversion的聊天记录
     */
    public static List<Message> getCustomServiceMsgsById(long otherPartyId) {
        int position = getPositionById(otherPartyId);
        return position >= 0 ? getInstance().getConversations().get(position).getMessages() : new ArrayList<Message>();
    }

    /**
     * 根据id找到该conversion
     */
    public static Conversation getConversationById(long otherPartyId) {
        int position = getPositionById(otherPartyId);

        return position < 0 ? (new Conversation().setNullConversation(true)) : getInstance().getConversations().get(position);
    }

    /**
     * 根据id找到该conversion的位置
     */
    private static int getPositionById(long otherPartyId) {
        int i = 0;
        for (; i < getInstance().getConversations().size(); i++) {
            if (getInstance().getConversations().get(i).getId() == otherPartyId) {
                break;
            }
        }
        return i = i < getInstance().getConversations().size() ? i : -1;
    }

    private CustomerService() {
    }

    /**
     * 获取单例实例
     */
    public static CustomerService getInstance() {
        if (null == customerService) {
            customerService = new CustomerService();
        }
        return customerService;
    }

    public String getUpload_path() {
        return upload_path;
    }

    public void setUpload_path(String upload_path) {
        this.upload_path = upload_path;
    }

    public String getCustomServiceIp() {
        return customServiceIp;
    }

    public void setCustomServiceIp(String customServiceIp) {
        this.customServiceIp = customServiceIp;
    }

    public String getCustomServicePort() {
        return customServicePort;
    }

    public void setCustomServicePort(String customServicePort) {
        this.customServicePort = customServicePort;
    }

    public List<Conversation> getConversations() {
        return conversations;
    }

    public void setConversations(ArrayList<Conversation> conversations) {
        this.conversations = conversations;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isCustomService() {
        return isCustomService;
    }

    public void setCustomService(boolean customService) {
        isCustomService = customService;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    /**
     * 将一个conversation移到第一位
     */
    public static void moveConversionToFirst(long otherPartyId) {
        int position = getPositionById(otherPartyId);
        if (position >= 0) {
            getInstance().getConversations().add(0, getInstance().getConversations().remove(position));
        }
    }
}
