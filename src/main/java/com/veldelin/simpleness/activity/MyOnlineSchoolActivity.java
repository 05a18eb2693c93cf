/*
 * Shows the signed-in user's online schools in a grid, and lets the user pick one, open the code
 * scanner or switch account. Every resume runs initData, which fetches the list on a pool thread
 * and posts the result to MyOnlineSchoolHandler. The handler refills netSchoolInfos, the list the
 * adapter shares, and switches between the grid, empty and no-network panels. Picking a school
 * shows its start picture full screen while a second pool request fetches PerfectInfo entries.
 * That reply comes back as message 9, and after a delay the user is sent either to
 * PerfectInfoActivity or, with the choice saved in SpUtils, to MainActivity.
 */
package com.veldelin.simpleness.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.MyNetSchoolAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.PerfectInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadIcoService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.CameraUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.im.utils.ConstantUtils;
import com.im.utils.SpUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @Description:我的网校页面
 */
public class MyOnlineSchoolActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private MyNetSchoolAdapter myNetSchoolAdapter;
    private TextView drawable_left, drawable_right1;
    /**
     * Same list instance the adapter was built with, so it is only ever cleared and refilled in
     * place; after each change notifyDataSetChanged must run on the main thread.
     */
    private List<MyNetSchoolInfo> netSchoolInfos = new ArrayList<>();
    /**
     * isExsit_netSchool starts from the launching intent and is recomputed on each successful
     * fetch. NOT_NET_SCHOOL is one-shot: initData consumes it and resets it to false, so the next
     * resume fetches normally.
     */
    private boolean isExsit_netSchool = true, NOT_NET_SCHOOL = false;
    private AppContext appContext;
    private TextView netschool_not_exist, title;
    private LinearLayout no_school_scan, lne_no_network, hints, myonline_base;
    private TextView txt_tips;
    private RelativeLayout lne_no_school, rel_title_layout, rel_logo;
    private boolean isfromLogin;
    /**
     * Id from the "autochoosenetschool" extra, compared with each school id as a string; it is
     * cleared after the first successful load so later resumes do not choose again.
     */
    private String autochoosenetschoolId;
    private ImageView splash_bg;
    /**
     * Screen size in pixels and its width/height ratio, read once in onCreate and used by loadLogo
     * to fit the splash picture; for example 1080x1920 gives a displayScale of 0.5625.
     */
    private double w_screen;
    private double h_screen;
    private double displayScale;
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 1;

    /**
     * Handles replies from the worker threads in initData and requestPerfectData on the main
     * thread, where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private MyOnlineSchoolHandler mHandler;
    /**
     * Static so it holds no implicit reference to the activity; all its work goes through the
     * context field, which onDestroy clears so late messages are ignored.
     */
    private static class MyOnlineSchoolHandler extends Handler {
        private WeakReference<MyOnlineSchoolActivity> mOuter;
        /**
         * Taken from the weak reference once at construction and kept as a strong reference until
         * onDestroy nulls it; handleMessage checks this field, not mOuter.
         */
        private MyOnlineSchoolActivity context;

        MyOnlineSchoolHandler(MyOnlineSchoolActivity activity) {
            mOuter = new WeakReference<>(activity);
            context = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (context != null) {
                switch (msg.what) {
                    case ConstantUtils.HandlerConstance.LOAD_NETSCHOOL_LIST_SUCCESS:
                        // Replace rather than append, because every resume posts a complete new
                        // list.
                        context.netSchoolInfos.clear();
                        context.netSchoolInfos.addAll((List<MyNetSchoolInfo>) msg.obj);
                        String accountid = SpUtils.getInstance(context).get("accountId", "");
                        // The accountId check below compares the account saved by
                        // savenetSchoolInfo with the current user. Only if that same user's
                        // previously chosen school is no longer found is the notice built from the
                        // stored companyName.
                        context.isExsit_netSchool = AppContext.isExistNetSchool(context, context.netSchoolInfos);
                        if (!context.isExsit_netSchool && accountid.equals(String.valueOf(context.appContext.userInfo.accountId))) {
                            ForegroundColorSpan blackcolorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_black));
                            String companyName = SpUtils.getInstance(context).get("companyName", "");
                            String  text = companyName + "已经取消你的学员资格";
                            SpannableString packageType = new SpannableString(text);// 使这两个你要改变颜色的字符串连在一起
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue));
                            // Colours the school name blue and the rest black. For a companyName
                            // of "ABC", blue covers 0..3 and black covers 3..text.length(). An
                            // empty stored name leaves only the black span.
                            packageType.setSpan(colorSpan, 0, companyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 为前面的字符串设置颜色
                            packageType.setSpan(blackcolorSpan, companyName.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 为后面的字符串设置颜色
                            context.netschool_not_exist.setText(packageType, TextView.BufferType.SPANNABLE);
                            context.hints.setVisibility(View.VISIBLE);
                        }

                        // The grid's last position opens the scanner (see schoolChoice), so the
                        // count stored here includes that entry.
                        if (context.netSchoolInfos != null && context.netSchoolInfos.size() > 0) {//记录网校数量
                            context.appContext.netSchooltotalNumber = context.netSchoolInfos.size();
                            context.myNetSchoolAdapter.notifyDataSetChanged();
                            context.gridView.setVisibility(View.VISIBLE);
                            context.lne_no_school.setVisibility(View.GONE);
                            context.lne_no_network.setVisibility(View.GONE);
                            context.rel_logo.setVisibility(View.GONE);
                            context.appContext.statuFlag = 6;
                        } else {//网校列表为空
                            // An empty reply shows the no-school panel with its scan button
                            // instead of the grid.
                            context.lne_no_school.setVisibility(View.VISIBLE);
                            context.lne_no_network.setVisibility(View.GONE);
                            context.gridView.setVisibility(View.GONE);
                            context.rel_logo.setVisibility(View.GONE);
                        }

                        // Runs on the first successful fetch while an auto-choose id is present,
                        // selecting each entry whose id matches.
                        if (!StringUtils.isEmpty(context.autochoosenetschoolId)) {
                            // autoChooseNetSchool runs only after the list is filled, because it
                            // looks schools up by position in netSchoolInfos.
                            context.autoChooseNetSchool();
                            context.autochoosenetschoolId = null;
                        }
                        DialogUtils.dismissLoading();
                        break;
                    // Posted when the POST returns null, which covers both network and server
                    // errors; the no-network panel is reused with a server-error tip.
                    case ConstantUtils.HandlerConstance.LOAD_NETSCHOOL_LIST_FAIL:
                        context.txt_tips.setText("服务器异常，请稍后再试");
                        context.lne_no_network.setVisibility(View.VISIBLE);
                        context.gridView.setVisibility(View.GONE);
                        context.lne_no_school.setVisibility(View.GONE);
                        context.rel_logo.setVisibility(View.GONE);
                        DialogUtils.dismissLoading();
                        break;
                    // Posted by requestPerfectData with the chosen grid position boxed in msg.obj;
                    // it is sent whether or not the request succeeded.
                    case 9:
                        context.isJumpToPerfectInfo((int) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view work so that initData, first run from onResume, can post to it.
        mHandler = new MyOnlineSchoolHandler(this);
        setBaseContentView(R.layout.myonlineschool, false);
        myonline_base = (LinearLayout) findViewById(R.id.myonline_base);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        w_screen = dm.widthPixels;
        h_screen = dm.heightPixels;
        displayScale = w_screen / h_screen;
        isfromLogin = getIntent().getBooleanExtra("isfromLogin", false);
        // Extras from the launching intent; NOT_NET_SCHOOL makes the first initData show the empty
        // panel without a network request.
        isExsit_netSchool = getIntent().getBooleanExtra("ISEXSIT_NET_SCHOOL", true);
        NOT_NET_SCHOOL = getIntent().getBooleanExtra("NOT_NET_SCHOOL", false);
        autochoosenetschoolId = getIntent().getStringExtra("autochoosenetschool");
        appContext = (AppContext) this.getApplication();
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the full-screen splash left by loadLogo, for example on return from
        // PerfectInfoActivity or the scanner, and then reloads the list.
        rel_logo.setVisibility(View.GONE);
        rel_title_layout.setVisibility(View.VISIBLE);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, queued messages from still-running requests pass the null check and do
        // nothing.
        mHandler.context = null;
    }

    /**
     * 初始化UI
     */
    private void initView() {
        drawable_left = (TextView) findViewById(R.id.drawable_left);
        drawable_right1 = (TextView) findViewById(R.id.drawable_right1);
        drawable_right1.setVisibility(View.VISIBLE);
        drawable_right1.setText("切换帐号");
        drawable_right1.setOnClickListener(this);
        drawable_left.setVisibility(View.GONE);
        rel_title_layout = (RelativeLayout) findViewById(R.id.rel_title_layout);
        no_school_scan = (LinearLayout) findViewById(R.id.no_school_scan);
        // The title id is taken from the org.xwalk.core R class, not the app's R.
        title = (TextView) findViewById(org.xwalk.core.R.id.title);
        title.setText("我的网校");
        hints = (LinearLayout) findViewById(R.id.hints);
        gridView = (GridView) findViewById(R.id.gridview);
        netschool_not_exist = (TextView) findViewById(R.id.netschool_not_exist);
        // The adapter and the activity share netSchoolInfos; the handler mutates it and then
        // notifies the adapter.
        myNetSchoolAdapter = new MyNetSchoolAdapter(this, netSchoolInfos);
        gridView.setAdapter(myNetSchoolAdapter);
        lne_no_network = (LinearLayout) findViewById(R.id.lne_no_network);//无网络
        txt_tips = (TextView) findViewById(R.id.txt_tips);
        lne_no_school = (RelativeLayout) findViewById(R.id.lne_no_school);
        rel_logo = (RelativeLayout) findViewById(R.id.rel_logo);
        splash_bg = (ImageView) findViewById(R.id.splash_bg);
        no_school_scan.setOnClickListener(this);
    }

    private String netSchoolListStr;

    /**
     * 网校列表数据
     */
    private void initData() {
        // Three outcomes: no network shows the tip panel, a pending NOT_NET_SCHOOL shows the empty
        // panel once, otherwise the list is fetched.
        if (!UIUtils.isNetworkAvailable()) {
            gridView.setVisibility(View.GONE);
            lne_no_network.setVisibility(View.VISIBLE);
            txt_tips.setText("无网络");
            lne_no_school.setVisibility(View.GONE);
            rel_logo.setVisibility(View.GONE);
        } else if (NOT_NET_SCHOOL) {
            lne_no_school.setVisibility(View.VISIBLE);
            lne_no_network.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            rel_logo.setVisibility(View.GONE);
            // Consumed here so only the first resume after launch skips the fetch.
            NOT_NET_SCHOOL = false;
        } else {
            DialogUtils.loading(this);
            // The network call runs off the main thread; results reach the UI only through
            // mHandler.
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // With no logged-in user the loading dialog is dismissed and no message is
                    // posted, so the panels keep their current state.
                    if (!appContext.isLogin()) {
                        DialogUtils.dismissLoading();
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("username", appContext.userInfo.username);
                        params.put("isFromNetSchool", "true");
                        // Written from the worker thread and read back only on that same thread.
                        netSchoolListStr = HttpHelper.doCookiePost(MyOnlineSchoolActivity.this, UrlHelper.netSchoolListUrl, params);
                        if (netSchoolListStr != null) {//网校列表
                            // The parsed list is handed to message 4, which refills the shared
                            // list and refreshes the adapter on the main thread.
                            List<MyNetSchoolInfo> schools = JsonParse.getNetSchoolList(netSchoolListStr);
                            Message msg = new Message();
                            msg.what = ConstantUtils.HandlerConstance.LOAD_NETSCHOOL_LIST_SUCCESS;
                            msg.obj = schools;
                            mHandler.sendMessage(msg);
                            // Stores whether there are more than two entries: 2 entries gives
                            // false, 3 gives true. A failed request also stores false.
                            if (schools.size() <= 2) {
                                SpUtils.getInstance(MyOnlineSchoolActivity.this).put("isMultipeNetchool", false);
                            } else {
                                SpUtils.getInstance(MyOnlineSchoolActivity.this).put("isMultipeNetchool", true);
                            }
                        } else {//失败
                            Message msg = new Message();
                            msg.what = ConstantUtils.HandlerConstance.LOAD_NETSCHOOL_LIST_FAIL;
                            mHandler.sendMessage(msg);
                            SpUtils.getInstance(MyOnlineSchoolActivity.this).put("isMultipeNetchool", false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drawable_left:
                finish();
                break;
            case R.id.drawable_right1:
                // Account switch: the push alias and tags are removed with userInfo.accountId
                // before userInfo is set to null, so this order must be kept.
                if (appContext.isLogin()) {
                    SpUtils.getInstance(this).put("password", "");
                    if (AppContext.Cookie != null)
                        AppContext.Cookie = "";
                    if (AppContext.webCookie != null)
                        AppContext.webCookie.clear();
                    JPushInterface.deleteAlias(getApplicationContext(), appContext.userInfo.accountId);//移除alias
                    if (appContext.interestTag != null) {
                        List<String> list = appContext.interestTag.getTagList().getList();
                        Set<String> set = new HashSet<>(list);
                        // The interest tags are removed together with "push_message_notify" in a
                        // single deleteTags call.
                        set.add("push_message_notify");
                        JPushInterface.deleteTags(appContext, appContext.userInfo.accountId, set);//移除偏好
                    }
                    JPushInterface.clearAllNotifications(appContext);

                    appContext.interestTag = null;
                    appContext.userInfo = null;
                    Intent DownloadIntent = new Intent(this, DownloadService.class);
                    this.startService(DownloadIntent);
                    this.stopService(new Intent(this, CheckOnlineService.class));
                    // Clears the activity stack before LoginActivity opens, so back from login
                    // does not return to school screens.
                    ExitAppUtils.getInstance().clearAllActivity();
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    intent1.putExtra("isShown", false);
                    startActivity(intent1);
                }
                break;
            case R.id.no_school_scan:
                // The empty-state scan button opens the scanner the same way as the grid's last
                // tile.
                initCamera();
                break;
            default:
                break;
        }
    }

    //GridView 网校资源监听
    private void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                schoolChoice(position);
            }
        });
    }

    /**
     * 进行选择学校操作
     */
    private void schoolChoice(int position) {
        // The last grid position opens the scanner. Any other position hides the grid, shows that
        // school's start picture and starts the PerfectInfo request.
        if (netSchoolInfos.size() - 1 == position) {
            initCamera();
        } else {
            ExitAppUtils.getInstance().finishMainActivity();
            loadLogo(netSchoolInfos.get(position).getStartPictureUrl(), position);
        }
    }

    private void initCamera() {
        Intent intent = null;
        // From Android 6 the runtime CAMERA permission is checked. If it is missing, a request is
        // made and the scanner opens later from onRequestPermissionsResult. Older versions use
        // CameraUtils.isCameraCanUse instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_PERMISSION_CAMERA_CODE);
            }else {
                intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("isMyOnlineSchoolActivityCome", true);
                isShowNetSchoolSwitch(intent);
            }
        }else {
            if (CameraUtils.isCameraCanUse()) {
                intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("isMyOnlineSchoolActivityCome", true);
                isShowNetSchoolSwitch(intent);
            } else {
                ToastUtils.makeTip(this, "请打开相机权限", 1);
            }
        }

        // intent is still null when a permission request was made or the camera check failed, so
        // nothing starts here.
        if (intent != null){
            startActivity(intent);
        }
    }

    private void isShowNetSchoolSwitch(Intent intent){
        // Under two entries isHomeJump is false. Exactly two also stores netschoolNums = 1, and
        // three or more only set isHomeJump to true.
        if (netSchoolInfos.size() < 2) {// 判断是否多网校
            intent.putExtra("isHomeJump", false);
        } else {
            if (netSchoolInfos.size() == 2) {
                SpUtils.getInstance(this).put("netschoolNums", 1);
            }
            intent.putExtra("isHomeJump", true);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On a back-key press from an activity opened with "fromHome", DownloadService is started;
        // the event still goes to super, so normal back handling continues.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (getIntent().getBooleanExtra("fromHome", false)) {
                Intent DownloadIntent = new Intent(this, DownloadService.class);
                this.startService(DownloadIntent);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 点击图片进入首页
     *
     * @param url
     */
    private void loadLogo(String url, int position) {
        // Turns the screen into a full-screen splash: padding and title removed, every panel
        // hidden except rel_logo.
        myonline_base.setPadding(0, 0, 0, 0);
        rel_title_layout.setVisibility(View.GONE);
        lne_no_network.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        lne_no_school.setVisibility(View.GONE);
        rel_logo.setVisibility(View.VISIBLE);
        hints.setVisibility(View.GONE);
        // The image loads asynchronously while requestPerfectData runs in parallel; the
        // placeholder is shown until it arrives or fails.
        Glide.with(appContext).load(url)
                .placeholder(R.drawable.default_load_school_ico)
                .error(R.drawable.default_load_school_ico)
                .into(new GlideDrawableImageViewTarget(splash_bg) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        // The splash is sized to fit inside the screen with its aspect kept. With
                        // a 0.5625 display, a 500x1000 image (0.5) gets height 1920 and width 960,
                        // while a 1000x1000 image (1.0) gets width 1080 and height 1080.
                        double imgScale = (double) resource.getIntrinsicWidth() / (double) resource.getIntrinsicHeight();

                        ViewGroup.LayoutParams layoutParams = splash_bg.getLayoutParams();
                        if (imgScale < displayScale) {
                            layoutParams.height = (int) h_screen;
                            layoutParams.width = (int) (h_screen * resource.getIntrinsicWidth() / resource.getIntrinsicHeight());
                        } else if (imgScale > displayScale) {
                            layoutParams.width = (int) w_screen;
                            layoutParams.height = (int) (w_screen * resource.getIntrinsicHeight() / resource.getIntrinsicWidth());
                        } else {
                            layoutParams.width = (int) w_screen;
                            layoutParams.height = (int) h_screen;
                        }

                        splash_bg.setImageDrawable(resource);
                    }
                });
        // Navigation waits for this request's message 9, not for the image to finish loading.
        requestPerfectData(position);
    }

    /**
     * Set on a worker thread and read on the main thread 1500 ms after message 9 arrives; null or
     * empty means go straight to MainActivity.
     */
    private ArrayList<PerfectInfo> perfectInfoList;

    private void requestPerfectData(final int position) {
        // netschoolId is built by string concatenation. userId is empty when no user is logged in,
        // and then no request is made and no message 9 follows.
        String netschoolId = "" + netSchoolInfos.get(position).getId();
        String userId;
        if (appContext.userInfo == null) {
            userId = "";
        } else {
            userId = "" + appContext.userInfo.accountId;
        }
        if (!TextUtils.isEmpty(netschoolId) && !TextUtils.isEmpty(userId)) {
            // Cleared first so that a result left from an earlier choice cannot send this choice
            // to PerfectInfoActivity.
            perfectInfoList = null;
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String result = HttpHelper.doCookieGet(MyOnlineSchoolActivity.this, UrlHelper.getPerfectInfo(userId, netschoolId));
                    if (result != null) {
                        perfectInfoList = JsonParse.getPerfectInfo(result, false);
                    }
                    // Sent even when result is null, so the flow always moves on, in that case to
                    // MainActivity.
                    Message msg = Message.obtain();
                    msg.what = 9;
                    msg.obj = position;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 自动选择网校
     */
    private void autoChooseNetSchool() {
        // Every position whose id matches calls schoolChoice. A match on the last position opens
        // the scanner.
        for (int i = 0; i < netSchoolInfos.size(); i ++) {
            if ((netSchoolInfos.get(i).getId() + "").equals(autochoosenetschoolId)) {
                schoolChoice(i);
            }
        }
    }

    private void isJumpToPerfectInfo(final int position) {
        // Created on the main thread, because this method is called only from handleMessage; the
        // 1500 ms delay keeps the splash visible before leaving.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A non-empty PerfectInfo list opens PerfectInfoActivity with the chosen school
                // and the list, and this activity stays on the stack.
                if (perfectInfoList != null && perfectInfoList.size() > 0) {
                    Intent intent = new Intent(MyOnlineSchoolActivity.this, PerfectInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("currentSelectNetschool", (Serializable) netSchoolInfos.get(position));
                    bundle.putSerializable("perfectInfoList", perfectInfoList);
                    bundle.putBoolean("isfromLogin", isfromLogin);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // Otherwise MainActivity starts, the choice is saved, the switch broadcast is
                    // sent and this activity finishes.
                    Intent intent = new Intent(MyOnlineSchoolActivity.this, MainActivity.class);
                    startActivity(intent);
                    savenetSchoolInfo(position);
                    sendBroadcast(new Intent("com.veldelin.netSchool.switch.org.receiver"));//通知切换机构
                    finish();
                }
                // Covers the dialog shown by initData when this choice was made by auto-choose.
                if (!DialogUtils.isDissMissLoading()) {
                    DialogUtils.dismissLoading();
                }
            }
        }, 1500);
    }

    /**
     * 保存网校信息
     *
     * @param position 位置
     */
    private void savenetSchoolInfo(int position) {
        // Writes nothing when no user is logged in. The saved accountId and companyName are what
        // the load handler later uses to tell this user that a school dropped them.
        if (appContext.isLogin()) {
            SpUtils.getInstance(this).put("netschoolId", String.valueOf(netSchoolInfos.get(position).getId()));
            SpUtils.getInstance(this).put("accountId", String.valueOf(appContext.userInfo.accountId));
            SpUtils.getInstance(this).put("companyName", netSchoolInfos.get(position).getCompanyName());
            SpUtils.getInstance(this).put("logoUrl", netSchoolInfos.get(position).getStartPictureUrl());
            SpUtils.getInstance(this).put("shareLogoUrl", netSchoolInfos.get(position).getLogoUrl());

            // LoginUpdate true is passed to DownloadService; DownloadIcoService is started with no
            // extras.
            Intent DownloadIntent = new Intent(this, DownloadService.class);
            DownloadIntent.putExtra("LoginUpdate", true);
            this.startService(DownloadIntent);
            Intent intent1 = new Intent(this, DownloadIcoService.class);
            this.startService(intent1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the camera request made in initCamera, and builds the same scanner intent
        // when the first result is granted.
        if (requestCode == REQUEST_PERMISSION_CAMERA_CODE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent(this, CaptureActivity.class);
                isShowNetSchoolSwitch(intent);
                intent.putExtra("isMyOnlineSchoolActivityCome", true);
                startActivity(intent);
            }else {
                ToastUtils.makeTip(this, "请打开相机权限", 1);
            }
        }
    }
}
