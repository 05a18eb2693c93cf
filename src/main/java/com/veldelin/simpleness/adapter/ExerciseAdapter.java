/*
 * Lists exercise papers, each row showing the paper name, a picture loaded with Glide and a link
 * to see the analysis. The type given at construction decides that link: type 1 never shows it,
 * and type 2 shows it unless the paper's examStatus is unsubmit.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.ExercisesName;
import com.bumptech.glide.Glide;

import java.util.List;

public class ExerciseAdapter extends BaseAdapter {

	private int type;
	private List<ExercisesName> listData;

	private LayoutInflater mInflater;// 动态布局映射
	private Context context;

	public ExerciseAdapter(Context context, List<ExercisesName> data, int type) {
		this.context = context;
		this.listData = data;
		this.mInflater = LayoutInflater.from(context);
		this.type = type;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		// Views are looked up once for each new row and kept in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			viewHodler =new ViewHodler();
			convertView = mInflater.inflate(R.layout.exercise_list_item, parent, false);
			viewHodler.txt_exercise_title = (TextView) convertView.findViewById(R.id.txt_exercise_title);
			viewHodler.txt_see_analysis = (TextView) convertView.findViewById(R.id.txt_see_analysis);
			viewHodler.img_picture = (ImageView) convertView.findViewById(R.id.img_picture);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}

		viewHodler.txt_exercise_title.setText(this.listData.get(position).examPaperName);

		// The default course image is shown both while loading and when the load fails.
		Glide.with(viewHodler.img_picture.getContext())
				.load(this.listData.get(position).pictureUrl)
				.placeholder(R.drawable.img_default_load_course)
				.error(R.drawable.img_default_load_course)
				.into(viewHodler.img_picture);

		// For a type other than 1 or 2, the link keeps the visibility that its layout or the
		// recycled row already had.
		if (1 == this.type) {
			viewHodler.txt_see_analysis.setVisibility(View.GONE);
		} else if (2 == this.type) {
			if(this.listData.get(position).examStatus.equals("unsubmit")){
				viewHodler.txt_see_analysis.setVisibility(View.GONE);
			}else{
				viewHodler.txt_see_analysis.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	private class ViewHodler{
		TextView txt_exercise_title, txt_see_analysis;
		ImageView img_picture;
	}
}
