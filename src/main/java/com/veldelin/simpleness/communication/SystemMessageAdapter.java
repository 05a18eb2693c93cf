/*
 * Binds a list of system-message entries to RecyclerView rows, each row showing a formatted time,
 * the event text, an unread red dot and an optional check area. The adapter keeps the list
 * reference it was given, so getItemCount and every bind read that same list. Click and long-click
 * callbacks are attached while a row is bound, and only if their listeners were set before that
 * bind. A touch listener stores the raw screen coordinates of the latest touch in shared fields,
 * and the long-click callback then reports them as the press location.
 */
package com.veldelin.simpleness.communication;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.TimeUtils;

import java.util.List;

public class SystemMessageAdapter extends RecyclerView.Adapter<SystemMessageAdapter.ViewHolder> {

    private AppContext appContext;
    private List<SystemMessage.SystemMessageEntity> datas;
    /**
     * Raw screen coordinates of the most recent touch on any row that has a long-click listener;
     * all rows share them, and the long-click handler reads them.
     */
    private int longClickX;
    private int longClickY;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public SystemMessageAdapter(AppContext appContext, List<SystemMessage.SystemMessageEntity> datas) {
        this.appContext = appContext;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(appContext).inflate(R.layout.layout_systemmessage, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.time.setText(TimeUtils.getDetailTime(datas.get(position).getTime()));
        holder.content.setText(datas.get(position).getEventInfo());

        if(datas.get(position).isUsed()){
            holder.redPoint.setVisibility(View.GONE);
        }else{
            holder.redPoint.setVisibility(View.VISIBLE);
        }

        // Decides whether the check area shows: for systemMessage only with the three child types
        // listed, for schoolTimeRemind and openClassRemind always, and for anything else never.
        // The event type, and for systemMessage the child type, must be non-null, because the
        // String switch and equals would throw otherwise.
        switch (datas.get(position).getEventType()) {
            case "systemMessage":
                if (datas.get(position).getChildEventType().equals("awardActivity")
                        || datas.get(position).getChildEventType().equals("courseShare")
                        || datas.get(position).getChildEventType().equals("memberCheck")) {
                    holder.layout_check.setVisibility(View.VISIBLE);
                } else {
                    holder.layout_check.setVisibility(View.GONE);
                }
                break;
            case "schoolTimeRemind":
                holder.layout_check.setVisibility(View.VISIBLE);
                break;
            case "openClassRemind":
                holder.layout_check.setVisibility(View.VISIBLE);
                break;
            default:
                holder.layout_check.setVisibility(View.GONE);
                holder.redPoint.setVisibility(View.VISIBLE);
                break;
        }
        
        // This runs after the switch, so the unread flag sets the red dot's final state rather
        // than the default branch; for example, a read entry of an unknown type ends with the dot
        // hidden.
        if(datas.get(position).isUsed()){
            holder.redPoint.setVisibility(View.GONE);
        }else{
            holder.redPoint.setVisibility(View.VISIBLE);
        }

        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read at click time rather than taken from the bound
                    // position, so the index stays current if rows shift after binding.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.OnItemClick(pos);
                }
            });
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    longClickX = (int) event.getRawX();
                    longClickY = (int) event.getRawY();
                    // Returning false leaves the event unconsumed, so normal click and long-click
                    // detection still runs after the coordinates are stored.
                    return false;
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = holder.getLayoutPosition();
                    onItemLongClickListener.onItemLongClickListener(view, pos, longClickX, longClickY);
                    // Returning true consumes the long press, so the regular click does not also
                    // fire when the finger lifts.
                    return true;
                }
            });
        }

    }

    public interface OnItemLongClickListener {
        /**
         * Receives the pressed view, its adapter position and the raw touch coordinates; the
         * adapter ignores the boolean it returns.
         */
        boolean onItemLongClickListener(View view, int position, int longClickX, int longClickY);
    }

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    /**
     * Rows bound before this call have no long-click or touch handling until they are bound again.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not search the layout
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView time;
        private TextView content;
        private TextView redPoint;
        private RelativeLayout layout_check;

        public ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            content = (TextView) itemView.findViewById(R.id.content);
            redPoint = (TextView) itemView.findViewById(R.id.redPoint);
            layout_check = (RelativeLayout) itemView.findViewById(R.id.layout_check);
        }
    }

}
