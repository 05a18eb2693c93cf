/*
 * Backs a list of playback-speed labels. Each row shows one string from the array and is
 * highlighted when its index matches the player view's current selected position. Only the last
 * row shows its bottom divider. Rows reuse inflated views through a ViewHolder stored as the
 * view's tag.
 */
package tv.danmaku.ijk.media.player.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.R;

public class SpeedOptionAdapter extends BaseAdapter {

    private Context mContext;
    private String[] speedArray;
    private IJKPlayerView ijkPlayerView;


    public SpeedOptionAdapter(Context mContext, String[] speedArray,IJKPlayerView ijkPlayerView) {
        this.mContext = mContext;
        this.speedArray = speedArray;
        this.ijkPlayerView = ijkPlayerView;
    }

    @Override
    public int getCount() {
        // A null array yields zero rows.
        return speedArray == null ? 0 : speedArray.length;
    }

    @Override
    public Object getItem(int i) {
        return speedArray[i];
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the row id.
        return i;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder mHolder ;
        // Inflate and look up child views only when no recycled view is supplied; a recycled view
        // already carries its ViewHolder in its tag.
        if (v == null) {
            mHolder = new ViewHolder();
            v = LayoutInflater.from(mContext).inflate(R.layout.speed_list_item, null);
            mHolder.speed_txt = v.findViewById(R.id.speed_txt);
            mHolder.divider_line_bottom = v.findViewById(R.id.divider_line_bottom);
            v.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) v.getTag();
        }



        // With 4 entries, only position 3 satisfies 3 <= position, so only the last row shows the
        // divider.
        if (speedArray.length-1 <= position) {
            mHolder.divider_line_bottom.setVisibility(View.VISIBLE);
        } else {
            mHolder.divider_line_bottom.setVisibility(View.GONE);
        }

        // The selection is queried from the player view each time a row is bound, so the highlight
        // reflects that view's state at bind time.
        int currentSelectedPosition = ijkPlayerView.getCurrentSelectedPosition();
        if(position == currentSelectedPosition){
            mHolder.speed_txt.setText(speedArray[position]);
            mHolder.speed_txt.setTextColor(mContext.getResources().getColor(R.color.ijk_blue_4993fa));
            mHolder.speed_txt.setBackgroundColor(mContext.getResources().getColor(R.color.color000000));
        }else{
            // Both branches set text, color and background, since a recycled view may still carry
            // the selected styling.
            mHolder.speed_txt.setText(speedArray[position]);
            mHolder.speed_txt.setTextColor(mContext.getResources().getColor(R.color.colorffffff));
            mHolder.speed_txt.setBackgroundColor(Color.TRANSPARENT);
        }

        return v;
    }


    /**
     * Holds a row's child views so findViewById runs once per inflated view.
     */
    public static class ViewHolder {
        public TextView speed_txt;
        public View divider_line_bottom;

    }
}
