/*
 * Lists course messages stored in the group's local chat table and opens a course's detail page on
 * tap. Rows with msgType 105 are read oldest first into allCourseList, and courseList, which the
 * adapter shows, takes the first 12. Load-more then copies the next 12 from allCourseList in
 * memory without querying again, while refresh clears both lists and reads the table again.
 * initData handles all three cases, and its flags choose the path.
 */
package com.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.im.IM;
import com.im.adapter.GroupCourseAdapter;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.util.ArrayList;

public class GroupCourseActivity extends BaseActivity implements View.OnClickListener{
	private String gId,tableName;
	private SingleLayoutListView listview;
	private GroupCourseAdapter adapter;
	private RelativeLayout no_data_layout;
	private IMDAO mDAO;
	private int start = 0;
	/**
	 * Largest number of rows requested in one query.
	 */
	private final int limit = 12000;
	/**
	 * Rows currently shown: a prefix of allCourseList, grown 12 at a time.
	 */
	private ArrayList<MsgBean> courseList = new ArrayList<MsgBean>();
	private ArrayList<MsgBean> allCourseList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_group_course);
		Intent intent = getIntent();
		gId = intent.getStringExtra("gId");
		initView();
		initData(start, limit, false,false);
	}
	private void initView(){
		tableName = "chat"+IM.getInstance().userInfo.accountId+gId;
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		listview = (SingleLayoutListView) findViewById(R.id.listview);
		no_data_layout  = (RelativeLayout) findViewById(R.id.rel_no_data);
	}
	
	/**
	 * s and l are an offset and an end index. For a query they form the s,l string passed as the
	 * last argument, such as 0,12000. For load-more they bound the subList copied from
	 * allCourseList. Example: with 30 stored rows, 12 show at first. Load-more copies rows 12 to
	 * 24, then 24 to 30 because l=36 exceeds the size. The next call finds both sizes equal and
	 * reports no more content.
	 */
	private void initData(int s, int l, boolean isrefresh, boolean isloadmore) {	
		mDAO = IMDAO.getInstance(IM.getInstance().roomDB);
		if (isloadmore) {
			if (allCourseList.size() == courseList.size()) {
				listview.removeFooter();//去除底部控件
                listview.onLoadMoreComplete();
                ToastUtils.makeTip(this, "没有过多内容", Toast.LENGTH_SHORT);
			}else {
				if (l > allCourseList.size()) {
					courseList.addAll(allCourseList.subList(s, allCourseList.size()));
				}else{
					courseList.addAll(allCourseList.subList(s, l));
				}
				adapter.notifyDataSetChanged();
				listview.onLoadMoreComplete();
				if(courseList.size() < 6){
					listview.removeFooter();
				}
			}					
		}else {
			if (isrefresh) {
				allCourseList.clear();
				courseList.clear();
				allCourseList = mDAO.queryMsg(tableName, null, "msgType=?", new String[]{"105"}, 
						null, null, "msgTime"+" ASC", s+","+l);
				if (allCourseList.size() < 12) {
					courseList.addAll(allCourseList);
				}else {
					courseList.addAll(allCourseList.subList(0, 12));
				}
				// On refresh the adapter is given the newly queried list through notifyData,
				// because allCourseList now refers to a different object than the one the adapter
				// was built with.
				adapter.notifyData(allCourseList);
				listview.onRefreshComplete();
				if(courseList.size() < 6){
					listview.removeFooter();
				}
			}else {
				allCourseList = mDAO.queryMsg(tableName, null, "msgType=?", new String[]{"105"}, 
						null, null, "msgTime"+" ASC", s+","+l);
				// The list, adapter and listeners are set up only when the query returns a list.
				if (allCourseList!=null) {		
					if (allCourseList.size() < 12) {
						courseList.addAll(allCourseList);
					}else {
						courseList.addAll(allCourseList.subList(0, 12));
					}
					initListView();
				}
			}

		}
	}
	private void initListView() {
		adapter = new GroupCourseAdapter(this, courseList,allCourseList,no_data_layout);
		listview.setAdapter(adapter);
		listview.setAutoLoadMore(true);
		listview.setOnLoadListener(mOnLoad);
		listview.setOnRefreshListener(mOnRefresh);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position - 1 indexes courseList, so the first position is not a data row; the
				// course id comes from the stored message.
				MsgBean msgBean = courseList.get(position-1);
				startActivity(new Intent(GroupCourseActivity.this, CourseDetailActivity.class)
				.putExtra("course_id", msgBean.getCourseId()));
			}
		});
		if(courseList.size() <6){
			listview.removeFooter();
		}
	}
	private final SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			if(!UIUtils.isNetworkAvailable()){
				ToastUtils.makeText(GroupCourseActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
				// Without a network, auto load-more is turned off; refresh turns it back on.
				listview.setAutoLoadMore(false);
			}else{
				// The next page starts at the number of rows shown and ends 12 rows later.
				start = courseList.size();					
				initData(start, start+12, false, true);
			}

		}
	};
	private final SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			if(!UIUtils.isNetworkAvailable()){
				ToastUtils.makeText(GroupCourseActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
			}else{
				if (courseList != null) {
					start = 0;
					listview.setAutoLoadMore(true);
					listview.setOnLoadListener(mOnLoad);
					initData(start, limit, true,false);
				}
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}

	}

}
