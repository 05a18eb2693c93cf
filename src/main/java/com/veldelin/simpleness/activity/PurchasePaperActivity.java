/*
 * Shows the signed-in account's purchased exam papers in a paged list, which sits as the single
 * page of a ViewPager. onCreate wires the views, then the listeners, then the first request.
 * requestData fetches a page on a thread-pool thread and reports back only through mHandler
 * messages, so list updates from a fetch all happen in handleMessage. Fetched pages pile up in
 * purchaseData; start and limit give the server offset and page size, and flag tells whether a
 * reply belongs to a load-more. Message 18 ends paging by turning off auto load-more and dropping
 * the footer.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.PurchasePaperAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.PurchasePaper;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.im.utils.SpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已购试卷
 */
public class PurchasePaperActivity extends BaseActivity implements View.OnClickListener{

	private SingleLayoutListView purchaseList;
	private PurchasePaperAdapter purchaseListAdapter;
	private AppContext appContext;
	/**
	 * Page size sent to the server. onLoadMore advances start by it, and requestData treats fewer
	 * items as the last page.
	 */
	private int limit = 12;
	private int start = 0;
	/**
	 * 0 until the first load-more, then 1 from then on; with 1, an empty page is reported as
	 * message 100, and message 100 shows a "no more data" tip.
	 */
	private int flag = 0;
	private RelativeLayout no_data;
	/**
	 * Holds every fetched page; its paper list is the one handed to the adapter, and row clicks
	 * index into it.
	 */
	private PurchasePaper purchaseData = new PurchasePaper();
	private View view_bg;
	/**
	 * Stays 0 when no user is logged in, and is sent as 0 in that case.
	 */
	private int accountId;
	private List<View> viewList = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activit_purchase_paper);
		appContext = (AppContext) getApplicationContext();
		// initView must run first: initListener needs purchaseList, and the request made by
		// initData reads the accountId set there.
		initView();
		initListener();
		initData();
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		TextView title = (TextView) findViewById(org.xwalk.core.R.id.title);
		title.setText("已购试卷");
		TextView left = (TextView) findViewById(R.id.drawable_left);
		left.setOnClickListener(this);
		view_bg = findViewById(R.id.view_bg);

		View purchase_layout = getLayoutInflater().inflate(R.layout.list_customized_course, null);
		no_data = (RelativeLayout) purchase_layout.findViewById(R.id.rel_no_data);
		purchaseList = (SingleLayoutListView) purchase_layout.findViewById(R.id.custom_course_class_list);

		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		// The inflated list layout is the pager's only page.
		viewList.add(purchase_layout);
		purchaseList.setAutoLoadMore(true);
		// The adapter's constructor installs itself on the pager, so the instance need not be
		// kept.
		new ViewPagerAdapter(viewList, viewpager);
		viewpager.setCurrentItem(0);

		if (appContext.isLogin()) {
			accountId = appContext.userInfo.accountId;
		}
	}

	/**
	 * Created on the main thread, so messages posted from the pool thread in requestData are
	 * handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// First page (type 1 from initData). A null or empty list shows the no-data view; this
			// happens after an empty reply or a non-JSON failure.
			case 1:
				List<PurchasePaper.Paper> temp = (List<PurchasePaper.Paper>) msg.obj;
				if (temp != null && temp.size() > 0) {
					purchaseData.getPaperList().addAll(temp);
					purchaseList.setVisibility(View.VISIBLE);
					no_data.setVisibility(View.GONE);
				} else {
					no_data.setVisibility(View.VISIBLE);
					purchaseList.setVisibility(View.GONE);
				}

				// The adapter is created with the first result; later type 1 messages only refresh
				// it.
				if (purchaseListAdapter != null) {
					purchaseListAdapter.notifyDataSetChanged();
					purchaseList.onLoadMoreComplete();
				} else {
					purchaseListAdapter = new PurchasePaperAdapter(PurchasePaperActivity.this, purchaseData.getPaperList());
					purchaseList.setAdapter(purchaseListAdapter);
				}
				view_bg.setVisibility(View.GONE);
				DialogUtils.dismissLoading();

				break;
			// Load-more page (type 22): it appends when the message carries a list, and a failure
			// message carries none and only ends the loading state.
			case 22:
				if(msg.obj!=null){
					purchaseData.getPaperList().addAll((Collection<? extends PurchasePaper.Paper>) msg.obj);
				}
				purchaseListAdapter.notifyDataSetChanged();
				purchaseList.onLoadMoreComplete();
				break;
			case -1:

				ToastUtils.makeText(PurchasePaperActivity.this, "网络连接异常，请检查网络", 1);
				break;
			// Sent on a JSON error, or on an empty page after a load-more; the tip appears only
			// once a load-more has happened.
			case 100: /* 加载更多异常 */
				if (flag != 0) {
					ToastUtils.makeTip(PurchasePaperActivity.this, "没有更多的数据可加载", 0);
				}
				purchaseList.onLoadMoreComplete();
				purchaseList.removeFooter();
				DialogUtils.dismissLoading();
				break;
			// Posted before the data message of a short page, so the footer is gone by the time
			// that page is shown. For example, with limit 12 a page of 5 sends 18 and then the
			// data.
			case 18:/* 是否有更多数据 */
				purchaseList.setAutoLoadMore(false);
				purchaseList.removeFooter();
				purchaseList.onLoadMoreComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Clears any earlier papers so the first page starts a fresh list; when offline, only a toast
	 * is shown.
	 */
	private void initData() {
		if (purchaseData.getPaperList() != null && purchaseData.getPaperList().size() > 0) {
			purchaseData.getPaperList().clear();
		}
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(this, "网络异常", 0);
		} else {
			DialogUtils.loading(this, "正在加载");
			requestData(start, limit, 1);
		}
	}

	private void initListener() {
		purchaseList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PurchasePaperActivity.this, ExamDetailsActivity.class);
				// List position p maps to paper index p - 1, so position 1 opens the first paper.
				intent.putExtra("recordId", purchaseData.getPaperList().get(position - 1).getRecordId());
				intent.putExtra(ConstantUtils.examPaperType, 2);
				startActivity(intent);
			}
		});

		purchaseList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener(){

			@Override
			public void onLoadMore() {
				// Marks later replies as load-more results, which changes how requestData and
				// message 100 treat empty pages.
				flag = 1;
				if (UIUtils.isNetworkAvailable()) {
					// The offset advances by a full page before the request: with limit 12, pages
					// are fetched at 0, 12, 24 and so on. When offline, only the network toast
					// (-1) is sent and the offset is kept.
					start = start + limit;
					requestData(start, limit, 22);
				} else {
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 网络加载数据
	 */
	private void requestData(final int start, final int limit, final int handlerType) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		// orgId is sent only when UrlHelper has a nonzero school id, and then it takes the stored
		// netschoolId value.
		if (UrlHelper.netSchoolId != 0) {
			params.put("orgId", SpUtils.getInstance(this).get("netschoolId", ""));
		}
		params.put("accountId", "" + accountId);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String json = null;
				try {
					json = HttpHelper.doCookiePost(PurchasePaperActivity.this, UrlHelper.purchasePaperUrl,
							params);
					JSONObject object = new JSONObject(json);
					PurchasePaper paperInfo;
					// A reply without result.list throws JSONException, which lands in the catch
					// as message 100.
					JSONArray jsonArray = object.getJSONObject("result").getJSONArray("list");
					if (json != null && !"".equals(json) && jsonArray.length() != 0) {
						paperInfo = JsonParse.getPurchasePaperInfo(json);
						Message msg = new Message();
						msg.obj = paperInfo.getPaperList();
						// A page shorter than limit is the last one, so 18 is queued before the
						// data to stop load-more.
						if (paperInfo.getPaperList().size() < limit) {
							mHandler.sendEmptyMessage(18);
						}
						msg.what = handlerType;
						mHandler.sendMessage(msg);
					} else {
						// For an empty list, paging stops. A load-more reports 100; the first load
						// sends its own type with no list, so case 1 shows the no-data view.
						mHandler.sendEmptyMessage(18);
						if (flag != 0) {
							Message m = new Message();
							m.what = 100;
							mHandler.sendMessage(m);
						} else {
							Message msg = new Message();
							msg.what = handlerType;
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					if (e instanceof JSONException) {
						Message m = new Message();
						m.what = 100;
						mHandler.sendMessage(m);
					} else {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = handlerType;
						mHandler.sendMessage(msg);
					}
				}
			}
		});
	}

	/**
	 * Serves the fixed views of viewList, with each page keyed by the view itself.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private List<View> viewLists;
		private ViewPager viewPager;

		public ViewPagerAdapter(List<View> list, ViewPager viewPager) {
			this.viewLists = list;
			this.viewPager = viewPager;
			this.viewPager.setOffscreenPageLimit(1);
			this.viewPager.setAdapter(this);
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
			return view == (object);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.drawable_left:
			finish();
			break;
		}
	}

}
