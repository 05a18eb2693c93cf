/*
 * Stand-in for one video window of the Tencent iLive SDK's AVRootView. In the SDK it is a GL render object,
 * not an Android View; here it keeps its position, the member it shows (none, as no video arrives), its
 * rotation and mirror settings, and the gesture listener AVRootView feeds with the touches on it.
 */
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class AVVideoView {

    private final Context context;
    private int posLeft, posTop, posWidth, posHeight;
    private String identifier = "";
    private boolean mirror;
    private int rotation;
    private int localRotationFix;
    private VideoListener videoListener;
    private GestureDetector gestureDetector;

    AVVideoView(Context context) {
        this.context = context;
    }

    public int getPosLeft() {
        return posLeft;
    }

    public void setPosLeft(int left) {
        posLeft = left;
    }

    public void setPosTop(int top) {
        posTop = top;
    }

    public int getPosWidth() {
        return posWidth;
    }

    public void setPosWidth(int width) {
        posWidth = width;
    }

    public int getPosHeight() {
        return posHeight;
    }

    public void setPosHeight(int height) {
        posHeight = height;
    }

    /** Applies the position; nothing is drawn here, so the new position only takes effect for touches. */
    public void autoLayout() {
    }

    public String getIdentifier() {
        return identifier;
    }

    void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setLocalRotationFix(int rotation) {
        localRotationFix = rotation;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        gestureDetector = listener != null ? new GestureDetector(context, listener) : null;
    }

    boolean contains(float x, float y) {
        return x >= posLeft && x < posLeft + posWidth && y >= posTop && y < posTop + posHeight;
    }

    boolean onTouch(MotionEvent event) {
        return gestureDetector != null && gestureDetector.onTouchEvent(event);
    }

    boolean hasGestureListener() {
        return gestureDetector != null;
    }
}
