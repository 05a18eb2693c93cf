/*
 * Shows one conversation, either a group chat when recvType is 0 or the per-member chat otherwise,
 * loads its messages from a local table ten rows at a time, and appends messages as they are sent
 * or received. onCreate reads the launch extras, builds the table name from the account id and
 * gId, picks the database by recvType, then wires the list, the input panel, the native receive
 * callback and a broadcast receiver. Native callbacks are passed through mHander into the adapter,
 * and broadcasts add, update or clear shown rows. Text, audio, picture and course messages built
 * here all pass through addMsgAndScrollBottom, which also refreshes the recent-conversations
 * table. Draft text is saved under the table name in onDestroy and put back into the input box in
 * onCreate.
 */
package com.im.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.jni.chatnetio;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.ToastUtils;
import com.im.IM;
import com.im.adapter.ChatAdapter;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;
import com.im.service.TimeTaskService;
import com.im.utils.ChatPauseOnScrollListener;
import com.im.utils.ConstantUtils;
import com.veldelin.simpleness.utils.FileUtils;
import com.im.utils.HttpUtil;
import com.im.utils.MediaManager;
import com.im.utils.MsgManager;
import com.im.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.im.view.AudioRecordButton;
import com.im.view.FaceRelativeLayout;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//群聊的页面
public class ChatGroupActivity extends BaseActivity {
    /**
     * The camera and gallery codes go to GalleryFinal and come back in the switch of
     * ChatOnHanlderResultCallback; the course code is shared by the course and test-paper pickers,
     * so onActivityResult handles both results the same way.
     */
    private static final int REQUEST_CODE_CAMERA = 1001;
    private static final int REQUEST_CODE_PHOTO = 1000;
    private static final int REQUEST_CODE_COURSE = 1003;
    /**
     * The what value of every message the native receive callback posts to mHander.
     */
    private static final int MSG_CALLBACK = 1;
    ListView mChatListview;//聊天列表ListView
    private ChatAdapter adapter;//适配器
    /**
     * Last keyboard height measured in onGlobalLayout; the layout params are only rewritten when a
     * new measurement differs from it.
     */
    private int editTextHeight = 0;
    /**
     * Created in onCreate and handed to ChatAdapter; this class only creates it.
     */
    private HashMap<Integer, Bitmap> cache;//缓存图片
    /**
     * Used by saveToRecentlyDB when recvType is 1; if the extra is absent it is null and nothing
     * is saved.
     */
    private GroupItem memberIterm;
    /**
     * Used by saveToRecentlyDB when recvType is 0; null means nothing is saved.
     */
    private GroupItem groupItem;
    TextView mChatGroupAbout;
    TextView mChatGroupTitle;
    private String description;
    private int accountUpperLimit;
    private String iconUrl;
    private PopupWindow mChatGroupAboutPw;
    /**
     * Read from the launch extras with default 0; it selects the database, the About button
     * visibility, where mIdentity comes from, the branch in saveToRecentlyDB, and it filters
     * native callbacks.
     */
    public int recvType;
    public String gId;
    public String name;
    public String groupMemberName;
    /**
     * A value of 3 is treated as not an administrator by isAdministrator, onChatAdd and the
     * homework entry in the About popup.
     */
    public int mIdentity;
    public FaceRelativeLayout mFaceRelativeLayout;
    SwipeRefreshLayout mChatRefresh;
    private IMDAO mDAO;
    /**
     * The list handed to ChatAdapter; swipe refresh prepends to it and the delete broadcast clears
     * it, each followed by notifyDataSetChanged.
     */
    private ArrayList<MsgBean> mData;
    /**
     * Built as "chat" + accountId + gId, for example account 42 and group "7" give "chat427"; it
     * is both the message table and the SpUtils key for the draft text.
     */
    private String tableName;
    private ChatOnHanlderResultCallback onHanlderResultCallback;
    /**
     * Registered in initUpdateReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver updateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_chat_group);
        // initView must run first because later steps touch the views; initIntent must precede
        // initIdentity, which reads gId and recvType.
        initView();
        initIntent();
        initIdentity();
        initRefresh();
        // The receiver is registered before mDAO, tableName and adapter are set below, but it runs
        // on the main thread, so onReceive cannot run until onCreate has returned.
        initUpdateReceiver();
        mChatGroupTitle.setText(name);
        Log.d("TAG", "IM.getInstance().userInfo.accountId:" + IM.getInstance().userInfo.accountId);
        // Uses the account id directly after "chat", with no separator before gId.
        tableName = "chat" + IM.getInstance().userInfo.accountId + gId;
        // Group chats use the shared room database; other chats use a database named by account id
        // plus gId, the same string sent as tableName in onDestroy.
        if (recvType == 0) {
            mDAO = IMDAO.getInstance(IM.getInstance().roomDB);
            mChatGroupAbout.setVisibility(View.VISIBLE);
        } else {
            mDAO = IMDAO.getInstance(IM.getInstance().userInfo.accountId + gId);
            mChatGroupAbout.setVisibility(View.GONE);
        }

        //必须先初始化,在设置监听器
        cache = new HashMap<>();
        // Asks for offset 0 and count 10 with rows ordered by _id descending; swipe refresh
        // continues from offset mData.size().
        mData = mDAO.queryMsg(tableName, null, null, null, null, null, "_id DESC", "0,10");//倒着数,取10条
        adapter = new ChatAdapter(this, mData, tableName, getLayoutInflater(), mChatListview, cache);
        mChatListview.setAdapter(adapter);
        mChatListview.setVerticalScrollBarEnabled(true);
        // Skipped when empty, since getCount() - 1 would be -1.
        if (adapter.getCount() > 0) {
            mChatListview.setSelection(adapter.getCount() - 1);
        }
        // The scroll listener is given the refresh layout and input panel as well as the list.
        mChatListview.setOnScrollListener(new ChatPauseOnScrollListener(false, true, mChatListview, mChatRefresh, mFaceRelativeLayout));
        mChatListview.setOnItemClickListener(mOnItemClickListener);

        mFaceRelativeLayout.setOnCHatAddListener(mOnChatAddListener);//表情和图片等监听
        ChatAudioRecordFinishListener audioRecordFinishListener = new ChatAudioRecordFinishListener(ChatGroupActivity.this);
        mFaceRelativeLayout.chatAudio.setAudioRecordFinishListener(audioRecordFinishListener);
        mFaceRelativeLayout.et_sendmessage.addTextChangedListener(mWatcher);//edittext输入事件
        mFaceRelativeLayout.sendMsg.setOnClickListener(mSendMsgListener);

        //设置回调监听,在消息陆续到来的时候
        IM.getInstance().mChatJNI.setOnCallbackMsgListener(mOnCallbackMsg);//接收数据的回调
        Log.d("TAG", "IM.getInstance().mChatJNI.status:" + IM.getInstance().mChatJNI.status);

        //取出缓存的数据,显示到edittext输入框中
        String msg = SpUtils.getInstance(this).get(tableName, "");
        if (!TextUtils.isEmpty(msg)) {
            mFaceRelativeLayout.et_sendmessage.getText().insert(0, msg);
            mFaceRelativeLayout.et_sendmessage.setFocusable(true);
            // Clearing the key right away means a draft is restored only once; onDestroy writes it
            // again if text remains.
            SpUtils.getInstance(this).put(tableName, "");
        }
        // Set only at the end of onCreate; the gallery and camera calls that use it run from user
        // taps, after onCreate has returned.
        onHanlderResultCallback = new ChatOnHanlderResultCallback(ChatGroupActivity.this);
    }

    private void initView() {
        mChatGroupTitle = (TextView) findViewById(R.id.chat_group_title);
        mChatGroupAbout = (TextView) findViewById(R.id.chat_group_about);
        mChatListview = (ListView) findViewById(R.id.chat_listview);
        mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        mChatRefresh = (SwipeRefreshLayout) findViewById(R.id.chat_refresh);

        // The back button goes through onBackPressed, so the offline flag there is reset on this
        // path too.
        findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.chat_group_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatGroupAbout();
            }
        });

        // 动态监听软键盘弹出的高度,把输入栏的底边距设为键盘的高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Registered only on API 21 and later; older versions get no bottom margin adjustment.
            mFaceRelativeLayout.et_sendmessage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();

                    //r will be populated with the coordinates of your view
                    //that area still visible.
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                    //获取屏幕的高度
                    int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
                    // Screen height minus the bottom of the visible frame, for example 1920 minus
                    // 1100 gives an 820 pixel margin under the input panel; when the keyboard
                    // closes the difference drops to 0 and the margin is reset.
                    int heightDifference = screenHeight - r.bottom;
                    // The global layout callback fires on every layout pass; comparing with
                    // editTextHeight stops setLayoutParams from running again with the same value.
                    if (heightDifference != editTextHeight) {
                        editTextHeight = heightDifference;
                        AppLog.d("Keyboard Size", "Size: " + heightDifference);
                        if (heightDifference > 0) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFaceRelativeLayout.getLayoutParams();
                            lp.setMargins(0, 0, 0, heightDifference);
                            mFaceRelativeLayout.setLayoutParams(lp);
                        } else {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFaceRelativeLayout.getLayoutParams();
                            lp.setMargins(0, 0, 0, 0);
                            mFaceRelativeLayout.setLayoutParams(lp);
                        }
                    }

                }
            });
        }
    }

    //开始注册广播
    private void initUpdateReceiver() {
        // Three actions: a new or changed message, clearing a chat, and refreshing one shown
        // message.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.veldelin.im.updateMsg");
        filter.addAction("com.veldelin.netSchool.deleteAllChatMsg");
        filter.addAction("com.veldelin.netSchool.im.updateView");
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.veldelin.im.updateMsg":
                        MsgBean msgBean = intent.getParcelableExtra("msgBean");
                        if (msgBean != null) {
                            // A message time later than now is not shown; it is handed to
                            // TimeTaskService for the countdown and also passed to
                            // MsgManager.sendHomeworkMsg.
                            if (msgBean.getMsgTime() > System.currentTimeMillis()) {//说明要定时发布,用serivce倒计时
                                //计时完成执行该方法
                                startService(new Intent(ChatGroupActivity.this, TimeTaskService.class).putExtra("msgBean", msgBean));
                                MsgManager.getInstace().sendHomeworkMsg(msgBean);
                            } else {
                                // Only a message time at or before now reaches this branch, and
                                // types 109 and 120 are dropped before the adapter.
                                if (msgBean.getMsgType() != 109 && msgBean.getMsgType() != 120) {//如果布置作业也不用显示了
                                    addMsgAndScrollBottom(msgBean);
                                }
                            }
                        }
                        //更新答案id
                        int workId = intent.getIntExtra("workId", 0);
                        int answerId = intent.getIntExtra("answerId", 0);
                        if (workId != 0 && answerId != 0) {
                            // Only the first row whose teastpaperId equals workId is changed; its
                            // courseId is set to the answer id as a string and written back with
                            // updateMsgByMT.
                            ArrayList<MsgBean> msgBeen = mDAO.queryMsg(tableName, null, "teastpaperId=?", new String[]{workId + ""}, null, null, null, null);
                            if (msgBeen != null && !msgBeen.isEmpty()) {
                                MsgBean msgBean1 = msgBeen.get(0);
                                msgBean1.setCourseId(answerId + "");
                                mDAO.updateMsgByMT(msgBean1, tableName);
                                // Shown rows are matched to the updated row by msgTime, not by id.
                                for (MsgBean shown : mData) {
                                    if (shown.getMsgTime() == msgBean1.getMsgTime()) {
                                        shown.setCourseId(answerId + "");
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case "com.veldelin.netSchool.deleteAllChatMsg":
                        // Only the in-memory list for the matching gId is cleared; this code does
                        // not touch database rows.
                        String gId = intent.getStringExtra("gId");
                        if (ChatGroupActivity.this.gId.equals(gId)) {//相同id
                            mData.clear();
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case "com.veldelin.netSchool.im.updateView":
                        MsgBean notifyMsg = intent.getParcelableExtra("msgBean");
                        // Matches when the receiver id equals gId or the sender id, turned into a
                        // string, equals gId; msgId is set to 0 before the adapter sees the bean.
                        if (notifyMsg.getRecvId().equals(ChatGroupActivity.this.gId) || ChatGroupActivity.this.gId.equals(notifyMsg.getSenderId() + "")) {
                            notifyMsg.setMsgId(0);
                            adapter.notifyDataMsg(notifyMsg);
                        }
                        break;
                }

            }
        };
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, filter);
        }

    }

    //初始化身份
    private void initIdentity() {
        // For group chats the role comes from the shared roleMap keyed by gId; for other chats it
        // comes from the identity extra with default 0.
        if (recvType == 0) {//群聊
            try {
                // roleMap.get returns a boxed value. If gId has no entry, unboxing throws, the
                // catch logs it, and mIdentity is set to 3 so the user is not treated as an administrator.
                mIdentity = IM.getInstance().roleMap.get(gId);
            } catch (Exception e) {
                // Falls back to 3, the non-administrator value used elsewhere in this class.
                mIdentity = 3;
                e.printStackTrace();
            }
        } else {
            // The default 0 is not 3, but isAdministrator and onChatAdd still reject recvType 1 on
            // their own.
            mIdentity = getIntent().getIntExtra("identity", 0);
        }
        Log.d("TAG", "mIdentity:" + mIdentity);
    }

    //初始化intent
    private void initIntent() {

        Intent intent = getIntent();
        gId = intent.getStringExtra("gId");
        iconUrl = intent.getStringExtra("iconUrl");
        name = intent.getStringExtra("name");
        groupMemberName = intent.getStringExtra("groupMemberName");
        description = intent.getStringExtra("description");
        // Defaults to 100 when the extra is missing; it is only passed on to
        // GroupInformationActivity.
        accountUpperLimit = intent.getIntExtra("accountUpperLimit", 100);
        recvType = getIntent().getIntExtra("recvType", 0);
        groupItem = (GroupItem) intent.getSerializableExtra("GroupItem");
        memberIterm = (GroupItem) intent.getSerializableExtra("MemberIterm");

        // Sent every time the screen opens, carrying the gId of this chat.
        Intent intentbroad = new Intent();
        intentbroad.putExtra("gId", gId);
        intentbroad.setAction("com.veldelin.netSchool.closeMusic");
        sendBroadcast(intentbroad);

    }

    private void initRefresh() {
        mChatRefresh.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        mChatRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The offset is the number of rows already held, for example "10,10" after the
                // first page, so each swipe asks for the next ten rows in descending _id order.
                ArrayList<MsgBean> queryMsg = mDAO.queryMsg(tableName, null, null, null, null, null, "_id DESC", mData.size() + ",10");//倒着数,取10条
                // New rows go in front of the held list, and setSelection then moves the view to
                // the last of them.
                mData.addAll(0, queryMsg);
                adapter.notifyDataSetChanged();
                //选中刚开始的
                mChatListview.setSelection(queryMsg.size() - 1);
                // Stops the spinner once the query has finished on this thread.
                mChatRefresh.setRefreshing(false);
            }
        });
    }

    //聊天信息
    private void chatGroupAbout() {
        // The popup and its click handler are built once, on the first tap, and reused on later
        // taps.
        if (mChatGroupAboutPw == null) {
            View chatGroupAbout = getLayoutInflater().inflate(R.layout.chat_group_pw, null, false);
            TextView mChatGroupData = (TextView) chatGroupAbout.findViewById(R.id.chat_group_data);
            TextView mChatGroupCourse = (TextView) chatGroupAbout.findViewById(R.id.chat_group_course);
            TextView mChatGroupHomework = (TextView) chatGroupAbout.findViewById(R.id.chat_group_homework);
            TextView mChatGroupTestpaper = (TextView) chatGroupAbout.findViewById(R.id.chat_group_testpaper);
            TextView mChatGroupNotice = (TextView) chatGroupAbout.findViewById(R.id.chat_group_notice);

            View.OnClickListener mOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.chat_group_data) {
                        Intent intent = new Intent(ChatGroupActivity.this, GroupInformationActivity.class);
                        intent.putExtra("gId", gId);
                        intent.putExtra("name", name);
                        intent.putExtra("groupMemberName", groupMemberName);
                        intent.putExtra("description", description);
                        intent.putExtra("accountUpperLimit", accountUpperLimit);
                        intent.putExtra("iconUrl", iconUrl);
                        startActivity(intent);
                    } else if (id == R.id.chat_group_course) {
                        Intent courseIntent = new Intent(ChatGroupActivity.this, GroupCourseActivity.class);
                        courseIntent.putExtra("gId", gId);
                        courseIntent.putExtra("name", name);
                        courseIntent.putExtra("groupMemberName", groupMemberName);
                        startActivity(courseIntent);
                    } else if (id == R.id.chat_group_homework) {
                        // Identity 3 opens the student list; any other value opens the management
                        // list, which also gets the group name.
                        if (3 == mIdentity) {
                            Intent studentHomeworkIntent = new Intent(ChatGroupActivity.this, StudentWorkListActivity.class);
                            studentHomeworkIntent.putExtra("gId", gId);
                            studentHomeworkIntent.putExtra("recvType", recvType);
                            // groupMemberName is passed only for group chats.
                            if (recvType == 0){
                                studentHomeworkIntent.putExtra("groupMemberName", groupMemberName);
                            }
                            startActivity(studentHomeworkIntent);
                        } else {
                            Intent managerHomeworkIntent = new Intent(ChatGroupActivity.this, ManageWorkListActivity.class);
                            managerHomeworkIntent.putExtra("gId", gId);
                            managerHomeworkIntent.putExtra("recvType", recvType);
                            if (recvType == 0){
                                managerHomeworkIntent.putExtra("groupMemberName", groupMemberName);
                            }
                            managerHomeworkIntent.putExtra("groupName", name);
                            startActivity(managerHomeworkIntent);
                        }
                    } else if (id == R.id.chat_group_testpaper) {
                        Intent testpaperIntent = new Intent(ChatGroupActivity.this, GroupPaperActivity.class);
                        testpaperIntent.putExtra("gId", gId);
                        testpaperIntent.putExtra("name", name);
                        testpaperIntent.putExtra("groupMemberName", groupMemberName);
                        startActivity(testpaperIntent);
                    } else if (id == R.id.chat_group_notice) {
                        Intent noticeIntent = new Intent(ChatGroupActivity.this, GroupNoticeActivity.class);
                        noticeIntent.putExtra("gId", gId);
                        startActivity(noticeIntent);
                    }
                    // The popup is dismissed after any entry is tapped.
                    mChatGroupAboutPw.dismiss();
                }
            };

            mChatGroupData.setOnClickListener(mOnClick);
            mChatGroupCourse.setOnClickListener(mOnClick);
            mChatGroupHomework.setOnClickListener(mOnClick);
            mChatGroupTestpaper.setOnClickListener(mOnClick);
            mChatGroupNotice.setOnClickListener(mOnClick);
            // The focusable popup with a background drawable and outside touch enabled closes when
            // the user taps outside it.
            mChatGroupAboutPw = new PopupWindow(chatGroupAbout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            mChatGroupAboutPw.setFocusable(true);
            mChatGroupAboutPw.setOutsideTouchable(true);
            mChatGroupAboutPw.setBackgroundDrawable(new BitmapDrawable());
            mChatGroupAboutPw.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // While the popup is shown the About arrow uses the pressed drawable; the dismiss
        // listener, set again on each show, restores the normal one.
        mChatGroupAboutPw.showAsDropDown(mChatGroupAbout);
        Drawable drawable = getResources().getDrawable(R.drawable.chat_group_shape_press);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mChatGroupAbout.setCompoundDrawables(null, null, drawable, null);
        mChatGroupAboutPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = getResources().getDrawable(R.drawable.chat_group_shape);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mChatGroupAbout.setCompoundDrawables(null, null, drawable, null);
            }
        });
    }

    //自己显示到listview,收到消息滑到最底端,保存到数据库
    private void addMsgAndScrollBottom(MsgBean msgBean) {
        // Messages built here carry gId as receiver, so they are added unless gId equals the
        // user's own account id; the recent-list update happens only when the message was added.
        if (!msgBean.getRecvId().equals(IM.getInstance().userInfo.accountId + "")) {
            //不显示自己信息,(直接就显示了)
            adapter.addMsg(msgBean);
            //控制到最后一条
            mChatListview.setSelection(adapter.getCount() - 1);
            //保存到最近会话
            saveToRecentlyDB(recvType);
        }

    }

    //收到消息保存到最近联系人
    private void saveToRecentlyDB(int recvType) {
        // The recent list lives in its own database named "recentlyList" plus the account id.
        int accountId = IM.getInstance().userInfo.accountId;
        //将会话列表的保存到数据库
        IMDAO imdao = IMDAO.getInstance("recentlyList" + accountId);
        if (recvType == 0) {//群聊
            if (groupItem != null) {//群对象不为空
                //查询数据库中是否已经有对象,有就更新,没有就添加
                boolean exist = imdao.queryRecentlyItemExist(groupItem.id);//查询数据库是否存在,这个人
                // A new entry is added with 1 for a group item or 2 for a member item, and a
                // refresh broadcast goes out; an existing entry only has its time updated and no
                // broadcast is sent.
                if (!exist) {//没有,新添加到数据库
                    imdao.addRecentlyGroupItem(groupItem, 1);
                    Intent intent = new Intent();
                    intent.setAction("com.veldelin.netSchool.refreshRecentlyData");
                    sendBroadcast(intent);
                } else {//已经有了
                    //更新时间
                    imdao.updateRecentlyGroupListMsgTime(groupItem.id);
                }
            }
        } else if (recvType == 1) {
            if (memberIterm != null) {//成员对象不为空
                //查询数据库中是否已经有对象,有就更新,没有就添加
                boolean exist = imdao.queryRecentlyItemExist(memberIterm.id);//查询数据库是否存在,这个人
                if (!exist) {//没有,新添加到数据库
                    imdao.addRecentlyGroupItem(memberIterm, 2);
                    Intent intent = new Intent();
                    intent.setAction("com.veldelin.netSchool.refreshRecentlyData");
                    sendBroadcast(intent);
                } else {//已经有了
                    //更新时间
                    imdao.updateRecentlyGroupListMsgTime(memberIterm.id);
                }
            }
        }
    }

    //发送图片的消息
    private void sendPicMsg(String picPath) {
        // The copy is named after a hash of the full source path plus the last path segment. A
        // file of the same name already under netschool/pic is reused as is, so only the same
        // source path shares that file.
        String picName = Integer.toHexString(picPath.hashCode()) + "_" + picPath.substring(picPath.lastIndexOf("/") + 1);
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/netschool/pic/" + picName);
        //将文件写到指定的路径下
        String s = null;
        if (!file.exists()) {
            // writeImage receives the source path, the new name and 100, and its return value
            // becomes the message content.
            s = FileUtils.writeImage(picPath, picName, 100);
        } else {//如果文件存在的话
            s = file.getAbsolutePath();
        }
        // The picture message is built from getBaseMsg like text and audio messages, with type
        // 104.
        MsgBean msgBean = getBaseMsg();
        msgBean.setMsgType(104);
        msgBean.setContent(s);
        addMsgAndScrollBottom(msgBean);
        // The more panel is closed after each picture, so a multi-select closes it once per
        // picture.
        mFaceRelativeLayout.chooseMore.setVisibility(View.GONE);
    }

    /**
     * audioLength is the recorder's seconds as a string, for example 3.5f becomes "3.5"; the
     * content is the local file path.
     */
    private MsgBean getAudioMsg(String audioLength, String filePath) {
        MsgBean msgBean = getBaseMsg();
        msgBean.setAudioLength(audioLength);
        msgBean.setContent(filePath);
        msgBean.setMsgType(102);
        return msgBean;
    }

    private MsgBean getTextMsg(String content) {
        MsgBean msgBean = getBaseMsg();
        msgBean.setContent(content);
        msgBean.setMsgType(101);

        return msgBean;
    }

    /**
     * Every outgoing message starts here: sender fields from the current user, receiver gId and
     * recvType of this screen, and the current time.
     */
    private MsgBean getBaseMsg() {
        MsgBean msgBean = new MsgBean();
        msgBean.setSenderId(IM.getInstance().userInfo.accountId);
        msgBean.setSenderName(IM.getInstance().userInfo.screenName);
        msgBean.setSenderIcon(IM.getInstance().userInfo.photoUrl);
        msgBean.setRecvId(gId);
        msgBean.setRecvType(recvType);
        msgBean.setMsgTime(System.currentTimeMillis());
        // The int cast keeps only the low 32 bits of the millisecond time, so msgId can be
        // negative and does not equal msgTime.
        msgBean.setMsgId((int) msgBean.getMsgTime());
        return msgBean;
    }

    //edittext 改变事件
    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The fade-in runs only when the send button was GONE, so typing more characters does
            // not replay it; empty text always swaps back and runs the fade-out.
            if (!"".equals(s.toString())) {
                if (mFaceRelativeLayout.sendMsg.getVisibility() == View.GONE) {
                    mFaceRelativeLayout.sendMsg.setVisibility(View.VISIBLE);
                    mFaceRelativeLayout.chatAdd.setVisibility(View.INVISIBLE);
                    showSendMsg(mFaceRelativeLayout.sendMsg);
                }
            } else {
                mFaceRelativeLayout.chatAdd.setVisibility(View.VISIBLE);
                mFaceRelativeLayout.sendMsg.setVisibility(View.GONE);
                hideSendMsg(mFaceRelativeLayout.sendMsg);
            }
        }
    };
    private View.OnClickListener mSendMsgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty input sends nothing; clearing the box afterwards fires mWatcher, which hides
            // the send button again.
            if (!TextUtils.isEmpty(mFaceRelativeLayout.et_sendmessage.getText().toString())) {
                MsgBean msgBean = getTextMsg(mFaceRelativeLayout.et_sendmessage.getText().toString());
                addMsgAndScrollBottom(msgBean);
                mFaceRelativeLayout.et_sendmessage.setText("");
            }
        }
    };
    //监听事件
    private FaceRelativeLayout.CHatAddListener mOnChatAddListener = new FaceRelativeLayout.CHatAddListener() {

        @Override
        public void onPic() {
            //相册
            GalleryFinal.openGalleryMuti(REQUEST_CODE_PHOTO, IM.getInstance().functionConfig, onHanlderResultCallback);
        }

        @Override
        public void onPhoto() {
            // 拍照
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(ChatGroupActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    GalleryFinal.openCamera(REQUEST_CODE_CAMERA, IM.getInstance().functionConfig, onHanlderResultCallback);
                }
            } else {
                GalleryFinal.openCamera(REQUEST_CODE_CAMERA, IM.getInstance().functionConfig, onHanlderResultCallback);
            }
        }

        @Override
        public void onClass() {
            // Each admin-only action rereads the identity first and stops with a toast when the
            // user is not an administrator.
            if(!isAdministrator()){
                return;
            }
            Intent intent = new Intent(ChatGroupActivity.this, CourseListActivity.class);
            intent.putExtra("gId", gId);
            intent.putExtra("name", name);
            intent.putExtra("recvType", recvType);
            if (recvType == 0){
                intent.putExtra("groupName", groupMemberName);
            }
            // The picked course comes back as a msgBean in onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_COURSE);
        }

        @Override
        public void onTeastpaper() {
            if(!isAdministrator()){
                return;
            }
            Intent intent = new Intent(ChatGroupActivity.this, ExaminationPaperListActivity.class);
            intent.putExtra("gId", gId);
            intent.putExtra("name", name);
            intent.putExtra("recvType", recvType);
            if (recvType == 0){
                intent.putExtra("groupName", groupMemberName);
            }
            // Uses the same request code as the course picker, so the result is handled the same
            // way.
            startActivityForResult(intent, REQUEST_CODE_COURSE);
        }

        @Override
        public void onHomeWork() {
            if(!isAdministrator()){
                return;
            }
            //布置作业
            Intent releaseHomeworkIntent = new Intent(ChatGroupActivity.this, ReleaseHomeworkActivity.class);
            releaseHomeworkIntent.putExtra("gId",gId);
            releaseHomeworkIntent.putExtra("recvType",recvType);
            releaseHomeworkIntent.putExtra("groupName",name);
            if (recvType==0){
                releaseHomeworkIntent.putExtra("groupMemberName",groupMemberName);
            }
            // Started without a result, so onActivityResult receives nothing from this screen.
            startActivity(releaseHomeworkIntent);
        }

        @Override
        public void onChatAdd() {
            //选中之前重新初始化一下
            initIdentity();
            // The same rule as isAdministrator: identity 3 or recvType 1 hides the class, homework
            // and test-paper entries.
            if (mIdentity == 3||recvType==1){

                mFaceRelativeLayout.tvClass.setVisibility(View.GONE);
                mFaceRelativeLayout.tvHomework.setVisibility(View.GONE);
                mFaceRelativeLayout.tvTeastpaper.setVisibility(View.GONE);
            } else {
                mFaceRelativeLayout.tvClass.setVisibility(View.VISIBLE);
                mFaceRelativeLayout.tvHomework.setVisibility(View.VISIBLE);
                mFaceRelativeLayout.tvTeastpaper.setVisibility(View.VISIBLE);
            }
        }

        private boolean isAdministrator() {
            //选中之前重新初始化一下身份
            initIdentity();
            boolean isTeacher = true;
            // Returns false and shows a toast when identity is 3 or recvType is 1; any other
            // combination counts as administrator.
            if (mIdentity == 3||recvType==1){
                Toast.makeText(ChatGroupActivity.this, "您已不是管理员", Toast.LENGTH_SHORT).show();
                isTeacher=false;
            }
            return isTeacher;
        }
    };


    /**
     * 以下操作与设置监听方法
     */
    //显示发送按钮,带有淡入动画
    private void showSendMsg(View v) {
        // A 300 ms fade from transparent to opaque; setFillBefore applies the start alpha before
        // the animation begins.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillBefore(true);
        v.startAnimation(alphaAnimation);
    }

    private void hideSendMsg(View v) {
        // A 300 ms fade out started after the view is already GONE.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);
        v.startAnimation(alphaAnimation);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //课程、试卷选择后返回的消息
        if (requestCode == REQUEST_CODE_COURSE && resultCode == RESULT_OK) {
            MsgBean msgBean = data.getParcelableExtra("msgBean");
            addMsgAndScrollBottom(msgBean);
        }
        // data may be null here. accountId then stays 0 and is still passed to notifyUserIcon.
        if (requestCode == ConstantUtils.REQUEST && resultCode == ConstantUtils.RESULT) {
            int accountId = 0;
            if (data != null){
                accountId = data.getIntExtra("accountId", 0);
            }
            // accountId is 0 when no data came back.
            adapter.notifyUserIcon(accountId);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        //语音暂停
        MediaManager.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //恢复之前的语音,重新开始
        MediaManager.getInstance().resume();
        // Focus returns to the input box each time the screen comes back.
        if (mFaceRelativeLayout.et_sendmessage != null) {
            mFaceRelativeLayout.et_sendmessage.requestFocus();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //返回键先收起更多面板和表情面板
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the more panel or the emoticon panel is open, back only closes it, and skipping
            // super.onKeyUp keeps the default back handling from running; the more panel is
            // checked first.
            if (mFaceRelativeLayout.chooseMore.getVisibility() == View.VISIBLE) {
                mFaceRelativeLayout.chooseMore.setVisibility(View.GONE);
                return false;
            } else if (mFaceRelativeLayout.chooseEmoticon.getVisibility() == View.VISIBLE) {
                mFaceRelativeLayout.chooseEmoticon.setVisibility(View.GONE);
                return false;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Resets the offline flag for this user's group or per-member chats, keyed by account id
        // plus a suffix, before leaving.
        if (recvType == 0) {
            SpUtils.getInstance(this).put(IM.getInstance().userInfo.accountId + "offlineGro", false);
        } else {
            SpUtils.getInstance(this).put(IM.getInstance().userInfo.accountId + "offlinePer", false);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the draft under tableName only when text remains; otherwise the key keeps the ""
        // written in onCreate.
        String msg = mFaceRelativeLayout.et_sendmessage.getText().toString();
        if (!TextUtils.isEmpty(msg)) {
            SpUtils.getInstance(this).put(tableName, msg);
        }
        //语音释放
        MediaManager.getInstance().pause();
        MediaManager.getInstance().release();
        // Drops pending MSG_CALLBACK messages so none reach the adapter after destruction.
        mHander.removeCallbacksAndMessages(null);
        adapter.clearAnima();
        mFaceRelativeLayout.chatAudio.romveCallBacksAndMessages();
        adapter.removeHandler();
        // Matches the registration in initUpdateReceiver.
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
        if (IM.getInstance()!=null&& IM.getInstance().userInfo!=null){
        // The tableName extra here is account id plus gId without the "chat" prefix.
        sendBroadcast(new Intent("com.veldelin.netSchool.updateRecentlyMsg").putExtra("recvType", recvType).putExtra("tableName", IM.getInstance().userInfo.accountId+gId).putExtra("gId",gId));
        }
        // Clears the native listener so callbacks stop reaching this screen.
        IM.getInstance().mChatJNI.setOnCallbackMsgListener(null);
        System.gc();
    }


    /**
     * Created with the field initializers, on the main thread, so handleMessage runs on the main
     * looper.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CALLBACK:
                    final MsgBean msgBean = (MsgBean) msg.obj;
                    // For types 113 and 102 the content is treated as a remote path and mapped to
                    // a local file in the audio folder with the same last segment.
                    if (msgBean.getMsgType() == 113 || msgBean.getMsgType() == 102) {
                        // The substring keeps the leading slash, for example content ending in
                        // "/x/a.amr" maps to ".../netschool/audio/a.amr".
                        final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/netschool/audio" + msgBean.getContent().substring(msgBean.getContent().lastIndexOf("/")));
                        // The download check and the switch of content to the local path run on a
                        // pool thread, while notifyDataMsg below runs right away without waiting
                        // for it.
                        ThreadPoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (!file.exists()) {
                                    HttpUtil.downloadFromServer(msgBean.getContent(), 2);
                                }
                                msgBean.setContent(file.getAbsolutePath());
                            }
                        });
                    }

                    adapter.notifyDataMsg(msgBean);
                    break;
            }
        }
    };
    /**
     * 回调接收消息
     */
    private chatnetio.CallbackMsgListener mOnCallbackMsg = new chatnetio.CallbackMsgListener() {
        @Override
        public void onCallbackMsg(MsgBean msgBean) {
                if (msgBean.getRecvType() == recvType) {
                    // Only callbacks with the same recvType and either a sender equal to gId
                    // parsed as an int or a receiver equal to gId are kept.
                    if (msgBean.getSenderId() == Integer.parseInt(gId) || msgBean.getRecvId().equals(gId)) {
                        // The bean is passed to mHander so the adapter is updated on the main
                        // thread.
                        Message msg = Message.obtain();
                        msg.obj = msgBean;
                        msg.what = MSG_CALLBACK;
                        mHander.sendMessage(msg);
                        Log.d("TAG", "消息回调Chat" + msgBean);
                    }
                }
        }
    };
    /**
     * 点击列表条目时,收起表情和更多面板,并隐藏输入法
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping any row closes the emoticon and more panels and hides the keyboard.
            mFaceRelativeLayout.viewGone(mFaceRelativeLayout.chooseEmoticon);
            mFaceRelativeLayout.viewGone(mFaceRelativeLayout.chooseMore);
            mFaceRelativeLayout.hideTypeWriting();
        }
    };

    //音频录制回调
    private static class ChatAudioRecordFinishListener implements AudioRecordButton.AudioRecordFinishListener {
        /**
         * The static class holds the activity through a SoftReference, not through an implicit
         * outer reference.
         */
        private SoftReference<ChatGroupActivity> mReference;

        private ChatAudioRecordFinishListener(ChatGroupActivity activity) {
            if (mReference == null) {
                mReference = new SoftReference<>(activity);
            }
        }

        @Override
        public void onFinish(float second, String filePath) {
            ChatGroupActivity activity = mReference.get();
            Log.d("TAG", "录制时间=" + second + ",路径=" + filePath);
            // A null path, a missing file, or a failed checkPermission all show the same error
            // toast; only the last case deletes the file.
            if (filePath == null) {
                ToastUtils.makeText(activity, activity.getResources().getString(R.string.audio_record_error), Toast.LENGTH_SHORT);
            } else {
                File file = new File(filePath);
                if (!file.exists()) {
                    //直接提示声音录制失败吧
                    ToastUtils.makeText(activity, activity.getResources().getString(R.string.audio_record_error), Toast.LENGTH_SHORT);
                } else {
                    if (MediaManager.getInstance().checkPermission(filePath)) {
                        // The message goes through the same addMsgAndScrollBottom path as text and
                        // pictures.
                        MsgBean msgBean = activity.getAudioMsg(second + "", filePath);
                        activity.addMsgAndScrollBottom(msgBean);
                    } else {
                        ToastUtils.makeText(activity, activity.getResources().getString(R.string.audio_record_error), Toast.LENGTH_SHORT);
                        file.delete();
                    }
                }
            }
        }
    }

    //发送照片回调
    private static class ChatOnHanlderResultCallback implements GalleryFinal.OnHanlderResultCallback {
        private SoftReference<ChatGroupActivity> mReference;

        private ChatOnHanlderResultCallback(ChatGroupActivity activity) {
            if (mReference == null) {
                mReference = new SoftReference<>(activity);
            }
        }

        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            //相机和相册共用此回调
            switch (reqeustCode) {
                case REQUEST_CODE_CAMERA:
                    PhotoInfo photoInfo = resultList.get(0);
                    mReference.get().sendPicMsg(photoInfo.getPhotoPath());
                    break;
                case REQUEST_CODE_PHOTO:
                    for (int i = 0; i < resultList.size(); i++) {
                        PhotoInfo photoInfoMulti = resultList.get(i);
                        mReference.get().sendPicMsg(photoInfoMulti.getPhotoPath());
                    }
                    break;
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // The library's error text is shown as it is.
            ToastUtils.makeText(mReference.get(), errorMsg, Toast.LENGTH_SHORT);
        }
    }
}
