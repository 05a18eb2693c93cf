/*
 * Shows a course's lesson list inside an outer scroller and turns a tap on a lesson into
 * background work whose outcome is posted to `handler` as a Message code. The list view is
 * inflated once and reused, and initUI builds the adapter and click listener from
 * CourseDetailContext.courseInfo. Work runs on ThreadPoolUtil's pool and writes results into
 * shared CourseDetailContext fields (idcInfo, courseWareResult) before the message is sent, so
 * whoever handles the message can read those fields. notifyDataSetChanged refreshes the adapter
 * from the current courseInfo and coursePermission.
 */
package com.veldelin.simpleness.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.adapter.CourseDetailCourseContentListAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.Video;
import com.veldelin.simpleness.entity.VideoResult;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.PlayUtils;
import com.veldelin.simpleness.http.UrlHelper;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.culiu.mhvp.core.InnerListView;
import com.culiu.mhvp.core.InnerScroller;

import org.json.JSONObject;

public class CourseDetailCourseContentListFragment extends BaseMagicFragment{

	/**
	 * One list view for the fragment's lifetime, kept across view recreation so its adapter and
	 * scroller registration survive.
	 */
	private InnerListView listView_courseContent;
	private CourseDetailCourseContentListAdapter courseDetailCourseContentListAdapter;
	private AppContext appContext;

	@Override
	public InnerScroller getInnerScroller() {
		return listView_courseContent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		appContext=(AppContext) CourseDetailContext.getApplication();
		// A View can have only one parent, so a reused list is detached from its old parent first;
		// re-adding it while attached would throw. This path skips initUI and register2Outer.
		if (listView_courseContent != null) {
			if (listView_courseContent .getParent() != null) {
				((ViewGroup) listView_courseContent .getParent()).removeView(listView_courseContent);
			}
			return listView_courseContent;
		}

		listView_courseContent = (InnerListView) inflater.inflate(R.layout.layout_fragment_coursedetail_coursecontentlist, container, false);
		listView_courseContent.setDivider(null);
		listView_courseContent.setSelector(R.color.transparent);

		initUI();
		// Hooks the inner list into the outer scroller at this page index; it needs the inflated
		// view, so it comes after inflation.
		listView_courseContent.register2Outer(mOuterScroller, mIndex);
		return listView_courseContent;

	}
	
	/**
	 * 学习其他类型课件（任务、考试、测验、练习）
	 * @param position
	 */
	public void studyOtherTypesCourseware(final int position) {
		// Stays true for types 5, 6, 9 and any unlisted type, which then dismiss loading and fire
		// a study request; 7 and 8 set it false because gotoExamDetail reports its own outcome
		// through the handler.
		boolean autoDissmiss = true;

		switch (CourseDetailContext.courseInfo.getCourseContentLists().get(position).getLessonType()) {

		// 任务（预留）
		case 5:
			 // 跳转到线上课件
			Intent assignment_intent = new Intent(CourseDetailContext, WebActivity.class);
			assignment_intent.putExtra("pageType", WebFragmentUtils.OTHER);
			assignment_intent.putExtra("webUrl", CourseDetailContext.courseInfo.getCourseContentLists().get(position).getUrl());
			startActivity(assignment_intent);
			break;
		//测验
		case 6:
			 // 跳转到线上课件
			Intent quiz_intent = new Intent(CourseDetailContext, WebActivity.class);
			quiz_intent.putExtra("pageType", WebFragmentUtils.OTHER);
			quiz_intent.putExtra("webUrl", CourseDetailContext.courseInfo.getCourseContentLists().get(position).getUrl());
			startActivity(quiz_intent);
			break;

		// 考试、练习
		case 7:
			// 练习(非证书)
		case 8:
			autoDissmiss = false;
			// The type is "nc" when the course has no snapshot id and "sc" otherwise; the same
			// choice is made for the certificate URL and the study request.
			gotoExamDetail(CourseDetailContext.courseInfo.getCourseContentLists().get(position).getId(), StringUtils.isEmpty(CourseDetailContext.courseInfo.getSnapshotId())?"nc":"sc");
			break;

		// 证书考试
		case 9:
			Intent intent=new Intent(CourseDetailContext, WebActivity.class);
			intent.putExtra("pageType", WebFragmentUtils.OTHER);
			// The type is appended to the id before UrlHelper.customTask, e.g. id 42 with a
			// snapshot id gives "42&type=sc".
			intent.putExtra("webUrl",UrlHelper.customTask(CourseDetailContext.courseInfo.getCourseContentLists().get(position).getId()+"&type="+(StringUtils.isEmpty(CourseDetailContext.courseInfo.getSnapshotId())?"nc":"sc")));
			startActivity(intent);
			break;
		}

		if (autoDissmiss) {
			DialogUtils.dismissLoading();
			// 开启请求线程
			ThreadPoolUtil.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					// The response is not read here.
					HttpHelper.doCookieGet(CourseDetailContext, UrlHelper.getStudyCourseContentOfTextOrLink(CourseDetailContext.courseInfo.getCourseContentLists().get(position).getId(), StringUtils.isEmpty(CourseDetailContext.courseInfo.getSnapshotId())?"nc":"sc"));

				}
			});
		}

	}

	/**
	 * 进入考试详情页面
	 * 
	 * @param courseContentId
	 */
	private void gotoExamDetail(final int courseContentId, final String type) {
		// 开启请求线程
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// One Message carries exactly one of three outcomes: success, need-buy, or failure
				// text.
				Message msg = Message.obtain();
				// Default text used when the request returns null, throws, or the server gives no
				// better message.
				String message = "获取练习/测验参数失败，请重试！";
				try {
					String result = HttpHelper.doCookieGet(CourseDetailContext, UrlHelper.getBeginTestUrl(courseContentId, type));
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						// Success sends code 111 with the parsed JSONObject as obj.
						if (jsonObject.optBoolean("success")) {
							msg.what = 111;
							msg.obj = jsonObject;
							handler.sendMessage(msg);
							return;
						} else {
							// On failure the server's message replaces the default; optString
							// yields an empty string if the key is absent. isNeedBuy defaults to
							// false when missing.
							message = jsonObject.optString("message");
							if (jsonObject.optBoolean("isNeedBuy",false)) {
								sendNeedBuyMessage(msg);
								return;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on null result, exception, or a non-success reply without isNeedBuy:
				// code 112 with the text.
				msg.what = 112;
				msg.obj = message;
				handler.sendMessage(msg);

			}
		});

	}

	/**
	 * Does nothing until initUI has created the adapter.
	 */
	public void notifyDataSetChanged() {
		if (courseDetailCourseContentListAdapter != null) {
			courseDetailCourseContentListAdapter.updateData(CourseDetailContext.courseInfo.getCourseContentLists(), CourseDetailContext.coursePermission);
			courseDetailCourseContentListAdapter.notifyDataSetChanged();
		}

	}


	/**
	 * 初始化UI
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void initUI() {
		// The adapter is created once and only after courseInfo is loaded; with null courseInfo
		// nothing is set up, including the click listener.
		if (courseDetailCourseContentListAdapter == null && CourseDetailContext.courseInfo != null) {
			courseDetailCourseContentListAdapter = new CourseDetailCourseContentListAdapter(CourseDetailContext, appContext, CourseDetailContext.courseInfo, CourseDetailContext.coursePermission);
			listView_courseContent.setAdapter(courseDetailCourseContentListAdapter);
			// The listener is attached only if the list had lessons when set up.
			if (CourseDetailContext.courseInfo.getCourseContentLists().size() != 0) {
				listView_courseContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Row positions are offset by 2 below API 18 and by 1 otherwise. Example:
						// API 19 with 3 lessons gives length 3, and position 3 maps to index 2;
						// API 17 gives length 4, and position 2 maps to index 0.
						int length = CourseDetailContext.courseInfo.getCourseContentLists().size() + (Build.VERSION.SDK_INT < 18 ? 1 : 0);
						if (position <= length) {
							int truePosition;
							if (Build.VERSION.SDK_INT < 18) {
								truePosition = position - 2;
							} else {
								truePosition = position - 1;
							}
							// Taps on leading rows are clamped onto the first lesson.
							if (truePosition < 0) {
								truePosition = 0;
							}
							if (CourseDetailContext.courseInfo.getCourseContentLists().get(truePosition).getLessonType() == -1) {
								return;
							} 

							/** 如果是直播课程，点击后，走学习的流程 */
							else if (CourseDetailContext.courseInfo.isLive() && !CourseDetailContext.courseInfo.getCourseContentLists().get(truePosition).getState().equals("intoClass")) {
								return;
							} 
							// 课程已过期，则点击后提示课程已过期
							else if(CourseDetailContext.courseInfo.isHasExpired()){
								Message msg=Message.obtain();
								sendNeedBuyMessage(msg);
								return;
							} 
							else {
								final int finalTruePosition = truePosition;
								// The loading dialog is shown on the UI thread before the
								// background work starts.
								DialogUtils.loading(CourseDetailContext);
								// 启动线程进行任务的请求
								ThreadPoolUtil.getInstance().execute(new Runnable() {
									@Override
									public void run() {
										// Live path: CDN info for the lesson's class time is
										// stored in idcInfo, then code 3005 is sent with the
										// lesson index in arg1. If the state is no longer
										// "intoClass" when the task runs, nothing is sent.
										if (CourseDetailContext.courseInfo.isLive()) {
											if (CourseDetailContext.courseInfo.getCourseContentLists().get(finalTruePosition).getState().equals("intoClass")) {
												CourseDetailContext.idcInfo = PlayUtils.getCDNInfo((AppContext) CourseDetailContext.getApplication() ,CourseDetailContext.courseInfo.getCourseContentLists().get(finalTruePosition).getClassTimeId());
												Message message = Message.obtain();
												message.arg1 = finalTruePosition;
												message.what = 3005;
												handler.sendMessage(message);
												return;
											}
										} else {
											// 课件
											if (CourseDetailContext.coursePermission == false && CourseDetailContext.courseInfo.getCourseContentLists().get(finalTruePosition).getAuditionCode() == 1
													|| (CourseDetailContext.coursePermission == true || CourseDetailContext.courseInfo.getCourseContentLists().get(finalTruePosition).getAuditionCode() != 1)
													&& CourseDetailContext.courseInfo.getCourseContentLists().get(finalTruePosition).isNowAudition()) {
												// 即时试听或免费试听或免费
												CourseDetailContext.courseWareResult = PlayUtils.playVideo(CourseDetailContext, CourseDetailContext.courseInfo, finalTruePosition, true, CourseDetailContext.parentCourseId);
												// Both audition paths call playVideo with true.
												// COMPLETE_AUDITION is used with no permission and
												// audition code 1; the other path, permission or
												// another code plus isNowAudition, gets
												// NOW_AUDITION.
												if (CourseDetailContext.coursePermission == false && CourseDetailContext.courseInfo.getCourseContentLists().get(finalTruePosition).getAuditionCode() == 1) {
													// 试听
													CourseDetailContext.courseWareResult.setPlayerWay(ConstantUtils.PlayerWay.COMPLETE_AUDITION);
												} else {
													// 即时试听
													CourseDetailContext.courseWareResult.setPlayerWay(ConstantUtils.PlayerWay.NOW_AUDITION);
												}
											} else {
												
												// A free course that cannot be read sends code 24
												// without loading any courseware.
												if(CourseDetailContext.courseInfo.isFree()&&!CourseDetailContext.courseInfo.getCanRead()){
													Message message = Message.obtain();
													message.what = 24;
													handler.sendMessage(message);
													return;
												}
												CourseDetailContext.courseWareResult = PlayUtils.playVideo(CourseDetailContext, CourseDetailContext.courseInfo, finalTruePosition, false,CourseDetailContext.parentCourseId);
											}

											// Every non-live path that gets here sends 2001 with
											// the lesson index, after courseWareResult has been
											// set.
											Message message = Message.obtain();
											message.arg1 = finalTruePosition;
											message.what = 2001;
											handler.sendMessage(message);
										}
									}
								});
							}
						}
					}
				});
			}
		} else if (courseDetailCourseContentListAdapter != null) {
			// With an existing adapter, setup only refreshes it.
			courseDetailCourseContentListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds a VideoResult with status 1002 and an expiry message, stores it in courseWareResult,
	 * and sends code 2001 on the given Message. The handler therefore takes the same route as for
	 * a playback result. The caller must pass a Message that has not been sent yet.
	 */
	private void sendNeedBuyMessage(Message msg) {
		Video video=new Video();
		VideoResult result=new VideoResult();
		video.setMessage("课程已过期,请重新购买");
		result.setVideo(video);
		result.setStatus(1002);
		CourseDetailContext.courseWareResult=result;
		msg.what = 2001;
		handler.sendMessage(msg);
	}

}
