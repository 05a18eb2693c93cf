/*
 * Runs the teacher's paper-sharing flow against the test backend. The attachment panel opens the
 * paper picker, and a row tap ends the picker with RESULT_OK. The test hands that result to the
 * group chat through receiveResult. It then checks the picker's filtering, the single IM packet
 * sent and the new chat row.
 */
package com.im.ui;

import android.app.Activity;
import android.widget.AdapterView;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExaminationPaperListActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    @Test
    public void teacherSharesAClassPaperIntoTheGroup() throws Exception {
        ChatGroupActivity chat = ChatGroupActivityTest.openGroupChat(backend);
        chat.mFaceRelativeLayout.chatAdd.performClick();
        chat.mFaceRelativeLayout.tvTeastpaper.performClick();
        // Waits up to 3000 ms for the picker to start, then idles so its paper list can load from
        // the backend.
        ExaminationPaperListActivity papers = TestSupport.next(ExaminationPaperListActivity.class, 3000).get();
        TestSupport.idle(1000);
        String list = ChatGroupActivityTest.texts(papers.findViewById(R.id.search_result_list));
        assertTrue(list, list.contains("经济法基础模拟卷") && list.contains("英语四级词汇练习"));
        // A paper the picker must leave out is also checked, so the test proves the list is
        // filtered and not merely non-empty.
        assertFalse(list, list.contains("中级会计冲刺卷"));

        // the rows show the paper's kind before its name; row 2 (after the list's header) is the second paper
        ((AdapterView<?>) papers.findViewById(R.id.search_result_list)).performItemClick(null, 2, 0);
        ShadowActivity result = Shadows.shadowOf(papers);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // Without this hand-off the chat never sees the picker's result, and no packet would be
        // sent.
        Shadows.shadowOf(chat).receiveResult(result.getNextStartedActivityForResult().intent,
                result.getResultCode(), result.getResultIntent());
        TestSupport.idle(1500);
        List<Relay.Packet> sent = backend.relay.awaitSent(Relay.IM, 1, 3000);
        assertEquals(106, sent.get(0).type);
        // tId 3 in the body links the relayed packet to the row clicked at position 2.
        assertTrue(sent.get(0).body, sent.get(0).body.contains("\"tId\":\"3\""));
        assertTrue(ChatGroupActivityTest.texts(chat.findViewById(R.id.chat_listview)).contains("英语四级词汇练习"));
    }
}
