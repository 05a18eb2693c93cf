/*
 * Runs the payment screen for buying a course, membership or paper, or for topping up an account
 * balance. onCreate turns intent extras into a PayInfo and picks the recharge layout or the
 * purchase layout. On the purchase layout it also fetches balances on a worker thread. The pay
 * button hands PayInfo to PayUtils.payUrl on the thread pool, and the returned invoice id is kept
 * in the static invoiceId. Background work reports back through PayHandler message codes
 * (3000/3001 balance loaded or failed, 3999 payment result string, 4003 verify order, 4004 show
 * waiting, 4000 success, 4001 failure). On success the screen sets result code 4000 and finishes.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.RechargeGridViewAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.AccountBalance;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.Members;
import com.veldelin.simpleness.entity.PaperInfo;
import com.veldelin.simpleness.entity.PayInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.PayUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * One onClick handles every button and option row on both layouts, so the switch in onClick must
 * cover the view ids of both.
 */
public class PayActivity extends Activity implements View.OnClickListener {
	private AppContext appContext;
	private PayHandler handler;
	private CourseInfo courseInfo;
	private Members members;
	private PaperInfo paperInfo;
	private PayInfo payInfo;
	/**
	 * Read from the intent: 1 and 5 are course purchases, 2 is a membership, 3 is a paper and 4 is
	 * a recharge. A missing extra gives -1, which matches no case, so goodsId stays unset.
	 */
	private int payGoodsType;// 购买类型
	/**
	 * Boxed and null until the balance request succeeds; the handler reads it only in case 3000,
	 * which is sent after it is assigned.
	 */
	private Double balance;// 阿思币余额
	private Double orgBalance; // 学习卡余额
	private String couponId = "";
	private Button m_dialog_ok_btn_id; // 确定
	private Button m_dialog_cancel_btn_id;// 取消
	private TextView balance_not_enough; // 阿思币余额不足
	private TextView paycard_not_enough; // 学习卡余额不足
	private PayUtils.WXPayResultReceiver wxPayResultReceiver;
	private TextView dialog_pay_balance; // 购买时余额TextView
	private TextView dialog_pay_studyCard; // 购买时学习卡余额TextView
	private CheckBox studyCard_check;// 学习卡支付
	private CheckBox balance_check;// 余额支付
	private CheckBox wechat_check;// 微信
	private CheckBox alipay_check;// 支付宝
	/**
	 * One of "AS" (balance), "ORG" (study card), "WX" or "ALI". It stays "AS" for purchases unless
	 * another option is tapped, and is forced to "ALI" for recharge in onCreate.
	 */
	private String payMode = "AS";// 购买方式
	private int next_page_type;
	/**
	 * Counts the polls made by waitPayCheck; checkOrder resets it to 0 before each polling run.
	 */
	private int checkTime = 0;
	
	private RelativeLayout aliPay_parent;
	private ImageView alipay_checkTag;
	private RelativeLayout wechatPay_parent;
	private ImageView wechat_checkTag;
	/**
	 * Recharge amount in yuan; only grid clicks change it, and it is copied into
	 * payInfo.goodsPrice only when payGoodsType is 4.
	 */
	private double recharge = 10;
	private RechargeGridViewAdapter rechargeGridViewAdapter;
	/**
	 * Static so the static PayHandler can read it in case 4003. It is written on a thread-pool
	 * thread when payUrl returns.
	 */
	public static String invoiceId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		handler = new PayHandler(this);
		members = getIntent().getParcelableExtra("members");
		next_page_type = getIntent().getIntExtra("next_page_type", 1);
		// When a paper is present the course extra is never read, so courseInfo is non-null only
		// for course-based purchases.
		paperInfo = getIntent().getParcelableExtra("paperInfo"); // 试卷信息对象
		if (paperInfo != null) {
			courseInfo = null;
		} else {
			courseInfo = getIntent().getParcelableExtra("courseInfo"); // 课程信息对象
		}
		couponId = getIntent().getStringExtra("couponId"); // 优惠券ID
		payGoodsType = getIntent().getIntExtra("payGoodsType", -1);
		payInfo = new PayInfo();
		payInfo.payGoodsType = payGoodsType;
		// Fills the goods fields from whichever object matches the type. Cases 1 and 5 need
		// courseInfo, case 2 needs members and case 3 needs paperInfo, because each is
		// dereferenced without a null check.
		switch (payGoodsType) {
		case 1:
		case 5:
			payInfo.goodsId = courseInfo.getId();
			payInfo.couponId = couponId;
			break;
		case 2:
			payInfo.goodsId = members.goodsId;
			payInfo.goodsType = members.goodsType;
			payInfo.goodsPrice = members.price;
			break;
		case 3:
			payInfo.goodsId = paperInfo.getPaperId() + "";
			break;
		case 4:
			payInfo.goodsId = "0";
			payMode = "ALI";
			payInfo.payMode = "ALI";
			break;
		}
		// Only the purchase layout loads balances through initData; the recharge layout pays only
		// through Alipay or WeChat.
		if(payGoodsType == 4) {
			setContentView(R.layout.dialog_recharge);
			initRechargeUI();
		}else {
			setContentView(R.layout.dialog_simple_content_pay);
			initUI();
			initData();
		}
		// PayUtils creates and registers the WeChat result receiver; onDestroy unregisters it.
		wxPayResultReceiver = PayUtils.initWXPay(handler,this);
	}
	
	private void initRechargeUI() {
		this.setFinishOnTouchOutside(false);
		// Amounts come from a resource array, and the button starts out showing the first entry.
		int[] datas = getResources().getIntArray(R.array.recharge_money);
		GridView gridview_money = (GridView) findViewById(R.id.gridview_money);
		aliPay_parent = (RelativeLayout) findViewById(R.id.aliPay_parent);
		alipay_checkTag = (ImageView) findViewById(R.id.alipay_checkTag);
		aliPay_parent.setOnClickListener(this);
		wechatPay_parent = (RelativeLayout) findViewById(R.id.wechatPay_parent);
		wechat_checkTag = (ImageView) findViewById(R.id.wechat_checkTag);
		wechatPay_parent.setOnClickListener(this);
		if(UrlHelper.netSchoolId > 0) {
			//网校不支持微信支付
			wechatPay_parent.setVisibility(View.GONE);
		}
		
		m_dialog_ok_btn_id = (Button) findViewById(R.id.dialog_ok_btn_id);
		m_dialog_ok_btn_id.setOnClickListener(this);
		m_dialog_ok_btn_id.setText("立即支付"+datas[0]+"元");
		m_dialog_cancel_btn_id = (Button) findViewById(R.id.dialog_cancel_btn_id);
		m_dialog_cancel_btn_id.setOnClickListener(this);
		
		
		rechargeGridViewAdapter = new RechargeGridViewAdapter(PayActivity.this, appContext, datas);
		gridview_money.setAdapter(rechargeGridViewAdapter);
		rechargeGridViewAdapter.setOnGridViewClickListener(new RechargeGridViewAdapter.OnGridViewClickListener() {

			@Override
			public void click(int data, int position) {
				// A non-positive amount disables the button and greys it out. Otherwise the amount
				// is shown, for example 50 becomes "立即支付50元".
				recharge = data;
				if(data <= 0) {
					m_dialog_ok_btn_id.setText("立即支付");
					m_dialog_ok_btn_id.setEnabled(false);
					m_dialog_ok_btn_id.setTextColor(getResources().getColor(R.color.gray_cccccc));
				}else {
					m_dialog_ok_btn_id.setText("立即支付"+data+"元");
					m_dialog_ok_btn_id.setEnabled(true);
					m_dialog_ok_btn_id.setTextColor(getResources().getColor(R.color.blue));
				}
				// The adapter redraws so that only the clicked cell looks selected.
				rechargeGridViewAdapter.refreshView(position);
				
			}
		});
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wxPayResultReceiver);
		// handleMessage returns early when context is null, so messages that arrive after
		// destruction do nothing.
		handler.context = null;
	}

	private void initUI() {
		setFinishOnTouchOutside(false);
		// These buttons are locals that hide the fields of the same name, so the fields are set
		// only by initRechargeUI.
		Button m_dialog_ok_btn_id = (Button) findViewById(R.id.dialog_ok_btn_id);
		m_dialog_ok_btn_id.setOnClickListener(this);

		RelativeLayout dialog_pay_balance_layout = (RelativeLayout) findViewById(R.id.dialog_pay_balance_layout);
		Button m_dialog_cancel_btn_id = (Button) findViewById(R.id.dialog_cancel_btn_id);
		m_dialog_cancel_btn_id.setOnClickListener(this);
		TextView dialog_msg_title = (TextView) findViewById(R.id.dialog_msg_title);
		TextView dialog_msg_courseTime = (TextView) findViewById(R.id.dialog_msg_courseTime);
		TextView dialog_msg_orgName = (TextView) findViewById(R.id.dialog_msg_orgName);
		TextView dialog_msg_price = (TextView) findViewById(R.id.dialog_msg_price);
		RelativeLayout dialog_pay_wechat = (RelativeLayout) findViewById(R.id.dialog_pay_wechat);
		RelativeLayout dialog_pay_alipay = (RelativeLayout) findViewById(R.id.dialog_pay_alipay);
		RelativeLayout dialog_pay_studyCard_layout = (RelativeLayout) findViewById(R.id.dialog_pay_studyCard_layout);
		paycard_not_enough = (TextView) findViewById(R.id.paycard_not_enough);
		balance_not_enough = (TextView) findViewById(R.id.balance_not_enough);
		dialog_pay_studyCard = (TextView) findViewById(R.id.dialog_pay_studyCard);
		// Membership purchases hide the study-card option, and case 3000 does not check the card
		// balance for them.
		if (members != null) {
			dialog_pay_studyCard_layout.setVisibility(View.GONE);
		}
		dialog_pay_balance = (TextView) findViewById(R.id.dialog_pay_balance);

		studyCard_check = (CheckBox) findViewById(R.id.studyCard_check);
		balance_check = (CheckBox) findViewById(R.id.balance_check);
		wechat_check = (CheckBox) findViewById(R.id.wechat_check);
		alipay_check = (CheckBox) findViewById(R.id.alipay_check);

		if (UrlHelper.netSchoolId > 0) {
			// 网校不支持微信支付
			dialog_pay_wechat.setVisibility(View.GONE);
			findViewById(R.id.line_pay_wechat).setVisibility(View.GONE);
		} else {
			dialog_pay_wechat.setOnClickListener(this);
		}

		dialog_pay_alipay.setOnClickListener(this);
		dialog_pay_balance_layout.setOnClickListener(this);
		dialog_pay_studyCard_layout.setOnClickListener(this);
		m_dialog_ok_btn_id.setText("支付");
		m_dialog_cancel_btn_id.setText("取消");

		DecimalFormat df = new DecimalFormat("0.00");
		if (payGoodsType != 3) {
			// Formats to two decimals, for example 9.5 becomes "9.50". The membership price is
			// used when members is present, otherwise the course price.
			String price = df.format((members != null ? members.price : courseInfo.getPrice()));
			String orgName;

			orgName = (courseInfo != null ? courseInfo.getOwner() : "");
			if (courseInfo != null) {
				if (!courseInfo.isLive()) {
					String time;
					// totalLength is a count of seconds. For example, 3725 gives 3725/3600 = 1 →
					// "01", the remainder 125 gives 125/60 = 2 → "02", and 125%60 = 5 → "05", so
					// the text reads "01:02:05". Live courses leave the duration text unchanged.
					int totalSeconds = Integer.parseInt(courseInfo.getTotalLength());
					String hourStr;
					if ((totalSeconds / 3600) < 10) {
						hourStr = "0" + totalSeconds / 3600;
					} else {
						hourStr = "" + totalSeconds / 3600;
					}
					totalSeconds %= 3600;

					String minuteStr;
					if ((totalSeconds / 60) < 10) {
						minuteStr = "0" + totalSeconds / 60;
					} else {
						minuteStr = "" + totalSeconds / 60;
					}
					totalSeconds %= 60;

					String secondStr = totalSeconds < 10 ? "0" + totalSeconds : "" + totalSeconds;
					time = hourStr + ":" + minuteStr + ":" + secondStr;
					dialog_msg_courseTime.setText("课程时长:" + time);

				}
			}
			dialog_msg_price.setText(price);
			dialog_msg_orgName.setText(orgName);
			dialog_msg_title.setText(members != null ? members.goodsname : courseInfo.getCourseTitle());

		} else {
			String price = df.format(paperInfo.getPrice());
			String orgName = paperInfo.getOrgName();
			dialog_msg_courseTime.setVisibility(View.GONE);
			dialog_msg_price.setText(price);
			dialog_msg_orgName.setText(orgName);
			dialog_msg_title.setText(paperInfo.getName());
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Built in onCreate on the main thread, so it is bound to the main looper, and worker and
	 * timer threads can post UI updates through it. It keeps both a WeakReference and a strong
	 * field. Only the strong field is read, and onDestroy clears it.
	 */
	static class PayHandler extends Handler {
		private WeakReference<PayActivity> mOuter;
		private PayActivity context;

		PayHandler(PayActivity context) {
			mOuter = new WeakReference<PayActivity>(context);
			this.context = mOuter.get();
		}
		@Override
		public void handleMessage(Message msg) {
			if (context != null) {
				switch (msg.what) {
				// Verifies the order on the server, using the invoice id saved when payment
				// started.
				case 4003:
					PayUtils.checkOrder(context.appContext, invoiceId, context.handler, context.payGoodsType);
					break;
				// msg.obj holds the failure text. Recharge failures with empty text fall back to a
				// generic message. For purchases, the exact text "余额不足" is replaced with a tip to
				// recharge on the website.
				case 4001:
					DialogUtils.dismissLoading();
					AppLog.d("BUY_FAIL", (String) msg.obj);
					if (context.payGoodsType == 4) {
						if (!TextUtils.isEmpty((String) msg.obj)) {
							ToastUtils.makeTip(context, (String) msg.obj, 0);
						} else {
							ToastUtils.makeText(context, "充值失败 由于服务器繁忙 请重新登录或联系客服", 0);
						}
					} else {
						if (msg.obj.equals("余额不足")) {
							ToastUtils.makeTip(context, "余额不足，请到网站充值", 0);
						} else {
							ToastUtils.makeText(context, "购买失败:" + msg.obj, 0);
						}
					}
					break;
				// The obj is an Alipay result string. Only resultStatus 9000 goes on to server
				// verification (4003); any other status becomes a 4001 failure with "支付失败".
				case 3999:
					if (((String) msg.obj).contains("resultStatus={9000}")) {
						sendEmptyMessage(4003);
					} else {
						Message newMsg = new Message();
						newMsg.what = 4001;
						newMsg.obj = "支付失败";
						sendMessage(newMsg);
					}
					break;
				// Success fires a GET to taskTriggerURL on the pool without waiting for it. A
				// recharge returns result 4000 with no tip. A membership first refreshes account
				// data through updateVipData. Other purchases return 4000 with a "购买成功！" tip.
				case 4000:
					DialogUtils.dismissLoading();

					ThreadPoolUtil.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							HttpHelper.doCookieGet(PayHandler.this.context, UrlHelper.taskTriggerURL);
						}
					});

					if (context.payGoodsType == 4) {
						ToastUtils.makeTip(context, "充值成功", 0);
						Intent intent = new Intent();
						context.setResult(4000, intent);
						context.finish();
						break;
					}
					if (context.payGoodsType == 2) {
						context.updateVipData();
						break;
					}
					Intent intent = new Intent();
					intent.putExtra("tip", "购买成功！");
					context.setResult(4000, intent);
					context.finish();
					break;
				// Shows a failure text in both balance labels so the user can see the amounts are
				// unknown.
				case 3001:
					DialogUtils.dismissLoading();
					context.dialog_pay_balance.setText("余额支付(余额: 获取失败)");
					context.dialog_pay_studyCard.setText("学习卡支付(余额: 获取失败)");
					ToastUtils.makeText(context, "获取余额信息失败，请重试", 0);
					break;
				// Shows a "not enough" label for each balance below the price. For example, a
				// balance of 5.00 against a price of 9.90 reveals balance_not_enough. Then it
				// writes both balances with two decimals.
				case 3000:
					if (context.payGoodsType == 3) {
						if (context.balance < context.paperInfo.getPrice()) {
							context.balance_not_enough.setVisibility(View.VISIBLE);
						}
						if (context.orgBalance < context.paperInfo.getPrice()) {
							context.paycard_not_enough.setVisibility(View.VISIBLE);
						}
					} else {
						if (context.balance < (context.courseInfo != null ? context.courseInfo.getPrice() : context.members.price)) {
							context.balance_not_enough.setVisibility(View.VISIBLE);
						}
						if (context.courseInfo != null && context.orgBalance < context.courseInfo.getPrice()) {
							context.paycard_not_enough.setVisibility(View.VISIBLE);
						}
					}
					if (context.payGoodsType != 4) {
						DecimalFormat df = new DecimalFormat("0.00");
						context.dialog_pay_balance.setText("余额支付(余额:" + df.format(context.balance) + "元)");
						context.dialog_pay_studyCard.setText("学习卡支付(余额:" + df.format(context.orgBalance) + "元)");
					}
					break;
				case 4004:
					DialogUtils.loading(context, "获取结果中...");
					break;
				}
			}
		}
	}


	/**
	 * 获取当前账户余额
	 */
	private void initData() {
		// Runs the balance request off the main thread. The organisation id stays 0 for
		// memberships, because only course or paper carry one.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					long organizationId = 0L;
					if (courseInfo != null) {
						organizationId = courseInfo.getOrganizationId();
					} else if (paperInfo != null) {
						organizationId = paperInfo.getOrgId();
					}
					String getMoneyUrl = UrlHelper.getBalanceUrl + "organizationId=" + organizationId;
					String moneyInfo = HttpHelper.doCookieGet(appContext,getMoneyUrl);
					// Any failure, including a null or malformed response making Gson or the
					// success check throw, ends up as message 3001.
					AccountBalance accountBalance = new Gson().fromJson(moneyInfo, AccountBalance.class);
					if (accountBalance.success) {
						// Both fields are assigned before 3000 is posted, so the handler never
						// compares a null balance in that path.
						balance = accountBalance.balance;
						orgBalance = accountBalance.orgBalance;
						handler.sendEmptyMessage(3000);
					} else {
						handler.sendEmptyMessage(3001);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3001);
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// aliPay_parent and wechatPay_parent exist only in the recharge layout; the dialog_pay_*
		// rows exist only in the purchase layout.
		switch (v.getId()) {
		case R.id.aliPay_parent:
			payMode = "ALI";
			initRechargePayModeUI();
			break;
		case R.id.wechatPay_parent:
			payMode = "WX";
			initRechargePayModeUI();
			break;
		case R.id.dialog_cancel_btn_id:
			finish();
			break;
		case R.id.dialog_ok_btn_id:
			// Without a network, nothing starts and no loading dialog is shown.
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG);
				break;
			}
			DialogUtils.loading(PayActivity.this);
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					// payMode and recharge are read when the task runs, so they hold the selection
					// made before the tap.
					payInfo.payMode = payMode;
					if (payGoodsType == 4) {
						payInfo.goodsPrice = recharge;
					}
					// The returned id is stored for the later checks in case 4003 and checkOrder.
					invoiceId = PayUtils.payUrl(payInfo, handler, appContext,PayActivity.this);
				}
			});
			break;
		// The four checkboxes act as one radio group. Each row checks its own box, clears the
		// other three and sets the matching payMode.
		case R.id.dialog_pay_studyCard_layout:
			payMode = "ORG";
			studyCard_check.setChecked(true);
			balance_check.setChecked(false);
			wechat_check.setChecked(false);
			alipay_check.setChecked(false);
			break;
		case R.id.dialog_pay_balance_layout:
			payMode = "AS";
			studyCard_check.setChecked(false);
			balance_check.setChecked(true);
			wechat_check.setChecked(false);
			alipay_check.setChecked(false);
			break;
		case R.id.dialog_pay_wechat:
			payMode = "WX";
			studyCard_check.setChecked(false);
			balance_check.setChecked(false);
			wechat_check.setChecked(true);
			alipay_check.setChecked(false);
			break;
		case R.id.dialog_pay_alipay:
			payMode = "ALI";
			studyCard_check.setChecked(false);
			balance_check.setChecked(false);
			wechat_check.setChecked(false);
			alipay_check.setChecked(true);
			break;
		}

	}
	
	/**
	 * Any payMode other than "WX" is drawn as Alipay selected. The chosen row gets the checked
	 * background and its tag, and the other row is reset.
	 */
	private void initRechargePayModeUI() {
		if(payMode.equals("WX")) {
			wechatPay_parent.setBackground(getResources().getDrawable(R.drawable.recharge_money_checked));
			wechat_checkTag.setVisibility(View.VISIBLE);
			aliPay_parent.setBackground(getResources().getDrawable(R.drawable.recharge_money_uncheck));
			alipay_checkTag.setVisibility(View.GONE);
		}else {
			aliPay_parent.setBackground(getResources().getDrawable(R.drawable.recharge_money_checked));
			alipay_checkTag.setVisibility(View.VISIBLE);
			wechatPay_parent.setBackground(getResources().getDrawable(R.drawable.recharge_money_uncheck));
			wechat_checkTag.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns a WeChat errCode into handler messages. A missing errCode reads as 404 and falls into
	 * the default failure. 0 queues verification (4003) and then the waiting dialog (4004), and -2
	 * is reported as a user cancel.
	 */
	public class WXPayResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int errCode = intent.getIntExtra("errCode", 404);
			Message message = Message.obtain();
			switch (errCode) {
			case 0:
				handler.sendEmptyMessage(4003);
				handler.sendEmptyMessage(4004);
				break;
			case -2:
				message.obj = "用户取消支付";
				message.what = 4001;
				handler.sendMessage(message);
				break;
			default:
				message.obj = "错误码" + errCode;
				message.what = 4001;
				handler.sendMessage(message);
				break;
			}
		}
	}

	/**
	 * Refreshes account info through LoginActivity in the background. Only afterwards does it
	 * return result 4000, passing next_page_type through so the caller can choose its next screen.
	 */
	private void updateVipData() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {

				LoginActivity.getManagerInfor(PayActivity.this);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Intent intent = new Intent();
				intent.putExtra("tip", "购买成功！");
				intent.putExtra("next_page_type", next_page_type);
				setResult(4000, intent);
				finish();
			}

		}.execute(new Void[0]);

	}

	/**
	 * Polls the order status on a Timer thread, first after 3 s and then every 3 s. Runs go ahead
	 * while checkTime ≤ 10, so starting from 0 there are at most 11 polls. The next tick cancels
	 * the timer and reports failure.
	 */
	private void waitPayCheck() {
		final Timer waitPayCheckTimer = new Timer();
		waitPayCheckTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (checkTime <= 10) {
						checkTime++;
						try {
							String orderPayResultString = HttpHelper.doCookieGet(appContext, UrlHelper.getCheckOrderUrl + invoiceId);
							String trueResult = new JSONObject(orderPayResultString).getString("message");
							// WAIT_PAY leaves the timer running, but the poll still counts toward
							// the limit.
							if (trueResult.equals("WAIT_PAY")) {
								return;
							}
							switch (trueResult) {
							case "DONE":
								// DONE and CLOSE cancel the timer and set checkTime to 10 so the
								// count reads as finished.
								waitPayCheckTimer.cancel();
								handler.sendEmptyMessage(4000);
								checkTime = 10;
								break;
							case "CLOSE":
								waitPayCheckTimer.cancel();
								checkTime = 10;
								Message msg = new Message();
								msg.what = 4001;
								msg.obj = "订单被篡改";
								handler.sendMessage(msg);
								break;
							case "PROCESS":
								// PROCESS reports a server error only on the poll that raised
								// checkTime to 10; earlier PROCESS replies wait for the next tick.
								if (checkTime == 10) {
									Message processMsg = new Message();
									processMsg.what = 4001;
									processMsg.obj = "服务器异常，请刷新页面或联系客服查询购买状态";
									handler.sendMessage(processMsg);
								}
								break;
							default:
								waitPayCheckTimer.cancel();
								checkTime = 10;
								Message defaultMsg = new Message();
								defaultMsg.what = 4001;
								defaultMsg.obj = "获取支付结果失败，请刷新页面或联系客服查询购买状态";
								handler.sendMessage(defaultMsg);
							}

						}  catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 4001;
							msg.obj = "获取支付结果失败,请刷新页面或联系客服查询购买状态";
							handler.sendMessage(msg);
						}

					} else {
						waitPayCheckTimer.cancel();
						Message msg = new Message();
						msg.what = 4001;
						msg.obj = "获取支付结果失败,请刷新页面或联系客服查询购买状态";
						handler.sendMessage(msg);
					}
				}
		}, 3000L, 3000L);

	}

	/**
	 * Checks the order once and maps the server's message to a code: DONE 0, CLOSE 1, WAIT_PAY 2,
	 * PROCESS 3. An unknown message leaves -1 and sends nothing. Codes 2 and 3 show the waiting
	 * dialog and start waitPayCheck with a fresh count. Exceptions are only printed.
	 */
	private void checkOrder() {
		try {
			String orderPayResultString = HttpHelper.doCookieGet(appContext, UrlHelper.getCheckOrderUrl + invoiceId);
			AppLog.d("orderPayResultString", orderPayResultString);
			String trueResult = new JSONObject(orderPayResultString).getString("message");
			int result = -1;
			switch (trueResult) {
			case "DONE":
				result = 0;
				break;
			case "CLOSE":
				result = 1;
				break;
			case "PROCESS":
				result = 3;
				break;
			case "WAIT_PAY":
				result = 2;
				break;
			}

			switch (result) {
			case 0:
				handler.sendEmptyMessage(4000);
				break;
			case 3:
			case 2:
				handler.sendEmptyMessage(4004);
				checkTime = 0;
				waitPayCheck();
				break;
			case 1:
				Message msg = new Message();
				msg.what = 4001;
				msg.obj = "支付失败，订单被篡改";
				handler.sendMessage(msg);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
