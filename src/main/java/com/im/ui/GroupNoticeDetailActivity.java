/*
 * Shows one group notice from Intent extras and lets group managers delete it. onCreate fills the
 * views from the extras and uses the group's entry in IM's role map to decide whether the delete
 * control appears. Tapping delete checks the network, asks for confirmation in a dialog, then
 * sends the delete request on a background task. On success it broadcasts the group id so notice
 * lists can reload, and then closes. The notice id and group id read in onCreate are kept in
 * fields for that later request and broadcast.
 */
package com.im.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.IM;
import com.im.http.UrlHelper;
import com.im.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 群公告详情：管理员(角色不为3)可以删除公告
 */
public class GroupNoticeDetailActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Notice id, used later to build the delete URL.
	 */
	private String id;
	/**
	 * Group id, used to look up the role and sent with the deletion broadcast.
	 */
	private String gId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_group_notice_detail);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		gId = intent.getStringExtra("gId");

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		TextView notice_title = (TextView) findViewById(R.id.notice_title);
		TextView publisher = (TextView) findViewById(R.id.publisher);
		TextView publish_time = (TextView) findViewById(R.id.publish_time);
		TextView content = (TextView) findViewById(R.id.content);
		TextView text_delete = (TextView) findViewById(R.id.text_delete);
		text_delete.setOnClickListener(this);

		notice_title.setText(intent.getStringExtra("title"));
		publisher.setText("发布人：" + intent.getStringExtra("publisherName"));
		content.setText(intent.getStringExtra("content"));
		// time 为毫秒数的字符串，没有时不显示
		String time = intent.getStringExtra("time");
		// isDigitsOnly rejects signs and other characters, so a value such as "abc" or "-5" hides
		// the time rather than reaching parseLong.
		if (!TextUtils.isEmpty(time) && TextUtils.isDigitsOnly(time)) {
			publish_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time))));
		} else {
			publish_time.setVisibility(View.GONE);
		}
		// A missing entry gives null and hides delete, and role 3 hides it as well. Any other
		// role, such as 1, 2 or 4, shows the delete control.
		Integer role = IM.getInstance().roleMap.get(gId);
		text_delete.setVisibility(role != null && role != 3 ? View.VISIBLE : View.GONE);
	}

	private void deleteNotice() {
		// Checked before the dialog, so without a network the user sees only a toast and no dialog
		// appears.
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			return;
		}
		final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
		dialogUtils.setDialog_text("确认删除该公告吗？");
		dialogUtils.setDialog_ok("删除");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, so the dialog is already gone while the request runs.
				dialogUtils.dismiss();
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						// Runs off the main thread as a GET built from the notice id, and the
						// response string goes to onPostExecute.
						return HttpHelper.doCookieGet(GroupNoticeDetailActivity.this, UrlHelper.getGroupNoticeDeleteUrl(id));
					}

					@Override
					protected void onPostExecute(String result) {
						// A null or empty response is reported as a network failure.
						if (TextUtils.isEmpty(result)) {
							ToastUtils.makeText(GroupNoticeDetailActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT);
							return;
						}
						AppLog.d(TAG, result);
						try {
							JSONObject object = new JSONObject(result);
							// optBoolean gives false when success is missing, so such a reply
							// takes the failure branch and shows whatever message the server sent.
							if (object.optBoolean("success")) {
								ToastUtils.makeText(GroupNoticeDetailActivity.this, "删除成功", Toast.LENGTH_SHORT);
								// 公告列表收到后重新加载
								sendBroadcast(new Intent("com.veldelin.netSchool.deleteNotice").putExtra("gId", gId));
								// Finishes only on success, so after a failed delete the user
								// stays on the detail page.
								finish();
							} else {
								ToastUtils.makeText(GroupNoticeDetailActivity.this, object.optString("message"), Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							// Malformed JSON ends up here and is reported to the user as a network
							// error.
							e.printStackTrace();
							ToastUtils.makeText(GroupNoticeDetailActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT);
						}
					}
				}.execute();
			}
		});
		dialogUtils.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});
		dialogUtils.show();
	}

	@Override
	public void onClick(View v) {
		// Handles both views that onCreate registered with this listener: the back image and the
		// delete text.
		int vid = v.getId();
		if (vid == R.id.img_back) {
			finish();
		} else if (vid == R.id.text_delete) {
			deleteNotice();
		}
	}
}
