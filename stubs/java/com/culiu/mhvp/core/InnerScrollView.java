/*
 * Small replacement for MagicHeaderViewPager's InnerScrollView: a ScrollView for one page whose content
 * (setContentView) sits below a blank area of the outer header's height; it reports its scrolling to the
 * outer view once registered.
 */
package com.culiu.mhvp.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class InnerScrollView extends ScrollView implements InnerScroller {

    private OuterScroller mOuterScroller;
    private int mIndex;
    private LinearLayout mRoot;
    private View mPlaceholder;

    public InnerScrollView(Context context) {
        this(context, null);
    }

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private LinearLayout root() {
        if (mRoot == null) {
            mRoot = new LinearLayout(getContext());
            mRoot.setOrientation(LinearLayout.VERTICAL);
            mPlaceholder = new View(getContext());
            mRoot.addView(mPlaceholder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            addView(mRoot, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return mRoot;
    }

    public void setContentView(View content) {
        LinearLayout root = root();
        while (root.getChildCount() > 1) {
            root.removeViewAt(1);
        }
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void register2Outer(OuterScroller outerScroller, int index) {
        mOuterScroller = outerScroller;
        mIndex = index;
        root();
        if (outerScroller != null) {
            outerScroller.registerInnerScroller(index, this);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOuterScroller != null) {
            mOuterScroller.onInnerScroll(mIndex, t);
        }
    }

    @Override
    public int getInnerScrollY() {
        return getScrollY();
    }

    @Override
    public void syncScroll(int y) {
        scrollTo(0, y);
    }

    @Override
    public void updatePlaceholder(int height) {
        View placeholder = mPlaceholder;
        if (placeholder != null && placeholder.getLayoutParams().height != height) {
            placeholder.getLayoutParams().height = height;
            placeholder.requestLayout();
        }
    }
}
