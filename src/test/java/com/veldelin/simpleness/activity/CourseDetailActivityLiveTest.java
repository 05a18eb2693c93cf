/*
 * Exercises the sign-up / enter-class button of a live course's detail screen for a student and
 * for a teacher account. open logs in, waits for the home screen, then builds the detail activity
 * directly with the course id and the live flag instead of going through the home page. The
 * student test tries a wrong password, then a retry with the right one, then enters the class. It
 * checks the extras handed to the live screen and that the backend relay saw the join. The teacher
 * test checks that a toast appears and that no activity is started.
 */
package com.veldelin.simpleness.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.live.LiveDetailActivity;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.entity.IdcInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The live part of the course detail: sign up with the course password, enter the class, teachers refused. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityLiveTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    private CourseDetailActivity open(String user, String pwd, String courseId) throws Exception {
        TestSupport.logInFromForm(user, pwd);
        // Only waits for the home screen so the login has completed; the returned activity is not
        // used.
        TestSupport.next(MainActivity.class, 5000);
        Intent intent = new Intent(TestSupport.app(), CourseDetailActivity.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("isLive", true);
        // setup runs the activity through create, start and resume, and the idle below lets the
        // course data load.
        CourseDetailActivity a = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        TestSupport.idle(1500);
        return a;
    }

    private static void typePassword(String pwd) {
        // The password prompt is taken as the most recent dialog, so this must run right after the
        // action that opened it.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_pwd)).setText(pwd);
        d.findViewById(R.id.signup_ok).performClick();
        TestSupport.idle(1500);
    }

    @Test
    public void signsUpWithThePasswordAndEntersTheClass() throws Exception {
        CourseDetailActivity a = open("student1", "secret1", "502");
        TextView button = a.findViewById(R.id.textView_buyCourse);
        a.findViewById(R.id.layout_buyCourse).performClick();
        typePassword("wrong");
        // A wrong password leaves an error dialog as the latest one; the second typePassword
        // relies on its OK bringing a password prompt back as the latest dialog.
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals("密码输入错误", ((TextView) retry.findViewById(R.id.dialog_text)).getText().toString());
        retry.findViewById(R.id.dialog_ok).performClick();
        typePassword("abc123");
        // The button reference was taken before sign-up, so this checks that the same view changed
        // its label once the right password was accepted.
        assertEquals("进入课堂", button.getText().toString());
        a.findViewById(R.id.layout_buyCourse).performClick();
        TestSupport.idle(1500);
        Dialog mobile = ShadowDialog.getLatestDialog(); // the sandbox's network is mobile data: confirm
        assertEquals("继续", ((TextView) mobile.findViewById(R.id.dialog_ok)).getText().toString());
        mobile.findViewById(R.id.dialog_ok).performClick();
        LiveDetailActivity live = TestSupport.next(LiveDetailActivity.class, 5000).get();
        IdcInfo idc = (IdcInfo) live.getIntent().getSerializableExtra("live_info");
        // The live info must point at the test relay's port, so the chat connection goes to the
        // backend under test.
        assertEquals(backend.relay.port(), idc.chatPort);
        assertEquals(603, live.getIntent().getIntExtra("coursewareId", 0));
        // Waits up to 3000 ms for the relay to report that account 1001 joined live room 603.
        assertTrue(backend.relay.awaitJoined(Relay.LIVE, 603, 1001, 3000));
    }

    @Test
    public void teacherIsSentToThePcClient() throws Exception {
        CourseDetailActivity a = open("student2", "secret2", "502");
        a.findViewById(R.id.layout_buyCourse).performClick();
        TestSupport.idle(500);
        // The app's toast uses its own layout, so the message is read from its toast_text view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertTrue(toast.getText().toString().contains("请到PC端登录"));
        // A teacher must not be taken anywhere: no activity start may be queued.
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
    }
}
