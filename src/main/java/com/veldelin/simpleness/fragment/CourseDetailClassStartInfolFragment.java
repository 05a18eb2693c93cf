/*
 * Shows the start details of a face-to-face class inside a scroll view under the collapsible
 * course header. The scroll view and its text views are kept in fields across view rebuilds, and a
 * kept view that is still attached is detached from its old parent and returned again. Every
 * onCreateView refills the text from CourseDetailContext.courseInfo through initUI, so
 * setCourseDetailContext must have been called first.
 */
package com.veldelin.simpleness.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.FaceClassInfo;
import com.culiu.mhvp.core.InnerScrollView;
import com.culiu.mhvp.core.InnerScroller;

/**
 * 面授班课程详情的"开课信息"页：开课时间、开课地点、课程数、班级数、班级人数和已报名人数，
 * 数据来自课程详情的faceClassInfo。
 */
public class CourseDetailClassStartInfolFragment extends BaseMagicFragment {
	private InnerScrollView mScrollView;
	private View content;
	private TextView txt_class_time, txt_class_address, txt_course_number, txt_class_number,
			txt_class_people, txt_signup_number;

	@Override
	public InnerScroller getInnerScroller() {
		return mScrollView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// 复用已经创建的滚动视图，先从旧的父布局上移除
		if (mScrollView != null && mScrollView.getParent() != null) {
			((ViewGroup) mScrollView.getParent()).removeView(mScrollView);
		} else {
			// Reached when no scroll view exists yet or the existing one has no parent. In both
			// cases a fresh view is inflated and registered with the outer scroller.
			mScrollView = (InnerScrollView) inflater.inflate(R.layout.fragment_scrollview, container, false);
			content = inflater.inflate(R.layout.layout_fragment_coursedetail_classstartinfo, mScrollView, false);
			txt_class_time = (TextView) content.findViewById(R.id.txt_class_time);
			txt_class_address = (TextView) content.findViewById(R.id.txt_class_address);
			txt_course_number = (TextView) content.findViewById(R.id.txt_course_number);
			txt_class_number = (TextView) content.findViewById(R.id.txt_class_number);
			txt_class_people = (TextView) content.findViewById(R.id.txt_class_people);
			txt_signup_number = (TextView) content.findViewById(R.id.txt_signup_number);
			mScrollView.setContentView(content);
			// Registration needs mOuterScroller and mIndex from setOuterScroller, so that call has
			// to come before this view is built.
			mScrollView.register2Outer(mOuterScroller, mIndex);
		}
		// Runs on both branches, so a reused view also shows the current course info.
		initUI();
		return mScrollView;
	}

	private void initUI() {
		FaceClassInfo faceClassInfo = CourseDetailContext.courseInfo.getFaceClassInfo();
		// Without face-class info the text views keep whatever the layout gives them.
		if (faceClassInfo == null) {
			return;
		}
		String time = faceClassInfo.getClassStartTime();
		// Example: start "A" and end "B" show "A 至 B". An empty end time shows the start time
		// alone.
		if (!TextUtils.isEmpty(faceClassInfo.getClassEndTime())) {
			time = time + " 至 " + faceClassInfo.getClassEndTime();
		}
		txt_class_time.setText("开课时间：" + time);
		txt_class_address.setText("开课地点：" + faceClassInfo.getClassStartAddress());
		txt_course_number.setText("课程数：" + faceClassInfo.getCourseNumber());
		txt_class_number.setText("班级数：" + faceClassInfo.getClassNumber());
		txt_class_people.setText("班级人数：" + faceClassInfo.getClassPeopleNum() + "人");
		txt_signup_number.setText("已报名：" + faceClassInfo.getSignUpNumber() + "人");
	}
}
