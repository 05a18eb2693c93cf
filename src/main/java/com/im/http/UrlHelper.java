/*
 * Builds every server URL the client calls, from host prefixes fixed when the class loads. Static
 * fields initialize in textual order, so the header constants call getEnvironment. That method
 * reads an environment name from a file on external storage and leaves it in ENVIRONMENT, and the
 * URL fields and methods below then prepend one of those headers. The getHttpHeader family reads
 * ENVIRONMENT afterwards and switches to fixed LAN addresses when it equals IP. IM_HTTP_HEADER and
 * the direct uses of HTTP_HEADER keep the domain form whatever the file says.
 */
package com.im.http;

import android.os.Environment;

import com.veldelin.simpleness.utils.AppLog;

import java.io.File;
import java.io.FileInputStream;

public class UrlHelper {

	/**
	 * Shared state: getEnvironment writes it and the header getters read it. It holds the raw file
	 * text, not the returned prefix, so a file holding IP leaves IP here even though
	 * getEnvironment returns an empty prefix for it.
	 */
	private static String ENVIRONMENT = "";
	private static final String WWW = "";
	private static final String ALPHA = "alpha.";
	private static final String BETA = "beta.";
	private static final String OMEGA = "omega.";
	private static final String GAMMA = "gamma.";
	private static final String IP = "IP";
	
	public static String getEnvironment(){
		try {
			File file = new File(Environment.getExternalStorageDirectory().getPath() + "/learnhub/environment");
			if (file.exists()){
				FileInputStream is= new FileInputStream(file);
				try {
					// The buffer is sized from available() and filled by one read, and the bytes
					// are decoded with the platform default charset.
					byte [] b = new byte[is.available()];
					is.read(b);
					ENVIRONMENT =new String(b);
					if(ENVIRONMENT.equals("www."))
						return WWW;
				} finally {
					is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while opening or reading resets the stored name, so the switch below
			// falls through to the empty prefix.
			ENVIRONMENT = WWW;
		}
		String environment = "";
		// Only the four known prefixes pass through; every other value, including IP and the empty
		// string, leaves environment empty.
		switch (ENVIRONMENT) {
		case ALPHA:
			environment = ALPHA;
			break;
		case BETA:
			environment = BETA;
			break;
		case GAMMA:
			environment = GAMMA;
			break;
		case OMEGA:
			environment = OMEGA;
			break;
		}
		return environment;
	}

	/**
	 * 内网地址
	 */
	private static final String EXAM_HTTP_HEADER_IP = "http://192.168.3.108:8080/as-examsystem/";
	private static final String HTTP_HEADER_IP = "http://192.168.3.108:8080/";
	private static final String MOBILE_HTTP_HEADER_IP = "http://192.168.3.108:8080/as-mobile/";
	private static final String PASSPORT_HTTP_HEADER_IP = "http://192.168.3.108:8080/as-passport/";
	
	/**
	 * 服务器地址，IP 环境下使用内网地址
	 */
	private static String getHttpHeader(){
		// This branch is taken only when the file text is exactly IP. The LAN header then replaces
		// the domain header for every URL built through this getter family.
		if(ENVIRONMENT.equals(IP)){
			return HTTP_HEADER_IP;
		}
		return HTTP_HEADER;
	}
	
	private static String getMobileHttpHeader(){
		if(ENVIRONMENT.equals(IP)){
			return MOBILE_HTTP_HEADER_IP;
		}
		return MOBILE_HTTP_HEADER;
	}
	
	private static String getPassportHttpHeader(){
		if(ENVIRONMENT.equals(IP)){
			return PASSPORT_HTTP_HEADER_IP;
		}
		return PASSPORT_HTTP_HEADER;
	}
	
	private static String getExamHttpHeader(){
		if(ENVIRONMENT.equals(IP)){
			return EXAM_HTTP_HEADER_IP;
		}
		return EXAM_HTTP_HEADER;
	}
	
	/**
	 * Fixed addresses that use neither the environment prefix nor the IP switch.
	 */
	public static final String REF = "http://www.learnhub.example/login.do";

	public static final String ftpUrl = "http://stat.learnhub.example/client/android/brandco/";
	/**
	 * Each of these five lines calls getEnvironment, so the file is read five times during class
	 * load. They must stay above every initializer that uses them or the get...Header methods,
	 * because a static field read before its own initializer has run is still null.
	 */
	private static final String HTTP_HEADER = "http://www." + getEnvironment() + "learnhub.example/";
	private static final String MOBILE_HTTP_HEADER = "http://mobile." + getEnvironment() + "learnhub.example/";
	private static final String PASSPORT_HTTP_HEADER = "https://passport." + getEnvironment() + "learnhub.example/";
	private static final String EXAM_HTTP_HEADER = "http://www." + getEnvironment() + "learnhub.example/exam/";
	private static final String IM_HTTP_HEADER = "http://im." + getEnvironment() + "learnhub.example/";

	/**
	 * Evaluated once during class load, so a change to the environment file only shows up in a new
	 * process. The loginUrl below likewise freezes System.currentTimeMillis() at that moment, so
	 * its timestamp segment stays the same for the whole process.
	 */
	public static String getUserInfoUrl = getMobileHttpHeader()
			+ "studyCenter.do?action=getStudyCenterTotalCount";
	/** 登录 */
	public static final String loginUrl = getPassportHttpHeader()
			+ "login/" + System.currentTimeMillis();
	/**
	 * IM endpoints always use IM_HTTP_HEADER, which has no LAN variant, so the IP setting never
	 * changes them.
	 */
	public static String getOnlineConsultingListUrl = IM_HTTP_HEADER
			+ "cs/ajax/index";

	public static String getCustomServiceChatHistoryUrl = IM_HTTP_HEADER
			+ "ajax/message/list";

	public static String getCustomServiceUploadPictureUrl = IM_HTTP_HEADER
			+ "ajax/message/uploadPicture";

	public static String getUserInfoById = IM_HTTP_HEADER + "ajax/account/info";
	
	public static String getUpdateMsgReadStateUrl = IM_HTTP_HEADER
			+ "ajax/messageStatus/updates";
	
	
	/******** 获取搜索结果的Url *********/
	public static String getSearchResultUrl(String search, String categoryId,
			String serviceType, String sort, String dir, String orgId, int start,
			int limit) {
		// Values are appended exactly as passed, because nothing here encodes them. dir is left
		// out of this first part because its value depends on sort.
		String getSearchResultUrl = getHttpHeader() + "org/app/course/list?search="
				+ search + "&categoryId=" + categoryId + "&serviceType="
				+ serviceType + "&sort=" + sort + "&orgId=" + orgId + "&start="
				+ start + "&limit=" + limit;
		// A free sort also filters with chargeType=3.
		if ("free".equals(sort)) {
			getSearchResultUrl += "&chargeType=3";
		}
		// A time sort always sends dir=desc and ignores the dir argument. Example: sort=time with
		// dir=asc ends in &dir=desc, while any other sort with dir=asc ends in &dir=asc.
		if ("time".equals(sort)) {
			getSearchResultUrl += "&dir=" + "desc";
		} else {
			getSearchResultUrl += "&dir=" + dir;
		}
		AppLog.d("搜索结果url" + "getSearchResultUrl", getSearchResultUrl);
		return getSearchResultUrl;
	}

	/**
	 * 获取顶级分类
	 */
	public static String getFirstFCategoryUrl() {
		return getHttpHeader()
				+ "org/app/course/getTopCategoryList?orgInnerCateType=service&showDefault=false";
	}

	public static String getOtherFCategoryUrl(String categoryId) {
		return getHttpHeader()
				+ "org/app/course/getChildCategory?app=app&categoryId="
				+ categoryId;
	}

	public static String getGroupListUrl() {
		// Asks for the first 1000 groups in a single page.
		return IM_HTTP_HEADER + "group/listMyGroups?start=0&limit=1000";

	}

	public static String getGroupMemberUrl(String gId) {
		return IM_HTTP_HEADER + "gMember/list?gId=" + gId;
	}

	public static String getGroupNoticeListUrl(String gId, int start, int limit) {
		return IM_HTTP_HEADER + "gNotice/list?gId=" + gId + "&start=" + start
				+ "&limit=" + limit;
	}

	public static String getGroupNoticeDeleteUrl(String noitceId) {
		return IM_HTTP_HEADER + "gNotice/delete?noitceId=" + noitceId;
	}

	public static String getPushNoticeUrl(String gId, String title,
			String content) {
		// Carries title and content in the query string, whereas getPostPushNoticeUrl returns the
		// bare path so the caller can supply these parameters another way.
		return IM_HTTP_HEADER + "gNotice/post?gId=" + gId + "&title=" + title
				+ "&content=" + content;
	}

	public static String getPostPushNoticeUrl() {
		return IM_HTTP_HEADER + "gNotice/post";
	}

	public static String getDeleteManagerUrl(String groupId, String accountId,
			String orgId) {
		return IM_HTTP_HEADER + "adminStudent/remove?groupId=" + groupId
				+ "&accountId=" + accountId + "&orgId=" + orgId;
	}

	public static String getAddManagerUrl(String groupId, String accountId,
			String orgId) {
		return IM_HTTP_HEADER + "adminStudent/create?groupId=" + groupId
				+ "&accountId=" + accountId + "&orgId=" + orgId;
	}

	/**
	 * 修改群名称
	 */
	public static String getModifyGroupNameUrl() {
		return IM_HTTP_HEADER + "group/updateGroup";
	}
	
	/**
	 * 创建群组
	 */
	public static String getCreateGroupUrl() {
		return IM_HTTP_HEADER + "group/create";
	}
	
	/**
	 * 通知消息列表URL
	 */
	public static String getNotificationListUrl() {
		return IM_HTTP_HEADER + "msg/noticeMessage";
	}
	
	public static String getGroupPersonalInfoUrl(String accountId, String groupId) {
		return IM_HTTP_HEADER + "gAccount/detail?accountId=" + accountId;
	}
	
	//accountId=123&groupId=456&top=true&notRemind=true
	public static String getSaveGroupPersonalInfoUrl(String accountId, String groupId, boolean top, boolean notRemind) {
		// The booleans concatenate as the literal text true or false.
		return IM_HTTP_HEADER + "gAccount/save?accountId=" + accountId + "&groupId=" + groupId + "&top=" + top + "&notRemind=" + notRemind;
	}
	
	/**
	 * 班级试卷列表Url
	 */
	public static String getGroupExerciseUrl() {
		// Uses HTTP_HEADER directly rather than getHttpHeader, so it keeps the domain address even
		// when ENVIRONMENT is IP.
		return HTTP_HEADER + "exam/appExamPaper.do?action=getExampaperByClass";
	}

	public static String getSetGroupMsgUrl(String gId, boolean top,
			boolean notRemind) {
		return IM_HTTP_HEADER + "gMember/setGroupMsg?gId=" + gId + "&top="
				+ top + "&notRemind=" + notRemind;
	}

	public static String getClearNotifycationUrl(String groupId,
			int groupMemberId) {
		// Built on the www header instead of the IM header, unlike the other gNotice paths, and it
		// likewise ignores the IP switch.
		return HTTP_HEADER + "gNotice/emptyAllNotice?groupId=" + groupId + "&groupMemberId=" + groupMemberId;
	}

	public static String getRecentlyMsgUrl(String gId) {
		return IM_HTTP_HEADER + "msg/messageCountAndInfo?gId=" + gId;
	}
	
	//创建作业Url
	public static String saveOrPostNoticeUrl() {
		return IM_HTTP_HEADER + "work/saveOrPostNotice";
	}
	//提交作业Url
	public static String saveOrPostAnswerUrl() {
		return IM_HTTP_HEADER + "workAnswer/saveOrPostAnswer";
	}
	//作业列表Url
	public static String getListGroupWork() {
		return IM_HTTP_HEADER + "work/listGroupWork";
	}
	//学生习题抄底列表Url
	public static String getPullGroupWork() {
		return IM_HTTP_HEADER + "workAnswer/pullGroupWork";
	}
	//老师批改作业页面图片列表+详细数据Url
	public static String getListWorkAnswer() {
		return IM_HTTP_HEADER + "workAnswer/listWorkAnswer";
	}
	//群作业详情页面Url
	public static String getWorkDetail() {
		return IM_HTTP_HEADER + "work/workDetail";
	}
	//获取班级群组作业评论列表地址
	public static String getWorkAnswerList() {
		return IM_HTTP_HEADER + "work/workAnswerList";
	}
	//老师提醒学生做作业
	public static String remindDoHomeworkUrl() {
		return IM_HTTP_HEADER + "workAnswer/remind";
	}
	//批阅作业
	public static String approvalWork() {
		return IM_HTTP_HEADER + "work/approvalWork";
	}
	
	//获取IP地址
	public static String getIMServerIdc() {
		return IM_HTTP_HEADER + "group/getIMServerIdc";
	}
	
	//获取试卷详情页面试题列表地址
	public static String getExamPaperDetail(int recordId) {
		// recordId is sent as the paperId parameter, on the domain header.
		return HTTP_HEADER + "exam/appExamPaper.do?action=getExamPaperDetail&paperId=" + recordId;
	}
	
	/************** 最新课程详情页面课程介绍==>课程目录   **********/
	public static String getCourseDetail(int courseId){
		return getMobileHttpHeader() + "course.do?action=getCourseDetail&courseId=" + courseId;
	}

	public static String getGroupSearchResultUrl() {
		// Ends with ? so that the caller can append its own query parameters.
		return getHttpHeader() + "org/app/course/group/list?";
	}
	
	//获取讨论群的历史消息
	public static String getGroupOfflineMessage(String gId, int start, int limit) {
		return IM_HTTP_HEADER + "msg/groupOfflineMessage?gId=" + gId + "&start=" + start + "&limit=" + limit;
	}
	
	public static String getModifyMyInGroupNameUrl(String groupId, String memberName) {
		return IM_HTTP_HEADER + "gMember/changeGroupMemeberName?groupId=" + groupId + "&memberName=" + memberName;
	}
	
	/***
	 * 获取离线消息的个数及内容
	 */
	public static String getOfflineNumAndList() {
		return IM_HTTP_HEADER + "msg/offlineNumAndList";
	}
	
	/***
	 * 获取单个人的离线消息
	 */
	public static String getOfflinePersonalMsg(String senderId) {
		return IM_HTTP_HEADER + "msg/offlineMessage?senderId=" + senderId;
	}
	
	public static String getCurrentUser(String organizationId,String accounid){
		return getHttpHeader()+"mobile/getAccountInfo?organizationId="+organizationId+"&accountId="+accounid;
		
	}

}
