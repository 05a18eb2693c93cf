/*
 * Shows one group's members in an indexed list. Members with role 1, 2 or 4 go in a 管理员 header
 * above the role-3 members. onCreate reads the group extras and registers for the manager-change
 * broadcast, then initData fetches the member list on a pool thread into membersInfo and posts
 * message 1 or 2 to mHandler. On the main thread, message 1 runs initAdapter, which builds both
 * lists from membersInfo, while message 2 shows the empty view. The broadcast sets refresh and
 * repeats the fetch, and building either list also updates cached chat user names and icons.
 */
package com.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.im.IM;
import com.im.adapter.GroupMembersAdapter;
import com.im.bean.ChatUsersInfoBean;
import com.im.bean.GroupMembersInfo;
import com.im.bean.IndexGroupMembersInfo;
import com.im.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;
import me.yokeyword.indexablerv.SimpleHeaderAdapter;

/**
 * 群成员列表
 */
public class GroupMembersActivity extends BaseActivity implements View.OnClickListener{
    private IndexableLayout indexableLayout;
    private GroupMembersAdapter adapter;
    private List<IndexGroupMembersInfo> mDatas;
    private List<IndexGroupMembersInfo> headListInfors;
    /**
     * Written by the pool thread in initData and read on the main thread by both rebuild methods.
     * It holds the last parsed response, or null after a parse failure, in which case initAdapter
     * is not reached.
     */
    private GroupMembersInfo membersInfo;
    private Context mContext;
    private RelativeLayout no_data;
    private String gId;
    private TextView back;
    private TextView title;
    /**
     * Kept between loads so that a refreshing load can remove the header it added before.
     */
    private SimpleHeaderAdapter<IndexGroupMembersInfo> headerAdapter;
    private String groupMemberName, groupName, iconUrl;
    private TextView set_manager;
    /**
     * Marks a load as started by the manager-change broadcast rather than by onCreate.
     */
    private  boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_group_members);
        mContext = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.veldelin.netSchool.addManager");
        // Unregistered in onDestroy, so an addManager broadcast reloads the members only while
        // this screen exists.
        registerReceiver(receiver, intentFilter);
        Intent intent1 = getIntent();

        gId = intent1.getStringExtra("gId");
        groupMemberName = intent1.getStringExtra("groupMemberName");
        groupName = intent1.getStringExtra("groupName");
        iconUrl = intent1.getStringExtra("iconUrl");

        // initView must run first: initAdapter and the empty view use the views it looks up, and
        // its role check reads gId, which is set just above.
        initView();
        initData();
    }

    /**
     * Runs on the main thread after message 1. A load started by the manager-change broadcast
     * removes the previous 管理员 header first, so only one header is shown, then clears refresh.
     * Every load hands its new adapter to the list, so a refresh shows the new data.
     */
    private void initAdapter() {
        DialogUtils.dismissLoading();
        adapter = new GroupMembersAdapter(this);
       if (refresh) {
           if (headerAdapter != null) {
               indexableLayout.removeHeaderAdapter(headerAdapter);
           }
           refresh = false;
       }
       indexableLayout.setAdapter(adapter);
        mDatas = rebuildData();
        adapter.setDatas(mDatas);
        indexableLayout.setCompareMode(IndexableLayout.MODE_FAST);
        indexableLayout.setOverlayStyle_Center();
        adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<IndexGroupMembersInfo>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, IndexGroupMembersInfo entity) {
                // Tapping your own entry opens nothing. Every other member opens a profile screen
                // with its group and account ids.
                if (entity.getAccountId() != IM.getInstance().userInfo.accountId) {
                    Intent intent = new Intent(mContext, PersonnerInforActivity.class);
                    intent.putExtra("groupId", entity.getGroupId());
                    intent.putExtra("accountId", entity.getAccountId());
                    startActivity(intent);
                }
            }
        });

        adapter.setOnItemTitleClickListener(new IndexableAdapter.OnItemTitleClickListener() {
            @Override
            public void onItemClick(View v, int currentPosition, String indexTitle) {
            }
        });

        // The header list is built from the same response as the body, so both show one fetch.
        headListInfors =  rebuildManagerData();
        // "管" is the header's index letter and 管理员 its title. The header is tied to this load's
        // adapter, which is why it is rebuilt on every load.
        headerAdapter = new SimpleHeaderAdapter<>(adapter, "管", "管理员", headListInfors);
        indexableLayout.addHeaderAdapter(headerAdapter);
    }

    private void initData() {
        // The loading dialog opened here is closed by either handler branch: in initAdapter on
        // success, or directly on failure.
        DialogUtils.loading(mContext, "加载中");
        Log.e("==群列表url=", UrlHelper.getGroupMemberUrl(gId));
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. A null result, unparseable JSON or a response whose
                // success flag is false all lead to message 2, so the screen shows the empty view
                // instead of a list.
                String result = HttpHelper.doCookieGet(mContext, UrlHelper.getGroupMemberUrl(gId));
                if (result != null ) {
                    Gson gson = new Gson();
                    try {
                        membersInfo = gson.fromJson(result, GroupMembersInfo.class);
                    } catch (JsonParseException e) {
                        membersInfo = null;
                    }
                    if (membersInfo != null && membersInfo.isSuccess()) {
                        mHandler.sendEmptyMessage(1);
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Created on the main thread, this handler runs its messages there, which lets the pool thread
     * hand results to view code. Message 1 means membersInfo holds a successful response and
     * message 2 means the load failed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initAdapter();
                    break;
                case 2:
                    DialogUtils.dismissLoading();
                    no_data.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.veldelin.netSchool.addManager".equals(action)) {
                // refresh must be set before initData so that the resulting initAdapter removes
                // the old header.
                refresh = true;
                initData();
            }
        }
    };

    /**
     * Collects only role-3 members, the body of the list. For roles [1, 3, 3, 5] this returns the
     * two role-3 entries, the header gets the role-1 one, and the role-5 member appears in neither
     * list.
     */
    private List<IndexGroupMembersInfo> rebuildData() {
        List<IndexGroupMembersInfo> list = new ArrayList<>();
        for (int i = 0; i < membersInfo.getData().getList().size(); i++) {
            GroupMembersInfo.DataBean.ListBean bean = membersInfo.getData().getList().get(i);
            if (bean.getRole() == 3) {
                IndexGroupMembersInfo chat = new IndexGroupMembersInfo();
                // An empty name is shown as 未知 here, while the header list keeps names as they
                // come.
                if (StringUtils.isEmpty(bean.getMemberName())) {
                    chat.setMemberName("未知");
                } else {
                    chat.setMemberName(bean.getMemberName());

                }
                chat.setPhotoUrl(bean.getPhotoUrl());
                chat.setGroupId(bean.getGroupId());
                chat.setAccountId(bean.getAccountId());
                chat.setRole(bean.getRole());
                list.add(chat);
                //添加头像
                ChatUsersInfoBean usersInfoBean = IM.getInstance().mChatUsersInfoArray.get(chat.getAccountId());
                // Only users already in the cache are updated; members with no cache entry are not
                // added to it.
                if (usersInfoBean != null) {
                    usersInfoBean.userName = chat.getMemberName();
                    usersInfoBean.userIcon = chat.getPhotoUrl();
                    IM.getInstance().updateHeadIcon(usersInfoBean);
                }
            }
        }
        return list;
    }

    private List<IndexGroupMembersInfo> rebuildManagerData() {
        List<IndexGroupMembersInfo> list = new ArrayList<>();
        for (int i = 0; i < membersInfo.getData().getList().size(); i++) {
            final int role = membersInfo.getData().getList().get(i).getRole();
            // Roles 1, 2 and 4 go to the header. This role test is separate from the one in
            // rebuildData, so changing which roles count as managers means changing both methods.
            if (role == 1 || role == 2 || role == 4) {
                IndexGroupMembersInfo chat = new IndexGroupMembersInfo();
                chat.setMemberName(membersInfo.getData().getList().get(i).getMemberName());
                chat.setPhotoUrl(membersInfo.getData().getList().get(i).getPhotoUrl());
                chat.setGroupId(membersInfo.getData().getList().get(i).getGroupId());
                chat.setAccountId(membersInfo.getData().getList().get(i).getAccountId());
                chat.setRole(membersInfo.getData().getList().get(i).getRole());
                list.add(chat);
                //添加头像
                ChatUsersInfoBean usersInfoBean = IM.getInstance().mChatUsersInfoArray.get(chat.getAccountId());
                if (usersInfoBean != null) {
                    usersInfoBean.userName = chat.getMemberName();
                    usersInfoBean.userIcon = chat.getPhotoUrl();
                    IM.getInstance().updateHeadIcon(usersInfoBean);
                }
            }
        }
        return list;
    }

    private void initView() {
        back = (TextView) findViewById(R.id.drawable_left);
        back.setOnClickListener(this);
        title = (TextView) findViewById(org.xwalk.core.R.id.title);
        title.setText("群成员");
        set_manager = (TextView) findViewById(R.id.set_manager);
        set_manager.setOnClickListener(this);
        indexableLayout = (IndexableLayout) findViewById(R.id.indexable);
        no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
        HashMap<String, Integer> roleMap = IM.getInstance().roleMap;
        // If roleMap is missing or has no role for this group, set_manager keeps its layout
        // visibility.
        if (roleMap != null) {
            Integer role = roleMap.get(gId);
            if(role != null && !TextUtils.isEmpty(role+"")){
                //只有角色为1或2的成员才有【设置管理员】入口。
                if(role == 1 || role == 2){
                    set_manager.setVisibility(View.VISIBLE);
                }else{
                    set_manager.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.drawable_left:
                onBackPressed();
                break;
            case R.id.set_manager:
                // Passes on the group extras this screen received, so the manager screen works on
                // the same group.
                Intent intent = new Intent(this, SetGroupManagerActivity.class);
                intent.putExtra("gId", gId);
                intent.putExtra("groupName", groupName);
                intent.putExtra("groupMemberName", groupMemberName);
                intent.putExtra("iconUrl", iconUrl);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity for the caller to receive code
        // 200.
        setResult(200);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }
}
