/*
 * Collects a feedback text of at most 150 characters plus a contact line, and posts it to the
 * feedback URL on a background thread. The text watcher keeps the submit button's opacity and
 * clickability, the remaining-character counter and the length cap in step with each edit.
 * Clicking submit builds the message and hands it to a pool thread. That thread's feedBack sends
 * the request and parses the JSON reply, then posts message 1 or 2 to mHandler, which shows the
 * result on the UI thread and closes the screen.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.livesdk.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FankuiActivity extends BaseActivity implements OnClickListener {

	private TextView btn_yes;
	private TextView title;
	private TextView drawable_left;
	private EditText editText;
	private EditText editText2;
	private TextView Textnumber;
	/**
	 * Upper bound on the trimmed feedback length; the watcher uses it to enable, truncate and
	 * count.
	 */
	private static final int MAX_COUNT = 150;
	/**
	 * Written on the main thread in onClick and read by the pool thread in feedBack; it holds the
	 * trimmed text plus the appended contact line.
	 */
	private String feedback;
	private static final String TAG="FankuiActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(com.veldelin.cus.zcjy01.R.layout.fankui);
		init();
	}

	/**
	 * 初始化数据和UI
	 */
	private void init() {
		btn_yes = (TextView) findViewById(com.veldelin.cus.zcjy01.R.id.drawable_right1);
		btn_yes.setText("提交");
		title = (TextView) findViewById(org.xwalk.core.R.id.title);
		title.setText("意见反馈");
		drawable_left = (TextView) findViewById(com.veldelin.cus.zcjy01.R.id.drawable_left);
		drawable_left.setOnClickListener(this);
		editText = (EditText) findViewById(com.veldelin.cus.zcjy01.R.id.fankui_text);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);// 设置输入框为多行
		editText.setGravity(Gravity.TOP);
		editText.setSingleLine(false);
		editText.setHorizontallyScrolling(false);// 设置输入框为多行
		editText2 = (EditText) findViewById(com.veldelin.cus.zcjy01.R.id.qq);
		editText.addTextChangedListener(mTextWatcher);
		editText.setSelection(editText.length());
		Textnumber = (TextView) findViewById(com.veldelin.cus.zcjy01.R.id.Textnumber);
		// Starts at the full allowance because the field is empty; the watcher rewrites it after
		// each edit.
		Textnumber.setText("150");
		// 为按钮设置透明度
		ViewHelper.setAlpha(btn_yes, 0.5f);
		btn_yes.setClickable(false);
		// 事件监听
		btn_yes.setOnClickListener(this);
	}

	private final TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// All three checks use the trimmed text, so input made only of spaces leaves the
			// button dimmed.
			if (editText.getText().toString().trim().length() == 0) {
				ViewHelper.setAlpha(btn_yes, 0.5f);
				btn_yes.setClickable(false);
			} else if (editText.getText().toString().trim().length() <= MAX_COUNT) {
				ViewHelper.setAlpha(btn_yes, 1f);
				btn_yes.setClickable(true);
			} else if (editText.getText().toString().trim().length() > MAX_COUNT) {
				ViewHelper.setAlpha(btn_yes, 1f);
				btn_yes.setClickable(true);
				// Calling setText here fires this watcher again, and the second pass sees exactly
				// 150 characters and takes the enabled branch; leading and trailing spaces are
				// dropped along with the overflow.
				editText.setText(editText.getText().toString().trim()
						.substring(0, MAX_COUNT));
				editText.setSelection(editText.getText().toString().trim()
						.length());
				ToastUtils.makeText(FankuiActivity.this, "不能超过150个字", 0);
			}
			// Example: 20 trimmed characters show 130 in the counter.
			int count = MAX_COUNT - editText.getText().toString().trim().length();
			Textnumber.setText(count + "");
		}
	};

	/**
	 * Counts characters with codes 1 to 126 as half a unit and all others as one, then rounds:
	 * "abc" gives 1.5, rounded to 2, and two ASCII letters plus one Chinese character give 2.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	private void setLeftCount() {
		Textnumber.setText("您还可以输入"
				+ String.valueOf((MAX_COUNT - getInputCount())) + "个字");
	}

	private long getInputCount() {
		return calculateLength(editText.getText().toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.veldelin.cus.zcjy01.R.id.drawable_left:// 返回
			// Hides the keyboard for both fields before finishing, so it does not stay open over
			// the previous screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
			FankuiActivity.this.finish();
			break;
		case com.veldelin.cus.zcjy01.R.id.drawable_right1:// 提交反馈
			feedback = editText.getText().toString().trim();
			// Blank input is rejected here as well, whatever state the watcher left the button in.
			if (!"".equals(feedback)) {
				// The contact line is appended even when the second field is empty.
				feedback=feedback+"\n"+"QQ:"+editText2.getText().toString();
				// The loading dialog is shown before the network check, so the offline branch has
				// to dismiss it.
				DialogUtils.loading(this, "正在提交");
				if (UIUtils.isNetworkAvailable()) {
					// The HTTP call runs on a pool thread, and its outcome comes back through
					// mHandler.
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						
						@Override
						public void run() {
							feedBack(feedback);
						}
					});
				} else {
					DialogUtils.dismissLoading();
					ToastUtils.makeText(this, "网络不可用，请检查网络连接是否正常",
							Toast.LENGTH_SHORT);
				}
			} else {
				ToastUtils.makeTip(this, "内容不能为空", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 意见反馈
	 * 
	 * @param submitContent
	 */
	private void feedBack(String submitContent) {
		String url = UrlHelper.feedBack;
		AppLog.d("Fan", "feedbackUrl--" + url);
		HashMap<String, String> params = new HashMap<String, String>();
		// The content is percent-encoded with Uri.encode before it goes into the form parameters.
		params.put("content", Uri.encode(submitContent));
		String result = HttpHelper.doCookiePost(this, url, params);
		AppLog.i(TAG, "feedBack json = "+result);
		try {
			JSONObject json = new JSONObject(result);
			// optBoolean yields false when the key is missing, so a reply without success counts
			// as failure; a null or non-JSON result throws and also sends 2.
			boolean requestResult = json.optBoolean("success");
			if (requestResult) {
				mHandler.sendEmptyMessage(1);
			} else {
				mHandler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(2);
		}
	}
	/**
	 * Created on the main thread, so messages from the worker are handled on the UI thread: 1
	 * thanks the user and 2 reports failure, and both close the screen.
	 */
	Handler mHandler=new Handler(){
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DialogUtils.dismissLoading();
				ToastUtils.makeTip(FankuiActivity.this,"感谢您对"+getResources().getString(R.string.app_name)+"的支持!" , Toast.LENGTH_SHORT, false);
				FankuiActivity.this.finish();
				break;
			case 2:
				DialogUtils.dismissLoading();
				ToastUtils.makeText(FankuiActivity.this, "提交失败，请检查网络设置!", Toast.LENGTH_SHORT);
				FankuiActivity.this.finish();
				break;
			}
		}
	};
}
