/*
 * Checks that recharging from two places leaves an unpaid order in the backend store: from the
 * balance page reached through the main screen, and from PayActivity opened the way the live gift
 * panel opens it. recharge20 does the shared part, picking the second amount and tapping pay.
 * onlyOrder then requires exactly one order row. The first test also marks that order paid in the
 * store and reopens the balance page to see the new figure.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.TestSupport;
import com.veldelin.simpleness.utils.WebFragmentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.Pay;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AccountBalanceActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        // Each test starts logged in as student1.
        TestSupport.logInFromForm("student1", "secret1");
    }

    /** Picks the grid's second amount (20) and taps pay: Alipay answers unpaid. */
    private static void recharge20(GridView grid, int payButton, android.app.Activity screen) {
        // The grid has no children until it is measured and laid out; the 1000 by 1000 box leaves
        // room for the items.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        // Child 1 is the grid's second amount, 20.
        grid.getChildAt(1).findViewById(R.id.item_parent).performClick();
        screen.findViewById(payButton).performClick();
        TestSupport.idle(1500);
    }

    private JsonObject onlyOrder() {
        assertEquals(1, backend.store.table("orders").size());
        return backend.store.table("orders").get(0).getAsJsonObject();
    }

    @Test
    public void rechargeFromTheBalancePageStaysUnpaidAndTheBalanceIsTheStores() throws Exception {
        MainActivity main = TestSupport.next(MainActivity.class, 5000).get();
        // fragmentJump with pageIndex 504 in the URL's JSON is the route the main screen uses to
        // open AccountBalanceActivity.
        WebFragmentUtils.fragmentJump(0, main, "http://ablejump/?{\"pageIndex\":504}", 1, 0);
        AccountBalanceActivity balance = TestSupport.next(AccountBalanceActivity.class, 3000).get();
        TestSupport.idle(1000);
        TextView shown = (TextView) balance.findViewById(R.id.txt_account_balance);
        // The store starts the account at 50.00; after a paid recharge of 20, the page must show
        // 70.00.
        assertEquals("￥50.00", shown.getText().toString());
        recharge20((GridView) balance.findViewById(R.id.gridview_money), R.id.btn_pay, balance);
        // The payment answers unpaid, so the screen shows its failure toast and the order stays
        // WAIT_PAY.
        assertEquals("支付失败", PayActivityTest.toast());
        JsonObject order = onlyOrder();
        assertEquals("recharge", order.get("goodsType").getAsString());
        assertEquals("WAIT_PAY", order.get("status").getAsString());
        // A delta of 0 requires the fee to equal 20.0 exactly.
        assertEquals(20.0, order.get("fee").getAsDouble(), 0);
        // paid by the test: the page shows the store's new balance when it loads again
        Pay.markPaid(backend.store, order.get("id").getAsString());
        // A new activity is built so the balance is read again on create instead of kept from the
        // first page.
        balance = Robolectric.buildActivity(AccountBalanceActivity.class,
                new Intent(main, AccountBalanceActivity.class)).setup().get();
        TestSupport.idle(1000);
        assertEquals("￥70.00", ((TextView) balance.findViewById(R.id.txt_account_balance)).getText().toString());
    }

    @Test
    public void rechargeFromTheLiveGiftPanelStaysUnpaid() throws Exception {
        // Waits for the login to reach MainActivity before opening PayActivity directly.
        TestSupport.next(MainActivity.class, 5000);
        Intent intent = new Intent(TestSupport.app(), PayActivity.class);
        intent.putExtra("payGoodsType", 4);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // On PayActivity the pay button is dialog_ok_btn_id, not btn_pay.
        recharge20((GridView) pay.findViewById(R.id.gridview_money), R.id.dialog_ok_btn_id, pay);
        assertEquals("支付失败", PayActivityTest.toast());
        assertEquals("WAIT_PAY", onlyOrder().get("status").getAsString());
        assertEquals(20.0, onlyOrder().get("fee").getAsDouble(), 0);
    }
}
