/*
 * Binds a list of Myclass search results into a ListView, one row per entry. Rows are reused
 * through a ViewHolder kept in the view's tag. getView inflates a row only when no recycled view
 * is passed in. It then fills the cover image, title, lesson count and price from the entry at
 * that position, and item ids are simply positions.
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
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class CustomerSearchResultAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		/**
		 * The caller's list is kept as-is, so getCount and getView always read its current
		 * contents.
		 */
		private List<Myclass> listData;
		
		public CustomerSearchResultAdapter(Context context,List<Myclass> listData) {
			super();
			mInflater = LayoutInflater.from(context);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated and its child views are looked up once; a recycled row gets
			// its holder back from the tag and skips findViewById.
			if (convertView == null) {
				// 获得容器
				convertView = mInflater.inflate(R.layout.customer_search_result_item, parent,false);
				//初始化viewHolder
				viewHolder=new ViewHolder();
				viewHolder.img_course_picture=(ImageView) convertView.findViewById(R.id.img_course_picture);
				viewHolder.txt_course_title=(TextView) convertView.findViewById(R.id.txt_course_title);
				viewHolder.txt_course_count=(TextView) convertView.findViewById(R.id.txt_course_count);
				viewHolder.txt_price=(TextView) convertView.findViewById(R.id.txt_price);
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder) convertView.getTag();
			}

            // The same default image is shown while loading and when loading fails.
            Glide.with(viewHolder.img_course_picture.getContext()).load(listData.get(position).coursePhotoUrl)
                    .placeholder(R.drawable.img_default_load_course)
                    .error(R.drawable.img_default_load_course).into(viewHolder.img_course_picture);
			viewHolder.txt_course_title.setText(listData.get(position).courseTitle);
			// Counts above 999 are capped in the text: 1200 gives "999+课时" and 12 gives "12课时".
			viewHolder.txt_course_count.setText((listData.get(position).courseContentCount>999?"999+":listData.get(position).courseContentCount)+"课时");
			// Zero or negative prices show the free label; otherwise a price such as 12.5 is shown
			// with a yen sign and two decimals via formatTwoDecimal.
			if(0.0>=listData.get(position).coursePrice){
				viewHolder.txt_price.setText("免费");
			}else {
				viewHolder.txt_price.setText("￥"+UIUtils.formatTwoDecimal(listData.get(position).coursePrice.doubleValue()));
			}
			return convertView;
		}
		
	    private class ViewHolder{
	    	//课程图片
            ImageView img_course_picture;
            //课程名称
            TextView txt_course_title;
            //课时
            TextView txt_course_count;
            //价格
            TextView txt_price;
        }
	}
