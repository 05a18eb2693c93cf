/*
 * Covers group notices from a manager's side. The notice list opens from the chat popup and must
 * show the notice already in the backend. A post with too-short content leaves the table at one
 * row. The same post with longer content is stored, relayed and shown at the top of the list.
 * Deleting the older notice through its detail screen and a confirmation dialog removes it from
 * both the store and the still-open list.
 */
package com.im.ui;

import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Backend;
import backend.Relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupNoticeActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    @Test
    public void managerPostsReadsAndDeletesNotices() throws Exception {
        ChatGroupActivity chat = ChatGroupActivityTest.openGroupChat(backend);
        GroupNoticeActivity notices = ChatGroupActivityTest.popupItem(chat, R.id.chat_group_notice,
                GroupNoticeActivity.class);
        TestSupport.idle(1000);
        assertTrue(ChatGroupActivityTest.texts(notices.findViewById(R.id.listview)).contains("期中考试安排"));

        notices.findViewById(R.id.text_new).performClick();
        NewGroupNoticeActivity post = TestSupport.next(NewGroupNoticeActivity.class, 3000).get();
        ((EditText) post.findViewById(R.id.title)).setText("周五交作业");
        ((EditText) post.findViewById(R.id.content)).setText("短");
        // The first push carries one-character content. The table still holds only the existing
        // notice afterwards, so this post is not saved.
        post.findViewById(R.id.push).performClick();
        TestSupport.idle(500);
        assertEquals(1, backend.store.table("groupNotices").size());
        ((EditText) post.findViewById(R.id.content)).setText("本周五下课前把数学练习册第三章交给课代表。");
        post.findViewById(R.id.push).performClick();
        TestSupport.idle(1500);

        // The notice is found by its title, and its stored content must be the longer text from
        // the second push.
        JsonObject stored = backend.store.find("groupNotices", "title", "周五交作业");
        assertEquals("本周五下课前把数学练习册第三章交给课代表。", stored.get("content").getAsString());
        List<Relay.Packet> sent = backend.relay.awaitSent(Relay.IM, 1, 3000);
        assertEquals(107, sent.get(0).type);
        assertTrue(sent.get(0).body, sent.get(0).body.contains("周五交作业"));
        String list = ChatGroupActivityTest.texts(notices.findViewById(R.id.listview));
        // The new notice must appear above the older one, judged by their first positions in the
        // joined row texts.
        assertTrue(list, list.indexOf("周五交作业") < list.indexOf("期中考试安排"));

        ChatGroupActivityTest.clickText(notices.findViewById(R.id.listview), "期中考试安排");
        GroupNoticeDetailActivity detail = TestSupport.next(GroupNoticeDetailActivity.class, 3000).get();
        assertTrue(ChatGroupActivityTest.texts(detail.findViewById(R.id.content)).contains("期中考试在十一月第二周"));
        // Deleting goes through a confirmation dialog, and only its OK button removes the notice.
        detail.findViewById(R.id.text_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_ok).performClick();
        TestSupport.idle(1500);
        assertNull(backend.store.find("groupNotices", "title", "期中考试安排"));
        assertFalse(ChatGroupActivityTest.texts(notices.findViewById(R.id.listview)).contains("期中考试安排"));
    }
}
