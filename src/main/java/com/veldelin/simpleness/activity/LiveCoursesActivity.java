/*
 * Shows live courses in three swipeable tabs (all, living, over), each backed by a
 * LiveCourseFragment. onCreate reads the liveTag extra to pick url, the title and whether to fetch
 * recommendations. It then either fetches on a pool thread or goes straight to message 110, and
 * the handler builds the pager on the main thread. Page changes recolor the tab labels and call
 * the page's LoadData. Other code can post the GOTO messages to handler to switch pages once the
 * pager exists.
 */
package com.veldelin.simpleness.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.fragment.LiveCourseFragment;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.StatisticsPVAndUVUtil;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.LinkedList;

public class LiveCoursesActivity extends BaseActivity implements
        OnClickListener {
    /**
     * Static, so it is shared by every instance and readable from other classes; it is updated on
     * each page selection.
     */
    public static int currentPageIndex = 0;
    private AppContext appContext;
    private TextView txt_all, txt_over, txt_living, txt_back;
    public ViewPager viewpager;
    private int choosed = 0; // 标记viewpager当前选中的页卡号
    private TextView txt_title;
    private LinkedList<TextView> txt_tab;
    private ArrayList<LiveCourseFragment> mFragmentsList;
    private LivePagerAdapter mAdapter;
    public int liveTag;// 0：我的直播，1：直播课程
    /**
     * Static recommendation result shared across instances; it is handed to each fragment when the
     * pager is built, so it has to be fetched before message 110 is handled.
     */
    private static CourseRecommendEntity comment;
    public View view_load;// 显示加载界面
    public String url = "";
    /**
     * position_change and position_current track the previous and current page for tab recoloring;
     * both start at 0, matching the first page shown.
     */
    private int position_change;// 滑动换课前的view
    private int position_current;// 滑动要选中的view
    public static boolean isRecommentAdd;// 是否请求精品推荐

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_live_course);
        appContext = (AppContext) getApplication();
        // Defaults to 1, the live-courses mode, when the extra is absent.
        liveTag = getIntent().getIntExtra("liveTag", 1);
        initView();
        DialogUtils.loading(this, "正在加载中");
        if (liveTag == 0) {
            url = UrlHelper.getMyCourseListForApp;
            txt_title.setText("我的直播");
            isRecommentAdd = true;
        } else {
            url = UrlHelper.getLiveCourseForApp;
            txt_title.setText("直播课程");
            isRecommentAdd = false;
        }
        // The background request is made only when netSchoolId is 0; otherwise the pager is built
        // right away with no recommendation.
        if (UrlHelper.netSchoolId == 0) {
            requestCommentData();
        } else {
            handler.sendEmptyMessage(110);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (liveTag == 0)
            StatisticsPVAndUVUtil.getInstance(this).statisticPVAndUV(
                    "ac_liveCourse");

    }

    /**
     * 初始化控件
     */
    private void initView() {
        txt_title = (TextView) findViewById(org.xwalk.core.R.id.title);
        txt_back = (TextView) findViewById(R.id.drawable_left);
        txt_back.setOnClickListener(this);
        view_load = findViewById(R.id.view_load);
        txt_all = (TextView) findViewById(R.id.txt_all);
        txt_all.setOnClickListener(this);
        txt_living = (TextView) findViewById(R.id.txt_living);
        txt_living.setOnClickListener(this);
        txt_over = (TextView) findViewById(R.id.txt_over);
        txt_over.setOnClickListener(this);
        // The order here must match the fragment order in initViewPager, because tab indices are
        // used as page indices.
        txt_tab = new LinkedList<TextView>();
        txt_tab.add(txt_all);
        txt_tab.add(txt_living);
        txt_tab.add(txt_over);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
    }

    /**
     * 请求精品推荐数据
     */
    private void requestCommentData() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                TogetCommentData();
            }
        });
    }

    private void TogetCommentData() {
        // Only liveTag 0 sets this flag, so the live-courses mode skips the recommendation call;
        // message 110 is sent either way, so the pager still gets built.
        if (isRecommentAdd) {
            comment = AppContext.application
                    .getCourseRecommend(
                            0,
                            4,
                            "",
                            "accountmodelwangxiaoapp",
                            SpUtils.getInstance(getBaseContext()).get(
                                    "netschoolId", ""));
        }
        // Building the pager touches views, so it is posted to the main-thread handler instead of
        // being done on this pool thread.
        handler.sendEmptyMessage(110);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // Types 1, 2 and 3 go to the all, living and over pages, in the same order as txt_tab.
        mFragmentsList = new ArrayList<LiveCourseFragment>(3);
        LiveCourseFragment allLiveCourse = new LiveCourseFragment();
        allLiveCourse.setContext(this);
        allLiveCourse.setType(1);
        allLiveCourse.setRecomment(comment);
        allLiveCourse.setActivity(this);

        LiveCourseFragment livingLiveCourse = new LiveCourseFragment();
        livingLiveCourse.setContext(this);
        livingLiveCourse.setType(2);
        livingLiveCourse.setRecomment(comment);
        livingLiveCourse.setActivity(this);

        LiveCourseFragment overLiveCourse = new LiveCourseFragment();
        overLiveCourse.setContext(this);
        overLiveCourse.setType(3);
        overLiveCourse.setRecomment(comment);
        overLiveCourse.setActivity(this);

        mFragmentsList.add(allLiveCourse);
        mFragmentsList.add(livingLiveCourse);
        mFragmentsList.add(overLiveCourse);
        mAdapter = new LivePagerAdapter(getSupportFragmentManager());
        viewpager.setAdapter(mAdapter);
        // A limit of 3 with three pages keeps every page alive once it has been created.
        viewpager.setOffscreenPageLimit(3);
        viewpager.addOnPageChangeListener(mOnPagerChanger);
    }

    class LivePagerAdapter extends FragmentPagerAdapter {

        public LivePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentsList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentsList.size();
        }
    }

    private OnPageChangeListener mOnPagerChanger = new OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        // Example: moving from page 0 to page 2 sets position_change to 0 and position_current to
        // 2, so tab 0 is greyed, tab 2 turns blue and page 2 loads its data.
        @Override
        public void onPageSelected(int position) {
            mFragmentsList.get(position).setActivity(LiveCoursesActivity.this);
            if (choosed != position)
                choosed = position;
            currentPageIndex = position;
            position_change = position_current;
            position_current = position;
            changeTabView(position_change, position_current);
            mFragmentsList.get(position).LoadData();
        }
    };

    /**
     * These codes are handled by handler and assume that message 110 has already built the pager
     * and the fragment list.
     */
    public final int GOTO_UNFINISHED_COURSE = 1000;
    public final int GOTO_ALL_COURSE = 1001;
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 110:
                    initViewPager();
                    break;
                case GOTO_UNFINISHED_COURSE:
                    // setCurrentItem fires onPageSelected only when the page actually changes, so
                    // the recolor and load are also done here to cover page 1 already showing.
                    viewpager.setCurrentItem(1);
                    changeTabView(position_change, 1);
                    mFragmentsList.get(1).LoadData();
                    break;
                case GOTO_ALL_COURSE:
                    viewpager.setCurrentItem(0);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drawable_left:
                finish();
                break;
            case R.id.txt_all:
                // Tab taps only move the pager; the tab colors and data loading follow from
                // onPageSelected.
                viewpager.setCurrentItem(0);
                break;
            case R.id.txt_living:
                viewpager.setCurrentItem(1);
                break;
            case R.id.txt_over:
                viewpager.setCurrentItem(2);
                break;
        }
    }

    /**
     * 滑动ViewPager时改变TAB样式
     *
     * @param position_change   滑动前的view
     * @param position_current  滑动要选中的view
     */
    private void changeTabView(int position_change, int position_current) {
        // Both indices index txt_tab, so they have to lie between 0 and 2.
        txt_tab.get(position_change).setTextColor(
                getResources().getColor(R.color.font_other_color));
        txt_tab.get(position_current).setTextColor(
                getResources().getColor(R.color.theme_blue));
    }

}
