/*
 * Tests the profile form that appears at login when a required field is missing. setUp removes
 * student1's realName so that login leads to PerfectInfoActivity instead of the main screen. In
 * the form, row 0 takes the name, row 1 opens the region picker and the last row submits. The
 * first test fills the name, picks a province and then a city in AddressActivity, and hands its
 * result back to the form. It then submits and checks the saved record, while the second test
 * submits with the name empty and expects a toast.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

import static com.veldelin.simpleness.activity.LoginFormTest.assertToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A school that asks for profile fields the user has not filled in: the form, the region picker, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PerfectInfoActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        // student1 has not given the school his real name yet
        backend.store.find("registerInfos", "userId", 1001).remove("realName");
    }

    private PerfectInfoActivity logIn() throws Exception {
        TestSupport.logInFromForm("student1", "secret1");
        // Waits up to 5 s for the form and then idles briefly so its rows are laid out.
        PerfectInfoActivity form = TestSupport.next(PerfectInfoActivity.class, 5000).get();
        TestSupport.idle(300);
        return form;
    }

    /** Taps a row of a list on screen. */
    private static void tapRow(ListView list, int position) {
        // Passes the position as the row id too; the row view must be a laid-out child.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void fillInTheProfileAndPickARegion() throws Exception {
        PerfectInfoActivity form = logIn();
        ListView list = (ListView) form.findViewById(R.id.list);
        ((EditText) list.getChildAt(0).findViewById(R.id.edt_value)).setText("张一");
        list.getChildAt(1).findViewById(R.id.rel_info).performClick();
        // The region row starts AddressActivity for a result; the test builds that activity itself
        // from the started intent.
        Intent pickRegion = Shadows.shadowOf(form).getNextStartedActivity();
        ActivityController<AddressActivity> region = org.robolectric.Robolectric.buildActivity(AddressActivity.class, pickRegion).setup();
        ListView places = (ListView) region.get().findViewById(R.id.list);
        // The picker first shows two entries, with 广东 in row 1; tapping it loads its cities, with
        // 广州 in row 0. Tapping a city makes the picker finish.
        LoginFormTest.await(() -> places.getChildCount() == 2);
        assertEquals("广东", ((TextView) places.getChildAt(1).findViewById(R.id.txt_name)).getText().toString());
        tapRow(places, 1);
        LoginFormTest.await(() -> "广州".equals(((TextView) places.getChildAt(0).findViewById(R.id.txt_name)).getText().toString()));
        tapRow(places, 0);
        LoginFormTest.await(region.get()::isFinishing);
        // The picker's result intent is delivered to the form by hand, with the original request
        // intent, so the form can show 广州.
        Shadows.shadowOf(form).receiveResult(pickRegion, Activity.RESULT_OK, Shadows.shadowOf(region.get()).getResultIntent());
        TestSupport.idle(300);
        assertEquals("广州", ((TextView) list.getChildAt(1).findViewById(R.id.txt_value)).getText().toString());

        // The last row is the submit button; saving leads on to MainActivity.
        list.getChildAt(list.getChildCount() - 1).performClick();
        TestSupport.next(MainActivity.class, 5000);
        JsonObject saved = backend.store.find("registerInfos", "userId", 1001);
        assertEquals("张一", saved.get("realName").getAsString());
        assertEquals("广州", saved.get("city").getAsString());
    }

    @Test
    public void aRequiredFieldLeftEmptyIsAskedFor() throws Exception {
        PerfectInfoActivity form = logIn();
        ListView list = (ListView) form.findViewById(R.id.list);
        // With the name still empty, submitting shows the name prompt and the form stays open.
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertToast("请填写真实姓名");
        assertTrue(!form.isFinishing());
    }
}
