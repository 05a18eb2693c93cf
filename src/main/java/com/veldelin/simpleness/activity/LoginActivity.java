/*
 * Runs the app's login screen. On creation it checks the native library version, may show a splash
 * image for two seconds, and then either shows the login form or logs in automatically with the
 * saved username and password. Each network call runs on a ThreadPoolUtil worker and reports back
 * through mHandler. The handler's message codes step through login success or failure, loading the
 * user's school list and fetching the profile-completion fields, and then open
 * PerfectInfoActivity, MainActivity, MyOnlineSchoolActivity or BindingPhoneNumberActivity. toLogin
 * must run first because it sets appContext, and isAutoLogin decides whether a failure rebuilds
 * the form or only dismisses the loading dialog.
 */
package com.veldelin.simpleness.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.db.PushDBManager;
import com.veldelin.simpleness.entity.LoginCardResult;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.NewPushCheckBean;
import com.veldelin.simpleness.entity.PerfectInfo;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadIcoService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.SyncAuthorizeService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.NativeUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.im.IM;
import com.im.utils.ConstantUtils;
import com.im.utils.SpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 用户登录页面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener{

    private Button btn_login, btn_register;
    private EditText username;

    private ImageView img_showpwd;
    private TextView txt_title,drawable_left;
    /**
     * Both are loaded from preferences in onCreate and replaced on a manual login. str_password
     * holds exactly what is sent to the server, and for non-card accounts onClick has already
     * turned it into an MD5 form. The copy saved on success, and reused by auto-login, is
     * therefore the hashed value and not the typed text.
     */
    private String str_username;
    private String str_password;
    /**
     * Taken from msg.obj in the LOGIN_SUCCESS case; it is only read inside that case.
     */
    private LoginResult loginResult;
    /**
     * Taken from msg.obj in handler case 6, which handles the result of a test-card login.
     */
    private LoginCardResult loginCardResult;



    /**
     * Found only when toLogin switches to the splash layout for an auto-login in multi-school
     * mode; otherwise it stays null, which is why LOGIN_FAIL checks it before hiding it.
     */
    private ImageView splash_bg;




    /**
     * Passed to requestPermissions in login and matched in onRequestPermissionsResult; results
     * with any other code are ignored there.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 2;
    /**
     * Assigned only in toLogin. Every handler case, init and the login button use it, so toLogin
     * has to run before any of them; onCreate reaches it either directly or through the delayed
     * message 233.
     */
    private AppContext appContext;
    /**
     * Looked up only in onCreate, on the branches that show the splash image. It stays null
     * otherwise, which is why toLogin and LOAD_NETSCHOOL_LIST_FAIL both check for null before
     * hiding it.
     */
    private ImageButton splash_img;


    private boolean isShowSplash = true;
    //判断是否需要dimissLoading关闭

    private boolean isAutoLogin = false;


    /**
     * Filled on a worker thread by requestNetSchool and read by the LOAD_NETSCHOOL_LIST_SUCCESS
     * case after that message arrives. Entries are appended each time it is filled, without
     * clearing first.
     */
    private List<MyNetSchoolInfo> myNetSchoolInfo = new ArrayList<MyNetSchoolInfo>();


    /**
     * Read from the "isOut" intent extra in init; when true, initData shows a dialog saying the
     * account was signed in on another device.
     */
    private boolean isOut = false;
    /**  判断是否显示启动图 */
    private boolean isShown = true;

    /**
     * Created through the no-argument constructor during field setup, so it runs on the main
     * thread that builds the activity. Worker threads post to it: LOGIN_FAIL and LOGIN_SUCCESS
     * after a login, the two school-list codes after requestNetSchool, 6 for a card login, 9 after
     * requestPerfectData, and 233 from onCreate's delayed splash.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConstantUtils.HandlerConstance.LOGIN_FAIL:
                    // Clearing the saved password means the next onCreate finds no password, so
                    // toLogin shows the form instead of logging in automatically.
                    SpUtils.getInstance(LoginActivity.this).put("password", "");
                    SpUtils.getInstance(LoginActivity.this).put("isLogin", false);
                    AppContext.Cookie = "";
                    appContext.userInfo = null;
                    //停止检测是否在其他设备登录的服务
                    stopService(new Intent(LoginActivity.this, CheckOnlineService.class));
                    // After an auto-login the splash layout may be on screen, so the login form is
                    // rebuilt and the remembered username put back with the cursor at its end; a
                    // manual login only has its loading dialog closed.
                    if(isAutoLogin){
                        init();
                        if (!TextUtils.isEmpty(str_username)) {
                            username.setText(str_username);
                            username.setSelection(username.getText().length());
                        }
                    }else {
                        if (!DialogUtils.isDissMissLoading()) {
                            DialogUtils.dismissLoading();
                        }
                    }
                    if(splash_bg != null&&splash_bg.isShown()){
                        splash_bg.setVisibility(View.GONE);
                    }
                    ToastUtils.makeText(LoginActivity.this, "网络异常,请重新登录", Toast.LENGTH_LONG);
                    break;
                case ConstantUtils.HandlerConstance.LOGIN_SUCCESS:
                    loginResult = (LoginResult) msg.obj;
                    AppLog.d("LoginActivity", "登录成功 handler = 1 " + loginResult.toString());
                    // A result with success set is still handled as a failure when the username is
                    // "guest", so that account goes down the error-toast branch below.
                    if (loginResult.success && !"guest".equals(loginResult.username)) {
                        //开启服务，检测是否在其他设备登录
                        startService(new Intent(LoginActivity.this, CheckOnlineService.class));
                        startService(new Intent(LoginActivity.this, SyncAuthorizeService.class));

                        //存用户登录信息
                        SpUtils.getInstance(LoginActivity.this).put("username", str_username);
                        SpUtils.getInstance(LoginActivity.this).put("password", str_password);
                        boolean isloadover = SpUtils.getInstance(LoginActivity.this).get("isloadover",false);
                        if (!isloadover) {//默认没有做过题
                            SpUtils.getInstance(LoginActivity.this).put("isloadover", false);
                        }

                        // Builds the in-memory user from the login result. Its accountId is then
                        // used as the push alias and tag, as a preference key and in the later
                        // school and profile requests.
                        UserInfo userInfo = new UserInfo();
                        userInfo.accountId = loginResult.id;
                        userInfo.username = loginResult.username;
                        userInfo.photoUrl = "";
                        userInfo.screenName = loginResult.screenName;
                        appContext.userInfo = userInfo;
                        SpUtils.getInstance(appContext).put("AccountId" ,appContext.userInfo.accountId);
                        JPushInterface.setAlias(getApplicationContext(), appContext.userInfo.accountId,appContext.userInfo.accountId+"");
                        //得到用户的自己兴趣标签
                        ToGetIntersetTag(appContext, mHandler);
                        //登录统计
                        HttpHelper.loginStat(LoginActivity.this,appContext.userInfo.accountId);
                        //获取该账户下的管理权限
                        getManagerInfor(appContext);
                        if(appContext.isLogin()){
                            // In multi-school mode a per-account JSON record keyed by the account
                            // id keeps the red-dot state. A missing record is created as
                            // {"last":false,"now":false} first, so that initRedPoint always finds
                            // text it can parse.
                            if(UrlHelper.netSchoolId == 0){
                                String user_rp = SpUtils.getInstance(appContext).get(appContext.userInfo.accountId+"","");
                                if(StringUtils.isEmpty(user_rp)){
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("last",false);
                                        json.put("now",false);
                                        SpUtils.getInstance(appContext).put(appContext.userInfo.accountId+"",json.toString());
                                        initRedPoint(appContext,appContext.userInfo.accountId);
                                    } catch (Exception e) {
                                    }
                                }else{
                                    initRedPoint(appContext,appContext.userInfo.accountId);
                                }
                            }
                            //发送登陆成功广播
                            sendBroadcast(new Intent().setAction("com.veldelin.netSchool.login"));
                            // If the network dropped during login, the flow stops here. The form
                            // is restored, or the dialog closed, exactly as on a failure, although
                            // the credentials have already been saved.
                            if(!UIUtils.isNetworkAvailable()){
                                ToastUtils.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_SHORT);
                                if(isAutoLogin ){
                                    init();
                                    if (!TextUtils.isEmpty(str_username)) {
                                        username.setText(str_username);
                                        username.setSelection(username.getText().length());
                                    }
                                }else {
                                    if (!DialogUtils.isDissMissLoading()) {
                                        DialogUtils.dismissLoading();
                                    }
                                }
                            }else{
                                // A positive netSchoolId means the app is fixed to one school. It
                                // skips the school list, saves the school and account ids and goes
                                // straight to the profile check, whose reply arrives as message 9.
                                if(UrlHelper.netSchoolId > 0){
                                    try {
                                        appContext.judgeDownloadService(LoginActivity.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    SpUtils.getInstance(LoginActivity.this).put("netschoolId", UrlHelper.netSchoolId +"");
                                    SpUtils.getInstance(LoginActivity.this).put("accountid", String.valueOf(appContext.userInfo.accountId));
                                    //获取用户资料
                                    requestPerfectData();
                                }else{
                                    // With netSchoolId 0 the user's school list is fetched first;
                                    // the reply arrives as LOAD_NETSCHOOL_LIST_SUCCESS or
                                    // LOAD_NETSCHOOL_LIST_FAIL.
                                    requestNetSchool();
                                }
                            }
                        }
                    } else {
                        if(isAutoLogin ){
                            init();
                            if (!TextUtils.isEmpty(str_username)) {
                                username.setText(str_username);
                                username.setSelection(username.getText().length());
                            }
                        }else {
                            if (!DialogUtils.isDissMissLoading()) {
                                DialogUtils.dismissLoading();
                            }
                        }
                        // Chooses the error text. With neither field set, a generic
                        // wrong-account-or-password toast appears. With both set, a short message
                        // toast and a long tip appear. With one set, only that one is shown.
                        // "<br/>" in alertMessage is turned into a newline, so "a<br/>b" shows on
                        // two lines.
                        if (TextUtils.isEmpty(loginResult.alertMessage) && TextUtils.isEmpty(loginResult.message)) {
                            ToastUtils.makeText(LoginActivity.this, "帐号或密码错误", Toast.LENGTH_LONG);
                        } else {
                            //判断弹出冻结或者注销信息
                            if (!TextUtils.isEmpty(loginResult.alertMessage) && !TextUtils.isEmpty(loginResult.message)) {
                                ToastUtils.makeText(LoginActivity.this, loginResult.message, Toast.LENGTH_SHORT);
                                String alertMessage = loginResult.alertMessage.replaceAll("<br/>", "\n");
                                ToastUtils.makeTip(LoginActivity.this, alertMessage, Toast.LENGTH_LONG, false);
                            } else {
                                if (!TextUtils.isEmpty(loginResult.alertMessage)) {
                                    String alertMessage = loginResult.alertMessage.replaceAll("<br/>", "\n");
                                    ToastUtils.makeTip(LoginActivity.this, alertMessage, Toast.LENGTH_LONG, false);
                                }
                                if (!TextUtils.isEmpty(loginResult.message)) {
                                    ToastUtils.makeText(LoginActivity.this, loginResult.message, Toast.LENGTH_LONG);
                                }
                            }
                        }
                    }
                    break;
                case ConstantUtils.HandlerConstance.LOAD_NETSCHOOL_LIST_SUCCESS:
                    // The stored "accountId" is written only by the two-entry branch below, so a
                    // match means this account already chose a school on an earlier login on this
                    // device.
                    String accountid = SpUtils.getInstance(LoginActivity.this).get("accountId", "");
                    String currentAccoutid = String.valueOf(appContext.userInfo.accountId);
                    AppLog.d("-----LoginActivity中的获取的网校个数","" + myNetSchoolInfo.size());
                    // The raw list size is stored, while requestNetSchool records size minus one
                    // as orgNumbers.
                    appContext.netSchooltotalNumber = myNetSchoolInfo.size();

                    //判断本地是否存在
                    boolean isExit = AppContext.isExistNetSchool(LoginActivity.this,myNetSchoolInfo);
                    //开启服务 获取所有的启动页或icon
                    startService(new Intent(LoginActivity.this, DownloadIcoService.class));

                    //判断出多网校的情况
                    if (accountid.equals(currentAccoutid)) {
                        if (isExit) {
                            Intent DownloadIntent =new Intent(LoginActivity.this,DownloadService.class);
                            DownloadIntent.putExtra("LoginUpdate", true);
                            startService(DownloadIntent);
                            requestPerfectData();
                        } else {
                            if (!isAutoLogin) {
                                // isFinishing is checked here so the dialog is not dismissed while
                                // the activity is already closing.
                                if (!DialogUtils.isDissMissLoading() && !isFinishing()) {
                                    DialogUtils.dismissLoading();
                                }
                            }
                            Intent intent=new Intent(LoginActivity.this,MyOnlineSchoolActivity.class);
                            intent.putExtra("isfromLogin", true);
                            intent.putExtra("ISEXSIT_NET_SCHOOL", false);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Different or first account. A present school leads to the download and
                        // the profile check. Otherwise a list of exactly two entries is treated as
                        // one choice: the first entry's id, name and pictures are saved as the
                        // selected school. Any other size opens the picker.
                        if (isExit) {
                            Intent DownloadIntent =new Intent(LoginActivity.this,DownloadService.class);
                            DownloadIntent.putExtra("LoginUpdate", true);
                            startService(DownloadIntent);


                            if (!isAutoLogin) {
                                if (!DialogUtils.isDissMissLoading()) {
                                    DialogUtils.dismissLoading();
                                }
                            }
                            requestPerfectData();
                        } else {
                            if (myNetSchoolInfo.size()==2) {
                                SpUtils.getInstance(LoginActivity.this).put("netschoolId", String.valueOf(myNetSchoolInfo.get(0).getId()));
                                SpUtils.getInstance(LoginActivity.this).put("accountId", String.valueOf(appContext.userInfo.accountId));
                                SpUtils.getInstance(LoginActivity.this).put("companyName", myNetSchoolInfo.get(0).getCompanyName());
                                SpUtils.getInstance(LoginActivity.this).put("logoUrl", myNetSchoolInfo.get(0).getStartPictureUrl());
                                SpUtils.getInstance(LoginActivity.this).put("shareLogoUrl", myNetSchoolInfo.get(0).getLogoUrl());
                                Intent DownloadIntent =new Intent(LoginActivity.this,DownloadService.class);
                                DownloadIntent.putExtra("LoginUpdate", true);
                                startService(DownloadIntent);

                                if (!isAutoLogin) {
                                    if (!DialogUtils.isDissMissLoading()) {
                                        DialogUtils.dismissLoading();
                                    }
                                }
                                requestPerfectData();

                            }else{
                                if (!isAutoLogin) {
                                    if (!DialogUtils.isDissMissLoading()) {
                                        DialogUtils.dismissLoading();
                                    }
                                }

                                Intent intent=new Intent(LoginActivity.this,MyOnlineSchoolActivity.class);
                                // An empty list adds NOT_NET_SCHOOL to the intent, so the picker
                                // can tell "no schools" from "several schools".
                                if( myNetSchoolInfo.size() == 0){
                                    intent.putExtra("NOT_NET_SCHOOL", true);
                                }
                                intent.putExtra("isfromLogin", true);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }

                    break;
                case ConstantUtils.HandlerConstance.LOAD_NETSCHOOL_LIST_FAIL:
                    // When the list request fails, the splash image is hidden and the user is sent
                    // to the school picker without any list; this screen then finishes.
                    if(splash_img != null&&splash_img.isShown()){
                        splash_img.setVisibility(View.GONE);
                    }
                    if (!isAutoLogin) {
                        if (!DialogUtils.isDissMissLoading()) {
                            DialogUtils.dismissLoading();
                        }
                    }
                    Intent intent=new Intent(LoginActivity.this,MyOnlineSchoolActivity.class);
                    intent.putExtra("isfromLogin", true);
                    startActivity(intent);
                    finish();
                    break;
                // Result of a test-card login. On success the typed card number and unhashed
                // password are passed on to BindingPhoneNumberActivity. The loading dialog is
                // closed whether or not it succeeded.
                case 6:
                    loginCardResult = (LoginCardResult) msg.obj;
                    if (loginCardResult.success) {
                        Intent bind_intent = new Intent(LoginActivity.this,BindingPhoneNumberActivity.class);
                        bind_intent.putExtra("cardNo", str_username);
                        bind_intent.putExtra("cardPwd",str_password);
                        startActivity(bind_intent);
                    } else {
                        ToastUtils.makeText(LoginActivity.this, loginCardResult.message, Toast.LENGTH_LONG);
                    }
                    if (!DialogUtils.isDissMissLoading()) {
                        DialogUtils.dismissLoading();
                    }
                    break;
                // Posted by requestPerfectData once the profile fields have been fetched, whether
                // or not the request returned anything; the next screen is then chosen from
                // perfectInfoList.
                case 9:
                    if (!isAutoLogin) {
                        if(!DialogUtils.isDissMissLoading()){
                            DialogUtils.dismissLoading();
                        }
                    }
                    isJumpToPerfectInfo();
                    break;
                // Delayed message from onCreate that ends the two-second splash and starts the
                // login decision; onDestroy removes it so it cannot fire after the activity is
                // gone.
                case 233:
                    toLogin();
                    break;
            }
        }

    };

    /**
     * Sets the unread-notification flag from the last push time stored in PushDBManager. New
     * pushes on the server make it true. With no new pushes it is false when no time is stored,
     * and otherwise follows the database's unread check. A broadcast then asks listeners to
     * refresh the count. Nothing runs without a network.
     */
    private void initRP() {
        if(UIUtils.isNetworkAvailable()){
            ThreadPoolUtil.getInstance().execute(new Runnable(){

                @Override
                public void run() {
                    PushDBManager manager = PushDBManager.getInstance(appContext);
                    String startTime = manager.getTagTimeFromDB();
                    NewPushCheckBean bean = appContext.getNewPushCheckBean(startTime);
                    if(bean.isHaveNew()){//看是否有新的
                        appContext.isThereUnreadNotification = true;
                    }else if(StringUtils.isEmpty(startTime)){//如果没有新的并且最后一个时间为空
                        appContext.isThereUnreadNotification = false;
                    }else{//如果没有新的时间不为空，判断有没有未读
                        boolean result = manager.isHaveNotRead();
                        if(result){
                            appContext.isThereUnreadNotification = true;
                        }else{
                            appContext.isThereUnreadNotification = false;
                        }
                    }
                    appContext.sendBroadcast(new Intent("com.veldelin.netSchool.updateNotificationUnreadCount"));
                }

            });
        }
	}

    /**
     * Sets the unread flag from the per-account JSON record that LOGIN_SUCCESS creates. New pushes
     * since the account's start time set the flag and shift "now" into "last", so
     * {"last":false,"now":true} becomes {"last":true,"now":true}. Without new pushes the flag
     * copies "now". Any exception, such as a record that cannot be parsed, is swallowed and no
     * broadcast is sent.
     */
    public static void initRedPoint(final AppContext appContext,final int accountId){
        if(UIUtils.isNetworkAvailable()){
            ThreadPoolUtil.getInstance().execute(new Runnable(){
                @Override
                public void run() {
                    try {
                        PushDBManager manager = PushDBManager.getInstance(appContext);
                        String startTime = manager.getTagTimeFromDBForBegin(accountId);
                        NewPushCheckBean bean = appContext.getNewPushCheckBean(startTime);
                        if(bean.isHaveNew()){//看是否有新的
                            appContext.isThereUnreadNotification = true;
                            String user_rp = SpUtils.getInstance(appContext).get(accountId+"","");
                            JSONObject json = new JSONObject(user_rp);
                            boolean now=json.optBoolean("now");
                            json.put("last", now);
                            json.put("now", true);
                            SpUtils.getInstance(appContext).put(accountId+"", json.toString());
                        }else{
                            String user_rp = SpUtils.getInstance(appContext).get(accountId+"","");
                            boolean now = new JSONObject(user_rp).optBoolean("now");
                            if(now){
                                appContext.isThereUnreadNotification = true;
                            }else{
                                appContext.isThereUnreadNotification = false;
                            }
                        }
                        appContext.sendBroadcast(new Intent("com.veldelin.netSchool.updateNotificationUnreadCount"));
                    } catch (Exception e) {
                    }
                }

            });
        }
    }

    /**
     * 获取本地推送数据时间
     */
    public String getTagTime(){
        // Reads key "pushtime" from the "pushtime" preferences file and returns "" when it has
        // never been written.
        SharedPreferences sp = getSharedPreferences("pushtime", Context.MODE_PRIVATE);
        return sp.getString("pushtime", "");
    }

    /**
     * 用户的兴趣标签
     */
    private void ToGetIntersetTag( final AppContext appContext, final Handler mHandler) {
        // Fetches the user's interest tags on a worker thread. Without a network it only shows a
        // toast, so the tags are not loaded for this login.
        if(!UIUtils.isNetworkAvailable()){
            ToastUtils.makeText(LoginActivity.this, "请检查网络", Toast.LENGTH_SHORT);
        }else{
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    JsonParse.getInterestTag(appContext);
                }
            });
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取分辨率
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The width-to-height ratio is used by the splash sizing in toLogin. Both values are
        // doubles, so the division keeps its fraction: 1080x1920 gives 0.5625 rather than 0.
        w_screen = dm.widthPixels;
        h_screen = dm.heightPixels;
        displayScale = w_screen / h_screen;

        setBaseContentView(R.layout.activity_login, false);

        //加so库
        addSoLibrary();

        // Empty defaults mean a fresh install has no saved credentials, so toLogin shows the form
        // instead of logging in automatically.
        str_username = SpUtils.getInstance(this).get("username", "");
        str_password = SpUtils.getInstance(this).get("password", "");

        // Callers can pass "isShown" false to skip the splash; any intent without the extra shows
        // it.
        isShown = getIntent().getBooleanExtra("isShown",true);
        if (!DialogUtils.isDissMissLoading()) {
            DialogUtils.dismissLoading();
        }
        // Single-school build: the splash appears when it is wanted or when no password is saved.
        // The delayed 233 is posted in either case, so the login decision always waits two seconds
        // here.
        if(UrlHelper.netSchoolId>0){//如果是单网校
            if (isShown||TextUtils.isEmpty(str_password)) {
                splash_img = (ImageButton) findViewById(R.id.img_splash);
                splash_img.setVisibility(View.VISIBLE);
                splash_img.requestFocus();
                splash_img.requestFocusFromTouch();
            }
            mHandler.sendEmptyMessageDelayed(233, 2000);
        }else{
            // Multi-school build: the splash and the two-second delay are used only when the
            // splash is wanted and either no school or no password is saved. Otherwise toLogin
            // runs at once, which for a saved password means the splash layout and an immediate
            // auto-login.
            if(isShown && (TextUtils.isEmpty(SpUtils.getInstance(this).get("netschoolId", "")) || TextUtils.isEmpty(str_password))){
                //显示启动图，并隐藏注册按钮
                findViewById(R.id.btn_register).setVisibility(View.GONE);
                splash_img = (ImageButton) findViewById(R.id.img_splash);
                splash_img.setVisibility(View.VISIBLE);
                splash_img.requestFocus();
                splash_img.requestFocusFromTouch();
                loadLib();
                mHandler.sendEmptyMessageDelayed(233, 2000);
            }else{
                toLogin();
            }
        }

    }

    private void loadLib(){
        // Loads the video player's native libraries through its loadLibrariesOnce call; it is
        // reached from onCreate and from both branches of toLogin.
        IjkMediaPlayer.loadLibrariesOnce(IjkMediaPlayer.sLocalLibLoader);
    }

    private NativeUtils nativeUtils;
    /**
     * soVersion is the version reported to the server and newVersion the one just downloaded. Both
     * are written and read only by the AsyncTask in addSoLibrary.
     */
    private float soVersion;
    private float newVersion;

    /**
     * 加载so库
     *
     */
    private void addSoLibrary(){

        // onPreExecute and onPostExecute run on the main thread and doInBackground on a background
        // thread. The stored version therefore changes only after a download has returned true.
        new AsyncTask<Void, Void, Boolean>(){

            protected void onPreExecute() {
                //判断版本加so
                nativeUtils = NativeUtils.getInstance();
                soVersion = SpUtils.getInstance(LoginActivity.this).get("soVersion", NativeUtils.soVersion);
                File soFile = new File(nativeUtils.getSoAbsolutePath(LoginActivity.this) + File.separator + nativeUtils.fileName);
                // If the stored version differs from the bundled one but no file exists at the
                // expected path, the stored value is reset to the bundled version. A missing
                // downloaded library is then not reported as installed.
                if(soVersion != NativeUtils.soVersion && !soFile.exists()){
                    SpUtils.getInstance(LoginActivity.this).put("soVersion", NativeUtils.soVersion);
                    soVersion = NativeUtils.soVersion;
                }
                if(android.os.Build.CPU_ABI != null){
                    nativeUtils.setCPU_ABI(android.os.Build.CPU_ABI);
                }
            };

            @Override
            protected Boolean doInBackground(Void... params) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("version", soVersion + "");
                map.put("mobileType", nativeUtils.getCPU_ABI());
                AppLog.d("LoginActivity", "version = "  + soVersion);
                AppLog.d("LoginActivity", "CPU_ABI = " + nativeUtils.getCPU_ABI());
                // Sends the version and the CPU ABI. An empty reply, success false or any code
                // other than 0 all end with false, so nothing is recorded.
                String json = HttpHelper.doCookiePost(LoginActivity.this, UrlHelper.checkSoVersion(),map);
                if(!TextUtils.isEmpty(json)){
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        boolean success = jsonObject.optBoolean("success");

                        if(success){
                            int code = jsonObject.optInt("code");
                            switch (code) {
                                case 0: //有最新版本

                                    String url = jsonObject.optString("url");

                                    if(!TextUtils.isEmpty(url) ){
                                        // lastVersion is parsed only when a URL is present. A
                                        // missing or non-numeric value throws
                                        // NumberFormatException, which the catch below turns into
                                        // false.
                                        newVersion = Float.parseFloat(jsonObject.optString("lastVersion"));
                                        return nativeUtils.downloadSoFile(LoginActivity.this,url,newVersion);
                                    }
                                    break;
                            }
                        }else{
                            AppLog.d("LoginActivity", "效验so出现异常");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                return false;
            }

            // Saves newVersion only after downloadSoFile returned true, so the next check reports
            // the updated version.
            protected void onPostExecute(Boolean result) {
                AppLog.d("LoginActivity", "result = " + result);
                if(result){
                    AppLog.d("LoginActivity", "newVersion = " + newVersion);
                    SpUtils.getInstance(LoginActivity.this).put("soVersion", newVersion);
                }

                super.onPostExecute(result);
            };

        }.execute();

    }

    /**
     * 判断是否登录
     */
    private void toLogin() {

        // When the splash is up but no password is saved, the splash is hidden and the register
        // button shown. btn_register is null until initView runs, hence the check.
        if(splash_img != null && TextUtils.isEmpty(str_password)){
            splash_img.setVisibility(View.GONE);
            if(btn_register != null){
                btn_register.setVisibility(View.VISIBLE);
            }
        }

        appContext = (AppContext) getApplication();
        // A missing username or password shows the form, pre-filled with any remembered username.
        // Both present triggers the automatic login.
        if (TextUtils.isEmpty(str_username) || TextUtils.isEmpty(str_password)) {//没有用户信息，直接显示登录页面
            init();
            if (!TextUtils.isEmpty(str_username)) {
                username.setText(str_username);
                username.setSelection(username.getText().length());
            }
            loadLib();
        } else {//有用户信息，自动登录
            isAutoLogin = true;
            // In multi-school mode with a saved school, the activity switches to the splash
            // layout. That school's cached splash image is shown only if the "netschoolIds"
            // preferences mark its download as done and the file exists.
            if (UrlHelper.netSchoolId== 0 && !TextUtils.isEmpty(SpUtils.getInstance(this).get("netschoolId", ""))) {
                setBaseContentView(R.layout.activity_splash);
                splash_bg = (ImageView) findViewById(R.id.splash_bg);
                String netSchoolId =  SpUtils.getInstance(this).get("netschoolId", "");
                SharedPreferences sp = getSharedPreferences("netschoolIds", MODE_PRIVATE);
                boolean isSuccess = sp.getBoolean("netschoolId_"+netSchoolId, false);
                if(isSuccess){
                    String path = DownloadIcoService.splashScreenImagePath+netSchoolId+".jpg";
                    if(new File(path).exists()){
                        // Glide loads from disk with memory and disk caching off, so a
                        // re-downloaded image with the same name is read fresh.
                        Glide.with(appContext).load("file://" + path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new GlideDrawableImageViewTarget(splash_bg){
                            @Override
                            public void onResourceReady(GlideDrawable resource,
                                                        GlideAnimation<? super GlideDrawable> animation) {
                                super.onResourceReady(resource, animation);
                                // Scales to fill one screen dimension and keep the aspect. On a
                                // 1080x1920 screen (0.5625), a 720x1600 image (0.45) gets height
                                // 1920 and width 1920*720/1600 = 864. A 1080x1080 image (1.0) gets
                                // width 1080 and height 1080. An equal ratio fills both.
                                double imgScale = (double)resource.getIntrinsicWidth()/resource.getIntrinsicHeight();//图片的宽高比
                                ViewGroup.LayoutParams layoutParams = splash_bg.getLayoutParams();
                                if(imgScale < displayScale){//为超出屏幕的长图
                                    layoutParams.height = (int) h_screen;
                                    layoutParams.width = (int) (h_screen*resource.getIntrinsicWidth()/resource.getIntrinsicHeight());
                                }else if(imgScale > displayScale){//为超出屏幕的宽图
                                    layoutParams.width = (int) w_screen;
                                    layoutParams.height = (int) (w_screen*resource.getIntrinsicHeight()/resource.getIntrinsicWidth());
                                }else{
                                    layoutParams.width = (int) w_screen;
                                    layoutParams.height = (int) h_screen;
                                }
                                splash_bg.setImageDrawable(resource);
                            }
                        });
                    }else{
                        // The download was marked done but the file is gone, so the default
                        // picture is shown and DownloadIcoService is started to fetch the images
                        // again.
                        splash_bg.setImageResource(R.drawable.default_load_school_ico);
                        startService(new Intent(this,DownloadIcoService.class));
                    }
                }else{
                    splash_bg.setImageResource(R.drawable.default_load_school_ico);
                }
            }

            // A saved username of four or more characters starting with "stk" makes this a
            // test-card login. Shorter names leave isCard as it was, false by default.
            if(str_username.length() > 3){
                if (str_username.substring(0, 3).equals("stk")) {
                    isCard = true;
                } else {
                    isCard = false;
                }
            }
            login();
            loadLib();
        }

    }


    private ImageView delete_username;
    private boolean isCard;
    /**
     * Screen size in pixels and its width-to-height ratio, set in onCreate and used to size the
     * splash image in toLogin.
     */
    private double w_screen;
    private double h_screen;
    private double displayScale;

    /**
     * 初始化界面
     */
    private void init() {
        // Replaces any splash layout with the login form. The "clearUserInfo" extra first shuts
        // down the chat and customer-service clients and clears the user and interest tags. The
        // view lookup, the dialog and the listeners run in that order because the listeners use
        // fields initView sets.
        setBaseContentView(R.layout.activity_login);
     Intent intent = getIntent();
        isOut = intent.getBooleanExtra("isOut", false);
        if (intent.getBooleanExtra("clearUserInfo", false)) {
            // 清除聊天用户信息
            IM.getInstance().mChatJNI.removeCallbackListener();
            IM.getInstance().closeService();

            Communication.clear();
            CommunicationDAO.closeDAO();

            CustomServiceChatClient.getInstance().close();
            CustomerService.clear();
            appContext.interestTag = null;
            appContext.userInfo = null;
        }
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        recover_password = (TextView) findViewById(R.id.recover_password);
        recover_password.setOnClickListener(this);

        txt_title = (TextView) findViewById(R.id.title);
        txt_title.setText("登录");
        drawable_left = (TextView) findViewById(R.id.drawable_left);
        drawable_left.setVisibility(View.GONE);
        drawable_left.setOnClickListener(this);

        username = (EditText) findViewById(R.id.username);
        username.requestFocus();//默认在username上
        username.setOnFocusChangeListener(this);//  获取焦点 去掉删除图标
        delete_username = (ImageView) findViewById(R.id.delete_username);
        delete_username.setOnClickListener(this);

        password = (EditText)findViewById(R.id.password);
        password.setOnFocusChangeListener(this);

        img_showpwd = (ImageView)findViewById(R.id.img_showpwd);
        img_showpwd.setOnClickListener(this);

        btn_login = (Button)findViewById(R.id.btn_login);
        // On a fresh form both fields are empty, so the button starts in the unclickable colour;
        // the text watchers update it after that.
        if(username.getText().toString().isEmpty() && password.getText().toString().isEmpty()){
            btn_login.setBackgroundColor(getResources().getColor(R.color.unclick_color));
        }
        btn_login.setOnClickListener(this);

        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setVisibility(View.VISIBLE);
        btn_register.setOnClickListener(this);



    }
    private void initData() {

        // Shows the signed-in-elsewhere notice with only an OK button that dismisses it.
        if (isOut) {
            final DialogUtils dialogUtils = new DialogUtils(this,
                    R.style.dialog_user);
            dialogUtils.setDialog_ok("确定");
            dialogUtils.hideCancel();
            dialogUtils.setDialog_text("您的帐号已在其他设备登录，请重新登录!");
            dialogUtils.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        }
    }

    private void initListener() {
        // Each username edit updates the login button. The clear icon shows only while the field
        // has focus and holds non-blank text.
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isEmptyUsernameOrPassword();

                //只有获取焦点才显示删除图标
                if (username.hasFocus()) {
                    String emailStr = username.getText().toString().trim();
                    if (TextUtils.isEmpty(emailStr)) {
                        delete_username.setVisibility(View.GONE);
                    }else{
                        delete_username.setVisibility(View.VISIBLE);
                    }
                } else {
                    delete_username.setVisibility(View.GONE);
                }
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //若部分输入法输入空格，去掉空格
                if (s.toString().contains(" ")) {
                    password.setText(s.toString().replace(" ", ""));
                    password.setSelection(password.getText().length());
                }
                isEmptyUsernameOrPassword();

                //只有获取焦点才显示显示密码明亮和暗亮图标
                if (password.hasFocus()) {
                    String passwordStr = password.getText().toString().trim();
                    if (TextUtils.isEmpty(passwordStr)) {
                        img_showpwd.setVisibility(View.GONE);
                    } else {
                        img_showpwd.setVisibility(View.VISIBLE);
                    }
                } else {
                    img_showpwd.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles taps on the clear icon, the show-password toggle, the login button, forgotten
        // password and register.
        switch (v.getId()) {
            case R.id.delete_username:
                username.setText("");
                break;
            case R.id.img_showpwd:
                UIUtils.showPasswordExpress(password, img_showpwd);
                break;
            case R.id.btn_login:
                //隐藏输入法
                UIUtils.hideSoftInput(appContext,v);
                //是否包含空格
                if (username.getText().toString().contains(" ")) {
                    ToastUtils.makeText(this, "用户名不允许包含空格", Toast.LENGTH_SHORT);
                    return;
                }
                if(!UIUtils.isNetworkAvailable()){
                    ToastUtils.makeText(this, "网络连接失败,请检查您的网络", Toast.LENGTH_SHORT);
                    return;
                }
                str_username = username.getText().toString().trim();
                String pwd = password.getText().toString().trim();

                if ("".equals(str_username)) {
                    ToastUtils.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                if("".equals(pwd)){
                    ToastUtils.makeText(this, "密码不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                String substring = "";
                // Usernames of four or more characters starting with "stk" are test cards, and
                // their password is sent as typed. Every other password is replaced by
                // UIUtils.get32MD5 of the trimmed text before it is stored in str_password.
                if(str_username.length() > 3){
                    substring = str_username.substring(0, 3);
                }

                if (substring.equals("stk")) {
                    isCard = true;
                    str_password = pwd;
                } else {
                    isCard = false;
                    str_password = UIUtils.get32MD5(pwd);
                }
                DialogUtils.loading(this, "登录中");
                // A manual login opens the loading dialog and clears isAutoLogin, so every handler
                // path closes that dialog instead of rebuilding the form.
                isAutoLogin = false;
                login();

                break;
            case R.id.recover_password:
                if(UIUtils.isNetworkAvailable()){
                    // The forgotten-password page opens in WebActivity with pageType 0 and the
                    // "fpwd" marker; without a network only a toast appears.
                    Intent intent = new Intent(this,WebActivity.class);
                    intent.putExtra("pageType", 0);
                    intent.putExtra("webUrl", UrlHelper.recoverPassword);
                    intent.putExtra("fromWhich","fpwd");
                    startActivity(intent);
                }else{
                    ToastUtils.makeText(this, "网络连接失败,请检查您的网络", Toast.LENGTH_SHORT);
                }

                break;
            case R.id.btn_register://注册
                Intent intent3 = new Intent(this,RegisterActivity.class);
                startActivity(intent3);
                break;//跳到注册界面
            default:
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Login goes ahead only with write-storage permission. Otherwise the request is made, and
        // onRequestPermissionsResult either continues the login or closes this screen.
        if (ContextCompat.checkSelfPermission(LoginActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LoginActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            // Permission has already been granted
            loginThread();
        }
    }

    /**
     * 登录线程
     */
    private void loginThread() {
        // Card and normal logins go to different JsonParse calls. Both receive mHandler, and case
        // 6 of the handler reads its object as a LoginCardResult.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (isCard) {
                    JsonParse.loginTestCard(LoginActivity.this,str_username, str_password, mHandler);
                } else {
                    JsonParse.login(LoginActivity.this,str_username, str_password, mHandler);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty or denied result shows a tip that downloads will not work and finishes the
        // activity, so no login happens without the permission.
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loginThread();
            } else {
                ToastUtils.makeTip(LoginActivity.this, "拒绝存储权限,会导致下载功能不能使用!", Toast.LENGTH_LONG);
                finish();
            }
        }
    }

    private TextView recover_password;
    private EditText password;

    /**
     * 请求网校url
     */
    private void requestNetSchool() {

        // Posts the username with isFromNetSchool=true. Any reply that is not null counts as
        // success, even if JsonParse finds no schools in it. A null reply posts
        // LOAD_NETSCHOOL_LIST_FAIL.
        ThreadPoolUtil.getInstance().execute(new Runnable(){

            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", appContext.userInfo.username);
                params.put("isFromNetSchool", "true");
                String netSchoolListStr = HttpHelper.doCookiePost(LoginActivity.this, UrlHelper.netSchoolListUrl, params);

                //获取到多网校信息
                if (netSchoolListStr != null) {
                    myNetSchoolInfo.addAll(JsonParse.getNetSchoolList(netSchoolListStr));
                    // Two or fewer entries are stored as not multi-school; three entries give true
                    // and an orgNumbers of 2.
                    if (myNetSchoolInfo.size() <= 2) {
                        SpUtils.getInstance(LoginActivity.this).put("isMultipeNetchool", false);
                    } else {
                        SpUtils.getInstance(LoginActivity.this).put("isMultipeNetchool", true);
                    }
                    if (appContext.userInfo != null) {
                        appContext.userInfo.orgNumbers = myNetSchoolInfo.size()-1;
                    }

                    Message msg = new Message();
                    msg.what = ConstantUtils.HandlerConstance.LOAD_NETSCHOOL_LIST_SUCCESS;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = ConstantUtils.HandlerConstance.LOAD_NETSCHOOL_LIST_FAIL;
                    mHandler.sendMessage(msg);
                    SpUtils.getInstance(LoginActivity.this).put("isMultipeNetchool", false);
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Removes the pending splash message so toLogin cannot run on a destroyed activity.
        mHandler.removeMessages(233);
        super.onDestroy();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down outside the focused EditText the keyboard is hidden before normal
        // dispatch. Any exception during dispatch is printed and the event reported as not handled
        // instead of crashing.
        boolean dispatchTouchEvent;
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (isShouldHideInput(v, ev)) {
                    hideSoftInput(v.getWindowToken());
                }
            }
            dispatchTouchEvent = super.dispatchTouchEvent(ev);
        }catch (Exception e){
            e.printStackTrace();
            dispatchTouchEvent = false;
        }
        return dispatchTouchEvent;
    }

    /**
     * Returns true only when an EditText has focus and the touch falls outside its rectangle. The
     * comparisons are strict, so a touch exactly on an edge also counts as outside; null or any
     * other view gives false.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom);
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A null token, as from a view without a window, is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On gaining focus, each field's icon follows whether it has non-blank text. On losing
        // focus, the icon is always hidden; any other view id does nothing.
        int id = v.getId();
        if (hasFocus) {//  获取到焦点
            switch (id) {
                case R.id.username:
                    String usernameStr = username.getText().toString().trim();
                    if (TextUtils.isEmpty(usernameStr)) {
                        delete_username.setVisibility(View.GONE);//  设置删除图标是否显示状态
                    }else{
                        delete_username.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.password:
                    String passwordStr = password.getText().toString().trim();
                    if (TextUtils.isEmpty(passwordStr)) {
                        img_showpwd.setVisibility(View.GONE);
                    }else{
                        img_showpwd.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (id) {
                case R.id.username:
                    delete_username.setVisibility(View.GONE);
                    break;
                case R.id.password:
                    img_showpwd.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 判断用户名或密码为空时，按钮不可点击
     */
    private void isEmptyUsernameOrPassword() {
        // An empty field makes the button unclickable with the unclicked background. Untrimmed
        // text is checked here, so a username made of spaces still enables it, and onClick then
        // rejects it.
        if(username.getText().toString().equals("")
                || password.getText().toString().equals("")){
            btn_login.setBackgroundResource(R.drawable.button_unclicked_selector);
            btn_login.setTextColor(getResources().getColor(R.color.white_color));
            btn_login.setClickable(false);
        }else {
            btn_login.setBackgroundResource(R.drawable.button_selector);
            btn_login.setTextColor(getResources().getColor(R.color.white_color));
            btn_login.setClickable(true);
        }
    }

    /**
     * Written on the worker thread in requestPerfectData and read in isJumpToPerfectInfo after
     * message 9. It stays null if the request returned null.
     */
    private ArrayList<PerfectInfo> perfectInfoList;

    /**
     * 请求userInfo信息
     */
    private void requestPerfectData() {
        // Needs both a saved school id and a logged-in account id. If either is empty it returns
        // without posting message 9, so no navigation follows from this call.
        final String netschoolId = SpUtils.getInstance(this).get("netschoolId", "");
        final String userId;
        if(appContext.userInfo == null){
            userId = "";
        }else{
            userId = appContext.userInfo.accountId+"";
        }

        if(TextUtils.isEmpty(netschoolId) || TextUtils.isEmpty(userId)){
            return;
        }

        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = HttpHelper.doCookieGet(LoginActivity.this, UrlHelper.getPerfectInfo(userId, netschoolId));
                if(result != null){
                    perfectInfoList = JsonParse.getPerfectInfo(result, false);
                }
                mHandler.sendEmptyMessage(9);
            }
        });
    }

    /**
     * 是否调到完善信息界面，或MainActivity
     */
    private void isJumpToPerfectInfo() {
        // A non-empty field list opens PerfectInfoActivity with the list and isfromLogin. A null
        // or empty list opens MainActivity. Either way this screen finishes.
        if(perfectInfoList != null && perfectInfoList.size() > 0){
            Intent intent = new Intent(this, PerfectInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("perfectInfoList", perfectInfoList);
            bundle.putBoolean("isfromLogin",true);
            intent.putExtras(bundle);
            startActivity(intent);

        }else{
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }


    /**
     * Static, so other screens can refresh the account's management flags. The current time in
     * milliseconds goes into the URL. The reply is used only if the app still reports a login and
     * it is not empty, and the fields are copied only if a user is set.
     */
    public static void getManagerInfor(final Context context){
        final AppContext appContext = (AppContext) context.getApplicationContext();
        if(UIUtils.isNetworkAvailable()){
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String result = HttpHelper.doCookieGet(appContext, UrlHelper.getManagerInfor(System.currentTimeMillis()));
                    if(appContext.isLogin() && !TextUtils.isEmpty(result)){
                        try {
                            JSONObject object = new JSONObject(result);
                            boolean isDescendantUserWithAuth = object.optBoolean("isDescendantUserWithAuth");
                            boolean isSuperOrganizationManager = object.optBoolean("isSuperOrganizationManager");
                            String orgId = object.optString("orgId");
                            boolean isMember = object.optBoolean("isMember");
                            if(appContext.userInfo != null){
                                appContext.userInfo.isDescendantUserWithAuth = isDescendantUserWithAuth;
                                appContext.userInfo.isSuperOrganizationManager = isSuperOrganizationManager;
                                appContext.userInfo.orgId = orgId;
                                appContext.userInfo.isMember = isMember;
                                // memberDeadline is copied only for members, so a non-member keeps
                                // whatever deadline the user object already held.
                                if(isMember){
                                    appContext.userInfo.memberDeadline = object.optString("memberDeadline");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

}
