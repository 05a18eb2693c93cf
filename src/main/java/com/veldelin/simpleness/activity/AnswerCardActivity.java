/*
 * Shows the answer card for the paper passed in the "examPaper" extra. If that paper arrives
 * without its subject list, it is rebuilt by reading AnswerActivity.readPaperFile with the paper
 * id and parsing the JSON with Gson. A paper still missing its subjects or big questions closes
 * the page with a toast. AnswerCardAdapter draws the card and receives the result-mode,
 * marked-state, paper-type and distributeId extras.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.AnswerCardAdapter;
import com.veldelin.simpleness.entity.ExamPaper;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.google.gson.Gson;

/**
 * 答题卡：按大题分组列出全部题号，颜色表示作答情况(答题结果中表示对错)。
 * 答题中点题号把题号返回给答题页；查看解析时，答题页不在时打开答题页，否则返回答题页
 * (由AnswerCardGridViewAdapter处理)。试卷在"examPaper"中，大试卷只带id，内容从文件读取。
 */
public class AnswerCardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_answer_card);
		TextView back = (TextView) findViewById(R.id.drawable_left);
		TextView title = (TextView) findViewById(R.id.title);
		ListView listview_answer_card = (ListView) findViewById(R.id.listview_answer_card);
		title.setText("答题卡");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		ExamPaper examPaper = (ExamPaper) intent.getSerializableExtra("examPaper");
		// A paper that already has a subject list is used as sent. Only one without it is
		// reloaded, and an empty file read turns it into null.
		if (examPaper != null && examPaper.getSubjectList() == null) {
			String json = AnswerActivity.readPaperFile(this, examPaper.getExamPaperNamId());
			examPaper = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, ExamPaper.class);
		}
		if (examPaper == null || examPaper.getSubjectList() == null || examPaper.getBigQuestionList() == null) {
			ToastUtils.makeText(this, "试卷数据异常", 0);
			finish();
			return;
		}
		// Defaults when extras are absent: not from the result page, not marked, paper type 1 and
		// distributeId 0.
		AnswerCardAdapter adapter = new AnswerCardAdapter(this, this, examPaper,
				intent.getBooleanExtra(ConstantUtils.isfromAnswerResult, false),
				intent.getBooleanExtra(ConstantUtils.isCorrect, false),
				intent.getIntExtra(ConstantUtils.examPaperType, 1),
				intent.getIntExtra("distributeId", 0));
		listview_answer_card.setAdapter(adapter);
	}
}
