package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.im.utils.ConstantUtils;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        TestSupport.logInFromForm("student1", "secret1");
        TestSupport.next(MainActivity.class, 5000);
    }

    /** Taps the option at index on the question page at position. */
    private static void choose(AnswerActivity answer, int position, int index) {
        for (Fragment f : answer.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("position", -1) == position && f.getView() != null) {
                ListView options = (ListView) f.getView().findViewById(R.id.list_option);
                options.performItemClick(options.getAdapter().getView(index, null, options), index, index);
                return;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static void confirm() {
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
        confirm();

        AnswerActivity answer = TestSupport.next(AnswerActivity.class, 1000).get();
        TestSupport.idle(1500);
        assertEquals("1/3", ((TextView) answer.findViewById(R.id.title)).getText().toString());
        choose(answer, 0, 3);      // right (40)
        choose(answer, 1, 0);      // only one of the two right options (0 of 40)
        answer.findViewById(R.id.txt_next).performClick();
        answer.findViewById(R.id.txt_next).performClick();
        TestSupport.idle(500);
        choose(answer, 2, 0);      // right (20)
        answer.findViewById(R.id.txt_submit).performClick();
        confirm();

        AnswerResultActivity result = TestSupport.next(AnswerResultActivity.class, 3000).get();
        TestSupport.idle(1500);
        assertEquals("60分", ((TextView) result.findViewById(R.id.txt_score)).getText().toString());
        assertEquals("总分：100分", ((TextView) result.findViewById(R.id.txt_total_score)).getText().toString());
        ListView types = (ListView) result.findViewById(R.id.listview);
        TextView multiple = (TextView) types.getAdapter().getView(1, null, types).findViewById(R.id.item_type_score);
        assertEquals("0/40", multiple.getText().toString());
        assertEquals("submit", record.get("status").getAsString());
        assertEquals("4", record.getAsJsonObject("answers").get("1011").getAsString());
    }
}
