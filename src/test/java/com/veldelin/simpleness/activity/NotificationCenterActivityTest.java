/*
 * Checks that pushes queued on the test backend reach a logged-in student's notification centre
 * and that tapping one opens its link. The test queues three pushes for different audiences, logs
 * in as student1 and waits until the local push database holds two entries. It then opens the
 * centre the way the message centre's row does and checks the order of the titles. Finally it taps
 * a row, finds the WebActivity intent among the started activities, and waits for the backend to
 * record a click on that push.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.db.PushDBManager;
import com.veldelin.simpleness.fragment.CommunicateFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        CommunicateFragmentTest.clearMessages();
    }

    /**
     * Builds the push JSON by string concatenation, so title, target and sendTime go in unescaped
     * and target must be one whole JSON member such as "alias":"1001". The alert is the title plus
     * 详情, pushId is the id as a string, and linkUrl ends in the id: id 1 gives .../wap/push1,
     * which the test expects after the tap.
     */
    private void queue(int id, String title, String target, String sendTime) {
        backend.store.table("pushes").add(JsonParser.parseString("{\"id\":" + id + ",\"type\":\"notification\",\"title\":\""
                + title + "\",\"alert\":\"" + title + "详情\"," + target + ",\"extras\":{\"type\":\"push_message_notify\","
                + "\"pushId\":\"" + id + "\",\"linkType\":\"http\",\"linkUrl\":\"http://www.coursehub.example/wap/push" + id
                + "\",\"linkItemType\":\"\",\"linkItemId\":\"\",\"sendTime\":\"" + sendTime + "\"}}"));
    }

    @Test
    public void theNotificationCentreListsTheUsersPushesAndOpensOne() throws Exception {
        queue(1, "期末考试安排", "\"alias\":\"1001\"", "2026-12-15 09:00:00");
        queue(2, "数学新课", "\"tags\":[\"math\"]", "2026-12-16 09:00:00");
        queue(3, "别人的通知", "\"alias\":\"1002\"", "2026-12-16 10:00:00");
        TestSupport.logInFromForm("student1", "secret1");
        TestSupport.next(MainActivity.class, 5000);
        // the user opens the centre once the two pushes have arrived (the push service polls every few seconds)
        long end = System.currentTimeMillis() + 20000;
        // Polls every 100 ms for at most 20 s and stops as soon as two pushes are stored; on a
        // timeout the size assertion further down fails.
        while (System.currentTimeMillis() < end && PushDBManager.getInstance(TestSupport.app()).getAllPushEntitys().size() < 2) {
            TestSupport.idle(100);
        }
        // what the message centre's notification row sends
        NotificationCenterActivity centre = Robolectric.buildActivity(NotificationCenterActivity.class,
                new Intent(TestSupport.app(), NotificationCenterActivity.class)).setup().get();
        TestSupport.idle(2000);
        ListView list = (ListView) centre.findViewById(R.id.notification_list);
        // Push 2 has the later sendTime (16th against 15th) and is listed first; push 3, addressed
        // to alias 1002, is not expected to appear at all.
        assertEquals("数学新课", title(list, 0));
        assertEquals("期末考试安排", title(list, 1));
        assertEquals(2, PushDBManager.getInstance(TestSupport.app()).getAllPushEntitys().size());

        // Row 1 is push 1, whose link the WebActivity intent must carry.
        Shadows.shadowOf(list).performItemClick(1);
        TestSupport.idle(1000);
        Intent web = Shadows.shadowOf(TestSupport.app()).getNextStartedActivity();
        // Other activities may have been started before the WebActivity, so the queue is drained
        // until it appears; if it never does, the queue returns null and the loop fails with an
        // exception.
        while (!WebActivity.class.getName().equals(web.getComponent().getClassName())) {
            web = Shadows.shadowOf(TestSupport.app()).getNextStartedActivity();
        }
        assertEquals("http://www.coursehub.example/wap/push1", web.getStringExtra("webUrl"));
        // The click is reported to the backend after the tap, so this waits up to 30 × 100 ms for
        // clickCnt on push 1.
        for (int i = 0; i < 30 && !backend.store.find("pushes", "id", 1).has("clickCnt"); i++) {
            Thread.sleep(100);
        }
        assertTrue(backend.store.find("pushes", "id", 1).has("clickCnt"));
    }

    private static String title(ListView list, int position) {
        // Assumes the row at this position is laid out as a child of the list, which holds while
        // the list is not scrolled.
        return ((TextView) list.getChildAt(position).findViewById(R.id.notification_title)).getText().toString();
    }
}
