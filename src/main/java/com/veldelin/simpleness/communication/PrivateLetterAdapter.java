/*
 * Binds a list of private letters to a RecyclerView and adds one footer row after the last letter.
 * getItemCount and getItemViewType decide which of two holders onCreateViewHolder inflates, and
 * onBindViewHolder sends each position to setListData or setFooter. The footer shows load-more
 * text or is hidden, depending on footer_state, which callers switch through changeState. Click
 * and long-click callbacks are attached to a letter row only if a listener was registered before
 * that row was bound.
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
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 
* @Title:PrivateLetterAdapter.java
* @Description:私信列表
 */
public class PrivateLetterAdapter extends RecyclerView.Adapter
{

	private AppContext appContext;
	/**
	 * The caller's list is stored as it is, so letter positions index straight into it, and items
	 * the caller adds appear after a notify call.
	 */
	private List<PrivateLetterEntity.LetterInfo> data;
	/**
	 * Compared with "inbox" in setListData; only that value lets the unread red point appear.
	 */
	private String type;

	public PrivateLetterAdapter(AppContext appContext, List<PrivateLetterEntity.LetterInfo> data, String type)
	{
		this.appContext = appContext;
		this.data = data;
		this.type = type;
	}

	/**
	 * item显示类型
	 */
	public final int TYPE_FOOTER = 1;  // 底部FootView
	public final int TYPE_NORMAL = 2;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Any view type other than TYPE_NORMAL gets the load-more footer layout.
		return viewType == TYPE_NORMAL ? new NormalViewHolder(LayoutInflater.from(appContext).inflate(
				R.layout.item_privateletter, parent, false))
				: new FooterViewHolder(LayoutInflater.from(appContext).inflate(R.layout.item_loadmore,
						parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		// The casts below hold because getItemViewType returns the same type for a position at
		// creation and at binding.
		if (getItemViewType(position) == TYPE_NORMAL)
		{
			setListData((NormalViewHolder) holder, position);
		} else if (getItemViewType(position) == TYPE_FOOTER)
		{
			setFooter((FooterViewHolder) holder);
		}
	}

	static final int LOADING_MORE = 1;//上拉加载更多
	static final int NO_MORE = 2;//已加载全部

	/**
	 * 整体的加载状态：
	 * 1：上拉加载更多
	 * 2：加载完全部
	 */
	int footer_state = LOADING_MORE;

	private void setFooter(FooterViewHolder holder)
	{
		// Any value other than the two constants leaves the footer's earlier visibility and text
		// unchanged.
		switch (footer_state)
		{
			case LOADING_MORE:
				holder.itemView.setVisibility(View.VISIBLE);
				holder.txt_more.setText("加载更多");
				break;
			case NO_MORE:
				// GONE hides the row, but it is still counted in getItemCount.
				holder.itemView.setVisibility(View.GONE);
				break;
		}
	}

	private void setListData(NormalViewHolder holder, final int position)
	{
		Glide.with(appContext).load(data.get(position).getPhotoUrl())
				.placeholder(R.drawable.default_load_school_ico)
				.error(R.drawable.default_load_school_ico)
				.dontAnimate()
				.into(holder.img_header);
		holder.time.setText(TimeUtils.getTime(data.get(position).getPosttime()));
		holder.content.setText(data.get(position).getInfo());
		holder.title.setText(data.get(position).getTitle());
		holder.name.setText(data.get(position).getAccountName());
		// The red point shows only for inbox letters whose status is not exactly "read". For
		// example, an inbox letter with status "unread" shows it, and every letter in any other
		// box hides it.
		if (type.equals("inbox"))
		{
			if (data.get(position).getStatus().equals("read"))
			{
				holder.redpoint.setVisibility(View.GONE);
			} else
			{
				holder.redpoint.setVisibility(View.VISIBLE);
			}
		} else
		{
			holder.redpoint.setVisibility(View.GONE);
		}

		//点击事件监听
		if (onItemClickListener != null)
		{
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The position is read when the click happens, so it follows rows that have
					// moved since binding.
					int pos = holder.getLayoutPosition();
					onItemClickListener.OnItemClick(pos);
				}

			});
		}

		//长按事件监听
		if (onItemLongClickListener != null)
		{
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					int pos = holder.getLayoutPosition();
					onItemLongClickListener.onItemLongClickListener(pos);
					// Returning true consumes the long press, so no ordinary click follows it. The
					// boolean from the listener is ignored.
					return true;
				}
			});
		}

	}

	public void changeState(int status)
	{
		this.footer_state = status;
		// Rebinds every row, including the footer, so the new state shows at once.
		notifyDataSetChanged();
	}

	/**
	 * 点击事件监听
	 *
	 */
	public interface OnItemClickListener
	{
		void OnItemClick(int position);
	}

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener)
	{
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 长按点击事件监听
	 *
	 */
	public interface OnItemLongClickListener
	{
		boolean onItemLongClickListener(int position);
	}

	private OnItemLongClickListener onItemLongClickListener;

	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener)
	{
		this.onItemLongClickListener = onItemLongClickListener;
	}

	//底部FootView布局
	class FooterViewHolder extends RecyclerView.ViewHolder
	{

		private TextView txt_more;

		public FooterViewHolder(View itemView)
		{
			super(itemView);
			txt_more = (TextView) itemView.findViewById(R.id.txt_more);
		}
	}

	//私信布局
	class NormalViewHolder extends RecyclerView.ViewHolder
	{

		private RoundedImageView img_header;
		private TextView time;
		private TextView content;
		private TextView title;
		private TextView name;
		private TextView redpoint;

		public NormalViewHolder(View itemView)
		{
			super(itemView);
			img_header = (RoundedImageView) itemView.findViewById(R.id.img_header);
			name = (TextView) itemView.findViewById(R.id.name);
			title = (TextView) itemView.findViewById(R.id.title);
			content = (TextView) itemView.findViewById(R.id.content);
			time = (TextView) itemView.findViewById(R.id.time);
			redpoint = (TextView) itemView.findViewById(R.id.redpoint);
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		// The last position is always the footer. For example, 3 letters give 4 items: positions 0
		// to 2 are letters and 3 is the footer. With no letters, position 0 is the footer.
		return position == (getItemCount() - 1) ? TYPE_FOOTER : TYPE_NORMAL;
	}

	@Override
	public int getItemCount()
	{
		// One more than the letters, for the footer row.
		return data.size() + 1;
	}
}
