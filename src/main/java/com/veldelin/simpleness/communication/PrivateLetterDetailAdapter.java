/*
 * Shows the messages of one LetterDetailEntity in a RecyclerView, one row per entry in its entity
 * list. Each row repeats the letter's title and shows that entry's time, screen name and content,
 * with the content shown in an HtmlTextView. The adapter keeps the entity object it was given, so
 * the activity refreshes it by refilling that same list and calling notifyDataSetChanged.
 */
package com.veldelin.simpleness.communication;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.TimeUtils;
import com.veldelin.simpleness.view.HtmlTextView;

/**
 * 
* @Title:PrivateLetterDetailAdapter.java
* @Description:私信详情
 */
public class PrivateLetterDetailAdapter extends RecyclerView.Adapter<PrivateLetterDetailAdapter.ViewHolder>
{

	private AppContext appContext;
	/**
	 * Read on every count and bind, so changes to its list appear after a notify call.
	 */
	private LetterDetailEntity entity;

	public PrivateLetterDetailAdapter(AppContext appContext, LetterDetailEntity entity)
	{
		this.appContext = appContext;
		this.entity = entity;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new ViewHolder(LayoutInflater.from(appContext).inflate(R.layout.item_letterdetail, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		// The title belongs to the whole letter, so every row shows the same title.
		holder.title.setText(entity.getTitle());
		holder.time.setText(TimeUtils.getTime((entity.getEntityList().get(position)).getPosttime()));
		holder.name.setText(entity.getEntityList().get(position).getScreenName());
		holder.content.setText(entity.getEntityList().get(position).getContent());
	}

	@Override
	public int getItemCount()
	{
		// One row per entry; an empty list shows no rows.
		return entity.getEntityList().size();
	}

	class ViewHolder extends RecyclerView.ViewHolder
	{

		private TextView time;
		private TextView title;
		private TextView name;
		private HtmlTextView content;

		public ViewHolder(View itemView)
		{
			super(itemView);
			time = (TextView) itemView.findViewById(R.id.time);
			title = (TextView) itemView.findViewById(R.id.title);
			name = (TextView) itemView.findViewById(R.id.name);
			content = (HtmlTextView) itemView.findViewById(R.id.content);
		}
	}

}
