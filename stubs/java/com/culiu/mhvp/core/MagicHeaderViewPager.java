/*
 * Small replacement for MagicHeaderViewPager: a header (the views given to addHeaderView, then the tabs area
 * that initTabsArea builds) laid over a ViewPager. Each page's inner view (InnerListView, InnerScrollView)
 * keeps the header's height free at its top; as the current page scrolls up, the header moves up with it
 * until the tabs meet the title bar that the pages lay over it (88dp, and the status bar under which the pages
 * draw from API 21 on), and the listener is told how far it has moved. On a page change the new page is
 * scrolled to match the header.
 */
package com.culiu.mhvp.core;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class MagicHeaderViewPager extends FrameLayout implements OuterScroller {

    public interface OnHeaderScrollListener {
        /** headerTransitionY: how far the header has moved up (0 when fully shown). */
        void onHeaderScroll(int headerTransitionY);
    }

    public ViewPager mViewPager;
    private final LinearLayout mHeader;
    private final LinearLayout mHeaderViews;
    private final LinearLayout mTabsContainer;
    private View mTabsArea;
    private int mHeaderViewsHeight;
    private int mHeaderTransitionY;
    private final SparseArray<InnerScroller> mInnerScrollers = new SparseArray<InnerScroller>();
    private OnHeaderScrollListener mOnHeaderScrollListener;

    public MagicHeaderViewPager(Context context) {
        this(context, null);
    }

    public MagicHeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setId(ViewCompat.generateViewId());
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHeader = new LinearLayout(context);
        mHeader.setOrientation(LinearLayout.VERTICAL);
        mHeaderViews = new LinearLayout(context);
        mHeaderViews.setOrientation(LinearLayout.VERTICAL);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.VERTICAL);
        mHeader.addView(mHeaderViews, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeader.addView(mTabsContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeader.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                if (bottom - top != oldBottom - oldTop) {
                    for (int i = 0; i < mInnerScrollers.size(); i++) {
                        mInnerScrollers.valueAt(i).updatePlaceholder(getHeaderHeight());
                    }
                }
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                InnerScroller scroller = mInnerScrollers.get(position);
                if (scroller != null && (mHeaderTransitionY < getHeaderTravel()
                        || scroller.getInnerScrollY() < mHeaderTransitionY)) {
                    scroller.syncScroll(mHeaderTransitionY);
                }
            }
        });
        initTabsArea(mTabsContainer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // the header keeps its full height even when it is taller than this view
        mHeader.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /** Builds the tabs into container (called once, from the constructor). */
    protected abstract void initTabsArea(LinearLayout container);

    public void setTabsArea(View tabsArea) {
        mTabsArea = tabsArea;
    }

    public void addHeaderView(View view, int height) {
        mHeaderViews.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mHeaderViewsHeight += height;
        for (int i = 0; i < mInnerScrollers.size(); i++) {
            mInnerScrollers.valueAt(i).updatePlaceholder(getHeaderHeight());
        }
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        if (adapter instanceof OuterPagerAdapter) {
            ((OuterPagerAdapter) adapter).setOuterScroller(this);
        }
        mViewPager.setAdapter(adapter);
    }

    public void setOnHeaderScrollListener(OnHeaderScrollListener listener) {
        mOnHeaderScrollListener = listener;
    }

    @Override
    public int getHeaderHeight() {
        if (mHeader.getHeight() > 0) {
            return mHeader.getHeight();
        }
        // not laid out yet: the header views' heights and the tabs' set heights
        int tabsHeight = 0;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View child = mTabsContainer.getChildAt(i);
            if (child.getVisibility() != GONE) {
                int height = child.getLayoutParams().height;
                tabsHeight += height > 0 ? height : child.getMeasuredHeight();
            }
        }
        return mHeaderViewsHeight + tabsHeight;
    }

    /** How far the header moves up: its views' height less the title bar over the pager's top. */
    private int getHeaderTravel() {
        int titleBar = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88,
                getResources().getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            titleBar += id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }
        return Math.max(0, mHeaderViewsHeight - titleBar);
    }

    @Override
    public void registerInnerScroller(int index, InnerScroller innerScroller) {
        mInnerScrollers.put(index, innerScroller);
        innerScroller.updatePlaceholder(getHeaderHeight());
        if (mHeaderTransitionY > 0) {
            innerScroller.syncScroll(mHeaderTransitionY);
        }
    }

    @Override
    public void onInnerScroll(int index, int scrollY) {
        if (index != mViewPager.getCurrentItem()) {
            return;
        }
        int transitionY = Math.max(0, Math.min(scrollY, getHeaderTravel()));
        if (transitionY != mHeaderTransitionY) {
            mHeaderTransitionY = transitionY;
            mHeader.setTranslationY(-transitionY);
            if (mOnHeaderScrollListener != null) {
                mOnHeaderScrollListener.onHeaderScroll(transitionY);
            }
        }
    }
}
