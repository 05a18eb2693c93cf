/*
 * Shows a paged list of test papers fetched from the server, filtered by a search keyword and by a
 * subject or category picked from a popup tree of up to three levels. onCreate reads the intent
 * extras, binds views and listeners, then calls loadData. The result handler in loadData appends
 * to or replaces datas, shows or hides the adapter footer, and stores the category tree from the
 * first response. The fields start, limit, search_key, subjectId and categoryId together form each
 * query. Swipe refresh, taps on the empty views and category picks reset start to 0 and reload,
 * while scrolling to the footer advances start by limit; a search opens a new instance of this
 * same activity.
 */
package com.veldelin.simpleness.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.adapter.TestPaperCategoryAdapter;
import com.veldelin.simpleness.adapter.TestPaperListAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.TestPaperCategory;
import com.veldelin.simpleness.entity.TestPaperInfo;
import com.veldelin.simpleness.entity.TestPaperList;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.im.utils.SpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class TestPaperListActivity extends BaseActivity {
    private RelativeLayout rel_search;
    private TextView back;
    private TextView title;
    private EditText search_edit;
    private ImageView edit_delete;
    private TextView search_btn;
    private View search_view_line;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView test_list;
    private RelativeLayout rel_no_data;
    private LinearLayout lne_no_network;
    private LinearLayoutManager linearLayoutManager;
    /**测验分页相关值*/
    private boolean isSearch = false;
    /**
     * Sent URL-encoded as queryName; set from the intent extras, and cleared only by the delete
     * button.
     */
    private String search_key = "";
    /**
     * An empty subjectId or categoryId is sent as an empty string, which leaves that filter unset
     * in the request.
     */
    private String subjectId="";
    private String categoryId="";
    private String mCategoryName="";
    /**
     * Longest allowed search text, in characters; EditTextWatcher enforces it.
     */
    private final int MAX_COUNT=100;
    /**
     * limit is the page size and start the row offset of the next request: pages start at 0, 12,
     * 24 and so on.
     */
    private int limit=12;
    private int start=0;
    private ArrayList<TestPaperList> datas;
    private TestPaperListAdapter testPaperAdapter;
    private TextView txt_no_data;
    /**
     * Load types passed to loadData; they decide whether rows are appended or replaced and which
     * views are updated afterwards.
     */
    private int FISTENTRY = 1;
    private int LOADMORE = 2;
    private int REFRESH = 3;
    /**
     * Set when a load-more request starts and cleared when its response arrives, so an idle scroll
     * at the bottom cannot fire a second request for the same page.
     */
    private boolean isLoad=false;
    private LinearLayout test_category;
    private TextView txt_category;
    private ImageView img_category;
    private View categoryViewLine;
    private PopupWindow popupWindow;
    private RecyclerView paperCategoryListView;
    /**
     * Stays null until the first response; only that first response fills it, and later responses
     * leave it as it is.
     */
    private ArrayList<TestPaperCategory> paperCategoryList;
    private TestPaperCategoryAdapter categoryAdapter;
    /**
     * Levels of the category popup; they must match the level values held by
     * TestPaperCategoryAdapter.
     */
    private final int CLASSIFY_ONE = 1;
    private final int CLASSIFY_TWO = 2;
    private final int CLASSIFY_THREE = 3;
    /**
     * Row indexes chosen at levels one and two, kept so that a later click at a deeper level can
     * find its parent entries.
     */
    private int tempClassifyOnePos;
    private int tempClassifyTwoPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_test_paper);
        initIntent();
        initView();
        initListener();
        // The loading dialog is dismissed at the end of onPostExecute in loadData.
        DialogUtils.loading(this);
        loadData(FISTENTRY);
    }

    /**
     * 接收Intent传来的值
     */
    private void initIntent() {
        Intent intent = getIntent();
        // With no extras, the screen opens in browse mode with no keyword and no subject or
        // category filter.
        if (intent.getExtras() != null) {
            isSearch = intent.getExtras().getBoolean("isSearch", false);
            search_key = intent.getExtras().getString("search_key", "");
            categoryId = intent.getExtras().getString("categoryId","");
            subjectId = intent.getExtras().getString("subjectId","");
            mCategoryName = intent.getExtras().getString("categoryName","");
        }
    }

    private void loadData(final int loadType) {
        final String orgId = SpUtils.getInstance(this).get("netschoolId","");
        new AsyncTask<Void,Void,String>(){
            final HashMap<String, String> params = new HashMap<String, String>();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // start is read here, on the UI thread, when the task runs, so callers must set
                // start before calling loadData.
                params.put("start", String.valueOf(start));
                params.put("limit", String.valueOf(limit));
                params.put("orgId", orgId);
                try {
                    // If encoding fails, the raw keyword is sent instead.
                    params.put("queryName", URLEncoder.encode(search_key, "utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    params.put("queryName", search_key);
                }
                params.put("categoryId", TextUtils.isEmpty(categoryId) ? "" : categoryId);
                params.put("subjectId", TextUtils.isEmpty(subjectId) ? "" : subjectId);
            }

            @Override
            protected String doInBackground(Void... params) {
                // Runs off the UI thread; a cancelled task returns null instead of making the
                // request.
                return !isCancelled() ? HttpHelper.doCookiePost(TestPaperListActivity.this,UrlHelper.examPaperList,this.params):null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                TestPaperInfo testPaperInfo = JsonParse.getTestPaperList(result);
                ArrayList<TestPaperList> tempDatas = testPaperInfo.getTestPaperList();
                if (paperCategoryList == null) {
                    paperCategoryList = testPaperInfo.getCategoryList();
                    // Refreshes the picker label now that the tree exists, using any name that
                    // came in through the extras.
                    setCategoryName();
                }
                // Disables the picker when the tree is empty, or has two entries and the second
                // has no second-level children, or that second entry has exactly two second-level
                // children and its second child has zero or two third-level children.
                if (paperCategoryList.size() == 0 || (paperCategoryList.size() == 2 && paperCategoryList.get(1).getTwoCategoryList().size() == 0) ||
                        (paperCategoryList.size() == 2 && paperCategoryList.get(1).getTwoCategoryList().size() == 2 &&
                                (paperCategoryList.get(1).getTwoCategoryList().get(1).getThreeCategory().size() == 0 ||
                                        paperCategoryList.get(1).getTwoCategoryList().get(1).getThreeCategory().size() == 2))) {
                    setCategoryunUsed();
                }
                // A refresh empties the list before adding, so the page at offset 0 replaces all
                // earlier rows instead of being added after them.
                if (loadType == REFRESH) {
                    if (datas != null && datas.size() > 0) {
                        datas.clear();
                    }
                }
                if (tempDatas.size() > 0) {
                    datas.addAll(tempDatas);
                }
                testPaperAdapter.setData(datas);
                // A short page means there is nothing more to load: with limit 12, 7 rows remove
                // the footer, while 12 rows add it so the next idle scroll can load more.
                if (tempDatas.size() < limit) {
                    testPaperAdapter.removeFooter();
                } else {
                    testPaperAdapter.addFooterView();
                }
                // Only the first load and a refresh switch between the list and the empty view; a
                // load more leaves that state unchanged.
                if (loadType == FISTENTRY) {
                    showOrHideView();
                }
                if (loadType == REFRESH) {
                    showOrHideView();
                    refreshLayout.setRefreshing(false);
                }
                if (loadType == LOADMORE) {
                    isLoad = false;
                }
                DialogUtils.dismissLoading();
            }
        }.execute();


    }

    private void initCategory() {
        categoryAdapter.setCategoryLevel(CLASSIFY_ONE);
        categoryAdapter.setData(paperCategoryList);
    }

    private void initView() {
        back = (TextView) findViewById(R.id.drawable_left);
        title = (TextView) findViewById(R.id.title);
        search_edit = (EditText) findViewById(R.id.search_edit);
        edit_delete = (ImageView) findViewById(R.id.edit_delete);
        search_btn = (TextView) findViewById(R.id.search_btn);
        rel_search = (RelativeLayout) findViewById(R.id.rel_search);
        search_view_line = findViewById(R.id.search_view_line);
        datas = new ArrayList<>();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_test);
        test_list = (RecyclerView) findViewById(R.id.test_list);
        linearLayoutManager = new LinearLayoutManager(this);
        test_list.setLayoutManager(linearLayoutManager);
        testPaperAdapter = new TestPaperListAdapter(this, datas);
        test_list.setAdapter(testPaperAdapter);
        rel_no_data = (RelativeLayout) findViewById(R.id.rel_no_data);
        lne_no_network = (LinearLayout) findViewById(R.id.lne_no_network);
        txt_no_data = (TextView) findViewById(R.id.txt_no_data);
        txt_no_data.setText("这里什么都没有");
        test_category = (LinearLayout) findViewById(R.id.test_category);
        txt_category = (TextView) findViewById(R.id.txt_category);
        img_category = (ImageView) findViewById(R.id.img_category);
        categoryViewLine = findViewById(R.id.location);
        // Search mode hides the search bar, because the keyword is fixed by the extras and is
        // shown as the title.
        if (isSearch) {
            rel_search.setVisibility(View.GONE);
            search_view_line.setVisibility(View.GONE);
            title.setText(search_key);
            setCategoryName();
        } else {
            title.setText("全部试卷");
        }

    }
    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edit_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the field only when it holds non-blank text.
                search_key = search_edit.getText().toString().trim();
                if (!TextUtils.isEmpty(search_key)) {
                    search_key = "";
                    search_edit.setText(search_key);
                }
            }
        });
        testPaperAdapter.setOnItemClickLitener(new TestPaperListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (UIUtils.isNetworkAvailable()) {
                    Intent intent = new Intent(TestPaperListActivity.this, PaperDetailActivity.class);
                    intent.putExtra("exam_paperId", datas.get(position).id);
                    startActivity(intent);
                } else {
                    ToastUtils.makeText(TestPaperListActivity.this, getResources().getString(R.string.network_not_connected),0);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refresh passes true because the swipe spinner is already showing, so no
                // loading dialog is added.
                reloadData(true);
            }
        });

        rel_no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty view retries from the first page, with the loading dialog
                // shown.
                reloadData(false);

            }
        });
        lne_no_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData(false);

            }
        });
        test_list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        /*是否为最后一项*/
                    if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == testPaperAdapter.getItemCount() - 1) {
                        AppLog.d("RecyclerView.OnScrollListener", "滚动到底部");
                        // view type 1 is the footer
                        if (testPaperAdapter.getItemViewType(testPaperAdapter.getItemCount() - 1) == TestPaperListAdapter.TYPE_FOOTER && !isLoad) {
                            isLoad = true;
                            if (testPaperAdapter.getFooterView() != null) {
                                if (testPaperAdapter.getFooterView().findViewById(R.id.pull_to_refresh_progress) != null) {
                                    testPaperAdapter.getFooterView().findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
                                }
                                if (testPaperAdapter.getFooterView().findViewById(R.id.txt_more) != null) {
                                    ((TextView) testPaperAdapter.getFooterView().findViewById(R.id.txt_more)).setText("加载中…");
                                }
                            }
                            // Moves to the next page before the request reads start: with limit
                            // 12, start goes from 0 to 12 and then to 24.
                            start = start + limit;
                            loadData(LOADMORE);
                        }
                    }
                }
            }
        });
        search_edit.addTextChangedListener(new EditTextWatcher(search_edit));
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Blank input shows a toast; the IME search action is consumed in both cases so
                // the keyboard does not handle it as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(search_edit.getText().toString().trim())) {
                        ToastUtils.makeText(TestPaperListActivity.this, "请输入搜索内容",0);
                    } else {
                        AppContext appContext = (AppContext) getApplication();
                        UIUtils.hideSoftInput(appContext, search_edit);
                        jumpCategorySearch();
                    }
                    return true;
                }
                return false;
            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpCategorySearch();
            }

        });
        test_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    txt_category.setTextColor(getResources().getColor(R.color.theme_blue));
                    img_category.setImageResource(R.drawable.sortsmallicon);
                    showCategory();
                }
            }
        });
    }

    /**
     * Offline, this only shows a toast and stops the swipe spinner, leaving start and the list
     * unchanged; online, it resets to the first page and replaces the rows.
     */
    private void reloadData(boolean isrefresh) {
        if (!UIUtils.isNetworkAvailable()) {
            ToastUtils.makeText(this, getResources().getString(R.string.network_not_connected),0);
            refreshLayout.setRefreshing(false);
        } else {
            if (!isrefresh) {
                DialogUtils.loading(this);
            }
            start = 0;
            loadData(REFRESH);
        }
    }
    /**
     * Shows the list when there are rows and the empty view otherwise; the no-network view is
     * hidden in both cases.
     */
    private void showOrHideView() {
        if (datas != null && datas.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            lne_no_network.setVisibility(View.GONE);
            rel_no_data.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            lne_no_network.setVisibility(View.GONE);
            rel_no_data.setVisibility(View.VISIBLE);
        }
    }
    //edittext监听器
    class EditTextWatcher implements TextWatcher {
        /**
         * Holds the latest text from onTextChanged, so afterTextChanged can check its length.
         */
        private CharSequence temp;
        private EditText editText;
        private int editStart;
        private int editEnd;


        public EditTextWatcher(EditText edittext) {
            this.editText = edittext;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // When the text contains a space, the cursor is moved to the end.
            if (s.toString().contains(" ")) {
                editText.setSelection(editText.getText().length());
            }
            if (search_edit.getText().toString().equals("")) {
                edit_delete.setVisibility(View.GONE);
            } else {
                edit_delete.setVisibility(View.VISIBLE);
            }
             /* 编辑框的当前按键的位置 */
            editStart = editText.getSelectionStart();
            editEnd = editText.getSelectionEnd();
            // Deletes the character before the cursor once the text passes 100 characters. For
            // example, typing a 101st character at the end gives editStart 101, and deleting 100
            // to 101 leaves 100.
            if (temp.length() > MAX_COUNT) {
                ToastUtils.makeText(TestPaperListActivity.this, "长度不能超过100个字",0);
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                // Setting the text runs this watcher again, but the length is now at most the
                // limit, so it does not loop.
                editText.setText(s);
                editText.setSelection(tempSelection);
            }
        }

    }

    private void showCategory() {
        // The popup, its list and its click handling are built once, on the first open, and reused
        // afterwards.
        if (popupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.test_paper_category, null);
            paperCategoryListView = (RecyclerView) view.findViewById(R.id.paper_category_list);
            // The popup is focusable and touchable outside, with a background drawable set, so
            // touching outside it closes it and the dismiss listener restores the label colour and
            // icon.
            popupWindow = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(this);
            paperCategoryListView.setLayoutManager(manager);
            categoryAdapter = new TestPaperCategoryAdapter();
            paperCategoryListView.setAdapter(categoryAdapter);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    txt_category.setTextColor(getResources().getColor(R.color.black));
                    img_category.setImageResource(R.drawable.unsortsmallicon);
                }
            });
            categoryAdapter.setOnItemClickListener(new TestPaperCategoryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The adapter's current level decides what a click means: open the children of
                    // a branch, or apply a leaf as the filter.
                    switch (categoryAdapter.getCategoryLevel()) {
                        case CLASSIFY_ONE:
                            tempClassifyOnePos = position;
                            // A first-level leaf sets subjectId to its own id and clears
                            // categoryId, then reloads from offset 0 without the loading dialog.
                            if (paperCategoryList.get(position).isHasChild()) {
                                categoryAdapter.setCategoryLevel(CLASSIFY_TWO);
                                categoryAdapter.setData(paperCategoryList.get(position).getTwoCategoryList());
                            } else {
                                start = 0;
                                mCategoryName = paperCategoryList.get(position).getCategoryName();
                                subjectId = paperCategoryList.get(position).getId();
                                categoryId = "";
                                popupWindow.dismiss();
                                setCategoryName();
                                loadData(REFRESH);
                            }
                            break;
                        case CLASSIFY_TWO:
                            tempClassifyTwoPos = position;
                            if (paperCategoryList.get(tempClassifyOnePos).getTwoCategoryList().get(position).isHasChild()) {
                                categoryAdapter.setCategoryLevel(CLASSIFY_THREE);
                                categoryAdapter.setData(paperCategoryList.get(tempClassifyOnePos).getTwoCategoryList().get(position).getThreeCategory());
                            } else {
                                start = 0;
                                mCategoryName = paperCategoryList.get(tempClassifyOnePos).getTwoCategoryList().get(position).getCategoryName();
                                // For a second-level leaf, subjectId comes from its first-level
                                // parent and categoryId from the clicked entry.
                                subjectId = paperCategoryList.get(tempClassifyOnePos).getId();
                                categoryId = paperCategoryList.get(tempClassifyOnePos).getTwoCategoryList().get(position).getId();
                                popupWindow.dismiss();
                                setCategoryName();
                                loadData(REFRESH);
                            }
                            break;
                        case CLASSIFY_THREE:
                            start = 0;
                            // Third-level entries are always leaves; tempClassifyOnePos and
                            // tempClassifyTwoPos locate their parents.
                            mCategoryName = paperCategoryList.get(tempClassifyOnePos).getTwoCategoryList().get(tempClassifyTwoPos).getThreeCategory().get(position).getCategoryName();
                            subjectId = paperCategoryList.get(tempClassifyOnePos).getId();
                            categoryId = paperCategoryList.get(tempClassifyOnePos).getTwoCategoryList().get(tempClassifyTwoPos).getThreeCategory().get(position).getId();
                            popupWindow.dismiss();
                            setCategoryName();
                            loadData(REFRESH);
                            break;
                    }
                }
            });
        }
        // On API level 24, the popup is placed by hand just below the anchor, using its screen
        // position plus its height; other levels use showAsDropDown.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            categoryViewLine.getLocationOnScreen(location);
            popupWindow.showAtLocation(categoryViewLine, Gravity.NO_GRAVITY, 0, location[1] + categoryViewLine.getHeight());
        } else {
            popupWindow.showAsDropDown(categoryViewLine);
        }
        // Each time the popup opens it goes back to the first level, provided a tree has been
        // loaded.
        if(paperCategoryList!=null&&paperCategoryList.size()>0){
        initCategory();
    }
    }
    /**
     * Opens a new instance of this activity in search mode, carrying the trimmed keyword and the
     * current subject, category and category name, so the search keeps the active filter.
     */
    private void jumpCategorySearch() {
        String key = search_edit.getText().toString().trim();
        if (!TextUtils.isEmpty(key)) {
            Intent intent1 = new Intent(TestPaperListActivity.this, TestPaperListActivity.class);
            intent1.putExtra("isSearch", true);
            intent1.putExtra("search_key", key);
            intent1.putExtra("subjectId", subjectId);
            intent1.putExtra("categoryId",categoryId);
            intent1.putExtra("categoryName",mCategoryName);
            startActivity(intent1);
        } else {
            ToastUtils.makeText(TestPaperListActivity.this, "请输入搜索关键字",0);
        }
    }
    /**
     * Falls back to the default label when no category name is set.
     */
    private void setCategoryName() {
        if (TextUtils.isEmpty(mCategoryName)) {
            txt_category.setText("分类");
        } else {
            txt_category.setText(mCategoryName);
        }
    }
    /**
     * Greys out the label, hides the arrow and removes the click listener, so the popup can no
     * longer be opened.
     */
    private void setCategoryunUsed() {
        txt_category.setTextColor(getResources().getColor(R.color.dark_gray));
        img_category.setVisibility(View.GONE);
        test_category.setOnClickListener(null);
    }
}
