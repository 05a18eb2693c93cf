/*
 * Turns server JSON responses into the app's entity objects. For login, test-card login, user-name
 * checks, user info and organization lookups it also makes the HTTP request through HttpHelper and
 * reports the outcome to the caller's Handler as a Message. Every method is static and builds a
 * fresh result, reading fields with org.json opt getters so absent keys fall back to 0, false, ""
 * or NaN. On failure each method does one of four things, depending on the method: returns a
 * partly filled object, returns an empty one, returns null, or rethrows. Some methods touch shared
 * state: getInterestTag writes AppContext.interestTag and registers push tags, getOnlineConsulting
 * fills the CustomerService singleton and may broadcast an intent, and several parsers read the
 * logged-in account id from AppContext.application. Exam parsing flattens sections, questions,
 * answer slots and options into one ordered Subject list next to the section list.
 */
package com.veldelin.simpleness.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.CommunicationListEntity;
import com.veldelin.simpleness.communication.LetterDetailEntity;
import com.veldelin.simpleness.communication.NoticeEntity;
import com.veldelin.simpleness.communication.PrivateLetterEntity;
import com.veldelin.simpleness.communication.SystemMessage;
import com.veldelin.simpleness.customerservice.Conversation;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.entity.Address;
import com.veldelin.simpleness.entity.AnswerResult;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.BigQuestions;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.entity.ChildQuestion;
import com.veldelin.simpleness.entity.ChildrenCourse;
import com.veldelin.simpleness.entity.CourseCommentEntity;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseEvaluate;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.CustomerCourseInfo;
import com.veldelin.simpleness.entity.CustomerDingzhifeilei;
import com.veldelin.simpleness.entity.Dingzhifenlei;
import com.veldelin.simpleness.entity.ExamPaper;
import com.veldelin.simpleness.entity.FaceClassInfo;
import com.veldelin.simpleness.entity.FavoriteInfo;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.entity.Gift;
import com.veldelin.simpleness.entity.IDCParams;
import com.veldelin.simpleness.entity.InterestTag;
import com.veldelin.simpleness.entity.LiveCourse;
import com.veldelin.simpleness.entity.LiveCourseEntity;
import com.veldelin.simpleness.entity.LoginCardResult;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.entity.MyCourse_DemandInfo;
import com.veldelin.simpleness.entity.MyCourse_LiveInfo;
import com.veldelin.simpleness.entity.MyCourse_PaperInfo;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.entity.NewPushCheckBean;
import com.veldelin.simpleness.entity.Option;
import com.veldelin.simpleness.entity.OrganizationInfo;
import com.veldelin.simpleness.entity.PaperInfo;
import com.veldelin.simpleness.entity.PerfectInfo;
import com.veldelin.simpleness.entity.PurchasePaper;
import com.veldelin.simpleness.entity.PushListBean;
import com.veldelin.simpleness.entity.QrLoginEntity;
import com.veldelin.simpleness.entity.QrLoginResultEntity;
import com.veldelin.simpleness.entity.QuestionTypeStatistics;
import com.veldelin.simpleness.entity.Rating;
import com.veldelin.simpleness.entity.SecondLayerComment;
import com.veldelin.simpleness.entity.ShareInfo;
import com.veldelin.simpleness.entity.StudyRecord;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.entity.Teacher;
import com.veldelin.simpleness.entity.TestPaperCategory;
import com.veldelin.simpleness.entity.TestPaperInfo;
import com.veldelin.simpleness.entity.TestPaperList;
import com.veldelin.simpleness.entity.TestPaperTwoCategory;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.entity.VideoMarqueeAnalysis;
import com.veldelin.simpleness.exercise.ExercisesContent;
import com.veldelin.simpleness.exercise.ExercisesName;
import com.veldelin.simpleness.exercise.JudgeExercisesContent;
import com.veldelin.simpleness.exercise.MultipleExercisesContent;
import com.veldelin.simpleness.exercise.SingleExercisesContent;
import com.veldelin.simpleness.exercise.TestPaper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.google.gson.Gson;
import com.im.utils.ConstantUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields. The network methods block the calling thread while HttpHelper runs and
 * report back only through the Handler passed in, as Message objects whose what codes the caller
 * must recognise.
 */
public class JsonParse {

	/**
	 * 调用登录的接口
	 * @param context
	 * @param strUsername
	 * @param md5Pwd
	 * @param mHandler
	 */
	public static void login(Context context,String strUsername,String md5Pwd,Handler mHandler){
		// The Message is created before the try so that both the success return and the failure
		// path below can use it. Flow: POST the credentials, map the body onto LoginResult with
		// Gson, and if that gives an object, fire the task trigger and post LOGIN_SUCCESS with the
		// result as obj. Gson returns null for a null or empty body, and every exception (network
		// or malformed JSON) is caught, so both of those cases reach LOGIN_FAIL.
		Message msg = new Message();
		
		try {
			//通过网络请求获取json
			String result = HttpHelper.doLoginPost(context,UrlHelper.loginUrl, strUsername, md5Pwd);
			
			//使用Gson来解析Json
			LoginResult loginResult = new Gson().fromJson(result, LoginResult.class);
			if (loginResult != null) {
				// taskTrigger only submits work to a pool thread, so the success message is posted
				// without waiting for that request to finish or succeed.
				taskTrigger(context);	//解析成功后
				
				msg.obj = loginResult;
				msg.what = ConstantUtils.HandlerConstance.LOGIN_SUCCESS;
				mHandler.sendMessage(msg);
				// Returning here stops the failure message below from also being sent, so a
				// successful login posts only one message.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached when Gson produced null or any step in the try threw; obj stays unset, so the
		// handler must not read it for this code.
		msg.what = ConstantUtils.HandlerConstance.LOGIN_FAIL;
		mHandler.sendMessage(msg);
	}

	/** 用测试卡登录 */
	public static void loginTestCard(final Context context,String username,String pwd,Handler mHandler){
		// Only the Gson step is inside the try; the URL building and the GET run before it. A
		// non-null parse result starts taskTrigger and posts what 6 with the LoginCardResult as
		// obj. A null result, which includes a null body or a malformed one that was caught, posts
		// LOGIN_FAIL with no obj.
		String strUrl = UrlHelper.loginTestCardUrl(username,pwd);
		String result = HttpHelper.doTestCardGet(context,strUrl);
		
		LoginCardResult loginCardResult = null;
		try {
			loginCardResult = new Gson().fromJson(result, LoginCardResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(loginCardResult != null){
			taskTrigger(context);
			
			Message m = new Message();
			m.obj = loginCardResult;
			m.what = 6;
			mHandler.sendMessage(m);
		}else{
			Message m = new Message();
			m.what = ConstantUtils.HandlerConstance.LOGIN_FAIL;
			mHandler.sendMessage(m);
		}
	}

	/**
	 * 登陆成功后统计登录状态的接口
	 * 
	 * @param context
	 */
	private static void taskTrigger(final Context context) {
		
		// The GET is handed to the shared ThreadPoolUtil executor and its response is ignored, so
		// a failed trigger request is reported to no one. Both login paths call this only after a
		// non-null parse result.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpHelper.doCookieGet(context, UrlHelper.taskTriggerURL);
			}
		});
	}

	/** 验证用户是否存在 */
	public static void checkName(Context context,String username,Handler mHandler){
		// No JSON is parsed here. Any non-null body is passed raw as obj with what 7, and the
		// receiver has to interpret it; a null body posts what 8 with no obj.
		String strUrl = UrlHelper.checkUsernameUrl(username);
		String result = HttpHelper.doTestCardGet(context,strUrl);
		if (result != null) {
			Message m = new Message();
			m.obj = result;
			m.what = 7;
			mHandler.sendMessage(m);
		}else{
			Message m = new Message();
			m.what = 8;
			mHandler.sendMessage(m);
		}
	}
	
	/** 获取用户个人信息 */
	public static void getUserInfo(Context context,Handler mHandler){
		try {
			// The five profile fields are read with opt getters, so missing keys give 0 or ""
			// rather than an error. A null or unparsable body throws inside the try, and that
			// exception is only printed, so in that case no message at all reaches the handler.
			String result = HttpHelper.doCookieGet(context, UrlHelper.getUserInfoUrl);
			
			UserInfo tempUserInfo = new UserInfo();
			JSONObject jsonObject = new JSONObject(result);
			// accountId and sex default to 0 when absent; the photo URL and names default to "".
			tempUserInfo.accountId =  jsonObject.optInt("accountId");
			tempUserInfo.photoUrl = jsonObject.optString("photoUrl");
			tempUserInfo.screenName = jsonObject.optString("screenName");
			tempUserInfo.username = jsonObject.optString("username");
			tempUserInfo.sex = jsonObject.optInt("sex");					
			
			if (tempUserInfo != null) {
				Message msg = new Message();
				msg.obj = tempUserInfo;
				msg.what = ConstantUtils.HandlerConstance.GET_USERINFO_SUCCESS;
				mHandler.sendMessage(msg);
			}else {
				Message msg = new Message();
				msg.what = ConstantUtils.HandlerConstance.GET_USERINFO_FAIL;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getInterestTag(AppContext appContext) {
		// The tag request is made before the login check, so it runs even when the user is logged
		// out; its result is then simply not used. For a logged-in user push tags are registered
		// on every path: the server's interest tags plus "push_message_notify" when the response
		// parses into a non-empty list, otherwise only "push_message_notify".
		String result = HttpHelper.doCookieGet(appContext, UrlHelper.getJPushTag);
		if (appContext.isLogin()) {
			if (result == null) {
				setTagWithNoInterestTag(appContext);
			}else {
				try {
					InterestTag tag = new Gson().fromJson(result, InterestTag.class);
					// All four conditions must hold before the server tags are used: a parsed
					// object, a success flag, a tag-list wrapper and at least one tag. An empty
					// list takes the fallback just like a failure does.
					if(tag != null && tag.isSuccess() && tag.getTagList() != null && tag.getTagList().getList().size() > 0){
						// The parsed tag object is stored on AppContext only when it is used, so
						// an earlier value survives an empty or failed response.
						appContext.interestTag = tag;
						List<String> list = tag.getTagList().getList();
						// Copying into a HashSet drops duplicate tags before the fixed tag is
						// added; for example ["math","math","art"] becomes {math, art,
						// push_message_notify}. The account id is passed as JPush's numeric
						// argument.
						Set<String> set = new HashSet<>(list);
						set.add("push_message_notify");
						JPushInterface.setTags(appContext, appContext.userInfo.accountId, set );
					}else {
						setTagWithNoInterestTag(appContext);
					}
				} catch (Exception e) {
					// Any parsing failure, including a wrapper with no inner list, falls back to
					// registering only the fixed tag instead of propagating the error.
					setTagWithNoInterestTag(appContext);
				}
			}
		}
	}
	/**
	 * Fallback for getInterestTag that registers a set holding only "push_message_notify", again
	 * passing the account id as the numeric argument. It dereferences appContext.userInfo, so it
	 * needs a populated userInfo.
	 */
	private static void setTagWithNoInterestTag(AppContext appContext){
		Set<String> set = new HashSet<>();
		set.add("push_message_notify");
		JPushInterface.setTags(appContext, appContext.userInfo.accountId, set );
	}

	/**
	 *  通过主域名获取机构信息
	 * @param context
	 * @param handler
	 * @param url
	 */
	public static void getOrganizationInfo(Context context, Handler handler, String url) {
		// A null response posts what 67. Otherwise Gson maps the body onto OrganizationInfo and a
		// non-null result posts what 66 with it as obj. This Gson call sits outside any try, so a
		// malformed body throws to the caller instead of producing 67. An empty body makes Gson
		// return null and takes the second 67 branch.
		String result = HttpHelper.doCookieGet(context, url);
		if (result == null) {
			//请求服务器失败
			Message msg = new Message();
			msg.what = 67;
			handler.sendMessage(msg);
		}else{
			//请求服务器成功
			OrganizationInfo organizationInfo = new Gson().fromJson(result, OrganizationInfo.class);

			if (organizationInfo != null) {
				// The whole object is logged at error level with its toString output on every
				// successful lookup.
				Log.e("=机构=", "organizationInfo =="+organizationInfo.toString());
				Message msg = new Message();
				msg.obj = organizationInfo;
				msg.what = 66;
				handler.sendMessage(msg);
			} else {
				//json解析出问题了
 				Message msg = new Message();
				msg.what = 67;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 将推荐和更多机构数据结合
	 * */
	public static List<MyNetSchoolInfo> getNetSchoolList(String json) {
		
		// Entries are read only when isRecommend is false or absent; when it is true the method
		// returns an empty list. id is read with getInt, so parsing stops at the first entry
		// without an integer id. Entries already added are kept, so a partial list can come back
		// without the trailing scan entry.
		List<MyNetSchoolInfo> myNetSchoolInfos = new ArrayList<MyNetSchoolInfo>();
		
		try {
			boolean isRecommend = new JSONObject(json).optBoolean("isRecommend");
			if (!isRecommend) {
				// optJSONObject returns null for a missing result, and the optJSONArray call on it
				// then throws. That exception is caught below and the list stays empty.
				JSONArray jsonArray = new JSONObject(json).optJSONObject("result").optJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject mySchoolInfo = jsonArray.getJSONObject(i);
					MyNetSchoolInfo mySchool = new MyNetSchoolInfo();
					mySchool.setId(mySchoolInfo.getInt("id"));
					mySchool.setLogoUrl(mySchoolInfo.optString("logoUrl"));
					mySchool.setCompanyName(mySchoolInfo.optString("companyName"));
					mySchool.setStartPictureUrl(mySchoolInfo.optString("startPictureUrl"));
					myNetSchoolInfos.add(mySchool);
					
           		 //设置扫一扫
					if (i == jsonArray.length() - 1) {
						MyNetSchoolInfo mySchool1 = new MyNetSchoolInfo();
						mySchool1.setCompanyName("scan");
						myNetSchoolInfos.add(mySchool1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return myNetSchoolInfos;
	}

	/** 获取注册结果 */
	public static JSONObject getRegisterResult(String json) {
		// Only checks that the body is a JSON object and wraps it; returns null when it is not,
		// and leaves reading the fields to the caller.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/** 登录后获取班级(定制航行班)信息 */
	public static List<CustomerCourseInfo> getCustomerCourseInfos(String json) {
		
		
		// studyProgress and courseId use getInt. A JSONException from an entry missing either of
		// them, or from a missing result or list, makes the whole method return null rather than a
		// partial list, so callers must check for null.
		List<CustomerCourseInfo> courseInfos = new ArrayList<CustomerCourseInfo>();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is cast to JSONObject. A non-object element raises
				// ClassCastException, which the JSONException catch below does not intercept.
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);

				CustomerCourseInfo ccd = new CustomerCourseInfo();//班级信息
				ccd.courseTitle = jsonObject2.optString("courseTitle");
				ccd.studyProgress = jsonObject2.getInt("studyProgress");
				ccd.courseType = jsonObject2.optString("courseType");
				ccd.courseId = jsonObject2.getInt("courseId");
				ccd.coursePhoto = jsonObject2.optString("coursePhoto");
				courseInfos.add(ccd);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			courseInfos = null;
		}
		return courseInfos;
	}

	/** 登录后获取用户个人定制分类 */
	public static List<Dingzhifenlei> getFenlei2(String json,String categoryId,String categoryName) {
		// Each server item becomes a Dingzhifenlei whose showName copies categoryName. hasChildren
		// uses getBoolean, so one item without it makes the whole call return null.
		List<Dingzhifenlei> list = new ArrayList<Dingzhifenlei>();

		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				Dingzhifenlei df = new Dingzhifenlei ();
				df.categoryId  = jsonObject2.optString("categoryId");
				df.categoryName = jsonObject2.optString("categoryName");
				df.showName  = jsonObject2.optString("categoryName");
				df.hasChildren = jsonObject2.getBoolean("hasChildren");
				list.add(df);
			}
			// After the server items, a synthetic "全部" entry built from the caller's categoryId
			// and categoryName, with hasChildren false, is put at index 0. Server items A and B
			// give 全部, A, B.
			Dingzhifenlei df = new Dingzhifenlei ();
			df.setCategoryId(categoryId);
			df.setCategoryName(categoryName);
			df.setShowName("全部");
			df.setHasChildren(false);
			list.add(0, df);
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/** 登录后获取用户个人定制分类（定制航向班动态——招生信息界面） */
	public static List<CustomerDingzhifeilei> getFenlei(String json,String categoryId,String categoryName) {
		// Parses the same item fields as getFenlei2 but builds CustomerDingzhifeilei objects, each
		// with its own new empty Dingzhifenlei list. Any exception makes the method return null.
		List<CustomerDingzhifeilei> list = new ArrayList<CustomerDingzhifeilei>();

		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				CustomerDingzhifeilei df = new CustomerDingzhifeilei ();
				df.categoryId  = jsonObject2.optString("categoryId");
				df.categoryName = jsonObject2.optString("categoryName");
				df.showName  = jsonObject2.optString("categoryName");
				df.hasChildren = jsonObject2.getBoolean("hasChildren");
				ArrayList<Dingzhifenlei> dzlist = new ArrayList<Dingzhifenlei>();

				df.dingzhifenleis = dzlist;
				list.add(df);
			}
			// The leading "全部" entry is built the same way. Its dingzhifenleis is first set to
			// null and then to a fresh empty list, so it ends non-null like the server items.
			CustomerDingzhifeilei df = new CustomerDingzhifeilei ();
			df.setCategoryId(categoryId);
			df.setCategoryName(categoryName);
			df.setShowName("全部");
			df.setHasChildren(false);
			df.setDingzhifenleis(null);
			ArrayList<Dingzhifenlei> dzlist = new ArrayList<Dingzhifenlei>();//并且创建对应的"全部"课程
			df.setDingzhifenleis(dzlist);
			list.add(0, df);
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/** 登录后获取用户学习历史 */
	public static List<StudyRecord> getStudyHistory(String json) throws Exception{
		// All fields use opt getters, so only a malformed body or a missing result or list throws.
		// The JSONException is rethrown unchanged, leaving the handling to the caller. percent is
		// NaN when absent because optDouble defaults to NaN, and hasPercent defaults to false.
		try {
			List<StudyRecord> list = new ArrayList<StudyRecord>();
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				StudyRecord cc = new StudyRecord();
				cc.title = jsonObject2.optString("title");
				cc.coursetype = jsonObject2.optString("courseType");
				cc.itemid = jsonObject2.optString("itemId");
				cc.endtime = jsonObject2.optString("endTime");
				cc.studylength = jsonObject2.optString("studyTimeLength");
				cc.courseContentName = jsonObject2.optString("courseContentName");
				cc.percent = jsonObject2.optDouble("percent");
				cc.largeCoursePhoto = jsonObject2.optString("largeCoursePhoto");
				cc.courseContentCount = jsonObject2.optString("courseContentCount");
				cc.hasPercent = jsonObject2.optBoolean("hasPercent");
				list.add(cc);
			}
			return list;
		} catch (JSONException e) {
			throw e;
		}
	}

	/** 登录后获取用户收藏 */
	public static ArrayList<FavoriteInfo>  FavoriteInfoJson(String json) throws Exception{
		
		// There is no try, so a malformed body or a missing result or list passes its
		// JSONException to the caller. Each FavoriteInfo takes totalCount from its own entry, not
		// from the top level. price is NaN when absent.
		JSONObject jsonObject = new JSONObject(json);
		int temptotalCount = jsonObject.optInt("totalCount");
		
		jsonObject = new JSONObject(json);
		JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("list");
		ArrayList<FavoriteInfo> favoriteInfos = new ArrayList<FavoriteInfo>();
		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
			FavoriteInfo fi = new FavoriteInfo();
			fi.id                      = jsonObject2.optInt("id");
			fi.itemId                  = jsonObject2.optInt("itemId");
			fi.color                   = jsonObject2.optInt("color");
			fi.itemTitle               = jsonObject2.optString("itemTitle");
			fi.itemType                = jsonObject2.optInt("itemType");
			fi.liveCourseStatus = jsonObject2.optString("liveCourseStatus");
			fi.photo                   = jsonObject2.optString("photo");
			fi.liveType				 	 = jsonObject2.optInt("liveType");
			fi.price				 = jsonObject2.optDouble("price");
			fi.totalCount = jsonObject2.optInt("totalCount");
			fi.liveCourseClassTime = jsonObject2.optString("liveCourseClassTime");
			fi.courseContentsCount = jsonObject2.optInt("courseContentsCount");
			favoriteInfos.add(fi);
		}
		return favoriteInfos;
	}

	/** 登录后获取用户班级信息(用户加入班级的id等等) */
	public static List<Myclass> MyclassInfo(String json){
		// A JSONException is printed and the entries gathered so far are returned, so the returned
		// list is not null but may be partial or empty. coursePrice is NaN when absent.
		List<Myclass> myclassList = new ArrayList<Myclass>();
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.optJSONObject("result").getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				Myclass myclass = new Myclass();
				myclass.courseId = jsonObject2.optInt("courseId");
				myclass.courseTitle = jsonObject2.optString("courseTitle");
				myclass.coursePhotoUrl = jsonObject2.optString("coursePhotoUrl");
				myclass.courseContentCount = jsonObject2.optInt("courseContentCount");
				myclass.watchCourseContentCount = jsonObject2.optInt("watchCourseContentCount");
				myclass.coursePrice = jsonObject2.optDouble("coursePrice");
				myclass.courseSnapshotInfoId = jsonObject2.optInt("courseSnapshotInfoId");
				myclass.studyProgress = jsonObject2.optString("studyProgress");
				myclass.courseType = jsonObject2.optString("courseType");
				myclass.dateLastStudy = jsonObject2.optString("dateLastStudy");
				myclassList.add(myclass);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return myclassList;
	}

	/**
	 * Reads one page of course comments, each first-level comment with its nested replies from
	 * responseDTOList. success defaults to true when the key is missing, so only an explicit false
	 * counts as failure. That case and any parse error both return an empty CourseCommentEntity
	 * rather than null. User names and screen names are masked through generateStarName before
	 * they are stored.
	 */
	public static CourseCommentEntity parserComment(String json) {
        CourseCommentEntity entity;
        try {
            JSONObject jsonObject = new JSONObject(json);

            boolean isSuccess = jsonObject.optBoolean("success", true);
            if (!isSuccess) {
                // Throwing here jumps to the catch, so an explicit failure and malformed input
                // give the same empty entity.
                throw new Exception();
            }
            entity = new CourseCommentEntity();
            // totalCount comes from the top level of the response, not from the length of the
            // parsed list.
            entity.setTotalCount(jsonObject.optInt("totalCount"));

            JSONObject o = jsonObject.optJSONObject("result");
            JSONArray allComment = o.optJSONArray("list");
            List<FirstLayerComment> firstLayerComments = new ArrayList<FirstLayerComment>();

            for (int i = 0; i < allComment.length(); i++) {

                JSONObject firstLayerComment = (JSONObject) allComment.opt(i);
                FirstLayerComment flc = new FirstLayerComment();
                flc.setOnlineQAUserName(generateStarName(firstLayerComment.optString("onlineQAUserName")));
                flc.setOnlineQAUserScreenName(generateStarName(firstLayerComment.optString("onlineQAUserScreenName")));
                flc.setItemType(firstLayerComment.optString("itemType"));
                flc.setContent(firstLayerComment.optString("content"));
                flc.setSource(firstLayerComment.optString("source"));
                flc.setCourseTitle(firstLayerComment.optString("courseTitle"));
                flc.setPhotoUrl(firstLayerComment.optString("photoUrl"));
                flc.setCourseType(firstLayerComment.optString("courseType"));
                flc.setPostTime(firstLayerComment.optString("postTime"));
                flc.setCanDelete(firstLayerComment.optBoolean("canDelete"));
                flc.setCanResponse(firstLayerComment.optBoolean("canResponse"));
                flc.setCourseId(firstLayerComment.optInt("courseId"));
                flc.setItemId(firstLayerComment.optInt("itemId"));
                flc.setId(firstLayerComment.optInt("id"));
                flc.setOnlineQAUserId(firstLayerComment.optInt("onlineQAUserId"));

                // Every first-level comment needs a responseDTOList object with a list. If one
                // lacks it, the resulting exception discards all comments parsed so far and the
                // empty entity is returned.
                JSONObject secondLayerCommentsList = firstLayerComment.optJSONObject("responseDTOList");
                JSONArray secondLayerCommentsArray = secondLayerCommentsList.optJSONArray("list");

                List<SecondLayerComment> secondLayerComments = new ArrayList<SecondLayerComment>();

                for (int j = 0; j < secondLayerCommentsArray.length(); j++) {
                    JSONObject secondLayerComment = (JSONObject) secondLayerCommentsArray.opt(j);
                    SecondLayerComment slc = new SecondLayerComment();
                    slc.setContent(secondLayerComment.optString("content"));
                    slc.setScreenName(generateStarName(secondLayerComment.optString("screenName")));
                    slc.setUserName(generateStarName(secondLayerComment.optString("userName")));
                    slc.setPhotoUrl(secondLayerComment.optString("photoUrl"));
                    slc.setPostTime(secondLayerComment.optString("postTime"));
                    slc.setId(secondLayerComment.optInt("id"));
                    slc.setRespondentId(secondLayerComment.optInt("respondentId"));
                    slc.setCanDelete(secondLayerComment.optBoolean("canDelete"));
                    secondLayerComments.add(slc);
                }

                // Replies are attached to their parent before the parent is added, so server order
                // is kept at both levels.
                flc.setSecondLayerComments(secondLayerComments);
                firstLayerComments.add(flc);
            }

            entity.setFirstLayerComments(firstLayerComments);

        } catch (Exception e) {
            entity = new CourseCommentEntity();
        }

        return entity;
    }

    /**
     * Summary counts and the evaluation list are read only when success is true; otherwise the
     * object carries success false and no list. Any exception throws away the partial work and
     * returns a fresh CourseEvaluate. Names are masked as in parserComment.
     */
    public static CourseEvaluate parserEvaluate(String json) {
		CourseEvaluate evaluate = new CourseEvaluate();
        try {
            JSONObject jsonObject = new JSONObject(json);

            evaluate.setSuccess(jsonObject.optBoolean("success"));
            if (evaluate.isSuccess()) {
                // The summary values, including goodRate as a string, come from the top level of
                // the response, beside the result list.
                evaluate.setScoreSet(jsonObject.optInt("scoreSet"));
                evaluate.setTotalCount(jsonObject.optInt("totalCount"));
                evaluate.setGoodRate(jsonObject.optString("goodRate"));
                evaluate.setCommonEvaluationCnt(jsonObject.optInt("commonEvaluationCnt"));
                evaluate.setAllEvaluationCnt(jsonObject.optInt("allEvaluationCnt"));
                evaluate.setBadEvaluationCnt(jsonObject.optInt("badEvaluationCnt"));
                evaluate.setGoodEvaluationCnt(jsonObject.optInt("goodEvaluationCnt"));

                JSONObject o = jsonObject.optJSONObject("result");
                JSONArray allEvaluate = o.optJSONArray("list");
                ArrayList<CourseEvaluate.evaluateBean> evaluateList = new ArrayList<com.veldelin.simpleness.entity.CourseEvaluate.evaluateBean>();

                for (int i = 0; i < allEvaluate.length(); i++) {

                    JSONObject evaluateObject = (JSONObject) allEvaluate.opt(i);
                    CourseEvaluate.evaluateBean evaluateBean = new CourseEvaluate.evaluateBean();
                    String tickingTime = evaluateObject.optString("tickingTime");
                    // tickingTime is cut to its first 10 characters when it is longer: a
                    // 19-character value keeps characters 0 through 9, and shorter or empty values
                    // pass through unchanged.
                    if (tickingTime.length() > 10) tickingTime = tickingTime.substring(0, 10);
                    evaluateBean.setTickingTime(tickingTime);
                    evaluateBean.setServiceScore(evaluateObject
                            .optInt("serviceScore"));
                    evaluateBean.setEnabled(evaluateObject.optBoolean("enabled"));
                    evaluateBean.setContentScore(evaluateObject
                            .optInt("contentScore"));
                    evaluateBean.setAppraiser(evaluateObject.optInt("appraiser"));

                    // has() handles a missing key and the null check handles a value that is not
                    // an object, since optJSONObject returns null then; in both cases secondDTO
                    // stays unset. The secondDTO's tickingTime is stored without truncation.
                    if (evaluateObject.has("secondDTO")) {
                        JSONObject secondObj = evaluateObject.optJSONObject("secondDTO");

                        if (secondObj != null) {

                            CourseEvaluate.evaluateBean.SecondDTO secondDTO = new CourseEvaluate.evaluateBean.SecondDTO();
                            secondDTO.setTickingTime(secondObj
                                    .optString("tickingTime"));
                            secondDTO.setServiceScore(secondObj
                                    .optInt("serviceScore"));
                            secondDTO
                                    .setEnabled(secondObj.optBoolean("enabled"));
                            secondDTO.setContentScore(secondObj
                                    .optInt("contentScore"));
                            secondDTO
                                    .setAppraiser(secondObj.optInt("appraiser"));
                            secondDTO.setScore(secondObj.optInt("score"));
                            secondDTO.setReplyContent(secondObj
                                    .optString("replyContent"));
                            secondDTO.setReplyTime(secondObj
                                    .optString("replyTime"));
                            secondDTO.setContent(secondObj.optString("content"));
                            secondDTO.setId(secondObj.optInt("id"));
                            secondDTO.setOrgId(secondObj.optInt("orgId"));
                            // Only accountName is masked in the secondDTO. The first-level
                            // evaluation below masks both accountScreenName and accountName.
                            secondDTO.setAccountName(generateStarName(secondObj
                                    .optString("accountName")));
                            secondDTO.setObjType(secondObj.optInt("objType"));
                            secondDTO.setSource(secondObj.optInt("source"));
                            secondDTO.setFirstEval(secondObj
                                    .optBoolean("isFirstEval"));
                            secondDTO.setTeacherScore(secondObj
                                    .optInt("teacherScore"));
                            secondDTO.setObjId(secondObj.optInt("objId"));
                            secondDTO.setReplyId(secondObj.optInt("replyId"));
                            secondDTO.setCourseName(secondObj
                                    .optString("courseName"));

                            evaluateBean.setSecondDTO(secondDTO);
                        }
                    }
                    evaluateBean.setScore(evaluateObject.optInt("score"));
                    evaluateBean.setReplyContent(evaluateObject
                            .optString("replyContent"));
                    evaluateBean
                            .setReplyTime(evaluateObject.optString("replyTime"));
                    evaluateBean.setContent(evaluateObject.optString("content"));
                    evaluateBean.setId(evaluateObject.optInt("id"));
                    evaluateBean.setOrgId(evaluateObject.optInt("orgId"));
                    evaluateBean
                            .setAccountScreenName(generateStarName(evaluateObject
                                    .optString("accountScreenName")));
                    evaluateBean.setAccountName(generateStarName(evaluateObject
                            .optString("accountName")));
                    evaluateBean.setObjType(evaluateObject.optInt("objType"));
                    evaluateBean.setSource(evaluateObject.optInt("source"));
                    evaluateBean
                            .setFirstEval(evaluateObject.optBoolean("isFirstEval"));
                    evaluateBean.setTeacherScore(evaluateObject
                            .optInt("teacherScore"));
                    evaluateBean.setObjId(evaluateObject.optInt("objId"));
                    evaluateBean.setReplyId(evaluateObject.optInt("replyId"));
                    evaluateBean
                            .setCourseName(evaluateObject.optString("courseName"));
                    evaluateBean.setAccountPhotoUrl(evaluateObject.optString("accountPhotoUrl"));

                    evaluateList.add(evaluateBean);
                }
                evaluate.setEvaluateList(evaluateList);
            }

        } catch (Exception e) {
            evaluate = new CourseEvaluate();
        }
        return evaluate;
    }

    /**
     * Masks a name while keeping its ends. One character becomes "*"; two keep the first and add
     * "*", so "ab" gives "a*"; three or more keep the first and last with a fixed "***" between,
     * so "abcdef" gives "a***f" and "abc" gives "a***c". The mask length therefore does not show
     * the name's length. null and "" are returned unchanged because TextUtils.isEmpty is true for
     * both.
     */
    public static String generateStarName(String name) {

        if (!TextUtils.isEmpty(name) && name.length() > 0) {
            switch (name.length()) {
                case 1:
                    name = "*";
                    break;
                case 2:
                    name = name.substring(0, 1) + "*";
                    break;
                default:
                    name = name.substring(0, 1) + "***" + name.substring(name.length() - 1, name.length());
            }
        }
        return name;
    }

    /** 获取练习列表 */
	public static LinkedList<ExercisesName> getExerciseInfos(String json){
		JSONObject jsonObject;
		// Maps each entry to the exercise package's ExercisesName. The integer examPaperId is
		// turned into a String, so a missing id becomes "0". Errors are printed and the items
		// parsed so far are returned in a LinkedList.
		LinkedList<ExercisesName> exerciseInfoList = new LinkedList<ExercisesName>();
		try {
			jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.optJSONObject("result").getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				ExercisesName exerciseInfo = new ExercisesName();
				exerciseInfo.setPaperid(String.valueOf(jsonObject2.optInt("examPaperId")));
				exerciseInfo.setPapername(jsonObject2.optString("examPaperName"));
				exerciseInfoList.add(exerciseInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exerciseInfoList;
	}
	
	/** 根据课程网络获取我的考试列表，包含“查看解析”按钮时刻 */
	public static List<com.veldelin.simpleness.entity.ExercisesName> getExerciseList(String json) {
		
		// Same result/list shape as getExerciseInfos, but fills the entity package's ExercisesName
		// with the status, time and source fields, and keeps examPaperId as the server's text.
		// Only JSONException is caught, so the list may be partial.
		List<com.veldelin.simpleness.entity.ExercisesName> exerciseList = new ArrayList<com.veldelin.simpleness.entity.ExercisesName>();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			
		JSONArray jsonArray = jsonObject.optJSONObject("result").getJSONArray("list");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonobject2 = (JSONObject) jsonArray.opt(i);
			com.veldelin.simpleness.entity.ExercisesName exerciseInfo = new com.veldelin.simpleness.entity.ExercisesName();
			
			exerciseInfo.examPaperId = jsonobject2.optString("examPaperId");
			exerciseInfo.examPaperName = jsonobject2.optString("examPaperName");
			exerciseInfo.isNew = jsonobject2.optString("isNew");
			exerciseInfo.examRecordId = jsonobject2.optInt("examRecordId");
			exerciseInfo.paperStatus = jsonobject2.optInt("paperStatus");
			exerciseInfo.submitTime = jsonobject2.optString("submitTime");
			exerciseInfo.openTime = jsonobject2.optString("openTime");
			exerciseInfo.examStatus = jsonobject2.optString("examStatus");
			exerciseInfo.orgName = jsonobject2.optString("orgName");
			exerciseInfo.distTime = jsonobject2.optString("distTime");
			exerciseInfo.fromType = jsonobject2.optString("fromType");
			exerciseInfo.pictureUrl = jsonobject2.optString("pictureUrl");
			exerciseList.add(exerciseInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return exerciseList;
	}

	/** 每次考试获取考试内容 */
	public static ExamPaper getExamPaper(String json) {
		// Builds an ExamPaper with two views of the same content. bigQuestionList holds one
		// BigQuestions per non-empty section, and subjectList flattens every answerable unit
		// across sections in order; allQuestionCount counts subjectList. A false success keeps
		// only the server message. The method returns null when the paper has no sections. A
		// JSONException, for example from a missing questionList, answerSlotList or optionList
		// object, marks the paper unsuccessful and keeps the fields already set.
		ExamPaper examPaper = new ExamPaper();
		JSONObject examJson;
		try {
			examJson = new JSONObject(json);
			examPaper.setSuccess(examJson.optBoolean("success"));
			if (examPaper.isSuccess()) {
				// Marquee and logo display settings are read from the top level of the same
				// response and stored together as a nested VideoMarqueeAnalysis.
				VideoMarqueeAnalysis videoMarqueeAnalysis = new VideoMarqueeAnalysis();
				examPaper.setStartTime(examJson.optString("startTime"));
				examPaper.setId(examJson.optString("id"));
				examPaper.setAutoSubmit(examJson.optBoolean("autoSubmit"));
				examPaper.setExamPaperNamId(examJson.optString("examPaperNamId"));
				examPaper.setAccountId(examJson.optString("accountId"));
				examPaper.setExamLength(examJson.optInt("examLength"));
				examPaper.setExamPaperName(examJson.optString("examPaperName"));
				
				videoMarqueeAnalysis.setMarqueeColor(examJson.optString("marqueeColor"));
				videoMarqueeAnalysis.setPlayLogoLocation(examJson.optInt("playLogoLocation"));
				videoMarqueeAnalysis.setMarqueeFontSize(examJson.optInt("marqueeFontSize"));
				videoMarqueeAnalysis.setShowPlayLogo(examJson.optBoolean("showPlayLogo"));
				videoMarqueeAnalysis.setPlayLogoPath(examJson.optString("playLogoPath"));
				videoMarqueeAnalysis.setShowMarquee(examJson.optBoolean("showMarquee"));
				examPaper.setVieoAnalysis(videoMarqueeAnalysis);
				
				JSONObject result = examJson.getJSONObject("result");
				JSONArray bigQuestionsListArray = result.getJSONArray("list");
				//目前只判断试卷中没有题目的情况。
				if (result == null || bigQuestionsListArray.length() == 0) {
					return null;
				}
				AppLog.d("------------------试卷大题数", bigQuestionsListArray.length()+"个");
				// 解析题目列表
				List<BigQuestions> bigQuestionList = new ArrayList<BigQuestions>();
				List<Subject>      subjectList = new ArrayList<Subject>();
				for (int i = 0; i < bigQuestionsListArray.length(); i++) {
					BigQuestions bigQuestions = new BigQuestions();
					JSONObject bigquestionsObject = bigQuestionsListArray.getJSONObject(i);
					bigQuestions.setId(bigquestionsObject.optString("id"));
					// Section scores go through StringUtils.cleanDecimalZero before they are
					// stored, as do the question and child scores further down.
					bigQuestions.setTotalScore(StringUtils.cleanDecimalZero(bigquestionsObject.optDouble("totalScore")));
					bigQuestions.setRank(bigquestionsObject.optInt("rank"));
					bigQuestions.setQuesitonCount(bigquestionsObject.optInt("quesitonCount"));
					bigQuestions.setLessChooseScore(StringUtils.cleanDecimalZero(bigquestionsObject.optDouble("lessChooseScore")));
					bigQuestions.setDescription(bigquestionsObject.optString("description"));
					bigQuestions.setName(bigquestionsObject.optString("name"));
					bigQuestions.setType(bigquestionsObject.optString("type"));
				
					JSONObject questionListObject = bigquestionsObject.getJSONObject("questionList");
					JSONArray questionListArray = questionListObject.getJSONArray("list");
					// A section whose question list is empty is skipped with continue and is never
					// added to bigQuestionList, so positions there can differ from the server's
					// section order.
					if(questionListObject == null || questionListArray.length() ==0){
						continue;
					}
					String questionType = bigquestionsObject.optString("type");
					AppLog.d("------------------试卷大题型", questionType+"");
					// Types 1 to 5 map one question to one Subject that carries all of its answer
					// slots. Types 6 and 7 below instead emit one Subject per answer slot or per
					// child question. Any other type adds the section to bigQuestionList but
					// contributes no subjects.
					if(questionType.equals("1")||questionType.equals("2")||questionType.equals("3")||questionType.equals("4")||questionType.equals("5")){
						for(int j=0;j<questionListArray.length();j++){
							Subject subject = new Subject();
							JSONObject questionsObject = questionListArray.getJSONObject(j);
							subject.setId(questionsObject.optInt("id"));
							subject.setContent(questionsObject.optString("content"));
							subject.setAudioUrl(questionsObject.optString("audioUrl"));
							subject.setRank(questionsObject.optInt("rank"));
							subject.setExamTopicId(questionsObject.optInt("examTopicId"));
							subject.setCollected(questionsObject.optBoolean("collected"));
							subject.setScore(StringUtils.cleanDecimalZero(questionsObject.optDouble("score")));
							subject.setType(questionsObject.optString("type"));
							
							subject.setExamTopicQuestionId(questionsObject.optInt("examTopicQuestionId"));
							subject.setRight(questionsObject.optBoolean("isRight"));
							subject.setAnalysis(questionsObject.optString("analysis"));
							subject.setVideoUrl(questionsObject.optString("videoUrl"));
							
							JSONObject answerSlotListObject = questionsObject.getJSONObject("answerSlotList");
							JSONArray answerSlotArray = answerSlotListObject.getJSONArray("list");
							// A question with no answer slots is still added, just without an
							// answer slot list.
							if (answerSlotArray.length() > 0) {
								//填充答案组以及答案？
								List<AnswerSlot> answerSlotList = new ArrayList<AnswerSlot>();
								for (int k = 0; k < answerSlotArray.length(); k++) {
									AnswerSlot answerSlot = new AnswerSlot();
									JSONObject answerObject = answerSlotArray.getJSONObject(k);
									answerSlot.setId(answerObject.optString("id"));
									answerSlot.setRank(answerObject.optInt("rank"));
									answerSlot.setObjectiveAnswer(answerObject.optString("objectiveAnswer"));
									answerSlot.setStuObjectiveAnswer(answerObject.optString("stuObjectiveAnswer"));
									answerSlot.setRight(answerObject.optBoolean("isRight"));
									answerSlot.setQuestionId(answerObject.optInt("questionId"));
									answerSlot.setSubjectiveAnswer(answerObject.optString("subjectiveAnswer"));
									answerSlot.setStuSubjectiveAnswer(answerObject.optString("stuSubjectiveAnswer"));
									answerSlot.setQuestionType(answerObject.optInt("questionType"));
									
									JSONObject optionListObject = answerObject.getJSONObject("optionList");
									JSONArray optionArray = optionListObject.getJSONArray("list");
									List<Option> optionList = new ArrayList<Option>();
									// An answer slot with no options gets a null option list
									// rather than an empty one, so code reading it must check for
									// null.
									if (optionArray.length() == 0) {
										optionList = null;
									}else {
										for (int n = 0; n < optionArray.length(); n++) {
											Option option = new Option();
											JSONObject optionObject = optionArray.getJSONObject(n);
											option.setId(optionObject.optString("id"));
											option.setContent(optionObject.optString("content"));
											option.setRank(optionObject.optInt("rank"));
											option.setAnswerSoltId(optionObject.optInt("answerSoltId"));
											optionList.add(option);
										}
									}
									answerSlot.setOptionList(optionList);
									answerSlotList.add(answerSlot);
								}
								subject.setAnswerSlotList(answerSlotList);
							}
							subjectList.add(subject);
						}
					}else if(questionType.equals("6")){
						for(int j=0;j<questionListArray.length();j++){
							JSONObject questionsObject = questionListArray.getJSONObject(j);
							JSONObject answerSlotListObject = questionsObject.getJSONObject("answerSlotList");
							JSONArray answerSlotArray = answerSlotListObject.getJSONArray("list");
							if (answerSlotArray.length() > 0) {
								// Type 6: a question with N answer slots becomes N Subjects that
								// repeat the question's own fields, each holding one slot through
								// setAnswerSlot. The section's child count is overwritten for each
								// question, so it ends as the slot count of the last question that
								// has slots.
								bigQuestions.setChildQuesitonCount(answerSlotArray.length());
								for (int k = 0; k < answerSlotArray.length(); k++) {
									Subject subject = new Subject();
									subject.setId(questionsObject.optInt("id"));
									subject.setContent(questionsObject.optString("content"));
									subject.setAudioUrl(questionsObject.optString("audioUrl"));
									subject.setRank(questionsObject.optInt("rank"));
									subject.setExamTopicId(questionsObject.optInt("examTopicId"));
									subject.setCollected(questionsObject.optBoolean("collected"));
									subject.setScore(StringUtils.cleanDecimalZero(questionsObject.optDouble("score")));
									subject.setType(questionsObject.optString("type"));
									
									subject.setExamTopicQuestionId(questionsObject.optInt("examTopicQuestionId"));
									subject.setRight(questionsObject.optBoolean("isRight"));
									subject.setAnalysis(questionsObject.optString("analysis"));
									subject.setVideoUrl(questionsObject.optString("videoUrl"));
									
									AnswerSlot answerSlot = new AnswerSlot();
									JSONObject answerObject = answerSlotArray.getJSONObject(k);
									answerSlot.setId(answerObject.optString("id"));
									answerSlot.setRank(answerObject.optInt("rank"));
									answerSlot.setObjectiveAnswer(answerObject.optString("objectiveAnswer"));
									answerSlot.setStuObjectiveAnswer(answerObject.optString("stuObjectiveAnswer"));
									answerSlot.setQuestionId(answerObject.optInt("questionId"));
									answerSlot.setRight(answerObject.optBoolean("isRight"));
									answerSlot.setSubjectiveAnswer(answerObject.optString("subjectiveAnswer"));
									answerSlot.setStuSubjectiveAnswer(answerObject.optString("stuSubjectiveAnswer"));
									answerSlot.setQuestionType(answerObject.optInt("questionType"));
									// In this branch each slot also carries its own analysis,
									// which the type 1–5 slots do not read.
									answerSlot.setAnalysis(answerObject.optString("analysis"));

									JSONObject optionListObject = answerObject.getJSONObject("optionList");
									JSONArray optionArray = optionListObject.getJSONArray("list");
									List<Option> optionList = new ArrayList<Option>();
									// Unlike types 1–5, an empty option array here leaves an empty
									// list, not null.
									for (int n = 0; n < optionArray.length(); n++) {
										Option option = new Option();
										JSONObject optionObject = optionArray.getJSONObject(n);
										option.setId(optionObject.optString("id"));
										option.setContent(optionObject.optString("content"));
										option.setRank(optionObject.optInt("rank"));
										option.setAnswerSoltId(optionObject.optInt("answerSoltId"));
										optionList.add(option);
									}
									answerSlot.setOptionList(optionList);
									subject.setAnswerSlot(answerSlot);
									// Marks where the Subject sits within its question's slot
									// group. With 3 slots, k=0 is first, k=1 is neither and k=2 is
									// last. With a single slot the k==0 branch wins, so it is
									// flagged first and not last.
									if(k==0){
										subject.setFrist(true);
										subject.setLast(false);
									}else if(k==answerSlotArray.length()-1){
										subject.setLast(true);
										subject.setFrist(false);
									}else{
										subject.setLast(false);
										subject.setFrist(false);
									}
									subjectList.add(subject);
								}
							}
						}
					}else if(questionType.equals("7")){
						for(int j=0;j<questionListArray.length();j++){
							JSONObject questionsObject = questionListArray.getJSONObject(j);
							JSONObject childQuestionListObject = questionsObject.getJSONObject("childQuestionList");
							JSONArray childQuestionArray = childQuestionListObject.getJSONArray("list");
							if(childQuestionArray.length()>0){
								// Type 7: each child question becomes its own Subject that repeats
								// the parent question's fields and adds a ChildQuestion with its
								// answer slots. The section count again ends as the child count of
								// the last question that has children.
								bigQuestions.setChildQuesitonCount(childQuestionArray.length());
								for(int m=0;m<childQuestionArray.length();m++){
									Subject subject = new Subject();
									subject.setId(questionsObject.optInt("id"));
									subject.setContent(questionsObject.optString("content"));
									subject.setAudioUrl(questionsObject.optString("audioUrl"));
									subject.setRank(questionsObject.optInt("rank"));
									subject.setExamTopicId(questionsObject.optInt("examTopicId"));
									subject.setCollected(questionsObject.optBoolean("collected"));
									subject.setScore(StringUtils.cleanDecimalZero(questionsObject.optDouble("score")));
									subject.setType(questionsObject.optString("type"));
									
									subject.setExamTopicQuestionId(questionsObject.optInt("examTopicQuestionId"));
									subject.setRight(questionsObject.optBoolean("isRight"));
									subject.setAnalysis(questionsObject.optString("analysis"));
									subject.setVideoUrl(questionsObject.optString("videoUrl"));
									
									ChildQuestion childQuestion = new ChildQuestion();
									JSONObject childQuestionObject = childQuestionArray.getJSONObject(m);
									childQuestion.setParentQuestionId(childQuestionObject.optInt("parentQuestionId"));
									childQuestion.setCollected(childQuestionObject.optBoolean("collected"));
									childQuestion.setScore(StringUtils.cleanDecimalZero(childQuestionObject.optDouble("score")));
									childQuestion.setAnalysis(childQuestionObject.optString("analysis"));
									childQuestion.setVideoUrl(childQuestionObject.optString("videoUrl"));
									childQuestion.setType(childQuestionObject.optString("type"));
									childQuestion.setContent(childQuestionObject.optString("content"));
									childQuestion.setId(childQuestionObject.optInt("id"));
									childQuestion.setAudioUrl(childQuestionObject.optString("audioUrl"));
									childQuestion.setExamTopicId(childQuestionObject.optInt("examTopicId"));
									childQuestion.setRank(childQuestionObject.optInt("rank"));
									childQuestion.setExamTopicQuestionId(childQuestionObject.optInt("examTopicQuestionId"));
									childQuestion.setRight(childQuestionObject.optBoolean("isRight"));
									
									JSONObject answerSlotListObject = childQuestionObject.getJSONObject("answerSlotList");
									JSONArray answerSlotArray = answerSlotListObject.getJSONArray("list");
									if(answerSlotArray.length()>0){
										List<AnswerSlot> answerSlotList = new ArrayList<AnswerSlot>();
										for(int k=0;k<answerSlotArray.length();k++){
											AnswerSlot answerSlot = new AnswerSlot();
											JSONObject answerObject = answerSlotArray.getJSONObject(k);
											answerSlot.setId(answerObject.optString("id"));
											answerSlot.setRank(answerObject.optInt("rank"));
											answerSlot.setObjectiveAnswer(answerObject.optString("objectiveAnswer"));
											answerSlot.setStuObjectiveAnswer(answerObject.optString("stuObjectiveAnswer"));
											answerSlot.setQuestionId(answerObject.optInt("questionId"));
											answerSlot.setRight(answerObject.optBoolean("isRight"));
											answerSlot.setSubjectiveAnswer(answerObject.optString("subjectiveAnswer"));
											answerSlot.setStuSubjectiveAnswer(answerObject.optString("stuSubjectiveAnswer"));
											answerSlot.setQuestionType(answerObject.optInt("questionType"));
											
											JSONObject optionListObject = answerObject.getJSONObject("optionList");
											JSONArray optionArray = optionListObject.getJSONArray("list");
											List<Option> optionList = new ArrayList<Option>();
											if (optionArray.length() == 0) {
												optionList = null;
											}else {
												for (int n = 0; n < optionArray.length(); n++) {
													Option option = new Option();
													JSONObject optionObject = optionArray.getJSONObject(n);
													option.setId(optionObject.optString("id"));
													option.setContent(optionObject.optString("content"));
													option.setRank(optionObject.optInt("rank"));
													option.setAnswerSoltId(optionObject.optInt("answerSoltId"));
													optionList.add(option);
												}
											}
											answerSlot.setOptionList(optionList);
											answerSlotList.add(answerSlot);
										}
										childQuestion.setAnswerList(answerSlotList);
										// The ChildQuestion is attached only when it has answer
										// slots; a child without slots gives a Subject with no
										// child question set.
										subject.setChildQuestion(childQuestion);
									}
									// Same first/last flagging as type 6, over the child
									// questions: with 4 children, m=0 is first and m=3 is last.
									if(m==0){
										subject.setFrist(true);
										subject.setLast(false);
									}else if(m==childQuestionArray.length()-1){
										subject.setLast(true);
										subject.setFrist(false);
									}else{
										subject.setLast(false);
										subject.setFrist(false);
									}
									subjectList.add(subject);
								}
							}
						}
					}
					// The section is added after its subjects are emitted, so a type 6 or 7
					// section already holds its final child count.
					bigQuestionList.add(bigQuestions);
				}
				examPaper.setBigQuestionList(bigQuestionList);
				int allQuestionCount = subjectList.size();
				// When no section yields a Subject, allQuestionCount and subjectList keep the
				// ExamPaper defaults while bigQuestionList is still set.
				if (allQuestionCount > 0) {
					examPaper.setAllQuestionCount(allQuestionCount);
					examPaper.setSubjectList(subjectList);
				}
			}else{
				// On success false only the server message is copied; no section or subject data
				// is read.
				examPaper.setMessage(examJson.optString("message"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			examPaper.setSuccess(false);
		}
		return examPaper;
	}

	/** 每次考试获取考试内容 */
	public static ExamPaper getLibPaper(String json) {
		// Same flattening as getExamPaper, for a response whose sections sit under "questions"
		// instead of "result", with no marquee settings and no section-count log. It adds two
		// fallbacks: a section id that reads back as the text "null" is replaced by the section
		// type, and a question whose examTopicId is 0 or absent takes the integer value of its
		// type string.
		ExamPaper examPaper = new ExamPaper();
		JSONObject examJson;
		try {
			examJson = new JSONObject(json);
			examPaper.setSuccess(examJson.optBoolean("success"));
			if (examPaper.isSuccess()) {
				JSONObject result = examJson.getJSONObject("questions");
				JSONArray bigQuestionsListArray = result.getJSONArray("list");
				//目前只判断试卷中没有题目的情况。
				if (result == null || bigQuestionsListArray.length() == 0) {
					return null;
				}
				// 解析题目列表
				List<BigQuestions> bigQuestionList = new ArrayList<BigQuestions>();
				List<Subject>      subjectList = new ArrayList<Subject>();
				for (int i = 0; i < bigQuestionsListArray.length(); i++) {
					BigQuestions bigQuestions = new BigQuestions();
					JSONObject bigquestionsObject = bigQuestionsListArray.getJSONObject(i);
					
					String id = bigquestionsObject.optString("id");
					// A JSON null id reads back from optString as the text "null". A section with
					// a null id and type "2" therefore gets id "2".
					if ("null".equals(id)) {
						bigQuestions.setId(bigquestionsObject.optString("type"));
					}else {
						bigQuestions.setId(id);
					}
					
					bigQuestions.setTotalScore(StringUtils.cleanDecimalZero(bigquestionsObject.optDouble("totalScore")));
					bigQuestions.setRank(bigquestionsObject.optInt("rank"));
					bigQuestions.setQuesitonCount(bigquestionsObject.optInt("quesitonCount"));
					bigQuestions.setLessChooseScore(StringUtils.cleanDecimalZero(bigquestionsObject.optDouble("lessChooseScore")));
					bigQuestions.setDescription(bigquestionsObject.optString("description"));
					bigQuestions.setName(bigquestionsObject.optString("name"));
					
					bigQuestions.setType(bigquestionsObject.optString("type"));
				
					JSONObject questionListObject = bigquestionsObject.getJSONObject("questionList");
					JSONArray questionListArray = questionListObject.getJSONArray("list");
					if(questionListObject == null || questionListArray.length() ==0){
						continue;
					}
					String questionType = bigquestionsObject.optString("type");
					AppLog.d("------------------试卷大题型", questionType+"");
					if(questionType.equals("1")||questionType.equals("2")||questionType.equals("3")||questionType.equals("4")||questionType.equals("5")){
						for(int j=0;j<questionListArray.length();j++){
							Subject subject = new Subject();
							JSONObject questionsObject = questionListArray.getJSONObject(j);
							subject.setId(questionsObject.optInt("id"));
							subject.setContent(questionsObject.optString("content"));
							subject.setAudioUrl(questionsObject.optString("audioUrl"));
							subject.setRank(questionsObject.optInt("rank"));
							// Fallback example: examTopicId 0 with type "3" gives examTopicId 3.
							// The type string must hold an integer here, or parseInt throws
							// NumberFormatException.
							if (questionsObject.optInt("examTopicId") == 0) {
								subject.setExamTopicId(Integer.parseInt(questionsObject.optString("type")));
							}else {
								subject.setExamTopicId(questionsObject.optInt("examTopicId"));
							}
							subject.setCollected(questionsObject.optBoolean("collected"));
							subject.setScore(StringUtils.cleanDecimalZero(questionsObject.optDouble("score")));
							subject.setType(questionsObject.optString("type"));
							
							subject.setExamTopicQuestionId(questionsObject.optInt("examTopicQuestionId"));
							subject.setRight(questionsObject.optBoolean("isRight"));
							subject.setAnalysis(questionsObject.optString("analysis"));
							subject.setVideoUrl(questionsObject.optString("videoUrl"));
							
							JSONObject answerSlotListObject = questionsObject.getJSONObject("answerSlotList");
							JSONArray answerSlotArray = answerSlotListObject.getJSONArray("list");
							if (answerSlotArray.length() > 0) {
								//填充答案组以及答案？
								List<AnswerSlot> answerSlotList = new ArrayList<AnswerSlot>();
								for (int k = 0; k < answerSlotArray.length(); k++) {
									AnswerSlot answerSlot = new AnswerSlot();
									JSONObject answerObject = answerSlotArray.getJSONObject(k);
									answerSlot.setId(answerObject.optString("id"));
									answerSlot.setRank(answerObject.optInt("rank"));
									answerSlot.setObjectiveAnswer(answerObject.optString("objectiveAnswer"));
									answerSlot.setStuObjectiveAnswer(answerObject.optString("stuObjectiveAnswer"));
									answerSlot.setRight(answerObject.optBoolean("isRight"));
									answerSlot.setQuestionId(answerObject.optInt("questionId"));
									answerSlot.setSubjectiveAnswer(answerObject.optString("subjectiveAnswer"));
									answerSlot.setStuSubjectiveAnswer(answerObject.optString("stuSubjectiveAnswer"));
									answerSlot.setQuestionType(answerObject.optInt("questionType"));
									
									JSONObject optionListObject = answerObject.getJSONObject("optionList");
									JSONArray optionArray = optionListObject.getJSONArray("list");
									List<Option> optionList = new ArrayList<Option>();
									if (optionArray.length() == 0) {
										optionList = null;
									}else {
										for (int n = 0; n < optionArray.length(); n++) {
											Option option = new Option();
											JSONObject optionObject = optionArray.getJSONObject(n);
											option.setId(optionObject.optString("id"));
											option.setContent(optionObject.optString("content"));
											option.setRank(optionObject.optInt("rank"));
											option.setAnswerSoltId(optionObject.optInt("answerSoltId"));
											optionList.add(option);
										}
									}
									answerSlot.setOptionList(optionList);
									answerSlotList.add(answerSlot);
								}
								subject.setAnswerSlotList(answerSlotList);
							}
							subjectList.add(subject);
						}
					}else if(questionType.equals("6")){
						for(int j=0;j<questionListArray.length();j++){
							JSONObject questionsObject = questionListArray.getJSONObject(j);
							JSONObject answerSlotListObject = questionsObject.getJSONObject("answerSlotList");
							JSONArray answerSlotArray = answerSlotListObject.getJSONArray("list");
							if (answerSlotArray.length() > 0) {
								bigQuestions.setChildQuesitonCount(answerSlotArray.length());
								for (int k = 0; k < answerSlotArray.length(); k++) {
									Subject subject = new Subject();
									subject.setId(questionsObject.optInt("id"));
									subject.setContent(questionsObject.optString("content"));
									subject.setAudioUrl(questionsObject.optString("audioUrl"));
									subject.setRank(questionsObject.optInt("rank"));
									// Same examTopicId fallback as in the type 1–5 branch, applied
									// to every Subject repeated from the question.
									if (questionsObject.optInt("examTopicId") == 0) {
										subject.setExamTopicId(Integer.parseInt(questionsObject.optString("type")));
									}else {
										subject.setExamTopicId(questionsObject.optInt("examTopicId"));
									}
									subject.setCollected(questionsObject.optBoolean("collected"));
									subject.setScore(StringUtils.cleanDecimalZero(questionsObject.optDouble("score")));
									subject.setType(questionsObject.optString("type"));
									
									subject.setExamTopicQuestionId(questionsObject.optInt("examTopicQuestionId"));
									subject.setRight(questionsObject.optBoolean("isRight"));
									subject.setAnalysis(questionsObject.optString("analysis"));
									subject.setVideoUrl(questionsObject.optString("videoUrl"));
									
									AnswerSlot answerSlot = new AnswerSlot();
									JSONObject answerObject = answerSlotArray.getJSONObject(k);
									answerSlot.setId(answerObject.optString("id"));
									answerSlot.setRank(answerObject.optInt("rank"));
									answerSlot.setObjectiveAnswer(answerObject.optString("objectiveAnswer"));
									answerSlot.setStuObjectiveAnswer(answerObject.optString("stuObjectiveAnswer"));
									answerSlot.setQuestionId(answerObject.optInt("questionId"));
									answerSlot.setRight(answerObject.optBoolean("isRight"));
									answerSlot.setSubjectiveAnswer(answerObject.optString("subjectiveAnswer"));
									answerSlot.setStuSubjectiveAnswer(answerObject.optString("stuSubjectiveAnswer"));
									answerSlot.setQuestionType(answerObject.optInt("questionType"));
									answerSlot.setAnalysis(answerObject.optString("analysis"));

									JSONObject optionListObject = answerObject.getJSONObject("optionList");
									JSONArray optionArray = optionListObject.getJSONArray("list");
									List<Option> optionList = new ArrayList<Option>();
									for (int n = 0; n < optionArray.length(); n++) {
										Option option = new Option();
										JSONObject optionObject = optionArray.getJSONObject(n);
										option.setId(optionObject.optString("id"));
										option.setContent(optionObject.optString("content"));
										option.setRank(optionObject.optInt("rank"));
										option.setAnswerSoltId(optionObject.optInt("answerSoltId"));
										optionList.add(option);
									}
									answerSlot.setOptionList(optionList);
									subject.setAnswerSlot(answerSlot);
									if(k==0){
										subject.setFrist(true);
										subject.setLast(false);
									}else if(k==answerSlotArray.length()-1){
										subject.setLast(true);
										subject.setFrist(false);
									}else{
										subject.setLast(false);
										subject.setFrist(false);
									}
									subjectList.add(subject);
								}
							}
						}
					}else if(questionType.equals("7")){
						for(int j=0;j<questionListArray.length();j++){
							JSONObject questionsObject = questionListArray.getJSONObject(j);
							JSONObject childQuestionListObject = questionsObject.getJSONObject("childQuestionList");
							JSONArray childQuestionArray = childQuestionListObject.getJSONArray("list");
							if(childQuestionArray.length()>0){
								bigQuestions.setChildQuesitonCount(childQuestionArray.length());
								for(int m=0;m<childQuestionArray.length();m++){
									Subject subject = new Subject();
									subject.setId(questionsObject.optInt("id"));
									subject.setContent(questionsObject.optString("content"));
									subject.setAudioUrl(questionsObject.optString("audioUrl"));
									subject.setRank(questionsObject.optInt("rank"));
									// The same fallback again, for Subjects built from a parent
									// question's fields in the child-question branch.
									if (questionsObject.optInt("examTopicId") == 0) {
										subject.setExamTopicId(Integer.parseInt(questionsObject.optString("type")));
									}else {
										subject.setExamTopicId(questionsObject.optInt("examTopicId"));
									}
									subject.setCollected(questionsObject.optBoolean("collected"));
									subject.setScore(StringUtils.cleanDecimalZero(questionsObject.optDouble("score")));
									subject.setType(questionsObject.optString("type"));
									subject.setExamTopicQuestionId(questionsObject.optInt("examTopicQuestionId"));
									subject.setRight(questionsObject.optBoolean("isRight"));
									subject.setAnalysis(questionsObject.optString("analysis"));
									subject.setVideoUrl(questionsObject.optString("videoUrl"));
									
									ChildQuestion childQuestion = new ChildQuestion();
									JSONObject childQuestionObject = childQuestionArray.getJSONObject(m);
									childQuestion.setParentQuestionId(childQuestionObject.optInt("parentQuestionId"));
									childQuestion.setCollected(childQuestionObject.optBoolean("collected"));
									childQuestion.setScore(StringUtils.cleanDecimalZero(childQuestionObject.optDouble("score")));
									childQuestion.setAnalysis(childQuestionObject.optString("analysis"));
									childQuestion.setVideoUrl(childQuestionObject.optString("videoUrl"));
									
									childQuestion.setType(childQuestionObject.optString("type"));
									childQuestion.setContent(childQuestionObject.optString("content"));
									childQuestion.setId(childQuestionObject.optInt("id"));
									childQuestion.setAudioUrl(childQuestionObject.optString("audioUrl"));
									childQuestion.setExamTopicId(childQuestionObject.optInt("examTopicId"));
									childQuestion.setRank(childQuestionObject.optInt("rank"));
									
									childQuestion.setExamTopicQuestionId(childQuestionObject.optInt("examTopicQuestionId"));
									childQuestion.setRight(childQuestionObject.optBoolean("isRight"));
									
									JSONObject answerSlotListObject = childQuestionObject.getJSONObject("answerSlotList");
									JSONArray answerSlotArray = answerSlotListObject.getJSONArray("list");
									if(answerSlotArray.length()>0){
										List<AnswerSlot> answerSlotList = new ArrayList<AnswerSlot>();
										for(int k=0;k<answerSlotArray.length();k++){
											AnswerSlot answerSlot = new AnswerSlot();
											JSONObject answerObject = answerSlotArray.getJSONObject(k);
											answerSlot.setId(answerObject.optString("id"));
											answerSlot.setRank(answerObject.optInt("rank"));
											answerSlot.setObjectiveAnswer(answerObject.optString("objectiveAnswer"));
											answerSlot.setStuObjectiveAnswer(answerObject.optString("stuObjectiveAnswer"));
											answerSlot.setQuestionId(answerObject.optInt("questionId"));
											answerSlot.setRight(answerObject.optBoolean("isRight"));
											answerSlot.setSubjectiveAnswer(answerObject.optString("subjectiveAnswer"));
											answerSlot.setStuSubjectiveAnswer(answerObject.optString("stuSubjectiveAnswer"));
											answerSlot.setQuestionType(answerObject.optInt("questionType"));
											
											JSONObject optionListObject = answerObject.getJSONObject("optionList");
											JSONArray optionArray = optionListObject.getJSONArray("list");
											List<Option> optionList = new ArrayList<Option>();
											if (optionArray.length() == 0) {
												optionList = null;
											}else {
												for (int n = 0; n < optionArray.length(); n++) {
													Option option = new Option();
													JSONObject optionObject = optionArray.getJSONObject(n);
													option.setId(optionObject.optString("id"));
													option.setContent(optionObject.optString("content"));
													option.setRank(optionObject.optInt("rank"));
													option.setAnswerSoltId(optionObject.optInt("answerSoltId"));
													optionList.add(option);
												}
											}
											
											
											answerSlot.setOptionList(optionList);
											answerSlotList.add(answerSlot);
										}
										childQuestion.setAnswerList(answerSlotList);
										subject.setChildQuestion(childQuestion);
									}
									if(m==0){
										subject.setFrist(true);
										subject.setLast(false);
									}else if(m==childQuestionArray.length()-1){
										subject.setLast(true);
										subject.setFrist(false);
									}else{
										subject.setLast(false);
										subject.setFrist(false);
									}
									subjectList.add(subject);
								}
							}
						}
					}
					bigQuestionList.add(bigQuestions);
				}
				examPaper.setBigQuestionList(bigQuestionList);
				int allQuestionCount = subjectList.size();
				if (allQuestionCount > 0) {
					examPaper.setAllQuestionCount(allQuestionCount);
					examPaper.setSubjectList(subjectList);
				}
			}else{
				examPaper.setMessage(examJson.optString("message"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			examPaper.setSuccess(false);
		}
		return examPaper;
	}
	
	/** 获取课程测试记录的具体内容 */
	public static TestPaper CourseTestInfoJson(String json) throws Exception{
		
		// Builds a TestPaper from result.topicQuestions and handles only section types 1, 2 and 3,
		// which fill the single, multiple and judge holders. A question is kept only when its
		// stem, analysis and option contents are all plain "text" items, it has no audio, and it
		// has answer slots and options; any other question is dropped through the flag. Structural
		// problems such as a missing result, content or answerSlotList throw to the caller,
		// because only the analysis lookup is caught.
		JSONObject jsonObject = new JSONObject(json);
		JSONObject result = jsonObject.getJSONObject("result");
		TestPaper testPaper = null;
		
		if(result==null){
			return null;
		}
		String objectiveAnswer = null;
		LinkedHashMap<String, String> map = null;
		String resultId=result.optString("id");
		JSONObject topicQuestions = result.getJSONObject("topicQuestions");
		JSONArray topicListJsonArray = topicQuestions.getJSONArray("list");
		testPaper = new TestPaper();
		testPaper.setResultId(resultId);
		// These three holders and their lists are created once and shared by all sections. Two
		// sections of the same type append into one list, and the later section's name is the one
		// kept.
		SingleExercisesContent singleExercisesContent = new SingleExercisesContent();
		MultipleExercisesContent multipleExercisesContent = new MultipleExercisesContent();
		JudgeExercisesContent judgeExercisesContent = new JudgeExercisesContent();
		LinkedList<ExercisesContent> singleExercisesContentlist = new LinkedList<ExercisesContent>();
		LinkedList<ExercisesContent> multipleExercisesContentlist = new LinkedList<ExercisesContent>();
		LinkedList<ExercisesContent> judgeExercisesContentlist = new LinkedList<ExercisesContent>();
		//首先取出每一个题型数组
		for (int i = 0; i < topicListJsonArray.length(); i++) {
			System.out.println("-------------------->"+i);
			JSONObject tiXing = topicListJsonArray.getJSONObject(i);
			String type = tiXing.optString("type");
			System.out.println("asdasdasdasd======"+type);
			
			// Section types other than 1, 2 and 3 are skipped entirely and contribute nothing to
			// the TestPaper.
			if(type.equals("1")||type.equals("2")||type.equals("3")){
				String tiXingName=tiXing.optString("name");
				//拿着每一个题型数组。
				JSONObject questionList = tiXing.getJSONObject("questionList");
				
				JSONArray questionListArray = questionList.getJSONArray("list");
				//循环题型数组。得到每道题。
				for (int j = 0; j < questionListArray.length(); j++) {
					// flag starts true and any disqualifying finding clears it. It is tested only
					// when deciding whether to add the question, so parsing of the question
					// continues either way.
					Boolean flag = true;
					StringBuffer sbQuestionContent =new StringBuffer();
					StringBuffer sbAnalysisContent =new StringBuffer();
					ExercisesContent exerciseContent = new ExercisesContent();
					
					JSONObject ti = questionListArray.getJSONObject(j);
					
					String score = ti.optString("score");
					
					
					//查看有没有录音。
					System.out.println("------------"+ti.optString("audioName"));
					// The question keeps its flag only when audioName reads back as the text
					// "null". Any other value, including "" for an absent key, clears the flag.
					if (ti.optString("audioName")!=null&&!ti.optString("audioName").equals("null")) {
						flag=false;
						System.out.println("asdasdasdasdasd");
					}
					//拿一道题。
					JSONObject questionContentList = ti.getJSONObject("content");
					JSONArray questionContentArray = questionContentList.getJSONArray("list");
					for (int tiGanContent = 0; tiGanContent < questionContentArray
							.length(); tiGanContent++) {
						
						JSONObject questionContentObject = questionContentArray.getJSONObject(tiGanContent);
						//查看其类型
						String questionType=questionContentObject.optString("type");
						if(questionType.equals("text")){
							String tiGan=questionContentObject.optString("content");
							//有多个文字,隔行写。
							if(questionContentArray.length()-1==tiGanContent){
								sbQuestionContent.append(tiGan);
							}else{
							if(questionContentArray.length()==1){
								sbQuestionContent.append(tiGan);
							}
							sbQuestionContent.append(tiGan+"\n");
							}
						}else{
							flag=false;
						}
					}
					JSONObject analysis= null;
					// getJSONObject throws when analysis is missing or not an object. The question
					// is then skipped with continue, before any answer or option is read.
					try {analysis=ti.getJSONObject("analysis");
					} catch (Exception e) {
						flag=false;
						continue;
					}
					
					if (analysis==null) {
						flag=false;
					}else{
						JSONArray analysisArray = analysis.getJSONArray("list");
						
						if (analysisArray!=null&&analysisArray.length()!=0) {
							for (int jieXiContent = 0; jieXiContent < analysisArray.length(); jieXiContent++) {
								JSONObject analysisContent = analysisArray
										.getJSONObject(jieXiContent);
								
								String analysistype=analysisContent.optString("type");
								if (analysistype.equals("text")) {
									String content = analysisContent.optString("content");
									// Analysis texts are joined the same way as the stem: items
									// "P","Q" give "P\nQ".
									if (analysisArray.length() - 1 == jieXiContent) {
										sbAnalysisContent.append(content);
									} else {
										if (analysisArray.length() == 1) {
											sbAnalysisContent.append(content);
										}
										sbAnalysisContent.append(content + "\n");
									}
								}else{
									flag=false;
								}
							}
						}else{
							// An empty analysis list is stored as a single space rather than "".
							sbAnalysisContent.append(" ");
						}
						// 循环选项列表。读取答案和选项组
						JSONObject answerSlotList = ti.getJSONObject("answerSlotList");
						JSONArray answerSlotListArray = answerSlotList
								.getJSONArray("list");
						//只有一个答案
						if (answerSlotListArray==null||answerSlotListArray.length()==0) {
							flag=false;
						}else{
							System.out.println("_________~~~~"+sbQuestionContent);
							System.out.println("_________~~~~"+answerSlotListArray);
							// Only the first answer slot is read; its objectiveAnswer becomes the
							// question's answer and its options fill the map.
							JSONObject answerListItem = answerSlotListArray.getJSONObject(0);
							objectiveAnswer = answerListItem.optString("objectiveAnswer");
							// 循环选项组
							JSONObject optionList = answerListItem.getJSONObject("optionList");
							JSONArray optionListArray = optionList.getJSONArray("list");
							// The map is replaced for each question, keeps insertion order and is
							// keyed by each option's rank string. Each text item in an option's
							// content rewrites that rank's entry with the text built so far, so
							// after the loop it holds the full joined text: rank "1" with items
							// "x","y" ends as "x\ny".
							map = new LinkedHashMap<String, String>();
							if (optionListArray==null||optionListArray.length()==0) {
								flag=false;
							}else{
								int optionListArrayLength = optionListArray.length();
								
								// 循环选项列表
								for (int optionListItem = 0; optionListItem < optionListArrayLength; optionListItem++) {
									JSONObject optionItemContent = optionListArray
											.getJSONObject(optionListItem);
									// 得到选项内容
									JSONObject optionContent = optionItemContent
											.getJSONObject("content");
									String rank = optionItemContent.optString("rank");
									// 循环选项内容列表
									JSONArray contentArray = optionContent
											.getJSONArray("list");
									StringBuffer optionlistItemContent=new StringBuffer();
									
									for (int optionContentItem = 0; optionContentItem < contentArray
											.length(); optionContentItem++) {
										
										JSONObject contentArrayItem = contentArray
												.getJSONObject(optionContentItem);
										String optionContentType=contentArrayItem.optString("type");
										// 类型为文本。判断是否有换行写。
										if (optionContentType.equals("text")) {
											String strOption = contentArrayItem.optString("content");
											//如果有多个，换行写
											
											if (contentArray.length() - 1 == optionContentItem) {
												optionlistItemContent.append(strOption);
											}else
											{
												if (contentArray.length() == 1) {
													optionlistItemContent.append(strOption);
												}
												optionlistItemContent.append(strOption + "\n");
											}
											optionlistItemContent.toString();
											// 保存在map中
											map.put(rank,optionlistItemContent.toString());
											System.out.println("_______________________"+optionlistItemContent.toString());
											
										}else{
											flag=false;
										}
									}
								}
							}
						}
						// 封装在exerciseContent	
						if(flag){
							if(type.equals("1")){
								
								exerciseContent.setScore(score);
								// 设置题干
								exerciseContent.setQuestionContent(sbQuestionContent.toString());
								// 设置解析
								exerciseContent.setAnalysis(sbAnalysisContent.toString());
								// 设置选项集合
								exerciseContent.setOptionContent(map);
								exerciseContent.setAnswer(objectiveAnswer);
								//加到LinkedList中去
								singleExercisesContentlist.add(exerciseContent);
							}else if(type.equals("2")){
								exerciseContent.setScore(score);
								// 设置题干
								exerciseContent.setQuestionContent(sbQuestionContent.toString());
								// 设置解析
								exerciseContent.setAnalysis(sbAnalysisContent.toString());
								// 设置选项集合
								exerciseContent.setOptionContent(map);
								exerciseContent.setAnswer(objectiveAnswer);
								//加到LinkedList中去
								multipleExercisesContentlist.add(exerciseContent);
								
							}else if(type.equals("3")){
								
								exerciseContent.setScore(score);
								// 设置题干
								exerciseContent.setQuestionContent(sbQuestionContent.toString());
								// 设置解析
								exerciseContent.setAnalysis(sbAnalysisContent.toString());
								// 设置选项集合
								exerciseContent.setOptionContent(map);
								exerciseContent.setAnswer(objectiveAnswer);
								//加到LinkedList中去
								judgeExercisesContentlist.add(exerciseContent);
							}
						}
					}
					
				}
				// The holder is attached to the TestPaper after each section of its type, together
				// with that section's name. A type that never appears leaves its holder unset on
				// the TestPaper.
				if(type.equals("1")){
					
					singleExercisesContent.setExercisesContentList(singleExercisesContentlist);
					singleExercisesContent.setName(tiXingName);
					testPaper.setSingleList(singleExercisesContent);
				}else if(type.equals("2")){
					multipleExercisesContent.setExercisesContentList(multipleExercisesContentlist);
					multipleExercisesContent.setName(tiXingName);
					testPaper.setMultipleList(multipleExercisesContent);
				}else if(type.equals("3")){
					judgeExercisesContent.setExercisesContentList(judgeExercisesContentlist);
					judgeExercisesContent.setName(tiXingName);
					testPaper.setJudgeList(judgeExercisesContent);
				}
			}
			
		}
		
		return testPaper;
	}

	/** 根据extraInfo获取考试结果 */
	public static AnswerResult answerResult(String json) {
		// Scores are normalized with StringUtils.cleanDecimalZero before they are stored. The
		// statistics list is assigned only after every entry parses, so a missing
		// questionTypeStatistics object leaves it unset while the scores read before it remain.
		// Absent sums read as NaN.
		AnswerResult answerResult = new AnswerResult();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			answerResult.totalScore = StringUtils.cleanDecimalZero(jsonObject.optDouble("totalScore"));
			answerResult.scored = StringUtils.cleanDecimalZero(jsonObject.optDouble("scored"));
			answerResult.isMarked = jsonObject.optBoolean("isMarked");
			answerResult.recordId = jsonObject.optInt("recordId");
			
			JSONArray jsonArray = jsonObject.getJSONObject("questionTypeStatistics").getJSONArray("list");
			List<QuestionTypeStatistics> list = new ArrayList<QuestionTypeStatistics>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				QuestionTypeStatistics questionTypeStatistics = new QuestionTypeStatistics();
				
				questionTypeStatistics.questionTypeName = jsonObject2.optString("questionTypeName");
				questionTypeStatistics.totalQuestionNum = jsonObject2.optInt("totalQuestionNum");
				questionTypeStatistics.questionTypeId = jsonObject2.optInt("questionTypeId");
				questionTypeStatistics.sumCorrectScore = jsonObject2.optDouble("sumCorrectScore");
				questionTypeStatistics.sumScore = jsonObject2.optDouble("sumScore");
				questionTypeStatistics.correctQuestionNum = jsonObject2.optInt("correctQuestionNum");
				list.add(questionTypeStatistics);
			}
			answerResult.questionTypeStatisticses = list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return answerResult;
	}

	
	/** 通过courseContentId获取课程详情 */
	public static CourseInfo CourseInfoJson(String json) throws Exception{
		
		// Handles the failure shape first: when success is false or missing, only isEnable and a
		// message are read, and "出问题了?点击重试" replaces a null or empty message. On success it fills
		// the CourseInfo from overviewInfo, descriptionInfo and the optional teacher, tag,
		// child-course, content and face-class sections. createTime, canRead, price, currentPrice,
		// courseCount, isExternalLink, isFree, downloadEnabled and each content id are read with
		// strict getters, so if any is missing a JSONException reaches the caller; the method
		// itself catches errors only around organizationId and collected.
		AppLog.d("json", json);
		CourseInfo courseInfo = new CourseInfo();
		
		JSONObject jsonObject = new JSONObject(json);
		//获取课程详情失败时，会有返回 success 和 message
		if (!jsonObject.optBoolean("success")) {
			courseInfo.setSuccess(false);
			courseInfo.setEnable(jsonObject.optBoolean("isEnable"));
			courseInfo.setMessage(jsonObject.isNull("message")||TextUtils.isEmpty(jsonObject.optString("message"))? "出问题了?点击重试" : jsonObject.optString("message"));
			return courseInfo;
		}else {
			courseInfo.setSuccess(true);
			courseInfo.setAllow_first_show(jsonObject.optBoolean("allow_first_show"));//是否允许客户显示第一节为超级体验
			courseInfo.setAllow_show_recommend_module(jsonObject.optBoolean("allow_show_recommend_module"));//是否显示推荐课程模块
			
			courseInfo.setShareTitle(jsonObject.optString("shareTitle"));
			courseInfo.setShareAd(jsonObject.optString("shareAd"));

			// overviewInfo is required: getJSONObject throws when it is missing, before any course
			// field is set.
			JSONObject overviewInfo = jsonObject.getJSONObject("overviewInfo");//获取概览信息
			courseInfo.setId(overviewInfo.optString("id"));
			try {
				// organizationId falls back to 0 both when it is absent and when reading it fails.
				long organizationId = jsonObject.optLong("organizationId", 0);
				courseInfo.setOrganizationId(organizationId);
			} catch (Exception e) {
				courseInfo.setOrganizationId(0L);
			}
			courseInfo.setMemberCourse(jsonObject.optBoolean("isMemberCourse"));
			courseInfo.setAuditionLength(jsonObject.optLong("auditionLength"));
			courseInfo.setOnlineStatus(overviewInfo.optString("onlineStatus"));
			courseInfo.setDomain(jsonObject.isNull("domain")?"":jsonObject.optString("domain"));
			courseInfo.setOrganizationName(jsonObject.optString("organizationName"));
			courseInfo.setOrganizationLogo(jsonObject.optString("organizationLogo"));
			courseInfo.setCourseTitle(overviewInfo.optString("courseTitle"));
			courseInfo.setOrganizationName(jsonObject.optString("organizationName"));
			courseInfo.setOwner(overviewInfo.optString("owner"));
			courseInfo.setPhotoUrl(overviewInfo.optString("photoUrl"));
			courseInfo.setCoursePhoto(overviewInfo.optString("coursePhotoUrl"));
			
			// hasExpired defaults to false and isSaleOnline to true when absent, so a course is
			// treated as on sale unless the server says otherwise.
			courseInfo.setHasExpired(overviewInfo.optBoolean("hasExpired", false));
			courseInfo.setSaleOnline(overviewInfo.optBoolean("isSaleOnline", true));
			courseInfo.setLargeCoursePhoto(overviewInfo.optString("largeCoursePhoto"));
			courseInfo.setCreateTime(overviewInfo.getLong("createTime"));
			courseInfo.setCourseType(overviewInfo.optString("courseType"));
			courseInfo.setTotalLength(overviewInfo.optString("totalLength"));
			courseInfo.setStudyTimes(overviewInfo.optString("studyTimes"));
			courseInfo.setCommentCnt(overviewInfo.optString("commentCnt"));
			courseInfo.setCanRead(overviewInfo.getBoolean("canRead"));
			//有可能没有collected字段
			try {
				courseInfo.setCollected(jsonObject.getBoolean("collected"));
			} catch (Exception e) {
				courseInfo.setCollected(false);
			}
			courseInfo.setPrice(overviewInfo.getDouble("price"));
			courseInfo.setCurrentPrice(overviewInfo.getDouble("currentPrice"));
			// The content count comes from the top-level courseCount, not from the length of the
			// parsed content list.
			courseInfo.setCourseContentCount(jsonObject.getInt("courseCount"));
			courseInfo.setExternalLink(overviewInfo.getBoolean("isExternalLink"));
			courseInfo.setFree(overviewInfo.getBoolean("isFree"));
			courseInfo.setDownload(overviewInfo.getBoolean("downloadEnabled"));
			//判断是否有snapshotId
			if (overviewInfo.has("snapshotId")) {
				courseInfo.setSnapshotId(overviewInfo.optString("snapshotId"));
			}
			//判断是否有threewinType
			if (overviewInfo.has("threewinType")) {
				courseInfo.setThreewinType(overviewInfo.optString("threewinType"));
			}
			
			JSONObject descriptionInfo = jsonObject.getJSONObject("descriptionInfo");//获取描述信息
			courseInfo.setFTopicTitle(descriptionInfo.optString("FTopicTitle"));
			courseInfo.setTTopicTitle(descriptionInfo.optString("TTopicTitle"));
			courseInfo.setSTopicTitle(descriptionInfo.optString("STopicTitle"));
			courseInfo.setDescription(descriptionInfo.optString("description"));

            // Share data comes from the same response through the helper that the live-course
            // parser also uses.
            parseShareInfo(courseInfo, jsonObject);

			if (jsonObject.has("teacherList")) {
				JSONObject teacherList = jsonObject.optJSONObject("teacherList");//教师信息列表
				// The teacher list is replaced only when the wrapper object exists and its list is
				// not JSON null; otherwise teachers stay unset.
				if (teacherList != null && !teacherList.isNull("list")) {
					JSONArray jsonArray = teacherList.optJSONArray("list");//数组
					List<Teacher> teachers = new ArrayList<Teacher>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject teacherObject = (JSONObject) jsonArray.opt(i);
						Teacher teacher = new Teacher();
						teacher.setTeacherPhotoPath(teacherObject.optString("teacherPhotoPath"));
						teacher.setName(teacherObject.optString("name"));
						teacher.setDescription(teacherObject.optString("description"));
						teachers.add(teacher);
					}
					courseInfo.setTeachers(teachers);
				}
			}
			
			
			
			//标签
			if (jsonObject.has("tags")) {
				JSONObject tagList = jsonObject.optJSONObject("tags");//标签列表
				if (tagList != null && !tagList.isNull("list")) {
					JSONArray jsonArray = tagList.optJSONArray("list");
					List<String> tags = new ArrayList<String>();
					
					for (int i = 0; i < jsonArray.length(); i++) {
						// Tags are cast straight to String, so the tag array must hold strings.
						String tag = (String) jsonArray.opt(i);
						tags.add(tag);
					}
					courseInfo.setTags(tags);
				}
			}
			
			
			
			//二级课程列表
			if (jsonObject.has("childrenCourseList")) {
				// childrenCourseList uses getJSONObject, so the key must hold an object whenever
				// it is present; courseContentCount defaults to 0 for each child course.
				JSONObject childrenCourseList = jsonObject.getJSONObject("childrenCourseList");//课程信息列表
				if (childrenCourseList != null && !childrenCourseList.isNull("list")) {
					JSONArray jsonArray = childrenCourseList.getJSONArray("list");//数组
					List<ChildrenCourse> childrenCourses = new ArrayList<ChildrenCourse>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject childrenCourse = (JSONObject) jsonArray.opt(i);
						ChildrenCourse childrencourse = new ChildrenCourse();
						childrencourse.setId(childrenCourse.optString("id"));
						childrencourse.setCourseTitle(childrenCourse.optString("courseTitle"));
						childrencourse.setDescription(childrenCourse.optString("description"));
						childrencourse.setPhotoUrl(childrenCourse.optString("photoUrl"));
						childrencourse.setSnapShotId(childrenCourse.optString("snapShotId"));
						childrencourse.setCourseCount(childrenCourse.optInt("courseContentCount", 0));
						childrenCourses.add(childrencourse);
					}
					courseInfo.setChildrenCourseLists(childrenCourses);
				}
			}
			
			// Contents are parsed only when the key exists and its value is neither JSON null nor
			// "". Otherwise an empty list is set. If courseContentList is present but its list is
			// null, no content list is set at all.
			if (jsonObject.has("courseContentList")&&!jsonObject.optString("courseContentList").equals("null")&&!jsonObject.optString("courseContentList").equals("")) {
				JSONObject courseContentList = jsonObject.getJSONObject("courseContentList");//课程信息列表
				if (!courseContentList.isNull("list")) {
					JSONArray jsonArray = courseContentList.getJSONArray("list");//数组
					ArrayList<CourseContent> courseContents = new ArrayList<CourseContent>();
					boolean completeAudition = false; // true 表示可以试听一节
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject childrenCourse = (JSONObject) jsonArray.opt(i);
						CourseContent coursecontent = new CourseContent();
						
						coursecontent.setAuditionCode(childrenCourse.optInt("auditionCode"));
						// completeAudition records whether any lesson already has auditionCode 1,
						// which decides below whether a fallback audition lesson is picked.
						if (coursecontent.getAuditionCode() == 1) {
							completeAudition = true;
						}
						
						coursecontent.setChapterType(childrenCourse.optInt("chapterType"));
						coursecontent.setUrl(childrenCourse.optString("url"));
						coursecontent.setExamRecordId(childrenCourse.optInt("examRecordId"));
						coursecontent.setExamStatus(childrenCourse.optString("examStatus"));
						coursecontent.setContentTitle(childrenCourse.optString("contentTitle"));
						coursecontent.setStudyProgress(childrenCourse.optInt("studyProgress"));
						coursecontent.setLevel(childrenCourse.optInt("level"));
						coursecontent.setIslesson(childrenCourse.optBoolean("lesson"));
						coursecontent.setPaperId(childrenCourse.optString("paperId"));
						coursecontent.setCanSkipTest(childrenCourse.optBoolean("canSkipTest"));
						coursecontent.setPaperName(childrenCourse.optString("paperName"));
						coursecontent.setFalg(childrenCourse.optString("paperHasQuestion"));
						
						//添加对三赢的课程类型的判断
						coursecontent.setThreewinType(childrenCourse.optString("threewinType"));
						
						// courseTestRecordId and timesLeft default to -1 when absent, not 0.
						coursecontent.setCourseTestRecordId(childrenCourse.optInt("courseTestRecordId", -1));
						
						coursecontent.setContentType(childrenCourse.optString("contentType"));
						//没有id时getInt会抛出异常
						coursecontent.setId(childrenCourse.getInt("id"));
						coursecontent.setTimesLeft(childrenCourse.optInt("timesLeft", -1));
						coursecontent.setLessonType(childrenCourse.optInt("lessonType"));
						String parentId = childrenCourse.optString("parentId");
						int id2;
						// A parentId that reads back as "null" maps to 0; any other text is parsed
						// as an int, so "42" gives 42. An absent parentId reads as "", which
						// parseInt rejects with NumberFormatException.
						if (parentId.equals("null")) {
							id2 = 0;
						}else {
							id2 = Integer.parseInt(parentId);
						}
						coursecontent.setParentId(id2);
						
						if (childrenCourse.has("convertStatus")) {
							coursecontent.setConvertStatus(childrenCourse.optString("convertStatus"));
						}
						courseContents.add(coursecontent);
					}
					courseInfo.setCourseContentLists(courseContents);

					// The fallback runs only when no lesson has auditionCode 1, auditionLength is
					// non-zero and there is at least one lesson. A logged-in user has permission
					// when the price is 0 or canRead is true. Without permission, the first lesson
					// whose lessonType is 1, 3 or 4 gets nowAudition true and the loop stops
					// there. Example: lesson types 2, 3, 1 for a logged-out user mark only the
					// second lesson.
					if (!completeAudition && courseInfo.getAuditionLength() != 0 && courseInfo.getCourseContentLists() != null && courseInfo.getCourseContentLists().size() > 0) {
						// 没有可观看权限时，把第一节视频类课时标记为试听
						boolean coursePermission;//true:正常可以观看
						// The login state comes from the AppContext.application singleton, so the
						// result of this parse depends on who is logged in when it runs.
						if (AppContext.application.isLogin() && (courseInfo.getPrice() == 0 || courseInfo.getCanRead())) {
							coursePermission = true;
						}else {
							coursePermission = false;
						}
						
						if (!coursePermission) {
							for (int i = 0; i < courseInfo.getCourseContentLists().size(); i++) {
								boolean isVideo = false;
								switch (courseInfo.getCourseContentLists().get(i).getLessonType()) {
								case 1:
								case 3:
								case 4:
									isVideo = true;
									break;
								default:
									break;
								}
								if (isVideo) {
									courseInfo.getCourseContentLists().get(i).setNowAudition(true);
									break;
								}
							}
						}
					}

				}
			}else {
				courseInfo.setCourseContentLists(new ArrayList<CourseContent>());
			}
			//如果课程类型为线下课，则分析faceClassInfo数据
			if (jsonObject.has("faceClassInfo")) {
				// The face-class counts default to 0 when absent and hasSignUp defaults to false.
				JSONObject faceObj = jsonObject.getJSONObject("faceClassInfo");
				if (faceObj != null) {
					FaceClassInfo faceClassInfo = new FaceClassInfo();
					faceClassInfo.setClassStartTime(faceObj.optString("classStartTime"));
					faceClassInfo.setClassEndTime(faceObj.optString("classEndTime"));
					faceClassInfo.setClassStartAddress(faceObj.optString("classStartAddress"));
					faceClassInfo.setCourseNumber(faceObj.optLong("courseNumber", 0));
					faceClassInfo.setClassNumber(faceObj.optLong("classNumber", 0));
					faceClassInfo.setClassPeopleNum(faceObj.optLong("classPeopleNum", 0));
					faceClassInfo.setSignUpNumber(faceObj.optLong("signUpNumber", 0));
					faceClassInfo.setHasSignUp(faceObj.optBoolean("hasSignUp"));
					courseInfo.setFaceClassInfo(faceClassInfo);
				}
			}
		}
		return courseInfo;
	}

	/** 获得直播课程的详情 */
	public static CourseInfo liveCourseInfoJson(String json) {
		// Unlike CourseInfoJson, this catches every exception and then returns null, so callers
		// see three outcomes: a filled CourseInfo with success true, one with success false and a
		// message, or null. The live course fields come from liveCourseShowDTO. organizationName
		// also fills owner, and a single Teacher is built from the teacher fields.
		CourseInfo courseInfo = new CourseInfo();
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			boolean success = jsonObject.optBoolean("success");
			if (success) {
				courseInfo.setSuccess(true);
				courseInfo.setLive(true);
				// role defaults to "student" when absent; collected here comes from isMyFavorites
				// and defaults to false.
				courseInfo.setCurrentLiveRole(jsonObject.optString("role", "student"));
				courseInfo.setOrganizationId(jsonObject.optLong("organizationId", 0));
				courseInfo.setCollected(jsonObject.optBoolean("isMyFavorites", false));
				courseInfo.setOrganizationName(jsonObject.optString("organizationName"));
				courseInfo.setOwner(jsonObject.optString("organizationName"));
				courseInfo.setOrganizationLogo(jsonObject.optString("organizationPhoto"));
				courseInfo.setClassTimeId(jsonObject.optInt("classTimeId"));
				courseInfo.setDomain(jsonObject.isNull("domain")?"":jsonObject.optString("domain"));
				
				// liveCourseShowDTO is read with optJSONObject, and every following call
				// dereferences it. A missing object therefore ends in the catch-all and the method
				// returns null.
				JSONObject liveCourseShowDTO = jsonObject.optJSONObject("liveCourseShowDTO");
				courseInfo.setCourseTitle(liveCourseShowDTO.optString("title"));
				courseInfo.setId(liveCourseShowDTO.optString("id"));
				courseInfo.setLargeCoursePhoto(liveCourseShowDTO.optString("coursePhotoPath"));
				courseInfo.setStudentMaxNum(liveCourseShowDTO.optString("studentMaxNum"));
				courseInfo.setStudyNumber(liveCourseShowDTO.optString("studyNumber"));
				courseInfo.setShowStudentCnt(liveCourseShowDTO.optBoolean("showStudentCnt"));
				courseInfo.setPrice(liveCourseShowDTO.optDouble("coursePrice", 0));
				// Here currentPrice takes originalCoursePrice, and both prices default to 0 rather
				// than NaN.
				courseInfo.setCurrentPrice(liveCourseShowDTO.optDouble("originalCoursePrice", 0));
				courseInfo.setPassword(liveCourseShowDTO.optBoolean("isPassword"));
				if (liveCourseShowDTO.has("tagDTOList")) {
					JSONObject tagObject = liveCourseShowDTO.optJSONObject("tagDTOList");
					// When tagDTOList is present, each element is an object whose "tag" string is
					// collected, unlike the plain string tags of CourseInfoJson.
					JSONArray tagList = tagObject.optJSONArray("list");
					List<String> tags = new ArrayList<String>();
					for (int i = 0; i < tagList.length(); i++) {
						JSONObject tagObject2 = tagList.optJSONObject(i);
						String tag = tagObject2.optString("tag");
						tags.add(tag);
					}
					courseInfo.setTags(tags);
				}
				
				// The course has a single teacher in this response, so a one-element list is built
				// to fit the shared Teacher list field.
				List<Teacher> teachers = new ArrayList<Teacher>();
				Teacher teacher = new Teacher();
				teacher.setTeacherPhotoPath(liveCourseShowDTO.optString("teacherPhoto"));
				teacher.setName(liveCourseShowDTO.optString("teacherName"));
				teacher.setDescription(liveCourseShowDTO.optString("lectureDescription"));
				teachers.add(teacher);
				courseInfo.setTeachers(teachers);
				courseInfo.setCourseTime(liveCourseShowDTO.optString("courseTime"));
				courseInfo.setDescription(liveCourseShowDTO.optString("courseDescription"));
				courseInfo.setCourseContentCount(liveCourseShowDTO.optInt("length"));
				
				courseInfo.setFree(liveCourseShowDTO.optBoolean("isFree"));
				courseInfo.setReademe(liveCourseShowDTO.optString("reademe"));
				courseInfo.setLiveType(liveCourseShowDTO.optInt("liveType"));
				courseInfo.setCanShare(liveCourseShowDTO.optBoolean("canShare"));
				courseInfo.setOperationState(liveCourseShowDTO.optString("operationState"));
				courseInfo.setCanWatchCourse(liveCourseShowDTO.optBoolean("canWatchCourse"));

                parseShareInfo(courseInfo, jsonObject);
				
				if (jsonObject.has("classTimeDtos")) {
					// Class start and end times arrive as "yyyyMMddHHmm" text and are stored as
					// epoch seconds: milliseconds divided by 1000, parsed in the device's default
					// time zone. A value that does not match the pattern throws ParseException,
					// and the whole method then returns null.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINESE);
					JSONObject classTimeDtos = jsonObject.optJSONObject("classTimeDtos");
					JSONArray courseContentList = classTimeDtos.getJSONArray("list");

					
					ArrayList<CourseContent> courseContents = new ArrayList<CourseContent>();
					for (int j = 0; j < courseContentList.length(); j++) {
						JSONObject courseContentObject = courseContentList.optJSONObject(j);
						CourseContent courseContent = new CourseContent();
						courseContent.setClassTimeId(courseContentObject.optInt("id"));
						courseContent.setStudyProgress(courseContentObject.optInt("progress"));
						courseContent.setStartTime(simpleDateFormat.parse(courseContentObject.optString("startTime")).getTime()/1000);
						courseContent.setEndTime(simpleDateFormat.parse(courseContentObject.optString("endTime")).getTime()/1000);
						courseContent.setClassTime(courseContentObject.optString("classTime"));
						courseContent.setClassTimes(courseContentObject.optInt("classTimes"));
						courseContent.setClassNum(courseContentObject.optInt("classNum"));
						courseContent.setState(courseContentObject.optString("state"));
						courseContent.setContentTitle(courseContentObject.optString("title"));
						courseContents.add(courseContent);
					}
					// Contents are set only when classTimeDtos exists; otherwise
					// courseContentLists keeps the CourseInfo default.
					courseInfo.setCourseContentLists(courseContents);
				}
			}else{
				courseInfo.setSuccess(false);
				courseInfo.setMessage(jsonObject.isNull("message")||TextUtils.isEmpty(jsonObject.optString("message")) ? "出问题了?点击重试" : jsonObject.optString("message"));
				return courseInfo;
			}
			return courseInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 解析分享信息 */
	private static void parseShareInfo(CourseInfo courseInfo, JSONObject jsonObject) {
        // When no shareInfo object is present, an empty ShareInfo is still attached, so that case
        // never leaves the course without one. hasShareActivity and the share fields are filled
        // only when shareInfo.map.courseCanShare is true.
        ShareInfo shareInfo = new ShareInfo();
        JSONObject shareInfoObject = jsonObject.optJSONObject("shareInfo");
        if (shareInfoObject != null) {
            shareInfoObject = shareInfoObject.optJSONObject("map");
            boolean canShare = shareInfoObject.optBoolean("courseCanShare");
            if (canShare) {
                shareInfo.setHasShareActivity(true);

                shareInfo.setShareButtonImgUrl(shareInfoObject.optString("shareIconUrl"));
                shareInfo.setShareTitle(shareInfoObject.optString("shareTitle"));
                shareInfo.setShareDescription(shareInfoObject.optString("shareDesc"));
                shareInfo.setShareUrl(shareInfoObject.optString("shareLinkUrl"));
                shareInfo.setShareThumbnailUrl(shareInfoObject.optString("shareImg"));
                shareInfo.setShareInfoImgUrl(shareInfoObject.optString("sharePrompt"));
                shareInfo.setActivityId(shareInfoObject.optInt("activityId"));
            }
        }
        courseInfo.setShareInfo(shareInfo);
    }

    /** 根据次组织id获取注册项 */
	public static ArrayList<PerfectInfo>  getPerfectInfo(String result,boolean isFromWap){
		// When isFromWap is true the server's hasInfo flag is ignored and the fields are always
		// listed; otherwise they are listed only when hasInfo is false. Only entries with status
		// "1" or "2" are kept. value and imageUrl are normalized so that empty or "null" text
		// becomes "".
		ArrayList<PerfectInfo> perfectInfoList = new ArrayList<PerfectInfo>();

		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean hasInfo = false;
			if (!isFromWap) {
				hasInfo = jsonObject.optBoolean("hasInfo");
			}
			
			if (!hasInfo) {//根据后台纪录的数据判断要不要填写完善资料
				JSONObject o = jsonObject.optJSONObject("infos");
				JSONArray jsonArray = o.optJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.optJSONObject(i);
					
					String status = jsonObject1.optString("status");
					// Comparing with the constant first means a missing status, read as "", simply
					// fails the test.
					if ("1".equals(status) || "2".equals(status)) {
						PerfectInfo perfectInfo = new PerfectInfo();
						perfectInfo.status = status;
						perfectInfo.name = jsonObject1.optString("name");
						
						String value = jsonObject1.optString("value");
						if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
							perfectInfo.value = value;
						}else {
							perfectInfo.value = "";
						}
						
						perfectInfo.key = jsonObject1.optString("key");
						perfectInfo.imageType = jsonObject1.optBoolean("imageType");
						if (!TextUtils.isEmpty(jsonObject1.optString("imageUrl")) && !"null".equals(jsonObject1.optString("imageUrl"))) {
							perfectInfo.imageUrl = jsonObject1.optString("imageUrl");
						}else {
							perfectInfo.imageUrl = "";
						}
						
						perfectInfoList.add(perfectInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return perfectInfoList;
	}
	
	/** 获取学历或年龄 
	 * @param  isGetDegree true: 获取学位信息 */
	public static ArrayList<String>  getDegreeOrAge(String result, boolean isGetDegree){
		// Picks the degree or age object, then converts each list element to its string form in
		// order. A missing object throws and yields an empty list; a later error keeps the
		// elements already added.
		ArrayList<String> list = new ArrayList<String>();

		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject o;
			if (isGetDegree) {
				o = jsonObject.getJSONObject("degree");
			}else {
				o = jsonObject.getJSONObject("age");
			}
			
			if (o != null) {
				JSONArray jsonArray = o.optJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(jsonArray.get(i).toString());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/** 获取所在地域  
	 * @param type 1为省级,其他为城市 */
	public static ArrayList<Address>  getAddress(String result, int type){
		// type 1 reads the province list and any other value reads the city list. Each element
		// becomes an Address whose id, parentId, name and createTime are kept as strings.
		ArrayList<Address> list = new ArrayList<Address>();

		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject o;
			if (1 == type) {
				o = jsonObject.getJSONObject("province");
			}else {
				o = jsonObject.getJSONObject("city");
			}
			
			if (o != null) {
				JSONArray jsonArray = o.optJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject o1 = jsonArray.getJSONObject(i);
					Address address = new Address();
					address.id = o1.optString("id");
					address.createTime = o1.optString("createTime");
					address.parentId = o1.optString("parentId");
					address.name = o1.optString("name");
					list.add(address);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 在线咨询获取一二三级分类 */
	public static ArrayList<Category> getCategory(String result,String categoryId,String categoryName) {
		// Only entries whose isOnLine is true are kept, and a "全部" entry using the caller's id and
		// name is put first. If parsing fails before that insertion, the list comes back without
		// the 全部 entry; a missing category object, for instance, gives an empty list.
		ArrayList<Category> categoryList = new ArrayList<Category>();
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.optJSONObject("category").optJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject1 = jsonArray.optJSONObject(i);
				boolean isOnline = jsonObject1.optBoolean("isOnLine");
				
				if(isOnline){
					Category category = new Category();
					category.setId(jsonObject1.optString("id"));
					category.setCategoryName(jsonObject1.optString("categoryName"));
					category.setShowName(jsonObject1.optString("categoryName"));
					category.setHasChild(jsonObject1.optBoolean("hasChild"));
					category.setOnline(isOnline);
					categoryList.add(category);
				}
			}
			Category category = new Category ();
			category.setId(categoryId);
			category.setCategoryName(categoryName);
			category.setShowName("全部");
			category.setHasChild(false);
			categoryList.add(0, category);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categoryList;
	}
	
	/** 获取直播课程列表的内容 */
	public static LiveCourseEntity getLiveCourseList(String json) {
		
		// A false success returns the entity untouched, with no flags and no list. On success the
		// finished and unfinish flags are set first, and the course list is assigned only after
		// every entry parses, so an error midway leaves the flags but no list.
		LiveCourseEntity liveCoursesData = new LiveCourseEntity();
		ArrayList<LiveCourse> datasList = new ArrayList<LiveCourse>();
		try {
			JSONObject result = new JSONObject(json);
			boolean success = result.optBoolean("success");
			if(!success){
				return liveCoursesData;
			}
			liveCoursesData.setFinished(result.optBoolean("finished"));
			liveCoursesData.setUnfinish(result.optBoolean("unfinish"));
			JSONObject dataObject = result.optJSONObject("data");
			JSONArray listObject = dataObject.optJSONArray("list");
			for (int i = 0; i < listObject.length(); i++) {
				JSONObject data = listObject.optJSONObject(i);
				LiveCourse liveCourse = new LiveCourse();
				liveCourse.setId(data.optString("id"));
				liveCourse.setTitle(data.optString("title"));
				liveCourse.setStudentMaxNum(data.optInt("studentMaxNum"));
				liveCourse.setStudyNumber(data.optInt("studyNumber"));
				liveCourse.setLeftNumber(data.optInt("leftNumber"));
				liveCourse.setCoursePhotoPath(data.optString("coursePhotoPath"));
				liveCourse.setCourseDescription(data.optString("courseDescription"));
				liveCourse.setOpenForEveryone(data.optBoolean("openForEveryone"));
				liveCourse.setPassword(data.optBoolean("isPassword"));
				liveCourse.setShowStudentCnt(data.optBoolean("showStudentCnt"));
				liveCourse.setLength(data.optInt("length"));
				liveCourse.setCoursePrice(data.optDouble("coursePrice"));
				liveCourse.setStartDate(data.optString("startDate"));
				liveCourse.setLiveType(data.optInt("liveType"));
				liveCourse.setCanShare(data.optBoolean("canShare"));
				liveCourse.setCanWatchStudent(data.optBoolean("canWatchStudent"));
				liveCourse.setCanStatistics(data.optBoolean("canStatistics"));
				liveCourse.setCanIntroduceStudent(data.optBoolean("canIntroduceStudent"));
				liveCourse.setCanPublishSimilarCourses(data.optBoolean("canPublishSimilarCourses"));
				liveCourse.setLiveCourseState(data.optString("liveCourseState"));
				liveCourse.setShowTime(data.optString("showTime"));
				liveCourse.setColour(data.optInt("colour"));
				liveCourse.setClassTimeName(data.optString("classTimeName"));
				// isFree defaults to false when absent; coursePrice reads as NaN when absent.
				liveCourse.setFree(data.optBoolean("isFree",false));
				datasList.add(liveCourse);
			}
			liveCoursesData.setLiveCourses(datasList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return liveCoursesData;
	}

	/** 解析地区静态节点信息 */
	public static IDCParams  parseAllIDCParams(String json){
		// Returns null on any error, including a missing result or list, so callers get either a
		// complete node list or null. recIdcUrl, success and id are read before the list.
		IDCParams idcParams = new IDCParams ();
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			idcParams.setRecIdcUrl(jsonObject.optString("recIdcUrl"));//设置默认的地域节点
			idcParams.setSuccess(jsonObject.optBoolean("success"));//是否获取成功
			idcParams.setId(jsonObject.optInt("id"));//数据id

			JSONObject o = jsonObject.getJSONObject("result");//分类下的数据列表JSONArray
			JSONArray jsonArray = o.getJSONArray("list");
			List<IDCParams.IDCBean> list = new ArrayList<IDCParams.IDCBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o1 = jsonArray.getJSONObject(i);
				IDCParams.IDCBean bean = new IDCParams.IDCBean ();
				bean.setIdcFullname(o1.optString("idcFullname"));
				bean.setIdcUrl(o1.optString("idcUrl"));
				bean.setIdc(o1.optString("idc"));
				list.add(bean);
			}
			idcParams.setIdcBeanList(list);//设置节点列表

		} catch (Exception e) {
			e.printStackTrace();
			idcParams = null;
		}
		return idcParams;
	}

	/** 获取公开试卷的内容 */
	public static TestPaperInfo getTestPaperList(String json) {
		// On success reads the paper list and, when present, a category tree of up to three
		// levels. Each level that has children is headed by a synthetic "全部" entry: the top one
		// with empty id and name, a second-level one with empty id and its parent's name, and a
		// third-level one with the parent second-level node's id and name. Errors are printed and
		// whatever was assigned before the failure is kept.
		TestPaperInfo testPaper = new TestPaperInfo();
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			boolean success = jsonObject.optBoolean("success");
			if (success) {
				ArrayList<TestPaperList> paperLists = new ArrayList<TestPaperList>();
				JSONObject dataObject = jsonObject.optJSONObject("paperDTOs");
				JSONArray listObject = dataObject.optJSONArray("list");
				for (int i = 0; i < listObject.length(); i++) {
					JSONObject listItem = listObject.optJSONObject(i);
					TestPaperList testPaperItem = new TestPaperList();
					testPaperItem.id = listItem.optInt("id");
					testPaperItem.name = listItem.optString("name");
					testPaperItem.photoUrl = listItem.optString("photoUrl");
					// price is required: an entry without a numeric price throws, so the paper
					// list and categories both stay unset.
					testPaperItem.price = listItem.getDouble("price");
					testPaperItem.questionCount = listItem.optInt("questionCount");
					paperLists.add(testPaperItem);
				}
				testPaper.testPaperList = paperLists;
				
				if (jsonObject.has("categoryList")) {
					JSONObject categoryObject = jsonObject.optJSONObject("categoryList");
					//判断是否有一级分类
					if (categoryObject != null&& categoryObject.has("list")) {
						ArrayList<TestPaperCategory> paperCategoryList = new ArrayList<TestPaperCategory>();
						JSONArray categoryArray = categoryObject.optJSONArray("list");
						for (int i = 0; i < categoryArray.length(); i++) {
							JSONObject listItem = categoryArray.optJSONObject(i);
							TestPaperCategory paperCategory = new TestPaperCategory();
							paperCategory.setId(listItem.optString("id"));
							paperCategory.setShowName(listItem.optString("categoryName"));
							paperCategory.setCategoryName(listItem.optString("categoryName"));
							paperCategory.setHasChild(listItem.optBoolean("hasChild"));
							
							// 二级分类
							ArrayList<TestPaperTwoCategory> twoCategotyList = new ArrayList<TestPaperTwoCategory>();
							if (listItem.has("children")) {
								JSONObject twoCategotyJSONObject = listItem.optJSONObject("children");
								if (twoCategotyJSONObject != null&& twoCategotyJSONObject.has("list")) {
									JSONArray twoCategoeyArray = twoCategotyJSONObject.optJSONArray("list");
									for (int j = 0; j < twoCategoeyArray.length(); j++) {
										JSONObject twoCategoryObect = twoCategoeyArray.optJSONObject(j);
										TestPaperTwoCategory twoCategory = new TestPaperTwoCategory();
										twoCategory.setId(twoCategoryObect.optString("id"));
										twoCategory.setShowName(twoCategoryObect.optString("categoryName"));
										twoCategory.setCategoryName(twoCategoryObect.optString("categoryName"));
										twoCategory.setHasChild(twoCategoryObect.optBoolean("hasChild"));
										// 三级分类
										ArrayList<Category> threeCategoryList = new ArrayList<Category>();
										if (twoCategoryObect.has("children")) {
											JSONObject threeCategorObject = twoCategoryObect.optJSONObject("children");
											if (threeCategorObject != null
													&& threeCategorObject.has("list")) {
												JSONArray threeCategoryArray = threeCategorObject.optJSONArray("list");
												for (int k = 0; k < threeCategoryArray.length(); k++) {
													JSONObject threeObect = threeCategoryArray.optJSONObject(k);
													Category category = new Category();
													category.setId(threeObect.optString("id"));
													category.setShowName(threeObect.optString("categoryName"));
													category.setCategoryName(threeObect.optString("categoryName"));
													category.setHasChild(threeObect.optBoolean("hasChild"));
													threeCategoryList.add(category);
												}
												
												// The third-level list and its 全部 head are attached
												// only when there is at least one real child, so a
												// second-level node without children gets no
												// third-level list.
												if (threeCategoryArray.length() > 0) {
													Category category0 = new Category ();
													category0.setId(twoCategoryObect.optString("id"));
													category0.setCategoryName(twoCategoryObect.optString("categoryName"));
													category0.setShowName("全部");
													category0.setHasChild(false);
													threeCategoryList.add(0, category0);
													//设置3级分类
													twoCategory.setThreeCategory(threeCategoryList);
												}
												
											}
										}
										twoCategotyList.add(twoCategory);
										
									}
									//设置二级分类
									paperCategory.setTwoCategoryList(twoCategotyList);
									
									// The 全部 entry is added after setTwoCategoryList was called,
									// and goes into that same list object rather than a new one.
									if (twoCategoeyArray.length() > 0) {
										TestPaperTwoCategory twoCategory = new TestPaperTwoCategory();
										twoCategory.setId("");
										twoCategory.setShowName("全部");
										twoCategory.setCategoryName(listItem.optString("categoryName"));
										twoCategory.setHasChild(false);
										twoCategotyList.add(0, twoCategory);
									}
								}
							}
							paperCategoryList.add(paperCategory);
						}
						// Top-level heading example: categories A and B become 全部, A, B. An empty
						// category array gets no 全部 entry.
						if (paperCategoryList.size() > 0) {
							TestPaperCategory testPaperCategory = new TestPaperCategory();
							testPaperCategory.setId("");
							testPaperCategory.setHasChild(false);
							testPaperCategory.setShowName("全部");
							testPaperCategory.setCategoryName("");
							paperCategoryList.add(0, testPaperCategory);
						}
						testPaper.categoryList = paperCategoryList;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return testPaper;
	}

	/** 获取我购买的试卷的列表 */
	public static PurchasePaper getPurchasePaperInfo(String json) {
		// Totals and flags are read first. The paper list is set only when every entry parses; a
		// missing result leaves it unset while the totals stay. price reads as NaN when absent.
		PurchasePaper paperInfo = new PurchasePaper();
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			paperInfo.setTotalCount(jsonObject.optInt("totalCount"));
			paperInfo.setSuccess(jsonObject.optBoolean("success"));
			paperInfo.setId(jsonObject.optInt("id"));
			
			JSONObject o = jsonObject.optJSONObject("result");//分类下的数据列表JSONArray
			JSONArray jsonArray = o.getJSONArray("list");
			List<PurchasePaper.Paper> paperList = new ArrayList<PurchasePaper.Paper>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				PurchasePaper.Paper paper = new PurchasePaper.Paper();
				paper.setCanChangePrice(jsonObject2.optBoolean("canChangePrice"));
				paper.setExamCnt(jsonObject2.optInt("examCnt"));
				paper.setIntroduce(jsonObject2.optString("introduce"));
				paper.setSold(jsonObject2.optBoolean("isSold"));
				paper.setType(jsonObject2.optString("type"));
				paper.setCategoryPaperId(jsonObject2.optInt("categoryPaperId"));
				paper.setId(jsonObject2.optInt("id"));
				paper.setOnline(jsonObject2.optBoolean("isOnline"));
				paper.setPrice(jsonObject2.optDouble("price"));
				paper.setSubjectId(jsonObject2.optInt("subjectId"));
				paper.setQuestionCount(jsonObject2.optInt("questionCount"));
				paper.setName(jsonObject2.optString("name"));
				paper.setTop(jsonObject2.optBoolean("isTop"));
				paper.setChargeType(jsonObject2.optInt("chargeType"));
				paper.setBeUsed(jsonObject2.optBoolean("beUsed"));
				paper.setPhotoUrl(jsonObject2.optString("photoUrl"));
				paper.setShortName(jsonObject2.optString("shortName"));
				paper.setHasTest(jsonObject2.optBoolean("hasTest"));
				paper.setTotalTime(jsonObject2.optInt("totalTime"));
				paper.setAgencyPaper(jsonObject2.optBoolean("isAgencyPaper"));
				paper.setRecordId(jsonObject2.optInt("recordId"));
				paperList.add(paper);
			}
			paperInfo.setPaperList(paperList);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return paperInfo;
	}

	/** 获取每张试卷的概要信息 */
	public static PaperInfo PaperInfoJson(String json) throws Exception{
		// Nothing is caught here, so malformed input and mismatched element types reach the
		// caller. When success is false only the success flag is set. The response's top-level id
		// and the paper's result.id are stored separately, as id and paperId.
		PaperInfo paperInfo = new PaperInfo();
		
		JSONObject jsonObject = new JSONObject(json);
		paperInfo.setSuccess(jsonObject.optBoolean("success"));
		if (paperInfo.isSuccess()) {
			paperInfo.setDomain(jsonObject.optString("domain"));//分站地址
			paperInfo.setExamRecordId(jsonObject.optInt("examRecordId"));
			paperInfo.setViewType(jsonObject.optInt("viewType"));
			paperInfo.setFavorites(jsonObject.optBoolean("isFavorites"));
			paperInfo.setSubmittedExamRecordId(jsonObject.optInt("submittedExamRecordId"));
			paperInfo.setId(jsonObject.optInt("id"));
			
			JSONObject result = jsonObject.optJSONObject("result");
			// Scores are read as ints here, so a fractional score is cut down to its integer part
			// by optInt.
			paperInfo.setTotalScore(result.optInt("totalScore"));
			paperInfo.setScore(result.optInt("score"));
			paperInfo.setIntroduce(result.optString("introduce"));
			paperInfo.setSold(result.optBoolean("isSold"));
			paperInfo.setType(result.optString("type"));
			
			if (result.has("examTopicList")) {
				JSONObject examTopicList = result.optJSONObject("examTopicList");
				if (examTopicList != null && examTopicList.has("list")) {
					JSONArray jsonArray = examTopicList.optJSONArray("list");
					List<PaperInfo.ExamTopic> examTopics = new ArrayList<PaperInfo.ExamTopic>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject examTopicObject = (JSONObject) jsonArray.opt(i);
						PaperInfo.ExamTopic examTopic = new PaperInfo.ExamTopic();
						examTopic.setId(examTopicObject.optInt("id"));
						examTopic.setExamPaperId(examTopicObject.optInt("examPaperId"));
						examTopic.setName(examTopicObject.optString("name"));
						examTopic.setType(examTopicObject.optInt("type"));
						examTopic.setTotalScore(examTopicObject.optInt("totalScore"));
						examTopic.setRank(examTopicObject.optInt("rank"));
						examTopic.setQuestionCount(examTopicObject.optInt("questionCount"));
						examTopics.add(examTopic);
					}
					paperInfo.setExamTopicList(examTopics);
				}
			}
			
			if (result.has("topicTypes")) {
				JSONObject topicTypes = result.optJSONObject("topicTypes");
				if (topicTypes != null && topicTypes.has("list")) {
					JSONArray jsonArray = topicTypes.optJSONArray("list");
					List<Integer> topicTypesList = new ArrayList<Integer>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// topicTypes elements are cast to Integer, so they must be JSON integers;
						// tag_list elements below are likewise cast to String.
						int topicType = (Integer) jsonArray.opt(i);
						topicTypesList.add(topicType);
					}
					paperInfo.setTopicTypesList(topicTypesList);
				}
			}
			
			paperInfo.setTotalQuesitonCount(result.optInt("totalQuesitonCount"));
			paperInfo.setOnline(result.optBoolean("isOnline"));
			paperInfo.setPaperId(result.optInt("id"));
			paperInfo.setName(result.optString("name"));
			paperInfo.setExamReview(result.optString("examReview"));
			paperInfo.setQuestionTypeCount(result.optInt("questionTypeCount"));
			paperInfo.setBeUsed(result.optBoolean("beUsed"));
			paperInfo.setHasTest(result.optBoolean("hasTest"));
			paperInfo.setHasSubjective(result.optBoolean("hasSubjective"));
			paperInfo.setHasCard(result.optBoolean("hasCard"));
			
			if (result.has("examTopicDTOs")) {
				JSONObject examTopicDTOsList = result.optJSONObject("examTopicDTOs");
				if (examTopicDTOsList != null && examTopicDTOsList.has("list")) {
					JSONArray jsonArray = examTopicDTOsList.optJSONArray("list");
					List<PaperInfo.ExamTopicDTOs> ExamTopicDTOs = new ArrayList<PaperInfo.ExamTopicDTOs>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject ExamTopicDTObject = (JSONObject) jsonArray.opt(i);
						PaperInfo.ExamTopicDTOs examTopicDTOs = new PaperInfo.ExamTopicDTOs();
						examTopicDTOs.setId(ExamTopicDTObject.optInt("id"));
						examTopicDTOs.setQuestionTotalCnt(ExamTopicDTObject.optInt("questionTotalCnt"));
						examTopicDTOs.setRank(ExamTopicDTObject.optInt("rank"));
						examTopicDTOs.setTotalScore(ExamTopicDTObject.optInt("totalScore"));
						// questionDTOs is kept as raw text rather than parsed into objects.
						examTopicDTOs.setQuestionDTOs(ExamTopicDTObject.optString("questionDTOs"));
						examTopicDTOs.setName(ExamTopicDTObject.optString("name"));
						ExamTopicDTOs.add(examTopicDTOs);
					}
					paperInfo.setExamTopicDTOsList(ExamTopicDTOs);
				}
			}
			
			paperInfo.setStatus(result.optInt("status"));
			paperInfo.setAgency(result.optBoolean("isAgency"));
			paperInfo.setExamStatus(result.optInt("examStatus"));
			paperInfo.setOrgName(result.optString("orgName"));
			paperInfo.setOrgId(result.optLong("orgId"));
			paperInfo.setLogoUrl(result.optString("logoUrl"));
			paperInfo.setPrice(result.optDouble("price"));
			
			if (result.has("tag_list")) {
				JSONObject tag_list = result.optJSONObject("tag_list");
				if (tag_list != null && tag_list.has("list")) {
					JSONArray jsonArray = tag_list.optJSONArray("list");
					List<String> tagList = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						String tag = (String) jsonArray.opt(i);
						tagList.add(tag);
					}
					paperInfo.setTagList(tagList);
				}
			}
			paperInfo.setExamReviewDTOs(result.optString("examReviewDTOs"));
			paperInfo.setSubjectId(result.optInt("subjectId"));
			paperInfo.setQuestionCount(result.optInt("questionCount"));
			paperInfo.setShortName(result.optString("shortName"));
			paperInfo.setPhotoUrl(result.optString("photoUrl"));
			paperInfo.setChargeType(result.optInt("chargeType"));
			paperInfo.setTotalTime(result.optInt("totalTime"));
			
		}
		return paperInfo;
	}

	/** 首页课程列表 */
	public static CourseRecommendEntity recommendCourseList(String json) {
		// Banners and recommended courses go into one List<Object>, banners first, so consumers
		// must check each element's type. courseId, hasNext and CourseRecommendDtoCount are read
		// up front but stored only after the list parses. On an error success keeps the value
		// already set and the list stays unset.
		CourseRecommendEntity courseRecommendEntity = new CourseRecommendEntity();
		ArrayList<Object> datasList = new ArrayList<Object>();
		
		try {
			JSONObject result = new JSONObject(json);
			
			boolean success = result.optBoolean("success");
			courseRecommendEntity.setSuccess(success);
			int courseId = result.optInt("courseId");
			boolean hasNext = result.optBoolean("hasNext");
			int courseRecommendDtoCount = result.optInt("CourseRecommendDtoCount");
			if (success) {
				
				JSONObject bannerObject = result.optJSONObject("bannerList");
				JSONArray bannerArray = bannerObject.optJSONArray("list");
				if (bannerArray.length() > 0) {
					for (int i = 0; i < bannerArray.length(); i++) {
						JSONObject data = bannerArray.optJSONObject(i);
						CourseRecommendEntity.Banner banner = new CourseRecommendEntity.Banner();
						// null entries in the banner array are skipped rather than added.
						if (data != null) {
							banner.setLinkUrl(data.optString("linkUrl"));
							banner.setPhotoUrl(data.optString("photoUrl"));
							datasList.add(banner);
						}
					}
				}
				
				JSONObject dataObject = result.optJSONObject("CourseRecommendDtoList");
				JSONArray listObject = dataObject.optJSONArray("list");
				for (int i = 0; i < listObject.length(); i++) {
					JSONObject data = listObject.optJSONObject(i);
					CourseRecommendEntity.CourseRecommend courseRecommend = new CourseRecommendEntity.CourseRecommend();
					courseRecommend.setCoursecontentCnt(data.optInt("coursecontentCnt"));
					courseRecommend.setIsVeldelinDomain(data.optBoolean("isVeldelinDomain"));
					courseRecommend.setRecommendType(data.optString("recommendType"));
					courseRecommend.setScreenName(data.optString("screenName"));
					courseRecommend.setProvider(data.optString("provider"));
					courseRecommend.setCoursePhotoUrl(data.optString("coursePhotoUrl"));
					courseRecommend.setCurrency(data.optString("currency"));
					courseRecommend.setDiscount(data.optString("discount"));
					courseRecommend.setId(data.optInt("id"));
					courseRecommend.setTitle(data.optString("title"));
					courseRecommend.setPrice(data.optDouble("price"));
					courseRecommend.setSource(data.optString("source"));
					courseRecommend.setFullTitle(data.optString("fullTitle"));
					courseRecommend.setCourseType(data.optString("courseType"));
					courseRecommend.setChargeType(data.optInt("chargeType"));
					courseRecommend.setInitStudyTimes(data.optInt("initStudyTimes"));
					courseRecommend.setTotalPrice(data.optString("totalPrice"));
					courseRecommend.setUuid(data.optString("uuid"));
					datasList.add(courseRecommend);
				}
				courseRecommendEntity.setCourseId(courseId);
				courseRecommendEntity.setHasNext(hasNext);
				courseRecommendEntity.setCourseRecommendDtoCount(courseRecommendDtoCount);
				courseRecommendEntity.setCourseRecommends(datasList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return courseRecommendEntity;
	}
	
    /** 解析聊天消息历史 */
    public static ArrayList<com.veldelin.simpleness.customerservice.Message> parseCustomerServiceHistoryMsgs(String historyResult) throws JSONException {
        // Returns null when success is false, and otherwise the parsed messageList, which is empty
        // if absent. A missing data object throws a JSONException to the caller.
        JSONObject resultObject = new JSONObject(historyResult);
        
        ArrayList<com.veldelin.simpleness.customerservice.Message> list = null;
        boolean isSuccess = resultObject.optBoolean("success");
        if (isSuccess) {
            JSONObject dataObj = resultObject.getJSONObject("data");
            JSONArray msgArray = dataObj.optJSONArray("messageList");
            
            list = parseCustomerServiceMsgs(msgArray);
        }
        return list;
    }
    
    /** 消息数据解析 */
    private static ArrayList<com.veldelin.simpleness.customerservice.Message> parseCustomerServiceMsgs(JSONArray msgJSONArray) throws JSONException {
        // Converts raw chat records into Message objects. Direction is decided by comparing sender
        // with the logged-in account id from AppContext.application, and accountId is set to the
        // other party either way. The body field is itself a JSON string parsed here: ts becomes
        // the message id, tp the kind, and ct or cr the content. A null array gives an empty list.
        ArrayList<com.veldelin.simpleness.customerservice.Message> messages = new ArrayList<com.veldelin.simpleness.customerservice.Message>();
        if (msgJSONArray != null) {
            for (int j = 0; j < msgJSONArray.length(); j++) {

                JSONObject jsonObject = msgJSONArray.optJSONObject(j);
                com.veldelin.simpleness.customerservice.Message msg = new com.veldelin.simpleness.customerservice.Message();
                
                boolean isMyselfSender = false;// 是否是自己发出的消息, true: 是自己发出的
                if (jsonObject.optInt("sender") == AppContext.application.userInfo.accountId) {
                    isMyselfSender = true;
                }

                if (isMyselfSender) {// 设置该条消息的对方Id
                    msg.setAccountId(jsonObject.optString("receiver"));
                }else {
                    msg.setAccountId(jsonObject.optString("sender"));
                }
                
                // The nested body is parsed strictly, so a body that is not valid JSON throws out
                // of the whole parse.
                JSONObject bodyObj = new JSONObject(jsonObject.optString("body"));
                msg.setId(bodyObj.optLong("ts"));
                // Each kind has one code for messages the current user sent and that code plus
                // 1000 for received ones: text 500/1500, picture 502/1502, recommended course
                // 601/1601, recommended paper 603/1603. An unrecognized tp leaves type and content
                // unset but the message is still added. getString makes tp required.
                switch (bodyObj.getString("tp")) {
                case "1":// 文本消息
                    if (isMyselfSender) {
                        msg.setType(500);
                    }else {
                        msg.setType(1500);
                    }
                    msg.setContent(bodyObj.optString("ct"));
                    break;
                case "2":// 图片消息
                    if (isMyselfSender) {
                        msg.setType(502);
                    }else {
                        msg.setType(1502);
                    }
                    // History picture messages get send state 10004 whichever side sent them.
                    msg.setSendState(10004);
                    msg.setPictureUrl(bodyObj.optString("ct"));
                    break;
                case "3":// 推荐课程
                    if (isMyselfSender) {
                        msg.setType(601);
                    }else {
                        msg.setType(1601);
                    }
                    // Course and paper recommendations share the same cr fields, so both store
                    // into the course id, photo, title and price setters.
                    JSONObject crCourseObj = bodyObj.getJSONObject("cr");
                    msg.setCourseId(crCourseObj.optString("id"));
                    msg.setCoursePhotoUrl(crCourseObj.optString("url"));
                    msg.setCourseTitle(crCourseObj.optString("tt"));
                    msg.setCoursePrice(crCourseObj.optString("pr"));
                    break;
                case "4":// 推荐试卷
                    if (isMyselfSender) {
                        msg.setType(603);
                    }else {
                        msg.setType(1603);
                    }
                    JSONObject crTestObj = bodyObj.getJSONObject("cr");
                    msg.setCourseId(crTestObj.optString("id"));
                    msg.setCoursePhotoUrl(crTestObj.optString("url"));
                    msg.setCourseTitle(crTestObj.optString("tt"));
                    msg.setCoursePrice(crTestObj.optString("pr"));
                    break;
                default:
                    break;
                }
                // orgId and createTime come from the outer record, not the nested body.
                msg.setOrgId(jsonObject.optLong("orgId"));
                msg.setSendTime(jsonObject.optLong("createTime"));
                
                messages.add(msg);
            }
        }
        return messages;
    }

    /** 在线咨询获取跟自己聊天的对象 */
    public static void getOnlineConsulting(Context mContext, String json) {
        // Writes the result into the CustomerService singleton instead of returning it, so values
        // from an earlier call stay unless overwritten; customService is only ever set to true
        // here. Each account becomes a Conversation, and only those with at least one recent
        // message are stored. Offline-message totals are accumulated and, when there are any, a
        // NOTIFICATION_OFFLINE broadcast is sent before the conversations are stored.
        CustomerService bean = CustomerService.getInstance();
        
        try {
            JSONObject result = new JSONObject(json);
            boolean isSuccess = result.optBoolean("success");
            bean.setSuccess(isSuccess);
            if (isSuccess) {
                JSONObject dataObject = result.getJSONObject("data");
                if (dataObject != null) {
                    if (dataObject.optBoolean("isCustomService", false)) {
                        bean.setCustomService(true);
                        bean.setOrgId(dataObject.optInt("orgId", 0));
                    }
                    // The server address and port are stored as strings on every successful call,
                    // even when isCustomService is false.
                    bean.setCustomServiceIp(dataObject.optString("customserviceIp"));
                    bean.setCustomServicePort(dataObject.optString("customservicePort"));
                    
                    JSONArray jsonArray = dataObject.getJSONArray("accountList");
                    ArrayList<Conversation> lists = new ArrayList<Conversation>();
                    
                    int hasNewMessagePeopleCount = 0;// 有新消息的人数。
                    long otherPartyId = 0;// 对方ID
                    int offLineMsgNum = 0;// 离线消息的总数
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Conversation conversation = new Conversation();
                        // Every conversation after the first is flagged needLoadMsgFirst; the
                        // first keeps the default.
                        if (i > 0) {
                            // 需要加载最新消息
                            conversation.setNeedLoadMsgFirst(true);
                        }
                        JSONObject data = jsonArray.optJSONObject(i);
                        conversation.setChattingHistoryTime(data.optLong("chattingHistoryTime"));
                        
                        long id = data.optLong("id", 0);
                        conversation.setId(id);
                        conversation.setName(data.optString("name"));
                        
                        int offlineMessageNum = data.optInt("offlineMessageNum", 0);
                        conversation.setOfflineMessageNum(offlineMessageNum);
                        // otherPartyId is the first account with offline messages. Example:
                        // accounts with 0, 3 and 2 offline messages give hasNewMessagePeopleCount
                        // 2, offLineMsgNum 5, otherPartyId the second account's id, and
                        // isManyPeople true below.
                        if (offlineMessageNum > 0) {
                            if (otherPartyId == 0) {
                                otherPartyId = id;
                            }
                            hasNewMessagePeopleCount++;
                            offLineMsgNum += offlineMessageNum;
                        }

                        conversation.setOnline(data.optBoolean("online"));
                        conversation.setPhotoUrl(data.optString("photoUrl"));
                        conversation.setRole(data.optInt("role"));
                        
                        ArrayList<com.veldelin.simpleness.customerservice.Message> messages = parseCustomerServiceMsgs(data.optJSONArray("recentMessage"));
                        if (messages.size() >= 1) {
                            // Fewer than 10 recent messages marks the conversation as unable to
                            // load more; 10 or more leaves canLoadMore at its default.
                            if (messages.size() < 10) {
                                conversation.setCanLoadMore(false);
                            }
                            conversation.setMessages(messages);
                            lists.add(conversation);
                        }
                    }
                    // 发送通知告知哪个对象有新消息
                    if(hasNewMessagePeopleCount > 0){
                        boolean isManyPeople = (hasNewMessagePeopleCount > 1);
                        Intent intent = new Intent();
                        intent.setAction("NOTIFICATION_OFFLINE");
                        intent.putExtra("isManyPeople", isManyPeople);
                        intent.putExtra("offLineMsgNum", offLineMsgNum);
                        intent.putExtra("otherPartyId", otherPartyId);
                        mContext.sendBroadcast(intent);
                    }
                    // Conversations are stored after the broadcast, so a receiver that reads the
                    // singleton as soon as it receives the intent may see the previous list.
                    bean.setConversations(lists);
                }
            }else {
                // On failure the server message is kept and the conversation list is left as it
                // was.
                bean.setMessage(result.optString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 获取推送消息是否有最新消息 */
	public static NewPushCheckBean parseNewPushCheck(String json) {
		
		// Any error is swallowed without logging and a bean with default flags is returned; absent
		// keys read as false.
		NewPushCheckBean bean = new NewPushCheckBean();
		try {
			JSONObject jsonObject = new JSONObject (json);
			bean.setHaveNew(jsonObject.optBoolean("haveNew"));
			bean.setSuccess(jsonObject.optBoolean("success"));
		} catch (Exception e) {
		}
		return bean;
	}

	/** 获取推送消息列表 */
	public static PushListBean pushEntities(AppContext appContext, String json) {
		// Several fields use getString, so one entry missing any of them ends the loop. Because
		// the list is set only after the loop, that loses every entry and leaves only totalCount
		// and success. Errors are not logged. Each entity is stamped with the current user's
		// accountId from appContext.
		PushListBean pushListBean = new PushListBean();
		List<PushListBean.PushEntity> entities = new ArrayList<PushListBean.PushEntity>();
		
		try {
			JSONObject jsonObject = new JSONObject (json);
			pushListBean.setTotalCount(jsonObject.optInt("totalCount"));
			pushListBean.setSuccess(jsonObject.optBoolean("success"));
			
			JSONObject o = jsonObject.getJSONObject("list");//分类下的数据列表JSONArray
			JSONArray array = o.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				PushListBean.PushEntity entity = new PushListBean.PushEntity();
				entity.setPushId(object.optString("id"));//推送消息的id
				entity.setContent (object.optString("detail"));//详细信息
				entity.setLinkItemType (object.getString("linkItemType"));
				entity.setTitle (object.getString("title"));//标题
				entity.setLinkUrl (object.getString("linkUrl"));//连接链接
				entity.setSendTime (object.getString("sendTime"));//时间
				entity.setLinkItemId (object.getString("linkItemId"));//链接ID
				entity.setLinkType (object.getString("linkType"));
				entity.setAccountId (appContext.userInfo.accountId);//加入用户id
				entities.add(entity);
			}
			pushListBean.setList(entities);
			
		} catch (Exception e) {
		}
		return pushListBean;
	}

	/** 分析礼物信息 */
	public static ArrayList<Gift> getGifts(String json) {
		// Gifts are read only when success is true, and price is kept as text. On an error the
		// gifts parsed so far are returned.
		ArrayList<Gift> giftList = new ArrayList<Gift>();
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			boolean success = jsonObject.optBoolean("success");
			if(success){
				JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					// get() throws for an index out of range, and the cast needs each element to
					// be an object.
					JSONObject giftObject = (JSONObject) jsonArray.get(i);
					Gift gift = new Gift ();
					gift.id = giftObject.optInt("id");
					gift.title = giftObject.optString("title");
					gift.price = giftObject.optString("price");
					gift.type = giftObject.optString("type");
					gift.url = giftObject.optString("url");
					gift.gifUrl = giftObject.optString("gifUrl");
					giftList.add(gift);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return giftList;
	}

	/** 获取“我的课程”对应的“点播”的课程信息。 */
	public static MyCourse_DemandInfo parseMyCourse_DemandInfo(String json) {
		// The list is attached after the try on every path that returns, so it is non-null even
		// when success is false or parsing fails, and holds whatever entries were read before an
		// error. A false success copies the server message instead.
		MyCourse_DemandInfo myCourse_demandInfo = new MyCourse_DemandInfo();
		ArrayList<MyCourse_DemandInfo.demandInfo> demandInfos = new ArrayList<MyCourse_DemandInfo.demandInfo>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			myCourse_demandInfo.setTotalCount(jsonObject.optInt("totalCount"));
			myCourse_demandInfo.setSuccess(jsonObject.optBoolean("success"));
			myCourse_demandInfo.setId(jsonObject.optInt("id"));
			
			if (myCourse_demandInfo.isSuccess()) {
				JSONObject result = jsonObject.getJSONObject("result");
				JSONArray list = result.getJSONArray("list");
				if (list.length() != 0) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject object = list.optJSONObject(i);
						MyCourse_DemandInfo.demandInfo demandInfo = new MyCourse_DemandInfo.demandInfo();
						
						demandInfo.setStuProgress (object.optString("stuProgress"));
						demandInfo.setCourseLength (object.optString("courseLength"));
						demandInfo.setClassTime (object.optString("classTime"));
						demandInfo.setClassAddress (object.optString("classAddress"));
						demandInfo.setCoursePhotoURL (object.optString("coursePhotoURL"));
						demandInfo.setCourseId (object.optInt("courseId"));
						demandInfo.setCourseSnapshotInfoId (object.optInt("courseSnapshotInfoId"));
						demandInfo.setFrom (object.optString("from"));
						demandInfo.setOrgCompanyName (object.optString("orgCompanyName"));
						demandInfo.setCourseContentCnt (object.optString("courseContentCnt"));
						demandInfo.setOrgId (object.optInt("orgId"));
						demandInfo.setLastLearn (object.optString("lastLearn"));
						demandInfo.setCourseTimeLimit (object.optString("courseTimeLimit"));
						demandInfo.setCourseTitle (object.optString("courseTitle"));
						demandInfo.setOrgAccountName (object.optString("orgAccountName"));
						demandInfo.setCourseType (object.optString("courseType"));
						demandInfo.setStudyTimeLength (object.optString("studyTimeLength"));
						demandInfo.setEvaluationStatus (object.optInt("evaluationStatus"));
						demandInfos.add (demandInfo);
					}
				}
			}else {
				myCourse_demandInfo.setMessage(jsonObject.optString("message"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		myCourse_demandInfo.setDemandInfoList(demandInfos);
		return myCourse_demandInfo;
	}

	/** 获取“我的课程”对应的“直播”的课程信息。 */
	public static MyCourse_LiveInfo parseMyCourse_LiveInfo(String json) {
		// Same structure as the on-demand parser. startDate is an object whose time field is
		// stored, and it is set only when that object is present.
		MyCourse_LiveInfo myCourse_liveInfo = new MyCourse_LiveInfo();
		ArrayList<MyCourse_LiveInfo.liveInfo> liveInfos = new ArrayList<MyCourse_LiveInfo.liveInfo>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			myCourse_liveInfo.setTotalCount(jsonObject.optInt("totalCount"));
			myCourse_liveInfo.setSuccess(jsonObject.optBoolean("success"));
			myCourse_liveInfo.setId(jsonObject.optInt("id"));
			
			if (myCourse_liveInfo.isSuccess()) {
				JSONObject result = jsonObject.getJSONObject("result");
				JSONArray list = result.getJSONArray("list");
				if (list.length() != 0) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject object = list.optJSONObject(i);
						MyCourse_LiveInfo.liveInfo liveInfo = new MyCourse_LiveInfo.liveInfo();
						
						if (object.optJSONObject("startDate") != null) {
							liveInfo.setStartDate(object.getJSONObject("startDate").optLong("time"));
						}
						liveInfo.setStatus (object.optString("status"));
						liveInfo.setCoursePhotoURL (object.optString("coursePhotoURL"));
						liveInfo.setCourseId (object.optInt("courseId"));
						liveInfo.setFrom(object.optString("from"));
						liveInfo.setOrgCompanyName (object.optString("orgCompanyName"));
						liveInfo.setOrgId(object.optInt("orgId"));
						liveInfo.setStartTime (object.optString("startTime"));
						liveInfo.setSubTitle (object.optString("subTitle"));
						liveInfo.setCanEnter (object.optBoolean("canEnter"));
						liveInfo.setCourseTitle (object.optString("courseTitle"));
						liveInfo.setStartDay (object.optString("startDay"));
						liveInfo.setOrgAccountName (object.optString("orgAccountName"));
						liveInfo.setCourseType (object.optString("courseType"));
						liveInfo.setColour(object.optInt("colour"));
						liveInfos.add(liveInfo);
					}
				}
			}else {
				myCourse_liveInfo.setMessage(jsonObject.optString("message"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		myCourse_liveInfo.setLiveInfoList(liveInfos);
		return myCourse_liveInfo;
	}

	/** 获取“我的课程”对应的“考试”的课程信息。 */
	public static MyCourse_PaperInfo parseMyCourse_PaperInfo(String json) {
		// Same structure again, but addTime is read with getJSONObject and getLong, so an entry
		// lacking either throws: that entry is dropped and parsing stops, keeping the entries
		// before it.
		MyCourse_PaperInfo myCourse_paperInfo = new MyCourse_PaperInfo();
		ArrayList<MyCourse_PaperInfo.paperInfo> paperInfos = new ArrayList<MyCourse_PaperInfo.paperInfo>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			myCourse_paperInfo.setTotalCount(jsonObject.optInt("totalCount"));
			myCourse_paperInfo.setSuccess(jsonObject.optBoolean("success"));
			myCourse_paperInfo.setId(jsonObject.optInt("id"));
			
			if (myCourse_paperInfo.isSuccess()) {
				JSONObject result = jsonObject.getJSONObject("result");
				JSONArray list = result.getJSONArray("list");
				if (list.length() != 0) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject object = list.optJSONObject(i);
						MyCourse_PaperInfo.paperInfo paperInfo = new MyCourse_PaperInfo.paperInfo();
						paperInfo.setLeftTimes(object.optInt("leftTimes"));
						paperInfo.setAccountId(object.optInt("accountId"));
						paperInfo.setTradeId(object.optInt("tradeId"));
						paperInfo.setFrom(object.optString("from"));
						paperInfo.setOrgId(object.optInt("orgId"));
						paperInfo.setTitle(object.optString("title"));
						paperInfo.setOverdue(object.optBoolean("overdue"));
						paperInfo.setPaperStatus(object.optInt("paperStatus"));
						paperInfo.setExamRecordId(object.optInt("examRecordId"));
						paperInfo.setOrgAccountName(object.optString("orgAccountName"));
						paperInfo.setRecordType(object.optString("recordType"));
						paperInfo.setBankDistributeId(object.optInt("bankDistributeId"));
						paperInfo.setBankId(object.optInt("bankId"));
						paperInfo.setFromType(object.optString("fromType"));
						paperInfo.setExamPaperId(object.optInt("examPaperId"));
						paperInfo.setClassStartDate(object.optString("classStartDate"));
						paperInfo.setTimeLimit(object.optString("timeLimit"));
						paperInfo.setShowAnswer(object.optBoolean("showAnswer"));
						paperInfo.setFinishRate(object.optString("finishRate"));
						paperInfo.setTotalTimes(object.optInt("totalTimes"));
						paperInfo.setClassEndDate(object.optString("classEndDate"));
						paperInfo.setExamStatus(object.optString("examStatus"));
						paperInfo.setOrgCompanyName(object.optString("orgCompanyName"));
						paperInfo.setRecordTypeZH(object.optString("recordTypeZH"));
						paperInfo.setHasWrongAnswer(object.optBoolean("hasWrongAnswer"));
						paperInfo.setLeftTimesStr(object.optString("leftTimesStr"));
						paperInfo.setPictureUrl(object.optString("pictureUrl"));
						paperInfo.setAbleContinueExam(object.optBoolean("ableContinueExam"));
						paperInfo.setTotalQuestionCount(object.optInt("totalQuestionCount"));
						paperInfo.setNotStart(object.optBoolean("notStart"));
						if (object.getJSONObject("addTime") != null) {
							paperInfo.setTime(object.getJSONObject("addTime").getLong("time"));
						}
						paperInfos.add(paperInfo);
					}
				}
			}else {
				myCourse_paperInfo.setMessage(jsonObject.optString("message"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		myCourse_paperInfo.setPaperInfoList(paperInfos);
		return myCourse_paperInfo;
	}

	/**
	 * Reads timestamp, token and type. Missing keys give 0 or "", and a malformed body returns an
	 * empty entity after the error is printed.
	 */
	public static QrLoginEntity parseQrLoginEntity(String json) {
		QrLoginEntity qrLoginEntity = new QrLoginEntity();
		try {
			JSONObject jsonObject = new JSONObject (json);
			qrLoginEntity.setTimestamp(jsonObject.optLong("timestamp"));
			qrLoginEntity.setToken(jsonObject.optString("token"));
			qrLoginEntity.setType(jsonObject.optString("type"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return qrLoginEntity;
	}

	/** 解析二维码登录后返回的结果 */
	public static QrLoginResultEntity parseQrLoginResultEntity(String json) {
		// Reads code, message and success, with the same defaults and error handling as
		// parseQrLoginEntity.
		QrLoginResultEntity qrLoginEntity = new QrLoginResultEntity();
		try {
			JSONObject jsonObject = new JSONObject (json);
			qrLoginEntity.setCode(jsonObject.optInt("code"));
			qrLoginEntity.setMessage (jsonObject.optString("message"));
			qrLoginEntity.setSuccess(jsonObject.optBoolean("success"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return qrLoginEntity;
	}

	/** 获取系统消息 */
	public static SystemMessage getSystemMessage(String json) {
		// The success flag comes from "isSuccess", not "success". Each entry's time is taken from
		// its eventTime object, and an entry without one ends parsing with the list unset. A false
		// flag copies the message instead.
		SystemMessage systemMessage = new SystemMessage();
		try {
			JSONObject jsonObject = new JSONObject(json);
			boolean isSuccess = jsonObject.optBoolean("isSuccess");
			systemMessage.setSuccess(isSuccess);
			if(isSuccess){
				systemMessage.setTotalCount(jsonObject.optInt("totalCount"));
				List<SystemMessage.SystemMessageEntity> messageEntityList = new ArrayList<SystemMessage.SystemMessageEntity>();
				
				JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					SystemMessage.SystemMessageEntity entity = new SystemMessage.SystemMessageEntity();
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					
					entity.setChildEventType(jsonObject1.optString("childEventType"));
					entity.setEventId(jsonObject1.optLong("eventId"));
					entity.setUsed(jsonObject1.optBoolean("isUsed"));
					entity.setId(jsonObject1.optLong("id"));
					entity.setEventInfo(jsonObject1.optString("eventInfo"));
					entity.setTime(jsonObject1.optJSONObject("eventTime").optLong("time"));
					entity.setEventType(jsonObject1.optString("eventType"));
					entity.setUrlForApp(jsonObject1.optString("urlForApp"));
					messageEntityList.add(entity);
				}
				systemMessage.setMessageEntities(messageEntityList);
			}else {
				systemMessage.setMessage(jsonObject.optString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return systemMessage;
	}

	/** 通知 */
	public static CommunicationListEntity getCommunicationListEntity(String json) {
		// The systemMessage entry is not turned into a notice: its unReadCount goes to the
		// entity's unread system count and the loop moves on. Other entries become NoticeEntity
		// objects; an empty eventInfo is stored as "" and a missing eventTime gives time 0.
		CommunicationListEntity entity = new CommunicationListEntity();
		try {
			JSONObject jsonObject = new JSONObject(json);
			boolean success = jsonObject.optBoolean("success");
			entity.setSuccess(success);
			if (success) {
				entity.setUnReadMessageCount(jsonObject.optInt("unReadMessageCount"));
				List<NoticeEntity> noticeList = new ArrayList<NoticeEntity>();
				JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("list");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					NoticeEntity noticeEntity = new NoticeEntity();
					JSONObject object = jsonArray.getJSONObject(i);
					
					if (object.optString("eventType").equals("systemMessage")) {
						entity.setUnReadSystemCount(object.optInt("unReadCount"));
						continue;
					}else {
						noticeEntity.setEventId(object.optInt("eventId"));
						if (TextUtils.isEmpty(object.optString("eventInfo"))) {
							noticeEntity.setEventInfo("");
						}else {
							noticeEntity.setEventInfo(object.optString("eventInfo"));
						}
						
						if (object.optJSONObject("eventTime") == null) {
							noticeEntity.setTime(0l);
						}else {
							noticeEntity.setTime(object.optJSONObject("eventTime").optLong("time"));
						}
						
						noticeEntity.setEventType(object.optString("eventType"));
						noticeEntity.setId(object.optInt("id"));
						noticeEntity.setIsUsed(object.optBoolean("isUsed"));
						noticeEntity.setUnReadCount(object.optInt("unReadCount"));
						noticeList.add(noticeEntity);
					}
				}
				// Notices are set only after the whole list parses, so one malformed entry loses
				// all of them while the counts already read remain.
				entity.setNotices(noticeList);
			}else {
				entity.setMessage(jsonObject.optString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/** 获取私信列表的响应内容 */
	public static PrivateLetterEntity getPrivateLetterEntity(String json) {
		// Lists the letters on success, with posttime as a long and status as text. A false
		// success copies the message instead.
		PrivateLetterEntity entity = new PrivateLetterEntity();
		try {
			JSONObject jsonObject = new JSONObject (json);
			boolean success = jsonObject.optBoolean("success");
			entity.setSuccess(success);
			if (success) {
				entity.setTotalCount(jsonObject.optInt("totalCount"));
				entity.setUnreadMessageCount(jsonObject.optInt("unreadMessageCount"));
				JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("list");
				List<PrivateLetterEntity.LetterInfo> infoList = new ArrayList<PrivateLetterEntity.LetterInfo>();
				
				for (int i = 0; i < jsonArray.length(); i++) {
					PrivateLetterEntity.LetterInfo letterInfo = new PrivateLetterEntity.LetterInfo();
					JSONObject object = jsonArray.getJSONObject(i);
					
					letterInfo.setId(object.optLong("id"));
					letterInfo.setTitle(object.optString("title"));
					letterInfo.setAccountName(object.optString("accountName"));
					letterInfo.setStatus(object.optString("status"));
					letterInfo.setPhotoUrl(object.optString("photoUrl"));
					letterInfo.setInfo(object.optString("info"));
					letterInfo.setPosttime(object.optLong("posttime"));
					
					infoList.add(letterInfo);
				}
				entity.setLetterInfoList(infoList);
			}else {
				entity.setMessage(jsonObject.optString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/** 获取某一次私信的详情 */
	public static LetterDetailEntity getPrivateLetterDetailEntity(String json) {
		LetterDetailEntity entity = new LetterDetailEntity();
		try {
			JSONObject jsonObject = new JSONObject (json);
			boolean success = jsonObject.optBoolean("success");
			entity.setSuccess(success);
			if (success) {
				// On success "message" holds an object describing the letter; on failure the same
				// key is read below as text.
				JSONObject object = jsonObject.optJSONObject("message");
				entity.setId(object.optInt("id"));
				entity.setTitle(object.optString("title"));
				// Sender and receiver are reduced to their usernames, and the items become
				// content, time and screen-name entries in server order.
				entity.setSenderName(object.optJSONObject("sender").optString("username"));
				entity.setReceiverName(object.optJSONObject("receiver").optString("username"));
				
				JSONArray jsonArray = object.optJSONObject("items").optJSONArray("list");
				List<LetterDetailEntity.LetterDetailList> infoList = new ArrayList<LetterDetailEntity.LetterDetailList>();
				
				for (int i = 0; i < jsonArray.length(); i++) {
					LetterDetailEntity.LetterDetailList detailList = new LetterDetailEntity.LetterDetailList();
					JSONObject jsonObject1 = jsonArray.optJSONObject(i);
					
					detailList.setContent(jsonObject1.optString("content"));
					detailList.setPosttime(jsonObject1.optLong("posttime"));
					detailList.setScreenName(jsonObject1.optString("screenName"));
					infoList.add(detailList);
				}
				entity.setEntityList(infoList);
			}else {
				entity.setMessage(jsonObject.optString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/** 完善信息里面“服务评分”“讲课评分”信息 */
	public static Rating parseRatingInfo(String json) {
		// For each rating item, star descriptions are read from itemInfo.map under the keys "1"
		// through "5" into a map keyed 1 to 5, and a missing key gives "". itemInfo itself is
		// required through getJSONObject, so an item without it ends parsing and earlier items are
		// kept. The item list is attached after the try on every returning path.
		Rating rating = new Rating();
		ArrayList<Rating.itemInfo> itemInfos = new ArrayList<Rating.itemInfo>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			rating.setSuccess (jsonObject.optBoolean("success"));
			
			if (rating.isSuccess()) {
				rating.setId (jsonObject.optInt("id"));
				JSONArray list = jsonObject.getJSONObject("result").getJSONArray("list");
				if (list.length() != 0) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject object = list.optJSONObject(i);
						Rating.itemInfo itemInfo = new Rating.itemInfo();
						itemInfo.setId (object.optInt("id"));
						itemInfo.setEnabled (object.optBoolean("enabled"));
						itemInfo.setRank (object.optInt("rank"));
						itemInfo.setDescription (object.optString("description"));

						JSONObject starObject = object.getJSONObject("itemInfo");
						if (starObject.has("map")) {
							JSONObject mapObject = starObject.getJSONObject("map");
							Map<Integer, String> starInfo = new HashMap<Integer, String>();
							// Example: map {"1":"poor","5":"good"} gives {1:"poor", 2:"", 3:"",
							// 4:"", 5:"good"}. Keys above 5 are ignored.
							for (int j = 1; j <= 5; j++) {
								starInfo.put(j, mapObject.optString(j+""));
							}
							itemInfo.setStarInfo (starInfo);
						}
						itemInfo.setType (object.optInt("type"));
						itemInfo.setKey (object.optString("key"));
						itemInfos.add(itemInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		rating.setItemInfoList(itemInfos);
		return rating;
	}
}
