/*
 * Shows a list of recommended courses and banners on a course detail screen, as a page whose list
 * scrolls together with an outer scroller. The list view is built once in onCreateView, which also
 * starts the first load through requestData on a thread pool, and the result is posted to a
 * handler as message 1 or, if the entity is null, as message 8. handleRecommendCourseSuccessUI
 * appends the entity's recommendations to the shared courseRecommendList and binds the adapter.
 * About 200 ms later it posts to recomFraHandler, which hides the loading views and may show a
 * one-time multi-speed hint. Item taps open either another course detail or a web page.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.adapter.CourseRecommendAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.WebFragmentUtils;
import com.culiu.mhvp.core.InnerListView;
import com.culiu.mhvp.core.InnerScroller;
import com.im.utils.SpUtils;

import java.util.ArrayList;

public class CourseDetailRecommendFragment extends BaseMagicFragment{
	private InnerListView listView_course_recommend;
	/**
	 * Its recommendations are copied into courseRecommendList by handleRecommendCourseSuccessUI;
	 * the click listener also reads its course id.
	 */
	public CourseRecommendEntity courseRecommendEntity = new CourseRecommendEntity();
	/**
	 * Holds both CourseRecommend and Banner items, which is why the element type is Object and the
	 * click listener checks each item with instanceof.
	 */
	public ArrayList<Object> courseRecommendList = new ArrayList<Object>();
	private CourseRecommendAdapter recommendAdapter;
	/**
	 * Paging offset and page size for requestData; clearAllCourses resets them to these values, 0
	 * and 8.
	 */
	public int start = 0;
	public int limit = 8;
	private String netSchoolId;
	private AppContext appContext;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		appContext = (AppContext) CourseDetailContext.getApplication();
		
		// A view can have only one parent, so a kept list view is detached from its old container
		// before it is returned again. This path does not request data or register listeners a
		// second time.
		if (listView_course_recommend != null) {
			if (listView_course_recommend.getParent() != null)
				((ViewGroup)listView_course_recommend.getParent())
						.removeView(listView_course_recommend);
			return listView_course_recommend;
		} else {
			listView_course_recommend = (InnerListView) inflater
					.inflate(R.layout.fragment_course_recommend, container, false);
			listView_course_recommend.setDivider(null);
			listView_course_recommend.setSelector(R.color.transparent);
			// Links the list to the outer scroller at this page's index, so that the two scroll as
			// one.
			listView_course_recommend.register2Outer(mOuterScroller, mIndex);
			netSchoolId = SpUtils.getInstance(getActivity()).get("netschoolId", "");
			requestData(start, limit);
			initListener();
			return listView_course_recommend;
		}
	}

	private void initListener() {
		listView_course_recommend.setOnItemClickListener(itemClickListener);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(CourseDetailContext, getResources().getString(R.string.network_not_connected), 0);
				return;
			}
			// The adapter position is one ahead of the list index, so position 1 maps to element
			// 0. Position 0 asks for index -1, which throws IndexOutOfBoundsException; the catch
			// below swallows it.
			if (courseRecommendEntity != null && courseRecommendList != null && courseRecommendList.size() > 0) {
				try {
					if (courseRecommendList.get(position-1) instanceof CourseRecommendEntity.CourseRecommend) {
						CourseRecommendEntity.CourseRecommend courseRecommend = (CourseRecommendEntity.CourseRecommend) courseRecommendList.get(position-1);
						Intent intent = new Intent(CourseDetailContext, CourseDetailActivity.class);
						intent.putExtra("course_id", String.valueOf(courseRecommend.getId()));
						intent.putExtra("source", "learnedandlearnwangxiaoapp");
						intent.putExtra("themeId", courseRecommendEntity.getCourseId());
						intent.putExtra("goods_source", "recommend");//课程来源：相关推荐
						intent.putExtra("recommendType", courseRecommend.getRecommendType());//推荐位类型
						intent.putExtra("uuid", courseRecommend.getUuid());
						CourseDetailContext.startActivityForResult(intent, 0);
					} else if (courseRecommendList.get(position-1) instanceof CourseRecommendEntity.Banner) {
						CourseRecommendEntity.Banner banner = (CourseRecommendEntity.Banner) courseRecommendList.get(position-1);
						String linkUrl = banner.getLinkUrl();
						// A web page is opened only when fragmentJump returns a non-empty name.
						// The linkUrl is then passed to WebActivity as webUrl.
						String fragmentName = WebFragmentUtils.fragmentJump(0, getActivity(), linkUrl, -1, -1);
						if (!TextUtils.isEmpty(fragmentName)) {
							Intent intent = new Intent(appContext, WebActivity.class);
							intent.putExtra("pageType", WebFragmentUtils.OTHER);
							intent.putExtra("webUrl", linkUrl);
							startActivity(intent);
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Runs the fetch off the UI thread and hands the result back through handler: what 1 carries
	 * the entity and what 8 reports a null result.
	 */
	public void requestData(final int start, final int limit) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				CourseRecommendEntity entity = appContext.getCourseRecommend(start, limit,
						CourseDetailContext.courseInfo.getId(), "learnedandlearnwangxiaoapp", netSchoolId);
				if (entity != null) {
					Message message = Message.obtain();
					message.what = 1;
					message.obj = entity;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(8);
				}
			}
		});
	}
	
	/**
	 * Clears the list in place, so the adapter is handed the same list object, now empty. Paging
	 * restarts from offset 0.
	 */
	public void clearAllCourses() {
		if (courseRecommendList != null) {
			start = 0;
			limit = 8;
			courseRecommendList.clear();
			if (recommendAdapter != null)
				recommendAdapter.updateData(courseRecommendList);
		}
	}
	
	/**
	 * Must run on the UI thread because it changes adapter data. The adapter is created only once,
	 * and later calls only pass it the grown list. A null entity still refreshes the adapter and
	 * schedules the follow-up message.
	 */
	public void handleRecommendCourseSuccessUI() {
		if (courseRecommendEntity != null
				&& courseRecommendEntity.getCourseRecommends() != null) {
			courseRecommendList.addAll(courseRecommendEntity.getCourseRecommends());
		}
		
		if (recommendAdapter == null) {
			recommendAdapter = new CourseRecommendAdapter(appContext, courseRecommendList);
			if (listView_course_recommend != null)
				listView_course_recommend.setAdapter(recommendAdapter);
		} else {
			recommendAdapter.updateData(courseRecommendList);
		}
		// The 200 ms wait is done on a plain thread so the UI thread is not blocked. Message 0
		// then reaches recomFraHandler on the thread that owns its Looper.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
					recomFraHandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
    /**
     * Created with no Looper argument, so it handles messages on the looper of the thread that
     * constructed the fragment.
     */
    private Handler recomFraHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(CourseDetailContext.courseInfo != null){
                DialogUtils.dismissLoading();
                CourseDetailContext.maskView.setVisibility(View.GONE);
                CourseDetailContext.head_mask.setVisibility(View.GONE);
                if (UIUtils.isOverMIUIV6()) {
                    UIUtils.MIUISetStatusBarLightMode(CourseDetailContext.getWindow(), false);
                } else {
                    if (UIUtils.isOverFlymeV5()) {
                        UIUtils.FlymeSetStatusBarLightMode(CourseDetailContext.getWindow(), false);
                    } else if (Build.VERSION.SDK_INT >= 23) {
                        CourseDetailContext.getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    }
                }
                //首次显示多倍速播放提示
                if ((CourseDetailContext.courseInfo.getCourseType().equals("normal") || CourseDetailContext.courseInfo.getCourseType().equals("course"))
                        && CourseDetailContext.courseInfo.getDownload()) {
                    // The hint is added once and stays shown until it is tapped once,
                    // which stores "showhint" as true.
                    boolean showhint = SpUtils.getInstance(CourseDetailContext).get("showhint", false);
                    // The findViewById check keeps the hint from being added twice when this
                    // handler runs again, for example after another page of results loads.
                    if (!showhint && CourseDetailContext.mainLayout.findViewById(R.id.multi_speed_hint_view) == null) {
                        View multi_speed_hint_view = RelativeLayout.inflate(CourseDetailContext, R.layout.multispeed_hint_layout, null);
                        CourseDetailContext.mainLayout.addView(multi_speed_hint_view);
                        final View hint_view = multi_speed_hint_view.findViewById(R.id.multi_speed_hint_view);
                        hint_view.setVisibility(View.VISIBLE);
                        hint_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SpUtils.getInstance(CourseDetailContext).put("showhint", true);
                                hint_view.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        }
    };

	/**
	 * Returns null until onCreateView has created the list.
	 */
	@Override
	public InnerScroller getInnerScroller() {
		return listView_course_recommend;
	}
}
