/*
 * Lists students with avatar and name for a homework screen, in one of two modes chosen by type.
 * With type 1, each row shows a not-commented or commented marker based on the student's status.
 * With any other type, each row shows whether the student was reminded, and the caller's
 * remind-all button is enabled or disabled. The button state depends on remindNum, a public
 * counter the caller updates, being equal to needRemindTotalNumber. The caller must therefore
 * change remindNum before asking for a redraw if the button is to follow.
 */
package com.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.bumptech.glide.Glide;
import com.im.bean.StudentFinishCondition;

import java.util.List;

public class FinishworkConditionAdapter extends BaseAdapter {
    private Context context;
    /**
     * Public and held by reference, so the caller can change entries, such as their remind flag,
     * and then call notifyDataSetChanged to redraw.
     */
    public List<StudentFinishCondition> listData;
    private LayoutInflater mInflater;
    private int type;
    /**
     * Button owned by the screen; getView only restyles it and switches it on or off.
     */
    private TextView remind_all;
    /**
     * Number of reminders already sent, kept by the caller; compared with needRemindTotalNumber on
     * every row drawn in reminder mode.
     */
    public int remindNum;
    private int needRemindTotalNumber;

    public FinishworkConditionAdapter(Context context, List<StudentFinishCondition> data, int type, TextView remind_all, int needRemindTotalNumber) {
        this.context = context;
        this.listData = data;
        mInflater = LayoutInflater.from(context);
        this.type = type;
        this.remind_all=remind_all;
        this.needRemindTotalNumber=needRemindTotalNumber;
    }

    @Override
    public int getCount() {
        return listData.size();
    }


    @Override
    public Object getItem(int position) {
        return  listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        if(convertView == null){
            viewHodler = new ViewHodler();
            // Inflating with the parent and false applies the parent's layout parameters without
            // attaching the row, which the list view does itself.
            convertView = mInflater.inflate(R.layout.finishwork_list_item, parent, false);
            viewHodler.stu_head = (ImageView) convertView.findViewById(R.id.stu_head);
            viewHodler.stu_name = (TextView) convertView.findViewById(R.id.stu_name);
            viewHodler.has_comment_tip = (LinearLayout) convertView.findViewById(R.id.has_comment_tip);
            viewHodler.not_comment_tip= (TextView) convertView.findViewById(R.id.not_comment_tip);
            viewHodler.stu_tip = (TextView) convertView.findViewById(R.id.stu_tip);
            viewHodler.right_label= (ImageView) convertView.findViewById(R.id.right_label);
            convertView.setTag(viewHodler);
        }else{
            viewHodler = (ViewHodler) convertView.getTag();
        }
        Glide.with(context).load(listData.get(position).getIconUrl()).placeholder(R.drawable.default_head).
                error(R.drawable.default_head).into(viewHodler.stu_head);
        viewHodler.stu_name.setText(listData.get(position).getAnswerName());

        // Mode 1: status 3 shows the not-commented marker, status 4 shows the commented marker
        // with black text, and any other status hides both.
        if (type==1){
            if (listData.get(position).getStatus()==3){
                viewHodler.not_comment_tip.setVisibility(View.VISIBLE);
                viewHodler.has_comment_tip.setVisibility(View.GONE);
            }else if (listData.get(position).getStatus()==4){
                viewHodler.has_comment_tip.setVisibility(View.VISIBLE);
                viewHodler.not_comment_tip.setVisibility(View.GONE);
                viewHodler.stu_tip.setTextColor(context.getResources().getColor(R.color.text_black));
                viewHodler.stu_tip.setText(R.string.has_comment);
            }else {
                viewHodler.has_comment_tip.setVisibility(View.GONE);
                viewHodler.not_comment_tip.setVisibility(View.GONE);
            }
        }else {
            // Reminder mode always shows the marker area and hides the right label, then picks
            // text and color from the remind flag: true gives black has_remind text, false gives
            // theme-blue not_remind text.
            viewHodler.has_comment_tip.setVisibility(View.VISIBLE);
            viewHodler.not_comment_tip.setVisibility(View.GONE);
            viewHodler.right_label.setVisibility(View.GONE);
            if (listData.get(position).isRemind()){
                viewHodler.stu_tip.setTextColor(context.getResources().getColor(R.color.text_black));
                viewHodler.stu_tip.setText(R.string.has_remind);
            }else {
                viewHodler.stu_tip.setTextColor(context.getResources().getColor(R.color.theme_blue));
                viewHodler.stu_tip.setText(R.string.not_remind);
            }
            // The result does not depend on the row, so each draw sets the same button state. With
            // needRemindTotalNumber 5 and remindNum 5 the button is grayed and disabled; with
            // remindNum 3 it is blue and active.
            if (needRemindTotalNumber==remindNum){
                remind_all.setBackgroundResource(R.color.shallow_gray);
                remind_all.setEnabled(false);
                remind_all.setClickable(false);
                remind_all.setFocusable(false);
            }else {
                remind_all.setBackgroundResource(R.color.theme_blue);
                remind_all.setEnabled(true);
                remind_all.setClickable(true);
                remind_all.setFocusable(true);
            }
        }
        return convertView;
    }


    private  class ViewHodler{
        ImageView stu_head;
        TextView stu_name;
        LinearLayout has_comment_tip;
        TextView not_comment_tip;
        TextView stu_tip;
        ImageView right_label;
    }
}
