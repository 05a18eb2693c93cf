/*
 * Robolectric tests for the exercise centre and its bank screens. The centre's view pager holds
 * pages 0 to 2 (exercises, exams, banks); each page's list starts with a header row, so the
 * helpers read and tap rows by item index. setUp logs student1 in through the form and waits for
 * MainActivity, so each test runs with a session. The bank tests go centre → BankDetailActivity →
 * AnswerActivity, building each next activity from the intent the previous one recorded as
 * started.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.im.utils.ConstantUtils;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.entity.BankInfoEntity;
import com.veldelin.simpleness.entity.ExercisesName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ExercisesActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.logInFromForm("student1", "secret1");
        TestSupport.next(MainActivity.class, 5000);
    }

    /**
     * Gets the fragment for the given page through the pager's FragmentPagerAdapter.getItem and
     * returns the list from that fragment's view.
     */
    private static ListView list(ExercisesActivity centre, int page) {
        Fragment f = ((android.support.v4.app.FragmentPagerAdapter)
                ((ViewPager) centre.findViewById(R.id.viewpager)).getAdapter()).getItem(page);
        return (ListView) f.getView().findViewById(R.id.custom_course_class_list);
    }

    /** The rows' items; the list's header comes first. */
    private static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<Object>();
        // Starts at 1 to skip the header and stops at once while the page has no adapter yet. Null
        // items are dropped, so the result holds only data items.
        for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null) {
                rows.add(item);
            }
        }
        return rows;
    }

    /** The text of the app's (custom view) toast. */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void tap(ListView list, int row) {
        // Adds 1 so that row 0 means the first item below the header.
        list.performItemClick(null, row + 1, 0);
    }

    @Test
    public void listsExercisesExamsAndBanksAndRefusesClosedBanks() {
        // nothing in the app starts the centre: the host starts it with a plain intent
        ExercisesActivity centre = Robolectric.buildActivity(ExercisesActivity.class,
                new Intent(TestSupport.app(), ExercisesActivity.class)).setup().get();
        TestSupport.idle(1500);
        List<Object> exercises = rows(list(centre, 0));
        assertEquals(1, exercises.size());
        assertEquals("中级会计冲刺卷", ((ExercisesName) exercises.get(0)).examPaperName);
        // the bank page loads only once it is shown
        assertNull(list(centre, 2).getAdapter());

        centre.findViewById(R.id.exercise_rb_exam).performClick();
        TestSupport.idle(1500);
        List<Object> exams = rows(list(centre, 1));
        assertEquals("英语四级词汇练习", ((ExercisesName) exams.get(0)).examPaperName);
        // Tapping the first exam starts ExamDetailsActivity with that item's record id, 702.
        tap(list(centre, 1), 0);
        Intent exam = Shadows.shadowOf(centre).getNextStartedActivity();
        assertEquals(ExamDetailsActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(702, exam.getIntExtra("recordId", 0));

        centre.findViewById(R.id.exercise_rb_bank).performClick();
        TestSupport.idle(1500);
        ListView banks = list(centre, 2);
        // There are four banks: index 0 is open, 1 expired, 2 not started and 3 without questions,
        // as the toasts show. The three refusals start no activity.
        assertEquals(4, rows(banks).size());
        tap(banks, 1);
        assertEquals("该题库已过期", toast());
        tap(banks, 2);
        assertEquals("该题库还未开始", toast());
        tap(banks, 3);
        assertEquals("该题库没有题目", toast());
        assertNull(Shadows.shadowOf(centre).getNextStartedActivity());
        tap(banks, 0);
        Intent bank = Shadows.shadowOf(centre).getNextStartedActivity();
        assertEquals(BankDetailActivity.class.getName(), bank.getComponent().getClassName());
        assertEquals("会计基础题库", ((BankInfoEntity) bank.getParcelableExtra("bankEntity")).getBankName());
        // The bank is passed as a parcelable, together with examPaperType 3.
        assertEquals(3, bank.getIntExtra(ConstantUtils.examPaperType, 0));
    }

    /**
     * Walks to the first bank's detail: builds the centre, selects the bank tab, taps item 0 and
     * builds BankDetailActivity from the intent the centre recorded.
     */
    private static BankDetailActivity openFirstBank() {
        ExercisesActivity centre = Robolectric.buildActivity(ExercisesActivity.class,
                new Intent(TestSupport.app(), ExercisesActivity.class)).setup().get();
        centre.findViewById(R.id.exercise_rb_bank).performClick();
        TestSupport.idle(1500);
        tap(list(centre, 2), 0);
        Intent open = Shadows.shadowOf(centre).getNextStartedActivity();
        BankDetailActivity bank = Robolectric.buildActivity(BankDetailActivity.class, open).setup().get();
        TestSupport.idle(1500);
        return bank;
    }

    @Test
    public void theCountChosenOnABarOutlivesTheListRedrawingItsRow() {
        // Moves the first type's seek bar to 1 and redraws the list. The chosen count must survive
        // the redraw, shown as chosen/total, and the begin button sends one entry per type with
        // its count in topicJson.
        BankDetailActivity bank = openFirstBank();
        ListView types = (ListView) bank.findViewById(R.id.listview);
        ((SeekBar) types.getChildAt(0).findViewById(R.id.bank_seekbar)).setProgress(1);
        ((BaseAdapter) types.getAdapter()).notifyDataSetChanged();
        TestSupport.idle(500);
        assertEquals("1/2道", ((TextView) types.getChildAt(0).findViewById(R.id.bank_limit)).getText().toString());
        bank.findViewById(R.id.bank_begin).performClick();
        assertEquals("[{\"type\":1,\"count\":1},{\"type\":3,\"count\":1}]",
                Shadows.shadowOf(bank).getNextStartedActivity().getStringExtra("topicJson"));
    }

    @Test
    public void practisesABankQuestionAndHandsBackTheNewCounts() {
        BankDetailActivity bank = openFirstBank();
        ListView types = (ListView) bank.findViewById(R.id.listview);
        TextView first = (TextView) types.getChildAt(0).findViewById(R.id.bank_type);
        assertEquals("1.单选题", first.getText().toString());
        bank.findViewById(R.id.bank_begin).performClick();

        Intent practise = Shadows.shadowOf(bank).getNextStartedActivity();
        // Kept as a controller so the answer screen can be paused, stopped and destroyed before
        // its result is delivered to the bank screen.
        ActivityController<AnswerActivity> answering = Robolectric.buildActivity(AnswerActivity.class, practise).setup();
        AnswerActivity answer = answering.get();
        TestSupport.idle(1500);
        assertEquals("1/3", ((TextView) answer.findViewById(R.id.title)).getText().toString());
        Fragment page = null;
        // Picks the answer page whose arguments hold position 0, the first question; if several
        // match, the last one wins.
        for (Fragment f : answer.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("position", -1) == 0) {
                page = f;
            }
        }
        ListView options = (ListView) page.getView().findViewById(R.id.list_option);
        // Option row 1 is a wrong choice; the analysis then shows A as the right answer.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);  // wrong
        answer.findViewById(R.id.txt_show_analysis).performClick();
        TestSupport.idle(1500);
        assertEquals("正确答案：A", ((TextView) page.getView().findViewById(R.id.txt_right_answer)).getText().toString());
        answer.onBackPressed();
        answering.pause().stop().destroy();

        // Handing RESULT_OK to the bank screen makes it reload its counts. Back then finishes with
        // result code 2 and the updated bank: one question finished and one wrong.
        Shadows.shadowOf(bank).receiveResult(practise, Activity.RESULT_OK, null);
        TestSupport.idle(1500);
        bank.onBackPressed();
        assertEquals(2, Shadows.shadowOf(bank).getResultCode());
        Intent back = Shadows.shadowOf(bank).getResultIntent();
        assertEquals(true, back.getBooleanExtra("updateData", false));
        BankInfoEntity counts = back.getParcelableExtra("bankEntity");
        assertEquals(1, counts.getTotalFinishCount());
        assertEquals(1, counts.getTotalErrorCount());
    }
}
