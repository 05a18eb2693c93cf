/*
 * Tests that pushes queued at the in-test push service reach the logged-in device, are stored
 * through PushDBManager, and lead to the right notification, page or alarm. Each test logs in and
 * waits for MainActivity before queuing. Only then does the account's alias or tag apply. The test
 * then polls the stored list or waits for the next activity, with long limits. The backend handle
 * is shared with the queue helper, and the same store is read back to check that a tap was
 * reported to the server.
 */
package com.veldelin.simpleness.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.activity.AlarmClockActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.db.PushDBManager;
import com.veldelin.simpleness.entity.PushListBean;
import com.veldelin.simpleness.fragment.CommunicateFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JGPushReceiverTest {

    /**
     * In-test server whose pushes table the queue helper appends to and whose rows are checked for
     * a click report.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        // Runs before every test, ahead of the exact count of stored pushes asserted below.
        CommunicateFragmentTest.clearMessages();
    }

    /** Queues a push at the push service, for the devices of an alias or a tag. */
    private void queue(String json) {
        // Parses the JSON text with Gson and appends it as a new row; text that is not valid JSON
        // makes JsonParser throw before anything is queued.
        backend.store.table("pushes").add(JsonParser.parseString(json));
    }

    private static List<PushListBean.PushEntity> stored() {
        // Reads back every push the device has stored, so size checks count all stored pushes, not
        // only this test's.
        return PushDBManager.getInstance(TestSupport.app()).getAllPushEntitys();
    }

    @Test
    public void aPushToTheUserIsStoredAndOpensItsPage() throws Exception {
        TestSupport.logInFromForm("student1", "secret1");
        TestSupport.next(MainActivity.class, 5000);
        // Alias 1001 is the logged-in account's id, the same value CheckOnlineServiceTest reads
        // from userInfo.accountId after login.
        queue("{\"id\":1,\"type\":\"notification\",\"title\":\"新课上线\",\"alert\":\"高等数学精讲开课了\",\"alias\":\"1001\","
                + "\"extras\":{\"type\":\"push_message_notify\",\"pushId\":\"1\",\"linkType\":\"http\","
                + "\"linkUrl\":\"http://www.coursehub.example/wap/news\",\"linkItemType\":\"\",\"linkItemId\":\"\","
                + "\"sendTime\":\"2026-12-17 08:00:00\"}}");
        // a push for someone else's alias does not come
        queue("{\"id\":2,\"type\":\"notification\",\"title\":\"别人的\",\"alert\":\"x\",\"alias\":\"1002\","
                + "\"extras\":{\"type\":\"push_message_notify\",\"pushId\":\"2\",\"linkType\":\"app\",\"linkUrl\":\"\","
                + "\"linkItemType\":\"index\",\"linkItemId\":\"\",\"sendTime\":\"2026-12-17 08:00:00\"}}");
        // Waits up to 20000 for the first stored push, then idles further so that the push for
        // alias 1002, if it were delivered, would also be stored before the exact count of 1 is
        // checked.
        assertTrue(TestSupport.until(() -> stored().size() > 0, 20000));
        TestSupport.idle(3000);
        List<PushListBean.PushEntity> pushes = stored();
        assertEquals(1, pushes.size());
        assertEquals("新课上线", pushes.get(0).getTitle());
        assertEquals("高等数学精讲开课了", pushes.get(0).getContent());
        // A new push is stored unread as 0, and the tap below changes it to 1.
        assertEquals(0, pushes.get(0).getIsRead());

        // the user taps the notification
        NotificationManager nm = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Keeps the last notification with this title; if none has it, shown stays null and the
        // send call below throws.
        Notification shown = null;
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            if ("新课上线".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                shown = n;
            }
        }
        // Sending the content intent stands for the user's tap.
        shown.contentIntent.send();
        TestSupport.idle(500);
        Intent web = Shadows.shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // linkType http leads to WebActivity with the push's linkUrl passed as the webUrl extra.
        assertEquals("http://www.coursehub.example/wap/news", web.getStringExtra("webUrl"));
        assertEquals(1, stored().get(0).getIsRead());
        // The tap must also reach the server, seen as a clickCnt field appearing on push row 1
        // within 3000.
        assertTrue(TestSupport.until(() -> backend.store.find("pushes", "id", 1).has("clickCnt"), 3000));
    }

    @Test
    public void aCourseReminderForTheUsersTagRingsTheAlarmClock() throws Exception {
        TestSupport.logInFromForm("student1", "secret1");
        TestSupport.next(MainActivity.class, 5000);
        // This push is a message sent to the tag math rather than to an alias, with course_remind
        // as its extras type.
        queue("{\"id\":3,\"type\":\"message\",\"title\":\"上课提醒\",\"message\":\"课程即将开始\",\"tags\":[\"math\"],"
                + "\"extras\":{\"type\":\"course_remind\",\"postId\":\"5\",\"title\":\"高数第3讲\",\"time\":\"2026-12-17 19:30\"}}");
        AlarmClockActivity alarm = TestSupport.next(AlarmClockActivity.class, 20000).get();
        // The alarm screen takes its title and time from the extras, not from the push's own title
        // or message.
        assertEquals("高数第3讲", ((TextView) alarm.findViewById(R.id.txt_alarm_title)).getText().toString());
        assertEquals("2026-12-17 19:30", ((TextView) alarm.findViewById(R.id.txt_alarm_time)).getText().toString());
        assertEquals("查看", ((TextView) alarm.findViewById(R.id.btn_ok)).getText().toString());
    }
}
