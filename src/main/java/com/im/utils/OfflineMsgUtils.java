/*
 * Fetches messages that arrived while the user was offline over HTTP GET, stores them in
 * per-conversation tables and refreshes the recent-conversation list. getPersonOffline returns the
 * personal summary, and getOfflineGroup returns the latest-message summary for each room; their
 * entry types match what dealPersonMsg and dealGroupMsg take. The deal methods fetch the full
 * message lists and parse each body into a MsgBean. They add messages from other senders to the
 * table chat + own accountId + peer or room id, and report each conversation's last message to the
 * recent list. Each deal method returns the ids it collected along the way.
 */
package com.im.utils;

import android.content.Intent;
import android.util.Log;

import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.google.gson.Gson;
import com.im.IM;
import com.im.bean.GroupOfflineBean;
import com.im.bean.MsgBean;
import com.im.bean.OffineRecentlyPersonalBean;
import com.im.bean.OfflineRecentlyGroupBean;
import com.im.bean.PersonalOfflineBean;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.im.service.TimeTaskService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineMsgUtils {

    /**
     * 获取个人离线条目
     *
     * @return
     */
    public static OffineRecentlyPersonalBean getPersonOffline() {
        OffineRecentlyPersonalBean offineRecentlyPersonalBean = null;
        // A null reply, a false success flag or bad JSON gives null. On success, Gson parses the
        // same text again into the bean.
        String s = HttpHelper.doCookieGet(IM.getInstance().getAppContext(), UrlHelper.getOfflineNumAndList());
        Log.d("TAG", "个人离线条目及最后一条消息" + s);
        if (s != null) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                boolean success = jsonObject.optBoolean("success");
                if (success) {
                    offineRecentlyPersonalBean = new Gson().fromJson(s, OffineRecentlyPersonalBean.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return offineRecentlyPersonalBean;
    }

    /**
     * 获取群离线条目
     *
     * @return
     */
    public static ArrayList<OfflineRecentlyGroupBean> getOfflineGroup(ArrayList<String> roomIds) {
        // Sends one request per room. A room is skipped when its reply is null, not successful,
        // has no message_notice.message, or throws, and the other rooms still load. An empty
        // roomIds gives an empty list.
        ArrayList<OfflineRecentlyGroupBean>groupBeen= new ArrayList<>();
        for (int i = 0; i < roomIds.size(); i++) {
            String s = HttpHelper.doCookieGet(IM.getInstance().getAppContext(), UrlHelper.getRecentlyMsgUrl(roomIds.get(i)));

            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.optBoolean("success");
                    if (success) {

                        AppLog.d("TAG","群离线条目及最后一条消息"+s);

                        OfflineRecentlyGroupBean offlineRecentlyGroupBean = new Gson().fromJson(s, OfflineRecentlyGroupBean.class);
                        if (offlineRecentlyGroupBean.message_notice.message!=null){

                            groupBeen.add(offlineRecentlyGroupBean);
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }


        return groupBeen;
    }

    /**
     * 处理群组的离线消息
     */
    public static ArrayList<Integer> dealGroupMsg(ArrayList<OfflineRecentlyGroupBean> offlineGroup) {

        ArrayList<Integer> sendIdList = new ArrayList<>();

        for (int i = 0; i < offlineGroup.size(); i++) {

            try {

                OfflineRecentlyGroupBean offlineRecentlyGroupBean = offlineGroup.get(i);
                // A null or malformed reply throws inside the try, which drops only this room.
                String s = HttpHelper.doCookieGet(IM.getInstance().getAppContext(), UrlHelper.getGroupOfflineMessage(offlineRecentlyGroupBean.message_notice.rcvId + "", 0, offlineRecentlyGroupBean.message_notice.messageCount));

                JSONObject jsonObject = new JSONObject(s);
                boolean success = jsonObject.optBoolean("success");
                if (success) {
                    GroupOfflineBean groupOfflineBean = new Gson().fromJson(s, GroupOfflineBean.class);
                    ArrayList<GroupOfflineBean.MessageGroupEntity.MsgGroupEntity> msgGroupList = groupOfflineBean.getMessage_group().getList();

                    // The name joins its parts with no separator: accountId 7 and room 42 give
                    // chat742.
                    String tableName = "chat" + IM.getInstance().getAppContext().userInfo.accountId + offlineGroup.get(i).message_notice.rcvId;
                    IMDAO.openOrCreateDB (tableName);
                    for (int j = 0; j < msgGroupList.size(); j++) {
                        // The entry's rcvId is added once per fetched message, before the sender
                        // check, so three entries with rcvId 42 add 42 three times.
                        sendIdList.add(Integer.valueOf(msgGroupList.get(j).getRcvId()));
                        String body = msgGroupList.get(j).getBody();
                        MsgBean msgBean = new Gson().fromJson(body, MsgBean.class);
                        // Messages from this account are neither stored nor reported to the recent
                        // list.
                        if (msgBean.getSenderId() != IM.getInstance().userInfo.accountId) {

                            // Homework arrives as 108 or 119, matching the codes MsgManager sends.
                            // When the timed flag is 1, the bean goes to TimeTaskService as the
                            // msgBean extra instead of being stored here.
                            if (msgBean.getMsgType()==108||msgBean.getMsgType()==119){
                                // 定时作业交给定时服务处理
                                if (msgBean.getTimeHomework() == 1){
                                    msgBean.getMsgTime();
                                    IM.getInstance().getAppContext().startService(new Intent(IM.getInstance().getAppContext(), TimeTaskService.class).putExtra("msgBean",msgBean));
                                }else {
                                    // The time from the fetched entry replaces the msgTime carried
                                    // inside the body.
                                    msgBean.setMsgTime(msgGroupList.get(j).getTime().getTime());
                                    IMDAO imdao = IMDAO.getInstance(IM.getInstance().roomDB);
                                    imdao.addMsg(msgBean, tableName);
                                }
                            }else {
                                msgBean.setMsgTime(msgGroupList.get(j).getTime().getTime());
                                IMDAO imdao = IMDAO.getInstance(IM.getInstance().roomDB);
                                imdao.addMsg(msgBean, tableName);
                            }


                            // Only the last entry updates the recent list, passing that message's
                            // bean and the entry count. If the last message came from this
                            // account, no update is made. Stored rows go through roomDB, while the
                            // recent list uses the database named recentlyList + accountId.
                            if (j == msgGroupList.size() - 1) {
                                IMDAO imdao =IMDAO.getInstance("recentlyList" + IM.getInstance().userInfo.accountId);
                              imdao.addRecentlyGroupItem(msgBean,msgGroupList.size());
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sendIdList;
    }


    /**
     * 处理个人的离线消息
     */
    public static ArrayList<Integer> dealPersonMsg(ArrayList<OffineRecentlyPersonalBean.DtoEntity.DTOListEntity> list) {
        // Mirrors the group path but is keyed by senderId. The table is opened before the try, so
        // a failure there is not caught.
        ArrayList<Integer> sendIdList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String tableName = "chat" + IM.getInstance().userInfo.accountId + list.get(i).senderId;
          IMDAO.openOrCreateDB(tableName);

            try {
                OffineRecentlyPersonalBean.DtoEntity.DTOListEntity dtoListEntity = list.get(i);
                String s = HttpHelper.doCookieGet(IM.getInstance().getAppContext(), UrlHelper.getOfflinePersonalMsg(dtoListEntity.senderId));

                if (s != null) {

                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.optBoolean("success");
                    if (success) {

                        PersonalOfflineBean personalOfflineBean = new Gson().fromJson(s, PersonalOfflineBean.class);
                        if (personalOfflineBean != null && personalOfflineBean.isSuccess()) {

                            if (personalOfflineBean.getDto() != null) {

                                if (!personalOfflineBean.getDto().getList().isEmpty()) {
                                    ArrayList<PersonalOfflineBean.DtoEntity.PersonalOfflineEntity> personalOfflineList = personalOfflineBean.getDto().getList();

                                    for (int j = 0; j < personalOfflineList.size(); j++) {
                                        // The senderId is added before the null-body check, so
                                        // entries without a body still appear in the result.
                                        sendIdList.add(Integer.valueOf(personalOfflineList.get(j).getSenderId()));
                                        String body = personalOfflineList.get(j).getBody();
                                        if (body != null) {
                                            MsgBean msgBean = new Gson().fromJson(body, MsgBean.class);
                                            if (msgBean.getSenderId() != IM.getInstance().userInfo.accountId) {
                                                msgBean.setMsgTime(personalOfflineList.get(j).getTime().getTime());
                                                IMDAO imdao =IMDAO.getInstance(IM.getInstance().roomDB);
                                                imdao.addMsg(msgBean, tableName);
                                                // The recent list is updated from the last entry
                                                // only, passing the list size. A null body or an own
                                                // message in last place means no update is made.
                                                if (j == personalOfflineList.size() - 1) {
                                                    IMDAO recentlyDao = IMDAO.getInstance("recentlyList" + IM.getInstance().userInfo.accountId);
                                                    recentlyDao.addRecentlyGroupItem(msgBean,personalOfflineList.size());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sendIdList;
    }


}
