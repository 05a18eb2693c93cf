/*
 * Spinner view that draws a 270-degree white arc. While visible, it advances the start angle on
 * each draw and schedules its own next redraw, so the animation drives itself.
 */
package com.veldelin.live;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 直播加载界面的循环进度条：一段圆弧不停旋转，只在可见时重绘。
 */
public class LoopProgressBar extends View {
    private Paint paint;
    private RectF oval = new RectF();
    private int startAngle;

    public LoopProgressBar(Context context) {
        this(context, null);
    }

    public LoopProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DrawHelper.convertDpToPixels(3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2f;
        // Insetting by half the stroke width keeps the round-capped 3dp stroke inside the padded
        // area.
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(oval, startAngle, 270, false, paint);
        // Only this view's own visibility is checked. Once it is not VISIBLE, no further frame is
        // scheduled until something redraws it.
        if (getVisibility() == VISIBLE) {
            // 每帧转 10 度，约一秒一圈
            startAngle = (startAngle + 10) % 360;
            postInvalidateDelayed(30);
        }
    }
}
