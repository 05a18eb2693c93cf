/*
 * Tests offline downloads from the course picker through DownloadService, the DownloadDao records,
 * the DownloadActivity list and local playing with limited views. Robolectric only queues service
 * starts, so runDownloads replays each queued DownloadService start on one controller and idles
 * between rounds. The network helpers set the active network before the steps that depend on it.
 * Each test relies on the order in which the network is switched, the services are run and the
 * screen is resumed.
 */
package com.veldelin.simpleness.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.im.utils.ConstantUtils;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.activity.DownloadActivity;
import com.veldelin.simpleness.activity.IJKPlayerActivity;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.http.PlayUtilsTest;
import com.veldelin.simpleness.utils.CourseUtils;
import com.veldelin.simpleness.utils.DownloadConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private Backend backend;
    /**
     * Built at the first DownloadService start a test sees and reused for later ones, so the
     * service keeps its state across those starts.
     */
    private ServiceController<DownloadService> downloads;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        // Each test starts with storage mounted and wifi on; tests switch the network later as
        // their steps need.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        network(true);
    }

    static void network(boolean wifi) {
        // True maps to TYPE_WIFI; false maps to -1, which the int overload turns into no active
        // network.
        network(wifi ? ConnectivityManager.TYPE_WIFI : -1);
    }

    /** The phone's network: a ConnectivityManager type, or -1 for none. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network; any other type gives a connected network of
        // that type.
        Shadows.shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the download service for every start the app asks for, until the time is up. */
    private void runDownloads(long millis) {
        // Runs in rounds of 200: 3000 gives 15 rounds, each draining the queued starts and then
        // idling.
        for (long t = 0; t < millis; t += 200) {
            Intent next;
            while ((next = Shadows.shadowOf(TestSupport.app()).getNextStartedService()) != null) {
                // Starts for other services are drained from the queue but not run.
                if (!DownloadService.class.getName().equals(next.getComponent().getClassName())) {
                    continue;
                }
                if (downloads == null) {
                    downloads = Robolectric.buildService(DownloadService.class, next).create();
                }
                // Each start is delivered with flags 0 and start id 1.
                downloads.withIntent(next).startCommand(0, 1);
            }
            TestSupport.idle(200);
        }
    }

    /** From the course detail's download button: picks all the lessons in the picker and downloads them. */
    private Activity downloadCourse(int... lessonIds) throws Exception {
        Activity main = PlayUtilsTest.logIn("student1", "secret1");
        CourseInfo course = PlayUtilsTest.course("901", true, lessonIds);
        // Course 901 is built as readable, and 1001 is the logged-in account's id.
        CourseUtils.downlaodCourse(main, main.getWindow().getDecorView(), course, course.getCourseContentLists(), 1001);
        PopupWindow picker = Shadows.shadowOf(TestSupport.app()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.checkbox_allChoose).performClick();
        picker.getContentView().findViewById(R.id.button_download).performClick();
        // The rounds of 3000 are expected to be enough for all chosen lessons to finish
        // downloading.
        runDownloads(3000);
        return main;
    }

    private static int status(DownloadDao dao) {
        // The school id falls back to -1 when none is saved; the status is read from the first
        // courseware of the first course listed for account 1001.
        String school = com.im.utils.SpUtils.getInstance(TestSupport.app()).get("netschoolId", "-1");
        return dao.getCoursewareInfos("1001", dao.getCourseInfos("1001", school)).get(0).get(0).getDownloadStatu();
    }

    /**
     * Returns the first ListView found depth-first. An ExpandableListView is a ListView too, so
     * the first list in tree order is returned, whichever kind it is.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    private static View child(ExpandableListView list, int group, int child) {
        // Builds a new child view from the adapter with no view to reuse, so clicks go to the
        // listeners the adapter attaches to it, not to a row on screen.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    @Test
    public void downloadedLessonsAreListedAndPlayOfflineWithinTheirViewCount() throws Exception {
        Activity main = downloadCourse(9101, 9102, 9103);
        DownloadDao dao = new DownloadDao(main);
        for (int id : new int[]{9101, 9102, 9103}) {
            DownloadItem item = dao.getDownLoadItem("1001", "" + id, "4");
            assertNotNull("downloaded " + id, item);
            // The recorded total must equal the size of the file on disk, which shows the whole
            // file was saved.
            assertEquals(new File(item.getFilePath()).length(), item.getCoursewareTotal());
        }

        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
        ExpandableListView list = (ExpandableListView) screen.get().findViewById(R.id.download_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // One group for course 901, with one child for each of the three lessons.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        assertNotNull(PlayUtilsTest.shownText(child(list, 0, 1), "课时9102"));

        // offline: the audio lesson plays from its file and takes one of its views
        network(false);
        // Child 1 is lesson 9102, the lesson with a single view.
        child(list, 0, 1).performClick();
        TestSupport.idle(500);
        Intent play = Shadows.shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(IJKPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(ConstantUtils.PlayerWay.LOCAL_PLAY, play.getIntExtra("playerWay", -1));
        ActivityController<IJKPlayerActivity> player = Robolectric.buildActivity(IJKPlayerActivity.class, play).setup();
        TestSupport.idle(3000);
        // The player stays open with no network, since the file is played locally.
        assertFalse(player.get().isFinishing());
        // speed choices for local play
        View root = player.get().getWindow().getDecorView();
        PlayUtilsTest.shownText(root, "1.0X").performClick();
        ListView speeds = listIn(root);
        // Picks the third entry of the speed list; the label then reads 1.5X.
        speeds.performItemClick(speeds.getAdapter().getView(2, null, speeds), 2, 2);
        assertNotNull(PlayUtilsTest.shownText(root, "1.5X"));
        float studied = player.get().time_study;
        TestSupport.idle(2000);
        // At 1.5X, 2000 of idling should add about 3.0 to the study time; with a tolerance of 1.5,
        // anything from 1.5 to 4.5 passes.
        assertEquals(studied + 3.0f, player.get().time_study, 1.5f);
        player.pause().stop().destroy();
        // Playing once, even offline, records one seen view for the lesson.
        assertEquals(1, dao.getDownLoadItem("1001", "9102", "4").getHaveSeenNumber());
        // the study time waits for the network
        assertTrue(com.im.utils.SpUtils.getInstance(main).get("1001_courceProgress_list", "").contains("\"id\":9102"));

        // back online the seen view is deducted on the server; its one view is used up
        network(true);
        // Run once, with the network back, so the seen view can be reported and the count can come
        // back from the server.
        ServiceController<SyncAuthorizeService> sync = Robolectric.buildService(SyncAuthorizeService.class).create().startCommand(0, 1);
        TestSupport.idle(1500);
        // Lesson 9102 was built with one view left; after the synced play none remain.
        assertEquals(0, dao.getDownLoadItem("1001", "9102", "4").getAuthorizeNumber());
        sync.destroy();
        network(false);
        dao.updateSeeTime("1001", "9102", System.currentTimeMillis() - SyncAuthorizeService.SYNC_CYCLE); // two hours later
        screen.pause().resume();
        child(list, 0, 1).performClick();
        TestSupport.idle(500);
        // With no views left, the click shows the used-up toast, and no player is started.
        assertEquals("课程观看次数已用完,请重新购买",
                ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertNull(Shadows.shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void onMobileDataLessonsWaitAndArePausedResumedAndDeletedInTheList() throws Exception {
        // Mobile data is set before login, so the picker's download meets a metered network.
        network(ConnectivityManager.TYPE_MOBILE);
        Activity main = PlayUtilsTest.logIn("student1", "secret1");
        CourseInfo course = PlayUtilsTest.course("901", true, 9101);
        CourseUtils.downlaodCourse(main, main.getWindow().getDecorView(), course, course.getCourseContentLists(), 1001);
        PopupWindow picker = Shadows.shadowOf(TestSupport.app()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.checkbox_allChoose).performClick();
        picker.getContentView().findViewById(R.id.button_download).performClick();
        // "稍后": into the list, not fetched on mobile data
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        runDownloads(1000);
        DownloadDao dao = new DownloadDao(main);
        // After the wait on mobile data, nothing has been downloaded yet.
        assertNull(dao.getDownLoadItem("1001", "9101", "4"));

        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
        ExpandableListView list = (ExpandableListView) screen.get().findViewById(R.id.download_list);
        // Clicking the waiting lesson puts it in STATUS_PAUSE.
        child(list, 0, 0).performClick();
        assertEquals(DownloadConstant.STATUS_PAUSE, status(dao));

        network(true);
        // With wifi back, a second click resumes the download, and the rounds that follow fetch
        // it.
        child(list, 0, 0).performClick();
        runDownloads(2000);
        DownloadItem done = dao.getDownLoadItem("1001", "9101", "4");
        assertNotNull(done);
        assertTrue(new File(done.getFilePath()).exists());

        screen.pause().resume();
        // A long click asks to delete; confirming it removes both the record and the file.
        child(list, 0, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertNull(dao.getDownLoadItem("1001", "9101", "4"));
        assertFalse(new File(done.getFilePath()).exists());
        // With its only lesson deleted, the list is hidden.
        assertEquals(View.GONE, list.getVisibility());
    }
}
