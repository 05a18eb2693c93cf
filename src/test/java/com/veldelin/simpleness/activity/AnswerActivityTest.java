/*
 * Tests taking an exam paper from its details screen through to the score. The first test seeds
 * unsubmitted record 800 for paper 1, then starts it and answers three question pages. It submits
 * and checks the score, the per-type row and the answers written into the record, then reopens one
 * question in analysis through the answer card. The second test asks the backend which exam a
 * course-test lesson opens and starts it from the details screen. The choose and page helpers find
 * a page through its fragment's position argument and need that fragment to have a view.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.im.utils.ConstantUtils;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Each test logs in as student1 and waits for the main screen before opening any exam
        // screen.
        backend = TestSupport.backend();
        TestSupport.logInFromForm("student1", "secret1");
        TestSupport.next(MainActivity.class, 5000);
    }

    /** Taps the option at index on the question page at position. */
    private static void choose(AnswerActivity answer, int position, int index) {
        // Searches the attached fragments for the one with a matching position and a view. The
        // pager keeps only some pages attached, so a page without a view fails with its position.
        for (Fragment f : answer.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("position", -1) == position && f.getView() != null) {
                ListView options = (ListView) f.getView().findViewById(R.id.list_option);
                // Passing an adapter-built view to performItemClick reaches the list's click
                // listener without a layout pass.
                options.performItemClick(options.getAdapter().getView(index, null, options), index, index);
                return;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static View page(AnswerActivity answer, int position) {
        for (Fragment f : answer.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("position", -1) == position && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static void confirm() {
        // The confirm dialog is the latest one shown. After its ok button is clicked, the
        // follow-up requests get 1.5 s to complete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        TestSupport.idle(1500);
    }

    @Test
    public void answersAPaperAndSeesTheScoreFromTheKey() {
        JsonObject record = new JsonObject();
        record.addProperty("id", 800);
        record.addProperty("accountId", 1001);
        record.addProperty("paperId", 1);
        record.addProperty("type", 2);
        // The record starts as "unsubmit"; after the submit it must read "submit".
        record.addProperty("status", "unsubmit");
        backend.store.table("examRecords").add(record);
        // as the paper detail opens a record
        Intent intent = new Intent(TestSupport.app(), ExamDetailsActivity.class).putExtra("recordId", 800)
                .putExtra(ConstantUtils.examPaperType, 2);
        ExamDetailsActivity details = Robolectric.buildActivity(ExamDetailsActivity.class, intent).setup().get();
        TestSupport.idle(1500);
        assertEquals("开始答题", ((TextView) details.findViewById(R.id.start)).getText().toString());
        // single, multiple and true/false choice
        assertEquals(3, ((ListView) details.findViewById(R.id.listView)).getAdapter().getCount() - 1);
        details.findViewById(R.id.start).performClick();
        // Starting a paper needs a confirm before AnswerActivity opens.
        confirm();

        ActivityController<AnswerActivity> answering = TestSupport.next(AnswerActivity.class, 1000);
        AnswerActivity answer = answering.get();
        TestSupport.idle(1500);
        assertEquals("1/3", ((TextView) answer.findViewById(R.id.title)).getText().toString());
        choose(answer, 0, 3);      // right (40)
        choose(answer, 1, 0);      // only one of the two right options (0 of 40)
        // Pages 0 and 1 are answered while still attached; two taps on next move to page 2 so its
        // fragment has a view.
        answer.findViewById(R.id.txt_next).performClick();
        answer.findViewById(R.id.txt_next).performClick();
        TestSupport.idle(500);
        choose(answer, 2, 0);      // right (20)
        answer.findViewById(R.id.txt_submit).performClick();
        confirm();

        AnswerResultActivity result = TestSupport.next(AnswerResultActivity.class, 3000).get();
        assertTrue(answer.isFinishing());
        // The answering activity finished itself. Its controller is driven through pause, stop and
        // destroy so its lifecycle ends as the system would end it.
        answering.pause().stop().destroy();
        TestSupport.idle(1500);
        // 40 for page 0, plus 0 for page 1, plus 20 for page 2, gives 60 of 100.
        assertEquals("60分", ((TextView) result.findViewById(R.id.txt_score)).getText().toString());
        assertEquals("总分：100分", ((TextView) result.findViewById(R.id.txt_total_score)).getText().toString());
        ListView types = (ListView) result.findViewById(R.id.listview);
        // Row 1 of the per-type list is the multiple-choice type: 0 out of 40.
        TextView multiple = (TextView) types.getAdapter().getView(1, null, types).findViewById(R.id.item_type_score);
        assertEquals("0/40", multiple.getText().toString());
        assertEquals("submit", record.get("status").getAsString());
        // The submit writes an answers object keyed by question id into the seeded record; the
        // entry for 1011 must read "4".
        assertEquals("4", record.getAsJsonObject("answers").get("1011").getAsString());

        // the analysis: answer card → a question, with the key now shown
        result.findViewById(R.id.txt_see_analysis).performClick();
        TestSupport.idle(1500);
        AnswerCardActivity card = TestSupport.next(AnswerCardActivity.class, 1000).get();
        ListView groups = (ListView) card.findViewById(R.id.listview_answer_card);
        // The first number button in card group 1 opens the second of the three questions, now
        // with the key shown.
        GridView numbers = (GridView) groups.getAdapter().getView(1, null, groups).findViewById(R.id.listview_item_gridview);
        numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.gridview_item_button).performClick();
        ActivityController<AnswerActivity> analysing = TestSupport.next(AnswerActivity.class, 1000);
        AnswerActivity analysis = analysing.get();
        TestSupport.idle(1000);
        assertEquals("2/3", ((TextView) analysis.findViewById(R.id.title)).getText().toString());
        // Page 1, the multiple-choice question, now shows its correct answer.
        assertEquals("正确答案：AB", ((TextView) page(analysis, 1).findViewById(R.id.txt_right_answer)).getText().toString());
        analysing.pause().stop().destroy();
    }

    @Test
    public void anInCourseTestOpensItsRecordAndStartsAtOnce() throws Exception {
        // what the lesson list asks for a test lesson, and the intent it then sends (its case 111)
        JSONObject test = new JSONObject(HttpHelper.doCookieGet(TestSupport.app(), UrlHelper.getBeginTestUrl(5001, "7")));
        // examId becomes recordId; isExercise selects paper type 1, otherwise 2.
        Intent intent = new Intent(TestSupport.app(), ExamDetailsActivity.class)
                .putExtra("recordId", test.optInt("examId"))
                .putExtra("courseTestRecordId", test.optInt("courseTestRecordId"))
                .putExtra(ConstantUtils.examPaperType, test.optBoolean("isExercise") ? 1 : 2);
        ExamDetailsActivity details = Robolectric.buildActivity(ExamDetailsActivity.class, intent).setup().get();
        TestSupport.idle(1500);
        // Unlike a paper, the course test starts on a single tap, with no confirm dialog.
        details.findViewById(R.id.start).performClick();
        ActivityController<AnswerActivity> answering = TestSupport.next(AnswerActivity.class, 1000);
        AnswerActivity answer = answering.get();
        // The course test record id, 41 here, must be passed on to AnswerActivity.
        assertEquals(41, answer.getIntent().getIntExtra("courseTestRecordId", 0));
        TestSupport.idle(1500);
        assertEquals("1/1", ((TextView) answer.findViewById(R.id.title)).getText().toString());
        // Starting the test must write a startTime into exam record 702.
        assertTrue(backend.store.find("examRecords", "id", 702).has("startTime"));
        answering.pause().stop().destroy();
    }
}
