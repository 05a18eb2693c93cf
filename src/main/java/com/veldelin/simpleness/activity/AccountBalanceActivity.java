/*
 * Shows the account balance and starts a recharge with a chosen amount and pay mode. requestData
 * fetches the balance as JSON in an AsyncTask, parses it with Gson and shows it with two decimals.
 * The pay button runs PayUtils.payUrl on a pool thread, which stores the returned invoice id.
 * Payment progress comes back to BalanceHandler as message codes: 3999 carries a raw result string
 * and becomes either 4003 (check the order) or 4001 (show a failure), and 4000 reloads the
 * balance. onDestroy unregisters the receiver created in onCreate and clears the handler's context
 * so that late messages are ignored.
 */
package com.veldelin.simpleness.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.RechargeGridViewAdapter;
import com.veldelin.simpleness.entity.AccountBalance;
import com.veldelin.simpleness.entity.PayInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.PayUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class AccountBalanceActivity extends BaseActivity implements View.OnClickListener {

    private TextView drawable_left;
    private TextView title;
    private TextView txt_account_balance;

    private BalanceHandler handler;
    /**
     * Static, so it is shared by every instance; written by the pay thread and read when case 4003
     * checks the order.
     */
    public static String invoiceId; //订单id
    private AccountBalance balance; //账户余额

    //充值信息
    private RelativeLayout aliPay_parent;
    private RelativeLayout wechatPay_parent;
    private ImageView alipay_checkTag;
    private ImageView wechat_checkTag;
    private Button btn_pay;
    /**
     * Holds the pay request; payMode changes on each mode tap, and goodsPrice is filled in only
     * when paying.
     */
    private PayInfo payInfo;
    private RechargeGridViewAdapter rechargeGridViewAdapter;
    /**
     * Replaced by each grid tap, including amounts of zero or less; copied into payInfo.goodsPrice
     * on the pool thread when paying.
     */
    private double recharge = 10;//默认充值金额
    private PayUtils.WXPayResultReceiver wxPayResultReceiver;//微信支付结果广播

    /**
     * Runs on the main thread and turns payment progress codes into UI updates and follow-up
     * messages sent back to itself.
     */
    class BalanceHandler extends Handler {

        private WeakReference<AccountBalanceActivity> mOuter;
        /**
         * Strong reference taken once from the weak one in the constructor; onDestroy sets it to
         * null, after which handleMessage does nothing.
         */
        private AccountBalanceActivity context;

        BalanceHandler(AccountBalanceActivity activity) {
            mOuter = new WeakReference<AccountBalanceActivity>(activity);
            context = mOuter.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if (context != null) {
                switch (msg.what) {
                    case 4000: //刷新余额
                        DialogUtils.dismissLoading();
                        requestData();
                        break;
                    //支付宝订单支付回调
                    case 3999:
                        // obj must be a non-null String here, otherwise contains throws.
                        String ret = (String) msg.obj;
                        // Any result containing this exact text counts as success; every other
                        // result becomes a 4001 failure carrying a fixed message.
                        if (ret.contains("resultStatus={9000}")) { //订单支付成功
                            sendEmptyMessage(4003);
                        } else { //订单支付失败
                            Message failMsg = new Message();
                            failMsg.what = 4001;
                            failMsg.obj = "支付失败";
                            sendMessage(failMsg);
                        }
                        break;
                    case 4001: //支付失败
                        DialogUtils.dismissLoading();
                        String messgge = (String) msg.obj;
                        // A null or empty message falls back to the generic failure text.
                        if (!TextUtils.isEmpty(messgge)) { //失败信息
                            ToastUtils.makeTip(context, messgge, Toast.LENGTH_SHORT);
                        } else {//默认失败信息
                            ToastUtils.makeText(context, "充值失败 由于服务器繁忙 请重新登录或联系客服", Toast.LENGTH_SHORT);
                        }
                        break;
                    case 4003: //支付成功,开始校验
                        // Passes this same handler so the order check can report back through
                        // these codes, using the invoice id from the last payUrl call.
                        PayUtils.checkOrder(((AccountBalanceActivity) context).appContext, invoiceId, context.handler, payInfo.payGoodsType);
                        break;
                    case 4004: //正在校验
                        DialogUtils.loading(context, "获取结果中...");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_account_balance);
        // Must be created before initWXPay below, which receives it.
        handler = new BalanceHandler(this);

        drawable_left = (TextView) findViewById(R.id.drawable_left);
        drawable_left.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("余额");
        txt_account_balance = (TextView) findViewById(R.id.txt_account_balance);

        // Defaults used until the user taps a pay mode or an amount.
        payInfo = new PayInfo();
        payInfo.payMode = "ALI";
        payInfo.goodsId = "0";
        payInfo.payGoodsType =4;
        initRechargeUI();
        requestData();
        // The returned receiver is kept so that onDestroy can unregister it.
        wxPayResultReceiver = PayUtils.initWXPay(handler, this);//微信支付回调结果接受广播
    }

    private void initRechargeUI(){
        setFinishOnTouchOutside(false);
        // The resource array needs at least one entry, since datas[0] labels the button.
        int[] datas = getResources().getIntArray(R.array.recharge_money);
        GridView gridview_money = (GridView) findViewById(R.id.gridview_money);

        aliPay_parent = (RelativeLayout) findViewById(R.id.aliPay_parent);
        alipay_checkTag = (ImageView) findViewById(R.id.alipay_checkTag);
        aliPay_parent.setOnClickListener(this);
        wechatPay_parent = (RelativeLayout) findViewById(R.id.wechatPay_parent);
        wechat_checkTag = (ImageView)findViewById(R.id.wechat_checkTag);
        wechatPay_parent.setOnClickListener(this);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
        btn_pay.setText("立即支付  " + datas[0] + "元");

        rechargeGridViewAdapter = new RechargeGridViewAdapter(this, appContext, datas);
        gridview_money.setAdapter(rechargeGridViewAdapter);
        rechargeGridViewAdapter.setOnGridViewClickListener(new RechargeGridViewAdapter.OnGridViewClickListener() {
            @Override
            public void click(int data, int position) {
                recharge = data;
                // An amount of zero or less disables the pay button, but recharge still takes that
                // value.
                if(data <= 0) {
                    btn_pay.setText("立即支付");
                    btn_pay.setEnabled(false);
                    btn_pay.setBackground(getResources().getDrawable(R.drawable.recharge_notpay_shape));
                } else {
                    btn_pay.setText("立即支付  " + data + "元");
                    btn_pay.setEnabled(true);
                    btn_pay.setBackground(getResources().getDrawable(R.drawable.recharge_pay_shape));
                }
                rechargeGridViewAdapter.refreshView(position);
            }
        });

    }

    /**
     * Shows the loading dialog, then does a cookie GET off the main thread. A null response, a
     * parse error and success=false each show the same failure text, and every path ends by
     * dismissing the dialog.
     */
    private void requestData(){
        DialogUtils.loading(this);
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return HttpHelper.doCookieGet(appContext, UrlHelper.getBalanceUrl);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    try {
                        AccountBalance accountBalance = new Gson().fromJson(result, AccountBalance.class);
                        if(accountBalance.success){
                            // balance is replaced only on a successful response, so a failed
                            // reload keeps the previous value.
                            balance = accountBalance;
                            txt_account_balance.setText("￥" + formatBalance(accountBalance.balance));
                        } else {
                            txt_account_balance.setText("账户余额：获取失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        txt_account_balance.setText("账户余额：获取失败");
                    }
                } else {
                    txt_account_balance.setText("账户余额：获取失败");
                }
                DialogUtils.dismissLoading();
            }
        }.execute();
    }

    private String formatBalance(double balance){
        String s ;
        try {
            // Always two decimals: 12.5 becomes "12.50" and 3 becomes "3.00".
            DecimalFormat df = new DecimalFormat("0.00");
            s = df.format(balance);
        } catch (Exception e) {
            e.printStackTrace();
            s = "账户余额：获取失败";
        }
        return s;
    }

    private void initRechargePayModeUI(){
        // Highlights the card for the current mode and resets the other one.
        if(payInfo.payMode == "WX"){
            wechatPay_parent.setBackground(getResources().getDrawable(R.drawable.recharge_money_checked));
            wechat_checkTag.setVisibility(View.VISIBLE);
            aliPay_parent.setBackground(getResources().getDrawable(R.drawable.recharge_money_uncheck));
            alipay_checkTag.setVisibility(View.GONE);
        } else {
            aliPay_parent.setBackground(getResources().getDrawable(R.drawable.recharge_money_checked));
            alipay_checkTag.setVisibility(View.VISIBLE);
            wechatPay_parent.setBackground(getResources().getDrawable(R.drawable.recharge_money_uncheck));
            wechat_checkTag.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aliPay_parent: //支付宝支付
                payInfo.payMode = "ALI";
                initRechargePayModeUI();
                break;
            case R.id.wechatPay_parent: //微信支付
                payInfo.payMode = "WX";
                initRechargePayModeUI();
                break;
            case R.id.btn_pay: //立即支付
                // The dialog shown here is dismissed by the handler in cases 4000 and 4001.
                DialogUtils.loading(this);
                ThreadPoolUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        payInfo.goodsPrice = recharge;
                        // payUrl runs on the pool thread and returns the invoice id that case 4003
                        // later reads.
                        invoiceId = PayUtils.payUrl(payInfo, handler, appContext,
                                AccountBalanceActivity.this);
                    }
                });
                break;
            case R.id.drawable_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wxPayResultReceiver);
        // Makes any message still queued or arriving after destruction a no-op.
        handler.context = null;
    }
}
