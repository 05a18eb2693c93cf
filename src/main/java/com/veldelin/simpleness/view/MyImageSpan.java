/*
 * An ImageSpan that centres its drawable on the middle of the text and makes the line taller when
 * the image is taller than the font.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中对齐的ImageSpan(默认的ImageSpan与文字底部对齐)
 */
public class MyImageSpan extends ImageSpan {

	public MyImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// The drawable's bounds must be set before the span is measured, since the width returned
		// below is their right edge.
		Rect rect = getDrawable().getBounds();
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			fm.ascent = pfm.ascent;
			fm.descent = pfm.descent;
			fm.top = pfm.top;
			fm.bottom = pfm.bottom;
			// 图片比文字高时把行撑高，图片和文字的中线对齐
			int fontHeight = pfm.descent - pfm.ascent;
			if (rect.height() > fontHeight) {
				// Example: ascent -20 and descent 5 give a font height of 25 and a centre of -8; a
				// 40 px image then sets ascent and top to -28 and descent and bottom to 12.
				int centerY = pfm.ascent + fontHeight / 2;
				fm.ascent = fm.top = centerY - rect.height() / 2;
				fm.descent = fm.bottom = centerY + rect.height() / 2;
			}
		}
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getDrawable();
		Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
		// y是基线，文字的中线在基线加(ascent + descent) / 2处
		int transY = y + (pfm.ascent + pfm.descent) / 2 - d.getBounds().height() / 2;
		canvas.save();
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}

}
