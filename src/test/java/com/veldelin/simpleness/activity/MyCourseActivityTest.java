/*
 * Robolectric tests of the my-courses screen. They open it from the personal centre and read what
 * each tab's list shows, then use search, the source filter, the live, exam and face-to-face tabs,
 * row taps, the study-card entry and course evaluation. settle runs the looper until no tab is
 * refreshing. texts and titles force the RecyclerView to lay out every row before they read it.
 * page finds a tab's view by its fragment class. Each action that reloads a list (tab switch,
 * search, filter) is followed by settle, because the helpers read whatever rows exist at that
 * moment.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.fragment.BaseMyCourseFragment;
import com.veldelin.simpleness.fragment.CourseDemandFragment;
import com.veldelin.simpleness.fragment.CourseFaceFragment;
import com.veldelin.simpleness.fragment.CourseLiveFragment;
import com.veldelin.simpleness.fragment.CoursePaperFragment;
import com.veldelin.simpleness.utils.WebFragmentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * All tests share one logged-in account whose bought, carded and free courses come from the test
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCourseActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    /** Logs in and taps 我的课程 in the personal centre. */
    static MyCourseActivity openFromPersonalCentre() throws Exception {
        TestSupport.logInFromForm("student1", "secret1");
        MainActivity main = TestSupport.next(MainActivity.class, 5000).get();
        // The personal-centre entry is on MainActivity itself, so no tab switch is needed first.
        main.findViewById(R.id.lne_open_course).performClick();
        MyCourseActivity courses = TestSupport.next(MyCourseActivity.class, 5000).get();
        settle(courses);
        return courses;
    }

    /** Runs the looper until no tab is loading (the menu takes no clicks while one is). */
    static void settle(MyCourseActivity courses) {
        // Gives requests time to start; otherwise no tab may be refreshing yet and the loop below
        // would end at once.
        TestSupport.idle(500);
        // Polls in 100 ms steps for up to 5000 ms (50 rounds) while any course tab's refresh
        // layout is spinning; when the budget runs out it returns without failing.
        for (int t = 0; t < 5000 && courses.getSupportFragmentManager().getFragments().stream().anyMatch(f ->
                f instanceof BaseMyCourseFragment && ((BaseMyCourseFragment) f).mRefreshLayout.isRefreshing()); t += 100) {
            TestSupport.idle(100);
        }
    }

    /** The course titles a tab's list shows, laid out tall enough to show them all. */
    static List<String> titles(View page) {
        List<String> titles = texts(page, R.id.title);
        // Rows with an empty title are dropped, unlike in texts(), whose empty strings the on-air
        // status check relies on.
        titles.removeIf(String::isEmpty);
        return titles;
    }

    /** The texts of a view id in the rows of a tab's list, laid out tall enough to show them all. */
    static List<String> texts(View page, int id) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.myCourse_recyclerView);
        // An exact 1000 by 20000 size makes the RecyclerView bind every row as a child; without a
        // layout it may have no children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(id);
            // Rows without this view id are skipped, so the result can be shorter than the child
            // count.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void myCoursesListsTheUsersCoursesAndSearchNarrowsThem() throws Exception {
        MyCourseActivity courses = openFromPersonalCentre();
        View page = courses.findViewById(R.id.course_viewpager);
        // Rows come in the order the server returns them, and the sources below line up with these
        // titles one for one.
        assertEquals(Arrays.asList("商务英语", "考研英语全程班", "日语五十音"), titles(page));
        assertEquals(Arrays.asList("来源：购买", "来源：课程卡", "来源：免费"), texts(page, R.id.source));
        courses.findViewById(R.id.search_view).performClick();
        EditText search = (EditText) courses.findViewById(R.id.course_search);
        search.setText("考研");
        // The IME search action starts the reload, so settle must follow before reading rows.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(courses);
        assertEquals(Arrays.asList("考研英语全程班"), titles(page));
    }

    @Test
    public void filterBySourceAndOtherTabsLoadTheirOwnLists() throws Exception {
        MyCourseActivity courses = openFromPersonalCentre();
        courses.findViewById(R.id.screen_view).performClick();
        courses.findViewById(R.id.filter_source_lesson).performClick();
        // Of the three rows above, only the one with source 课程卡 is left, so this filter chooses
        // that source.
        courses.findViewById(R.id.filter_confirm).performClick();
        settle(courses);
        assertEquals(Arrays.asList("考研英语全程班"), titles(page(courses, CourseDemandFragment.class)));
        // Each other tab loads its own list when it is tapped, so it is settled before being read.
        courses.findViewById(R.id.course_live).performClick();
        settle(courses);
        View live = page(courses, CourseLiveFragment.class);
        assertEquals(Arrays.asList("直播数学提高班"), titles(live));
        // its class is on air: the row shows the on-air mark, no text
        assertEquals(Arrays.asList(""), texts(live, R.id.status));
        assertEquals(Arrays.asList("来源：报名"), texts(live, R.id.source));
        courses.findViewById(R.id.course_exam).performClick();
        settle(courses);
        View papers = page(courses, CoursePaperFragment.class);
        assertEquals(Arrays.asList("Java 期中考试"), titles(papers));
        assertEquals(Arrays.asList("未答题"), texts(papers, R.id.progress));
    }

    /** Taps the first row of a tab's list. */
    static void tapFirstRow(View page) {
        // Called only for its layout side effect, so that child 0 exists to be clicked.
        titles(page);
        ((RecyclerView) page.findViewById(R.id.myCourse_recyclerView)).getChildAt(0).performClick();
    }

    @Test
    public void thePurchasedPaperAndTheFaceRowOpenTheirDetails() throws Exception {
        MyCourseActivity courses = openFromPersonalCentre();
        courses.findViewById(R.id.course_exam).performClick();
        settle(courses);
        tapFirstRow(page(courses, CoursePaperFragment.class));
        ExamDetailsActivity exam = TestSupport.next(ExamDetailsActivity.class, 3000).get();
        TestSupport.idle(1500);
        // the paper's two sections (single choice, true/false) below its name
        assertEquals(3, ((ListView) exam.findViewById(R.id.listView)).getAdapter().getCount());
        // Start asks for confirmation in a dialog, and dialog_ok accepts it.
        exam.findViewById(R.id.start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        ActivityController<AnswerActivity> answering = TestSupport.next(AnswerActivity.class, 3000);
        TestSupport.idle(1500);
        // "1/2" means the first of the paper's two questions.
        assertEquals("1/2", ((TextView) answering.get().findViewById(R.id.title)).getText().toString());
        // Takes the answering activity through its full lifecycle before the test goes on to the
        // face-to-face tab.
        answering.pause().stop().destroy();

        courses.findViewById(R.id.course_face).performClick();
        settle(courses);
        tapFirstRow(page(courses, CourseFaceFragment.class));
        CourseDetailActivity face = TestSupport.next(CourseDetailActivity.class, 3000).get();
        TestSupport.idle(1500);
        // courseInfo is read directly from the activity to check which course the row opened.
        assertEquals("线下集训营", face.courseInfo.getCourseTitle());
        assertEquals("已报名", CourseDetailTest.text(face, R.id.textView_buyCourse));
    }

    @Test
    public void aStudyCardPageOpensMyCoursesLatestOpenedFirst() throws Exception {
        TestSupport.logInFromForm("student1", "secret1");
        MainActivity main = TestSupport.next(MainActivity.class, 5000).get();
        // web page 117 after a card was used: the web page waits, then opens my courses from the card
        assertEquals("CustomizedCoursesActivity", WebFragmentUtils.fragmentJump(0, main,
                "http://ablejump/?{\"pageIndex\":117,\"fromStudyCard\":true}", 1, 0));
        // fragmentJump only returned the target name, so the test starts the screen itself with
        // the same fromStudyCard extra.
        Intent intent = new Intent(main, MyCourseActivity.class).putExtra("fromStudyCard", true);
        MyCourseActivity courses = Robolectric.buildActivity(MyCourseActivity.class, intent).setup().get();
        settle(courses);
        // Compared with the default order at the top of this file, the same three courses come
        // back reordered.
        assertEquals(Arrays.asList("考研英语全程班", "日语五十音", "商务英语"),
                titles(page(courses, CourseDemandFragment.class)));
        courses.findViewById(R.id.course_back).performClick();
        // Back from the study-card entry finishes with RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(courses).getResultCode());
    }

    @Test
    public void evaluatingACourseFromTheListMarksItsRowEvaluated() throws Exception {
        // student1 has bought course 502, not yet evaluated
        MyCourseActivity courses = openFromPersonalCentre();
        View page = page(courses, CourseDemandFragment.class);
        // 评价 is the label of a course not yet evaluated.
        assertEquals("评价", evaluateButton(page, "商务英语").getText().toString());
        evaluateButton(page, "商务英语").performClick();
        ReleaseEvaluateActivity evaluate = TestSupport.next(ReleaseEvaluateActivity.class, 5000).get();
        TestSupport.idle(1000);
        ((EditText) evaluate.findViewById(R.id.course_idea)).setText("讲得清楚");
        evaluate.findViewById(R.id.drawable_right2).performClick();
        TestSupport.idle(1000);
        // Submitting closes the evaluation screen, and the row's button changes to 追加评价 without
        // the list reloading.
        assertTrue(evaluate.isFinishing());
        assertEquals("追加评价", evaluateButton(page, "商务英语").getText().toString());
        // the list loaded again from the server says so too
        MyCourseActivity again = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        settle(again);
        assertEquals("追加评价", evaluateButton(page(again, CourseDemandFragment.class), "商务英语").getText().toString());
    }

    /** The evaluate button of the row with this title. */
    static TextView evaluateButton(View page, String title) {
        // Lays the list out first so every row can be searched.
        titles(page);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.myCourse_recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.title);
            // contentEquals compares the CharSequence as it is, without building a String.
            if (t != null && title.contentEquals(t.getText())) {
                return (TextView) list.getChildAt(i).findViewById(R.id.btn_evaluate);
            }
        }
        // Fails the test with the missing title.
        throw new AssertionError(title);
    }

    /**
     * Returns the view of the first fragment of this class; tab fragments stay registered in the
     * manager after their tab is left.
     */
    static View page(MyCourseActivity courses, Class<? extends Fragment> type) {
        for (Fragment f : courses.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getName());
    }
}
