/*
 * Covers the course detail screen for a bought course, a package with its child courses, a
 * face-to-face class, a free sign-up, an unbought paid course and the share button. The static
 * helpers are shared with other tests: open logs in (or reuses a MainActivity) and follows a
 * course URL through WebFragmentUtils; page finds a tab's fragment by its class; confirm presses
 * OK on the latest dialog. shareActivityOfACourse changes the static UrlHelper.netSchoolId and
 * restores it in a finally block, so later tests run with the school build setting again.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.fragment.CourseDetailCourseContentListFragment;
import com.veldelin.simpleness.fragment.CourseDetailCourseListFragment;
import com.veldelin.simpleness.http.UrlHelper;
import com.google.gson.JsonElement;
import com.veldelin.simpleness.utils.WebFragmentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static com.veldelin.simpleness.activity.CourseDiscoveryTest.row;
import static com.veldelin.simpleness.activity.CourseDiscoveryTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    /** Logs in and opens a course's detail through the home page's course link. */
    static CourseDetailActivity open(String courseId) throws Exception {
        // Logs in as student1 first, so every course opened this way reflects that account's
        // purchases and sign-ups.
        return open(CourseDiscoveryTest.logIn(), courseId);
    }

    static CourseDetailActivity open(MainActivity main, String courseId) throws Exception {
        // Sends a course detail URL through the same jump the home page's links use.
        WebFragmentUtils.fragmentJump(WebFragmentUtils.HOME, main,
                "http://www.coursehub.example/wap/course/detail/" + courseId, -1, -1);
        // The jump starts the detail screen, so it is picked up from the started activities; the
        // idle then lets its data load before callers assert.
        CourseDetailActivity detail = TestSupport.next(CourseDetailActivity.class, 3000).get();
        TestSupport.idle(1500);
        return detail;
    }

    static <T extends Fragment> T page(CourseDetailActivity a, Class<T> type) {
        // Returns the first attached fragment of the requested class; if none matches, the
        // AssertionError fails the test and names the missing class.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static String text(CourseDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void courseDetailWithItsTabs() throws Exception {
        CourseDetailActivity detail = open("502");
        // The four tab labels are concatenated in order, so one comparison checks both their text
        // and their order.
        assertEquals(4, detail.tabs.size());
        assertEquals("目录详情学员评论提问", texts(detail.tabs.get(0)) + texts(detail.tabs.get(1))
                + texts(detail.tabs.get(2)) + texts(detail.tabs.get(3)));
        // bought: the contents open first
        assertEquals(0, detail.tabPagers.mViewPager.getCurrentItem());
        // The buy button's label for a course the account already owns.
        assertEquals("课程已购买", text(detail, R.id.textView_buyCourse));
        AdapterView<?> contents = (AdapterView<?>) page(detail, CourseDetailCourseContentListFragment.class).getView();
        // the header's placeholder row, the chapter, its lessons
        assertEquals(4, contents.getAdapter().getCount());
        // Row 2 is the first lesson, after the placeholder row and the chapter row.
        assertTrue(texts(contents.getAdapter().getView(2, null, contents)).contains("1.1 邮件格式"));
        // The price fields are read only after switching to the details tab and idling.
        detail.tabs.get(1).performClick();
        TestSupport.idle(500);
        // Both the list price and the current price are shown with two decimals and a unit suffix.
        assertEquals("199.00元", text(detail, R.id.textView_price));
        assertEquals("99.00元", text(detail, R.id.textView_currentPrice));
    }

    @Test
    public void packageAndFaceToFaceTabs() throws Exception {
        CourseDetailActivity pack = open("601");
        assertEquals("目录详情学员评论提问", texts(pack.tabs.get(0)) + texts(pack.tabs.get(1))
                + texts(pack.tabs.get(2)) + texts(pack.tabs.get(3)));
        // For a package, the contents tab lists child courses instead of lessons.
        AdapterView<?> children = (AdapterView<?>) page(pack, CourseDetailCourseListFragment.class).getView();
        assertTrue(texts(children.getAdapter().getView(2, null, children)).contains("商务英语"));
        // a child course opens its own detail inside the package
        children.performItemClick(null, 2, 2);
        // The child opens as a new detail screen whose extras carry its own id and the package's
        // id as parent_course_id.
        CourseDetailActivity child = TestSupport.next(CourseDetailActivity.class, 3000).get();
        assertEquals("601", child.getIntent().getStringExtra("parent_course_id"));
        assertEquals("502", child.getIntent().getStringExtra("course_id"));

        // The face-to-face URL form is jumped to from the package screen and gives a two-tab
        // layout instead of four.
        WebFragmentUtils.fragmentJump(WebFragmentUtils.HOME, pack,
                "http://www.coursehub.example/wap/course/faceClassDetail/701", -1, -1);
        CourseDetailActivity face = TestSupport.next(CourseDetailActivity.class, 3000).get();
        TestSupport.idle(1500);
        assertEquals(2, face.tabs.size());
        assertEquals("班级详情开课信息", texts(face.tabs.get(0)) + texts(face.tabs.get(1)));
        face.tabs.get(1).performClick();
        TestSupport.idle(500);
        // The class address is checked after the second tab has been selected.
        assertEquals("开课地点：北京市海淀区示例路1号", text(face, R.id.txt_class_address));
        assertEquals("立即报名", text(face, R.id.textView_buyCourse));
    }

    static void confirm() {
        // Presses OK on whatever dialog was shown last, so callers must call it right after the
        // action that raised the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
    }

    @Test
    public void freeSignUpFromTheDetailButton() throws Exception {
        CourseDetailActivity detail = open("501");
        assertEquals("免费报名", text(detail, R.id.textView_buyCourse));
        detail.findViewById(R.id.layout_buyCourse).performClick();
        // Sign-up asks for confirmation before calling the backend; the idle after it lets the
        // request and the button update finish.
        confirm();
        TestSupport.idle(1500);
        assertEquals("报名成功", CourseDiscoveryTest.toast());
        assertEquals("已报名", text(detail, R.id.textView_buyCourse));
        // read back: the course now opens as signed up
        detail.finish();
        WebFragmentUtils.fragmentJump(WebFragmentUtils.HOME, detail,
                "http://www.coursehub.example/wap/course/detail/501", -1, -1);
        CourseDetailActivity again = TestSupport.next(CourseDetailActivity.class, 3000).get();
        TestSupport.idle(1500);
        // canRead being true shows that the reloaded course data now counts the account as signed
        // up.
        assertTrue(again.courseInfo.getCanRead());
        assertEquals("已报名", text(again, R.id.textView_buyCourse));
    }

    @Test
    public void paidCourseNotBoughtGoesToPay() throws Exception {
        CourseDetailActivity detail = open("504");
        assertEquals("立即购买", text(detail, R.id.textView_buyCourse));
        detail.findViewById(R.id.layout_buyCourse).performClick();
        TestSupport.idle(500);
        // Payment is started for a result and must receive payGoodsType 1 and this course's
        // parcel.
        Intent pay = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("payGoodsType", 0));
        assertEquals("504", ((CourseInfo) pay.getParcelableExtra("courseInfo")).getId());
        // a lesson of it goes through PlayUtils, which answers "buy first": the same hand-over
        AdapterView<?> contents = (AdapterView<?>) page(detail, CourseDetailCourseContentListFragment.class).getView();
        contents.performItemClick(null, 1, 1);
        TestSupport.idle(1000);
        // The lesson tap must queue a second pay start, read the same way and carrying the same
        // course.
        pay = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("504", ((CourseInfo) pay.getParcelableExtra("courseInfo")).getId());
    }

    @Test
    public void shareHiddenInThisSchoolsBuild() throws Exception {
        // 502 has a share activity, but a single-school build (netSchoolId > 0) shows no share
        CourseDetailActivity detail = open("502");
        // The course data does carry a share activity, so the hidden share views come from the
        // build setting alone.
        assertTrue(detail.courseInfo.getShareInfo().isHasShareActivity());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_share).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_share).getVisibility());
    }

    @Test
    public void shareActivityOfACourse() throws Exception {
        MainActivity main = CourseDiscoveryTest.logIn();
        // The current school id is kept so the finally block can put it back, since it is a static
        // that the other tests share.
        int school = UrlHelper.netSchoolId;
        // a platform build (netSchoolId 0) shows the share activity's button
        UrlHelper.netSchoolId = 0;
        try {
            // Reuses the logged-in home screen, so the detail loads while the changed school id is
            // in force.
            CourseDetailActivity detail = open(main, "502");
            assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_share).getVisibility());
            detail.findViewById(R.id.btn_share).performClick();
            CustomShareActivity share = TestSupport.next(CustomShareActivity.class, 3000).get();
            assertEquals("分享商务英语得优惠", share.getIntent().getStringExtra("title"));
            assertEquals(7, share.getIntent().getIntExtra("activityId", 0));
            // WeChat is installed: the page goes to it and the share counts as done
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mm");
            // Registers a resolver entry for a plain-text send aimed at this package, so the
            // package manager reports it as installed and the share page can send to it.
            ResolveInfo wechat = new ResolveInfo();
            wechat.activityInfo = new ActivityInfo();
            wechat.activityInfo.packageName = "com.tencent.mm";
            wechat.activityInfo.name = "com.tencent.mm.ShareActivity";
            Shadows.shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(send, wechat);
            share.findViewById(R.id.share_custom_wechat).performClick();
            TestSupport.idle(1000);
            // The send intent's text must contain the course's web page address.
            Intent sent = Shadows.shadowOf(share).getNextStartedActivity();
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.coursehub.example/kecheng/detail_502"));
            List<String> types = new ArrayList<String>();
            // Each shareStatistics row is turned into "type activityId", so the list comparison
            // checks both fields and the order of the records.
            for (JsonElement e : backend.store.table("shareStatistics")) {
                types.add(e.getAsJsonObject().get("type").getAsString() + " " + e.getAsJsonObject().get("activityId").getAsString());
            }
            // Exactly one record for the click and one for the successful share, both tied to
            // activity 7.
            assertEquals(Arrays.asList("click_share 7", "share_success 7"), types);
        } finally {
            UrlHelper.netSchoolId = school;
        }
    }
}
