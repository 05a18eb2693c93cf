/*
 * Draws five stars as filled or empty paths, with the number of filled stars held in star.
 * onMeasure sizes the view for five 22 dp stars with 8 dp gaps plus padding, onDraw rebuilds one
 * shared Path for each star, and once the view is made clickable, touches set the count from the x
 * position and notify the listener when it changes. setStar sets the count from code and does not
 * notify.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veldelin.cus.zcjy01.R;

/**
 * 五角星评分条(1到5星)。可点击时，点中或滑到第几颗星就评几星，并回调OnRatingChangeListener。
 */
public class RatingBar extends View {

	private static final int STAR_COUNT = 5;

	/**
	 * Kept within 0..5 by setStar; touch input never sets it below 1.
	 */
	private int star = 0;
	private boolean mClickable = false;
	private OnRatingChangeListener onRatingChangeListener;

	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path starPath = new Path();
	/** 每颗星的边长和星之间的间距 */
	private int starSize;
	private int starPadding;

	public RatingBar(Context context) {
		this(context, null);
	}

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// At density 2 the stars are 44 px with 16 px gaps.
		starSize = (int) (22 * density);
		starPadding = (int) (8 * density);
		fillPaint.setColor(getResources().getColor(R.color.yellow_ffd800));
		emptyPaint.setColor(getResources().getColor(R.color.gray_cccccc));
	}

	public interface OnRatingChangeListener {
		/**
		 * @param ratingCount 选中的星数
		 */
		void onRatingChange(int ratingCount);
	}

	public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
		this.onRatingChangeListener = onRatingChangeListener;
	}

	/**
	 * 是否可以点击评分
	 */
	public void setmClickable(boolean clickable) {
		this.mClickable = clickable;
	}

	/**
	 * 设置显示的星数，不回调监听
	 */
	public void setStar(int star) {
		this.star = Math.max(0, Math.min(STAR_COUNT, star));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no padding at density 2 this is 5 * 44 + 4 * 16 = 284 px wide and 44 px tall,
		// before resolveSize applies the parent's limits.
		int width = getPaddingLeft() + getPaddingRight() + STAR_COUNT * starSize + (STAR_COUNT - 1) * starPadding;
		int height = getPaddingTop() + getPaddingBottom() + starSize;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < STAR_COUNT; i++) {
			float left = getPaddingLeft() + i * (starSize + starPadding);
			buildStar(left, getPaddingTop(), starSize);
			// Stars whose index is below star are filled, so star 3 fills the first three.
			canvas.drawPath(starPath, i < star ? fillPaint : emptyPaint);
		}
	}

	/**
	 * 在(left, top)起、边长size的方框里画一个五角星
	 */
	private void buildStar(float left, float top, float size) {
		float cx = left + size / 2f;
		float cy = top + size / 2f;
		float outer = size / 2f;
		// Inner corners sit at 0.382 of the outer radius, so a 44 px star has radii 22 and about
		// 8.4.
		float inner = outer * 0.382f;
		starPath.reset();
		for (int i = 0; i < 10; i++) {
			// Ten points at 36 degree steps starting straight up, alternating between outer tips
			// and inner corners.
			double angle = Math.toRadians(-90 + i * 36);
			float r = i % 2 == 0 ? outer : inner;
			float x = (float) (cx + r * Math.cos(angle));
			float y = (float) (cy + r * Math.sin(angle));
			if (i == 0) {
				starPath.moveTo(x, y);
			} else {
				starPath.lineTo(x, y);
			}
		}
		starPath.close();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mClickable) {
			// When the view is not clickable, touches get the default View handling.
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// 按在第几颗星的范围内就是几星，最少1星
				int count = (int) ((event.getX() - getPaddingLeft()) / (starSize + starPadding)) + 1;
				count = Math.max(1, Math.min(STAR_COUNT, count));
				if (count != star) {
					star = count;
					invalidate();
					if (onRatingChangeListener != null) {
						onRatingChangeListener.onRatingChange(star);
					}
				}
				// Returning true claims the gesture so MOVE and UP keep arriving here; other
				// actions are consumed as well.
				return true;
		}
		return true;
	}

}
