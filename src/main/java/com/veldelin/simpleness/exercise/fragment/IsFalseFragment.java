/*
 * Shows a true/false question and records the chosen option. onCreateView reads position,
 * isGeneral and subject from the arguments, then takes the first AnswerSlot of either the child
 * question or the subject and copies its options. Any earlier choice stored in
 * appContext.answerQuestion under the position string is matched back to a row by rank and handed
 * to the adapter. Clicks replace the stored value with the clicked option's rank unless analysis
 * is showing. refreshView shows the text of the correct option and the analysis, or hides them.
 */
package com.veldelin.simpleness.exercise.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.IsFalseAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Answer;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.Option;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.view.HtmlTextView;
import com.veldelin.simpleness.view.ListViewInScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 是非题的答题页。选中项的rank保存在AppContext.answerQuestion中，键是本页在试卷中的位置。
 */
public class IsFalseFragment extends Fragment {

	private AppContext appContext;
	private int position;
	private boolean isGeneral;
	private Subject subject;
	private AnswerSlot answerSlot;
	private List<Option> options = new ArrayList<Option>();
	private IsFalseAdapter adapter;

	private LinearLayout lne_analysis;
	private TextView txt_right_answer;
	private HtmlTextView txt_analysis;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exercise_question_layout, container, false);
		appContext = (AppContext) getActivity().getApplicationContext();
		Bundle bundle = getArguments();
		position = bundle.getInt("position");
		isGeneral = bundle.getBoolean("isGeneral");
		subject = (Subject) bundle.getSerializable("subject");

		TextView txt_question_type = (TextView) view.findViewById(R.id.txt_question_type);
		HtmlTextView txt_general_content = (HtmlTextView) view.findViewById(R.id.txt_general_content);
		HtmlTextView txt_question_content = (HtmlTextView) view.findViewById(R.id.txt_question_content);
		ListViewInScrollView list_option = (ListViewInScrollView) view.findViewById(R.id.list_option);
		lne_analysis = (LinearLayout) view.findViewById(R.id.lne_analysis);
		txt_right_answer = (TextView) view.findViewById(R.id.txt_right_answer);
		txt_analysis = (HtmlTextView) view.findViewById(R.id.txt_analysis);

		List<AnswerSlot> answerSlotList;
		String score;
		if (isGeneral) {
			txt_general_content.setVisibility(View.VISIBLE);
			txt_general_content.setHtmlFromString(subject.getContent());
			txt_question_content.setHtmlFromString(subject.getChildQuestion().getContent());
			answerSlotList = subject.getChildQuestion().getAnswerList();
			score = subject.getChildQuestion().getScore();
		} else {
			// Without an outer passage, the general text view is hidden and the subject's own
			// content fills the prompt.
			txt_general_content.setVisibility(View.GONE);
			txt_question_content.setHtmlFromString(subject.getContent());
			answerSlotList = subject.getAnswerSlotList();
			score = subject.getScore();
		}
		txt_question_type.setText("是非题（" + score + "分）");

		options.clear();
		// Only the first slot is used. With a null or empty list, answerSlot stays null and no
		// options are listed.
		if (answerSlotList != null && answerSlotList.size() > 0) {
			answerSlot = answerSlotList.get(0);
			if (answerSlot.getOptionList() != null) {
				options.addAll(answerSlot.getOptionList());
			}
		}
		// 没有作答时不选中任何一行
		int selectItem = -1;
		Answer answer = appContext.answerQuestion.get("" + position);
		if (answer != null && answer.answer != null && answer.answer.size() > 0) {
			for (int i = 0; i < options.size(); i++) {
				if (answer.answer.get(0).equals("" + options.get(i).getRank())) {
					selectItem = i;
					break;
				}
			}
		}
		// The restored selection goes in through the constructor. Later clicks change
		// adapter.selectItem directly.
		adapter = new IsFalseAdapter(getActivity(), options, selectItem,
				answerSlot == null ? "" : answerSlot.getObjectiveAnswer(), position);
		list_option.setAdapter(adapter);
		list_option.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				// While analysis is shown, clicks neither move the highlight nor change the stored
				// answer.
				if (isShowAnalysis()) {
					return;
				}
				adapter.selectItem = which;
				Answer answer = appContext.answerQuestion.get("" + position);
				// The Answer is created on the first click so that isShowAnalysis and later page
				// builds find it under this position.
				if (answer == null) {
					answer = new Answer();
					appContext.answerQuestion.put("" + position, answer);
				}
				if (answer.answer == null) {
					answer.answer = new ArrayList<String>();
				}
				// Clearing first keeps a single value, because only one of the options may be
				// chosen.
				answer.answer.clear();
				answer.answer.add("" + options.get(which).getRank());
				adapter.notifyDataSetChanged();
			}
		});
		// Applies the current analysis state to the newly built view.
		refreshView();
		return view;
	}

	private boolean isShowAnalysis() {
		Answer answer = appContext.answerQuestion.get("" + position);
		// The per-answer flag takes precedence once an Answer exists, and the app-wide flag
		// applies before any answer is stored.
		return answer != null ? answer.isShowAnalysis : appContext.isShowAnalysis;
	}

	/**
	 * 答题页在显示解析的状态改变后调用，重新着色选项并显示或隐藏解析
	 */
	public void refreshView() {
		// Guards against a call from the host before onCreateView has created the adapter and
		// views.
		if (adapter == null) {
			return;
		}
		adapter.notifyDataSetChanged();
		if (isShowAnalysis()) {
			lne_analysis.setVisibility(View.VISIBLE);
			StringBuilder right = new StringBuilder();
			if (answerSlot != null && !TextUtils.isEmpty(answerSlot.getObjectiveAnswer())) {
				// Prints the content of each option whose rank matches the objective answer, not a
				// letter. The result is empty when there is no slot, no answer or no match.
				for (Option option : options) {
					if (answerSlot.getObjectiveAnswer().equals("" + option.getRank())) {
						right.append(option.getContent());
					}
				}
			}
			txt_right_answer.setText("正确答案：" + right);
			// Unlike a cloze blank, there is no per-slot analysis: the general case uses the child
			// question's analysis and otherwise the subject's.
			txt_analysis.setHtmlFromString(isGeneral ? subject.getChildQuestion().getAnalysis() : subject.getAnalysis());
		} else {
			lne_analysis.setVisibility(View.GONE);
		}
	}
}
