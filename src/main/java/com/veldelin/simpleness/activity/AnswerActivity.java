/*
 * Runs a one-question-per-page answering screen in three modes chosen by Intent extras. A fresh
 * exam or practice paper is fetched by recordId. A question-bank set is fetched by distributeId
 * and topicJson. A read-only analysis view uses a paper handed in by the caller. Answers, photo
 * records and the submitting flag live in shared AppContext state, so onCreate clears them for a
 * fresh paper and keeps them in analysis mode. Submitting a whole paper or a single question first
 * uploads pending photo answers, then posts the JSON array built by buildAnswers. The isSubmiting
 * flag and the countdown Handler together keep a paper from being submitted twice.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.TopicAdapter;
import com.veldelin.simpleness.entity.Answer;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.ExamPaper;
import com.veldelin.simpleness.entity.PictureInfo;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.exercise.fragment.BlankFragment;
import com.veldelin.simpleness.fragment.CoursePaperFragment;
import com.veldelin.simpleness.exercise.fragment.ChoiceFragment;
import com.veldelin.simpleness.exercise.fragment.ClozeTestFragment;
import com.veldelin.simpleness.exercise.fragment.IsFalseFragment;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题页，一题一页(TopicAdapter)。
 * 练习(examPaperType 1)和考试(2)按recordId取试卷，答完交卷后进入答题结果页；考试有时长时倒计时，
 * 允许自动交卷的试卷到时自动交卷。题库练习(3)按distributeId和所选题型题数(topicJson)取题，
 * 每题作答后可提交查看解析。
 * 从答题结果或答题卡带着试卷(isfromAnswerResult)进入时只显示解析，不能作答。
 * 作答保存在AppContext.answerQuestion中，键是题目在试卷中的位置。
 */
public class AnswerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the answer card; onActivityResult acts only on results that carry it.
	 */
	private static final int REQUEST_ANSWER_CARD = 100;
	/**
	 * 题目数不少于这个数时试卷不放进Intent，另存到文件"em"+试卷id
	 */
	private static final int MAX_INTENT_SUBJECTS = 1500;

	private TextView title;
	private TextView txt_time;
	private TextView txt_submit;
	private TextView txt_show_analysis;
	private ViewPager mViewPager;

	private int examPaperType;
	private int recordId;
	/**
	 * -1 means there is no course test record, and the parameter is then left out of requests.
	 */
	private int courseTestRecordId;
	private int distributeId;
	private String topicJson;
	/**
	 * True selects analysis-only mode: no paper submit, no timer and no per-question submit.
	 */
	private boolean isfromAnswerResult;
	private boolean isCorrect;

	private ExamPaper examPaper;
	private List<Subject> subjects = new ArrayList<Subject>();
	private TopicAdapter topicAdapter;

	/**
	 * 题库练习中提交过题目，返回时通知题库详情刷新
	 */
	private boolean hasPracticed = false;
	/**
	 * Milliseconds left in the exam. Each tick lowers it by 1000, and its value is kept so a
	 * failed submit can resume the timer from there.
	 */
	private long remainTime;
	/**
	 * Created with the activity on the main thread, so timeRunnable ticks run on the UI thread.
	 */
	private Handler timeHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_answer, false);
		initView();
		Intent intent = getIntent();
		// Defaults to type 1 when the extra is missing.
		examPaperType = intent.getIntExtra(ConstantUtils.examPaperType, 1);
		recordId = intent.getIntExtra("recordId", 0);
		courseTestRecordId = intent.getIntExtra("courseTestRecordId", -1);
		distributeId = intent.getIntExtra("distributeId", 0);
		topicJson = intent.getStringExtra("topicJson");
		isfromAnswerResult = intent.getBooleanExtra(ConstantUtils.isfromAnswerResult, false);
		isCorrect = intent.getBooleanExtra(ConstantUtils.isCorrect, false);

		if (isfromAnswerResult) {
			// 解析模式：试卷由调用方带来，大试卷只带id，内容从文件读取
			appContext.isShowAnalysis = true;
			txt_submit.setVisibility(View.GONE);
			txt_time.setVisibility(View.GONE);
			txt_show_analysis.setVisibility(View.GONE);
			ExamPaper paper = (ExamPaper) intent.getSerializableExtra("examPaper");
			// A paper without a subject list is the id-only stub from putPaperExtra, so the full
			// paper is reread from its file and parsed with Gson.
			if (paper != null && paper.getSubjectList() == null) {
				String json = readPaperFile(this, paper.getExamPaperNamId());
				paper = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, ExamPaper.class);
			}
			// Both a missing extra and an unreadable or empty file end here and close the screen.
			if (paper == null || paper.getSubjectList() == null) {
				ToastUtils.makeText(this, "试卷数据异常", 0);
				finish();
				return;
			}
			// Answers already present in AppContext are kept; only an empty map is rebuilt from
			// the student answers recorded in the paper.
			if (appContext.answerQuestion.isEmpty()) {
				fillAnswersFromPaper(appContext, paper);
			}
			// questionNumber is 1-based, so 5 opens index 4. A missing extra or a 0 is clamped to
			// index 0, and showPaper resets an index past the end to 0.
			appContext.currentPager = Math.max(0, intent.getIntExtra("questionNumber", 1) - 1);
			showPaper(paper);
		} else {
			appContext.isShowAnalysis = false;
			// A fresh paper must not inherit answers, photos or a leftover submitting flag from an
			// earlier one.
			appContext.answerQuestion.clear();
			appContext.pictureQuestion.clear();
			appContext.answer.clear();
			appContext.isSubmiting = false;
			if (examPaperType == 3) {
				// 题库练习逐题提交，没有交卷和倒计时
				txt_submit.setVisibility(View.GONE);
				txt_time.setVisibility(View.GONE);
				txt_show_analysis.setVisibility(View.VISIBLE);
			} else {
				txt_show_analysis.setVisibility(View.GONE);
			}
			loadPaper();
		}
	}

	private void initView() {
		TextView back = (TextView) findViewById(R.id.drawable_left);
		title = (TextView) findViewById(R.id.title);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_submit = (TextView) findViewById(R.id.txt_submit);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		TextView txt_previous = (TextView) findViewById(R.id.txt_previous);
		TextView txt_answer_card = (TextView) findViewById(R.id.txt_answer_card);
		TextView txt_next = (TextView) findViewById(R.id.txt_next);
		txt_show_analysis = (TextView) findViewById(R.id.txt_show_analysis);
		back.setOnClickListener(this);
		txt_submit.setOnClickListener(this);
		txt_previous.setOnClickListener(this);
		txt_answer_card.setOnClickListener(this);
		txt_next.setOnClickListener(this);
		txt_show_analysis.setOnClickListener(this);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The position is saved in shared state so that showPaper can restore it.
				appContext.currentPager = position;
				setTitleText(position);
			}
		});
	}

	private void loadPaper() {
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getString(R.string.network_not_connected), 0);
			return;
		}
		// Read on the main thread before the task starts; -1 is sent when userInfo is null.
		final int accountId = appContext.userInfo != null ? appContext.userInfo.accountId : -1;
		new AsyncTask<Void, Void, ExamPaper>() {
			@Override
			protected void onPreExecute() {
				DialogUtils.loading(AnswerActivity.this);
			}

			@Override
			protected ExamPaper doInBackground(Void... voids) {
				try {
					String json;
					if (examPaperType == 3) {
						json = HttpHelper.doCookieGet(AnswerActivity.this,
								UrlHelper.getBankQuestions(accountId, distributeId, URLEncoder.encode(topicJson, "UTF-8")));
					} else {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("recordId", "" + recordId);
						if (courseTestRecordId != -1) {
							params.put("courseTestRecordId", "" + courseTestRecordId);
						}
						json = HttpHelper.doCookiePost(AnswerActivity.this, UrlHelper.getExamPaperUrl, params);
					}
					// An empty response becomes null, which onPostExecute reports as a network
					// error.
					if (TextUtils.isEmpty(json)) {
						return null;
					}
					ExamPaper paper = examPaperType == 3 ? JsonParse.getLibPaper(json) : JsonParse.getExamPaper(json);
					// 成功但没有题目时解析返回null，这里换成一张没有题目的试卷
					if (paper == null) {
						paper = new ExamPaper();
						paper.setSuccess(true);
					}
					return paper;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(ExamPaper paper) {
				DialogUtils.dismissLoading();
				// Skips the UI work if the activity closed while the paper was loading; the
				// loading dialog is already dismissed.
				if (isFinishing()) {
					return;
				}
				// The order matters. Null is a network failure. Success without subjects is an
				// empty paper, including the placeholder built above. A failure shows the server's
				// message when it has one.
				if (paper == null) {
					ToastUtils.makeText(AnswerActivity.this, "网络异常,请稍后重试!", 0);
					finish();
				} else if (paper.isSuccess() && paper.getSubjectList() == null) {
					ToastUtils.makeText(AnswerActivity.this, "试卷中没有题目", 0);
					finish();
				} else if (!paper.isSuccess()) {
					ToastUtils.makeText(AnswerActivity.this,
							TextUtils.isEmpty(paper.getMessage()) ? "网络异常,请稍后重试!" : paper.getMessage(), 0);
					finish();
				} else {
					showPaper(paper);
					// Bank practice has no timer; exam types start the countdown only after the
					// paper is on screen.
					if (examPaperType != 3) {
						startCountDown();
					}
				}
			}
		}.execute();
	}

	private void showPaper(ExamPaper paper) {
		examPaper = paper;
		// subjects is replaced by the loaded paper's list, so all later index checks use this
		// paper's size.
		subjects = paper.getSubjectList();
		topicAdapter = new TopicAdapter(getSupportFragmentManager(), subjects, examPaperType, recordId,
				paper.getVieoAnalysis(), distributeId);
		mViewPager.setAdapter(topicAdapter);
		// Falls back to the first question when the saved index lies beyond this paper; for
		// example, index 10 on an 8-question paper opens question 1.
		int current = appContext.currentPager < subjects.size() ? appContext.currentPager : 0;
		mViewPager.setCurrentItem(current);
		setTitleText(current);
	}

	private void setTitleText(int position) {
		// Shows the 1-based position over the total, e.g. "3/20" at position 2.
		title.setText((position + 1) + "/" + subjects.size());
	}

	/**
	 * 考试时长(分钟)从开考时间算起，时间到时允许自动交卷的试卷直接交卷
	 */
	private void startCountDown() {
		// A length of 0 or less means the paper is untimed, so the timer view is hidden.
		if (examPaper.getExamLength() <= 0) {
			txt_time.setVisibility(View.GONE);
			return;
		}
		long startTime;
		try {
			// startTime may be epoch milliseconds written as digits or a date string; the string
			// form is parsed by StringUtils.getDateLong.
			startTime = Long.parseLong(examPaper.getStartTime());
		} catch (NumberFormatException e) {
			startTime = StringUtils.getDateLong(examPaper.getStartTime());
		}
		long now = System.currentTimeMillis();
		// A missing or future start time counts as starting now, which gives the full exam length.
		if (startTime <= 0 || startTime > now) {
			startTime = now;
		}
		// Example: an examLength of 60 and a start 10 minutes ago give 3,600,000 - 600,000 =
		// 3,000,000 ms, displayed as 50:00.
		remainTime = examPaper.getExamLength() * 60 * 1000L - (now - startTime);
		txt_time.setVisibility(View.VISIBLE);
		timeHandler.post(timeRunnable);
	}

	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// At zero the runnable stops rescheduling itself, shows 00:00, and either auto-submits
			// or only prompts, as the paper's isAutoSubmit decides.
			if (remainTime <= 0) {
				txt_time.setText("00:00");
				if (examPaper.isAutoSubmit()) {
					ToastUtils.makeText(AnswerActivity.this, "考试时间到，自动交卷", 0);
					submitPaper();
				} else {
					ToastUtils.makeText(AnswerActivity.this, "考试时间已到，请交卷", 0);
				}
				return;
			}
			// Example: 125,000 ms gives 125 s, which is displayed as 02:05.
			long seconds = remainTime / 1000;
			txt_time.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
			remainTime -= 1000;
			// Each tick reposts itself, so a single removeCallbacks ends the whole chain.
			timeHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			onBackPressed();
			break;
		case R.id.txt_previous:
			if (mViewPager.getCurrentItem() > 0) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			} else {
				ToastUtils.makeText(this, "已经是第一题了", 0);
			}
			break;
		case R.id.txt_next:
			// The last index is size() - 1; on an empty list no page change happens.
			if (mViewPager.getCurrentItem() < subjects.size() - 1) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			} else {
				ToastUtils.makeText(this, "已经是最后一题了", 0);
			}
			break;
		case R.id.txt_answer_card:
			openAnswerCard();
			break;
		case R.id.txt_submit:
			confirmSubmit();
			break;
		case R.id.txt_show_analysis:
			// Submits the current question only, for bank practice, where this button is visible.
			submitQuestion(mViewPager.getCurrentItem());
			break;
		default:
			break;
		}
	}

	private void openAnswerCard() {
		// There is nothing to show before the paper has loaded.
		if (examPaper == null) {
			return;
		}
		Intent intent = new Intent(this, AnswerCardActivity.class);
		// Passes the paper together with the mode flags, so the card opens in the same mode as
		// this screen.
		putPaperExtra(this, intent, examPaper);
		intent.putExtra(ConstantUtils.examPaperType, examPaperType);
		intent.putExtra("distributeId", distributeId);
		intent.putExtra(ConstantUtils.isfromAnswerResult, isfromAnswerResult);
		intent.putExtra(ConstantUtils.isCorrect, isCorrect);
		startActivityForResult(intent, REQUEST_ANSWER_CARD);
	}

	/**
	 * 把试卷放进Intent的"examPaper"；题目太多时只放试卷id，内容写到文件"em"+试卷id
	 */
	public static void putPaperExtra(android.content.Context context, Intent intent, ExamPaper paper) {
		// A null subject list also goes into the Intent directly. Only papers with 1500 or more
		// questions are replaced by an id-only stub, which onCreate recognises by its null subject
		// list.
		if (paper.getSubjectList() == null || paper.getSubjectList().size() < MAX_INTENT_SUBJECTS) {
			intent.putExtra("examPaper", paper);
		} else {
			ExamPaper idOnly = new ExamPaper();
			idOnly.setExamPaperNamId(paper.getExamPaperNamId());
			intent.putExtra("examPaper", idOnly);
			// Written under "em" plus the paper id, the name readPaperFile opens; a later large
			// paper with the same id overwrites it.
			new FileUtils(context).writeStringToFile("em" + paper.getExamPaperNamId(), new Gson().toJson(paper));
		}
	}

	/**
	 * 读出putPaperExtra写到文件中的试卷，读不到返回null
	 */
	public static String readPaperFile(android.content.Context context, String examPaperNamId) {
		InputStreamReader reader = null;
		try {
			// FileUtils.writeStringToFile写在内部files目录下
			reader = new InputStreamReader(context.openFileInput("em" + examPaperNamId), "UTF-8");
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[8192];
			int len;
			// Reads in 8192-char chunks until the end of the stream. A missing file throws
			// FileNotFoundException, which is an IOException, so null is returned.
			while ((len = reader.read(buffer)) != -1) {
				builder.append(buffer, 0, len);
			}
			return builder.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing the reader also closes the underlying file stream.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 答题卡上点了某一题，跳到这一题(题号从1开始)
		if (requestCode == REQUEST_ANSWER_CARD && resultCode == RESULT_OK && data != null) {
			// The default 0 means no question was chosen, and out-of-range numbers are ignored.
			// For example, 3 jumps to index 2 without a page animation.
			int questionNumber = data.getIntExtra("questionNumber", 0);
			if (questionNumber > 0 && questionNumber <= subjects.size()) {
				mViewPager.setCurrentItem(questionNumber - 1, false);
			}
		}
	}

	private int getUnansweredCount() {
		int count = 0;
		for (int i = 0; i < subjects.size(); i++) {
			// Every position without a non-blank answer counts, including questions never opened.
			if (!isAnswered(appContext.answerQuestion.get("" + i))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * An answer list holding only nulls or whitespace counts as unanswered, so the " "
	 * placeholders from fillAnswersFromPaper would not count on their own.
	 */
	private boolean isAnswered(Answer answer) {
		if (answer == null || answer.answer == null) {
			return false;
		}
		for (String value : answer.answer) {
			if (value != null && !TextUtils.isEmpty(value.trim())) {
				return true;
			}
		}
		return false;
	}

	private void confirmSubmit() {
		if (examPaper == null) {
			return;
		}
		int unanswered = getUnansweredCount();
		final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
		// For example, 3 unanswered questions give a prompt that names 3; with 0 the prompt is a
		// plain confirmation.
		dialogUtils.setDialog_text(unanswered > 0 ? "还有" + unanswered + "道题未作答，确定交卷吗？" : "确定交卷吗？");
		dialogUtils.setDialog_ok("交卷");
		dialogUtils.setDialog_cancel("继续答题");
		dialogUtils.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				submitPaper();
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

	/**
	 * 交卷：先上传还没上传的答案图片，再把全部作答提交，成功后进入答题结果页
	 */
	private void submitPaper() {
		// The shared flag blocks a second submit while one is in flight, whether it comes from the
		// button or from the timer.
		if (appContext.isSubmiting) {
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getString(R.string.network_not_connected), 0);
			return;
		}
		appContext.isSubmiting = true;
		// The timer is paused so it cannot trigger auto-submit during the request; it resumes only
		// if the submit fails.
		timeHandler.removeCallbacks(timeRunnable);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				DialogUtils.loading(AnswerActivity.this, "正在交卷");
			}

			@Override
			protected String doInBackground(Void... voids) {
				try {
					// Pictures are uploaded first, so the answers built next carry image URLs
					// instead of local paths.
					uploadPendingPictures(0, subjects.size());
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("recordId", "" + recordId);
					if (courseTestRecordId != -1) {
						params.put("courseTestRecordId", "" + courseTestRecordId);
					}
					// Uri.encode escapes the JSON array before it is posted as a form value.
					params.put("answers", Uri.encode(buildAnswers(0, subjects.size()).toString()));
					return HttpHelper.doCookiePost(AnswerActivity.this, UrlHelper.getSubmitExampaperURL, params);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				DialogUtils.dismissLoading();
				// Cleared on both outcomes so the user can retry after a failure.
				appContext.isSubmiting = false;
				JSONObject object = null;
				try {
					object = TextUtils.isEmpty(result) ? null : new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (object != null && object.optBoolean("success")) {
					// 我的课程的考试列表据此把这条记录标成已交卷
					Intent statusIntent = new Intent(CoursePaperFragment.updateExerciseStatus);
					statusIntent.putExtra("recordId", recordId);
					sendBroadcast(statusIntent);
					Intent intent = new Intent(AnswerActivity.this, AnswerResultActivity.class);
					intent.putExtra("recordId", recordId);
					intent.putExtra(ConstantUtils.examPaperType, examPaperType);
					startActivity(intent);
					// Finishing here means Back from the result page does not return to the
					// submitted paper.
					finish();
				} else {
					String message = object == null ? "" : object.optString("message");
					ToastUtils.makeText(AnswerActivity.this,
							TextUtils.isEmpty(message) ? "交卷失败，请重新交卷" : message, 0);
					// Resumes the countdown from the time that was left, but only for timed papers
					// with time remaining.
					if (examPaper.getExamLength() > 0 && remainTime > 0) {
						timeHandler.post(timeRunnable);
					}
				}
			}
		}.execute();
	}

	/**
	 * 题库练习：提交当前题的作答，服务器记下对错后显示这一题的解析
	 */
	private void submitQuestion(final int position) {
		// Guards calls made before the paper loads and indexes past the end.
		if (examPaper == null || position >= subjects.size()) {
			return;
		}
		final Answer answer = appContext.answerQuestion.get("" + position);
		if (!isAnswered(answer)) {
			ToastUtils.makeText(this, "请先作答", 0);
			return;
		}
		// A question that has already been graded is not submitted again.
		if (answer.isShowAnalysis) {
			return;
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getString(R.string.network_not_connected), 0);
			return;
		}
		final int accountId = appContext.userInfo != null ? appContext.userInfo.accountId : -1;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				DialogUtils.loading(AnswerActivity.this);
			}

			@Override
			protected String doInBackground(Void... voids) {
				try {
					// Follows the same two steps as submitPaper, limited to the single-question
					// range from position to position + 1.
					uploadPendingPictures(position, position + 1);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("accountId", "" + accountId);
					params.put("distributeId", "" + distributeId);
					params.put("answers", Uri.encode(buildAnswers(position, position + 1).toString()));
					return HttpHelper.doCookiePost(AnswerActivity.this, UrlHelper.getSubmitQuestionURL, params);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				DialogUtils.dismissLoading();
				JSONObject object = null;
				try {
					object = TextUtils.isEmpty(result) ? null : new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (object != null && object.optBoolean("success")) {
					hasPracticed = true;
					// The grading result is stored on the shared Answer object, so the refreshed
					// fragment can display it.
					answer.isRight = object.optBoolean("isRight");
					answer.isShowAnalysis = true;
					refreshFragment(position);
				} else {
					String message = object == null ? "" : object.optString("message");
					ToastUtils.makeText(AnswerActivity.this,
							TextUtils.isEmpty(message) ? "网络异常,请稍后重试!" : message, 0);
				}
			}
		}.execute();
	}

	private void refreshFragment(int position) {
		// Looks up the fragment by the same position; fragment types other than these four are not
		// refreshed.
		Fragment fragment = topicAdapter.fragmentList.get(position);
		if (fragment instanceof ChoiceFragment) {
			((ChoiceFragment) fragment).refreshView();
		} else if (fragment instanceof IsFalseFragment) {
			((IsFalseFragment) fragment).refreshView();
		} else if (fragment instanceof BlankFragment) {
			((BlankFragment) fragment).refreshView();
		} else if (fragment instanceof ClozeTestFragment) {
			((ClozeTestFragment) fragment).refreshView();
		}
	}

	/**
	 * 拍照答案上传失败时答案里存的是本地照片路径(登记在pictureQuestion中)，提交前重新上传换成图片地址
	 */
	private void uploadPendingPictures(int from, int to) {
		for (int i = from; i < to; i++) {
			Answer answer = appContext.answerQuestion.get("" + i);
			if (answer == null || answer.answer == null) {
				continue;
			}
			for (int j = 0; j < answer.answer.size(); j++) {
				String value = answer.answer.get(j);
				PictureInfo pictureInfo = value == null ? null : appContext.pictureQuestion.get(value);
				if (pictureInfo != null && !value.startsWith("http://") && !value.startsWith("https://")) {
					String url = BlankFragment.uploadAnswerPicture(appContext, pictureInfo.path, recordId, distributeId);
					// A failed upload (null) leaves the entry unchanged.
					if (url != null) {
						answer.answer.set(j, url);
						appContext.pictureQuestion.remove(value);
						appContext.pictureQuestion.put(url, pictureInfo);
					}
				}
			}
		}
	}

	/**
	 * 第from到to-1题的作答，每个答案槽一项：题目id、答案槽id、答案。
	 * 客观题(单选、多选、是非、完形)的答案是选项rank，多个用逗号分隔；填空、问答题每个空一项文字或图片地址。
	 * 综合题交的是子题。
	 */
	private JSONArray buildAnswers(int from, int to) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = from; i < to; i++) {
			Subject subject = subjects.get(i);
			Answer answer = appContext.answerQuestion.get("" + i);
			List<String> values = answer == null || answer.answer == null ? new ArrayList<String>() : answer.answer;
			String type = subject.getType();
			int questionId = subject.getId();
			List<AnswerSlot> slots;
			// Type 7 questions are answered through their child question, so the child's type, id
			// and slots replace the parent's.
			if ("7".equals(type) && subject.getChildQuestion() != null) {
				type = subject.getChildQuestion().getType();
				questionId = subject.getChildQuestion().getId();
				slots = subject.getChildQuestion().getAnswerList();
			} else if ("6".equals(type)) {
				// Type 6 has a single answer slot instead of a list.
				slots = subject.getAnswerSlot() == null ? null : Collections.singletonList(subject.getAnswerSlot());
			} else {
				slots = subject.getAnswerSlotList();
			}
			// Questions with no slots add no entries, so the array can be shorter than the range.
			if (slots == null || slots.isEmpty()) {
				continue;
			}
			// Types 1, 2, 3 and 6 send one entry on the first slot with all values joined by
			// commas; for example, values ["1","3"] are sent as "1,3".
			if ("1".equals(type) || "2".equals(type) || "3".equals(type) || "6".equals(type)) {
				JSONObject item = new JSONObject();
				item.put("questionId", questionId);
				item.put("answerSlotId", slots.get(0).getId());
				item.put("answer", TextUtils.join(",", values));
				array.put(item);
			} else {
				for (int j = 0; j < slots.size(); j++) {
					// Other types send one entry per slot, and a missing or null value becomes "".
					// For example, 3 slots with 2 values send the third as empty. Values beyond
					// the slot count are dropped.
					String value = j < values.size() && values.get(j) != null ? values.get(j).trim() : "";
					JSONObject item = new JSONObject();
					item.put("questionId", questionId);
					item.put("answerSlotId", slots.get(j).getId());
					item.put("answer", value);
					array.put(item);
				}
			}
		}
		return array;
	}

	/**
	 * 用带解析的试卷中学员的作答填充AppContext.answerQuestion(都显示解析)，答题卡和答题页据此着色。
	 */
	public static void fillAnswersFromPaper(AppContext appContext, ExamPaper paper) {
		// Existing answers and picture records are discarded before the rebuild.
		appContext.answerQuestion.clear();
		appContext.pictureQuestion.clear();
		List<Subject> subjectList = paper.getSubjectList();
		if (subjectList == null) {
			return;
		}
		for (int i = 0; i < subjectList.size(); i++) {
			Subject subject = subjectList.get(i);
			String type = subject.getType();
			List<AnswerSlot> slots;
			boolean isRight;
			// Uses the same type dispatch as buildAnswers, and also takes isRight from the
			// matching level.
			if ("7".equals(type) && subject.getChildQuestion() != null) {
				type = subject.getChildQuestion().getType();
				slots = subject.getChildQuestion().getAnswerList();
				isRight = subject.getChildQuestion().isRight();
			} else if ("6".equals(type)) {
				slots = subject.getAnswerSlot() == null ? null : Collections.singletonList(subject.getAnswerSlot());
				// A missing type 6 slot counts as wrong.
				isRight = subject.getAnswerSlot() != null && subject.getAnswerSlot().isRight();
			} else {
				slots = subject.getAnswerSlotList();
				isRight = subject.isRight();
			}
			Answer answer = new Answer();
			answer.answer = new ArrayList<String>();
			answer.isRight = isRight;
			answer.isShowAnalysis = true;
			if (slots != null && !slots.isEmpty()) {
				if ("1".equals(type) || "2".equals(type) || "3".equals(type) || "6".equals(type)) {
					String stuAnswer = slots.get(0).getStuObjectiveAnswer();
					if (!TextUtils.isEmpty(stuAnswer)) {
						// Splits objective answers on commas, the reverse of the join in
						// buildAnswers; for example, "1,3" gives ["1","3"].
						Collections.addAll(answer.answer, stuAnswer.split(","));
					}
				} else {
					boolean hasAnswer = false;
					List<String> values = new ArrayList<String>();
					for (AnswerSlot slot : slots) {
						// Each slot prefers the subjective text and falls back to the objective
						// text.
						String value = !TextUtils.isEmpty(slot.getStuSubjectiveAnswer()) ? slot.getStuSubjectiveAnswer() : slot.getStuObjectiveAnswer();
						if (TextUtils.isEmpty(value)) {
							// A space keeps slot positions aligned; if slot 2 is blank, slot 3's
							// answer still sits at index 2.
							value = " ";
						} else {
							hasAnswer = true;
						}
						values.add(value);
					}
					// 一个空都没答时保持空列表，答题卡显示为未答
					if (hasAnswer) {
						answer.answer.addAll(values);
					}
				}
			}
			appContext.answerQuestion.put("" + i, answer);
		}
	}

	@Override
	public void onBackPressed() {
		// Analysis mode and a paper that never loaded close without asking.
		if (isfromAnswerResult || examPaper == null) {
			finish();
			return;
		}
		if (examPaperType == 3) {
			// 题库练习逐题提交过，返回时让题库详情刷新完成数和错题数
			setResult(hasPracticed ? RESULT_OK : RESULT_CANCELED);
			finish();
			return;
		}
		// Exam and practice papers ask before leaving, because leaving does not submit.
		final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
		dialogUtils.setDialog_text("还没有交卷，确定退出吗？");
		dialogUtils.setDialog_ok("退出");
		dialogUtils.setDialog_cancel("继续答题");
		dialogUtils.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				finish();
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
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no tick runs, and no auto-submit fires, after the activity is
		// gone.
		timeHandler.removeCallbacks(timeRunnable);
	}
}
