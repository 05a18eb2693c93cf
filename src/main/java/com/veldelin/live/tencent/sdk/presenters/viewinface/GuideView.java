/*
 * Draws a dimmed full-screen mask with a see-through window over one highlighted view, plus a hint
 * bitmap chosen by the current page, 1 to 3. The mask lives in bgBitmap, filled with maskColor
 * through mCanvas. onDraw copies it to the screen and punches the highlight rectangle into it with
 * a zero-alpha DST_IN paint. Nothing is drawn until addHighLightView has been called, and nextPage
 * refills the mask and steps the page up to 3. All touches are consumed, so views beneath the
 * overlay cannot be tapped.
 */
package com.veldelin.live.tencent.sdk.presenters.viewinface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veldelin.cus.zcjy01.R;
import com.veldelin.simpleness.utils.MeasureUtil;
import com.veldelin.simpleness.utils.UIUtils;

/**
 * 功能：向导遮罩视图，高亮指定控件并绘制提示图
 */

public class GuideView extends View {
	private int bottom;
	private Bitmap bgBitmap;
	private Bitmap fingerBitmap;
	private Bitmap arrowsLeftBitmap;
	private Bitmap arrowsRightBitmap;
	private Canvas mCanvas;
	private int left;
	/**
	 * ARGB fill for the mask bitmap; also used to refill it on each page change.
	 */
	private int maskColor = -872415232;
	private Paint mPaint;
	private RectF rect;
	private int right;
	private int screenH;
	private int screenW;
	private int statusBarHeight = 0;
	private int top;
	/**
	 * Highlighted view; null until addHighLightView, and onDraw draws nothing while it is null.
	 */
	private View videoView;
	/**
	 * Current guide page, 1 to 3; selects the hint bitmap drawn in onDraw.
	 */
	private int pageIndex = 1;

	public GuideView(Context context) {
		this(context, null);
	}

	public GuideView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// cal must run first, because init sizes the mask bitmap from the screen width and height
		// that cal fills in.
		cal(context);
		init(context);
	}

	private void init(Context context) {
		this.mPaint = new Paint(5);
		this.mPaint.setARGB(0, 0, 0, 0);
		// DST_IN keeps the destination scaled by the paint's alpha, so drawing with alpha 0 turns
		// the covered pixels of the mask transparent.
		this.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		this.mPaint.setMaskFilter(new BlurMaskFilter(1.0f, BlurMaskFilter.Blur.INNER));
		this.bgBitmap = MeasureUtil.createBitmapSafely(this.screenW,this.screenH, Bitmap.Config.ARGB_8888,2);
		this.fingerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.hand);
		this.arrowsLeftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrows_left);
		this.arrowsRightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrows_right);
		// A null bitmap from the helper ends construction with an exception instead of leaving the
		// view without a mask.
		if (this.bgBitmap == null) {
			throw new RuntimeException("out of memery cause fgbitmap create fail");
		} else {
			this.mCanvas = new Canvas(this.bgBitmap);
			this.mCanvas.drawColor(this.maskColor);
			this.rect = new RectF();
		}
	}

	private void cal(Context context) {
		// The context is cast to Activity, so the view can only be created from an Activity
		// context.
		int[] screenSize = MeasureUtil.getScreenSize((Activity) context);
		this.screenW = screenSize[0];
		this.screenH = screenSize[1];
		this.statusBarHeight = UIUtils.getStatusBarHeight(context);
	}

	protected void onDraw(Canvas canvas) {
		if (this.videoView != null) {
			canvas.drawBitmap(this.bgBitmap, 0.0f, 0.0f, null);
			this.rect.top = (float) this.top;
			this.rect.bottom = (float) this.bottom;
			this.rect.left = (float) this.left;
			this.rect.right = (float) this.right;
			// Reset on every draw, because page 2 leaves the paint at alpha 150 and the rectangle
			// widened.
			this.mPaint.setARGB(0, 0, 0, 0);
			this.mCanvas.drawRoundRect(this.rect, 0.0f, 0.0f, this.mPaint);
			if (this.pageIndex == 1) {
				// Finger centred horizontally on the view and placed two thirds down it: left 0,
				// view width 1080 and finger width 200 give x 440; top 240 and view height 600
				// give y 640.
				canvas.drawBitmap(this.fingerBitmap, ((float) this.left) + (((float) (this.videoView.getWidth() - this.fingerBitmap.getWidth())) / 2.0f), ((float) this.top) + (((float) this.videoView.getHeight()) / 3.0f * 2.0f), null);
			} else if (this.pageIndex == 2) {
				canvas.drawBitmap(this.arrowsLeftBitmap, (((float) this.screenW) - ((float) this.arrowsLeftBitmap.getWidth())) / 2.0f, ((float) this.top) + (((float) (this.videoView.getHeight() - this.arrowsLeftBitmap.getHeight())) / 2.0f), null);
				// Alpha 150 with DST_IN keeps about 150/255 of the mask's alpha across a band from
				// x 0 to the view's width, between the view's top and bottom.
				this.mPaint.setARGB(150, 0, 0, 0);
				this.rect.left = 0.0f;
				this.rect.right = (float) this.videoView.getWidth();
				this.mCanvas.drawRoundRect(this.rect, 0.0f, 0.0f, this.mPaint);
			} else if (this.pageIndex == 3) {
				// Arrow placed 15 pixels in from the right-aligned position, vertically centred on
				// the highlighted view.
				canvas.drawBitmap(this.arrowsRightBitmap, (float) ((this.screenW - this.arrowsLeftBitmap.getWidth()) - 15), ((float) this.top) + (((float) (this.videoView.getHeight() - this.arrowsLeftBitmap.getHeight())) / 2.0f), null);
			}
		}
	}

	public void addHighLightView(View view) {
		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);
		// Shifted up by the status bar height before storing: a view whose global top is 300 under
		// a 60 px status bar gets top 240.
		rect.offset(0, -this.statusBarHeight);
		this.left = rect.left;
		this.top = rect.top;
		this.right = rect.right;
		this.bottom = rect.bottom;
		this.videoView = view;
		invalidate();
		setVisibility(View.VISIBLE);
	}

	public void nextPage() {
		// Stops at page 3; further calls change nothing.
		if (this.pageIndex != 3) {
			this.pageIndex++;
			Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			// CLEAR wipes the previous hole and the page-2 band, then the mask colour is refilled
			// so the next draw starts from a full mask.
			this.mCanvas.drawPaint(clearPaint);
			this.mCanvas.drawColor(this.maskColor);
			invalidate();
		}
	}

	public int getPageIndex() {
		return this.pageIndex;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch so nothing behind the overlay reacts.
		return true;
	}
}
