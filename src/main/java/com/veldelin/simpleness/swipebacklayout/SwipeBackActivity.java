/*
 * Activity base that puts its content inside a SwipeBackLayout. The layout is created in onCreate
 * and attached in onPostCreate, which runs after subclasses have set their content, so it wraps
 * the finished view tree. A transparent window background lets the page underneath show while
 * swiping.
 */
package com.veldelin.simpleness.swipebacklayout;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 可从屏幕左边缘向右滑动关闭的Activity。
 * 子类可重写onSwipeFinish，在侧滑关闭页面之前设置返回结果等。
 */
public class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 窗口背景透明，滑动时露出下面的页面；页面背景由SwipeBackLayout交给内容
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    /**
     * 是否允许侧滑关闭本页面
     */
    public void setSwipeBackEnable(boolean enable) {
        // Only valid after onCreate, because the layout is created there.
        mSwipeBackLayout.setEnableGesture(enable);
    }

    /**
     * 侧滑到底、页面即将关闭时调用
     */
    public void onSwipeFinish() {
    }
}
