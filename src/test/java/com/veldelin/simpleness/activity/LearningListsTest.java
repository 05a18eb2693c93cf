/*
 * Robolectric tests for the user's learning lists: classes, purchased courses and papers, the
 * study record and study-card courses. setUp logs student1 in and keeps MainActivity as the
 * context for the intents the tests build. The rows helpers inflate every adapter row and read one
 * TextView id from each. The Activity variant reaches a list through a private field by name with
 * ReflectionHelpers, so renaming such a field breaks these tests.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.utils.WebFragmentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My classes, purchases, study record and the courses a study card opened. */
@RunWith(RobolectricTestRunner.class)
public class LearningListsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.logInFromForm("student1", "secret1");
        main = TestSupport.next(MainActivity.class, 5000).get();
    }

    /** The texts of a view id in the rows a list shows. */
    static List<String> rows(ListView list, int textId) {
        // A list with no adapter gives an empty result, and rows that lack the text id are skipped
        // rather than added as empty strings.
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView t = (TextView) adapter.getView(i, null, list).findViewById(textId);
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    /**
     * The field name must match the activity's own field, such as allList, networkList or
     * faceList.
     */
    static List<String> rows(Activity screen, String listField, int textId) {
        return rows((ListView) ReflectionHelpers.getField(screen, listField), textId);
    }

    /**
     * Builds the screen with a plain intent from main and runs the looper for 2 s so its requests
     * finish.
     */
    private <T extends Activity> T open(Class<T> type) {
        T screen = Robolectric.buildActivity(type, new Intent(main, type)).setup().get();
        TestSupport.idle(2000);
        return screen;
    }

    @Test
    public void myClassesAndPurchasesListTheUsersOwn() throws Exception {
        // Calls the web bridge with pageIndex 202, which starts MyClassActivity.
        WebFragmentUtils.fragmentJump(0, main, "http://ablejump/?{\"pageIndex\":202}", 1, 0);
        MyClassActivity classes = TestSupport.next(MyClassActivity.class, 3000).get();
        TestSupport.idle(3000);
        // The all list holds both kinds of class in order; the network and face lists split them
        // by their bracket tag.
        assertEquals(Arrays.asList("[网络班]考研英语全程班", "[面授班]线下集训营"), rows(classes, "allList", R.id.txt_course_title));
        assertEquals(Arrays.asList("[网络班]考研英语全程班"), rows(classes, "networkList", R.id.txt_course_title));
        assertEquals("学习进度:10%", rows(classes, "networkList", R.id.txt_progress).get(0));
        assertEquals(Arrays.asList("[面授班]线下集训营"), rows(classes, "faceList", R.id.txt_course_title));
        ((ListView) ReflectionHelpers.getField(classes, "faceList")).performItemClick(null, 1, 1);
        CourseDetailActivity face = TestSupport.next(CourseDetailActivity.class, 3000).get();
        TestSupport.idle(1500);
        face.tabs.get(1).performClick();
        TestSupport.idle(500);
        assertEquals("开课地点：一号教室", ((TextView) face.findViewById(R.id.txt_class_address)).getText().toString());
        // the purchase screens are declared but nothing starts them: started here as the host would
        PurchaseCourseActivity bought = open(PurchaseCourseActivity.class);
        TestSupport.idle(1000);
        assertEquals(Arrays.asList("商务英语", "日语五十音"), rows(bought, "allList", R.id.txt_course_title));
        assertEquals("学习进度:40%", rows(bought, "allList", R.id.txt_progress).get(0));
        assertEquals(Arrays.asList("日语五十音"), rows(bought, "finishList", R.id.txt_course_title));
        // a row opens the course's own detail
        ((ListView) ReflectionHelpers.getField(bought, "allList")).performItemClick(null, 1, 1);
        CourseDetailActivity detail = TestSupport.next(CourseDetailActivity.class, 3000).get();
        TestSupport.idle(1500);
        assertEquals("商务英语", detail.courseInfo.getCourseTitle());
        PurchasePaperActivity papers = open(PurchasePaperActivity.class);
        assertEquals(Arrays.asList("Java 期中考试"), rows(papers, "purchaseList", R.id.title));
        ((ListView) ReflectionHelpers.getField(papers, "purchaseList")).performItemClick(null, 1, 1);
        ExamDetailsActivity exam = TestSupport.next(ExamDetailsActivity.class, 3000).get();
        TestSupport.idle(1500);
        // The exam opened from the purchased paper lists three rows.
        assertEquals(3, ((ListView) exam.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void studyRecordFromThePersonalCentre() throws Exception {
        main.findViewById(R.id.lne_learn_record).performClick();
        StudyRecordActivity record = TestSupport.next(StudyRecordActivity.class, 3000).get();
        TestSupport.idle(2000);
        assertEquals(Arrays.asList("商务英语", "日语五十音"), rows(record, "listview", R.id.course_name));
        ((ListView) ReflectionHelpers.getField(record, "listview")).performItemClick(null, 2, 2);
        CourseDetailActivity detail = TestSupport.next(CourseDetailActivity.class, 3000).get();
        TestSupport.idle(1500);
        assertEquals("日语五十音", detail.courseInfo.getCourseTitle());
    }

    @Test
    public void openCoursesOfAStudyCard() throws Exception {
        OpenCourseActivity open = open(OpenCourseActivity.class);
        ListView schools = (ListView) open.findViewById(R.id.listview);
        assertEquals(Arrays.asList("示例学堂学习卡课程"), rows(schools, R.id.open_course_name));
        // This list takes position 0 for its first row, unlike the lists above.
        schools.performItemClick(schools.getChildAt(0), 0, 0);
        CustomizedCoursesActivity courses = TestSupport.next(CustomizedCoursesActivity.class, 3000).get();
        TestSupport.idle(2000);
        assertEquals(Arrays.asList("考研英语全程班"), rows((ListView) courses.findViewById(R.id.listview), R.id.course_name));
    }

    @Test
    public void webPage117AfterACardOpensMyCoursesFromTheCard() throws Exception {
        TestSupport.idle(1000);
        // Drives the home web view's client directly with pageIndex 117 and fromStudyCard true.
        // The flag must reach MyCourseActivity's intent, and the wait allows up to 12 s.
        WebView web = MainActivityTest.webViewIn(main.getCurrentFragment().getView());
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://ablejump/?{\"pageIndex\":117,\"fromStudyCard\":true}");
        MyCourseActivity courses = TestSupport.next(MyCourseActivity.class, 12000).get();
        assertTrue(courses.getIntent().getBooleanExtra("fromStudyCard", false));
    }
}
