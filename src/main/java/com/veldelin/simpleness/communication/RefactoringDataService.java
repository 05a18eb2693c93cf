/*
 * Builds the combined conversation list held by the Communication singleton from three sources:
 * recent group chats from the local IM database (type 300), customer-service conversations (type
 * 301) and server notices (type 302). Each start command adds one local source, chosen by the
 * refatoringdata_type extra, and sets that source's completion flag so a repeated start does not
 * add it twice. Only when both local flags are set does requestListData fetch the notices on a
 * pool thread, sort the list by time, broadcast the refactcomplet action and stop the service.
 */
package com.veldelin.simpleness.communication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.bean.GroupItem;
import com.im.db.IMDAO;

import java.util.ArrayList;

/**
 * 整理数据的Service
 */

public class RefactoringDataService extends Service {

    private AppContext appContext;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a null userInfo skips all work. Any type other than
        // refatoringdata_group, null included, loads the customer-service data.
        if (intent != null) {
            appContext = (AppContext) getApplication();
            String type = intent.getStringExtra("refatoringdata_type");
            if (appContext.userInfo != null) {
                if ("refatoringdata_group".equals(type)) {
                    getGroupData();
                } else {
                    getCustomServiceData();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void getCustomServiceData() {
        //将CustomerService的数据填入CommunicationMessage
        if (!Communication.getInstance().isCustomServiceComplet()) {
            for (int x = 0; x < CustomerService.getInstance().getConversations().size(); x++) {
                CommunicationMessage cMessage = new CommunicationMessage();
                cMessage.setType(301);
                cMessage.setConversation(CustomerService.getInstance().getConversations().get(x).cloneNew());
                Communication.getInstance().getCommunicationMessage().add(cMessage);
            }
            // The flag is set even when there were no conversations, so an empty source still
            // counts as done.
            Communication.getInstance().setCustomServiceComplet(true);
            // Whichever of the two loaders finishes second starts the notice request. The first
            // one finds the other flag still false.
            if (Communication.getInstance().isCustomServiceComplet() && Communication.getInstance().isGropDataComplet()) {
                requestListData();
            }
        }
    }

    private void getGroupData() {
        //将群组数据填入CommunicationMessage
        if (!Communication.getInstance().isGropDataComplet()) {
            // Recent groups come from a store named per accountId, which is why onStartCommand
            // requires userInfo to be present.
            IMDAO rdao = IMDAO.getInstance("recentlyList" + appContext.userInfo.accountId);
            ArrayList<GroupItem> mListGroup = rdao.queryRecentlyList();
            // A null query result adds nothing, but the group source is still marked complete
            // below.
            if (mListGroup != null) {
                for (int x = 0; x < mListGroup.size(); x++) {
                    CommunicationMessage cMessage = new CommunicationMessage();
                    cMessage.setType(300);
                    cMessage.setGroupItem(mListGroup.get(x));
                    cMessage.setIsTop(mListGroup.get(x).setTop);
                    cMessage.setIsDisturb(mListGroup.get(x).setDisturb);
                    Communication.getInstance().getCommunicationMessage().add(cMessage);
                }
            }
            Communication.getInstance().setGropDataComplet(true);
            if (Communication.getInstance().isCustomServiceComplet() && Communication.getInstance().isGropDataComplet()) {
                requestListData();
            }
        }
    }

    private void requestListData() {
        //初始化我的消息列表,并且将公告列表的数据填入CommunicationMessage
        if (!Communication.getInstance().isInitNoticeList()) {
            // Once notices have been added, initNoticeList is true and later calls do nothing at
            // all, including no broadcast and no stopSelf.
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = UrlHelper.getCommunicationList;
                        String result = HttpHelper.doCookieGet(appContext, url);
                        CommunicationListEntity cle = JsonParse.getCommunicationListEntity(result);
                        // When the server reports failure, no notices are added and initNoticeList
                        // stays false, yet the list is still sorted, broadcast and the service
                        // stopped.
                        if (cle.isSuccess()) {
                            Communication.getInstance().setUnReadMessageCount(cle.getUnReadMessageCount());
                            Communication.getInstance().setUnReadSystemCount(cle.getUnReadSystemCount());
                            //将公告列表的数据填入CommunicationMessage
                            for (int x = 0; x < cle.getNotices().size(); x++) {
                                CommunicationMessage cMessage = new CommunicationMessage();
                                cMessage.setType(302);
                                cMessage.setIsTop(0);
                                cMessage.setIsDisturb(0);
                                cMessage.setNoticeEntity(cle.getNotices().get(x));
                                Communication.getInstance().getCommunicationMessage().add(cMessage);
                            }
                            Communication.getInstance().setInitNoticeList(true);
                        }
                        // Sorts the whole combined list, with group, customer-service and notice
                        // entries mixed by time.
                        RefactoringDataUtils.getInstance(appContext).sortByTime(RefactoringDataUtils.getInstance(appContext).getCommunicationMessages());
                        Intent intent = new Intent();
                        intent.setAction("com.veldelin.netSchool.refactcomplet");
                        // The parsed entity travels with the broadcast, so receivers get the
                        // unread counts as well.
                        intent.putExtra("bean", cle);
                        appContext.sendBroadcast(intent);
                        Communication.getInstance().setRefactComplet(true);
                        stopSelf();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any exception the broadcast carries no bean extra. refactComplet is
                        // still set and the service stops, as on the normal path.
                        Intent intent = new Intent();
                        intent.setAction("com.veldelin.netSchool.refactcomplet");
                        appContext.sendBroadcast(intent);
                        Communication.getInstance().setRefactComplet(true);
                        stopSelf();
                    }
                }
            });
        }
    }
}
