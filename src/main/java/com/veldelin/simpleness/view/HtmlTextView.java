/*
 * Shows an HTML string in a TextView and loads each <img> with Glide. Html.fromHtml asks
 * UrlImageGetter for one drawable per image, and it returns an empty UrlDrawable at once; when the
 * bitmap arrives it is scaled to the view width and put inside that holder, and the text is set
 * again so the new bounds take effect, but only while the view still shows the same HTML.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 显示一段HTML的TextView(题目、选项、私信内容)，其中的<img>图片从网络加载，
 * 加载完成后显示在文字中，宽度超过控件时按控件宽度等比缩小。
 */
public class HtmlTextView extends TextView {

	/** 当前显示的HTML */
	private String currentHtml;

	public HtmlTextView(Context context) {
		super(context);
	}

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHtmlFromString(String html) {
		currentHtml = html;
		// currentHtml is updated first, so image loads still pending for earlier HTML stop
		// refreshing the text.
		if (html == null) {
			setText("");
			return;
		}
		setText(Html.fromHtml(html, new UrlImageGetter(html), null));
	}

	/**
	 * 先返回一个空白的占位图，图片下载完后填进占位图并重新排版
	 */
	private class UrlImageGetter implements Html.ImageGetter {

		/** 发起加载时的内容，加载完成时内容已换(列表复用)就不再刷新 */
		private final String html;

		UrlImageGetter(String html) {
			this.html = html;
		}

		@Override
		public Drawable getDrawable(String source) {
			final UrlDrawable urlDrawable = new UrlDrawable();
			Glide.with(getContext()).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
					int width = resource.getWidth();
					int height = resource.getHeight();
					// Width inside the padding; it is zero or less before the view is laid out,
					// and the bitmap then keeps its own size.
					int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
					if (maxWidth > 0 && width > maxWidth) {
						// Height is scaled before width is overwritten to keep the aspect ratio: a
						// 1200x800 bitmap in 600 px becomes 600x400.
						height = height * maxWidth / width;
						width = maxWidth;
					}
					drawable.setBounds(0, 0, width, height);
					// The text layout reads the image size from the holder's bounds, so the holder
					// gets the same bounds as the bitmap.
					urlDrawable.setBounds(0, 0, width, height);
					urlDrawable.drawable = drawable;
					if (html.equals(currentHtml)) {
						// 重新设置文字，让图片占位的大小生效
						setText(getText());
					}
				}
			});
			return urlDrawable;
		}
	}

	private static class UrlDrawable extends BitmapDrawable {

		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}

}
