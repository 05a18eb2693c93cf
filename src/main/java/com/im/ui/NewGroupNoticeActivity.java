/*
 * Lets the user write a notice (a title and a body) for the group whose id arrives as the "gId"
 * intent extra, and publish it. Two text watchers cap each field's length, keep the
 * remaining-character counters current, and enable the publish button only while the body has
 * non-blank text. Pressing publish runs pushNotice's checks in a fixed order, then posts the
 * URL-encoded fields in an AsyncTask. On a successful JSON reply, sendMsgToGroup builds a group
 * message that uses the notice id from the server and the group name read from the local database
 * in initView. It then broadcasts the new notice, and the screen closes.
 */
package com.im.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.im.IM;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.im.utils.MsgManager;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.nineoldandroids.view.ViewHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加通知
 *
 */
public class NewGroupNoticeActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	private EditText edit_title;
	private EditText edit_content;
	private TextView push;
	private String gId;
	private String groupName="";
	private TextView title_sum;
	private TextView content_sum;
	/**
	 * Both caps count Java chars; each counter shows the cap minus the current length.
	 */
	private static final int MAX_TITLE_COUNT = 40;
	private static final int MAX_CONTENT_COUNT = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_new_group_notice);
		// The group id is used both for the local group-name lookup and as the "gId" request
		// parameter.
		gId = getIntent().getStringExtra("gId");
		initView();
		initData();
	}

	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		push = (TextView) findViewById(R.id.push);
		push.setOnClickListener(this);
		edit_title = (EditText) findViewById(org.xwalk.core.R.id.title);
		edit_content = (EditText) findViewById(R.id.content);
		title_sum = (TextView) findViewById(R.id.title_sum);
		content_sum = (TextView) findViewById(R.id.content_sum);

		// Both fields are made multi-line, top-aligned and wrapping, so long text grows downward
		// instead of scrolling sideways.
		edit_title.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edit_title.setGravity(Gravity.TOP);
		edit_title.setSingleLine(false);
		edit_title.setHorizontallyScrolling(false);
		edit_title.addTextChangedListener(mTitleWatcher);
		edit_title.setSelection(edit_title.length());

		edit_content.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edit_content.setGravity(Gravity.TOP);
		edit_content.setSingleLine(false);
		edit_content.setHorizontallyScrolling(false);
		edit_content.addTextChangedListener(mContentWatcher);
		edit_content.setSelection(edit_content.length());

		// The fields start empty, so each counter starts at its full cap.
		title_sum.setText(MAX_TITLE_COUNT+"");
		content_sum.setText(MAX_CONTENT_COUNT+"");
		// Publish starts dimmed and unclickable; only mContentWatcher changes this, and the
		// title's state never does.
		ViewHelper.setAlpha(push, 0.5f);
		push.setClickable(false);
		getGroupName();
	}

	//获取群名称
	private void getGroupName(){
		// Group rows are kept in a per-account database whose name is "groupList" followed by the
		// account id.
		IMDAO groupListDao = IMDAO.getInstance("groupList"+IM.getInstance().userInfo.accountId);
		GroupItem recentlyItem = groupListDao.queryGroupListItem(gId);
		// If the group is not found, groupName stays "" and the group message is sent with an
		// empty name.
		if (recentlyItem != null) {
			groupName = recentlyItem.name;
		}
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			finish();
		} else if (id == R.id.push) {
			pushNotice();
		}
	}

	private void sendBroadCast() {
		Intent intent = new Intent();
		intent.setAction("com.veldelin.netSchool.newNotice");
		sendBroadcast(intent);
	}

	private final TextWatcher mTitleWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed text longer than 40 chars is replaced by its first 40 trimmed chars, and the
			// cursor moves to the end. setText fires this watcher again, but the second pass is
			// within the cap and stops. For example, 45 chars become 40, and the counter shows 0.
			if(edit_title.getText().toString().trim().length() > MAX_TITLE_COUNT) {
				if (edit_title.getText().toString().trim().length() > MAX_TITLE_COUNT) {
					edit_title.setText(edit_title.getText().toString().trim().substring(0, MAX_TITLE_COUNT));
					edit_title.setSelection(edit_title.getText().toString().trim().length());
					ToastUtils.makeText(NewGroupNoticeActivity.this, "不能超过"+MAX_TITLE_COUNT+"个字", Toast.LENGTH_SHORT);
				}
			}
			int num = 0;
			// The counter uses the untrimmed length, so leading and trailing spaces still use up
			// the remaining count; a negative result is clamped to 0.
			if (MAX_TITLE_COUNT >= edit_title.getText().toString().length()) {
				num = MAX_TITLE_COUNT - edit_title.getText().toString().length();
			} else {
				num = 0;
			}
			title_sum.setText( "" + num);
		}
	};
	

	private final TextWatcher mContentWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Blank body disables publish; 1 to 300 trimmed chars enables it; more is truncated to
			// 300, and the re-entrant call then takes the middle branch.
			if(edit_content.getText().toString().trim().length() == 0) {
				ViewHelper.setAlpha(push, 0.5f);
				push.setClickable(false);
			} else if(edit_content.getText().toString().trim().length() <= MAX_CONTENT_COUNT) {
				ViewHelper.setAlpha(push, 1.0f);
				push.setClickable(true);
			} else if(edit_content.getText().toString().trim().length() > MAX_CONTENT_COUNT) {
				ViewHelper.setAlpha(push, 1.0f);
				push.setClickable(true);
				edit_content.setText(edit_content.getText().toString().trim().substring(0, MAX_CONTENT_COUNT));
				edit_content.setSelection(edit_content.getText().toString().trim().length());
				ToastUtils.makeText(NewGroupNoticeActivity.this, "不能超过"+MAX_CONTENT_COUNT+"个字", Toast.LENGTH_SHORT);
			}

			int num = 0;
			// For example, a 120-char body shows 300 - 120 = 180.
			if (MAX_CONTENT_COUNT >= edit_content.getText().toString().length()) {
				num = MAX_CONTENT_COUNT - edit_content.getText().toString().length();
			} else {
				num = 0;
			}
			content_sum.setText(""+num);
		}
	};

	/**
	 * These hold the text read when publish is pressed, so the AsyncTask and sendMsgToGroup use
	 * that text even if the fields change afterwards.
	 */
	String title, content;

	/**
	 * Only the first failing check shows a toast, in this order: empty title, empty body, emoji,
	 * title under 4 chars, body under 15 chars, no network. The emptiness checks use untrimmed
	 * text, so a title made only of spaces passes them.
	 */
	private void pushNotice() {
		title = edit_title.getText().toString();
		content = edit_content.getText().toString();
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
			if (TextUtils.isEmpty(title)) {
				ToastUtils.makeText(this,"标题不能为空",Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(content)) {
				ToastUtils.makeText(this,"内容不能为空",Toast.LENGTH_SHORT);
			}
		} else {
			/*
			 * 不能含emoji表情
			 */
			if (containsEmoji(title) || containsEmoji(content)) {
				ToastUtils.makeText(this,"不能包含emoji表情",Toast.LENGTH_SHORT);
			} else {
				if (title.length() < 4) {
					ToastUtils.makeText(this,"标题字数不足",Toast.LENGTH_SHORT);
				} else if (content.length() < 15) {
					ToastUtils.makeText(this,"内容字数不足",Toast.LENGTH_SHORT);
				} else {
					if (!UIUtils.isNetworkAvailable()) {
						ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
						return;
					} else {
						new AsyncTask<Void, Void, String>() {

							@Override
							protected String doInBackground(Void... params) {
								// UTF-8 is always supported by Java, so the encode catches are not
								// expected to run; if one did, that key would be missing from the
								// map.
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("gId", gId);
								try {
									map.put("title", URLEncoder.encode(title, "utf-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								try {
									map.put("content", URLEncoder.encode(content, "utf-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								return HttpHelper.doCookiePost(NewGroupNoticeActivity.this,
										UrlHelper.getPostPushNoticeUrl(), map);
							}

							@Override
							protected void onPostExecute(String result) {
								// A null or empty reply, or one that is not valid JSON, leaves the
								// screen open with no message shown.
								if (!TextUtils.isEmpty(result)) {
									AppLog.d(TAG, result);
									try {
										JSONObject obj = new JSONObject(result);
										// optBoolean returns false when "success" is missing, so
										// such a reply takes the failure branch and toasts
										// "message".
										boolean success = obj.optBoolean("success");
										String message = obj.optString("message");
										String id = obj.optString("id");
										// The group message must be sent before finish, because it
										// carries the "id" that the server assigned to the notice.
										if (success) {
											ToastUtils.makeText(NewGroupNoticeActivity.this,"发布成功",Toast.LENGTH_SHORT);
											sendMsgToGroup(id, title, content);
											sendBroadCast();
											finish();
										} else {
											ToastUtils.makeText(NewGroupNoticeActivity.this, "" + message, Toast.LENGTH_SHORT);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}.execute();
					}
				}
			}
		}
	}

	/**
	 * Builds the message from the logged-in user's id, photo and screen name. The current group is
	 * the receiver, and it carries the server notice id, the group name, the title and the body.
	 * Besides handing the message to MsgManager, it broadcasts it under
	 * "com.veldelin.im.updateMsg", the action NotificationListActivity reloads on.
	 */
	private void sendMsgToGroup(String id,String title,String content) {

		MsgBean m = new MsgBean();
		m.setSenderId(IM.getInstance().userInfo.accountId);
		m.setSenderIcon(IM.getInstance().userInfo.photoUrl);
		m.setSenderName(IM.getInstance().userInfo.screenName);
		m.setMsgType(107);
		m.setMsgTime(System.currentTimeMillis());
		// The millisecond time is narrowed to int, so the id keeps only the low 32 bits of the
		// timestamp.
		m.setMsgId((int)m.getMsgTime());
		m.setRecvType(0);
		m.setRecvId(gId);
		m.setNoticeId(id);
		m.setGroupName(groupName);
		m.setNoticeTitle(title);
		m.setContent(content);
		MsgManager.getInstace().sendNoticeMsg(m);
		sendBroadcast(new Intent("com.veldelin.im.updateMsg").putExtra("msgBean", m));

	}
	/**
	 * Scans chars left to right and returns true at the first char, or surrogate pair, that falls
	 * in one of the listed ranges or single values, or that is followed by U+20E3. Otherwise it
	 * returns false.
	 */
	public static boolean containsEmoji(String source) {
		int len = source.length();
		boolean isEmoji = false;
		for (int i = 0; i < len; i++) {
			char hs = source.charAt(i);
			if (0xd800 <= hs && hs <= 0xdbff) {
				// a high surrogate without a following char cannot form a pair
				if (i + 1 < len) {
					char ls = source.charAt(i + 1);
					// Rebuilds the code point from the surrogate pair. For example, 0xD83D with
					// 0xDE00 gives 0x3D*0x400 + 0x200 + 0x10000 = 0x1F600, which lies inside
					// 0x1D000..0x1F77F.
					int uc = ((hs - 0xd800) * 0x400) + (ls - 0xdc00) + 0x10000;
					if (0x1d000 <= uc && uc <= 0x1f77f) {
						return true;
					}
				}
			} else {
				// These checks cover single BMP chars: the block 0x2100..0x27FF except 0x263B, a
				// few small ranges, and the listed single values.
				if (0x2100 <= hs && hs <= 0x27ff && hs != 0x263b) {
					return true;
				} else if (0x2B05 <= hs && hs <= 0x2b07) {
					return true;
				} else if (0x2934 <= hs && hs <= 0x2935) {
					return true;
				} else if (0x3297 <= hs && hs <= 0x3299) {
					return true;
				} else if (hs == 0xa9 || hs == 0xae || hs == 0x303d
						|| hs == 0x3030 || hs == 0x2b55 || hs == 0x2b1c
						|| hs == 0x2b1b || hs == 0x2b50 || hs == 0x231a) {
					return true;
				}
				// Any char followed by U+20E3, the combining enclosing keycap, counts as emoji, so
				// a digit or "#" followed by that char is rejected.
				if (!isEmoji && source.length() > 1 && i < source.length() - 1) {
					char ls = source.charAt(i + 1);
					if (ls == 0x20e3) {
						return true;
					}
				}
			}
		}
		// isEmoji is never set inside the loop, so reaching here always means false.
		return isEmoji;
	}
}
