/*
 * Runs the customer-service chat's background work on a shared thread pool: uploading and sending
 * picture messages, paging in chat history, fetching a contact's name and photo, and recording or
 * posting how far each conversation has been read. Results are written back into the Conversation
 * and Message objects held by CustomerService and announced through app broadcasts, so screens
 * refresh by listening for intents rather than through callbacks. Static synchronized lists record
 * which message ids, history timestamps and user ids have work in flight. An entry point checks
 * its list and adds the key before queueing a task, and the task removes the key when it ends, so
 * a repeated call made meanwhile is dropped. The instance methods use these lists without null
 * checks and rely on getInstance having created them.
 */
package com.veldelin.simpleness.customerservice;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UploadUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.im.http.UrlHelper;
import com.im.utils.SpUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述:客服消息工具类
 */

public class CustomerServiceMsgUtils {

    private static CustomerServiceMsgUtils mMsgManager;
    /**
     * Ids of picture messages whose upload-and-send task is still running; each id is added before
     * the task is queued and removed on both the success and the failure path of the task.
     */
    private static List<Long> currentSendingMsgs;
    /**
     * History timestamps being fetched; another request for the same timestamp is ignored until
     * sendHistoryNotifyBroadcast removes it.
     */
    private static List<Long> currentLoadMoreTimeFlags;
    /**
     * User ids with an info lookup in flight, shared by loadCustomServiceInfo and loadSomeOneInfo
     * so the two never run for the same id at the same time.
     */
    private static List<Long> currentLoadInfoPeople;
    /** Users whose info lookup failed once and is being tried again. */
    private static List<Long> retriedLoadInfoPeople;

    /**
     * The tracking lists are created together with the instance on the first call.
     */
    public static CustomerServiceMsgUtils getInstance() {
        if (mMsgManager == null) {
            mMsgManager = new CustomerServiceMsgUtils();
            currentSendingMsgs = Collections.synchronizedList(new ArrayList<Long>());
            currentLoadMoreTimeFlags = Collections.synchronizedList(new ArrayList<Long>());
            currentLoadInfoPeople = Collections.synchronizedList(new ArrayList<Long>());
            retriedLoadInfoPeople = Collections.synchronizedList(new ArrayList<Long>());
        }
        return mMsgManager;
    }

    /**
     * Lets other classes in the package see which messages are sending; creates the list if it is
     * still null, though a later first call to getInstance replaces it with a new empty list.
     */
    static List<Long> getCurrentSendingMsgs() {
        if (currentSendingMsgs == null) {
            currentSendingMsgs = Collections.synchronizedList(new ArrayList<Long>());
        }
        return currentSendingMsgs;
    }

    static List<Long> getCurrentLoadMoreTimeFlags() {
        if (currentLoadMoreTimeFlags == null) {
            currentLoadMoreTimeFlags = Collections.synchronizedList(new ArrayList<Long>());
        }
        return currentLoadMoreTimeFlags;
    }

    public void sendPictureMsg(final AppContext appContext, final Message message, final long otherPartyId) {

        // The id is marked before queueing, so the message already counts as sending when this
        // method returns.
        currentSendingMsgs.add(message.getId());

        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    String fileLocalPath = message.getPictureLocalPath();
                    File file = new File(fileLocalPath);

                    // Uploads under the form field "files" to CustomerService's upload path,
                    // passing the file name built by getUser as the user query parameter.
                    String uploadResult = UploadUtil.uploadFile(appContext, file, "files", CustomerService
                            .getInstance().getUpload_path() + "?user=" + getUser(file.getAbsolutePath()));

                    // A non-empty reply must carry a non-empty file_path; an empty reply, a
                    // missing path or any exception while uploading or parsing falls through to
                    // the failure branch below.
                    if (!TextUtils.isEmpty(uploadResult)) {
                        JSONObject obj = new JSONObject(uploadResult);
                        String pictureUrl = obj.optString("file_path");
                        if (!TextUtils.isEmpty(pictureUrl)) {
                            message.setPictureUrl(pictureUrl);
                            // State 10004 is set and broadcast before the chat message goes out;
                            // the failure path below uses 10003 instead.
                            message.setSendState(10004);
                            notifyMessageStateUpdate(appContext, message, otherPartyId);

                            long orgId = CustomerService.getInstance().getOrgId();

                            JsonObject mian = new JsonObject();
                            // The sender is the organization when CustomerService has an orgId
                            // above zero, otherwise the logged-in account; e.g. orgId 0 and
                            // account 42 give sid "42". The message id goes as ts, type 2 as tp
                            // and the uploaded URL as ct.
                            mian.addProperty("sid", orgId > 0 ? "" + orgId : "" + appContext.userInfo.accountId);
                            mian.addProperty("rid", otherPartyId);
                            mian.addProperty("ts", message.getId());
                            mian.addProperty("tp", 2);
                            mian.addProperty("ct", pictureUrl);
                            String msgContent = mian.toString();

                            CustomServiceChatClient.getInstance().send(msgContent);
                            // Removed only after send returns; if send throws, the catch routes
                            // the message to the failure branch, which then overrides the 10004
                            // already set with 10003.
                            currentSendingMsgs.remove(message.getId());
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each failure removes the id and reports state 10003 through the same
                // notification the success path uses.
                currentSendingMsgs.remove(message.getId());
                message.setSendState(10003);
                notifyMessageStateUpdate(appContext, message, otherPartyId);
            }
        });
    }

    /**
     * Builds the stored file name from the account id, the last five characters of
     * UIUtils.get32MD5 of the path and an extension chosen by whether the path contains ".amr";
     * e.g. account 42 and a hash ending in 3fa9c give "42_3fa9c.jpg". Any path without ".amr" gets
     * ".jpg", and the same path always yields the same name.
     */
    private String getUser(String absolutePath) {

        String md532 = UIUtils.get32MD5(absolutePath);
        String str1 = md532.substring(md532.length() - 5, md532.length());
        String format;
        if (!absolutePath.contains(".amr")) {
            format = String.valueOf(AppContext.application.userInfo.accountId) + "_" + str1 + ".jpg";
        } else {
            format = String.valueOf(AppContext.application.userInfo.accountId) + "_" + str1
                    + ".amr";
        }
        return format;
    }

    public void loadMoreMsgsByTimeStamp(final AppContext appContext, final long otherPartyId, final long
            timeStamp, final boolean isUserLoadMore) {
        // The flag stays in the list until sendHistoryNotifyBroadcast runs on either outcome, so
        // repeated calls with the same timestamp are dropped while a request is pending.
        if (currentLoadMoreTimeFlags.contains(timeStamp)) {
            return;
        }
        currentLoadMoreTimeFlags.add(timeStamp);

        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Conversation conversation = CustomerService.getConversationById(otherPartyId);
                try {
                    HashMap<String, String> map = new HashMap<>();

                    // For a conversation with role 1 the request is sent as role 2 with the
                    // current orgId and the conversation id as staffId; for any other role it is
                    // sent as role 1 with the conversation id as orgId.
                    map.put("role", conversation.getRole() == 1 ? "2" : "1");
                    map.put("flag", timeStamp + "");
                    map.put("limit", "10");
                    if (conversation.getRole() == 1) {
                        map.put("orgId", CustomerService.getInstance().getOrgId() + "");
                        map.put("staffId", conversation.getId() + "");
                    } else {
                        map.put("orgId", conversation.getId() + "");
                    }

                    String jsonStr = HttpHelper.doCookiePost(appContext, UrlHelper.getCustomServiceChatHistoryUrl,
                            map);

                    if (!TextUtils.isEmpty(jsonStr)) {
                        List<Message> data = JsonParse.parseCustomerServiceHistoryMsgs(jsonStr);
                        if (data != null) {
                            // Pages hold at most ten messages, so a page shorter than ten turns
                            // canLoadMore off and a full page keeps it on.
                            if (data.size() < 10) {
                                conversation.setCanLoadMore(false);
                            } else {
                                conversation.setCanLoadMore(true);
                            }
                            // A user-triggered load keeps the element at index 0 in place, clears
                            // its failure flag and inserts the page after it; an automatic load
                            // inserts the page at the front. With an empty list get(0) throws, and
                            // the call ends in the failure branch with size 0.
                            if (isUserLoadMore) {
                                conversation.getMessages().get(0).setLoadMoreFail(false);
                                conversation.getMessages().addAll(1, data);
                            } else {
                                conversation.getMessages().addAll(0, data);
                            }
                            sendHistoryNotifyBroadcast(appContext, otherPartyId, timeStamp, data.size());
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Failure is marked on the first message, if there is one, and the broadcast still
                // goes out with size 0 so the timestamp flag is freed.
                if (conversation.getMessages().size() > 0) {
                    conversation.getMessages().get(0).setLoadMoreFail(true);
                }
                sendHistoryNotifyBroadcast(appContext, otherPartyId, timeStamp, 0);
            }
        });
    }

    public void loadCustomServiceInfo(final AppContext appContext, final long otherPartyId) {
        // Because the in-flight list is shared with loadSomeOneInfo, a lookup for this id by
        // either method makes this call do nothing.
        if (currentLoadInfoPeople.contains(otherPartyId)) {
            return;
        }
        currentLoadInfoPeople.add(otherPartyId);
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    String jsonStr = HttpHelper.doGet(appContext,
                            com.veldelin.simpleness.http.UrlHelper.QRcodeNetSchool + otherPartyId, false);

                    // Any non-empty reply ends the lookup here, even when success is false; only
                    // an empty reply or an exception falls back to loadSomeOneInfo.
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject obj = new JSONObject(jsonStr);
                        boolean success = obj.optBoolean("success", false);
                        if (success) {
                            String userName = obj.optString("organizationName");
                            String photoUrl = obj.optString("organizationPhoto");

                            Conversation conversation = CustomerService.getConversationById(otherPartyId);

                            conversation.setName(userName);
                            conversation.setPhotoUrl(photoUrl);
                            // The Communication list receives cloneNew of the updated
                            // conversation, stored at the index Communication.getPositionById
                            // gives for this id.
                            Conversation newConversation = conversation.cloneNew();
                            Communication.getInstance().getCommunicationMessage().get(Communication.getPositionById
                                    (otherPartyId)).setConversation(newConversation);
                            Intent intent = new Intent("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO");
                            intent.putExtra("otherPartyId", otherPartyId);
                            appContext.sendBroadcast(intent);
                        }
                        currentLoadInfoPeople.remove(otherPartyId);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The id has to leave the in-flight list first, or loadSomeOneInfo would find it
                // there and return at once.
                currentLoadInfoPeople.remove(otherPartyId);
                loadSomeOneInfo(appContext, otherPartyId);
            }
        });
    }

    /**
     * 加载用户信息
     *
     * @param userId
     */
    public void loadSomeOneInfo(final AppContext appContext, final long userId) {
        if (currentLoadInfoPeople.contains(userId)) {
            return;
        }
        currentLoadInfoPeople.add(userId);
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("newerId", userId + "");

                try {
                    String jsonStr = HttpHelper.doCookiePost(appContext, UrlHelper.getUserInfoById, map);
                    // A non-empty reply, successful or not, ends the lookup and clears the retry
                    // mark, so a later failure for this id gets its own single retry.
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject object = new JSONObject(jsonStr);
                        boolean success = object.optBoolean("success", false);

                        if (success) {
                            // Name and photo are read from the nested data object under the keys
                            // username and photourl.
                            JSONObject obj = object.optJSONObject("data");
                            String photourl = obj.optString("photourl");
                            String userName = obj.optString("username");

                            Conversation conversation = CustomerService.getConversationById(userId);

                            conversation.setName(userName);
                            conversation.setPhotoUrl(photourl);
                            Conversation newConversation = conversation.cloneNew();
                            Communication.getInstance().getCommunicationMessage().get(Communication.getPositionById
                                    (userId)).setConversation(newConversation);

                            Intent intent = new Intent("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_UPDATE_USER_INFO");
                            intent.putExtra("otherPartyId", userId);
                            appContext.sendBroadcast(intent);
                        }
                        currentLoadInfoPeople.remove(userId);
                        retriedLoadInfoPeople.remove(userId);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                currentLoadInfoPeople.remove(userId);
                // An empty response or exception schedules the same lookup once more. The id was
                // removed just above, so the guard lets the retry through; a second failure ends
                // the lookup.
                if (!retriedLoadInfoPeople.remove(userId)) {
                    retriedLoadInfoPeople.add(userId);
                    loadSomeOneInfo(appContext, userId);
                }
            }
        });
    }

    public void updateMsgReadStateArray(AppContext appContext, long otherPartyId, LongSparseArray<Map<String, String>> readStateOfMsgs) {
        List<Message> msgs = CustomerService.getCustomServiceMsgsById(otherPartyId);
        long timeStamp = 0;   //界面上展示的最后一条消息的时间戳，即读取到了哪一条流水

        // Walks back from the end of the list to the last message whose type is neither 1024 nor
        // 701 and takes its id as the read position. If the list is empty or every message has one
        // of those types, timeStamp stays 0 and nothing is stored.
        for (int i = msgs.size() - 1; i >= 0; i--) {
            if (msgs.get(i).getType() != 1024 && msgs.get(i).getType() != 701) {
                timeStamp = msgs.get(i).getId();
                break;
            }
        }
        if (timeStamp > 0) {
            Map<String, String> map = new HashMap<>();
            map.put("flag", timeStamp + "");
            long orgId = CustomerService.getInstance().getOrgId();
            // oId is the organization when an orgId above zero is set, otherwise the other party,
            // so in that case oId and rId carry the same id.
            if (orgId > 0) {
                map.put("oId", orgId + "");
            } else {
                map.put("oId", otherPartyId + "");
            }
            map.put("rId", otherPartyId + "");

            // Replaces this party's entry or adds one, so the array holds at most one read
            // position per party.
            int index = readStateOfMsgs.indexOfKey(otherPartyId);
            if (index >= 0) {
                readStateOfMsgs.setValueAt(index, map);
            } else {
                readStateOfMsgs.append(otherPartyId, map);
            }

            // The whole array, not only this party, is written on the calling thread to
            // preferences under the account id followed by "messageflag", e.g. "42messageflag" for
            // account 42.
            JsonArray timeStamps = getInstance().getJsonElements(readStateOfMsgs);
            SpUtils.getInstance(appContext).put(appContext.userInfo.accountId + "messageflag", timeStamps.toString());
        }
    }

    public void updateMsgReadState(final AppContext context, final int role, final
    LongSparseArray<Map<String, String>> readStateOfMsgs) {

        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // The array is serialized on the pool thread when the task runs, so it holds the
                // entries present at that moment rather than at the call.
                JsonArray timeStamps = getJsonElements(readStateOfMsgs);

                final Map<String, String> map = new HashMap<>();
                map.put("role", role + "");
                map.put("updateLocations", timeStamps.toString());

                try {
                    // Posts the role and all read positions as one JSON string; the reply is
                    // logged, and an exception is printed without a retry.
                    String jsonStr = HttpHelper.doCookiePost(context, UrlHelper.getUpdateMsgReadStateUrl, map);
                    AppLog.d("UpdateMsgReadStateResult", jsonStr);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject obj = new JSONObject(jsonStr);
                        obj.optBoolean("success", false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @NonNull
    public JsonArray getJsonElements(LongSparseArray<Map<String, String>> readStateOfMsgs) {
        JsonArray timeStamps = new JsonArray();
        for (int i = 0; i < readStateOfMsgs.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("flag", readStateOfMsgs.valueAt(i).get("flag"));
            item.addProperty("oId", readStateOfMsgs.valueAt(i).get("oId"));
            item.addProperty("rId", readStateOfMsgs.valueAt(i).get("rId"));
            timeStamps.add(item);
        }
        return timeStamps;
    }


    /**
     * Runs on both outcomes of a history load: clears the conversation's needLoadMsgFirst flag,
     * frees the timestamp for later requests and broadcasts the party id with the number of
     * messages added.
     */
    private void sendHistoryNotifyBroadcast(Context context, long otherPartyId, long timeStamp, int
            historyMsgsSize) {
        CustomerService.getConversationById(otherPartyId).setNeedLoadMsgFirst(false);
        currentLoadMoreTimeFlags.remove(timeStamp);
        Intent intent = new Intent("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_GET_HISTORY");
        intent.putExtra("otherPartyId", otherPartyId);
        intent.putExtra("historyMsgsSize", historyMsgsSize);
        context.sendBroadcast(intent);
    }


    /**
     * 消息状态更新
     */
    private void notifyMessageStateUpdate(AppContext appContext, Message message,
                                          long
                                                  otherPartyId) {
        // Replaces the first stored message with the same id by the given object and leaves the
        // list unchanged if none matches, then broadcasts the party id; it runs for the 10004 and
        // 10003 states alike.
        List<Message> messages = CustomerService.getCustomServiceMsgsById(otherPartyId);
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId() == message.getId()) {
                messages.set(i, message);
                break;
            }
        }
        Intent updateIntent = new Intent("ACTION_CUSTOMERSERVICE_MSG_STATE_CHANGE");
        updateIntent.putExtra("otherPartyId", otherPartyId);
        appContext.sendBroadcast(updateIntent);
        AppLog.d("notifyMessageStateUpdate", "上传成功，更新数据");
    }
}
