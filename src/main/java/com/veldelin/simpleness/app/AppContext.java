/*
 * Acts as the app's Application object, which Android creates before any activity. onCreate
 * publishes the instance in the static field application, installs the crash handler and starts
 * the share, IM, analytics, live-video and push SDKs. The rest of the class is shared session
 * state read and written by screens: the logged-in user, quiz answers, unread counts and download
 * status. It also offers helper methods that build request URLs or parameter maps from UrlHelper,
 * send them through HttpHelper with the session cookie, and pass the response to JsonParse.
 * judgeDownloadService decides from the network state and the DownloadDao records whether to start
 * DownloadService or show a dialog first.
 */
package com.veldelin.simpleness.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.veldelin.live.tencent.sdk.model.MySelfInfo;
import com.veldelin.live.tencent.sdk.utils.SxbLog;
import com.veldelin.simpleness.activity.DialogActivity;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.Answer;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.veldelin.simpleness.entity.CourseEvaluate;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.InterestTag;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.NewPushCheckBean;
import com.veldelin.simpleness.entity.PaperInfo;
import com.veldelin.simpleness.entity.PictureInfo;
import com.veldelin.simpleness.entity.PushListBean;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.UpdateProgressReceiver;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.IM;
import com.im.utils.SpUtils;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveSDK;
import com.umeng.ThirdPartyUtil;
import com.umeng.socialize.UMShareAPI;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppContext extends MultiDexApplication implements DownloadConstant {
    // 腾讯 iLive SDK 的 appId 与 accountType（占位值）
    private static final int TENCENT_SDK_APP_ID = 0;
    private static final int TENCENT_ACCOUNT_TYPE = 0;

    /**
     * Set in onCreate before any SDK starts, so code that reaches the context through this static
     * field during SDK setup already finds it.
     */
    public static AppContext application;
    /**
     * Null means logged out; isLogin, getCourseInfo, getCourseRecommend and judgeDownloadService
     * all branch on this one field.
     */
    public UserInfo userInfo = null;// 用户信息
    private Handler handler;
    /**
     * Recorded in onCreate, which runs on the main thread, so it holds that thread's id.
     */
    private int mainTid;// 主线程ID

    /**
     * Reset to -1 at startup and at the start of each logged-in judgeDownloadService call, and set
     * to 6 by two of its branches.
     */
    public int statuFlag = -1;
    public ArrayList<DownloadItem> deleteQueue = new ArrayList<DownloadItem>();

    // token
    public static String Cookie;

    public static ArrayList<HashMap<String, String>> webCookie = new ArrayList<HashMap<String, String>>();

    public static boolean isLiveDetailActivity = false;

    public int netSchooltotalNumber; // 在线学校总数

    public ArrayList<String> answer = new ArrayList<String>();// 用来存放用户选择的答案

    public boolean isShowAnalysis = false; // 是否显示题目分析
    /**
     * Static and created lazily by judgeDownloadService, which sets it back to null after clearing
     * it, so the next call builds a new one.
     */
    private static DialogActivity dialogActivity = null;
    public UpdateProgressReceiver updateReceiver;

    // 用来存储触发的错误
    public int errorCode;

    /**
     * Keyed by string ids, so writing the same key again replaces the earlier Answer or
     * PictureInfo instead of adding a second one.
     */
    public HashMap<String, Answer> answerQuestion = new HashMap<String, Answer>();
    public HashMap<String, PictureInfo> pictureQuestion = new HashMap<String, PictureInfo>();

    public boolean isSubmiting = false;

    public int currentPager = 0;

    public Map<String, String> statisticsData = new HashMap<String, String>();

    public InterestTag interestTag = null;// 添加兴趣标签

    //重要通知未读数
    public int communicationNoticeUnreadCount = 0;
    //在线客服未读数
    public int customerServiceUnreadCount = 0;
    //学习小组未读数
    public int studyGroupUnreadCount = 0;
    //是否有未读系统通知
    public boolean isThereUnreadNotification = false;

    /**
     * 是否已经初始化过IM SDK
     */
    public boolean isInitIM = false;

    /**
     * Order matters: the crash handler is installed first so that failures during SDK setup are
     * caught, and the static instance is published before the IM, analytics and live SDKs receive
     * this context.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        CustomCrashHandler mCustomCrashHandler = CustomCrashHandler.getInstance();

        mCustomCrashHandler.setCustomCrashHanler(getApplicationContext());
        application = this;
        mainTid = android.os.Process.myTid();// 获得主线程的id
        // A Handler built with no arguments binds to the looper of the current thread, which here
        // is the main thread.
        handler = new Handler();
        // 初始化分享
        UMShareAPI.get(this);
        statuFlag = -1;

        // 初始化IM SDK
        IM.getInstance().initIM(this);

        ThirdPartyUtil.initUmeng(this);
        // 关闭云通讯平台信息上报
        TIMManager.getInstance().disableBeaconReport();
        // 从缓存中加载用户信息
        MySelfInfo.getInstance().getCache(this);
        //加载腾讯视频SDK相关信息

        SxbLog.setLogLevel(SxbLog.SxbLogLevel.OFF);
        TIMManager.getInstance().setLogLevel(TIMLogLevel.OFF);
        // Log output is switched off on the underlying TIM manager and on SxbLog before the live
        // SDK is initialised.
        ILiveSDK.getInstance().initSdk(this, TENCENT_SDK_APP_ID, TENCENT_ACCOUNT_TYPE);

        initStatisticsData();

        // JPush debug mode and AppLog debug output are both switched on here without any
        // condition.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        AppLog.setDebug(true);
    }

    /**
     * Maps activity class names to the page keys used for statistics. Two names,
     * CustomerSearchResultActivity and SearchResultActivity, share the key search_result. A later
     * put for the same class name would silently replace the earlier value.
     */
    private void initStatisticsData() {
        statisticsData.put("LoginActivity","login");
        statisticsData.put("RegisterActivity","register");
        statisticsData.put("StudyRecordActivity","ac_studyHistory");
        statisticsData.put("PurchaseCourseActivity","ac_buyCourse");
        statisticsData.put("CustomizedCoursesActivity","ac_openCourse");
        statisticsData.put("CustomerSearchResultActivity","search_result");
        statisticsData.put("LiveCourseDetailActivity","live_play");
        statisticsData.put("MyClassActivity","ac_class");
        statisticsData.put("CollectActivity","ac_favorite");
        statisticsData.put("ExercisesActivity","ac_exam");
        statisticsData.put("DownloadActivity","ac_download");
        statisticsData.put("MySetActivitty","ac_setting");
        statisticsData.put("ExamDetailsActivity","exam_detail");
        statisticsData.put("MyOnlineSchoolActivity","ac_school");
        statisticsData.put("SearchActivity","search");
        statisticsData.put("SearchResultActivity","search_result");
        statisticsData.put("PurchasePaperActivity","ac_textpaper");
        statisticsData.put("NotificationCenterActivity","notification");
    }

    /**
     * Adds up the three unread counters. The system-notification flag is added as one extra item
     * only when UrlHelper.netSchoolId is 0. For example, counts 2, 1 and 0 with the flag set give
     * 4 in that case and 3 otherwise.
     */
    public int getCommunicateUnreadCount() {

        int count;

        if (UrlHelper.netSchoolId == 0) {//有学习小组，另计系统通知
            count = communicationNoticeUnreadCount+ customerServiceUnreadCount + studyGroupUnreadCount + (isThereUnreadNotification ? 1:0);
        } else {//私有版
            count = communicationNoticeUnreadCount + customerServiceUnreadCount + studyGroupUnreadCount;
        }
        return count;
    }


    // 用户是否已经登录
    public boolean isLogin() {
        return userInfo != null;
    }

    /**
     * Compares each school's id, turned into a string, with the saved netschoolId. An empty list
     * returns false. The loop does not stop at a match, so if several entries match, the last
     * one's start picture, logo and company name are the values left in preferences.
     */
    public static boolean isExistNetSchool(Context context, List<MyNetSchoolInfo> myOrgList) {
        String netschoolId = SpUtils.getInstance(context).get("netschoolId", "");
        boolean isExist = false;
        if (myOrgList.size() > 0) {
            for (MyNetSchoolInfo currentOrg : myOrgList) {
                String id = String.valueOf(currentOrg.getId());
                if (id.equals(netschoolId)) {
                    isExist = true;
                    SpUtils.getInstance(context).put("logoUrl", currentOrg.getStartPictureUrl());// 启动图
                    SpUtils.getInstance(context).put("shareLogoUrl", currentOrg.getLogoUrl());// shareLOgo
                    SpUtils.getInstance(context).put("companyName", currentOrg.getCompanyName());
                }
            }
        }
        return isExist;
    }

    // 获取课件评论信息
    public CourseCommentEntity getCourseComment(final String courseId, final long orgid, final int start, final int limit) {
        String url = UrlHelper.getQuestionAndCourseCommentListUrl + "&organizationId=" + orgid + "&" +
                "courseId=" + courseId + "&start=" + start + "&limit=" + limit;
        return JsonParse.parserComment(HttpHelper.doCookieGet(AppContext.this, url));
    }

    /**
     * 提交提问
     *
     * @param content 提交的内容
     * @param id      课程或者做题的Id
     * @param source  课程或者做题的类型
     * @param orgId   在线学校ID
     * @throws Exception 捕获异常
     */
    public String saveQuestion(String content, String id, String source, long orgId) throws Exception {
        // Only content is URL-encoded as UTF-8. The encode call declares
        // UnsupportedEncodingException, which is why the method throws Exception to its caller.
        String url = UrlHelper.saveQuestionUrl + "&content=" + URLEncoder.encode(content, "utf-8") + "&sourceId=" + id
                + "&id=" + orgId + "&source=" + source;
        return HttpHelper.doCookieGet(AppContext.this, url);
    }

    /**
     * 提交回复
     *
     * @param content   回复的内容
     * @param questionId 所回复问题的id
     * @throws Exception 捕获异常
     */
    public String saveReply(String content, int questionId) throws Exception {
        // Joined with '&' onto replyUrl, and as in saveQuestion only the free-text content is
        // encoded.
        String url = UrlHelper.replyUrl + "&qaId=" + questionId + "&content=" + URLEncoder.encode(content, "utf-8");
        return HttpHelper.doCookieGet(this, url);
    }

    // 获取课程详情
    public CourseInfo getCourseInfo(String courseId, String snapshotId, boolean isLiveCourse, long themeId,
                                    String goodSource, String source, final String recommendType, final String recommendId) {
        // Any exception while building the URL, fetching or parsing is printed and turned into a
        // null result, so callers must handle null rather than catch anything.
        try {
            String url;
            if (isLiveCourse) {
                // A live course uses a URL built from the course id and the username, or an empty
                // username when nobody is logged in or the name is empty.
                String username = "";
                if (userInfo != null && !TextUtils.isEmpty(userInfo.username)) {
                    username = userInfo.username;
                }
                url = UrlHelper.liveCourseInfo(courseId, username);
            } else {

                // Optional parameters are added only when present: empty strings are skipped and
                // themeId -1 means no theme. For example, themeId 5 and source "a" with the other
                // options empty give courseId, snapshotId, source=a and themeId=5.
                url = UrlHelper.getCourseDetailUrl + "&courseId=" + courseId
                        + "&snapshotId=" + snapshotId;
                if (!TextUtils.isEmpty(goodSource)) {
                    url = url + "&goodsSource=" + goodSource;
                }
                if (!TextUtils.isEmpty(source)) {
                    url = url + "&source=" + source;
                }
                if (themeId != -1) {
                    url = url + "&themeId=" + themeId;
                }
                if(!TextUtils.isEmpty(recommendType)) {
                    url = url + "&recommendType=" + recommendType;
                }
                if(!TextUtils.isEmpty(recommendId)) {
                    // recommendId is sent under the parameter name uuid.
                    url = url + "&uuid=" + recommendId;
                }
            }
            AppLog.e("==coursedetail-url",url);
            // Each path has its own parser, liveCourseInfoJson for live courses and CourseInfoJson
            // for the rest, matching the URL chosen above.
            return isLiveCourse ? JsonParse.liveCourseInfoJson(HttpHelper.doCookieGet(AppContext.this, url)) : JsonParse.CourseInfoJson(HttpHelper.doCookieGet(AppContext.this,
                    url));

        } catch (Exception e) {
            e.printStackTrace();
            try {
                return null;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Unlike the overload above, this one takes a ready-made URL and lets exceptions reach the
     * caller instead of returning null.
     */
    public CourseInfo getCourseInfo(String url) throws Exception {
        return JsonParse.CourseInfoJson(HttpHelper.doCookieGet(AppContext.this, url));
    }

    // 获取课件评价信息
    public CourseEvaluate getCourseEvaluate(String courseId, int start, int limit) {

        // Parameters start with '?', so getCourseEvaluateListUrl has no query string of its own.
        // score is always sent as 0.
        String url = UrlHelper.getCourseEvaluateListUrl + "?courseId=" + courseId + "&score=0&"
                + "start=" + start + "&limit=" + limit;

        return JsonParse.parserEvaluate(HttpHelper.doCookieGet(this, url));
    }

    // 获取试卷信息
    public PaperInfo getPaperInfo(String organizationId, String examPaperId) {
        // Any failure is printed and the method returns null.
        try {
            String url = UrlHelper.getPaperDetailUrl + "?orgId=" + organizationId + "&exampaperId=" + examPaperId;
            return JsonParse.PaperInfoJson(HttpHelper.doCookieGet(this, url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取试卷的评论
     */
    public CourseCommentEntity getPaperComment(long orgId, String source, String sourceId, int start , int limit){
        // The parameter names are spelled sourse and sourseId in the request, and the server must
        // receive them with exactly these names.
        String url = UrlHelper.getPaperQuestionListUrl + "&organizationId=" + orgId +"&"+
                "sourse="+source+"&sourseId="+sourceId+"&start=" + start + "&limit=" + limit;
        return JsonParse.parserComment(HttpHelper.doCookieGet(this, url));
    }

    /**
     * 判断当前网络类型，再决定是否要开启下载服务
     */
    public void judgeDownloadService(Context mContext) {

        // Integer.parseInt throws NumberFormatException if the stored netschoolId is not numeric.
        // A missing value becomes -1, and that is also the org id used in the DAO queries.
        int orgId = Integer.parseInt(SpUtils.getInstance(mContext).get("netschoolId", "-1"));

        if (dialogActivity == null) {
            dialogActivity = new DialogActivity();
        }

        // Each branch below counts records for this account and org that have status "0" or "1". A
        // positive count for either status means there is download work.
        if (userInfo != null) {

            statuFlag = -1;

            AppLog.d("judgeDownload","getNetState = "+ UIUtils.getNetState());

            DownloadDao dao = new DownloadDao(this);
            // In state 1 with pending records, the service starts only if the netStatus preference
            // is already true. Otherwise statuFlag becomes 6 and the dialog decides what happens.
            if (UIUtils.getNetState() == 1) {

                // 判断下载列表中是否有待下载或者下载中的状态，如果没有就不进行下面的弹框提示等操作
                if (dao.hasCoursewareInStatus(userInfo.accountId + "", orgId + "", "0") > 0
                        || dao.hasCoursewareInStatus(userInfo.accountId + "", orgId + "", "1") > 0) {

                    if (!SpUtils.getInstance(mContext).get("netStatus", false)) {

                        statuFlag = 6;
                        // 此处需要弹出提示框,再根据用户的选择,执行对应的操作

                        dialogActivity.showDialog(mContext, orgId);


                    } else {
                        // When the service is started directly, any dialog left over from an
                        // earlier call is cleared and the reference dropped first.
                        if (dialogActivity != null) {
                            dialogActivity.clearDialog();
                        }
                        dialogActivity = null;
                        Intent intentDownload = new Intent(mContext, DownloadService.class);
                        mContext.startService(intentDownload);
                    }

                }

            } else if (UIUtils.getNetState() == 2) {

                // State 2 clears the dialog without conditions and starts the service only when
                // records with status "0" or "1" exist.
                if (dialogActivity != null) {
                    dialogActivity.clearDialog();
                }
                dialogActivity = null;

                if (dao.hasCoursewareInStatus(userInfo.accountId + "", orgId + "", "0") > 0
                        || dao.hasCoursewareInStatus(userInfo.accountId + "", orgId + "", "1") > 0) {

                    Intent intentDownload = new Intent(mContext, DownloadService.class);
                    mContext.startService(intentDownload);
                }

            } else if (UIUtils.getNetState() == 0) {


                if (dialogActivity != null) {
                    dialogActivity.clearDialog();
                }
                dialogActivity = null;
                Intent intentDownload = new Intent(mContext, DownloadService.class);

                // In state 0, status "0" records only set statuFlag to 6, while the service starts
                // only when there are no status "0" records but some status "1" records.
                if (dao.hasCoursewareInStatus(userInfo.accountId + "", orgId + "", "0") > 0) {

                    statuFlag = 6;

                } else if (dao.hasCoursewareInStatus(userInfo.accountId + "", orgId + "", "1") > 0) {

                    mContext.startService(intentDownload);
                }

            }

        } else {

            // dialogActivity cannot be null here because it was created at the top of the method.
            // With no user logged in, the service is started without checking any records.
            dialogActivity.clearDialog();
            dialogActivity = null;

            Intent intentDownload = new Intent(mContext, DownloadService.class);
            mContext.startService(intentDownload);

        }
    }


    /**
     * 对每一个页面的PV,UV进行增加
     */
    public void statisticsPVAndUV(String pageName, String version) {

        // The server's response is discarded. The request runs on the caller's thread.
        String url = UrlHelper.getStatisticsPVAndUVUrl(pageName, version);
        HttpHelper.doCookieGet(this, url);
    }


    /**
     * 获取为你推荐界面的课程列表
     */
    public CourseRecommendEntity getCourseRecommend(int start, int limit, String id, String source, String netSchoolId) {

        String url = UrlHelper.getRecommendUrl;

        HashMap<String, String> params = new HashMap<>();
        // username is an empty string when nobody is logged in.
        params.put("username", isLogin() ? userInfo.username : "");
        params.put("source", source);
        params.put("start", start + "");
        params.put("limit", limit + "");
        // ref is the HTTP header minus its last character. An empty header would make substring
        // throw StringIndexOutOfBoundsException.
        params.put("ref", UrlHelper.getHttpHeader().substring(0, UrlHelper.getHttpHeader().length() - 1));
        params.put("courseId", id);
        params.put("orgId", netSchoolId);

        return JsonParse.recommendCourseList(HttpHelper.doCookiePost(this, url, params));

    }

    /**
     * 推送商城的统计
     */
    public String increaseClickCnt(String pushId, String appName) {

        // pushId and appName are added without URL encoding.
        String url = UrlHelper.getIncreaseClickCnt + "?" + "pushId" + "=" + pushId +
                "&" + "appName" + "=" + appName;

        return HttpHelper.doCookieGet(this, url);
    }

    public void shareActivityStatistic(final String type, final int activityId) {
        // The POST runs on the shared thread pool, so this method returns at once. The response is
        // ignored and the caller never learns whether it failed.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String url = UrlHelper.shareActivityStatistics;
                HashMap<String, String> params = new HashMap<>();
                params.put("type", type);
                params.put("activityId", activityId + "");
                HttpHelper.doCookiePost(AppContext.this, url, params);
            }
        });

    }

    public NewPushCheckBean getNewPushCheckBean(String sendTime){
        String url = UrlHelper.checkNewPush;
        HashMap<String, String> params = new HashMap<>();
        params.put("lastTime", sendTime);
        // lastTime is the send time passed in by the caller. The server compares it to decide
        // whether there are newer pushes.
        return JsonParse.parseNewPushCheck(HttpHelper.doCookiePost(this, url, params));

    }

    public PushListBean getPushLitBean(String startTime, String endTime, String limit){
        String url = UrlHelper.getPushList;
        HashMap<String, String> params=new HashMap<>();
        params.put("startTime",startTime);
        params.put("endTime",endTime);
        params.put("limit",limit);

        // Unlike the other parsers, pushEntities also receives this context along with the
        // response.
        return JsonParse.pushEntities(this,HttpHelper.doCookiePost(this, url, params));
    }


    /**
     * 报名免费课程
     */
    public String enrollForFreeCourse(String courseId) {
        // Errors are printed and null is returned, so null means the enrollment request did not
        // complete.
        try {
            String url = UrlHelper.enrollForFreeCourse(courseId);
            return HttpHelper.doCookieGet(this, url);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
