/*
 * Draws an image span centred on the text's vertical midpoint. getSize widens the line metrics
 * when the image is taller than the font, and draw moves the canvas so the image's middle sits on
 * that same midpoint.
 */
package com.im.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中对齐的 ImageSpan
 */
public class CenteredImageSpan extends ImageSpan {

	public CenteredImageSpan(Drawable drawable) {
		super(drawable);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable drawable = getDrawable();
		android.graphics.Rect rect = drawable.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int fontHeight = pfm.descent - pfm.ascent;
			int drHeight = rect.bottom - rect.top;
			// 图片比文字高时，按图片高度以文字中线为中心扩展行高
			int centerY = pfm.ascent + fontHeight / 2;
			// Example: ascent -40 and descent 10 give centerY -15. An 80px image then needs
			// -55..25, so ascent becomes -55 and descent 25. An image no taller than the font
			// leaves both values unchanged.
			fm.ascent = Math.min(pfm.ascent, centerY - drHeight / 2);
			fm.descent = Math.max(pfm.descent, centerY + drHeight / 2);
			fm.top = fm.ascent;
			fm.bottom = fm.descent;
		}
		// Returns the bounds' right edge as the advance width, which equals the image width when
		// the bounds start at x = 0.
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		canvas.save();
		// bounds.bottom is used as the image height, which holds when the bounds start at y = 0.
		// The save/restore pair keeps the translation confined to this image.
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// 文字中线的位置减去图片高度的一半
		int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().bottom / 2;
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}
}
