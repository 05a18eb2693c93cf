/*
 * Shows the options of a choice question, which may have several answers, in recycled rows with an
 * option label and HTML content. While the user answers, an option is highlighted when it is in
 * the public selectAllItem list, which callers maintain. In analysis mode each option's rank is
 * compared with the correct answers, and its own isSelected flag decides the style. The correct
 * answers come from a string split on "," at construction. Whether analysis is shown is read on
 * every getView call from the page's entry in appContext, falling back to the app-wide flag.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.ChoiceEntity;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.view.HtmlTextView;

import java.util.ArrayList;
import java.util.List;

public class ChoiceAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ChoiceEntity> data;
	private Context context;
	private AppContext appContext;
	/**
	 * Correct option ranks, produced by StringUtils.convertStrToArray from the comma-separated
	 * answer string.
	 */
	private String[] objectAnswer;
	private int pagerPosition;
	/**
	 * Options chosen while answering. contains() relies on ChoiceEntity's equality, and this
	 * adapter only reads the list.
	 */
	public List<ChoiceEntity> selectAllItem = new ArrayList<ChoiceEntity>();

	public ChoiceAdapter(Context context, List<ChoiceEntity> datas, String objectAnswerTemp, int pagerPosition) {
		this.context = context;
		this.appContext = (AppContext) context.getApplicationContext();
		this.mInflater = LayoutInflater.from(context);
		this.data = datas;
		this.objectAnswer = StringUtils.convertStrToArray(objectAnswerTemp, ",", -1);
		this.pagerPosition = pagerPosition;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are reused through the ViewHolder tag, so every branch below sets the label color
		// and background again instead of relying on the inflated defaults.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.exercise_choice_list_option, null);
			viewHolder.txt_option = (TextView) convertView
					.findViewById(R.id.txt_option);
			viewHolder.rel_option = (RelativeLayout) convertView
					.findViewById(R.id.rel_option);
			viewHolder.webview_option_content = (HtmlTextView) convertView
					.findViewById(R.id.webview_option_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txt_option.setText(data.get(position).option);
		viewHolder.webview_option_content.setHtmlFromString(data.get(position).optionContent);

		boolean isShowAnalysis = false;
		// A page entry's isShowAnalysis takes precedence over the global flag.
		if (appContext.answerQuestion.get("" + pagerPosition) != null) {
			isShowAnalysis = appContext.answerQuestion.get("" + pagerPosition).isShowAnalysis;
		} else {
			isShowAnalysis = appContext.isShowAnalysis;
		}
		if (isShowAnalysis) {
			viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
			boolean isRight = false;
			// The comparison uses exact string equality, so an answer entry "3" matches rank "3"
			// but not " 3".
			for (String anObjectAnswer : objectAnswer) {
				if (anObjectAnswer.equals(data.get(position).rank)) {
					isRight = true;
					break;
				}
			}
			// Four cases. Correct and chosen gets the right style. Correct but not chosen gets the
			// wrong style, which marks a missed answer. Wrong and chosen gets the wrong style.
			// Wrong and not chosen stays plain.
			if (isRight) {
				if (data.get(position).isSelected) {
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
					viewHolder.txt_option.setBackgroundResource(R.drawable.bg_right_exercise_list_option);
				} else {
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
					viewHolder.txt_option.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
				}
			} else {
				if (data.get(position).isSelected) {
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
					viewHolder.txt_option.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
				} else {
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.font_other_color));
					viewHolder.txt_option.setBackgroundResource(R.drawable.bg_unselect_exercise_list_option);
					viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
				}
			}
		} else {
			// While answering, only membership in selectAllItem counts, and isSelected is ignored.
			if (selectAllItem.contains(data.get(position))) {
				viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
				viewHolder.txt_option.setBackgroundResource(R.drawable.bg_selected_exercise_list_option);
				viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.a4));
			} else {
				viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.font_other_color));
				viewHolder.txt_option.setBackgroundResource(R.drawable.bg_unselect_exercise_list_option);
				viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
			}
		}
		return convertView;
	}

	/**
	 * Holds a row's views so that getView can skip findViewById for reused rows.
	 */
	private class ViewHolder {
		TextView txt_option;
		RelativeLayout rel_option;
		HtmlTextView webview_option_content; // 选项的答案
	}
}
