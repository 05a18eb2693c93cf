/*
 * Follows the member list through a manager promotion. From the group info screen the test opens
 * the indexed member list, checks one member's profile, and then promotes that member through the
 * set-manager and add-manager screens. After the promotion it checks the stored role, the two
 * relayed notices and the re-sorted member list. wholeList forces a tall layout so every row is
 * present when texts are read.
 */
package com.im.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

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
public class GroupMembersActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    /** The texts of every row: the list laid out tall enough for all of them. */
    private static String wholeList(View list) {
        // Measures and lays out the list at a fixed 480 by 4000 px so it creates rows for every
        // member. A list view only creates the rows that fit, so at a smaller size the joined text
        // could miss members.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return ChatGroupActivityTest.texts(list);
    }

    @Test
    public void teacherMakesAMemberAManagerAndTheMemberListFollows() throws Exception {
        ChatGroupActivity chat = ChatGroupActivityTest.openGroupChat(backend);
        GroupInformationActivity info = ChatGroupActivityTest.popupItem(chat, R.id.chat_group_data,
                GroupInformationActivity.class);
        assertTrue(ChatGroupActivityTest.texts(info.findViewById(R.id.group_name)).contains("高一数学学习群"));

        info.findViewById(R.id.group_member).performClick();
        GroupMembersActivity members = TestSupport.next(GroupMembersActivity.class, 3000).get();
        TestSupport.idle(1000);
        View list = members.findViewById(R.id.indexable);
        String before = wholeList(list);
        // the teacher under 管理员, the student among the members
        assertEquals("管理员\n数学老师\nS\nStudent Two\n", before.trim() + "\n");

        // Tapping the student opens the profile screen, and the name shown there confirms that the
        // right row was hit.
        ChatGroupActivityTest.clickText(list, "Student Two");
        PersonnerInforActivity profile = TestSupport.next(PersonnerInforActivity.class, 3000).get();
        TestSupport.idle(1000);
        assertEquals("Student Two", ((TextView) profile.findViewById(R.id.member_name)).getText().toString());

        members.findViewById(R.id.set_manager).performClick();
        SetGroupManagerActivity set = TestSupport.next(SetGroupManagerActivity.class, 3000).get();
        set.findViewById(R.id.add_manager).performClick();
        // The controller is kept, not just the activity, so the test can run the picker's
        // remaining lifecycle by hand after the pick.
        org.robolectric.android.controller.ActivityController<AddGroupManagerActivity> add =
                TestSupport.next(AddGroupManagerActivity.class, 3000);
        TestSupport.idle(1000);
        ChatGroupActivityTest.clickText(add.get().findViewById(R.id.indexable), "Student Two");
        TestSupport.idle(1500);
        assertTrue(add.get().isFinishing());
        // Pausing, stopping and destroying the finishing picker runs its teardown before the
        // member list is read again.
        add.pause().stop().destroy();
        TestSupport.idle(1500);

        // In the store, member 1002's role must now be 4. One IM packet to the group must name the
        // student, and one IM_USER packet must go to room 1002, the member's own channel.
        assertEquals(4, backend.store.find("groupMembers", "accountId", 1002).get("role").getAsInt());
        List<Relay.Packet> group = backend.relay.awaitSent(Relay.IM, 1, 3000);
        assertEquals(109, group.get(0).type);
        assertTrue(group.get(0).body, group.get(0).body.contains("Student Two"));
        assertEquals(1002, backend.relay.awaitSent(Relay.IM_USER, 1, 3000).get(0).room);
        String after = wholeList(list);
        // The S index heading is gone because the student is now listed under 管理员 with the
        // teacher.
        assertEquals("管理员\n数学老师\nStudent Two\n", after.trim() + "\n");
        assertTrue(ChatGroupActivityTest.texts(set.findViewById(R.id.listview)).contains("Student Two"));
    }
}
