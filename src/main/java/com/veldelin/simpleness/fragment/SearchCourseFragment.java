/*
 * Loads and shows the course search page for the net school whose id is stored in shared
 * preferences. initData fetches a category payload on a background thread, and ParseData splits it
 * into a category grid (first list entry) and up to four guess-like course tiles (second list
 * entry), falling back to an empty-state view. Tapping a category fetches its subcategories, and
 * isHaschild then opens either a category list screen or a search result screen. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, reloads the data when it
 * receives the refreshOrg action.
 */
package com.veldelin.simpleness.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.CourseCategoryListActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.SearchActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.adapter.CourseCategoryAdapter;
import com.veldelin.simpleness.entity.OtherFSubCategory;
import com.veldelin.simpleness.entity.SearchGuessLike;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.GridViewInScrollView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.im.utils.SpUtils;

import java.util.ArrayList;

/**
 * Must be hosted by SearchActivity, because onCreate casts the host to it and isHaschild reads its
 * fromWhichAct field.
 */
@SuppressLint("NewApi")
public class SearchCourseFragment extends Fragment implements OnClickListener {
    protected static final String TAG = "SearchCourseFragment";
    private View searchCourseView;
    private Context context;
    private LinearLayout gridView_guess;
    private GridViewInScrollView gridView_course_category;
	private String netschoolId;
	private CourseCategoryAdapter courseCategoryAdapter;
	private TextView expand;
	private View shadow;
	private View view1;
	/**
	 * Empty-state view that hideAllModel shows when there is nothing to display.
	 */
	private RelativeLayout rel_no_data;
	private LinearLayout layout_category;
	private LinearLayout layout_guess_like;
	private boolean isClick = false;
	/**
	 * Set by a category tap just before loadSubcategoryData and read again by that request's
	 * background call and its callback, so it always holds the most recently tapped category.
	 */
	private String categoryId;
	private String categoryName;
	/**
	 * Category list from the last successful parse, used for the more-than-six check.
	 */
	private ArrayList<SearchGuessLike.Result.Total.SubCategory> categorieslist;
	SearchActivity activity;
	
	/**
	 * The expand action goes to receiveEexpand; the refreshOrg action reloads with refresh set to
	 * true.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.veldelin.netSchool.expand".equals(action)){
				receiveEexpand();
			}else if("com.veldelin.netSchool.refreshOrg".equals(action)){
				initData(true);
			}
		}
		
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        activity = (SearchActivity) getActivity();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.veldelin.netSchool.expand");
        intentFilter.addAction("com.veldelin.netSchool.refreshOrg");
    	// Registered on the host activity rather than the fragment, so it must be unregistered in
    	// onDestroy to match.
    	getActivity().registerReceiver(receiver, intentFilter);
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        searchCourseView = inflater.inflate(R.layout.search_course_fragment, container, false);
        // Kept for the async callbacks and intents created after this point.
        context = getActivity();
        initView();
        // Runs after initView, because ParseData and hideAllModel use the views found there.
        initData(false);
        
        return searchCourseView;
    }

	/**
	 * With an empty netschoolId nothing happens and no request is made. When offline, a toast
	 * appears and the empty state is shown. Otherwise a loading dialog opens, a cookie GET runs in
	 * doInBackground, and its result is parsed on the UI thread.
	 */
	private void initData(boolean refrsh) {
		netschoolId = SpUtils.getInstance(context).get("netschoolId", "");
		
		if(!TextUtils.isEmpty(netschoolId)){
			if(!UIUtils.isNetworkAvailable()){
				ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected),Toast.LENGTH_SHORT);
				hideAllModel();
			}else{
				if(refrsh){
					// On refresh the old adapter reference is dropped; ParseData builds a new one
					// only if categories arrive.
					if(courseCategoryAdapter != null){
						courseCategoryAdapter = null;
					}
				}
				DialogUtils.loading(context);
				new AsyncTask<Void, Void, String>(){

					@Override
					protected String doInBackground(Void... params) {
					
						return HttpHelper.doCookieGet(context, UrlHelper.getSearchCategoryUrl(netschoolId));
					}

					@Override
					protected void onPostExecute(String result) {
						// Views and resources need the fragment to be attached. When it is
						// detached the result is discarded and only the loading dialog is closed.
						if(isAdded()){
							ParseData(result);
							AppLog.d(TAG, UrlHelper.getSearchCategoryUrl(netschoolId));
							super.onPostExecute(result);
						}else if(!DialogUtils.isDissMissLoading()){
							DialogUtils.dismissLoading();
						}
					}
					
				}.execute();
			}
		}
	}

	/**
	 * A Gson exception shows the empty state and closes the dialog. A null result makes fromJson
	 * return null, which also leads to the empty state. Each section becomes visible only when its
	 * list is non-empty.
	 */
	protected void ParseData(String result) {
		SearchGuessLike searchData = null;
		
		try {
			searchData = new Gson().fromJson(result, SearchGuessLike.class);
		} catch (Exception e) {
			hideAllModel();
			if(!DialogUtils.isDissMissLoading()){
				DialogUtils.dismissLoading();
			}
			return;
		}
		
		// Assumes result.list holds at least two entries: index 0 holds categories and index 1
		// holds guess-like courses.
		if(searchData != null && searchData.result != null){
			rel_no_data.setVisibility(View.GONE);
			// Stays true only when both sections are empty, so that case shows the empty state.
			boolean isHideAll = true;
			ArrayList<SearchGuessLike.Result.Total.SubCategory> list;
			if(searchData.result.list.get(0).list != null && searchData.result.list.get(0).list.size()>0){
				layout_category.setVisibility(View.VISIBLE);
				shadow.setVisibility(View.VISIBLE);
				
				categorieslist = searchData.result.list.get(0).list;
				initCategoryData(categorieslist);
				isHideAll = false;
			}else{
				layout_category.setVisibility(View.GONE);
				shadow.setVisibility(View.GONE);
			}
			
			if(searchData.result.list.get(1).list != null && searchData.result.list.get(1).list.size()>0){
				layout_guess_like.setVisibility(View.VISIBLE);
				view1.setVisibility(View.VISIBLE);
				 list = searchData.result.list.get(1).list;
				initGuessData(list);
				isHideAll = false;
			}else{
				view1.setVisibility(View.GONE);
				layout_guess_like.setVisibility(View.GONE);
			}
			
			if(isHideAll){
				hideAllModel();
			}
			
		}else{
			hideAllModel();
		}
		// Reached on every path except a parse failure, which already closed the dialog before
		// returning.
		if(!DialogUtils.isDissMissLoading()){
		DialogUtils.dismissLoading();
		}
		
	}

	/**
	 * Shows the empty state and hides both sections together with their separator views (shadow
	 * and view1).
	 */
	protected void hideAllModel() {
		rel_no_data.setVisibility(View.VISIBLE);
		shadow.setVisibility(View.GONE);
		layout_category.setVisibility(View.GONE);
		
		view1.setVisibility(View.GONE);
		layout_guess_like.setVisibility(View.GONE);
	}

	/**
	 * Fills a fixed grid of four tiles, with tiles 3 and 4 in layout2. For example, size 3 makes
	 * tile 4 invisible, while size 1 removes layout2 and makes tile 2 invisible. Entries beyond
	 * the fourth are ignored.
	 */
	private void initGuessData(final ArrayList<SearchGuessLike.Result.Total.SubCategory> list) {
		int size = list.size();
		ImageView img1 = (ImageView)searchCourseView.findViewById(R.id.img1);
		TextView title1 = (TextView)searchCourseView.findViewById(R.id.title1);
		LinearLayout iterm1 = (LinearLayout)searchCourseView.findViewById(R.id.iterm1);
		
		ImageView img2 = (ImageView)searchCourseView.findViewById(R.id.img2);
		TextView title2 = (TextView)searchCourseView.findViewById(R.id.title2);
		LinearLayout iterm2 = (LinearLayout)searchCourseView.findViewById(R.id.iterm2);
		
		ImageView img3 = (ImageView)searchCourseView.findViewById(R.id.img3);
		TextView title3 = (TextView)searchCourseView.findViewById(R.id.title3);
		LinearLayout iterm3 = (LinearLayout)searchCourseView.findViewById(R.id.iterm3);
		
		ImageView img4 = (ImageView)searchCourseView.findViewById(R.id.img4);
		TextView title4 = (TextView)searchCourseView.findViewById(R.id.title4);
		LinearLayout iterm4 = (LinearLayout)searchCourseView.findViewById(R.id.iterm4);
		
		View layout2_margin = searchCourseView.findViewById(R.id.layout2_margin);
		LinearLayout layout2 = (LinearLayout)searchCourseView.findViewById(R.id.layout2);
		
		if (size == 3) {
			// INVISIBLE rather than GONE keeps the tile's space, so the remaining tile in the row
			// keeps its width.
			iterm4.setVisibility(View.INVISIBLE);
		}else if(size == 2){
			layout2.setVisibility(View.GONE);
			layout2_margin.setVisibility(View.GONE);
		}else if(size == 1){
			layout2.setVisibility(View.GONE);
			layout2_margin.setVisibility(View.GONE);
			iterm2.setVisibility(View.INVISIBLE);
		}else if(size == 0){
			gridView_guess.setVisibility(View.GONE);
		}
		// Each tile opens the course at the same list index, and Glide uses one default drawable
		// as both placeholder and error image.
		if(size >= 1){
			iterm1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jumpToCourseDetail(list.get(0).serviceId);
				}
			});
			title1.setText(list.get(0).title);
			Glide.with(img1.getContext()).load(list.get(0).photoUrl).placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(img1);
		}
		if(size >= 2){
			iterm2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jumpToCourseDetail(list.get(1).serviceId);
				}
			});
			title2.setText(list.get(1).title);
			Glide.with(img2.getContext()).load(list.get(1).photoUrl).placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(img2);
		}
		if(size >= 3){
			iterm3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					jumpToCourseDetail(list.get(2).serviceId);
				}
			});
			title3.setText(list.get(2).title);
			Glide.with(img3.getContext()).load(list.get(2).photoUrl).placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(img3);
		}
		if(size >= 4){
			iterm4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jumpToCourseDetail(list.get(3).serviceId);
				}
			});
			title4.setText(list.get(3).title);
			Glide.with(img4.getContext()).load(list.get(3).photoUrl).placeholder(R.drawable.img_default_load_course).error(R.drawable.img_default_load_course).into(img4);
		}
	}

	/**
	 * Passes the guess-like entry's serviceId as the "course_id" extra.
	 */
	protected void jumpToCourseDetail(String serviceId) {
		Intent intent = new Intent(context, CourseDetailActivity.class);
		intent.putExtra("course_id", serviceId);
		startActivity(intent);
	}

	/**
	 * The expand link appears only for more than six categories: 6 entries hide it, 7 show it. The
	 * click listener looks up the tapped entry in this list, so the list must match the adapter's
	 * order.
	 */
	private void initCategoryData(final ArrayList<SearchGuessLike.Result.Total.SubCategory> list) {
		
		if(list.size() <= 6){
			expand.setVisibility(View.GONE);
		}else{
			expand.setVisibility(View.VISIBLE);
		}
		
		courseCategoryAdapter = new CourseCategoryAdapter(context, list);
		gridView_course_category.setAdapter(courseCategoryAdapter);
		gridView_course_category.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SearchGuessLike.Result.Total.SubCategory subCategory = list.get(position);
				categoryId = subCategory.categoryId;
				categoryName = subCategory.categoryName;
				
				loadSubcategoryData();
			}
		});
		
	}
	
	/**
	 * When offline only a toast is shown. Otherwise the subcategories of categoryId are fetched,
	 * and the dialog closes before the isAdded check, so it closes even if the fragment was
	 * detached.
	 */
	protected void loadSubcategoryData() {
		if(!UIUtils.isNetworkAvailable()){
			ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
		}else{
			DialogUtils.loading(context,"加载中");
			new AsyncTask<Void, Void, String>(){

				@Override
				protected String doInBackground(Void... params) {
					return HttpHelper.doCookieGet(context, UrlHelper.getOtherFCategoryUrl(categoryId));
				}

				@Override
				protected void onPostExecute(String result) {
					String test = categoryId;
					if(!DialogUtils.isDissMissLoading()){
						DialogUtils.dismissLoading();
					}
					AppLog.d(TAG, UrlHelper.getOtherFCategoryUrl(categoryId));
					// Navigation happens only while attached, because isHaschild starts
					// activities.
					if(isAdded()){
						isHaschild(result);
					}
					AppLog.d("test",test+"    "+ result);
					super.onPostExecute(result);
				}
				
			}.execute();
		}
	}
	
	/**
	 * A parse failure returns with no navigation. A non-empty dtos.list opens the category list
	 * for the tapped category. Any other result, including a null payload, opens
	 * SearchResultActivity for that category with hasChild false and the host's fromWhichAct.
	 */
	protected void isHaschild(String result){
		
		OtherFSubCategory subdata = null;
		try {
			subdata = new Gson().fromJson(result, OtherFSubCategory.class);
		} catch (Exception e) {
			return;
		}
		
		if(subdata != null && subdata.dtos != null && subdata.dtos.list!= null && subdata.dtos.list.size()>0){
	
				jumpToListCategory(categoryId, categoryName);
		}else{
			Intent intent = new Intent(context, SearchResultActivity.class);
			intent.putExtra("categoryId", categoryId);
			intent.putExtra("titleName", categoryName);
			intent.putExtra("courseType", "course");
			intent.putExtra("hasChild", false);
			intent.putExtra("fromWhichAct", activity.fromWhichAct);
			startActivity(intent);
		}
		
	}

	/**
	 * Caches the views that later loads toggle; it must run before any parse touches them.
	 */
	private void initView() {
		gridView_course_category = (GridViewInScrollView)searchCourseView.findViewById(R.id.gridView_course_category);
		gridView_guess = (LinearLayout)searchCourseView.findViewById(R.id.gridView_guess);

		expand = (TextView)searchCourseView.findViewById(R.id.expand);
		expand.setOnClickListener(this);
		gridView_course_category.setFocusable(false);

		layout_category = (LinearLayout)searchCourseView.findViewById(R.id.layout_category);
		layout_guess_like = (LinearLayout)searchCourseView.findViewById(R.id.layout_guess_like);

		shadow = searchCourseView.findViewById(R.id.shadow);
		view1 = searchCourseView.findViewById(R.id.view1);

		rel_no_data = (RelativeLayout)searchCourseView.findViewById(R.id.rel_no_data);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expand:
			// Opens the category list with an empty id and name instead of a tapped category.
			jumpToListCategory("","");
			break;

		default:
			break;
		}

	}

	private void goToEexpand() {
		if(courseCategoryAdapter != null && categorieslist.size() > 6){
			if(isClick){
				isClick = false;
			}else{
				isClick = true;
			}
		}
	}

	private void receiveEexpand() {
		if(courseCategoryAdapter != null && courseCategoryAdapter.getCount() <= 6){
			
		}
	}
	@Override
	public void onDestroy() {
		
		// Matches the registration in onCreate on the same activity.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * The isAdded guard keeps startActivity from running when the fragment is detached, because it
	 * can be reached from an async callback.
	 */
	private void jumpToListCategory(String categoryId,String categoryName) {
		if(isAdded()){
			Intent intent = new Intent(context, CourseCategoryListActivity.class);
			intent.putExtra("courseType", "course");
			intent.putExtra("categoryId", categoryId);
			intent.putExtra("categoryName", categoryName);
			startActivity(intent);
		}
	}
}
