/*
 * Covers finding courses from the home screen: keyword search with hot words and history, browsing
 * the category tree, the hot-course page link and the class tab. Each test logs in as student1 and
 * moves from screen to screen by picking up the activity each click starts. List contents are
 * asserted by flattening row views to their text. logIn, toast, texts and row are static so the
 * course detail tests can reuse them.
 */
package com.veldelin.simpleness.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.utils.SearchHistoryUtils;
import com.veldelin.simpleness.utils.WebFragmentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CourseDiscoveryTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    /**
     * Performs a form login and returns the home screen that every flow here starts from.
     */
    static MainActivity logIn() throws Exception {
        TestSupport.logInFromForm("student1", "secret1");
        return TestSupport.next(MainActivity.class, 5000).get();
    }

    /** The text of the last toast the app showed (its own toast layouts). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Gives null when no toast has been shown; otherwise the joined text of the toast's own
        // layout.
        return t == null ? null : texts(t.getView());
    }

    /**
     * Walks the view tree depth first and joins each TextView's text in child order with no
     * separator, so a layout holding "A" and a nested group with "B" and "C" gives "ABC". A view
     * that is neither a TextView nor a group gives an empty string.
     */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static String row(AdapterView<?> list, int position) {
        // Builds a fresh row view from the adapter, with no recycled view, so its text can be read
        // without the list laying itself out.
        return texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void searchFromHomeWithHotWordsAndHistory() throws Exception {
        MainActivity main = logIn();
        main.findViewById(R.id.web_search).performClick();
        SearchActivity search = TestSupport.next(SearchActivity.class, 3000).get();
        TestSupport.idle(1000);
        search.findViewById(R.id.search_layout).performClick();
        SearchHistoryActivity history = TestSupport.next(SearchHistoryActivity.class, 3000).get();
        TestSupport.idle(1000);
        AdapterView<?> hot = history.findViewById(R.id.gridView_hot);
        // The backend supplies two hot words, and the first one contains the search keyword used
        // below.
        assertEquals(2, hot.getAdapter().getCount());
        assertTrue(row(hot, 0).contains("英语"));
        // Searching with an empty box only shows a toast, so the history screen stays the current
        // one for the next attempt.
        history.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入搜索内容", toast());
        ((EditText) history.findViewById(R.id.search_edit)).setText("英语");
        history.findViewById(R.id.search_btn).performClick();
        SearchResultActivity result = TestSupport.next(SearchResultActivity.class, 3000).get();
        TestSupport.idle(1000);
        AdapterView<?> list = result.findViewById(R.id.search_result_list);
        // the header row of the pull-to-refresh list, then the two courses with 英语 in their title
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(row(list, 1).contains("英语入门"));
        assertTrue(row(list, 2).contains("商务英语"));
        // The submitted keyword must be stored as this user's search history in shared
        // preferences, as the only entry.
        assertEquals(Arrays.asList("英语"),
                Arrays.asList(SearchHistoryUtils.getSearchHistoryFromSP(TestSupport.app(), "student1")));
    }

    @Test
    public void browseCategoryTreeToResults() throws Exception {
        MainActivity main = logIn();
        main.findViewById(R.id.web_search).performClick();
        SearchActivity search = TestSupport.next(SearchActivity.class, 3000).get();
        TestSupport.idle(1000);
        AdapterView<?> grid = search.findViewById(R.id.gridView_course_category);
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(row(grid, 0).contains("语言"));
        // Tapping the first category opens its subcategory list.
        grid.performItemClick(null, 0, 0);
        CourseCategoryListActivity categories = TestSupport.next(CourseCategoryListActivity.class, 3000).get();
        TestSupport.idle(1000);
        AdapterView<?> list = categories.findViewById(R.id.list);
        // 全部, 英语, 日语
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(row(list, 1).contains("英语"));
        // Row 1 is the first real subcategory after the "全部" row, and its id must reach the
        // results screen as categoryId.
        list.performItemClick(null, 1, 1);
        SearchResultActivity result = TestSupport.next(SearchResultActivity.class, 3000).get();
        TestSupport.idle(1000);
        assertEquals("11", result.getIntent().getStringExtra("categoryId"));
        AdapterView<?> courses = result.findViewById(R.id.search_result_list);
        // The header row plus two matching courses, with the one checked below in the last row.
        assertEquals(3, courses.getAdapter().getCount());
        assertTrue(row(courses, 2).contains("商务英语"));
    }

    @Test
    public void hotCoursesFromTheHomePageLink() throws Exception {
        MainActivity main = logIn();
        // the home page's link to the hot course list
        WebFragmentUtils.fragmentJump(WebFragmentUtils.HOME, main, "http://ablejump/?{\"pageIndex\":116}", -1, -1);
        // The jump URL with pageIndex 116 must open the recommended-course screen.
        RecommendCourseActivity hot = TestSupport.next(RecommendCourseActivity.class, 3000).get();
        TestSupport.idle(1000);
        AdapterView<?> list = hot.findViewById(R.id.search_result_list);
        // most studied first
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(row(list, 1).contains("商务英语"));
        // With five rows, row 4 is the last course, so these two checks pin both ends of the
        // ordering.
        assertTrue(row(list, 4).contains("职业规划"));
    }

    @Test
    public void classTabListsTheClassesOfACategory() throws Exception {
        MainActivity main = logIn();
        main.findViewById(R.id.web_search).performClick();
        SearchActivity search = TestSupport.next(SearchActivity.class, 3000).get();
        // The class tab shows a fragment tagged searchClass, and the grid is looked up inside that
        // fragment's view.
        search.findViewById(R.id.tab_class).performClick();
        TestSupport.idle(1000);
        View classes = search.getSupportFragmentManager().findFragmentByTag("searchClass").getView();
        AdapterView<?> grid = classes.findViewById(R.id.gridView_course_category);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        SearchResultActivity result = TestSupport.next(SearchResultActivity.class, 3000).get();
        TestSupport.idle(1000);
        // Opening a class category searches with courseType allpackage.
        assertEquals("allpackage", result.getIntent().getStringExtra("courseType"));
        AdapterView<?> list = result.findViewById(R.id.search_result_list);
        // the package and the two face-to-face classes of 考研
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(row(list, 1).contains("考研英语全程班"));
        assertTrue(row(list, 2).contains("考研周末面授班"));
    }
}
