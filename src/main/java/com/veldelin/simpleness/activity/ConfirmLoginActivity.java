/*
 * Confirms a QR-code login using the token passed in the "Token" extra. On confirm it sends an
 * "auth" request with that token on a pool thread and acts on the parsed result code. Code 0 with
 * success closes the screen, code -2 with success reports an expired code, and code 2 or 3 opens
 * LoginActivity with the gotoMain flag. The back arrow and cancel only close the screen.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.QrLoginResultEntity;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

/**
 * 
 * ConfirmLoginActivity:扫码确认登录界面
 * 
 */
public class ConfirmLoginActivity extends BaseActivity implements
		OnClickListener {

	private String token;
	private AppContext appContext;
	private static final int ToLoginMessage = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBaseContentView(R.layout.activity_confirm_login);
		appContext = AppContext.application;
		initIntent();
		initView();
	}

	private void initIntent() {
		token = getIntent().getStringExtra("Token");
	}

	/** 初始化view */
	private void initView() {
		TextView drawable_left = (TextView) findViewById(R.id.drawable_left);
		TextView title = (TextView) findViewById(R.id.title);
		Button confirm_login = (Button) findViewById(R.id.confirm_login);
		TextView cancle_login = (TextView) findViewById(R.id.cancle_login);

		title.setText("扫码登录");

		drawable_left.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(R.color.rep_content));
		drawable_left.setOnClickListener(this);
		confirm_login.setOnClickListener(this);
		cancle_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			finish();
			break;
		case R.id.confirm_login:
			ToConfirmLogin();
			break;
		case R.id.cancle_login:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * ToConfirmLogin:执行确定登录操作
	 * 
	 */
	private void ToConfirmLogin() {
		// Without a network only a toast is shown and no request is sent.
		if (UIUtils.isNetworkAvailable()) {
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					String result = HttpHelper.doCookieGet(appContext,
							UrlHelper.getQrecodeLogin("auth", token));
					// A null or empty response, or any code not matched below, does nothing and
					// leaves the screen open.
					if (result != null && result.length() > 0) {
						QrLoginResultEntity entity = JsonParse
								.parseQrLoginResultEntity(result);
						if (entity.getCode() == 0 && entity.isSuccess() ) {
							finish();
						} else if (entity.getCode() == -2 && entity.isSuccess()) {// 二维码失效
							mhandler.sendEmptyMessage(-2);
						} else if(entity.getCode() == 2 || entity.getCode() == 3){
							mhandler.sendEmptyMessage(ToLoginMessage);
						}
					}
				}
			});

		} else {
			ToastUtils.makeText(this,
					getResources().getString(R.string.network_not_connected),
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Receives codes from the worker thread and does the toast and activity start on the main
	 * thread; both cases finish this screen.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2: // 二维码失效
				ToastUtils.makeTip(ConfirmLoginActivity.this, "二维码已失效,请刷新网页二维码", 0);
				finish();
				break;
			case ToLoginMessage:
				Intent intent = new Intent(ConfirmLoginActivity.this, LoginActivity.class);
				intent.putExtra("gotoMain", true);
				startActivity(intent);
				finish();
				break;
			}
		};
	};

}
