/*
 * Lists practice and exam messages, each with a course icon, a sender avatar, a sender name and
 * tagged content, and shows a date header only on the first message of each calendar day. initMap
 * walks the whole message list once, compares each message's yyyy-MM-dd date with the previous
 * message's date, and stores a flag under a key built from that date and the index. getView builds
 * the same key for its row to decide whether to show the header and the divider. The displayed
 * list and the list given to initMap are separate arguments, so a row's flag is found only when
 * both lists hold the same date at that index. Call notifyData with the current messages to
 * rebuild the flags before a redraw.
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

public class GroupPaperAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MsgBean> list;
    //用来判断需不需要显示时间的hashMap集合
	private HashMap<String, Boolean> timeMap = new HashMap<>();
	/**
	 * Shown when the list is empty and hidden otherwise; getCount updates it on every call.
	 */
	private RelativeLayout no_data_layout;

	public GroupPaperAdapter(Context context, ArrayList<MsgBean> list,
			ArrayList<MsgBean> allList, RelativeLayout no_data_layout) {
		this.context = context;
		this.list = list;
		this.no_data_layout = no_data_layout;
		initMap(allList);
	}

	// 将所有信息进行判断是否要显示时间
	private void initMap(ArrayList<MsgBean> arrayList) {
		// An empty list keeps the previous flags, because clear runs only when there is at least
		// one message.
		if (arrayList.size() >= 1) {
			timeMap.clear();
			for (int i = 0; i < arrayList.size(); i++) {
				long currentTime = arrayList.get(i).getMsgTime();
				String currentDate = getDate(currentTime);
				// Example: messages on days D1, D1 and D2 give the keys D1_0=true, D1_1=false and
				// D2_2=true, so only the first and third rows get a header.
				if (i == 0) {
					timeMap.put(currentDate + "_" + i, true);
				} else {
					long beforeTime = arrayList.get(i - 1).getMsgTime();
					String beforeDate = getDate(beforeTime);
					if (currentDate.equals(beforeDate)) {
						timeMap.put(currentDate + "_" + i, false);
					} else {
						timeMap.put(currentDate + "_" + i, true);
					}

				}

			}
		}
	}

	@Override
	public int getCount() {
		// The list calls getCount whenever it lays out, so the empty view follows the list size
		// without a separate call.
		if (list.size() > 0) {
			no_data_layout.setVisibility(View.GONE);
		} else {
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

	// 外部调用该方法使其数据刷新
	public void notifyData(ArrayList<MsgBean> arrayList) {
		// The flags must be rebuilt before notifying, because getView reads timeMap during the
		// redraw that follows.
		initMap(arrayList);
		this.notifyDataSetChanged();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_group_paper, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		MsgBean bean = list.get(position);
		String courseIcon = bean.getCourseIcon();
		// The same default image is used as the placeholder while loading and as the error image
		// when loading fails.
		Glide.with(holder.chat_course_icon.getContext()).load(courseIcon)
				.placeholder(R.drawable.img_default_load_course)
				.error(R.drawable.img_default_load_course)
				.into(holder.chat_course_icon);
		String senderIcon = bean.getSenderIcon();
		Glide.with(holder.chat_left_usericon.getContext()).load(senderIcon)
				.placeholder(R.drawable.numbers_default)
				.error(R.drawable.numbers_default)
				.into(holder.chat_left_usericon);
		// 根据是练习还是考试决定要显示的颜色
		SpannableString spanString = null;
		// A tT of 1 marks a practice item; any other value, including 0, is treated as an exam.
		// The span covers characters 0 to 4, which is exactly the four-character bracketed tag, so
		// only the tag is coloured and the content after the newline keeps the default colour.
		if (bean.tT == 1) {
			String string = "[练习]";
			spanString = new SpannableString(string + "\n" + bean.getContent());
			spanString.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.exercise_tag)), 0, 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			String string = "[考试]";
			spanString = new SpannableString(string + "\n" + bean.getContent());
			spanString.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.exam_tag)), 0, 4,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		holder.chat_course_content.setText(spanString);

		long msgTime = bean.getMsgTime();
		String date = getDate(msgTime);
		String weekend = getWeekend(msgTime);
		// The header text is the date and the full weekday name separated by a tab. It is always
		// set but is shown only when the row's flag is true.
		String time = date + "\t" + weekend;
		holder.chat_left_time.setText(time);
		boolean result;
		// A missing key, for example when the displayed list is longer than the one initMap last
		// saw, counts as no header.
		if (timeMap.containsKey(getDate(msgTime) + "_" + position)) {
			result = timeMap.get(getDate(msgTime) + "_" + position);
		} else {
			result = false;
		}

		if (result) {
			// The first row has nothing above it, so its divider stays hidden even though its
			// header is shown.
			if (position == 0) {
				holder.view_line.setVisibility(View.GONE);
			} else {
				holder.view_line.setVisibility(View.VISIBLE);
			}
			holder.chat_left_time.setVisibility(View.VISIBLE);
		} else {
			holder.view_line.setVisibility(View.GONE);
			holder.chat_left_time.setVisibility(View.GONE);
		}
		String senderName = bean.getSenderName();
		holder.chat_username.setText(senderName);
		return view;
	}

	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView chat_left_usericon;
		TextView chat_left_time;
		ImageView chat_course_icon;
		TextView chat_username;
		TextView chat_course_content;
		View view_line;

		public ViewHolder(View v) {
			chat_left_usericon = (ImageView) v
					.findViewById(R.id.chat_left_usericon);
			chat_left_time = (TextView) v.findViewById(R.id.chat_left_time);
			chat_course_icon = (ImageView) v.findViewById(R.id.chat_course_icon);
			chat_username = (TextView) v.findViewById(R.id.chat_username);
			chat_course_content = (TextView) v
					.findViewById(R.id.chat_course_content);
			view_line = v.findViewById(R.id.view_line);

		}
	}

	// 根据时间获取星期
	private String getWeekend(long msgTime) {
		Date date = new Date(msgTime);
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
		return dateFormat.format(date);
	}

	// 根据时间获取年月日
	private String getDate(long msgTime) {

		Date date = new Date(msgTime);
		// This works at day level: two times on the same calendar day in the default time zone
		// give equal strings, which is the comparison initMap relies on.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(date);
	}

}
