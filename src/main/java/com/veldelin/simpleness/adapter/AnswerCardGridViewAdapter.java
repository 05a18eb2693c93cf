/*
 * Shows one button per question in a single big question of an answer card, coloured by the answer
 * state in the app-wide AppContext.answerQuestion map. A click either opens AnswerActivity at that
 * question or returns the choice to the calling activity. The constructor filters the paper's
 * subject list down to this big question and records each kept subject's 1-based position in the
 * full list. getView uses that position as the button label and, minus one, as the answer-map key.
 */
package com.veldelin.simpleness.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.AnswerActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.BigQuestions;
import com.veldelin.simpleness.entity.ExamPaper;
import com.veldelin.simpleness.entity.Subject;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnswerCardGridViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Subject> subjectList;
	private ExamPaper examPaper;
	private Activity activity;
	private boolean isfromAnswerResult;
	private boolean isCorrect;
	private int examPaperType;
	private int distributeId;
	/**
	 * 1-based position in the full subject list of each kept subject, parallel to subjectList.
	 */
	private List<Integer> pageIndexList ;
	
	public AnswerCardGridViewAdapter(Activity activity,Context context, BigQuestions bigQuestion, List<Subject> subjectList,ExamPaper examPaper, boolean isfromAnswerResult,
			boolean isCorrect, int examPaperType, int distributeId) {
		this.context = context;
		this.activity = activity;
		appContext = (AppContext) context.getApplicationContext();
		inflater = LayoutInflater.from(context);
		this.subjectList = new ArrayList<>();

		pageIndexList = new ArrayList<>();
		for(int i = 0; i < subjectList.size(); i++){
			// Example: subjects with topic ids A, A, B, B, B and a big question with id B keep the
			// last three, with pageIndexList 3, 4, 5.
			if (bigQuestion.getId().equals(subjectList.get(i).getExamTopicId()+"")){
				this.subjectList.add(subjectList.get(i));
				pageIndexList.add(i+1);
			}
		}

		this.examPaper = examPaper;
		this.isfromAnswerResult = isfromAnswerResult;
		this.isCorrect = isCorrect;
		this.examPaperType = examPaperType;
		this.distributeId = distributeId;
	}

	@Override
	public int getCount() {
		return this.subjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return subjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_item_answer_card, null, false);
			holder.button = (TextView) convertView.findViewById(R.id.gridview_item_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (subjectList == null || holder.button == null)
			return convertView;
		holder.button.setText(""+String.valueOf(pageIndexList.get(position)));

		// The map is keyed by the 0-based index as a string, so button 3 looks up "2"; no entry
		// gets the unanswered styling.
		if(appContext.answerQuestion.get(""+(pageIndexList.get(position)-1)) != null){
			// An entry with an empty answer list is shown as wrong in result mode and unselected
			// otherwise. A non-empty one is shown right or wrong by isRight in result mode, and
			// selected otherwise.
			if(appContext.answerQuestion.get(""+(pageIndexList.get(position)-1)).answer.size() == 0){
				if(isfromAnswerResult){
					//答案解析，跳转回来
					holder.button.setTextColor(context.getResources().getColor(R.color.white_color));
					holder.button.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
				}else{
					holder.button.setTextColor(context.getResources().getColor(R.color.font_other_color));
					holder.button.setBackgroundResource(R.drawable.bg_unselect_exercise_list_option);
				}
			}else{
				holder.button.setTextColor(context.getResources().getColor(R.color.white_color));
				if(isfromAnswerResult){
					//答案解析，跳转回来
					if(appContext.answerQuestion.get(""+(pageIndexList.get(position)-1)).isRight){
						holder.button.setBackgroundResource(R.drawable.bg_right_exercise_list_option);
					}else{
						holder.button.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
					}
				}else{
					holder.button.setBackgroundResource(R.drawable.bg_selected_exercise_list_option);
				}
			}
		}else{
			holder.button.setTextColor(context.getResources().getColor(R.color.font_other_color));
			holder.button.setBackgroundResource(R.drawable.bg_unselect_exercise_list_option);
		}
		
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity,AnswerActivity.class);
				// questionNumber is the 1-based position in the full paper, not the position in
				// this grid.
				intent.putExtra("questionNumber",(Serializable) pageIndexList.get(position));
				intent.putExtra("distributeId", distributeId);
				intent.putExtra(ConstantUtils.examPaperType, examPaperType);
				if(isfromAnswerResult){
					//答案解析，跳转回来
					if(!ExitAppUtils.getInstance().isExitAnswerActivity()){
						intent.putExtra(ConstantUtils.isfromAnswerResult, isfromAnswerResult);
						intent.putExtra(ConstantUtils.isCorrect, isCorrect);
						// A paper with 1500 or more subjects passes an ExamPaper carrying only its
						// id, and the full paper is written as Gson JSON to a file named "em" plus
						// that id.
						if(examPaper.getSubjectList().size() < 1500){
							intent.putExtra("examPaper",examPaper);
						}else{ //题目较多时只传递试卷id，试卷内容另存到本地文件
							FileUtils fileUtils = new FileUtils(context);
							ExamPaper idOnly = new ExamPaper();
							idOnly.setExamPaperNamId(examPaper.getExamPaperNamId());
							intent.putExtra("examPaper",idOnly);
							fileUtils.writeStringToFile("em"+examPaper.getExamPaperNamId(),new Gson().toJson(examPaper));
						}
						activity.startActivity(intent);
					}else{
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					}
				}else{
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView button;
	}

	/**
	 * app全局信息，保存各题的作答情况
	 **/
	private AppContext appContext;


}
