/*
 * Plays the student side of homework. The test logs in as student2 in group 301 and relays a raw
 * homework message into the chat. Once the message row appears, tapping it opens the homework
 * details screen. The student types an answer and submits it, and the test checks the answer
 * record in the backend store.
 */
package com.im.ui;

import com.google.gson.JsonObject;
import com.im.view.HomeworkEditText;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeworkDetailsActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    @Test
    public void studentOpensTheHomeworkMessageAndSubmitsAnAnswer() throws Exception {
        // Opens the chat as student2 (account 1002) instead of the default user, so the submitted
        // answer is attributed to that account.
        ChatGroupActivity chat = ChatGroupActivityTest.openGroupChat(backend, "student2", "secret2", 1002);
        // the teacher's homework message (what ReleaseHomeworkActivity sends for homework 1)
        backend.relay.send(Relay.IM, 301, 108, "{\"sId\":1001,\"sN\":\"数学老师\",\"sIc\":\"\",\"mTy\":108,\"mTi\":"
                + System.currentTimeMillis() + ",\"rId\":\"301\",\"rT\":0,\"content\":\"第二章练习\",\"tId\":\"1\"}");
        // Polls up to 10000 ms until the row shows the homework prefix and content joined by a
        // newline, because that exact text is clicked next.
        TestSupport.until(() -> ChatGroupActivityTest.texts(chat.findViewById(R.id.chat_listview)).contains("[作业]\n第二章练习"), 10000);
        ChatGroupActivityTest.clickText(chat.findViewById(R.id.chat_listview), "[作业]\n第二章练习");
        HomeworkDetailsActivity details = TestSupport.next(HomeworkDetailsActivity.class, 3000).get();
        TestSupport.idle(1500);
        assertTrue(ChatGroupActivityTest.texts(details.findViewById(R.id.work_container)).contains("背诵三角函数诱导公式"));

        ((HomeworkEditText) ChatGroupActivityTest.first(details.findViewById(R.id.answer_container),
                HomeworkEditText.class)).setText("已背诵 sin&cos，默写全对");
        details.findViewById(R.id.answer_container).findViewById(R.id.homework_release_bottom).performClick();
        TestSupport.idle(1500);
        // The answer is looked up by workId 1, which matches the tId in the relayed message. Its
        // accountId must be 1002 and its status 2 after submission.
        JsonObject answer = backend.store.find("groupWorkAnswers", "workId", 1);
        assertEquals(1002, answer.get("accountId").getAsInt());
        assertEquals(2, answer.get("status").getAsInt());
        assertTrue(answer.get("content").getAsString().contains("已背诵 sin&cos，默写全对"));
    }
}
