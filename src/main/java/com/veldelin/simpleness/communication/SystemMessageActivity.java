/*
 * Shows one category of messages, chosen by the "type" intent extra, as a paged list with
 * pull-to-refresh, tap navigation and long-press delete. A ThreadPoolUtil worker fetches pages of
 * 12 and parses each into a SystemMessage. It hands the result to SystemMessageActivitytHandler,
 * which onCreate creates on the main thread, so every result is applied there. The first page
 * replaces the empty systemMessage and builds the adapter in setData; each later page is inserted
 * at the head of the same entity list. The offset start, the entity list and deletePosition are
 * shared by the UI callbacks, the workers and the handler.
 */
package com.veldelin.simpleness.communication;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MyCourseActivity;
import com.veldelin.simpleness.activity.WebActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.PopupWindowUtil;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.WebFragmentUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * @desc : 系统消息
 */

public class SystemMessageActivity extends BaseActivity{
    private SwipeRefreshLayout refreshLayout;
    private TextView drawable_left,title;
    private RecyclerView recyclerView;
    private SystemMessageAdapter messageAdapter;
    private LinearLayoutManager linearLayoutManager;
    private RelativeLayout rel_no_data;
    private AppContext appContext;
    /**
     * Server offset of the latest page request. It moves by 12 per page, is rolled back when a
     * page request fails or returns nothing, and drops by one after each delete.
     */
    private int start = 0;
    /**
     * Starts empty until the first GET_DATA replaces it; from then on its entity list is the
     * adapter's backing list.
     */
    private SystemMessage systemMessage;
    private SystemMessageActivitytHandler handler;
    /**
     * Category key from the intent; it selects the request URL, the title and the tap behaviour.
     */
    private String type;
    /**
     * Index chosen by the last long press; the delete worker and the DELETE case read it later.
     */
    private int deletePosition;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.acitivity_systemmessage);
        handler = new SystemMessageActivitytHandler(this);
        appContext = (AppContext) getApplication();
        // initIntent must run before initUI and initData. setTitle switches on type, which throws
        // NullPointerException when type is null, and the request URL is built from it. The
        // handler must also exist before initData posts to it.
        initIntent();
        initUI();
        initData();
    }

    private void initData() {
        // The handler closes this dialog in the GET_DATA, NODATA or LOAD_DATA_ERROR case.
        DialogUtils.loading(this);
        systemMessage = new SystemMessage();
        requestData(false);
    }

    /**
     * Runs only for the first successful page. It attaches the adapter to the current entity list
     * and scrolls to its last entry. Later pages change that same list, so they only need
     * notifyDataSetChanged.
     */
    private void setData() {

            linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);
            messageAdapter = new SystemMessageAdapter(appContext,systemMessage.getMessageEntities());
            recyclerView.setAdapter(messageAdapter);
            recyclerView.scrollToPosition(systemMessage.getMessageEntities().size()-1);

            messageAdapter.setOnItemClickListener(new SystemMessageAdapter.OnItemClickListener() {
                @Override
                public void OnItemClick(int position) {
                    // Without a network connection a tap only shows a toast.
                    if (!UIUtils.isNetworkAvailable()){
                        ToastUtils.makeText(appContext,"请检查网络设置",Toast.LENGTH_SHORT);
                    }else {
                        //系统消息
                       if (type.equals("systemMessage")){
                           switch (systemMessage.getMessageEntities().get(position).getChildEventType()) {
                               case "memberCheck"://审核成功
                                   if (!UIUtils.isNetworkAvailable()) {
                                       ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                                   } else {
                                       // An entry without urlForApp is ignored.
                                       if (!TextUtils.isEmpty(systemMessage.getMessageEntities().get(position).getUrlForApp())) {
                                           Intent intent = new Intent(appContext, WebActivity.class);
                                           intent.putExtra("pageType", WebFragmentUtils.OTHER);
                                           intent.putExtra("webUrl", systemMessage.getMessageEntities().get(position).getUrlForApp());
                                           startActivity(intent);
                                       }

                                   }
                                   break;
                               case "courseShare"://课程分享
                                   if (!UIUtils.isNetworkAvailable()) {
                                       ToastUtils.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_SHORT);
                                   } else {
                                       // When not logged in, the login screen opens instead of the
                                       // member page.
                                       if (!appContext.isLogin()) {
                                           startActivity(new Intent(SystemMessageActivity.this, LoginActivity.class));
                                       } else {

                                           Intent intent = new Intent(appContext, WebActivity.class);
                                           intent.putExtra("pageType", WebFragmentUtils.MY_VIP);
                                           intent.putExtra("webUrl", UrlHelper.getMyMembers);
                                           startActivity(intent);
                                       }

                                   }
                                   break;
                               case "awardActivity"://奖励活动
                                   String url = UrlHelper.activityDetail+systemMessage.getMessageEntities().get(position).getEventId();
                                   Intent intent = new Intent(SystemMessageActivity.this, WebActivity.class);
                                   intent.putExtra("award_title", "会员有奖活动");
                                   intent.putExtra("pageType", WebFragmentUtils.AWARD_ACTIVITY_DETAIL);
                                   intent.putExtra("webUrl", url);
                                   // Marks the entry as used and redraws it before leaving, so the
                                   // change already shows on return; the other two branches do the
                                   // same.
                                   systemMessage.getMessageEntities().get(position).setUsed(true);
                                   messageAdapter.notifyDataSetChanged();
                                   startActivity(intent);
                                   break;
                           }
                       }else if (type.equals("schoolTimeRemind")){//上课提醒
                           Intent intent = new Intent(SystemMessageActivity.this, CourseDetailActivity.class);
                           // The event id is passed as the course id, in string form.
                           intent.putExtra("course_id",systemMessage.getMessageEntities().get(position).getEventId()+"");
                           intent.putExtra("isLive", true);
                           systemMessage.getMessageEntities().get(position).setUsed(true);
                           messageAdapter.notifyDataSetChanged();
                           startActivity(intent);
                       }else if (type.equals("openClassRemind")){//开通提醒
                           systemMessage.getMessageEntities().get(position).setUsed(true);
                           messageAdapter.notifyDataSetChanged();
                           startActivity(new Intent(SystemMessageActivity.this, MyCourseActivity.class));
                       }
                    }
                }
            });
            messageAdapter.setOnItemLongClickListener(new SystemMessageAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClickListener(View view, int position,int x,int y) {
                    // Kept in a field because the delete runs later, from the popup's button.
                    deletePosition = position;
                    PopupWindow popupMenu = getPopMenu();
                    // The position is computed from the touch coordinates and the popup's content
                    // view, then applied relative to mainlayout from its top-left corner.
                    // Returning true consumes the long press.
                    int[] pos = PopupWindowUtil.calculatePopWindowPos(view
                            .getContext(), x, y, popupMenu.getContentView());
                    popupMenu.showAtLocation((View) findViewById(R.id.mainlayout), Gravity.TOP | Gravity.START, pos[0], pos[1]);
                    return true;
                }
            });
    }

    private void requestData(final boolean refresh) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // start is read when the task runs, so onRefresh increments it before calling
                // here. 12 is the page size that every offset change uses.
                String url = UrlHelper.getCommunicationByType(type,start,12);
                try {
                    String message = HttpHelper.doCookieGet(appContext, url);
                    // The parsed result stays local; only the handler, on the main thread, merges
                    // it into the field.
                    SystemMessage systemMessage = JsonParse.getSystemMessage(message);
                    Message msg = Message.obtain();
                    msg.obj = systemMessage;
                    // arg1 carries the refresh flag. The handler uses it to decide whether to
                    // prepend the page or replace the list, and whether to roll start back.
                    msg.arg1 = refresh ? 1 : 0;
                    // GET_DATA is sent only for a successful reply with a positive total. Anything
                    // else sends NODATA, which shows the empty view on the first load and stops the
                    // spinner on refresh. An exception sends LOAD_DATA_ERROR, which closes the
                    // loading dialog and spinner.
                    if (systemMessage.isSuccess() && systemMessage.getTotalCount() > 0) {
                        msg.what = SystemMessageActivitytHandler.GET_DATA;
                    } else {
                        msg.what = SystemMessageActivitytHandler.NODATA;
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = SystemMessageActivitytHandler.LOAD_DATA_ERROR;
                    msg.arg1 = refresh ? 1 : 0;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void initUI() {
        drawable_left = (TextView) findViewById(R.id.drawable_left);
        title = (TextView) findViewById(com.veldelin.cus.zcjy01.R.id.title);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (UIUtils.isNetworkAvailable()) {
                    if (messageAdapter != null) {
                        // Pulling down loads the next, older page. Nothing is requested once the
                        // list already holds totalCount entries. While messageAdapter is null, the
                        // first load has not finished and the gesture only stops the spinner.
                        if (systemMessage.getMessageEntities().size()>=systemMessage.getTotalCount()){
                            refreshLayout.setRefreshing(false);
                        }else {
                            // The offset advances before the request; the NODATA and
                            // LOAD_DATA_ERROR cases subtract the 12 again when arg1 is 1.
                            start = start + 12;
                            requestData(true);
                        }
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                } else {
                    ToastUtils.makeText(appContext, "请检查网络设置", Toast.LENGTH_SHORT);
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        drawable_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle();
    }

    /**
     * Any type not listed leaves the title unchanged.
     */
    private void setTitle() {
        switch (type){
            case "openClassRemind":
                title.setText("开通提醒");
                break;
            case "systemMessage":
                title.setText("系统消息");
                break;
            case "schoolTimeRemind":
                title.setText("上课提醒");
                break;
            case "allGossip":
                title.setText("留言板");
                break;
            case "QA":
                title.setText("答疑");
                break;
        }
    }

    /**
     * Builds a fresh delete popup on each long press. The final true argument makes it focusable.
     * Together with the outside-touch and background settings below, this lets a touch outside the
     * popup close it.
     */
    private PopupWindow getPopMenu() {
        View popCollect = LayoutInflater.from(this).inflate(R.layout.popupmenu_delete, null);
        final PopupWindow popupWindow = new PopupWindow(popCollect, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        TextView delete = (TextView) popCollect.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the network check, so it also closes when that check
                // fails.
                popupWindow.dismiss();
                if (!UIUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(appContext, "请检查网络设置", Toast.LENGTH_SHORT);
                } else {
                    // The DELETE or DELETE_ERROR case closes this dialog.
                    DialogUtils.loading(SystemMessageActivity.this);
                    requestDeleteUrl();
                }
            }
        });
        return popupWindow;
    }

    private void requestDeleteUrl() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Appends the id of the entity at deletePosition to the delete endpoint.
                String url = UrlHelper.getDeleteSystemMessageUrl+systemMessage.getMessageEntities().get(deletePosition).getId();
                try {
                    String message = HttpHelper.doCookieGet(appContext,url);
                    JSONObject jsonObject = new JSONObject(message);
                    // optBoolean gives false when the field is absent, so a missing flag counts as
                    // a failure and carries the server's message text.
                    boolean success = jsonObject.optBoolean("success");
                    if (success){
                        handler.sendEmptyMessage(SystemMessageActivitytHandler.DELETE);
                    }else {
                        String mes = jsonObject.optString("message");
                        Message msg = Message.obtain();
                        msg.obj = mes;
                        msg.what = SystemMessageActivitytHandler.DELETE_ERROR;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    // Network and JSON failures report this fixed failure text instead.
                    msg.obj = "删除失败";
                    msg.what = SystemMessageActivitytHandler.DELETE_ERROR;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void initIntent() {
        type = getIntent().getStringExtra("type");
    }

    /**
     * Applies worker results on the main thread. context is taken from the weak reference once, in
     * the constructor, and onDestroy clears it; while it is null every message is dropped.
     */
    private static class SystemMessageActivitytHandler extends Handler {
        private WeakReference<SystemMessageActivity> mOuter;
        private SystemMessageActivity context;
        /**
         * Message codes carried in msg.what. For page results, arg1 is 1 for a refresh and 0 for
         * the first load.
         */
        private static final int GET_DATA = 300;
        private static final int NODATA = 301;
        private static final int UPDATE_ADAPTER = 302;
        private static final int LOAD_DATA_ERROR = 303;
        private static final int DELETE = 310;
        private static final int DELETE_ERROR  = 311;
        private SystemMessageActivitytHandler(SystemMessageActivity clazz){
            mOuter = new WeakReference<>(clazz);
            context = mOuter.get();
        }
        @Override
        public void handleMessage(Message msg) {
            if (context != null){
                switch (msg.what){
                    case GET_DATA:
                        SystemMessage systemMessage = (SystemMessage) msg.obj;
                        boolean refresh = msg.arg1 == 1 ;
                        // The total is taken from every page, so the refresh listener compares
                        // against the latest server count.
                        context.systemMessage.setTotalCount(systemMessage.getTotalCount());
                        if(refresh){
                            // The new page goes in at index 0, ahead of the entries already shown.
                            context.systemMessage.getMessageEntities().addAll(0,systemMessage.getMessageEntities());
                            context.messageAdapter.notifyDataSetChanged();
                            // Puts the last entry of the new page at the top of the view, so the
                            // previously first entry sits just below it. Example: a 12-entry page
                            // fills positions 0 to 11; position 11 scrolls to offset 0 and the old
                            // first entry sits at 12.
                            context.linearLayoutManager.scrollToPositionWithOffset(systemMessage.getMessageEntities().size()-1, 0);
                            context.refreshLayout.setRefreshing(false);
                        }else {
                            // On the first load the parsed object replaces the empty one, and
                            // setData binds the adapter to its list.
                            context.systemMessage = systemMessage;
                            context.setData();
                        }
                        DialogUtils.dismissLoading();
                        break;
                    case NODATA:
                        DialogUtils.dismissLoading();
                        context.refreshLayout.setRefreshing(false);
                        // A refresh that found nothing takes back the 12 added in onRefresh; a
                        // first load that found nothing shows the empty view instead.
                        if (msg.arg1 == 1) {
                            context.start = context.start - 12;
                        } else {
                            context.rel_no_data.setVisibility(View.VISIBLE);
                        }
                        break;
                    case UPDATE_ADAPTER:
                        context.refreshLayout.setRefreshing(false);
                        if (context.messageAdapter != null) {
                            context.messageAdapter.notifyDataSetChanged();
                            context.recyclerView.scrollToPosition(12);
                        }
                        break;

                    // Works like NODATA, except that the empty view stays hidden after a failed
                    // first load.
                    case LOAD_DATA_ERROR:
                        DialogUtils.dismissLoading();
                        context.refreshLayout.setRefreshing(false);
                        if (msg.arg1 == 1) {
                            context.start = context.start - 12;
                        }
                        break;
                    case DELETE:
                        DialogUtils.dismissLoading();
                        // The entry is removed locally only after the server reports success.
                        context.systemMessage.getMessageEntities().remove(context.deletePosition);
                        // The server list is one shorter after the delete, so the offset moves
                        // back by one to avoid skipping an entry. Example: start 12 becomes 11,
                        // and the next refresh asks from 23 instead of 24.
                        context.start--;
                        context.messageAdapter.notifyDataSetChanged();
                        // Deleting the last entry shows the empty view.
                        if (context.systemMessage.getMessageEntities().size()==0){
                            context.rel_no_data.setVisibility(View.VISIBLE);
                        }
                        ToastUtils.makeTip(context.appContext, "删除成功", Toast.LENGTH_SHORT);
                        break;
                     case DELETE_ERROR:
                         DialogUtils.dismissLoading();
                         // obj holds the server's message or the fixed failure text set by the
                         // worker.
                         String error = (String) msg.obj;
                         ToastUtils.makeText(context.appContext, error, Toast.LENGTH_SHORT);
                         break;

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With context cleared, results that arrive after destruction hit the null check in
        // handleMessage and are ignored.
        handler.context = null;
    }
}
