/*
 * Binds a study card, received as the "cardNo" and "cardPwd" extras, to a mobile number and
 * password, then logs in with the new account. Sending a verify code and binding each run on
 * ThreadPoolUtil and report back to mHandler with one message. CODE_SENT starts a 60-second resend
 * countdown, BIND_SUCCESS stores the account and returns to LoginActivity, and FAIL shows the text
 * carried in obj. md5Password is set before the bind request and read again when the success
 * message arrives.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 学习卡登录后绑定手机号：手机号(短信验证码)和密码，绑定后以手机号和密码登录
 */
public class BindingPhoneNumberActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes posted from worker threads to mHandler.
	 */
	private static final int CODE_SENT = 1;
	private static final int BIND_SUCCESS = 2;
	private static final int FAIL = 3;

	private EditText edt_phone, edt_code, edt_password;
	private TextView txt_get_code;
	private Button btn_binding;
	/**
	 * Non-null while a resend countdown runs. FAIL uses it to decide whether the code button may
	 * be re-enabled.
	 */
	private CountDownTimer countDownTimer;
	private String cardNo;
	private String cardPwd;
	private String username;
	private String md5Password;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Every message
	 * closes the loading dialog first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtils.dismissLoading();
			switch (msg.what) {
				case CODE_SENT:
					ToastUtils.makeText(BindingPhoneNumberActivity.this, "验证码已发送", Toast.LENGTH_SHORT);
					startCountDown();
					break;
				case BIND_SUCCESS:
					ToastUtils.makeText(BindingPhoneNumberActivity.this, "绑定成功", Toast.LENGTH_SHORT);
					username = (String) msg.obj;
					loginWithBoundAccount();
					break;
				case FAIL:
					// A failure re-enables the button only when no countdown is running, so a
					// failed bind during a countdown does not cut it short.
					txt_get_code.setEnabled(countDownTimer == null);
					ToastUtils.makeText(BindingPhoneNumberActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_binding_phone);
		cardNo = getIntent().getStringExtra("cardNo");
		cardPwd = getIntent().getStringExtra("cardPwd");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("绑定手机号");
		TextView drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(this);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_code = (EditText) findViewById(R.id.edt_code);
		edt_password = (EditText) findViewById(R.id.edt_password);
		txt_get_code = (TextView) findViewById(R.id.txt_get_code);
		txt_get_code.setText("获取验证码");
		txt_get_code.setOnClickListener(this);
		btn_binding = (Button) findViewById(R.id.btn_binding);
		btn_binding.setText("绑定并登录");
		btn_binding.setOnClickListener(this);
		edt_phone.setHint("手机号");
		edt_code.setHint("验证码");
		edt_password.setHint("设置登录密码(6-20位)");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.drawable_left:
				finish();
				break;
			case R.id.txt_get_code:
				getVerifyCode();
				break;
			case R.id.btn_binding:
				binding();
				break;
		}
	}

	/**
	 * 手机号未被使用时发送验证码
	 */
	private void getVerifyCode() {
		final String phone = edt_phone.getText().toString().trim();
		// The number must be exactly 11 digits. A 10-digit or non-numeric entry stops here.
		if (phone.length() != 11 || !UIUtils.isNumeric(phone)) {
			ToastUtils.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, "网络连接失败,请检查您的网络", Toast.LENGTH_SHORT);
			return;
		}
		// Disabled until a message arrives, so a second request cannot start while this one is
		// pending.
		txt_get_code.setEnabled(false);
		DialogUtils.loading(this);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The message starts as a generic FAIL and changes only on success or when a
				// server message is given. A response that is not valid JSON makes the constructor
				// throw, and the failure toast still appears.
				Message msg = Message.obtain();
				msg.what = FAIL;
				msg.obj = "获取验证码失败，请重试";
				try {
					JSONObject check = new JSONObject(HttpHelper.doCookieGet(BindingPhoneNumberActivity.this, UrlHelper.judgePhoneNumberUse(phone)));
					// A number that is already registered is refused before any code is sent.
					if (check.optBoolean("isDuplicated")) {
						msg.obj = "该手机号已注册";
					} else {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("mobile", phone);
						JSONObject result = new JSONObject(HttpHelper.doCookiePost(BindingPhoneNumberActivity.this, UrlHelper.getverifyCodeUrl, params));
						if (result.optBoolean("success")) {
							msg.what = CODE_SENT;
						} else if (!TextUtils.isEmpty(result.optString("message"))) {
							msg.obj = result.optString("message");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	private void startCountDown() {
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left; for example, 45300 ms remaining displays 45.
				txt_get_code.setText(millisUntilFinished / 1000 + "秒后重新获取");
			}

			@Override
			public void onFinish() {
				// Cleared before the button is re-enabled, so later FAIL messages may enable it
				// again.
				countDownTimer = null;
				txt_get_code.setText("获取验证码");
				txt_get_code.setEnabled(true);
			}
		}.start();
	}

	/**
	 * 先校验验证码，再把学习卡和手机号、密码绑定
	 */
	private void binding() {
		final String phone = edt_phone.getText().toString().trim();
		final String code = edt_code.getText().toString().trim();
		String password = edt_password.getText().toString().trim();
		if (phone.length() != 11 || !UIUtils.isNumeric(phone)) {
			ToastUtils.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
			return;
		}
		if (TextUtils.isEmpty(code)) {
			ToastUtils.makeText(this, "请输入验证码", Toast.LENGTH_SHORT);
			return;
		}
		// Length is checked after trimming and 6 to 20 characters inclusive pass; for example, 5
		// fails and 20 passes.
		if (password.length() < 6 || password.length() > 20) {
			ToastUtils.makeText(this, "密码为6-20位", Toast.LENGTH_SHORT);
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, "网络连接失败,请检查您的网络", Toast.LENGTH_SHORT);
			return;
		}
		// The password is hashed once here. The same hash is sent to the server and later saved
		// for the login.
		md5Password = UIUtils.get32MD5(password);
		UIUtils.hideSoftInput(appContext, edt_password);
		DialogUtils.loading(this, "正在绑定");
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = FAIL;
				msg.obj = "绑定失败，请重试";
				try {
					HashMap<String, String> checkParams = new HashMap<String, String>();
					checkParams.put("mobile", phone);
					checkParams.put("verifyCode", code);
					JSONObject check = new JSONObject(HttpHelper.doCookiePost(BindingPhoneNumberActivity.this, UrlHelper.checkMobileVerificationCode, checkParams));
					// A rejected code ends the flow without calling the bind endpoint, and the
					// server message is used when present.
					if (!check.optBoolean("success")) {
						msg.obj = TextUtils.isEmpty(check.optString("message")) ? "验证码错误" : check.optString("message");
					} else {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("cardNo", cardNo);
						params.put("cardPwd", cardPwd);
						params.put("mobile", phone);
						params.put("verifyCode", code);
						params.put("password", md5Password);
						String result = HttpHelper.doCookiePost(BindingPhoneNumberActivity.this, UrlHelper.bindingInformationUrl, params);
						// The bind endpoint's body may be wrapped as JSONP, so it is unwrapped
						// before parsing.
						JSONObject json = new JSONObject(getJsonpContent(result));
						if (json.optBoolean("success")) {
							msg.what = BIND_SUCCESS;
							// 绑定后的登录名，未返回时用手机号
							msg.obj = TextUtils.isEmpty(json.optString("username")) ? phone : json.optString("username");
						} else if (!TextUtils.isEmpty(json.optString("message"))) {
							msg.obj = json.optString("message");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 接口以jsonp返回，如 veldelin_123({...})，取出括号里的json；不是jsonp时原样返回
	 */
	private String getJsonpContent(String str) {
		if (str == null) {
			return null;
		}
		if (str.trim().startsWith("{")) {
			return str;
		}
		// A greedy match from after the first "(" to before the last ")"; for example, cb({"a":1})
		// yields {"a":1}. It does not cross line breaks, and text without parentheses is returned
		// unchanged.
		Matcher matcher = Pattern.compile("(?<=\\()(.+)(?=\\))").matcher(str);
		if (matcher.find()) {
			return matcher.group();
		}
		return str;
	}

	/**
	 * 记下绑定后的帐号，回到登录页自动登录
	 */
	private void loginWithBoundAccount() {
		// Saved under "username" and "password" before LoginActivity starts. CLEAR_TOP removes any
		// pages above an existing login page.
		SpUtils.getInstance(this).put("username", username);
		SpUtils.getInstance(this).put("password", md5Password);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isShown", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops later ticks from updating the view after the page is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
