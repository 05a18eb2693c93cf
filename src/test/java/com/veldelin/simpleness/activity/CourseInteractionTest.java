/*
 * Robolectric tests that drive the course detail, favourites, evaluation and all-questions
 * screens, then check both what the screens show and what the backend's store tables hold. setUp
 * keeps the backend from TestSupport.backend() so tests can read its tables after UI actions. The
 * static helpers questions, rows and send read a detail activity's question list as text and post
 * through its send bar. Every UI action is followed by TestSupport.idle so the looper runs the
 * requests and list refreshes before anything is asserted.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseEvaluate;
import com.veldelin.simpleness.fragment.CourseDemandFragment;
import com.veldelin.simpleness.fragment.CourseDetailCommentFragment;
import com.veldelin.simpleness.fragment.CourseDetailStudentCommentFragment;
import com.veldelin.simpleness.utils.WebFragmentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static com.veldelin.simpleness.activity.CourseDetailTest.open;
import static com.veldelin.simpleness.activity.CourseDetailTest.page;
import static com.veldelin.simpleness.activity.CourseDiscoveryTest.texts;
import static com.veldelin.simpleness.activity.CourseDiscoveryTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CourseInteractionTest {

    /**
     * Read directly after UI actions through its store tables (courseQuestions, favorites,
     * courseEvaluations), so each test checks the server side as well as the screen.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    /**
     * Finds the CourseDetailCommentFragment among the detail's pages through CourseDetailTest.page
     * and returns its question list; the tests call it again after each action instead of keeping
     * the list.
     */
    static AdapterView<?> questions(CourseDetailActivity detail) {
        return page(detail, CourseDetailCommentFragment.class).listView_courseComment;
    }

    /**
     * Flattens a list into one string: each adapter row is inflated anew with getView(i, null,
     * list), its texts are joined by CourseDiscoveryTest.texts, and a '|' ends each row, so two
     * rows give "a|b|". Row order in the string follows adapter position, which is what the
     * indexOf comparisons rely on.
     */
    static String rows(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list))).append('|');
        }
        return sb.toString();
    }

    /**
     * Types the text into the detail's send bar, taps send and runs the looper for a second, so
     * the request and the list refresh finish before the caller asserts.
     */
    static void send(CourseDetailActivity detail, String text) {
        ((EditText) detail.findViewById(R.id.editText_content)).setText(text);
        detail.findViewById(R.id.send).performClick();
        TestSupport.idle(1000);
    }

    @Test
    public void askReplyAndDeleteQuestionsOnACourse() throws Exception {
        CourseDetailActivity detail = open("501");
        // Tab index 3 is the questions page, and selecting it makes the send bar visible.
        detail.tabs.get(3).performClick();
        TestSupport.idle(1000);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_send).getVisibility());
        assertTrue(rows(questions(detail)).contains("字母要背多久?"));
        // Whitespace-only content is refused with a toast and nothing is posted.
        send(detail, "  ");
        assertEquals("内容不能为空~", toast());
        send(detail, "音标怎么学?");
        assertTrue(rows(questions(detail)).contains("音标怎么学?"));
        // a reply to the other student's question (it can only be answered): it shows under it
        AdapterView<?> list = questions(detail);
        list.getAdapter().getView(2, null, list).performClick();
        send(detail, "每天十分钟");
        String shown = rows(questions(detail));
        // The whole row string is the failure message, so a failed order check prints what was
        // shown; the reply must come after the question it answers.
        assertTrue(shown, shown.indexOf("每天十分钟") > shown.indexOf("字母要背多久?"));
        // the page read anew from the server has both
        detail.finish();
        // A second detail opened after a fresh login reads the questions from the server, not from
        // the first activity's list.
        CourseDetailActivity again = CourseDetailTest.open(CourseDiscoveryTest.logIn(), "501");
        again.tabs.get(3).performClick();
        TestSupport.idle(1000);
        shown = rows(questions(again));
        assertTrue(shown, shown.contains("音标怎么学?") && shown.contains("每天十分钟"));
        // delete the own question: reply-or-delete, then confirm
        list = questions(again);
        // Row 1 is the user's own question; tapping it opens a dialog whose delete button is
        // pressed, then CourseDetailTest.confirm accepts the confirmation.
        list.getAdapter().getView(1, null, list).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        CourseDetailTest.confirm();
        TestSupport.idle(1000);
        assertTrue(!rows(questions(again)).contains("音标怎么学?"));
        // Every row left in courseQuestions is checked, so a delete that only removed the row from
        // the screen would fail here.
        for (JsonElement q : backend.store.table("courseQuestions")) {
            assertTrue(!q.getAsJsonObject().get("content").getAsString().equals("音标怎么学?"));
        }
    }

    /**
     * Returns the itemId of each favorites row in table order; the tests compare it with exact
     * lists, so order matters.
     */
    static List<String> favorites(Backend backend) {
        List<String> items = new ArrayList<String>();
        for (JsonElement e : backend.store.table("favorites")) {
            items.add(e.getAsJsonObject().get("itemId").getAsString());
        }
        return items;
    }

    @Test
    public void collectACourseAndManageFavourites() throws Exception {
        CourseDetailActivity detail = open("504");
        // Course 504 starts uncollected, while 503 is already a favourite, as the list after
        // collecting shows.
        assertEquals("收藏", CourseDetailTest.text(detail, R.id.textView_collect));
        detail.findViewById(R.id.layout_collect).performClick();
        TestSupport.idle(1000);
        assertEquals("已收藏", CourseDetailTest.text(detail, R.id.textView_collect));
        assertEquals(Arrays.asList("503", "504"), favorites(backend));
        // the web page's link to the favourites
        WebFragmentUtils.fragmentJump(WebFragmentUtils.HOME, detail, "http://ablejump/?{\"pageIndex\":204}", -1, -1);
        CollectActivity collect = TestSupport.next(CollectActivity.class, 3000).get();
        TestSupport.idle(1000);
        AdapterView<?> list = collect.findViewById(R.id.shoucangjialist);
        String shown = rows(list);
        // The course just collected (504) is listed above the older favourite.
        assertTrue(shown, shown.indexOf("职业规划") < shown.indexOf("日语五十音"));
        // long press the newest one, confirm: it is gone here and on the server
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        CourseDetailTest.confirm();
        TestSupport.idle(1000);
        assertTrue(!rows(list).contains("职业规划"));
        assertEquals(Arrays.asList("503"), favorites(backend));
        // The toolbar's right button clears every favourite after a confirmation, as the empty
        // table then shows.
        collect.findViewById(R.id.drawable_right2).performClick();
        CourseDetailTest.confirm();
        TestSupport.idle(1000);
        assertEquals(0, favorites(backend).size());
        assertTrue(!rows(list).contains("日语五十音"));
    }

    @Test
    public void favouritePaperLiveCourseAndPackageAreListedAsWhatTheyAre() throws Exception {
        // Collects three kinds of item (a paper by exam_paperId 1, course 501 opened with isLive
        // true, and package 601), then checks that each favourites row names its kind and count.
        MainActivity main = CourseDiscoveryTest.logIn();
        Intent paper = new Intent(main, PaperDetailActivity.class).putExtra("exam_paperId", 1);
        PaperDetailActivity paperDetail = Robolectric.buildActivity(PaperDetailActivity.class, paper).setup().get();
        TestSupport.idle(2000);
        paperDetail.findViewById(R.id.layout_collect).performClick();
        TestSupport.idle(1000);
        Intent live = new Intent(main, CourseDetailActivity.class).putExtra("course_id", "501").putExtra("isLive", true);
        CourseDetailActivity liveDetail = Robolectric.buildActivity(CourseDetailActivity.class, live).setup().get();
        TestSupport.idle(1500);
        liveDetail.findViewById(R.id.layout_collect).performClick();
        TestSupport.idle(1000);
        CourseDetailTest.open(main, "601").findViewById(R.id.layout_collect).performClick();
        TestSupport.idle(1000);
        WebFragmentUtils.fragmentJump(WebFragmentUtils.HOME, main, "http://ablejump/?{\"pageIndex\":204}", -1, -1);
        CollectActivity collect = TestSupport.next(CollectActivity.class, 3000).get();
        TestSupport.idle(1000);
        String shown = rows(collect.findViewById(R.id.shoucangjialist));
        assertTrue(shown, shown.contains("经济法基础模拟卷") && shown.contains("直播数学提高班"));
        // the package as a class of two courses, the paper with its three questions
        assertTrue(shown, shown.contains("网络班") && shown.contains("2课程") && shown.contains("3题"));
    }

    /** Starts the evaluation screen as the my-courses list does for a course. */
    static ReleaseEvaluateActivity evaluate(int status) {
        // The extras are fixed to course 502 of org 21788; only evaluationStatus varies, 1 for a
        // first evaluation and 2 for a follow-up, as the test uses them.
        Intent intent = new Intent(TestSupport.app(), ReleaseEvaluateActivity.class);
        intent.putExtra("evaluationStatus", status);
        intent.putExtra("courseTitle", "商务英语");
        intent.putExtra("courseType", "course");
        intent.putExtra("orgId", 21788);
        intent.putExtra("courseId", 502);
        ReleaseEvaluateActivity a = Robolectric.buildActivity(ReleaseEvaluateActivity.class, intent).setup().get();
        TestSupport.idle(1000);
        return a;
    }

    /**
     * Scans every broadcast the application has sent and returns the first with action
     * CourseDemandFragment.updateEvaluateStatus, or null if there is none. The test clears the
     * recorded broadcasts between evaluations, so the first match is the one just sent.
     */
    static Intent broadcast() {
        for (Intent i : Shadows.shadowOf(TestSupport.app()).getBroadcastIntents()) {
            if (CourseDemandFragment.updateEvaluateStatus.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void evaluateACourseThenFollowUp() throws Exception {
        MainActivity main = CourseDiscoveryTest.logIn();
        ReleaseEvaluateActivity first = evaluate(1);
        RecyclerView items = first.findViewById(R.id.recyclerView_grade);
        // Three grade rows are offered for scoring.
        assertEquals(3, items.getAdapter().getItemCount());
        // Submitting with empty content only shows a toast and keeps the screen open.
        first.findViewById(R.id.drawable_right2).performClick();
        assertEquals("评价内容不能为空", toast());
        ((EditText) first.findViewById(R.id.course_idea)).setText("讲得清楚");
        first.findViewById(R.id.drawable_right2).performClick();
        TestSupport.idle(1000);
        // The toast is the failure message, so a server error toast is shown whenever the screen
        // did not finish.
        assertTrue(toast(), first.isFinishing());
        // the my-courses list is told the course is now evaluated (status 2)
        assertEquals(2, broadcast().getIntExtra("evaluationStatus", 0));
        assertEquals(502, broadcast().getIntExtra("courseId", 0));
        // Without clearing, broadcast() would return the status-2 broadcast again after the
        // follow-up.
        Shadows.shadowOf(TestSupport.app()).clearBroadcastIntents();
        ReleaseEvaluateActivity second = evaluate(2);
        ((EditText) second.findViewById(R.id.course_idea)).setText("复习时又看了一遍");
        second.findViewById(R.id.drawable_right2).performClick();
        TestSupport.idle(1000);
        // A follow-up moves the course from status 2 to 3.
        assertEquals(3, broadcast().getIntExtra("evaluationStatus", 0));
        // read back on the course's student-comment tab
        CourseDetailActivity detail = CourseDetailTest.open(main, "502");
        detail.tabs.get(2).performClick();
        TestSupport.idle(1000);
        CourseDetailStudentCommentFragment tab = page(detail, CourseDetailStudentCommentFragment.class);
        // The follow-up does not count as a second evaluation: the tab shows (1) and commentCnt is
        // "1".
        assertEquals("(1)", texts(tab.getView().findViewById(R.id.evaluate_count)));
        assertEquals("1", detail.courseInfo.getCommentCnt());
        // Reads page 0 with size 2 straight through AppContext. The first entry keeps the original
        // text and score 5, while the follow-up text is stored as the second courseEvaluations
        // row.
        CourseEvaluate list = ((AppContext) TestSupport.app()).getCourseEvaluate("502", 0, 2);
        assertEquals("讲得清楚", list.getEvaluateList().get(0).getContent());
        assertEquals("复习时又看了一遍", backend.store.table("courseEvaluations").get(1).getAsJsonObject()
                .get("content").getAsString());
        assertEquals(5, list.getEvaluateList().get(0).getScore());
    }

    @Test
    public void allQuestionsPageFromTheStudentCommentTab() throws Exception {
        CourseDetailActivity detail = open("501");
        detail.tabs.get(2).performClick();
        TestSupport.idle(1000);
        // The all-comments link on the student-comment tab (index 2) opens AllCommentActivity,
        // which has its own send bar; the new question becomes row 1 of courseQuestions, after the
        // existing one.
        page(detail, CourseDetailStudentCommentFragment.class).getView().findViewById(R.id.comment_all_layout).performClick();
        AllCommentActivity all = TestSupport.next(AllCommentActivity.class, 3000).get();
        TestSupport.idle(1000);
        AdapterView<?> list = all.findViewById(R.id.listView_courseComment);
        assertTrue(rows(list).contains("字母要背多久?"));
        ((EditText) all.findViewById(R.id.editText_content)).setText("有配套练习吗?");
        all.findViewById(R.id.send).performClick();
        TestSupport.idle(1000);
        assertTrue(rows(list).contains("有配套练习吗?"));
        assertEquals("有配套练习吗?", backend.store.table("courseQuestions").get(1).getAsJsonObject()
                .get("content").getAsString());
    }
}
