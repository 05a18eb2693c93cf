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
import org.robolectric.shadows.ShadowMediaPlayer;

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
     * screens an earlier test left open; the device plays its ring tone (a new message's sound).
     */
    public static void clearMessages() {
        Communication.clear();
        CommunicationDAO.closeDAO();
        CustomerService.clear();
        ExitAppUtils.getInstance().clearAllActivity();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Logs in, lets the merge service run as the system would start it, and opens the message-centre tab. */
    public static MainActivity openMessageCentre(String user, String pwd) throws Exception {
        TestSupport.logInFromForm(user, pwd);
        MainActivity main = TestSupport.next(MainActivity.class, 5000).get();
        TestSupport.idle(1500);
        runServices();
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

    public static void runServices() {
        Intent next;
        while ((next = Shadows.shadowOf(TestSupport.app()).getNextStartedService()) != null) {
            if (RefactoringDataService.class.getName().equals(next.getComponent().getClassName())) {
                runService(next);
            }
        }
    }

    public static void runService(Intent intent) {
        Robolectric.buildService(RefactoringDataService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void messageCentreMergesServiceDeskAndNoticesWithUnreadCounts() throws Exception {
        MainActivity main = openMessageCentre("student1", "secret1");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.communicate_list);
        assertEquals(2, list.getChildCount());
        // newest first: the service desk's greeting, then the newest answer of the QA notices
        assertEquals("网校客服", text(list.getChildAt(0), R.id.name));
        assertEquals("您好，有什么可以帮您？", text(list.getChildAt(0), R.id.recentMsg));
        assertEquals("答疑", text(list.getChildAt(1), R.id.name));
        assertEquals("老师回复了你的追问", text(list.getChildAt(1), R.id.recentMsg));
        assertEquals("1", text(list.getChildAt(1), R.id.num_redpoint));
        assertEquals("1", text(main, R.id.system_msg_redpoint));
        assertEquals("1", text(main, R.id.private_letter_redpoint));
        // desk 1 + QA 1 + system message 1 + letter 1
        assertEquals("4", text(main, R.id.communicate_redpoint));
    }

    @Test
    public void pinMuteAndDeleteAreKeptInTheCommunicationDatabase() throws Exception {
        MainActivity main = openMessageCentre("student1", "secret1");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.communicate_list);
        chooseOnLongClick(list, 1, 0);   // 置顶 the QA row? notices swallow the long press
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        chooseOnLongClick(list, 0, 0);   // 置顶
        chooseOnLongClick(list, 0, 1);   // 勿扰
        CommunicationDatabaseBean row = rows().get(0);
        assertEquals(21788, row.getItemId());
        assertEquals(1, row.getIsTop());
        assertEquals(1, row.getIsDisturb());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tip).getVisibility());
        chooseOnLongClick(list, 0, 2);   // 删除
        assertEquals(1, rows().get(0).getIsDelete());
        assertEquals(1, list.getChildCount());
        assertEquals("答疑", text(list.getChildAt(0), R.id.name));
        // the deleted conversation's messages were marked read at the desk
        TestSupport.idle(1000);
        assertTrue(backend.store.find("csMessages", "id", 1).get("read").getAsBoolean());
    }

    private static void chooseOnLongClick(RecyclerView list, int row, int item) {
        ShadowAlertDialog.reset();
        list.getChildAt(row).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            Shadows.shadowOf(dialog).clickOnItem(item);
        }
        TestSupport.idle(300);
    }

    private static List<CommunicationDatabaseBean> rows() {
        return CommunicationDAO.getInstance((AppContext) TestSupport.app(), "communication1001").queryDatabaseList();
    }

    public static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return v.isShown() ? ((TextView) v).getText().toString() : null;
    }

    public static void dump(View v, String ind) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v.isShown() ? " shown" : "")
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), ind + "  ");
            }
        }
    }
}
