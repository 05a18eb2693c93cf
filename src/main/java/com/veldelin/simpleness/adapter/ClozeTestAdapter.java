/*
 * Shows the options of a single-answer cloze item, with labels from the letters array and HTML
 * option content, in recycled rows. The chosen option is the index held in the public selectItem
 * field, which callers assign before refreshing the list. In analysis mode each option's rank is
 * matched against correct answers split from a comma-separated string, and the option is styled by
 * whether it is correct and whether it is the chosen index. Whether analysis is shown is re-read
 * on each getView call from the page's entry in appContext, or from the app-wide flag when there
 * is none.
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
import com.veldelin.simpleness.entity.Option;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.view.HtmlTextView;

import java.util.List;

public class ClozeTestAdapter extends BaseAdapter {
	private LayoutInflater mlInflater;
	private List<Option> data;
	private Context context;
	private AppContext appContext;
	private String[] objectAnswer;
	private int pagerPosition;
	/**
	 * Index of the chosen option. As an int field it starts at 0, so position 0 shows as chosen
	 * until a caller assigns another index.
	 */
	public int selectItem;
	/**
	 * Labels indexed by position, so the array needs at least as many entries as data.
	 */
	private String[] letters; // 字母排序ABCD

	public ClozeTestAdapter(Context context, List<Option> data, String[] letters, String objectAnswerTemp, int pagerPosition) {
		this.context = context;
		this.appContext = (AppContext) this.context.getApplicationContext();
		this.data = data;
		this.letters = letters;
		// Correct ranks taken from the comma-separated answer string and kept as strings.
		this.objectAnswer = StringUtils.convertStrToArray(objectAnswerTemp, ",", -1);
		this.mlInflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled through the ViewHolder tag, so each branch below resets both the label
		// style and the row background.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mlInflater.inflate(
					R.layout.exercise_choice_list_option, null);
			viewHolder.txt_option = (TextView) convertView
					.findViewById(R.id.txt_option);
			viewHolder.rel_option = (RelativeLayout) convertView.findViewById(R.id.rel_option);
			viewHolder.webview_option_content = (HtmlTextView) convertView
					.findViewById(R.id.webview_option_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.txt_option.setText(letters[position]);
		viewHolder.webview_option_content.setHtmlFromString(data.get(position).getContent());

		boolean isShowAnalysis = false;
		// The page's own isShowAnalysis wins, and the global appContext flag applies only when the
		// page has no entry.
		if (appContext.answerQuestion.get("" + pagerPosition) != null) {
			isShowAnalysis = appContext.answerQuestion.get("" + pagerPosition).isShowAnalysis;
		} else {
			isShowAnalysis = appContext.isShowAnalysis;
		}
		if (isShowAnalysis) {
			viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
			boolean isRight = false;
			for (String anObjectAnswer : objectAnswer) {
				// The integer rank becomes a string for the comparison, so rank 2 matches the
				// answer entry "2".
				if (anObjectAnswer.equals("" + data.get(position).getRank())) {
					isRight = true;
					break;
				}
			}
			// A correct option is styled right when chosen and wrong when not, which flags the
			// answer that was missed.
			if (isRight) {
				if (selectItem == position) {
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
					viewHolder.txt_option.setBackgroundResource(R.drawable.bg_right_exercise_list_option);
				} else {
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
					viewHolder.txt_option.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
				}
			} else {
				// A wrong option gets the wrong style only when it was the chosen one.
				if (selectItem == position) {
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.white_color));
					viewHolder.txt_option.setBackgroundResource(R.drawable.bg_wrong_exercise_list_option);
				} else {
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.font_other_color));
					viewHolder.txt_option.setBackgroundResource(R.drawable.bg_unselect_exercise_list_option);
				}
			}
		} else {
			// While answering, only the chosen index is highlighted, with the selected style and
			// the a4 row background.
			if (selectItem == position) {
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
	 * Caches a row's three views so that reused rows skip findViewById.
	 */
	class ViewHolder {
		TextView txt_option;
		RelativeLayout rel_option;
		HtmlTextView webview_option_content;
	}
}
