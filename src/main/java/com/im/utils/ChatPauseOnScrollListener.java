/*
 * Watches the chat ListView. While the list is dragged or flung, Glide requests pause, as set by
 * the two flags, and they resume when it stops. A drag also collapses the emoticon and more panels
 * of the FaceRelativeLayout and hides the keyboard. Every scroll callback decides again whether
 * the SwipeRefreshLayout may start a pull.
 */
package com.im.utils;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.im.view.FaceRelativeLayout;

/**
 * 聊天列表的滚动监听：滚动时暂停图片加载，并收起表情/更多面板和输入法；
 * 只有滚到最顶端时才允许下拉加载更早的消息
 */
public class ChatPauseOnScrollListener implements AbsListView.OnScrollListener {
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	private ListView listView;
	private SwipeRefreshLayout refreshLayout;
	private FaceRelativeLayout faceRelativeLayout;

	public ChatPauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling, ListView listView,
			SwipeRefreshLayout refreshLayout, FaceRelativeLayout faceRelativeLayout) {
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		this.listView = listView;
		this.refreshLayout = refreshLayout;
		this.faceRelativeLayout = faceRelativeLayout;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a finger drag collapses the panels; a fling that follows leaves them alone. Idle
		// always resumes requests, even when neither flag paused them.
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			Glide.with(view.getContext()).resumeRequests();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			if (pauseOnScroll) {
				Glide.with(view.getContext()).pauseRequests();
			}
			// 手指拖动列表时收起面板和输入法
			faceRelativeLayout.viewGone(faceRelativeLayout.chooseEmoticon);
			faceRelativeLayout.viewGone(faceRelativeLayout.chooseMore);
			faceRelativeLayout.hideTypeWriting();
			break;
		case SCROLL_STATE_FLING:
			if (pauseOnFling) {
				Glide.with(view.getContext()).pauseRequests();
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 第一条完全显示时才可下拉刷新
		boolean enable = false;
		// An empty list has nothing to scroll past, so pulling is allowed. When firstVisibleItem
		// is above 0, enable stays false. At 0 the first row must sit at or below the top padding,
		// e.g. a top of -10 with padding 0 disables the pull.
		if (listView.getChildCount() == 0) {
			enable = true;
		} else if (firstVisibleItem == 0) {
			View first = listView.getChildAt(0);
			enable = first.getTop() >= listView.getPaddingTop();
		}
		refreshLayout.setEnabled(enable);
	}
}
