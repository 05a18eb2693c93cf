/*
 * Walks each kind of purchase from its detail or web page into PayActivity. Each test logs in and
 * reaches a course, paper, live course or membership. Tapping buy or jumping to the page opens the
 * pay screen, which the test checks for title, price and balance. It then picks a method and
 * confirms, and checks the toast and the single row in the backend's orders table. Pay.markPaid
 * then marks that order paid on the store, and reopening the detail shows the bought state. logIn
 * must run first because it sets main, which the course and live routes need.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.utils.WebFragmentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    private Backend backend;
    /**
     * Null until logIn runs.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    private void logIn(String user, String password) throws Exception {
        TestSupport.logInFromForm(user, password);
        main = TestSupport.next(MainActivity.class, 5000).get();
    }

    /** Taps the buy button of a detail screen: the pay screen it starts. */
    private static PayActivity buy(Activity detail) {
        // Idles, waits up to 3 s for the PayActivity, then idles again so its prices and balances
        // have loaded before they are read.
        detail.findViewById(R.id.layout_buyCourse).performClick();
        TestSupport.idle(1500);
        PayActivity pay = TestSupport.next(PayActivity.class, 3000).get();
        TestSupport.idle(1000);
        return pay;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Two toast layouts are in use: the text is read from toast_text and, when that view is
        // absent, from tip_msg.
        View v = ShadowToast.getLatestToast().getView();
        TextView t = (TextView) v.findViewById(R.id.toast_text);
        return (t != null ? t : (TextView) v.findViewById(R.id.tip_msg)).getText().toString();
    }

    private JsonObject onlyOrder() {
        // Fails unless exactly one order exists, so calling it twice in a row also checks that no
        // second order appeared.
        assertEquals(1, backend.store.table("orders").size());
        return backend.store.table("orders").get(0).getAsJsonObject();
    }

    @Test
    public void aCourseBoughtFromItsDetailWaitsUnpaidThenReadsAsBought() throws Exception {
        logIn("student2", "secret2");
        PayActivity pay = buy(CourseDetailTest.open(main, "502"));
        assertEquals("商务英语", text(pay, R.id.dialog_msg_title));
        assertEquals("199.00", text(pay, R.id.dialog_msg_price));
        assertEquals("课程时长:00:25:00", text(pay, R.id.dialog_msg_courseTime));
        assertEquals("余额支付(余额:500.00元)", text(pay, R.id.dialog_pay_balance));
        // Alipay is chosen; under test the toast reports a failed payment, yet the order stays
        // behind as WAIT_PAY.
        pay.findViewById(R.id.dialog_pay_alipay).performClick();
        pay.findViewById(R.id.dialog_ok_btn_id).performClick();
        TestSupport.idle(1500);
        assertEquals("购买失败:支付失败", toast());
        JsonObject order = onlyOrder();
        assertEquals("course", order.get("goodsType").getAsString());
        assertEquals("502", order.get("goodsId").getAsString());
        assertEquals(199.0, order.get("fee").getAsDouble(), 0);
        assertEquals("WAIT_PAY", order.get("status").getAsString());
        // While the order is unpaid the course detail still offers to buy.
        assertEquals("立即购买", CourseDetailTest.text(CourseDetailTest.open(main, "502"), R.id.textView_buyCourse));
        // Marks the order paid directly on the backend store; the detail opened next reads the
        // course as readable and bought.
        Pay.markPaid(backend.store, order.get("id").getAsString());
        CourseDetailActivity detail = CourseDetailTest.open(main, "502");
        assertTrue(detail.courseInfo.getCanRead());
        assertEquals("课程已购买", CourseDetailTest.text(detail, R.id.textView_buyCourse));
    }

    @Test
    public void aPaperBoughtFromItsDetailByBalanceWaitsUnpaidThenOpensForAnswers() throws Exception {
        logIn("student1", "secret1");
        PayActivity pay = buy(PaperDetailActivityTest.open(2));
        assertEquals("30.00", text(pay, R.id.dialog_msg_price));
        // the study card holds nothing: refused, no order
        assertTrue(pay.findViewById(R.id.paycard_not_enough).isShown());
        pay.findViewById(R.id.dialog_pay_studyCard_layout).performClick();
        pay.findViewById(R.id.dialog_ok_btn_id).performClick();
        TestSupport.idle(1500);
        assertEquals("余额不足，请到网站充值", toast());
        assertEquals(0, backend.store.table("orders").size());
        // the balance of 50 covers it: the order is made and waits
        pay.findViewById(R.id.dialog_pay_balance_layout).performClick();
        pay.findViewById(R.id.dialog_ok_btn_id).performClick();
        TestSupport.idle(1500);
        // Paying by balance creates the order but reports it unpaid, a different toast from the
        // Alipay failure.
        assertEquals("购买失败:订单未支付", toast());
        JsonObject order = onlyOrder();
        assertEquals("exampaper", order.get("goodsType").getAsString());
        assertEquals(30.0, order.get("fee").getAsDouble(), 0);
        assertEquals("WAIT_PAY", order.get("status").getAsString());
        Pay.markPaid(backend.store, order.get("id").getAsString());
        // Once paid, the paper's detail offers answering instead of buying.
        assertEquals("立即答题", text(PaperDetailActivityTest.open(2), R.id.textView_buyCourse));
    }

    @Test
    public void balancePayIsRefusedWhenTooSmall() throws Exception {
        // the package costs 299, more than the balance of 50
        logIn("student1", "secret1");
        PayActivity pay = buy(CourseDetailTest.open(main, "601"));
        assertEquals("课程时长:00:35:00", text(pay, R.id.dialog_msg_courseTime));
        assertTrue(pay.findViewById(R.id.balance_not_enough).isShown());
        // No method is tapped before confirming; the balance warning shows and the purchase is
        // refused without an order.
        pay.findViewById(R.id.dialog_ok_btn_id).performClick();
        TestSupport.idle(1500);
        assertEquals("余额不足，请到网站充值", toast());
        assertEquals(0, backend.store.table("orders").size());
    }

    /** The live course on sale from the live list of the home page's link (its pageIndex 119). */
    private CourseDetailActivity openLiveOnSale() {
        WebFragmentUtils.fragmentJump(0, main, "http://ablejump/?{\"pageIndex\":119}", 1, 0);
        LiveCoursesActivity lives = TestSupport.next(LiveCoursesActivity.class, 3000).get();
        TestSupport.idle(1500);
        ((ListView) lives.viewpager.getChildAt(0).findViewById(R.id.custom_course_class_list)).performItemClick(null, 4, 0);
        CourseDetailActivity detail = TestSupport.next(CourseDetailActivity.class, 3000).get();
        TestSupport.idle(1500);
        return detail;
    }

    @Test
    public void aLiveCourseOnSaleIsOrderedAtItsPriceAndOncePaidCanBeEntered() throws Exception {
        logIn("student2", "secret2");
        CourseDetailActivity detail = openLiveOnSale();
        assertEquals("直播会计实务", detail.courseInfo.getCourseTitle());
        assertEquals("20.00元", CourseDetailTest.text(detail, R.id.textView_currentPrice));
        PayActivity pay = buy(detail);
        // Confirms with whatever method the pay screen starts with.
        pay.findViewById(R.id.dialog_ok_btn_id).performClick();
        TestSupport.idle(1500);
        assertEquals("购买失败:订单未支付", toast());
        JsonObject order = onlyOrder();
        assertEquals("live_course", order.get("goodsType").getAsString());
        assertEquals(20.0, order.get("fee").getAsDouble(), 0);
        assertEquals("WAIT_PAY", order.get("status").getAsString());
        // Each openLiveOnSale goes through the whole route again, so the button reads the order's
        // current state: 立即报名 while unpaid and 进入课堂 once paid.
        assertEquals("立即报名", CourseDetailTest.text(openLiveOnSale(), R.id.textView_buyCourse));
        Pay.markPaid(backend.store, order.get("id").getAsString());
        assertEquals("进入课堂", CourseDetailTest.text(openLiveOnSale(), R.id.textView_buyCourse));
    }

    @Test
    public void membershipFromItsWebPageIsBoughtWithoutStudyCardAndStaysUnpaid() throws Exception {
        logIn("student1", "secret1");
        // pageIndex 405 carries the goods in its data: type member, id 1, price 199 and the name
        // shown as the pay screen's title.
        WebFragmentUtils.fragmentJump(0, main, "http://ablejump/?{\"pageIndex\":405,\"data\":{\"goodsType\":\"member\","
                + "\"goodsId\":\"1\",\"price\":199,\"goodsname\":\"年度会员\"}}", 1, 0);
        PayActivity pay = TestSupport.next(PayActivity.class, 3000).get();
        TestSupport.idle(1000);
        assertEquals("年度会员", ((TextView) pay.findViewById(R.id.dialog_msg_title)).getText().toString());
        // The study card option is hidden for a membership.
        assertFalse(pay.findViewById(R.id.dialog_pay_studyCard_layout).isShown());
        pay.findViewById(R.id.dialog_pay_alipay).performClick();
        pay.findViewById(R.id.dialog_ok_btn_id).performClick();
        TestSupport.idle(1500);
        assertEquals("购买失败:支付失败", toast());
        assertEquals("member", onlyOrder().get("goodsType").getAsString());
        assertEquals("WAIT_PAY", onlyOrder().get("status").getAsString());
    }
}
