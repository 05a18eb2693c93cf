/*
 * Shows the signed-in account's chat groups in a list. onCreateView first resolves the account id
 * and views, then loads the stored group list from a local database keyed by that account,
 * broadcasts a refresh request and binds the list to an adapter whose item clicks open
 * ChatGroupActivity. A network path fetches the list with a cookie-carrying GET and parses it in
 * one of two ways: as a pull-refresh, which refills the existing list in place, or as an initial
 * load, which replaces it and rebuilds the adapter. The loaders, the adapter and the click handler
 * all share the groupLists field.
 */
package com.im.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.im.IM;
import com.im.adapter.GroupListAdapter;
import com.im.bean.GroupItem;
import com.im.bean.GroupListBean;
import com.im.bean.UserInfo;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.im.ui.ChatGroupActivity;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.im.utils.SpUtils;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupListFragment extends Fragment implements View.OnClickListener{
    private final String TAG = getClass().getSimpleName();

    /**
     * Shared by the adapter and the click handler; getDataFromDB and parsePullData refill this
     * same object, so an adapter built on it sees their changes.
     */
    private ArrayList<GroupItem> groupLists;
    private boolean mSave;
    private Context context;
    private SingleLayoutListView groupListListView;
    private GroupListAdapter adapter;
    private View groupListView;
    private AppContext appContext;
    /**
     * Stays -1 when no user info is available, in which case the database key becomes
     * "groupList-1".
     */
    private int accountId = -1;
    private RelativeLayout no_data_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment is attached by onCreate, so getActivity() returns the host activity that
        // later loads and intents use as their context.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        groupListView = inflater.inflate(R.layout.group_list_fragment, container, false);
        // initView must run first, because the load reads accountId and binds to
        // groupListListView, both of which initView sets.
        initView();
        initData(false);
        return groupListView;
    }

    private void initData(boolean pullrefresh) {
        // Reads from the local database whatever the pullrefresh flag says.
        getDataFromDB();
    }

    private void getDataFromNet(final boolean pullrefresh) {
        // The loading dialog stays up until onPostExecute dismisses it.
        DialogUtils.loading(context,"加载中");
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                AppLog.d(TAG,UrlHelper.getGroupListUrl());
                return HttpHelper.doCookieGet(context,UrlHelper.getGroupListUrl());
            }

            @Override
            protected void onPostExecute(String s) {
                if (!DialogUtils.isDissMissLoading())
                    DialogUtils.dismissLoading();

                // An empty or null response leaves the list and adapter untouched.
                if (!TextUtils.isEmpty(s)) {
                    AppLog.d(TAG, s);

                    // A true flag refills the existing list and adapter; false replaces the list
                    // and builds a new adapter.
                    if (pullrefresh) {
                        //下拉刷新的数据解析
                       parsePullData(s);
                    }else {
                            //初始化
                            parseData(s);
                    }
                }
            }
        }.execute();
    }

    private void createGroup() {
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Falls back to an empty string when no "netschoolId" has been stored.
                String orgId = SpUtils.getInstance(context).get("netschoolId","");
                HashMap<String,String> params1 = new HashMap<>();
                params1.put("gName","demo1");
                params1.put("orgId",orgId);
                params1.put("accountUpperLimit","100");
                params1.put("description","demo1创建");
                return HttpHelper.doCookiePost(context,UrlHelper.getCreateGroupUrl(),params1);
            }

            @Override
            protected void onPostExecute(String s) {
                if (!DialogUtils.isDissMissLoading())
                    DialogUtils.dismissLoading();

                if (!TextUtils.isEmpty(s)) {
                    AppLog.d(TAG, s);
                    try {
                        JSONObject object = new JSONObject(s);
                        boolean success = object.optBoolean("success");
                        String message = object.optString("message");
                        // A toast shows the server message only on success; a failure response is
                        // logged and nothing more.
                        if(success){
                            ToastUtils.makeText(context,message,0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }


    private void parsePullData(String s) {
        // Clears before parsing, so the old rows are gone even if the response turns out unusable.
        groupLists.clear();
        Gson gson = new Gson();
        GroupListBean groupListBean = gson.fromJson(s, GroupListBean.class);
        if (groupListBean == null || !groupListBean.success) return;
        if (groupListBean.myGroups == null) return;
        if (groupListBean.myGroups.list == null) return;
        ArrayList<GroupItem> list = groupListBean.myGroups.list;
        groupLists.addAll(list);
        // Only the parsed list is emptied, once its items have been copied into groupLists.
        list.clear();
        adapter.notifyDataSetChanged();
        groupListListView.onRefreshComplete();
        // The footer is removed when the refreshed list holds fewer than six groups; with 4
        // groups, for example, it goes, while with 6 it stays.
        if(groupLists.size() < 6)
        groupListListView.removeFooter();


    }


    private void parseData(String s) {
        Gson gson = new Gson();
        GroupListBean groupListBean = gson.fromJson(s, GroupListBean.class);
        if(groupListBean==null || !groupListBean.success) return;
        if(groupListBean.myGroups==null) return;
        if(groupListBean.myGroups.list==null) return;
        for (int i = 0; i < groupListBean.myGroups.list.size(); i++) {

            // Requests a DAO instance for each received group, with a key that combines the
            // account id and that group's id.
            IMDAO.getInstance(appContext.userInfo.accountId + groupListBean.myGroups.list.get(i).id);
        }
        // Unlike parsePullData, this swaps in the parsed list object itself, so initListView must
        // then build a new adapter around it.
        groupLists = groupListBean.myGroups.list;
        refreshRecentlyData();
        initListView();
    }

    private void refreshRecentlyData() {
        Intent intentref = new Intent();
        // Sends a broadcast with this fixed action and no extras to any receiver registered for
        // it.
        intentref.setAction("com.veldelin.netSchool.refreshRecentlyData");
        context.sendBroadcast(intentref);
    }

    private void initListView() {
        if(groupLists.size() >=0 ) {

            // The adapter receives the no-data layout as well as the list, presumably to toggle
            // it.
            adapter = new GroupListAdapter(context,groupLists,no_data_layout);
            groupListListView.setAdapter(adapter);
            groupListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, ChatGroupActivity.class);
                    // The clicked position is treated as offset by one, so position 1 maps to
                    // groupLists index 0.
                    intent.putExtra("gId",groupLists.get(position - 1).id);
                    intent.putExtra("name", groupLists.get(position -1).name);
                    intent.putExtra("groupMemberName", groupLists.get(position -1).groupMemberName);
                    intent.putExtra("description", groupLists.get(position -1).description);
                    intent.putExtra("accountUpperLimit", groupLists.get(position -1).accountUpperLimit);
                    // The whole item is also passed as a Serializable extra, alongside its
                    // individual fields.
                    intent.putExtra("GroupItem", (Serializable) groupLists.get(position -1));
                    intent.putExtra("iconUrl", groupLists.get(position -1).iconUrl);

                    startActivity(intent);
                }
            });


        }
    }

    /**
     * Mirrors the given groups into the per-account group table and prunes the recent list against
     * it.
     */
    private void saveDataToDB(ArrayList<GroupItem> groupItems){
        IMDAO dao = IMDAO.getInstance("groupList"+IM.getInstance().userInfo.accountId);
        IMDAO recentDao=IMDAO.getInstance("recentlyList"+IM.getInstance().userInfo.accountId);
        ArrayList<GroupItem> recentlyList = recentDao.queryRecentlyList();
        // An empty input clears all recent group items, provided any exist.
        if(groupItems.size()==0)
        {
            if(recentlyList.size()>0)
            recentDao.deleteAllGroupRecentlyItems();
        }else{
            dao.addGroupList(groupItems);
            for (int i = 0; i < recentlyList.size(); i++) {

                GroupItem groupItem =recentlyList.get(i);
                // Only recent entries of type 1 are checked; one whose id is no longer in the
                // group table is deleted, so recent ids {5, 9} against groups {5} leave only 5.
                if(groupItem!=null&&groupItem.type==1){

                    boolean exist= dao.queryGroupListItemExist(groupItem.id);
                    if(!exist){
                        recentDao.deleteGroupRecentlyItem(groupItem.id);
                    }
                }
            }

        }

    }
    private void getDataFromDB(){
        IMDAO imdao = IMDAO.getInstance("groupList"+accountId);
        ArrayList<GroupItem> lists = imdao.queryGroupList();
        if(groupLists == null)
        groupLists = new ArrayList<>();
        groupLists.clear();
        groupLists.addAll(lists);
        // The DAO's result is emptied only after its items have been copied.
        lists.clear();
        refreshRecentlyData();
        initListView();
    }

    private void initView() {
        UserInfo userInfo = IM.getInstance().userInfo;
        if(null!=userInfo){
            accountId = userInfo.accountId;
        }
        appContext = (AppContext) getActivity().getApplication();
        groupListListView = (SingleLayoutListView) groupListView.findViewById(R.id.recent_listview);
        no_data_layout = (RelativeLayout) groupListView.findViewById(R.id.rel_no_data);
    }

    private final SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Without a network, only a toast is shown; otherwise a reload happens once groupLists
            // has been created.
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(context, getResources().getString(R.string.no_net), 0);
            } else if (groupLists != null) {
                initData(true);
            }
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
