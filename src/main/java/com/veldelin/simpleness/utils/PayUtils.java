/*
 * Runs a purchase and reports its outcome to a caller's Handler. payUrl builds the order URL from
 * a PayInfo and dispatches to wxPay, alipayOrderInfo or balancePay, each of which does its HTTP
 * request on the calling thread. checkOrder asks the server for the order state on a pool thread,
 * and while it is waiting or processing hands off to waitPayCheck, which polls every 3 seconds and
 * counts attempts in the static checkTime. initWXPay registers WXPayResultReceiver, which turns
 * the WeChat result broadcast into handler messages. Outcomes use the what codes 4000 success,
 * 4001 failure with text in obj, 4004 show dialog, 4003 check order and 3999 Alipay SDK result.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.PayInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PayUtils {
	/**
	 * 支付宝支付业务
	 */
	public static final int SDK_PAY_FLAG = 3999;
	public static final int REQUEST_CODE_PAY = 3001;

	public static final String ALI_PAY = "ALI";
	static final String WECHAT_PAY = "WX";
	public static final int COURSE_GOOD = 1;//网课支付
	public static final int MEMBER_GOOD = 2;//会员费支付
	public static final int PAPER_GOOD = 3;//试卷支付
	public static final int RECHARGE_GOOD = 4;//余额充值
	public static final int LIVECOURSE_GOOD =5;//直播课支付


	/**
	 * Poll attempt counter shared by every order. checkOrder resets it to 0 before polling, and
	 * waitPayCheck sets it to 10 when an answer ends the polling.
	 */
	private static int checkTime = 0;

	/**
	 * Message what codes sent to the caller's Handler; the methods below send several of them as
	 * literals (4000, 4001, 4004) with the same values.
	 */
	public static final int BUY_SUCCESS_CHECKORDER = 4003;
	public static final int BUY_SUCCESS = 4000;
	public static final int BUY_FAIL = 4001;
	public static final int BUY_SHOWDIALOG = 4004;
	public static final int LOAD_BALANCE_SUCCESS = 3000;
	public static final int LOAD_BALANCE_FAIL = 3001;

	/**
	 * 支付
	 *
	 * @param payInfo
	 * @param handler
	 */
	public static String  payUrl(PayInfo payInfo, final Handler handler, final AppContext appContext, final Activity context) {
		String payUrl = null ;
		// Any payMode other than WX or ALI uses the plain pay URL and ends in balancePay.
		if(payInfo.payMode.equals(WECHAT_PAY) || payInfo.payMode.equals(ALI_PAY)){
			payUrl = UrlHelper.thirdPayUrl;
		}else{
			payUrl = UrlHelper.payUrl;
		}
		// payChannel and goodsId are added for every goods type; the switch then adds
		// type-specific parameters, and an unknown payGoodsType adds none.
		payUrl += "&payChannel=" + payInfo.payMode + "&goodsId=" + payInfo.goodsId;
		//判断支付类型
		switch (payInfo.payGoodsType){
			case COURSE_GOOD:
				// The theme form needs both a themeId other than -1 and a non-empty goodsSource.
				// For example, themeId -1 with goodsSource set still takes the coupon branch with
				// goodsType=course.
				if(payInfo.themeId!=-1l && !TextUtils.isEmpty(payInfo.goodsSource)){
					payUrl += "&themeId=" + payInfo.themeId + "&goodsSource=" + payInfo.goodsSource;
				} else {
					payUrl += "&couponId=" + payInfo.couponId + "&goodsType=" + "course";
				}
				break;
			case LIVECOURSE_GOOD:
				payUrl += "&couponId=" + payInfo.couponId + "&goodsType=" + "live_course";
				break;
			case MEMBER_GOOD:
				// Member purchases send PayInfo's own goodsType value rather than a fixed word.
				payUrl += "&goodsType=" + payInfo.goodsType;
				break;
			case PAPER_GOOD:
				payUrl += "&goodsType=exampaper";
				break;
			case RECHARGE_GOOD:
				payUrl += "&goodsType=" + "recharge" + "&fee=" + payInfo.goodsPrice;
				break;
		}
		// Return value: the invoiceId when WeChat or Alipay accepted the order, "" when the server
		// refused or the request failed, null when WeChat cannot pay, and always null for balance
		// payment.
		if ( payInfo.payMode.equals(WECHAT_PAY)) {
			return wxPay(payUrl, handler, appContext, context);
		}
		//支付宝支付
		else if (payInfo.payMode.equals(ALI_PAY)) {
			return alipayOrderInfo(payUrl, handler, appContext, context);
		}else {
			return balancePay(payUrl, handler, appContext, context);
		}
	}


	/**
	 * 校验支付状态
	 * @param appContext
	 * @param invoiceId
	 * @param handler
	 */
	public static void checkOrder(final AppContext appContext,final String invoiceId,final Handler handler,final int payGoodsType){
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String orderPayResultString = HttpHelper.doCookieGet(appContext, UrlHelper.getCheckOrderUrl+invoiceId);
					AppLog.d("orderPayResultString", orderPayResultString);
					JSONObject orderPayResult = new JSONObject(orderPayResultString);
					String trueResult = orderPayResult.getString("message");
					int orderState = 0;
					// Maps the server's message to a state: DONE 0, CLOSE 1, WAIT_PAY 2, PROCESS
					// 3, anything else -1. State -1 and exceptions send no handler message.
					switch (trueResult) {
						case "WAIT_PAY":
							orderState = 2;
							break;
						case "PROCESS":
							orderState = 3;
							break;
						case "DONE":
							orderState = 0;
							break;
						case "CLOSE":
							orderState = 1;
							break;
						default:
							orderState = -1;
							break;
					}
					switch (orderState) {
						case 0:
							handler.sendEmptyMessage(4000);
							break;
						case 1:
							Message msg = new Message();
							msg.what = 4001;
							msg.obj = "支付失败，订单被篡改";
							handler.sendMessage(msg);
							break;
						case 2:
						case 3:
							handler.sendEmptyMessage(4004);
							// Reset before polling so this order gets the full number of attempts.
							checkTime = 0;
							waitPayCheck(appContext, invoiceId, handler, payGoodsType);
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Expects JSON with success, payInfo (the order string for the Alipay SDK) and invoiceId.
	 */
	static public String alipayOrderInfo(String url, final Handler handler,final AppContext appContext,final Activity activity) {
		try {
			final String aliPayResponse = HttpHelper.doCookieGet(appContext, url);
			JSONObject aliPayJsoin = new JSONObject(aliPayResponse);
			if (aliPayJsoin.getBoolean("success")) {
				final String orderInfo = aliPayJsoin.getString("payInfo");
				final String invoiceId = aliPayJsoin.getString("invoiceId");
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						PayTask alipay = new PayTask(activity);
						// PayTask.pay blocks until the user finishes, which is why it runs on its
						// own thread. The raw result string goes to the handler under
						// SDK_PAY_FLAG.
						String result = alipay.pay(orderInfo, true);
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				};
				// the pay call runs on its own thread, the result is posted to the handler
				Thread payThread = new Thread(payRunnable);
				payThread.start();
				// Returns at once, before payment completes; the caller keeps the invoiceId for a
				// later order check.
				return invoiceId;
			} else {
				Message message = Message.obtain();
				message.obj = aliPayJsoin.getString("message");
				message.what = 4001;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message message = Message.obtain();
			message.obj = "获取订单信息失败";
			message.what = 4001;
			handler.sendMessage(message);
		}
		return "";
	}
	/**
	 * 微信支付
	 * @param url
	 * @param handler
	 * @param activity
	 */
	static public String wxPay(String url, final Handler handler, final AppContext appContext, final Activity activity) {
		// Everything, including the HTTP call, runs on the calling thread.
		IWXAPI api = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID_PLACEHOLDER");
		// lowest WeChat API level that supports payment
		if (api.getWXAppSupportAPI() >= 570425345) {
			try {
				String wxPayString = HttpHelper.doCookieGet(appContext, url);
				System.out.println("wxpay---"+wxPayString.replaceAll("\\\\", ""));
				JSONObject wxPayJoin = new JSONObject(wxPayString);
				if (wxPayJoin.getBoolean("success")) {
					System.out.println("wxpay---"+wxPayJoin.getString("invoiceId"));
					String invoiceId = wxPayJoin.getString("invoiceId");
					String payInfo = wxPayJoin.getString("payInfo");
					// payInfo arrives as an escaped JSON string; backslashes are stripped before
					// parsing its WeChat fields.
					JSONObject payInfoJoinObject = new JSONObject(payInfo.replaceAll("\\\\", ""));
					PayReq req = new PayReq();
					req.partnerId = payInfoJoinObject.getString("partnerid");
					req.appId = payInfoJoinObject.getString("appid");
					req.prepayId = payInfoJoinObject.getString("prepayid");
					req.nonceStr = payInfoJoinObject.getString("noncestr");
					req.timeStamp = payInfoJoinObject.getString("timestamp");
					req.packageValue = payInfoJoinObject.getString("package");
					req.sign = payInfoJoinObject.getString("sign");
					req.extData = "app data"; // optional
					// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
					api.registerApp(req.appId);
					api.sendReq(req);
					// The loading dialog is dismissed here only on the success path.
					DialogUtils.dismissLoading();
					return invoiceId;
				} else {
					Message message = Message.obtain();
					message.obj = wxPayJoin.getString("message");
					message.what = 4001;
					handler.sendMessage(message);
					return "";
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message message = Message.obtain();
				message.obj = "获取订单信息失败";
				message.what = 4001;
				handler.sendMessage(message);
				return "";
			}
		} else {
			Message msg = new Message();
			msg.what = 4001;
			msg.obj = "未安装微信或微信版本不支持微信支付";
			handler.sendMessage(msg);
			// null, unlike "", tells the caller WeChat itself was unavailable.
			return null;
		}
	}

	/**
	 * 余额支付
	 * @param url
	 * @param handler
	 * @param activity
	 */
	static public String balancePay(String url, final Handler handler, final AppContext appContext, final Activity activity) {
			try {
				String balancePayString = HttpHelper.doCookieGet(appContext, url);
				System.out.println(balancePayString);
				JSONObject balancePayJson = new JSONObject(balancePayString);
				// A successful balance payment sends 4000 straight away, with no order polling and
				// no invoiceId.
				if (balancePayJson.getBoolean("success")) {
					handler.sendEmptyMessage(4000);
					return null;
				} else {
					Message message = Message.obtain();
					message.obj = balancePayJson.getString("message");
					message.what = 4001;
					handler.sendMessage(message);
					return null;
				}
			} catch (Exception e) {
				Message message = Message.obtain();
				message.obj = "服务器异常，请重试";
				message.what = 4001;
				handler.sendMessage(message);
				return null;
			}


	}

	/**
	 * 等待支付结果
	 * @param appContext
	 * @param invoiceId
	 * @param handler
	 */
	public static void waitPayCheck(final AppContext appContext,final String invoiceId,final Handler handler,final  int payGoodsType){
		// A new Timer per call; the first check runs after 3 seconds and then every 3 seconds.
		// Trace from checkTime 0: ticks 1–11 each query and raise it to 11, and tick 12 cancels
		// and sends failure, about 36 seconds in.
		final Timer waitPayCheckTimer  = new Timer();
		waitPayCheckTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(checkTime <= 10){
					checkTime++;
					try {
						String orderPayResultString = HttpHelper.doCookieGet(appContext, UrlHelper.getCheckOrderUrl+invoiceId);
						JSONObject orderPayResult = new JSONObject(orderPayResultString);
						String trueResult = orderPayResult.getString("message");
						Message msg = null;
						switch (trueResult) {
							case "WAIT_PAY":
								break;
							case "DONE":
								waitPayCheckTimer.cancel();
								handler.sendEmptyMessage(4000);
								// DONE, CLOSE and unknown states cancel the timer and set
								// checkTime to 10, ending the polling.
								checkTime = 10;
								break;
							case "PROCESS":
								// PROCESS sends its failure message only on the attempt that
								// brought checkTime to 10, without cancelling the timer.
								if(checkTime == 10){
									msg = new Message();
									msg.what = 4001;
									// payGoodsType 4 is RECHARGE_GOOD; recharges get a message
									// saying payment succeeded but the server was busy.
									msg.obj = payGoodsType==4? "支付已成功 由于服务器繁忙 请重新登录或联系客服" : "服务器异常，请刷新页面或联系客服查询购买状态";
									handler.sendMessage(msg);
								}
								break;
							case "CLOSE":
								waitPayCheckTimer.cancel();
								checkTime = 10;
								msg = new Message();
								msg.what = 4001;
								msg.obj = "订单被篡改";
								handler.sendMessage(msg);
								break;
							default:
								waitPayCheckTimer.cancel();
								checkTime = 10;
								msg = new Message();
								msg.what = 4001;
								msg.obj = payGoodsType == 4 ? "支付已成功 由于服务器繁忙 请重新登录或联系客服":"获取支付结果失败，请刷新页面或联系客服查询购买状态";
								handler.sendMessage(msg);
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 4001;
						msg.obj = payGoodsType==4?"支付已成功 由于服务器繁忙 请重新登录或联系客服" : "获取支付结果失败,请刷新页面或联系客服查询购买状态";
						handler.sendMessage(msg);
					}
				}else{
					waitPayCheckTimer.cancel();
					Message msg = new Message();
					msg.what = 4001;
					msg.obj = payGoodsType==4? "支付已成功 由于服务器繁忙 请重新登录或联系客服" : "获取支付结果失败,请刷新页面或联系客服查询购买状态";
					handler.sendMessage(msg);
				}
			}
		},3000,3000);
	}

	public static WXPayResultReceiver initWXPay(Handler handler, Context context){
		IntentFilter intentFilter = new IntentFilter();
		// Priority 1000 within the "WXPay_onResp" action.
		intentFilter.setPriority(1000);
		intentFilter.addAction("WXPay_onResp");
		WXPayResultReceiver wxPayResultReceiver = new WXPayResultReceiver(handler);
		// The receiver is returned so the caller can unregister it with the same Context.
		context.registerReceiver(wxPayResultReceiver, intentFilter);
		return wxPayResultReceiver;
	}

	public static class WXPayResultReceiver extends BroadcastReceiver{
		private Handler handler;

		public WXPayResultReceiver(Handler handler){
			this.handler = handler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing errCode reads as 404 and lands in the default branch, showing "错误码404".
			int code = intent.getIntExtra("errCode", 404);
			Message message = Message.obtain();
			switch (code) {
				case 0:
					// WeChat code 0 asks the handler to check the order (4003) and then show the
					// dialog (4004); -2 means the user cancelled.
					handler.sendEmptyMessage(BUY_SUCCESS_CHECKORDER);
					handler.sendEmptyMessage(BUY_SHOWDIALOG);
				break;
				case -2:
					message.obj = "用户取消支付";
					message.what = 4001;
					handler.sendMessage(message);
					break;
				default:
					message.obj = "错误码" + code;
					message.what = 4001;
					handler.sendMessage(message);
					break;
			}
		}
	}
}
