/*
 * Shows homework entries in a list, with date separator rows mixed in, and uses one of two row
 * layouts per item according to its type. getItemViewType maps each item's type to TYPE_TIME or
 * TYPE_HOMEWORK, and getView inflates and caches the holder that matches that type. Because
 * getViewTypeCount reports two types, the list hands back only a recycled row of the same type, so
 * the cast of the tag matches. Homework rows show a title and a status badge; time rows show the
 * item's time as a date followed by the weekday.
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

/**
 * 作业
 * 
 */

public class ManagerHomeworkAdapter extends BaseAdapter {

	private Context context;

	
	/**
	 * Held by reference; items are read by position each time a row is bound.
	 */
	private List<GroupHomework> listData; 
	
	private LayoutInflater mInflater;
	

    
    /**
     * These values are compared with GroupHomework.getType() and also serve as view type indexes,
     * so they must stay between 0 and getViewTypeCount() minus 1.
     */
    public static final int TYPE_TIME = 0;
    public static final int TYPE_HOMEWORK = 1;


    

	public ManagerHomeworkAdapter(Context context, List<GroupHomework> listData) {
		this.context = context;
		this.listData=listData;
		
		mInflater = LayoutInflater.from(context);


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
        // The position serves as the id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, which is two: 0 and
        // 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        int type = TYPE_HOMEWORK;

        // Any other type value, such as 5, reaches default and keeps TYPE_HOMEWORK, so unknown
        // items are drawn as homework rows.
        switch (listData.get(position).getType()) {
            case TYPE_TIME:
                type = TYPE_TIME;
                break;
            case TYPE_HOMEWORK:
                type = TYPE_HOMEWORK;
                break;

            default:

                break;
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHodler viewHodler = null;
        TimeHodler hodler = null;

        int type = getItemViewType(position);
        switch (type) {
            case TYPE_HOMEWORK: {
                if (convertView == null) {
                    viewHodler = new ViewHodler();
                    convertView = mInflater.inflate(R.layout.homework_list_item, parent, false);  
                    viewHodler.txt_homework_title = (TextView) convertView.findViewById(R.id.txt_homework_title);
                    viewHodler.txt_homework_content = (TextView) convertView.findViewById(R.id.txt_homework_content);
                    viewHodler.homework_status = (ImageView) convertView.findViewById(R.id.homework_status);

                    convertView.setTag(viewHodler);

                } else {

                    viewHodler = (ViewHodler) convertView.getTag();
                }

                viewHodler.txt_homework_title.setText(listData.get(position).getTitle());
                // Status 1 shows the draftbox drawable. Status 2 shows the timesent drawable only
                // when publishTime is positive and hides the badge otherwise. Status 3 shows the
                // nocomment drawable.
                if (listData.get(position).getStatus() == 1) {
                    viewHodler.homework_status.setVisibility(View.VISIBLE);
                    viewHodler.homework_status.setBackgroundResource(R.drawable.draftbox);
                } else if (listData.get(position).getStatus() == 2) {
                    if (listData.get(position).getPublishTime() <= 0) {
                        viewHodler.homework_status.setVisibility(View.GONE);
                    } else {
                        viewHodler.homework_status.setVisibility(View.VISIBLE);
                        viewHodler.homework_status.setBackgroundResource(R.drawable.timesent);
                    }

                } else if (listData.get(position).getStatus() == 3) {
                    viewHodler.homework_status.setVisibility(View.VISIBLE);
                    viewHodler.homework_status.setBackgroundResource(R.drawable.nocomment);			
                }
               
                break;
            }
            case TYPE_TIME: {
                if (convertView == null) {
                	hodler = new TimeHodler();
                    convertView = mInflater.inflate(R.layout.homework_list_time_item, parent, false);  
                    hodler.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
                    convertView.setTag(hodler);
                } else {
                	hodler = (TimeHodler) convertView.getTag();
                }

                // getTime is passed to Date(long), so it is read as epoch milliseconds.
                Date date = new Date(listData.get(position).getTime());
                // Produces the date, three spaces and the full weekday name, using the default
                // locale and time zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd   EEEE");
                hodler.txt_time.setText(format.format(date));
                break;
            }
            default:
                break;
        }
        return convertView;
    }

    /**
     * Caches the views of a homework row between binds.
     */
    private class ViewHodler {  
        /** 作业标题 **/  
        TextView txt_homework_title,txt_homework_content;  
      
        /** 作业状态 **/  
        ImageView homework_status;  
      
    }  
    
    /**
     * Caches the single text view of a date separator row.
     */
    private class TimeHodler {  
    /**时间**/
    	TextView txt_time;
    	
    }
}
