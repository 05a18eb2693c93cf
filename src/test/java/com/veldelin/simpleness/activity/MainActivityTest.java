/*
 * Robolectric tests that log in, then drive the main screen's tabs and the home page's links. The
 * static helpers webViewIn, fetch and link are also used by the other screen tests. Most tests
 * follow one path: fetch a page from the test backend with the session cookie that login stored in
 * AppContext.Cookie, pull out the href of a link by its visible text, and hand it to the shown
 * WebView's client through shouldOverrideUrlLoading. They then check which fragment or activity
 * that opened. Rows that a test adds to or edits in the backend store must be in place before the
 * fetch, because the page is built from them.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.fragment.CommunicateFragment;
import com.veldelin.simpleness.fragment.MyselfFragment;
import com.veldelin.simpleness.fragment.WebFragment;
import com.veldelin.simpleness.http.UrlHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen and its three tabs; a link of the home page opens the native screen it names,
 * the VIP and award pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set up again before every test; tests add or edit rows in its store so that pages fetched
     * afterwards show them.
     */
    private backend.Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    /** The WebView inside a view (the one an XWalkView wraps). */
    public static WebView webViewIn(View v) {
        // Depth-first search in child order: the first WebView found wins, and null comes back
        // when the tree holds none.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webViewIn(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** A page as the WebView gets it from the backend (through the proxy, with the app's session cookie). */
    public static String fetch(String url, String cookie) throws Exception {
        // Only the Cookie header is set, so the backend sees the same session as the app's
        // WebView; a non-2xx status makes getInputStream throw and fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", cookie);
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int n; (n = in.read()) != -1; ) {
            out.write(n);
        }
        // The whole body is buffered as bytes before decoding, so a multi-byte UTF-8 character
        // (all the Chinese link texts) is never split across reads.
        return out.toString("UTF-8");
    }

    /** The href of the link with the given text, as the WebView hands it on when tapped. */
    public static String link(String html, String text) {
        // The text goes into the pattern as is, so it must hold no regex metacharacters, and the
        // anchor must end with href followed directly by "> and the text; the first match wins.
        Matcher m = Pattern.compile("href=\"([^\"]*)\">" + text + "<").matcher(html);
        // The link text is the failure message, so a missing link names itself.
        assertTrue(text, m.find());
        // Hrefs that carry JSON arrive HTML-escaped: {&quot;pageIndex&quot;:117} becomes
        // {"pageIndex":117}, the form the client parses.
        return m.group(1).replace("&quot;", "\"");
    }

    static MainActivity logIn() throws Exception {
        TestSupport.logInFromForm("student1", "secret1");
        MainActivity main = TestSupport.next(MainActivity.class, 5000).get();
        // Lets the home fragment start loading its URL before callers read getLastLoadedUrl.
        TestSupport.idle(1000);
        return main;
    }

    @Test
    public void theThreeTabsShowTheirFirstScreens() throws Exception {
        MainActivity main = logIn();
        WebFragment home = (WebFragment) main.getCurrentFragment();
        // 21788 is the school the logged-in account belongs to, so the home tab loads that
        // school's page.
        assertEquals(UrlHelper.getHomeWAPUrl("21788"), Shadows.shadowOf(webViewIn(home.getView())).getLastLoadedUrl());
        assertEquals("首页", ((TextView) main.findViewById(R.id.tab_home)).getText().toString());

        main.findViewById(R.id.tab_myself).performClick();
        // Runs the looper so the fragment transaction commits before getCurrentFragment is read.
        TestSupport.idle(500);
        MyselfFragment myself = (MyselfFragment) main.getCurrentFragment();
        // position_change holds the chosen tab's index: the personal-centre tab is 3, the
        // communicate tab 2.
        assertEquals(3, main.position_change);
        // Tabs switch by show and hide, so the home fragment stays added but hidden.
        assertTrue(myself.isVisible() && home.isHidden());
        assertEquals("Student One", ((TextView) myself.getView().findViewById(R.id.txt_username)).getText().toString());
        // Only the prefix is checked, since more query parameters follow organizationId.
        assertTrue(Shadows.shadowOf((WebView) myself.getView().findViewById(R.id.webView)).getLastLoadedUrl()
                .startsWith(UrlHelper.getHttpHeader() + "wap/wangxiao/topersonal?organizationId=21788"));

        main.findViewById(R.id.tab_communicate).performClick();
        TestSupport.idle(500);
        assertTrue(main.getCurrentFragment() instanceof CommunicateFragment);
        assertEquals(2, main.position_change);
    }

    @Test
    public void aCustomerServiceMessageOpensTheCommunicateTab() throws Exception {
        logIn();
        // The login has already set up the session; this extra makes a new MainActivity open
        // straight on the communicate tab.
        Intent intent = new Intent(TestSupport.app(), MainActivity.class).putExtra("jumpcommunicate", true);
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(main.getCurrentFragment() instanceof CommunicateFragment);
    }

    @Test
    public void aHomePageLinkOpensTheNativeScreenItNames() throws Exception {
        MainActivity main = logIn();
        WebView web = webViewIn(main.getCurrentFragment().getView());
        com.google.gson.JsonObject course = new com.google.gson.JsonObject();
        course.addProperty("id", 501);
        course.addProperty("courseTitle", "英语入门");
        // Added before the fetch so the home page lists the new course.
        backend.store.table("courses").add(course);
        String html = fetch(UrlHelper.getHomeWAPUrl("21788"), com.veldelin.simpleness.app.AppContext.Cookie);
        // a course opens its detail screen
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.coursehub.example" + link(html, "英语入门"));
        // The course href gets a host put in front before it reaches the client; the detail intent
        // carries the id 501 as the string extra "501".
        Intent detail = Shadows.shadowOf(TestSupport.app()).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("501", detail.getStringExtra("course_id"));
        // "我的" jumps to the personal-centre tab, "学习记录" opens the study record screen
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(html, "我的"));
        // This link does not start an activity; it switches tabs in the same MainActivity.
        assertTrue(main.getCurrentFragment() instanceof MyselfFragment);
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(html, "学习记录"));
        TestSupport.next(StudyRecordActivity.class, 5000);
    }

    @Test
    public void theVipPageShowsTheMembershipAndAnActivityTheUsersAwards() throws Exception {
        MainActivity main = logIn();
        // The stored profile of user 1001 is changed in place; the VIP page fetched below reads
        // these two fields.
        com.google.gson.JsonObject profile = backend.store.find("accountProfiles", "userId", 1001);
        profile.addProperty("isMember", true);
        profile.addProperty("memberDeadline", "2027-06-30");
        String cookie = com.veldelin.simpleness.app.AppContext.Cookie;
        WebView web = webViewIn(main.getCurrentFragment().getView());
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(fetch(UrlHelper.getHomeWAPUrl("21788"), cookie), "大会员"));
        // The new WebActivity's WebView is found through its decor view, since its layout id is
        // not used here.
        web = webViewIn(TestSupport.next(WebActivity.class, 5000).get().getWindow().getDecorView());
        // Refetched with the same cookie, so the page is built for the member profile set above.
        String vip = fetch(Shadows.shadowOf(web).getLastLoadedUrl(), cookie);
        assertTrue(vip, vip.contains("会员有效期至 2027-06-30"));
        // an activity of the VIP page, then its "领取奖励" page, lists the user's awards in it
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(vip, "会员学习有奖"));
        web = webViewIn(TestSupport.next(WebActivity.class, 5000).get().getWindow().getDecorView());
        String activity = fetch(Shadows.shadowOf(web).getLastLoadedUrl(), cookie);
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(activity, "领取奖励"));
        web = webViewIn(TestSupport.next(WebActivity.class, 5000).get().getWindow().getDecorView());
        // The award page URL is receivedReward followed by the activity id, here 1.
        assertEquals(UrlHelper.receivedReward + "1", Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(fetch(UrlHelper.receivedReward + "1", cookie).contains("<p>课程优惠券 20元</p>"));
    }

    @Test
    public void theNewsPageByCategoryAndOnePost() throws Exception {
        MainActivity main = logIn();
        WebView home = webViewIn(main.getCurrentFragment().getView());
        String html = fetch(UrlHelper.getHomeWAPUrl("21788"), com.veldelin.simpleness.app.AppContext.Cookie);
        Shadows.shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, link(html, "资讯"));
        WebActivity news = TestSupport.next(WebActivity.class, 5000).get();
        // the drawer lists the categories; one of them opens its posts
        news.findViewById(R.id.category_list).performClick();
        android.widget.ListView categories = (android.widget.ListView) news.findViewById(R.id.frist_class_list);
        // The categories load asynchronously, so the test waits until all three are in the
        // adapter.
        LoginFormTest.await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        // Taps the third category (position 2, id 2); the list URL checked below carries category
        // "2".
        categories.performItemClick(null, 2, 2);
        WebActivity list = TestSupport.next(WebActivity.class, 5000).get();
        WebView web = webViewIn(list.getWindow().getDecorView());
        assertEquals(UrlHelper.getInfolist("21788", "2"), Shadows.shadowOf(web).getLastLoadedUrl());
        // Fetched with an empty cookie, so this list and the post below are served without a
        // session.
        String posts = fetch(UrlHelper.getInfolist("21788", "2"), "");
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(posts, "如何下载课程"));
        WebActivity post = TestSupport.next(WebActivity.class, 5000).get();
        String url = Shadows.shadowOf(webViewIn(post.getWindow().getDecorView())).getLastLoadedUrl();
        assertEquals(UrlHelper.getInfoDetailUrl("2"), url);
        assertTrue(fetch(url, "").contains("在课程详情页点下载。"));
    }
}
