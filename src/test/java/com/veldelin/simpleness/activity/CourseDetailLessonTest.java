/*
 * Checks what tapping a lesson in a bought course's contents list does, reusing CourseDetailTest
 * to open course 502 and to find the contents fragment. A video lesson first raises a
 * mobile-network confirmation, then starts the player for a result with a progress record whose
 * uuid the backend must already know. A link lesson starts a web page, and the backend's
 * study-progress table is read to see that the lesson counted as studied.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.widget.AdapterView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.fragment.CourseDetailCourseContentListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Lessons opened from the contents tab of a bought course (502, student1). */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailLessonTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    static AdapterView<?> contents(CourseDetailActivity detail) {
        // The contents fragment's root view is itself the list, hence the cast.
        return (AdapterView<?>) CourseDetailTest.page(detail, CourseDetailCourseContentListFragment.class).getView();
    }

    @Test
    public void videoLessonOpensThePlayer() throws Exception {
        CourseDetailActivity detail = CourseDetailTest.open("502");
        // Position 2 is the first lesson row, after the header placeholder and the chapter row
        // that CourseDetailTest counts.
        contents(detail).performItemClick(null, 2, 2);
        TestSupport.idle(1500);
        // on a mobile network the app asks first
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        CourseDetailTest.confirm();
        // The player is started for a result, so it is read from the for-result queue and not from
        // getNextStartedActivity.
        Intent play = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(IJKPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1.1 邮件格式", play.getStringExtra("video_title"));
        assertEquals(ConstantUtils.PlayerWay.ONLINE_PLAY, play.getIntExtra("playerWay", -1));
        assertTrue(play.getStringExtra("url").endsWith("/lessonFile/5022.mp4"));
        SyncCourceProgress progress = (SyncCourceProgress) play.getSerializableExtra("aynccourceprogress");
        assertEquals(5022, progress.getId());
        // The uuid in the progress extra must match a lessonPlays row, so the play was registered
        // on the backend before the player opened.
        assertNotNull(backend.store.find("lessonPlays", "uuid", progress.getUuid()));
    }

    @Test
    public void linkLessonOpensItsPageAndCountsAsStudied() throws Exception {
        CourseDetailActivity detail = CourseDetailTest.open("502");
        // Position 3 is the lesson row after the video lesson.
        contents(detail).performItemClick(null, 3, 3);
        TestSupport.idle(1500);
        Intent web = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.coursehub.example/wap/reading/5023", web.getStringExtra("webUrl"));
        JsonObject studied = null;
        // Keeps only the last row of the table, so the checks apply to the most recent study
        // record.
        for (JsonElement e : backend.store.table("studyProgress")) {
            studied = e.getAsJsonObject();
        }
        assertNotNull(studied);
        assertEquals(5023, studied.get("id").getAsInt());
        assertEquals(1001, studied.get("userId").getAsInt());
    }
}
