/*
 * Exercises the group information screen from an open group chat. The pin and mute toggles are
 * checked in the local recent-chat store. Clearing the history is confirmed in a dialog and
 * checked against the chat list. The introduction is edited on a separate screen and checked in
 * the backend store. The clear step needs a message already in the chat, so one is relayed and
 * awaited before the info screen opens.
 */
package com.im.ui;

import android.widget.CheckBox;
import android.widget.EditText;

import com.im.bean.GroupItem;
import com.im.db.IMDAO;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupInformationActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    @Test
    public void pinMuteClearAndEditTheIntroduction() throws Exception {
        ChatGroupActivity chat = ChatGroupActivityTest.openGroupChat(backend);
        // A message from account 1002 into room 301 gives the clear step something to remove. The
        // until call polls up to 10000 ms for it to appear.
        backend.relay.sendToRoom(Relay.IM, 301, 1002, "老师好");
        TestSupport.until(() -> ChatGroupActivityTest.texts(chat.findViewById(R.id.chat_listview)).contains("老师好"), 10000);
        GroupInformationActivity info = ChatGroupActivityTest.popupItem(chat, R.id.chat_group_data,
                GroupInformationActivity.class);

        ((CheckBox) info.findViewById(R.id.msg_top_checkbox)).performClick();
        ((CheckBox) info.findViewById(R.id.msg_disturb_checkbox)).performClick();
        // Both toggles are read back from the local recent-chat store for group 301, where each
        // flag must now be 1.
        GroupItem recent = IMDAO.getInstance("recentlyList1001").queryRecentlyItem("301");
        assertEquals(1, recent.setTop);
        assertEquals(1, recent.setDisturb);

        info.findViewById(R.id.group_clear).performClick();
        // Clearing asks for confirmation, and only pressing the dialog's OK button empties the
        // chat list.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        TestSupport.idle(500);
        assertFalse(ChatGroupActivityTest.texts(chat.findViewById(R.id.chat_listview)).contains("老师好"));

        info.findViewById(R.id.group_intreduce).performClick();
        GroupIntroduceActivity intro = TestSupport.next(GroupIntroduceActivity.class, 3000).get();
        TestSupport.idle(1000);
        assertTrue(((EditText) intro.findViewById(R.id.edit_introduce)).getText().toString().contains("高一数学的学习群"));
        // The introduction is edited after edit_start is clicked and saved with edit_ok. The check
        // reads group 301's description from the backend store, so the new text must reach the
        // server and not only the screen.
        intro.findViewById(R.id.edit_start).performClick();
        ((EditText) intro.findViewById(R.id.edit_introduce)).setText("高一(2)班数学学习群，每周五交作业");
        intro.findViewById(R.id.edit_ok).performClick();
        TestSupport.idle(1500);
        assertEquals("高一(2)班数学学习群，每周五交作业",
                backend.store.find("groups", "id", 301).get("description").getAsString());
    }
}
