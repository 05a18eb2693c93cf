/*
 * Lists per-type score statistics, one row per QuestionTypeStatistics, showing the type name and
 * the correct score over the total score, both formatted by oneDecimalPlaces.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.QuestionTypeStatistics;

import java.util.List;
import java.util.Locale;

public class AnswerResultAdapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    private List<QuestionTypeStatistics> listData;
    						
    
    public AnswerResultAdapter(Context context , List<QuestionTypeStatistics> listData ){
        inflater = LayoutInflater.from(context);
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

	@Override
    public long getItemId(int position) {
        // Row ids are not used; every row reports 0.
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_answer_result_item, parent, false);
            viewHolder.item_type_name = (TextView) convertView.findViewById((R.id.item_type_name));
            viewHolder.item_type_score = (TextView) convertView.findViewById((R.id.item_type_score));
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each row's name gets a full-width colon appended.
        viewHolder.item_type_name.setText(listData.get(position).questionTypeName + "：");
        viewHolder.item_type_score.setText(oneDecimalPlaces(listData.get(position).sumCorrectScore.doubleValue()) + "/" + oneDecimalPlaces(listData.get(position).sumScore.doubleValue()));
        return convertView;
    }

    class ViewHolder {
        TextView item_type_name;
        TextView item_type_score;
    }

    // 保留一位小数，小数部分为0时只显示整数
    public String  oneDecimalPlaces(double originalNum){
        // Rounds through a one-decimal string in the US locale, so the separator is always a dot
        // and parseDouble can read it back.
        double sums = Double.parseDouble(String.format(Locale.US, "%.1f" , originalNum));
        // Examples: 0.04 rounds to 0.0 and returns "0". 2.96 rounds to 3.0, and 30 % 10 is 0, so
        // it returns "3". 2.54 rounds to 2.5, and 25 % 10 is 5, so it returns "2.5".
        return (int) (sums * 10) == 0 ? "0" : (sums * 10.0) % 10.0 > 0.0 ? sums+"" : (int) sums+"";
    }
}
