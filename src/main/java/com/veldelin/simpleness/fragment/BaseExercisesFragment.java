/*
 * Gives each exam-practice tab a single lazyLoad hook that runs whenever the tab becomes visible
 * and again once its activity is created. isVisible mirrors the latest visibility hint, so
 * subclasses can combine it with their own view checks inside lazyLoad.
 */
package com.veldelin.simpleness.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 考试练习页（ExercisesActivity）中各页签的基类：页签可见或视图建好时调用lazyLoad，
 * 由子类决定是否加载数据。
 */
public abstract class BaseExercisesFragment extends Fragment {

	/**
	 * 当前页签是否对用户可见
	 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 视图建好后检查一次：第一个页签的setUserVisibleHint早于onCreateView
		lazyLoad();
	}

	protected void onVisible() {
		lazyLoad();
	}

	/**
	 * Empty by default, so a subclass only overrides it when it needs to react to the tab being
	 * hidden.
	 */
	protected void onInvisible() {
	}

	/**
	 * 延迟加载，子类自己判断视图是否已建好、是否需要加载
	 */
	protected abstract void lazyLoad();
}
