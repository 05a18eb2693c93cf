/*
 * FrameLayout that takes an activity's content away from the decor view via attachToActivity and
 * inserts itself in its place. A ViewDragHelper with left-edge tracking captures only drags that
 * start at the left edge. Its callbacks update mContentLeft and mScrollPercent, onLayout places
 * the content at mContentLeft, and drawChild paints a scrim to the left whose opacity
 * computeScroll derives from the percent. On release the content settles either at full width or
 * back at 0; on reaching full width the activity finishes with no transition animation. Registered
 * listeners receive edge-touch, threshold and drag-state events.
 */
package com.veldelin.simpleness.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑返回布局：包住Activity的整个内容，从屏幕左边缘向右拖动时内容跟随手指移动，
 * 松手时超过阈值(或向右快速滑动)则滑出屏幕并关闭Activity，否则弹回原位。
 */
public class SwipeBackLayout extends FrameLayout {

    /** 静止 */
    public static final int STATE_IDLE = ViewDragHelper.STATE_IDLE;
    /** 手指拖动中 */
    public static final int STATE_DRAGGING = ViewDragHelper.STATE_DRAGGING;
    /** 松手后自动滑动中(滑出或弹回) */
    public static final int STATE_SETTLING = ViewDragHelper.STATE_SETTLING;

    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    /** 松手时滑过宽度的这个比例就关闭页面 */
    private static final float DEFAULT_SCROLL_THRESHOLD = 0.3f;
    /** 内容左侧露出区域的遮罩颜色(拖动开始时的最深值) */
    private static final int DEFAULT_SCRIM_COLOR = 0x99000000;
    /**
     * Converted to pixels with the screen density at 656; for example, at density 3 the minimum
     * fling velocity is 1200 px/s.
     */
    private static final int MIN_FLING_VELOCITY = 400; // dp/s

    private Activity mActivity;
    private boolean mEnable = true;
    private View mContentView;
    private ViewDragHelper mDragHelper;
    /**
     * Fraction of the width the content is shifted right, kept between 0 and 1 by the horizontal
     * clamp.
     */
    private float mScrollPercent;
    /**
     * Remembered so that a layout pass during a drag keeps the content where the finger left it
     * instead of snapping it back to 0.
     */
    private int mContentLeft;
    private boolean mInLayout;
    private float mScrimOpacity;
    /**
     * Makes onScrollOverThreshold fire only once per crossing of the threshold.
     */
    private boolean mIsScrollOverThreshold;
    private List<SwipeListener> mListeners;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new ViewDragCallback());
        mDragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
        mDragHelper.setMinVelocity(MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density);
    }

    /**
     * 侧滑状态的监听
     */
    public interface SwipeListener {
        /**
         * 拖动状态或滑动比例改变
         * @param state STATE_IDLE / STATE_DRAGGING / STATE_SETTLING
         * @param scrollPercent 内容已滑过的宽度比例
         */
        void onScrollStateChange(int state, float scrollPercent);

        /**
         * 手指按在了可拖动的边缘上
         */
        void onEdgeTouch(int edgeFlag);

        /**
         * 第一次滑过关闭阈值
         */
        void onScrollOverThreshold();
    }

    public void addSwipeListener(SwipeListener listener) {
        // The list is created on first use, so every dispatch loop checks for null.
        if (mListeners == null) {
            mListeners = new ArrayList<SwipeListener>();
        }
        mListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        if (mListeners == null) {
            return;
        }
        mListeners.remove(listener);
    }

    /**
     * 是否允许侧滑返回
     */
    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /**
     * 把Activity的根布局移进本布局，本布局再放回DecorView
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        // The theme's windowBackground is read here because SwipeBackActivity replaced only the
        // window's drawable, not the theme attribute. If the attribute is absent, 0 is returned.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        // 窗口背景已设为透明，页面自身的背景交给被拖动的内容
        if (decorChild.getBackground() == null) {
            // The page's own background is applied only when the decor child has none.
            decorChild.setBackgroundResource(background);
        }
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        // The content now moves as a child of this layout, which takes its place in the decor
        // view.
        decor.addView(this);
    }

    /**
     * 直接把内容滑出屏幕并关闭页面
     */
    public void scrollToFinishActivity() {
        // invalidate starts computeScroll, which drives the slide. When the content reaches full
        // width, onViewPositionChanged finishes the activity.
        mDragHelper.smoothSlideViewTo(mContentView, mContentView.getWidth(), 0);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, touches pass straight through to the content.
        if (!mEnable) {
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the remaining events of the gesture coming to the drag helper.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mInLayout = true;
        if (mContentView != null) {
            // Uses mContentLeft instead of 0, so a relayout during a drag or settle does not move
            // the content.
            mContentView.layout(mContentLeft, 0,
                    mContentLeft + mContentView.getMeasuredWidth(),
                    mContentView.getMeasuredHeight());
        }
        mInLayout = false;
    }

    @Override
    public void requestLayout() {
        // Layout requests raised while this view positions its content are dropped, so laying out
        // does not schedule another layout pass.
        if (!mInLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);
        // The scrim is drawn only while dragging or settling, and only after the content has been
        // drawn.
        if (child == mContentView && mScrimOpacity > 0 && mDragHelper.getViewDragState() != STATE_IDLE) {
            // 内容左边露出的区域画一层渐隐的遮罩
            int baseAlpha = (DEFAULT_SCRIM_COLOR & 0xff000000) >>> 24;
            int alpha = (int) (baseAlpha * mScrimOpacity);
            int color = alpha << 24 | (DEFAULT_SCRIM_COLOR & 0xffffff);
            canvas.save();
            // Clips to the strip left of the content's current left edge, which is the revealed
            // area.
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor(color);
            canvas.restore();
        }
        return ret;
    }

    @Override
    public void computeScroll() {
        // The opacity goes from 1 at rest to 0 when the content is fully off screen.
        // continueSettling keeps posting frames until the settle animation ends.
        mScrimOpacity = 1 - mScrollPercent;
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class ViewDragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Only a touch that begins on the left edge can capture the content. Listeners are
            // told about the edge touch even before capture is decided.
            boolean edgeTouched = mDragHelper.isEdgeTouched(EDGE_LEFT, pointerId);
            if (edgeTouched) {
                if (mListeners != null) {
                    for (SwipeListener listener : mListeners) {
                        listener.onEdgeTouch(EDGE_LEFT);
                    }
                }
                mIsScrollOverThreshold = false;
            }
            return view == mContentView && edgeTouched;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range lets ViewDragHelper's touch-slop check start a horizontal drag even
            // over clickable children.
            return 1;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mScrollPercent = Math.abs((float) left / mContentView.getWidth());
            mContentLeft = left;
            invalidate();

            // Dropping back below 0.3 resets the flag, so crossing again during the same drag
            // notifies listeners again. Crossings during settling are not reported.
            if (mScrollPercent < DEFAULT_SCROLL_THRESHOLD) {
                mIsScrollOverThreshold = false;
            } else if (!mIsScrollOverThreshold && mDragHelper.getViewDragState() == STATE_DRAGGING) {
                mIsScrollOverThreshold = true;
                if (mListeners != null) {
                    for (SwipeListener listener : mListeners) {
                        listener.onScrollOverThreshold();
                    }
                }
            }

            // 内容完全滑出屏幕，关闭页面
            if (mScrollPercent >= 1 && mActivity != null && !mActivity.isFinishing()) {
                if (mActivity instanceof SwipeBackActivity) {
                    ((SwipeBackActivity) mActivity).onSwipeFinish();
                }
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int childWidth = releasedChild.getWidth();
            // Any rightward release velocity closes the page and any leftward one springs back. At
            // zero velocity the 0.3 threshold decides: 0.5 closes and 0.2 springs back.
            // ViewDragHelper reports speeds below the minimum velocity as 0.
            int left = xvel > 0 || xvel == 0 && mScrollPercent > DEFAULT_SCROLL_THRESHOLD ? childWidth : 0;
            mDragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between 0 and its own width, so it never moves left of the screen.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            // Listeners receive the percent current at the moment the state changes.
            if (mListeners != null) {
                for (SwipeListener listener : mListeners) {
                    listener.onScrollStateChange(state, mScrollPercent);
                }
            }
        }
    }
}
