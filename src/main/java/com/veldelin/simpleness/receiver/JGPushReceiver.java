package com.veldelin.simpleness.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.AlarmClockActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.db.PushDBManager;
import com.veldelin.simpleness.entity.PushListBean;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JGPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JGPushReceiver";
    private       AppContext    appContext;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        appContext          = (AppContext) context.getApplicationContext();
        Bundle bundle = intent.getExtras();
        AppLog.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            if (bundle != null) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                AppLog.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            }
        } else if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            if(bundle != null){
                AppLog.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                if (appContext.isLogin()){
                    receivingNotification(context, bundle);
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            AppLog.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            if(bundle != null){
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                saveNotification(context, bundle);
                AppLog.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            AppLog.d(TAG, "[MyReceiver] 用户点击打开了通知");
            
            if (appContext.isLogin()){
                openNotification(context, bundle);
            }else {
            	if (!isForeground(context)){
            		goToLoginActivity(context);
            	}
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            if (bundle != null){
                AppLog.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            }
        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())){
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            AppLog.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            JPushInterface.init(context);
            AppLog.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }
    
    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
    
    // 非推送通知类型的自定义消息打开闹钟页面
    private void receivingNotification(Context context, Bundle bundle){
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        AppLog.d(TAG, " title : " + title);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        AppLog.d(TAG, "message : " + message);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        AppLog.d(TAG, "extras : " + extras);
        
        try {
            JSONObject jsonObject = new JSONObject(extras);
            Bundle bd=new Bundle();
            if (!jsonObject.optString("type").equals("push_message_notify")){
                bd.putString("postId",jsonObject.optString("postId"));
                bd.putString("title",jsonObject.optString("title"));
                bd.putString("time", jsonObject.optString("time"));
                bd.putBoolean("isFromPush", true);
                Intent intent = new Intent(context, AlarmClockActivity.class);
                intent.putExtras(bd);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //打开通知
    private void openNotification(Context context,Bundle bundle){
    	if (!UIUtils.isNetworkAvailable()){
            if (!isForeground(context)){
                goToMainActivity(context);
            }
            ToastUtils.makeText(context, context.getResources().getString(R.string.network_not_connected),0);
    	}else {
            
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String message = bundle.getString(JPushInterface.EXTRA_ALERT);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            
            try {
                JSONObject jsonObject = new JSONObject(extras);
                String type = jsonObject.optString("type");
                if (type.equals("push_message_notify")){
                    String  pushId = jsonObject.optString("pushId");
                    String  linkType = jsonObject.optString("linkType");
                    String  linkUrl = jsonObject.optString("linkUrl");
                    String  linkItemType = jsonObject.optString("linkItemType");
                    String  linkItemId = jsonObject.optString("linkItemId");
                    String  sendTime = jsonObject.optString("sendTime");
                    String  netschoolId = SpUtils.getInstance(context).get("netschoolId","");
                    
                    
                    PushListBean.PushEntity entity = new PushListBean.PushEntity();
                    entity.setTitle(title);
                    entity.setContent(message);
                    entity.setPushId(pushId);
                    entity.setLinkType(linkType);
                    entity.setLinkUrl(linkUrl);
                    entity.setLinkItemType(linkItemType);
                    entity.setLinkItemId(linkItemId);
                    entity.setSendTime(sendTime);
                    entity.setTimeLong(StringUtils.getDateLong(entity.getSendTime()));
                    entity.setIsRead(1);
                    entity.setIsDelete(0);
                    if (appContext.userInfo!=null){
                        entity.setAccountId(appContext.userInfo.accountId);
                    }
                    PushDBManager pushDBManager = PushDBManager.getInstance(context);
                    pushDBManager.modiFyReceiveNoc(pushId);
                    
                    //更改最新一条notification接受状态
                    try {
                        String user_rp = SpUtils.getInstance(appContext).get(""+appContext.userInfo.accountId,"");
                        JSONObject jo = new JSONObject(user_rp);
                        boolean last = jo.optBoolean("last");
                        boolean now = jo.optBoolean("now");
                        if (last){
                            appContext.isThereUnreadNotification = true;
                            Intent intent = new Intent("com.veldelin.netSchool.updateNotificationUnreadCount");
                            appContext.sendBroadcast(intent);
                            
                            jo.put("last",now);
                            jo.put("now",true);
                            SpUtils.getInstance(appContext).put(""+appContext.userInfo.accountId,jo.toString());
                        }else {
                            appContext.isThereUnreadNotification = false;
                            Intent intent = new Intent("com.veldelin.netSchool.updateNotificationUnreadCount");
                            appContext.sendBroadcast(intent);
                            
                            jo.put("last",now);
                            jo.put("now",false);
                            SpUtils.getInstance(appContext).put(""+appContext.userInfo.accountId,jo.toString());
                        }
                    }catch (Exception e){}
                    if (UIUtils.isNetworkAvailable()){
                        statisticsClickCnt(pushId);
                    }
                    if (!AppContext.isLiveDetailActivity){
                        if (linkType.equals("app")){
                            switch (linkItemType){
                                case "index":
                                    if (!isForeground(context)){
                                        if (!StringUtils.isEmpty(netschoolId)){
                                            goToMainActivity(context);
                                            break;
                                        }
                                    }
                                    return;
                                case "course":
                                case "classReport":
                                    goToCourseDetailActivity(context, linkItemId,false);
                                    
                                    break;
                                case "live":
                                    goToCourseDetailActivity(context, linkItemId,true);
                                    break;
                            }
                        }else if (linkType.equals("http")){
                            if (!StringUtils.isEmpty(linkUrl)){
                                goToWebActivity(context, linkUrl);
                            }
                        }
                        sendRenderBroadcast(context);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "open notification error", e);
            }
    	}
    }
    
    public void saveNotification(Context context,Bundle bundle){
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_ALERT);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        
        try {
            JSONObject jsonObject = new JSONObject(extras);
            String type = jsonObject.optString("type");
            if (type.equals("push_message_notify")){
                String  pushId = jsonObject.optString("pushId");
                String  linkType = jsonObject.optString("linkType");
                String  linkUrl = jsonObject.optString("linkUrl");
                String  linkItemType = jsonObject.optString("linkItemType");
                String  linkItemId = jsonObject.optString("linkItemId");
                String  sendTime = jsonObject.optString("sendTime");
                
                PushListBean.PushEntity entity = new PushListBean.PushEntity();
                entity.setTitle(title);
                entity.setContent(message);
                entity.setPushId(pushId);
                entity.setLinkType(linkType);
                entity.setLinkUrl(linkUrl);
                entity.setLinkItemType(linkItemType);
                entity.setLinkItemId(linkItemId);
                entity.setSendTime(sendTime);
                entity.setTimeLong(StringUtils.getDateLong(entity.getSendTime()));
                entity.setIsRead(0);
                entity.setIsDelete(0);
                if (appContext.userInfo!=null){
                    entity.setAccountId(appContext.userInfo.accountId);
                }
                PushDBManager pushDBManager = PushDBManager.getInstance(context);
                pushDBManager.insert(entity);
                
                //更改最新一条notification接受状态
                try {
                    
                    String user_rp = SpUtils.getInstance(appContext).get(""+appContext.userInfo.accountId,"");
                    JSONObject jo = new JSONObject(user_rp);
                    boolean now = jo.optBoolean("now");
                    jo.put("last",now);
                    jo.put("now",true);
                    SpUtils.getInstance(appContext).put(""+appContext.userInfo.accountId,jo.toString());

                }catch (Exception e){}
                appContext.isThereUnreadNotification = true;
                Intent intent = new Intent("com.veldelin.netSchool.updateNotificationUnreadCount");
                appContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "save notification error", e);
        }
    }
    
    //跳转到主页面
    private void goToMainActivity(Context context) {
        Intent intent = new Intent(context,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    private void statisticsClickCnt(String  pushId){
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                appContext.increaseClickCnt(pushId,"netSchool");
            }
        });
    }
    //跳转到webActivity
    private void goToWebActivity(Context context,String url){
        Intent intent = new Intent(context, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("webUrl", url);
        context.startActivity(intent);
    }
    //发送 render_video 广播
    private void sendRenderBroadcast(Context context){
        Intent intent = new Intent();
        intent.setAction("render_video");
        intent.putExtra("isRender", true);
        context.sendBroadcast(intent);
    }
    public void goToCourseDetailActivity(Context context,String classId,boolean isLive) {
        Intent intent = new Intent(context,CourseDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("course_id", classId);
        intent.putExtra("isLive",isLive);
        context.startActivity(intent);
    }
    
    private void goToLoginActivity(Context context){
        Intent intent = new Intent(context,LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    private boolean isForeground(Context context) {
        if (context != null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            if (tasks == null || tasks.isEmpty()) {
                return false;
            }
            ActivityManager.RunningTaskInfo task = tasks.get(0);
            ComponentName component = task.topActivity;
            String currentPackageName = component.getPackageName();
            if (!TextUtils.isEmpty(currentPackageName)
                    && currentPackageName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
