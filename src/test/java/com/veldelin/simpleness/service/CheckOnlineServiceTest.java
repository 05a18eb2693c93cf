/*
 * Tests how the CheckOnlineService, started at login, reacts to two server-side changes. setUp
 * logs in through the form, finds the service start that login queued, and builds the service from
 * that intent. Each test then changes the backend's state and polls until the app responds.
 * tearDown destroys the service so that it does no more work after the test.
 */
package com.veldelin.simpleness.service;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The session watch started at login: logged in elsewhere → back to the login form; session gone → silent re-login. */
@RunWith(RobolectricTestRunner.class)
public class CheckOnlineServiceTest {

    private Backend backend;
    /**
     * Controller for the service built in setUp; tearDown destroys it.
     */
    private ServiceController<CheckOnlineService> watch;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        TestSupport.logInFromForm("student1", "secret1");
        TestSupport.next(MainActivity.class, 5000);
        // the service LoginActivity started
        Intent started;
        // Drains the queued service starts until the CheckOnlineService one is found, discarding
        // any others; if there is none, the loop ends with started null.
        while ((started = Shadows.shadowOf(TestSupport.app()).getNextStartedService()) != null
                && !CheckOnlineService.class.getName().equals(started.getComponent().getClassName())) {
        }
        // Only create() is called on the service, with no start command.
        watch = Robolectric.buildService(CheckOnlineService.class, started).create();
    }

    @After
    public void tearDown() {
        watch.destroy();
    }

    /**
     * Joins the texts of every TextView under the view, depth-first and with no separator, so a
     * contains check can match text split across neighbouring views.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void loggedInOnAnotherDeviceReturnsToTheLoginFormWithANotice() throws Exception {
        // student1 logs in on another device
        HttpURLConnection other = (HttpURLConnection) new URL("http://passport.coursehub.example/login/1").openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write(("j_username=student1&j_password=" + backend.store.md5("secret1")).getBytes("UTF-8"));
        }
        assertEquals(200, other.getResponseCode());
        // The limit is long because the app has to notice the second login on its own before
        // returning to the login form.
        LoginActivity login = TestSupport.next(LoginActivity.class, 60000).get();
        assertTrue(login.getIntent().getBooleanExtra("isOut", false));
        TestSupport.idle(2500);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(texts(notice.getWindow().getDecorView()).contains("您的帐号已在其他设备登录，请重新登录!"));
        // Besides the notice, the app drops its logged-in user.
        assertNull(((AppContext) TestSupport.app()).userInfo);
    }

    @Test
    public void anOverdueSessionLogsInAgainWithTheSavedAccount() throws Exception {
        // The cookie before the reset is kept, so a change in AppContext.Cookie shows that a new
        // session was made.
        String cookie = AppContext.Cookie;
        backend.store.reset(); // the server forgot the session
        // Polls in steps of 100 for at most 600 rounds, 60000 in all, and stops as soon as the
        // cookie changes.
        for (int i = 0; i < 600 && cookie.equals(AppContext.Cookie); i++) {
            TestSupport.idle(100);
        }
        TestSupport.idle(300);
        // The reset also cleared the form login made in setUp, so the one row left is the silent
        // re-login.
        assertEquals(1, backend.store.table("logins").size());
        assertNotEquals(cookie, AppContext.Cookie);
        // The re-login is for the same account, 1001, as before the reset.
        assertEquals(1001, ((AppContext) TestSupport.app()).userInfo.accountId);
        // No activity is started, so the user never sees the login form during the re-login.
        assertNull(Shadows.shadowOf(TestSupport.app()).getNextStartedActivity());
    }
}
