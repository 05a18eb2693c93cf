/*
 * Tests how PlayUtils.playVideo decides whether a lesson of a hand-built course plays, and how the
 * player activity then behaves, all against the in-test backend from TestSupport. Each test first
 * logs in through the form and waits for MainActivity, because playVideo is called with that
 * activity. The test then checks the returned VideoResult's status, player way and video data.
 * Where a lesson plays, the test turns that result into a player intent, runs IJKPlayerActivity
 * under Robolectric and checks its visible texts or the rows the backend stored. The static
 * helpers course, logIn and shownText are also used by DownloadServiceTest, so changing their data
 * changes those tests too.
 */
package com.veldelin.simpleness.http;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.im.utils.ConstantUtils;
import com.im.ui.ChatGroupActivityTest;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.activity.IJKPlayerActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.entity.VideoResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.widget.media.IJKPlayerView;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayUtilsTest {

    /**
     * Handle to the in-test server; tests read its store tables to see what the app posted, such
     * as the studyProgress rows.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Taken before anything logs in, so each test works with this handle.
        backend = TestSupport.backend();
        // the phone's storage card
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /** The contents tab's course 901 as the course detail gives it: lessons 9101 video (trial), 9102 audio, 9103 PDF. */
    public static CourseInfo course(String id, boolean canRead, int... lessonIds) {
        CourseInfo course = new CourseInfo();
        course.setId(id);
        // Title, price and saleOnline are the same for every course built here; only the id,
        // canRead and the lessons vary between calls.
        course.setCourseTitle("会计基础");
        course.setPrice(100.0);
        course.setCanRead(canRead);
        course.setSaleOnline(true);
        ArrayList<CourseContent> contents = new ArrayList<CourseContent>();
        for (int lessonId : lessonIds) {
            CourseContent c = new CourseContent();
            c.setId(lessonId);
            c.setContentTitle("课时" + lessonId);
            // Lesson type comes from the id alone: 9103 gives 2, 9102 gives 3, and any other id
            // gives 1, including 9201 of course 902.
            c.setLessonType(lessonId == 9103 ? 2 : lessonId == 9102 ? 3 : 1);
            // Only 9101 gets audition code 1, so asking for a trial of any other lesson, as with
            // 9102 below, returns VIDEO_STATUS_ERROR_OTHER.
            c.setAuditionCode(lessonId == 9101 ? 1 : 0);
            // 9102 gets 1 for its times left and every other lesson gets -1; DownloadServiceTest
            // counts on 9102's single view being used up after one offline play.
            c.setTimesLeft(lessonId == 9102 ? 1 : -1);
            contents.add(c);
        }
        // Lessons keep the order of the varargs, so the index passed to playVideo picks by
        // position: with (9101, 9102), index 1 is lesson 9102.
        course.setCourseContentLists(contents);
        return course;
    }

    public static Activity logIn(String user, String pwd) throws Exception {
        // Fills and submits the login form through TestSupport, then waits, with a limit of 5000,
        // for MainActivity to be the next activity started, and returns it.
        TestSupport.logInFromForm(user, pwd);
        return TestSupport.next(MainActivity.class, 5000).get();
    }

    /** The player as the course detail's gotoIJKPlayer opens it for this result of the lesson. */
    static ActivityController<IJKPlayerActivity> openPlayer(VideoResult r, int lessonId) {
        // setup() runs the activity through create, start and resume, so the player is already in
        // its resumed state when returned.
        return Robolectric.buildActivity(IJKPlayerActivity.class, playerIntent(r, lessonId)).setup();
    }

    static Intent playerIntent(VideoResult r, int lessonId) {
        Intent intent = new Intent(TestSupport.app(), IJKPlayerActivity.class);
        intent.putExtra("playerWay", r.getPlayerWay());
        intent.putExtra("url", r.getVideo().getUri());
        intent.putExtra("video_title", r.getVideo().getVideo_title());
        // A trial result carries none of the marquee, logo or progress extras, only showMarquee
        // false. This is why a trial player shows no account name and has no progress record to
        // post.
        if (!r.isAutidition()) {
            intent.putExtra("marqueeFontSize", r.getVideo().getVideoMarqueeAnalysis().getMarqueeFontSize());
            intent.putExtra("marqueeColor", r.getVideo().getVideoMarqueeAnalysis().getMarqueeColor());
            intent.putExtra("showMarquee", r.getVideo().getVideoMarqueeAnalysis().isShowMarquee());
            intent.putExtra("orgLogoUrl", r.getVideo().getOrgLogoUri());
            intent.putExtra("showOrgLogo", r.getVideo().isShowOrgLogo());
            intent.putExtra("orgLogoLocation", r.getVideo().getOrgLogoLocation());
            // The progress record takes the lesson id and the video's uuid; the bought-video test
            // later finds exactly these two values in the backend's studyProgress row.
            SyncCourceProgress progress = new SyncCourceProgress();
            progress.setId(lessonId);
            progress.setIsPdf("false");
            progress.setType("nc");
            progress.setUuid(r.getVideo().getUuid());
            intent.putExtra("aynccourceprogress", progress);
        } else {
            intent.putExtra("showMarquee", false);
        }
        return intent;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly and which is itself VISIBLE. Only the TextView's own visibility is checked, not its
     * parents'. The method returns null when nothing matches, and the tests use that null to
     * assert a text is absent.
     */
    public static TextView shownText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = shownText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void boughtVideoLessonPlaysWithMarqueeAndPostsStudyProgress() throws Exception {
        Activity main = logIn("student1", "secret1");
        // Index 0 picks lesson 9101 and false asks for a normal rather than a trial play of a
        // course the account can read.
        VideoResult r = PlayUtils.playVideo(main, course("901", true, 9101, 9102), 0, false, null);
        assertEquals(PlayUtils.VIDEO_STATUS_NORMAL, r.getStatus());
        assertEquals(ConstantUtils.PlayerWay.ONLINE_PLAY, r.getPlayerWay());
        assertTrue(r.getVideo().getUri().endsWith("/lessonFile/9101.mp4"));

        ActivityController<IJKPlayerActivity> player = openPlayer(r, 9101);
        // Gives the player time to prepare and run, so that there is study time to post and the
        // marquee is laid out.
        TestSupport.idle(4000);
        View root = player.get().getWindow().getDecorView();
        assertNotNull("marquee with the account", shownText(root, "student1"));
        assertNotNull(shownText(root, "课时9101"));
        // An online play has no 1.0X speed text; DownloadServiceTest finds it in a local play.
        assertEquals("speed choices are for local play only", null, shownText(root, "1.0X"));
        // The study record is looked for only after the player is paused and stopped, with a
        // further idle for the post to reach the backend.
        player.pause().stop();
        TestSupport.idle(1000);
        JsonObject sent = null;
        // The loop keeps the last row, so sent is the most recent post in the table, or null if
        // nothing was posted.
        for (JsonElement e : backend.store.table("studyProgress")) {
            sent = e.getAsJsonObject();
        }
        assertNotNull(sent);
        assertEquals(9101, sent.get("id").getAsInt());
        assertEquals(r.getVideo().getUuid(), sent.get("uuid").getAsString());
        // studyTime comes as a string and is parsed as a float; after four seconds of idling, at
        // least 2 must have been counted.
        assertTrue(Float.parseFloat(sent.get("studyTime").getAsString()) >= 2);
    }

    @Test
    public void aVideoLeftWhilePreparingStartsOnlyWhenThePageComesBack() throws Exception {
        Activity main = logIn("student1", "secret1");
        VideoResult r = PlayUtils.playVideo(main, course("901", true, 9101, 9102), 0, false, null);
        ActivityController<IJKPlayerActivity> player = Robolectric.buildActivity(IJKPlayerActivity.class,
                playerIntent(r, 9101));
        // the user leaves before the video is ready
        player.create().start().resume().pause();
        // The player stays paused through this idle, so a video that finishes preparing in that
        // time must not start.
        TestSupport.idle(3000);
        IJKPlayerView video = (IJKPlayerView) ChatGroupActivityTest.first(player.get().getWindow().getDecorView(),
                IJKPlayerView.class);
        // A position of 0 shows the video did not start while paused; after resume and another
        // idle, the position has moved past 0.
        assertEquals(0, video.getCurpos());
        player.resume();
        TestSupport.idle(3000);
        assertTrue(video.getCurpos() > 0);
    }

    @Test
    public void unboughtLessonAsksToBuyTrialPlaysAsTrialExpiredAsksToBuyAgain() throws Exception {
        Activity main = logIn("student2", "secret2");
        // Index 1 is lesson 9102, which has no trial code, and the course is not readable, so the
        // result is NEEDBUY.
        VideoResult r = PlayUtils.playVideo(main, course("901", false, 9101, 9102), 1, false, null);
        assertEquals(PlayUtils.VIDEO_STATUS_NEEDBUY, r.getStatus());
        // the server holds the purchase too: a course the detail wrongly shows as readable still needs buying
        r = PlayUtils.playVideo(main, course("901", true, 9101, 9102), 1, false, null);
        assertEquals(PlayUtils.VIDEO_STATUS_NEEDBUY, r.getStatus());

        // True asks for a trial of lesson 9101, the only lesson with audition code 1, so it plays
        // even though the course is not readable.
        r = PlayUtils.playVideo(main, course("901", false, 9101, 9102), 0, true, null);
        assertEquals(PlayUtils.VIDEO_STATUS_NORMAL, r.getStatus());
        assertTrue(r.isAutidition());
        ActivityController<IJKPlayerActivity> player = openPlayer(r, 9101);
        TestSupport.idle(2000);
        assertNotNull(shownText(player.get().getWindow().getDecorView(), "课时9101"));
        // The account name is absent because playerIntent sets showMarquee to false for trial
        // results.
        assertEquals(null, shownText(player.get().getWindow().getDecorView(), "student2"));
        player.pause().stop().destroy();
        // a lesson without trial does not play as one
        r = PlayUtils.playVideo(main, course("901", false, 9101, 9102), 1, true, null);
        assertEquals(PlayUtils.VIDEO_STATUS_ERROR_OTHER, r.getStatus());
        // a bought course past its end date
        r = PlayUtils.playVideo(main, course("902", true, 9201), 0, false, null);
        assertEquals(PlayUtils.VIDEO_STATUS_NEEDBUY, r.getStatus());
        // For the expired course, the status alone does not tell the cause; the video's message
        // carries it.
        assertEquals("课程已过期,请重新购买", r.getVideo().getMessage());
    }

    @Test
    public void pdfLessonIsFetchedAndHandedToAPdfViewer() throws Exception {
        final Activity main = logIn("student1", "secret1");
        // Index 1 of (9101, 9103) is lesson 9103, the one built with lesson type 2, and the result
        // reports it as a PDF.
        final VideoResult r = PlayUtils.playVideo(main, course("901", true, 9101, 9103), 1, false, null);
        assertEquals(PlayUtils.VIDEO_STATUS_NORMAL, r.getStatus());
        assertTrue(r.getVideo().isPdf());
        // as the course detail's handler: 1005 opens the fetched file
        PlayUtils.openPDF(r.getVideo().getUri(), new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Only the success message starts the decode; any other message leaves no activity
                // started, and the chooser lookup below then finds none.
                if (msg.what == PlayUtils.LOAD_PDF_SUCCESS) {
                    com.veldelin.simpleness.utils.PdfUtils.pdfDecode(main, com.veldelin.simpleness.utils.DownFile.CreateSdCardPath(),
                            r.getVideo().getCoursewareId(), (com.veldelin.simpleness.app.AppContext) main.getApplication(),
                            r.getVideo().getVideo_title());
                }
            }
        });
        TestSupport.idle(2000);
        // The started activity is a chooser, so the viewer intent itself is read from its
        // EXTRA_INTENT.
        Intent chooser = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.veldelin.cus.zcjy01.fileprovider", view.getData().getAuthority());
        // The same CreateSdCardPath value given to pdfDecode is read back here, so the check is on
        // the file the decode left at that path.
        byte[] file = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(com.veldelin.simpleness.utils.DownFile.CreateSdCardPath()));
        // The first bytes must read as a PDF header, so the file at that path holds a decoded PDF
        // and not the fetched form.
        assertTrue(new String(file, "US-ASCII").startsWith("%PDF-1.4"));
    }
}
