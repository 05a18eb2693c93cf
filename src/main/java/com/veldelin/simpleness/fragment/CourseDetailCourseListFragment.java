/*
 * Lists a parent course's child courses inside an outer scroller and opens a new
 * CourseDetailActivity for the tapped child. It reads courseInfo from the hosting
 * CourseDetailActivity. The list view is inflated once and reused on later onCreateView calls.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.adapter.CourseDetailCourseListAdapter;
import com.veldelin.simpleness.entity.ChildrenCourse;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.culiu.mhvp.core.InnerListView;
import com.culiu.mhvp.core.InnerScroller;

public class CourseDetailCourseListFragment extends BaseMagicFragment{
	
	private InnerListView listView_course;
	private CourseDetailCourseListAdapter courseDetailCourseListAdapter;
	/**
	 * Cast from getActivity(), so the fragment must be hosted by CourseDetailActivity or
	 * onCreateView throws ClassCastException.
	 */
	private CourseDetailActivity context;

	@Override
	public InnerScroller getInnerScroller() {
		return listView_course;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		context = (CourseDetailActivity)getActivity();
		// A reused list is detached from its old parent because a View can have only one parent.
		if (listView_course != null) {
			if (listView_course .getParent() != null) {
				((ViewGroup) listView_course .getParent()).removeView(listView_course);
			}
			return listView_course;
		}
		listView_course = (InnerListView) inflater.inflate(R.layout.layout_fragment_coursedetail_courselist, container, false);
		listView_course.setDivider(null);
		initUI();
		listView_course.register2Outer(mOuterScroller, mIndex);
		return listView_course;
	}
	
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		
		// The adapter is built from the children list only when none exists; otherwise the
		// existing adapter is refreshed.
		if (courseDetailCourseListAdapter == null) {
			courseDetailCourseListAdapter = new CourseDetailCourseListAdapter(context, context.courseInfo.getChildrenCourseLists());
			listView_course.setAdapter(courseDetailCourseListAdapter);
			/**
			 * 子课程目录点击事件
			 */
			if (context.courseInfo.getChildrenCourseLists().size() != 0) {
				listView_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
						// The same row offset as the lesson list: below API 18, position 2 maps to
						// child 0; otherwise position 1 does.
						int length = context.courseInfo.getChildrenCourseLists().size()+(Build.VERSION.SDK_INT<18 ? 1:0);
						if (position <= length) {
							// With no network the user only gets a toast and no activity starts.
							if (UIUtils.isNetworkAvailable()) { 
								int truePosition;
								if (Build.VERSION.SDK_INT<18) {
									truePosition = position - 2;		
								}else{
									truePosition = position - 1;		
								}
									
									 Intent intent = new Intent(context,CourseDetailActivity.class);
									 // The child page receives this course's id as its parent id,
									 // plus the child's own id and snapshot id.
									 intent.putExtra("parent_course_id", context.courseInfo.getId());
									 intent.putExtra("course_id", context.courseInfo.getChildrenCourseLists().get(truePosition).getId());
									 intent.putExtra("snapshot_id", context.courseInfo.getChildrenCourseLists().get(truePosition).getSnapShotId());
									 startActivity(intent);
							  }else{
								    ToastUtils.makeText(context, "网络异常，请检查网络设置", 1);
							  }
						  }
					}
				});
			}
		}else {
			courseDetailCourseListAdapter.notifyDataSetChanged();
		}
		
		
	}
}
