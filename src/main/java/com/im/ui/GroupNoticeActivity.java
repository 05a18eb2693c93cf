/*
 * Lists a group's notices in pages of ten, with pull-to-refresh and auto load-more, and opens a
 * detail screen when an item is tapped. Every fetch goes through initData, which requests offset
 * start on a background AsyncTask and, on the main thread, routes the text by its two flags to one
 * of three parse methods. The first load builds the adapter around noticeList. Later refreshes
 * rewrite noticeList in place and load-more appends to it, with start set from the list size
 * before each load-more. New-notice and delete-notice broadcasts reset start to 0 and refresh, and
 * the new-notice button is hidden for role-3 members.
 */
package com.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.im.IM;
import com.im.adapter.GroupNoticeAdapter;
import com.im.bean.GroupNoticeBean;
import com.im.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupNoticeActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();
    private RelativeLayout no_data_layout;
    private GroupNoticeAdapter adapter;
    private SingleLayoutListView listview;
    /**
     * Shared by every parse method and click handler. It stays null until a first response parses,
     * and onRefresh does nothing while it is null.
     */
    private ArrayList<GroupNoticeBean.List.NoticeIterm> noticeList;
    // 请求起始位置
    private int start = 0;
    private String gId;

    /**
     * Page size sent with every request. After 10 notices are loaded, the next request asks for
     * start 10 and limit 10.
     */
    private final int limit = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_group_notice);
        gId = getIntent().getStringExtra("gId");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.veldelin.netSchool.newNotice");
        intentFilter.addAction("com.veldelin.netSchool.deleteNotice");
        // Unregistered in onDestroy. Both actions reload the first page.
        registerReceiver(receiver, intentFilter);
        initView();
        initData(false, false);
    }

    private void initView() {
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        TextView text_new = (TextView) findViewById(R.id.text_new);
        text_new.setOnClickListener(this);
        listview = (SingleLayoutListView) findViewById(R.id.listview);
        no_data_layout = (RelativeLayout) findViewById(R.id.rel_no_data);
        HashMap<String, Integer> roleMap = IM.getInstance().roleMap;
        if (roleMap != null) {
            Integer role = roleMap.get(gId);
            // With no role entry the button keeps its layout visibility. Role 3 hides it and every
            // other role shows it.
            if(role != null){
                if(role == 3){//普通成员
                    text_new.setVisibility(View.GONE);
                }else{//管理员
                    text_new.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * With both flags false, this is the first load and builds the adapter. pullrefresh replaces
     * the list and loadMore appends to it. With no network, only a toast is shown. An empty or
     * null response changes no data; during a refresh or load-more it only ends that state.
     */
    private void initData(final boolean pullrefresh,final boolean loadMore) {
        if (!UIUtils.isNetworkAvailable()) {
            ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        } else {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... arg0) {
                    // start is read when the background work runs, so callers set it before
                    // calling initData.
                    return HttpHelper.doCookieGet(GroupNoticeActivity.this, UrlHelper.getGroupNoticeListUrl(gId, start, limit));
                }

                @Override
                protected void onPostExecute(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        AppLog.d(TAG, result);
                        if (loadMore) {
                            parseSearchMoreData(result);
                        } else if(pullrefresh) {
                            parseSearchPullData(result);
                        }else{
                            parseSearchData(result);
                        }
                    } else if (loadMore) {
                        listview.onLoadMoreComplete();
                    } else if (pullrefresh) {
                        listview.onRefreshComplete();
                    }
                }
            }.execute();
        }
    }

    /**
     * 请求结果
     */
    private void parseSearchData(String result) {
        Gson gson = new Gson();
        GroupNoticeBean groupNoticeBean;
        try {
            // A parse failure drops the response silently, and noticeList and the adapter stay as
            // they were.
            groupNoticeBean = gson.fromJson(result, GroupNoticeBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (groupNoticeBean != null) {
            if (groupNoticeBean.list != null) {
                noticeList = groupNoticeBean.list.list;
                if (noticeList != null) {
                    showOrHideNodata();
                    // Each successful parse here builds a new adapter and sets the listeners
                    // again.
                    initListView();
                }
            }
        }
    }

    private void showOrHideNodata() {
        // An empty list hides the list view and shows the no-data view; any entry reverses that.
        if(noticeList.size() <= 0){
            no_data_layout.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }else{
            no_data_layout.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
    }

    private void initListView() {
        adapter = new GroupNoticeAdapter(this, noticeList);
        listview.setAdapter(adapter);
        listview.setAutoLoadMore(true);
        listview.setOnLoadListener(this.mOnLoad);
        listview.setOnRefreshListener(this.mOnRefresh);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent i = new Intent(GroupNoticeActivity.this, GroupNoticeDetailActivity.class);
                // The click position is one ahead of noticeList, so position 1 opens noticeList
                // entry 0.
                i.putExtra("id", noticeList.get(position - 1).id);
                i.putExtra("title", noticeList.get(position - 1).title);
                i.putExtra("publisherName", noticeList.get(position - 1).publisherName);
                // createTime can be null, in which case no time extra is sent.
                if (noticeList.get(position - 1).createTime != null) {
                    i.putExtra("time", noticeList.get(position - 1).createTime.time);
                }
                i.putExtra("content", noticeList.get(position - 1).content);
                i.putExtra("gId", gId);
                startActivity(i);
            }
        });
        // Fewer than six notices drops the footer, for example on a first page of 5.
        if(noticeList.size() < 6){
            listview.removeFooter();
        }
    }

    /**
     * 下拉刷新 解析数据
     */
    private void parseSearchPullData(String result) {
        // Without a first list and adapter, a refresh is handled as a first load, which builds
        // them.
        if (noticeList == null || adapter == null) {
            parseSearchData(result);
            return;
        }
        Gson gson = new Gson();
        GroupNoticeBean groupNoticeBean;
        try {
            groupNoticeBean = gson.fromJson(result, GroupNoticeBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            groupNoticeBean = null;
        }
        if (groupNoticeBean == null || groupNoticeBean.list == null || groupNoticeBean.list.list == null) {
            listview.onRefreshComplete();
            return;
        }
        ArrayList<GroupNoticeBean.List.NoticeIterm> mList = groupNoticeBean.list.list;
        // Cleared and refilled in place rather than replaced, then the adapter is notified.
        noticeList.clear();
        noticeList.addAll(mList);
        showOrHideNodata();
        adapter.notifyDataSetChanged();
        listview.onRefreshComplete();
        if(noticeList.size() < 6){
            listview.removeFooter();
        }
        // addAll copied the element references into noticeList, so clearing the parsed list leaves
        // the shown notices intact.
        mList.clear();
    }

    /**
     * 上拉加载
     */
    private void parseSearchMoreData(String result) {
        Gson gson = new Gson();
        GroupNoticeBean groupNoticeBean;
        try {
            groupNoticeBean = gson.fromJson(result, GroupNoticeBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            groupNoticeBean = null;
        }
        if (groupNoticeBean == null || groupNoticeBean.list == null || groupNoticeBean.list.list == null) {
            listview.onLoadMoreComplete();
            return;
        }
        ArrayList<GroupNoticeBean.List.NoticeIterm> mList = groupNoticeBean.list.list;
        noticeList.addAll(mList);
        // An empty page marks the end of the data: the footer is removed, loading ends and a toast
        // says there is no more.
        if(mList != null && mList.size() == 0){
            listview.removeFooter();
            listview.onLoadMoreComplete();
            ToastUtils.makeText(GroupNoticeActivity.this, "没有过多内容", Toast.LENGTH_SHORT);
        }else {
            adapter.notifyDataSetChanged();
            listview.onLoadMoreComplete();
            // noticeList now holds every loaded page, so this only drops the footer when the total
            // is under six.
            if (noticeList.size() < 6) {
                listview.removeFooter();
            }
            mList.clear();
        }
    }

    private final SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(GroupNoticeActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
                // Without network, auto load-more is switched off until a refresh turns it back
                // on.
                listview.setAutoLoadMore(false);
            }else {
                // The next page starts after everything already loaded. With 10 notices shown, the
                // request asks for start 10.
                start = noticeList.size();
                initData(false, true);
            }
        }
    };
    private final SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(GroupNoticeActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
            } else {
                // Does nothing until a first load has set noticeList.
                if (noticeList != null) {
                    start = 0;
                    // Turns auto load-more back on in case an offline load-more turned it off.
                    listview.setAutoLoadMore(true);
                    listview.setOnLoadListener(mOnLoad);
                    initData(true, false);
                }
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions restart from offset 0 and take the refresh path, which becomes a full
            // first load if nothing was loaded yet.
            start = 0;
            if ("com.veldelin.netSchool.newNotice".equals(action)) {
                initData(true, false);
            } else if ("com.veldelin.netSchool.deleteNotice".equals(action)) {
                initData(true, false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.text_new:
                // Only members whose role is not 3 see this button, as set in initView.
                Intent i = new Intent(this, NewGroupNoticeActivity.class);
                i.putExtra("gId", gId);
                startActivity(i);
                break;
        }
    }
}
