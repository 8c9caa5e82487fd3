/*
 * Draws the vertical scanning line as two passes over one path: a thin near-white stroke, then a
 * wider blurred blue stroke on top that gives it a glow. Callers move the line by writing the
 * public x field and then redrawing.
 */
package com.zenrelor.acehearing;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class TestLine {
	public int x = 0;
	public int y = 600;
	private Paint line_simple; // 虚线
	private Paint line_blur; // 虚线的模糊效果
	public TestLine(int y) {
		this.y = y;
		line_simple = new Paint();
		line_simple.setAntiAlias(true);
		line_simple.setDither(true);
		line_simple.setColor(Color.argb(248, 255, 255, 255));
		line_simple.setStrokeWidth(10);
		line_simple.setStyle(Paint.Style.STROKE);
		line_simple.setStrokeJoin(Paint.Join.ROUND);
		line_simple.setStrokeCap(Paint.Cap.ROUND);
		line_blur = new Paint();
		// line_blur starts as a copy of line_simple so it keeps the antialias, dither, round cap
		// and round join settings; only color, width and blur are changed after.
		line_blur.set(line_simple);
		line_blur.setColor(Color.argb(235, 74, 138, 255));
		line_blur.setStrokeWidth(20); // 由于画线的时候已经进行了模糊效果，所以此处比line_simple宽一倍
		line_blur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
	}
	public void onDraw(Canvas canvas) {
		Path path = new Path();
		// The line stops 230 short of both ends of y, so with y = 800 it spans 230 to 570.
		path.moveTo(x, 230);
		path.lineTo(x, y - 230);
		canvas.drawPath(path, line_simple);
		canvas.drawPath(path, line_blur);
	}
}
