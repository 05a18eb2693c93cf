/*
 * Lists the question types of a bank, each with a SeekBar choosing how many of its questions to
 * draw, and keeps the chosen counts in the ListEntity objects that getData returns. The
 * constructor seeds every count, and getView rebuilds each row's bar range and progress from that
 * stored count. The listener writes user changes back. When a drag ends, it enables or disables
 * the activity's mBtn_Begin depending on whether any type still has a non-zero count.
 */
package com.veldelin.simpleness.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BankDetailActivity;
import com.veldelin.simpleness.entity.BankDetailBean;

import java.util.ArrayList;

public class BankDetailInfoAdapter extends BaseAdapter {

    private ArrayList<BankDetailBean.QuestionInfoEntity.ListEntity> mList;
    private BankDetailActivity mActivity;


    public BankDetailInfoAdapter(BankDetailActivity activity, ArrayList<BankDetailBean.QuestionInfoEntity.ListEntity>
            list) {
        mList = list;
        this.mActivity = activity;
        // Each type starts at min(totalCount, 10); later binds keep the count the user chose.
        for (BankDetailBean.QuestionInfoEntity.ListEntity item : list) {
            // Example: a type with 4 questions starts at 4, and one with 30 starts at 10.
            item.setChooseCount(getSeekBarProgress(item.getTotalCount(), 10));
        }

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankDetailInfoAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_select, parent,
                    false);
            holder = new BankDetailInfoAdapter.ViewHolder();
            holder.mQuestionType = (TextView) convertView.findViewById(R.id.bank_type);
            holder.mLimit = (TextView) convertView.findViewById(R.id.bank_limit);
            holder.mSeekBar = (SeekBar) convertView.findViewById(R.id.bank_seekbar);
            convertView.setTag(holder);
        } else {
            holder = (BankDetailInfoAdapter.ViewHolder) convertView.getTag();
        }

        BankDetailBean.QuestionInfoEntity.ListEntity itemBean = mList.get(position);
        int totalCount = itemBean.getTotalCount();
        holder.mQuestionType.setText(position + 1 + "." + itemBean.getName());
        // The label shows the chosen count, matching the progress set below.
        holder.mLimit.setText(itemBean.getChooseCount() + "/" + totalCount + "道");

        // The old listener is detached first, so the setMax and setProgress calls below cannot
        // fire it and write a count into the list item this recycled row showed before.
        holder.mSeekBar.setOnSeekBarChangeListener(null);
        // Three or fewer types allow up to 100 questions each and more types up to 50, never more
        // than the type has; for example, 80 questions among five types gives a max of 50.
        if (mList.size() <= 3) {
            holder.mSeekBar.setMax(getSeekBarMax(totalCount, 100));
        } else {
            holder.mSeekBar.setMax(getSeekBarMax(totalCount, 50));
        }
        // Max is set before progress, so the stored count is not clamped to a range left over from
        // a previous item.
        holder.mSeekBar.setProgress(itemBean.getChooseCount());
        holder.mSeekBar.setOnSeekBarChangeListener(new BankDetailInfoAdapter.MySeekBarChange(holder, totalCount,
                position));
        return convertView;
    }

    static class ViewHolder {
        TextView mQuestionType;
        SeekBar mSeekBar;
        TextView mLimit;
    }



    private class MySeekBarChange implements SeekBar.OnSeekBarChangeListener {

        private BankDetailInfoAdapter.ViewHolder holder;
        private int totalCount;
        private int position;

        public MySeekBarChange(BankDetailInfoAdapter.ViewHolder holder, int totalCount, int position) {
            this.holder = holder;
            this.totalCount = totalCount;
            this.position = position;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // This fires for programmatic changes too, which is why getView detaches it before
            // setting progress.
            holder.mLimit.setText(progress + "/" + totalCount + "道");
            mList.get(position).setChooseCount(progress);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing at 0 disables the button only if every type's count is 0; releasing at any
            // other value enables it.
            if (seekBar.getProgress() == 0) {
                boolean seletQuestion = false;
                for (int i = 0; i < mList.size(); i++) {
                    int chooseCount = mList.get(i).getChooseCount();
                    if (chooseCount != 0) {
                        seletQuestion = true;
                        break;
                    }
                }
                if (!seletQuestion) {
                    unEnabledButton();
                }
            } else {
                enabledButton();
            }

        }
    }

    public void unEnabledButton() {
        // The isEnabled check skips resetting the background when the state already matches.
        if (mActivity.mBtn_Begin.isEnabled()) {
            mActivity.mBtn_Begin.setEnabled(false);
            mActivity.mBtn_Begin.setBackgroundResource(R.color.unclick_color);
        }
    }

    public void enabledButton() {
        if (!mActivity.mBtn_Begin.isEnabled()) {
            mActivity.mBtn_Begin.setEnabled(true);
            mActivity.mBtn_Begin.setBackgroundResource(R.color.blue);
        }
    }

    /**
     * Returns min(totalCount, defaultCount).
     */
    private int getSeekBarProgress(int totalCount, int defaultCount) {
        return totalCount < defaultCount ? totalCount : defaultCount;
    }

    /**
     * Returns min(totalCount, maxCount).
     */
    private int getSeekBarMax(int totalCount, int maxCount) {
        return totalCount < maxCount ? totalCount : maxCount;
    }

    public ArrayList<BankDetailBean.QuestionInfoEntity.ListEntity> getData() {
        return mList;
    }
}
