/*
 * Shows the "find class" tab of the search screen. It reads the stored netschoolId, fetches the
 * find-class JSON with a cookie GET inside an AsyncTask, and parses it with Gson into two
 * sections: a category grid and up to four recommended courses. onCreate registers a broadcast
 * receiver that repeats the fetch when the organisation changes, and onDestroy unregisters it.
 * initView must run before initData because parsing and the no-data path write to the view fields
 * it binds. Taps open SearchResultActivity, CourseDetailActivity or CourseCategoryListActivity.
 */
package com.veldelin.simpleness.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.activity.CourseCategoryListActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity;
import com.veldelin.simpleness.activity.SearchActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.adapter.FindClassCategoryAdapter;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.entity.SearchFindClass;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.GridViewInScrollView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.im.utils.SpUtils;

import java.util.ArrayList;

/**
 * 搜索页：找班
 */
@SuppressLint("NewApi")
public class SearchClassesFragment extends Fragment implements  View.OnClickListener{
    protected static final String TAG = "SearchClassesFragment";
    private LinearLayout layout_class, layout_guess;
    private View shadow, view1;
    private RelativeLayout rel_no_data;
    private Context                                           context;
    private TextView                                          expand;
    private View                                              searchClassView;
    private GridViewInScrollView                              gridView_course_category;
    private ArrayList<SearchFindClass.Result.Total.SubFindClass> cateList;
    /**
     * Set by a cast in onCreate, so the fragment must be hosted by SearchActivity;
     * loadSubcategoryData forwards its fromWhichAct value.
     */
    SearchActivity activity;
    /**
     * Rebuilt on every successful parse that has categories; a refresh only drops the old
     * reference first.
     */
    private FindClassCategoryAdapter             findClassCategoryAdapter;
    private LinearLayout                         gridView_guess;
    private boolean                              isClick = false;
    /**
     * 接收广播：商家id
     */
    private BroadcastReceiver                    receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.veldelin.netSchool.refreshOrg".equals(action)) {
                // 切换商家后，获取最新商家id下相应的数据
                initData(true);
            }
        }
    };

    /**
     * Filled only when there are more than six categories, with a leading "全部" entry; the expand
     * button passes it to CourseCategoryListActivity.
     */
    private ArrayList<Category>                  categoryList = new ArrayList<Category>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (SearchActivity) getActivity();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.veldelin.netSchool.refreshOrg");
        // Registered on the host activity, so onDestroy must unregister through the same activity
        // or the receiver stays attached.
        this.getActivity().registerReceiver(receiver, intentFilter);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        searchClassView = inflater.inflate(R.layout.search_class_fragment, container, false);
        context = getActivity();
        // Views are bound before initData, since a missing network calls hideAllModel immediately.
        initView();
        initData(false);
        return searchClassView;
    }

    /**
     * Does nothing when netschoolId is empty, leaving the layout as inflated. Without a network it
     * shows a toast and the no-data panel. Otherwise it shows the loading dialog, runs the GET in
     * the background, and parses the result on the UI thread.
     */
    private void initData(boolean isRefreshData) {
        final String netschoolId = SpUtils.getInstance(context).get("netschoolId", "");
        if (!TextUtils.isEmpty(netschoolId)) {
            // 数据联网获取
            if (!UIUtils.isNetworkAvailable()) {
                ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
                hideAllModel();
            } else {
                if (isRefreshData && findClassCategoryAdapter != null) {
                    findClassCategoryAdapter = null;
                }
                DialogUtils.loading(context);
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... params) {
                        // Runs off the main thread; the raw response string, whatever it holds, is
                        // handed to onPostExecute.
                        return HttpHelper.doCookieGet(context, UrlHelper.getFindclassUrl(netschoolId));
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        AppLog.d(TAG, UrlHelper.getFindclassUrl(netschoolId));
                        // Parsing touches views and resources, so it only runs while the host
                        // activity exists and is not destroyed. isDestroyed needs API 17, which
                        // the class-level NewApi suppression covers.
                        if (SearchClassesFragment.this.getActivity() != null
                                && !SearchClassesFragment.this.getActivity().isDestroyed()) {
                            // Activity 没有销毁
                            ParseData(result);
                            super.onPostExecute(result);
                        } else if (!DialogUtils.isDissMissLoading()) {
                            DialogUtils.dismissLoading();
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * The no-data state: the empty panel is shown, and both sections and their separators are
     * hidden.
     */
    protected void hideAllModel() {
        rel_no_data.setVisibility(View.VISIBLE);
        shadow.setVisibility(View.GONE);
        layout_class.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
        layout_guess.setVisibility(View.GONE);
    }



    /**
     * A Gson failure shows the no-data state and returns early. It expects result.list to hold at
     * least two entries: index 0 supplies categories and index 1 supplies recommended courses.
     * Each section is shown only when its inner list is non-empty. The loading dialog is closed at
     * the end.
     */
    protected void ParseData(String result) {
        SearchFindClass searchData = null;
        try {
            searchData = new Gson().fromJson(result, SearchFindClass.class);
        } catch (Exception e) {
            // 数据解析错误
            hideAllModel();
            if (!DialogUtils.isDissMissLoading()) {
                DialogUtils.dismissLoading();
            }
            return;
        }

        if (searchData != null) {
            if (searchData.result != null) {
                rel_no_data.setVisibility(View.GONE);
                // Stays true unless a section has items; when both are empty, the whole fragment
                // falls back to the no-data panel.
                boolean isHideAll = true;
                // 分类
                if (searchData.result.list.get(0).list != null && searchData.result.list.get(0).list.size() > 0) {
                    layout_class.setVisibility(View.VISIBLE);
                    shadow.setVisibility(View.VISIBLE);
                    cateList = searchData.result.list.get(0).list;
                    initCategoryData(cateList);
                    isHideAll = false;
                } else {
                    // 去除分类之后的样式
                    layout_class.setVisibility(View.GONE);
                    shadow.setVisibility(View.GONE);
                }
                // 猜你喜欢
                if (searchData.result.list.get(1).list != null && searchData.result.list.get(1).list.size() > 0) {
                    layout_guess.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                    ArrayList<SearchFindClass.Result.Total.SubFindClass> list = searchData.result.list.get(1).list;
                    initGuessData(list);
                    isHideAll = false;
                } else {
                    // 没有猜你喜欢之后的样式
                    view1.setVisibility(View.GONE);
                    layout_guess.setVisibility(View.GONE);
                }
                if (isHideAll) {
                    hideAllModel();
                }
            } else {
                hideAllModel();
            }
        } else {
            hideAllModel();
        }
        // Reached after every non-exception branch, so the dialog closes whether or not data was
        // shown.
        if (!DialogUtils.isDissMissLoading()) {
            DialogUtils.dismissLoading();
        }
    }

    /**
     * 设置猜你喜欢
     * @param list
     */
    private void initGuessData(final ArrayList<SearchFindClass.Result.Total.SubFindClass> list) {
        int size = list.size();
        // iv:imageView, tv:textView
        ImageView img1Iv = (ImageView) searchClassView.findViewById(R.id.img1);
        TextView title1Tv = (TextView) searchClassView.findViewById(R.id.title1);
        LinearLayout layout1 = (LinearLayout) searchClassView.findViewById(R.id.iterm1);
        ImageView img2Iv = (ImageView) searchClassView.findViewById(R.id.img2);
        TextView title2Tv = (TextView) searchClassView.findViewById(R.id.title2);
        LinearLayout layout2 = (LinearLayout) searchClassView.findViewById(R.id.iterm2);
        ImageView img3Iv = (ImageView) searchClassView.findViewById(R.id.img3);
        TextView title3Tv = (TextView) searchClassView.findViewById(R.id.title3);
        LinearLayout layout3 = (LinearLayout) searchClassView.findViewById(R.id.iterm3);
        ImageView img4Iv = (ImageView) searchClassView.findViewById(R.id.img4);
        TextView title4Tv = (TextView) searchClassView.findViewById(R.id.title4);
        LinearLayout layout4 = (LinearLayout) searchClassView.findViewById(R.id.iterm4);
        View layout2View = searchClassView.findViewById(R.id.layout2_margin);
        LinearLayout halfLayout = (LinearLayout) searchClassView.findViewById(R.id.layout2);
        // 根据item的数量，显示或隐藏相应的条目
        if (size == 3) {
            layout4.setVisibility(View.INVISIBLE);
        } else if (size == 2) {
            halfLayout.setVisibility(View.GONE);
            layout2View.setVisibility(View.GONE);
        } else if (size == 1) {
            halfLayout.setVisibility(View.GONE);
            layout2View.setVisibility(View.GONE);
            layout2.setVisibility(View.INVISIBLE);
        } else if (size == 0) {
            // 猜你喜欢0课程
            gridView_guess.setVisibility(View.GONE);
        }
        // 猜你喜欢数据至少填一个
        if (size >= 1) {
            layout1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    jumpToCourseDetail(list.get(0).id);
                }
            });
            title1Tv.setText(list.get(0).title);
            // The same course drawable serves as placeholder while loading and as fallback on
            // failure.
            Glide.with(img1Iv.getContext()).load(list.get(0).photoUrl)
                    .placeholder(R.drawable.img_default_load_course)
                    .error(R.drawable.img_default_load_course)
                    .into(img1Iv);
        }
        if (size >= 2) {
            layout2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    jumpToCourseDetail(list.get(1).id);
                }
            });
            title2Tv.setText(list.get(1).title);
            Glide.with(img2Iv.getContext()).load(list.get(1).photoUrl)
                    .placeholder(R.drawable.img_default_load_course)
                    .error(R.drawable.img_default_load_course)
                    .into(img2Iv);
        }
        if (size >= 3) {
            layout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToCourseDetail(list.get(2).id);
                }
            });
            title3Tv.setText(list.get(2).title);
            Glide.with(img3Iv.getContext()).load(list.get(2).photoUrl)
                    .placeholder(R.drawable.img_default_load_course)
                    .error(R.drawable.img_default_load_course)
                    .into(img3Iv);
        }
        if (size >= 4) {
            layout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToCourseDetail(list.get(3).id);
                }
            });
            title4Tv.setText(list.get(3).title);
            Glide.with(img4Iv.getContext()).load(list.get(3).photoUrl)
                    .placeholder(R.drawable.img_default_load_course)
                    .error(R.drawable.img_default_load_course)
                    .into(img4Iv);
        }
    }


    /**
     * Opens the course detail screen, passing the course id as the course_id extra.
     */
    protected void jumpToCourseDetail(String id) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("course_id", id);
        startActivity(intent);
    }



    /**
     * The grid always gets the full list. With six or fewer categories, the expand button is
     * hidden and categoryList is left untouched. Above six, categoryList is rebuilt for the expand
     * screen. For example, 8 categories give 9 entries, with "全部" first.
     */
    private void initCategoryData(final ArrayList<SearchFindClass.Result.Total.SubFindClass> list) {
        if (list.size() <= 6) {
            // 分类不超过6个时不显示展开按钮
            expand.setVisibility(View.GONE);
        } else {
            expand.setVisibility(View.VISIBLE);
            // Cleared first so that a refresh does not append a second copy of every category.
            categoryList.clear();
            for (int i = 0; i < list.size(); i++) {
                Category category = new Category();
                category.setId(list.get(i).categoryId);
                category.setCategoryName(list.get(i).categoryName);
                category.setShowName(list.get(i).categoryName);
                category.setHasChild(false);
                category.setOnline(false);
                categoryList.add(category);
            }
            // 为一级目录添加一个全部
            Category category0 = new Category();
            // An empty id stands for "all categories" on the list screen.
            category0.setId("");
            category0.setCategoryName("");
            category0.setShowName("全部");
            category0.setHasChild(false);
            category0.setOnline(false);
            // Inserted at index 0 after the loop, so it precedes every server category.
            categoryList.add(0, category0);
        }
        findClassCategoryAdapter = new FindClassCategoryAdapter(context, list);
        gridView_course_category.setAdapter(findClassCategoryAdapter);
        gridView_course_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchFindClass.Result.Total.SubFindClass subFindClass = list.get(position);
                loadSubcategoryData(subFindClass.categoryId, subFindClass.categoryName);
            }

        });
    }


    /**
     * Without a network it only shows a toast. Otherwise it opens search results for that category
     * with courseType "allpackage" and hasChild false, forwarding the host's fromWhichAct.
     */
    protected void loadSubcategoryData(String categoryId, String categoryName) {
        if (!UIUtils.isNetworkAvailable()) {
            ToastUtils.makeText(context, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(context, SearchResultActivity.class);
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("titleName", categoryName);
            intent.putExtra("courseType" , "allpackage");
            intent.putExtra("hasChild", false);
            intent.putExtra("fromWhichAct", activity.fromWhichAct);
            startActivity(intent);
        }
    }


    private void initView() {
        gridView_course_category = (GridViewInScrollView) searchClassView.findViewById(R.id.gridView_course_category);
        gridView_guess = (LinearLayout) searchClassView.findViewById(R.id.gridView_guess);
        // Keeps the nested grid from taking focus from its scrolling parent.
        gridView_course_category.setFocusable(false);
        expand = (TextView) searchClassView.findViewById(R.id.expand);
        expand.setOnClickListener(this);
        layout_class = (LinearLayout) searchClassView.findViewById(R.id.layout_class);
        layout_guess = (LinearLayout) searchClassView.findViewById(R.id.layout_guess);
        shadow = searchClassView.findViewById(R.id.shadow);
        view1 = searchClassView.findViewById(R.id.view1);
        rel_no_data = (RelativeLayout) searchClassView.findViewById(R.id.rel_no_data);
    }

    @Override
    public void onClick(View view) {
        // Only the expand button is routed here; other clicks are ignored.
        switch (view.getId()) {
            case R.id.expand:
                jumpToListCategory();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters through the same activity used in onCreate, before the base class tears
        // down.
        this.getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * isAdded guards startActivity, which needs the fragment attached. categoryList is sent as
     * built by the latest parse; it is only populated when the expand button was made visible.
     */
    private void jumpToListCategory() {
        if (isAdded()) {
            // 判断下是否加到Activity，防止出现异常
            Intent intent = new Intent(context, CourseCategoryListActivity.class);
            intent.putExtra("courseType", "allpackage");
            intent.putExtra("categoryId", "");
            intent.putExtra("categoryName", "报班分类");

            intent.putExtra("categoryList", categoryList);
            startActivity(intent);
        }
    }


}
