/*
 * Draws a centred square frame whose side is four fifths of the view's shorter side, dims the area
 * around it with four translucent rectangles, and outlines it in white two pixels wide.
 * ClipImageActivity reads frameSide to size the crop, so changing it changes both the drawing and
 * the cropped area.
 */
package com.zennonia.headcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪框: 居中的正方形, 框外为半透明遮罩
 */
public class ClipView extends View {
	private Paint paint = new Paint();

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	int frameSide() {
		// For example, a 1000 x 800 view gives a 640 px frame.
		return Math.min(getWidth(), getHeight()) * 4 / 5;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight(), s = frameSide();
		int l = (w - s) / 2, t = (h - s) / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		canvas.drawRect(0, 0, w, t, paint);
		canvas.drawRect(0, t + s, w, h, paint);
		canvas.drawRect(0, t, l, t + s, paint);
		canvas.drawRect(l + s, t, w, t + s, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(0xFFFFFFFF);
		canvas.drawRect(l, t, l + s, t + s, paint);
	}
}
