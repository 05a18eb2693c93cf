/*
 * Robolectric test of the live-course screen, whose three pager pages list all, living and over
 * courses. titles() joins the titles of the LiveCourse items in a list, each followed by a comma,
 * and skips any other items.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.widget.ListView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.entity.LiveCourse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveCoursesActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
    }

    private static String titles(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof LiveCourse) {
                b.append(((LiveCourse) o).getTitle()).append(',');
            }
        }
        return b.toString();
    }

    /** The intent of the web page's pageIndex 119. */
    @Test
    public void tabsListAllLivingAndOverCoursesAndOpenOne() throws Exception {
        Intent intent = new Intent(TestSupport.app(), LiveCoursesActivity.class);
        intent.putExtra("liveTag", 1);
        LiveCoursesActivity a = Robolectric.buildActivity(LiveCoursesActivity.class, intent).setup().get();
        TestSupport.idle(1500);
        // Pages are reached by the pager's child index, and the living and over lists are read
        // only after their tabs are clicked.
        ListView all = (ListView) a.viewpager.getChildAt(0).findViewById(R.id.custom_course_class_list);
        assertEquals("直播数学提高班,直播英语口语,直播语文回顾,直播会计实务,", titles(all));
        a.findViewById(R.id.txt_living).performClick();
        TestSupport.idle(1500);
        ListView living = (ListView) a.viewpager.getChildAt(1).findViewById(R.id.custom_course_class_list);
        assertEquals("直播数学提高班,直播英语口语,直播会计实务,", titles(living));
        a.findViewById(R.id.txt_over).performClick();
        TestSupport.idle(1500);
        ListView over = (ListView) a.viewpager.getChildAt(2).findViewById(R.id.custom_course_class_list);
        // 直播语文回顾 is the only course that is over, so the living and over lists together give all
        // four courses.
        assertEquals("直播语文回顾,", titles(over));
        // Position 1 opens the first course, 501, marked as a live course.
        all.performItemClick(null, 1, 0);
        Intent detail = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("501", detail.getStringExtra("course_id"));
        assertTrue(detail.getBooleanExtra("isLive", false));
    }
}
