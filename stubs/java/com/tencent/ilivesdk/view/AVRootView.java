/*
 * Stand-in for the Tencent iLive SDK's AVRootView, the area the live video is drawn in (a GL view in the SDK).
 * No video arrives here, so it stays black; it holds the ten video windows, tells the sub-view listener once
 * they exist, starts the main window over the whole area, and hands touches to the window under them (the main
 * one, or a small one showing a member).
 */
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class AVRootView extends FrameLayout {

    public interface onSubViewCreatedListener {
        void onSubViewCreated();
    }

    private final AVVideoView[] views = new AVVideoView[10];
    private AVVideoView touchTarget;
    private boolean autoOrientation = true;
    private int gravity;
    private int subMarginX, subMarginY, subPadding;
    private int remoteRotationFix;

    public AVRootView(Context context) {
        this(context, null);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < views.length; i++) {
            views[i] = new AVVideoView(context);
        }
        setBackgroundColor(Color.BLACK);
    }

    public AVVideoView getViewByIndex(int index) {
        return index >= 0 && index < views.length ? views[index] : null;
    }

    /** The windows exist from the start; the listener is told once the view is attached. */
    public void setSubCreatedListener(final onSubViewCreatedListener listener) {
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSubViewCreated();
            }
        });
    }

    /** Swaps what two windows show; their positions stay. */
    public boolean swapVideoView(int a, int b) {
        AVVideoView va = getViewByIndex(a), vb = getViewByIndex(b);
        if (va == null || vb == null) {
            return false;
        }
        String id = va.getIdentifier();
        va.setIdentifier(vb.getIdentifier());
        vb.setIdentifier(id);
        boolean mirror = va.isMirror();
        va.setMirror(vb.isMirror());
        vb.setMirror(mirror);
        return true;
    }

    public void setAutoOrientation(boolean auto) {
        autoOrientation = auto;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setSubMarginX(int margin) {
        subMarginX = margin;
    }

    public void setSubMarginY(int margin) {
        subMarginY = margin;
    }

    public void setSubPadding(int padding) {
        subPadding = padding;
    }

    public void setRemoteRotationFix(int rotation) {
        remoteRotationFix = rotation;
    }

    /** Applies the windows' positions; nothing is drawn here, so only touches follow them. */
    public void layoutVideo(boolean vertical) {
        invalidate();
    }

    /** Clears the members shown in the windows. */
    public void clearUserView() {
        for (AVVideoView view : views) {
            view.setIdentifier("");
        }
    }

    public void onDestory() {
        clearUserView();
        for (AVVideoView view : views) {
            view.setVideoListener(null);
            view.setGestureListener(null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // until the app places it, the main window covers the whole area
        if (views[0].getPosWidth() == 0) {
            views[0].setPosWidth(w);
            views[0].setPosHeight(h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchTarget = null;
            for (int i = views.length - 1; i >= 0; i--) {
                AVVideoView view = views[i];
                boolean shown = i == 0 || view.getIdentifier().length() > 0;
                if (shown && view.hasGestureListener() && view.contains(event.getX(), event.getY())) {
                    touchTarget = view;
                    break;
                }
            }
        }
        if (touchTarget == null) {
            return super.onTouchEvent(event);
        }
        touchTarget.onTouch(event);
        return true;
    }
}
