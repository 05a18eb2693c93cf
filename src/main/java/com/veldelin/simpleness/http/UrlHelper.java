/*
 * Builds every server address the app requests, as constant strings fixed when the class
 * initializes and as static methods that append query parameters at call time. getEnvironment
 * reads a text file from external storage into the shared ENVIRONMENT field and returns a
 * host-name prefix, which is spliced into each base header. The get*HttpHeader methods swap a base
 * for a fixed LAN address whenever ENVIRONMENT equals "IP". Static initializers run in textual
 * order, so ENVIRONMENT is set before the header fields call getEnvironment. The endpoint
 * constants below are then computed from those headers once, during class initialization.
 */
package com.veldelin.simpleness.http;

import android.os.Environment;

import com.veldelin.simpleness.utils.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

/**
 * All members are static and there is no instance state; ENVIRONMENT is the field the header
 * getters read on every call.
 */
@SuppressWarnings("deprecation")
public class UrlHelper {

	private static final String WWW = "";
	private static final String ALPHA = "alpha.";
	private static final String BETA = "beta.";
	private static final String OMEGA = "omega.";
	private static final String GAMMA = "gamma.";
	/**
	 * IP is never returned as a prefix. It is only compared against ENVIRONMENT in each
	 * get*HttpHeader method to pick the LAN addresses.
	 */
	private static final String IP = "IP";
	public static final String REF = "http://www.coursehub.example/login.do";
	public static final String REGISTERREF = "http://www.partnerschool.example";
	public static final String formulaConversionPicture = "http://latex.coursehub.example/latex/math?";
	public static final String updateFolderUrl = "http://stat.coursehub.example/client/android/customApps/zcjy01/";
	public static final String updateUrl = "http://stat.coursehub.example/client/android/customApps/zcjy01/update.xml";
	/**
	 * Starts empty and is overwritten by getEnvironment with the raw file contents, so after
	 * loading it can hold any string, not only one of the prefixes.
	 */
	public static String ENVIRONMENT = WWW;// 测试环境URL

	/**
	 * 读取外部存储中的环境配置文件，返回对应的域名前缀；
	 * ENVIRONMENT 保留文件内容（例如 "IP"）
	 */
	public static String getEnvironment() {
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/veldelin/environment");
			// When the file is absent, ENVIRONMENT keeps its current value, so a value read on an
			// earlier call still decides the prefix.
			if (file.exists()) {
				FileInputStream is = new FileInputStream(file);
				try {
					byte[] b = new byte[is.available()];
					is.read(b);
					ENVIRONMENT = new String(b);
					if (ENVIRONMENT.equals("www.")) {
						return WWW;
					}
				} finally {
					// Closes the stream even if read throws; the exception then reaches the outer
					// catch.
					is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ENVIRONMENT = WWW;
		}

		String environment;
		switch (ENVIRONMENT) {
		case ALPHA:
			environment = ALPHA;
			break;
		case BETA:
			environment = BETA;
			break;
		case OMEGA:
			environment = OMEGA;
			break;
		case GAMMA:
			environment = GAMMA;
			break;
		default:
			environment = WWW;
			break;
		}
		return environment;
	}
	/**
	 * Each header field calls getEnvironment again, so the file is reopened once per field during
	 * initialization. AI_HTTP_HEADER has no IP counterpart and no getter, so it keeps the domain
	 * form in IP mode.
	 */
	private static final String AI_HTTP_HEADER = "http://ai." + getEnvironment() + "coursehub.example/";

	/**
	 * The _IP bases are fixed LAN addresses with per-service context paths, returned by the
	 * getters only when ENVIRONMENT equals "IP". In that mode getEnvironment gave the empty
	 * prefix, so the domain bases still point at the production hosts.
	 */
	public static final String HTTP_HEADER_IP = "http://192.168.3.85:8080/";
	public static final String HTTP_HEADER = "http://www."
			+ UrlHelper.getEnvironment() + "coursehub.example/";
	public static final String MOBILE_HTTP_HEADER = "http://mobile."
			+ UrlHelper.getEnvironment() + "coursehub.example/";
	public static final String MOBILE_HTTP_HEADER_IP = "http://192.168.3.85:8080/as-mobile/";
	public static final String PASSPORT_HTTP_HEADER = "https://passport."
			+ UrlHelper.getEnvironment() + "coursehub.example/";
	public static final String PASSPORT_HTTP_HEADER_IP = "http://192.168.3.85:8080/as-passport/";
	private static final String WAP_HTTP_HEADER_IP = "http://192.168.3.85:8080/as-wap/";
	private static final String WAP_HTTP_HEADER = "http://wap."
			+ UrlHelper.getEnvironment() + "coursehub.example/";
	public static final String EXAM_HTTP_HEADER = "http://www."
			+ UrlHelper.getEnvironment() + "coursehub.example/exam/";
	public static final String EXAM_HTTP_HEADER_IP = "http://192.168.3.85:8080/as-examsystem/";// 测试环境IP
	/**
	 * Has no IP variant and no getter; every live endpoint below concatenates it directly.
	 */
	private static final String LIVE_HTTP_HEADER = "http://live."
			+ UrlHelper.getEnvironment() + "coursehub.example/";

	/**
	 * Reads ENVIRONMENT on each call. Changing ENVIRONMENT after class load therefore affects URLs
	 * built by the methods below, but not the constant fields, whose values were fixed at
	 * initialization.
	 */
	public static String getHttpHeader() {
		String url = HTTP_HEADER;
		if (ENVIRONMENT.equals(IP)) {
			url = HTTP_HEADER_IP;
		}
		return url;
	}

	public static String getMobileHttpHeader() {
		String url = MOBILE_HTTP_HEADER;
		if (ENVIRONMENT.equals(IP)) {
			url = MOBILE_HTTP_HEADER_IP;
		}
		return url;
	}

	public static String getPassportHttpHeader() {
		String url = PASSPORT_HTTP_HEADER;
		if (ENVIRONMENT.equals(IP)) {
			url = PASSPORT_HTTP_HEADER_IP;
		}
		return url;
	}

	public static String getExamHttpHeader() {
		String url = EXAM_HTTP_HEADER;
		if (ENVIRONMENT.equals(IP)) {
			url = EXAM_HTTP_HEADER_IP;
		}
		return url;
	}
	
	/**
	 * Among the fields and methods here, only uploadThemeBgUrl uses this WAP getter.
	 */
	public static String getWapHttpHeader() {
		String url = WAP_HTTP_HEADER;
		if (ENVIRONMENT.equals(IP)) {
			url = WAP_HTTP_HEADER_IP;
		}
		return url;
	}
	/**
	 * orgId is appended without encoding, here and in the similar builders, so it must already be
	 * URL-encoded. A null becomes the text "null".
	 */
	public static String getHomeUrl(String orgId) {
		return UrlHelper.getMobileHttpHeader()
				+ "orgWebSchool.do?action=getOrgHomePageInfo&orgId=" + orgId;
	}

	public static String getHomeWAPUrl(String orgId) {
		return UrlHelper.getHttpHeader() + "wap/wangxiao/index?orgId=" + orgId;
	}

	public static String getPersonalListWAPUrl() {
		return UrlHelper.getHttpHeader() + "wap/wangxiao/topersonal";
	}

	public static String getSearchCategoryUrl(String orgId) {
		return UrlHelper.getMobileHttpHeader()
				+ "orgWebSchool.do?action=guessLikeOfCourse&orgId=" + orgId;
	}

	public static String getFindclassUrl(String orgId) {
		return UrlHelper.getMobileHttpHeader()
				+ "orgWebSchool.do?action=getPackageOfLike&orgId=" + orgId;
	}

	public static String getSearchHotKeyUrl(String orgId) {
		return UrlHelper.getHttpHeader()
				+ "org/app/course/getKeyWords?orgId=" + orgId + "&app=app";
	}

	public static String getSearchHotKeyForVip() {
		return UrlHelper.getHttpHeader()
				+ "ajax/hotword/list?start=0&limit=10&isApp=true";
	}

	final static boolean supportLive = true;

	/**
	 * Built from getHttpHeader during initialization. It ends with "?" so callers can append
	 * parameters directly.
	 */
	public static final String netSchoolListUrl = UrlHelper.getHttpHeader()
			+ "mobile/listMyOrganization?";

	public static int netSchoolId = 21788;

	/**
	 * Only search is URL-encoded as UTF-8; if encoding throws, the original text is used. The pt
	 * parameter carries the current time, so each call yields a different URL.
	 */
	public static String getSearchResultUrl(String search, String categoryId,
			String serviceType, String sort, String dir, String orgId,
			int start, int limit) {

		try {
			search = URLEncoder.encode(search, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String getSearchResultUrl = UrlHelper.getHttpHeader()
				+ "org/app/course/list?search=" + search + "&categoryId="
				+ categoryId + "&serviceType=" + serviceType + "&sort=" + sort
				+ "&orgId=" + orgId + "&start=" + start + "&limit=" + limit
				+ "&pt=" + System.currentTimeMillis();
		// sort decides the tail. For "time", dir is ignored and forced to desc. For "free",
		// chargeType=3 is added and the given dir still follows, e.g. sort "free" with dir "asc"
		// ends in "&chargeType=3&dir=asc".
		if ("free".equals(sort)) {
			getSearchResultUrl = getSearchResultUrl + "&chargeType=3";
		}
		if ("time".equals(sort)) {
			getSearchResultUrl = getSearchResultUrl + "&dir=desc";
		} else {
			getSearchResultUrl = getSearchResultUrl + "&dir=" + dir;
		}
		AppLog.d("搜索结果url" + "getSearchResultUrl", "" + getSearchResultUrl);
		return getSearchResultUrl;
	}

	/**
	 * Built the same way as getSearchResultUrl, plus a from parameter placed before chargeType and
	 * dir; change the two together to keep their queries aligned.
	 */
	public static String getSearchResultUrlForStatistic(String search,
			String categoryId, String serviceType, String sort, String dir,
			String orgId, int start, int limit, String fromWhichAct) {

		try {
			search = URLEncoder.encode(search, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String getSearchResultUrl = UrlHelper.getHttpHeader()
				+ "org/app/course/list?search=" + search + "&categoryId="
				+ categoryId + "&serviceType=" + serviceType + "&sort=" + sort
				+ "&orgId=" + orgId + "&start=" + start + "&limit=" + limit
				+ "&pt=" + System.currentTimeMillis() + "&from="
				+ fromWhichAct;
		if ("free".equals(sort)) {
			getSearchResultUrl = getSearchResultUrl + "&chargeType=3";
		}
		if ("time".equals(sort)) {
			getSearchResultUrl = getSearchResultUrl + "&dir=desc";
		} else {
			getSearchResultUrl = getSearchResultUrl + "&dir=" + dir;
		}
		AppLog.d("搜索结果url" + "getSearchResultUrl", "" + getSearchResultUrl);
		return getSearchResultUrl;
	}

	public static String getNewSInforListUrl(String orgId, int start, int limit) {
		return UrlHelper.getMobileHttpHeader()
				+ "orgWebSchool.do?action=searchForApp&orgId=" + orgId
				+ "&start=" + start + "&limit=" + limit;
	}

	public static String getNewSInforDetailUrl(String postId) {
		return UrlHelper.getMobileHttpHeader()
				+ "orgWebSchool.do?action=getDetailForApp&postId=" + postId;
	}

	/**
	 * Uses the www header, while the two methods above use the mobile header. The post id goes
	 * into the contentId parameter.
	 */
	public static String getNewSInforDownloadUrl(String orgId, String postId) {
		return getHttpHeader()
				+ "organizationRedirect.do?action=downloadHelpCenterAttachment&organizationId="
				+ orgId + "&contentId=" + postId;
	}

	public static String getFirstFCategoryUrl(String orgId) {
		return getHttpHeader()
				+ "org/app/course/getTopCategoryList?orgInnerCateType=service&showDefault=false&organizationId="
				+ orgId;
	}

	public static String getOtherFCategoryUrl(String categoryId) {
		return getHttpHeader()
				+ "org/app/course/getChildCategory?app=app&categoryId="
				+ categoryId;
	}

	public static String getSearchTabUrl(String orgId) {
		return UrlHelper.getMobileHttpHeader()
				+ "orgWebSchool.do?action=getClassAndCourseControlInfo&orgId="
				+ orgId;
	}

	/**
	 * Types 1, 6, 7, 8 and 9 delete by id alone; types 4 and 5 also send the type as itemType. Any
	 * other type returns the empty string, which callers must check. Uses HTTP_HEADER directly, so
	 * IP mode does not change it. Example: courseId "12" with type 5 gives
	 * "...cancelMyFavorite&itemId=12&itemType=5".
	 */
	public static String deleteCollectUrl(String courseId, int courseLX) {
		String url = "";
		switch (courseLX) {
		case 1:
		case 6:
		case 7:
		case 8:
		case 9:
			url = HTTP_HEADER
					+ "changeFavorite.do?action=deleteCourseFromFavourite&id="
					+ courseId;
			break;
		case 4:
		case 5:
			url = HTTP_HEADER
					+ "changeFavorite.do?action=cancelMyFavorite&itemId="
					+ courseId + "&itemType=" + courseLX;
			break;
		default:
			break;
		}

		return url;
	}

	/**
	 * Accepts fewer types than deleteCollectUrl: 8 and 9 fall to default here and yield the empty
	 * string. For types 1, 6 and 7 the URL ends with "&itemType=" and no value.
	 */
	public static String addCollectUrl(String courseId, int courseLX) {
		String url = "";
		switch (courseLX) {
		case 1:
		case 6:
		case 7:
			url = HTTP_HEADER
					+ "changeFavorite.do?action=addCourseToFavourite&id="
					+ courseId + "&itemType=";
			break;
		case 4:
		case 5:
			url = HTTP_HEADER + "changeFavorite.do?action=saveMyFavorite&itemId="
					+ courseId + "&itemType=" + courseLX;
			break;

		default:
			break;
		}

		return url;
	}

	// ---------- 接口地址 ----------//
	public static String getUserInfoUrl = getMobileHttpHeader()
			+ "studyCenter.do?action=getStudyCenterTotalCount";// 获取用户信息

	// 首页
	public static String getKeyWordsForNengLi = getHttpHeader()
			+ "org/app/course/getKeyWordsForNengLi";// 首页搜索热词
	/**
	 * These endpoint strings are evaluated once during initialization from the header getters, so
	 * the IP choice in effect then is frozen into them. Fields declared without final can still be
	 * reassigned elsewhere.
	 */
	public static final String registerUrl = getHttpHeader()
			+ "register.do?";// 注册
	public static final String customerCourseUrl = getHttpHeader()
			+ "ajax/account/course/customCourseList";// 我的课程
	public static final String customerCourseScreenUrl = getMobileHttpHeader()
			+ "studyCenter.do?action=getAllCustomCourseCategoryInfo";// 我的课程筛选
	public static final String feedBack = getHttpHeader()
			+ "seekFeedback.do?action=postFeedback&pageUrl=android";// 我的课程意见反馈
	public static final String studyRecordUrl = getMobileHttpHeader()
			+ "studyHistory.do?action=getStudyHistory";// //我的倾听记录
	/**
	 * This field and the next read HTTP_HEADER and MOBILE_HTTP_HEADER directly, so unlike their
	 * neighbours they skip the IP switch.
	 */
	public static final String myCollectUrl = HTTP_HEADER + "myFavorite.do?action=listFavoritesOfOrganization";// //我的收藏
	public static final String clearCollectUrl = MOBILE_HTTP_HEADER + "changeFavorite.do?action=deleteAllCourseFromFavourite";// //清空收藏
	/**
	 * Ends with "?" so callers append parameters without a leading "&"; payUrl, thirdPayUrl and
	 * getBalanceUrl follow the same pattern.
	 */
	public static final String myClassListUrl =getHttpHeader()+"ajax/account/course/optionalClassList?";//我的班级
	public static final String purchaseCourseUrl =getHttpHeader()+"ajax/account/course/optionalCourseList?";//购买线上课程
	public static final String exerciseUrl =getExamHttpHeader() + "appExamPaper.do?action=getExamRecordList";//我的考试(练习题和综合题)
	public static final String exerciseTestUrl =getExamHttpHeader() + "examPaper.do?action=findPaperForApp";//购买后进行测试
	public static final String getExamPaperUrl = getExamHttpHeader() + "appExamPaper.do?action=getExamPaper";//获取习题
	public static final String payUrl = getHttpHeader() + "mobilepay/pay?";
	public static final String thirdPayUrl = getHttpHeader() + "mobilepay/payInfo?";
	public static final String videoUrl = getHttpHeader()
			+ "course.do?action=videoUrlForAsApp";
	public static final String videoUrlForOfflineDownload = getHttpHeader()
			+ "course.do?action=getVideoUrlForOfflineDownload";
	public static final String statistic = getHttpHeader()
			+ "course.do?action=statistic";
	public static final String replyUrl = getHttpHeader()
			+ "onlineQA.do?action=reply";
	public static final String saveQuestionUrl = getHttpHeader()
			+ "onlineQA.do?action=saveOnlineQA";
	public static final String deleteQuestionUrl = getHttpHeader()
			+ "onlineQA.do?action=deleteOnlineQA";
	public static final String deleteReplyUrl = getHttpHeader()
			+ "onlineQA.do?action=deleteReply";
	public static final String getQuestionAndCourseCommentListUrl = getHttpHeader()
			+ "onlineQA.do?action=getQuestionAndCourseCommentList";
	public static final String getWEBCourseDetailUrl = getHttpHeader()
			+ "kecheng/detail_";
	public static final String getCourseDetailUrl = getMobileHttpHeader()
			+ "course.do?action=getCourseDetail&refresh=true&showSection=true&freeEnroll=true";
	public static final String showCustomCourseListUrl = getHttpHeader()
			+ "studyCenter.do?action=showCustomCourseList";
	public static final String checkIfExistShareContentUrl = getHttpHeader()
			+ "course.do?action=checkIfExistShareContent";
	public static final String getBalanceUrl = getHttpHeader()
			+ "mobilepay/balance?";
	/**
	 * Ends with "invoiceId=", so the caller appends the invoice id value directly.
	 */
	public static final String getCheckOrderUrl = getHttpHeader()
			+ "mobilepay/checkOrder?invoiceId=";
	public static final String getTestDuringCourseUrl = getHttpHeader()
			+ "course.do?action=getTestDuringCourse";
	public static final String findQuestionsWithOutAuthUrl = getExamHttpHeader()
			+ "examPaper.do?action=findQuestionsWithOutAuth";
	public static final String uploadHeadUrl = getHttpHeader()
			+ "account.do?action=uploadPhoto";
	/**
	 * The timestamp is taken once during class initialization and reused for every login request,
	 * not refreshed per request.
	 */
	public static final String loginUrl = getPassportHttpHeader()+"login/"+ System.currentTimeMillis();

	/**
	 * The ref parameter names the beta host literally, whatever ENVIRONMENT holds. The jsonp
	 * suffix is also a time fixed at initialization.
	 */
	public static final String bindingInformationUrl = getHttpHeader()
			+ "register.do?ref=www.beta.coursehub.example&jsonp=veldelin_" + System.currentTimeMillis();

	public static final String checkLoginURL=getPassportHttpHeader()+"check.do?action=checkIfOut";
	public static final String batchDeductCourseAuthorityURL=getMobileHttpHeader()+"course.do?action=batchDeductCourseAuthority"; // 添加学习时间接口
	public static final String taskTriggerURL = getHttpHeader()+"taskTrigger.do"; //添加任务机接口
	public static final String studyProgressForClientURL = getHttpHeader()+"studyProgressForClient.do"; //获取学习时间接口
	public static final String getverifyCodeUrl = getHttpHeader()
			+ "account.do?action=getRegisterMobileVerificationCode";// 获取验证码
	public static final String checkMobileVerificationCode = getHttpHeader()
			+ "account.do?action=checkRegisterMobileVerificationCode";
	public static final String getSubmitQuestionURL = getExamHttpHeader()
			+ "appExamPaper.do?action=analyseQuestion"; // 获取题的正确答案和解析
	public static final String getSubmitExampaperURL = getExamHttpHeader()
			+ "appExamPaper.do?action=submitPaper"; // 提交试卷
	public static final String getAppExamPaperURL = getExamHttpHeader()
			+ "appExamPaper.do?action=updateInfoForAppTest"; // 获取已完成试卷的答题数目和已完成的答题卡号
	public static final String getResultAnalysisURL = getExamHttpHeader()
			+ "appExamPaper.do?action=getResultAnalysis"; // 获取试卷分析
	public static final String getPaperAnalysis = getExamHttpHeader()
			+ "appExamPaper.do?action=getPaperAnalysis";
	public static final String uploadAnswerPictureURL = getExamHttpHeader()
			+ "communityapi.do?action=uploadAnswerPicture"; // 上传主观题答案的一张图片

	// recordId = 习题或者考试id
	public static final String examDetailsUrl = getExamHttpHeader()
			+ "appExamPaper.do?action=getExamPaperDetail&recordId=";

	public static final String saveRegisterInfoUrl = getMobileHttpHeader()
			+ "orgWebSchool.do?action=saveRegisterInfo";
	public static final String getDegreeUrl = getMobileHttpHeader()
			+ "orgWebSchool.do?action=getDegree";
	public static final String getAgeUrl = getMobileHttpHeader()
			+ "orgWebSchool.do?action=getAge";

	public static final String getProvinceUrl = getHttpHeader()
			+ "wap/getProvince";
	/**
	 * Ends with "organizationId=", so the caller appends the organization id.
	 */
	public static final String QRcodeNetSchool = getMobileHttpHeader()
			+ "orgWebSchool.do?action=getOrganizationByTwodimensional&organizationId=";

	// 找回密码
	public static final String recoverPassword = getHttpHeader()
			+ "wap/wangxiao/altPass";

	public static final String uploadRegisterPic = getHttpHeader()
			+ "wap/wangxiao/uploadRegisterPic";

	/**
	 * Live endpoints are built from LIVE_HTTP_HEADER, so they do not switch to a LAN address in IP
	 * mode.
	 */
	public static final String getLiveCourseForApp = LIVE_HTTP_HEADER
			+ "ajax/live/app/list";

	public static final String getMyCourseListForApp = LIVE_HTTP_HEADER
			+ "ajax/live/app/myList?source=wangxiao";

	/**
	 * Ends with "classTimeId="; the caller appends the id after the fixed version=1 parameter.
	 */
	public static final String startLive = LIVE_HTTP_HEADER
			+ "ajax/live/startLive?version=1&classTimeId=";

	public static String liveCourseDetailShareUrl = getHttpHeader()
			+ "wap/liveCourseDetail?liveCourseId=";

	public static String signUpForLiveCourse = getHttpHeader()
			+ "liveCourse.do?action=signUpForLiveCourse";

	public static final String getCourseEvaluateListUrl = getHttpHeader()
			+ "ajax/evaluation/getCourseEvaluationList";

	public static String checkOrgInviteCode = getHttpHeader()
			+ "organization.do?action=checkOrgInviteCode";

	public static String examPaperList = getHttpHeader()
			+ "ajax/wap/exampaper/list";
	public static String exampaperCategory = getHttpHeader()
			+ "ajax/wap/exampaper/subjectList";
	// 购买习题
	public static final String purchasePaperUrl = getHttpHeader()
			+ "ajax/wap/exampaper/buyExamPaperList";

	public static final String getPaperDetailUrl = getHttpHeader()
			+ "ajax/wap/exampaper/detail";

	public static final String getPaperQuestionListUrl = getHttpHeader()
			+ "onlineQA.do?action=getQuestionList";

	public static final String checkKeepURL = getPassportHttpHeader()+"keep.do?action=keepChatForApp"; // 用户保活接口

	public static final String createExamRecord = getHttpHeader()
			+ "ajax/wap/exampaper/createExamRecord";

	public static String shareActivityStatistics = getHttpHeader()
			+ "ajax/share/course/statistics";

	/**
	 * The only field built from AI_HTTP_HEADER.
	 */
	public static final String getRecommendUrl = AI_HTTP_HEADER + "ajax/recommend/list";

	public static final String getJPushTag = getHttpHeader() + "ajax/appPush/listUserTag";

	public static final String getIncreaseClickCnt = getHttpHeader() + "ajax/appPush/increaseClickCnt";

	/**
	 * Non-final, and built from MOBILE_HTTP_HEADER directly rather than through the getter.
	 */
	public static String openCourseUrl = MOBILE_HTTP_HEADER + "studyCenter.do?action=showCustomCourse&itemType=orgOpen";
	// 领取奖励接口
	public static final String getMyMembers = getHttpHeader() + "wap/myMembers";
	public static final String getVipbuyPage = getHttpHeader() + "member/buyPage";
	public static final String getAwardList = getHttpHeader() + "wap/award";
	public static final String activityDetail = getHttpHeader() + "wap/activity/detail?activityId=";
	public static final String receivedReward = getHttpHeader() + "wap/reward?activityId=";
	public static final String activityRules = getHttpHeader() + "wap/activity/rule?activityId=";
	// app通知列表
	public static final String getPushList = MOBILE_HTTP_HEADER + "appPush.do?action=listPush";
	/**
	 * The push endpoints use MOBILE_HTTP_HEADER directly, without the IP switch.
	 */
	public static final String checkNewPush = MOBILE_HTTP_HEADER + "appPush.do?action=checkNewPush";
	public static final String getVipHome = getHttpHeader() + "wap/member";
	public static final String memberCourse = getHttpHeader() + "wap/searchlist?search=true&serviceType=mb";
	public static final String hotCourse = getHttpHeader() + "wap/searchlist?search=true&serviceType=mb&sort=hot";
	public static final String postDetail = getHttpHeader() + "wap/postDetail?postId=";

	//打赏老师
	public static final String giftList = LIVE_HTTP_HEADER + "ajax/liveReward/giftList";
	public static final String sendGiftsUrl = LIVE_HTTP_HEADER + "ajax/liveReward/presentGift";
	public static final String getTeacherRewardAuthentication = LIVE_HTTP_HEADER + "ajax/liveReward/getTeacherRewardAuthentication";

	public static final String getClickCourseList = getHttpHeader() + "ajax/myCourse/getClickCourseList";

	public static final String getLiveCourseList = LIVE_HTTP_HEADER + "ajax/live/getLiveCourseList";

	public static final String getExamAndQuestionBankRecordList = getExamHttpHeader() + "studentCenter.do?action=getExamAndQuestionBankRecordList";

	public static final String getFaceTeachList = getHttpHeader() + "ajax/myCourse/getFaceTeachList";

	/**
	 * The message endpoints here concatenate HTTP_HEADER directly. getDeleteSystemMessageUrl ends
	 * with "deleteIds=" for the caller to append the ids.
	 */
	public static String getCommunicationList = HTTP_HEADER
			+ "ajax/sns/notificationTips/getNTipsStatisticInfo";

	public static String getDeleteSystemMessageUrl = HTTP_HEADER
			+ "ajax/sns/notificationTips/batchDeleteNotificationTips?deleteIds=";

	public static String getLetterDetailUrl = HTTP_HEADER
			+ "ajax/account/mr/view?messageid=";

	public static String shareEarningUrl = getHttpHeader() + "wap/shareIncomeDeclare";

	public static String myShareEarningUrl = getHttpHeader() + "wap/myShareIncomeDetail";

	public static String evaluationList = getHttpHeader() + "wap/toEvalutionAll?courseId=";

	/**
	 * 课程评价项
	 */
	public static final String getEvaluationItemListUrl = getHttpHeader() + "ajax/evaluation/itemList";

	/**
	 *  提交课程评价项
	 */
	public static final String getSubmitEvaluateUrl = getHttpHeader() + "ajax/evaluation/saveEvaluation";

	/**
	 * 上传主题背景
	 */
	public static final String uploadThemeBgUrl = getWapHttpHeader() + "ajax/account/uploadThemeBg";

	public static final String accountshareUrl =getHttpHeader()+"accountshare/ajax/uploadPhoto";

	/**
	 * sendOrReply becomes the last path segment, so it must be a bare endpoint name with no query
	 * characters.
	 */
	public static String getSendNewLetterUrl(String sendOrReply) {
		return HTTP_HEADER + "ajax/account/mr/" + sendOrReply;
	}

	/**
	 * The long id is written as decimal text into messageid, followed by the from value unencoded.
	 */
	public static String getDeleteLetterUrl(long messageIds, String fromWhichPage) {
		return HTTP_HEADER + "ajax/account/mr/delete?messageid=" + messageIds + "&from=" + fromWhichPage;
	}

	/**
	 * The card number and password go into the query string unencoded. The trailing _ parameter
	 * carries the current time, so each call differs.
	 */
	public static final String loginTestCardUrl(String testCardID, String testCardPwd) {
		return getHttpHeader() + "useCard.do?action=checkAuditionCardForBinding&cardNo=" + testCardID + "&cardPwd="
				+ testCardPwd + "&_=" + System.currentTimeMillis();

	}

	/**
	 * System.currentTimeMillis is read twice, so jsonp and _ can differ by a millisecond. username
	 * is not encoded.
	 */
	public static final String checkUsernameUrl(String userName) {
		return getHttpHeader() + "newAccountChecker.do?action=checkIfUserNameDuplicated&jsonp=veldelin_"
				+ System.currentTimeMillis() + "&username=" + userName + "&_=" + System.currentTimeMillis();
	}

	public static final String getBeginTestUrl(int coursecontentId, String type) {
		return getHttpHeader() + "myExamAndTest.do?action=beginTest&coursecontentId=" + coursecontentId + "&type=" + type;
	}

	/**
	 * examDetailsUrl expects a record id appended; this method instead addresses a paper by type,
	 * id and account.
	 */
	public static final String preExamDetailsUrl(int paperType, String paperId, int accountId) {
		return getExamHttpHeader() + "appExamPaper.do?action=getExamPaperDetail&paperType=" + paperType + "&paperId="
				+ paperId + "&accountId=" + accountId;
	}

	public static final String getStudyCourseContentOfTextOrLink(int coursecontentId, String type) {
		return getHttpHeader() + "ajax/course/study/studyCourseContentOfTextOrLink?id=" + coursecontentId + "&type=" + type;
	}

	/**
	 * Uses HTTP_HEADER rather than the getter, so it ignores IP mode. jsonp gets a fresh time on
	 * each call.
	 */
	public static String enrollForFreeCourse(String courseId) {
		return HTTP_HEADER + "ajax/course/study/enrollForFreeCourse?id=" + courseId + "&jsonp=veldelin_" + System.currentTimeMillis();
	}

	public static final String getPerfectInfo(String userid, String organizationId){
		return getMobileHttpHeader()
				+ "orgWebSchool.do?action=toRegisterInfo&userId=" + userid + "&organizationId=" + organizationId;
	}

	public static final String getCityUrl(String parentId){
		return getHttpHeader()+"wap/getCity?parentId=" + parentId;
	}

	public static String getWebShareUrl(String orgId) {
		return HTTP_HEADER + "wap/org/" + orgId + "/info";
	}

	/**
	 * Only search is encoded, falling back to the raw text if encoding throws. The boolean is
	 * written as "true" or "false".
	 */
	public static final String getCategory(String search, String organizationId, String categoryId, boolean isCourse){
		try{
			search = URLEncoder.encode(search, "utf-8");
		}catch (Exception e){
			e.printStackTrace();
		}
		return getHttpHeader()+ "org/app/course/getCategory?search=" + search
				+ "&organizationId=" + organizationId
				+ "&categoryId=" + categoryId
				+ "&isCourse=" + isCourse;
	}

	public static String getInformation(String organizationId) {
		return getHttpHeader() + "wap/wangxiao/information?orgId=" + organizationId;
	}
	public static String getInfoDetailUrl(String postId) {
		return getHttpHeader() + "wap/wangxiao/infoDetail?postId=" + postId;
	}
    public static String getInfolist(String orgId,String titleId) {
	    return getHttpHeader() + "wap/wangxiao/infolist?orgId=" + orgId + "&titleId=" + titleId;
    }
    public static String alarmclocklist(String orgId) {
	    return getHttpHeader() + "wap/wangxiao/alarmclocklist?orgId="+orgId;
    }
	public static String myLiveCourse(String orgId) {

		return getHttpHeader()+"wap/myLiveCourse?orgId="+orgId;
	}
	/**
	 * This method and getDocServer rebuild their string from LIVE_HTTP_HEADER on each call; the
	 * result is the same every time.
	 */
	public static final String getLiveServer(){
		return LIVE_HTTP_HEADER + "ajax/live/getLiveServer";
	}
	public static final String getDocServer(){
		return LIVE_HTTP_HEADER + "ajax/live/getDocServer";
	}

	public static String getCourse(String orgId) {
		return getHttpHeader()+"wap/wangxiao/courseindex?orgId="+orgId;
	}
    public static String getHelpCenterTitleTop(String orgId) {
    	return getHttpHeader()+"orgpost/getHelpCenterTitleTop?orgId="+orgId;
    }
    public static String getHelpCenterTitleList(String orgId,String titleId) {
    	return getHttpHeader()+"orgpost/getHelpCenterTitleList?orgId="+orgId+"&titleId="+titleId;
    }

    public static final String mySelfWap(String version,String organizationId){
    	return getHttpHeader()+"wap/wangxiao/topersonal?organizationId="+organizationId+"&version="+version;
    }
    public static final String customTask(String courseContentId){
    	return getHttpHeader()+"wap/wangxiao/customTask?courseContentId="+courseContentId;
    }

	// 题库列表
	public static String getQuestionBankListUrl(int start, int limit, int accountid) {
		return getExamHttpHeader() + "appQuestionBank.do?action=getQuestionBankList&start=" + start + "&limit=" + limit
				+ "&accountId=" + accountid;
	}

	public static String getQuestionBankDetails(int accountid, int distributeId) {
		return getExamHttpHeader() + "appQuestionBank.do?action=getQuestionBank&accountId=" + accountid
				+ "&distributeId=" + distributeId;
	}

	/**
	 * topicJson is appended raw, so its JSON characters reach the query unencoded unless the
	 * caller encodes them first.
	 */
	public static String getBankQuestions(int accountid, int distributeId, String topicJson) {
		return getExamHttpHeader() + "appQuestionBank.do?action=getBankQuestions&accountId=" + accountid
				+ "&distributeId=" + distributeId + "&topicJson=" + topicJson;
	}

	public static String buyWriteInfoUrl(String classId) {
		return getHttpHeader() + "wap/faceClassApply?classId=" + classId;
	}

	public static final String getAnalyseQuestionURL(int accountid, int distributeId) {
		return getExamHttpHeader() + "appQuestionBank.do?action=beginPractice&distributeId=" + distributeId
				+ "&accountId=" + accountid;
	}

	public static final String liveCourseList(String username, int start, int limit, String orgId) {
		return getHttpHeader() + "wap/myCourseList?username=" + username + "&start=" + start + "&limit=" + limit
				+ "&organizationId=" + orgId;
	}

	public static final String liveCourseInfo(String liveCourseId, String username) {
		return LIVE_HTTP_HEADER + "ajax/live/app/detail?liveCourseId=" + liveCourseId + "&username=" + username;
	}

	/**
	 * The parameter is a boxed Long, so a null classTimeId is appended as "null".
	 */
	public static final String getCDNInfo(Long classTimeId) {
		return LIVE_HTTP_HEADER + "ajax/live/getCDN?fromSource=2&type=1&classTimeId=" + classTimeId;
	}

	/*	 获取所有集团托管参数 */
	public static String getAllIdcParams(){
		return HTTP_HEADER + "idcParams.do?action=getAllIdcParams";
    }

	public static String checkSoVersion() {
		return HTTP_HEADER + "clientVersion.do?action=checkSoVersion";
	}

	/**
	 * Here pt comes from the caller rather than from the clock.
	 */
	public static String getManagerInfor(long pt) {
		return HTTP_HEADER + "getCurrentUser.do?pt=" + pt;
	}

    /**
     * 判断手机是否已绑定
     *
     * @param phoneNum
     *            手机号
     */
    public static String judgePhoneNumberUse(String phoneNum) {
        // The mobile number is appended unencoded, and _ takes the current time.
        return HTTP_HEADER + "newAccountChecker.do?action=checkIfMobileDuplicated&mobile=" + phoneNum + "&_=" + System.currentTimeMillis();
    }
	public static final String getStatisticsPVAndUVUrl(String pageTag, String versionCode){
		// Uses a fixed statistics host that neither ENVIRONMENT nor IP mode changes.
		return "http://stat.coursehub.example/page.as?source=android_wangxiao&page="+pageTag+"&version="+versionCode;
	}
    public static final String vipSearch(String searchKey,String fromWhichAct){
    	// searchKey is not encoded, unlike the search text in getSearchResultUrl.
    	return getHttpHeader() +"wap/searchlist?serviceType=mb&search=true&key="+searchKey+"&from="+fromWhichAct;
    }
	/**
	 *
	 *	获取面对面上课 二维码登录
	 * @return
	 */
	public static String getQrecodeLogin(String action,String token){
        // Built on PASSPORT_HTTP_HEADER directly, so IP mode does not redirect it to the LAN
        // passport address.
        return PASSPORT_HTTP_HEADER + "qrcodeLogin.do?action=" + action + "&token=" + token;
	}
	/**
	 * 获取系统消息
	 */
	public static String getCommunicationByType(String type, int start, int limit) {
		// type fills eventType, and start and limit page through the results.
		return HTTP_HEADER + "ajax/sns/notificationTips/getNotificationTipsByCondition?eventType=" + type + "&start="
				+ start + "&limit=" + limit;
	}
	public static String getPrivateLetterUrl(String apiName, int start, int limit) {
		// apiName becomes the path segment in front of the paging query.
		return HTTP_HEADER + "ajax/account/mr/"+apiName+"?start=" + start + "&limit=" + limit;
	}
}
