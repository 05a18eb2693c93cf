/*
 * Drives a two-level category picker. Groups come from the ThirdF list, and each group's children
 * come from children.list when hasChild is set. The selection is held as a group index and a child
 * index set by the caller, and both row builders compare against them to colour the chosen row and
 * show its check mark. The ExpandableListView passed in is both read, to choose each group's
 * arrow, and driven by onGroupExpanded, which collapses sibling groups.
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
import com.veldelin.simpleness.entity.ThirdF;

import java.util.ArrayList;

public class SelectCategoryExpandAdapter extends BaseExpandableListAdapter {
    private ArrayList<ThirdF> list;
    private LayoutInflater mInflater;
    private Context context;
    private ExpandableListView listView;
    /**
     * -1 means nothing is selected, so no group or child matches.
     */
    private int expand_group_postion = -1;
    private int expand_child_postion = -1;

    public SelectCategoryExpandAdapter(Context context, ArrayList<ThirdF> list, ExpandableListView listView) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.list = list;
        this.listView = listView;
    }

    /**
     * Only stores the index; rows change once the list is redrawn.
     */
    public void setExpand_group_postion(int expand_group_postion) {
        this.expand_group_postion = expand_group_postion;
    }

    public void setExpand_child_postion(int expand_child_postion) {
        this.expand_child_postion = expand_child_postion;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    /**
     * Replaces the backing list without redrawing; the caller's next refresh shows the new groups.
     */
    public void update(ArrayList<ThirdF> list) {
        this.list = list;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group without children reports 0, so its children.list is not read here.
        return list.get(groupPosition).hasChild ? list.get(groupPosition).children.list.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).children.list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
        ViewHodler viewHodler = null;
        if (convertView == null) {
            viewHodler = new ViewHodler();
            convertView = mInflater.inflate(R.layout.expand_group_list_item, parent, false);

            viewHodler.img_group = (ImageView) convertView.findViewById(R.id.img_group);
            viewHodler.image_checked = (ImageView) convertView.findViewById(R.id.image_checked);
            viewHodler.group_title = (TextView) convertView.findViewById(R.id.group_title);

            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }

        viewHodler.group_title.setText(list.get(groupPosition).categoryName);
        if (groupPosition == 0) {
            viewHodler.img_group.setVisibility(View.VISIBLE);
        }
        // The arrow shows only for groups with children, and points according to the list view's
        // current expanded state; groups without children hide it.
        if (list.get(groupPosition).hasChild) {
            viewHodler.img_group.setVisibility(View.VISIBLE);
            if (listView.isGroupExpanded(groupPosition)) {
                viewHodler.img_group.setImageResource(R.drawable.expand_list_expand_down);
            } else {
                viewHodler.img_group.setImageResource(R.drawable.packup);
            }
        } else {
            viewHodler.img_group.setVisibility(View.GONE);
        }

        // The selected group turns the theme colour. It gets a check mark only when it has no
        // children, because a group with children is chosen through one of its children.
        if (groupPosition == expand_group_postion) {
            viewHodler.group_title.setTextColor(context.getResources().getColor(R.color.theme_blue));
            if (list.get(groupPosition).hasChild) {
                viewHodler.image_checked.setVisibility(View.GONE);
            } else {
                viewHodler.image_checked.setVisibility(View.VISIBLE);
            }
        } else {
            viewHodler.group_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
            viewHodler.image_checked.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHodler viewHodler = null;
        if (convertView == null) {
            viewHodler = new ViewHodler();
            convertView = mInflater.inflate(R.layout.expand_child_list_item, parent, false);

            viewHodler.img_child = (ImageView) convertView.findViewById(R.id.img_child);
            viewHodler.child_title = (TextView) convertView.findViewById(R.id.child_title);
            viewHodler.image_checked = (ImageView) convertView.findViewById(R.id.image_checked);

            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        viewHodler.child_title.setText(list.get(groupPosition).children.list.get(childPosition).categoryName);

        // Only the first child of each group shows the leading icon.
        if (childPosition == 0) {
            viewHodler.img_child.setVisibility(View.VISIBLE);
            if (list.get(groupPosition).hasChild && "全部".equals(list.get(groupPosition).children.list.get(childPosition).categoryName)) {
            }
        } else {
            viewHodler.img_child.setVisibility(View.GONE);
        }

        // Compared by group and child index, so only the selected child of the selected group is highlighted.
        if (groupPosition == expand_group_postion && childPosition == expand_child_postion) {
            viewHodler.child_title.setTextColor(context.getResources().getColor(R.color.theme_blue));
            viewHodler.image_checked.setVisibility(View.VISIBLE);
        } else {
            viewHodler.child_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
            viewHodler.image_checked.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Group 0 is left alone. For another group with children, the loop walks groups 1 onward:
     * while that group reports expanded, each other group is collapsed, so expanding group 2 of 4
     * collapses groups 1 and 3, and the group itself goes through expandGroup.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        if (groupPosition == 0) {

        } else if (list.get(groupPosition).hasChild) {
            for (int i = 1; i < getGroupCount(); i++) {
                if (groupPosition != i && listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroup(i);
                } else {
                    listView.expandGroup(i);
                }
            }
        }
    }

    /**
     * One holder type serves both row kinds; group rows fill img_group, group_title and
     * image_checked, and child rows fill img_child, child_title and image_checked.
     */
    private class ViewHodler {
        TextView group_title, child_title;
        ImageView img_group, img_child, image_checked;
    }
}
