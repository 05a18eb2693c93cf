/*
 * Shows one web page in an XWalkView inside a fragment, and sets up the title bar, search, share
 * and drawer controls by the pageType argument. initData pushes the cookies held in
 * AppContext.webCookie and loads weburl. MyResourceClient sends links with a non-http scheme to
 * other apps and runs http links through WebFragmentUtils.fragmentJump. MyUIClient drives the
 * refresh spinner, titles and fullscreen orientation. After a load, injected script reports share
 * fields through JSInterface, and WebFragmentHandler applies them and any photo-upload results on
 * the main thread. The information-list page adds a category drawer, and onActivityResult runs
 * picture capture or pick through cropping to upload.
 */
package com.veldelin.simpleness.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.CourseCategoryListActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.activity.MyOnlineSchoolActivity;
import com.veldelin.simpleness.activity.SearchActivity;
import com.veldelin.simpleness.activity.SearchHistoryActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.adapter.FirstFCategoryAdapter;
import com.veldelin.simpleness.adapter.SelectCategoryExpandAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.entity.FirstFloor;
import com.veldelin.simpleness.entity.OtherFSubCategory;
import com.veldelin.simpleness.entity.ThirdF;
import com.veldelin.simpleness.entity.ThirdFDetail;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.RedPointUtils;
import com.veldelin.simpleness.utils.StatisticsPVAndUVUtil;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.UploadPhotoUtils;
import com.veldelin.simpleness.utils.UploadUtil;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.veldelin.simpleness.utils.appMethod;
import com.google.gson.Gson;
import com.im.IM;
import com.im.utils.SpUtils;
import com.im.utils.ConstantUtils;
import com.umeng.share.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkHitTestResult;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkViewBridge;

/**
 * The fragment is its own click listener for the drawer back button, the drawer's level-return row
 * and the share buttons; these are all dispatched by id in onClick.
 */
@SuppressWarnings("deprecation")
public class WebFragment extends Fragment implements OnClickListener {

    /**
     * Broadcast action that the receiver listens for. It is registered only on the HOME page when
     * UrlHelper.netSchoolId is 0, and it reloads home for the newly stored school.
     */
    public final static String SWITCH_ORG = "com.veldelin.netSchool.switch.org.receiver";
    /**
     * Message code that shouldOverrideUrlLoading posts with a 10000 ms delay when fragmentJump
     * returns "CustomizedCoursesActivity". The handler then opens MyCourseActivity for the result
     * code WebActivity.OPEN_COURSE.
     */
    public final static int KAITONGKECHENG = 789;
    /**
     * Posted by JSInterface.getShareInfo after every share report, including empty ones. The
     * handler then decides whether the share buttons are shown.
     */
    private static final int GET_SHARE_INFO_SUCCESS = 10001;//获取分享信息成功
    private static final int LOAD_VIP_HOME = 232;
    private static final int UPDATE_ABLE_CICLE = 233;
    private static final int UPLOAD_PHOTO_FAIL = 234;
    private static final int UPDATE_SHARE_CARD = 235;
    /**
     * Has the same value as LOAD_VIP_HOME, so a message with what 232 is handled by the
     * UPDATE_USER_AVATAR branch of WebFragmentHandler.
     */
    private static final int UPDATE_USER_AVATAR = 232;

    /**
     * Set as the activity result just before finishing, when the routed URL contains
     * payForVeldelinSuccess.
     */
    public static final int FACE_SIGN_UP_SUCCESS = 200; // 人脸库签到成功
    private AppContext appContext;
    public XWalkView mXwalkView;
    private JSInterface jsInterface;
    private WebFragmentHandler handler;
    private View rootView;
    private Context context;
    /**
     * Compared against WebFragmentUtils constants. It chooses the layout, the title-bar setup, the
     * statistics key, the back-key handling and the routing in fragmentJump.
     */
    private int pageType;// 页面标识
    private TextView back;
    private TextView org_name;
    private TextView txt_title;
    private ImageView change_org;
    /**
     * Read only by statisticsPVAndUVForWeb for OTHER pages: "fpwd" and "studycard" pick different
     * statistics keys.
     */
    private String fromWhich;
    /**
     * School id read from SpUtils key netschoolId, with "" when absent. It builds the home,
     * help-center and info-list URLs.
     */
    private String orgId;
    public TextView red_point_changeorg;
    private RelativeLayout search_back;
    private String search_key;
    private boolean isVip;
    private RelativeLayout root_title;
    /**
     * The URL that initData loads. The org-switch receiver, back navigation and routed links
     * rewrite it, so a pull-to-refresh reloads the page now shown rather than the first one.
     */
    private String weburl;
    private String award_title;
    /**
     * Read from the host intent only on VIP_BUY_PAGE, with HOME as the default; it is passed to
     * fragmentJump for every routed link.
     */
    public int next_page_type;
    private LinearLayout share_layout;
    private SwipeRefreshLayout swipeRefreshLayout;

    private DrawerLayout drawerlayout;
    private LinearLayout drawerlinearlayout;
    private ArrayList<ThirdF> expandlistdata;

    private ImageView img_screen_back;
    private TextView screen_title;
    private LinearLayout lne_last;

    private ListView frist_class_list;
    private ArrayList<Category> firstFCategoryList;
    private FirstFCategoryAdapter firstFCategoryAdapter;
    /**
     * Selected row in the first-level drawer list. Row 0 is the prepended "全部" entry.
     */
    private int first_list_postion = 0;

    private ExpandableListView expand_list;
    private SelectCategoryExpandAdapter selectCategoryExpandAdapter;
    /**
     * Both expand positions use -1 for no selection. They are reset when another first-level row
     * is picked, so an old highlight is not carried into a new tree.
     */
    private int expand_group_postion = -1;
    private int expand_child_postion = -1;

    /**
     * The share fields are filled by WebFragmentHandler from JSInterface after each page load. A
     * non-empty sharePic, the base64 image data, takes priority over the
     * title/image/description/url set in onClick.
     */
    private String shareUrl;
    private String sharePic;
    private LinearLayout web_share;
    private String shareTitle;
    private String shareDes;
    private String shareImg;
    /**
     * Share title for INFORMATION_DETAIL pages, taken from the page title in onReceivedTitle, or
     * "资讯" when the title is empty.
     */
    private String share_info_title;
    private Bitmap photo;
    /**
     * Shown on HOME in onResume only when SpUtils flag isMultipeNetchool is true.
     */
    public RelativeLayout layout_changeorg;//修改服务，换校

    /**
     * Set true in onCreateView so that the first onResume, which follows the initial load, skips
     * the VIP_HOME reload; that onResume clears it again.
     */
    private boolean isLoadData = false;
    /**
     * False while a picture is between capture or pick, crop and upload. It is set back to true on
     * cancel, on failure and when the upload thread ends.
     */
    public boolean onResumeNeedRefresh = true;

    /**
     * True when the last page load reported a base64 share picture, which shareIMG will share
     * instead of a link.
     */
    public boolean isShareImg() {
        if (TextUtils.isEmpty(sharePic)) {
            return false;
        }
        return true;
    }

    /**
     * Base64-decodes sharePic into a Bitmap and opens the image share sheet. Malformed data throws
     * inside the try and is only printed, so nothing is shared.
     */
    public void shareIMG() {
        try {
            byte[] bitmapArray = Base64.decode(sharePic, Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            ShareUtils.openShareImg(getActivity(), bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on SWITCH_ORG. Offline it only toasts and leaves the current page. Online it re-reads
     * netschoolId, rebuilds the home URL, refreshes the title from companyName and reloads with
     * the spinner on.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SWITCH_ORG.equals(intent.getAction())) {
                if (!UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected),
                            Toast.LENGTH_SHORT);
                    return;
                }
                orgId = SpUtils.getInstance(getActivity()).get("netschoolId", "");
                weburl = UrlHelper.getHomeWAPUrl(orgId);
                if (org_name != null) {
                    org_name.setText(SpUtils.getInstance(context).get("companyName", ""));
                }
                // The spinner is turned on before loading; MyUIClient.onPageLoadStopped turns it
                // off.
                swipeRefreshLayout.setRefreshing(true);
                initData();

            }

        }

    };

    /**
     * Called from onCreateView under the same HOME and netSchoolId 0 test that onDestroy uses to
     * unregister, which keeps registration and unregistration paired.
     */
    private void registerRefreshOrg() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SWITCH_ORG);
        context.registerReceiver(receiver, intentFilter);
    }

    HashMap<String, String> map = new HashMap<String, String>();

    /**
     * webview注入js对象
     *
     */
    class JSInterface {

        /**
         * Last values reported by the page. They are written on the JavaScript bridge call and
         * read by WebFragmentHandler after GET_SHARE_INFO_SUCCESS, which copies them into the
         * fragment and blanks them for the next page.
         */
        String shareTitle;
        String shareImg;
        String shareDes;
        String shareUrl;
        String sharePic;

        /**
         * The fragment's WebFragmentHandler, given in initView, so the bridge call never touches
         * views directly.
         */
        private Handler handler;

        public JSInterface(Handler handler) {
            this.handler = handler;
        }

        /**
         * Called by the script that onLoadFinished injects. A non-empty sharePic wins and the text
         * fields are left as they were. Otherwise the four text fields are stored only when both
         * title and image are present. The message is posted even when nothing was stored, so the
         * handler can hide the share buttons.
         */
        @JavascriptInterface
        public void getShareInfo(String shareTitle, String shareImg, String shareDes, String shareUrl, String sharePic) {
            AppLog.d("getShareInfo", "shareTitle = " + shareTitle + ",shareImg = " + shareImg + ",shareDes = " + shareDes +
                    "sharePic=" + sharePic);
            if (!TextUtils.isEmpty(sharePic)) {
                // Keeps only the data after "base64,". For "data:image/png;base64,XYZ", indexOf
                // gives 15 and 15 + 7 = 22, so "XYZ" remains. Without the marker, indexOf gives -1
                // and everything after the sixth character is kept.
                this.sharePic = sharePic.substring(sharePic.indexOf("base64,") + 7, sharePic.length());
            } else if (!TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareImg)) {
                this.shareTitle = shareTitle;
                this.shareImg = shareImg;
                this.shareDes = shareDes;
                this.shareUrl = shareUrl;
            }
            handler.sendEmptyMessage(GET_SHARE_INFO_SUCCESS);
        }

    }

    /**
     * Runs on the main thread for message 320. When the JSON has success true, it opens the share
     * board with shareContent, shareTitle, shareUrl and shareImg. Otherwise it toasts the server's
     * message. Parse errors are printed and nothing is shown.
     */
    private void jsonParse(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            boolean isSuccess = jsonObject.optBoolean("success");
            if (isSuccess) {
                String title = jsonObject.optString("shareTitle");
                String url = jsonObject.optString("shareUrl");
                String img = jsonObject.optString("shareImg");
                String desc = jsonObject.optString("shareContent");
                ShareUtils.openShareBoard(getActivity(), desc, title, url, img);
            } else {
                String msg = jsonObject.optString("message");
                ToastUtils.makeText(appContext, msg, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Order matters here. The handler is created before initView because JSInterface captures it,
     * and the arguments are read first because the layout, title bar and weburl checks in initView
     * depend on them. isLoadData is raised before the first load so that onResume does not reload
     * at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        appContext = (AppContext) getActivity().getApplication();
        handler = new WebFragmentHandler(this);
        orgId = SpUtils.getInstance(getActivity()).get("netschoolId", "");
        context = getActivity();
        // getArguments() must be non-null; a missing pageType reads as 0.
        pageType = getArguments().getInt("pageType");
        weburl = getArguments().getString("webUrl");
        fromWhich = getArguments().getString("fromWhich");
        award_title = getArguments().getString("award_title");
        isVip = getArguments().getBoolean("isvip");
        search_key = getArguments().getString("search_key");
        if (pageType == WebFragmentUtils.VIP_BUY_PAGE) {
            next_page_type = getActivity().getIntent().getIntExtra("next_page_type", WebFragmentUtils.HOME);
        }
        // Only INFORMATION_WAP inflates the drawer layout, because initDrawerLayout looks up
        // drawer views that the plain layout lacks.
        if (pageType == WebFragmentUtils.INFORMATION_WAP) {
            rootView = inflater.inflate(R.layout.web_fragment_drawerlayout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.web_fragment, container, false);
        }
        initView(inflater);
        isLoadData = true;
        initData();
        // Only a HOME page in the multi-school build, where netSchoolId is 0, listens for school
        // switches.
        if (UrlHelper.netSchoolId == 0 && pageType == WebFragmentUtils.HOME) {
            registerRefreshOrg();
        }
        return rootView;
    }

    /**
     * Finds the views shared by all page types, configures the title bar per pageType, then sets
     * up the XWalkView: clients, two JavaScript objects, download handling, user agent and cache
     * mode. weburl must be non-null because it is searched for "/live".
     */
    private void initView(LayoutInflater inflater) {
        root_title = (RelativeLayout) rootView.findViewById(R.id.root_title);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        share_layout = (LinearLayout) rootView.findViewById(R.id.share_layout);
        share_layout.setOnClickListener(this);
        // Pages whose URL contains "/live" keep pull-to-refresh off, so a swipe does not reload
        // them.
        if (weburl.contains("/live")) {
            swipeRefreshLayout.setEnabled(false);
        }
        // Offline, the refresh stops at once with a toast. Online, initData reloads the current
        // weburl and the page-load callbacks end the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (!UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected),
                            Toast.LENGTH_SHORT);
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                initData();
            }
        });
        // The spinner shows from creation until the first onPageLoadStopped.
        swipeRefreshLayout.setRefreshing(true);
        if (pageType == WebFragmentUtils.HOME) {
            back = (TextView) rootView.findViewById(R.id.left_back);
            back.setVisibility(View.GONE);

            change_org = (ImageView) rootView.findViewById(R.id.change_org);
            // The title-bar share button exists only when netSchoolId is 0. onLoadFinished asks
            // pages for share data under the same condition.
            if (UrlHelper.netSchoolId == 0) {
                web_share = (LinearLayout) root_title.findViewById(R.id.web_share);
                web_share.setVisibility(View.VISIBLE);
                web_share.setOnClickListener(this);
            }
            layout_changeorg = (RelativeLayout) rootView.findViewById(R.id.layout_changeorg);
            red_point_changeorg = (TextView) rootView.findViewById(R.id.red_point_changeorg);
            // The change-school red point shows while RedPointUtils still flags "changeorg". The
            // first online tap clears it permanently.
            if (RedPointUtils.getInstance(appContext).isShowRedPoint("changeorg")) {
                red_point_changeorg.setVisibility(View.VISIBLE);
            }
            change_org.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With no network, the school picker is not opened and only a toast is shown.
                    if (UIUtils.isNetworkAvailable()) {
                        if (red_point_changeorg.getVisibility() == View.VISIBLE) {
                            red_point_changeorg.setVisibility(View.GONE);
                            RedPointUtils.getInstance(appContext).clearRedPoint("changeorg");
                        }
                        Intent intent = new Intent(context, MyOnlineSchoolActivity.class);
                        intent.putExtra("fromHome", true);
                        startActivity(intent);

                    } else {
                        ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected),
                                Toast.LENGTH_SHORT);
                    }
                }
            });

            org_name = (TextView) rootView.findViewById(R.id.web_title);
            // A fixed school id (greater than 0) shows the app name; otherwise the stored company
            // name of the chosen school is shown.
            if (UrlHelper.netSchoolId > 0) {
                org_name.setText(getResources().getString(R.string.app_name));
            } else {
                org_name.setText(SpUtils.getInstance(context).get("companyName", ""));
            }

            LinearLayout main_search = (LinearLayout) rootView.findViewById(R.id.web_search);
            main_search.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (UIUtils.isNetworkAvailable()) {
                        Intent searchIntent = new Intent(context, SearchActivity.class);
                        startActivity(searchIntent);
                    } else {
                        ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected),
                                Toast.LENGTH_SHORT);
                    }

                }
            });
        } else if (pageType == WebFragmentUtils.COURSE_HOMEWAP) {
            // The course home page opens search history scoped to courses, and shows a category
            // button that opens the full course category list with an empty id and name.
            LinearLayout web_search = (LinearLayout) rootView.findViewById(R.id.web_search);
            web_search.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SearchHistoryActivity.class);
                    intent.putExtra("courseType", "course");
                    startActivity(intent);
                }
            });

            LinearLayout category_list = (LinearLayout) rootView.findViewById(R.id.category_list);
            category_list.setVisibility(View.VISIBLE);
            category_list.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CourseCategoryListActivity.class);
                    intent.putExtra("courseType", "course");
                    intent.putExtra("categoryId", "");
                    intent.putExtra("categoryName", "");
                    startActivity(intent);
                }
            });

            back = (TextView) rootView.findViewById(R.id.left_back);
            txt_title = (TextView) rootView.findViewById(R.id.web_title);
        } else if (pageType == WebFragmentUtils.INFORMATION_WAP) {

            // The drawer is locked closed, so it cannot be swiped open; only the category button
            // opens it, through openDrawer.
            drawerlayout = (DrawerLayout) rootView.findViewById(R.id.drawerlayout);
            drawerlayout.setOnClickListener(this);
            drawerlinearlayout = (LinearLayout) rootView.findViewById(R.id.drawerlinearlayout);
            drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            initDrawerLayout();

            LinearLayout web_search = (LinearLayout) rootView.findViewById(R.id.web_search);
            web_search.setVisibility(View.GONE);

            LinearLayout category_list = (LinearLayout) rootView.findViewById(R.id.category_list);
            category_list.setVisibility(View.VISIBLE);
            category_list.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Toggles the drawer. The first-level categories are fetched again on every
                    // tap, whether it opens or closes.
                    if (drawerlayout.isDrawerOpen(Gravity.END)) {
                        drawerlayout.closeDrawer(Gravity.END);

                    } else {
                        drawerlayout.openDrawer(Gravity.END);
                    }
                    loadSelectData(UrlHelper.getHelpCenterTitleTop(orgId));

                }
            });

            back = (TextView) rootView.findViewById(R.id.left_back);
            txt_title = (TextView) rootView.findViewById(R.id.web_title);

        } else if (pageType == WebFragmentUtils.INFORMATION_DETAIL) {
            // Detail pages hide the right-hand controls. They show the share button only in the
            // multi-school build, where netSchoolId is 0.
            LinearLayout right_layout = (LinearLayout) rootView.findViewById(R.id.right_layout);
            right_layout.setVisibility(View.GONE);
            if (UrlHelper.netSchoolId == 0) {
                share_layout.setVisibility(View.VISIBLE);
            }
            back = (TextView) rootView.findViewById(R.id.left_back);
            txt_title = (TextView) rootView.findViewById(R.id.web_title);
        } else if (pageType == WebFragmentUtils.VIP_HOME) {
            // The VIP home has no pull-to-refresh, a resized custom back button, an empty bold
            // title, its own share button routed to onClick, and a search that opens history with
            // the VIP flags.
            swipeRefreshLayout.setEnabled(false);
            LinearLayout right_layout = (LinearLayout) rootView.findViewById(R.id.right_layout);
            right_layout.setVisibility(View.GONE);
            back = (TextView) rootView.findViewById(R.id.left_back);
            back.setBackground(getResources().getDrawable(R.drawable.vip_return));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) back.getLayoutParams();
            // Margins and size come from dimension resources: 25dp left, 15dp right, 25x35dp
            // button.
            lp.setMargins((int) getResources().getDimension(R.dimen.dp25), 0,
                    (int) getResources().getDimension(R.dimen.dp15), 0);
            lp.width = (int) getResources().getDimension(R.dimen.dp25);
            lp.height = (int) getResources().getDimension(R.dimen.dp35);
            back.setLayoutParams(lp);
            txt_title = (TextView) rootView.findViewById(R.id.web_title);
            txt_title.setText("");
            root_title.setBackgroundResource(R.drawable.changecolor);
            rootView.findViewById(R.id.vipIndexTitleLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.shareButton_vipLayout).setOnClickListener(this);
            rootView.findViewById(R.id.vipSearchLayout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SearchHistoryActivity.class);
                    intent.putExtra("is_vip", true);
                    intent.putExtra("fromWhichAct", "vipChannel");
                    startActivity(intent);
                }
            });
            TextPaint tp = txt_title.getPaint();
            tp.setFakeBoldText(true);
        } else {
            // Every other page type hides the right-hand controls. It sets a fixed title for the
            // listed award and VIP pages; AWARD_ACTIVITY_DETAIL uses the passed award_title only
            // when it is non-empty.
            LinearLayout right_layout = (LinearLayout) rootView.findViewById(R.id.right_layout);
            right_layout.setVisibility(View.GONE);
            back = (TextView) rootView.findViewById(R.id.left_back);
            txt_title = (TextView) rootView.findViewById(R.id.web_title);
            if (pageType == WebFragmentUtils.VIP_BUY_PAGE) {
                txt_title.setText("示例学堂会员");
            }
            if (pageType == WebFragmentUtils.AWARD_ACTIVITY_LIST) {
                txt_title.setText("有奖活动");
            }
            if (pageType == WebFragmentUtils.AWARD_ACTIVITY_DETAIL && !StringUtils.isEmpty(award_title)) {
                txt_title.setText(award_title);
            }
            if (pageType == WebFragmentUtils.RECEIVED_REWARD) {
                txt_title.setText("已获奖励");
            }
            if (pageType == WebFragmentUtils.ACTIVITY_RULES) {
                txt_title.setText("活动规则");
            }
            // VIP search results override any title with "搜索会员课程" and show the search box with the
            // query. Tapping the box finishes the host, which is cast to WebActivity.
            if (isVip) {
                back = (TextView) rootView.findViewById(R.id.left_back);
                txt_title.setText("搜索会员课程");
                search_back = (RelativeLayout) rootView.findViewById(R.id.search_back);
                search_back.setVisibility(View.VISIBLE);
                TextView search_txt = (TextView) rootView.findViewById(R.id.search_txt);
                search_txt.setText(search_key);
                search_back.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebActivity activity = (WebActivity) context;
                        activity.finish();
                    }
                });
            }
        }

        // The clients are set before the first load so that the first navigation and title already
        // go through MyResourceClient and MyUIClient.
        mXwalkView = (XWalkView) rootView.findViewById(R.id.xWaldView);
        mXwalkView.setResourceClient(new MyResourceClient(mXwalkView));
        mXwalkView.setUIClient(new MyUIClient(mXwalkView));

        mXwalkView.getSettings().setJavaScriptEnabled(true);
        // The page sees two objects: appMethod, and jsInterface, which the injected share script
        // calls.
        mXwalkView.addJavascriptInterface(new appMethod(context), "appMethod");
        jsInterface = new JSInterface(handler);
        mXwalkView.addJavascriptInterface(jsInterface, "jsInterface");
        // Downloads are not saved by the view; the URL is handed to whatever activity handles
        // ACTION_VIEW for it.
        mXwalkView.setDownloadListener(new XWalkDownloadListener(context) {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // Appends the app's own user-agent string to the view's default one, separated by a space.
        mXwalkView.setUserAgentString(mXwalkView.getUserAgentString() + " " + HttpHelper.getUserAgent(getActivity()));
        setCacheMode(mXwalkView);
        initListener();

    }

    /**
     * Routes the title-bar back button to the same handling as the hardware back key. Every
     * pageType branch in initView assigns back.
     */
    private void initListener() {
        if (back != null) {
            back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleBackEvent();
                }
            });
        }
    }

    /**
     * Cookies are synced before load so that the first request already carries the session.
     */
    private void initData() {

        synCookies();
        mXwalkView.load(weburl, null);

    }

    /**
     * AppContext.webCookie is a list of maps. Every value in every map is set as a cookie for
     * UrlHelper.getHttpHeader() and the map keys are not used. With a null or empty list, cookies
     * are turned off.
     */
    private void synCookies() {
        XWalkCookieManager xWalkCookieManager = new XWalkCookieManager();
        if ((AppContext.webCookie == null)
                || (AppContext.webCookie != null && AppContext.webCookie.size() == 0)) {
            xWalkCookieManager.setAcceptCookie(false);
        } else {
            xWalkCookieManager.setAcceptCookie(true);
            for (int i = 0; i < AppContext.webCookie.size(); i++) {
                for (String key : AppContext.webCookie.get(i).keySet()) {
                    xWalkCookieManager.setCookie(UrlHelper.getHttpHeader(), AppContext.webCookie.get(i).get(key));

                }

            }
        }

    }

    /**
     * Builds a script expression that yields an input's value, or '' when the element is absent.
     * For id "shareTitle" it gives
     * (document.getElementById('shareTitle')?document.getElementById('shareTitle').value:'').
     */
    @NonNull
    private String getParameterString(String id) {
        return "(document.getElementById('" + id + "')?document.getElementById('" + id + "').value:'')";
    }

    /**
     * 初始化title
     *
     * @param title
     */
    private void initTitle(String title) {
        if (txt_title != null) {
            txt_title.setText(title);
        }

    }

    /**
     * Closes an open category drawer and pauses the web view with onHide, so playing media stops
     * while the fragment is not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (drawerlayout != null && drawerlayout.isDrawerOpen(Gravity.END)) {
            drawerlayout.closeDrawer(Gravity.END);
        }
        Log.d("order", "fragment-pause");
        if (mXwalkView != null) {
            mXwalkView.onHide();
        }
    }

    /**
     * Every resume counts a page view and resumes the view. A return to VIP_HOME, but not the
     * first resume, reloads it: if logged in, user info is fetched first on the pool thread and
     * the handler reloads after it arrives. HOME refreshes the change-school button and VIP_HOME
     * resizes its status-bar area.
     */
    @Override
    public void onResume() {
        super.onResume();
        statisticsPVAndUVForWeb();
        if (mXwalkView != null) {
            mXwalkView.onShow();
        }
        //第一次进来initData,这次会重复执行了
        if (!isLoadData) {
            if (pageType == WebFragmentUtils.VIP_HOME) {
                if (appContext.isLogin()) {
                    // The fetch runs off the main thread. Both GET_USERINFO_SUCCESS and
                    // GET_USERINFO_FAIL end in refreshData, so the page reloads either way.
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            JsonParse.getUserInfo(appContext, handler);
                        }
                    });
                } else {
                    refreshData();
                }
            }
        } else {
            isLoadData = false;
        }

        if (pageType == WebFragmentUtils.HOME) {
            if (SpUtils.getInstance(context).get("isMultipeNetchool", false)) {
                layout_changeorg.setVisibility(View.VISIBLE);
            } else {

                layout_changeorg.setVisibility(View.GONE);
            }

        }
        if (pageType == WebFragmentUtils.VIP_HOME) {
            // From API 21, the status-bar mask is sized to the real status-bar height. Older
            // versions instead set the title bar to 88dp.
            if (Build.VERSION.SDK_INT >= 21) {
                RelativeLayout status_bar_mask = (RelativeLayout) rootView.findViewById(R.id.status_bar_mask);
                RelativeLayout.LayoutParams lp =
                        (RelativeLayout.LayoutParams) status_bar_mask.getLayoutParams();
                int height = UIUtils.getStatusBarHeight(getActivity());
                lp.height = height;
                status_bar_mask.setLayoutParams(lp);
            } else {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) root_title.getLayoutParams();
                lp.height = (int) getResources().getDimension(R.dimen.dp88);
                root_title.setLayoutParams(lp);
            }
            root_title.setBackgroundResource(R.drawable.changecolor);
        }
    }

    /**
     * Counts an "index" view whenever the fragment is shown again through show/hide, whatever its
     * pageType.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatisticsPVAndUVUtil.getInstance(getActivity()).statisticPVAndUV("index");
        }
    }

    /**
     * Picks a statistics key from pageType. OTHER pages use fromWhich to choose one. HOME counts
     * only when MainActivity's current fragment is a WebFragment. Types not listed are not
     * counted.
     */
    private void statisticsPVAndUVForWeb() {
        StatisticsPVAndUVUtil statisticsPVAndUVUtil = StatisticsPVAndUVUtil.getInstance(getActivity());
        switch (pageType) {
            case WebFragmentUtils.OTHER:
                if (fromWhich != null && fromWhich.equals("fpwd")) {
                    statisticsPVAndUVUtil.statisticPVAndUV("modifyPass");
                } else if (fromWhich != null && fromWhich.equals("studycard")) {
                    statisticsPVAndUVUtil.statisticPVAndUV("ac_useCard");
                }
                break;

            case WebFragmentUtils.HOME://首页
                if (getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) getActivity();
                    Fragment fragment = activity.getCurrentFragment();
                    if (fragment instanceof WebFragment) {
                        statisticsPVAndUVUtil.statisticPVAndUV("index");
                    }
                }
                break;
            case WebFragmentUtils.VIP_HOME://会员
                statisticsPVAndUVUtil.statisticPVAndUV("vip_channel");
                break;
            case WebFragmentUtils.MY_VIP:
                statisticsPVAndUVUtil.statisticPVAndUV("ac_vip");
                break;
        }
    }

    /**
     * Reaches the private getBridge method by reflection to set cache mode -1 on the bridge's
     * settings. If reflection fails, the error is printed and the view keeps its existing cache
     * mode.
     */
    public void setCacheMode(XWalkView xwalkView) {
        try {
            Method getSettingsMethod =
                    XWalkView.class.getDeclaredMethod("getBridge");
            getSettingsMethod.setAccessible(true);
            XWalkViewBridge xWalkViewBridge = (XWalkViewBridge) getSettingsMethod.invoke(xwalkView);
            xWalkViewBridge.getSettings().setCacheMode(-1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A back key-down on any page except HOME is consumed and handled here. Everything else
     * returns false so the host can process it.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (pageType != WebFragmentUtils.HOME && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                handleBackEvent();
                return true;
            }
        }
        return false;
    }

    /**
     * Fullscreen video is left first, before anything else. NETSCHOOL_HOME always finishes the
     * host. Other pages step back one history entry if they can, and update the title and weburl.
     * VIP_HOME, or a page with no history, finishes the host.
     */
    private void handleBackEvent() {
        if (!mXwalkView.hasEnteredFullscreen()) {
            if (pageType == WebFragmentUtils.NETSCHOOL_HOME) {
                getActivity().finish();
                return;
            }
            if (mXwalkView.getNavigationHistory().canGoBack()) {
                if (pageType != WebFragmentUtils.VIP_HOME) {
                    mXwalkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
                    if (pageType == WebFragmentUtils.VIP_HOME) {
                        txt_title.setText("");
                    } else {
                        // The title is taken from the history entry now current after stepping
                        // back.
                        txt_title.setText(mXwalkView.getNavigationHistory().getCurrentItem().getTitle());
                    }
                    try {
                        // weburl follows the history, so a later refresh reloads the page now
                        // shown. If the current item cannot be read, the view's original URL is
                        // used instead.
                        weburl = mXwalkView.getNavigationHistory().getCurrentItem().getOriginalUrl();
                    } catch (Exception e) {
                        e.printStackTrace();
                        weburl = mXwalkView.getOriginalUrl();
                    }
                } else {
                    getActivity().finish();
                }

            } else {
                getActivity().finish();
            }
        } else {
            mXwalkView.leaveFullscreen();
        }

    }

    /**
     * Drawer controls and the three share buttons all land here; ids with no case, such as
     * screen_title's, do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_screen_back:

                drawerlayout.closeDrawer(Gravity.END);
                break;
            // Returns from the second-level list to the first-level list and restores the "分类"
            // header and the close arrow.
            case R.id.lne_last:
                screen_title.setText("分类");
                img_screen_back.setVisibility(View.VISIBLE);
                lne_last.setVisibility(View.GONE);
                frist_class_list.setVisibility(View.VISIBLE);
                expand_list.setVisibility(View.GONE);
                break;
            // A page-supplied base64 picture takes priority. Detail pages share the page title and
            // weburl, with the stored logo as image. Other pages share the page-reported fields
            // and fall back to weburl when no share URL was reported.
            case R.id.share_layout:
            case R.id.web_share:
            case R.id.shareButton_vipLayout:
                if (!TextUtils.isEmpty(sharePic)) {
                    shareIMG();
                } else if (pageType == WebFragmentUtils.INFORMATION_DETAIL) {
                    String logoUrl = SpUtils.getInstance(context).get("shareLogoUrl", "");
                    if (!TextUtils.isEmpty(logoUrl)) {
                        ShareUtils.openShareBoard(getActivity(), "", share_info_title, weburl, logoUrl);
                    } else {
                        ShareUtils.openShareBoard(getActivity(), "", share_info_title, weburl, "");
                    }
                } else {
                    ShareUtils.openShareBoard(getActivity(), shareDes, shareTitle, TextUtils.isEmpty(shareUrl) ? weburl : shareUrl, shareImg);

                }
                break;

            default:
                break;
        }

    }

    //请求分享数据
    private void requestShareData() {
        DialogUtils.loading(getActivity());
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String jsonStr = HttpHelper.doCookieGet(appContext, UrlHelper.getWebShareUrl(SpUtils.getInstance
                        (getActivity()).get("netschoolId", "")));
                Message msg = Message.obtain();
                msg.obj = jsonStr;
                msg.what = 320;
                handler.sendMessage(msg);

            }

        });
    }

    /**
     * Sizes the drawer, finds both category lists and the header controls, and routes their clicks
     * to onClick. It must run before loadSelectData fills the lists.
     */
    private void initDrawerLayout() {
        initDrawerWidth();
        frist_class_list = (ListView) rootView.findViewById(R.id.frist_class_list);
        expand_list = (ExpandableListView) rootView.findViewById(R.id.expand_list);
        screen_title = (TextView) rootView.findViewById(R.id.screen_title);
        screen_title.setOnClickListener(this);
        lne_last = (LinearLayout) rootView.findViewById(R.id.lne_last);
        lne_last.setOnClickListener(this);
        img_screen_back = (ImageView) rootView.findViewById(R.id.img_screen_back);
        img_screen_back.setOnClickListener(this);

    }

    /**
     * 初始化抽屉布局的宽度
     */
    private void initDrawerWidth() {
        DisplayMetrics dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        if (screenWidth > 0) {
            ViewGroup.LayoutParams params = drawerlinearlayout.getLayoutParams();
            // Width is five sixths of the screen, with integer division first. For example, 1080
            // px gives 180 × 5 = 900 px, and 1085 px also gives 900.
            params.width = (screenWidth / 6) * 5;
            drawerlinearlayout.setLayoutParams(params);

        }

    }

    /**
     * 加载帮助中心的筛选数据
     */
    private void loadSelectData(final String url) {
        DialogUtils.loading(getActivity(), "正在加载");
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... arg0) {

                return HttpHelper.doCookieGet(context, url);
            }

            @Override
            protected void onPostExecute(String result) {

                if (!DialogUtils.isDissMissLoading()) {
                    DialogUtils.dismissLoading();
                }
                parseFirestFSelectData(result);
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * Parses the first level with Gson and puts a "全部" entry with id "0" and no children at index
     * 0, so row 0 always means all categories. The adapter is created once and later only
     * notified. A malformed response returns silently; an empty list toasts "没有数据".
     */
    protected void parseFirestFSelectData(String result) {
        FirstFloor firstFloor = null;
        try {
            Gson json = new Gson();
            firstFloor = json.fromJson(result, FirstFloor.class);
        } catch (Exception e) {
            return;
        }
        if (firstFloor != null && firstFloor.result != null && firstFloor.result.list != null
                && firstFloor.result.list.size() > 0) {
            firstFCategoryList = firstFloor.result.list;
            Category category = new Category();
            category.setId(String.valueOf(0));
            category.setCategoryName("全部");
            category.setHasChild(false);
            firstFCategoryList.add(0, category);
            if (firstFCategoryAdapter != null) {
                firstFCategoryAdapter.setFirstListPostion(first_list_postion);
                firstFCategoryAdapter.notifyDataSetChanged();
            } else {
                firstFCategoryAdapter = new FirstFCategoryAdapter(getActivity(), firstFCategoryList, true);
                firstFCategoryAdapter.setFirstListPostion(first_list_postion);
                frist_class_list.setAdapter(firstFCategoryAdapter);
            }
            // Row 0 closes the drawer and opens the list for all categories. A row with children
            // loads its second level into the expandable list. A leaf row closes the drawer and
            // opens that category. Offline, only a toast is shown.
            frist_class_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (UIUtils.isNetworkAvailable()) {
                        // Choosing a different first-level row clears the remembered group and
                        // child highlight of the old tree.
                        if (first_list_postion != position) {
                            expand_group_postion = -1;
                            expand_child_postion = -1;
                        }
                        first_list_postion = position;
                        firstFCategoryAdapter.setFirstListPostion(position);

                        firstFCategoryAdapter.notifyDataSetChanged();

                        if (position == 0) {
                            drawerlayout.closeDrawer(Gravity.END);
                            // An empty categoryId asks UrlHelper.getInfolist for the unfiltered
                            // list.
                            categoryId = "";
                            gotoResult(categoryId, "全部");
                            return;
                        } else {
                            if (firstFCategoryList.get(position).hasChild) {
                                categoryId = firstFCategoryList.get(position).id;
                                getChildCategory(UrlHelper.getHelpCenterTitleList(orgId,
                                        categoryId));
                            } else {
                                drawerlayout.closeDrawer(Gravity.END);
                                categoryId = firstFCategoryList.get(position).id;
                                gotoResult(categoryId, firstFCategoryList.get(position).categoryName);
                            }

                        }
                    } else {
                        ToastUtils.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_SHORT);
                    }

                }
            });

        } else {
            if (getActivity() != null) {
                ToastUtils.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * Fetches one category's children with cookies on an AsyncTask. parseOtherFData dismisses the
     * loading dialog that this shows.
     */
    private void getChildCategory(final String childCategoryUrl) {
        DialogUtils.loading(getActivity(), "正在加载");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return HttpHelper.doCookieGet(context, childCategoryUrl);
            }

            @Override
            protected void onPostExecute(String s) {

                parseOtherFData(s);
                super.onPostExecute(s);
            }
        }.execute();


    }

    /**
     * Group that was last clicked. Clicking another group clears the child highlight.
     */
    private int lastOnclick = -1;

    /**
     * 加载二三级层级
     *
     * @param result
     */
    public void parseOtherFData(String result) {
        if (!DialogUtils.isDissMissLoading()) {
            DialogUtils.dismissLoading();
        }
        OtherFSubCategory otherFSubCategory = null;
        try {
            Gson json = new Gson();
            otherFSubCategory = json.fromJson(result, OtherFSubCategory.class);
        } catch (Exception e) {
            return;
        }
        if (otherFSubCategory != null && otherFSubCategory.success) {
            // When success is true, dtos.list is taken as non-null.
            expandlistdata = otherFSubCategory.dtos.list;
            for (int i = 0; i < expandlistdata.size(); i++) {
                if (expandlistdata.get(i).hasChild) {
                    ThirdFDetail thirddetail = new ThirdFDetail();
                    thirddetail.setId(String.valueOf(0));
                    thirddetail.setCategoryName("全部");
                    thirddetail.setHasChild(false);
                    ArrayList<ThirdFDetail> children = expandlistdata.get(i).children.list;
                    // The children list is changed in place, so child 0 of an expandable group
                    // becomes that group's own "全部".
                    children.add(0, thirddetail);
                } else {
                    continue;
                }
            }

            ThirdF thirdFdata = new ThirdF();
            thirdFdata.setId(String.valueOf(0));
            thirdFdata.setCategoryName("全部");
            thirdFdata.setHasChild(false);
            expandlistdata.add(0, thirdFdata);

            img_screen_back.setVisibility(View.GONE);
            lne_last.setVisibility(View.VISIBLE);
            // Long names are cut for the header. A 10-character name shows its first 8 characters
            // plus "...".
            if (firstFCategoryList.get(first_list_postion).categoryName.length() > 8) {
                screen_title.setText(firstFCategoryList.get(first_list_postion).categoryName.substring(0, 8)
                        + "...");
            } else {
                screen_title.setText(firstFCategoryList.get(first_list_postion).categoryName);
            }
            if (selectCategoryExpandAdapter != null) {
                selectCategoryExpandAdapter.update(expandlistdata);
                selectCategoryExpandAdapter.setExpand_group_postion(expand_group_postion);
                selectCategoryExpandAdapter.setExpand_child_postion(expand_child_postion);
                selectCategoryExpandAdapter.notifyDataSetChanged();
            } else {
                selectCategoryExpandAdapter = new SelectCategoryExpandAdapter(getActivity(), expandlistdata,
                        expand_list);
                selectCategoryExpandAdapter.setExpand_group_postion(expand_group_postion);
                selectCategoryExpandAdapter.setExpand_child_postion(expand_child_postion);
                expand_list.setAdapter(selectCategoryExpandAdapter);
            }
            frist_class_list.setVisibility(View.GONE);
            expand_list.setVisibility(View.VISIBLE);

            // Group 0 is the added "全部" entry with no children, so only groups from index 1 need
            // collapsing.
            int count = expandlistdata.size();
            // 收起除第一项外的所有group
            for (int i = 1; i < count; i++) {
                expand_list.collapseGroup(i);
            }

            // Returns true to consume every group click, so ExpandableListView never toggles by
            // itself. The code expands or collapses groups here, keeping at most one open.
            // Offline, only a toast is shown.
            expand_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int postion,
                                            long l) {
                    if (UIUtils.isNetworkAvailable()) {
                        if (!expandlistdata.get(postion).hasChild) {
                            // Only leaf groups become the highlighted selection; groups with
                            // children are highlighted through their child.
                            expand_group_postion = postion;
                            selectCategoryExpandAdapter.setExpand_group_postion(postion);
                        }

                        if (lastOnclick != postion) {
                            expand_child_postion = -1;
                            selectCategoryExpandAdapter.setExpand_child_postion(-1);
                        }
                        selectCategoryExpandAdapter.notifyDataSetChanged();
                        lastOnclick = postion;
                        // Group 0 opens the list for the first-level category this tree came from,
                        // not for a second-level id.
                        if (postion == 0) {
                            drawerlayout.closeDrawer(Gravity.END);
                            categoryId =
                                    firstFCategoryList.get(first_list_postion).id;
                            String mCategoryName =
                                    firstFCategoryList.get(first_list_postion).categoryName;
                            gotoResult(categoryId, mCategoryName);
                        } else {
                            // Expanding a group with children collapses all the others. A leaf
                            // group is opened as a result instead. An already expanded group is
                            // collapsed.
                            if (!expand_list.isGroupExpanded(postion)) {
                                if (expandlistdata.get(postion).hasChild) {
                                    for (int i = 0; i < expandlistdata.size(); i++) {
                                        if (postion != i) {
                                            expand_list.collapseGroup(i);
                                        } else {
                                            expand_list.expandGroup(i);// 展开被选的group
                                        }
                                    }

                                } else {
                                    expand_list.collapseGroup(postion);
                                    drawerlayout.closeDrawer(Gravity.END);
                                    categoryId = expandlistdata.get(postion).id;
                                    String mCategoryName =
                                            expandlistdata.get(postion).categoryName;
                                    gotoResult(categoryId, mCategoryName);
                                }
                            } else {
                                expand_list.collapseGroup(postion);
                            }
                        }
                    } else {
                        ToastUtils.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG);
                    }
                    return true;
                }
            });

            // Closes the drawer even offline. Child 0 opens its group's category. Any other child
            // opens its own id; this is guarded by hasChild, because only such groups carry a
            // children list.
            expand_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition,
                                            int childPosition, long l) {
                    drawerlayout.closeDrawer(Gravity.END);
                    if (UIUtils.isNetworkAvailable()) {
                        expand_child_postion = childPosition;
                        expand_group_postion = groupPosition;
                        selectCategoryExpandAdapter.setExpand_group_postion(groupPosition);
                        selectCategoryExpandAdapter.setExpand_child_postion(childPosition);
                        selectCategoryExpandAdapter.notifyDataSetChanged();

                        if (childPosition == 0) {
                            drawerlayout.closeDrawer(Gravity.END);
                            categoryId = expandlistdata.get(groupPosition).id;
                            String mCategoryName =
                                    expandlistdata.get(groupPosition).categoryName;
                            gotoResult(categoryId, mCategoryName);

                        } else {
                            if (expandlistdata.get(groupPosition).hasChild) {
                                drawerlayout.closeDrawer(Gravity.END);
                                categoryId =
                                        expandlistdata.get(groupPosition).children.list.get(childPosition).id;
                                String mCategoryName =
                                        expandlistdata.get(groupPosition).children.list.get(childPosition).categoryName;
                                gotoResult(categoryId, mCategoryName);
                            }

                        }
                    } else {
                        ToastUtils.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_LONG);
                    }
                    return true;
                }

            });

        }

    }

    /**
     * Last category chosen in the drawer; it is passed to gotoResult.
     */
    private String categoryId = "";

    /**
     * Opens a new WebActivity as an OTHER page, showing the info list for orgId and the category.
     * The name argument is not put in the intent.
     */
    private void gotoResult(String categoryId, String categoryName) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("pageType", WebFragmentUtils.OTHER);
        intent.putExtra("webUrl", UrlHelper.getInfolist(orgId, categoryId));
        startActivity(intent);

    }

    /**
     * Clears the handler's fragment reference so that queued messages are dropped, such as the
     * 10-second KAITONGKECHENG one or a late upload result. Then it unregisters the school-switch
     * receiver under the same test used to register it, and destroys the web view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            handler.context = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pageType == WebFragmentUtils.HOME) {
            if (UrlHelper.netSchoolId == 0) {
                context.unregisterReceiver(receiver);
            }
        }
        if (mXwalkView != null) {
            mXwalkView.onDestroy();
            mXwalkView = null;
        }
    }

    private void saveHomePageHtml(String url, String filePath, String fileName) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(6000);
            if (conn.getResponseCode() != 200) {
                throw new RuntimeException("请求url失败");
            }
            InputStream inStream = conn.getInputStream();
            File pathFile = new File(filePath);
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            FileOutputStream outStream = new FileOutputStream(new File(filePath + "/" + fileName));
            byte[] buffer = new byte[5120];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread in onCreateView, so every branch runs there and can touch views
     * and the web view. Every branch reads the fragment through the context field; once onDestroy
     * nulls that field, arriving messages are ignored.
     */
    public static class WebFragmentHandler extends Handler {

        private WeakReference<WebFragment> mOuter;// 弱引用
        private WebFragment context;

        public WebFragmentHandler(WebFragment context) {
            mOuter = new WeakReference<WebFragment>(context);
            this.context = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (context != null) {
                switch (msg.what) {
                    // The freshly fetched user replaces the cached one but keeps four organisation
                    // and membership fields from the old object. The page is then reloaded.
                    case ConstantUtils.HandlerConstance.GET_USERINFO_SUCCESS://获取用户信息
                        UserInfo tempUserInfo = (UserInfo) msg.obj;
                        if (context.appContext.userInfo != null) {
                            tempUserInfo.isDescendantUserWithAuth = context.appContext.userInfo.isDescendantUserWithAuth;
                            tempUserInfo.isSuperOrganizationManager = context.appContext.userInfo.isSuperOrganizationManager;
                            tempUserInfo.orgId = context.appContext.userInfo.getOrgId();
                            tempUserInfo.isMember = context.appContext.userInfo.isMember;
                        }
                        context.appContext.userInfo = tempUserInfo;
                        context.refreshData();
                        break;
                    case ConstantUtils.HandlerConstance.GET_USERINFO_FAIL:
                        context.refreshData();
                        break;
                    // Passes the new avatar URL to the page as the updUserAvatar event, then
                    // closes the upload's loading dialog.
                    case UPDATE_USER_AVATAR:
                        String photoUrl = (String) msg.obj;
                        if (!TextUtils.isEmpty(photoUrl)) {
                            context.mXwalkView.loadUrl("javascript:$.appEvent.fireEvent(\"updUserAvatar\",'" + photoUrl + "')", null);
                        }
                        DialogUtils.dismissLoading();
                        break;
                    // Passes the new cover URL to the page as the updUserCover event; the dialog
                    // is closed even when the URL is empty.
                    case UPDATE_ABLE_CICLE:
                        //修改封面
                        String url = (String) msg.obj;
                        if (!TextUtils.isEmpty(url)) {
                            context.mXwalkView.loadUrl("javascript:$.appEvent.fireEvent(\"updUserCover\",'" + url + "')", null);
                        }
                        DialogUtils.dismissLoading();
                        break;
                    // Closes the upload dialog and shows the server message, or the default
                    // failure text set by the upload thread.
                    case UPLOAD_PHOTO_FAIL:
                        DialogUtils.dismissLoading();
                        String failMsg = (String) msg.obj;
                        ToastUtils.makeText(context.getActivity(), failMsg, 1);
                        break;
                    // Passes the new share-card URL to the page as the updUserCardPhoto event.
                    case UPDATE_SHARE_CARD:
                        String cardUrl = (String) msg.obj;
                        if (!TextUtils.isEmpty(cardUrl)) {
                            context.mXwalkView.loadUrl("javascript:$.appEvent.fireEvent(\"updUserCardPhoto\",'" +
                                    cardUrl + "')", null);
                        }
                        DialogUtils.dismissLoading();
                        break;
                    // Closes the loading dialog and hands the JSON string to jsonParse, which
                    // opens the share board or toasts the error.
                    case 320:
                        DialogUtils.dismissLoading();
                        String jsonStr = (String) msg.obj;
                        context.jsonParse(jsonStr);

                        break;
                    // Arrives 10 s after routing to "CustomizedCoursesActivity". It closes the
                    // loading dialog shown then and opens MyCourseActivity through the host, which
                    // receives the result.
                    case KAITONGKECHENG // 开通课程
                            :
                        DialogUtils.dismissLoading();
                        Intent intent = new Intent(context.getActivity(), MyCourseActivity.class);
                        intent.putExtra("fromStudyCard", true);
                        context.getActivity().startActivityForResult(intent, WebActivity.OPEN_COURSE);
                        break;
                    // Clears the fragment's share fields before deciding. Because of that, the
                    // outcome rests on the bridge's reported values and on whether this is a
                    // detail page. A report with a picture or a title-and-image pair shows the
                    // share button; otherwise both share buttons are hidden.
                    case GET_SHARE_INFO_SUCCESS:
                        context.shareTitle = null;
                        context.shareImg = null;
                        context.shareDes = null;
                        context.shareUrl = null;
                        context.sharePic = null;
                        if ((!TextUtils.isEmpty(context.jsInterface.shareTitle) && !TextUtils.isEmpty(context.jsInterface.shareImg)) || !TextUtils.isEmpty(context.shareTitle)
                                || !TextUtils.isEmpty(context.jsInterface.sharePic) || !TextUtils.isEmpty(context.sharePic) || context.pageType == WebFragmentUtils.INFORMATION_DETAIL) {
                            // HOME uses the title-bar share button. Other pages use share_layout,
                            // except VIP_HOME, which keeps its own share button.
                            if (context.pageType == WebFragmentUtils.HOME) {
                                if (context.web_share != null) {
                                    context.web_share.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (context.pageType != WebFragmentUtils.VIP_HOME) {
                                    if (context.share_layout != null) {
                                        context.share_layout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // The text fields are copied only as a complete title-and-image pair;
                            // a picture is copied on its own.
                            if (!TextUtils.isEmpty(context.jsInterface.shareTitle) && !TextUtils.isEmpty(context.jsInterface.shareImg)) {
                                context.shareTitle = context.jsInterface.shareTitle;
                                context.shareImg = context.jsInterface.shareImg;
                                context.shareDes = context.jsInterface.shareDes;
                                context.shareUrl = context.jsInterface.shareUrl;
                            }
                            if (!TextUtils.isEmpty(context.jsInterface.sharePic)) {
                                context.sharePic = context.jsInterface.sharePic;
                            }
                        } else {
                            if (context.web_share != null) {
                                context.web_share.setVisibility(View.GONE);
                            }
                            if (context.share_layout != null) {
                                context.share_layout.setVisibility(View.GONE);
                            }
                        }
                        // Blanks the bridge fields so the next page's report starts empty, and a
                        // page that reports nothing hides the buttons.
                        context.jsInterface.shareTitle = "";
                        context.jsInterface.shareImg = "";
                        context.jsInterface.shareDes = "";
                        context.jsInterface.shareUrl = "";
                        context.jsInterface.sharePic = "";
                        break;
                }
            }

        }
    }

    /**
     * Only the dialog, load, title and fullscreen callbacks add behaviour; the other overrides
     * only call the parent.
     */
    class MyUIClient extends XWalkUIClient {
        MyUIClient(XWalkView view) {
            super(view);
        }

        @Override
        public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId,
                                        ConsoleMessageType messageType) {
            return super.onConsoleMessage(view, message, lineNumber, sourceId, messageType);

        }

        @Override
        public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onUnhandledKeyEvent(XWalkView view, KeyEvent event) {
            super.onUnhandledKeyEvent(view, event);
        }

        @Override
        public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue,
                                  XWalkJavascriptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * Every JavaScript dialog, whatever its type, becomes a one-button "提示" dialog with the
         * message, and OK calls result.confirm(). It cannot be cancelled by touching outside, and
         * the soft keyboard is hidden first.
         */
        @Override
        public boolean onJavascriptModalDialog(XWalkView view, JavascriptMessageType type, String url,
                                               String message, String defaultValue, final XWalkJavascriptResult result) {
            UIUtils.hideSoftInput(context, view);
            DialogUtils dialogUtils = new DialogUtils(context, R.style.dialog_user);
            dialogUtils.setDialog_title("提示");
            dialogUtils.setDialog_text(message);
            dialogUtils.setDialog_ok("确定");
            dialogUtils.hideCancel();
            dialogUtils.setCanceledOnTouchOutside(false);
            dialogUtils.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // A back press with repeat count 0 is consumed so the dialog stays open;
                    // repeated key events fall through to default handling.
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
                    result.confirm();
                }
            });
            dialogUtils.show();
            return true;
        }

        @Override
        public boolean onJsConfirm(XWalkView view, String url, String message, XWalkJavascriptResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onJavascriptCloseWindow(XWalkView view) {
            super.onJavascriptCloseWindow(view);
        }

        /**
         * Paired with onPageLoadStopped, so the spinner shows for any page load, including in-page
         * navigations.
         */
        @Override
        public void onPageLoadStarted(XWalkView view, String url) {
            super.onPageLoadStarted(view, url);
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
            super.onPageLoadStopped(view, url, status);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {

            return super.onJsAlert(view, url, message, result);
        }

        /**
         * Fullscreen hides the title bar and forces landscape. Leaving it restores the title bar
         * and forces portrait.
         */
        @Override
        public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
            super.onFullscreenToggled(view, enterFullscreen);
            if (enterFullscreen) {
                root_title.setVisibility(View.GONE);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                root_title.setVisibility(View.VISIBLE);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        /**
         * Detail pages keep the fixed "资讯详情" title and store the page title for sharing. Other
         * pages show a non-empty page title; then VIP_HOME blanks it and VIP search forces its
         * fixed text.
         */
        @Override
        public void onReceivedTitle(XWalkView view, String title) {
            super.onReceivedTitle(view, title);
            if (pageType == WebFragmentUtils.INFORMATION_DETAIL) {
                if (txt_title != null) {
                    txt_title.setText("资讯详情");
                }
                if (!TextUtils.isEmpty(title)) {
                    share_info_title = title;
                } else {
                    share_info_title = "资讯";
                }
            } else {
                if (!TextUtils.isEmpty(title)) {
                    initTitle(title);
                }
                if (pageType == WebFragmentUtils.VIP_HOME) {
                    txt_title.setText("");
                }
                if (isVip) {
                    txt_title.setText("搜索会员课程");
                }
            }
        }
    }

    class MyResourceClient extends XWalkResourceClient {
        MyResourceClient(XWalkView view) {
            super(view);
        }

        /**
         * Non-http(s) schemes are opened in an app that can resolve them, or ignored, and are
         * always consumed. http(s) links go to fragmentJump with the hit-test type. An empty
         * result consumes the link. Two marker results trigger the course opening or the payment
         * finish. Any other result becomes weburl and is loaded.
         */
        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // The ordinal of the hit-test type, or -1 when the view has no hit-test result, is
            // passed to fragmentJump.
            int hitTestResultType = -1;
            XWalkHitTestResult xWalkHitTestResult = view.getHitTestResult();
            if (xWalkHitTestResult != null) {
                hitTestResultType = xWalkHitTestResult.getType().ordinal();
            }
            String parseUrl =
                    WebFragmentUtils.fragmentJump(pageType, getActivity(), url, next_page_type,
                            hitTestResultType);
            if (TextUtils.isEmpty(parseUrl)) {
                return true;
            }
            if (parseUrl.equals("CustomizedCoursesActivity")) {
                // Shows loading and waits 10000 ms before KAITONGKECHENG opens the course screen.
                // onDestroy drops the message if the fragment goes first.
                DialogUtils.loading(getActivity());
                Message msg = new Message();
                msg.what = KAITONGKECHENG;
                handler.sendMessageDelayed(msg, 10000);
            } else if (parseUrl.contains("payForVeldelinSuccess")) {
                ToastUtils.makeTip(getActivity(), "支付成功", Toast.LENGTH_SHORT);
                getActivity().setResult(FACE_SIGN_UP_SUCCESS);
                getActivity().finish();
            } else {
                weburl = parseUrl;
                try {
                    String decodeUrl = URLDecoder.decode(url, "UTF-8");
                    if (decodeUrl.equals(weburl) || url.equals(weburl)) {
                        return false;
                    }
                    //加载跳转那个页面
                    mXwalkView.loadUrl(weburl);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    return false;
                }
            }
            return true;
        }

        /**
         * At 100 percent, any loading dialog still shown is closed.
         */
        @Override
        public void onProgressChanged(XWalkView view, int percent) {
            if (100 == percent && !DialogUtils.isDissMissLoading()) {
                DialogUtils.dismissLoading();
            }
            super.onProgressChanged(view, percent);
        }

        /**
         * In the multi-school build, calls jsInterface.getShareInfo with the values of the inputs
         * shareTitle, shareImg, shareDes and shareUrl. The fifth argument holds an element id in
         * shareBigImg's value; that element's src is used as the share picture, or '' when
         * shareBigImg is missing or empty.
         */
        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            if (UrlHelper.netSchoolId == 0) {
                try {
                    //分享
                    mXwalkView.loadUrl("javascript:window.jsInterface.getShareInfo(" + getParameterString
                            ("shareTitle") + "," + getParameterString("shareImg") + "," +
                            getParameterString("shareDes") + "," + getParameterString("shareUrl") + "," + "((document.getElementById('shareBigImg')?document.getElementById('shareBigImg').value:'')?(document.getElementById((document.getElementById('shareBigImg').value)).getAttribute('src')):''" +
                            ")" + ");");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public static final int REQUEST_PERMISSION_CAMERA_CODE = 1;

    /**
     * Reloads the current weburl with fresh cookies. WebFragmentHandler calls it after the
     * user-info fetch.
     */
    public void refreshData() {
        initData();
    }

    /**
     * @param headUrl 更新头像、封面或分享卡片的图片地址
     */
    public void updPhoto(String headUrl, int updType) {
        Message msg = Message.obtain();
        switch (updType) {
            case 1:
                msg.what = UPDATE_USER_AVATAR;
                break;
            case 2:
                msg.what = UPDATE_ABLE_CICLE;
                break;
            case 3:
                msg.what = UPDATE_SHARE_CARD;
                break;
        }
        msg.obj = headUrl;
        handler.sendMessage(msg);
    }

    /**
     * A three-stage picture pipeline. Camera codes 5005, 5008 and 5011 and gallery codes 5006,
     * 5009 and 5012 start a crop with result code 5007, 5010 or 5013. A crop result loads and
     * resizes the image, saves it and uploads it. resultCode -1 is Activity.RESULT_OK; any other
     * result just lets onResume refresh again.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 拍照返回，进入裁剪
            if (requestCode == 5005
                    || requestCode == 5008
                    || requestCode == 5011) {
                if (resultCode == -1) {
                    // Refresh on resume is held off while cropping and uploading, so the page is
                    // not reloaded mid-flow.
                    onResumeNeedRefresh = false;
                    // The camera wrote to the shared temp file; if it was reset, the default
                    // temp.jpg in external storage is assumed.
                    if (UploadPhotoUtils.temp == null) {
                        UploadPhotoUtils.temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                    }
                    int from_crop = -1;
                    switch (requestCode) {
                        case 5005:
                            from_crop = 5007;
                            break;
                        case 5008:
                            from_crop = 5010;
                            break;
                        case 5011:
                            from_crop = 5013;
                            break;
                    }
                    if (from_crop == -1) {
                        onResumeNeedRefresh = true;
                        return;
                    }
                    UploadPhotoUtils.cropImageUri(getActivity(), Uri.fromFile(UploadPhotoUtils.temp), from_crop);
                } else {
                    onResumeNeedRefresh = true;
                }
            // 相册选图返回，进入裁剪
            } else if (requestCode == 5006
                    || requestCode == 5009
                    || requestCode == 5012) {
                if (resultCode == -1) {
                    onResumeNeedRefresh = false;
                    // The picked image's Uri is cropped directly. A null data intent throws here,
                    // and the outer catch shows "图片处理失败".
                    Uri uri = data.getData();
                    int from_crop = -1;
                    switch (requestCode) {
                        case 5006:
                            from_crop = 5007;
                            break;
                        case 5009:
                            from_crop = 5010;
                            break;
                        case 5012:
                            from_crop = 5013;
                            break;
                    }
                    if (from_crop == -1) {
                        onResumeNeedRefresh = true;
                        return;
                    }
                    UploadPhotoUtils.cropImageUri(getActivity(), uri, from_crop);
                } else {
                    onResumeNeedRefresh = true;
                }
            // 裁剪返回，上传图片
            } else if (requestCode == 5007
                    || requestCode == 5010
                    || requestCode == 5013) {
                if (resultCode == -1) {
                    String fileName = "";
                    if (requestCode == 5007) {
                        fileName = UploadPhotoUtils.headFileName;
                    } else if (requestCode == 5013) {
                        fileName = UploadPhotoUtils.ableCircleFileName;
                    } else {
                        fileName = UploadPhotoUtils.shareCardFileName;
                    }
                    // The cropped file defaults to the app's pictures directory under the name
                    // chosen for this crop code.
                    if (UploadPhotoUtils.uploadPhotoPath == null) {
                        UploadPhotoUtils.uploadPhotoPath = new File(getActivity().getExternalFilesDir(Environment
                                .DIRECTORY_PICTURES).getAbsolutePath() + "/" + fileName);
                    }
                    // The cropped image is decoded, resized with UploadPhotoUtils.setImageSize to
                    // 650, and saved under fileName through FileUtils before upload.
                    photo = BitmapFactory.decodeFile(UploadPhotoUtils.uploadPhotoPath.getAbsolutePath());
                    photo = UploadPhotoUtils.setImageSize(photo, 650);
                    if (UploadPhotoUtils.fileUtils == null) {
                        UploadPhotoUtils.fileUtils = new FileUtils(getActivity());
                    }
                    UploadPhotoUtils.fileUtils.writeImage(photo, fileName, 80);

                    photo = UploadPhotoUtils.setImageSize(photo, 220);
                    // Deletes the camera temp file and nulls the reference, so the next capture
                    // starts with a new temp file.
                    if (UploadPhotoUtils.temp != null && UploadPhotoUtils.temp.exists()) {
                        UploadPhotoUtils.fileUtils.deleteFile(UploadPhotoUtils.temp.getAbsolutePath());
                        UploadPhotoUtils.temp = null;
                    }
                    // Each crop code picks its upload URL: 5007 avatar, 5010 theme background and
                    // 5013 share card. The upload runs on the pool thread, and results reach the
                    // page only through handler messages.
                    if (UIUtils.isNetworkAvailable()) {
                        String url = "";
                        if (requestCode == 5007) {
                            url = UrlHelper.uploadHeadUrl;
                        } else if (requestCode == 5010) {
                            url = UrlHelper.uploadThemeBgUrl;
                        } else if (requestCode == 5013) {
                            url = UrlHelper.accountshareUrl;
                        }
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        final String finalUrl = url;
                        DialogUtils.loading(context);
                        ThreadPoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String jsonStr = UploadUtil.uploadFile(appContext, UploadPhotoUtils.uploadPhotoPath,
                                            "photo", finalUrl);
                                    JSONObject json = new JSONObject(jsonStr);
                                    boolean isSuccess = json.optBoolean("success");
                                    if (isSuccess) {
                                        String headUrl = json.optString("photoPath");
                                        if (!TextUtils.isEmpty(headUrl)) {
                                            // An avatar upload also writes the new URL into the
                                            // cached user info objects before the page event is
                                            // posted.
                                            if (finalUrl.equals(UrlHelper.uploadHeadUrl)) {
                                                appContext.userInfo.photoUrl = headUrl;
                                                IM.getInstance().userInfo.photoUrl = headUrl;
                                                updPhoto(headUrl, 1);
                                                //更新环信用户信息
                                                IM.getInstance().updateHeadIcon(appContext.userInfo.accountId, headUrl, appContext.userInfo.screenName);
                                            } else {
                                                if (finalUrl.equals(UrlHelper.uploadThemeBgUrl)) {
                                                    updPhoto(headUrl, 2);
                                                } else if (finalUrl.equals(UrlHelper.accountshareUrl)) {// 分享卡片
                                                    updPhoto(headUrl, 3);
                                                }
                                            }
                                        }
                                    } else {
                                        // A server refusal posts UPLOAD_PHOTO_FAIL with the
                                        // server's message, or "上传图片失败" when it sends none.
                                        Message msg = Message.obtain();
                                        msg.what = UPLOAD_PHOTO_FAIL;
                                        msg.obj = TextUtils.isEmpty(json.optString("message")) ? "上传图片失败" :
                                                json.optString
                                                        ("message");
                                        handler.sendMessage(msg);
                                    }
                                    // Refresh on resume is allowed again once the upload attempt
                                    // ends, whether it succeeded or failed.
                                    onResumeNeedRefresh = true;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onResumeNeedRefresh = true;
                                    Message msg = Message.obtain();
                                    msg.what = UPLOAD_PHOTO_FAIL;
                                    msg.obj = "上传图片失败";
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    } else {
                        ToastUtils.makeText(getActivity(), "网络连接失败，请检查网络后，再尝试上传头像", Toast
                                .LENGTH_LONG);
                    }
                } else {
                    onResumeNeedRefresh = true;
                }
            }
        } catch (Exception e) {
            onResumeNeedRefresh = true;
            e.printStackTrace();
            ToastUtils.makeText(appContext, "图片处理失败", Toast.LENGTH_SHORT);
        }
    }
}
