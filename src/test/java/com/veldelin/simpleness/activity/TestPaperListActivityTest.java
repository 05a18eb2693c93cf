/*
 * Browses the paper list after logging in as student1. titles() and clickRow() force a layout on a
 * RecyclerView and read or tap rows by the text of a given view. The first test filters by a
 * two-level category in a popup and then searches. The search opens a second list in search mode,
 * and tapping the result starts PaperDetailActivity with the paper id. The second test opens a
 * search with no matches and checks that the empty view replaces the list.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TestPaperListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.logInFromForm("student1", "secret1");
        TestSupport.next(MainActivity.class, 5000);
    }

    /** The rows' titles, after laying the list out. */
    static List<String> titles(RecyclerView list, int id) {
        // A RecyclerView binds rows only after measure and layout, so the list is forced to 1080
        // by 1920 pixels. Rows that do not fit are not bound and are missing from the result, and
        // rows without the given view are skipped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(id);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    static void clickRow(RecyclerView list, int id, String text) {
        // Lays the list out first; clicks the first row whose text matches exactly and fails with
        // an AssertionError when none does.
        titles(list, id);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(id);
            if (title != null && title.getText().toString().equals(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void browsesPapersByCategoryAndSearchAndOpensOne() {
        // web pageIndex 108 starts the list with a plain intent
        TestPaperListActivity screen = Robolectric.buildActivity(TestPaperListActivity.class,
                new Intent(TestSupport.app(), TestPaperListActivity.class)).setup().get();
        TestSupport.idle(1500);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.test_list);
        // "T " is the tag image span before each name
        assertEquals("[T 经济法基础模拟卷, T 中级会计冲刺卷, T 英语四级词汇练习, T Java 期中考试]", titles(list, R.id.title).toString());

        // category 会计 → 中级会计
        screen.findViewById(R.id.test_category).performClick();
        // The category button opens a PopupWindow, taken here as the app's latest popup.
        PopupWindow popup = Shadows.shadowOf(TestSupport.app()).getLatestPopupWindow();
        RecyclerView categories = (RecyclerView) popup.getContentView().findViewById(R.id.paper_category_list);
        assertEquals("[全部, 会计, 英语]", titles(categories, R.id.txt_name).toString());
        // Tapping 会计 puts its subcategory 中级会计 into the same list, which the next tap then finds;
        // the choice filters the list to one paper.
        clickRow(categories, R.id.txt_name, "会计");
        clickRow(categories, R.id.txt_name, "中级会计");
        TestSupport.idle(1500);
        assertEquals("中级会计", ((TextView) screen.findViewById(R.id.txt_category)).getText().toString());
        assertEquals("[T 中级会计冲刺卷]", titles(list, R.id.title).toString());

        // a search opens the list again in search mode, with the key and the category as filters
        ((EditText) screen.findViewById(R.id.search_edit)).setText("冲刺");
        // The search starts a new TestPaperListActivity, whose title shows the key and whose list
        // holds only the matches.
        screen.findViewById(R.id.search_btn).performClick();
        TestPaperListActivity search = TestSupport.next(TestPaperListActivity.class, 1000).get();
        TestSupport.idle(1500);
        assertEquals("冲刺", ((TextView) search.findViewById(R.id.title)).getText().toString());
        RecyclerView found = (RecyclerView) search.findViewById(R.id.test_list);
        assertEquals("[T 中级会计冲刺卷]", titles(found, R.id.title).toString());

        clickRow(found, R.id.title, "T 中级会计冲刺卷");
        Intent detail = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(PaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 中级会计冲刺卷 has paper id 2, the same paid paper used in PaperDetailActivityTest.
        assertEquals(2, detail.getIntExtra("exam_paperId", 0));
    }

    @Test
    public void aSearchWithoutMatchesShowsTheEmptyView() {
        // Builds the search-mode intent directly with the isSearch and search_key extras.
        Intent intent = new Intent(TestSupport.app(), TestPaperListActivity.class).putExtra("isSearch", true)
                .putExtra("search_key", "物理");
        TestPaperListActivity screen = Robolectric.buildActivity(TestPaperListActivity.class, intent).setup().get();
        TestSupport.idle(1500);
        // With no matches the no-data view shows and the refreshable list is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_no_data).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.refresh_test).getVisibility());
        assertEquals("这里什么都没有", ((TextView) screen.findViewById(R.id.txt_no_data)).getText().toString());
    }
}
