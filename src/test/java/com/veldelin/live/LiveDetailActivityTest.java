/*
 * Exercises the live classroom activity against the backend's LIVE relay. enter builds
 * LiveDetailActivity with the extras a course page sends, then waits until the relay sees account
 * 1001 join room 601 and the loading layer is gone; tearDown leaves the room afterwards. Tests
 * either push relay events (teacher entry, role changes, strokes, control packets) or tap
 * controls, and then check both the packets the app sent and the views it changed. The two gift
 * tests share openGifts, which seeds a balance of 20.0 and waits for the teacher before opening
 * the gift panel.
 */
package com.veldelin.live;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.jni.Zhiboxy;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.PayActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.IdcInfo;
import com.veldelin.simpleness.http.PlayUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import backend.Backend;
import backend.Relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveDetailActivityTest {

    /**
     * The live room id, also passed as the courseware id and used to reach the backend's room
     * state.
     */
    private static final int ROOM = 601;
    /**
     * The teacher's account id on the relay; stroke() also names it as the source of each stroke.
     */
    private static final long TEACHER = 2001;
    private Backend backend;
    /**
     * Holds the activity from the latest enter(), so tearDown can leave that room.
     */
    private LiveDetailActivity live;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        // Every test logs in as student1 and waits for the main screen; awaitJoined then expects
        // the join to come from account 1001.
        TestSupport.logInFromForm("student1", "secret1");
        TestSupport.next(MainActivity.class, 5000);
    }

    /** Starts the live room with the intent CourseDetailActivity sends for class time 601 of course 501. */
    private LiveDetailActivity enter() throws Exception {
        // getCDNInfo asks the backend where the room is; if the lookup fails, the test stops with
        // the backend's message.
        IdcInfo idc = PlayUtils.getCDNInfo((AppContext) TestSupport.app(), ROOM);
        assertTrue(idc.message, idc.success);
        // The class started 600 s ago and ends 4800 s from now, so it is in progress when the
        // activity opens.
        long now = System.currentTimeMillis() / 1000;
        Intent intent = new Intent(TestSupport.app(), LiveDetailActivity.class);
        intent.putExtra("live_info", idc);
        intent.putExtra("orgid", 21788L);
        intent.putExtra("coursewareId", ROOM);
        intent.putExtra("courseware_title", "第一讲 函数");
        intent.putExtra("course_domain", "");
        intent.putExtra("course_description", "每周一次直播");
        intent.putExtra("course_title", "直播数学提高班");
        intent.putExtra("course_photo", "");
        intent.putExtra("course_id", "501");
        intent.putExtra("startTime", now - 600);
        intent.putExtra("endTime", now + 4800);
        // setup runs create, start and resume, so the app begins joining the room right away.
        live = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup().get();
        assertTrue(backend.relay.awaitJoined(Relay.LIVE, ROOM, 1001, 3000));
        // Hiding the loading layer marks the room as ready. isFinishing also ends the wait,
        // because the class-end test makes the activity leave at once.
        TestSupport.until(() -> live.findViewById(R.id.loadingLayout).getVisibility() == View.GONE || live.isFinishing(), 10000);
        TestSupport.idle(1000);
        return live;
    }

    /** Leaves the room as the app does, so that no link of this test reaches the next one. */
    @After
    public void tearDown() {
        // Skips an activity that has already left, for example one closed by a class-end or role
        // packet.
        if (live != null && !live.isFinishing()) {
            live.clearAndFinish();
        }
    }

    /**
     * Walks the view tree depth first and joins the text of every TextView with '|', so substring
     * checks find text inside nested rows. Only views currently attached to the tree are read.
     */
    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    private static String chat(LiveDetailActivity a) {
        return texts(a.findViewById(R.id.recyclerView_chat));
    }

    /**
     * True once the teacher-state label shows the text used while a teacher is in the room.
     */
    private static boolean teacherIn(LiveDetailActivity a) {
        return "老师正在视频".equals(((TextView) a.findViewById(R.id.tv_teacherState)).getText().toString());
    }

    @Test
    public void entersTheRoomAndSeesTheTeacherComeIn() throws Exception {
        LiveDetailActivity a = enter();
        assertEquals(View.GONE, a.findViewById(R.id.loadingLayout).getVisibility());
        // Before the teacher arrives, the label shows the teacher-absent text.
        assertEquals("当前老师不在教室", ((TextView) a.findViewById(R.id.tv_teacherState)).getText().toString());
        // enterLive puts the teacher into the room with role 3. The app should then post the entry
        // notice, switch the teacher label and show two people online.
        backend.relay.enterLive(ROOM, TEACHER, 3);
        // These three changes come from separate relay pushes, so all of them are awaited
        // together.
        TestSupport.until(() -> chat(a).contains("已进入课堂") && teacherIn(a)
                && "在线：2".equals(((TextView) a.findViewById(R.id.tv_onlineCount)).getText().toString()), 10000);
        assertEquals("老师正在视频", ((TextView) a.findViewById(R.id.tv_teacherState)).getText().toString());
        assertEquals("在线：2", ((TextView) a.findViewById(R.id.tv_onlineCount)).getText().toString());
        assertTrue(chat(a), chat(a).contains("已进入课堂"));
    }

    @Test
    public void chatGoesToTheRoomAndOthersMessagesShow() throws Exception {
        LiveDetailActivity a = enter();
        // The input row appears only after btn_showEditLayout is tapped, so it is opened before
        // typing.
        a.findViewById(R.id.btn_showEditLayout).performClick();
        EditText input = a.findViewById(R.id.et_message);
        input.setText("老师好");
        // Moves the cursor past the three typed characters, so the emoticon is inserted at the
        // end.
        input.setSelection(3);
        a.findViewById(R.id.btn_emoticon).performClick();
        TestSupport.idle(300);
        GridView emoticons = a.findViewById(R.id.grid_emoticon);
        // Picks the grid's second emoticon (position 1); its marker must follow the typed text in
        // the sent body.
        emoticons.performItemClick(null, 1, 1);
        a.findViewById(R.id.btn_sendMsg).performClick();
        List<Relay.Packet> sent = backend.relay.awaitSent(Relay.LIVE, 1, 3000);
        assertEquals("老师好[/e_001]", sent.get(0).body);
        TestSupport.idle(300);
        // a touch on the list closes the input and brings back the buttons
        a.findViewById(R.id.recyclerView_chat).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_ctrl).getVisibility());
        a.findViewById(R.id.btn_sendFlower).performClick();
        // The flower is the second LIVE packet, so awaitSent waits for two packets and reads index
        // 1.
        assertEquals(a.getString(R.string.msg_flower), backend.relay.awaitSent(Relay.LIVE, 2, 3000).get(1).body);
        // sendToRoom pushes a message from account 1002, another member; the chat list must show
        // it next to the student's own message.
        backend.relay.sendToRoom(Relay.LIVE, ROOM, 1002, "大家好");
        TestSupport.until(() -> chat(a).contains("大家好"), 10000);
        assertTrue(chat(a), chat(a).contains("老师好") && chat(a).contains("大家好"));
    }

    @Test
    public void raisedHandTakenByTheTeacherGoesOnMic() throws Exception {
        LiveDetailActivity a = enter();
        // The raise-hand tap must send its packet before the teacher's answer is simulated.
        a.findViewById(R.id.btn_raiseHands).performClick();
        assertEquals("130", backend.relay.awaitSent(Relay.LIVE, 1, 3000).get(0).body);
        TestSupport.idle(500);
        // setLiveRole gives account 1001 role 131, which must make the app offer
        // SelectResponseModeDialog.
        backend.relay.setLiveRole(ROOM, 1001, 131);
        TestSupport.until(() -> ShadowDialog.getLatestDialog() instanceof SelectResponseModeDialog, 10000);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SelectResponseModeDialog && d.isShowing());
        // Choosing voice sends a second packet and must bring up the link-mic layout.
        d.findViewById(R.id.btn_selectVoice).performClick();
        assertEquals("2", backend.relay.awaitSent(Relay.LIVE, 2, 3000).get(1).body);
        TestSupport.until(() -> a.findViewById(R.id.layout_linkMic).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_linkMic).getVisibility());
    }

    private LiveDetailActivity openGifts() throws Exception {
        // The balance is written to the account row before entering, so the gift panel shows 20.0
        // when it opens.
        backend.store.find("accounts", "accountId", 1001).addProperty("balance", 20.0);
        LiveDetailActivity a = enter();
        backend.relay.enterLive(ROOM, TEACHER, 3);
        // The gift button is tapped only after the teacher is in the room.
        TestSupport.until(() -> teacherIn(a), 10000);
        a.findViewById(R.id.btn_sendGift).performClick();
        TestSupport.idle(300);
        assertEquals(View.VISIBLE, a.findViewById(R.id.giftLayout).getVisibility());
        return a;
    }

    /**
     * Clicks the gift at index on the pager's first page. getView builds a fresh item view for the
     * click, so no layout pass is needed.
     */
    private static void pick(LiveDetailActivity a, int index) {
        ViewGroup pager = a.findViewById(R.id.vp_gift);
        GridView grid = (GridView) pager.getChildAt(0);
        grid.getAdapter().getView(index, null, grid).performClick();
    }

    @Test
    public void giftToTheTeacherIsPaidAndSentToTheRoom() throws Exception {
        LiveDetailActivity a = openGifts();
        assertEquals("20.0", ((TextView) a.findViewById(R.id.balance)).getText().toString());
        pick(a, 0);
        // gift_add raises the count of gift 0 to 2; the balance then falls from 20.0 to 18.0, so
        // the two gifts cost 2.0 in total.
        a.findViewById(R.id.gift_add).performClick();
        a.findViewById(R.id.send_gift).performClick();
        TestSupport.idle(1500);
        Relay.Packet gift = backend.relay.awaitSent(Relay.LIVE, 1, 3000).get(0);
        // The gift packet has type 836, and its JSON body names gift id 1 with a count of 2.
        assertEquals(836, gift.type);
        assertTrue(gift.body, gift.body.contains("\"giftid\":1") && gift.body.contains("\"giftcount\":2"));
        // The balance and the gift record both change only after the server answers, so both are
        // awaited together.
        TestSupport.until(() -> "18.0".equals(((TextView) a.findViewById(R.id.balance)).getText().toString())
                && backend.store.table("liveGiftRecords").size() == 1, 10000);
        assertEquals("18.0", ((TextView) a.findViewById(R.id.balance)).getText().toString());
        assertEquals(1, backend.store.table("liveGiftRecords").size());
    }

    @Test
    public void giftAboveTheBalanceOpensRecharge() throws Exception {
        LiveDetailActivity a = openGifts();
        // The gift at index 1 costs more than the 20.0 balance, so sending it must open
        // PayActivity instead.
        pick(a, 1);
        a.findViewById(R.id.send_gift).performClick();
        Intent pay = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // payGoodsType 4 is the value AccountBalanceActivityTest also uses to open PayActivity the
        // way this panel does.
        assertEquals(4, pay.getIntExtra("payGoodsType", 0));
        // A refused gift sends nothing to the room and stores no gift record.
        assertFalse(backend.relay.sent(Relay.LIVE).size() > 0);
        assertEquals(0, backend.store.table("liveGiftRecords").size());
    }

    /**
     * Builds a teacher stroke with two points on doc 77, page 2. objId tells strokes apart, so
     * strokes 1 and 2 count as two paths.
     */
    private static String stroke(int objId) {
        return "{\"stype\":3,\"act\":1,\"src\":2001,\"obj_id\":" + objId + ",\"page_id\":2,\"doc_idx\":77,"
                + "\"geo_w\":1024,\"geo_h\":576,\"points\":[{\"x\":10,\"y\":20},{\"x\":300,\"y\":200}]}";
    }

    @Test
    public void pptPageIsDownloadedAndTheTeachersStrokesDrawn() throws Exception {
        // Room state set before enter() makes the app find PPT doc 77, page 2, already on show.
        Relay.LiveRoom room = backend.relay.live(ROOM);
        room.present.addProperty("iswb", 0);
        room.present.addProperty("isppt", 1);
        room.present.addProperty("ppt_idx", 77);
        room.present.addProperty("ppt_page", 2);
        // The file's md5 field decides the folder: the page image is saved under PPT_SAVE_DIR,
        // then m77, as 77_2.jpeg.
        room.files.add(com.google.gson.JsonParser.parseString(
                "{\"id\":77,\"size\":6,\"name\":\"函数.ppt\",\"md5\":\"m77\",\"owner_id\":\"2001\"}"));
        room.shapes.add(com.google.gson.JsonParser.parseString(stroke(1)));
        // putDoc serves doc 77 as two 3-byte arrays; the saved page image must also be 3 bytes
        // long.
        backend.relay.putDoc(77, new byte[]{1, 2, 3}, new byte[]{4, 5, 6});
        LiveDetailActivity a = enter();
        WhiteBoardView board = a.findViewById(R.id.whiteBoardView);
        // Waits until the PPT has loaded, the stored stroke is on page 2, and the download
        // progress layer is closed.
        TestSupport.until(() -> board.isCurrentPPTLoadOver && board.getAllPathsByPptPagination(77, 2).size() == 1
                && a.findViewById(R.id.dwnProgressLayout).getVisibility() == View.GONE, 10000);
        assertTrue(board.isPPT() && board.getCurrentPPTId() == 77 && board.isCurrentPPTLoadOver);
        assertEquals(View.GONE, a.findViewById(R.id.dwnProgressLayout).getVisibility());
        assertEquals(3, new File(Zhiboxy.PPT_SAVE_DIR + "m77/77_2.jpeg").length());
        assertEquals(1, board.getAllPathsByPptPagination(77, 2).size());
        // A packet of type 818 carrying stroke 2 must add a second path to the same page.
        backend.relay.send(Relay.LIVE, ROOM, 818, stroke(2));
        TestSupport.until(() -> board.getAllPathsByPptPagination(77, 2).size() == 2, 10000);
        assertEquals(2, board.getAllPathsByPptPagination(77, 2).size());
    }

    @Test
    public void classEndAndTeacherAccountLeaveTheRoomWithATip() throws Exception {
        // A countdown of 1 on the room ends the class right after entry, so enter returns an
        // activity that is already leaving.
        backend.relay.live(ROOM).countdown = 1;
        LiveDetailActivity ended = enter();
        TestSupport.until(ended::isFinishing, 10000);
        assertTrue(ended.isFinishing());
        // The activity finishes with RESULT_FAILED and passes a tips extra back to its caller.
        assertEquals(LiveDetailActivity.RESULT_FAILED, Shadows.shadowOf(ended).getResultCode());
        assertEquals("课堂已结束！", Shadows.shadowOf(ended).getResultIntent().getStringExtra("tips"));
        // Resetting the countdown to 3600 keeps the second entry open until the role packet
        // arrives.
        backend.relay.live(ROOM).countdown = 3600;
        LiveDetailActivity teacher = enter();
        // Packet 803 with role 3 tells the app that this account is a teacher's; the app leaves
        // with a tip pointing to the PC client.
        backend.relay.send(Relay.LIVE, ROOM, 803, "{\"ret\":1,\"role\":3}");
        TestSupport.until(teacher::isFinishing, 10000);
        assertTrue(teacher.isFinishing());
        assertTrue(Shadows.shadowOf(teacher).getResultIntent().getStringExtra("tips").contains("请到PC端登录"));
    }
}
