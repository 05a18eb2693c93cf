/*
 * Robolectric tests of the launcher's login screen. With no saved account, the splash gives way to
 * the form after about 2.5 s of looper time. With a saved username and MD5 of the password, the
 * app logs in behind the splash and starts MainActivity.
 */
package com.veldelin.simpleness.activity;

import com.im.utils.SpUtils;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    @Test
    public void launcherShowsTheLoginFormAfterTheSplash() throws Exception {
        // TestSupport.launch gives the launcher activity, which is the LoginActivity.
        LoginActivity login = (LoginActivity) TestSupport.launch().get();
        assertTrue(login.findViewById(R.id.img_splash).isShown());
        TestSupport.idle(2500);
        assertTrue(login.findViewById(R.id.username).isShown());
        assertTrue(login.findViewById(R.id.password).isShown());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void savedCredentialsLogInWithoutTheForm() throws Exception {
        SpUtils.getInstance(TestSupport.app()).put("username", "student1");
        // The password is saved as its 32-character MD5 through UIUtils.get32MD5, the same form
        // that a login from the form saves.
        SpUtils.getInstance(TestSupport.app()).put("password", UIUtils.get32MD5("secret1"));
        LoginActivity login = (LoginActivity) TestSupport.launch().get();
        TestSupport.idle(2500);
        // the splash stays over the form while the saved account logs in
        assertTrue(login.findViewById(R.id.img_splash).isShown());
        TestSupport.next(MainActivity.class, 5000);
        // The saved account id 1001 shows that the automatic login succeeded.
        assertEquals(1001, (int) SpUtils.getInstance(TestSupport.app()).get("AccountId", 0));
    }
}
