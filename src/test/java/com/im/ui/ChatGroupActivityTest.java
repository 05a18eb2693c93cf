/*
 * Drives the group chat screen in Robolectric against a fake backend whose relay and store stand
 * in for the servers. Each test logs in through the form and waits until the chat link joins group
 * 301. It then opens the group or uses the relay and store directly, and checks what is sent,
 * shown and stored. The helpers walk the view tree to find, tap and read views. They pump the main
 * looper through TestSupport waits, because services, pop-ups and picked results are only recorded
 * by Robolectric and have to be run or fed by hand.
 */
package com.im.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

import com.google.gson.JsonObject;
import com.im.IM;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;
import com.im.service.JoinRoomService;
import com.im.utils.MyAudioManager;
import com.im.view.AudioRecordButton;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.activity.GroupFragmentActivity;
import com.veldelin.simpleness.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;
import backend.Relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupActivityTest {

    /**
     * A fresh backend for each test, so relay packets and store tables start empty.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    /** Logs in, waits until the chat link has joined group 301, opens the group list and taps the group. */
    static ChatGroupActivity openGroupChat(Backend backend) throws Exception {
        // The default account logs in as user 1001. Tests that check stored rows rely on that id.
        return openGroupChat(backend, "student1", "secret1", 1001);
    }

    static ChatGroupActivity openGroupChat(Backend backend, String user, String password, long userId) throws Exception {
        MainActivity main = logIn(backend, user, password, userId);
        // the message centre's 学习小组 entry
        main.findViewById(R.id.tab_communicate).performClick();
        // Each idle lets the posted tab switch and the screen start run before the next tap looks
        // up its view.
        TestSupport.idle(300);
        main.findViewById(R.id.group).performClick();
        GroupFragmentActivity groups = TestSupport.next(GroupFragmentActivity.class, 3000).get();
        TestSupport.idle(500);
        ListView list = (ListView) groups.findViewById(R.id.recent_listview);
        // Taps the list row at position 1. The group is expected there, under whatever row comes
        // first in the recent list.
        list.performItemClick(list.getChildAt(1), 1, 1);
        return TestSupport.next(ChatGroupActivity.class, 3000).get();
    }

    /** Logs in from the form and waits until the chat link of the user has joined group 301; the main screen. */
    static MainActivity logIn(Backend backend, String user, String password, long userId) throws Exception {
        // a new process: no database handle of an earlier test's application (statics outlive it)
        IMDAO.closeDAO();
        TestSupport.logInFromForm(user, password);
        MainActivity main = TestSupport.next(MainActivity.class, 5000).get();
        boolean joining = false;
        // Robolectric only records started services without running them. So each round takes the
        // next recorded start, runs JoinRoomService by hand when it is that service, and idles.
        // The relay's joined check is only consulted once the service has run, and the loop gives
        // up after 50 rounds.
        for (int i = 0; i < 50 && !(joining && backend.relay.awaitJoined(Relay.IM, 301, userId, 100)); i++) {
            Intent started = Shadows.shadowOf(TestSupport.app()).getNextStartedService();
            if (started != null && JoinRoomService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(JoinRoomService.class, started).create().startCommand(0, 1);
                joining = true;
            }
            TestSupport.idle(100);
        }
        // Fails the test when the join never happened within the rounds.
        assertTrue(backend.relay.awaitJoined(Relay.IM, 301, userId, 100));
        return main;
    }

    /** Opens the chat's "about" pop-up and taps one of its items. */
    static <T extends Activity> T popupItem(ChatGroupActivity chat, int item, Class<T> next) {
        chat.findViewById(R.id.chat_group_about).performClick();
        // Pop-ups are not attached to the activity's views, so the latest pop-up window is fetched
        // from the application shadow.
        PopupWindow popup = Shadows.shadowOf(TestSupport.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        return TestSupport.next(next, 3000).get();
    }

    /** Taps the clickable row that shows the text. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        // Climbs from the text to the first ancestor that has a click listener, or that is a
        // direct row of a list. The text must be on screen, because find returns null otherwise.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        // List rows are tapped through performItemClick with their real position and id, so the
        // list's item listener fires as a touch would make it.
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    /** The first view of the type under root. */
    public static View first(View v, Class<? extends View> type) {
        // Depth-first and pre-order: the root itself is tested before its children, and the first
        // match down the leftmost path wins.
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = first(((ViewGroup) v).getChildAt(i), type);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        // Matches only a TextView, or a subclass such as a button, whose whole text equals the
        // string.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static String texts(View v) {
        // A TextView contributes its text and a newline, and its subtree is not walked. Containers
        // join their children in order. Any other view gives an empty string.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    @Test
    public void membersChatInTheGroup() throws Exception {
        // Covers three paths: a member's message arriving and updating the recent list, a typed
        // reply, and an emoji.
        ChatGroupActivity chat = openGroupChat(backend);
        assertEquals("高一数学学习群", ((TextView) chat.findViewById(R.id.chat_group_title)).getText().toString());

        backend.relay.sendToRoom(Relay.IM, 301, 1002, "明天几点上课？");
        ListView messages = (ListView) chat.findViewById(R.id.chat_listview);
        // Waits up to ten seconds for the row to appear. The assert then prints the whole list
        // text when it fails.
        TestSupport.until(() -> texts(messages).contains("明天几点上课？"), 10000);
        assertTrue(texts(messages), texts(messages).contains("明天几点上课？"));
        // The recent list is kept per user in its own DAO. Group 301 should be at the top after
        // the incoming message.
        ArrayList<GroupItem> recent = IMDAO.getInstance("recentlyList1001").queryRecentlyList();
        assertEquals("301", recent.get(0).id);
        assertTrue(recent.get(0).msgContent, recent.get(0).msgContent.contains("明天几点上课？"));

        // The first tap is made with an empty input box. The later check for exactly one sent
        // packet shows that it sends nothing.
        chat.mFaceRelativeLayout.sendMsg.performClick();
        chat.mFaceRelativeLayout.et_sendmessage.setText("九点，别迟到");
        chat.mFaceRelativeLayout.sendMsg.performClick();
        TestSupport.idle(1500);
        // Asks for one packet, and the size check requires that exactly one was sent.
        List<Relay.Packet> sent = backend.relay.awaitSent(Relay.IM, 1, 3000);
        assertEquals(1, sent.size());
        assertEquals(301, sent.get(0).room);
        assertTrue(sent.get(0).body, sent.get(0).body.contains("九点，别迟到"));
        assertTrue(texts(messages).contains("九点，别迟到"));

        // an emoji from the emoticon panel
        chat.mFaceRelativeLayout.findViewById(R.id.chat_emoticon).performClick();
        TestSupport.idle(300);
        // Opens the emoticon panel and taps the first cell of the first grid in its pager. The
        // sent body must then carry that emoticon's code.
        GridView faces = (GridView) first(chat.mFaceRelativeLayout.findViewById(R.id.vp_emoticons), GridView.class);
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        chat.mFaceRelativeLayout.sendMsg.performClick();
        TestSupport.idle(1500);
        sent = backend.relay.awaitSent(Relay.IM, 2, 3000);
        assertTrue(sent.get(1).body, sent.get(1).body.contains("e_000]"));
    }

    @Test
    public void aMessageOfATypeTheListHasNoRowForLeavesTheChatWorking() throws Exception {
        ChatGroupActivity chat = openGroupChat(backend);
        // A well-formed message with mTy 200 is pushed straight into the room. The test then
        // checks that a normal message after it still reaches the list.
        backend.relay.send(Relay.IM, 301, 101, "{\"sId\":1002,\"sN\":\"Student Two\",\"sIc\":\"\",\"mTy\":200,\"mTi\":"
                + System.currentTimeMillis() + ",\"rId\":\"301\",\"rT\":0,\"content\":\"草稿\"}");
        TestSupport.idle(1000);
        backend.relay.sendToRoom(Relay.IM, 301, 1002, "草稿之后");
        ListView messages = (ListView) chat.findViewById(R.id.chat_listview);
        assertTrue(TestSupport.until(() -> texts(messages).contains("草稿之后"), 10000));
    }

    @Test
    public void messagesKeptWhileAwayArriveWhenTheNetworkComesBack() throws Exception {
        // The kept message is placed in the backend's group offline table before login, dated one
        // minute back.
        JsonObject kept = new JsonObject();
        kept.addProperty("groupId", 301);
        kept.addProperty("to", 1001);
        kept.addProperty("time", System.currentTimeMillis() - 60000);
        kept.addProperty("body", "{\"sId\":1002,\"sN\":\"Student Two\",\"sIc\":\"\",\"mTy\":101,\"mTi\":"
                + (System.currentTimeMillis() - 60000) + ",\"rId\":\"301\",\"rT\":0,\"content\":\"昨晚的作业我做完了\"}");
        backend.store.table("groupOfflineMsgs").add(kept);
        logIn(backend, "student1", "secret1", 1001);
        // A connectivity broadcast is what makes the app fetch messages kept while away.
        TestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.until(() -> {
            GroupItem item = IMDAO.getInstance("recentlyList1001").queryRecentlyItem("301");
            return item != null && String.valueOf(item.msgContent).contains("昨晚的作业我做完了");
        }, 10000);

        // An emptied table shows the app took the kept message. The recent item and the stored
        // chat row show where it went.
        assertEquals(0, backend.store.table("groupOfflineMsgs").size());
        GroupItem recent = IMDAO.getInstance("recentlyList1001").queryRecentlyItem("301");
        assertTrue(recent.msgContent, recent.msgContent.contains("昨晚的作业我做完了"));
        ArrayList<MsgBean> stored = IMDAO.getInstance(IM.getInstance().roomDB).queryMsg("chat1001301", null, null, null,
                null, null, null, null);
        assertEquals(1002, stored.get(0).getSenderId());
        assertEquals("昨晚的作业我做完了", stored.get(0).getContent());
    }

    @Test
    public void aMembersMessagesKeptWhileAwayGoToTheRecentList() throws Exception {
        JsonObject kept = new JsonObject();
        kept.addProperty("from", 1002);
        kept.addProperty("to", 1001);
        kept.addProperty("time", System.currentTimeMillis() - 60000);
        kept.addProperty("body", "{\"sId\":1002,\"sN\":\"Student Two\",\"sIc\":\"\",\"mTy\":101,\"mTi\":"
                + (System.currentTimeMillis() - 60000) + ",\"rId\":\"1001\",\"rT\":1,\"content\":\"周末一起复习吗\"}");
        // The same setup as the group case, but in the personal table, addressed from member 1002
        // to 1001.
        backend.store.table("personalOfflineMsgs").add(kept);
        logIn(backend, "student1", "secret1", 1001);
        TestSupport.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // Waits until the app has taken the row, then idles so the recent list can be written.
        assertTrue(TestSupport.until(() -> backend.store.table("personalOfflineMsgs").size() == 0, 10000));
        TestSupport.idle(1000);
        GroupItem recent = IMDAO.getInstance("recentlyList1001").queryRecentlyItem("1002");
        assertTrue(recent != null && recent.msgContent.contains("周末一起复习吗"));
    }

    /** The system's picture picker and one picture in it. */
    public static File albumWithOnePicture(String name) throws Exception {
        // Writes an 8×8 JPEG into the app's cache, so the chat has a real file to upload.
        File pic = new File(TestSupport.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers one activity for the image pick intent, so code that looks for a picker finds
        // one.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "Picker";
        Shadows.shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(pick, picker);
        return pic;
    }

    /** Picks the album's picture from the chat's more panel. */
    private static void sendAlbumPicture(ChatGroupActivity chat, File pic) {
        // Opens the more panel and its picture item, then feeds the picker's result back into
        // PhotoSelectActivity, with the file's URI as if the user had chosen it.
        chat.mFaceRelativeLayout.chatAdd.performClick();
        chat.mFaceRelativeLayout.findViewById(R.id.chat_add_pic).performClick();
        Activity select = TestSupport.next(PhotoSelectActivity.class, 3000).get();
        Intent asked = Shadows.shadowOf(select).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(select).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
    }

    @Test
    public void aPictureFromTheAlbumIsUploadedAndSent() throws Exception {
        File pic = albumWithOnePicture("blackboard.jpg");

        sendAlbumPicture(openGroupChat(backend), pic);
        TestSupport.idle(3000);

        // Type 104 is the picture packet. The body's URL is compared with JSON-escaped slashes
        // undone, and one row in groupFiles shows the upload reached the store.
        List<Relay.Packet> sent = backend.relay.awaitSent(Relay.IM, 1, 5000);
        assertEquals(104, sent.get(0).type);
        assertTrue(sent.get(0).body, sent.get(0).body.replace("\\/", "/").contains("/files/1001_"));
        assertEquals(1, backend.store.table("groupFiles").size());
    }

    @Test
    public void aPictureTheUploadServerFailsIsShownAsNotSent() throws Exception {
        File pic = albumWithOnePicture("blackboard.jpg");
        AtomicBoolean down = new AtomicBoolean(true);
        // While down is true, every upload request throws, and the finally block resets the flag.
        backend.route("127", "/upload", req -> {
            if (down.get()) {
                throw new IOException("upload server down");
            }
            return null;
        });
        try {
            ChatGroupActivity chat = openGroupChat(backend);
            sendAlbumPicture(chat, pic);
            // the message is marked failed, in the list and where it is kept
            ListView messages = (ListView) chat.findViewById(R.id.chat_listview);
            // Waits for the failure icon in the message list, and then checks that the sending
            // spinner is gone.
            assertTrue(TestSupport.until(() -> messages.findViewById(R.id.chat_send_fail) != null
                    && messages.findViewById(R.id.chat_send_fail).getVisibility() == View.VISIBLE, 5000));
            assertEquals(View.GONE, messages.findViewById(R.id.chat_right_sending).getVisibility());
            ArrayList<MsgBean> stored = IMDAO.getInstance(IM.getInstance().roomDB).queryMsg("chat1001301", null, null,
                    null, null, null, null, null);
            // Checks the id of the last stored chat row, and that nothing at all went out over the
            // relay.
            assertEquals(1, stored.get(stored.size() - 1).getMsgId());
            assertEquals(0, backend.relay.sent(Relay.IM).size());
        } finally {
            down.set(false);
        }
    }

    @Test
    public void aRecordedVoiceIsUploadedAndSent() throws Exception {
        ChatGroupActivity chat = openGroupChat(backend);
        chat.mFaceRelativeLayout.findViewById(R.id.chat_voice).performClick();
        AudioRecordButton hold = chat.mFaceRelativeLayout.chatAudio;
        // held down: the long press starts the recorder
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TestSupport.idle(700);
        // the device's part: the microphone writes the recording where the app asked
        try (FileOutputStream out = new FileOutputStream(MyAudioManager.getInstance(null).getCurrentPath())) {
            out.write("#!AMR\n".getBytes());
        }
        // The real-time idle lets the recorder's own timer see a long enough hold before the up
        // event is dispatched at 8700 ms.
        TestSupport.idle(8000); // held over a second: the recorder's timer thread counts real time
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 8700, MotionEvent.ACTION_UP, 0, 0, 0));
        TestSupport.idle(3000);

        List<Relay.Packet> sent = backend.relay.awaitSent(Relay.IM, 1, 5000);
        // Type 102 is the voice packet. Its body has to carry the uploaded file's URL.
        assertEquals(102, sent.get(0).type);
        assertTrue(sent.get(0).body, sent.get(0).body.replace("\\/", "/").contains("/files/1001_"));
    }

    @Test
    public void aRecordingAfterATooShortOneShowsTheRecordingPrompt() throws Exception {
        ChatGroupActivity chat = openGroupChat(backend);
        chat.mFaceRelativeLayout.findViewById(R.id.chat_voice).performClick();
        AudioRecordButton hold = chat.mFaceRelativeLayout.chatAudio;
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TestSupport.idle(700);
        // Released 800 ms after the down event, which the recorder treats as too short.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_UP, 0, 0, 0)); // too short
        TestSupport.idle(2000); // the too-short prompt closes

        hold.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TestSupport.idle(700);
        // After the second press, the latest dialog should be the recording prompt, with its
        // slide-up hint and voice indicator visible.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("手指上滑，取消发送",
                ((TextView) prompt.findViewById(R.id.recorder_dialog_label)).getText().toString());
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.recorder_dialog_voice).getVisibility());
    }
}
