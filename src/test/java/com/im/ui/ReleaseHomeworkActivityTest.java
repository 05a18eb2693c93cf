/*
 * Drives the homework-release flow under Robolectric. A teacher opens a group chat, reaches the
 * homework composer through the chat's add panel, fills in a title and content, and releases it.
 * The release is then checked in three places: the backend's groupWorks table, the first packet
 * sent on the IM relay, and the list of the group screen that is still open.
 */
package com.im.ui;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.im.view.HomeworkEditText;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;
import backend.Relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReleaseHomeworkActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // TestSupport.backend clears the app singletons and starts a fresh backend, so rows left
        // by other tests cannot satisfy the lookups below.
        backend = TestSupport.backend();
    }

    @Test
    public void teacherAssignsHomeworkInTheGroup() throws Exception {
        ChatGroupActivity chat = ChatGroupActivityTest.openGroupChat(backend);
        // The homework entry sits inside the add panel, so chatAdd has to be clicked before
        // tvHomework.
        chat.mFaceRelativeLayout.chatAdd.performClick();
        chat.mFaceRelativeLayout.tvHomework.performClick();
        // next drops any started intents that do not target ReleaseHomeworkActivity, then builds
        // the matching one through setup.
        ReleaseHomeworkActivity release = TestSupport.next(ReleaseHomeworkActivity.class, 3000).get();
        // Gives the composer time to finish its start-up work before its fields are written.
        TestSupport.idle(500);
        ((EditText) release.findViewById(R.id.homework_title)).setText("第三章练习");
        ((HomeworkEditText) ChatGroupActivityTest.first(release.findViewById(R.id.homework_content),
                HomeworkEditText.class)).setText("完成课本第45页1-6题");
        release.findViewById(R.id.homework_release_bottom).performClick();
        TestSupport.idle(1500);

        // find returns the row whose title equals the one just released.
        JsonObject work = backend.store.find("groupWorks", "title", "第三章练习");
        assertEquals(2, work.get("status").getAsInt());
        assertTrue(work.get("content").getAsString(), work.get("content").getAsString().contains("完成课本第45页1-6题"));
        // Waits up to 3 s for an IM packet; the first packet after the release must have type 108
        // and carry the title.
        List<Relay.Packet> sent = backend.relay.awaitSent(Relay.IM, 1, 3000);
        assertEquals(108, sent.get(0).type);
        assertTrue(sent.get(0).body, sent.get(0).body.contains("第三章练习"));
        // The group screen was never reopened, so this passes only if the chat list updated itself
        // with the new homework.
        assertTrue(ChatGroupActivityTest.texts(chat.findViewById(R.id.chat_listview)).contains("第三章练习"));
    }
}
