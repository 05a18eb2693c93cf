package com.veldelin.simpleness.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.AccountBalanceActivity;
import com.veldelin.simpleness.activity.AlarmClockActivity;
import com.veldelin.simpleness.activity.CaptureActivity;
import com.veldelin.simpleness.activity.CollectActivity;
import com.veldelin.simpleness.activity.CourseCategoryListActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.CustomizedCoursesActivity;
import com.veldelin.simpleness.activity.LiveCoursesActivity;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MyClassActivity;
import com.veldelin.simpleness.activity.MySetActivitty;
import com.veldelin.simpleness.activity.PayActivity;
import com.veldelin.simpleness.activity.PerfectInfoActivity;
import com.veldelin.simpleness.activity.RecommendCourseActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.activity.StudyRecordActivity;
import com.veldelin.simpleness.activity.TestPaperListActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Members;
import com.veldelin.simpleness.fragment.WebFragment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadService;
import com.im.utils.SpUtils;
import com.umeng.share.ShareUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Holds only static helpers and constants; the only state it changes between calls is what it
 * writes to SpUtils and AppContext.
 */
public class WebFragmentUtils {
	/**
	 * These codes travel as the "pageType" argument or extra. Several equal the bridge pageIndex
	 * that opens them (106, 109, 113, 408, 412, 413, 414), so the opened page is tagged with the
	 * same number that requested it.
	 */
	public static final int HOME = 1;// 企业C端首页wap站点
	public static final int VIP_HOME = 2;// 大会员
	public static final int MY_VIP = 3;//我的大会员
	public static final int NETSCHOOL_HOME = 4;//网校首页
	public static final int NETSCHOOL = 5;//具体网校自定义页
	public static final int OTHER = 0;// 其他
	public static final int COURSE_HOMEWAP = 106;//课程首页课程列表
	public static final int INFORMATION_WAP = 109;//资讯列表
	public static final int INFORMATION_DETAIL = 113;//资讯详情
	public static final int FACETECH_SIGNUP = 120;//面授课等待审核页面
	
	public static final int VIP_BUY_PAGE = 408;//购买课程包页面
	
	public static final int AWARD_ACTIVITY_LIST = 410;//获奖活动列表
	public static final int AWARD_ACTIVITY_DETAIL = 412;//获奖活动详情
	public static final int RECEIVED_REWARD = 413;//获取奖励
	public static final int ACTIVITY_RULES = 414;//活动规则

	
	/**
	 * The bundle carries the page type, the URL, the origin tag, a title stored under
	 * "award_title", the VIP flag and a search key. The URL goes through getHttpUrl first, so a
	 * bare host gets a scheme before the fragment sees it.
	 */
	public static WebFragment getWebFragment(int pageType,String weburl,String fromWhich,String title,boolean isVip,String searchKey){
		WebFragment wapFragment = new WebFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("pageType", pageType);
		bundle.putString("webUrl", getHttpUrl(weburl));
		bundle.putString("fromWhich", fromWhich);
		bundle.putString("award_title", title);
		bundle.putBoolean("isvip", isVip);
		bundle.putString("search_key", searchKey);
		wapFragment.setArguments(bundle);
		return wapFragment;
	}
	
	
	
	/**
	 * 没有http前缀时补上"http://"
	 * @param url
	 * @return
	 */
	public static String getHttpUrl(String url){
		if (!url.startsWith("http")) {
			url = "http://"+url;
		}
		return url;
	}
	
	
	
	/**
	 * 首页解析跳转
	 * @param pageType pageType
	 * @param activity 
	 * @param url url
	 * @param next_page_type 下级页面
	 * @param HitType 是否是特殊场景点击
	 * @return
	 */
	public static String fragmentJump(int pageType,final Activity activity,String url,int next_page_type,int HitType){
		// The stored net school id is read up front because several bridge targets build their URL
		// from it; an empty string is used when none is stored.
		AppContext appContext = (AppContext) activity.getApplication();
		SpUtils sp = SpUtils.getInstance(activity);
		String orgId = sp.get("netschoolId", "");
		try {
			// The whole link is URL-decoded before the prefix test, so a percent-encoded JSON
			// payload becomes parseable; the non-bridge branch further down still tests the raw
			// url.
			String decodedUrl = URLDecoder.decode(url, "UTF-8");
			if (decodedUrl.startsWith("http://ablejump/?")) {
				AppLog.d("url", "url="+decodedUrl);
				String jsbrigde_url = decodedUrl.substring(17);
				JSONObject json = new JSONObject(jsbrigde_url);
				// optInt gives 0 when pageIndex is absent, and 0 matches no case below, so such a
				// link only reaches the needFinish step.
				int pageIndex = json.optInt("pageIndex");
				JSONObject dataJson = null;
				if (json.has("data")) {
					dataJson = json.optJSONObject("data");
				}
				boolean needFinish = false;
				if (json.has("needFinish")) {
					needFinish = json.optBoolean("needFinish");
				}
				// Offline, every index except 207, 1000 and 1001 stops at a toast. Indexes 1000
				// and 1001 have no case below, so for them only the needFinish handling runs.
				if (!UIUtils.isNetworkAvailable() && pageIndex != 207&&pageIndex!=1001 && pageIndex !=1000) {
					ToastUtils.makeText(appContext, activity.getResources().getString(R.string.network_not_connected), 0);
				}else{
					// Index 101 is a plain link. Without newOpen, its URL is returned for the
					// caller to load in place, after finishing the activity if asked. With
					// newOpen, it opens a new WebActivity, tagged as a study-card origin when the
					// data mentions "coursecard".
					if (pageIndex == 101) {
						boolean newOpen = dataJson.optBoolean("newOpen");
						String backUrl = dataJson.optString("url");
						if (TextUtils.isEmpty(backUrl)) {
							return null;
						}else{
							if (!newOpen) {
								if(needFinish){
									activity.finish();
								}
								return backUrl;
							}else{
								Intent intent = new Intent(activity,WebActivity.class);
								intent.putExtra("pageType", OTHER);
								intent.putExtra("webUrl", backUrl);
								if (dataJson.toString().contains("coursecard")) {
									intent.putExtra("fromWhich", "studycard");
								}
								activity.startActivity(intent);
								if(needFinish){
									activity.finish();
								}
							}
						}
					}else{
						// Each case either fills intent, which is launched once after the switch,
						// or starts its own activity or action and leaves intent null, so nothing
						// is launched twice.
						Intent intent = null;
						switch (pageIndex) {
						// 跳转我的页面
							case 103:
								try {
									// The Myself tab exists only on MainActivity; from any other
									// host this index does nothing.
									if (activity instanceof MainActivity) {
										MainActivity mainActivity = (MainActivity) activity;
										mainActivity.clickMyselfTab();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							// 跳转扫描页面
							case 102:
								// From Android M on, a missing camera permission triggers a
								// runtime request with request code 1, and no scanner opens on
								// this tap. Older systems probe the camera through CameraUtils
								// instead.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
										activity.requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
									} else {
										intent = new Intent(activity, CaptureActivity.class);
										intent.putExtra("isHomeJump", true);
									}
								} else {
									if (CameraUtils.isCameraCanUse()) {
										intent = new Intent(activity, CaptureActivity.class);
										intent.putExtra("isHomeJump", true);
									} else {
										ToastUtils.makeTip(activity, "请打开相机权限", 1);
									}
								}
								break;
							// 我的收藏
							case 204:
								intent = new Intent(activity, CollectActivity.class);
								break;
							// 分享
							case 205: {
								// If the current WebFragment reports an image share, that fragment
								// shares the image itself. Only otherwise is the generic share
								// board opened with desc, title, url and photoUrl from the data.
								boolean isShareImg = false;
								if (activity instanceof MainActivity) {
									if (((MainActivity) activity).getCurrentFragment() instanceof WebFragment) {
										isShareImg = ((WebFragment) ((MainActivity) activity).getCurrentFragment()).isShareImg();
										if (isShareImg) {
											((WebFragment) ((MainActivity) activity).getCurrentFragment()).shareIMG();
										}
									}
								} else if (activity instanceof WebActivity) {
									isShareImg = ((WebFragment) ((WebActivity) activity).getcCurrentFragment()).isShareImg();
									if (isShareImg) {
										((WebFragment) ((WebActivity) activity).getcCurrentFragment()).shareIMG();
									}
								}
								if (!isShareImg && dataJson != null) {
									ShareUtils.openShareBoard(activity, dataJson.optString("desc"), dataJson.optString("title"), dataJson.optString("url"), dataJson.optString("photoUrl"));
								}
								break;
							}
							// 完善个人信息
							case 206:
								intent = new Intent(activity, PerfectInfoActivity.class);
								intent.putExtra("fromWap", true);
								break;
							// 最近学习
							case 104:
								intent = new Intent(activity, StudyRecordActivity.class);
								break;
							// 我的课程表
							case 202:
								intent = new Intent(activity, MyClassActivity.class);
								break;
							// 网校为用户---闹钟列表课程提醒
							case 105:
								intent = new Intent(activity, WebActivity.class);
								intent.putExtra("pageType", OTHER);
								intent.putExtra("webUrl", UrlHelper.alarmclocklist(orgId));
								break;
							// 课程首页
							case 106:
								intent = new Intent(activity, WebActivity.class);
								intent.putExtra("pageType", COURSE_HOMEWAP);
								intent.putExtra("webUrl", UrlHelper.getCourse(orgId));
								break;
							// 所有套餐
							case 107:
								intent = new Intent(activity, SearchResultActivity.class);
								intent.putExtra("courseType", "allpackage");
								break;
							// 试题中心-试卷列表
							case 108:
								intent = new Intent(activity, TestPaperListActivity.class);
								break;
							// 资讯列表
							case 109:
								intent = new Intent(activity, WebActivity.class);
								intent.putExtra("pageType", INFORMATION_WAP);
								intent.putExtra("webUrl", UrlHelper.getInformation(orgId));
								break;
							// 课程详情()
							case 110:
								// Without data there is no course id, so intent stays null and
								// nothing opens; case 112 behaves the same way.
								if (dataJson != null) {
									intent = new Intent(activity, CourseDetailActivity.class);
									intent.putExtra("course_id", dataJson.optString("courseId"));
								}

								break;
							// 树结构列表页
							case 111:
								// The list opens even without data, then with course type "course"
								// and empty category fields. With data, isClass switches it to
								// packages, and a non-empty title replaces categoryName.
								intent = new Intent(activity, CourseCategoryListActivity.class);
								if (dataJson != null) {
									String nodeId = dataJson.optString("categoryId");
									String treeTitle = dataJson.optString("categoryName");
									boolean isClass = dataJson.optBoolean("isClass");
									intent.putExtra("categoryId", nodeId);
									intent.putExtra("categoryName", treeTitle);
									if (isClass) {
										intent.putExtra("courseType", "allpackage");
									} else {
										intent.putExtra("courseType", "course");
									}
									if (dataJson.has("title")&&!TextUtils.isEmpty(dataJson.optString("title"))) {
										intent.putExtra("categoryName", dataJson.optString("title"));
									}
								} else {
									intent.putExtra("courseType", "course");
									intent.putExtra("categoryId", "");
									intent.putExtra("categoryName", "");
								}

								break;
							// 课程详情(大套餐)
							case 112:
								if (dataJson != null) {
									intent = new Intent(activity, CourseDetailActivity.class);
									intent.putExtra("course_id", dataJson.optString("courseId"));
								}

								break;
							// 资讯详情页
							case 113:
								if (dataJson != null) {
									if (dataJson.has("postId")) {
										intent = new Intent(activity, WebActivity.class);
										intent.putExtra("pageType", INFORMATION_DETAIL);
										intent.putExtra("webUrl", UrlHelper.getInfoDetailUrl(dataJson.optString("postId")));
									}	
								}
								break;
							// 资讯列表页
							case 114:
								intent = new Intent(activity, WebActivity.class);
								intent.putExtra("pageType", OTHER);
								if (dataJson != null) {
									intent.putExtra("webUrl", UrlHelper.getInfolist(orgId,dataJson.optString("categoryId")));
								} else {
									intent.putExtra("webUrl", UrlHelper.getInfolist(orgId,""));
								}

								break;

							// 平台为用户---推荐课程列表
							case 115:
								// Cases 115, 116, 209 and 210 share RecommendCourseActivity and
								// differ only in recommendType (2, 1, 3, 7) and course type; a
								// title in the data is passed on as showTitle.
								intent = new Intent(activity, RecommendCourseActivity.class);
								intent.putExtra("recommendType", 2);
								intent.putExtra("courseType", "course");
								if (dataJson != null && dataJson.has("title")) {
									intent.putExtra("showTitle", dataJson.optString("title"));
								}

								break;
							// 平台为用户---热门课程列表
							case 116:
								intent = new Intent(activity, RecommendCourseActivity.class);
								intent.putExtra("recommendType", 1);
								intent.putExtra("courseType", "course");
								if (dataJson != null && dataJson.has("title")) {
									intent.putExtra("showTitle", dataJson.optString("title"));
								}

								break;
							// 网校为用户---网校推荐
							case 209:
								intent = new Intent(activity, RecommendCourseActivity.class);
								intent.putExtra("recommendType", 3);
								intent.putExtra("courseType", "course");
								if (dataJson != null && dataJson.has("title")) {
									intent.putExtra("showTitle", dataJson.optString("title"));
								}

								break;
							// 网校为用户---网校热门推荐
							case 210:
								intent = new Intent(activity, RecommendCourseActivity.class);
								intent.putExtra("recommendType", 7);
								intent.putExtra("courseType", "allpackage");
								if (dataJson != null && dataJson.has("title")) {
									intent.putExtra("showTitle", dataJson.optString("title"));
								}

								break;
							case 119:
								 intent=new Intent(activity,LiveCoursesActivity.class);
								 intent.putExtra("liveTag", 1);
								break;
							// 网校为用户---按分类搜索课程列表
							case 211:
								// Without data the search screen opens in search mode (isSearch)
								// for courses instead of listing one category.
								intent = new Intent(activity, SearchResultActivity.class);
								if (dataJson != null) {
									String nodeId = dataJson.optString("categoryId");
									String title_name = dataJson.optString("categoryName");
									boolean isClass = dataJson.optBoolean("isClass");
									intent.putExtra("categoryId", nodeId);
									intent.putExtra("titleName", title_name);
									if (isClass) {
										intent.putExtra("courseType", "allpackage");
									} else {
										intent.putExtra("courseType", "course");
									}
								} else {
									intent.putExtra("isSearch", true);
									intent.putExtra("courseType", "course");
								}

								break;
							// 我的大会员，未登录先去登录
							case 213:
								// Not logged in leads to LoginActivity; logged in opens the member
								// web page. Both are started here, so intent stays null.
								if (!appContext.isLogin()) {
									activity.startActivity(new Intent(activity, LoginActivity.class));
								} else {
									Intent myVipIntent = new Intent(appContext, WebActivity.class);
									myVipIntent.putExtra("pageType", MY_VIP);
									myVipIntent.putExtra("webUrl", UrlHelper.getMyMembers);
									activity.startActivity(myVipIntent);
								}
								break;
							// 设置页面
							case 207:
								intent = new Intent(activity, MySetActivitty.class);
								break;
							// 设置闹钟提醒
							case 208:
								if (dataJson != null) {
									intent = new Intent(activity, AlarmClockActivity.class);
									Bundle b = new Bundle();
									b.putString("postId", dataJson.optString("postId"));
									b.putString("title", dataJson.optString("title"));
									b.putString("time", dataJson.optString("time"));
									intent.putExtras(b);
								}

								break;
							// 修改密码后退出登录并重新登录
							case 118:
								// When logged in, logout runs first: the stored password and login
								// flag are cleared, the cookie string and web cookies emptied,
								// user info dropped, DownloadService started and
								// CheckOnlineService stopped. This has to come before the
								// credential writes below, or clearing "password" would wipe the
								// new value.
								if (appContext.isLogin()) {
									sp.put("password", "");
									sp.put("isLogin", false);
									
									if (appContext.Cookie !=null) {
										appContext.Cookie = "";
									}
									if (appContext.webCookie != null) {
										appContext.webCookie.clear();
									}
									
									appContext.userInfo = null;
									Intent DownloadIntent = new Intent(activity, DownloadService.class);
									activity.startService(DownloadIntent);
									activity.stopService(new Intent(activity, CheckOnlineService.class));
								}
								// The mobile number and password hash from the data become the
								// saved login before LoginActivity opens; without data only the
								// logout above happens.
								if (dataJson != null) {
									String  mobile = dataJson.optString("mobile");
									String password = dataJson.optString("passwordMd5");
									sp.put("username", mobile);
									sp.put("password", password);
									activity.startActivity(new Intent(activity, LoginActivity.class));
								}
								break;
							// 账户余额
							case 504:
								intent = new Intent(activity, AccountBalanceActivity.class);
								break;
							// 大会员首页推荐课程
							case 402:
								if (dataJson != null) {
									System.out.println(appContext.userInfo);
									intent = new Intent(activity, CourseDetailActivity.class);
									intent.putExtra("course_id", dataJson.optString("courseId"));
									// isNull is true for both missing keys and JSON nulls, so each
									// optional field is forwarded only when it has a value;
									// themeId is passed as a long.
									if (!dataJson.isNull("source")) {
										intent.putExtra("source", dataJson.optString("source"));
									}
									if (!dataJson.isNull("recommendType")) {
										intent.putExtra("recommendType", dataJson.optString("recommendType"));
									}
									if (!dataJson.isNull("goodsSource")) {
										intent.putExtra("goods_source", dataJson.optString("goodsSource"));
									}
									if (!dataJson.isNull("themeId")) {
										intent.putExtra("themeId", dataJson.optLong("themeId"));
									}
									if (!dataJson.isNull("uuid")) {
										intent.putExtra("uuid", dataJson.optString("uuid"));
									}
								}
								break;
							// 购买会员
							case 405:
								if (dataJson!= null) {
									// A guest is sent to login for result 5002, and break leaves
									// the switch with intent still null, so payment waits for a
									// later tap.
									if (!appContext.isLogin()) {
										 Intent intent2 = new Intent(activity,LoginActivity.class);
										 activity.startActivityForResult(intent2,5002);
										 break;
									}
									Members members = new Members();
									members.goodsType = dataJson.optString("goodsType");
									members.goodsId = dataJson.optString("goodsId");
									members.price = dataJson.optDouble("price");
									// Unlike the opt calls, getString throws when goodsname is
									// missing; the outer catch then ends the call with null before
									// PayActivity starts.
									members.goodsname = dataJson.getString("goodsname");
									Intent intentPayActivity = new Intent(activity, PayActivity.class);
									intentPayActivity.putExtra("members", members);
									// PayActivity receives the caller's next_page_type and
									// payGoodsType 2, and is started for result 3001.
									intentPayActivity.putExtra("next_page_type", next_page_type);
									intentPayActivity.putExtra("payGoodsType", 2);
									activity.startActivityForResult(intentPayActivity, 3001);
								}
								break;
							//课程套餐页面
							case 408:
								// From the member page (MY_VIP), the buy page is started for
								// result 5001 and told to continue to VIP_HOME. From anywhere else
								// it is a plain launch that continues to HOME.
								if (pageType == MY_VIP) {
									 Intent intent2 = new Intent(activity,WebActivity.class);
									 intent2.putExtra("pageType", VIP_BUY_PAGE);
									 intent2.putExtra("webUrl", UrlHelper.getVipbuyPage);
									 intent2.putExtra("next_page_type", VIP_HOME);
									 activity.startActivityForResult(intent2,5001);
								}else{
									intent = new Intent(activity,WebActivity.class);
									intent.putExtra("pageType", VIP_BUY_PAGE);
									intent.putExtra("webUrl", UrlHelper.getVipbuyPage);
									intent.putExtra("next_page_type", HOME);
								}
								break;
							//热门推荐
							case 406:
								intent=new Intent(activity,WebActivity.class);
								intent.putExtra("webUrl", UrlHelper.hotCourse);
								break;
							//大会员套餐
							case 407:
								// A non-empty tId is appended as a tid parameter; for example, tId
								// "12" gives UrlHelper.memberCourse + "&tid=12".
								String url1 = UrlHelper.memberCourse;
								if (dataJson!= null) {
									String tid = dataJson.optString("tId");
									if (!StringUtils.isEmpty(tid)) {
										url1 += "&tid="+tid;
									}
								}
								intent=new Intent(activity,WebActivity.class);
								intent.putExtra("webUrl", url1);
								break;
							//平台活动分享
							case 411:
								if (dataJson != null) {
									String shareContent = dataJson.optString("shareContent");
									String shareTitle = dataJson.optString("shareTitle");
									String shareUrl = dataJson.optString("shareUrl");
									String imgURL = dataJson.optString("sharePhoto");
									ShareUtils.openShareBoard(activity, shareContent, shareTitle, shareUrl,imgURL);
								}
								break;
							case 412:
								if (dataJson != null) {
									// The detail, reward and rules pages all append activityId
									// directly to their base URL; for example, activityId "9"
									// gives UrlHelper.activityDetail + "9".
									String activityId = dataJson.optString("activityId");
									String activity_detail_url = UrlHelper.activityDetail+activityId;
									String activity_title = dataJson.optString("title");
									 intent = new Intent(activity,WebActivity.class);
									 intent.putExtra("award_title", activity_title);
									 intent.putExtra("pageType", AWARD_ACTIVITY_DETAIL);
									 intent.putExtra("webUrl", activity_detail_url);
								}
								break;
							case 413:
								if (dataJson != null) {
									String activityId = dataJson.optString("activityId");
									String receivedReward = UrlHelper.receivedReward+activityId;
									 intent = new Intent(activity,WebActivity.class);
									 intent.putExtra("pageType", RECEIVED_REWARD);
									 intent.putExtra("webUrl", receivedReward);
								}
								break;
							case 414:
								if (dataJson != null) {
									String activityId = dataJson.optString("activityId");
									String rulesUrl = UrlHelper.activityRules+activityId;
									 intent = new Intent(activity,WebActivity.class);
									 intent.putExtra("pageType", ACTIVITY_RULES);
									 intent.putExtra("webUrl", rulesUrl);
								}
								break;
							case 415:
								 intent = new Intent(activity,WebActivity.class);
								 String vip_url = UrlHelper.getVipHome;
                                 intent.putExtra("pageType", VIP_HOME);
                                 intent.putExtra("webUrl", vip_url);
								break;
							case 416:
								intent = new Intent(activity, WebActivity.class);
								intent.putExtra("pageType", OTHER);
								intent.putExtra("webUrl", UrlHelper.myShareEarningUrl);
								break;
							case 117:
								// With fromStudyCard true, a background GET of taskTriggerURL is
								// queued on the thread pool and the string
								// "CustomizedCoursesActivity" is returned to the caller. That
								// return skips both the launch and the needFinish step. When the
								// flag is false or absent, CustomizedCoursesActivity opens
								// normally.
								if(json.has("fromStudyCard")){
									if(json.optBoolean("fromStudyCard")){
										ThreadPoolUtil.getInstance().execute(new Runnable() {
											@Override
											public void run() {
												HttpHelper.doCookieGet(activity, UrlHelper.taskTriggerURL);
											}
										});
										return "CustomizedCoursesActivity";
									}else{
										intent = new Intent(activity,CustomizedCoursesActivity.class);
									}
								}
								else{
									intent = new Intent(activity,CustomizedCoursesActivity.class);
								}
								break;
						}
						if (intent != null) {
							activity.startActivity(intent);
						}
					}
					// needFinish applies to every bridge index that gets this far, after any
					// launch, so the new screen replaces the current one.
					if(needFinish){
						activity.finish();
					}
				}
			}
			else{
				// Links that are not bridge calls need the network; offline they only produce a
				// toast and a null result.
				if (!UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(appContext, activity.getResources().getString(R.string.network_not_connected), 0);
				}
				else{
					// On the face-to-face signup page, a link to a course detail or to the payment
					// success page ends this screen with result code 200 for the activity that
					// started it.
					if (pageType == FACETECH_SIGNUP&&(url.contains("wap/course/detail/")||url.contains("/wap/payment/payForVeldelinSuccess?"))) {
						activity.setResult(200);
						activity.finish();
					}else{
						// School home links always open in a new WebActivity tagged
						// NETSCHOOL_HOME. Everything else is matched by path in the four-argument
						// overload, whose result is returned unchanged.
						if (url.contains("wap/schoolHome")) {//跳转网校首页
							Intent intent = new Intent(activity, WebActivity.class);
							intent.putExtra("pageType", NETSCHOOL_HOME);
							intent.putExtra("webUrl", url);
							activity.startActivity(intent);
							closePage(activity,pageType, HitType);
						}else{
							return fragmentJump(pageType,activity, url,HitType);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including malformed JSON or a decoding error, is only logged, and the
			// method returns null, the same value a handled link gives.
			e.printStackTrace();
		}
		return null;
	}
	
	
	public static String getVersionName(AppContext appContext) {
		// Returns the app's version name, or "0" when the package info is null or the lookup
		// throws.
		String versionName = "0";
		try {
			PackageInfo packInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = packInfo == null ? "0" : packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	
	
	
	/**
	 * 
	 * 原生自带拦截跳转
	 * @param pageType
	 * @param activity
	 * @param url
	 * @return
	 */
	public static String fragmentJump(int pageType,final Activity activity,String url,int HitType){
		// Path patterns are tested in order and the first match wins. A match that opens a native
		// screen starts it, calls closePage and returns null. Patterns that cannot be handled
		// natively return the url, or a rewritten one, for the caller to load.
		String pathUrl = null;
		Intent intent = null;
		try {
			Uri uri = Uri.parse(url);
			// A URL without a path gives null here; the startsWith call below then throws into the
			// catch, and the method returns null.
			String path = uri.getPath();
			// 跳转课程详情
			if (path.startsWith("/wap/course/detail/")||path.startsWith("/wap/course/faceClassDetail/")||path.startsWith("/wap/course/netClassDetail/")||path.startsWith("/wap/course/presellClassDetail/")){//跳转已有支付方式课程套餐详情
				intent = new Intent(activity, CourseDetailActivity.class); 
				// The course id is the last path segment; for example, "/wap/course/detail/123"
				// gives "123".
				String cId = path.substring(path.lastIndexOf("/") + 1, path.length());
				intent.putExtra("course_id", cId);
			}else if (path.equals("/wap/liveCourseDetail")) {//直播课程详情
				
				intent = new Intent(activity, CourseDetailActivity.class); 
				
				intent.putExtra("isLive", true);
				// Live course ids come from the liveCourseId query parameter instead of the path.
				String course_id = uri.getQueryParameter("liveCourseId");
				intent.putExtra("course_id", course_id);
			}
			else if (path.contains("/org/")&&path.contains("_z_")) {
				// The id follows the last "_z_"; for example, "/org/abc_z_45" gives "45". An empty
				// or non-numeric id returns the url for loading. This test runs before the
				// "_b_"/"_m_" one, so a path containing both markers lands here.
				String live_course_id = path.substring(path.lastIndexOf("_z_")+3, path.length());
				if (TextUtils.isEmpty(live_course_id)) {
					return  url;
				}else {
					if (UIUtils.isNumeric(live_course_id)) {
						intent = new Intent(activity, CourseDetailActivity.class); 
						intent.putExtra("isLive", true);
						intent.putExtra("course_id", live_course_id);
					}else {
						return  url;
					}
				}
			}
			else if (path.equals("/wap/schoolCourseList")) {
				
				 // Category id and school id are copied from the query string; categoryName is
				 // added only when non-empty.
				 intent = new Intent(activity,SearchResultActivity.class );
				 intent.putExtra("categoryId", uri.getQueryParameter("categoryId"));
				 String categoryName = uri.getQueryParameter("categoryName");
				 if (!TextUtils.isEmpty(categoryName)) {
					 intent.putExtra("categoryName", categoryName);
				 }
				 intent.putExtra("netschoolId", uri.getQueryParameter("orgId"));
				 
				}
			else if (path.contains("/kecheng/detail_")||(path.contains("/org/")&&path.contains("_b_"))||(path.contains("/org/")&&path.contains("_m_"))) {// 跳转联盟课程详情
				String coursePlaneId = "";
				// For /kecheng/detail_ paths the id is the text after the last "_"; for /org/
				// paths it is the text after the last "_b_" or "_m_". For example,
				// "/kecheng/detail_88" gives "88". Empty or non-numeric ids fall back to loading
				// the url.
				if(path.contains("/kecheng/detail_")){
					coursePlaneId = path.substring(path.lastIndexOf("_")+1, path.length());
				}else if ((path.contains("/org/")&&path.contains("_b_"))) {
					coursePlaneId = path.substring(path.lastIndexOf("_b_")+3, path.length());
				}else {
					coursePlaneId = path.substring(path.lastIndexOf("_m_")+3, path.length());
				}
				if (!TextUtils.isEmpty(coursePlaneId)) {
					if (UIUtils.isNumeric(coursePlaneId)) {
						intent = new Intent(activity, CourseDetailActivity.class);
						intent.putExtra("course_id", coursePlaneId);
					}else {
						return url;
					}
				}else {
					return url;
				}
			}else if (path.contains("/org/")&&path.contains("_zx_")) {//联盟资讯详情
				// News ids after "_zx_" are not opened natively. For example, "/org/x_zx_7"
				// becomes UrlHelper.postDetail + "7", which is returned for loading without
				// starting any activity or closing the page.
				String information_id = path.substring(path.lastIndexOf("_zx_")+4, path.length());
				if (!TextUtils.isEmpty(information_id)) {
					if (UIUtils.isNumeric(information_id)) {
						pathUrl = UrlHelper.postDetail+information_id;
					}else {
						return url;
					}
				}else {
					return url;
				}
				return pathUrl;
			}
			else if (path.contains("/wap/member")||path.contains("/wap/topic")) {
				// Member and topic paths are always loaded unchanged.
				return url;
			}
			else { //默认本原生webview去加载网页
				
				// A missing or empty newOpen parameter counts as "false". Only the exact value
				// "true" opens a new WebActivity, and that activity keeps the caller's pageType.
				String newOpen = TextUtils.isEmpty(uri.getQueryParameter("newOpen"))?"false":uri.getQueryParameter("newOpen");
				if (newOpen.equals("true")) {// 跳转到新的页面打开网页
					intent = new Intent(activity,WebActivity.class);
					intent.putExtra("pageType", pageType);
					intent.putExtra("webUrl", url);
				}
				else{
					// From the three home page types, any other link opens in a new WebActivity
					// tagged NETSCHOOL, which keeps the home page alive. On other pages the url is
					// returned to load in place.
					if (pageType == NETSCHOOL_HOME || pageType == HOME || pageType == VIP_HOME ||newOpen.equals("true")) {//跳转网校自定义首页
						 intent = new Intent(activity,WebActivity.class);
						 intent.putExtra("pageType", NETSCHOOL);
						 intent.putExtra("webUrl", url);  
					 }
					 else{
						 return url;
					 }
				}
				
				
			}
			// intent is always set here, because every branch above that leaves it null returns
			// first.
			activity.startActivity(intent);
			closePage(activity,pageType, HitType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	
	/**
	 * Finishes the host only for HitType 0 on pages other than NETSCHOOL_HOME, HOME and VIP_HOME;
	 * a non-zero HitType or a home page keeps it open. The isFinishing check skips a host that is
	 * already closing.
	 */
	private static void closePage(Activity activity,int page_type,int HitType){
		if (HitType == 0 && page_type != NETSCHOOL_HOME && page_type !=HOME && page_type !=VIP_HOME) { 
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

}
