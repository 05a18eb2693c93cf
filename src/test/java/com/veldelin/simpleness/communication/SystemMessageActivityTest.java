/*
 * Robolectric tests of SystemMessageActivity, which is reached from the system-message entry and
 * from a notice-type row of the message centre. They check what the screen lists, that listing a
 * notice marks it read on the Backend, deletion through the row's popup menu, and that one type's
 * notices are shown oldest first.
 */
package com.veldelin.simpleness.communication;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.fragment.CommunicateFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import backend.Backend;

import static com.veldelin.simpleness.fragment.CommunicateFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        CommunicateFragmentTest.clearMessages();
    }

    @Test
    public void systemMessagesShowReadAndDelete() throws Exception {
        MainActivity main = CommunicateFragmentTest.openMessageCentre("student1", "secret1");
        main.findViewById(R.id.system_message).performClick();
        SystemMessageActivity screen = TestSupport.next(SystemMessageActivity.class, 3000).get();
        TestSupport.idle(1500);
        assertEquals("系统消息", text(screen, R.id.title));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // student1 has exactly one system notice. Its red point still shows even though listing it
        // has already marked it read on the server.
        assertEquals(1, list.getChildCount());
        assertEquals("欢迎加入网校，祝学习愉快", text(list.getChildAt(0), R.id.content));
        assertTrue(list.getChildAt(0).findViewById(R.id.redPoint).isShown());
        // listing read it
        assertTrue(backend.store.find("notices", "id", 1).get("read").getAsBoolean());

        list.getChildAt(0).performLongClick();
        // The long-press menu is a PopupWindow, not a dialog, so it is taken from the application
        // shadow and its delete view is clicked.
        PopupWindow menu = Shadows.shadowOf(TestSupport.app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.delete).performClick();
        TestSupport.idle(1500);
        // Deleting removes the notice from the store, so find returns null, and the list empties
        // to the no-data view.
        assertNull(backend.store.find("notices", "id", 1));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_no_data).getVisibility());
    }

    @Test
    public void aNoticeRowOpensItsType() throws Exception {
        MainActivity main = CommunicateFragmentTest.openMessageCentre("student1", "secret1");
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.communicate_list);
        // row matches by the name text, so this taps the QA notice row; the screen then takes that
        // type's name as its title.
        CommunicateFragmentTest.row(rows, "答疑").performClick();
        SystemMessageActivity screen = TestSupport.next(SystemMessageActivity.class, 3000).get();
        TestSupport.idle(1500);
        assertEquals("答疑", text(screen, R.id.title));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // oldest first, the newest at the bottom
        assertEquals("你的提问有了新回答", text(list.getChildAt(0), R.id.content));
        assertEquals("老师回复了你的追问", text(list.getChildAt(1), R.id.content));
    }
}
