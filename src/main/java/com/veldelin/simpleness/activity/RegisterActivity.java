/*
 * Registers an account from a username, mobile number, SMS code and password, then passes the new
 * credentials to the login screen. Requesting a code first checks that the number is not already
 * registered, then asks for the SMS. Success starts a 60-second countdown that keeps the code
 * button disabled. Network calls run on the thread pool and report through mHandler with one of
 * three codes. When registration succeeds, the username and MD5 password are stored in preferences
 * and LoginActivity is brought back to the top.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册：用户名、手机号(短信验证码)、密码。注册成功后用新帐号自动登录。
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes sent by the two background tasks; FAIL carries the text to show in obj.
	 */
	private static final int CODE_SENT = 1;
	private static final int REGISTER_SUCCESS = 2;
	private static final int FAIL = 3;

	private EditText edt_username, edt_phone, edt_code, edt_password;
	private TextView txt_get_code;
	private Button btn_register;
	/**
	 * Non-null only while a countdown is running; onFinish clears it, and the FAIL case uses this
	 * to decide whether to re-enable the code button.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * username and md5Password are kept as fields because loginWithNewAccount stores them after
	 * the background task returns.
	 */
	private String username;
	private String md5Password;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message, whichever request sent it.
			DialogUtils.dismissLoading();
			switch (msg.what) {
				case CODE_SENT:
					ToastUtils.makeText(RegisterActivity.this, "验证码已发送", Toast.LENGTH_SHORT);
					startCountDown();
					break;
				case REGISTER_SUCCESS:
					ToastUtils.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT);
					loginWithNewAccount();
					break;
				case FAIL:
					// The button was disabled when the code request started. On failure it is
					// re-enabled only if no countdown is running, so a failed registration during
					// a countdown leaves it disabled until onFinish.
					txt_get_code.setEnabled(countDownTimer == null);
					ToastUtils.makeText(RegisterActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_register);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("注册");
		TextView drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(this);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_code = (EditText) findViewById(R.id.edt_code);
		edt_password = (EditText) findViewById(R.id.edt_password);
		txt_get_code = (TextView) findViewById(R.id.txt_get_code);
		txt_get_code.setText("获取验证码");
		txt_get_code.setOnClickListener(this);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setText("注册");
		btn_register.setOnClickListener(this);
		edt_username.setHint("用户名");
		edt_phone.setHint("手机号");
		edt_code.setHint("验证码");
		edt_password.setHint("密码(6-20位)");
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
			case R.id.btn_register:
				register();
				break;
		}
	}

	/**
	 * 手机号未被使用时发送验证码
	 */
	private void getVerifyCode() {
		final String phone = edt_phone.getText().toString().trim();
		// The number must be exactly 11 characters and numeric, so a 10-digit entry is rejected
		// before any request.
		if (phone.length() != 11 || !UIUtils.isNumeric(phone)) {
			ToastUtils.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, "网络连接失败,请检查您的网络", Toast.LENGTH_SHORT);
			return;
		}
		// Disabled before the request, so further taps do nothing until the FAIL case or the
		// countdown re-enables it.
		txt_get_code.setEnabled(false);
		DialogUtils.loading(this);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = FAIL;
				msg.obj = "获取验证码失败，请重试";
				try {
					// Both calls run in sequence on one worker: the duplicate check comes first,
					// and the SMS is requested only if "isDuplicated" is false. A null or non-JSON
					// response throws and the generic failure text is sent.
					JSONObject check = new JSONObject(HttpHelper.doCookieGet(RegisterActivity.this, UrlHelper.judgePhoneNumberUse(phone)));
					if (check.optBoolean("isDuplicated")) {
						msg.obj = "该手机号已注册";
					} else {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("mobile", phone);
						JSONObject result = new JSONObject(HttpHelper.doCookiePost(RegisterActivity.this, UrlHelper.getverifyCodeUrl, params));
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
		// 60,000 ms with a tick every 1,000 ms. Integer division shows whole seconds, so 59,400 ms
		// left displays "59秒后重新获取".
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				txt_get_code.setText(millisUntilFinished / 1000 + "秒后重新获取");
			}

			@Override
			public void onFinish() {
				// Clearing the field lets a later FAIL re-enable the button.
				countDownTimer = null;
				txt_get_code.setText("获取验证码");
				txt_get_code.setEnabled(true);
			}
		}.start();
	}

	private void register() {
		username = edt_username.getText().toString().trim();
		final String phone = edt_phone.getText().toString().trim();
		final String code = edt_code.getText().toString().trim();
		String password = edt_password.getText().toString().trim();
		// trim has already removed leading and trailing spaces, so only inner spaces reach this
		// check.
		if (TextUtils.isEmpty(username) || username.contains(" ")) {
			ToastUtils.makeText(this, "请输入用户名，不能包含空格", Toast.LENGTH_SHORT);
			return;
		}
		if (phone.length() != 11 || !UIUtils.isNumeric(phone)) {
			ToastUtils.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
			return;
		}
		if (TextUtils.isEmpty(code)) {
			ToastUtils.makeText(this, "请输入验证码", Toast.LENGTH_SHORT);
			return;
		}
		// Length is counted after trim: "abc12" (5) is rejected, and 6 to 20 characters pass.
		if (password.length() < 6 || password.length() > 20) {
			ToastUtils.makeText(this, "密码为6-20位", Toast.LENGTH_SHORT);
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, "网络连接失败,请检查您的网络", Toast.LENGTH_SHORT);
			return;
		}
		// 与登录一致，密码以MD5提交
		md5Password = UIUtils.get32MD5(password);
		UIUtils.hideSoftInput(appContext, edt_password);
		DialogUtils.loading(this, "正在注册");
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				// The username is URI-encoded, the password goes as its MD5 digest rather than as
				// typed, and the phone and code are sent unchanged.
				params.put("username", Uri.encode(username));
				params.put("password", md5Password);
				params.put("mobile", phone);
				params.put("verifyCode", code);
				params.put("ref", UrlHelper.REGISTERREF);
				JSONObject result = JsonParse.getRegisterResult(HttpHelper.doCookiePost(RegisterActivity.this, UrlHelper.registerUrl, params));
				Message msg = Message.obtain();
				if (result != null && result.optBoolean("success")) {
					msg.what = REGISTER_SUCCESS;
				} else {
					msg.what = FAIL;
					// A null parse result or an empty server message falls back to "注册失败，请重试".
					msg.obj = result != null && !TextUtils.isEmpty(result.optString("message")) ? result.optString("message") : "注册失败，请重试";
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 记下新帐号，回到登录页自动登录
	 */
	private void loginWithNewAccount() {
		SpUtils.getInstance(this).put("username", username);
		SpUtils.getInstance(this).put("password", md5Password);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isShown", false);
		// CLEAR_TOP reuses a LoginActivity already in the task and finishes the activities above
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled so no tick or finish callback touches the views after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
