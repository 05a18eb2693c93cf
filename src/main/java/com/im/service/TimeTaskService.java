/*
 * Delivers scheduled messages at their message time and keeps them in a per-account timetask
 * table. onStartCommand stores an incoming msgBean in that table and schedules it. onCreate
 * reloads every stored row and schedules each again. When a message comes due, the handler writes
 * it into the chat table of its group or person, deletes it from the timetask table by message
 * time and broadcasts it so views can refresh. onDestroy drops pending timers and closes every DAO
 * the service opened.
 */
package com.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.im.IM;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TimeTaskService extends Service{
    /**
     * Built without a looper argument, so due messages run on the thread that created the service,
     * the main thread.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIME_TASK) {
                MsgBean msgBean= (MsgBean) msg.obj;
                // recvType 0 targets a group or room table keyed by recvId; any other value is
                // filed under the sender id, with one DAO per sender.
                if (msgBean.getRecvType() == 0) {//发送给群或聊天室
                    IMDAO imdao=IMDAO.getInstance(IM.getInstance().roomDB);
                    String tableName = "chat" + IM.getInstance().userInfo.accountId + msgBean.getRecvId();
                    msgBean.setMsgId(0);
                    imdao.addMsg(msgBean,tableName);
                    TimeTaskService.this.imdao.deleteMsg(msgBean.getMsgTime(), "chat" + IM.getInstance().userInfo.accountId+"timetask");
                } else {//发送个人
                    IMDAO imdao;
                    // Personal DAOs are cached by sender id so repeated messages from one sender
                    // reuse an instance, and onDestroy closes them all.
                    if (cacheDAO.containsKey(msgBean.getSenderId())) {
                        imdao=cacheDAO.get(msgBean.getSenderId());
                    } else {
                        imdao= IMDAO.getInstance(""+IM.getInstance().userInfo.accountId+msgBean.getSenderId());
                        cacheDAO.put(msgBean.getSenderId(), imdao);
                    }
                    String tableName = "chat" + IM.getInstance().userInfo.accountId + msgBean.getSenderId();
                    msgBean.setMsgId(0);
                    imdao.addMsg(msgBean,tableName);
                    TimeTaskService.this.imdao.deleteMsg(msgBean.getMsgTime(), "chat" + IM.getInstance().userInfo.accountId+"timetask");
                }
                sendBroadcast(new Intent("com.veldelin.netSchool.im.updateView").putExtra("msgBean",msgBean));
            }
        }
    };
    private static final int MSG_TIME_TASK=0;
    private IMDAO imdao;
    private HashMap<Integer, IMDAO> cacheDAO;
    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws; the service is driven only by start intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cacheDAO = new HashMap<>();
        // Without a logged-in user no DAO is opened and the service stops, leaving imdao null,
        // which onStartCommand checks before storing anything.
        if (IM.getInstance().userInfo != null) {
            imdao = IMDAO.getInstance(""+IM.getInstance().userInfo.accountId+"timetask");
            ArrayList<MsgBean> msgBeenList = imdao.queryMsg("chat" + IM.getInstance().userInfo.accountId+"timetask", null, null, null, null, null, null, null);
            if (msgBeenList != null && !msgBeenList.isEmpty()) {
                for (int i = 0; i < msgBeenList.size(); i++) {
                    sendDelayedMsg(msgBeenList.get(i));
                }
            }
        } else {
            this.stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            MsgBean msgBean = intent.getParcelableExtra("msgBean");
            // imdao is null when no user was logged in at creation
            if (msgBean != null && imdao != null) {
                imdao.addMsg(msgBean, "chat" + IM.getInstance().userInfo.accountId+"timetask");
                sendDelayedMsg(msgBean);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendDelayedMsg(MsgBean msgBean) {
        // Milliseconds until the message time, clamped at zero: a message timed 5000 ms ahead
        // waits 5000 ms, one timed 2000 ms ago runs on the next handler turn.
        long delay = msgBean.getMsgTime()- System.currentTimeMillis();
        Message message = Message.obtain();
        message.obj=msgBean;
        message.what=MSG_TIME_TASK;
        mHandler.sendMessageDelayed(message, delay < 0 ? 0 : delay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending timers are dropped but their rows remain in the timetask table, so the next
        // onCreate schedules them again.
        mHandler.removeCallbacksAndMessages(null);
        if (imdao != null) {
            imdao.closeDB();
        }
        if (!cacheDAO.isEmpty()) {
            Iterator<IMDAO> iterator = cacheDAO.values().iterator();
            while (iterator.hasNext()) {
                iterator.next().closeDB();
            }
        }
    }
}
