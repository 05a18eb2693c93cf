/*
 * Covers registration from the login form and the recover-password link. openRegister launches
 * LoginActivity and taps register; the test then fills the fields and asks for a code. It reads
 * the code back from the backend with codeSentTo, since no SMS is involved. A good registration
 * creates the user, returns to login and ends on the profile form with the new account id. A taken
 * name and then a wrong code are each refused with a toast and no user created.
 */
package com.veldelin.simpleness.activity;

import android.widget.EditText;

import com.google.gson.JsonObject;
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

import static com.veldelin.simpleness.activity.LoginFormTest.codeSentTo;
import static com.veldelin.simpleness.activity.LoginFormTest.assertToast;
import static com.veldelin.simpleness.activity.MainActivityTest.webViewIn;
import static org.junit.Assert.assertEquals;

/** Register from the login form, and the recover-password page. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    private RegisterActivity openRegister() throws Exception {
        LoginActivity login = (LoginActivity) TestSupport.launch().get();
        // Lets the launched login screen settle before its register button is tapped.
        TestSupport.idle(2500);
        login.findViewById(R.id.btn_register).performClick();
        return TestSupport.next(RegisterActivity.class, 5000).get();
    }

    private static void fill(RegisterActivity register, int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }

    @Test
    public void registerAndLogInWithTheNewAccount() throws Exception {
        RegisterActivity register = openRegister();
        fill(register, R.id.edt_username, "student3");
        fill(register, R.id.edt_phone, "13800000003");
        // Asking for a code makes the backend hold one for this phone, which codeSentTo reads a
        // second later.
        register.findViewById(R.id.txt_get_code).performClick();
        TestSupport.idle(1000);
        fill(register, R.id.edt_code, codeSentTo(backend, "13800000003"));
        fill(register, R.id.edt_password, "secret3");
        register.findViewById(R.id.btn_register).performClick();
        // Registration completes asynchronously, so this waits until the user row exists.
        LoginFormTest.await(() -> backend.store.find("users", "username", "student3") != null);
        JsonObject user = backend.store.find("users", "username", "student3");
        assertEquals("13800000003", user.get("mobile").getAsString());
        // the login screen logs the new account in; the school then asks for its profile
        TestSupport.next(LoginActivity.class, 5000);
        TestSupport.idle(2500);
        TestSupport.next(PerfectInfoActivity.class, 10000);
        // The app's logged-in account id must equal the id the backend gave the new user.
        assertEquals(user.get("id").getAsInt(), ((AppContext) TestSupport.app()).userInfo.accountId);
    }

    @Test
    public void aTakenUserNameOrAWrongCodeIsRefused() throws Exception {
        RegisterActivity register = openRegister();
        fill(register, R.id.edt_username, "student1");
        fill(register, R.id.edt_phone, "13800000003");
        register.findViewById(R.id.txt_get_code).performClick();
        TestSupport.idle(1000);
        fill(register, R.id.edt_code, codeSentTo(backend, "13800000003"));
        fill(register, R.id.edt_password, "secret3");
        register.findViewById(R.id.btn_register).performClick();
        TestSupport.idle(1000);
        assertToast("用户名已存在");
        fill(register, R.id.edt_username, "student3");
        // Picks a code that surely differs from the one sent: if 000000 was sent it types 111111,
        // otherwise 000000.
        fill(register, R.id.edt_code, "000000".equals(codeSentTo(backend, "13800000003")) ? "111111" : "000000");
        register.findViewById(R.id.btn_register).performClick();
        TestSupport.idle(1000);
        assertToast("验证码错误");
        // Neither refused attempt created student3.
        assertEquals(null, backend.store.find("users", "username", "student3"));
    }

    @Test
    public void recoverPasswordOpensTheSchoolsPage() throws Exception {
        LoginActivity login = (LoginActivity) TestSupport.launch().get();
        TestSupport.idle(2500);
        login.findViewById(R.id.recover_password).performClick();
        WebActivity web = TestSupport.next(WebActivity.class, 5000).get();
        TestSupport.idle(300);
        // webViewIn finds the WebView in the screen's view tree, and the last URL it loaded must
        // be the recover-password address.
        assertEquals(UrlHelper.recoverPassword, Shadows.shadowOf(webViewIn(web.getWindow().getDecorView())).getLastLoadedUrl());
    }
}
