/*
 * Shows a searchable, paged list of the group's exercises and exam papers fetched from the server,
 * and hands the tapped paper back to the calling screen as the activity result. onCreate looks up
 * the group's classId in the local group list, then loadSearchData posts the class, the search
 * text and a start/limit window on a background task. onPostExecute sends the reply to one of
 * three parsers: first load or search, pull-to-refresh, or load-more. The first successful parse
 * builds the adapter over exerciseInfos, and later refresh and load-more parses change that same
 * list in place and notify the adapter. The start and search_key fields carry the paging window
 * and the current query between these calls.
 */
package com.im.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.HttpHelper;
import com.google.gson.Gson;
import com.im.IM;
import com.im.adapter.GroupExerciseAdapter;
import com.im.bean.GroupExerciseBean;
import com.im.bean.GroupItem;
import com.im.bean.MsgBean;
import com.im.db.IMDAO;
import com.im.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.im.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群组中的作业/考试试卷列表
 */
public class ExaminationPaperListActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Upper bound on the search text length, enforced by PwdTextWatcher.
     */
    private static final int MAX_COUNT = 100;
    private SingleLayoutListView search_result_list;
    /**
     * Backing list shared with the adapter; it stays null until the first successful parse, which
     * is why the refresh listener checks it before reloading.
     */
    private List<GroupExerciseBean.Result.GroupExerciseItem> exerciseInfos;
    private EditText search_edit;
    private String searchResultUrl;
    private TextView search_btn;
    private GroupExerciseAdapter resultAdapter;
    private String name,gId,groupName;
    private int recvType;
    private RelativeLayout no_data_layout;
    private ImageView edit_delete;
    /**
     * Set from the homeworkpager extra; when true, a tap returns the paper itself instead of a
     * chat message.
     */
    private boolean fromHomework = false;
    /**
     * Current query; it starts empty, so the first load sends an empty paper name, and it changes
     * only when the search button is pressed with non-empty text.
     */
    private String search_key = "";
    /**
     * Offset of the next request: 0 for a first load, a search or a refresh, and the current list
     * size for load-more.
     */
    private int start = 0;
    private final int limit = 10;
    /**
     * Class id read from the cached group list, or 0 when the group is not cached; it is sent with
     * every request.
     */
    private Long classId;
    protected final String TAG = getClass().getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_examination_paper_list);
        Intent intent = getIntent();
        gId = intent.getStringExtra("gId");
        name = intent.getStringExtra("name");
        recvType = intent.getIntExtra("recvType",0);
        groupName = intent.getStringExtra("groupName");
        fromHomework = intent.getBooleanExtra("homeworkpager",false);
        classId = getClassId();
        initView();
        loadSearchData(search_key, classId, start, limit, false, false);
    }
    /**
     * start2 and limit2 become the request's start and limit fields, and the two flags pick which
     * parser handles the reply; no call here sets both flags. Without a network only a toast is
     * shown and nothing is requested.
     */
    private void loadSearchData(String search_key, Long classId, int start2, int limit2, final boolean pullrefresh,final boolean loadMore) {
        getIntent();
        if(!UIUtils.isNetworkAvailable()){
            ToastUtils.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
        }else{
            DialogUtils.loading(this, "加载中");
            final HashMap<String, String> map=new HashMap<String, String>();
            map.put("classId",String.valueOf(classId));
            // The search text is URL-encoded before it goes into the form map.
            map.put("examPaperName",Uri.encode(search_key));
            map.put("limit", String.valueOf(limit2));
            map.put("start",String.valueOf(start2));
            new AsyncTask<Void, Void, String>(){
                protected String doInBackground(Void... params) {
                    // Runs off the main thread; the cookie-carrying POST returns the raw response
                    // text, and an empty result is handled below as no data.
                    return HttpHelper.doCookiePost(ExaminationPaperListActivity.this,UrlHelper.getGroupExerciseUrl(), map);
                };
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // The loading dialog opened above is dismissed only when isDissMissLoading
                    // reports false.
                    if(!DialogUtils.isDissMissLoading()){
                        DialogUtils.dismissLoading();
                    }
                    // An empty response shows the no-data layout and hides the list; during
                    // load-more or refresh it only completes the loading state.
                    if(!TextUtils.isEmpty(result)){
                        if(loadMore){
                            parseSearchMoreData(result);
                        }else{
                            if(pullrefresh){
                                parseSearchPullData(result);
                            }else{
                                parseSearchData(result);
                            }
                        }
                    }else if(loadMore){
                        search_result_list.onLoadMoreComplete();
                    }else if(pullrefresh){
                        search_result_list.onRefreshComplete();
                    }else{
                        no_data_layout.setVisibility(View.VISIBLE);
                        search_result_list.setVisibility(View.GONE);
                    }
                };
            }.execute();}
    }
    /**
     * Handles a first load or a new search: the parsed list replaces exerciseInfos outright, and
     * initListView builds a fresh adapter over it. A reply that cannot be parsed or is
     * unsuccessful leaves the screen as it was.
     */
    protected void parseSearchData(String result) {
        Gson gson = new Gson();
        GroupExerciseBean resultBean;
        try {
            resultBean = gson.fromJson(result, GroupExerciseBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (resultBean!=null&&resultBean.success&&resultBean.result!=null&&resultBean.result.list!=null) {
            exerciseInfos = resultBean.result.list;
            showOrHideNodata();
            initListView();
        }
    }
    /**
     * Switches between the empty-state layout and the list; exerciseInfos must be non-null when
     * this runs.
     */
    private void showOrHideNodata() {
        if(exerciseInfos.size()<=0){
            no_data_layout.setVisibility(View.VISIBLE);
            search_result_list.setVisibility(View.GONE);
        }else{
            no_data_layout.setVisibility(View.GONE);
            search_result_list.setVisibility(View.VISIBLE);
        }
    }
    protected void parseSearchPullData(String result) {
        // The list is emptied only after the response is checked, so an unsuccessful refresh keeps
        // it.
        Gson gson = new Gson();
        GroupExerciseBean resultBean;
        try {
            resultBean = gson.fromJson(result, GroupExerciseBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            search_result_list.onRefreshComplete();
            return;
        }

        if (resultBean!=null&&resultBean.success&&resultBean.result!=null&&resultBean.result.list!=null) {
            // Items are copied into the existing list rather than swapped in, because the adapter
            // holds this exerciseInfos object. Clearing the parsed list afterwards does not touch
            // the copied items.
            exerciseInfos.clear();
            ArrayList<GroupExerciseBean.Result.GroupExerciseItem> pull_exerciseInfos = resultBean.result.list;
            exerciseInfos.addAll(pull_exerciseInfos);
            pull_exerciseInfos.clear();
            showOrHideNodata();
            resultAdapter.notifyDataSetChanged();
            search_result_list.onRefreshComplete();
            // With fewer than 6 rows the load-more footer is removed, the same rule initListView
            // applies.
            if(exerciseInfos.size()<6){
                search_result_list.removeFooter();
            }
        } else {
            search_result_list.onRefreshComplete();
        }
    }
    /**
     * Appends the next page to exerciseInfos. An empty page marks the end, so the footer is
     * removed and a no-more-content toast is shown. For example, with 10 items shown, onLoadMore
     * requests start 10, and a reply of 4 items grows the list to 14.
     */
    protected void parseSearchMoreData(String result) {
        Gson gson = new Gson();
        GroupExerciseBean resultBean;
        try {
            resultBean = gson.fromJson(result, GroupExerciseBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            search_result_list.onLoadMoreComplete();
            return;
        }

        if (resultBean!=null&&resultBean.success&&resultBean.result!=null&&resultBean.result.list!=null) {
            ArrayList<GroupExerciseBean.Result.GroupExerciseItem> more_exerciseInfos = resultBean.result.list;
            exerciseInfos.addAll(more_exerciseInfos);
            if (more_exerciseInfos!= null && more_exerciseInfos.size() == 0) {
                search_result_list.removeFooter();//去除底部控件
                search_result_list.onLoadMoreComplete();
                ToastUtils.makeText(this, "没有过多内容", Toast.LENGTH_SHORT);
            } else {
                resultAdapter.notifyDataSetChanged();
                search_result_list.onLoadMoreComplete();
                if (exerciseInfos.size() < 6) {
                    search_result_list.removeFooter();
                }
                more_exerciseInfos.clear();
            }
        } else {
            search_result_list.onLoadMoreComplete();
        }
    }
    private void initListView() {
        resultAdapter = new GroupExerciseAdapter(this, exerciseInfos,no_data_layout);
        search_result_list.setAdapter(resultAdapter);
        // The load-more and refresh listeners are attached only here, so they exist only after the
        // first successful parse.
        search_result_list.setAutoLoadMore(true);
        search_result_list.setOnLoadListener(mOnLoad);
        search_result_list.setOnRefreshListener(mOnRefresh);
        search_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows are read at position - 1 in exerciseInfos, so the list's first position is
                // not a data row.
                boolean isExercise = exerciseInfos.get(position-1).isExercise;

                // In homework mode the chosen paper itself is returned under pagerInfo together
                // with gId, and the screen closes.
                if (fromHomework) {
                    Intent intent = new Intent(ExaminationPaperListActivity.this, ReleaseHomeworkActivity.class);
                    intent.putExtra("pagerInfo", (Serializable) exerciseInfos.get(position-1));
                    intent.putExtra("gId", gId);
                    ExaminationPaperListActivity.this.setResult(RESULT_OK, intent);
                    ExaminationPaperListActivity.this.finish();
                } else {
                    GroupExerciseBean.Result.GroupExerciseItem result = exerciseInfos.get(position-1);
                    Log.d("TAG","groupExerciseItem:"+result);
                    // Otherwise a chat message of type 106 describing the paper is built and
                    // returned under msgBean.
                    MsgBean msgBean = new MsgBean();
                    msgBean.setContent(result.name);
                    msgBean.setTestId(result.id);
                    msgBean.tT=isExercise?1:2; //1-练习测试,2-考试测试
                    msgBean.setCourseIcon(result.photourl);
                    msgBean.setMsgTime(System.currentTimeMillis());
                    // The message id is the millisecond timestamp narrowed to int.
                    msgBean.setMsgId((int)msgBean.getMsgTime());
                    msgBean.setSenderId(IM.getInstance().userInfo.accountId);
                    msgBean.setSenderIcon(IM.getInstance().userInfo.photoUrl);
                    // With recvType 0 the sender name is the group name; any other recvType uses
                    // the user's own screen name.
                    msgBean.setSenderName(recvType == 0 ? groupName : IM.getInstance().userInfo.screenName);
                    msgBean.setRecvId(gId);
                    msgBean.setRecvType(recvType);
                    msgBean.setMsgType(106);
                    ExaminationPaperListActivity.this.setResult(RESULT_OK, new Intent(ExaminationPaperListActivity.this, ChatGroupActivity.class)
                            .putExtra("msgBean", msgBean));
                    ExaminationPaperListActivity.this.finish();
                }

            }

        });
        // A list of fewer than 6 rows drops the load-more footer from the start.
        if(exerciseInfos.size() < 6){
            search_result_list.removeFooter();
        }
    }
    private final SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            if(!UIUtils.isNetworkAvailable()){
                ToastUtils.makeText(ExaminationPaperListActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
                // Without a network, auto load-more is switched off; the refresh listener switches
                // it back on.
                search_result_list.setAutoLoadMore(false);
            }else{
                // The next page starts after the rows already held: 20 rows loaded gives start 20
                // with limit 10.
                start = exerciseInfos.size();
                loadSearchData(search_key, classId, start, limit, false, true);
            }

        }
    };
    private final SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if(!UIUtils.isNetworkAvailable()){
                ToastUtils.makeText(ExaminationPaperListActivity.this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT);
            }else{
                // A refresh runs only once a list exists. It rewinds to offset 0 and re-enables
                // auto load-more with its listener, undoing what an offline load-more turned off.
                if (exerciseInfos != null) {
                    start = 0;
                    search_result_list.setAutoLoadMore(true);
                    search_result_list.setOnLoadListener(mOnLoad);
                    loadSearchData(search_key, classId, start, limit, true, false);
                }
            }				
        }
    };

    /**
     * Looks up gId in the per-account group list store, keyed by groupList plus the account id,
     * and falls back to 0 when no row is found.
     */
    private Long getClassId() {
        int accountId = ((AppContext)getApplication()).userInfo.accountId;
        IMDAO imdao = IMDAO.getInstance("groupList"+accountId);
        GroupItem item = imdao.queryGroupListItem(gId);
        if(item!=null){
            return item.classId;
        }
        return 0L;
    }
    private void initView(){
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        search_result_list = (SingleLayoutListView) findViewById(R.id.search_result_list);
        no_data_layout  = (RelativeLayout) findViewById(R.id.rel_no_data);
        search_edit     = (EditText) findViewById(R.id.search_edit);
        search_btn   = (TextView) findViewById(R.id.cancel_btn);
        search_btn.setOnClickListener(this);
        edit_delete     = (ImageView) findViewById(R.id.edit_delete);
        edit_delete.setOnClickListener(this);
        search_edit.addTextChangedListener(new PwdTextWatcher(search_edit));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                com.veldelin.simpleness.utils.UIUtils.hideInputMethod(search_edit,this);
                finish();
                break;

            case R.id.edit_delete:
                // Text that is empty after trimming is left as it is; otherwise the field is
                // cleared, which also hides this button through the watcher.
                String edit_value = search_edit.getText().toString().trim();
                if(!TextUtils.isEmpty(edit_value)){
                    search_edit.setText("");
                }
                break;
            case R.id.cancel_btn:
                // The search uses the untrimmed text, resets paging to 0 and takes the first-load
                // path, so parseSearchData rebuilds the adapter with the new results.
                String typed_value = search_edit.getText().toString();
                if(!TextUtils.isEmpty(typed_value)){
                    search_key = typed_value;
                    start = 0;
                    loadSearchData(search_key, classId, start, limit, false, false);
                }else{
                    ToastUtils.makeText(this, "请输入试卷名称", Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Watches the search field: it shows the clear button only while the field has text, and it
     * holds the text to MAX_COUNT characters.
     */
    class PwdTextWatcher implements TextWatcher {
        private EditText editText;
        private int editStart;
        private int editEnd;
        private CharSequence temp;
        public PwdTextWatcher(EditText editText){
            this.editText=editText;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Keeps the full current text for the length check in afterTextChanged.
            temp=s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any text that contains a space moves the cursor to the end.
            if(s.toString().contains(" ")){
                editText.setSelection(editText.getText().length());
            }
            if(search_edit.getText().toString().equals("")){
                edit_delete.setVisibility(View.GONE);
            }else{
                edit_delete.setVisibility(View.VISIBLE);
            }

            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            // Over the limit, the character just before the cursor is deleted and the cursor moves
            // back one place. For example, typing a 101st character at the end leaves the cursor
            // at 101, so delete(100, 101) drops it and the cursor goes to 100. The edit and
            // setText call this watcher again, but by then the text is back at 100 characters, so
            // the check does not fire again.
            if (temp.length() > MAX_COUNT) {
                ToastUtils.makeText(
                        ExaminationPaperListActivity.this,
                        "长度不能超过" + MAX_COUNT + "个字" , Toast.LENGTH_SHORT);
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart - 1;
                editText.setText(s);
                editText.setSelection(tempSelection);
            }
        }

    }
}
