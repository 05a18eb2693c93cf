/*
 * Shows one list of GroupHomework items as two kinds of ListView rows: date header rows and
 * homework rows with a status icon. getItemViewType maps each item's type to one of the two
 * layouts, and getView inflates that layout or reuses a recycled view through a holder stored in
 * its tag. The type flag passed to the constructor only changes how status 2 homework is drawn.
 */
package com.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.im.bean.GroupHomework;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StudentHomeworkAdapter extends BaseAdapter {
	public static final int TYPE_TIME = 0;
	public static final int TYPE_HOMEWORK = 1;
	/**
	 * Fixed at construction; its only effect is that the value 1 hides the status icon for status
	 * 2 items.
	 */
	private int type;
	private LayoutInflater mInflater;
	private List<GroupHomework> listData;
	private Context context;

	public StudentHomeworkAdapter(Context context,List<GroupHomework> listData,int type) {
		this.context = context;
		this.listData = listData;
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
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0 and 1), so ListView keeps a separate
		// pool of recycled views for each layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Item type 0 gives a date row; 1 and every other value fall back to a homework row, so an
		// unknown type is still drawn.
		int type = TYPE_TIME;
		switch (listData.get(position).getType()) {
		case TYPE_TIME:
			type = TYPE_TIME;
			break;
		case TYPE_HOMEWORK:
			type =  TYPE_HOMEWORK;
			break;
		default:
			type = TYPE_HOMEWORK;
			break;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_TIME:
			TimeHodler timeHodler;
			// ListView only hands back a convertView of the same view type, so the tag cast in the
			// else branch matches the holder set when that layout was inflated.
			if (convertView == null) {
				timeHodler = new TimeHodler();
				convertView= mInflater.inflate(R.layout.homework_list_time_item, parent, false);
				timeHodler.txt_time = (TextView)convertView.findViewById(R.id.txt_time);
				convertView.setTag(timeHodler);
			}else {
				timeHodler = (TimeHodler)convertView.getTag();
			}
			// getTime is read as milliseconds since the epoch; the pattern prints year-month-day,
			// three spaces, then the full weekday name in the default locale.
			Date date = new Date(listData.get(position).getTime());
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd   EEEE");
			timeHodler.txt_time.setText(dateFormat.format(date));
			break;
		case TYPE_HOMEWORK:
			ViewHodler viewHodler;
			if (convertView == null) {
				viewHodler = new ViewHodler();
				convertView= mInflater.inflate(R.layout.homework_list_item, parent, false);
				viewHodler.txt_homework_title = (TextView)convertView.findViewById(R.id.txt_homework_title);
				viewHodler.txt_homework_content = (TextView)convertView.findViewById(R.id.txt_homework_content);
				viewHodler.homework_status = (ImageView)convertView.findViewById(R.id.homework_status);
				convertView.setTag(viewHodler);
			}else {
				viewHodler = (ViewHodler)convertView.getTag();
			}
			viewHodler.txt_homework_title.setText(listData.get(position).getTitle());
			// Status 1 shows tocheck, 2 shows tosubmit unless the adapter type is 1, 3 hides the
			// icon, 4 shows toread; any other status leaves whatever visibility and background the
			// recycled row already had.
			if (listData.get(position).getStatus() == 1) {
				viewHodler.homework_status.setVisibility(View.VISIBLE);
				viewHodler.homework_status.setBackgroundResource(R.drawable.tocheck);
			}else if (listData.get(position).getStatus() == 2) {
				if (this.type == 1) {
					viewHodler.homework_status.setVisibility(View.GONE);
				}else {
					viewHodler.homework_status.setVisibility(View.VISIBLE);
					viewHodler.homework_status.setBackgroundResource(R.drawable.tosubmit);
				}
			}else if(listData.get(position).getStatus() == 3){
				viewHodler.homework_status.setVisibility(View.GONE);
			}else if(listData.get(position).getStatus() == 4){
				viewHodler.homework_status.setVisibility(View.VISIBLE);
				viewHodler.homework_status.setBackgroundResource(R.drawable.toread);
			}
			break;
		}
		return convertView;
	}

	private class ViewHodler{
		TextView txt_homework_title;
		TextView txt_homework_content;
		ImageView homework_status;
	}
	
	private class TimeHodler {
		TextView txt_time;
	}
}
