/*
 * Shows the customized courses opened to the learner as a list with study progress, filtered to
 * one school when an orgId extra is passed. onCreate wires the views and click handlers, then
 * calls requestData. requestData checks the network and fetches and parses the course list on a
 * background thread. On the main thread it copies the result into courseList and refreshes the
 * adapter. The adapter and the item click handler both read courseList, so a row position indexes
 * straight into it. Tapping a row opens CourseDetailActivity for that course.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.entity.CustomerCourseInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 开通课程：列出开通给学员的定制课程及学习进度，点击进入课程详情。
 * 从开通课程列表进入时带网校id(orgId)和名称(title)，只列这个网校的课程。
 */
public class CustomizedCoursesActivity extends BaseActivity {

	private ListView listview;
	private RelativeLayout rel_no_data;
	private TextView txt_no_data;
	/**
	 * School filter from the launching intent; when it is null or empty the request carries no
	 * orgId filter.
	 */
	private String orgId;
	/**
	 * Replaced in place with clear then addAll on each successful load and never reassigned,
	 * because the adapter reads this same list object.
	 */
	private List<CustomerCourseInfo> courseList = new ArrayList<CustomerCourseInfo>();
	private CourseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_customized_courses);
		orgId = getIntent().getStringExtra("orgId");
		String titleText = getIntent().getStringExtra("title");
		TextView back = (TextView) findViewById(R.id.drawable_left);
		TextView title = (TextView) findViewById(R.id.title);
		listview = (ListView) findViewById(R.id.listview);
		rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
		txt_no_data = (TextView) findViewById(R.id.txt_no_data);
		// A missing or empty title extra falls back to the default heading.
		title.setText(TextUtils.isEmpty(titleText) ? "开通课程" : titleText);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new CourseAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Checked on each tap so the detail page is not opened offline; the user stays on
				// this page.
				if (!UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(CustomizedCoursesActivity.this, "网络异常,请检查网络设置", 0);
					return;
				}
				CustomerCourseInfo info = courseList.get(position);
				Intent intent = new Intent(CustomizedCoursesActivity.this, CourseDetailActivity.class);
				// The id is turned into a String by concatenation, e.g. 123 becomes "123", so the
				// detail page must read it with getStringExtra.
				intent.putExtra("course_id", "" + info.courseId);
				// True only when courseType equals "livecourse" exactly; a null or differently
				// cased type gives false.
				intent.putExtra("isLive", "livecourse".equals(info.courseType));
				startActivity(intent);
			}
		});
		requestData();
	}

	private void requestData() {
		// Offline, nothing is requested and the current list and no-data state stay as they are.
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, "网络异常,请检查网络设置", 0);
			return;
		}
		new AsyncTask<Void, Void, List<CustomerCourseInfo>>() {
			@Override
			protected void onPreExecute() {
				DialogUtils.loading(CustomizedCoursesActivity.this);
			}

			@Override
			protected List<CustomerCourseInfo> doInBackground(Void... voids) {
				String url = UrlHelper.showCustomCourseListUrl;
				// Only a non-empty orgId is appended as an orgId parameter; otherwise the base URL
				// is used unchanged.
				if (!TextUtils.isEmpty(orgId)) {
					url += "&orgId=" + orgId;
				}
				String json = HttpHelper.doCookieGet(CustomizedCoursesActivity.this, url);
				// A null or empty body maps to null, which onPostExecute treats as a failed
				// request; parsing runs here to keep it off the main thread.
				return TextUtils.isEmpty(json) ? null : JsonParse.getCustomerCourseInfos(json);
			}

			@Override
			protected void onPostExecute(List<CustomerCourseInfo> list) {
				DialogUtils.dismissLoading();
				// On failure the previous list is kept and the no-data panel is left untouched.
				if (list == null) {
					ToastUtils.makeText(CustomizedCoursesActivity.this, "网络异常,请重新尝试", 0);
					return;
				}
				courseList.clear();
				courseList.addAll(list);
				adapter.notifyDataSetChanged();
				// A successful but empty result shows the no-data panel with its message; any rows
				// hide it again.
				if (courseList.isEmpty()) {
					rel_no_data.setVisibility(View.VISIBLE);
					txt_no_data.setText("暂时没有开通课程");
				} else {
					rel_no_data.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	private class CourseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return courseList.size();
		}

		@Override
		public Object getItem(int position) {
			return courseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when the list has no recycled view; recycled rows reuse the
			// ViewHolder kept in the tag, so the view lookups run once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(CustomizedCoursesActivity.this).inflate(R.layout.xuexijilu_item, parent, false);
				holder = new ViewHolder();
				holder.course_pic = (ImageView) convertView.findViewById(R.id.course_pic);
				holder.course_name = (TextView) convertView.findViewById(R.id.course_name);
				holder.percent_txt = (TextView) convertView.findViewById(R.id.percent_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CustomerCourseInfo info = courseList.get(position);
			// Each bind starts a new load into the reused ImageView, replacing any earlier request
			// on it, and shows the default course image while loading or when loading fails.
			Glide.with(CustomizedCoursesActivity.this).load(info.coursePhoto)
					.placeholder(R.drawable.img_default_load_course)
					.error(R.drawable.img_default_load_course)
					.into(holder.course_pic);
			holder.course_name.setText(info.courseTitle);
			// Progress is shown as the raw value plus a percent sign, e.g. studyProgress 35 gives
			// 学习进度:35%.
			holder.percent_txt.setText("学习进度:" + info.studyProgress + "%");
			return convertView;
		}
	}

	/**
	 * Static so it holds no reference to the activity; one instance per inflated row, kept in that
	 * row's tag.
	 */
	static class ViewHolder {
		ImageView course_pic;
		TextView course_name;
		TextView percent_txt;
	}
}
