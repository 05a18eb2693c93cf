/*
 * Runs the teacher's course-sharing flow end to end against the test backend. Tapping the class
 * item in the group chat's attachment panel opens the course picker. Tapping a course ends the
 * picker with RESULT_OK, and the test hands that result to the chat through Robolectric's
 * receiveResult. The test then checks the relayed IM packet, the chat list and the group's
 * shared-course screen. Each check depends on state that the earlier steps left in the backend.
 */
package com.im.ui;

import android.app.Activity;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import backend.Backend;
import backend.Relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CourseListActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    @Test
    public void teacherSharesAClassCourseAndTheGroupListsIt() throws Exception {
        ChatGroupActivity chat = ChatGroupActivityTest.openGroupChat(backend);
        chat.mFaceRelativeLayout.chatAdd.performClick();
        chat.mFaceRelativeLayout.tvClass.performClick();
        // Waits up to 3000 ms for the picker that the click started, then idles so its course list
        // can load before the text check.
        CourseListActivity courses = TestSupport.next(CourseListActivity.class, 3000).get();
        TestSupport.idle(1000);
        String list = ChatGroupActivityTest.texts(courses.findViewById(R.id.search_result_list));
        assertTrue(list, list.contains("函数与导数精讲") && list.contains("三角函数专题"));

        ChatGroupActivityTest.clickText(courses.findViewById(R.id.search_result_list), "三角函数专题");
        ShadowActivity result = Shadows.shadowOf(courses);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The request intent is taken from the picker's own record of its next started-for-result
        // activity and is paired with the picker's result code and result data.
        Shadows.shadowOf(chat).receiveResult(result.getNextStartedActivityForResult().intent,
                result.getResultCode(), result.getResultIntent());
        TestSupport.idle(1500);
        // Waits up to 3000 ms for one packet on the IM channel. Its body must carry course id 702,
        // which ties the packet to the tapped course.
        List<Relay.Packet> sent = backend.relay.awaitSent(Relay.IM, 1, 3000);
        assertEquals(105, sent.get(0).type);
        assertTrue(sent.get(0).body, sent.get(0).body.contains("\"cId\":\"702\""));
        assertTrue(ChatGroupActivityTest.texts(chat.findViewById(R.id.chat_listview)).contains("三角函数专题"));

        // The group's shared-course screen opens from the chat's popup menu and must list the
        // course that was just shared.
        GroupCourseActivity shared = ChatGroupActivityTest.popupItem(chat, R.id.chat_group_course,
                GroupCourseActivity.class);
        TestSupport.idle(500);
        assertTrue(ChatGroupActivityTest.texts(shared.findViewById(R.id.listview)).contains("三角函数专题"));
    }
}
