/*
 * Robolectric tests of the settings screen and the feedback screen behind it. openSettings logs
 * in, switches to the personal-centre tab, fetches that tab's page from the backend and passes its
 * settings link to the tab's WebView client. The tests cover the mobile-data switch, sending
 * feedback, the 150-character limit and logging out.
 */
package com.veldelin.simpleness.activity;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.im.utils.SpUtils;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.UrlHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import backend.Backend;

import static com.veldelin.simpleness.activity.MainActivityTest.fetch;
import static com.veldelin.simpleness.activity.MainActivityTest.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings, reached from the personal-centre page, and the feedback screen behind it. */
@RunWith(RobolectricTestRunner.class)
public class MySetActivittyTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    /**
     * The page is fetched separately with the session cookie, since the shadow WebView does not
     * load it.
     */
    private MySetActivitty openSettings() throws Exception {
        TestSupport.logInFromForm("student1", "secret1");
        MainActivity main = TestSupport.next(MainActivity.class, 5000).get();
        TestSupport.idle(1000);
        main.findViewById(R.id.tab_myself).performClick();
        WebView web = (WebView) main.getCurrentFragment().getView().findViewById(R.id.webView);
        String page = fetch(UrlHelper.mySelfWap("1.0", "21788"), AppContext.Cookie);
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(page, "设置"));
        return TestSupport.next(MySetActivitty.class, 5000).get();
    }

    @Test
    public void allowMobileDataAndSendFeedback() throws Exception {
        MySetActivitty set = openSettings();
        ((CheckBox) set.findViewById(R.id.check_net_status)).performClick();
        // The checkbox writes its state straight to SpUtils under netStatus.
        assertTrue(SpUtils.getInstance(set).get("netStatus", false));

        set.findViewById(R.id.rel_feedback).performClick();
        FankuiActivity fankui = TestSupport.next(FankuiActivity.class, 5000).get();
        ((EditText) fankui.findViewById(R.id.fankui_text)).setText("播放很流畅");
        ((EditText) fankui.findViewById(R.id.qq)).setText("12345");
        fankui.findViewById(R.id.drawable_right1).performClick();
        // Sending is asynchronous; the screen finishes only after the server accepts the feedback.
        LoginFormTest.await(fankui::isFinishing);
        JsonObject feedback = backend.store.table("feedbacks").get(0).getAsJsonObject();
        // The stored content is the text, a newline, then the QQ field with a QQ: prefix.
        assertEquals("播放很流畅\nQQ:12345", feedback.get("content").getAsString());
        // 1001 is the logged-in account's user id, taken from the session.
        assertEquals(1001, feedback.get("userId").getAsInt());
        assertTrue(fankui.isFinishing());
    }

    @Test
    public void feedbackIsCutTo150Characters() throws Exception {
        MySetActivitty set = openSettings();
        set.findViewById(R.id.rel_feedback).performClick();
        FankuiActivity fankui = TestSupport.next(FankuiActivity.class, 5000).get();
        EditText text = (EditText) fankui.findViewById(R.id.fankui_text);
        // 160 NUL characters each replaced by 好 give 160 characters, ten more than the limit.
        text.setText(new String(new char[160]).replace('\0', '好'));
        // The field keeps only the first 150, and the remaining-count label shows 0.
        assertEquals(150, text.getText().length());
        assertEquals("0", ((TextView) fankui.findViewById(R.id.Textnumber)).getText().toString());
    }

    @Test
    public void logOutReturnsToTheLoginForm() throws Exception {
        MySetActivitty set = openSettings();
        // Logout clears the user and the saved password, then shows the login form.
        set.findViewById(R.id.btn_logout).performClick();
        LoginActivity login = TestSupport.next(LoginActivity.class, 5000).get();
        TestSupport.idle(300);
        assertEquals(null, ((AppContext) TestSupport.app()).userInfo);
        assertEquals("", SpUtils.getInstance(login).get("password", ""));
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }
}
