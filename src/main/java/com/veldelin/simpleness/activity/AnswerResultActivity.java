/*
 * Loads the score of one answer record and, on request, the paper with its analysis. Both requests
 * are AsyncTasks that fetch by the recordId extra with a cookie GET, show a loading dialog and
 * handle the parsed result on the main thread. loadResult runs once from onCreate and keeps the
 * parsed result in answerResult. seeAnalysis is started from the analysis button; it reads that
 * field to tell the answer card whether marking is finished, then opens AnswerCardActivity in
 * analysis mode.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.AnswerResultAdapter;
import com.veldelin.simpleness.entity.AnswerResult;
import com.veldelin.simpleness.entity.ExamPaper;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

/**
 * 答题结果：得分、总分和各题型的得分；"查看解析"取回带解析的试卷，在答题卡上按对错显示，
 * 点题号进入该题的解析。
 */
public class AnswerResultActivity extends BaseActivity implements View.OnClickListener {

	private TextView txt_score;
	private TextView txt_total_score;
	private TextView txt_marking;
	private ListView listview;
	private int recordId;
	private int examPaperType;
	/**
	 * Stays null until loadResult succeeds, and seeAnalysis treats null as not marked.
	 */
	private AnswerResult answerResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_answer_result);
		recordId = getIntent().getIntExtra("recordId", 0);
		// Defaults to 2 when the caller sends no paper type, and is passed on unchanged to the
		// answer card.
		examPaperType = getIntent().getIntExtra(ConstantUtils.examPaperType, 2);
		TextView back = (TextView) findViewById(R.id.drawable_left);
		TextView title = (TextView) findViewById(R.id.title);
		txt_score = (TextView) findViewById(R.id.txt_score);
		txt_total_score = (TextView) findViewById(R.id.txt_total_score);
		txt_marking = (TextView) findViewById(R.id.txt_marking);
		listview = (ListView) findViewById(R.id.listview);
		TextView txt_see_analysis = (TextView) findViewById(R.id.txt_see_analysis);
		title.setText("答题结果");
		back.setOnClickListener(this);
		txt_see_analysis.setOnClickListener(this);
		loadResult();
	}

	private void loadResult() {
		// With no network only a toast is shown, and nothing in this class requests the result
		// again later.
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getString(R.string.network_not_connected), 0);
			return;
		}
		new AsyncTask<Void, Void, AnswerResult>() {
			@Override
			protected void onPreExecute() {
				DialogUtils.loading(AnswerResultActivity.this);
			}

			@Override
			protected AnswerResult doInBackground(Void... voids) {
				String json = HttpHelper.doCookieGet(AnswerResultActivity.this,
						UrlHelper.getResultAnalysisURL + "&recordId=" + recordId);
				return TextUtils.isEmpty(json) ? null : JsonParse.answerResult(json);
			}

			@Override
			protected void onPostExecute(AnswerResult result) {
				DialogUtils.dismissLoading();
				// An empty response, a null parse or a result without per-type statistics is
				// reported as a network error, and answerResult keeps its previous value.
				if (result == null || result.questionTypeStatisticses == null) {
					ToastUtils.makeText(AnswerResultActivity.this, "网络异常,请稍后重试!", 0);
					return;
				}
				answerResult = result;
				txt_score.setText(result.scored + "分");
				txt_total_score.setText("总分：" + result.totalScore + "分");
				// 主观题还没有批改完时，得分只含已批改的部分
				txt_marking.setVisibility(result.isMarked ? View.GONE : View.VISIBLE);
				txt_marking.setText("主观题批改中，批改后得分会更新");
				listview.setAdapter(new AnswerResultAdapter(AnswerResultActivity.this, result.questionTypeStatisticses));
			}
		}.execute();
	}

	private void seeAnalysis() {
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, getString(R.string.network_not_connected), 0);
			return;
		}
		new AsyncTask<Void, Void, ExamPaper>() {
			@Override
			protected void onPreExecute() {
				DialogUtils.loading(AnswerResultActivity.this);
			}

			@Override
			protected ExamPaper doInBackground(Void... voids) {
				String json = HttpHelper.doCookieGet(AnswerResultActivity.this,
						UrlHelper.getPaperAnalysis + "&recordId=" + recordId);
				return TextUtils.isEmpty(json) ? null : JsonParse.getExamPaper(json);
			}

			@Override
			protected void onPostExecute(ExamPaper paper) {
				DialogUtils.dismissLoading();
				// A server message on a failed paper is preferred. An empty message or a null
				// paper falls back to the generic network text.
				if (paper == null || !paper.isSuccess() || paper.getSubjectList() == null) {
					String message = paper == null ? "" : paper.getMessage();
					ToastUtils.makeText(AnswerResultActivity.this,
							TextUtils.isEmpty(message) ? "网络异常,请稍后重试!" : message, 0);
					return;
				}
				// Answers are filled into the shared AppContext and isShowAnalysis is set before
				// the card is started, so that state is in place when the next page is created.
				AnswerActivity.fillAnswersFromPaper(appContext, paper);
				appContext.isShowAnalysis = true;
				Intent intent = new Intent(AnswerResultActivity.this, AnswerCardActivity.class);
				AnswerActivity.putPaperExtra(AnswerResultActivity.this, intent, paper);
				intent.putExtra(ConstantUtils.examPaperType, examPaperType);
				intent.putExtra(ConstantUtils.isfromAnswerResult, true);
				// If analysis is requested before loadResult has finished, or after it failed,
				// answerResult is null and the card is told the paper is not marked.
				intent.putExtra(ConstantUtils.isCorrect, answerResult != null && answerResult.isMarked);
				startActivity(intent);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			finish();
			break;
		case R.id.txt_see_analysis:
			seeAnalysis();
			break;
		default:
			break;
		}
	}
}
