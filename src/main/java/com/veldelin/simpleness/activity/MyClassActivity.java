/*
 * Shows the user's enrolled courses on four swipeable pages, one per course type sent as "all",
 * "package", "presellPackage" and "faceteach". Each page has its own list, offset, data list and
 * adapter. onCreate loads the first page of the first type; each first-page result handled in
 * mHandler fills or refreshes that page and then requests the next type, so the four pages load in
 * a chain and the loading dialog closes at the fourth. Network work runs on a thread pool, and
 * every result comes back as a Message whose what code picks the handling. Load-more requests,
 * end-of-list signals and a recommendation grid fetched on demand for short or empty lists all
 * pass through the same handler.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.PurchaseCourseAdapter;
import com.veldelin.simpleness.adapter.RecommendAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseRecommendEntity;
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the tab labels and the back button, and
 * AdapterView.OnItemClickListener for the recommendation grids of every page.
 */
public class MyClassActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * No-data containers of each page; the handler shows one when that type's first page returns
	 * no courses.
	 */
	private LinearLayout all_no_data;
	
	private LinearLayout network_no_data;
	
	private LinearLayout presale_no_data;
	
	private LinearLayout face_no_data;
	
	/**
	 * Areas inside each no-data container whose height ToReleaseGridView sets to leave room for
	 * the recommendation grid below them.
	 */
	private RelativeLayout all_nodate_rela;
	
	private RelativeLayout net_nodate_rela;
	
	private RelativeLayout pre_nodate_rela;
	
	private RelativeLayout face_nodate_rela;
	
	private TextView all_txt_no_data;
	
	private TextView network_txt_no_data;
	
	private TextView presale_txt_no_data;
	
	private TextView face_txt_no_data;
	
	private  TextView title;
	
	/**
	 * Course lists of the four pages; their row clicks and load-more listeners are set in
	 * initListener.
	 */
	private SingleLayoutListView allList;
	
	private SingleLayoutListView networkList;
	
	private SingleLayoutListView presaleList;
	
	private SingleLayoutListView faceList;
	
	private View all_layout,network_layout,presale_layout,face_layout;
	
	/**
	 * Tab labels; a click moves the pager, and the colours follow in changeTabView.
	 */
	private TextView  class_all; 
	
	private TextView  class_network; 
	
	private TextView  class_presale; 
	
	private TextView  class_face; 
	
	private ViewPager viewpager;
	
	private int currIndex;
	
	private int position_change;
	
	private int position_current;
	
	private int pointerOffset = 0;
	
	private int pageOffset;
	
	private int bmpW;
	
	/**
	 * Index of the page last selected, kept in a static field so it is shared beyond this
	 * instance; written in onPageSelected.
	 */
	public static int currentPageIndex = 0;
	
	/**
	 * Each adapter is created on its type's first result and afterwards only notified; cases 22 to
	 * 25 call them directly, so they rely on the first-page chain having created them.
	 */
	private PurchaseCourseAdapter allListAdapter; 
	
	private PurchaseCourseAdapter networkListAdapter; 
	
	private PurchaseCourseAdapter presaleListAdapter; 
	
	private PurchaseCourseAdapter faceListAdapter; 
	
	/**
	 * Page size sent to the server. The load-more offsets and last-page checks use it too.
	 */
	private int limit = 12;
	
	/**
	 * Offset of the next page per type; each load-more adds limit before requesting, so with limit
	 * 12 the offsets go 0, 12, 24.
	 */
	private int startall = 0;

	private int startnetwork = 0;

	private int startpresale = 0;

	private int startface = 0;
	
	/**
	 * Set to 1 by any load-more and never reset. Once set, an empty result reports code 100
	 * instead of the page code, and case 100 shows its toast.
	 */
	private int flag = 0;
	
	/**
	 * Backing lists handed to the adapters; results are appended in place, so the adapters see
	 * them without being replaced.
	 */
	private List<Myclass> all_class_List_Data = new ArrayList<Myclass>();
	
	private List<Myclass> network_class_List_Data = new ArrayList<Myclass>();
	
	private List<Myclass> presale_class_List_Data = new ArrayList<Myclass>();
	
	private List<Myclass> face_class_List_Data = new ArrayList<Myclass>();
	
	/**
	 * Pages in tab order; ViewPagerAdapter serves them by position.
	 */
	private List<View> viewList = new ArrayList<View>(); 
	
	private TextView drawable_left;
	
	/**
	 * Index of the selected page; load-more only requests for the list on this page, and case 100
	 * acts only on this page.
	 */
	private int choosed = 0;
	
	/**
	 * totalCount of each type's first page, passed to the adapter when it is created.
	 */
	private int allCourseCount;
	
	private int netCourseCount;
	
	private int preCourseCount;
	
	private int faceCourseCount;
	
	/**
	 * Tab labels in page order, so changeTabView can recolour them by page index.
	 */
	private LinkedList<TextView> txt_tab;
	
	private	AppContext appcontext = AppContext.application;
	
	/**
	 * Recommendation boxes inside each page's no-data view, shown by ToReleaseGridView when the
	 * page is empty.
	 */
	private LinearLayout all_recomment;
	
	private LinearLayout network_recomment;
	
	private LinearLayout presale_recomment;
	
	private LinearLayout face_recomment;	
	
	private GridView all_gridView;

	private GridView network_gridView;
	
	private GridView presale_gridView;
	
	private GridView face_gridView;

	/**
	 * Recommendation data shared by all four pages; null until the first fetch assigns it, and
	 * cleared in onDestroy.
	 */
	private CourseRecommendEntity commentdate;

	/**
	 * Single RecommendAdapter over commentdate, set on every page's empty-view grid and footer
	 * grid.
	 */
	private RecommendAdapter adapter;
	
	private View view_bg;
	
	/**
	 * Per page, true until the recommendations have been placed on that page; AddFootToListView
	 * and ToReleaseGridView return the new value.
	 */
	private boolean isAllAdd = true,isNetAdd = true, isPreAdd = true, isFaceAdd = true ;

	/**
	 * Set by the first recommendation request and never cleared, so only one fetch runs for the
	 * life of this instance.
	 */
	private boolean IsRecommentDateRequest = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBaseContentView(R.layout.activit_my_class);
		// initListener needs the lists found by initView, and initData starts the chain whose
		// handler uses both.
		initView();
		initListener();
		initData();
	}
	private void initView(){	
		title = (TextView) findViewById(org.xwalk.core.R.id.title);	
		title.setText("报班课程");
		drawable_left = (TextView) findViewById(R.id.drawable_left);
		drawable_left.setOnClickListener(this);	
		view_bg = findViewById(R.id.view_bg);
		
		// All four pages come from one layout, so each holds the same child ids and every lookup
		// below is repeated per page.
		all_layout = View.inflate(this, R.layout.list_customized_course_buy, null);
		network_layout=View.inflate(this, R.layout.list_customized_course_buy, null);	
		presale_layout=View.inflate(this, R.layout.list_customized_course_buy, null);
		face_layout=View.inflate(this, R.layout.list_customized_course_buy, null);

		all_recomment = (LinearLayout) all_layout.findViewById(R.id.comment_fragment);
		network_recomment = (LinearLayout) network_layout.findViewById(R.id.comment_fragment);
		presale_recomment = (LinearLayout) presale_layout.findViewById(R.id.comment_fragment);
		face_recomment = (LinearLayout) face_layout.findViewById(R.id.comment_fragment);
 
		all_gridView = (GridView) all_layout.findViewById(R.id.comment_fragment_gridview);
		network_gridView = (GridView) network_layout.findViewById(R.id.comment_fragment_gridview);
		presale_gridView = (GridView) presale_layout.findViewById(R.id.comment_fragment_gridview);
		face_gridView = (GridView) face_layout.findViewById(R.id.comment_fragment_gridview);
		// Grid clicks go to this activity's onItemClick, shared by every page's grid.
		all_gridView.setOnItemClickListener(this);
    	network_gridView.setOnItemClickListener(this);
    	presale_gridView.setOnItemClickListener(this);
    	face_gridView.setOnItemClickListener(this);

		all_no_data=(LinearLayout)all_layout.findViewById(R.id.rel_no_data);
		network_no_data=(LinearLayout)network_layout.findViewById(R.id.rel_no_data);
		presale_no_data=(LinearLayout)presale_layout.findViewById(R.id.rel_no_data);
		face_no_data=(LinearLayout)face_layout.findViewById(R.id.rel_no_data);
		
		all_txt_no_data=(TextView)all_layout.findViewById(R.id.txt_no_data);
		network_txt_no_data=(TextView)network_layout.findViewById(R.id.txt_no_data);
		presale_txt_no_data=(TextView)presale_layout.findViewById(R.id.txt_no_data);
		face_txt_no_data=(TextView)face_layout.findViewById(R.id.txt_no_data);
		
		allList = (SingleLayoutListView)all_layout.findViewById(R.id.custom_course_class_list);
		networkList = (SingleLayoutListView)network_layout.findViewById(R.id.custom_course_class_list);
		presaleList = (SingleLayoutListView)presale_layout.findViewById(R.id.custom_course_class_list);
		faceList = (SingleLayoutListView)face_layout.findViewById(R.id.custom_course_class_list);
		all_nodate_rela = (RelativeLayout)all_layout.findViewById(R.id.rel_no_data_rela);
		net_nodate_rela = (RelativeLayout)network_layout.findViewById(R.id.rel_no_data_rela);
		pre_nodate_rela = (RelativeLayout)presale_layout.findViewById(R.id.rel_no_data_rela);
		face_nodate_rela = (RelativeLayout)face_layout.findViewById(R.id.rel_no_data_rela);
		
		class_all=(TextView)findViewById(R.id.class_all);
		class_all.setOnClickListener(this);
		
		class_network=(TextView)findViewById(R.id.class_network);
		class_network.setOnClickListener(this);
		
		class_presale=(TextView)findViewById(R.id.class_presale);
		class_presale.setOnClickListener(this);
		
		class_face = (TextView)findViewById(R.id.class_face);
		class_face.setOnClickListener(this);

		txt_tab = new LinkedList<TextView>();
		txt_tab.add(class_all);
		txt_tab.add(class_network);
		txt_tab.add(class_presale);
		txt_tab.add(class_face);
		viewpager=(ViewPager)findViewById(R.id.viewpager);
		
		viewList.add(all_layout);
		viewList.add(network_layout);
		viewList.add(presale_layout);
		viewList.add(face_layout);
		// Auto load-more starts on; cases 18 to 21 keep it on after a short page, and case 100
		// turns it off.
		allList.setAutoLoadMore(true); 
		networkList.setAutoLoadMore(true); 
		presaleList.setAutoLoadMore(true); 
		faceList.setAutoLoadMore(true); 
		// the adapter attaches itself to the pager
		new ViewPagerAdapter(viewList,viewpager);
		viewpager.setCurrentItem(0);
	}
	
	private void initData() {
		// Only the first type is requested here; the handler requests the other three in turn.
		all_class_List_Data.clear();
		// Without a network no request is made, so the lists stay empty and no loading dialog
		// opens.
		if(!UIUtils.isNetworkAvailable()){
			ToastUtils.makeText(this, "网络异常", 0);
		}else{
			DialogUtils.loading(MyClassActivity.this,"正在加载");
			requestData(startall, limit, 1, 1,"all");
		}
	}
	
	/**
	 * Fetches the recommendation data on a worker thread, then posts code 110 so that AddRecomment
	 * runs again on the main thread with the same type and page.
	 */
	private void requestRecommentDate(final int type, final int page) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Later calls skip the fetch but still post 110. If commentdate is still null by
				// then, AddRecomment calls back here, so the call is re-queued until the first
				// fetch assigns it.
				if(!IsRecommentDateRequest) {
					IsRecommentDateRequest = true;
					// With netSchoolId 0, four recommendations are requested using the stored
					// netschoolId. Otherwise an empty entity marked successful is used without a
					// request.
					if(UrlHelper.netSchoolId == 0) {
						commentdate = AppContext.application.getCourseRecommend(0, 4,"","accountmodelwangxiaoapp", SpUtils.getInstance(getBaseContext()).get("netschoolId", ""));
					} else {
						commentdate = new CourseRecommendEntity();
						commentdate.setSuccess(true);
					}					
				}
				Message msg = new Message();
				msg.arg1 = type;
				msg.arg2 = page;
				msg.what = 110;
				mHandler.sendMessage(msg);
			}
		});
		
	}

	private void initListener(){
		// Row positions are taken as one past the data index: position 1 opens entry 0 of the
		// page's list.
		allList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyClassActivity.this,
						CourseDetailActivity.class);
				intent.putExtra("course_id", all_class_List_Data.get(position-1).courseId+"");
				intent.putExtra("snapshot_id", all_class_List_Data.get(position-1).courseSnapshotInfoId+"");
				startActivity(intent);
			}
		});
		
		networkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyClassActivity.this,
						CourseDetailActivity.class);
				intent.putExtra("course_id", network_class_List_Data.get(position-1).courseId+"");
				intent.putExtra("snapshot_id", network_class_List_Data.get(position-1).courseSnapshotInfoId+"");
				startActivity(intent);
			}
		});
		
		presaleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyClassActivity.this,
						CourseDetailActivity.class);
				intent.putExtra("course_id", presale_class_List_Data.get(position-1).courseId+"");
				intent.putExtra("snapshot_id", presale_class_List_Data.get(position-1).courseSnapshotInfoId+"");
				startActivity(intent);
			}
		});
		
		faceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyClassActivity.this,CourseDetailActivity.class);
				intent.putExtra("course_id", face_class_List_Data.get(position-1).courseId+"");
				intent.putExtra("snapshot_id", face_class_List_Data.get(position-1).courseSnapshotInfoId+"");
				startActivity(intent);
			}
		});
		
		// Load-more is only requested for the selected page. On any other page, or without a
		// network, code -1 shows the network toast. Requests use codes 22 to 25, which append to
		// the list instead of continuing the chain.
		allList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener(){
			@Override
			public void onLoadMore() {
				flag=1;
				if(UIUtils.isNetworkAvailable() && choosed==0){
					// The offset grows before the request and is not rolled back if the request
					// fails.
					startall=startall+limit;
					requestData(startall,limit,1,22,"all");
				}else{
					Message msg=new Message();
					msg.what=-1;
					mHandler.sendMessage(msg);
				}
			}
		});
		
		networkList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener(){
			@Override
			public void onLoadMore() {
				flag=1;
				if(UIUtils.isNetworkAvailable() && choosed==1){
					startnetwork=startnetwork+limit;
					requestData(startnetwork,limit,2,23,"package");
				}else{
					Message msg=new Message();
					msg.what=-1;
					mHandler.sendMessage(msg);
				}
			}
		});
		
		presaleList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener(){
			@Override
			public void onLoadMore() {
				flag=1;
				if(UIUtils.isNetworkAvailable() && choosed==2){
					startpresale=startpresale+limit;
					requestData(startpresale,limit,3,24,"presellPackage");
				}else{
					Message msg=new Message();
					msg.what=-1;
					mHandler.sendMessage(msg);
				}
			}
		});
		faceList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener(){
			@Override
			public void onLoadMore() {
				flag=1;
				if(UIUtils.isNetworkAvailable() && choosed==3){
					startface=startface+limit;
					requestData(startface,limit,4,25,"faceteach");
				}else{
					Message msg=new Message();
					msg.what=-1;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Places the recommendations on one page: type 0 as a footer below a short list, type 1 inside
	 * the empty-page view, with page 1 to 4 selecting the page. Without data yet it starts the
	 * fetch, which calls back here through code 110. If isSuccess is false, nothing is placed and
	 * the page's flag keeps its value.
	 */
	private void AddRecomment(int type, int page) {
		if (commentdate == null) {
			requestRecommentDate(type, page);
		} else {
			if(commentdate.isSuccess()) {
				// Built once from the first successful data and shared by all pages.
				if (adapter == null)
					adapter = new RecommendAdapter(getBaseContext(), commentdate);
				if(type == 0 ) {
					switch(page) {
					case 1:
						isAllAdd = AddFootToListView(allList,isAllAdd);
						break;
					case 2:
						isNetAdd = AddFootToListView(networkList,isNetAdd);
						break;
					case 3:
						isPreAdd = AddFootToListView(presaleList,isPreAdd);
						break;
					case 4:
						isFaceAdd = AddFootToListView(faceList,isFaceAdd);
						break;
					default:
						break;
					}
				} else if(type == 1) {
					switch(page) {
					case 1:
						isAllAdd = ToReleaseGridView(all_gridView, isAllAdd,all_recomment,all_nodate_rela);

						break;
					case 2:
						isNetAdd = ToReleaseGridView(network_gridView, isNetAdd,network_recomment,net_nodate_rela);
						break;
					case 3:
						isPreAdd = ToReleaseGridView(presale_gridView, isPreAdd,presale_recomment,pre_nodate_rela);
						break;
					case 4:
						isFaceAdd = ToReleaseGridView(face_gridView, isFaceAdd,face_recomment,face_nodate_rela);
						break;
					default:
						break;
					}
				}
			} 
		} 
	}

	
	/**
	 * Shows the recommendations on an empty page once; returns the new "still to add" state.
	 */
	private boolean  ToReleaseGridView(GridView gridView, boolean isAdd,LinearLayout linearLayout,RelativeLayout relativeLayout) {
		if(isAdd)
		{
			if(commentdate != null && commentdate.getCourseRecommendDtoCount()>0){
				gridView.setAdapter(adapter);
				// measure(0, 0) passes UNSPECIFIED specs, giving the recommendation box its
				// natural height before layout.
				linearLayout.measure(0, 0);
				int lin_height = linearLayout.getMeasuredHeight();
				int height = getWindowManager().getDefaultDisplay().getHeight();
				// The no-data area gets what is left of the screen after the recommendations and a
				// fixed dp210 margin, e.g. 1920 − 600 − 630 = 690 px on a 1920 px screen.
				int no_date_height = height - lin_height - getResources().getDimensionPixelSize(R.dimen.dp210);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, no_date_height);
				relativeLayout.setLayoutParams(params);  
				relativeLayout.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.VISIBLE);
			}else {
				// With no recommendations, the box is hidden and the no-data area fills the page.
				linearLayout.setVisibility(View.GONE);
				LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				relativeLayout.setLayoutParams(params); 
				relativeLayout.setVisibility(View.VISIBLE);
			}
			// Cleared even when there are no recommendations, so this page is not tried again.
			isAdd = false;
		}
		return isAdd;
		
	}
	
	/**
	 * Adds the recommendation grid as a list footer once; returns the new "still to add" state.
	 */
	private boolean AddFootToListView(SingleLayoutListView mlistview,boolean isAdd) {
		if(isAdd)
		{
			// The flag is only cleared once a footer is added, so a page can still get one on a
			// later call if the data had no recommendations before.
			if(commentdate != null  && commentdate.getCourseRecommendDtoCount()>0) {
				// Each footer is a newly inflated grid using the shared adapter; its clicks go to
				// onItemClick.
				View view = View.inflate(getBaseContext(),R.layout.comment_fragment, null);
				GridView gridview = (GridView) view.findViewById(R.id.comment_fragment_gridview);
				gridview.setOnItemClickListener(this);
				gridview.setAdapter(adapter);
				mlistview.addFooterView(view);
				isAdd = false;
			}
		}
		return isAdd;
		
	}
	
	/**
	 * Posts one page request for a course type on a worker thread. type 1 to 4 picks the page
	 * whose load footer is reset on a short or empty result. handlerType is the code the data
	 * comes back under: 1 to 4 for the first-page chain and 22 to 25 for load-more.
	 */
	private void requestData(final int start, final int limit, final int type,
			final int handlerType,final String courseType) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		params.put("courseType", courseType);
		params.put("pageType", "pic");
		if (UrlHelper.netSchoolId != 0) {
			params.put("orgId", SpUtils.getInstance(this)
					.get("netschoolId", ""));
		}
		// pt carries the current time in milliseconds with each request.
		params.put("pt", System.currentTimeMillis()+"");
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					String json = HttpHelper.doCookiePost(MyClassActivity.this,UrlHelper.myClassListUrl,params);
					int totalCount = new JSONObject(json).optInt("totalCount");
					JSONArray jsonArray=new JSONObject(json).getJSONObject("result").getJSONArray("list");
					// A response with an empty "list" array lands in the else branch. A missing
					// "result" or "list" key throws JSONException instead and is reported as 100,
					// except on a first page (tabs 1 to 4), which goes on with the chain.
					if(json!=null&&!"".equals(json)&&jsonArray.length()!=0){
						List<Myclass> myclassInfo = JsonParse.MyclassInfo(json);
						Message msg=new Message();
						msg.obj=myclassInfo;
						// A page shorter than limit is the last one, e.g. 7 of 12. The reset code
						// 18 to 21 is sent before the data message, so the handler removes the
						// load footer first.
						if (myclassInfo.size() < limit) {
							switch (type) {
							case 1:
								mHandler.sendEmptyMessage(18);
								break;
							case 2:
								mHandler.sendEmptyMessage(19);
								break;
							case 3:
								mHandler.sendEmptyMessage(20);
								break;
							case 4:
								mHandler.sendEmptyMessage(21);
								break;
							default:
								break;
							}
						}
						// Only first-page codes record totalCount; load-more results leave the
						// counts unchanged.
						if (handlerType == 1) {
							allCourseCount=totalCount;
						} else if(handlerType == 2){
							netCourseCount=totalCount;
						} else if(handlerType == 3){
							preCourseCount=totalCount;
						} else if(handlerType == 4){
							faceCourseCount=totalCount;
						}
						msg.what=handlerType;
						mHandler.sendMessage(msg);
					}else{
						switch (type) {
						case 1:
							mHandler.sendEmptyMessage(18);
							break;
						case 2:
							mHandler.sendEmptyMessage(19);
							break;
						case 3:
							mHandler.sendEmptyMessage(20);
							break;
						case 4:
							mHandler.sendEmptyMessage(21);
							break;
						default:
							break;
						}
						// Once flag is set, an empty result ends loading with code 100. Otherwise
						// the page code is sent with a null obj, which the handler shows as an
						// empty page and which keeps the chain going.
						if(flag!=0){
							Message m=new Message();
							m.what=100;
							mHandler.sendMessage(m);
						}else{
							Message msg=new Message();
							msg.what=handlerType;
							mHandler.sendMessage(msg);
						}		
					}
				} catch (Exception e) {
					// A JSON error on a load-more request ends loading with code 100. Any other
					// failure sends handlerType with no data: for codes 1 to 4 this shows the
					// empty page and continues the chain, and for 22 to 25 it only refreshes the
					// list.
					if (e instanceof JSONException && handlerType > 4) {
						Message m = new Message();
						m.what =100;
						mHandler.sendMessage(m);
					} else {
						e.printStackTrace();
						Message msg=new Message();
						msg.what=handlerType;
						mHandler.sendMessage(msg);
					}
				}
			}
		});
	}

	/**
	 * Created on the main thread with the activity, so every worker result is applied to the views
	 * there.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// -1 means load-more was refused, either because there is no network or because the
			// list is not on the selected page.
			case -1:
				ToastUtils.makeText(MyClassActivity.this, "网络连接异常，请检查网络", 1);
				break;
			// Codes 1 to 4 carry the first page of a type. A non-empty list is appended and, if
			// short, gets the footer grid; a null or empty one shows the no-data view with
			// recommendations. Then the next type's list is cleared and requested, chaining 1 to 2
			// to 3 to 4.
			case 1:
				List<Myclass> temp=(List<Myclass>)msg.obj;   
				if(temp != null && temp.size()> 0){
					all_class_List_Data.addAll(temp);
					allList.setVisibility(View.VISIBLE);
					all_no_data.setVisibility(View.GONE);
					if(temp.size()<limit){
						AddRecomment(0, 1);
					}
				}else{
					all_no_data.setVisibility(View.VISIBLE);
					// The no-data area and recommendation box stay invisible until
					// ToReleaseGridView sizes and shows them.
					all_nodate_rela.setVisibility(View.INVISIBLE);
					all_recomment.setVisibility(View.INVISIBLE);
					all_txt_no_data.setText("暂时没有报班课程,快去报名吧!");
					allList.setVisibility(View.GONE);
					AddRecomment(1, 1);
				}
				// The adapter is created on the first result; any later message with this code
				// only notifies it.
				if(allListAdapter!=null){
					allListAdapter.notifyDataSetChanged();
					allList.onLoadMoreComplete();
				}else{
					allListAdapter = new PurchaseCourseAdapter(MyClassActivity.this, all_class_List_Data, 1,allCourseCount);
					allList.setAdapter(allListAdapter);
				}
				network_class_List_Data.clear();
				requestData(startnetwork, limit, 2,2,"package");
				break;
			case 2:
				List<Myclass> temp1=(List<Myclass>)msg.obj;
				if(temp1 != null && temp1.size()> 0){
					network_class_List_Data.addAll(temp1);
					networkList.setVisibility(View.VISIBLE);
					network_no_data.setVisibility(View.GONE);
					if(temp1.size()<limit){
						AddRecomment(0, 2);
					}
				}else{
					network_no_data.setVisibility(View.VISIBLE);
					net_nodate_rela.setVisibility(View.INVISIBLE);
					network_recomment.setVisibility(View.INVISIBLE);
					network_txt_no_data.setText("暂时没有报班课程,快去报名吧!");
					networkList.setVisibility(View.GONE);
					AddRecomment(1, 2);
				}
				if(networkListAdapter!=null){ 
					networkListAdapter.notifyDataSetChanged();
					networkList.onLoadMoreComplete();
				}else{
					networkListAdapter = new PurchaseCourseAdapter(MyClassActivity.this, network_class_List_Data, 1,netCourseCount);
					networkList.setAdapter(networkListAdapter);
				}
					presale_class_List_Data.clear();
					requestData(startpresale, limit, 3,3,"presellPackage");
				break;
			case 3:
				List<Myclass> temp2=(List<Myclass>)msg.obj;
				if(temp2 != null && temp2.size()> 0){
					presale_class_List_Data.addAll(temp2);
					presaleList.setVisibility(View.VISIBLE);
					presale_no_data.setVisibility(View.GONE);
					if(temp2.size()<limit){
						AddRecomment(0, 3);
					}
				}else{
					presale_no_data.setVisibility(View.VISIBLE);
					pre_nodate_rela.setVisibility(View.INVISIBLE);
					presale_recomment.setVisibility(View.INVISIBLE);
					presale_txt_no_data.setText("暂时没有报班课程,快去报名吧!");
					presaleList.setVisibility(View.GONE);
					AddRecomment(1, 3);
				}
				if(presaleListAdapter!=null){
					presaleListAdapter.notifyDataSetChanged();
					presaleList.onLoadMoreComplete();
				}else{
					presaleListAdapter = new PurchaseCourseAdapter(MyClassActivity.this, presale_class_List_Data, 1,preCourseCount);
					presaleList.setAdapter(presaleListAdapter);
				}
				
				face_class_List_Data.clear();
				requestData(startpresale, limit, 4,4,"faceteach");
			break;
			case 4:
				List<Myclass> temp3=(List<Myclass>)msg.obj;
				if(temp3 != null && temp3.size()> 0){
					face_class_List_Data.addAll(temp3);
					faceList.setVisibility(View.VISIBLE);
					face_no_data.setVisibility(View.GONE);
					if(temp3.size()<limit){
						AddRecomment(0, 4);
					}
				}else{
					face_no_data.setVisibility(View.VISIBLE);
					face_nodate_rela.setVisibility(View.INVISIBLE);
					face_recomment.setVisibility(View.INVISIBLE);
					face_txt_no_data.setText("暂时没有报班课程,快去报名吧!");
					faceList.setVisibility(View.GONE);
					AddRecomment(1, 4);
				}
				if(faceListAdapter!=null){
					faceListAdapter.notifyDataSetChanged();
					faceList.onLoadMoreComplete();
				}else{
					faceListAdapter = new PurchaseCourseAdapter(MyClassActivity.this, face_class_List_Data, 1,faceCourseCount);
					faceList.setAdapter(faceListAdapter);
				}
				// End of the chain: view_bg is hidden only here, and the loading dialog opened by
				// initData closes here or in case 100.
				view_bg.setVisibility(View.GONE);
				DialogUtils.dismissLoading();			
			break;
			// Codes 18 to 21 mean a type's last page arrived: the load footer is removed and
			// loading is marked complete, while auto load-more stays on.
			case 18:
				allList.setAutoLoadMore(true);
				allList.removeFooter();
				allList.onLoadMoreComplete();
				break;
			case 19:
				networkList.setAutoLoadMore(true);
				networkList.removeFooter();
				networkList.onLoadMoreComplete();
				break;
			case 20:
				presaleList.setAutoLoadMore(true);
				presaleList.removeFooter();
				presaleList.onLoadMoreComplete();
				break;
			case 21:
				faceList.setAutoLoadMore(true);
				faceList.removeFooter();
				faceList.onLoadMoreComplete();
				break;
			// Codes 22 to 25 carry a load-more page. A null obj comes from a failed request and
			// only refreshes the list; a page shorter than limit adds the recommendation footer.
			case 22:
				if(msg.obj!=null){
					all_class_List_Data.addAll((Collection<? extends Myclass>) msg.obj);
				}
				if(msg.obj!=null && ((Collection<? extends Myclass>) msg.obj).size()<limit){
					AddRecomment(0, 1);
				}
				allListAdapter.notifyDataSetChanged();
				allList.onLoadMoreComplete();
				break;
			case 23:
				if(msg.obj!=null){
					network_class_List_Data.addAll((Collection<? extends Myclass>) msg.obj);
				}
				if(msg.obj!=null && ((Collection<? extends Myclass>) msg.obj).size()<limit){
					AddRecomment(0, 2);
				}
				networkListAdapter.notifyDataSetChanged();
				networkList.onLoadMoreComplete();
				break;
			case 24:
				if(msg.obj!=null){
					presale_class_List_Data.addAll((Collection<? extends Myclass>) msg.obj);
				}
				if(msg.obj!=null && ((Collection<? extends Myclass>) msg.obj).size()<limit){
					AddRecomment(0, 3);
				}
				presaleListAdapter.notifyDataSetChanged();
				presaleList.onLoadMoreComplete();
				break;
			case 25:
				if(msg.obj!=null){
					face_class_List_Data.addAll((Collection<? extends Myclass>) msg.obj);
				}
				if(msg.obj!=null && ((Collection<? extends Myclass>) msg.obj).size()<limit){
					AddRecomment(0, 4);
				}
				faceListAdapter.notifyDataSetChanged();
				faceList.onLoadMoreComplete();
				break;
			case 100:
				// The toast appears only once a load-more has run.
				if(flag!=0){
					ToastUtils.makeTip(MyClassActivity.this, "没有更多的数据可加载", 0);
				}
				// Only the selected page is stopped: load-more is switched off and the
				// recommendation footer is added.
				if(choosed==0){
				allList.setAutoLoadMore(false);
				allList.setCanLoadMore(false);
				allList.onLoadMoreComplete();
				allList.removeFooter();
				AddRecomment(0, 1);
				}
				if(choosed==1){
				networkList.setAutoLoadMore(false);
				networkList.setCanLoadMore(false);
				networkList.onLoadMoreComplete();
				networkList.removeFooter();
				AddRecomment(0, 2);
				}
				if(choosed==2){
				presaleList.setCanLoadMore(false);
				presaleList.setAutoLoadMore(false);
				presaleList.onLoadMoreComplete();
				presaleList.removeFooter();
				AddRecomment(0, 3);
				}
				if(choosed==3){
				faceList.setCanLoadMore(false);
				faceList.setAutoLoadMore(false);
				faceList.onLoadMoreComplete();
				faceList.removeFooter();
				AddRecomment(0, 4);
				}	 
				DialogUtils.dismissLoading();
				break;
			// Code 110 means the recommendation fetch finished; AddRecomment is retried for the
			// page that asked.
			case 110:
				int type = msg.arg1;
				int page = msg.arg2;
				AddRecomment(type, page);
				break;
			}
		}
	};
	
	/**
	 * Serves the four prebuilt pages by position and tracks the selected page for load-more gating
	 * and tab colours.
	 */
	private class ViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{  
        private List<View> viewLists;
        private ViewPager viewPager;
	        public ViewPagerAdapter(List<View> list,ViewPager viewPager){
	            viewLists = list;
	            this.viewPager =viewPager;
	            // A limit of 4 keeps all four pages attached, so lists and their loaded rows
	            // survive swiping.
	            this.viewPager.setOffscreenPageLimit(4);
	            this.viewPager.setAdapter(this);
	            this.viewPager.setOnPageChangeListener(this);
	        }
	        @Override
	        public void destroyItem(View container, int position, Object object) {
	            ((ViewPager) container).removeView(viewLists.get(position));
	        }
	 
	        @Override
	        public Object instantiateItem(View container, int position) {
	            ((ViewPager) container).addView(viewLists.get(position), 0);
	            return viewLists.get(position);
	        }
	        @Override
	        public int getCount() {
	            return viewLists.size();
	        }
	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            return view == object;
	        }
	        @Override
	        public void onPageScrollStateChanged(int state) {
	        }
	        @Override
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        }
	 
	        @Override
	        public void onPageSelected(int position) {
	        	// choosed gates load-more and case 100, so it has to follow the visible page.
	        	if(choosed!=position){
	        		choosed = position;
	        	}
	        	currentPageIndex = position;
	            // The previous and new positions are kept so changeTabView can recolour both;
	            // swiping from 0 to 2 greys tab 0 and highlights tab 2.
	            position_change=position_current;
	            position_current=position;
		        changeTabView(position_change,position_current);
	        }   
    }
	
	
	@Override
	public void onClick(View view) {
		// Tab labels switch pages through the pager, so onPageSelected updates the selection and
		// the colours.
		switch(view.getId()){
		case R.id.class_all:
			viewpager.setCurrentItem(0);
			break;
		case R.id.class_network:
			viewpager.setCurrentItem(1);
			break;
		case R.id.class_presale:
			viewpager.setCurrentItem(2);
			break;
		case R.id.class_face:
			viewpager.setCurrentItem(3);
			break;
		case R.id.drawable_left:
			// finish() falls through to the empty default.
			finish();
		default:
			break;
		}
	}

    /**
     * Handles clicks on any page's recommendation grid. position indexes commentdate's course
     * list, the same data the shared adapter shows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        if(UIUtils.isNetworkAvailable()) {
        	
        	CourseRecommendEntity.CourseRecommend listBean = commentdate.getCourseList().get(position);
			if(listBean != null)
			{
				Intent intent = new Intent(getBaseContext(), CourseDetailActivity.class);
				intent.putExtra("course_id", String.valueOf(listBean.getId()));
				// source is the fixed app value, added only when the entry has a source of its
				// own.
				if (listBean.getSource() !=null)
				intent.putExtra("source", "accountmodelwangxiaoapp");
				// These extras mark the detail screen as opened from a recommendation and pass the
				// entry's recommend type and uuid.
				intent.putExtra("goods_source", "recommend");
				intent.putExtra("themeId", 0L);
				intent.putExtra("IsRecommend", true);
				intent.putExtra("recommendType", listBean.getRecommendType());
				intent.putExtra("uuid", listBean.getUuid());
				startActivity(intent);	
			}
		} else {
			ToastUtils.makeText(getApplicationContext(), "网络异常，请检查网络设置", 0);
		}
    }
    /**
     * Greys the previous tab and colours the current one. When both are the same index, the
     * current colour is applied last and wins.
     */
    private void changeTabView(int pos_change, int pos_current){
    	txt_tab.get(pos_change).setTextColor(getResources().getColor(R.color.font_other_color));
    	txt_tab.get(pos_current).setTextColor(getResources().getColor(R.color.theme_blue));
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The shared recommendation data is dropped with the activity; IsRecommentDateRequest is
    	// not reset.
    	commentdate = null;
    }
}
