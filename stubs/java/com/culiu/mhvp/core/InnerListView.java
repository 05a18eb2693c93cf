/*
 * Small replacement for MagicHeaderViewPager's InnerListView: a ListView for one page that, once registered,
 * starts with a blank header item of the outer header's height (a second, empty one below API 18) and reports
 * its scrolling to the outer view. The app's own scroll listener still gets every call.
 */
package com.culiu.mhvp.core;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class InnerListView extends ListView implements InnerScroller {

    private OuterScroller mOuterScroller;
    private int mIndex;
    private View mPlaceholder;
    private OnScrollListener mScrollListener;

    public InnerListView(Context context) {
        this(context, null);
    }

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScrollListener != null) {
                    mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (mOuterScroller != null) {
                    mOuterScroller.onInnerScroll(mIndex, getInnerScrollY());
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public void register2Outer(OuterScroller outerScroller, int index) {
        mOuterScroller = outerScroller;
        mIndex = index;
        if (mPlaceholder == null) {
            // before API 19 a header can only be added while no adapter is set
            ListAdapter adapter = getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                setAdapter(null);
            }
            mPlaceholder = new View(getContext());
            mPlaceholder.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            addHeaderView(mPlaceholder, null, false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                addHeaderView(new View(getContext()), null, false);
            }
            if (adapter != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                setAdapter(adapter);
            }
        }
        if (outerScroller != null) {
            outerScroller.registerInnerScroller(index, this);
        }
    }

    @Override
    public int getInnerScrollY() {
        if (getChildCount() == 0 || mPlaceholder == null) {
            return 0;
        }
        if (getFirstVisiblePosition() > 0) {
            return mPlaceholder.getLayoutParams().height;
        }
        return -getChildAt(0).getTop();
    }

    @Override
    public void syncScroll(int y) {
        if (mPlaceholder == null) {
            return;
        }
        // places the row after the blank header item(s): the blank one itself is not selectable, and outside
        // touch mode the list would skip to the next selectable row
        int row = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? 2 : 1;
        setSelectionFromTop(row, mPlaceholder.getLayoutParams().height + row * getDividerHeight() - y);
    }

    @Override
    public void updatePlaceholder(int height) {
        if (mPlaceholder != null && mPlaceholder.getLayoutParams().height != height) {
            mPlaceholder.getLayoutParams().height = height;
            mPlaceholder.requestLayout();
        }
    }
}
