/*
 * Robolectric tests of the message-centre tab, together with helpers the other message tests
 * share. openMessageCentre logs in, runs each RefactoringDataService start the app has queued so
 * the merged list is built as the system would build it, and then opens the tab. clearMessages
 * resets the singletons that would otherwise carry one test's data into the next. The tests check
 * the merged order and unread counts, and that pin, mute and delete are stored in the user's
 * communication database. text and row read views by id and by row name.
 */
package com.veldelin.simpleness.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.communication.CommunicationDatabaseBean;
import com.veldelin.simpleness.communication.Communication;
import com.veldelin.simpleness.communication.CommunicationDAO;
import com.veldelin.simpleness.communication.RefactoringDataService;
import com.veldelin.simpleness.customerservice.CustomerService;
import com.veldelin.simpleness.utils.ExitAppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommunicateFragmentTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        clearMessages();
    }

    /**
     * What logging out clears (LoginActivity.init with clearUserInfo): the message centre's singletons, and the
     * screens an earlier test left open.
     */
    public static void clearMessages() throws Exception {
        Communication.clear();
        CommunicationDAO.closeDAO();
        CustomerService.clear();
        ExitAppUtils.getInstance().clearAllActivity();
    }

    /** Logs in, lets the merge service run as the system would start it, and opens the message-centre tab. */
    public static MainActivity openMessageCentre(String user, String pwd) throws Exception {
        TestSupport.logInFromForm(user, pwd);
        MainActivity main = TestSupport.next(MainActivity.class, 5000).get();
        TestSupport.idle(1500);
        // Robolectric queues started services without running them, so the queued ones are run by
        // hand.
        runServices();
        // The group part of the merge is started here only when the login has not already
        // completed it.
        if (!Communication.getInstance().isGropDataComplet()) {
            // what the study-group start (IM) sends once it has the user's groups
            runService(new Intent(TestSupport.app(), RefactoringDataService.class)
                    .putExtra("refatoringdata_type", "refatoringdata_group"));
        }
        TestSupport.idle(1500);
        main.findViewById(R.id.tab_communicate).performClick();
        TestSupport.idle(1500);
        return main;
    }

    /**
     * Drains every queued service start; only RefactoringDataService intents are run, and the
     * others are taken off the queue unused.
     */
    public static void runServices() {
        Intent next;
        while ((next = Shadows.shadowOf(TestSupport.app()).getNextStartedService()) != null) {
            if (RefactoringDataService.class.getName().equals(next.getComponent().getClassName())) {
                runService(next);
            }
        }
    }

    public static void runService(Intent intent) {
        // Calls create and then one startCommand with flags 0 and start id 1, like a single system
        // start; the service is never destroyed.
        Robolectric.buildService(RefactoringDataService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void messageCentreMergesServiceDeskAndNoticesWithUnreadCounts() throws Exception {
        MainActivity main = openMessageCentre("student1", "secret1");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.communicate_list);
        // newest first: the service desk's greeting, then the newest answer of the QA notices
        View desk = row(list, "网校客服");
        View qa = row(list, "答疑");
        assertTrue(list.indexOfChild(desk) < list.indexOfChild(qa));
        assertEquals("您好，有什么可以帮您？", text(desk, R.id.recentMsg));
        assertEquals("老师回复了你的追问", text(qa, R.id.recentMsg));
        // The QA badge counts its one unread notice; the other sources each add 1 as well.
        assertEquals("1", text(qa, R.id.num_redpoint));
        assertEquals("1", text(main, R.id.system_msg_redpoint));
        assertEquals("1", text(main, R.id.private_letter_redpoint));
        // desk 1 + QA 1 + system message 1 + letter 1
        assertEquals("4", text(main, R.id.communicate_redpoint));
    }

    @Test
    public void pinMuteAndDeleteAreKeptInTheCommunicationDatabase() throws Exception {
        MainActivity main = openMessageCentre("student1", "secret1");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.communicate_list);
        // a notice row has no menu
        chooseOnLongClick(row(list, "答疑"), 0);
        // chooseOnLongClick resets the dialog shadow first, so null proves that no menu opened.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        chooseOnLongClick(row(list, "网校客服"), 0);   // 置顶
        assertEquals(0, list.indexOfChild(row(list, "网校客服")));
        chooseOnLongClick(row(list, "网校客服"), 1);   // 勿扰
        // The saved row is keyed by the desk id 21788 and has both the top and disturb flags set
        // to 1.
        CommunicationDatabaseBean saved = rows().get(0);
        assertEquals(21788, saved.getItemId());
        assertEquals(1, saved.getIsTop());
        assertEquals(1, saved.getIsDisturb());
        // A muted row shows the tip view.
        assertEquals(View.VISIBLE, row(list, "网校客服").findViewById(R.id.tip).getVisibility());
        chooseOnLongClick(row(list, "网校客服"), 2);   // 删除
        // Delete is stored as a flag in the database, and the row leaves the list.
        assertEquals(1, rows().get(0).getIsDelete());
        assertNull(row(list, "网校客服"));
        // the deleted conversation's messages were marked read at the desk
        TestSupport.until(() -> backend.store.find("csMessages", "id", 1).get("read").getAsBoolean(), 10000);
        assertTrue(backend.store.find("csMessages", "id", 1).get("read").getAsBoolean());
    }

    /**
     * Resetting first keeps a dialog from an earlier click from being taken for this row's dialog;
     * when no dialog appears, nothing is clicked.
     */
    private static void chooseOnLongClick(View row, int item) {
        ShadowAlertDialog.reset();
        row.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            Shadows.shadowOf(dialog).clickOnItem(item);
        }
        TestSupport.idle(300);
    }

    private static List<CommunicationDatabaseBean> rows() {
        // Each user has their own communication database; this one is user 1001's.
        return CommunicationDAO.getInstance((AppContext) TestSupport.app(), "communication1001").queryDatabaseList();
    }

    /**
     * Takes an Activity or a View. Returns null when the view is not shown, so assertions can also
     * check visibility. Throws if the id is absent from the parent.
     */
    public static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return v.isShown() ? ((TextView) v).getText().toString() : null;
    }

    /** The message-centre row with that name, or null. */
    public static View row(RecyclerView list, String name) {
        // Only rows that are currently laid out are searched, so a row scrolled off the screen
        // counts as absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
