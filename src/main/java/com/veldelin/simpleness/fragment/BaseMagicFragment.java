/*
 * Holds what the pages under a collapsible course or paper header share: the host activity, that
 * activity's handler and the registration with the outer scroller. The host calls one of the two
 * setters, which also points handler at that activity's handler. setOuterScroller must run before
 * a subclass builds its view, because subclasses pass mOuterScroller and mIndex to register2Outer
 * there. getInnerScroller returns the scrolling view the outer container drives.
 */
package com.veldelin.simpleness.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.PaperDetailActivity;
import com.culiu.mhvp.core.InnerScroller;
import com.culiu.mhvp.core.InnerScrollerContainer;
import com.culiu.mhvp.core.OuterScroller;

/**
 * 课程详情、试卷详情中可压缩头部(MagicHeaderViewPager)下的各个页面的基类。
 * 页面通过 getInnerScroller() 交出自己的滚动控件，并用 mOuterScroller、mIndex 注册到外层。
 */
public abstract class BaseMagicFragment extends Fragment implements InnerScrollerContainer {

	/** 所在的课程详情页 */
	public CourseDetailActivity CourseDetailContext;
	/** 所在的试卷详情页 */
	public PaperDetailActivity PaperDetailContext;
	/** 所在页面的Handler，页面的请求结果都发给它 */
	public Handler handler;

	protected OuterScroller mOuterScroller;
	/**
	 * This page's position in the outer pager, used together with mOuterScroller when registering.
	 */
	protected int mIndex;

	public void setCourseDetailContext(CourseDetailActivity courseDetailContext) {
		CourseDetailContext = courseDetailContext;
		// handler follows whichever setter was called last, so results from this page reach that
		// activity.
		handler = courseDetailContext.handler;
	}

	public void setPaperDetailContext(PaperDetailActivity paperDetailContext) {
		PaperDetailContext = paperDetailContext;
		handler = paperDetailContext.handler;
	}

	/**
	 * 由外层的PagerAdapter在创建页面时调用，记下外层滚动控件和本页的位置
	 */
	@Override
	public void setOuterScroller(OuterScroller outerScroller, int myPosition) {
		mOuterScroller = outerScroller;
		mIndex = myPosition;
	}

	public abstract InnerScroller getInnerScroller();
}
