/*
 * Feeds a two-level category picker in an ExpandableListView. Groups are CustomerDingzhifeilei
 * entries, and children come from each group's getDingzhifenleis list. One selected group id and
 * one selected child id are kept; matching rows are drawn in theme blue with a check or marker
 * icon, and all others in the content color. Groups with children show an open or packup arrow
 * based on listView's expanded state, so listView must be the view this adapter is attached to.
 * The setters only store ids, so the list must be redrawn to show a new selection.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.CustomerDingzhifeilei;

import java.util.List;

public class DingzhifenleiExpandAdapter extends BaseExpandableListAdapter {

	private Context context;
	
	private LayoutInflater mInflater;
	private List<CustomerDingzhifeilei> list;
	private ExpandableListView listView;
	/**
	 * Empty until set, so before a selection is made no row is highlighted.
	 */
	private String selectedSecondCategoryId = "";
	private String selectedThirdCategoryId = "";
	public DingzhifenleiExpandAdapter(Context context,List<CustomerDingzhifeilei> list,ExpandableListView listView) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.listView = listView;
		
	}
	

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getDingzhifenleis().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getDingzhifenleis().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which hasStableIds reports as stable.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		// One holder class serves both row kinds: a group row fills only its group fields and a
		// child row only its child fields.
		if (convertView == null) {
			viewHodler = new ViewHodler();
			convertView=mInflater.inflate(R.layout.dingzhi_expand_group_list_item, parent, false);
			viewHodler.img_group=(ImageView) convertView.findViewById(R.id.img_group);
			viewHodler.image_checked=(ImageView) convertView.findViewById(R.id.image_checked);
			viewHodler.group_title=(TextView) convertView.findViewById(R.id.group_title);
			convertView.setTag(viewHodler);
		}else {
			viewHodler=(ViewHodler) convertView.getTag();
		}
		viewHodler.group_title.setText(list.get(groupPosition).showName);
		//若此二级分类于已选择的分类列表中，给文本标蓝
		if (list.get(groupPosition).categoryId.equals(selectedSecondCategoryId)) {
			viewHodler.group_title.setTextColor(context.getResources().getColor(R.color.theme_blue));
			if (list.get(groupPosition).hasChildren) {
				//若有子分类
				viewHodler.image_checked.setVisibility(View.GONE);
				viewHodler.img_group.setVisibility(View.VISIBLE);
				// The arrow follows the list view's current state, so an expanded group gets the
				// open icon and a collapsed one the packup icon.
				if (listView.isGroupExpanded(groupPosition)) {
					viewHodler.img_group.setImageResource(R.drawable.open);
				}else {
					viewHodler.img_group.setImageResource(R.drawable.packup);
				}
				
			}else {
				//若 没有 子分类
				viewHodler.image_checked.setVisibility(View.VISIBLE);
				viewHodler.img_group.setVisibility(View.GONE);
				
			}
			
		}else {
			// An unselected group gets a content-color title, its check is always hidden, and the
			// arrow shows only if it has children.
			viewHodler.group_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
			viewHodler.image_checked.setVisibility(View.GONE);
			if (list.get(groupPosition).hasChildren) {
				viewHodler.img_group.setVisibility(View.VISIBLE);
				if (listView.isGroupExpanded(groupPosition)) {
					viewHodler.img_group.setImageResource(R.drawable.open);
				}else {
					viewHodler.img_group.setImageResource(R.drawable.packup);
				}
			}else {
				viewHodler.img_group.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		if (convertView == null) {
			viewHodler = new ViewHodler();
			convertView=mInflater.inflate(R.layout.dingzhi_expand_list_item, parent, false);
			viewHodler.img_child=(ImageView) convertView.findViewById(R.id.img_child);
			viewHodler.child_title=(TextView) convertView.findViewById(R.id.child_title);
			convertView.setTag(viewHodler);
		}else {
			viewHodler=(ViewHodler) convertView.getTag();
		}
		// Reads the child title only when the group's child list is present.
		if (list.get(groupPosition).getDingzhifenleis() != null) {
			viewHodler.child_title.setText(list.get(groupPosition).getDingzhifenleis().get(childPosition).showName);
		}
		//若此三级分类于已选择的分类列表中，给文本标蓝
		if (list.get(groupPosition).getDingzhifenleis() !=null && list.get(groupPosition).getDingzhifenleis().get(childPosition).categoryId.equals(selectedThirdCategoryId)) {
			viewHodler.img_child.setVisibility(View.VISIBLE);
			viewHodler.child_title.setTextColor(context.getResources().getColor(R.color.theme_blue));
		}else {
			viewHodler.img_child.setVisibility(View.GONE);
			viewHodler.child_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be clicked.
		return true;
	}
	

	private class ViewHodler{
	    //分组名称
        TextView group_title;
        //子选项名称
        TextView child_title;
        //分组左侧图标
        ImageView img_group;
        //分组选中右侧图标
        ImageView image_checked;
        
        //子选项选中左侧（如同纵坐标轴）图标
        ImageView img_child;
    }

	public void setSelectedSecondCategoryId(String selectedSecondCategoryId) {
		this.selectedSecondCategoryId = selectedSecondCategoryId;
	}

	public void setSelectedThirdCategoryId(String selectedThirdCategoryId) {
		this.selectedThirdCategoryId = selectedThirdCategoryId;
	}
	
	
}
