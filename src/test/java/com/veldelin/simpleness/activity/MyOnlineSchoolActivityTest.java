/*
 * Robolectric tests of the school-picker screen for an account enrolled at two schools. setUp sets
 * the multi-school flag in SpUtils, then openSchools logs in, taps the home page's switch-school
 * control and waits for the grid to fill. One test picks the other school and checks that the new
 * id is saved and loaded. The other drops a school from the backend profile and checks the
 * revocation notice and the switch-account logout.
 */
package com.veldelin.simpleness.activity;

import android.widget.GridView;
import android.widget.TextView;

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

import static com.veldelin.simpleness.activity.MainActivityTest.webViewIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** student2 studies at two schools: switch school from the home page, a school that revoked him, switch account. */
@RunWith(RobolectricTestRunner.class)
public class MyOnlineSchoolActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        // what signing up at the second school left on the device
        SpUtils.getInstance(TestSupport.app()).put("isMultipeNetchool", true);
    }

    /**
     * Waits for the grid, because its adapter fills asynchronously.
     */
    private MyOnlineSchoolActivity openSchools() throws Exception {
        TestSupport.logInFromForm("student2", "secret2");
        MainActivity main = TestSupport.next(MainActivity.class, 5000).get();
        TestSupport.idle(1000);
        main.getCurrentFragment().getView().findViewById(R.id.change_org).performClick();
        MyOnlineSchoolActivity schools = TestSupport.next(MyOnlineSchoolActivity.class, 5000).get();
        GridView grid = (GridView) schools.findViewById(R.id.gridview);
        LoginFormTest.await(() -> grid.getAdapter().getCount() > 0);
        return schools;
    }

    @Test
    public void switchToTheOtherSchool() throws Exception {
        MyOnlineSchoolActivity schools = openSchools();
        GridView grid = (GridView) schools.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount()); // two schools and the scan tile
        // Position 1 is the second school; position 0 is the current one and the last tile is the
        // scan entry.
        grid.performItemClick(null, 1, 1);
        MainActivity main = TestSupport.next(MainActivity.class, 10000).get();
        TestSupport.idle(300);
        // Choosing a school saves its id under netschoolId and reopens MainActivity on that
        // school's home page.
        assertEquals("21790", SpUtils.getInstance(main).get("netschoolId", ""));
        assertEquals(UrlHelper.getHomeWAPUrl("21790"),
                Shadows.shadowOf(webViewIn(main.getCurrentFragment().getView())).getLastLoadedUrl());
    }

    @Test
    public void aSchoolThatRevokedTheStudentSaysSoAndSwitchAccountLogsOut() throws Exception {
        SpUtils sp = SpUtils.getInstance(TestSupport.app());
        // saved when student2 last chose this school
        sp.put("accountId", "1002");
        sp.put("companyName", "示例学堂");
        // Drops the first school from the backend profile, so the school saved locally above is no
        // longer in the account's list.
        backend.store.find("accountProfiles", "userId", 1002).getAsJsonArray("schools").remove(0);
        MyOnlineSchoolActivity schools = openSchools();
        TextView notice = (TextView) schools.findViewById(R.id.netschool_not_exist);
        // the list fills on a background thread before the handler writes the notice
        LoginFormTest.await(() -> notice.length() > 0);
        // The notice is built from the saved companyName.
        assertEquals("示例学堂已经取消你的学员资格", notice.getText().toString());

        schools.findViewById(R.id.drawable_right1).performClick();
        TestSupport.next(LoginActivity.class, 5000);
        // Switching account clears the in-memory user and the saved password before the login
        // screen opens.
        assertNull(((AppContext) TestSupport.app()).userInfo);
        assertEquals("", sp.get("password", ""));
    }
}
