package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.PaperInfo;
import com.veldelin.simpleness.utils.WebFragmentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
    }

    /** Logs in, then opens the pay dialog with the intent CourseDetailActivity's buy button sends. */
    private PayActivity buy(String user, String password, String courseId, boolean live) throws Exception {
        TestSupport.logInFromForm(user, password);
        main = TestSupport.next(MainActivity.class, 5000).get();
        CourseInfo ci = new CourseInfo();
        ci.setId(courseId);
        ci.setCourseTitle("Java 入门");
        ci.setOwner("示例学堂");
        ci.setPrice(live ? 20.0 : 99.0);
        ci.setLive(live);
        ci.setTotalLength("3725");
        Intent intent = new Intent(TestSupport.app(), PayActivity.class);
        intent.putExtra("courseInfo", ci);
        intent.putExtra("payGoodsType", live ? 5 : 1);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        TestSupport.idle(1000);
        return pay;
    }

    static String toast() {
        View v = ShadowToast.getLatestToast().getView();
        TextView t = (TextView) v.findViewById(R.id.toast_text);
        return (t != null ? t : (TextView) v.findViewById(R.id.tip_msg)).getText().toString();
    }

    private JsonObject onlyOrder() {
        assertEquals(1, backend.store.table("orders").size());
        return backend.store.table("orders").get(0).getAsJsonObject();
    }

    @Test
    public void buyingACourseWithAlipayLeavesItsOrderUnpaidUntilPaid() throws Exception {
        PayActivity pay = buy("student2", "secret2", "101", false);
        assertEquals("余额支付(余额:500.00元)", ((TextView) pay.findViewById(R.id.dialog_pay_balance)).getText().toString());
        pay.findViewById(R.id.dialog_pay_alipay).performClick();
        pay.findViewById(R.id.dialog_ok_btn_id).performClick();
        TestSupport.idle(1500);
        assertEquals("购买失败:支付失败", toast());
        JsonObject order = onlyOrder();
        assertEquals("course", order.get("goodsType").getAsString());
        assertEquals("WAIT_PAY", order.get("status").getAsString());
        Pay.markPaid(backend.store, order.get("id").getAsString());
        assertEquals("DONE", order.get("status").getAsString());
    }

    @Test
    public void aCourseWhoseOrderIsPaidReadsAsBoughtOnItsDetail() throws Exception {
        buy("student2", "secret2", "504", false).findViewById(R.id.dialog_ok_btn_id).performClick();
        TestSupport.idle(1500);
        Pay.markPaid(backend.store, onlyOrder().get("id").getAsString());
        CourseDetailActivity detail = CourseDetailTest.open(main, "504");
        assertTrue(detail.courseInfo.getCanRead());
        assertEquals("课程已购买", CourseDetailTest.text(detail, R.id.textView_buyCourse));
    }

    @Test
    public void balancePayIsRefusedWhenTooSmallAndLeftUnpaidOtherwise() throws Exception {
        PayActivity pay = buy("student1", "secret1", "101", false);
        assertTrue(pay.findViewById(R.id.balance_not_enough).isShown());
        pay.findViewById(R.id.dialog_ok_btn_id).performClick();
        TestSupport.idle(1500);
        assertEquals("余额不足，请到网站充值", toast());
        assertEquals(0, backend.store.table("orders").size());
        // the live course costs 20, within the balance of 50: its order is made, once typed, and waits
        pay = buy("student1", "secret1", "201", true);
        pay.findViewById(R.id.dialog_ok_btn_id).performClick();
        TestSupport.idle(1500);
        assertEquals("购买失败:订单未支付", toast());
        assertEquals("live_course", onlyOrder().get("goodsType").getAsString());
        assertEquals("WAIT_PAY", onlyOrder().get("status").getAsString());
    }

    @Test
    public void membershipFromItsWebPageIsBoughtWithoutStudyCardAndStaysUnpaid() throws Exception {
        TestSupport.logInFromForm("student1", "secret1");
        MainActivity main = TestSupport.next(MainActivity.class, 5000).get();
        WebFragmentUtils.fragmentJump(0, main, "http://ablejump/?{\"pageIndex\":405,\"data\":{\"goodsType\":\"member\","
                + "\"goodsId\":\"1\",\"price\":199,\"goodsname\":\"年度会员\"}}", 1, 0);
        PayActivity pay = TestSupport.next(PayActivity.class, 3000).get();
        TestSupport.idle(1000);
        assertEquals("年度会员", ((TextView) pay.findViewById(R.id.dialog_msg_title)).getText().toString());
        assertFalse(pay.findViewById(R.id.dialog_pay_studyCard_layout).isShown());
        pay.findViewById(R.id.dialog_pay_alipay).performClick();
        pay.findViewById(R.id.dialog_ok_btn_id).performClick();
        TestSupport.idle(1500);
        assertEquals("购买失败:支付失败", toast());
        assertEquals("member", onlyOrder().get("goodsType").getAsString());
        assertEquals("WAIT_PAY", onlyOrder().get("status").getAsString());
    }

    @Test
    public void aPaperPaidByATooSmallStudyCardIsRefused() throws Exception {
        TestSupport.logInFromForm("student1", "secret1");
        TestSupport.next(MainActivity.class, 5000);
        PaperInfo paper = new PaperInfo();
        paper.setPaperId(301);
        paper.setName("Java 期中考试");
        paper.setOrgName("示例学堂");
        paper.setPrice(10.0);
        Intent intent = new Intent(TestSupport.app(), PayActivity.class);
        intent.putExtra("paperInfo", paper);
        intent.putExtra("payGoodsType", 3);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        TestSupport.idle(1000);
        assertTrue(pay.findViewById(R.id.paycard_not_enough).isShown());
        pay.findViewById(R.id.dialog_pay_studyCard_layout).performClick();
        pay.findViewById(R.id.dialog_ok_btn_id).performClick();
        TestSupport.idle(1500);
        assertEquals("余额不足，请到网站充值", toast());
        assertEquals(0, backend.store.table("orders").size());
    }
}
