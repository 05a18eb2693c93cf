/*
 * Shows one homework and one student's answer to it, both fetched in a single background task that
 * posts the work id for the work detail and then adds the account id for the answer. The two
 * replies go to showWork and showAnswer, which pick the fragment for each container. From the
 * answer status and whether the viewed account is the logged-in user, showAnswer chooses between
 * an editable answer, a status note, or the teacher's comment box. saveOrPostAnswer and approval
 * post back through the same cookie HTTP helper, and on success broadcast a refresh and finish.
 * answerId is shared state: showAnswer sets it, a save updates it, and every later save or review
 * sends it.
 */
package com.im.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.im.fragment.HasReleaseDetailsFragment;
import com.im.http.UrlHelper;
import com.im.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 作业详情：上面是作业内容，下面是某个学生的答案。
 * 学生本人未提交时可编辑、保存、提交答案；老师查看已提交的答案时可以批阅
 */
public class HomeworkDetailsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Log tag for the raw server replies written by AppLog.
	 */
	private final String TAG = getClass().getSimpleName();
	// 答案状态 1-草稿 2-已提交待批阅 3-已批阅
	private static final int ANSWER_SAVE = 1;
	/**
	 * These values are compared with the status field the server returns. A status of 0 there
	 * stands for "no answer record", which is what showAnswer falls back to.
	 */
	private static final int ANSWER_SUBMIT = 2;

	/**
	 * The intent extras default to 0 or null when missing; the requests are still sent with those
	 * values.
	 */
	private int workId;
	private int accountId;
	private String gId;
	private int recvType;
	/**
	 * Stays 0 until an answer record is known. saveOrPostAnswer leaves it out of the request while
	 * it is 0.
	 */
	private int answerId;
	// 查看的是否是自己的答案
	private boolean isSelf;

	private TextView mHomeworkTitle;
	private TextView mAnswerComment;
	private EditText mCommentEdit;
	private TextView mCommentSubmit;
	/**
	 * Non-null only when the user's own unsubmitted answer is being edited. onBackPressed and
	 * saveOrPostAnswer depend on this.
	 */
	private ReleaseHomeworkActivity.EditFragment mEditFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_homework_detail);
		Intent intent = getIntent();
		workId = intent.getIntExtra("workId", 0);
		accountId = intent.getIntExtra("accountId", 0);
		gId = intent.getStringExtra("gId");
		recvType = intent.getIntExtra("recvType", 0);
		// Both sides are account ids, so a missing extra (0) counts as someone else's answer
		// unless the logged-in id is also 0.
		isSelf = accountId == IM.getInstance().userInfo.accountId;

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("作业详情");
		mHomeworkTitle = (TextView) findViewById(R.id.homework_title);
		mAnswerComment = (TextView) findViewById(R.id.answer_comment);
		mCommentEdit = (EditText) findViewById(R.id.comment_edit);
		mCommentSubmit = (TextView) findViewById(R.id.comment_submit);
		mCommentSubmit.setOnClickListener(this);
		// The three review widgets start hidden. showAnswer reveals only the ones that fit the
		// answer status.
		mAnswerComment.setVisibility(View.GONE);
		mCommentEdit.setVisibility(View.GONE);
		mCommentSubmit.setVisibility(View.GONE);

		loadData();
	}

	/**
	 * 先取作业内容，再取答案
	 */
	private void loadData() {
		// Without a network nothing is loaded, so both containers stay empty and only the toast
		// appears.
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			return;
		}
		DialogUtils.loading(this, "加载中");
		// One task runs both requests so the work and the answer are shown together. Index 0 of
		// the result holds the work reply and index 1 the answer reply.
		new AsyncTask<Void, Void, String[]>() {
			@Override
			protected String[] doInBackground(Void... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("workId", workId + "");
				String work = HttpHelper.doCookiePost(HomeworkDetailsActivity.this, UrlHelper.getWorkDetail(), map);
				// The same map is reused. Adding accountId after the first post keeps it out of
				// the work request, while the answer request carries both workId and accountId.
				map.put("accountId", accountId + "");
				String answer = HttpHelper.doCookiePost(HomeworkDetailsActivity.this, UrlHelper.getListWorkAnswer(), map);
				return new String[] { work, answer };
			}

			@Override
			protected void onPostExecute(String[] result) {
				// The loading dialog is closed only if it is still showing.
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				// If the activity is closing, the task skips the fragment transactions, which
				// would act on a finishing activity.
				if (isFinishing()) {
					return;
				}
				showWork(result[0]);
				showAnswer(result[1]);
			}
		}.execute();
	}

	private void showWork(String result) {
		// An empty reply means the request failed. The title stays blank and no toast is shown.
		if (TextUtils.isEmpty(result)) {
			return;
		}
		AppLog.d(TAG, result);
		try {
			JSONObject object = new JSONObject(result);
			JSONObject work = object.optJSONObject("work");
			if (object.optBoolean("success") && work != null) {
				mHomeworkTitle.setText(work.optString("title"));
				// 作业内容只读，不显示底部按钮(detailTitle 为空)
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.work_container, readOnlyFragment(work.optString("content"))).commitAllowingStateLoss();
			} else {
				ToastUtils.makeText(this, object.optString("message"), Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAnswer(String result) {
		// answer stays null for an empty reply, a parse error or success false. All three are
		// treated as "no answer".
		JSONObject answer = null;
		if (!TextUtils.isEmpty(result)) {
			AppLog.d(TAG, result);
			try {
				JSONObject object = new JSONObject(result);
				if (object.optBoolean("success")) {
					answer = object.optJSONObject("answer");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A missing answer maps to status 0, empty content and id 0. Example: a student opens a
		// work they never answered, so status 0 ≤ 1 and they get an empty editor.
		int status = answer == null ? 0 : answer.optInt("status");
		String content = answer == null ? "" : answer.optString("content");
		answerId = answer == null ? 0 : answer.optInt("id");
		// Only the user's own answer, whether absent (0) or a draft (1), gets the editor. Every
		// other case falls through to the read-only views below.
		if (isSelf && status <= ANSWER_SAVE) {
			// 未提交：编辑答案
			mEditFragment = new ReleaseHomeworkActivity.EditFragment();
			Bundle bundle = new Bundle();
			bundle.putString("gId", gId);
			bundle.putInt("recvType", recvType);
			// Loads the saved draft text into the editor, or an empty string when there is no
			// answer.
			bundle.putString("detailContent", content);
			// In EditFragment this flag hides the paper and course buttons and labels the release
			// button "提交".
			bundle.putBoolean("isAnswer", true);
			mEditFragment.setArguments(bundle);
			// Routes the editor's bottom buttons: save posts status 1 and submit posts status 2,
			// both through saveOrPostAnswer.
			mEditFragment.setHomeworkHost(new ReleaseHomeworkActivity.HomeworkHost() {
				@Override
				public void onSaveHomework() {
					saveOrPostAnswer(ANSWER_SAVE);
				}

				@Override
				public void onReleaseHomework() {
					saveOrPostAnswer(ANSWER_SUBMIT);
				}
			});
			// commitAllowingStateLoss lets the commit go through even if the async reply arrives
			// after the activity state was saved.
			getSupportFragmentManager().beginTransaction().replace(R.id.answer_container, mEditFragment).commitAllowingStateLoss();
			// The return keeps the read-only answer from being added on top of the editor.
			return;
		}
		// Reaching here with status 0 means someone else's answer that does not exist, because the
		// user's own missing answer returned above.
		if (status == 0) {
			mAnswerComment.setVisibility(View.VISIBLE);
			mAnswerComment.setText("未提交作业");
			return;
		}
		// Status 2 or higher: the answer is shown read-only in the same fragment type as the work.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.answer_container, readOnlyFragment(content)).commitAllowingStateLoss();
		// answer is non-null here, since a nonzero status can only come from a parsed answer.
		String comment = answer.optString("comment");
		// Submitted but not yet reviewed. The teacher (not self) gets the comment box, while the
		// student only sees the pending note.
		if (status == ANSWER_SUBMIT) {
			// 老师批阅
			if (!isSelf) {
				mCommentEdit.setVisibility(View.VISIBLE);
				mCommentSubmit.setVisibility(View.VISIBLE);
			} else {
				mAnswerComment.setVisibility(View.VISIBLE);
				mAnswerComment.setText("待批阅");
			}
		} else {
			mAnswerComment.setVisibility(View.VISIBLE);
			mAnswerComment.setText("老师评语：" + comment);
		}
	}

	/**
	 * Builds the fragment used for both the work content and a non-editable answer. They share gId
	 * and workId and differ only in content.
	 */
	private HasReleaseDetailsFragment readOnlyFragment(String content) {
		HasReleaseDetailsFragment fragment = new HasReleaseDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("gId", gId);
		bundle.putInt("workId", workId);
		bundle.putString("detailContent", content);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * 保存或提交答案，提交后通知聊天页更新该作业消息的答案ID
	 */
	private void saveOrPostAnswer(final int status) {
		// "-1" means an image or voice item has not finished uploading. The method returns without
		// a toast of its own.
		final String content = mEditFragment.getContent(true);
		if ("-1".equals(content)) {
			return;
		}
		// An empty JSON result, or an editor holding only blank text items, counts as no answer.
		if (TextUtils.isEmpty(content) || !mEditFragment.hasContent()) {
			ToastUtils.makeText(this, "请输入答案内容", Toast.LENGTH_SHORT);
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			return;
		}
		// The dialog text follows the status: 保存中 for a draft, 提交中 for a submission.
		DialogUtils.loading(this, status == ANSWER_SAVE ? "保存中" : "提交中");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("workId", workId + "");
				map.put("gId", gId);
				// A first save has no answerId, so the field is left out of the request.
				if (answerId != 0) {
					map.put("answerId", answerId + "");
				}
				// The content JSON is URI-encoded before posting, as is the review comment.
				map.put("content", Uri.encode(content));
				map.put("status", status + "");
				return HttpHelper.doCookiePost(HomeworkDetailsActivity.this, UrlHelper.saveOrPostAnswerUrl(), map);
			}

			@Override
			protected void onPostExecute(String result) {
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				if (TextUtils.isEmpty(result)) {
					ToastUtils.makeText(HomeworkDetailsActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT);
					return;
				}
				AppLog.d(TAG, result);
				try {
					JSONObject object = new JSONObject(result);
					if (object.optBoolean("success")) {
						// Keeps the previous id if the reply carries none, so a later save still
						// targets the same record.
						answerId = object.optInt("answerId", answerId);
						// Only a submission sends updateMsg with workId and answerId, for the chat
						// page to update that homework message.
						if (status == ANSWER_SUBMIT) {
							sendBroadcast(new Intent("com.veldelin.im.updateMsg").putExtra("workId", workId).putExtra("answerId", answerId));
							ToastUtils.makeText(HomeworkDetailsActivity.this, "提交成功", Toast.LENGTH_SHORT);
						} else {
							ToastUtils.makeText(HomeworkDetailsActivity.this, "保存成功", Toast.LENGTH_SHORT);
						}
						// Sent after both save and submit. ManageWorkListActivity reloads its list
						// when it receives this broadcast.
						sendBroadcast(new Intent("com.veldelin.netSchool.refreshHomework"));
						// The activity closes only on success. A failure keeps the editor open
						// with the server message.
						finish();
					} else {
						ToastUtils.makeText(HomeworkDetailsActivity.this, object.optString("message"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * 老师批阅答案
	 */
	private void approval() {
		// The comment is trimmed, so a comment of only spaces is rejected.
		final String comment = mCommentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(comment)) {
			ToastUtils.makeText(this, "请输入评语", Toast.LENGTH_SHORT);
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			return;
		}
		// No loading dialog is shown here, unlike the save path, so repeated taps can start more
		// than one request.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("workId", workId + "");
				// answerId comes from showAnswer, which reveals the comment box only for submitted
				// answers.
				map.put("answerId", answerId + "");
				map.put("comment", Uri.encode(comment));
				return HttpHelper.doCookiePost(HomeworkDetailsActivity.this, UrlHelper.approvalWork(), map);
			}

			@Override
			protected void onPostExecute(String result) {
				if (TextUtils.isEmpty(result)) {
					ToastUtils.makeText(HomeworkDetailsActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT);
					return;
				}
				try {
					JSONObject object = new JSONObject(result);
					if (object.optBoolean("success")) {
						ToastUtils.makeText(HomeworkDetailsActivity.this, "批阅成功", Toast.LENGTH_SHORT);
						// A successful review also triggers the list refresh and then closes.
						sendBroadcast(new Intent("com.veldelin.netSchool.refreshHomework"));
						finish();
					} else {
						ToastUtils.makeText(HomeworkDetailsActivity.this, object.optString("message"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back arrow goes through onBackPressed so an open answer editor can intercept it.
		if (id == R.id.img_back) {
			onBackPressed();
		} else if (id == R.id.comment_submit) {
			approval();
		}
	}

	@Override
	public void onBackPressed() {
		// While the answer editor is attached, back is handed to its backListener instead of
		// closing the activity directly.
		if (mEditFragment != null && mEditFragment.isAdded()) {
			mEditFragment.backListener();
		} else {
			super.onBackPressed();
		}
	}
}
