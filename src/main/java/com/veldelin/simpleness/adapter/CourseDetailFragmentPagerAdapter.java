/*
 * Supplies a fixed list of fragments as pager pages and joins each page to the outer scrolling
 * header. The pager hands over its OuterScroller through setOuterScroller. Each page that
 * instantiateItem returns then receives the scroller and its own position.
 */
package com.veldelin.simpleness.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.culiu.mhvp.core.InnerScrollerContainer;
import com.culiu.mhvp.core.OuterPagerAdapter;
import com.culiu.mhvp.core.OuterScroller;

import java.util.List;

/**
 * 课程详情/试卷详情的页面适配器。MagicHeaderViewPager设置适配器时把自己交给它，
 * 创建页面时再把外层滚动控件和页面位置交给页面。
 */
public class CourseDetailFragmentPagerAdapter extends FragmentPagerAdapter implements OuterPagerAdapter {

	private List<Fragment> fragments;
	/**
	 * Null until setOuterScroller is called; pages instantiated before that are not given a
	 * scroller.
	 */
	private OuterScroller mOuterScroller;

	public CourseDetailFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void setOuterScroller(OuterScroller outerScroller) {
		mOuterScroller = outerScroller;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass reuses a fragment the FragmentManager already holds, so a restored page
		// is handed the scroller again here.
		Object object = super.instantiateItem(container, position);
		// Pages that do not implement InnerScrollerContainer are returned without being joined to
		// the scroller.
		if (mOuterScroller != null && object instanceof InnerScrollerContainer) {
			((InnerScrollerContainer) object).setOuterScroller(mOuterScroller, position);
		}
		return object;
	}
}
