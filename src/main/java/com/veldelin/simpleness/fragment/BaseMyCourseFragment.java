/*
 * Base for the tabs of MyCourseActivity. The host passes itself in through setContext and drives
 * loading through requestData, while each tab exposes its refresh layout to the host and keeps the
 * screen height for its empty-state layout.
 */
package com.veldelin.simpleness.fragment;

import android.support.v4.app.Fragment;

import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.view.PullRefreshLayout;

/**
 * 我的课程各页签（点播、直播、考试、面授）的基类。宿主MyCourseActivity在建立ViewPager时
 * 通过setContext传入自己，搜索、排序、筛选时调用requestData重新请求当前页签的数据。
 */
public abstract class BaseMyCourseFragment extends Fragment {

	/**
	 * 宿主页面，页签从它的courseMenuInfoMap读取搜索、排序、筛选条件
	 */
	public MyCourseActivity context;

	/**
	 * 下拉刷新、上拉加载的布局，宿主根据它是否正在刷新决定菜单是否可点
	 */
	public PullRefreshLayout mRefreshLayout;

	/**
	 * 屏幕高度，用于计算无数据时推荐区域上方的空白高度
	 */
	protected int height;

	public void setContext(MyCourseActivity context) {
		this.context = context;
	}

	/**
	 * 请求数据
	 *
	 * @param isRefresh   true:刷新(从头加载) false:加载更多
	 * @param start       起始位置
	 * @param requestType "general_way"普通请求 "menu_way"菜单(搜索/排序/筛选)请求
	 */
	public abstract void requestData(boolean isRefresh, int start, String requestType);
}
