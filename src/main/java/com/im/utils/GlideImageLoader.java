package com.im.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

/**
 * GalleryFinal 用 Glide 加载图片
 */
public class GlideImageLoader implements ImageLoader {

	@Override
	public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
		Glide.with(activity)
				.load("file://" + path)
				.placeholder(defaultDrawable)
				.error(defaultDrawable)
				.override(width, height)
				.diskCacheStrategy(DiskCacheStrategy.NONE) // 本地图片不缓存到磁盘
				.skipMemoryCache(true)
				.into(imageView);
	}

	@Override
	public void clearMemoryCache() {
	}
}
