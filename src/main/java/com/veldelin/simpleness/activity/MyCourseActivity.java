/*
 * Shows four course-list pages in a swipeable pager with a tab row, a sliding cursor and one
 * shared menu view for search, sort and filter. Menu choices are kept per page index in
 * courseMenuInfoMap; a menu action updates the current page's entry and asks that page's fragment
 * to reload, and selecting a page puts its saved choices back into the menu. mRequestData marks
 * which pages have been asked for data, so pages 1 to 3 are requested only on their first
 * selection. When started with the fromStudyCard extra, leaving by the back button or back key
 * sets RESULT_OK.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.CourseMenuInfo;
import com.veldelin.simpleness.fragment.BaseMyCourseFragment;
import com.veldelin.simpleness.fragment.CourseDemandFragment;
import com.veldelin.simpleness.fragment.CourseFaceFragment;
import com.veldelin.simpleness.fragment.CourseLiveFragment;
import com.veldelin.simpleness.fragment.CoursePaperFragment;
import com.veldelin.simpleness.view.CourseMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyCourseActivity extends BaseActivity {

    private ViewPager mViewPager;
    private ArrayList<Fragment> fragments;
    public CourseMenuView courseMenuView;
    private ImageView cursor;
    private LinearLayout lne_tab_course;
    /**
     * Index of the page shown before a selection change; onPageSelected reads it as the old page
     * and only updates it at its very end.
     */
    private int currentPosition;
    /**
     * Width of one tab in pixels, worked out on the first page selection because the tab row has
     * no width before layout; for example 1080 px over 4 tabs gives 270.
     */
    private int layoutWidth_lineScroll = 0;
    private ImageView course_back;
    private ArrayList<TextView> tabs;
    /**
     * Keyed by page index 0 to 3; a page without an entry gets the menu's default state.
     */
    public Map<Integer, CourseMenuInfo> courseMenuInfoMap;
    /**
     * One slot per page: a negative value means that page has not yet been asked for data, and it
     * becomes the page index once asked; page 0 starts at 0 so it is never asked from
     * onPageSelected.
     */
    private ArrayList<Integer> mRequestData;
    private boolean fromStudyCard = false;//是否从学习卡页面跳转而来

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_my_course);
        initUI();
    }

    @SuppressLint("UseSparseArrays")
    private void initUI() {
        course_back = (ImageView) findViewById(R.id.course_back);
        lne_tab_course = (LinearLayout) findViewById(R.id.lne_tab_course);
        TextView course_demand = (TextView) findViewById(R.id.course_demand);
        TextView course_live = (TextView) findViewById(R.id.course_live);
        TextView course_exam = (TextView) findViewById(R.id.course_exam);
        TextView course_face = (TextView) findViewById(R.id.course_face);
        cursor = (ImageView) findViewById(R.id.cursor);
        tabs = new ArrayList<>();
        tabs.add(course_demand);
        tabs.add(course_live);
        tabs.add(course_exam);
        tabs.add(course_face);
        // Tab i opens page i, so the tab order here must match the fragment order built in
        // initViewPager; the final copy lets the listener capture the index.
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            tabs.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }
        courseMenuView = (CourseMenuView) findViewById(R.id.course_menu_view);
        mViewPager = (ViewPager) findViewById(R.id.course_viewpager);
        courseMenuInfoMap = new HashMap<>();
        fragments = new ArrayList<>();
        // Must run after courseMenuInfoMap and courseMenuView exist, since it writes to both;
        // initViewPager must come before initListener because the listeners use fragments and
        // mRequestData.
        judgeFromStudyCard();
        initViewPager();
        initListener();
    }

    /**
     * 是否从学习卡页面跳转而来
     */
    private void judgeFromStudyCard() {
        fromStudyCard = getIntent().getBooleanExtra("fromStudyCard", false);
        if (fromStudyCard) {
            // The menu for page 0 gets 1 as a second argument, and the map entry stores the same
            // value as sortPosition so that going back to page 0 restores it.
            courseMenuView.init(0, 1);
            CourseMenuInfo menuInfo = new CourseMenuInfo();
            menuInfo.sortPosition = 1;
            courseMenuInfoMap.put(0, menuInfo);
        } else {
            courseMenuView.init(0);
        }
        courseMenuView.setClickCancel(true);
    }

    private void initViewPager() {
        CourseDemandFragment demandFragment = new CourseDemandFragment();
        CourseLiveFragment liveFragment = new CourseLiveFragment();
        CoursePaperFragment paperFragment = new CoursePaperFragment();
        CourseFaceFragment faceFragment = new CourseFaceFragment();
        fragments.add(demandFragment);
        fragments.add(liveFragment);
        fragments.add(paperFragment);
        fragments.add(faceFragment);

        mRequestData = new ArrayList<>();
        mRequestData.add(0);
        mRequestData.add(-1);
        mRequestData.add(-1);
        mRequestData.add(-1);

        for (int i = 0; i < fragments.size(); i++) {
            ((BaseMyCourseFragment) fragments.get(i)).setContext(this);
        }
        mViewPager.setAdapter(new CourseViewPagerAdapter(getSupportFragmentManager()));
        // A limit of 3 keeps all four pages alive beside the visible one, so no page loses its
        // view or loaded list when the user switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(0);
    }

    private void initListener() {
        course_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromStudyCard) {
                    // The result is set before finish so the caller receives RESULT_OK.
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        courseMenuView.setOnMenuItemClickListener(new CourseMenuView.OnMenuItemClickListener() {
            @Override
            public void onSearchItem(String content, boolean reset) {
                // Creates the page's entry on first use, otherwise updates it; a reset stores an
                // empty search word, then the current page reloads with the "menu_way" tag.
                if (courseMenuInfoMap.get(currentPosition) != null) {
                    courseMenuInfoMap.get(currentPosition).searchWord = reset ? "" : content;
                } else {
                    CourseMenuInfo menuInfo = new CourseMenuInfo();
                    menuInfo.searchWord = reset ? "" : content;
                    courseMenuInfoMap.put(currentPosition, menuInfo);
                }
                ((BaseMyCourseFragment) fragments.get(currentPosition)).requestData(true, 0, "menu_way");
            }

            @Override
            public void onSortItem(int position) {
                // Same create-or-update rule as the search, storing only the sort choice.
                if (courseMenuInfoMap.get(currentPosition) != null) {
                    courseMenuInfoMap.get(currentPosition).sortPosition = position;
                } else {
                    CourseMenuInfo menuInfo = new CourseMenuInfo();
                    menuInfo.sortPosition = position;
                    courseMenuInfoMap.put(currentPosition, menuInfo);
                }
                ((BaseMyCourseFragment) fragments.get(currentPosition)).requestData(true, 0, "menu_way");
            }

            @Override
            public void onFilterItem(int pricePosition, int termPosition, int progressPosition, int sourcePosition, int typePosition) {
                // All five filter choices are stored together, then the current page reloads.
                if (courseMenuInfoMap.get(currentPosition) != null) {
                    courseMenuInfoMap.get(currentPosition).pricePosition = pricePosition;
                    courseMenuInfoMap.get(currentPosition).termPosition = termPosition;
                    courseMenuInfoMap.get(currentPosition).progressPosition = progressPosition;
                    courseMenuInfoMap.get(currentPosition).sourcePosition = sourcePosition;
                    courseMenuInfoMap.get(currentPosition).typePosition = typePosition;
                } else {
                    CourseMenuInfo menuInfo = new CourseMenuInfo();
                    menuInfo.pricePosition = pricePosition;
                    menuInfo.termPosition = termPosition;
                    menuInfo.progressPosition = progressPosition;
                    menuInfo.sourcePosition = sourcePosition;
                    menuInfo.typePosition = typePosition;
                    courseMenuInfoMap.put(currentPosition, menuInfo);
                }
                ((BaseMyCourseFragment) fragments.get(currentPosition)).requestData(true, 0, "menu_way");
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentPosition still holds the previous page here, so the old tab goes gray
                // before the new one turns blue.
                tabs.get(currentPosition).setTextColor(getResources().getColor(R.color.gray_262626));
                tabs.get(position).setTextColor(getResources().getColor(R.color.veldelin_blue));
                if (layoutWidth_lineScroll == 0)
                    layoutWidth_lineScroll = lne_tab_course.getWidth() / tabs.size();//整个布局的宽除以 页卡数量等于 游标需要移动的距离
                // Moves the cursor from the old tab's offset to the new one; from page 0 to page 2
                // with 270 px tabs it slides from 0 to 540, and setFillAfter keeps it there.
                Animation animation = new TranslateAnimation(layoutWidth_lineScroll * currentPosition, layoutWidth_lineScroll * position, 0, 0);//用动画实现游标从当前下标移动到选中下标
                animation.setFillAfter(true);
                animation.setDuration(300);
                cursor.startAnimation(animation);
                // The menu is cleared before it is filled with the selected page's saved choices
                // or its defaults, so nothing from the previous page carries over.
                courseMenuView.resetState();
                if (courseMenuInfoMap.get(position) != null) {
                    CourseMenuInfo menuInfo = courseMenuInfoMap.get(position);
                    courseMenuView.init(position, menuInfo.searchWord, menuInfo.sortPosition, menuInfo.pricePosition,
                            menuInfo.termPosition, menuInfo.progressPosition, menuInfo.sourcePosition, menuInfo.typePosition);
                } else {
                    courseMenuView.init(position);
                }
                // First visit to this page: mark it and ask its fragment for data with the
                // "general_way" tag.
                if (mRequestData.get(position) < 0) {
                    mRequestData.set(position, position);
                    ((BaseMyCourseFragment) fragments.get(position)).requestData(true, 0, "general_way");
                }
                // Passes whether the selected page's fragment is refreshing right now.
                courseMenuView.setClickCancel(((BaseMyCourseFragment) fragments.get(position)).mRefreshLayout.isRefreshing());
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class CourseViewPagerAdapter extends FragmentPagerAdapter {
        CourseViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // After the activity is recreated the fragment manager can hand back a restored
            // instance rather than the one in the list; storing it and giving it this activity
            // keeps later requestData calls aimed at the fragment actually on screen.
            if (fragment != fragments.get(position)) {
                ((BaseMyCourseFragment) fragment).setContext(MyCourseActivity.this);
                fragments.set(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs for every back key event, both press and release, before the normal handling closes
        // the activity, so the caller still gets RESULT_OK.
        if (fromStudyCard) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_OK);
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
