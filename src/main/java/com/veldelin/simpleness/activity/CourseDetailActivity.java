/*
 * Shows one course's detail page and drives enrolment, purchase, playback, download, sharing,
 * favourites and questions for it. onCreate reads the launch extras, binds views and starts
 * requestData, which loads a CourseInfo on a pool thread and posts message 98 (success) or 99
 * (failure) to CourseDetailHandler. On the main thread that handler builds the header, tabs and
 * fragment pages once, then sets the bottom action button from the course type, price and access
 * state. Click handlers and later refreshes follow the same pattern: blocking network work runs on
 * ThreadPoolUtil, and its result comes back as a Message whose what code picks the UI update.
 * courseInfo, courseWareResult, idcInfo and the fragment fields are shared by the worker threads,
 * the handler and the fragments. The tab bar can only be built after courseInfo has loaded,
 * because the tabs it shows depend on the course type.
 */
package com.veldelin.simpleness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.jni.CustomServiceChatClient;
import com.veldelin.live.GiftUtil;
import com.veldelin.live.LiveDetailActivity;
import com.veldelin.simpleness.adapter.CourseDetailFragmentPagerAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.customerservice.CustomServiceActivity;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseEvaluate;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.FaceClassInfo;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.entity.IdcInfo;
import com.veldelin.simpleness.entity.SecondLayerComment;
import com.veldelin.simpleness.entity.ShareInfo;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.entity.Video;
import com.veldelin.simpleness.entity.VideoResult;
import com.veldelin.simpleness.fragment.BaseMagicFragment;
import com.veldelin.simpleness.fragment.CourseDetailClassStartInfolFragment;
import com.veldelin.simpleness.fragment.CourseDetailCommentFragment;
import com.veldelin.simpleness.fragment.CourseDetailCourseContentListFragment;
import com.veldelin.simpleness.fragment.CourseDetailCourseListFragment;
import com.veldelin.simpleness.fragment.CourseDetailEvaluateFragment;
import com.veldelin.simpleness.fragment.CourseDetailInfolFragment;
import com.veldelin.simpleness.fragment.CourseDetailRecommendFragment;
import com.veldelin.simpleness.fragment.CourseDetailStudentCommentFragment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.PlayUtils;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.listener.CourseDetailPageChangeListener;
import com.veldelin.simpleness.swipebacklayout.SwipeBackActivity;
import com.veldelin.simpleness.utils.ApiUtils;
import com.veldelin.simpleness.utils.AppLog;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.CourseUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.IntentUtils;
import com.veldelin.simpleness.utils.PdfUtils;
import com.veldelin.simpleness.utils.RedPointUtils;
import com.veldelin.simpleness.utils.StatisticsPVAndUVUtil;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.veldelin.simpleness.view.NoEmojiEditText;
import com.veldelin.simpleness.view.TintImageButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.culiu.mhvp.core.MagicHeaderUtils;
import com.culiu.mhvp.core.MagicHeaderViewPager;
import com.im.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.share.ShareUtils;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on the swipe-back base activity and is its own click listener for every bottom-bar and
 * header control. Most view and data fields are declared further down; handler is the only path
 * from background work back to the UI.
 */
public class CourseDetailActivity extends SwipeBackActivity implements OnClickListener {
    /**
     * Message code that liveCourseSignUP posts on a successful live sign-up, before it posts the
     * 3006 result.
     */
    private static final int SHOW_LIVE_REDPOINT = 901;
    /**
     * Request code used when the face-to-face course sign-up page is opened in WebActivity.
     */
    private static final int FACE_SING_UP = 100;
    /**
     * Request code used when LiveDetailActivity is started from goToLiveDetail.
     */
    private static final int LIVE_DETAIL = 101;
    public static int playLocalport;
    /**
     * Result code that onActivityResult treats as a refresh request. Because it equals
     * Activity.RESULT_CANCELED (0), a child activity that closes without setting a result also
     * triggers the refresh when a network is available.
     */
    public static final int FRESH_SELF = 0;
    /**
     * Created in initUI. Every worker Runnable posts to it, and fragments reach it through this
     * public field, so it must exist before requestData runs.
     */
    public CourseDetailHandler handler;
    public boolean isLive = false;//是否为直播课程
    /**
     * Last keyboard height measured by the global layout listener. Comparing against it means
     * bottomLayout is only re-laid out when the height really changes.
     */
    private int editTextHeight = 0;//键盘高度
    /**
     * Set by gotoIJKPlayer just before the player opens. onResume clears it and reloads with
     * justFlushCourseContentList true, so playback progress is refreshed without rebuilding the
     * tabs.
     */
    public boolean isUpdateData = false;//是否重新请求详情数据
    /**
     * Created on first use and reused for every password prompt. inputLiveCoursePwd replaces its
     * listeners each time.
     */
    private DialogUtils pwddialogUtils;
    private boolean isShowMultiSpeed = false;//是否显示播放速度
    /**
     * Created and registered at most once, in registerCustomerServiceReceiver, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver customerService_InitializedReceiver;
    /**
     * Records that the user tapped the customer-service entry before the chat client was ready.
     * The receiver then finishes the navigation once initialization arrives.
     */
    private boolean isClickCustomerServiceLayout;//是否客服消息初始化完成之前点击在线客服Layout
    private String uuid;
    public boolean isFirstShow = true;//是否第一次显示

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The order below matters: the saved courseInfo is restored first, window flags are set
        // before the layout is inflated, and initIntent fills isLive before initUI reads it to
        // hide views. requestData needs the handler that initUI creates.
        super.onCreate(savedInstanceState);
        ExitAppUtils.getInstance().addActivity(this);
        // The restored courseInfo stays in use until the fetch returns. The worker only replaces
        // it with a non-null result, so a failed refetch keeps the restored copy.
        if (savedInstanceState != null) {
            courseInfo = savedInstanceState.getParcelable("courseInfo");
        }
        initStatusBar();
        setContentView(com.veldelin.cus.zcjy01.R.layout.activity_coursedetail_main);
        initIntent();
        initUI();
        requestData();
        // Gift data is only fetched for live courses.
        if (isLive) {
            GiftUtil.getInstance().requestGifts(appContext);
        }
    }

    /**
     * Cached once in initStatusBar and read on every header-scroll event to pick the
     * vendor-specific light-status-bar helpers.
     */
    private boolean isMIUI, isFLYME;

    /**
     * On Lollipop and later the status bar is made transparent and content is laid out underneath
     * it. initUI then pads head_layout by the status bar height, and the header-scroll listener
     * recolours the bar as the header collapses.
     */
    private void initStatusBar() {
        isMIUI = UIUtils.isOverMIUIV6();
        isFLYME = UIUtils.isOverFlymeV5();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The same LAYOUT_FULLSCREEN | LAYOUT_STABLE pair is set again in the scroll listener
            // and in handleDelaySuccessUI, with or without LIGHT_STATUS_BAR, so the content keeps
            // drawing under the status bar after each switch.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(ApiUtils.getColor(CourseDetailActivity.this, R.color.transparent));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the key "courseInfo", the same key that onCreate and onRestoreInstanceState
        // read back.
        outState.putParcelable("courseInfo", courseInfo);
        AppLog.e("debug-FC-CDA", "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppLog.e("debug-FC-CDA", "onRestoreInstanceState");
        // onRestoreInstanceState runs after onCreate, so this overwrites the courseInfo restored
        // there with the same saved value.
        courseInfo = savedInstanceState.getParcelable("courseInfo");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page views are recorded under a separate key for live and for ordinary course details.
        if (isLive) {
            StatisticsPVAndUVUtil.getInstance(this).statisticPVAndUV("liveCourseDetail");
        } else {
            StatisticsPVAndUVUtil.getInstance(this).statisticPVAndUV("coursedetail");
        }
        // Customer-service visibility is only checked for logged-in users. For guests the entry
        // stays as initUI left it, and tapping it leads to login.
        if (appContext.isLogin()) {
            // If initialization has not reached state 200, the activity listens for its broadcast.
            // Otherwise the layout may be hidden right away.
            if (CustomServiceChatClient.getInstance().getInitializationState() != CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZED) {
                registerCustomerServiceReceiver();
            } else {
                hideCustomServiceLayout();
            }
        }
        MobclickAgent.onResume(this);
        // The flag is cleared before the reload, so one return from the player causes exactly one
        // refresh.
        if (isUpdateData) {
            isUpdateData = false;
            requestData(true);
        }
    }

    /**
     * 注册聊天服务初始化完成之后的广播接收者
     */
    private void registerCustomerServiceReceiver() {
        // The null check keeps registration to one. The field is never reset, so later onResume
        // calls and taps on the customer-service entry do not register a second receiver.
        if (customerService_InitializedReceiver == null) {
            customerService_InitializedReceiver = new InitializedReceiver();
            // Only broadcasts with this action string reach InitializedReceiver.
            registerReceiver(customerService_InitializedReceiver, new IntentFilter("NETSCHOOL_ACTION_SYSTEM_CUSTOMERSERVICE_INITIALIZED"));
        }
    }

    /**
     * 监听聊天服务初始化完成的广播接收者（用于隐藏客服layout）
     */
    private class InitializedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideCustomServiceLayout();
            if (isClickCustomerServiceLayout) {
                isClickCustomerServiceLayout = false;
                goToCustomerService();
            }
        }
    }

    /**
     * 隐藏在线客服Layout(登录用户，机构ID大于0说明是客服机构帐号不需要显示课程下的在线客服Layout)
     *
     * @return 显示Layout则返回true 否则返回false.
     */
    private boolean hideCustomServiceLayout() {
        boolean isVisibility = true;
        if (CustomerService.getInstance().getOrgId() > 0) {//说明是客服机构帐号不需要显示
            layout_customService.setVisibility(View.GONE);
            isVisibility = false;
        }
        return isVisibility;
    }

    /**
     * 前往客服页面
     */
    private void goToCustomerService() {
        // Reached both from onClick and from the broadcast receiver. The loading dialog is only
        // dismissed if it is still up.
        if (!DialogUtils.isDissMissLoading()) {
            DialogUtils.dismissLoading();
        }
        if (CustomerService.getInstance().getOrgId() > 0) {//说明是客服机构帐号
            ToastUtils.makeText(this, "当前身份不可用", Toast.LENGTH_SHORT);
        } else {
            // The course details (organisation, id, cover, title and price as text) travel as
            // extras so the chat page can show which course the conversation is about.
            ExitAppUtils.getInstance().clearRepeatedActivity(CourseDetailActivity.class);
            Intent mIntent = new Intent(this, CustomServiceActivity.class);
            mIntent.putExtra("orgId", courseInfo.getOrganizationId());
            mIntent.putExtra("orgLogo", courseInfo.getOrganizationLogo());
            mIntent.putExtra("orgName", courseInfo.getOrganizationName());
            mIntent.putExtra("fromCourseDetail", true);
            mIntent.putExtra("id", Long.parseLong(courseInfo.getId()));
            mIntent.putExtra("url", courseInfo.getLargeCoursePhoto());
            mIntent.putExtra("tt", courseInfo.getCourseTitle());
            mIntent.putExtra("pr", courseInfo.getPrice() + "");
            // Live courses always send tp 5, whatever their courseType.
            if (isLive) {
                mIntent.putExtra("tp", 5);
            } else {
                // tp: 1:NormalCourse,2:PackageCourse,3:PresellPackageCourse,4:FaceToFaceCourse,5:liveCourse
                String courseType = courseInfo.getCourseType();
                int pType = -1;
                switch (courseType) {
                    case "course":
                        pType = 0;
                        break;
                    case "normal":
                        pType = 1;
                        break;
                    case "faceteach":
                        pType = 2;
                        break;
                    case "package":
                        pType = 3;
                        break;
                    case "presell_package":
                        pType = 4;
                        break;
                }
                switch (pType) {
                    case 0:
                    case 1:
                        mIntent.putExtra("tp", 1);
                        break;
                    case 2:
                        mIntent.putExtra("tp", 4);
                        break;
                    case 3:
                        mIntent.putExtra("tp", 2);
                        break;
                    case 4:
                        mIntent.putExtra("tp", 3);
                        break;
                }
            }
            startActivity(mIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume for session timing.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the keyboard in case the comment box still has focus.
        UIUtils.hideSoftInput(CourseDetailActivity.this, editText_content);
        // Clearing the handler's strong activity reference makes handleMessage ignore any worker
        // result that arrives after destruction.
        handler.context = null;
        ExitAppUtils.getInstance().delActivity(this);
        // unregisterReceiver throws when the receiver was never registered (for example a guest
        // user, or one whose chat client was already initialized). The empty catch absorbs that.
        try {
            unregisterReceiver(customerService_InitializedReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * 读取启动参数
     */
    private void initIntent() {
        // String extras are null when absent. themeId defaults to -1, and goodsSource is turned
        // into "" so it is never null when passed to getCourseInfo and copied into CourseInfo.
        Intent intent = getIntent();
        parentCourseId = intent.getStringExtra("parent_course_id");
        courseId = intent.getStringExtra("course_id");
        snapShotId = intent.getStringExtra("snapshot_id");
        orgId = intent.getStringExtra("orgid");
        themeId = intent.getLongExtra("themeId", -1);
        isLive = intent.getBooleanExtra("isLive", false);//是否是直播课程
        themeId = intent.getLongExtra("themeId", -1);//专题Id
        recommendType = intent.getStringExtra("recommendType");
        uuid = intent.getStringExtra("uuid");
        source = intent.getStringExtra("source");//购买的课程来源
        goodsSource = TextUtils.isEmpty(intent.getStringExtra("goods_source")) ? "" : intent.getStringExtra("goods_source");
    }

    /**
     * Binds the header, bottom bar and comment box, creates the handler and shows the loading
     * dialog that message 98 or 99 later dismisses. The tab pager and cover photo are not built
     * here; they wait for data in handleLoadSuccessUI.
     */
    private void initUI() {
        txt_error_tip = (TextView) findViewById(R.id.txt_error_tip);
        maskView = (RelativeLayout)this.findViewById(R.id.maskView);
        // Until a load fails, a tap on the mask goes to the maskView case in onClick.
        // handleLoadFailUI later replaces this listener with its own retry.
        maskView.setOnClickListener(this);
        request_layout = (LinearLayout) findViewById(R.id.request_layout);
        // appContext serves the network calls (getCourseInfo, saveQuestion, enrollForFreeCourse)
        // and the login state.
        appContext = (AppContext) getApplication();
        System.out.println(appContext.userInfo);
        handler = new CourseDetailHandler(this);
        // 根据设备获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full screen width in pixels. initTabsArea uses it to centre the tab indicator, and
        // CourseDetailPageChangeListener uses it to slide the indicator.
        screenWidth = dm.widthPixels;
        // 弹出客户端圆形加载进度框
        DialogUtils.loading(CourseDetailActivity.this);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        head_layout = (RelativeLayout) findViewById(R.id.head_layout);
        head_mask = (RelativeLayout) findViewById(R.id.head_mask);
        statusBar_mask = (ImageView) findViewById(R.id.statusBar_mask);
        title_header = (TextView) findViewById(org.xwalk.core.R.id.title);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        layout_send = (RelativeLayout) findViewById(R.id.layout_send);
        control_layout = (RelativeLayout) findViewById(R.id.control_layout);
        layout_buyCourse = (RelativeLayout) findViewById(R.id.layout_buyCourse);
        textView_buyCourse = (TextView) findViewById(R.id.textView_buyCourse);
        image_buyCourse = (ImageView) findViewById(R.id.image_buyCourse);
        drawable_left = (ImageView) findViewById(R.id.drawable_left_white);
        layout_share = (LinearLayout) findViewById(R.id.layout_share);
        btn_share = (TintImageButton) findViewById(R.id.btn_share);
        // A positive netSchoolId hides both share entries. handleLoadSuccessUI only re-shows
        // btn_share when netSchoolId is 0, so they stay hidden in that mode.
        if (UrlHelper.netSchoolId > 0) {
            layout_share.setVisibility(View.GONE);
            btn_share.setVisibility(View.GONE);
        }
        layout_download = (LinearLayout) findViewById(R.id.layout_download);
        layout_collect = (LinearLayout) findViewById(R.id.layout_collect);
        textView_collect = (TextView) findViewById(R.id.textView_collect);
        image_collect = (ImageView) findViewById(R.id.image_collect);
        layout_customService = (LinearLayout) findViewById(R.id.layout_customService);
        // The customer-service entry is hidden for customer-service accounts and for every live
        // course. onResume may also hide it for organisation accounts.
        if (CustomerService.getInstance().isCustomService() || isLive) {
            layout_customService.setVisibility(View.GONE);
        }
        layout_customService.setOnClickListener(this);
        drawable_left.setOnClickListener(this);
        layout_buyCourse.setOnClickListener(this);
        layout_collect.setOnClickListener(this);
        layout_download.setOnClickListener(this);
        layout_share.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        editText_content = (NoEmojiEditText) findViewById(R.id.editText_content);
        layout_send = (RelativeLayout) findViewById(R.id.layout_send);
        textView_replyName = (TextView) findViewById(R.id.textView_replyName);
        Button send = (Button) findViewById(R.id.send);
        send.setOnClickListener(this);

        // Live courses start with an empty, wider action button and no download entry. The button
        // text is filled in later from operationState in handleLoadSuccessUI.
        if (isLive) {
            textView_buyCourse.setText("");
            image_buyCourse.setVisibility(View.GONE);
            layout_download.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (layout_buyCourse.getLayoutParams());
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.dp400);
            layout_buyCourse.setLayoutParams(layoutParams);
        }
        //设置透明并将布局位置往上调
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            head_layout.setPadding(0, UIUtils.getStatusBarHeight(CourseDetailActivity.this), 0, 0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) head_layout.getLayoutParams();
            // The params are changed in place without calling setLayoutParams. This takes effect
            // because it happens before the first layout pass.
            layoutParams.height += UIUtils.getStatusBarHeight(CourseDetailActivity.this);
            statusBar_mask.getLayoutParams().height += UIUtils.getStatusBarHeight(CourseDetailActivity.this);
        }

        initEditText();
    }

    /**
     * Gives the comment box two behaviours: deleting at the very start cancels "reply to" mode,
     * and on Lollipop and later the bottom bar is lifted above the soft keyboard.
     */
    private void initEditText() {
        editText_content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    // A cursor at 0 means nothing precedes it, so this delete can only target the
                    // reply label. Returning false lets the key event continue to the EditText as
                    // usual.
                    if (editText_content.getSelectionStart() == 0) {
                        hideReplyName();
                    }
                }
                return false;
            }
        });

        // Attached only on the same versions where initStatusBar lays content out under the status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            editText_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The keyboard height is taken as the screen height minus the bottom of the
                    // visible frame. With a 1920 px screen and r.bottom of 1200, bottomLayout gets
                    // a 720 px bottom margin; when the keyboard closes the difference drops to 0
                    // and the margin is reset.
                    Rect r = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
                    int heightDifference = screenHeight - r.bottom;
                    // Setting layout params triggers another global layout. Without this change
                    // check the listener would re-apply the same margin on every pass.
                    if (heightDifference != editTextHeight) {
                        editTextHeight = heightDifference;
                        AppLog.d("Keyboard Size", "Size: " + heightDifference);
                        if (heightDifference > 0) {
                            RelativeLayout.LayoutParams lp =(RelativeLayout.LayoutParams)bottomLayout.getLayoutParams();
                            lp.setMargins(0, 0, 0, heightDifference);
                            bottomLayout.setLayoutParams(lp);
                        } else {
                            RelativeLayout.LayoutParams lp =(RelativeLayout.LayoutParams)bottomLayout.getLayoutParams();
                            lp.setMargins(0, 0, 0, 0);
                            bottomLayout.setLayoutParams(lp);
                        }
                    }
                }
            });
    }

    /**
     * 隐藏回复人
     */
    public void hideReplyName() {
        commentFragment.replyQuestionId = 0;
        commentFragment.replyGroupPosition = 0;
        textView_replyName.setText("");
        textView_replyName.setVisibility(View.GONE);
    }

    /**
     * 回复某人
     *
     * @param groupPosition 回复第几个
     */
    public void replySomeOne(int groupPosition) {
        editText_content.requestFocus();
        UIUtils.showSoftInput(appContext);
        commentFragment.replyQuestionId = commentFragment.firstLayerComments.get(groupPosition).getId();
        commentFragment.replyGroupPosition = groupPosition;
        textView_replyName.setText("回复" + commentFragment.firstLayerComments.get(groupPosition).getOnlineQAUserScreenName() + ":");
        textView_replyName.setVisibility(View.VISIBLE);
    }

    /**
     * 实现可压缩的头
     */
    public MagicHeaderViewPager tabPagers;
    /**
     * Holds only the visible tabs, in display order, so index i is both the tab to tap and the
     * pager page it selects.
     */
    public List<TextView> tabs;
    private TextView firstTab, secondTab, thirdTab, fourTab, fifthTab;

    /**
     * 初始化可压缩的tabs
     */
    private void initTabPages() {
        tabPagers = new MagicHeaderViewPager(this) {
            /**
             * 设置滑动状态栏
             */
            @Override
            protected void initTabsArea(LinearLayout container) {
                // This builds tabs, and its order and size must match pageFragments in
                // handleLoadSuccessUI, because tapping tab i selects page i. Live courses get 2
                // tabs. Normal, course and package types get 4 (the last is 提问), or 5 when netSchoolId is 0.
                // faceteach gets 3 when netSchoolId is 0. It reads courseInfo, so it must run only
                // after a successful load.
                scrollBars = (ViewGroup) LayoutInflater.from(CourseDetailActivity.this).inflate(R.layout.layout_coursedetail_scrolltabs, container, false);
                // The tab bar is full width and dp91 tall.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp91));
                container.addView(scrollBars, lp);
                line_scroll = (ImageView) container.findViewById(R.id.line_scroll);
                tabs = new ArrayList<TextView>();
                firstTab = (TextView) container.findViewById(R.id.firstTab);
                tabs.add(firstTab);
                secondTab = (TextView) container.findViewById(R.id.secondTab);
                tabs.add(secondTab);
                thirdTab = (TextView) container.findViewById(R.id.thirdTab);
                if (!isLive) {
                    if (UrlHelper.netSchoolId > 0 && courseInfo.getCourseType().equals("faceteach")) {
                        thirdTab.setVisibility(View.GONE);
                    } else {
                        tabs.add(thirdTab);
                    }
                } else {
                    thirdTab.setVisibility(View.GONE);
                }
                fourTab = (TextView) container.findViewById(R.id.fourTab);
                if (!isLive && !courseInfo.getCourseType().equals("faceteach") && UrlHelper.netSchoolId == 0) {
                    tabs.add(fourTab);
                } else {
                    fourTab.setVisibility(View.GONE);
                }
                fifthTab = (TextView) container.findViewById(R.id.fifthTab);
                // The fifth tab is the questions page of courses and packages.
                if (!isLive && !courseInfo.getCourseType().equals("faceteach")) {
                    tabs.add(fifthTab);
                } else {
                    fifthTab.setVisibility(View.GONE);
                }
                for (int i = 0; i < tabs.size(); i++) {
                    final int position = i;
                    tabs.get(i).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tabPagers.mViewPager.setCurrentItem(position);
                        }
                    });
                }
                Matrix matrix = new Matrix();
                // Centres the indicator under the first tab: (screenWidth / tabCount -
                // indicatorWidth) / 2, using integer division. With 1080 px, 5 tabs and a 60 px
                // line the offset is (216 - 60) / 2 = 78 px. The bitmap is decoded only to read
                // its width.
                matrix.postTranslate(((screenWidth / tabs.size()) - BitmapFactory.decodeResource(getResources(), R.drawable.line_scroll).getWidth()) / 2, 0);
                line_scroll.setImageMatrix(matrix);
                setTabsArea(scrollBars);
            }
        };
        // The listener receives the width and the final tab count so it can move the indicator by
        // one tab width per page.
        tabPagers.mViewPager.addOnPageChangeListener(new CourseDetailPageChangeListener(this, screenWidth, tabs.size()));
        // Fades the title, back icon, status bar and header background in step with how far the
        // header has collapsed.
        tabPagers.setOnHeaderScrollListener(new MagicHeaderViewPager.OnHeaderScrollListener() {
            @Override
            public void onHeaderScroll(int headerTransitionY) {
                // Changes under 10 px since the last handled position are ignored, which limits
                // recolouring work while scrolling.
                if (Math.abs(lastHeaderTransitionY - headerTransitionY) >= 10) {
                    lastHeaderTransitionY = headerTransitionY;
                    // scale is the collapsed fraction of the header: translation divided by
                    // (header height - dp88 - the status bar height on Lollipop and later). With a
                    // 600 px header, dp88 = 132 and a 72 px status bar, the range is 396 px, so a
                    // translation of 198 gives 0.5.
                    float scale = headerTransitionY / (float) (headerHight - getResources().getDimensionPixelOffset(R.dimen.dp88) - (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? UIUtils.getStatusBarHeight(CourseDetailActivity.this) : 0));
                    AppLog.e("headerTransitionY", "alpha = " + scale);
                    // The title grey level is 255 * (1 - scale). At scale 0.5 that is 127, hex
                    // "7f", so the colour is #7f7f7f and the title fades from white toward black.
                    String colorHex = Integer.toHexString((int) (255 * (1 - scale)));
                    AppLog.e("titleColor", "#" + colorHex + colorHex + colorHex);
                    // Pads a single hex digit so the colour string has six digits. A value of 10
                    // gives "a", which becomes "0a" and then #0a0a0a.
                    if (colorHex.length() < 2) {
                        colorHex = "0" + colorHex;
                    }
                    String titleColor = "#" + colorHex + colorHex + colorHex;
                    title_header.setTextColor(Color.parseColor(titleColor));
                    /* 虚假状态栏、返回按钮 */
                    String alphaColor = Integer.toHexString((int) (255 * scale));
                    if (alphaColor.length() < 2) {
                        alphaColor = "0" + alphaColor;
                    }
                    // The back icon only swaps near the ends of the range (above 0.96 or below
                    // 0.04). In between it keeps whichever icon was set last.
                    if (scale > 0.96) {
                        drawable_left.setImageResource(R.drawable.back_blue);
                        drawable_left.setColorFilter(ApiUtils.getColor(CourseDetailActivity.this, R.color.theme_blue));
                    } else if (scale < 0.04) {
                        drawable_left.setImageResource(R.drawable.back_white);
                        drawable_left.setColorFilter(ApiUtils.getColor(CourseDetailActivity.this, R.color.white_color));
                    }
                    // The dark status-bar mask is at 0.6 alpha when the header is fully expanded
                    // and fades to 0 as it collapses.
                    statusBar_mask.setAlpha(0.6f * (1 - scale));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Above 0.70 the status bar switches to dark icons to suit the white
                        // header, and below 0.3 it switches back. Between the two, nothing
                        // changes, so the mode does not flicker. Before Marshmallow, on non-FLYME
                        // devices, the bar is tinted grey with the alpha instead.
                        if (scale > 0.70) {
                            if (isFLYME) {
                                UIUtils.FlymeSetStatusBarLightMode(getWindow(), true);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                            } else {
                                getWindow().setStatusBarColor(Color.parseColor("#" + alphaColor + "E2E2E2"));
                            }
                            if (isMIUI) {
                                UIUtils.MIUISetStatusBarLightMode(getWindow(),true);
                            }
                        } else if (scale < 0.3) {
                            if (isFLYME) {
                                UIUtils.FlymeSetStatusBarLightMode(getWindow(), false);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                            } else {
                                getWindow().setStatusBarColor(Color.parseColor("#" + alphaColor + "E2E2E2"));
                            }
                            if (isMIUI) {
                                UIUtils.MIUISetStatusBarLightMode(getWindow(),false);
                            }
                        }
                    }
                    head_layout.setBackgroundColor(Color.parseColor("#" + alphaColor + "ffffff"));
                }
            }
        });
        // The bottom margin equals the bottom bar height, so the last page content is not covered
        // by the action bar.
        layout_parent = (LinearLayout) findViewById(R.id.layout_parent);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_tab_height);
        layout_parent.addView(tabPagers, lp);
    }

    /**
     * Adds the cover-photo header to tabPagers, so it must run after initTabPages. headerHight is
     * set here and also feeds the scroll listener's scale.
     */
    private void initCoursePhoto() {
        View headerView = LayoutInflater.from(this).inflate(com.veldelin.cus.zcjy01.R.layout.course_detail_headview, null, false);
        coursePhoto = (ImageView) headerView.findViewById(com.veldelin.cus.zcjy01.R.id.img_coursephoto);
        lne_live_nums = (LinearLayout) headerView.findViewById(com.veldelin.cus.zcjy01.R.id.lne_live_nums);
        // The enrolment-count views are only bound for live courses. handleLoadSuccessUI only
        // writes to them when isLive is true.
        if (isLive) {
            already_signup_nums = (TextView) headerView.findViewById(R.id.already_signup_nums);
            all_nums = (TextView) headerView.findViewById(R.id.all_nums);
        } else {
            lne_live_nums.setVisibility(View.GONE);
        }
        Drawable drawable = ContextCompat.getDrawable(this, com.veldelin.cus.zcjy01.R.drawable.img_default_load_course);
        // The header height is computed from the placeholder drawable, not the real cover. The
        // cover that Glide loads later fills a header of that fixed size.
        headerHight = MagicHeaderUtils.getHeightWhenFullWidth(this, drawable);
        AppLog.e("headerTransitionY", "setheaderHight = " + headerHight);
        tabPagers.addHeaderView(headerView, headerHight);
    }

    /**
     * 请求课程详情数据
     */
    private void requestData() {
        // Full load: the tabs are built when it succeeds.
        requestData(false);
    }

    /**
     * Fetches the course on a pool thread and posts 98 or 99 with the mode flag in msg.obj. If the
     * fetch returns null the previous courseInfo stays. So a failed refresh after an earlier
     * success still posts 98 and re-renders the old data.
     */
    private void requestData(final boolean justFlushCourseContentList) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CourseInfo newCourseInfo = appContext.getCourseInfo(courseId, snapShotId, isLive, themeId, goodsSource, source, recommendType, uuid);
                if (newCourseInfo != null) {
                    courseInfo = newCourseInfo;
                }
                Message message = Message.obtain();
                // Success is judged on whatever courseInfo holds after the fetch, not only on the
                // new result.
                message.what = courseInfo != null && courseInfo.isSuccess() ? 98 : 99;
                message.obj = justFlushCourseContentList;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 完成请求并显示数据
     */
    private void handleLoadSuccessUI(boolean justFlushCourseContentList) {
        // 课程详情信息和课程对应的学员列表信息
        colletionSettings();
        // Full mode builds the pager once. It is used for the first successful load and for
        // retries after a failed first load.
        if (!justFlushCourseContentList) {
            initTabPages();
            initCoursePhoto();
            // The page order must match the tab order from initTabsArea. For a normal course with
            // netSchoolId 0 it is contents, details, student comments, recommendations, questions:
            // five pages.
            List<Fragment> pageFragments = new ArrayList<Fragment>();
            infoFragment = new CourseDetailInfolFragment();
            // Live courses get two pages, lesson list then details, so they have no comment
            // fragment.
            if (isLive) {// 直播课程
                // tab
                firstTab.setText("课时");
                secondTab.setText("详情");
                // 课时
                courseContentListFragment = new CourseDetailCourseContentListFragment();
                pageFragments.add(courseContentListFragment);
                pageFragments.add(infoFragment);
            } else if (courseInfo != null && (courseInfo.getCourseType().equals("normal") || courseInfo.getCourseType().equals("course"))) {//单课
                //tab
                firstTab.setText("目录");
                secondTab.setText("详情");
                thirdTab.setText("学员评论");
                if (UrlHelper.netSchoolId == 0)
                    fourTab.setText("相关课程");
                // 章节
                courseContentListFragment = new CourseDetailCourseContentListFragment();
                // 学员评价
                courseDetailStudentCommentFragment = new CourseDetailStudentCommentFragment();
                pageFragments.add(courseContentListFragment);
                pageFragments.add(infoFragment);
                pageFragments.add(courseDetailStudentCommentFragment);
                if (UrlHelper.netSchoolId == 0) {
                    // 相关课程推荐
                    courseDetailRecommendFragment = new CourseDetailRecommendFragment();
                    pageFragments.add(courseDetailRecommendFragment);
                }
                fifthTab.setText("提问");
                commentFragment = new CourseDetailCommentFragment();
                pageFragments.add(commentFragment);
            } else if (courseInfo != null && courseInfo.getCourseType().equals("faceteach")) {//面授课
                //tab
                firstTab.setText("班级详情");
                secondTab.setText("开课信息");
                if (UrlHelper.netSchoolId == 0)
                    thirdTab.setText("相关课程");
                //班级详情
                //开课信息
                classStartInfolFragment = new CourseDetailClassStartInfolFragment();
                pageFragments.add(infoFragment);
                pageFragments.add(classStartInfolFragment);
                if (UrlHelper.netSchoolId == 0) {
                    // 相关课程推荐
                    courseDetailRecommendFragment = new CourseDetailRecommendFragment();
                    pageFragments.add(courseDetailRecommendFragment);
                }
                // Package courses build their catalogue from CourseDetailCourseListFragment rather
                // than the lesson list. Otherwise they have the same page layout as single
                // courses.
                setClassLayout();
            } else if (courseInfo != null && (courseInfo.getCourseType().equals("presell_package") || courseInfo.getCourseType().equals("package"))) {//套课
                //tab
                firstTab.setText("目录");
                secondTab.setText("详情");
                thirdTab.setText("学员评论");
                if (UrlHelper.netSchoolId == 0)
                    fourTab.setText("相关课程");
                // 目录
                courseDetailCourseListFragment = new CourseDetailCourseListFragment();
                // 学员评价
                courseDetailStudentCommentFragment = new CourseDetailStudentCommentFragment();
                pageFragments.add(courseDetailCourseListFragment);
                pageFragments.add(infoFragment);
                pageFragments.add(courseDetailStudentCommentFragment);
                if (UrlHelper.netSchoolId == 0) {
                    // 相关课程推荐
                    courseDetailRecommendFragment = new CourseDetailRecommendFragment();
                    pageFragments.add(courseDetailRecommendFragment);
                }
                fifthTab.setText("提问");
                commentFragment = new CourseDetailCommentFragment();
                pageFragments.add(commentFragment);
                setClassLayout();
            }
            // Every page gets the activity through setCourseDetailContext, and the cast requires
            // every page to extend BaseMagicFragment.
            for (int i = 0; i < pageFragments.size(); i++)
                ((BaseMagicFragment) pageFragments.get(i)).setCourseDetailContext(this);
            tabPagers.setPagerAdapter(new CourseDetailFragmentPagerAdapter(getSupportFragmentManager(), pageFragments));
            // getSelectItem chooses the opening page from allow_first_show, the course type and
            // coursePermission.
            tabPagers.mViewPager.setCurrentItem(getSelectItem());
            title_header.setText(courseInfo.getCourseTitle());
        } else {
            // Flush mode does nothing for live courses. For other courses the comment and
            // evaluation lists are cleared and reloaded from their current start and limit, and
            // the details and student-comment pages reload only when online and still attached.
            if (!isLive) {
                if (commentFragment != null) {
                    commentFragment.clearAllComment();
                    commentFragment.requestData(commentFragment.start, commentFragment.limit);
                }
                if (courseDetailEvaluateFragment != null) {
                    courseDetailEvaluateFragment.clearAllEvaluate();
                    courseDetailEvaluateFragment.requestData(courseDetailEvaluateFragment.start, courseDetailEvaluateFragment.limit);
                }
                if (UIUtils.isNetworkAvailable()) {
                    if (infoFragment != null && infoFragment.isAdded()) {
                        infoFragment.requestData();
                    }
                    if (courseDetailStudentCommentFragment != null && courseDetailStudentCommentFragment.isAdded()) {
                        courseDetailStudentCommentFragment.requestData();
                    }
                }
            }
        }
        // coursePhoto is null until a full build has run. Glide is bound to the application
        // context, with the default course image as placeholder and error image.
        if (coursePhoto != null) {
            if (!TextUtils.isEmpty(courseInfo.getLargeCoursePhoto())) {
                Glide.with(appContext).load(courseInfo.getLargeCoursePhoto()).placeholder(com.veldelin.cus.zcjy01.R.drawable.img_default_load_course).error(com.veldelin.cus.zcjy01.R.drawable.img_default_load_course).into(coursePhoto);
            } else {
                coursePhoto.setImageResource(com.veldelin.cus.zcjy01.R.drawable.img_default_load_course);
            }
        }
        // The share button is only shown for courses with a share activity and when netSchoolId is
        // 0. A URL containing ".gif" is loaded as an animation; anything else is loaded as a
        // static image.
        if (courseInfo.getShareInfo() != null && courseInfo.getShareInfo().isHasShareActivity() && UrlHelper.netSchoolId == 0) {
            btn_share.setVisibility(View.VISIBLE);
            String shareButtonUrl = courseInfo.getShareInfo().getShareButtonImgUrl();
            if (shareButtonUrl.contains(".gif")) {
                Glide.with(appContext).load(shareButtonUrl).asGif().crossFade(0).into(new SimpleTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                        adaptShareBtnSize(resource.getIntrinsicHeight(),resource.getIntrinsicWidth());
                        btn_share.setImageDrawable(resource);
                        // The GIF is set to loop Integer.MAX_VALUE times and started explicitly
                        // once it is in the button.
                        resource.setLoopCount(Integer.MAX_VALUE);
                        resource.start();
                    }
                });
            } else {
                Glide.with(appContext).load(shareButtonUrl).dontAnimate().into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        adaptShareBtnSize(resource.getIntrinsicHeight(),resource.getIntrinsicWidth());
                        btn_share.setImageDrawable(resource);
                    }
                });
            }
        }
        // Live courses show the enrolled and maximum counts when the course allows it. The action
        // button is then driven by operationState.
        if (isLive) {
            if (courseInfo != null) {//直播课
                if (courseInfo.isShowStudentCnt()) {
                    lne_live_nums.setVisibility(View.VISIBLE);
                    already_signup_nums.setText(courseInfo.getStudyNumber());
                    all_nums.setText("/" + courseInfo.getStudentMaxNum() + "人");
                }
            }
            String operationState;
            // Without courseInfo the state is "", which matches no case. pType stays -1 and the
            // button keeps the empty text from initUI.
            if (courseInfo == null)
                operationState = "";
            else
                operationState = courseInfo.getOperationState();
            // The state string is mapped to a code and the code to a button. For example "signUp"
            // gives 8, a clickable free sign-up; "intoClass" gives 3, a clickable enter-classroom.
            // "over", "watchVideo" and "videoDetail" give 4 to 6, all a grey course-ended label
            // with no click.
            int pType = -1;
            switch (operationState) {
                case "toBegin":
                    pType = 2;
                    break;
                case "signUp":
                    pType = 8;
                    break;
                case "intoClass":
                    pType = 3;
                    break;
                case "over":
                    pType = 4;
                    break;
                case "watchVideo":
                    pType = 5;
                    break;
                case "videoDetail":
                    pType = 6;
                    break;
                case "buy":
                    pType = 7;
                    break;
                case "overflow":
                    pType = 1;
                    break;
                case "hide":
                    pType = 0;
                    break;
            }
            switch (pType) {
                case 0:
                    textView_buyCourse.setTextColor(ApiUtils.getColor(this, R.color.theme_blue));
                    layout_buyCourse.setBackgroundResource(R.color.white_color);
                    textView_buyCourse.setText("已报名");
                    layout_buyCourse.setOnClickListener(null);
                    break;
                case 2:
                    textView_buyCourse.setTextColor(ApiUtils.getColor(this, R.color.theme_blue));
                    layout_buyCourse.setBackgroundResource(R.color.white_color);
                    textView_buyCourse.setText("即将开始");
                    layout_buyCourse.setOnClickListener(null);
                    break;
                case 1:
                    textView_buyCourse.setTextColor(ApiUtils.getColor(this, R.color.white_color));
                    layout_buyCourse.setBackgroundResource(R.color.live_status_gray);
                    textView_buyCourse.setText("人数已满");
                    layout_buyCourse.setOnClickListener(null);
                    break;
                case 3:
                    textView_buyCourse.setTextColor(ApiUtils.getColor(this, R.color.white_color));
                    layout_buyCourse.setBackgroundResource(R.color.theme_blue);
                    textView_buyCourse.setText("进入课堂");
                    // Clickable states re-attach this activity as the listener, because an earlier
                    // render may have cleared it with setOnClickListener(null).
                    layout_buyCourse.setOnClickListener(this);
                    break;
                case 4:
                case 5:
                case 6:
                    textView_buyCourse.setText("课程结束");
                    textView_buyCourse.setTextColor(ApiUtils.getColor(this, R.color.white_color));
                    layout_buyCourse.setBackgroundResource(R.color.live_status_gray);
                    layout_buyCourse.setOnClickListener(null);
                    break;
                case 7:
                    textView_buyCourse.setText("立即报名");
                    textView_buyCourse.setTextColor(ApiUtils.getColor(this, R.color.white_color));
                    layout_buyCourse.setBackgroundResource(R.color.theme_blue);
                    layout_buyCourse.setOnClickListener(this);
                    break;
                case 8:
                    textView_buyCourse.setText("免费报名");
                    textView_buyCourse.setTextColor(ApiUtils.getColor(this, R.color.white_color));
                    layout_buyCourse.setBackgroundResource(R.color.theme_blue);
                    layout_buyCourse.setOnClickListener(this);
                    break;
            }
        } else {
            // isCourse is true for single courses ("normal" or "course"). Those are the only type
            // where purchase and membership states apply.
            boolean isCourse = courseInfo != null && (courseInfo.getCourseType().equals("normal") || courseInfo.getCourseType().equals("course"));
            // Free courses: a face-to-face class shows signed up for a manager of the owning
            // organisation or a user already signed up, shows full when signUpNumber >=
            // classPeopleNum (30 of 30, for example), and otherwise offers free sign-up.
            if (courseInfo.getPrice() == 0) {
                if (courseInfo != null && courseInfo.getCourseType().equals("faceteach")) {
                    FaceClassInfo faceClassInfo = courseInfo.getFaceClassInfo();
                    // The organisation match compares the user's orgId string with "" + the
                    // course's numeric organisation id.
                    if (appContext.userInfo != null && (appContext.userInfo.isDescendantUserWithAuth || appContext.userInfo.isSuperOrganizationManager) && appContext.userInfo.getOrgId().equals("" + courseInfo.getOrganizationId())) {
                        yibaoming();
                    } else if (faceClassInfo.isHasSignUp()) {
                        yibaoming();
                    } else if (faceClassInfo.getSignUpNumber() >= faceClassInfo.getClassPeopleNum()) {
                        yibaoman();
                    } else {
                        textView_buyCourse.setText("免费报名");
                    }
                } else {
                    // Other free courses offer free sign-up only when isFree is set and the user
                    // cannot read yet; otherwise they show signed up.
                    if (courseInfo.isFree() && !courseInfo.getCanRead())
                        textView_buyCourse.setText("免费报名");
                    else
                        yibaoming();
                }
            } else if (courseInfo.getCanRead()) {
                if (!isCourse) {
                    yibaoming();
                } else {
                    if (appContext.userInfo.isMember && courseInfo.isMemberCourse()) {// 会员免费课程
                        vipFreeLayout();
                    } else {
                        kechenyigoumai();
                    }
                }
            } else if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {//未购买
                if (!isCourse) {
                    if (courseInfo != null && courseInfo.getCourseType().equals("faceteach")) {
                        FaceClassInfo faceClassInfo = courseInfo.getFaceClassInfo();
                        if (courseInfo.getOnlineStatus().equals("offline")) {
                            yixiajia();
                        } else if (faceClassInfo.getSignUpNumber() >= faceClassInfo.getClassPeopleNum()) {
                            yibaoman();
                        } else {
                            textView_buyCourse.setText("立即报名");
                        }
                    } else {
                        if (courseInfo.getOnlineStatus().equals("offline")) {
                            yixiajia();
                        } else {
                            textView_buyCourse.setText("立即报名");
                        }
                    }
                } else {
                    if (courseInfo.isSaleOnline())
                        textView_buyCourse.setText("立即购买");
                    else
                        canNotBuyOnline();
                }
            }
            // For non-live courses, the download entry follows getDownload once the other button
            // states are settled.
            if (courseInfo != null && !courseInfo.getDownload()) {
                layout_download.setVisibility(View.GONE);
            } else {
                layout_download.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fits the share image to a fixed height: dp60 for portrait images, dp50 otherwise. The width
     * is scaled by the same factor. A 100×200 (w×h) GIF with dp60 = 90 px gets scale 0.45 and a
     * 45×90 button. The params are changed in place before the drawable is set.
     */
    private void adaptShareBtnSize(int originalImgHeight,int originalImgWidth) {
        int maxHeight = getResources().getDimensionPixelOffset(originalImgHeight > originalImgWidth ?  R.dimen.dp60 : R.dimen.dp50);
        float scale = 1f * maxHeight / originalImgHeight;
        int imgWidth = (int) (originalImgWidth * scale);
        ViewGroup.LayoutParams btn_shareLayoutParams = btn_share.getLayoutParams();
        btn_shareLayoutParams.height = maxHeight;
        btn_shareLayoutParams.width = imgWidth;
    }

    private AppContext appContext;
    private int screenWidth;
    private TextView all_nums, already_signup_nums;
    private ImageView coursePhoto;
    private LinearLayout lne_live_nums, request_layout;
    /**
     * headerHight is the full header height from initCoursePhoto. lastHeaderTransitionY is the
     * last scroll position the header-scroll listener acted on, used for its 10 px throttle.
     */
    private int headerHight, lastHeaderTransitionY;
    private ImageView image_buyCourse;
    private LinearLayout layout_parent, layout_customService, layout_download, layout_share;
    private RelativeLayout layout_buyCourse;
    private TextView textView_buyCourse, txt_error_tip;
    public RelativeLayout maskView;
    public RelativeLayout control_layout, mainLayout;
    public RelativeLayout bottomLayout;
    public RelativeLayout layout_send;
    RelativeLayout head_layout;
    public RelativeLayout head_mask;
    public NoEmojiEditText editText_content;
    private TextView textView_replyName;
    public ImageView line_scroll;
    private ViewGroup scrollBars;
    private ImageView drawable_left;
    private TextView title_header;
    private TintImageButton btn_share;
    ImageView statusBar_mask;
    /**
     * 收藏按钮
     */
    private LinearLayout layout_collect;
    private ImageView image_collect;
    private TextView textView_collect;
    /**
     * 各tab页
     */
    private CourseDetailInfolFragment infoFragment;
    private CourseDetailClassStartInfolFragment classStartInfolFragment;
    /**
     * Exists only for course and package types. Reply mode, sending, message 1000 and the
     * comment-list messages all read it.
     */
    private CourseDetailCommentFragment commentFragment;
    private CourseDetailCourseContentListFragment courseContentListFragment;
    private CourseDetailCourseListFragment courseDetailCourseListFragment;
    private CourseDetailEvaluateFragment courseDetailEvaluateFragment;
    private CourseDetailRecommendFragment courseDetailRecommendFragment;
    private CourseDetailStudentCommentFragment courseDetailStudentCommentFragment;
    /**
     * 课程信息（包含目录、详情、学员评论、相关课程）
     */
    public String parentCourseId;// 套课Id
    private String courseId;// 课程Id
    private String snapShotId;// 课程快照Id
    private String orgId;//所属网校Id
    public long themeId;// 专题Id
    /**
     * Written by the requestData worker and read on the main thread, by other workers and by
     * fragments. It is replaced only by a non-null fetch result.
     */
    public CourseInfo courseInfo;
    /**
     * Filled by the enter-classroom worker just before message 3005, which reads its success flag
     * and message.
     */
    public IdcInfo idcInfo;
    /**
     * 商品来源
     */
    public String goodsSource;
    public String source;
    private String recommendType;
    /**
     * Computed in message 98 as logged-in and canRead. getSelectItem uses it to open a readable
     * course on its first page.
     */
    public boolean coursePermission;
    /**
     * Set just before message 2001 is posted. Its status (1000 to 1004) picks play, login, pay,
     * toast or other-courseware handling.
     */
    public VideoResult courseWareResult;

    /**
     * Returns the text between the first "(" and the next ")", without the brackets. For
     * cb({"a":1}) it returns {"a":1}. It returns null when there are no brackets or they are
     * empty, and a ")" inside the payload ends the match early. signUp uses it to unwrap the
     * enrolment response.
     */
    public String getJsonObject(String str) {
        Pattern pattern = Pattern.compile("(?<=\\()(.+?)(?=\\))");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode, not requestCode, so each code means the same thing whichever
        // child activity returned it.
        switch (resultCode) {
            case FRESH_SELF:
                if (UIUtils.isNetworkAvailable()) {
                    DialogUtils.loading(this);
                    requestData(true);
                }
                break;
            // Result 9 reloads the first two comments: in infoFragment for face-to-face classes,
            // in the student-comment fragment otherwise.
            case 9:
                if (UIUtils.isNetworkAvailable()) {
                    DialogUtils.loading(this);
                    if (courseInfo.getCourseType().equals("faceteach")) {
                        infoFragment.requestCommentData(0, 2);
                    } else {
                        courseDetailStudentCommentFragment.requestCommentData(0, 2);
                    }
                }
                break;
            // Shows the returned "tips" text in a modal dialog. A first back press is consumed, so
            // only the OK button closes it, and OK also refreshes the course.
            case 80000:
                final String message = data.getStringExtra("tips");
                final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
                dialogUtils.setDialog_title("提示");
                dialogUtils.setDialog_text(message);
                dialogUtils.setDialog_ok("确定");
                dialogUtils.hideCancel();
                dialogUtils.setCanceledOnTouchOutside(false);
                dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                dialogUtils.setOnOkListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点确认时刷新详情页数据
                        if (UIUtils.isNetworkAvailable()) {
                            DialogUtils.loading(CourseDetailActivity.this);
                            requestData(true);
                        }
                        dialogUtils.dismiss();
                    }
                });
                dialogUtils.show();
                break;
            // Sign-up (200) and purchase (4000) share a refresh path, so the action button
            // reflects the new access state.
            case 200:// 报名成功
            case 4000:// 购买成功
                if (resultCode == 200) {
                    ToastUtils.makeTip(appContext, "报名成功！", Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.makeTip(appContext, "购买成功！", Toast.LENGTH_SHORT);
                }
                if (UIUtils.isNetworkAvailable()) {
                    DialogUtils.loading(this);
                    requestData(true);
                }
                break;
            // Returning from an exam refreshes without showing the loading dialog.
            case ExamDetailsActivity.EXAMDETAIL_BACK://刷新当前页面
                requestData(true);
                break;
            // Replaces the edited top-level comment at index "start". A null comment means it was
            // removed and nothing is put back. data must not be null for this code.
            case CommentDetailActivity.FINISH:// 修改评论
                FirstLayerComment firstLayerComment = (FirstLayerComment) data.getSerializableExtra("comment");
                int start = data.getIntExtra("start", 0);
                commentFragment.firstLayerComments.remove(start);
                if (firstLayerComment != null) {
                    commentFragment.firstLayerComments.add(start, firstLayerComment);
                }
                commentFragment.notifyDataSetChanged();
                break;
        }
        // Always forwarded, whatever the resultCode, so the share SDK can finish any share flow it
        // started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void jumpToPlayer(Intent intent, int requestCode) {
        // Used by gotoIJKPlayer with request code 5.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Sets the favourite icon, label and colour from getCollected. Message 3001 repeats the same
     * two states after a toggle.
     */
    private void colletionSettings() {
        if (courseInfo.getCollected()) {
            image_collect.setImageResource(com.veldelin.cus.zcjy01.R.drawable.collect_coursedetail_selected);
            textView_collect.setText("已收藏");
            textView_collect.setTextColor(ApiUtils.getColor(this, com.veldelin.cus.zcjy01.R.color.collected_course));
        } else {
            image_collect.setImageResource(com.veldelin.cus.zcjy01.R.drawable.collect_coursedetail);
            textView_collect.setText("收藏");
            textView_collect.setTextColor(ApiUtils.getColor(this, com.veldelin.cus.zcjy01.R.color.dark_gray));
        }
    }

    /**
     * Face-to-face and package layouts: hides download and widens the action button to dp408.
     */
    private void setClassLayout() {
        layout_download.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = layout_buyCourse.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dp408);
    }

    /**
     * Picks the opening page. With allow_first_show, a face-to-face class opens page 2 and other
     * types page 3. Otherwise a face-to-face class or a readable course opens page 0, and an
     * unreadable course opens page 1 (details). Live courses always open page 0.
     */
    public int getSelectItem() {
        int selectItem = 0;
        if (!isLive && courseInfo != null) {
            if (courseInfo.isAllow_first_show()) {
                if (courseInfo.getCourseType().equals("faceteach"))
                    selectItem = 2;
                else
                    selectItem = 3;
            } else {
                if (courseInfo.getCourseType().equals("faceteach"))
                    selectItem = 0;
                else if (coursePermission)
                    selectItem = 0;
                else
                    selectItem = 1;
            }
        }
        return selectItem;
    }

    /**
     * Signed-up state: blue text on white, check icon shown, no click action.
     */
    private void yibaoming() {
        textView_buyCourse.setTextColor(ApiUtils.getColor(this, R.color.theme_blue));
        layout_buyCourse.setBackgroundResource(R.color.white_color);
        image_buyCourse.setVisibility(View.VISIBLE);
        textView_buyCourse.setText("已报名");
        layout_buyCourse.setOnClickListener(null);
    }

    /**
     * Class-full state: white text on grey, no icon, no click action.
     */
    private void yibaoman() {
        textView_buyCourse.setTextColor(ApiUtils.getColor(this, R.color.white_color));
        layout_buyCourse.setBackgroundResource(R.color.live_status_gray);
        image_buyCourse.setVisibility(View.GONE);
        textView_buyCourse.setText("人数已满");
        layout_buyCourse.setOnClickListener(null);
    }

    /**
     * Taken-down state: grey and not clickable.
     */
    private void yixiajia() {
        textView_buyCourse.setText("已下架");
        image_buyCourse.setVisibility(View.GONE);
        textView_buyCourse.setTextColor(ApiUtils.getColor(this, R.color.white_color));
        layout_buyCourse.setBackgroundResource(R.color.live_status_gray);
        layout_buyCourse.setOnClickListener(null);
    }

    /**
     * Cannot-buy-online state. setTextSize unit 0 is COMPLEX_UNIT_PX, so the longer label uses the
     * dp28 pixel size.
     */
    private void canNotBuyOnline() {
        textView_buyCourse.setText("此课程不能在线购买");
        image_buyCourse.setVisibility(View.GONE);
        textView_buyCourse.setTextSize(0,getResources().getDimensionPixelSize(R.dimen.dp28));
        textView_buyCourse.setTextColor(ApiUtils.getColor(this, R.color.white_color));
        layout_buyCourse.setBackgroundResource(R.color.live_status_gray);
        layout_buyCourse.setOnClickListener(null);
    }

    /**
     * Purchased state for single courses: same look as signed up, with a different label.
     */
    private void kechenyigoumai() {
        textView_buyCourse.setText("课程已购买");
        textView_buyCourse.setTextColor(ApiUtils.getColor(this, R.color.theme_blue));
        layout_buyCourse.setBackgroundResource(R.color.white_color);
        image_buyCourse.setVisibility(View.VISIBLE);
        layout_buyCourse.setOnClickListener(null);
    }

    /**
     * Member-free state for members viewing a member course.
     */
    private void vipFreeLayout() {
        textView_buyCourse.setText("会员免费");
        textView_buyCourse.setTextColor(ApiUtils.getColor(this, R.color.theme_blue));
        layout_buyCourse.setBackgroundResource(R.color.white_color);
        image_buyCourse.setVisibility(View.VISIBLE);
        layout_buyCourse.setOnClickListener(null);
    }

    /**
     * Covers the page with the error mask, showing courseInfo's own message or a default retry
     * prompt. Retry is attached only when there is no courseInfo or the course is enabled; a
     * disabled course shows its message with no retry. The retry repeats the same load mode.
     */
    private void handleLoadFailUI(final boolean justFlushCourseContentList) {
        if (coursePhoto != null) {
            coursePhoto.setImageResource(R.color.all_back);
        }
        maskView.setVisibility(View.VISIBLE);
        request_layout.setVisibility(View.VISIBLE);
        txt_error_tip.setText((courseInfo==null? " 出问题了?点击重试" : courseInfo.getMessage()));
        if (courseInfo == null || courseInfo.isEnable()) {
            maskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.loading(CourseDetailActivity.this);
                    request_layout.setVisibility(View.GONE);
                    requestData(justFlushCourseContentList);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drawable_left_white:
                onBackPressed();
                break;
            // Needs a network and a login. If the chat client is ready it navigates at once.
            // Otherwise it records the tap and waits for the broadcast, leaving the loading dialog
            // up until goToCustomerService dismisses it.
            case R.id.layout_customService:
                if (UIUtils.isNetworkAvailable()) {
                    if (appContext.isLogin()) {
                        DialogUtils.loading(this);
                        if (CustomServiceChatClient.getInstance().getInitializationState() == CustomServiceChatClient.SYSTEM_STATE_CUSTOM_SERVICE_INITIALIZED) {
                            goToCustomerService();
                        } else {
                            isClickCustomerServiceLayout = true;
                            registerCustomerServiceReceiver();
                        }
                    } else {
                        IntentUtils.goToLogin(CourseDetailActivity.this);
                    }
                } else {
                    ToastUtils.makeText(this, "请检查网络", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.layout_buyCourse:
                if (UIUtils.isNetworkAvailable()) {
                    if (courseInfo != null) {
                        // Acts when the course is paid and unreadable, or live, or face-to-face. A
                        // free, unreadable course goes to the signUp confirmation. Any other
                        // state, such as already purchased, does nothing.
                        if ((courseInfo.getPrice() != 0 && !courseInfo.getCanRead()) || isLive || courseInfo.getCourseType().equals("faceteach")) {
                            if (isLive) {// 直播
                                String s = courseInfo.getOperationState();
                                switch (s) {
                                    case "signUp":
                                        // Password-protected live courses ask for the password
                                        // first. Open ones sign up with an empty password, which
                                        // adds no password parameter to the URL.
                                        if (courseInfo.isPassword()) {
                                            inputLiveCoursePwd();
                                        } else {
                                            liveCourseSignUP(courseInfo.getId(), "");
                                        }
                                        break;
                                    case "buy":
                                        // Buying goes through message 2001 with status 1002, the
                                        // same path that opens PayActivity.
                                        courseWareResult = new VideoResult();
                                        courseWareResult.setStatus(1002);
                                        handler.sendEmptyMessage(2001);
                                        break;
                                    case "intoClass":
                                        //主播不可以进入课堂 引导大家用PC直播客户端
                                        if (courseInfo.getCurrentLiveRole().equals("teacher")) {
                                            ToastUtils.makeText(appContext, "您的账号身份为“老师”,请到PC端登录“能力直播”客户端上课", Toast.LENGTH_SHORT);
                                        } else if (courseInfo.getCurrentLiveRole().equals("assistant")) {
                                            ToastUtils.makeText(appContext, "您的账号身份为“助教”,请到PC端登录“能力直播”客户端上课", Toast.LENGTH_SHORT);
                                        } else {
                                            DialogUtils.loading(CourseDetailActivity.this);
                                            ThreadPoolUtil.getInstance().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Fetches stream info for the current class time,
                                                    // then finds that lesson's index, which becomes
                                                    // msg.arg1. With class time ids [11, 12, 13] and
                                                    // current 12 the position is 1. No match, or no
                                                    // list, leaves 0.
                                                    idcInfo = PlayUtils.getCDNInfo(appContext, courseInfo.getClassTimeId());
                                                    int position = 0;
                                                    if (courseInfo.getCourseContentLists() != null) {
                                                        for (int i = 0; i < courseInfo.getCourseContentLists().size(); i++) {
                                                            if (courseInfo.getCourseContentLists().get(i).getClassTimeId() == courseInfo.getClassTimeId()) {
                                                                position = i;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    Message message = Message.obtain();
                                                    message.what = 3005;
                                                    message.arg1 = position;
                                                    handler.sendMessage(message);
                                                }
                                            });
                                        }
                                        break;
                                }
                            } else {
                                // Face-to-face classes open the web sign-up form only when the
                                // class is online and not full; otherwise the tap does nothing.
                                if (courseInfo != null && courseInfo.getCourseType().equals("faceteach")) {
                                    FaceClassInfo faceClassInfo = courseInfo.getFaceClassInfo();
                                    if (courseInfo.getOnlineStatus().equals("offline")) {
                                    } else if (faceClassInfo.getSignUpNumber() >= faceClassInfo.getClassPeopleNum()) {
                                    } else {
                                        Intent intent = new Intent(CourseDetailActivity.this, WebActivity.class);
                                        intent.putExtra("pageType", WebFragmentUtils.FACETECH_SIGNUP);
                                        intent.putExtra("webUrl", UrlHelper.buyWriteInfoUrl(courseId));
                                        intent.putExtra("webOrgId", courseInfo.getOrganizationId());
                                        startActivityForResult(intent, FACE_SING_UP);
                                    }
                                } else {
                                    // Other paid courses go straight to payment through 2001 /
                                    // 1002.
                                    courseWareResult = new VideoResult();
                                    courseWareResult.setStatus(1002);
                                    handler.sendEmptyMessage(2001);
                                }
                            }
                        } else if (courseInfo.isFree() && !courseInfo.getCanRead()) {
                            signUp();
                        }
                    }
                } else {
                    ToastUtils.makeText(this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.layout_collect:
                // Toggles the favourite on a pool thread, sending the inverted state and type 5
                // for live or 1 otherwise. A reply of exactly "true" or "false" counts as success
                // and flips the local flag before 3001 redraws. Any other reply is shown as a
                // toast by 3002.
                if (courseInfo != null) {
                    DialogUtils.loading(this);
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            String json = CourseUtils.changeCollect(CourseDetailActivity.this, courseInfo.getId(), !courseInfo.getCollected(), isLive ? 5 : 1);
                            if (TextUtils.equals("true", json) || TextUtils.equals("false", json)) {
                                courseInfo.setCollected(courseInfo.getCollected() ? false : true);
                                handler.sendEmptyMessage(3001);
                            } else {
                                Message message = Message.obtain();
                                message.what = 3002;
                                message.obj = json;
                                handler.sendMessage(message);
                            }
                        }
                    });
                }
                break;
            case R.id.layout_download:
                if (courseInfo != null) {
                    if (UIUtils.isNetworkAvailable()) {
                        // Unpaid courses cannot download: they go to payment (1002) when sold
                        // online, or only show a message (1003) when not.
                        if ((courseInfo.getPrice() != 0 && !courseInfo.getCanRead())) {
                            courseWareResult = new VideoResult();
                            Video video = new Video();
                            if (courseInfo.isSaleOnline()) {
                                video.setMessage("购买后才可以下载哦~");
                                courseWareResult.setStatus(1002);
                            } else {
                                video.setMessage("此课程不支持在线购买,请联系网校客服哦");
                                courseWareResult.setStatus(1003);
                            }
                            courseWareResult.setVideo(video);
                            handler.sendEmptyMessage(2001);
                        } else if (courseInfo.isFree() && !courseInfo.getCanRead()) {
                            signUp();
                        } else {
                            boolean canDownload = false;
                            List<CourseContent> canDownloadCourseContents = new ArrayList<CourseContent>();
                            // Lessons of type 1 or 3 are always downloadable, and type 2 unless
                            // its content type is "swf". For types [1, 2 swf, 2 pdf, 4] that keeps
                            // items 0 and 2.
                            for (int i = 0; i < courseInfo.getCourseContentLists().size(); i++) {
                                if (courseInfo.getCourseContentLists().get(i).getLessonType() == 1 || courseInfo.getCourseContentLists().get(i).getLessonType() == 3) {
                                    canDownloadCourseContents.add(courseInfo.getCourseContentLists().get(i));
                                    canDownload = true;
                                } else if ((courseInfo.getCourseContentLists().get(i).getLessonType() == 2) && !TextUtils.equals(courseInfo.getCourseContentLists().get(i).getContentType(), "swf")) {
                                    canDownloadCourseContents.add(courseInfo.getCourseContentLists().get(i));
                                    canDownload = true;
                                }
                            }
                            if (canDownload) {
                                // Needs a logged-in userInfo for its accountId.
                                CourseUtils.downlaodCourse(CourseDetailActivity.this, mainLayout, courseInfo, canDownloadCourseContents, appContext.userInfo.accountId);
                            } else {
                                ToastUtils.makeTip(this, "此课程没有可以下载的课件", Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        ToastUtils.makeText(this, "网络连接失败,请检查您的网络", Toast.LENGTH_SHORT);
                    }
                }
                break;
            // The header share button prefers the custom activity share board. The bottom share
            // entry always uses the standard board.
            case R.id.btn_share:
                shareCourse(false);
                break;
            case R.id.layout_share:
                shareCourse(true);
                break;
            case R.id.send:
                // A comment made only of spaces is rejected. Otherwise a worker posts it as a
                // reply when replyQuestionId is non-zero, or as a new question otherwise.
                if (!TextUtils.isEmpty(editText_content.getText().toString().replace(" ", ""))) {
                    DialogUtils.loading(this);
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            String result;
                            String tips = "发布失败，请重试";
                            Message message = Message.obtain();
                            try {
                                final int finalReplyQuestionId = commentFragment.replyQuestionId;
                                if (finalReplyQuestionId != 0) {// 回复某人
                                    // arg1 tells message 1000 which kind of post succeeded: 2 for
                                    // a reply, with arg2 holding the group index, and 1 for a
                                    // question.
                                    message.arg1 = 2;
                                    message.arg2 = commentFragment.replyGroupPosition;
                                    result = appContext.saveReply(editText_content.getText().toString(), finalReplyQuestionId);
                                } else {// 提问
                                    message.arg1 = 1;
                                    // The question source is "livecourse" for live courses,
                                    // "course" for single courses, and "package" for face-to-face
                                    // and package types. It falls back to "course" when courseInfo
                                    // is missing.
                                    String source = "course";
                                    if (isLive) {
                                        source = "livecourse";
                                    } else if (courseInfo != null && (courseInfo.getCourseType().equals("normal") || courseInfo.getCourseType().equals("course"))) {
                                        source = "course";
                                    } else if (courseInfo != null && (courseInfo.getCourseType().equals("faceteach") || courseInfo.getCourseType().equals("presell_package") || courseInfo.getCourseType().equals("package"))) {
                                        source = "package";
                                    }
                                    result = appContext.saveQuestion(editText_content.getText().toString(), courseInfo.getId(), source, courseInfo.getOrganizationId());
                                }
                                // On success a reply's answers are read from dto.answerList.list,
                                // and a question is read from dto with its id in the top-level
                                // itemId. Then 1000 is posted and the method returns. A server
                                // failure or any exception, such as a missing JSON object, falls
                                // through to 1001 with the tips text.
                                JSONObject resultObject = new JSONObject(result);
                                boolean success = resultObject.optBoolean("success");
                                if (success) {
                                    if (finalReplyQuestionId != 0) {
                                        JSONArray secondLayerCommentsArray = resultObject.optJSONObject("dto").optJSONObject("answerList").optJSONArray("list");
                                        List<SecondLayerComment> secondLayerComments = new ArrayList<SecondLayerComment>();
                                        for (int j = 0; j < secondLayerCommentsArray.length(); j++) {
                                            JSONObject secondLayerComment = (JSONObject) secondLayerCommentsArray.opt(j);
                                            SecondLayerComment slc = new SecondLayerComment();
                                            slc.setContent(secondLayerComment.optString("answer"));
                                            slc.setScreenName(secondLayerComment.optString("screenName"));
                                            slc.setUserName(secondLayerComment.optString("userName"));
                                            slc.setPostTime(secondLayerComment.optString("answerTime"));
                                            slc.setId(secondLayerComment.optInt("id"));
                                            slc.setCanDelete(secondLayerComment.optBoolean("canOperate"));
                                            secondLayerComments.add(slc);
                                        }
                                        message.obj = secondLayerComments;
                                    } else {
                                        JSONObject firstLayerComment = resultObject.optJSONObject("dto");
                                        FirstLayerComment flc = new FirstLayerComment();
                                        flc.setOnlineQAUserName(firstLayerComment.optString("questionerName"));
                                        flc.setOnlineQAUserScreenName(firstLayerComment.optString("questionerScreenName"));
                                        flc.setContent(firstLayerComment.optString("content"));
                                        flc.setPhotoUrl(firstLayerComment.optString("questionerPhoroUrl"));
                                        flc.setPostTime(firstLayerComment.optString("issueTime"));
                                        flc.setCanDelete(firstLayerComment.optBoolean("myQuestion"));
                                        flc.setCanResponse(firstLayerComment.optBoolean("canResponse"));
                                        flc.setId(resultObject.optInt("itemId"));
                                        message.obj = flc;
                                    }
                                    message.what = 1000;
                                    handler.sendMessage(message);
                                    return;
                                } else {
                                    tips = "发布失败，" + resultObject.optString("message");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            message.obj = tips;
                            message.what = 1001;
                            handler.sendMessage(message);
                        }
                    });
                } else {
                    ToastUtils.makeTip(this, "内容不能为空~", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.maskView:
                // A tap on the mask before handleLoadFailUI replaces the listener: it retries a
                // full load if the course is enabled, or when there is no course yet.
                if (courseInfo != null) {
                    if (courseInfo.isEnable()) {
                        DialogUtils.loading(this);
                        requestData();
                    }
                } else
                    requestData(false);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard first. Share links are built from the course domain when one is set: the
     * template text after its first "com/" is appended to the domain, then the course id. If
     * "com/" is missing, indexOf gives -1 and the cut starts at index 3.
     */
    private void shareCourse(boolean traditionalShare) {
        UIUtils.hideSoftInput(this, editText_content);
        if (courseInfo != null) {
            ShareInfo shareInfo = courseInfo.getShareInfo();
            if (!traditionalShare&&shareInfo!=null&&shareInfo.isHasShareActivity()) {
                ShareUtils.openCustomShareBoard(this, CustomShareActivity.class, shareInfo.getShareDescription(), shareInfo.getShareTitle(), shareInfo.getShareUrl(), shareInfo.getShareThumbnailUrl(), shareInfo.getShareInfoImgUrl(), shareInfo.getActivityId());
                // Each custom-board open is counted against the share activity id.
                appContext.shareActivityStatistic("click_share", shareInfo.getActivityId());
            } else {
                String urlStr;
                if (isLive) {
                    if (!TextUtils.isEmpty(courseInfo.getDomain())) {
                        urlStr = courseInfo.getDomain() + UrlHelper.liveCourseDetailShareUrl.substring(UrlHelper.liveCourseDetailShareUrl.indexOf("com/") + 4, UrlHelper.liveCourseDetailShareUrl.length());
                    } else {
                        urlStr = UrlHelper.liveCourseDetailShareUrl;
                    }
                } else {
                    if (!TextUtils.isEmpty(courseInfo.getDomain())) {
                        urlStr = courseInfo.getDomain() + UrlHelper.getWEBCourseDetailUrl.substring(UrlHelper.getWEBCourseDetailUrl.indexOf("com/") + 4, UrlHelper.getWEBCourseDetailUrl.length());
                    } else {
                        urlStr = UrlHelper.getWEBCourseDetailUrl;
                    }
                }
                // Member courses share their dedicated ad text and title. Other courses share
                // their description and course title.
                if (courseInfo.isMemberCourse()) {
                    ShareUtils.openShareBoard(this, courseInfo.getShareAd(), courseInfo.getShareTitle(), urlStr + courseInfo.getId(), courseInfo.getLargeCoursePhoto());
                } else {
                    ShareUtils.openShareBoard(this, courseInfo.getDescription(), courseInfo.getCourseTitle(), urlStr + courseInfo.getId(), courseInfo.getLargeCoursePhoto());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Returns COLLECT so the caller can refresh favourites. onSwipeFinish sets the same result
        // for swipe-back closes.
        setResult(ConstantUtils.COLLECT);
        super.onBackPressed();
        finish();
    }

    /**
     * Reuses one password dialog. It clears the field and re-attaches listeners on every open. A
     * blank, trimmed password keeps the dialog open with a prompt.
     */
    private void inputLiveCoursePwd() {
        if (pwddialogUtils == null)
            pwddialogUtils = new DialogUtils(this);
        pwddialogUtils.setOnCancelSignupListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pwddialogUtils.dismiss();
            }
        });
        pwddialogUtils.edt_pwd.setText("");
        pwddialogUtils.setOnOkSignupListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(pwddialogUtils.edt_pwd.getText().toString().trim())) {
                    liveCourseSignUP(courseInfo.getId(), pwddialogUtils.edt_pwd.getText().toString().trim());
                    pwddialogUtils.dismiss();
                } else
                    ToastUtils.makeText(CourseDetailActivity.this, "请输入课程密码", Toast.LENGTH_SHORT);
            }
        });
        pwddialogUtils.show();
    }

    /**
     * Signs up on a pool thread with a cookie GET. The password is URL-encoded and falls back to
     * the raw text if encoding throws. On success SHOW_LIVE_REDPOINT is posted before 3006, so its
     * toast runs before the refresh. An empty reply posts nothing.
     */
    private void liveCourseSignUP(final String id, final String password) {
        DialogUtils.loading(this);
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                String url = UrlHelper.signUpForLiveCourse + "&id=" + id;
                if (!TextUtils.isEmpty(password)) {
                    try {
                        url += "&password=" + URLEncoder.encode(password, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        url += "&password=" + password;
                    }
                }
                // 日志中不输出课程密码
                AppLog.d("aaa", UrlHelper.signUpForLiveCourse + "&id=" + id);
                String json = HttpHelper.doCookieGet(CourseDetailActivity.this, url);
                if (!StringUtils.isEmpty(json)) {
                    try {
                        JSONObject resultJSON = new JSONObject(json);
                        if (resultJSON.optBoolean("success")) {
                            handler.sendEmptyMessage(SHOW_LIVE_REDPOINT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Message message = Message.obtain();
                    message.what = 3006;
                    message.obj = json;
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void onSwipeFinish() {
        // Swipe-back closes do not go through onBackPressed, so the COLLECT result is set here as
        // well.
        setResult(ConstantUtils.COLLECT);
    }

    /**
     * Turns worker and fragment messages into UI updates on the main thread. It is static, and
     * holds a weak reference plus a strong context copy taken at construction. onDestroy nulls
     * that copy, after which every message is dropped.
     */
    public static class CourseDetailHandler extends Handler {
        private WeakReference<CourseDetailActivity> mOuter;
        private CourseDetailActivity context;
        private DialogUtils dialogUtils;

        CourseDetailHandler(CourseDetailActivity activity) {
            mOuter = new WeakReference<CourseDetailActivity>(activity);
            context = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // After onDestroy context is null, so late results never reach destroyed views.
            if (context != null) {
                switch (msg.what) {
                    // 推荐课程信息
                    case 1:
                        // Needs the recommendation fragment, which exists only when netSchoolId is
                        // 0.
                        context.courseDetailRecommendFragment.courseRecommendEntity = (CourseRecommendEntity) msg.obj;
                        context.courseDetailRecommendFragment.handleRecommendCourseSuccessUI();
                        break;
                    // Opens the free sign-up confirmation and drops any loading dialog left from
                    // the request that led here.
                    case 24://课程报名
                        context.signUp();
                        if (!DialogUtils.isDissMissLoading()) {
                            DialogUtils.dismissLoading();
                        }
                        break;
                    case 2://评论
                        // The isAdded checks skip updates for fragments not currently attached.
                        // Messages 2 and 17 also replace the evaluation data, while 3 only
                        // redraws.
                        if (context.courseDetailStudentCommentFragment != null && context.courseDetailStudentCommentFragment.isAdded()) {
                            context.courseDetailStudentCommentFragment.courseEvaluate = (CourseEvaluate) msg.obj;
                            context.courseDetailStudentCommentFragment.handleEvaluateSuccessUI();
                        }
                        break;
                    case 3:
                        if (context.courseDetailStudentCommentFragment != null && context.courseDetailStudentCommentFragment.isAdded()) {
                            context.courseDetailStudentCommentFragment.handleEvaluateSuccessUI();
                        }
                        break;
                    case 17:
                        if (context.courseDetailStudentCommentFragment != null && context.courseDetailStudentCommentFragment.isAdded()) {
                            context.courseDetailStudentCommentFragment.courseEvaluate = (CourseEvaluate) msg.obj;
                            context.courseDetailStudentCommentFragment.handleEvaluateSuccessUI();
                        }
                        break;
                    case 4://咨询
                        // Face-to-face classes show comments in infoFragment, and all other types
                        // in the student-comment fragment. Message 4 also sets the total count
                        // from arg1, and 5 only redraws.
                        if (context.courseInfo.getCourseType().equals("faceteach")) {
                            if (context.infoFragment != null && context.infoFragment.isAdded()) {
                                context.infoFragment.commentEntity = (CourseCommentEntity) msg.obj;
                                context.infoFragment.totalComment = msg.arg1;
                                context.infoFragment.handleCommnetSuccessUI();
                            }
                        } else {
                            if (context.courseDetailStudentCommentFragment != null && context.courseDetailStudentCommentFragment.isAdded()) {
                                context.courseDetailStudentCommentFragment.commentEntity = (CourseCommentEntity) msg.obj;
                                context.courseDetailStudentCommentFragment.totalComment = msg.arg1;
                                context.courseDetailStudentCommentFragment.handleCommnetSuccessUI();
                            }
                        }
                        break;
                    case 5:
                        if (context.courseInfo.getCourseType().equals("faceteach")) {
                            if (context.infoFragment != null && context.infoFragment.isAdded()) {
                                context.infoFragment.handleCommnetSuccessUI();
                            }
                        } else {
                            if (context.courseDetailStudentCommentFragment != null && context.courseDetailStudentCommentFragment.isAdded()) {
                                context.courseDetailStudentCommentFragment.handleCommnetSuccessUI();
                            }
                        }
                        break;
                    case 18:
                        if (context.courseInfo.getCourseType().equals("faceteach")) {
                            if (context.infoFragment != null && context.infoFragment.isAdded()) {
                                context.infoFragment.commentEntity = (CourseCommentEntity) msg.obj;
                                context.infoFragment.handleCommnetSuccessUI();
                            }
                        } else {
                            if (context.courseDetailStudentCommentFragment != null && context.courseDetailStudentCommentFragment.isAdded()) {
                                context.courseDetailStudentCommentFragment.commentEntity = (CourseCommentEntity) msg.obj;
                                context.courseDetailStudentCommentFragment.handleCommnetSuccessUI();
                            }
                        }
                        break;
                    case 19:
                        handleDelaySuccessUI();
                        break;
                    case 20://免费报名成功
                        // Free sign-up succeeded: the server message is shown and canRead is set
                        // locally, so the next tap does not offer sign-up again before the
                        // refresh.
                        String successContent = (String) msg.obj;
                        ToastUtils.makeTip(context, successContent, Toast.LENGTH_SHORT);
                        context.yibaoming();
                        context.courseInfo.setCanRead(true);
                        if (!DialogUtils.isDissMissLoading()) {
                            DialogUtils.dismissLoading();
                        }
                        break;
                    case 21://免费报名失败
                        String failContent = (String) msg.obj;
                        if (!StringUtils.isEmpty(failContent)) {
                            ToastUtils.makeText(context, failContent, Toast.LENGTH_SHORT);
                        }
                        if (!DialogUtils.isDissMissLoading()) {
                            DialogUtils.dismissLoading();
                        }
                        break;
                    // When the list already has items, arg1 0 prepends a refreshed page and any
                    // other value appends. An empty list is always appended to. Three items plus a
                    // page with arg1 0 put the page first.
                    case 120://评论加载更多
                        if (context.courseDetailEvaluateFragment != null && context.courseDetailEvaluateFragment.isAdded()) {
                            if (context.courseDetailEvaluateFragment.evaluateList.size() > 0) {
                                if (msg.arg1 == 0)
                                    context.courseDetailEvaluateFragment.evaluateList.addAll(0, (Collection) msg.obj);
                                else
                                    context.courseDetailEvaluateFragment.evaluateList.addAll((Collection) msg.obj);
                            } else {
                                context.courseDetailEvaluateFragment.evaluateList.addAll((Collection) msg.obj);
                            }
                            context.courseDetailEvaluateFragment.handleEvaluateLoadSuccessUI();
                        }
                        break;
                    case 130:
                        if (context.courseDetailEvaluateFragment != null && context.courseDetailEvaluateFragment.isAdded()) {
                            context.courseDetailEvaluateFragment.handleEvaluateLoadSuccessUI();
                        }
                        break;

                    case 1000:// 提交问题
                        UIUtils.hideSoftInput(context, context.editText_content);
                        // Created on demand so the first successful post has a list to insert
                        // into.
                        if (context.commentFragment.firstLayerComments == null) {
                            context.commentFragment.firstLayerComments = new ArrayList<FirstLayerComment>();
                        }
                        // A new question goes to the top of the list. A reply replaces the answers
                        // of the group at arg2 with the server's full list.
                        if (msg.arg1 == 1) {
                            context.editText_content.setText("");
                            context.commentFragment.firstLayerComments.add(0, (FirstLayerComment) msg.obj);
                        } else {
                            int replyGroupPosition = msg.arg2;
                            context.editText_content.setText("");
                            context.commentFragment.firstLayerComments.get(replyGroupPosition).setSecondLayerComments((List<SecondLayerComment>) msg.obj);
                        }

                        context.hideReplyName();
                        ToastUtils.makeTip(context, "发布成功！", Toast.LENGTH_SHORT);
                        context.commentFragment.handleCommentLoadSuccessUI();
                        break;
                    case 1001:// 提交问题
                        DialogUtils.dismissLoading();
                        ToastUtils.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT);
                        break;
                    case 3001:
                        DialogUtils.dismissLoading();
                        if (context.courseInfo.getCollected()) {
                            context.image_collect.setImageResource(com.veldelin.cus.zcjy01.R.drawable.collect_coursedetail_selected);
                            context.textView_collect.setText("已收藏");
                            context.textView_collect.setTextColor(ApiUtils.getColor(context, com.veldelin.cus.zcjy01.R.color.collected_course));
                        } else {
                            context.image_collect.setImageResource(com.veldelin.cus.zcjy01.R.drawable.collect_coursedetail);
                            context.textView_collect.setText("收藏");
                            context.textView_collect.setTextColor(ApiUtils.getColor(context, com.veldelin.cus.zcjy01.R.color.dark_gray));
                        }
                        break;
                    case 3002:
                        DialogUtils.dismissLoading();
                        ToastUtils.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT);
                        break;
                    case 101://评论加载结束
                        context.commentFragment.listView_courseComment.removeFooterView(context.commentFragment.moreView);
                        context.commentFragment.setLoadOver(true);
                        context.commentFragment.notifyDataSetChanged();
                        if (!DialogUtils.isDissMissLoading()) {
                            DialogUtils.dismissLoading();
                        }
                        break;
                    case 110:
                        context.commentFragment.handleCommentLoadSuccessUI();
                        break;
                    case 121://评价加载结束
                        if (context.courseDetailEvaluateFragment != null && context.courseDetailEvaluateFragment.isAdded()) {
                            context.courseDetailEvaluateFragment.listView_courseEvaluate.removeFooterView(context.courseDetailEvaluateFragment.moreView);
                            context.courseDetailEvaluateFragment.setLoadOver(true);
                            context.courseDetailEvaluateFragment.notifyDataSetChanged();
                        }
                        if (!DialogUtils.isDissMissLoading() && context.courseDetailEvaluateFragment.evaluateFlag) {
                            DialogUtils.dismissLoading();
                        }
                        break;
                    case 98:
                        // themeId and goodsSource come from the launch intent and are copied into
                        // the fetched CourseInfo, because getPayCourseInfo reads them from there.
                        context.coursePermission = (context.appContext.isLogin() && context.courseInfo.getCanRead());
                        context.courseInfo.setThemeId(context.themeId);
                        context.courseInfo.setGoodsSource(context.goodsSource);
                        boolean justFlushCourseContentList = (boolean) msg.obj;
                        if (justFlushCourseContentList && context.courseContentListFragment!=null)
                            context.courseContentListFragment.notifyDataSetChanged();
                        // If rendering throws, the activity is recreated, and the break skips the
                        // dismiss below.
                        try {
                            context.handleLoadSuccessUI(justFlushCourseContentList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            context.recreate();
                            break;
                        }
                        if (context.courseInfo != null)
                            DialogUtils.dismissLoading();
                        break;
                    case 99:
                        boolean justFlushCourseContentList1 = (boolean) msg.obj;
                        context.handleLoadFailUI(justFlushCourseContentList1);
                        DialogUtils.dismissLoading();
                        break;
                    case 3003:
                        ToastUtils.makeTip(context, "删除成功！", Toast.LENGTH_SHORT);
                        // 刷新评论
                        context.commentFragment.notifyDataSetChanged();
                        break;
                    case 3004:
                        ToastUtils.makeText(context, "删除失败，" + msg.obj, Toast.LENGTH_SHORT);
                        break;
                    case 3006:
                        // A successful sign-up refreshes the page. For a password-protected
                        // course, a pwError reply offers to re-enter the password through
                        // inputLiveCoursePwd. Any other failure shows the server message, and
                        // unparsable JSON shows a generic failure toast.
                        String json = (String) msg.obj;
                        DialogUtils.dismissLoading();
                        try {
                            JSONObject resultJSON = new JSONObject(json);
                            if (resultJSON.optBoolean("success")) {
                                DialogUtils.loading(context);
                                context.requestData(true);
                            } else {
                                if (context.courseInfo.isPassword()) {
                                    if (resultJSON.optBoolean("pwError")) {
                                        final DialogUtils gotoPwddialogUtils = new DialogUtils(context, R.style.dialog_user);
                                        gotoPwddialogUtils.setDialog_cancel("取消");
                                        gotoPwddialogUtils.setDialog_ok("重新输入");
                                        gotoPwddialogUtils.setDialog_text("密码输入错误");
                                        gotoPwddialogUtils.setOnOkListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                gotoPwddialogUtils.dismiss();
                                                context.inputLiveCoursePwd();
                                            }
                                        });
                                        gotoPwddialogUtils.setOnCancelListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                gotoPwddialogUtils.dismiss();
                                            }
                                        });
                                        gotoPwddialogUtils.show();
                                    } else
                                        ToastUtils.makeText(context, resultJSON.optString("message"), Toast.LENGTH_SHORT);
                                } else {
                                    ToastUtils.makeText(context, resultJSON.optString("message"), Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.makeText(context, "报名失败，请稍候再试！", Toast.LENGTH_SHORT);
                        }

                        break;
                    case 3005:
                        DialogUtils.dismissLoading();
                        // When the stream lookup succeeded and getNetState returns 1, the user
                        // confirms through setDialog with the live wording first. Any other
                        // network state goes straight to the live page with the lesson at arg1.
                        if (context.idcInfo.success) {
                            int netState = UIUtils.getNetState();
                            if (netState == 1) {
                                setDialog(msg.arg1, true);
                            } else {
                                goToLiveDetail(msg.arg1);
                            }
                        } else {
                            ToastUtils.makeText(context, context.idcInfo.message, Toast.LENGTH_SHORT);
                        }
                        break;
                    case 2001://课件播放网校地址
                        int playPositionTag = msg.arg1;
                        // arg1 is the lesson position the caller attached to 2001. The pay and
                        // download paths leave it at 0.
                        switch (context.courseWareResult.getStatus()) {
                            case 1000:
                                if (!context.courseWareResult.getVideo().isPdf()) {
                                    // Video on net state 1 asks for confirmation unless the
                                    // "netStatus" preference is set, and never stacks a second
                                    // dialog. Other states play at once with the prompt flag on.
                                    if ((UIUtils.getNetState() == 1)) {
                                        if (!SpUtils.getInstance(context).get("netStatus", false)) {
                                            if (dialogUtils == null || !dialogUtils.isShowing()) {
                                                setDialog(playPositionTag, false);
                                            }
                                        } else {
                                            gotoIJKPlayer(playPositionTag, false);
                                        }
                                    } else {
                                        gotoIJKPlayer(playPositionTag, true);
                                    }
                                } else {
                                    // A PDF with an http URI is downloaded and later comes back as
                                    // LOAD_PDF_SUCCESS or LOAD_PDF_FAIL. A local path is decoded
                                    // using the downloaded item of type "4" for this account.
                                    if (context.courseWareResult.getVideo().getUri().contains("http")) {
                                        PlayUtils.openPDF(context.courseWareResult.getVideo().getUri(), this);
                                    } else {
                                        DownloadDao downloadDao=new DownloadDao(context);
                                        DownloadItem downloadItem = downloadDao.getDownLoadItem("" + context.appContext.userInfo.accountId, "" + context.courseWareResult.getVideo().getCoursewareId(), "4");
                                        PdfUtils.pdfDecode(context, context.courseWareResult.getVideo().getUri(), downloadItem.getCoursewareId(), context.appContext, context.courseWareResult.getVideo().getVideo_title());
                                    }

                                }
                                break;
                            case 1001:
                                DialogUtils.dismissLoading();
                                IntentUtils.goToLogin(context);
                                break;
                            case 1002:
                                DialogUtils.dismissLoading();
                                if (context.courseWareResult.getVideo() != null && context.courseWareResult.getVideo().getMessage() != null) {
                                    ToastUtils.makeTip(context, context.courseWareResult.getVideo().getMessage(), Toast.LENGTH_LONG);
                                }
                                // PayActivity gets a reduced CourseInfo. payGoodsType is 5 for
                                // live and 1 otherwise, with request code 3001.
                                Intent intentPay = new Intent(context, PayActivity.class);
                                CourseInfo ci = getPayCourseInfo();
                                intentPay.putExtra("courseInfo", ci);
                                intentPay.putExtra("payGoodsType", (ci.isLive()) ? 5 : 1);
                                context.startActivityForResult(intentPay, 3001);
                                break;
                            case 1003:
                                DialogUtils.dismissLoading();
                                ToastUtils.makeText(context, context.courseWareResult.getVideo().getMessage(), Toast.LENGTH_LONG);
                                break;
                            case 1004:
                                context.courseContentListFragment.studyOtherTypesCourseware(playPositionTag);
                                break;
                            default:
                                break;
                        }
                        break;
                    case PlayUtils.LOAD_PDF_SUCCESS://PDF缓存解密
                        // Decodes the temp file that the PDF download wrote under external
                        // storage.
                        String pdfPath = Environment.getExternalStorageDirectory().getPath() + "/netschool/temp/temp";
                        PdfUtils.pdfDecode(context, pdfPath, context.courseWareResult.getVideo().getCoursewareId(), context.appContext, context.courseWareResult.getVideo().getVideo_title());
                        break;
                    case PlayUtils.LOAD_PDF_FAIL://PDF下载失败
                        DialogUtils.dismissLoading();
                        if (msg.obj != null) {
                            ToastUtils.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT);
                        } else {
                            ToastUtils.makeText(context, "PDF下载失败,请您重新下载", Toast.LENGTH_SHORT);
                        }
                        break;
                    case 112:
                        DialogUtils.dismissLoading();
                        ToastUtils.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT);
                        break;
                    case 111://生成的考试信息
                        DialogUtils.dismissLoading();
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        // Opens the generated exam with the paper type from isExercise: 1 for an
                        // exercise, 2 otherwise. Request code 2333.
                        boolean isExercise = jsonObject.optBoolean("isExercise");
                        int recordId = jsonObject.optInt("examId");
                        int courseTestRecordId = jsonObject.optInt("courseTestRecordId");
                        Intent intent2 = new Intent(context, ExamDetailsActivity.class);
                        intent2.putExtra("recordId", recordId);
                        intent2.putExtra("courseTestRecordId", courseTestRecordId);
                        if (isExercise) {
                            intent2.putExtra(ConstantUtils.examPaperType, 1);
                        } else {
                            intent2.putExtra(ConstantUtils.examPaperType, 2);
                        }
                        context.startActivityForResult(intent2, 2333);
                        break;
                    case 100://评论列表返回
                        // arg2 other than -1 refreshes only the answers of the group at arg1,
                        // taken from the first returned item. Otherwise the page is prepended or
                        // appended by the same arg1 rule as 120.
                        if (msg.arg2 != -1) {
                            context.commentFragment.firstLayerComments.get(msg.arg1).setSecondLayerComments(((List<FirstLayerComment>) msg.obj).get(0).getSecondLayerComments());
                        } else {
                            if (context.commentFragment.firstLayerComments.size() > 0) {
                                if (msg.arg1 == 0)
                                    context.commentFragment.firstLayerComments.addAll(0, (List<FirstLayerComment>) msg.obj);
                                else
                                    context.commentFragment.firstLayerComments.addAll((List<FirstLayerComment>) msg.obj);
                            } else {
                                context.commentFragment.firstLayerComments.addAll((List<FirstLayerComment>) msg.obj);
                            }
                        }
                        context.commentFragment.handleCommentLoadSuccessUI();
                        break;
                    case SHOW_LIVE_REDPOINT://直播课程报名成功的时候
                        // Only free live sign-ups react here. If the stored school id is set and
                        // differs from the course's organisation (stored "12", course 34, for
                        // example), the user's organisation count is raised when it is at most 1,
                        // and a school-change broadcast and red point are issued. The stored id
                        // must parse as a long.
                        if (context.courseInfo.isLive() && context.courseInfo.isFree()) {
                            String currentNetSchoolId = SpUtils.getInstance(context.appContext).get("netschoolId", "");
                            if (!TextUtils.isEmpty(currentNetSchoolId) && (context.courseInfo.getOrganizationId() != Long.parseLong(currentNetSchoolId))) {
                                if (context.appContext.userInfo.orgNumbers <= 1) {
                                    context.appContext.userInfo.orgNumbers += 1;
                                    SpUtils.getInstance(context.appContext).put("isMultipeNetchool", true);
                                }
                                Intent brointent = new Intent();
                                brointent.setAction("com.veldelin.netSchool.changenetschool");
                                context.appContext.sendBroadcast(brointent);
                                ToastUtils.makeTip(context.appContext, "报名成功！", Toast.LENGTH_SHORT);
                                RedPointUtils.getInstance(context.appContext).saveOtherOrgRedPoint(context.courseInfo, null);
                            } else {
                                ToastUtils.makeTip(context.appContext, "报名成功！", Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                }
            }
        }

        /**
         * Copies ten fields (price, owner, live flag, length, title, id, theme, goods source,
         * organisation, type) into a fresh CourseInfo; every other field keeps its default.
         */
        private CourseInfo getPayCourseInfo() {
            CourseInfo ci = new CourseInfo();
            ci.setPrice(context.courseInfo.getPrice());
            ci.setOwner(context.courseInfo.getOwner());
            ci.setLive(context.courseInfo.isLive());
            ci.setTotalLength(context.courseInfo.getTotalLength());
            ci.setCourseTitle(context.courseInfo.getCourseTitle());
            ci.setId(context.courseInfo.getId());
            ci.setThemeId(context.courseInfo.getThemeId());
            ci.setGoodsSource(context.courseInfo.getGoodsSource());
            ci.setOrganizationId(context.courseInfo.getOrganizationId());
            ci.setCourseType(context.courseInfo.getCourseType());
            return ci;
        }

        /**
         * position must index getCourseContentLists. It selects the lesson title and start and end
         * times, while the class time id is passed as coursewareId.
         */
        private void goToLiveDetail(int position) {
            Intent intent = new Intent(context, LiveDetailActivity.class);
            intent.putExtra("live_info", context.idcInfo);
            intent.putExtra("orgid", context.courseInfo.getOrganizationId());
            intent.putExtra("coursewareId", context.courseInfo.getClassTimeId());
            intent.putExtra("courseware_title", context.courseInfo.getCourseContentLists().get(position).getContentTitle());
            intent.putExtra("course_domain", context.courseInfo.getDomain());
            intent.putExtra("course_description", context.courseInfo.getDescription());
            intent.putExtra("course_title", context.courseInfo.getCourseTitle());
            intent.putExtra("course_photo", context.courseInfo.getLargeCoursePhoto());
            intent.putExtra("course_id", context.courseInfo.getId());
            intent.putExtra("startTime", context.courseInfo.getCourseContentLists().get(position).getStartTime());
            intent.putExtra("endTime", context.courseInfo.getCourseContentLists().get(position).getEndTime());
            context.startActivityForResult(intent, LIVE_DETAIL);
        }


        /**
         * Builds a new confirmation dialog on each call and keeps it in dialogUtils for the
         * duplicate check in 2001. Back and cancel close both it and the loading dialog. OK opens
         * the live page, or the player with the prompt flag on when the network state is no longer
         * 1.
         */
        private void setDialog(final int playPositionTag, final boolean isLive) {
            dialogUtils = new DialogUtils(context, R.style.dialog_user);
            if (isLive) {
                dialogUtils.setDialog_text(context.getString(R.string.tips_mobile_network_live));
            } else {
                dialogUtils.setDialog_text(context.getString(R.string.tips_mobile_network_play));
            }
            dialogUtils.setDialog_ok(isLive ? "继续" : "播放");
            dialogUtils.setDialog_cancel(isLive ? "暂不" : "取消");
            dialogUtils.setCanceledOnTouchOutside(false);
            dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        dialogUtils.dismiss();
                        DialogUtils.dismissLoading();
                    }
                    return false;
                }
            });
            dialogUtils.setOnCancelListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogUtils.dismiss();
                    DialogUtils.dismissLoading();
                }
            });
            dialogUtils.setOnOkListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogUtils.dismiss();
                    if (isLive) {
                        goToLiveDetail(playPositionTag);
                    } else {
                        // 是否打开提示
                        boolean isPrompt = false;
                        if (UIUtils.getNetState() != 1)
                            isPrompt = true;
                        gotoIJKPlayer(playPositionTag, isPrompt);
                    }
                }
            });

            if (dialogUtils.isShowing()) {
                dialogUtils.dismiss();
            } else {
                dialogUtils.show();
            }
        }


        /**
         * Opens the player with request code 5 and sets isUpdateData, so onResume refreshes
         * progress afterwards. Non-audition videos also pass marquee and logo settings and a
         * progress record. Audition videos only turn the marquee off.
         */
        private void gotoIJKPlayer(int playPositionTag, boolean isPrompt) {
            context.isUpdateData = true;
            Intent intent = new Intent(context, IJKPlayerActivity.class);
            intent.putExtra("playerWay", context.courseWareResult.getPlayerWay());
            intent.putExtra("url", context.courseWareResult.getVideo().getUri());
            intent.putExtra("video_title", context.courseWareResult.getVideo().getVideo_title());
            if (!context.courseWareResult.isAutidition()) {
                intent.putExtra("marqueeFontSize", context.courseWareResult.getVideo().getVideoMarqueeAnalysis().getMarqueeFontSize());
                intent.putExtra("marqueeColor", context.courseWareResult.getVideo().getVideoMarqueeAnalysis().getMarqueeColor());
                intent.putExtra("showMarquee", context.courseWareResult.getVideo().getVideoMarqueeAnalysis().isShowMarquee());
                intent.putExtra("orgLogoUrl", context.courseWareResult.getVideo().getOrgLogoUri());
                intent.putExtra("showOrgLogo", context.courseWareResult.getVideo().isShowOrgLogo());
                intent.putExtra("orgLogoLocation", context.courseWareResult.getVideo().getOrgLogoLocation());
                SyncCourceProgress courceProgress = new SyncCourceProgress();
                courceProgress.setId(context.courseInfo.getCourseContentLists().get(playPositionTag).getId());
                courceProgress.setIsPdf("false");
                // The progress record carries the lesson id at playPositionTag and type "nc"
                // without a snapshot id or "sc" with one.
                courceProgress.setType(StringUtils.isEmpty(context.courseInfo.getSnapshotId()) ? "nc" : "sc");
                courceProgress.setUuid(context.courseWareResult.getVideo().getUuid());
                intent.putExtra("aynccourceprogress", courceProgress);
            } else {
                intent.putExtra("showMarquee", false);
            }
            intent.putExtra("isPrompt", isPrompt);
            DialogUtils.dismissLoading();
            context.jumpToPlayer(intent, 5);
        }

        /**
         * Handles message 19: removes the loading dialog and both masks, and turns the light
         * status bar mode off.
         */
        private void handleDelaySuccessUI() {
            DialogUtils.dismissLoading();
            context.maskView.setVisibility(View.GONE);
            context.head_mask.setVisibility(View.GONE);
            if (UIUtils.isOverMIUIV6()) {
                UIUtils.MIUISetStatusBarLightMode(context.getWindow(), false);
            } else if (UIUtils.isOverFlymeV5()) {
                UIUtils.FlymeSetStatusBarLightMode(context.getWindow(), false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    /**
     * Asks before a free sign-up. On confirm, and only when online, a worker enrols and unwraps
     * the bracketed reply with getJsonObject. Success posts 20 with the server message. Otherwise
     * 21 posts the server message, or a default retry text when there is none or the reply cannot
     * be parsed.
     */
    public void signUp() {
        final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
        dialogUtils.setDialog_title("提醒");
        dialogUtils.setDialog_text("该课程可免费报名,确认是否报名?");
        dialogUtils.setDialog_ok("确认");
        dialogUtils.setDialog_cancel("取消");
        dialogUtils.setOnOkListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtils.dismiss();
                if (!UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(CourseDetailActivity.this, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT);
                } else {
                    // 弹出客户端圆形加载进度框
                    DialogUtils.loading(CourseDetailActivity.this);
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            String result = appContext.enrollForFreeCourse(courseInfo.getId());
                            result = getJsonObject(result);
                            String message = "";
                            if (result != null) {
                                JSONObject json;
                                try {
                                    json = new JSONObject(result);
                                    boolean isSuccess = json.optBoolean("success");
                                    String content = json.optString("message");
                                    if (isSuccess) {
                                        Message msg = Message.obtain();
                                        msg.what = 20;
                                        msg.obj = content;
                                        handler.sendMessage(msg);
                                        return;
                                    } else {
                                        message = content;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (TextUtils.isEmpty(message)) {
                                message = "报名失败，请重试~";
                            }
                            Message msg = Message.obtain();
                            msg.what = 21;
                            msg.obj = message;
                            handler.sendMessage(msg);
                        }
                    });
                }
            }
        });
        dialogUtils.setOnCancelListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUtils.dismiss();
            }
        });
        dialogUtils.show();
    }
}
