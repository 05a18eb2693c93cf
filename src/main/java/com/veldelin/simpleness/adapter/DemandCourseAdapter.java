/*
 * Shows a user's on-demand courses in a RecyclerView, plus one extra trailing row. Each data entry
 * binds to an ItemViewHolder showing cover, course-type badge, title, progress, source, provider
 * and an evaluate button. The trailing row is either a footer or a completed row, chosen by
 * hasFooter, and the completed row can be replaced by an externally supplied recommendView.
 * Evaluate clicks open ReleaseEvaluateActivity or a WebActivity with the course's review list,
 * depending on evaluation status, and row clicks go to an optional OnItemClickListener. The
 * setters only store state, so the caller must refresh the adapter for changes to show.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.ReleaseEvaluateActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.entity.MyCourse_DemandInfo;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class DemandCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context; // 上下文
    private ArrayList<MyCourse_DemandInfo.demandInfo> demandInfos; // 数据
    /**
     * View types: the last adapter position is always FOOTER or COMPLETED, and every other
     * position is ITEM.
     */
    private static final int TYPE_ITEM = 0, // 常规item
            TYPE_FOOTER = 1,  //底部item
            TYPE_COMPLETED = 2; //完成item
    /**
     * True puts the footer layout at the end; false puts the completed or recommend row there
     * instead.
     */
    private boolean hasFooter = true; // 是否有底部条目

    /**
     * A single caller-supplied view, reused as the completed row when set instead of inflating a
     * layout.
     */
    private View recommendView;  // 添加底部推荐课程
    private OnItemClickListener onItemClickListener;


    public DemandCourseAdapter(Context context, ArrayList<MyCourse_DemandInfo.demandInfo> demandInfos) {
        this.context = context;
        this.demandInfos = demandInfos;
    }

    public void showFooter(boolean show) {
        this.hasFooter = show;
    }

    public void setRecommendView(View recommendView) {
        this.recommendView = recommendView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows at all, not even the footer. Otherwise there is one extra
        // row: 3 courses give 4 rows, with position 3 as the trailing row.
        return demandInfos.size() == 0 ? 0 : demandInfos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position is the trailing row: with 3 courses, position 3 gives FOOTER or
        // COMPLETED and positions 0 to 2 give ITEM.
        if (position + 1 == getItemCount()) {
            //底部
            return hasFooter ? TYPE_FOOTER : TYPE_COMPLETED;
        } else {
            //常规item
            return TYPE_ITEM;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(context).inflate(R.layout.item_demand_course, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(context).inflate(R.layout.item_foot, parent, false);
            holder = new FootViewHolder(view);
        } else if (viewType == TYPE_COMPLETED) {
            // A supplied recommendView is wrapped directly. Without one, the plain completed
            // layout is inflated and held by a FootViewHolder, which binds nothing.
            if (recommendView != null) {
                holder = new RecommendViewHolder(recommendView);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_completed, parent, false);
                holder = new FootViewHolder(view);
            }

        }
        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            //封面
            Glide.with(context).load(demandInfos.get(position).getCoursePhotoURL()).dontAnimate().error(R.drawable.img_default_load_course).
                    placeholder(R.drawable.img_default_load_course).into(viewHolder.img);
            //课程类型标识
            viewHolder.course_type.setVisibility(View.VISIBLE);
            // The badge was made visible just above because a recycled row may have been hidden by
            // the default case; exact type strings pick the badge, and any other value hides it.
            String courseType = demandInfos.get(position).getCourseType();
            switch (courseType) {
                case "course":
                    viewHolder.course_type.setBackgroundResource(R.drawable.online_curriculum);
                    break;
                case "package":
                    viewHolder.course_type.setBackgroundResource(R.drawable.network_class);
                    break;
                case "presell_package":
                    viewHolder.course_type.setBackgroundResource(R.drawable.presale_class);
                    break;
                default:
                    viewHolder.course_type.setVisibility(View.GONE);
                    break;
            }

            //标题
            viewHolder.title.setText(demandInfos.get(position).getCourseTitle());
            //学习状态
            if (TextUtils.isEmpty(demandInfos.get(position).getStuProgress()) || "null".equals(demandInfos.get(position).getStuProgress())) {
                // Empty progress, or the literal text "null", hides the progress label.
                viewHolder.has_study.setVisibility(View.GONE);
            } else {
                viewHolder.has_study.setVisibility(View.VISIBLE);
                viewHolder.has_study.setText(demandInfos.get(position).getStuProgress());
            }
            //数据来源
            viewHolder.source.setText("来源：" + demandInfos.get(position).getFrom());
            // 提供方
            viewHolder.provider_txt.setText("提供方：" + demandInfos.get(position).getOrgCompanyName());
            //评价
            viewHolder.btn_evaluate.setVisibility(View.VISIBLE);
            // The listener captures status and position at bind time, so it acts on the row's data
            // as it was when last bound.
            viewHolder.btn_evaluate.setOnClickListener(evaluateListener(demandInfos.get(position).getEvaluationStatus(), position));
            // Status 1, 2 and 3 each pick the button text; any other status hides the button.
            switch (demandInfos.get(position).getEvaluationStatus()) {

                case 1: //未评论
                    viewHolder.btn_evaluate.setText("评价");
                    break;

                case 2: //已评论
                    viewHolder.btn_evaluate.setText("追加评价");
                    break;

                case 3: //查看评论
                    viewHolder.btn_evaluate.setText("查看评价");
                    break;
                default:
                    viewHolder.btn_evaluate.setVisibility(View.GONE);
                    break;
            }
            //分割线
            if (position == demandInfos.size() - 1) {
                // The last course row hides its divider because the trailing row follows it.
                viewHolder.item_line.setVisibility(View.GONE);
            } else {
                viewHolder.item_line.setVisibility(View.VISIBLE);
            }

            //item 点击
            if (onItemClickListener != null) {
                // The listener is attached only if one was set before binding. getLayoutPosition
                // is read at click time, so the reported position reflects moves made since
                // binding.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getLayoutPosition();
                        onItemClickListener.onItemClick(holder.itemView, position);
                    }
                });
            }

        } else if (holder instanceof RecommendViewHolder) {
            final RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
            // Makes the recommend view's text visible and focusable in touch mode, then requests
            // focus for it.
            if (recommendView != null) {
                viewHolder.comment_basetext.setVisibility(View.VISIBLE);
                viewHolder.comment_basetext.setFocusableInTouchMode(true);
                viewHolder.comment_basetext.requestFocus();
            }
        }
    }


    //评价
    private View.OnClickListener evaluateListener(final int status, final int position) {
        // Builds the evaluate-button handler for one row from the status and position captured at
        // bind time.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection, a short toast is shown and nothing is started.
                if (!UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                    return;
                }
                switch (status) {
                    case 1:
                    // Status 1 (not reviewed) and status 2 (already reviewed) both open the review
                    // editor. The status and course details are passed as extras so the editor can
                    // tell a first review from a follow-up.
                    case 2:
                        //未评论,已评论
                        Intent intent = new Intent(context, ReleaseEvaluateActivity.class);
                        intent.putExtra("evaluationStatus", status);
                        intent.putExtra("largeCoursePhoto", demandInfos.get(position).getCoursePhotoURL());
                        intent.putExtra("courseTitle", demandInfos.get(position).getCourseTitle());
                        intent.putExtra("courseContentCnt", demandInfos.get(position).getCourseContentCnt());
                        intent.putExtra("courseLength", demandInfos.get(position).getCourseLength());
                        intent.putExtra("orgCompanyName", demandInfos.get(position).getOrgCompanyName());
                        intent.putExtra("courseType", demandInfos.get(position).getCourseType());
                        intent.putExtra("orgId", demandInfos.get(position).getOrgId());
                        intent.putExtra("courseId", demandInfos.get(position).getCourseId());
                        // Starting an activity from a context that is not an Activity requires the
                        // new-task flag.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    case 3:
                        //查看评论
                        Intent intent_scan = new Intent(context, WebActivity.class);
                        // The review page URL is the evaluationList base with the course id
                        // appended.
                        intent_scan.putExtra("webUrl", UrlHelper.evaluationList + demandInfos.get(position).getCourseId());
                        intent_scan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent_scan);
                        break;
                }
            }
        };
    }


    /**
     * Holds the child views of one course row, looked up once in the constructor.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView img;
        ImageView course_type;
        TextView title;
        TextView has_study;
        TextView source;
        TextView provider_txt;
        TextView btn_evaluate;
        View item_line;


        ItemViewHolder(View view) {
            super(view);
            img = (RoundedImageView) view.findViewById(R.id.img);
            course_type = (ImageView) view.findViewById(R.id.course_type);
            title = (TextView) view.findViewById(R.id.title);
            has_study = (TextView) view.findViewById(R.id.has_study);
            source = (TextView) view.findViewById(R.id.source);
            provider_txt = (TextView) view.findViewById(R.id.provider_txt);
            btn_evaluate = (TextView) view.findViewById(R.id.btn_evaluate);
            item_line = view.findViewById(R.id.item_line);
        }
    }

    /**
     * Holds footer and completed rows, which have nothing to bind.
     */
    static class FootViewHolder extends RecyclerView.ViewHolder {
        FootViewHolder(View view) {
            super(view);
        }
    }

    //推荐课程
    static class RecommendViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up by id inside the recommend view, so that view is expected to contain
         * comment_fragment_basetext.
         */
        TextView comment_basetext;

        RecommendViewHolder(View view) {
            super(view);
            comment_basetext = (TextView) view.findViewById(R.id.comment_fragment_basetext);
        }
    }

    //点击回调
    public interface OnItemClickListener {
        /**
         * position is the holder's layout position at the moment of the click.
         */
        void onItemClick(View view, int position);
    }


}
