/*
 * Adds load-more to a SwipeRefreshLayout that wraps a RecyclerView. init attaches a scroll
 * listener; on each downward scroll canLoad checks that the last visible item is the adapter's
 * last item, has view type 1, and that no refresh or load is running, then loadData marks loading
 * and calls the listener. No further load starts until the caller passes false to setLoading.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 在SwipeRefreshLayout下拉刷新的基础上，给其中的RecyclerView加上拉加载更多：
 * 向上滑到最后一行、且最后一行是适配器的加载更多footer时回调OnLoadMoreListener.onLoad，
 * 加载结束后由调用者setLoading(false)。
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    /**
     * 传给init的适配器都用这个view type表示最后一行是"正在加载"的footer；
     * 数据全部加载完后最后一行换成别的类型，就不再加载。
     */
    private static final int TYPE_FOOTER = 1;

    private LinearLayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private OnLoadMoreListener mOnLoadListener;
    private boolean isLoading = false;

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 上拉加载更多的监听
     */
    public interface OnLoadMoreListener {
        void onLoad();
    }

    public void setOnLoadListener(OnLoadMoreListener loadListener) {
        mOnLoadListener = loadListener;
    }

    /**
     * 关联列表，开始监听它的滑动
     */
    public void init(RecyclerView recyclerView, LinearLayoutManager layoutManager, RecyclerView.Adapter adapter) {
        // init must run before scrolling can reach canLoad, which reads both of these fields.
        mLayoutManager = layoutManager;
        mAdapter = adapter;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 只在向上滑(内容往下翻)时判断
                if (dy > 0 && canLoad()) {
                    loadData();
                }
            }
        });
    }

    private boolean canLoad() {
        int lastPosition = mLayoutManager.findLastVisibleItemPosition();
        int count = mAdapter.getItemCount();
        // count > 0 matters: with an empty list both lastPosition and count - 1 can be -1, and the
        // view type would be read at position -1.
        return mOnLoadListener != null && !isLoading && !isRefreshing() && count > 0
                && lastPosition == count - 1 && mAdapter.getItemViewType(lastPosition) == TYPE_FOOTER;
    }

    private void loadData() {
        // The flag is set before the callback, so a scroll event during onLoad cannot start a
        // second load.
        setLoading(true);
        mOnLoadListener.onLoad();
    }

    /**
     * 设置是否正在加载更多，加载结束时传false
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }
}
