/*
 * Lists group exercises and exams, each with a cover image and a title prefixed by a colored tag
 * chosen from isExercise. It also toggles a caller-supplied "no data" layout from getCount. Rows
 * are inflated against the parent without attaching and reuse a ViewHolder stored in the view tag.
 */
package com.im.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.bumptech.glide.Glide;
import com.im.bean.GroupExerciseBean;

import java.util.List;

public class GroupExerciseAdapter extends BaseAdapter {
    private Context context;
    private List<GroupExerciseBean.Result.GroupExerciseItem> list;
    private LayoutInflater mInflater;
    private RelativeLayout no_data_layout;


    public GroupExerciseAdapter(Context context, List<GroupExerciseBean.Result.GroupExerciseItem> list,RelativeLayout no_data_layout) {
        this.no_data_layout=no_data_layout;
        this.context = context;
        this.list=list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Checking size here keeps the placeholder in step with every refresh: an empty list shows
        // it and reports 0 rows.
        if (list.size()>0){
            no_data_layout.setVisibility(View.GONE);
        }else {
            no_data_layout.setVisibility(View.VISIBLE);
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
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
            convertView = mInflater.inflate(R.layout.group_exercise_list_item, parent, false);
            viewHodler.txt_exercise_title = (TextView) convertView.findViewById(R.id.txt_exercise_title);
            viewHodler.txt_see_analysis = (TextView) convertView.findViewById(R.id.txt_see_analysis);
            viewHodler.img_picture = (ImageView) convertView.findViewById(R.id.img_picture);
            convertView.setTag(viewHodler);
        }else{
            viewHodler = (ViewHodler) convertView.getTag();
        }
        String KCLX;
        // Each tag is four characters, so the span from 0 to 5 colors the tag and the single space
        // after it while the name stays default-colored. isExercise true picks the exercise color,
        // false the exam color.
        if (list.get(position).isExercise) {
            KCLX= "[练习]";
            SpannableString spannable = new SpannableString(KCLX + " " + list.get(position).name);
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.exercise_tag)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHodler.txt_exercise_title.setText(spannable);
        }else{
            KCLX = "[考试]";
            SpannableString spannablef = new SpannableString(KCLX+" " + list.get(position).name);
            spannablef.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.exam_tag)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHodler.txt_exercise_title.setText(spannablef);
        }
        // The same default drawable shows during loading and on error; into() on a recycled view
        // replaces that view's earlier request.
        Glide.with(viewHodler.img_picture.getContext()).load(list.get(position).photourl)
                .placeholder(R.drawable.img_default_load_course)
                .error(R.drawable.img_default_load_course)
                .into(viewHodler.img_picture);
        // Hidden on every bind, so no row shows the analysis text, whether the row is new or
        // recycled.
        viewHodler.txt_see_analysis.setVisibility(View.GONE);
        return convertView;
    }



    private  class ViewHodler{
        ImageView img_picture;
        TextView txt_exercise_title;
        TextView txt_see_analysis;
    }
}
