/*
 * Shows the current user's push notifications as a paged list. A pool thread fetches a page
 * through appContext.getPushLitBean, saves it to PushDBManager with duplicates dropped, and reads
 * local rows back starting from the newest network send time. Results reach the main thread as
 * LOAD_OVER, LOAD_MORE or LOAD_AGAIN messages; the handler merges them into entities by pushId,
 * and LOAD_AGAIN chains straight into another fetch from netEnd. The fields netStart, netEnd and
 * dbTime carry the paging cursors between these steps, while isLoading and isLoadOver gate the
 * scroll-to-bottom trigger that calls requestMore.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.NotificationCenterAdapter;
import com.veldelin.simpleness.db.PushDBManager;
import com.veldelin.simpleness.entity.PushListBean;
import com.veldelin.simpleness.entity.PushListBean.PushEntity;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NotificationCenterActivity extends BaseActivity {

	
	private TextView back;
	private TextView title;
	/**
	 * Self reference used as the Context for dialogs, the adapter, the footer inflater and the
	 * intents.
	 */
	private NotificationCenterActivity activity;
	private ListView notification_list;
	private NotificationCenterAdapter adapter;
	private PushDBManager manager;
	private String netStart;//网络获取到的列表的最新一条数据的时间
	private String netEnd;//网络获取到的列表的最后一条数据的时间
	private String dbTime;//每次查询本地保存的数据的最后一条数据的时间（根据总数可能需要查几次）
	private String dbStartTime;
	private String endTime;
	/**
	 * The list actually handed to the adapter; it grows through addNewEntities and the LOAD_AGAIN
	 * merge, both of which skip rows whose pushId is already present, and shrinks only through the
	 * delete dialog.
	 */
	private ArrayList<PushEntity> entities = new ArrayList<PushEntity>();
	/**
	 * Holds the batch carried by the latest handler message and is overwritten by each one.
	 */
	private ArrayList<PushEntity> dbEntities = new ArrayList<PushEntity>();  
	/**
	 * Attached only when LOAD_MORE creates the adapter, and removed by LOAD_OVER to show that no
	 * further page follows.
	 */
	private View moreView;              //加载更多view
	public static final int LOAD_OVER = 1; 					//刷新数据并去掉底部加载更多view
	public static final int LOAD_MORE = 2;  				//追加数据（首次时加上底部加载更多view）
	public static final int LOAD_AGAIN = 3; 				//去重合并数据后再次请求
	public String startTime;
	/**
	 * Set on the main thread when a request starts and cleared by the worker at the end of run;
	 * the LOAD_AGAIN branches return before clearing it, and the follow-up requestDataAgain sets
	 * it again.
	 */
	public boolean isLoading = false;                           //是否正在加载数据
	/**
	 * Nothing in this class resets it, so after a final page, scrolling to the bottom no longer
	 * calls requestMore.
	 */
	public boolean isLoadOver = false;                          //是否加载完成

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_notification_center);
		activity = NotificationCenterActivity.this;
		
		manager = PushDBManager.getInstance(activity);
		
		//将当前用户保存的"now"值转存到"last"，并将"now"置为false
		try {
			// The per-user value is keyed by accountId as a string and stored as a JSON object
			// text.
			String user_rp = SpUtils.getInstance(appContext).get(""+appContext.userInfo.accountId, "");
			JSONObject  json = new JSONObject(user_rp);
			boolean now = json.optBoolean("now");
			
			// "now" is read before it is overwritten, so its old value is what moves into "last";
			// any parse or storage failure is swallowed and leaves the stored value unchanged.
			json.put("last", now);
			json.put("now", false);
			
			SpUtils.getInstance(appContext).put(""+appContext.userInfo.accountId, json.toString());
		} catch (Exception e) {}
		
		
		// Calling this before initView is allowed because handler runs on the main thread: worker
		// messages are not handled until onCreate returns, by which time notification_list and
		// moreView exist.
		requestDataBegin();
		initView();
		initListener();
	}


	
	private void requestDataBegin() {
		DialogUtils.loading(activity);
		isLoading = true;

		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				
				//网络获取数据并去重保存至本地，再根据总数从本地组织列表数据
				PushListBean pushListBean = appContext.getPushLitBean(null, null, null);
				List<PushEntity> netList = pushListBean.getList();
				manager.saveNotificationListWithDeWeight(netList);
				int count = pushListBean.getTotalCount();
	
				// The branch depends on the server's total count, not on the size of netList: zero
				// ends loading, one to ten shows everything from local storage, and more than ten
				// pages.
				if(count == 0){
					//总数为0的时候
					Message message = Message.obtain();
					message.what = LOAD_OVER;
					handler.sendMessage(message);
					isLoadOver = true;
				}else if(count > 0 && count <= 10){
					
					//从本地中获取数据，因为本地有网络返回的数据直接组织列表数据就行;
					String netStart = netList.get(0).getSendTime();
					List<PushEntity> dbList = manager.getListTen(netStart);
					
					Message message = Message.obtain();
					message.what = LOAD_OVER;
					message.obj = dbList;
					handler.sendMessage(message);
					
					isLoadOver = true;
					
				}else if(count > 10){
					//以网络返回的最新时间查询本地的10条数据
					netStart = netList.get(0).getSendTime();//第一个时间
					List<PushEntity> dbList = manager.getListTen(netStart);
					// Fewer than ten local rows means the page falls short; netEnd records the
					// oldest network send time so that requestDataAgain continues the fetch from
					// there.
					if(dbList.size() < 10){
						netEnd = netList.get(netList.size()-1).getSendTime();//最后一个时间
						Message message = Message.obtain();
						message.what = LOAD_AGAIN;
						message.obj = dbList;
						handler.sendMessage(message);
						return;
					}else{
						// dbTime becomes the send time of the oldest row shown and is the cursor
						// requestMore passes to the server.
						dbTime = dbList.get(dbList.size()-1).getSendTime();
						Message message = Message.obtain();
						message.what = LOAD_MORE;
						message.obj = dbList;
						handler.sendMessage(message);
					}
				}
				
				isLoading = false;//加载结束
				
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Redraws rows after returning from a course or web page opened with request codes 3 or 4.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// Result code 6 is set on each exit path: back press, swipe finish and the title bar back
		// button.
		setResult(6);
		finish();
	}
	
	private void requestDataAgain() {
		DialogUtils.loading(activity);
		isLoading = true;

		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				
				//以网络返回的最后一条时间继续从网络获取数据并去重保存至本地
				PushListBean pushListBean = appContext.getPushLitBean(null, netEnd, null);
				List<PushEntity> netList = pushListBean.getList();
				manager.saveNotificationListWithDeWeight(netList);
				int count = pushListBean.getTotalCount();
				
				if(count == 0){
					//总数为0的时候
					Message message = Message.obtain();
					message.what = LOAD_OVER;
					handler.sendMessage(message);
					isLoadOver = true;
				}else if(count > 0 && count <= 10){
					//从本地中获取数据，因为本地有网络返回的数据直接组织列表数据就行;
					String netStart = netList.get(0).getSendTime();
					List<PushEntity> dbList = manager.getListTen(netStart);
					
					Message message = Message.obtain();
					message.what = LOAD_OVER;
					message.obj = dbList;
					handler.sendMessage(message);
					
					isLoadOver = true;
					
				}else if(count > 10){
					//以之前保存的最新时间查询本地的10条数据
					List<PushEntity> dbList = manager.getListTen(netStart);
					if(dbList.size() < 10){
						
						netEnd = netList.get(netList.size()-1).getSendTime();//最后一个时间
						
						Message message = Message.obtain();
						message.what = LOAD_AGAIN;
						message.obj = dbList;
						handler.sendMessage(message);
						return;
					}else{
						dbTime = dbList.get(dbList.size()-1).getSendTime();
						Message message = Message.obtain();
						message.what = LOAD_MORE;
						message.obj = dbList;
						handler.sendMessage(message);
					}
				}
				
				isLoading = false;//加载结束
				
			}
		});

	}
	
	@Override
	public void onSwipeFinish() {
		setResult(6);
	}
	
	//读取数据：在子线程中进行网络访问，在主线程加载数据
	private Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case LOAD_OVER:
				
				// obj is null when the total count was zero, so only the adapter refresh and
				// footer removal happen.
				dbEntities = (ArrayList<PushEntity>) msg.obj;
				
				if(dbEntities != null){
					addNewEntities(dbEntities);
				}
				
				// The adapter is created lazily by whichever message arrives first, and LOAD_OVER
				// can arrive first.
				if(adapter == null){
					adapter = new NotificationCenterAdapter(activity);
					notification_list.setAdapter(adapter);
				}
				adapter.setData(entities);
				notification_list.removeFooterView(moreView);		
				adapter.notifyDataSetChanged();
				// The loading dialog is dismissed only if it is still showing.
				if (DialogUtils.isDissMissLoading()) {
				} else {
					DialogUtils.dismissLoading();
				}
				break;
			case LOAD_MORE:
				
				dbEntities = (ArrayList<PushEntity>) msg.obj;
				if(dbEntities != null){
					addNewEntities(dbEntities);
				}
				
				if(adapter == null){
					adapter = new NotificationCenterAdapter(activity);
					// The footer is added before setAdapter because older ListView versions reject
					// addFooterView once an adapter is set.
					notification_list.addFooterView(moreView);
					notification_list.setAdapter(adapter);
				}
				
				adapter.setData(entities);
				adapter.notifyDataSetChanged();
				
				if (DialogUtils.isDissMissLoading()) {
				} else {
					DialogUtils.dismissLoading();
				}
				break;
			case LOAD_AGAIN:

				dbEntities = (ArrayList<PushEntity>) msg.obj;
				if(dbEntities != null){
					// Same pushId merge as addNewEntities, but no redraw happens here; merged rows
					// appear when a later LOAD_OVER or LOAD_MORE calls setData.
					for (int i = 0; i < dbEntities.size(); i++) {
						boolean isContain = false;
						for (int j = 0; j < entities.size(); j++) {
							if(entities.get(j).getPushId().equals(dbEntities.get(i).getPushId())){
								isContain = true;
							}
						}
						if(!isContain){
							entities.add(dbEntities.get(i));
						}
					}
				}
				// The loading dialog stays up while the chained request runs, and requestDataAgain
				// shows it again anyway.
				requestDataAgain();
				break;
				
			default:
				break;
			}
		}

	};

	/**
	 * Appends each item whose pushId is not yet in entities, keeping order. Example: entities [A,
	 * B] with list [B, C, C] gives [A, B, C], because the first C is added before the second one
	 * is checked.
	 */
	private void addNewEntities(List<PushEntity> list) {
		for (PushEntity item : list) {
			boolean isContain = false;
			for (PushEntity shown : entities) {
				if (shown.getPushId().equals(item.getPushId())) {
					isContain = true;
					break;
				}
			}
			if (!isContain) {
				entities.add(item);
			}
		}
	}

	private void initListener() {
		notification_list.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// getCount includes the footer row when present, so reaching the footer counts as
				// reaching the bottom.
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount()-1)){
					//如果我们上拉到底，并且全部数据还没有加载完并且现在没有在加载数据，则加载更多的数据
					if(!isLoadOver && !isLoading){
						requestMore();
					}
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		} );
		
	}

	
	/**
	 * 加载更多
	 */
	private void requestMore() {
		DialogUtils.loading(activity);
		isLoading = true;

		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				
				// Pages backward from dbTime, the oldest send time shown by the last LOAD_MORE.
				PushListBean pushListBean = appContext.getPushLitBean(null, dbTime, null);
				List<PushEntity> netList = pushListBean.getList();
				manager.saveNotificationListWithDeWeight(netList);
				int count = pushListBean.getTotalCount();
				
				if(count == 0){
					//总数为0的时候
					Message message = Message.obtain();
					message.what = LOAD_OVER;
					handler.sendMessage(message);
					isLoadOver = true;
				}else if(count > 0 && count <= 10){
					//从本地中获取数据，因为本地有网络返回的数据直接组织列表数据就行;
					String netStart = netList.get(0).getSendTime();
					List<PushEntity> dbList = manager.getListTen(netStart);
					
					Message message = Message.obtain();
					message.what = LOAD_OVER;
					message.obj = dbList;
					handler.sendMessage(message);
					
					isLoadOver = true;
					
				}else if(count > 10){
					
					//以网络返回的最新时间查询本地的10条数据
					netStart = netList.get(0).getSendTime();//第一个时间
					List<PushEntity> dbList = manager.getListTen(netStart);
					
					if(dbList.size() < 10){
						netEnd = netList.get(netList.size()-1).getSendTime();//最后一个时间
						
						Message message = Message.obtain();
						message.what = LOAD_AGAIN;
						message.obj = dbList;
						handler.sendMessage(message);
						return;
					}else{
						dbTime = dbList.get(dbList.size()-1).getSendTime();
						Message message = Message.obtain();
						message.what = LOAD_MORE;
						message.obj = dbList;
						handler.sendMessage(message);
					}
				}
				
				isLoading = false;//加载结束
				
			}
		});

	}

	private void initView() {
		back = (TextView) findViewById(R.id.drawable_left);
		title = (TextView) findViewById(R.id.title);
		title.setText("通知");
		notification_list = (ListView) findViewById(R.id.notification_list);
		notification_list.setOnItemClickListener(itemClickListener);
		notification_list.setOnItemLongClickListener(longClickListener);
		back.setOnClickListener(clicklistener);
		// Inflated without a parent so it can be attached to the list later as a footer.
		moreView = LayoutInflater.from(activity).inflate(R.layout.itemfooter_comment_child_coursedetail, null, false);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// When offline, only a toast is shown and the row is not marked read.
			if(!UIUtils.isNetworkAvailable()){
				ToastUtils.makeText(appContext, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
			}else if(entities.size() == 0 || position > (entities.size()-1)){
				
			}else{
				PushEntity info = entities.get(position);
				
				
				// Only unread rows are reported, on a pool thread so the tap is not delayed.
				if (UIUtils.isNetworkAvailable()&&(info.getIsRead()==0)) {
					statisticsClickCnt(info.getPushId());	
				}
			
				// For "app" links, "course" and "classReport" open the course detail page with
				// isLive false, "live" opens it with isLive true, and all other types do not
				// navigate.
				if(info.getLinkType().equals("app")){
					switch (info.getLinkItemType()) {
					case "course":
					case "classReport":
						goToCourseDetailActivity(activity,info.getLinkItemId(),false);
						break;
					case "live":
						goToCourseDetailActivity(activity,info.getLinkItemId(),true);
						break;
					case "index":
						break;
					default://其他类型则不跳转
						break;
					}
				}else if(info.getLinkType().equals("http")){
					if(!StringUtils.isEmpty(info.getLinkUrl())){
						goToWebActivity(activity,info.getLinkUrl());
					}
				}
				
				// The read flag is written to the database and to the in-memory entity, so the
				// redraw shows it without reloading.
				manager.updateReadStatus(info);
				info.setIsRead(1);
				adapter.notifyDataSetChanged();
			}
		}

		
	};
	
	/**
	 * 透传点击量
	 */
	private void statisticsClickCnt(final String pushId){
		ThreadPoolUtil.getInstance().execute(new Runnable() {			
			@Override
			public void run() {
				appContext.increaseClickCnt(pushId,"netSchool");
			}
		});
	}
	
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			
			if(entities.size() == 0 || position > (entities.size()-1)){
				
			}else{
				showDeleteDialog(position);
			}
			
			
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};
	/**
	 * position is captured when the dialog opens and is used unchanged when OK is pressed.
	 */
	public void showDeleteDialog(final int position) {
		final DialogUtils dialogUtils = new DialogUtils(activity,
				R.style.dialog_user);
		dialogUtils.setDialog_title("提示");
		dialogUtils.setDialog_text("确定删除这条通知？");
		dialogUtils.setDialog_ok("确定");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setOnCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});
		dialogUtils.setOnOkListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				PushDBManager manager = PushDBManager
						.getInstance(activity);
				// Both database updates run before entities.remove, since they need the entity at
				// this position.
				manager.updateDeleteStatus(entities.get(position));
				manager.updateReadStatus(entities.get(position));
				entities.get(position).setIsRead(1);
				entities.get(position).setIsDelete(1);
				entities.remove(position);
				
				adapter.notifyDataSetChanged();
			}
		});
		dialogUtils.show();
	}
	
	
	OnClickListener clicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setResult(6);
			finish();
		}
	};
	
	//当前时间
	public String getDate(){
		// Returns the current time in 24-hour form, for example 2:05:09 pm is written as 14:05:09
		// after the date.
		Date da=new Date(System.currentTimeMillis());
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		//HH是代表24进制，hh代表12进制.MM是代表月份，mm代表分钟
		return df.format(da);
	}
	
	public void goToCourseDetailActivity(Context context,String linkItemId,boolean isLive) {
		Intent intent = new Intent(context, CourseDetailActivity.class);
		intent.putExtra("course_id",linkItemId);
		intent.putExtra("isLive",isLive);
		// Request codes 3 here and 4 for the web page both lead to onActivityResult, which redraws
		// the list.
		activity.startActivityForResult(intent, 3);
		
	}
	
	//跳转应用内的浏览器
	private void goToWebActivity(Context context, String linkUrl) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("webUrl", linkUrl);
		activity.startActivityForResult(intent, 4);
	}
}
