/*
 * Lets a manager write, schedule, and save or publish a group homework. onCreate opens an empty
 * EditFragment for a new work (workId 0) or calls loadWorkDetail. A published work whose time has
 * passed is then shown read-only in a HasReleaseDetailsFragment, and anything else goes to the
 * editor. The editor's bottom buttons call back through HomeworkHost into saveOrPost, which posts
 * the title, content, status and publishTime, and on a successful release builds the chat message
 * in sendHomeworkMsg. publishTime is shared state: the pickers set it, it is reset to 0 whenever
 * it is not in the future, and it is read both when posting and when timing the message.
 */
package com.im.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.IM;
import com.im.adapter.HomeworkViewAdapter;
import com.im.bean.HomeworkContentItem;
import com.im.bean.MsgBean;
import com.im.fragment.BaseHomeworkFragment;
import com.im.fragment.HasReleaseDetailsFragment;
import com.im.http.UrlHelper;
import com.im.utils.JsonParse;
import com.im.utils.MediaManager;
import com.im.utils.ToastUtils;
import com.im.view.HomeworkGroupLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 布置作业(老师/管理员)：新建、编辑草稿或定时作业；已发布的作业只读显示。
 * 保存/发布调用 work/saveOrPostNotice，发布后通过 com.veldelin.im.updateMsg 广播把作业消息交给聊天页发送
 */
public class ReleaseHomeworkActivity extends BaseActivity implements View.OnClickListener {
	private final String TAG = getClass().getSimpleName();
	// 作业状态 1-草稿 2-发布
	private static final int STATUS_SAVE = 1;
	/**
	 * Sent as the status field. loadWorkDetail also compares the server's status with
	 * STATUS_RELEASE to decide whether the work is read-only.
	 */
	private static final int STATUS_RELEASE = 2;

	private String gId;
	private int recvType;
	private String groupName;
	private String groupMemberName;
	/**
	 * 0 means a new homework. After a successful save it takes the id from the reply, so
	 * sendHomeworkMsg can reference it.
	 */
	private int workId;
	private long publishTime;// 定时发布时间，0为立即发布
	private EditText mHomeworkTitle;
	private TextView mPublishTime;
	/**
	 * Null while the detail is loading and when the work is shown read-only. onBackPressed checks
	 * for this.
	 */
	private EditFragment mEditFragment;

	/**
	 * 作业编辑页底部"保存"和"发布/提交"按钮的回调
	 */
	public interface HomeworkHost {
		/**
		 * Implemented here for homework and in HomeworkDetailsActivity for answers, so the same
		 * EditFragment drives both flows.
		 */
		void onSaveHomework();

		void onReleaseHomework();
	}

	/**
	 * Save posts status 1 (draft) and release posts status 2.
	 */
	private final HomeworkHost mHomeworkHost = new HomeworkHost() {
		@Override
		public void onSaveHomework() {
			saveOrPost(STATUS_SAVE);
		}

		@Override
		public void onReleaseHomework() {
			saveOrPost(STATUS_RELEASE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_release_homework);
		Intent intent = getIntent();
		gId = intent.getStringExtra("gId");
		recvType = intent.getIntExtra("recvType", 0);
		groupName = intent.getStringExtra("groupName");
		groupMemberName = intent.getStringExtra("groupMemberName");
		workId = intent.getIntExtra("workId", 0);

		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("布置作业");
		mHomeworkTitle = (EditText) findViewById(R.id.homework_title);
		mPublishTime = (TextView) findViewById(R.id.publish_time);
		mPublishTime.setOnClickListener(this);
		// publishTime is still 0 at this point, so the label starts as "立即发布".
		showPublishTime();

		// A new homework opens the editor right away with empty content and title.
		if (workId == 0) {
			showEditFragment("", "");
		} else {
			loadWorkDetail();
		}
	}

	/**
	 * 读取作业详情：已发布(且已到发布时间)的只读显示，草稿和定时作业进入编辑
	 */
	private void loadWorkDetail() {
		// Without a network the container stays empty and no fragment is added.
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			return;
		}
		DialogUtils.loading(this, "加载中");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("workId", workId + "");
				return HttpHelper.doCookiePost(ReleaseHomeworkActivity.this, UrlHelper.getWorkDetail(), map);
			}

			@Override
			protected void onPostExecute(String result) {
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				// Nothing is shown after a failed request or once the activity is closing.
				if (TextUtils.isEmpty(result) || isFinishing()) {
					return;
				}
				AppLog.d(TAG, result);
				try {
					JSONObject object = new JSONObject(result);
					JSONObject work = object.optJSONObject("work");
					if (!object.optBoolean("success") || work == null) {
						ToastUtils.makeText(ReleaseHomeworkActivity.this, object.optString("message"), Toast.LENGTH_SHORT);
						return;
					}
					String title = work.optString("title");
					String content = work.optString("content");
					int status = work.optInt("status");
					publishTime = work.optLong("publishTime");
					// A released work with a future publishTime stays editable. Example: status 2
					// with publishTime one hour ahead opens the editor, and the label shows the
					// scheduled time.
					if (status == STATUS_RELEASE && publishTime <= System.currentTimeMillis()) {
						showReleasedFragment(title, content);
					} else {
						mHomeworkTitle.setText(title);
						// Runs again because publishTime now holds the server's value. A past
						// value is reset to 0 here.
						showPublishTime();
						// The argument order is content then title, the reverse of
						// showReleasedFragment.
						showEditFragment(content, title);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.makeText(ReleaseHomeworkActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT);
				}
			}
		}.execute();
	}

	private void showEditFragment(String content, String title) {
		mEditFragment = new EditFragment();
		Bundle bundle = new Bundle();
		bundle.putString("gId", gId);
		bundle.putInt("recvType", recvType);
		bundle.putString("groupName", groupName);
		bundle.putString("detailContent", content);
		// The title also reaches the fragment, but the visible title box belongs to the activity
		// and is filled separately.
		bundle.putString("detailTitle", title);
		mEditFragment.setArguments(bundle);
		mEditFragment.setHomeworkHost(mHomeworkHost);
		getSupportFragmentManager().beginTransaction().replace(R.id.homework_container, mEditFragment).commitAllowingStateLoss();
	}

	private void showReleasedFragment(String title, String content) {
		mHomeworkTitle.setText(title);
		// For a published work the title box is disabled and the schedule control is hidden, so
		// nothing here can be edited.
		mHomeworkTitle.setEnabled(false);
		mPublishTime.setVisibility(View.GONE);
		HasReleaseDetailsFragment fragment = new HasReleaseDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("gId", gId);
		bundle.putInt("workId", workId);
		bundle.putString("detailContent", content);
		bundle.putString("detailTitle", title);
		bundle.putString("groupName", groupName);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.homework_container, fragment).commitAllowingStateLoss();
	}

	private void showPublishTime() {
		// Any time that is not in the future resets publishTime to 0. Example: picking yesterday
		// 10:00 shows "立即发布".
		if (publishTime > System.currentTimeMillis()) {
			mPublishTime.setText("定时发布：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(publishTime)));
		} else {
			publishTime = 0;
			mPublishTime.setText("立即发布");
		}
	}

	/**
	 * 选择定时发布的日期和时间，早于当前时间则为立即发布
	 */
	private void choosePublishTime() {
		final Calendar calendar = Calendar.getInstance();
		// The pickers open at the current schedule, or at the present moment when publishing
		// immediately.
		if (publishTime > 0) {
			calendar.setTimeInMillis(publishTime);
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// The date is stored first, then the time picker opens on the same calendar. Both
				// use Calendar's zero-based month, like DatePicker.
				calendar.set(year, month, dayOfMonth);
				new TimePickerDialog(ReleaseHomeworkActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						// Seconds are zeroed so the schedule falls on the chosen minute.
						calendar.set(Calendar.SECOND, 0);
						publishTime = calendar.getTimeInMillis();
						// The picked time is checked against now, so a past time becomes an
						// immediate publish.
						showPublishTime();
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_back) {
			onBackPressed();
		} else if (id == R.id.publish_time) {
			choosePublishTime();
		}
	}

	@Override
	public void onBackPressed() {
		// 编辑中的作业先确认是否放弃
		if (mEditFragment != null && mEditFragment.isAdded()) {
			// The title box is passed along so the fragment's back handling can take the typed
			// title into account.
			mEditFragment.backListener(mHomeworkTitle);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 保存草稿或发布作业
	 */
	private void saveOrPost(final int status) {
		final String title = mHomeworkTitle.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			ToastUtils.makeText(this, "请输入作业标题", Toast.LENGTH_SHORT);
			return;
		}
		// 图片或语音没有上传完时返回"-1"(已提示)
		final String content = mEditFragment.getContent(true);
		if ("-1".equals(content)) {
			return;
		}
		// Both an empty JSON result and an editor holding only blank text are rejected.
		if (TextUtils.isEmpty(content) || !mEditFragment.hasContent()) {
			ToastUtils.makeText(this, "请输入作业内容", Toast.LENGTH_SHORT);
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			return;
		}
		// The check runs again at send time, because a scheduled time can pass while the user is
		// editing. Example: scheduled at 09:00 but sent at 09:05, so publishTime is sent as 0.
		if (publishTime <= System.currentTimeMillis()) {
			publishTime = 0;
		}
		DialogUtils.loading(this, status == STATUS_SAVE ? "保存中" : "发布中");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("gId", gId);
				// workId is sent only for an existing homework, so the save updates that record.
				if (workId != 0) {
					map.put("workId", workId + "");
				}
				// The title and content JSON are URI-encoded before posting.
				map.put("title", Uri.encode(title));
				map.put("content", Uri.encode(content));
				map.put("status", status + "");
				// 0 here means publish immediately. Otherwise it is the scheduled time in epoch
				// milliseconds.
				map.put("publishTime", publishTime + "");
				return HttpHelper.doCookiePost(ReleaseHomeworkActivity.this, UrlHelper.saveOrPostNoticeUrl(), map);
			}

			@Override
			protected void onPostExecute(String result) {
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				if (TextUtils.isEmpty(result)) {
					ToastUtils.makeText(ReleaseHomeworkActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT);
					return;
				}
				AppLog.d(TAG, result);
				try {
					JSONObject object = new JSONObject(result);
					if (object.optBoolean("success")) {
						// Keeps the current id if the reply has none. A new homework needs the
						// returned id before sendHomeworkMsg runs.
						workId = object.optInt("workId", workId);
						if (status == STATUS_RELEASE) {
							// The message is built before finish so it carries the final workId
							// and publishTime.
							sendHomeworkMsg(title);
							ToastUtils.makeText(ReleaseHomeworkActivity.this, "发布成功", Toast.LENGTH_SHORT);
						} else {
							ToastUtils.makeText(ReleaseHomeworkActivity.this, "保存成功", Toast.LENGTH_SHORT);
						}
						// Sent after both save and release so ManageWorkListActivity reloads.
						sendBroadcast(new Intent("com.veldelin.netSchool.refreshHomework"));
						finish();
					} else {
						ToastUtils.makeText(ReleaseHomeworkActivity.this, object.optString("message"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.makeText(ReleaseHomeworkActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT);
				}
			}
		}.execute();
	}

	/**
	 * 作业消息(108/119)交给聊天页：发布时间在将来的由聊天页交给 TimeTaskService 定时显示
	 */
	private void sendHomeworkMsg(String title) {
		MsgBean msgBean = new MsgBean();
		msgBean.setSenderId(IM.getInstance().userInfo.accountId);
		msgBean.setSenderIcon(IM.getInstance().userInfo.photoUrl);
		// For recvType 0, a non-empty group member name takes precedence over the user's screen
		// name.
		msgBean.setSenderName(recvType == 0 && !TextUtils.isEmpty(groupMemberName) ? groupMemberName : IM.getInstance().userInfo.screenName);
		msgBean.setRecvId(gId);
		msgBean.setRecvType(recvType);
		msgBean.setGroupName(groupName);
		// The message type depends only on recvType: 108 when it is 0, otherwise 119.
		msgBean.setMsgType(recvType == 0 ? 108 : 119);
		// testId carries the work id as text for the receiving side.
		msgBean.setTestId(workId + "");
		msgBean.setContent(title);
		// After the reset in saveOrPost, only a genuinely future schedule sets the flag. msgTime
		// then becomes the publish time rather than now.
		if (publishTime > System.currentTimeMillis()) {
			msgBean.setTimeHomework(1);
			msgBean.setMsgTime(publishTime);
		} else {
			msgBean.setMsgTime(System.currentTimeMillis());
		}
		// The int cast keeps only the low 32 bits of the millisecond time as the message id.
		msgBean.setMsgId((int) msgBean.getMsgTime());
		sendBroadcast(new Intent("com.veldelin.im.updateMsg").putExtra("msgBean", msgBean));
	}

	/**
	 * 作业/答案编辑页：文字、图片、语音，布置作业时还可加试卷和课程
	 */
	public static class EditFragment extends BaseHomeworkFragment implements View.OnClickListener {
		/**
		 * A content editor hosted by both activities. The host supplies the arguments and a
		 * HomeworkHost before the fragment is added.
		 */
		private View mRootView;
		private HomeworkViewAdapter mHomeworkAdapter;
		private List<HomeworkContentItem> homeworkContentList;
		private LinearLayout mHomeworkBottom;
		private String gId;
		private int recvType;
		private String groupName;
		/**
		 * If no host is set, the save and release buttons do nothing (see onClick).
		 */
		private HomeworkHost mHomeworkHost;

		public void setHomeworkHost(HomeworkHost homeworkHost) {
			mHomeworkHost = homeworkHost;
		}

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			mRootView = inflater.inflate(R.layout.public_homework_layout, container, false);
			ScrollView mScrollView = (ScrollView) mRootView.findViewById(R.id.scroll_homework);
			HomeworkGroupLayout mGroupLayout = (HomeworkGroupLayout) mRootView.findViewById(R.id.homework_content);
			mHomeworkBottom = (LinearLayout) mRootView.findViewById(R.id.homework_bottom);
			LinearLayout mHomeworkPicture = (LinearLayout) mRootView.findViewById(R.id.homework_picture);
			LinearLayout mHomeworkVoice = (LinearLayout) mRootView.findViewById(R.id.homework_voice);
			LinearLayout mHomeworkPager = (LinearLayout) mRootView.findViewById(R.id.homework_pager);
			LinearLayout mHomeworkCourse = (LinearLayout) mRootView.findViewById(R.id.homework_course);
			TextView mHomeworkSave = (TextView) mRootView.findViewById(R.id.homework_save);
			TextView mHomeworkRelease = (TextView) mRootView.findViewById(R.id.homework_release_bottom);

			// The arguments must be set before the view is created, because they are read here
			// without a null check.
			Bundle args = getArguments();
			gId = args.getString("gId");
			recvType = args.getInt("recvType");
			groupName = args.getString("groupName");
			String content = args.getString("detailContent");
			String title = args.getString("detailTitle");
			// 学生答题时不能添加试卷和课程
			boolean isAnswer = args.getBoolean("isAnswer");
			mHomeworkPager.setVisibility(isAnswer ? View.GONE : View.VISIBLE);
			mHomeworkCourse.setVisibility(isAnswer ? View.GONE : View.VISIBLE);
			// The same button id serves for both publishing a homework and submitting an answer;
			// only the label changes.
			mHomeworkRelease.setText(isAnswer ? "提交" : "发布");

			homeworkContentList = new ArrayList<HomeworkContentItem>();
			if (!TextUtils.isEmpty(content)) {
				// Saved content is parsed into items that replace the empty list.
				homeworkContentList = JsonParse.getHomeworkContentList(content);
			}
			mHomeworkAdapter = new HomeworkViewAdapter(getActivity(), mScrollView, mGroupLayout, homeworkContentList, true);
			// The adapter and the base-class initialization both receive the same list that
			// getContent and hasContent later read.
			initialization(mGroupLayout, mHomeworkAdapter, true, content, title);
			// 新作业从一个空文本框开始
			if (homeworkContentList.isEmpty()) {
				addEditItem("", 0);
			}

			mHomeworkPicture.setOnClickListener(this);
			mHomeworkVoice.setOnClickListener(this);
			mHomeworkPager.setOnClickListener(this);
			mHomeworkCourse.setOnClickListener(this);
			mHomeworkSave.setOnClickListener(this);
			mHomeworkRelease.setOnClickListener(this);
			return mRootView;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.homework_picture) {
				showPictureWindow(mHomeworkBottom);
			} else if (id == R.id.homework_voice) {
				showmVoiceWindow(mHomeworkBottom);
			} else if (id == R.id.homework_pager) {
				// Opened for a result under REQUEST_CODE_PAGER, and the course list under
				// REQUEST_CODE_COURSE, so picked items come back to this fragment.
				startActivityForResult(new Intent(getActivity(), ExaminationPaperListActivity.class)
						.putExtra("homeworkpager", true)
						.putExtra("gId", gId)
						.putExtra("recvType", recvType)
						.putExtra("name", groupName), REQUEST_CODE_PAGER);
			} else if (id == R.id.homework_course) {
				startActivityForResult(new Intent(getActivity(), CourseListActivity.class)
						.putExtra("homeworkcourse", true)
						.putExtra("gId", gId)
						.putExtra("recvType", recvType)
						.putExtra("name", groupName), REQUEST_CODE_COURSE);
			} else if (mHomeworkHost != null) {
				if (id == R.id.homework_save) {
					mHomeworkHost.onSaveHomework();
				} else if (id == R.id.homework_release_bottom) {
					mHomeworkHost.onReleaseHomework();
				}
			}
		}

		/**
		 * 编辑内容转成的JSON；isMonitor 为 true 时图片/语音未上传完返回"-1"
		 */
		public String getContent(boolean isMonitor) {
			// Reads the adapter's mHomeworkContent, which holds the live edited items, not the
			// homeworkContentList field.
			return getJsonToHomeworkContent(mHomeworkAdapter.mHomeworkContent, isMonitor);
		}

		/**
		 * 是否有内容(非空文本或任一图片、语音、试卷、课程)
		 */
		public boolean hasContent() {
			for (HomeworkContentItem item : mHomeworkAdapter.mHomeworkContent) {
				// Any non-text item counts as content, and a text item counts only if it has
				// non-space characters. Example: a single "  " text item gives false, while a
				// single image gives true.
				if (item.getInputType() != 0 || !TextUtils.isEmpty(item.getInputContent().trim())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void onPause() {
			super.onPause();
			// Stops media playback when the fragment leaves the foreground.
			MediaManager.getInstance().pause();
		}
	}
}
