/*
 * Binds a list of child courses to rows that show a lesson count and a title, and shows a single
 * placeholder row from mask_layout when the list is empty. getCount and getView both branch on the
 * list size, so they must agree: an empty list reports one row, and that row is always the
 * placeholder.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.ChildrenCourse;

import java.util.List;

public class CourseDetailCourseListAdapter extends BaseAdapter {

	
	private Context context;
	private List<ChildrenCourse> childrenCourses;
	
	public CourseDetailCourseListAdapter(Context context,List<ChildrenCourse> childrenCourses) {
		
		this.context = context;
		this.childrenCourses = childrenCourses;
		
	}

	@Override
	public int getCount() {
		// One row is reported for an empty list so that the placeholder is drawn instead of
		// nothing.
		return childrenCourses.size() == 0 ? 1 : childrenCourses.size();
	}

	@Override
	public Object getItem(int position) {
		return childrenCourses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(childrenCourses.size() == 0){
			convertView = View.inflate(context, R.layout.mask_layout, null);
		}else{
			ViewHolder viewHolder;
			
			// The placeholder view carries no tag, so a recycled placeholder is re-inflated as a
			// course row rather than cast to a ViewHolder.
			if(convertView == null || convertView.getTag() == null){
				
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_coursedetail_course, null);
				
				viewHolder.textView_courseContentCount = (TextView) convertView.findViewById(R.id.textView_courseContentCount);
				viewHolder.textView_courseTitle= (TextView) convertView.findViewById(R.id.textView_courseTitle);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			
			// Counts above 999 are capped in the text: 1200 gives "999+课时", while 12 gives "12课时".
			viewHolder.textView_courseContentCount.setText((childrenCourses.get(position).getCourseCount()>999?"999+":childrenCourses.get(position).getCourseCount())+"课时");
			viewHolder.textView_courseTitle.setText(childrenCourses.get(position).getCourseTitle());
		}
		
		
		return convertView;
	}
	
	class ViewHolder{
		TextView textView_courseContentCount;
		TextView textView_courseTitle;
	}
}
