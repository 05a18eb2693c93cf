/*
 * Lists course contents for download selection. A row is selectable only when it still has viewing
 * times left (timesLeft is not 0, and -1 means unlimited) and its id is not in downloadedIds. The
 * constructor counts selectable rows into userCanChooseSize, and getView records checked rows as
 * position strings in userChoosePosition. The external select-all CheckBox is kept checked exactly
 * when those two counts match. Each check change calls notifyDataSetChanged, which re-binds every
 * row, and the monitorOnchek flag keeps the programmatic re-check during binding from feeding back
 * into the selection list.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.CourseContent;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailDownloadCourseContentListAdapter extends BaseAdapter {

	private Context context;
	private List<CourseContent> courseContents;
	private List<Integer> downloadedIds;
	private CheckBox checkAll;
	/**
	 * This is fixed at construction by the same rule getView uses and is not recounted if the
	 * lists change later. Example: five contents, with one downloaded and one at zero times left,
	 * give 3.
	 */
	public int userCanChooseSize = 0;
	private boolean monitorOnchek = true;

	/**
	 * Positions are held as decimal strings, e.g. "4", so add and remove work by string equality
	 * rather than by index.
	 */
	public List<String> userChoosePosition;

	public CourseDetailDownloadCourseContentListAdapter(Context context, List<CourseContent> courseContents,
			List<Integer> downloadedIds, CheckBox checkbox_allChoose) {

		this.context = context;
		this.courseContents = courseContents;
		this.downloadedIds = downloadedIds;
		this.checkAll = checkbox_allChoose;

		userChoosePosition = new ArrayList<>();

		// 我算一下有多少节课可点的
		for (int i = 0; i < courseContents.size(); i++) {
			if (courseContents.get(i).getTimesLeft() != 0 && !(downloadedIds.contains(courseContents.get(i).getId()))) {
				userCanChooseSize++;
			}
		}

	}

	@Override
	public int getCount() {
		return courseContents.size();
	}

	@Override
	public Object getItem(int position) {
		return courseContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder_CourseContent viewHolder_courseContent;

		viewHolder_courseContent = new ViewHolder_CourseContent();
		// A new row is inflated on every call and convertView is not used, so each bound row gets
		// its own fresh listeners and alpha.
		View layout_courseContent = LayoutInflater.from(context)
				.inflate(R.layout.layout_item_coursedetail_coursecontent_download, parent, false);

		viewHolder_courseContent.imageView_courseContentType = (ImageView) layout_courseContent
				.findViewById(R.id.imageView_courseContentType);
		viewHolder_courseContent.textView_courseContentRemainingTimes = (TextView) layout_courseContent
				.findViewById(R.id.textView_courseContentRemainingTimes);
		viewHolder_courseContent.textView_courseContentTitle = (TextView) layout_courseContent
				.findViewById(R.id.textView_courseContentTitle);
		viewHolder_courseContent.textView_textView_courseContentProgress = (TextView) layout_courseContent
				.findViewById(R.id.textView_textView_courseContentProgress);
		viewHolder_courseContent.textView_tips = (TextView) layout_courseContent.findViewById(R.id.tips);
		viewHolder_courseContent.ck_check = (CheckBox) layout_courseContent.findViewById(R.id.ck_check);

		layout_courseContent.setTag(viewHolder_courseContent);

		switch (courseContents.get(position).getLessonType()) {
		case 1:
			// 视频
			viewHolder_courseContent.imageView_courseContentType.setImageResource(R.drawable.classdetails_video);
			break;
		case 2:
			// 文档（不显示进度）
			if (!TextUtils.equals(courseContents.get(position).getContentType(), "swf")) {
				viewHolder_courseContent.imageView_courseContentType.setImageResource(R.drawable.classdetails_pdf);
			} else {
				viewHolder_courseContent.imageView_courseContentType.setImageResource(R.drawable.classdetails_swf);
			}
			// Document rows hide the progress text, while other types keep the layout's default
			// visibility. Lesson types other than 1 to 3 keep the layout's default icon.
			viewHolder_courseContent.textView_textView_courseContentProgress.setVisibility(View.GONE);
			break;
		case 3:
			// 语音
			viewHolder_courseContent.imageView_courseContentType.setImageResource(R.drawable.classdetails_voice);
			break;
		}
		viewHolder_courseContent.textView_courseContentTitle.setText(courseContents.get(position).getContentTitle());
		viewHolder_courseContent.textView_textView_courseContentProgress
				.setText("进度：" + courseContents.get(position).getStudyProgress() + "%");
		final ViewHolder_CourseContent viewHolder_courseContent1 = viewHolder_courseContent;
		int timesLeft = courseContents.get(position).getTimesLeft();
		viewHolder_courseContent.textView_courseContentRemainingTimes
				.setText("可看：" + (timesLeft == -1 ? "无限" : timesLeft) + "次");

		// 还有授权且未下载的
		if (courseContents.get(position).getTimesLeft() != 0
				&& !(downloadedIds.contains(courseContents.get(position).getId()))) {
			viewHolder_courseContent.textView_tips.setVisibility(View.GONE);
			viewHolder_courseContent.ck_check.setVisibility(View.VISIBLE);
			layout_courseContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping anywhere on the row toggles the box, which then runs the check
					// listener below.
					viewHolder_courseContent1.ck_check.setChecked(!viewHolder_courseContent1.ck_check.isChecked());

				}
			});

			viewHolder_courseContent.ck_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (monitorOnchek) {
						if (isChecked) {
							userChoosePosition.add("" + position);
						} else {
							// remove(Object) with a String removes the matching entry, not the
							// element at that index.
							userChoosePosition.remove("" + position);
						}
						// Re-binding refreshes every visible row and the select-all box.
						notifyDataSetChanged();
					}

				}

			});

		} else {
			if (downloadedIds.contains(courseContents.get(position).getId())) {
				viewHolder_courseContent.textView_tips.setText("已下载");
			} else {
				viewHolder_courseContent.textView_tips.setText("授权用尽");
			}
			// Rows that cannot be chosen are dimmed.
			layout_courseContent.setAlpha(0.8f);
			viewHolder_courseContent.textView_tips.setVisibility(View.VISIBLE);
			viewHolder_courseContent.ck_check.setVisibility(View.GONE);
		}
		// The listener is turned off while the stored checked state is restored, because
		// setChecked would otherwise fire onCheckedChanged and add, remove or notify again.
		monitorOnchek = false;
		viewHolder_courseContent.ck_check.setChecked(userChoosePosition.contains("" + position) ? true : false);
		monitorOnchek = true;

		// Each row bind sets the select-all box. With three selectable rows, choosing all three
		// checks it and unchecking one clears it. With no selectable rows both counts are 0, so
		// the box is checked.
		checkAll.setChecked(userCanChooseSize == userChoosePosition.size() ? true : false);

		return layout_courseContent;
	}

	class ViewHolder_CourseContent {

		ImageView imageView_courseContentType;
		TextView textView_courseContentTitle;
		TextView textView_courseContentRemainingTimes;
		TextView textView_textView_courseContentProgress;
		TextView textView_tips;

		CheckBox ck_check;

	}
}
