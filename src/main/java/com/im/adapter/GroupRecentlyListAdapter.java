package com.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.bumptech.glide.Glide;
import com.im.IM;
import com.im.bean.GroupItem;
import com.im.utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows recent conversations: groups (type 1), private chats (type 2) and notifications (type 3),
 * with draft, send state, unread and pinned markers.
 */
public class GroupRecentlyListAdapter extends BaseAdapter {

	private ArrayList<GroupItem> list;
	private Context context;
	private RelativeLayout no_data_layout;
	/**
	 * Read once at construction; draft keys use this value for the adapter's whole life.
	 */
	private final int accountId;

	public GroupRecentlyListAdapter(Context context,
			ArrayList<GroupItem> arrayList, RelativeLayout norelativelayout) {
		this.context = context;
		this.list = arrayList;
		this.no_data_layout = norelativelayout;
		accountId = IM.getInstance().userInfo.accountId;
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group_recently_type1, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupItem item = list.get(position);
		int count = item.msgCount;
		String detail = item.msgContent;
		int state = item.msgState;

		// Draft key is "chat" followed by the account id and the item id as text, e.g. account 12
		// and item 34 give "chat1234".
		String draft = SpUtils.getInstance(context).get(
				"chat" + accountId + item.id, "");
		// A non-empty draft replaces the last message text and forces state 4 so the draft label
		// shows.
		if (!TextUtils.isEmpty(draft)) {
			detail = draft;
			state = 4;
		}

		// Rows are recycled, so both markers are hidden first and each branch turns on only what
		// it needs.
		holder.caogao.setVisibility(View.GONE);
		holder.img_state.setVisibility(View.GONE);
		// Notifications always show their own message text, ignoring any draft and send state.
		if (3 == item.type) {
			holder.detail.setText(item.msgContent);
		} else if (state == 1) {
			holder.img_state.setVisibility(View.GONE);
			holder.detail.setText(detail);
		} else if (state == 2) {
			holder.img_state.setBackgroundResource(R.drawable.sendding);
			holder.img_state.setVisibility(View.VISIBLE);
			holder.detail.setText(detail);
		} else if (state == 3) {
			holder.img_state.setBackgroundResource(R.drawable.sendding_error);
			holder.img_state.setVisibility(View.VISIBLE);
			holder.detail.setText(detail);
		} else if (state == 4) {
			holder.caogao.setVisibility(View.VISIBLE);
			holder.img_state.setVisibility(View.GONE);
			holder.detail.setText(detail);
		}

		if (3 == item.type) {
			// With do-not-disturb (setDisturb 1) unread messages show only a dot, never a count.
			if (item.setDisturb == 1) {
				holder.tip.setVisibility(View.VISIBLE);
			} else {
				holder.tip.setVisibility(View.GONE);
			}
			if (count >= 1) {
				holder.num_redpoint.setVisibility(View.GONE);
				holder.pot_red_point.setVisibility(View.VISIBLE);
			} else {
				holder.num_redpoint.setVisibility(View.GONE);
				holder.pot_red_point.setVisibility(View.GONE);
			}
		} else {
			int setDisturb = item.setDisturb;
			if (setDisturb == 1) {
				holder.tip.setVisibility(View.VISIBLE);
				if (count >= 1) {
					holder.num_redpoint.setVisibility(View.GONE);
					holder.pot_red_point.setVisibility(View.VISIBLE);
				} else {
					holder.num_redpoint.setVisibility(View.GONE);
					holder.pot_red_point.setVisibility(View.GONE);
				}
			} else {
				holder.tip.setVisibility(View.GONE);
				holder.pot_red_point.setVisibility(View.GONE);
				if (count >= 1) {
					holder.num_redpoint.setVisibility(View.VISIBLE);
					// Counts above 99 are capped in the text as "99+".
					if (count > 99) {
						holder.num_redpoint.setText("99+");
					} else {
						holder.num_redpoint.setText(count + "");
					}

				} else {
					holder.num_redpoint.setVisibility(View.GONE);
				}
			}
		}

		// Notifications always use the notice image and a fixed title instead of the item's name
		// and icon.
		if (3 == item.type) { // 通知
			Glide.with(holder.img.getContext()).load("")
					.placeholder(R.drawable.notice)
					.error(R.drawable.notice).into(holder.img);
			holder.titleName.setText("通知");
		} else { // 群聊或者私信
			holder.titleName.setText(item.name);
			if (1 == item.type) { // 群
				Glide.with(holder.img.getContext()).load(item.iconUrl)
						.placeholder(R.drawable.group_default)
						.error(R.drawable.group_default).into(
								holder.img);
			} else if (2 == item.type) { // 私
				Glide.with(holder.img.getContext()).load(item.iconUrl)
						.placeholder(R.drawable.numbers_default)
						.error(R.drawable.numbers_default)
						.into(holder.img);
			}
		}

		// 置顶
		int setTop = item.setTop;
		// Pinned conversations (setTop 1) get a different background; the else branch resets
		// recycled rows.
		if (setTop == 1) {
			holder.root_layout
					.setBackgroundColor(context.getResources().getColor(
							R.color.space_distance));
		} else {
			holder.root_layout.setBackgroundColor(context.getResources()
					.getColor(R.color.white_color));
		}
		long modtime = list.get(position).time;

		long systemTime = System.currentTimeMillis();

		// Only past, non-negative times are formatted; otherwise the time text is not set here.
		if (modtime >= 0 && systemTime > modtime) {
			long dts = (systemTime - modtime) / 1000;
			// Up to 300 seconds (5 minutes) shows "刚刚".
			if (dts >= 0 && dts <= 300) {// 5分钟
				holder.time.setText("刚刚");
			} else if (dts > 300 && dts < 172800) {// 小于48小时
													// 48*60*60
				Date mtime = new Date(modtime);
				Date stime = new Date(systemTime);
				Calendar calendarmTime = Calendar.getInstance();
				calendarmTime.setTime(mtime);
				int mtimeTemp = calendarmTime.get(Calendar.DAY_OF_MONTH);

				Calendar calendarcTime = Calendar.getInstance();
				calendarcTime.setTime(stime);
				int ctimeTemp = calendarcTime.get(Calendar.DAY_OF_MONTH);

				// Within 48 hours, only the day of the month is compared: the same day shows the
				// clock time, any other day shows "昨天".
				if (mtimeTemp == ctimeTemp) {
					SimpleDateFormat format = new SimpleDateFormat("HH:mm");
					String time = format.format(mtime);
					holder.time.setText(time);
				} else {
					holder.time.setText("昨天");
				}

			} else if (dts >= 172800 && dts < 604800) {// 小于7天 //7*24*60*60

				Date mtime = new Date(modtime);
				Date stime = new Date(systemTime);
				Calendar calendarmTime = Calendar.getInstance();
				// Weeks start on Monday, so a Sunday is grouped with the Monday to Saturday before
				// it when comparing week numbers.
				calendarmTime.setFirstDayOfWeek(Calendar.MONDAY);
				calendarmTime.setTime(mtime);
				int mtimeTemp = calendarmTime.get(Calendar.WEEK_OF_YEAR);

				Calendar calendarcTime = Calendar.getInstance();
				calendarcTime.setFirstDayOfWeek(Calendar.MONDAY);
				calendarcTime.setTime(stime);
				int ctimeTemp = calendarcTime.get(Calendar.WEEK_OF_YEAR);

				// Between 2 and 7 days, the same week shows the weekday name and an earlier week
				// shows month and day.
				if (mtimeTemp == ctimeTemp) {
					SimpleDateFormat format = new SimpleDateFormat("EEEE");
					String time = format.format(mtime);
					holder.time.setText(time);
				} else {
					SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
					String time = format.format(mtime);
					holder.time.setText(time);
				}
			} else if (dts >= 604800) {// 大于7天 //7*24*60*60

				Date mtime = new Date(modtime);
				Date stime = new Date(systemTime);
				Calendar calendarmTime = Calendar.getInstance();
				calendarmTime.setTime(mtime);
				int mtimeTemp = calendarmTime.get(Calendar.YEAR);

				Calendar calendarcTime = Calendar.getInstance();
				calendarcTime.setTime(stime);
				int ctimeTemp = calendarcTime.get(Calendar.YEAR);

				// From 7 days (604800 seconds) on, the same year shows month and day and any other
				// year adds the year.
				if (mtimeTemp == ctimeTemp) {
					SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
					String time = format.format(mtime);
					holder.time.setText(time);
				} else {
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy年MM月dd日");
					String time = format.format(mtime);
					holder.time.setText(time);
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView titleName;
		TextView time;
		TextView detail;
		ImageView tip;
		TextView num_redpoint;
		TextView pot_red_point;
		RelativeLayout root_layout;
		RelativeLayout sec_root_layout;
		ImageView img_state;
		TextView caogao; // 草稿箱

		public ViewHolder(View v) {
			titleName = (TextView) v.findViewById(R.id.titleName);
			img = (ImageView) v.findViewById(R.id.img);
			time = (TextView) v.findViewById(R.id.time);
			detail = (TextView) v.findViewById(R.id.detail);
			tip = (ImageView) v.findViewById(R.id.tip);
			num_redpoint = (TextView) v.findViewById(R.id.num_redpoint);
			pot_red_point = (TextView) v.findViewById(R.id.pot_red_point);
			root_layout = (RelativeLayout) v.findViewById(R.id.root_layout);
			sec_root_layout = (RelativeLayout) v
					.findViewById(R.id.sec_root_layout);
			img_state = (ImageView) v.findViewById(R.id.img_state);
			caogao = (TextView) v.findViewById(R.id.caogao);
		}
	}

}
