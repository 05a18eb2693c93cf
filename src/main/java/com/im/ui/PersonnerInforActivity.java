/*
 * Shows a group member's avatar and screen name, fetched by account id in a background GET. The
 * fetched values are drawn with Glide and passed to IM.updateHeadIcon. When the user leaves,
 * onBackPressed sets the ConstantUtils.RESULT result with the account id only if IM's
 * mChatUsersInfoArray holds an entry for that id.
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

import com.bumptech.glide.Glide;
import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.IM;
import com.im.http.UrlHelper;
import com.im.utils.ConstantUtils;
import com.im.utils.GlideRoundTransform;
import com.im.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 群成员资料：头像和昵称。读取到的资料会更新头像缓存，返回时(结果码200)聊天页据此刷新该成员的头像和昵称
 */
public class PersonnerInforActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	private int accountId;
	private ImageView member_head;
	private TextView member_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_personner_infor);
		// Defaults to 0 when the caller sends no account id; the request is still made with that
		// value.
		accountId = getIntent().getIntExtra("accountId", 0);

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("个人资料");
		member_head = (ImageView) findViewById(R.id.member_head);
		member_name = (TextView) findViewById(R.id.member_name);
		loadData();
	}

	private void loadData() {
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The first argument to getCurrentUser is an empty string and the second is the
				// account id as text.
				return HttpHelper.doCookieGet(PersonnerInforActivity.this, UrlHelper.getCurrentUser("", "" + accountId));
			}

			@Override
			protected void onPostExecute(String result) {
				// Nothing is shown or cached after a failed request or once the activity is
				// finishing.
				if (TextUtils.isEmpty(result) || isFinishing()) {
					return;
				}
				AppLog.d(TAG, result);
				try {
					JSONObject object = new JSONObject(result);
					// A missing field becomes an empty string via optString, and that empty value
					// is still shown and passed to updateHeadIcon.
					String screenName = object.optString("screenName");
					String photoUrl = object.optString("photoUrl");
					member_name.setText(screenName);
					Glide.with(PersonnerInforActivity.this).load(photoUrl)
							.placeholder(R.drawable.default_head)
							.error(R.drawable.default_head)
							.transform(new GlideRoundTransform(PersonnerInforActivity.this, 5, photoUrl))
							.into(member_head);
					// 更新头像缓存和数据库
					IM.getInstance().updateHeadIcon(accountId, photoUrl, screenName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		// The back arrow goes through onBackPressed so the result code is set just as with the
		// system back key.
		if (v.getId() == R.id.img_back) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// 只有资料已读取(缓存中有该成员)时才让聊天页刷新
		if (IM.getInstance().mChatUsersInfoArray.get(accountId) != null) {
			// The result has to be set before super.onBackPressed, which finishes the activity and
			// delivers it.
			setResult(ConstantUtils.RESULT, new Intent().putExtra("accountId", accountId));
		}
		super.onBackPressed();
	}
}
