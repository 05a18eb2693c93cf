/*
 * Extends the Tencent iLive AVRootView with slots for a swipe listener and a click listener, a
 * pixel offset resolved from dp50, and fields for a start and a current touch position. Both
 * constructors call init, so offset is ready whichever one is used. The swipe callback reports
 * only a direction, true for a rightward drag.
 */
package com.veldelin.live;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.veldelin.cus.zcjy01.R;
import com.tencent.ilivesdk.view.AVRootView;

public class LiveVideoView extends AVRootView {

    private OnVideoSwipeListener onVideoSwipeListener;

    private OnVideoClickListener onVideoClickListener;

    public void setOnVideoSwipeListener(OnVideoSwipeListener onVideoSwipeListener) {
        this.onVideoSwipeListener = onVideoSwipeListener;
    }

    public void setOnVideoClickListener(OnVideoClickListener onVideoClickListener) {
        this.onVideoClickListener = onVideoClickListener;
    }

    /**
     * Pixel value of dp50 for the current density, set once in init.
     */
    private int offset;

    public LiveVideoView(Context context) {
        super(context);
        init(context);
    }

    public LiveVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        offset = context.getResources().getDimensionPixelOffset(R.dimen.dp50);
    }


    /**
     * Start point of a touch.
     */
    private float mPosX;
    private float mPosY;

    /**
     * Latest point of the same touch.
     */
    private float mCurPosX;
    private float mCurPosY;

    public interface OnVideoSwipeListener {
        void onVideoSwipe(boolean isDragRight);//滑动的方向
    }

    public interface OnVideoClickListener {
        void onVideoClick();
    }
}
