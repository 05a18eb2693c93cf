/*
 * Checks that a manager promotion arriving as a relayed per-user message updates the client's role
 * for group 301 from 3 to 4. It then checks that the group-notice inbox lists the promotion
 * notice. The inbox is built directly from an intent carrying a group id and name, not reached by
 * navigation.
 */
package com.im.ui;

import android.content.Intent;

import com.im.IM;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationListActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    @Test
    public void becomingAManagerReachesTheGroupNotificationInbox() throws Exception {
        // Logs in as student2 without opening any chat. Before the reminder, the role map gives
        // group 301 a role of 3.
        ChatGroupActivityTest.logIn(backend, "student2", "secret2", 1002);
        assertEquals(3, (int) IM.getInstance().roleMap.get("301"));
        // the teacher made student2 a manager: the reminder AddGroupManagerActivity sends to the member
        backend.relay.send(Relay.IM_USER, 1002, 120, "{\"sId\":301,\"sN\":\"Student One\",\"sIc\":\"\",\"mTy\":109,"
                + "\"mTi\":" + System.currentTimeMillis() + ",\"rId\":\"1002\",\"rT\":1,\"content\":\"\","
                + "\"gN\":\"高一数学学习群\",\"nTy\":0}");
        // Polls up to 10000 ms until the relayed reminder has raised the role for group 301 to 4.
        TestSupport.until(() -> Integer.valueOf(4).equals(IM.getInstance().roleMap.get("301")), 10000);
        assertEquals(4, (int) IM.getInstance().roleMap.get("301"));

        // the message centre's group-notice row
        Intent row = new Intent(TestSupport.app(), NotificationListActivity.class).putExtra("gId", "9223372036854775807")
                .putExtra("name", "高一数学学习群");
        // setup drives the inbox through its create, start and resume lifecycle before its list is
        // read.
        NotificationListActivity inbox = Robolectric.buildActivity(NotificationListActivity.class, row).setup().get();
        TestSupport.idle(500);
        String list = ChatGroupActivityTest.texts(inbox.findViewById(R.id.listview));
        // The inbox row must hold both the promotion text and the group name carried in the
        // reminder's gN field.
        assertTrue(list, list.contains("您已成为本学习群管理员") && list.contains("高一数学学习群"));
    }
}
