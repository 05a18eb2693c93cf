/*
 * Shows a category list that drills down up to three levels. Course screens fetch each level from
 * the server. Other screens start at level 3, using a list passed in the intent or fetching one.
 * The adapter's category level is the shared state that decides what a tap, the back button and a
 * finished request do: a tap on an item with children raises the level and fetches its children,
 * any other tap opens search results, and back restores the cached level above. Each non-empty
 * response is cached for its level and copied into the displayed list, while an empty one opens
 * search results and closes this screen.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.CourseCategoryListAdapter;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.im.utils.SpUtils;

import java.util.ArrayList;

/**
 * 分类目录列表
 */
public class CourseCategoryListActivity extends BaseActivity{
	private TextView img_back,txt_title;
	/**
	 * Any value other than "course" takes the non-course branch everywhere: the title fallback,
	 * starting at level 3, and back closing from level 3.
	 */
	private String courseType = "course";//course 课程分类，默认课程分类
	private String categoryId = "";//分类id
	private String categoryName = "";//分类名称
	private ListView listView;
	private CourseCategoryListAdapter categoryAdapter;
	/**
	 * The adapter holds this same list object, so it is only changed in place with clear/addAll
	 * followed by notifyDataSetChanged; assigning a new list would leave the adapter showing the
	 * old one.
	 */
	private ArrayList<Category> listData = new ArrayList<Category>();
	/**
	 * The first and second caches are what the back button restores; each is replaced only by a
	 * non-empty response at its level.
	 */
	private ArrayList<Category> firstCategoryData = new ArrayList<Category>();
	private ArrayList<Category> secondCategoryData = new ArrayList<Category>();
	private ArrayList<Category> thirdCategoryData = new ArrayList<Category>();
	private boolean isCourse;
	private RelativeLayout rel_no_data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_perfect_info);
		// With no extras the defaults stand: a course screen with empty id and name, which fetches
		// the top-level course categories.
		if(getIntent().getExtras() != null){
			courseType = getIntent().getExtras().getString("courseType","course");
			categoryId= getIntent().getExtras().getString("categoryId","");
			categoryName = getIntent().getExtras().getString("categoryName","");
			
		}
		// isCourse is passed to UrlHelper.getCategory in every request.
		if("course".equals(courseType)){
			isCourse = true;
		}else{
			isCourse = false;
		}
		initView();
		initData();
	}

	/**
	 * 设置标题
	 */
	private void setTitle() {
		if("course".equals(courseType)){
			if(TextUtils.isEmpty(categoryName)){
				txt_title.setText("课程分类");
			}else{
				txt_title.setText(categoryName);
			}
		}else{
			if(TextUtils.isEmpty(categoryName)){
				txt_title.setText("报班分类");
			}else{
				txt_title.setText(categoryName);
			}
		}
	}

	private void initView() {
		txt_title = (TextView) findViewById(R.id.title);
		img_back = (TextView) findViewById(R.id.drawable_left);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listView = (ListView)findViewById(R.id.list);
		categoryAdapter = new CourseCategoryListAdapter(this, listData);
		listView.setAdapter(categoryAdapter);
		rel_no_data = (RelativeLayout)findViewById(R.id.rel_no_data);
	}
	
	
	private void initData(){
		setTitle();
		// Example: a non-course screen launched with a two-item categoryList shows those two items
		// at level 3 without a request; with a missing or empty list it fetches at level 3 for the
		// categoryId from the intent.
		if("course".equals(courseType)){
			categoryAdapter.setCategoryLevel(1);
			requestCategory();
		}else{
			ArrayList<Category> dataList = (ArrayList<Category>) getIntent().getSerializableExtra("categoryList");
			if(dataList != null && dataList.size()>0){
				listData.addAll(dataList);
				categoryAdapter.setCategoryLevel(3);
				categoryAdapter.notifyDataSetChanged();
			}else{
				categoryAdapter.setCategoryLevel(3);
				requestCategory();
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Name and id are stored before requestCategory because the URL and JsonParse read
				// these fields. The level is raised before the request so onPostExecute files the
				// response into the right cache. Example: tapping position 2 at level 1 with
				// hasChild set switches to level 2 and fetches that item's children into
				// secondCategoryData.
				if(1 == categoryAdapter.getCategoryLevel()){
					categoryName = listData.get(position).getCategoryName();
					categoryId = listData.get(position).getId();
					if(listData.get(position).hasChild){
						//有下层分类
						categoryAdapter.setCategoryLevel(2);
						requestCategory();
					}else{
						// Position 0 is treated as the "all" entry and sends hasChild true to the
						// search screen.
						if(position == 0){//全部
							jumpToSearchResult(true);
						}else{
							jumpToSearchResult(false);
						}
					}
				}else if(2 == categoryAdapter.getCategoryLevel()){
					categoryName = listData.get(position).getCategoryName();
					categoryId = listData.get(position).getId();
					if(listData.get(position).hasChild){
						//有下层分类
						categoryAdapter.setCategoryLevel(3);
						requestCategory();
					}else{
						if(position == 0){//全部
							jumpToSearchResult(true);
						}else{
							jumpToSearchResult(false);
						}
					}
				}else if(3 == categoryAdapter.getCategoryLevel()){
					// Level 3 is the deepest, so hasChild is not checked here.
					categoryName = listData.get(position).getCategoryName();
					categoryId = listData.get(position).getId();
					if(position == 0){//全部
						jumpToSearchResult(true);
					}else{
						jumpToSearchResult(false);
					}
				}
			}
			
		});
		
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Undo a no-data view left by a failed request before showing a cached level.
				listView.setVisibility(View.VISIBLE);
				rel_no_data.setVisibility(View.GONE);
				if(1 == categoryAdapter.getCategoryLevel()){
					finish();
				}else if(2 == categoryAdapter.getCategoryLevel()){
					
					listData.clear();
					listData.addAll(firstCategoryData);
					categoryAdapter.setCategoryLevel(1);
					categoryAdapter.notifyDataSetChanged();
					// When the list was reached by drilling down, this cache was filled by the
					// non-empty response that showed the level above. The title is taken from its
					// first entry, as after a fetch.
					categoryName = firstCategoryData.get(0).getCategoryName();
					setTitle();					
				}else if(3 == categoryAdapter.getCategoryLevel()){
					// Non-course screens begin at level 3, so there is no level above to return
					// to.
					if(!"course".equals(courseType)){
						finish();
					}else{
						listData.clear();
						listData.addAll(secondCategoryData);
						categoryAdapter.setCategoryLevel(2);
						categoryAdapter.notifyDataSetChanged();
						categoryName = secondCategoryData.get(0).getCategoryName();
						setTitle();	
					}
				}
			}
			
		});
	}
	
	/**
	 * 获取分类
	 */
	private void requestCategory() {
		// The dialog is dismissed at the end of onPostExecute, on both success and failure.
		DialogUtils.loading(this, "正在加载");
		
		String netschoolId = SpUtils.getInstance(this).get("netschoolId", "");
		// The URL is built on the UI thread from the current categoryId, so the background request
		// uses that snapshot.
		final String url = UrlHelper.getCategory("", netschoolId, categoryId, isCourse);
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return HttpHelper.doCookieGet(
						CourseCategoryListActivity.this, url);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					ArrayList<Category> category= JsonParse.getCategory(result,categoryId,categoryName);
					
					// The level was set by the caller before the request, and it picks the cache;
					// the setCategoryLevel calls below set the value it already has.
					if(category.size() > 0){
						
						if(1 == categoryAdapter.getCategoryLevel()){
							firstCategoryData.clear();
							firstCategoryData.addAll(category);
							categoryAdapter.setCategoryLevel(1);
						}else if(2 == categoryAdapter.getCategoryLevel()){
							secondCategoryData.clear();
							secondCategoryData.addAll(category);
							categoryAdapter.setCategoryLevel(2);

						}else if(3 == categoryAdapter.getCategoryLevel()){
							thirdCategoryData.clear();
							thirdCategoryData.addAll(category);
							categoryAdapter.setCategoryLevel(3);
						}
						listData.clear();
						listData.addAll(category);
						categoryAdapter.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
						rel_no_data.setVisibility(View.GONE);
						categoryName = listData.get(0).getCategoryName();
						setTitle();
					}else{
						// An empty response opens search results for the current category with
						// hasChild false and closes this list.
						initNoDataUI();
						jumpToSearchResult(false);
						finish();
					}
				} else {
					// A null result shows the no-data view and leaves the level and list
					// unchanged, so back still restores the level above.
					initNoDataUI();
				}

				if(!DialogUtils.isDissMissLoading()){
					DialogUtils.dismissLoading();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}
	

	
	private void jumpToSearchResult(boolean isFather) {
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra("courseType", courseType);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("titleName", categoryName);
		intent.putExtra("hasChild", isFather);
		// categoryList is the key initData reads on non-course screens, so the displayed
		// categories go along when opening the "all" entry.
		if (isFather && !"course".equals(courseType)) {
			intent.putExtra("categoryList", listData);
		}
		startActivity(intent);
	}
	
	
	private void initNoDataUI() {
		listView.setVisibility(View.GONE);
		rel_no_data.setVisibility(View.VISIBLE);
	}

	

}
