/*
 * Connects GalleryFinal's scroll-pause hooks to Glide, pausing or resuming requests for the
 * Activity that getActivity() returns; the two flags go straight to the base class.
 */
package com.im.utils;

import com.bumptech.glide.Glide;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/**
 * GalleryFinal 列表滚动时暂停 Glide 加载
 */
public class GlidePauseOnScrollListener extends PauseOnScrollListener {

	public GlidePauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
		super(pauseOnScroll, pauseOnFling);
	}

	@Override
	public void resume() {
		Glide.with(getActivity()).resumeRequests();
	}

	@Override
	public void pause() {
		Glide.with(getActivity()).pauseRequests();
	}
}
