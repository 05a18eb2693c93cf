/*
 * Robolectric tests of the private-letter screens. Each test logs in as student1, opens the
 * message centre and taps into PrivateLetterActivity, then checks the screens and the letters
 * table in the Backend store. TestSupport.idle waits after each step so the screens' loads can
 * finish before views are read. The inbox is page 0 of the view pager and the outbox is page 1;
 * box switches to a page and returns its list. setUp resets the message-centre singletons before
 * any login so that no earlier test's data is carried over.
 */
package com.veldelin.simpleness.communication;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.fragment.CommunicateFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.veldelin.simpleness.fragment.CommunicateFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrivateLetterActivityTest {

    /**
     * Fake server for the tests, set in setUp; tests read its store and also change it directly to
     * stage a situation.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        // Must run before logging in: it clears the Communication, CommunicationDAO and
        // CustomerService singletons and closes activities left by an earlier test.
        CommunicateFragmentTest.clearMessages();
    }

    /**
     * Returns the controller rather than the activity so a test can pause and resume the screen.
     * It waits up to 3000 ms for the letter screen to start and 1500 ms for its lists to load.
     */
    private ActivityController<PrivateLetterActivity> openLetters() throws Exception {
        MainActivity main = CommunicateFragmentTest.openMessageCentre("student1", "secret1");
        main.findViewById(R.id.private_letter).performClick();
        ActivityController<PrivateLetterActivity> letters = TestSupport.next(PrivateLetterActivity.class, 3000);
        TestSupport.idle(1500);
        return letters;
    }

    /**
     * The page is selected and given time to lay out before its list is read. This relies on the
     * pager child at index page being that page's view.
     */
    private static RecyclerView box(PrivateLetterActivity letters, int page) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) letters.findViewById(R.id.viewpager);
        pager.setCurrentItem(page);
        TestSupport.idle(1500);
        return (RecyclerView) pager.getChildAt(page).findViewById(R.id.recyclerview);
    }

    /** The text of the app's last toast (a toast with its own view). */
    static String toast() {
        // Throws a NullPointerException when no toast was shown, or when the latest toast has no
        // toast_text view.
        return ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void readALetterAndReplyToIt() throws Exception {
        PrivateLetterActivity letters = openLetters().get();
        RecyclerView inbox = box(letters, 0);
        // The first inbox row must be letter 1 from Student Two, and its red point marks it as
        // unread.
        assertEquals("学习资料", text(inbox.getChildAt(0), R.id.title));
        assertEquals("Student Two", text(inbox.getChildAt(0), R.id.name));
        assertTrue(inbox.getChildAt(0).findViewById(R.id.redpoint).isShown());

        inbox.getChildAt(0).performClick();
        PrivateLetterDetailActivity detail = TestSupport.next(PrivateLetterDetailActivity.class, 3000).get();
        TestSupport.idle(1500);
        RecyclerView items = (RecyclerView) detail.findViewById(R.id.recyclerview);
        assertEquals("资料已经放在群文件里了", text(items.getChildAt(0), R.id.content));
        // Opening the detail marks the letter read on the server, which empties its unread list.
        JsonObject letter = backend.store.find("letters", "id", 1);
        assertEquals(0, letter.getAsJsonArray("unread").size());

        detail.findViewById(R.id.reply).performClick();
        WriteAndReplyActivity reply = TestSupport.next(WriteAndReplyActivity.class, 3000).get();
        // The reply screen fills the title with "Re:" followed by the original title.
        assertEquals("Re:学习资料", ((EditText) reply.findViewById(R.id.et_title)).getText().toString());
        ((EditText) reply.findViewById(R.id.et_content)).setText("收到，谢谢");
        // drawable_right2 is the send button; a send that succeeds finishes the screen.
        reply.findViewById(R.id.drawable_right2).performClick();
        TestSupport.idle(1500);
        assertTrue(reply.isFinishing());
        // The reply is added as the letter's second item, and the other party, 1002, comes first
        // in its unread list.
        assertEquals(2, letter.getAsJsonArray("items").size());
        assertEquals("收到，谢谢", letter.getAsJsonArray("items").get(1).getAsJsonObject().get("content").getAsString());
        assertEquals(1002, letter.getAsJsonArray("unread").get(0).getAsInt());
    }

    @Test
    public void aLetterDeletedMeanwhileOffersNoReply() throws Exception {
        PrivateLetterActivity letters = openLetters().get();
        RecyclerView inbox = box(letters, 0);
        // deleted from another device after the list was loaded
        backend.store.find("letters", "id", 1).getAsJsonArray("deleted").add(1001);
        // The list was loaded before the deletion, so the row is still there and opens the detail.
        inbox.getChildAt(0).performClick();
        PrivateLetterDetailActivity detail = TestSupport.next(PrivateLetterDetailActivity.class, 3000).get();
        TestSupport.idle(1500);
        detail.findViewById(R.id.reply).performClick();
        TestSupport.idle(500);
        // Once 1001 is in the letter's deleted list, tapping reply must start no activity.
        assertNull(Shadows.shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void aWrittenLetterGoesToTheOthersInboxAndAnEmptyOneIsRefused() throws Exception {
        ActivityController<PrivateLetterActivity> screen = openLetters();
        PrivateLetterActivity letters = screen.get();
        // img is the write-letter button.
        letters.findViewById(R.id.img).performClick();
        // Pausing the list screen lets the later resume reload it, and that reload is how the
        // outbox shows the sent letter.
        screen.pause();
        WriteAndReplyActivity write = TestSupport.next(WriteAndReplyActivity.class, 3000).get();
        assertEquals("写信", text(write, R.id.title));
        ((EditText) write.findViewById(R.id.et_username)).setText("student2");
        ((EditText) write.findViewById(R.id.et_title)).setText("周末答疑");
        write.findViewById(R.id.drawable_right2).performClick();
        TestSupport.idle(1500);
        // With no content the send is refused with a toast, the screen stays open, and the table
        // still holds only the seeded letter.
        assertEquals("内容不能为空", toast());
        assertFalse(write.isFinishing());
        assertEquals(1, backend.store.table("letters").size());

        ((EditText) write.findViewById(R.id.et_content)).setText("周六上午有空吗");
        write.findViewById(R.id.drawable_right2).performClick();
        TestSupport.idle(1500);
        assertTrue(write.isFinishing());
        // The new letter gets id 2, from 1001 to 1002 (student2), and starts unread for its
        // receiver.
        JsonObject sent = backend.store.find("letters", "id", 2);
        assertEquals(1001, sent.get("from").getAsInt());
        assertEquals(1002, sent.get("to").getAsInt());
        assertEquals("周末答疑", sent.get("title").getAsString());
        assertEquals(1002, sent.getAsJsonArray("unread").get(0).getAsInt());
        // and it is read back in the outbox on return
        screen.resume();
        RecyclerView outbox = box(letters, 1);
        assertEquals("周末答疑", text(outbox.getChildAt(0), R.id.title));
        assertEquals("Student Two", text(outbox.getChildAt(0), R.id.name));
    }

    @Test
    public void deleteALetterFromTheInbox() throws Exception {
        PrivateLetterActivity letters = openLetters().get();
        RecyclerView inbox = box(letters, 0);
        // The long press opens a dialog whose first item deletes the letter.
        inbox.getChildAt(0).performLongClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.idle(1500);
        JsonObject letter = backend.store.find("letters", "id", 1);
        // Deletion adds the reader, 1001, to the letter's deleted list rather than removing the
        // letter.
        assertEquals(1001, letter.getAsJsonArray("deleted").get(0).getAsInt());
        // With its only letter gone, the inbox list has no adapter and the page's no-data view is
        // shown.
        assertNull(inbox.getAdapter());
        assertTrue(((View) inbox.getParent()).findViewById(R.id.rel_no_data).isShown());
    }
}
