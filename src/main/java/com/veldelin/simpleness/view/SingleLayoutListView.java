/*
 * A ListView with pull-to-refresh and load-more, both built from views created in code. Touch
 * events move a header through four states: DONE hides it with negative top padding, dragging down
 * shows it as PULL_TO_REFRESH, dragging past its height gives RELEASE_TO_REFRESH, and releasing
 * then enters REFRESHING and calls the refresh listener until onRefreshComplete. Load-more runs
 * from a footer click or, in auto mode, when scrolling stops at the last row, and stays locked
 * until onLoadMoreComplete. The list registers itself as its own scroll listener and forwards
 * events to any listener the caller sets.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 列表的第一行固定是下拉刷新的头部(所以条目点击的position要减1)；
 * 设置了加载更多的监听后，列表底部加一个加载更多的footer，
 * 自动加载时滑到底部就加载，否则点击footer加载。
 */
public class SingleLayoutListView extends ListView implements AbsListView.OnScrollListener {

    /** 头部状态：隐藏 */
    private static final int DONE = 0;
    /** 头部状态：下拉中，松手不刷新 */
    private static final int PULL_TO_REFRESH = 1;
    /** 头部状态：下拉超过头部高度，松手刷新 */
    private static final int RELEASE_TO_REFRESH = 2;
    /** 头部状态：刷新中 */
    private static final int REFRESHING = 3;

    /** 手指移动距离与头部露出距离的比例 */
    private static final int RATIO = 3;

    private LinearLayout mHeadView;
    private ProgressBar mHeadProgress;
    private TextView mHeadTip;
    /**
     * Natural height of the header; it is both the negative padding that hides the header and the
     * pull offset needed to reach RELEASE_TO_REFRESH.
     */
    private int mHeadHeight;
    private int mHeadState = DONE;
    /**
     * True while a drag that reached the top of the list is being tracked; mStartY is the finger's
     * y when tracking started.
     */
    private boolean mIsRecord;
    private int mStartY;

    private LinearLayout mFootView;
    private ProgressBar mFootProgress;
    private TextView mFootTip;
    /**
     * Records whether the footer is in the list, so addFooterView and removeFooterView are never
     * repeated.
     */
    private boolean mFootAdded;

    private boolean mCanLoadMore = true;
    private boolean mIsAutoLoadMore = true;
    /**
     * While true, further loads are blocked and the pull-to-refresh gesture is ignored, until
     * onLoadMoreComplete clears it.
     */
    private boolean mIsLoading;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    /**
     * Caller's listener; the list stays registered as the real scroll listener and forwards to
     * this one.
     */
    private OnScrollListener mScrollListener;

    public SingleLayoutListView(Context context) {
        super(context);
        init(context);
    }

    public SingleLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SingleLayoutListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 下拉刷新的监听
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * 加载更多的监听
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private void init(Context context) {
        int padding = dp(10);

        mHeadView = new LinearLayout(context);
        mHeadView.setOrientation(LinearLayout.HORIZONTAL);
        mHeadView.setGravity(Gravity.CENTER);
        mHeadView.setPadding(0, padding, 0, padding);
        mHeadProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeadTip = new TextView(context);
        mHeadTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeadTip.setTextColor(Color.GRAY);
        mHeadTip.setPadding(padding, 0, 0, 0);
        mHeadView.addView(mHeadProgress);
        mHeadView.addView(mHeadTip);
        mHeadView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header is measured unconstrained before it is attached so its height is known for
        // hiding it; that height includes the 10 dp top and bottom padding set above.
        mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeadHeight = mHeadView.getMeasuredHeight();
        // 头部默认藏在列表顶端之上
        mHeadView.setPadding(0, -mHeadHeight, 0, 0);
        addHeaderView(mHeadView, null, false);
        changeHeadViewByState();

        mFootView = new LinearLayout(context);
        mFootView.setOrientation(LinearLayout.HORIZONTAL);
        mFootView.setGravity(Gravity.CENTER);
        mFootView.setPadding(0, padding, 0, padding);
        mFootProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFootTip = new TextView(context);
        mFootTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mFootTip.setTextColor(Color.GRAY);
        mFootTip.setPadding(padding, 0, 0, 0);
        mFootView.addView(mFootProgress);
        mFootView.addView(mFootTip);
        mFootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A click loads more in either mode; loadMore's own checks decide whether anything runs.
        mFootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // The footer is built but not yet added; setCanLoadMore(true), also called by
        // setOnLoadListener, adds it.
        changeFootViewByState();

        // super is needed here because this class overrides setOnScrollListener to store the
        // caller's listener instead.
        super.setOnScrollListener(this);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5, giving 28.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    /**
     * 设置加载更多的监听，同时打开加载更多并加上footer
     */
    public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
        setCanLoadMore(true);
    }

    /**
     * 是否可以加载更多；重新打开时，被removeFooter去掉的footer会加回来
     */
    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
        // Adds the footer only when it is absent, so repeated calls never add a second copy.
        if (canLoadMore && !mFootAdded) {
            addFooterView(mFootView, null, false);
            mFootAdded = true;
        }
        changeFootViewByState();
    }

    /**
     * 是否滑到底部时自动加载更多，否则点击footer加载
     */
    public void setAutoLoadMore(boolean autoLoadMore) {
        mIsAutoLoadMore = autoLoadMore;
        changeFootViewByState();
    }

    /**
     * 去掉加载更多的footer(没有更多数据时)，去掉后不再加载更多
     */
    public void removeFooter() {
        if (mFootAdded) {
            removeFooterView(mFootView);
            mFootAdded = false;
        }
    }

    /**
     * 刷新结束，收起头部
     */
    public void onRefreshComplete() {
        // changeHeadViewByState restores the negative top padding for DONE, which hides the header
        // again.
        mHeadState = DONE;
        changeHeadViewByState();
    }

    /**
     * 加载更多结束，footer恢复
     */
    public void onLoadMoreComplete() {
        mIsLoading = false;
        changeFootViewByState();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    private void loadMore() {
        // A refresh in progress blocks loading here, and a load in progress blocks the pull
        // gesture in onTouchEvent, so this class never starts both together.
        if (mLoadMoreListener == null || !mCanLoadMore || !mFootAdded || mIsLoading
                || mHeadState == REFRESHING) {
            return;
        }
        // The flag and the footer's progress are set before the listener runs, so a listener that
        // calls onLoadMoreComplete synchronously still leaves the footer in its idle state.
        mIsLoading = true;
        changeFootViewByState();
        mLoadMoreListener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停止滑动时footer已经露出，自动加载下一页
        if (scrollState == SCROLL_STATE_IDLE && mIsAutoLoadMore
                && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The pull is tracked only when a refresh listener is set and no load is running; the
        // event still reaches the list's own handling at the end.
        if (mRefreshListener != null && !mIsLoading) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Tracking starts only with the header row at the top, and mIsRecord keeps a
                    // later DOWN from moving the start point.
                    if (getFirstVisiblePosition() == 0 && !mIsRecord) {
                        mIsRecord = true;
                        mStartY = (int) ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) ev.getY();
                    // If the drag began further down, tracking starts when the first row scrolls
                    // into view, measured from that point.
                    if (!mIsRecord && getFirstVisiblePosition() == 0) {
                        mIsRecord = true;
                        mStartY = tempY;
                    }
                    if (mHeadState != REFRESHING && mIsRecord) {
                        // Dividing by RATIO makes the header follow a third of the finger's
                        // travel: with a 60 px header, a 150 px drag gives offset 50, still
                        // PULL_TO_REFRESH, and a 180 px drag gives 60, RELEASE_TO_REFRESH.
                        int offset = (tempY - mStartY) / RATIO;
                        switch (mHeadState) {
                            case DONE:
                                if (offset > 0) {
                                    mHeadState = PULL_TO_REFRESH;
                                    changeHeadViewByState();
                                }
                                break;
                            case PULL_TO_REFRESH:
                                // Keeps the list pinned at its top while the header is pulled, so
                                // the drag reveals the header instead of scrolling the list.
                                setSelection(0);
                                if (offset >= mHeadHeight) {
                                    mHeadState = RELEASE_TO_REFRESH;
                                    changeHeadViewByState();
                                } else if (offset <= 0) {
                                    mHeadState = DONE;
                                    changeHeadViewByState();
                                }
                                break;
                            case RELEASE_TO_REFRESH:
                                setSelection(0);
                                if (offset > 0 && offset < mHeadHeight) {
                                    mHeadState = PULL_TO_REFRESH;
                                    changeHeadViewByState();
                                } else if (offset <= 0) {
                                    mHeadState = DONE;
                                    changeHeadViewByState();
                                }
                                break;
                        }
                        // 下拉过程中头部跟着手指露出
                        if (mHeadState == PULL_TO_REFRESH || mHeadState == RELEASE_TO_REFRESH) {
                            // Top padding goes from -mHeadHeight at offset 0 to 0 at offset
                            // mHeadHeight, and past that stretches the header further.
                            mHeadView.setPadding(0, offset - mHeadHeight, 0, 0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Releasing before the threshold hides the header; releasing past it keeps the
                    // header shown and runs the refresh listener once.
                    if (mHeadState == PULL_TO_REFRESH) {
                        mHeadState = DONE;
                        changeHeadViewByState();
                    } else if (mHeadState == RELEASE_TO_REFRESH) {
                        mHeadState = REFRESHING;
                        changeHeadViewByState();
                        mRefreshListener.onRefresh();
                    }
                    // Clears tracking so the next gesture records a fresh start point.
                    mIsRecord = false;
                    break;
            }
        }
        // The event always reaches super, so scrolling and item clicks keep working during a pull.
        return super.onTouchEvent(ev);
    }

    private void changeHeadViewByState() {
        switch (mHeadState) {
            case PULL_TO_REFRESH:
                mHeadProgress.setVisibility(View.GONE);
                mHeadTip.setText("下拉刷新");
                break;
            case RELEASE_TO_REFRESH:
                mHeadProgress.setVisibility(View.GONE);
                mHeadTip.setText("松开刷新");
                break;
            case REFRESHING:
                mHeadProgress.setVisibility(View.VISIBLE);
                mHeadTip.setText("正在刷新...");
                // Zero padding shows the header at its natural height while refreshing.
                mHeadView.setPadding(0, 0, 0, 0);
                break;
            case DONE:
            default:
                mHeadProgress.setVisibility(View.GONE);
                mHeadTip.setText("下拉刷新");
                mHeadView.setPadding(0, -mHeadHeight, 0, 0);
                break;
        }
    }

    private void changeFootViewByState() {
        if (mIsLoading) {
            mFootProgress.setVisibility(View.VISIBLE);
            mFootTip.setText("正在加载...");
        } else {
            mFootProgress.setVisibility(View.GONE);
            // The idle tip depends on auto mode, which is why setAutoLoadMore refreshes the
            // footer.
            mFootTip.setText(mIsAutoLoadMore ? "加载更多" : "点击加载更多");
        }
    }
}
