/*
 * Watches the signed-in session from a background service. One timer polls the login-check URL
 * every 20 seconds and another calls the keep-alive URL every minute, and both act only while
 * appContext reports a login. Poll results reach the handler as message 2 or message 3. Message 2
 * (cookie overdue) cancels the timers and logs in again from the saved credentials on a pool
 * thread. Message 3 (kicked out) tears the session down. The login reply returns to the same
 * handler: success rebuilds userInfo, notifies DownloadService and reschedules both timers, while
 * failure runs clearData, which wipes saved credentials, cookies and push registration and sends
 * the user to LoginActivity.
 */
package com.veldelin.simpleness.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.veldelin.jni.WebchatClient;
import com.veldelin.simpleness.activity.INotificationService;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;
import com.im.utils.ConstantUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * @describe 检查在线服务，用于检查用户是否登录或是否被踢等异常情况
 */
public class CheckOnlineService extends Service {
    //防止被踢时重复处理
    public static Boolean isPopup = true;
    public static String TAG = "CheckOnlineService";
    /**
     * keepService looks up a running process by this name; when none matches, NotificationService
     * is started through the stub.
     */
    private String Process_Name = "com.veldelin.cus.zcjy01:push";
    /**
     * Static and assigned in onCreate; the handler, clearData and both timer tasks read it.
     */
    public static AppContext appContext;

    //当应用检测到用户登录过期或在其他地方登录时候，给handler发送标识
    //如：handler.sendEmptyMessage(2); 就可以请求登录检查Cookie 标识： 2
    final Handler handler = new Handler() {
        // The Handler is built with no Looper argument during service construction, so messages
        // are handled on the main thread even when timer or pool threads post them.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ConstantUtils.HandlerConstance.LOGIN_SUCCESS:// 登录成功
                    final LoginResult loginResult = (LoginResult) msg.obj;
                    AppLog.d(TAG, "登录成功 handler = 1 " + loginResult.toString());
                    // A guest login counts as failed and goes through the same clearData path as
                    // LOGIN_FAIL.
                    if (loginResult.success && !"guest".equals(loginResult.username)) {
                        // Starting a service that is already running only delivers another start
                        // command and does not rerun onCreate, so the timers are scheduled
                        // explicitly below.
                        startService(new Intent(CheckOnlineService.this, CheckOnlineService.class));
                        UserInfo userInfo = new UserInfo();
                        userInfo.accountId = loginResult.id;
                        userInfo.username = loginResult.username;
                        userInfo.photoUrl = "";
                        userInfo.screenName = loginResult.screenName;
                        appContext.userInfo = userInfo;
                        // The LoginUpdate extra makes DownloadService take its early-return
                        // branch, which broadcasts and calls judgeDownloadService without queueing
                        // anything.
                        Intent DownloadIntent = new Intent(CheckOnlineService.this, DownloadService.class);
                        DownloadIntent.putExtra("LoginUpdate", true);
                        startService(DownloadIntent);
                        AppLog.d(TAG, "登录成功 = " + loginResult.success);

                        // Case 2 cancelled and nulled both timers, and a cancelled Timer accepts
                        // no new tasks, so new Timer and TimerTask objects are made here. They use
                        // the same 5 s / 20 s and 60 s / 60 s timing as onCreate.
                        timer = new Timer();
                        task = new CheckTimeTask();
                        timer.schedule(task, 5000, 20 * 1000);

                        keepTimer = new Timer();
                        keepTask = new CheckKeepTask();
                        keepTimer.schedule(keepTask, 60 * 1000, 60 * 1000);
                    } else {
                        ToastUtils.makeText(CheckOnlineService.this, "登录信息失效，请重新登录", Toast.LENGTH_SHORT);
                        clearData(false);
                    }
                    break;
                case 2:
                    // Both timers are cancelled before logging in again; only the LOGIN_SUCCESS
                    // case creates new ones.
                    destroyTimer();
                    appContext.statuFlag = 6;
                    final String str_username = SpUtils.getInstance(CheckOnlineService.this).get("username", "");
                    final String str_password = SpUtils.getInstance(CheckOnlineService.this).get("password", "");
                    // The blocking login runs on a pool thread and is given this handler. The
                    // LOGIN_SUCCESS case casts msg.obj to LoginResult, so a reply must carry one.
                    if (!TextUtils.isEmpty(str_username) && !TextUtils.isEmpty(str_password)) {
                        ThreadPoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                JsonParse.login(CheckOnlineService.this, str_username, str_password, handler);
                            }
                        });
                    } else {
                        ToastUtils.makeText(CheckOnlineService.this, "登录信息失效，请重新登录", Toast.LENGTH_SHORT);
                        clearData(false);
                    }
                    break;
                case 3:
                    // isPopup is false only while clearData runs and is set back to true straight
                    // afterwards.
                    if (isPopup) {
                        AppLog.d(TAG, "用户被踢handler=3，isPopup=true");
                        isPopup = false;
                        clearData(true);
                        isPopup = true;
                    }
                    break;
                case ConstantUtils.HandlerConstance.LOGIN_FAIL:
                    AppLog.d(TAG, "登录失败  handler = -1");
                    ToastUtils.makeText(CheckOnlineService.this, "登录信息失效，请重新登录", Toast.LENGTH_SHORT);
                    clearData(false);
                    break;
                default:
                    break;
            }
        }

    };


    Timer timer = new Timer();
    TimerTask task = new CheckTimeTask();
    Timer keepTimer = new Timer();
    TimerTask keepTask = new CheckKeepTask();

    /**
     * The session is ended in two stages. Any exception inside the try block is only printed, so
     * the exit broadcast, the closing of all activities and the LoginActivity launch after the
     * catch still run. Case 3 passes isOut true; the other callers pass false.
     */
    private void clearData(boolean isOut) {
        try {
            SpUtils.getInstance(CheckOnlineService.this).put("password", "");
            SpUtils.getInstance(CheckOnlineService.this).put("isloadover", false);
            appContext.isInitIM = false;
            if (AppContext.Cookie != null) {
                // The cookie is reset to an empty string, not to null.
                AppContext.Cookie = "";
            }
            if (AppContext.webCookie != null) {
                AppContext.webCookie.clear();
            }
            //JPush 清空别名
            appContext.isThereUnreadNotification = false;
            // This reads appContext.userInfo. If that is null the call throws, the rest of the try
            // block is skipped, and the steps after the catch still run.
            JPushInterface.deleteAlias(getApplicationContext(), appContext.userInfo.accountId);
            //清空tags
            if (appContext.interestTag != null) {
                List<String> list = appContext.interestTag.getTagList().getList();
                // The interest tags are copied into a set and push_message_notify is added, so a
                // single deleteTags call removes all of them.
                Set<String> set = new HashSet<String>(list);
                set.add("push_message_notify");
                JPushInterface.deleteTags(appContext, appContext.userInfo.accountId, set);
            }
            JPushInterface.clearAllNotifications(appContext);
            SpUtils.getInstance(CheckOnlineService.this).put("isLogin", false);
            Intent DownloadIntent = new Intent(CheckOnlineService.this, DownloadService.class);
            // This start carries no extras, so DownloadService does not take its LoginUpdate
            // branch.
            startService(DownloadIntent);
            WebchatClient.getInstance().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent().setAction("com.veldelin.netSchool.exitlogin"));
        ExitAppUtils.getInstance().clearAllActivity();
        Intent intent = new Intent(CheckOnlineService.this, LoginActivity.class);
        // NEW_TASK is required to start an activity from a Service context, and CLEAR_TASK removes
        // whatever was left in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isOut", isOut);
        intent.putExtra("clearUserInfo", true);
        intent.putExtra("isShown", false);
        startActivity(intent);
    }

    /**
     * 通过服务器校验cookies是否失效或用户是否被踢
     */
    protected void getIsOut() {
        try {
            // This runs on the timer thread, so the blocking request stays off the main thread.
            // isOverdue is checked first, so a reply with both flags true posts only message 2. A
            // null or empty body posts nothing, and so does a missing key, because the
            // JSONException is caught.
            String json = HttpHelper.doCookieGet(CheckOnlineService.this, UrlHelper.checkLoginURL);
            if (null != json && !"".equals(json)) {
                Boolean isOverdue = new JSONObject(json).getBoolean("isOverdue");
                if (isOverdue) {
                    AppLog.d(TAG, "-------Cookie失效----isOverdue=true");
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                } else {
                    Boolean isOut = new JSONObject(json).getBoolean("isOut");
                    if (isOut) {
                        AppLog.d(TAG, "-------用户被踢----isOut=true");
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void synOnlineTime() {
        try {
            // The response is ignored; only the request matters.
            HttpHelper.doCookieGet(CheckOnlineService.this, UrlHelper.checkKeepURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class CheckTimeTask extends TimerTask {
        @Override
        public void run() {
            // While no login is reported, the timer keeps firing but sends no request.
            if (appContext.isLogin()) {
                // 查询用户的登陆状态是否过期
                getIsOut();
            }
        }
    }

    private class CheckKeepTask extends TimerTask {
        @Override
        public void run() {
            if (UIUtils.isNetworkAvailable() && appContext.isLogin()) {
                // 同步在线时间，以免自动下线
                synOnlineTime();
            }
        }
    }

    /**
     * Both methods start or stop NotificationService through the base context, and keepService
     * calls start() directly rather than through a binding.
     */
    private INotificationService notificationService = new INotificationService.Stub() {
        @Override
        public void stop() throws RemoteException {
            Intent i = new Intent(CheckOnlineService.this.getBaseContext(), NotificationService.class);
            CheckOnlineService.this.getBaseContext().stopService(i);
        }

        @Override
        public void start() throws RemoteException {
            Intent i = new Intent(CheckOnlineService.this.getBaseContext(), NotificationService.class);
            CheckOnlineService.this.getBaseContext().startService(i);
        }
    };

    /**
     * 返回一个Binder对象
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The cast holds because a generated Stub extends Binder.
        return (IBinder) notificationService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = (AppContext) getApplication();
        //启动定时器 每隔20秒去判断在线状态
        timer.schedule(task, 5000, 20 * 1000);
        //启动定时器 每隔1分钟更新一次在线时间
        keepTimer.schedule(keepTask, 60 * 1000, 60 * 1000);
        keepService();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every memory-trim callback repeats the process check made in onCreate.
        keepService();
    }

    private void keepService() {
        boolean isRun = UIUtils.isProessRunning(this, Process_Name);
        if (!isRun) {//判断服务是否被杀
            try {
                AppLog.d(TAG, "start ...notificationService");
                notificationService.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyTimer();
    }


    /**
     * The null checks make repeated calls harmless. All four fields end up null, so after this
     * only the LOGIN_SUCCESS case, which allocates new ones, can schedule checks again.
     */
    public void destroyTimer() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (keepTimer != null) {
            keepTimer.cancel();
            keepTimer = null;
        }
        if (keepTask != null) {
            keepTask.cancel();
            keepTask = null;
        }
    }

}
