/*
 * Robolectric tests of logging in from the form with an account or a study card, checked against
 * the backend's tables and the app's state. The helpers read toasts including their custom views,
 * poll the looper until a condition or toast appears, list started services, and find verification
 * codes the backend stored for a phone. Background answers arrive in real time, so the tests poll
 * instead of idling for a fixed span.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.im.utils.SpUtils;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.SyncAuthorizeService;
import com.veldelin.simpleness.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Logging in from the form with an account or a study card. */
@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    /** The texts of the last toast shown (the app's toasts carry their own views). */
    static String toastText() {
        // Joins the plain toast text (empty when null) with every TextView text in the toast's
        // custom view, depth first; with no toast at all, the result is "".
        Toast toast = ShadowToast.getLatestToast();
        StringBuilder sb = new StringBuilder(ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast());
        if (toast != null && toast.getView() != null) {
            collect(toast.getView(), sb);
        }
        return sb.toString();
    }

    /** Runs the looper until the condition holds (background answers take real time), at most about 10 s. */
    public static void await(java.util.function.BooleanSupplier condition) {
        // Fails the test if the condition is still false after 10000 ms.
        assertTrue(TestSupport.until(condition, 10000));
    }

    /** Waits (background answers take real time) until the last toast says the text expected. */
    static void assertToast(String expected) {
        // Polls up to 100 times at 100 ms, about 10 s of looper time, then asserts once so that a
        // mismatch prints the last toast.
        for (int i = 0; i < 100 && !expected.equals(toastText()); i++) {
            TestSupport.idle(100);
        }
        assertEquals(expected, toastText());
    }

    /**
     * Appends the text of TextViews and recurses into ViewGroups; other views add nothing.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        Intent i;
        // Drains the queue: each getNextStartedService call removes one intent, so a later call
        // sees only services started since.
        while ((i = Shadows.shadowOf(TestSupport.app()).getNextStartedService()) != null) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void logInWithAccountAndPassword() throws Exception {
        TestSupport.logInFromForm("student1", "secret1");
        TestSupport.next(MainActivity.class, 5000);
        AppContext app = (AppContext) TestSupport.app();
        // Waits for the two background effects checked below, one loginStats row and saved push
        // tags, before asserting anything.
        await(() -> backend.store.table("loginStats").size() == 1
                && app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getStringSet("tags", null) != null);
        assertEquals(1001, app.userInfo.accountId);
        // the account and password went over TLS
        assertTrue(backend.store.table("logins").get(0).getAsJsonObject().get("secure").getAsBoolean());
        List<String> services = startedServices();
        assertTrue(services.contains(CheckOnlineService.class.getName()));
        assertTrue(services.contains(SyncAuthorizeService.class.getName()));
        assertEquals("1001", app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("alias", null));
        assertTrue(app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getStringSet("tags", null).contains("java"));
        JsonObject stat = backend.store.table("loginStats").get(0).getAsJsonObject();
        assertEquals("1001", stat.get("accountId").getAsString());
        // the next start logs in by itself with what was saved
        assertEquals(UIUtils.get32MD5("secret1"), SpUtils.getInstance(app).get("password", ""));
    }

    @Test
    public void aSpaceInsideThePasswordIsTakenOut() throws Exception {
        // The field itself loses the space, so it reads secret1 and the login succeeds.
        LoginActivity login = TestSupport.logInFromForm("student1", "secr et1");
        assertEquals("secret1", ((EditText) login.findViewById(R.id.password)).getText().toString());
        TestSupport.next(MainActivity.class, 5000);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnTheForm() throws Exception {
        LoginActivity login = TestSupport.logInFromForm("student1", "wrong");
        TestSupport.idle(1500);
        assertToast("用户名或密码错误");
        assertTrue(login.findViewById(R.id.btn_login).isShown());
        assertNull(((AppContext) TestSupport.app()).userInfo);
        // No user info and no started activity show that the failed login changed nothing.
        assertNull(Shadows.shadowOf(TestSupport.app()).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity login = TestSupport.logInFromForm("student1", "");
        TestSupport.idle(500);
        assertToast("密码不能为空");
        // The logins table stays empty, so the check runs before any request.
        assertEquals(0, backend.store.table("logins").size());
        assertFalse(login.isFinishing());
    }

    /** The code the backend "sent" to a phone. */
    static String codeSentTo(Backend backend, String mobile) {
        // Polls until the backend has stored a code for the number, then reads it again; when one
        // mobile has several codes, the last one wins.
        await(() -> codeIn(backend, mobile) != null);
        return codeIn(backend, mobile);
    }

    private static String codeIn(Backend backend, String mobile) {
        String code = null;
        for (com.google.gson.JsonElement e : backend.store.table("verifyCodes")) {
            if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                code = e.getAsJsonObject().get("code").getAsString();
            }
        }
        return code;
    }

    @Test
    public void logInWithAStudyCardAndBindAPhone() throws Exception {
        // A card number leads to the binding screen, which receives the card number. After binding
        // with a code and a new password, the app returns to LoginActivity, logs in as the bound
        // account and, for a new account, opens PerfectInfoActivity.
        TestSupport.logInFromForm("stk1001", "card01");
        BindingPhoneNumberActivity bind = TestSupport.next(BindingPhoneNumberActivity.class, 5000).get();
        assertEquals("stk1001", bind.getIntent().getStringExtra("cardNo"));
        ((EditText) bind.findViewById(R.id.edt_phone)).setText("13800000001");
        bind.findViewById(R.id.txt_get_code).performClick();
        TestSupport.idle(1000);
        ((EditText) bind.findViewById(R.id.edt_code)).setText(codeSentTo(backend, "13800000001"));
        ((EditText) bind.findViewById(R.id.edt_password)).setText("newpass1");
        bind.findViewById(R.id.btn_binding).performClick();
        TestSupport.idle(1000);
        // back to the login screen, which logs in with the bound account; a new account fills in its profile first
        TestSupport.next(LoginActivity.class, 5000);
        TestSupport.idle(2500);
        TestSupport.next(PerfectInfoActivity.class, 10000);
        int id = ((AppContext) TestSupport.app()).userInfo.accountId;
        // The card's studyCards row now points at the logged-in account, whose username is the
        // bound phone.
        assertEquals(id, backend.store.find("studyCards", "cardNo", "stk1001").get("accountId").getAsInt());
        assertEquals("13800000001", ((AppContext) TestSupport.app()).userInfo.username);
    }

    @Test
    public void aWrongCardPasswordShowsTheServersMessage() throws Exception {
        TestSupport.logInFromForm("stk1001", "nope");
        TestSupport.idle(1500);
        assertToast("学习卡卡号或密码错误");
    }
}
