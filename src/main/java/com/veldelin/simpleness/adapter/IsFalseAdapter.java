/*
 * Lists the options of a true/false question and colours them for one pager page. The page's entry
 * in AppContext.answerQuestion, keyed by the page number as a string, decides whether analysis is
 * shown; without an entry, the app-wide flag decides. In analysis mode the text colour marks the
 * answers in objectAnswer against the chosen option; otherwise only the chosen option's background
 * is tinted.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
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

import java.util.List;

/**
 * 判断题Adapter
 * 
 */

public class IsFalseAdapter extends BaseAdapter {
	private List<Option> data;
	private LayoutInflater mlInflater;
	/**
	 * Index of the chosen option, compared with each row position.
	 */
	public int selectItem;
	private Context context;
	/**
	 * Correct answers, converted from the string given to the constructor using a "," separator
	 * and matched against option ranks.
	 */
	private String[] objectAnswer;
	private AppContext appContext;
	/**
	 * Key of this question's entry in appContext.answerQuestion.
	 */
	private int pagerPosition;

	public IsFalseAdapter(Context context,List<Option> data,int selectItem, String objectAnswer, int pagerPosition) {
		this.context = context;
		this.appContext = (AppContext) context.getApplicationContext();
		this.data = data;
		this.selectItem = selectItem;
		this.objectAnswer = StringUtils.convertStrToArray(objectAnswer, ",", -1);
		mlInflater = LayoutInflater.from(context);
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
		// 初始化item view
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// 通过LayoutInflater将xml文件转换为一个View
			viewHolder = new ViewHolder();
			convertView = mlInflater.inflate(R.layout.exercise_judge_list_option, null);
			viewHolder.rel_option = (RelativeLayout) convertView.findViewById(R.id.rel_option);
			viewHolder.txt_option = (TextView) convertView.findViewById(R.id.txt_option);
			// Saved when the row is inflated so a recycled row can return to its original text
			// colours.
			viewHolder.defaultTextColors = viewHolder.txt_option.getTextColors();
			convertView.setTag(viewHolder);// 绑定ViewHolder对象
		} else {
			viewHolder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
		}
		boolean isShowAnalysis;
		if (appContext.answerQuestion.get(pagerPosition + "") != null) {
			isShowAnalysis = appContext.answerQuestion.get(pagerPosition + "").isShowAnalysis;
		} else {
			isShowAnalysis = appContext.isShowAnalysis;
		}
		if (isShowAnalysis) {
			viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
			boolean isRight = false;
			// Ranks are compared as strings, so rank 2 matches the answer entry "2".
			for (String anObjectAnswer : objectAnswer) {
				if (anObjectAnswer.equals(data.get(position).getRank() + "")) {
					isRight = true;
					break;
				}
			}
			// A correct, chosen option is green; a correct option that was not chosen is red; a
			// wrong, chosen option is red; any other option gets the saved default colours.
			if (isRight) {
				if (selectItem == position) {
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.auxiliary_green));
				} else {
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.red));
				}
			} else {
				if (selectItem == position) {
					viewHolder.txt_option.setTextColor(context.getResources().getColor(R.color.red));
				} else {
					viewHolder.txt_option.setTextColor(viewHolder.defaultTextColors);
				}
			}
		} else {
			// 设置标题的背景颜色
			if (selectItem == position) {
				viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.a4));
			} else {
				// 否则们显示为白色，也就是原来的背景颜色
				viewHolder.rel_option.setBackgroundColor(context.getResources().getColor(R.color.white_color));
			}
		}

		viewHolder.txt_option.setText(data.get(position).getContent());// 设置名称
		return convertView;
	}
	class ViewHolder {
		RelativeLayout rel_option;
		TextView txt_option;
		ColorStateList defaultTextColors;
	}
}
