/*
 * Shows group chat messages that share courses, one row per message. Each row has the course icon,
 * the sender's avatar and name, and the course text prefixed by a colored class-type tag. Rows are
 * grouped by calendar day: initMap walks a full message list in order and records, for each index,
 * whether that message starts a new day. getView reads that map to decide whether to show the date
 * line and divider. The constructor and notifyData rebuild the map, so the list passed there must
 * have the same order and positions as the displayed list for date headers to line up.
 */
package com.im.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.bumptech.glide.Glide;
import com.im.bean.MsgBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class GroupCourseAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MsgBean> list;
    private RelativeLayout no_data_layout;
    /**
     * Keys are the day string, an underscore and the message index, so two messages on one day
     * still get separate entries; the value is true when that row starts a new day.
     */
    private HashMap<String,Boolean> timeMap=new HashMap<String, Boolean>();
    public GroupCourseAdapter(Context context, ArrayList<MsgBean> list,ArrayList<MsgBean> all_list,RelativeLayout no_data_layout) {
        this.context = context;
        this.list = list;
        this.no_data_layout=no_data_layout;
        initMap(all_list);
    }

    //初始化填充map,key为年月日+对应ArrayList中的position,（确保key唯一）
    private void initMap(ArrayList<MsgBean> msgList){
        // An empty list leaves the previous map untouched, because the clear only runs inside this
        // check.
        if (msgList.size()>=1){
            //清空上一次数据
            timeMap.clear();
            for (int i=0;i<msgList.size();i++){
                long currentTime = msgList.get(i).getMsgTime();
                String currentDate = getDate(currentTime);
                if (i==0){
                    //第一条总是显示日期
                    timeMap.put(currentDate+"_"+i,true);
                }else {
                    //跟前一条的日期比较，相同就不显示，不相同就显示
                    long beforeTime = msgList.get(i-1).getMsgTime();
                    String beforeDate = getDate(beforeTime);
                    // Example: three messages where the first two fall on day A and the third on
                    // day B give A_0 true, A_1 false and B_2 true.
                    if (currentDate.equals(beforeDate)){
                        timeMap.put(currentDate+"_"+i,false);
                    }else {
                        timeMap.put(currentDate+"_"+i,true);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        if (list.size()>0){
            no_data_layout.setVisibility(View.GONE);
        }else {
            no_data_layout.setVisibility(View.VISIBLE);
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Callers pass the full list the rows come from, so the day map matches the new data before
     * the rows are redrawn.
     */
    public void notifyData(ArrayList<MsgBean> new_list){
        //重新初始化填充timemap
        initMap(new_list);
        notifyDataSetChanged();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_course, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        MsgBean msgBean=list.get(position);
        Glide.with(holder.chat_course_icon.getContext()).load(msgBean.getCourseIcon())
                .placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course)
                .into(holder.chat_course_icon);
        Glide.with(holder.chat_left_usericon.getContext()).load(msgBean.getSenderIcon())
                .placeholder(R.drawable.numbers_default).error(R.drawable.numbers_default)
                .into(holder.chat_left_usericon);
        // Same tagging as the course list: the span from 0 to 5 colors exactly the five-character
        // tag. A null course type throws, and unknown types show the plain content.
        switch (msgBean.getCourseType()){
            case "faceteach":
                String KCLX="[面授班]";
                SpannableString facestring = new SpannableString(KCLX + "  " + msgBean.getContent());
                facestring.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.download_color)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.chat_course_content.setText(facestring);
                break;
            case "package":
                String KCLX01 = "[网络班]";
                SpannableString spannable = new SpannableString(KCLX01 + "  " + msgBean.getContent());
                spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orangeblock)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.chat_course_content.setText(spannable);
                break;
            case "presell_package":
                String KCLX02 = "[预售班]";
                SpannableString spannable01 = new SpannableString(KCLX02 + "  " + msgBean.getContent());
                spannable01.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.personal_push_bg)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.chat_course_content.setText(spannable01);
                break;
            default:
                holder.chat_course_content.setText(msgBean.getContent());
                break;
        }

        long msgTime=msgBean.getMsgTime();
        String time=getDate(msgTime);
        String weekend = getWeekend(msgTime);
        // The date and weekday are always filled in; the visibility step below decides whether
        // they show.
        holder.chat_left_time.setText(time+"\t"+weekend);

        //从map中获取下标position对应的value,判断是否显示时间
        Boolean isNeed=false;
        // The key is rebuilt from this row's own date and position. When no entry matches, isNeed
        // stays false and the row shows no date.
        if (timeMap.containsKey(getDate(msgTime)+"_"+position)){
            isNeed = timeMap.get(getDate(msgTime)+"_"+position);
        }

        if (isNeed){
            // The first row shows its date without a divider above it; later rows that start a day
            // show both.
            if (position==0){
                holder.view_line.setVisibility(View.GONE);
            }else {
                holder.view_line.setVisibility(View.VISIBLE);
            }
            holder.chat_left_time.setVisibility(View.VISIBLE);
        }else {
            holder.view_line.setVisibility(View.GONE);
            holder.chat_left_time.setVisibility(View.GONE);
        }


        holder.chat_username.setText(msgBean.getSenderName());
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Full weekday name in the device's default locale and time zone, such as Monday under an
     * English locale.
     */
    private String getWeekend(long milliseconds) {
        Date dat = new Date(milliseconds);
        SimpleDateFormat format = new SimpleDateFormat("EEEE");
        return format.format(dat);
    }


    /**
     * Day string in the default time zone; two timestamps on the same local day give equal
     * strings, which is what initMap compares.
     */
    private String getDate(long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


    class ViewHolder {
        ImageView chat_course_icon;
        ImageView chat_left_usericon;
        TextView chat_left_time;
        TextView chat_username;
        TextView chat_course_content;
        View view_line;

        public ViewHolder(View convertView) {
            chat_left_usericon = (ImageView) convertView.findViewById(R.id.chat_left_usericon);
            chat_left_time=(TextView)convertView.findViewById(R.id.chat_left_time);
            chat_course_icon= (ImageView) convertView.findViewById(R.id.chat_course_icon);
            chat_username = (TextView) convertView.findViewById(R.id.chat_username);
            chat_course_content=(TextView)convertView.findViewById(R.id.chat_course_content);
            view_line=convertView.findViewById(R.id.view_line);
        }
    }
}
