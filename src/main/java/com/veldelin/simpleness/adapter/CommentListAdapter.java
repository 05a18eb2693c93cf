/*
 * Binds a list of first-layer comments to RecyclerView rows, each showing the poster's photo,
 * name, time and content. The list is held by reference, from the constructor or from updateData,
 * and a null list is counted as empty. getItemViewType picks one of two view-type codes, and
 * onCreateViewHolder inflates the matching layout into its holder. onBindViewHolder fills only the
 * comment holder; the go-to-comment holder's button is looked up but nothing is bound to it here.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.bumptech.glide.Glide;
import com.im.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * View-type codes returned by getItemViewType and tested in onCreateViewHolder; NORMAL selects
	 * the comment item layout and any other value the go-to-comment layout.
	 */
	public static final int NORMAL = 0;//正常显示各个评论
	public static final int GOTO_COMMENT = 1;//去评论

	private Context context;
	private ArrayList<FirstLayerComment> firstLayerComments;//评论列表
	
	public CommentListAdapter(Context context,ArrayList<FirstLayerComment> firstLayerComments) {
		
		this.context = context;
		this.firstLayerComments = firstLayerComments;
		
	}

	/**
	 * Keeps the caller's own list instance rather than a copy, then redraws every row. The
	 * argument is cast to ArrayList, so it must be one at runtime or the cast throws
	 * ClassCastException.
	 */
	public void updateData(List<FirstLayerComment> objects){
		firstLayerComments = (ArrayList<FirstLayerComment>) objects;
		notifyDataSetChanged();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		
		if (viewType == NORMAL) {
			//正常显示每一个课程评论
			View contentView = LayoutInflater.from(context).inflate(R.layout.course_detail_comment_item, null);
			holder = new ViewHolderNormal(contentView);
		} else {
			//去评论
			View view = LayoutInflater.from(context).inflate(R.layout.course_detail_goto_comment, null);
			holder = new GoToCommentHolder(view);
		}
		
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ViewHolderNormal) {
			ViewHolderNormal holder_comment = (ViewHolderNormal) holder;
			
			// TextUtils.isEmpty is true for both null and empty, so either skips Glide and sets
			// the default user image directly, which also replaces any image a reused holder still
			// shows.
			if(!TextUtils.isEmpty(firstLayerComments.get(position).getPhotoUrl())){
				Glide.with(context).load(firstLayerComments.get(position).getPhotoUrl()).placeholder(R.drawable.user).error(R.drawable.user).transform(new GlideRoundTransform(context,35,firstLayerComments.get(position).getPhotoUrl())).into(holder_comment.comment_pic);
			}else{
				holder_comment.comment_pic.setImageResource(R.drawable.user);
			}
			holder_comment.comment_content.setText(firstLayerComments.get(position).getContent());
			holder_comment.comment_name.setText(firstLayerComments.get(position).getOnlineQAUserScreenName());
			holder_comment.comment_time.setText(firstLayerComments.get(position).getPostTime());
			// The divider is set both ways on every bind because holders are reused; only the row
			// at position 1 hides it, every other position shows it.
			if (position == 1) {
				((ViewHolderNormal) holder).comment_line.setVisibility(View.INVISIBLE);
			} else {
				((ViewHolderNormal) holder).comment_line.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 去评论
	 *
	 */
	static class GoToCommentHolder extends RecyclerView.ViewHolder{
		Button goto_comment;
		public GoToCommentHolder(View itemView) {
			super(itemView);
			goto_comment = (Button) itemView.findViewById(R.id.goto_comment);
		}
		
	}
	
	static class ViewHolderNormal extends RecyclerView.ViewHolder{

		ImageView comment_pic;
		TextView  comment_name;
		TextView  comment_time;
		TextView comment_content;
		View comment_line;
		public ViewHolderNormal(View itemView) {
			super(itemView);
			
			comment_pic = (ImageView) itemView.findViewById(R.id.comment_pic);
			comment_name = (TextView) itemView.findViewById(R.id.comment_name);
			comment_time = (TextView) itemView.findViewById(R
					.id.comment_time);
			comment_content = (TextView) itemView.findViewById(R.id.comment_content);
			comment_line = itemView.findViewById(R.id.comment_line);
			
		}
		
	}

	@Override
	public int getItemViewType(int position) {

		// GOTO_COMMENT is returned only when the adapter reports zero items; with one or more
		// comments every position gets NORMAL.
		return getItemCount()==0?GOTO_COMMENT:NORMAL;
	}
	
	@Override
	public int getItemCount() {
		// A null list counts as zero rows, so the adapter can be created before any comments are
		// loaded.
		return ((firstLayerComments == null) ? 0 : firstLayerComments.size());
	}

}
