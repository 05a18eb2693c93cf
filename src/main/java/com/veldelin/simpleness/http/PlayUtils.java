/*
 * Decides whether a course lesson can be played and from where, downloads PDFs, and gathers
 * live-session server details. The public playVideo applies login, purchase and lesson-type rules,
 * then hands over to the private overload. That overload prefers a downloaded copy, posts to a
 * statistics endpoint, and otherwise resolves an online path with a second request. Each outcome
 * becomes a VideoResult holding a VIDEO_STATUS code and a message. openPDF reports through a
 * Handler, while getCDNInfo makes three GETs in a fixed order and fills an IdcInfo, with
 * isLiveServerError turning failed replies into numbered messages.
 */
package com.veldelin.simpleness.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.DocServer;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.IdcInfo;
import com.veldelin.simpleness.entity.Video;
import com.veldelin.simpleness.entity.VideoResult;
import com.veldelin.simpleness.service.SyncAuthorizeService;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DownFile;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayUtils implements DownloadConstant {

	
	/**
	 * Status codes stored through VideoResult.setStatus; callers branch on them, and 1000 is the
	 * only playable outcome.
	 */
	public final static int VIDEO_STATUS_NORMAL = 1000;
	public final static int VIDEO_STATUS_NEEDLOGIN = 1001;
	public final static int VIDEO_STATUS_NEEDBUY = 1002;
	public final static int VIDEO_STATUS_ERROR_OTHER = 1003;
	public final static int VIDEO_STATUS_ERROR_TYPE = 1004;
	
	/**
	 * Message.what values that openPDF sends; they don't overlap with the VIDEO_STATUS codes.
	 */
	public final static int LOAD_PDF_SUCCESS = 1005;
	public final static int LOAD_PDF_FAIL = 1006;
	/* 判断课程能否直接在线点播：
	 *1.未登录
	 *2.是否付费
	 *3.课程转换是否完成
	 *4.根据课时类型和地址类型 判断能否观看   （视频，直播，音频，pdf）
	 */
	public static VideoResult playVideo(Activity activity, CourseInfo course, int index, boolean autidition,String parentCourseId) {
		AppContext app = (AppContext) activity.getApplication();
		Video video = new Video();
		VideoResult videoResult = new VideoResult();
		// Defaults that every branch not returning early carries to the end unless it overwrites
		// them, so an unmatched case reports 1003 with the buy tip.
		int resultCode = VIDEO_STATUS_ERROR_OTHER;       //1003
		String tips = "购买后才可以观看哦~";
		// A trial play (autidition true) skips both the login check and the purchase check.
		if (!autidition && !app.isLogin()) {   //未登录
			resultCode = VIDEO_STATUS_NEEDLOGIN;  //1001
		} else if(!autidition && course.getPrice() != 0 && !course.getCanRead()) {  //收费课程 且 不可观看
			if(course.isSaleOnline()) {  //线上购买
				resultCode = VIDEO_STATUS_NEEDBUY;  //1002
			} else {
				resultCode = VIDEO_STATUS_ERROR_OTHER;  //1003
				tips = "此课程不能在线购买!";
			}
		} else if(course.getCourseContentLists().size()-1 >= index) {  //当前课程对象合理
			int lessonType = course.getCourseContentLists().get(index).getLessonType();  //获取视频类型Value
			// Types 1 to 4 go on; any other lesson type gives 1004.
			if(lessonType == 3 || lessonType == 1 || lessonType == 4 || lessonType == 2) {
				String threewinType = course.getCourseContentLists().get(index).getThreewinType();
				// Playable only when the course has no threewinType, the lesson's is neither
				// document nor doubleVideo, and the type isn't 4. Type 4 therefore passes the
				// check above but always ends with the PC-only tip and status 1003.
				if(StringUtils.isEmpty(course.getThreewinType()) && !TextUtils.equals(threewinType, "document")
						&& !TextUtils.equals(threewinType,"doubleVideo") && lessonType != 4) {  //三分屏和双视频课程无法观看
					if(TextUtils.equals(course.getCourseContentLists().get(index).getConvertStatus(), "doing")) {  //课程转换进行中
						tips = "课件正在转换，请稍后重试！";
					} else if(TextUtils.equals(course.getCourseContentLists().get(index).getConvertStatus(), "done_fail")){   //转换失败
						tips = "课件转换失败，请联系网校客服";
					} else if(!TextUtils.equals(course.getCourseContentLists().get(index).getContentType(), "swf")){
						// A snapshot id, when present, replaces the course id and switches the
						// type flag from nc to sc. Example: empty snapshotId and course id 57 send
						// 57 with nc.
						videoResult = playVideo(activity, lessonType, course.getCourseContentLists().get(index).getContentTitle(), 
								course.getCourseContentLists().get(index).getId() + "",
								StringUtils.isEmpty(course.getSnapshotId()) ? course.getId() : course.getSnapshotId(),
										StringUtils.isEmpty(course.getSnapshotId()) ? "nc" : "sc",
												course.getCourseContentLists().get(index).getTimesLeft(), autidition,parentCourseId);

						return videoResult;
					} else {
						tips = "该课件仅支持电脑观看";
					}
				} else {
					tips = "该课件仅支持电脑观看";
				}
			} else {
				resultCode = VIDEO_STATUS_ERROR_TYPE;     //1004  类别错误
			}
		} else {
			resultCode = VIDEO_STATUS_ERROR_OTHER;     //1003
			tips = "课件不存在";
		}
		// The returned Video carries only the message here, without a URI.
		video.setMessage(tips);
		videoResult.setVideo(video);
		videoResult.setStatus(resultCode);
		return videoResult;
	}
	
	/**
	 * 
	 * @param activity
	 * @param lessonType  课时类型
	 * @param courseTitle   课件的title
	 * @param courseWareId  CourseContent的id
	 * @param courseId  课程Id或镜像Id
	 * @param type   "nc"：课程Id    "sc"：镜像Id
	 * @param timeLeft  剩余观看次数
	 * @param autidition  是否是试听
	 * @param parentCourseId
	 * @return
	 */
	private static VideoResult playVideo(Activity activity, final int lessonType, String courseTitle, 
			String courseWareId, String courseId, String type, int timeLeft, boolean autidition,String parentCourseId) {
		AppContext app = (AppContext) activity.getApplication();
		Video video = new Video();
		video.setVideo_title(courseTitle);
		// courseWareId comes from getId()+"" in the public overload, so it is numeric text, and
		// this line runs outside the try block.
		video.setCoursewareId(Integer.parseInt(courseWareId));
		VideoResult videoResult = new VideoResult();
		int resultCode = VIDEO_STATUS_ERROR_OTHER;
		String tips = "服务器异常，请重试";
		DownloadItem downloadItem = null;
		DownloadDao downloadDao = new DownloadDao(app);
		if (app.isLogin()) {
			// Looks up an existing download record for this account and courseware; a missing
			// record leaves downloadItem null.
			downloadItem = downloadDao.getDownLoadItem(app.userInfo.accountId+"", courseWareId, "4");  //判断是否已经下载过本课件
			// The offline branch is reached only for logged-in users; a guest always goes on to
			// the network request below.
			if (!UIUtils.isNetworkAvailable()) {  //无网络
				if (downloadItem != null) {
					// Offline play needs SyncAuthorizeService to accept the record. On success the
					// local file is played, and coursewareType 1 marks it as a PDF.
					if(SyncAuthorizeService.offlineClaspAuthorized(downloadDao, downloadItem))  //在离线课程范围之内
					{
						resultCode = VIDEO_STATUS_NORMAL;    //1000
						video.setUri(downloadItem.getFilePath());  //本地课件路径
						video.setPdf(downloadItem.getCoursewareType() == 1 ? true : false);  //是pdf类型的
						video.setAccountid(downloadItem.getAccountid());
						video.setCoursewareId(downloadItem.getCoursewareId());
						video.setUuid(downloadItem.getUuid());
						videoResult.setPlayerWay(ConstantUtils.PlayerWay.LOCAL_PLAY); //本地播放
						videoResult.setVideo(video);
						videoResult.setStatus(resultCode);
						return videoResult;
					}else{
						resultCode = VIDEO_STATUS_NEEDBUY;
						tips = "课程观看次数已用完,请重新购买";
						video.setMessage(tips);
						videoResult.setVideo(video);
						videoResult.setStatus(resultCode);
						return videoResult;
					}
				}else{
					// No network and no download leaves the status at 1003.
					tips = "网络连接失败,请检查您的网络";
					video.setMessage(tips);
					videoResult.setVideo(video);
					videoResult.setStatus(resultCode);
					return videoResult;
				}

			} 
		}

		// pcid is appended only for a non-empty parent id, and pt=trial only for trial plays.
		String url = UrlHelper.statistic + "&src=android&id=" + courseWareId
				+ "&courseId="+ courseId + "&type=" + type;
		try {
			if(!TextUtils.isEmpty(parentCourseId))
				url += "&pcid="+parentCourseId;
			if(autidition)
				url += "&pt=trial";
			// A parse or network exception from here on lands in the catch, keeping the
			// server-error tip unless it was already replaced.
			String status = HttpHelper.doCookiePost(app, url, null);
			JSONObject statusJson = new JSONObject(status);
			boolean success = statusJson.optBoolean("success", false);
			if (success) {
				// A trial returns the path from this response directly, with no local-copy check,
				// logo or marquee settings.
				if(autidition) {
					resultCode = VIDEO_STATUS_NORMAL;
					video.setUri(statusJson.optString("path", ""));
					videoResult.setAutidition(true);
					videoResult.setVideo(video);
					videoResult.setStatus(resultCode);
					return videoResult;
				}
				/**
				 * 请求学校信息
				 */
				boolean showOrgLogo = statusJson.optBoolean("showPlayLogo", false);
				// A logo URI is set only when showPlayLogo is true and playLogoPath is present;
				// the location defaults to 1.
				if(showOrgLogo) {  //是否显示校标
					if(!statusJson.isNull("playLogoPath")) {
						video.setOrgLogoUri(statusJson.optString("playLogoPath", ""));
						video.setOrgLogoLocation(statusJson.optInt("playLogoLocation", 1));
					}
				}
				video.setShowOrgLogo(showOrgLogo);

				//跑马灯
				boolean showMarquee = statusJson.optBoolean("showMarquee", false);
				if(showMarquee) {
					video.getVideoMarqueeAnalysis().setMarqueeFontSize(statusJson.optInt("marqueeFontSize"));
					video.getVideoMarqueeAnalysis().setMarqueeColor(statusJson.optString("marqueeColor"));
				}
				video.getVideoMarqueeAnalysis().setShowMarquee(showMarquee);
				//用于统计视频观看
				String uuid = statusJson.optString("uuid", "");
				video.setUuid(uuid);

				// A downloaded copy wins over streaming even when the network is available; the
				// statistics call above has still been made.
				if (downloadItem != null) {    //说明本地有
					resultCode = VIDEO_STATUS_NORMAL;
					video.setUri(downloadItem.getFilePath());
					video.setPdf(downloadItem.getCoursewareType() == 1 ? true : false);
					video.setAccountid(downloadItem.getAccountid());
					video.setCoursewareId(downloadItem.getCoursewareId());
					videoResult.setPlayerWay(ConstantUtils.PlayerWay.LOCAL_PLAY);  //本地播放
					videoResult.setVideo(video);
					videoResult.setStatus(resultCode);
					if(!StringUtils.isEmpty(uuid)) {
						downloadDao.updateUuid(downloadItem.getAccountid()+"", courseWareId, uuid);   //本来视频是不要uuid的，这里是因为离线笔记需要使用
					}

					return videoResult;
				} else {
					// The second request takes the path and uuid returned by the statistics call.
					String finalUrl = UrlHelper.videoUrl + "&id="
							+ statusJson.optString("path", "") + "&courseId="
							+ courseWareId + "&src=android&type=" + type
							+ "&isOutSide=false&uuid=" + statusJson.optString("uuid", "");
					String statusVideo = HttpHelper.doCookieGetVideoPath(app, finalUrl);

					// A null reply gives the retry tip. Any reply containing "error" is treated as
					// a marker rather than JSON, and only error404 means the course is still being
					// prepared.
					if (statusVideo != null ) {
						if(!statusVideo.contains("error")) {
							JSONObject videoJson = new JSONObject(statusVideo);
							if(videoJson.optBoolean("success", false)) {
								String uri = videoJson.optString("path");
								Log.d("finalUrl", "" + uri);
								// PDFs get no playerWay, while video and audio are marked
								// ONLINE_PLAY.
								if (lessonType == 2) {   //pdf
									resultCode = VIDEO_STATUS_NORMAL;
									video.setPdf(true);
									video.setUri(uri);
									videoResult.setVideo(video);
									videoResult.setStatus(resultCode);

									return videoResult;
								} else {                                              //视频 或 音频
									resultCode = VIDEO_STATUS_NORMAL;
									video.setUri(uri);
									videoResult.setPlayerWay(ConstantUtils.PlayerWay.ONLINE_PLAY);  //在线播放
									videoResult.setVideo(video);
									videoResult.setStatus(resultCode);
									return videoResult;
								}
							} else {
								tips = videoJson.optString("message", "服务器有问题哦，请稍后重试");
							}
						}else{
							if(statusVideo.equals("error404")){
								tips = "课程正在准备,请您稍后再试";
							}else{
								tips = "播放失败,请您联系网校客服";

							}
						}
					}else{
						tips = "播放失败,请重试或联系网校客服";
					}
				}

			} else {
				// A used-up count (timeLeft 0 with isNeedBuy) and an expiry (isNeedBuy alone) both
				// give 1002. Otherwise the server message, or the server-error tip if it is
				// absent, is shown with 1003.
				String message =  statusJson.optString("message", tips);
				boolean isNeedBuy = statusJson.optBoolean("isNeedBuy", false);
				if(timeLeft == 0 && isNeedBuy) {  //观看次数已用完
					resultCode = VIDEO_STATUS_NEEDBUY;    //1002
					tips = "课程观看次数已用完,请重新购买";
				} else if(isNeedBuy) {     //需要购买  已过期
					resultCode = VIDEO_STATUS_NEEDBUY;  //1002
					tips = "课程已过期,请重新购买";
				} else {
					tips = message;
				}
			}
		} catch (Exception e) {
			// The exception is only printed, and the result is built from whatever tips and
			// resultCode held at that point.
			e.printStackTrace();
		}
		video.setMessage(tips);
		videoResult.setVideo(video);
		videoResult.setStatus(resultCode);
		return videoResult;
	}


	/**
	 * With a usable storage path the download runs on the PDF pool and the handler gets empty
	 * messages, so msg.obj is null there. Without a path the failure is sent at once on the
	 * calling thread with a text in msg.obj.
	 */
	public static void openPDF(final String url,final Handler handler) {
		final String filePath = DownFile.CreateSdCardPath();
		if (!TextUtils.isEmpty(filePath)) {
			ThreadPoolUtil.getLoadPdfExecutorService().execute(new Runnable() {

				@Override
				public void run() {
					boolean success;
					try {
						success = DownFile.iniDownload(url, filePath);
						if (success) {
							handler.sendEmptyMessage(LOAD_PDF_SUCCESS);
						} else {
							handler.sendEmptyMessage(LOAD_PDF_FAIL);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(LOAD_PDF_FAIL);
						e.printStackTrace();
					}
				}
			});

		} else {
			Message msg = new Message();
			msg.what = LOAD_PDF_FAIL;
			msg.obj = "无法打开文件,请您重启手机后再试";
			handler.sendMessage(msg);
		}
	}

	/**
	 * find() searches anywhere in the string and the dot matches any character, so any character
	 * followed by pdf matches, e.g. "apdf" returns true.
	 */
	private static boolean isPDF(String uri) {
		Pattern p03 = Pattern.compile(".pdf");
		Matcher m03 = p03.matcher(uri);
		boolean b03 = m03.find();
		return b03 ? true : false;
	}

	/**
	 * True when any of the five patterns is found; each dot matches any character, as in isPDF.
	 */
	private static boolean isNormalVideo(String uri){
		Pattern pAsa = Pattern.compile(".asa");
		Matcher mAsa = pAsa.matcher(uri);
		boolean boolAsa = mAsa.find();

		Pattern pFlv = Pattern.compile(".flv");
		Matcher mFlv = pFlv.matcher(uri);
		boolean boolFlv = mFlv.find();

		Pattern pAsi = Pattern.compile(".asi");
		Matcher mAsi = pAsi.matcher(uri);
		boolean boolAsi = mAsi.find();

		Pattern pAka = Pattern.compile(".aka");
		Matcher mAka = pAka.matcher(uri);
		boolean boolAka = mAka.find();

		Pattern pAki = Pattern.compile(".aki");
		Matcher mAki = pAki.matcher(uri);
		boolean boolAki = mAki.find();


		return boolAsa || boolAsi || boolFlv || boolAka || boolAki;
	}

	/**
	 * The three requests run in order, and the first failing one returns at once with code -1, -2
	 * or -3 in the message.
	 */
	public static IdcInfo getCDNInfo(AppContext app, int liveId) {
		IdcInfo idcInfo = new IdcInfo();
		try {
			String statusLive = HttpHelper.doCookieGet(app, UrlHelper.startLive + liveId);
			if(isLiveServerError(idcInfo, statusLive, -1))	
				return idcInfo;
			JSONObject jsonLive = new JSONObject(statusLive);
			
			// quality arrives as a string and is parsed; a non-numeric value lands in the catch as
			// error -4.
			int quality = Integer.parseInt(jsonLive.getJSONObject("liveCourseClientDTO").getString("quality"));
			idcInfo.quality = quality;
			// male maps to 1 and female to 2; any other value leaves sex at its initial value.
			String sexStr = jsonLive.getJSONObject("liveCourseClientDTO").getString("sex");
			if (sexStr.equalsIgnoreCase("male")) {
				idcInfo.sex = 1;
			}  else if (sexStr.equalsIgnoreCase("female")) {
				idcInfo.sex = 2;
			} 
			
			String statusLiveServer = HttpHelper.doCookieGet(app,UrlHelper.getLiveServer());
			if(isLiveServerError(idcInfo, statusLiveServer, -2))	
				return idcInfo;
			
			String statusDoc = HttpHelper.doCookieGet(app, UrlHelper.getDocServer());
			if(isLiveServerError(idcInfo, statusDoc, -3))	
				return idcInfo;
			
			// success is set before the later JSON is parsed; a parse failure after this resets it
			// to false with error -4.
			idcInfo.success = true;
		
			
			JSONObject jsonLiveServer = new JSONObject(statusLiveServer);
			idcInfo.chatPort = jsonLiveServer.getInt("port");
			idcInfo.chatserver = jsonLiveServer.getString("idcList");
			
			JSONObject json = new JSONObject(statusDoc);
			// docServers stays unset when the list is empty.
			JSONArray jArray = json.getJSONObject("address").getJSONArray("list");
			if (jArray != null && jArray.length() > 0) {
				idcInfo.docServers = new ArrayList<DocServer>();
				for (int i = 0; i < jArray.length(); i++) {

					DocServer docServer = new DocServer();
					docServer.domain = jArray.getJSONObject(i).getString("domain");
					docServer.ip = jArray.getJSONObject(i).getString("ip");
					docServer.port = Integer.parseInt(jArray.getJSONObject(i).getString("port"));
					idcInfo.docServers.add(docServer);
				}
				// Shuffling gives the doc servers a random order on each call.
				Collections.shuffle(idcInfo.docServers);
			}
		} catch (Exception e) {
			idcInfo.success = false;
			idcInfo.message = "网络或服务器异常，请稍后再试！(-4)";
		}
		
		return idcInfo;
	}
	/**
	 * 判断服务器返回结果是否为错误，出错时写入idcInfo
	 * @param idcInfo
	 * @param result
	 * @param type 错误码类型，请参照以下：
	 * -1：获取live服务器失败
	 * -2：获取聊天服务器失败
	 * -3：获取文档服务器失败
	 * -4 : 其他错误
	 * @return
	 */
	private static boolean isLiveServerError(IdcInfo idcInfo,String result, int type) {
		// A null result, an unparseable body, or success false with an empty message all fall
		// through to the generic message. Example: type -2 gives a message ending in (-2).
		if(result != null) {
			JSONObject json;
			try {
				json = new JSONObject(result);
				// A response without a success field counts as success.
				boolean success = json.optBoolean("success", true);
				if(success)	
					return false;
				String message = json.optString("message");
				if(UrlHelper.netSchoolId > 0){
					
				}
				if(!TextUtils.isEmpty(message)) {
					idcInfo.success = false;
					idcInfo.message = message;
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		idcInfo.success = false;
		idcInfo.message = "网络或服务器异常，请稍后再试！（"+type+")";
		return true;
	}
}
