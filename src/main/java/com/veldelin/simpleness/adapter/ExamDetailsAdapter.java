/*
 * Fills a list with one header row followed by one row per question type of an exam. The header
 * reads name_description as title, description, total score and minutes, and each later row at
 * position p reads index p-1 of typeLists, question_type and scoreLists, so those three lists must
 * line up. The two view types keep recycled header and type rows apart, and oneDecimalPlaces
 * formats every score shown.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExamDetailsAdapter extends BaseAdapter {

	private List<Integer> typeLists = new ArrayList<Integer>();
	private String[]  name_description=new String[4];
	private List<Integer> question_type=new ArrayList<Integer>();
	private List<Double> scoreLists = new ArrayList<Double>();
	private Context context;

	public ExamDetailsAdapter(Context context, List<Integer> typeLists, List<Double> scoreLists,
							  String[]  name_description, List<Integer> question_type){
		this.context = context;
		this.typeLists = typeLists;
		this.scoreLists=scoreLists;
		this.name_description = name_description;
		this.question_type=question_type;
	}

	@Override
	public int getCount() {
		// One extra row holds the header at position 0, so three question types give a count of 4.
		return typeLists.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header and type 1 is everything else, matching the two layouts inflated in
		// getView so a recycled view always has the holder fields its row needs.
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (position == 0){
				convertView = View.inflate(context, R.layout.examdetails_item_title, null);

				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.score_time = (TextView) convertView.findViewById(R.id.score_time);
				viewHolder.description = (TextView) convertView.findViewById(R.id.description);

			}else {
				convertView = View.inflate(context, R.layout.examdetails_item, null);

				viewHolder.question_type = (TextView) convertView.findViewById(R.id.question_type);
				viewHolder.question_num = (TextView) convertView.findViewById(R.id.question_num);
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (position == 0){
			viewHolder.title.setText(name_description[0]);

			// An empty total score string is shown as 0 rather than parsed.
			if (TextUtils.isEmpty(name_description[2])){
				viewHolder.score_time.setText("(总分"+oneDecimalPlaces(0.0)+"    答题时间" + name_description[3]+"分钟)");
			}else {
				viewHolder.score_time.setText("(总分"+oneDecimalPlaces(Double.parseDouble(name_description[2]))+"    答题时间" + name_description[3]+"分钟)");
			}

			viewHolder.description.setText(name_description[1]);
		}else {
			// The row number is the position with a leading 0, so the first type row shows 01,
			// followed by the label from getType and the score in brackets.
			viewHolder.question_type.setText("0"+position+"  "+getType(question_type.get(position-1))+"  ("+oneDecimalPlaces(scoreLists.get(position-1))+")");
			viewHolder.question_num.setText(typeLists.get(position-1)+"道");
		}

		return convertView;
	}
	/**
	 * Codes 1 to 7 each map to a question-type label; any other code gives an empty string.
	 */
	private String getType(int type){
		String question_type="";
		switch (type)
		{
			case 1:
				question_type = "单选题";
				break;
			case 2:
				question_type = "多选题";
				break;
			case 3:
				question_type = "判断题";
				break;
			case 4:
				question_type = "填空题";
				break;
			case 5:
				question_type = "问答题";
				break;
			case 6:
				question_type = "完形填空题";
				break;
			case 7:
				question_type = "综合题";
				break;
		}
		return question_type;
	}
	class ViewHolder{
		TextView title,score_time,description,question_type,question_num;
	}
	/**
	 * Rounds to one decimal by formatting with %.1f in Locale.US, so the decimal point parses
	 * back, and then drops a zero tenths digit: 3.0 gives 3分, 2.54 gives 2.5分, and anything that
	 * rounds to 0.0 gives 0分.
	 */
	public String oneDecimalPlaces(double f){
		double f2 = Double.parseDouble(String.format(Locale.US, "%.1f", f));
		String name;
		if (((int)(f2*10))==0){
			name="0分";
		}else if (((f2*10)%10)>0){
			name=f2+"分";
		}else {
			name=((int)f2)+"分";
		}
		return name;
	}
}
