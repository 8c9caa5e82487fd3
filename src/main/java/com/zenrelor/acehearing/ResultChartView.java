/*
 * Draws one ear's hearing result as a line through six levels on a canvas. Every coordinate is
 * given in a 480-unit design space, and getScaledX scales it to the view's width for both x and y.
 * isWithText chooses between a full layout with labels, axis lines and a rotated title, and a
 * compact layout with only axes and the line. graphName picks the line and title colour. Callers
 * fill the levels with setGraphLevel before the view draws, and onMeasure derives the height from
 * the same scaling.
 */
package com.zenrelor.acehearing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class ResultChartView extends View {
	/**
	 * Read by draw, onMeasure and calculateY, so it must be set before the view is measured and
	 * drawn to keep size and drawing in the same layout.
	 */
	public boolean isWithText = true;
	private String graphName = "RIGHT EAR";
	/**
	 * Six levels plotted left to right; setGraphLevel with an index outside 0..5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] graphLevel = new int[6];
	/**
	 * Only the constructor taking a width changes this; views built from XML keep 400 whatever
	 * their real size.
	 */
	private int width = 400;

	public ResultChartView(Context context, int width) {
		super(context);
		this.width = width;
	}

	public ResultChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResultChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Maps design units to pixels by the ratio width/480; with width 400, x = 240 gives 200.0. y
	 * values use the same ratio, so the chart keeps its proportions.
	 */
	public float getScaledX(int x) {
		return ((float) x / 480) * width;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		System.out.println("result draw");

		Paint paintgray = new Paint();
		paintgray.setColor(Color.rgb(132, 132, 132));

		Paint paintwhitetext = new Paint();
		paintwhitetext.setColor(Color.WHITE);
		paintwhitetext.setTextSize(getScaledX(20));
		paintwhitetext.setStyle(Paint.Style.FILL);
		paintwhitetext.setTypeface(Typeface.DEFAULT);
		paintwhitetext.setTextAlign(Paint.Align.LEFT);

		Paint paintcolortext = new Paint();
		// Only the exact string "RIGHT EAR" gets the pink colour; any other name, "LEFT EAR"
		// included, gets the blue one.
		if (graphName.equals("RIGHT EAR")) {
			paintcolortext.setColor(Color.rgb(209, 131, 185));
		} else {
			paintcolortext.setColor(Color.rgb(159, 205, 255));
		}
		paintcolortext.setTextSize(getScaledX(30));
		paintcolortext.setStyle(Paint.Style.FILL);
		paintcolortext.setTypeface(Typeface.DEFAULT);

		Paint paintwhite = new Paint();
		paintwhite.setColor(Color.WHITE);
		paintwhite.setTextSize(getScaledX(18));
		paintwhite.setStyle(Paint.Style.FILL);
		paintwhite.setTypeface(Typeface.DEFAULT);
		paintwhite.setTextAlign(Paint.Align.LEFT);

		Paint paintcolor = new Paint();
		if (graphName.equals("RIGHT EAR")) {
			paintcolor.setColor(Color.rgb(209, 131, 185));
		} else {
			paintcolor.setColor(Color.rgb(159, 205, 255));
		}
		paintcolor.setStrokeWidth(4);

		if (isWithText) {
			canvas.drawText("Normal", getScaledX(20), getScaledX(30),
					paintwhitetext);
			canvas.drawText("Mediocre", getScaledX(20), getScaledX(110),
					paintwhitetext);
			canvas.drawText("Weak", getScaledX(20), getScaledX(190),
					paintwhitetext);
			canvas.drawText("Low Tone", getScaledX(100), getScaledX(230),
					paintwhitetext);
			canvas.drawText("Mid Tone", getScaledX(230), getScaledX(230),
					paintwhitetext);
			canvas.drawText("High Tone", getScaledX(360), getScaledX(230),
					paintwhitetext);

			// Full layout axes: a horizontal line at the "Normal" row (y = 30) and a vertical line
			// at x = 120.
			canvas.drawLine(getScaledX(110), getScaledX(30), getScaledX(420),
					getScaledX(30), paintgray);
			canvas.drawLine(getScaledX(120), getScaledX(10), getScaledX(120),
					getScaledX(200), paintgray);
		} else {
			canvas.drawLine(getScaledX(0), getScaledX(10), getScaledX(200),
					getScaledX(10), paintgray);
			canvas.drawLine(getScaledX(10), getScaledX(0), getScaledX(10),
					getScaledX(140), paintgray);
		}

		if (isWithText) {
			// After rotate(90) a point (x, y) lands on screen at (-y, x), so the title drawn at
			// (35, -440) appears at (440, 35) and reads downward along the right edge. The
			// matching rotate(-90) must come before the later text, or that text would be rotated
			// too.
			canvas.rotate(90);

			canvas.drawText(graphName, getScaledX(35), getScaledX(-440),
					paintcolortext);

			canvas.rotate(-90);

			canvas.drawText("250", getScaledX(135), getScaledX(23), paintwhite);
			canvas.drawText("500", getScaledX(185), getScaledX(23), paintwhite);
			canvas.drawText("1K", getScaledX(240), getScaledX(23), paintwhite);
			canvas.drawText("2K", getScaledX(290), getScaledX(23), paintwhite);
			canvas.drawText("4K", getScaledX(340), getScaledX(23), paintwhite);
			canvas.drawText("8K", getScaledX(390), getScaledX(23), paintwhite);

			// Five segments join six points at x = 150, 200, ..., 400, each 15 units right of its
			// frequency label, from 250 to 8K.
			canvas.drawLine(getScaledX(150),
					getScaledX(calculateY(graphLevel[0])), getScaledX(200),
					getScaledX(calculateY(graphLevel[1])), paintcolor);
			canvas.drawLine(getScaledX(200),
					getScaledX(calculateY(graphLevel[1])), getScaledX(250),
					getScaledX(calculateY(graphLevel[2])), paintcolor);
			canvas.drawLine(getScaledX(250),
					getScaledX(calculateY(graphLevel[2])), getScaledX(300),
					getScaledX(calculateY(graphLevel[3])), paintcolor);
			canvas.drawLine(getScaledX(300),
					getScaledX(calculateY(graphLevel[3])), getScaledX(350),
					getScaledX(calculateY(graphLevel[4])), paintcolor);
			canvas.drawLine(getScaledX(350),
					getScaledX(calculateY(graphLevel[4])), getScaledX(400),
					getScaledX(calculateY(graphLevel[5])), paintcolor);
		} else {
			// The compact layout uses uneven x steps (10, 50, 80, 130, 170, 210) and the smaller y
			// range of calculateY.
			canvas.drawLine(getScaledX(10),
					getScaledX(calculateY(graphLevel[0])), getScaledX(50),
					getScaledX(calculateY(graphLevel[1])), paintcolor);
			canvas.drawLine(getScaledX(50),
					getScaledX(calculateY(graphLevel[1])), getScaledX(80),
					getScaledX(calculateY(graphLevel[2])), paintcolor);
			canvas.drawLine(getScaledX(80),
					getScaledX(calculateY(graphLevel[2])), getScaledX(130),
					getScaledX(calculateY(graphLevel[3])), paintcolor);
			canvas.drawLine(getScaledX(130),
					getScaledX(calculateY(graphLevel[3])), getScaledX(170),
					getScaledX(calculateY(graphLevel[4])), paintcolor);
			canvas.drawLine(getScaledX(170),
					getScaledX(calculateY(graphLevel[4])), getScaledX(210),
					getScaledX(calculateY(graphLevel[5])), paintcolor);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is 260 design units with text and 200 without, scaled from the width field rather
		// than from the measured width. With width 480 the full layout is 260 px tall.
		// MeasureSpec.getSize returns such a small plain pixel count unchanged.
		if (isWithText) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize((int) getScaledX(260)));
		} else {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.getSize((int) getScaledX(200)));
		}
	}

	public void setGraphName(String graphName) {
		this.graphName = graphName;
	}

	public String getGraphName() {
		return graphName;
	}

	public void setGraphLevel(int index, int level) {
		graphLevel[index] = level;
	}

	/**
	 * Maps a level to a y value, assuming levels 0..11. With text: 30 + value/11*160, so 0 lands
	 * on the "Normal" row (30) and 11 at 190, near "Weak". Level 5 gives floor(72.7 + 30) = 102.
	 * Compact: 20 + value/11*130. Flooring happens before scaling, so y snaps to whole design
	 * units.
	 */
	private int calculateY(int value) {
		if (isWithText) {
			return (int) Math.floor(((((float) value) / 11) * 160) + 30);
		} else {
			return (int) Math.floor(((((float) value) / 11) * 130) + 20);
		}
	}
}
