/*
 * Builds one choice question page from its Subject argument. The options of the first answer slot
 * become ChoiceEntity rows labelled A, B, C and so on, and rows whose rank is already stored are
 * pre-selected. Taps are ignored while the analysis is shown. Otherwise single mode replaces the
 * selection and multiple mode toggles it, and each change is saved to the shared answer map before
 * the list redraws. The adapter's selectAllItem list and each row's isSelected flag are kept in
 * step by hand, both at creation and in the click handler.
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
import com.veldelin.simpleness.adapter.ChoiceAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Answer;
import com.veldelin.simpleness.entity.AnswerSlot;
import com.veldelin.simpleness.entity.ChoiceEntity;
import com.veldelin.simpleness.entity.Option;
import com.veldelin.simpleness.entity.Subject;
import com.veldelin.simpleness.view.HtmlTextView;
import com.veldelin.simpleness.view.ListViewInScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单选题(isChoose为true)和多选题的答题页。作答以选项的rank保存在AppContext.answerQuestion中，
 * 键是本页在试卷中的位置；显示解析时按正确答案给选项着色并显示解析。
 * 综合题(isGeneral)的子题时，题干上方显示大题题干，作答的是子题。
 */
public class ChoiceFragment extends Fragment {

	/**
	 * Option labels by index; from the 27th option on, the label is the 1-based number, e.g. index
	 * 26 is labelled 27.
	 */
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private AppContext appContext;
	private int position;
	private boolean isGeneral;
	private boolean isChoose;
	private Subject subject;
	/**
	 * Only the first slot is used, and it stays null when there are no slots, which leaves the
	 * page with no options.
	 */
	private AnswerSlot answerSlot;
	/**
	 * Rows in the same order as the slot's option list; the click handler looks them up by the
	 * clicked row's position.
	 */
	private List<ChoiceEntity> choiceList = new ArrayList<ChoiceEntity>();
	private ChoiceAdapter adapter;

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
		isChoose = bundle.getBoolean("isChoose");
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
			// 综合题：大题题干在上，子题在下
			txt_general_content.setVisibility(View.VISIBLE);
			txt_general_content.setHtmlFromString(subject.getContent());
			txt_question_content.setHtmlFromString(subject.getChildQuestion().getContent());
			answerSlotList = subject.getChildQuestion().getAnswerList();
			score = subject.getChildQuestion().getScore();
		} else {
			txt_general_content.setVisibility(View.GONE);
			txt_question_content.setHtmlFromString(subject.getContent());
			answerSlotList = subject.getAnswerSlotList();
			score = subject.getScore();
		}
		// e.g. a multiple-choice question worth "2" reads 多选题（2分）.
		txt_question_type.setText((isChoose ? "单选题" : "多选题") + "（" + score + "分）");

		// A null or empty slot list leaves answerSlot null.
		if (answerSlotList != null && answerSlotList.size() > 0) {
			answerSlot = answerSlotList.get(0);
		}
		// Read before the rows are built, so earlier choices reappear selected when the view is
		// created again.
		List<String> answered = getAnsweredRanks();
		if (answerSlot != null && answerSlot.getOptionList() != null) {
			List<Option> options = answerSlot.getOptionList();
			for (int i = 0; i < options.size(); i++) {
				ChoiceEntity entity = new ChoiceEntity();
				entity.option = i < LETTERS.length() ? String.valueOf(LETTERS.charAt(i)) : "" + (i + 1);
				entity.optionContent = options.get(i).getContent();
				// Ranks are compared as strings, so a stored "2" matches an option whose int rank
				// is 2.
				entity.rank = "" + options.get(i).getRank();
				entity.isSelected = answered.contains(entity.rank);
				choiceList.add(entity);
			}
		}
		adapter = new ChoiceAdapter(getActivity(), choiceList,
				answerSlot == null ? "" : answerSlot.getObjectiveAnswer(), position);
		// Seeds the adapter's own selection list from the restored flags, so the two agree from
		// the start.
		for (ChoiceEntity entity : choiceList) {
			if (entity.isSelected) {
				adapter.selectAllItem.add(entity);
			}
		}
		list_option.setAdapter(adapter);
		list_option.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				// Once the analysis shows, the answer is frozen and taps do nothing.
				if (isShowAnalysis()) {
					return;
				}
				ChoiceEntity entity = choiceList.get(which);
				// isChoose means single choice: every flag and the adapter list are cleared first,
				// so tapping the selected option keeps it selected instead of toggling it off.
				if (isChoose) {
					// 单选：只保留这一项
					for (ChoiceEntity e : choiceList) {
						e.isSelected = false;
					}
					adapter.selectAllItem.clear();
					entity.isSelected = true;
					adapter.selectAllItem.add(entity);
				} else {
					// Multiple choice toggles this row, adding it to or removing it from the
					// adapter's list to match.
					entity.isSelected = !entity.isSelected;
					if (entity.isSelected) {
						adapter.selectAllItem.add(entity);
					} else {
						adapter.selectAllItem.remove(entity);
					}
				}
				// Saves before redrawing, so the shared map already holds the new answer.
				saveAnswer();
				adapter.notifyDataSetChanged();
			}
		});
		refreshView();
		return view;
	}

	/**
	 * 按选项顺序保存选中项的rank
	 */
	private void saveAnswer() {
		Answer answer = appContext.answerQuestion.get("" + position);
		// Creates the record on the first save, because this page does not create one in
		// onCreateView.
		if (answer == null) {
			answer = new Answer();
			appContext.answerQuestion.put("" + position, answer);
		}
		if (answer.answer == null) {
			answer.answer = new ArrayList<String>();
		}
		// Refills the list in option order rather than click order, e.g. tapping C and then A
		// saves the rank of A and then that of C.
		answer.answer.clear();
		for (ChoiceEntity entity : choiceList) {
			if (entity.isSelected) {
				answer.answer.add(entity.rank);
			}
		}
	}

	/**
	 * Returns the stored list itself, not a copy, or a fresh empty list when nothing has been
	 * saved yet.
	 */
	private List<String> getAnsweredRanks() {
		Answer answer = appContext.answerQuestion.get("" + position);
		if (answer != null && answer.answer != null) {
			return answer.answer;
		}
		return new ArrayList<String>();
	}

	/**
	 * Before the first save there is no record, so the paper-wide flag decides; after it, the
	 * record's own flag does.
	 */
	private boolean isShowAnalysis() {
		Answer answer = appContext.answerQuestion.get("" + position);
		return answer != null ? answer.isShowAnalysis : appContext.isShowAnalysis;
	}

	/**
	 * 答题页在显示解析的状态改变后调用，重新着色选项并显示或隐藏解析
	 */
	public void refreshView() {
		// Does nothing if called before onCreateView has built the adapter and views.
		if (adapter == null) {
			return;
		}
		adapter.notifyDataSetChanged();
		if (isShowAnalysis()) {
			lne_analysis.setVisibility(View.VISIBLE);
			// 正确答案是选项rank的列表，显示成对应的字母
			StringBuilder right = new StringBuilder();
			if (answerSlot != null && !TextUtils.isEmpty(answerSlot.getObjectiveAnswer())) {
				// e.g. an objective answer "1,3" over options ranked 1, 2 and 3 shows AC. The
				// letters follow option order, not the order in the text, and spaces around the
				// commas would stop a match.
				List<String> ranks = Arrays.asList(answerSlot.getObjectiveAnswer().split(","));
				for (ChoiceEntity entity : choiceList) {
					if (ranks.contains(entity.rank)) {
						right.append(entity.option);
					}
				}
			}
			txt_right_answer.setText("正确答案：" + right);
			// The analysis comes from the child question on a combined page and from the subject
			// otherwise.
			txt_analysis.setHtmlFromString(isGeneral ? subject.getChildQuestion().getAnalysis() : subject.getAnalysis());
		} else {
			// Hides the answer and analysis block while the page is still being answered.
			lne_analysis.setVisibility(View.GONE);
		}
	}
}
