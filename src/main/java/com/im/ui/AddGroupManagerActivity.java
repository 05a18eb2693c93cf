/*
 * Lists the ordinary members of one group so the user can make one of them a manager. onCreate
 * reads the group id and display data from the intent and the organisation id from shared
 * preferences, then fetches the member list in an AsyncTask. parseJson turns the response into an
 * indexed list and wires item taps to addManagerRequest. A successful request closes the screen
 * and sends two remind messages, one to the group and one to the chosen member. onDestroy always
 * broadcasts an add-manager action so other screens can react.
 */
package com.im.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.im.IM;
import com.im.adapter.GroupMembersAdapter;
import com.im.bean.ChatUsersInfoBean;
import com.im.bean.GroupMembersInfo;
import com.im.bean.IndexGroupMembersInfo;
import com.im.bean.MsgBean;
import com.im.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.im.utils.MsgManager;
import com.im.utils.SpUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupManagerActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG=getClass().getSimpleName();
    private TextView back;
    private TextView title;
    private String gId;
    private String orgId;
    private IndexableLayout indexableLayout;
    private Handler mHandler = new Handler();
    private GroupMembersAdapter adapter;
    private List<IndexGroupMembersInfo> mDatas;//群成员信息列表
    private RelativeLayout no_data;
    private AppContext appContext;
    private String groupName;
    private String groupMemberName;
    private String iconUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_add_group_manager);
        appContext = (AppContext) getApplication();
        Intent intent = getIntent();
        gId = intent.getStringExtra("gId");
        // Organisation id defaults to an empty string when none is stored and is sent only with
        // the add-manager request.
        orgId = SpUtils.getInstance(this).get("netschoolId", "");
        groupName = intent.getStringExtra("groupName");
        groupMemberName = intent.getStringExtra("groupMemberName");
        iconUrl = intent.getStringExtra("iconUrl");
        initView();
        initData();
    }

    private void initView() {
        back = (TextView) findViewById(R.id.drawable_left);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        title.setText("添加管理员");
        indexableLayout = (IndexableLayout) findViewById(R.id.indexable);
        no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
    }

    private void initData() {
        // The dialog opened here is closed in onPostExecute before the result is checked, so an
        // empty response still clears it; nothing is parsed then and the list stays empty.
        DialogUtils.loading(this, "加载中");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                AppLog.d(TAG, UrlHelper.getGroupMemberUrl(gId));
                return HttpHelper.doCookieGet(AddGroupManagerActivity.this, UrlHelper.getGroupMemberUrl(gId));
            }

            @Override
            protected void onPostExecute(String result) {
                if (!DialogUtils.isDissMissLoading()) {
                    DialogUtils.dismissLoading();
                }
                if (!TextUtils.isEmpty(result)) {
                    AppLog.d(TAG, result);
                    parseJson(result);
                }
            }
        }.execute();
    }
    /**
     * Parsed member response, set by parseJson before rebuildData reads it.
     */
    private GroupMembersInfo membersInfo;

    private void parseJson(String result) {
        // Any parse failure is logged and returns early, so no adapter is attached and the list
        // stays blank.
        try {
            membersInfo = new Gson().fromJson(result, GroupMembersInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        adapter = new GroupMembersAdapter(this);
        indexableLayout.setAdapter(adapter);
        mDatas = rebuildData();
        adapter.setDatas(mDatas);
        indexableLayout.setCompareMode(IndexableLayout.MODE_FAST);//设置排序比较模式
        indexableLayout.setOverlayStyle_Center();//索引提示显示在中间
        adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<IndexGroupMembersInfo>(){
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, IndexGroupMembersInfo entity) {
                String photoUrl = entity.getPhotoUrl();
                final int accountId = entity.getAccountId();
                    // A tap sends the request at once, with no confirmation, using the tapped
                    // member's account id.
                    addManagerRequest(entity,photoUrl,accountId);
            }
        });
    }
    /**
     * Keeps only members with role 3; e.g. entries with roles 1, 3, 2, 3 give two rows. A blank
     * name becomes 未知. For each kept member already in the IM user cache, the cached name and icon
     * are overwritten with the group values and passed to updateHeadIcon.
     */
    private List<IndexGroupMembersInfo> rebuildData() {
        List<IndexGroupMembersInfo> list=new ArrayList<>();
        for (int i = 0; i < membersInfo.getData().getList().size(); i++) {
            GroupMembersInfo.DataBean.ListBean listBean=membersInfo.getData().getList().get(i);
            if (listBean.getRole()==3) {
                //只要角色为普通成员即可
                IndexGroupMembersInfo info=new IndexGroupMembersInfo();
                if (StringUtils.isEmpty(listBean.getMemberName())) {
                    info.setMemberName("未知");
                } else {
                    info.setMemberName(listBean.getMemberName());
                }
                info.setPhotoUrl(listBean.getPhotoUrl());
                info.setGroupId(listBean.getGroupId());
                info.setAccountId(listBean.getAccountId());
                info.setRole(listBean.getRole());
                list.add(info);
                ChatUsersInfoBean usersInfoBean = IM.getInstance().mChatUsersInfoArray.get(info.getAccountId());
                if (usersInfoBean != null) {
                    usersInfoBean.userName=info.getMemberName();
                    usersInfoBean.userIcon=info.getPhotoUrl();
                    IM.getInstance().updateHeadIcon(usersInfoBean);
                }
            }
        }
        return list;
    }
    private void addManagerRequest(final IndexGroupMembersInfo entity,final String photoUrl,final int accountId) {
        // With no network the tap is ignored, with no toast or dialog.
        if (UIUtils.isNetworkAvailable()) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... arg0) {
                    // Group id, member account id and organisation id all go into the request URL;
                    // the reply is read as JSON with a success flag and a message.
                    return HttpHelper.doCookieGet(AddGroupManagerActivity.this, UrlHelper.getAddManagerUrl(gId, accountId + "", orgId));
                }

                @Override
                protected void onPostExecute(String result) {
                    if (!DialogUtils.isDissMissLoading()) {
                        DialogUtils.dismissLoading();
                    }
                    if (!TextUtils.isEmpty(result)) {
                        AppLog.d(TAG, result);
                        try {
                            JSONObject object=new JSONObject(result);
                            boolean success = object.optBoolean("success");
                            String message = object.optString("message");
                            if (success) {
                                // finish only schedules teardown, so the remind messages below are
                                // still sent from this callback and the onDestroy broadcast comes
                                // later.
                                finish();
                                String memberName = entity.getMemberName();
                                String content = appContext.userInfo.screenName + "将" + memberName + "设置为管理员";
                                MsgBean msgBean=new MsgBean();
                                msgBean.setContent(content);
                                // msgType 109 is kept for both notices. The group notice uses
                                // recvType 0 with gId as receiver and, parsed by Integer.parseInt,
                                // as sender, so gId must be a decimal integer string.
                                msgBean.setMsgType(109);
                                msgBean.setMsgTime(System.currentTimeMillis());
                                msgBean.setRecvId(gId);
                                msgBean.setRecvType(0);
                                msgBean.setMsgId(0);
                                msgBean.setSenderName(appContext.userInfo.screenName);
                                msgBean.setSenderId(Integer.parseInt(gId));
                                MsgManager.getInstace().sendRemindMsg(msgBean);
                                // The same bean is altered only after the group notice has been
                                // passed on: empty content, recvType 1, the member's account id as
                                // receiver, plus group name and icon, make it the personal notice
                                // to the promoted member.
                                msgBean.setContent("");
                                msgBean.setSenderIcon(iconUrl);
                                msgBean.setRecvType(1);
                                msgBean.setGroupName(groupName);
                                msgBean.setNoticeType(0);
                                msgBean.setRecvId(accountId+"");
                                MsgManager.getInstace().sendRemindMsg(msgBean);
                            } else {
                                // On failure the server's message text is shown unchanged.
                                ToastUtils.makeText(AddGroupManagerActivity.this, message, Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.makeText(AddGroupManagerActivity.this, "添加管理员失败", Toast.LENGTH_SHORT);
                        }
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.drawable_left) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Sent on every destroy, whether the user went back, the request failed or a manager was
        // added, so receivers cannot treat it as proof of a change.
        sendAddManagerBroadcast();
        super.onDestroy();
    }

    private void sendAddManagerBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.veldelin.netSchool.addManager");
        sendBroadcast(intent);
    }
}
