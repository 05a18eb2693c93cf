/*
 * Robolectric tests of the customer-service chat, CustomServiceActivity, run against the Backend
 * relay and store. openDesk logs in, waits until the login has joined student1's service-desk
 * session on the relay, and opens the chat from its message-centre row. Outgoing messages are
 * checked as relay packets by room, type and JSON body; incoming ones are pushed with sendToRoom
 * and then awaited in the list. Other tests cover the kept draft, history loading, a course card
 * sent from a course page, a picture upload and the retry limit of a failing name lookup.
 */
package com.veldelin.simpleness.customerservice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.im.ui.ChatGroupActivityTest;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.fragment.CommunicateFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import backend.Relay;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

import static com.veldelin.simpleness.fragment.CommunicateFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomServiceActivityTest {

    private Backend backend;
    /**
     * Set by openDesk or by a test so a later step can go back to the message-centre list.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        CommunicateFragmentTest.clearMessages();
    }

    private ActivityController<CustomServiceActivity> openDesk() throws Exception {
        main = CommunicateFragmentTest.openMessageCentre("student1", "secret1");
        // the login's service-desk start connected to the relay
        assertTrue(backend.relay.awaitJoined(Relay.CS, 1001, 1001, 3000));
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.communicate_list);
        // The desk row is found by its display name, and the chat opens when it is tapped.
        CommunicateFragmentTest.row(rows, "网校客服").performClick();
        ActivityController<CustomServiceActivity> chat = TestSupport.next(CustomServiceActivity.class, 3000);
        TestSupport.idle(1000);
        return chat;
    }

    /**
     * Reads the last laid-out row, which is the newest message only while the list shows its end.
     */
    private static String lastText(RecyclerView messages) {
        View last = messages.getChildAt(messages.getChildCount() - 1);
        return ((TextView) last.findViewById(R.id.chat_text)).getText().toString();
    }

    @Test
    public void chatWithTheServiceDesk() throws Exception {
        CustomServiceActivity chat = openDesk().get();
        assertEquals("网校客服", text(chat, R.id.title));
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.msgRecyclerView);
        assertEquals("您好，有什么可以帮您？", lastText(messages));

        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        input.setText("我想咨询课程");
        chat.findViewById(R.id.chat_sendmsg).performClick();
        TestSupport.idle(500);
        // Exactly one packet is awaited. It goes to room 21788, and its JSON body has sid as the
        // sender, 1001, and ct as the typed text.
        List<Relay.Packet> sent = backend.relay.awaitSent(Relay.CS, 1, 3000);
        assertEquals(21788, sent.get(0).room);
        JsonObject body = JsonParser.parseString(sent.get(0).body).getAsJsonObject();
        assertEquals(1001, body.get("sid").getAsLong());
        assertEquals("我想咨询课程", body.get("ct").getAsString());
        assertEquals("我想咨询课程", lastText(messages));
        // Sending shows the message in the list and clears the input.
        assertEquals("", input.getText().toString());

        backend.relay.sendToRoom(Relay.CS, 1001, 21788, "请问是哪门课程？");
        // The reply arrives over the relay asynchronously, so until polls for it for up to 10000
        // ms.
        TestSupport.until(() -> "请问是哪门课程？".equals(lastText(messages)), 10000);
        assertEquals("请问是哪门课程？", lastText(messages));
    }

    @Test
    public void leavingTheChatKeepsTheDraftAndReadsTheDesksMessages() throws Exception {
        ActivityController<CustomServiceActivity> screen = openDesk();
        CustomServiceActivity chat = screen.get();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("想问一下退款");
        chat.findViewById(R.id.back).performClick();
        assertTrue(chat.isFinishing());
        // After the back press, pausing and stopping the chat makes the desk's message 1 read in
        // the store.
        screen.pause().stop();
        TestSupport.idle(1000);
        assertTrue(backend.store.find("csMessages", "id", 1).get("read").getAsBoolean());
        // Reopening the chat from its row brings back the unsent draft.
        CommunicateFragmentTest.row((RecyclerView) main.findViewById(R.id.communicate_list), "网校客服").performClick();
        CustomServiceActivity again = TestSupport.next(CustomServiceActivity.class, 3000).get();
        assertEquals("想问一下退款", ((EditText) again.findViewById(R.id.et_sendmessage)).getText().toString());
    }

    @Test
    public void anEarlierConversationLoadsItsHistoryWhenOpened() throws Exception {
        // a course adviser wrote three messages before the desk's greeting
        backend.store.table("csParties").add(JsonParser.parseString("{\"id\":21789,\"name\":\"课程顾问\",\"photoUrl\":\"\",\"role\":2}"));
        // Builds read messages with ids 11 to 13, one second apart; for example, i = 2 gives ts
        // 1765870002000 and ct "第2条", both inside the body JSON.
        for (int i = 1; i <= 3; i++) {
            long ts = 1765870000000L + i * 1000;
            JsonObject m = new JsonObject();
            m.addProperty("id", 10 + i);
            m.addProperty("sender", 21789);
            m.addProperty("receiver", 1001);
            m.addProperty("orgId", 21789);
            m.addProperty("createTime", ts);
            m.addProperty("read", true);
            m.addProperty("body", "{\"ts\":" + ts + ",\"tp\":1,\"ct\":\"第" + i + "条\"}");
            backend.store.table("csMessages").add(m);
        }
        main = CommunicateFragmentTest.openMessageCentre("student1", "secret1");
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.communicate_list);
        View adviser = CommunicateFragmentTest.row(rows, "课程顾问");
        // The adviser's row shows its newest message, the third.
        assertEquals("第3条", text(adviser, R.id.recentMsg));
        adviser.performClick();
        CustomServiceActivity chat = TestSupport.next(CustomServiceActivity.class, 3000).get();
        TestSupport.idle(1500);
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.msgRecyclerView);
        // Opening the chat loads all three messages from history, with the oldest at the top.
        assertEquals(3, messages.getAdapter().getItemCount());
        assertEquals("第1条", ((TextView) messages.getChildAt(0).findViewById(R.id.chat_text)).getText().toString());
        assertEquals("第3条", lastText(messages));
    }

    @Test
    public void theConsultButtonOfACourseOpensAChatWithItsSchoolAndSendsTheCourse() throws Exception {
        main = CommunicateFragmentTest.openMessageCentre("student1", "secret1");
        // The desk session must be joined first, because the course card is sent when the screen
        // opens, with no tap.
        assertTrue(backend.relay.awaitJoined(Relay.CS, 1001, 1001, 3000));
        // what CourseDetailActivity's consult button sends
        Intent consult = new Intent(TestSupport.app(), CustomServiceActivity.class)
                .putExtra("orgId", 30001L).putExtra("orgLogo", "").putExtra("orgName", "数学学院")
                .putExtra("fromCourseDetail", true).putExtra("id", 501L).putExtra("url", "")
                .putExtra("tt", "高等数学精讲").putExtra("pr", "99.0").putExtra("tp", 1);
        // setup() runs create, start and resume, so the activity reads the extras and sends the
        // card by itself.
        CustomServiceActivity chat = Robolectric.buildActivity(CustomServiceActivity.class, consult).setup().get();
        TestSupport.idle(1000);
        assertEquals("数学学院", text(chat, R.id.title));
        List<Relay.Packet> sent = backend.relay.awaitSent(Relay.CS, 1, 3000);
        // The card goes to the school's room, the orgId extra, as packet type 3, with the course
        // under the body's cr key.
        assertEquals(30001, sent.get(0).room);
        assertEquals(3, sent.get(0).type);
        JsonObject card = JsonParser.parseString(sent.get(0).body).getAsJsonObject().getAsJsonObject("cr");
        assertEquals(501, card.get("id").getAsLong());
        assertEquals("高等数学精讲", card.get("tt").getAsString());
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.msgRecyclerView);
        View last = messages.getChildAt(messages.getChildCount() - 1);
        assertTrue(((TextView) last.findViewById(R.id.chat_course_content)).getText().toString().contains("高等数学精讲"));
    }

    @Test
    public void aPictureFromTheAlbumIsUploadedAndSentToTheDesk() throws Exception {
        File pic = ChatGroupActivityTest.albumWithOnePicture("receipt.jpg");

        CustomServiceActivity chat = openDesk().get();
        chat.findViewById(R.id.chat_add_pic).performClick();
        Activity select = TestSupport.next(PhotoSelectActivity.class, 3000).get();
        // PhotoSelectActivity starts its own picker; answering that request with the file's Uri
        // stands for the album choice.
        Intent asked = Shadows.shadowOf(select).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(select).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        TestSupport.idle(3000);

        // The upload has to finish before the send, so the wait is longer than for text.
        List<Relay.Packet> sent = backend.relay.awaitSent(Relay.CS, 1, 5000);
        assertEquals(21788, sent.get(0).room);
        JsonObject body = JsonParser.parseString(sent.get(0).body).getAsJsonObject();
        // tp 2 marks a picture; ct holds the uploaded file's path under /files/, starting with the
        // user id 1001. The message argument prints ct when the check fails.
        assertEquals(2, body.get("tp").getAsInt());
        assertTrue(body.get("ct").getAsString(), body.get("ct").getAsString().contains("/files/1001_"));
        // The upload also leaves one row in the groupFiles table.
        assertEquals(1, backend.store.table("groupFiles").size());
    }

    @Test
    public void aNewPartysNameIsLookedUpOnceMoreWhenTheLookupFailsAndNoMore() throws Exception {
        // Only opening the desk is needed here, so the chat is open to receive the new party's
        // message.
        openDesk();
        AtomicInteger asked = new AtomicInteger();
        AtomicBoolean down = new AtomicBoolean(true);
        // While down is true, each call to the account-info route is counted and fails with an
        // IOException.
        backend.route("im", "/ajax/account/info", req -> {
            if (down.get()) {
                asked.incrementAndGet();
                throw new IOException("server down");
            }
            return null;
        });
        try {
            // A message from party 21789, which is not yet known, starts the name lookup.
            backend.relay.sendToRoom(Relay.CS, 1001, 21789, "我是课程顾问");
            TestSupport.until(() -> asked.get() >= 2, 5000);
            // After the retry, a further 2000 ms of idling shows that no third attempt follows:
            // exactly one failure and one retry.
            TestSupport.idle(2000);
            assertEquals(2, asked.get());
        } finally {
            // Turns the failing route off even when an assertion fails.
            down.set(false);
        }
    }
}
