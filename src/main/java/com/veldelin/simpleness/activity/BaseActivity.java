/*
 * Base for the app's pages. It registers each activity with ExitAppUtils from onCreate to
 * onDestroy and reports resume and pause to MobclickAgent. On each resume it also counts a page
 * view for pages registered in AppContext.statisticsData. Subclasses call one setBaseContentView
 * overload, which wraps their layout in a StatusBarLayout and sets swipe-back. On Lollipop and
 * later it also lays the content under a transparent status bar, and the wrapper's top padding
 * reserves the bar and is filled with the chosen color.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.swipebacklayout.SwipeBackActivity;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.StatisticsPVAndUVUtil;
import com.veldelin.simpleness.utils.UIUtils;

/**
 * 页面基类：
 * 1.记录到ExitAppUtils的页面栈中，销毁时移除；
 * 2.友盟统计与页面访问统计(AppContext.statisticsData中登记了类名的页面)；
 * 3.setBaseContentView设置布局：是否可侧滑返回、状态栏颜色、内容是否让出状态栏的高度。
 */
public class BaseActivity extends SwipeBackActivity {

    protected AppContext appContext;

    /**
     * 包住页面布局的根视图。5.0以上内容延伸到透明状态栏下面，
     * 它的顶部padding就是给状态栏让出的高度，这段padding里画状态栏颜色。
     */
    protected View baseContentView;

    /** 页面是否在后台(onPause之后、onResume之前) */
    protected boolean isActivityPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses read appContext right after super.onCreate returns, so it must be assigned
        // here.
        appContext = (AppContext) getApplication();
        ExitAppUtils.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityPaused = false;
        MobclickAgent.onResume(this);
        // 在AppContext中登记了页面标识的页面，每次显示时统计一次访问
        String pageTag = appContext.statisticsData.get(getClass().getSimpleName());
        if (pageTag != null) {
            StatisticsPVAndUVUtil.getInstance(this).statisticPVAndUV(pageTag);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityPaused = true;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitAppUtils.getInstance().delActivity(this);
    }

    /**
     * 可侧滑返回，状态栏为主题色，内容在状态栏下方
     */
    public void setBaseContentView(int layoutResID) {
        // Every overload ends in the four-argument form. The defaults are swipe-back on,
        // theme_blue, and content placed below the status bar.
        setBaseContentView(layoutResID, true, R.color.theme_blue, true);
    }

    /**
     * @param canSwipeBack 是否可侧滑返回
     */
    public void setBaseContentView(int layoutResID, boolean canSwipeBack) {
        setBaseContentView(layoutResID, canSwipeBack, R.color.theme_blue, true);
    }

    /**
     * @param canSwipeBack   是否可侧滑返回
     * @param fitStatusBar   内容是否让出状态栏的高度，false时内容从屏幕顶端开始
     */
    public void setBaseContentView(int layoutResID, boolean canSwipeBack, boolean fitStatusBar) {
        setBaseContentView(layoutResID, canSwipeBack, R.color.theme_blue, fitStatusBar);
    }

    /**
     * @param canSwipeBack   是否可侧滑返回
     * @param statusBarColor 状态栏颜色的资源id
     * @param fitStatusBar   内容是否让出状态栏的高度，false时内容从屏幕顶端开始
     */
    public void setBaseContentView(int layoutResID, boolean canSwipeBack, int statusBarColor, boolean fitStatusBar) {
        setSwipeBackEnable(canSwipeBack);
        StatusBarLayout root = new StatusBarLayout(this);
        root.setStatusBarColor(getResources().getColor(statusBarColor));
        // Attaching the layout to root makes it a child of the wrapper, and the wrapper becomes
        // the content view.
        LayoutInflater.from(this).inflate(layoutResID, root, true);
        baseContentView = root;
        setContentView(root);

        // Before Lollipop nothing below runs. The window keeps its normal status bar, root gets no
        // padding and onDraw paints nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 状态栏透明、内容延伸到状态栏下面，由baseContentView的顶部padding让出状态栏
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
            if (fitStatusBar) {
                // With fitStatusBar false the content starts at the screen top, and the
                // transparent bar shows the page itself.
                root.setPadding(0, UIUtils.getStatusBarHeight(this), 0, 0);
            }
        }
    }

    /**
     * 在顶部padding的区域里画状态栏颜色，其余部分照常显示页面布局
     */
    private static class StatusBarLayout extends FrameLayout {

        private Paint paint = new Paint();

        StatusBarLayout(Context context) {
            super(context);
            // FrameLayout skips onDraw by default, so without this the status bar color would
            // never be painted.
            setWillNotDraw(false);
        }

        void setStatusBarColor(int color) {
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Paints only the padding strip; for example, a 72 px top padding gives a rectangle
            // from y 0 to 72 across the full width. Children are drawn after onDraw and are laid
            // out below the padding.
            if (getPaddingTop() > 0) {
                canvas.drawRect(0, 0, getWidth(), getPaddingTop(), paint);
            }
        }
    }
}
