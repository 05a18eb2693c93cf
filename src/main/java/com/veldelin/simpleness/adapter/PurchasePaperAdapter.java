/*
 * Binds purchased papers into rows with a picture, name, question count and price. The cover is
 * loaded through Glide with a default course image. A zero price shows a free label and hides the
 * price icon; any other price is formatted by UIUtils.formatTwoDecimal with the icon shown. The
 * list is held by reference, so the caller appends to it and calls notifyDataSetChanged.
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
import com.veldelin.simpleness.entity.PurchasePaper;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 已购试卷列表，每行一张试卷：图片、名称、题数和价格。列表按引用保存，调用方追加后
 * notifyDataSetChanged即可显示。
 */
public class PurchasePaperAdapter extends BaseAdapter {

	/**
	 * Kept for Glide, which ties image requests to this context.
	 */
	private Context context;
	private LayoutInflater inflater;
	private List<PurchasePaper.Paper> paperList;

	public PurchasePaperAdapter(Context context, List<PurchasePaper.Paper> paperList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.paperList = paperList;
	}

	@Override
	public int getCount() {
		return paperList == null ? 0 : paperList.size();
	}

	@Override
	public Object getItem(int position) {
		return paperList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_test_paper, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.img_money = (ImageView) convertView.findViewById(R.id.img_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PurchasePaper.Paper paper = paperList.get(position);
		// The placeholder covers a recycled row's old image while the new one loads, and the error
		// image is used when loading fails. dontAnimate turns off the fade-in.
		Glide.with(context).load(paper.getPhotoUrl())
				.dontAnimate()
				.error(R.drawable.img_default_load_course)
				.placeholder(R.drawable.img_default_load_course)
				.into(holder.img);
		holder.title.setText(paper.getName());
		// A count of 20, for example, is shown as "20题".
		holder.count.setText(paper.getQuestionCount() + "题");
		// 价格为0显示"免费"并隐藏价格图标
		if (paper.getPrice() != 0) {
			holder.money.setText(UIUtils.formatTwoDecimal(paper.getPrice()));
			// Both branches set the icon's visibility because a recycled row keeps the state of
			// its previous paper.
			holder.img_money.setVisibility(View.VISIBLE);
		} else {
			holder.money.setText("免费");
			holder.img_money.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView title;
		TextView count;
		TextView money;
		ImageView img_money;
	}
}
