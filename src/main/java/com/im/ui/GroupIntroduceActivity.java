/*
 * Lets the user view and edit one group's introduction. The description passed in by the caller is
 * shown read-only first. The full group list is then fetched from the server, and the text is
 * replaced by the matching group's description, or a no-data view is shown. The edit button
 * unlocks the field, and confirm checks that the text is not blank and has no emoji. It then posts
 * the text, and on success returns it to the caller with result code 46 and stores it in the local
 * group-list table. A text watcher caps the trimmed length at 100 characters.
 */
package com.im.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.im.IM;
import com.im.bean.GroupItem;
import com.im.bean.GroupListBean;
import com.im.bean.UserInfo;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.im.utils.SpUtils;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupIntroduceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Must equal GroupInformationActivity's MODIFY_INTRODUCE_OK, or the caller ignores the
	 * returned description.
	 */
	private final int MODIFY_INTRODUCE_OK = 46;
	private String gId;
	private EditText edit_introduce;
	private TextView edit_start;
	private TextView edit_ok;
	String description;
	/**
	 * Applied by mIntroduceWatcher to the trimmed text.
	 */
	private static final int MAX_INTRODUCE_COUNT = 100;
	private String orgId;
	private String initialDescription;
	private RelativeLayout rel_no_data;
	private final String TAG = getClass().getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_group_introduce);
		Intent intent2 = getIntent();
		gId = intent2.getStringExtra("gId");
		initialDescription = intent2.getStringExtra("description");
		initView();
		initData();
	}

	private void initView()
	{
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		edit_introduce = (EditText)findViewById(R.id.edit_introduce);
		
		edit_start= (TextView)findViewById(R.id.edit_start);
		edit_start.setOnClickListener(this);
		
		edit_ok = (TextView)findViewById(R.id.edit_ok);
		edit_ok.setOnClickListener(this);
		
		edit_introduce.setEnabled(false);
		
		rel_no_data = (RelativeLayout)findViewById(R.id.rel_no_data);
		
		edit_introduce.setText(initialDescription);
		
		// An empty description becomes a single space. isEmpty still treats it as blank, so it
		// cannot be saved unchanged.
		if (TextUtils.isEmpty(initialDescription)) {
			edit_introduce.setText(" ");
		}
		edit_introduce.addTextChangedListener(mIntroduceWatcher);
		edit_introduce.setSelection(edit_introduce.getText().length());
		
		// The user's role per group comes from IM's roleMap. A role of 3 hides the edit button and
		// any other role shows it. When the map or the entry is missing, the layout's default
		// visibility remains.
		HashMap<String, Integer> roleMap = IM.getInstance().roleMap;
		if (roleMap !=null) {
			Integer role  = roleMap.get(gId);
			if (role != null) {
				if (role == 3) {
					edit_start.setVisibility(View.GONE);
				}else {
					edit_start.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void initData() {
		orgId = SpUtils.getInstance(this).get("netschoolId", "");
		// The loading dialog is shown before the request and dismissed in onPostExecute. An empty
		// or null response leaves the text that came from the intent.
		DialogUtils.loading(this, "加载中");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				AppLog.d(TAG, UrlHelper.getGroupListUrl());
				return HttpHelper.doCookieGet(GroupIntroduceActivity.this, UrlHelper.getGroupListUrl());
			}

			@Override
			protected void onPostExecute(String result) {
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				if (!TextUtils.isEmpty(result)) {
					AppLog.d(TAG, result);
					parseData(result);
				}
			}
		}.execute();
	}
	private void parseData(String result) {
		// Walks success, then myGroups, then list, skipping null items, and acts only on items
		// whose id equals gId.
		GroupListBean groupListBean = new Gson().fromJson(result, GroupListBean.class);
		if (groupListBean!=null) {	
			if (groupListBean.success) {
				if (groupListBean.myGroups!=null) {
					if (groupListBean.myGroups.list !=null) {
						ArrayList<GroupItem> list = groupListBean.myGroups.list;
						if (list!=null) {
							for (int i = 0; i < list.size(); i++) {
								GroupItem groupItem  = list.get(i);
								if (groupItem!=null) {
									String id  = groupItem.id;
									// Without a match the view is left as it is; with several
									// matches, the last one wins.
									if (gId.equals(id)) {
										String description = groupItem.description;
										if (!TextUtils.isEmpty(description)) {
											edit_introduce.setVisibility(View.VISIBLE);
											rel_no_data.setVisibility(View.GONE);
											edit_introduce.setText(description);
										}else {
											edit_introduce.setVisibility(View.GONE);
											rel_no_data.setVisibility(View.VISIBLE);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			finish();
		} else if (id == R.id.edit_start) {
			// Entering edit mode also brings back the text field if the no-data view had replaced
			// it, and swaps the edit and confirm buttons.
			edit_introduce.setVisibility(View.VISIBLE);
			rel_no_data.setVisibility(View.GONE);
			edit_introduce.setEnabled(true);
			edit_start.setVisibility(View.GONE);
			edit_ok.setVisibility(View.VISIBLE);
		} else if (id == R.id.edit_ok) {
			// The blank check runs first and the emoji check second. Only when both pass are the
			// buttons reset and the text posted.
			if(isEmpty(edit_introduce.getText().toString())){
				ToastUtils.makeText(this, "群介绍不能为空", 0);
			}else{
				if (containsEmoji(edit_introduce.getText().toString())) {
					ToastUtils.makeText(this, "群介绍不能输入表情",0) ;
				}else{
					edit_ok.setVisibility(View.GONE);
					edit_start.setVisibility(View.VISIBLE);
					edit_introduce.setEnabled(false);
					pushIndroduce();
				}
			}
		}
	}
	private boolean isEmpty(String str){
		// Removes line breaks, then trims. For example, " \n " becomes "", so the method returns
		// true.
		String replaceAll = str.replaceAll("\\n|\\r","");
		if(replaceAll.trim().length() <= 0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 检测是否有emoji表情
	 * 
	 * @param source
	 */
	private static boolean containsEmoji(String source) {
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (isEmojiCharacter(codePoint)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否是Emoji
	 * 
	 * @param codePoint
	 *            比较的单个字符
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		// Judges one UTF-16 char: returns true for control chars other than NUL, tab, LF and CR,
		// for surrogate halves 0xD800–0xDFFF, and for 0xFFFE–0xFFFF. An emoji outside the BMP,
		// such as U+1F600, is stored as a surrogate pair, so its first half 0xD83D matches. A
		// plain letter like 'a' (0x61) does not.
		return (codePoint != 0x0) && (codePoint != 0x9) && (codePoint != 0xA) && (codePoint != 0xD)
				&& ((codePoint < 0x20) || (codePoint > 0xD7FF))
				&& ((codePoint < 0xE000) || (codePoint > 0xFFFD)) && ((codePoint < 0x10000)
						|| (codePoint > 0x10FFFF));
	}
	
	private void pushIndroduce() {
		// The untrimmed field text is sent with the group id and an empty gName to the
		// modify-group URL.
		description = edit_introduce.getText().toString();
		if (!TextUtils.isEmpty(description)) {
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(this, getResources().getString(R.string.no_net), 0);
			} else {
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						HashMap<String, String> params1 = new HashMap<String, String>();
						params1.put("gId", gId);
						params1.put("gName", "");
						try {
							// URL-encoded as UTF-8 before it goes into the parameters; for
							// example, a space becomes "+".
							params1.put("description", URLEncoder.encode(description, "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						return HttpHelper.doCookiePost(GroupIntroduceActivity.this, UrlHelper.getModifyGroupNameUrl(),
								params1);
					}

					@Override
					protected void onPostExecute(String result) {
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject object = new JSONObject(result);
								boolean success = object.optBoolean("success");
								String message = object.optString("message");
								if (success) {
									ToastUtils.makeText(GroupIntroduceActivity.this, "修改成功", 0);
									Intent intent = new Intent();
									intent.putExtra("description", description);
									// The result is set before finish, so the caller receives it.
									// finish only schedules closing, so the local table update
									// below still runs.
									setResult(MODIFY_INTRODUCE_OK, intent);
									finish();
									UserInfo userInfo = IM.getInstance().userInfo;
									IMDAO dao = IMDAO.getInstance("groupList" + userInfo.accountId);
									// Only the description is written; the member-name argument is
									// null.
									dao.updateGroupListGroupMemberNameOrDescription(gId, null, description, false);
								} else {
									ToastUtils.makeText(GroupIntroduceActivity.this, message, 0);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A response that is not JSON shows a network-error toast; an
								// empty response shows nothing.
								ToastUtils.makeText(GroupIntroduceActivity.this, "网络异常，请稍后重试", 0);
							}
						}
					}
				}.execute();
			}
		} else if (TextUtils.isEmpty(description)) {
			ToastUtils.makeText(this, "群介绍不能为空", 0);
		}

	}
	
	private final TextWatcher mIntroduceWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		@Override
		public void afterTextChanged(Editable s) {
			// When the trimmed text is longer than 100 characters, it is replaced by its first
			// 100, the cursor moves to the end and a toast warns the user. For example, 105
			// characters become 100. The setText call fires this watcher again, but the text is
			// now within the limit, so it stops.
			if (edit_introduce.getText().toString().trim().length() != 0) {
				if (edit_introduce.getText().toString().trim().length() > MAX_INTRODUCE_COUNT) {
					if (edit_introduce.getText().toString().trim().length() > MAX_INTRODUCE_COUNT) {
						edit_introduce.setText(edit_introduce.getText().toString().trim().substring(0, MAX_INTRODUCE_COUNT));
						edit_introduce.setSelection(edit_introduce.getText().toString().trim().length());
						ToastUtils.makeText(GroupIntroduceActivity.this, "不能超过" + MAX_INTRODUCE_COUNT + "个字", 0);
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	};
}
