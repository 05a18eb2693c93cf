/*
 * Tests the teacher's view of who has finished a homework. openFinished walks from a group chat
 * through the homework list and an existing homework to StudentFinishWorkActivity, and each test
 * then acts on that screen. One test seeds a submitted answer, reviews it through
 * HomeworkDetailsActivity, and checks the comment and new status on the seeded object. The other
 * reminds the members who have not submitted, then checks the stored remind and the refreshed row
 * label.
 */
package com.im.ui;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StudentFinishWorkActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    @Test
    public void teacherReviewsASubmittedAnswer() throws Exception {
        // student2 has submitted an answer to homework 1
        JsonObject answer = new JsonObject();
        answer.addProperty("id", 1);
        answer.addProperty("workId", 1);
        answer.addProperty("accountId", 1002);
        answer.addProperty("status", 2);
        // The content is a JSON string holding a result list of typed parts; the details screen
        // must show the text of the type 0 part.
        answer.addProperty("content", "{\"result\":[{\"type\":0,\"content\":\"已背诵，默写全对\"}]}");
        // The later asserts read this same object, so they pass only if the backend updates the
        // row it was given.
        backend.store.table("groupWorkAnswers").add(answer);

        StudentFinishWorkActivity finished = openFinished();
        ChatGroupActivityTest.clickText(finished.findViewById(R.id.listview), "Student Two");
        HomeworkDetailsActivity details = TestSupport.next(HomeworkDetailsActivity.class, 3000).get();
        TestSupport.idle(1500);
        assertTrue(ChatGroupActivityTest.texts(details.findViewById(R.id.answer_container)).contains("已背诵，默写全对"));

        ((EditText) details.findViewById(R.id.comment_edit)).setText("很好，继续保持");
        // Submitting a comment must move the status from 2 to 3 and store the comment text on the
        // answer row.
        details.findViewById(R.id.comment_submit).performClick();
        TestSupport.idle(1500);
        assertEquals(3, answer.get("status").getAsInt());
        assertEquals("很好，继续保持", answer.get("comment").getAsString());
    }

    @Test
    public void teacherRemindsTheMembersThatHaveNotSubmitted() throws Exception {
        StudentFinishWorkActivity finished = openFinished();
        // The remind button acts on the unsubmitted tab, so that tab is selected first.
        finished.findViewById(R.id.tab_unsubmitted).performClick();
        finished.findViewById(R.id.remind_all).performClick();
        TestSupport.idle(1500);
        // The first stored remind must name account 1002 and homework 1.
        JsonObject remind = backend.store.table("groupWorkReminds").get(0).getAsJsonObject();
        assertEquals(1002, remind.get("accountId").getAsInt());
        assertEquals(1, remind.get("workId").getAsInt());

        // The refresh broadcast makes the screen reload its data. The tab is then clicked again so
        // that the rebuilt unsubmitted list is the one being read.
        finished.sendBroadcast(new Intent("com.veldelin.netSchool.refreshHomework"));
        TestSupport.idle(1500);
        finished.findViewById(R.id.tab_unsubmitted).performClick();
        TestSupport.idle(300);
        String rows = ChatGroupActivityTest.texts(finished.findViewById(R.id.listview));
        assertTrue(rows, rows.contains(finished.getString(R.string.has_remind)));
    }

    /**
     * The homework titled in the list must already exist in the backend's data. Clicking it opens
     * ReleaseHomeworkActivity, and that screen's bottom button leads on to
     * StudentFinishWorkActivity.
     */
    private StudentFinishWorkActivity openFinished() throws Exception {
        ChatGroupActivity chat = ChatGroupActivityTest.openGroupChat(backend);
        ManageWorkListActivity works = ChatGroupActivityTest.popupItem(chat, R.id.chat_group_homework,
                ManageWorkListActivity.class);
        TestSupport.idle(1000);
        ChatGroupActivityTest.clickText(works.findViewById(R.id.listview), "第二章练习");
        ReleaseHomeworkActivity work = TestSupport.next(ReleaseHomeworkActivity.class, 3000).get();
        TestSupport.idle(1000);
        // Searching inside homework_container first picks the bottom button in that container, not
        // another view with the same id.
        work.findViewById(R.id.homework_container).findViewById(R.id.homework_release_bottom).performClick();
        StudentFinishWorkActivity finished = TestSupport.next(StudentFinishWorkActivity.class, 3000).get();
        TestSupport.idle(1000);
        return finished;
    }
}
