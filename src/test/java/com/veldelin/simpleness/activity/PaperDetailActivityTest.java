/*
 * Exercises the paper detail screen for student1, who is logged in by setUp before each test. Each
 * test opens the detail with an exam_paperId extra through open(), which PayActivityTest also
 * uses. A free paper starts an exam and creates an exam record on the backend, and a paid paper
 * starts PayActivity. A paper with a submitted record shows and opens its result. The question tab
 * sends a question and deletes it again from a freshly opened detail.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.im.utils.ConstantUtils;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.entity.PaperInfo;
import com.veldelin.simpleness.fragment.PaperDetailCommentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaperDetailActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        TestSupport.logInFromForm("student1", "secret1");
        TestSupport.next(MainActivity.class, 5000);
    }

    /** Opens the detail as the paper list does, and waits for it to load. */
    static PaperDetailActivity open(int paperId) {
        Intent intent = new Intent(TestSupport.app(), PaperDetailActivity.class).putExtra("exam_paperId", paperId);
        PaperDetailActivity detail = Robolectric.buildActivity(PaperDetailActivity.class, intent).setup().get();
        // The fixed 2 s of idling lets the detail load before callers read its views; nothing here
        // checks that loading has finished.
        TestSupport.idle(2000);
        return detail;
    }

    private static String text(PaperDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void answersAFreePaper() {
        PaperDetailActivity detail = open(1);
        assertEquals("经济法基础模拟卷", text(detail, R.id.paper_title));
        assertEquals("免费试卷", text(detail, R.id.paper_Price));
        assertEquals("3题", text(detail, R.id.question_number));
        assertEquals("立即答题", text(detail, R.id.textView_buyCourse));

        // On a free paper the buy area starts the exam; the new record's id comes back in the
        // recordId extra. If that extra is missing it reads as 0, the lookup finds nothing and the
        // next assertion throws.
        detail.findViewById(R.id.layout_buyCourse).performClick();
        ExamDetailsActivity exam = TestSupport.next(ExamDetailsActivity.class, 3000).get();
        int recordId = exam.getIntent().getIntExtra("recordId", 0);
        JsonObject record = backend.store.find("examRecords", "id", recordId);
        // 1001 is student1's account id, the same id used for the registerInfos lookup in
        // PerfectInfoActivityTest.
        assertEquals(1001, record.get("accountId").getAsInt());
        assertEquals(1, record.get("paperId").getAsInt());
        assertEquals(2, exam.getIntent().getIntExtra(ConstantUtils.examPaperType, 0));
    }

    @Test
    public void buysAPaidPaperAndSeesTheResultOfASubmittedOne() {
        PaperDetailActivity paid = open(2);
        assertEquals("立即购买", text(paid, R.id.textView_buyCourse));
        paid.findViewById(R.id.layout_buyCourse).performClick();
        // A paid paper goes straight to PayActivity, carrying the paper as a parcelable PaperInfo
        // along with the goods type the test asserts.
        Intent pay = Shadows.shadowOf(paid).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(3, pay.getIntExtra("payGoodsType", 0));
        assertEquals(2, ((PaperInfo) pay.getParcelableExtra("paperInfo")).getPaperId());

        JsonObject submitted = new JsonObject();
        submitted.addProperty("id", 900);
        submitted.addProperty("accountId", 1001);
        submitted.addProperty("paperId", 3);
        submitted.addProperty("type", 2);
        submitted.addProperty("status", "submit");
        // Record 702 is taken out before record 900 is added for paper 3, and the result tap must
        // then carry 900.
        backend.store.table("examRecords").remove(backend.store.find("examRecords", "id", 702));
        backend.store.table("examRecords").add(submitted);
        PaperDetailActivity done = open(3);
        assertEquals("答题结果", text(done, R.id.textView_buyCourse));
        done.findViewById(R.id.layout_buyCourse).performClick();
        Intent result = Shadows.shadowOf(done).getNextStartedActivity();
        assertNotNull(result);
        assertEquals(ExamDetailsActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(900, result.getIntExtra("recordId", 0));
    }

    @Test
    public void asksAndDeletesAQuestionOnAPaper() {
        PaperDetailActivity detail = open(1);
        // Tab 1 is the one that shows the send bar, as the visibility check confirms.
        detail.tabs.get(1).performClick();
        TestSupport.idle(1000);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_send).getVisibility());
        ((EditText) detail.findViewById(R.id.editText_content)).setText("  ");
        detail.findViewById(R.id.send).performClick();
        assertEquals("内容不能为空~", CourseDiscoveryTest.toast());
        ((EditText) detail.findViewById(R.id.editText_content)).setText("第三题怎么算?");
        detail.findViewById(R.id.send).performClick();
        TestSupport.idle(1000);
        // The question is stored with source "exam" and sourceId set to the paper id, 1 here.
        JsonObject asked = backend.store.find("courseQuestions", "content", "第三题怎么算?");
        assertEquals("exam", asked.get("source").getAsString());
        assertEquals(1, asked.get("sourceId").getAsInt());
        // read back from the server on a page opened anew
        detail.finish();
        // Reopening the paper means the list is filled from the backend and not from the text just
        // sent. If no PaperDetailCommentFragment is found, list stays null and the rows call
        // throws.
        PaperDetailActivity again = open(1);
        AdapterView<?> list = null;
        for (Fragment f : again.getSupportFragmentManager().getFragments()) {
            if (f instanceof PaperDetailCommentFragment) {
                list = ((PaperDetailCommentFragment) f).listView_courseComment;
            }
        }
        assertTrue(CourseInteractionTest.rows(list).contains("第三题怎么算?"));
        list.getAdapter().getView(1, null, list).performClick(); // 0 is the inner list's header
        // Tapping the row opens a dialog; its delete button asks for confirmation, which
        // CourseDetailTest.confirm() gives.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        CourseDetailTest.confirm();
        TestSupport.idle(1000);
        assertTrue(!CourseInteractionTest.rows(list).contains("第三题怎么算?"));
        // The row is gone both on screen and from the backend table.
        assertNull(backend.store.find("courseQuestions", "content", "第三题怎么算?"));
    }
}
