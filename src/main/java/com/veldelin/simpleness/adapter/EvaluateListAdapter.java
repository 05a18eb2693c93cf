/*
 * Lists course reviews in a RecyclerView, one row per evaluateBean, showing a rounded avatar,
 * reviewer name, time and review text. updateData swaps the whole list and triggers a full rebind.
 * The height of a star image is measured on the first bind and cached in ratingHeight.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.CourseEvaluate;
import com.veldelin.simpleness.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.im.utils.GlideRoundTransform;

import java.util.List;

public class EvaluateListAdapter extends RecyclerView.Adapter<EvaluateListAdapter.ViewHolder> {

    private Context context;
    private List<CourseEvaluate.evaluateBean> evaluateList;
    /**
     * Zero means not yet measured; it is set on the first bind and then kept.
     */
    private int ratingHeight = 0;

    public EvaluateListAdapter(Context context, List<CourseEvaluate.evaluateBean> evaluateBeans) {
        this.context = context;
        this.evaluateList = evaluateBeans;
    }

    /**
     * Replaces the list reference and rebinds every row; passing null leaves the adapter with no
     * rows.
     */
    public void updateData(List<CourseEvaluate.evaluateBean> evaluateBeans) {
        this.evaluateList = evaluateBeans;
        notifyDataSetChanged();
    }

    @Override
    public EvaluateListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder mViewHolder = null;
        View view = null;
        // Inflated with a null parent, so the item root's layout attributes are not turned into
        // layout params here.
        if (getItemCount() > 0) {
            view = LayoutInflater.from(context).inflate(R.layout.course_detail_evaluate_item, null);
            mViewHolder = new ViewHolder(view);
        }
        return mViewHolder;
    }


    @Override
    public void onBindViewHolder(final EvaluateListAdapter.ViewHolder holder, final int position) {
        final EvaluateListAdapter.ViewHolder viewHolder = holder;
        if (getItemCount() > 0) {
            // Decodes the star drawable once and keeps its pixel height. The bitmap is recycled
            // right away because only its height is needed.
            if (ratingHeight == 0) {
                // 获取星星高度
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.details_stars_white);
                ratingHeight = bitmap.getHeight();
                bitmap.recycle();
            }

            // 加载头像
            if (!TextUtils.isEmpty(evaluateList.get(position).getAccountPhotoUrl())) {
                Glide.with(context.getApplicationContext()).load(evaluateList.get(position).getAccountPhotoUrl()).
                        placeholder(R.drawable.default_head).error(R.drawable.default_head)
                        .transform(new BitmapTransformation[]{new GlideRoundTransform(context, 35, evaluateList.get(position).getAccountPhotoUrl())}).
                        into(viewHolder.evaluate_pic);
            } else {
                viewHolder.evaluate_pic.setImageResource(R.drawable.default_head);
            }
            //评价人
            viewHolder.evaluate_name.setText(evaluateList.get(position).getAccountScreenName());
            //时间
            viewHolder.evaluate_time.setText(evaluateList.get(position).getTickingTime());
            //评价内容
            String feedBackContent = StringUtils.escapeSpecialHTML(evaluateList.get(position).getContent());
            // The content is HTML-escaped first, then every fraction slash is replaced with an
            // ordinary "/".
            if (feedBackContent.contains("⁄")) {
                feedBackContent = feedBackContent.replaceAll("⁄", "/");
            }
            viewHolder.evaluate_content.setText(feedBackContent);

            //隐藏第二项的分割线
            if (position == 1) {
                // Only the row at position 1 hides its divider, using INVISIBLE so it still takes
                // up space; all other rows show it.
                viewHolder.evaluate_line.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.evaluate_line.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return evaluateList == null ? 0 : evaluateList.size();
    }

    /**
     * Holds the child views of one review row, found once per created holder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        //评论人头像
        ImageView evaluate_pic;
        //评论人名称
        TextView evaluate_name;
        //评论时间
        TextView evaluate_time;
        //评论内容
        TextView evaluate_content;
        //分割线
        View evaluate_line;

        public ViewHolder(View itemView) {
            super(itemView);
            evaluate_pic = (ImageView) itemView.findViewById(R.id.evaluate_pic);
            evaluate_name = (TextView) itemView.findViewById(R.id.evaluate_name);
            evaluate_time = (TextView) itemView.findViewById(R.id.evaluate_time);
            evaluate_content = (TextView) itemView.findViewById(R.id.evaluate_content);
            evaluate_line = itemView.findViewById(R.id.evaluate_line);

        }
    }

}
