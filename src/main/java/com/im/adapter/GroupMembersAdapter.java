/*
 * Adapts indexed group members to a RecyclerView list with letter headers. The indexable base
 * adapter asks for title holders and content holders, and this class inflates one layout for each
 * and fills it in. Title rows get the index letter, and content rows get the member's group
 * nickname and a rounded avatar loaded through Glide. The context given to the constructor is kept
 * both for the inflater and for the Glide loads.
 */
package com.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldelin.cus.zcjy01.R;
import com.im.bean.IndexGroupMembersInfo;
import com.im.utils.GlideRoundTransform;

import me.yokeyword.indexablerv.IndexableAdapter;

/**
 * 群成员列表(按字母索引)：标题行为索引字母，内容行为头像和群昵称
 */
public class GroupMembersAdapter extends IndexableAdapter<IndexGroupMembersInfo> {
	private Context context;
	private LayoutInflater mInflater;

	public GroupMembersAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
		// Inflated with attachToRoot false, so RecyclerView attaches the row itself while the row
		// still takes its layout params from the parent.
		View view = mInflater.inflate(R.layout.item_group_member_index, parent, false);
		return new IndexVH(view, (TextView) view.findViewById(R.id.tv_index));
	}

	@Override
	public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
		View view = mInflater.inflate(R.layout.item_group_member, parent, false);
		return new ContentVH(view, (ImageView) view.findViewById(R.id.member_head),
				(TextView) view.findViewById(R.id.member_name));
	}

	@Override
	public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
		// The cast relies on title rows always receiving holders made by onCreateTitleViewHolder.
		IndexVH vh = (IndexVH) holder;
		vh.tv_index.setText(indexTitle);
	}

	@Override
	public void onBindContentViewHolder(RecyclerView.ViewHolder holder, IndexGroupMembersInfo entity) {
		ContentVH vh = (ContentVH) holder;
		vh.member_name.setText(entity.getMemberName());
		// The default head drawable stands in both while the image loads and when the load fails.
		// The photo URL is also handed to the rounding transform.
		Glide.with(context).load(entity.getPhotoUrl())
				.placeholder(R.drawable.default_head)
				.error(R.drawable.default_head)
				.transform(new GlideRoundTransform(context, 5, entity.getPhotoUrl()))
				.into(vh.member_head);
	}

	private class IndexVH extends RecyclerView.ViewHolder {
		TextView tv_index;

		public IndexVH(View itemView, TextView tv_index) {
			super(itemView);
			this.tv_index = tv_index;
		}
	}

	private class ContentVH extends RecyclerView.ViewHolder {
		ImageView member_head;
		TextView member_name;

		public ContentVH(View itemView, ImageView member_head, TextView member_name) {
			super(itemView);
			this.member_head = member_head;
			this.member_name = member_name;
		}
	}
}
