/*
 * Hosts the course and class search pages as two fragments in one container and switches between
 * them by tab; the search bar opens the history page for the active tab. Fragments are looked up
 * by tag first, so ones the FragmentManager restores after recreation are reused instead of added
 * twice. Both are hidden, and then showTab makes one visible and recolours the tabs. fromWhichAct
 * from the incoming intent is passed on to the history page.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.fragment.SearchClassesFragment;
import com.veldelin.simpleness.fragment.SearchCourseFragment;
import com.veldelin.simpleness.utils.ApiUtils;

/**
 * 搜索页：上方搜索框(进入搜索历史输入关键词)，下方"找课"、"找班"两个页面切换
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tags used both to add the fragments and to find restored ones.
	 */
	private static final String TAG_COURSE = "searchCourse";
	private static final String TAG_CLASS = "searchClass";

	/** 从哪个页面进入，打开搜索结果时带上，统计用 */
	public String fromWhichAct;

	private TextView drawable_left;
	private LinearLayout search_layout;
	private TextView tab_course, tab_class;
	private SearchCourseFragment searchCourseFragment;
	private SearchClassesFragment searchClassesFragment;
	private Fragment currentFragment;
	/**
	 * Mirrors the visible tab and decides the courseType handed to the history page.
	 */
	private boolean isCourse = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_search);
		fromWhichAct = getIntent().getStringExtra("fromWhichAct");
		initView();
		FragmentManager fm = getSupportFragmentManager();
		searchCourseFragment = (SearchCourseFragment) fm.findFragmentByTag(TAG_COURSE);
		searchClassesFragment = (SearchClassesFragment) fm.findFragmentByTag(TAG_CLASS);
		FragmentTransaction transaction = fm.beginTransaction();
		// Only missing fragments are added, so a restored one is not duplicated in the container.
		if (searchCourseFragment == null) {
			searchCourseFragment = new SearchCourseFragment();
			transaction.add(R.id.search_content, searchCourseFragment, TAG_COURSE);
		}
		if (searchClassesFragment == null) {
			searchClassesFragment = new SearchClassesFragment();
			transaction.add(R.id.search_content, searchClassesFragment, TAG_CLASS);
		}
		// Executed synchronously, so both fragments exist and are hidden before showTab starts its
		// own transaction; afterwards only the chosen one is shown.
		transaction.hide(searchCourseFragment).hide(searchClassesFragment).commitNowAllowingStateLoss();
		showTab(true);
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("搜索");
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(this);
		search_layout = (LinearLayout) findViewById(R.id.search_layout);
		search_layout.setOnClickListener(this);
		tab_course = (TextView) findViewById(R.id.tab_course);
		tab_class = (TextView) findViewById(R.id.tab_class);
		tab_course.setText("找课");
		tab_class.setText("找班");
		tab_course.setOnClickListener(this);
		tab_class.setOnClickListener(this);
	}

	/**
	 * @param course true显示找课，false显示找班
	 */
	private void showTab(boolean course) {
		isCourse = course;
		Fragment target = course ? searchCourseFragment : searchClassesFragment;
		// currentFragment is null on the first call, so only show runs. A repeat tap on the active
		// tab skips the transaction but still recolours the tabs.
		if (currentFragment != target) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (currentFragment != null) {
				transaction.hide(currentFragment);
			}
			transaction.show(target).commitAllowingStateLoss();
			currentFragment = target;
		}
		int selectedColor = ApiUtils.getColor(this, R.color.theme_blue);
		int normalColor = ApiUtils.getColor(this, R.color.dark_gray);
		tab_course.setTextColor(course ? selectedColor : normalColor);
		tab_class.setTextColor(course ? normalColor : selectedColor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.drawable_left:
				finish();
				break;
			case R.id.search_layout:
				// 按当前页面搜课程或报班
				Intent intent = new Intent(this, SearchHistoryActivity.class);
				// "course" for the course tab, "allpackage" for the class tab.
				intent.putExtra("courseType", isCourse ? "course" : "allpackage");
				intent.putExtra("fromWhichAct", fromWhichAct);
				startActivity(intent);
				break;
			case R.id.tab_course:
				showTab(true);
				break;
			case R.id.tab_class:
				showTab(false);
				break;
		}
	}
}
