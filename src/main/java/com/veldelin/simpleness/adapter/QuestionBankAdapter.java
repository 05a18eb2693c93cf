/*
 * Lists question banks in recycled rows, binding each BankInfoEntity's name, open and end times,
 * finish rate, and done, error and total question counts. The holder is cached as the view's tag.
 * A status badge appears only for overdue or not-yet-started banks.
 */
package com.veldelin.simpleness.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.BankInfoEntity;

import java.util.ArrayList;

public class QuestionBankAdapter extends BaseAdapter {
	private ArrayList<BankInfoEntity> mList;
	public QuestionBankAdapter(ArrayList<BankInfoEntity> list){
		this.mList = list;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids never tell rows apart.
		return 0;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView =
					LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_bank, parent, false);
			holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.item_question_title);
            holder.beginTime = convertView.findViewById(R.id.item_question_beginTime);
            holder.endTime = convertView.findViewById(R.id.item_question_endTime);
            holder.already = convertView.findViewById(R.id.item_question_already);
            holder.completion = convertView.findViewById(R.id.item_question_completion);
            holder.error = convertView.findViewById(R.id.item_question_error);
            holder.total = convertView.findViewById(R.id.item_question_total);
            holder.img = convertView.findViewById(R.id.item_bank_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BankInfoEntity mBankEntity = mList.get(position);
		holder.completion.setText(mBankEntity.getFinishRate());
		holder.title.setText(mBankEntity.getBankName());
		holder.beginTime.setText(mBankEntity.getOpenTime());
		holder.endTime.setText(mBankEntity.getEndTime());
		// Counts get the 道 suffix, so 12 becomes "12道".
		holder.error.setText(mBankEntity.getErrorQuestionCount()+"道");
		holder.total.setText(mBankEntity.getTotalQuestionCount()+"道");
		holder.already.setText(mBankEntity.getDoneQuestionCount()+"道");
		// Overdue wins over not-started when both are true. The GONE branch hides any badge a
		// recycled row still shows.
		if(mBankEntity.isOverdue()){
			holder.img.setVisibility(View.VISIBLE);
			holder.img.setImageResource(R.drawable.question_overdue);
		}else if(mBankEntity.isNotStart()){
			holder.img.setVisibility(View.VISIBLE);
			holder.img.setImageResource(R.drawable.question_begining);
		}else{
			holder.img.setVisibility(View.GONE);
		}
		return convertView;
	}
	static class ViewHolder {
        TextView title,beginTime,endTime,completion,error,total,already;
		ImageView img;
	}

}
