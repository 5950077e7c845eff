/*
 * Draws a ListView clipped to a rounded rectangle that covers the whole view. onSizeChanged
 * rebuilds the clip path at the new size with a corner radius of 12, and both draw hooks save the
 * canvas, clip it to that path, draw, then restore it.
 */
package com.cybozu.kunailite.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ListView;

public class RoundedRectListView extends ListView {
	private Path clipPath;
	public RoundedRectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalFadingEdgeEnabled(false);
		setCacheColorHint(Color.TRANSPARENT);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The path is rebuilt on every size change so the rounded corners follow the current width
		// and height.
		clipPath = new Path();
		RectF rect = new RectF(0, 0, w, h);
		float radius = 12;
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CCW);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
        canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
		// restore undoes the clip, so later drawing on the same canvas is not cut to the rounded
		// shape.
		canvas.restore();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
