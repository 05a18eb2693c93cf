/*
 * Lists the big questions of an ExamPaper, one row per entry in its big-question list, each row
 * holding a title and a grid of question buttons. Every bind builds a new
 * AnswerCardGridViewAdapter for that row from the whole subject list. That adapter keeps only the
 * row's own subjects and receives the flags and ids passed in here.
 */
package com.veldelin.simpleness.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.BigQuestions;
import com.veldelin.simpleness.entity.ExamPaper;

public class AnswerCardAdapter extends BaseAdapter {

	private LayoutInflater mlInflater;
	private Context context;
	private ExamPaper examPaper;
	private Activity activity;
	private boolean isfromAnswerResult;
	private boolean isCorrect;
	private int examPaperType;
	private int distributeId;
	
	/**
	 * The flags, examPaperType and distributeId are kept only to pass on to each row's grid
	 * adapter.
	 */
	public AnswerCardAdapter(Activity activity,Context context,ExamPaper examPaper, boolean isfromAnswerResult,
			boolean isCorrect, int examPaperType, int distributeId) {
		this.context = context;
		this.activity = activity;
		this.examPaper = examPaper;
		mlInflater = LayoutInflater.from(context);
		
		this.isfromAnswerResult = isfromAnswerResult;
		this.isCorrect = isCorrect;
		this.examPaperType = examPaperType;
		this.distributeId = distributeId;
	}

	@Override
	public int getCount() {
		return examPaper.getBigQuestionList().size();
	}

	@Override
	public Object getItem(int position) {
		return examPaper.getBigQuestionList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null){
			viewHolder = new ViewHolder();
			convertView = mlInflater.inflate(R.layout.listview_item_answer_card, null);
			
			viewHolder.textview_number = (TextView)convertView.findViewById(R.id.textview_number);
			viewHolder.gridView = (GridView)convertView.findViewById(R.id.listview_item_gridview);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		BigQuestions subject =  examPaper.getBigQuestionList().get(position);
		viewHolder.textview_number.setText((position+1)+"."+(subject.getName()+"（总分："+subject.getTotalScore()+"分)"));
		String name = "";
		// Type codes 1 to 7 map to a Chinese type label; any other code leaves name empty.
		switch (subject.getType()) {
		case "1": name="单选题";  break;
		case "2": name="多选题"; 	break;
		case "3": name="是非题"; 	break;
		case "4": name="填空题"; 	break;
		case "5": name="问答题"; 	break;
		case "6": name="完形填空题"; 	break;
		case "7": name="综合题"; 	break;
		}
		// Paper type 3 titles the row with only the number and type label; for example, position 0
		// of type "2" shows "1." followed by the multiple-choice label. Other paper types show the
		// number, the name and the total score.
		if(examPaperType == 3){
			viewHolder.textview_number.setText((position+1)+"."+name);
		}else{
			viewHolder.textview_number.setText((position+1)+"."+(subject.getName()+"（总分："+subject.getTotalScore()+"分)"));
		}
		// A fresh grid adapter on each bind means a recycled row never keeps the previous big
		// question's buttons.
		AnswerCardGridViewAdapter gridAdapter = new AnswerCardGridViewAdapter(activity, context, examPaper.getBigQuestionList().get(position), examPaper.getSubjectList(),  examPaper,isfromAnswerResult,isCorrect,examPaperType,distributeId);
		viewHolder.gridView.setAdapter(gridAdapter);
		return convertView;
	}

	class ViewHolder{
		TextView textview_number;
		GridView gridView;
	}
}
