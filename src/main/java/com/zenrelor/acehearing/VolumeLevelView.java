/*
 * Draws a 12-step volume meter laid out on a 480-pixel-wide design and scaled to the real width by
 * getScaledX. Bars up to level are drawn tall and the rest as short stubs, and each bar's color
 * shifts by a fixed step. The bar at either end of the range takes the top color while the level
 * sits there. The range comes from the ACE setting for this device model and soundId.
 */
package com.zenrelor.acehearing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import com.zenrelor.acehearing.setting.ACE;

public class VolumeLevelView extends View {

	/**
	 * Bar i's color is STARTARGB + i × GRADIENT per channel, so the last bar (i = 11) is 255, 28,
	 * 143, 54.
	 */
	private static int[] VOLUMEBAR_STARTARGB = new int[]{ 255, 182, 209, 109};
	private static int[] VOLUMEBAR_GRADIENT  = new int[]{   0, -14,  -6,  -5};
	private static int[] VOLUMEBAR_TOPARGB   = new int[]{ 255, 247, 183,  74};
	
	/**
	 * In 480-wide units bar i spans 46 + 32i to 22 more, so bar 11 ends at 420; lit bars run from
	 * y 16 to 100 and unlit ones from 94 to 100.
	 */
	private static int VOLUMEBAR_PADDING     = 32;
	private static int VOLUMEBAR_INITPADDING = 46;
	private static int VOLUMEBAR_INITY       = 100;
	private static int VOLUMEBAR_WIDTH       = 22;
	private static int VOLUMEBAR_OFFY_BLACK     = 94;
	private static int VOLUMEBAR_ONY_BLACK     = 16;
	
	private int level = 5;
	private int soundId = 1;
	public int width = 480;
	
	public VolumeLevelView(Context context, int width) {
		super(context);
		this.width = width;
	}

	public float getScaledX(int x) {
		// Scales a 480-based coordinate to the view width, for example 46 becomes 69 on a 720-wide
		// view; y values go through it too, so the height scales with the width.
		return (float) x / 480 * width;
	}

	@Override
	public void draw(Canvas canvas) {
		System.out.println("draw");
		super.draw(canvas);
		Paint barPaint = new Paint();
		barPaint.setARGB(VOLUMEBAR_STARTARGB[0], VOLUMEBAR_STARTARGB[1], VOLUMEBAR_STARTARGB[2], VOLUMEBAR_STARTARGB[3]);
		
		for (int i = 0; i < 12; i++) {
			int startX = VOLUMEBAR_INITPADDING + VOLUMEBAR_PADDING * i;
			barPaint.setARGB(
				VOLUMEBAR_STARTARGB[0] + VOLUMEBAR_GRADIENT[0] * i,
				VOLUMEBAR_STARTARGB[1] + VOLUMEBAR_GRADIENT[1] * i,
				VOLUMEBAR_STARTARGB[2] + VOLUMEBAR_GRADIENT[2] * i,
				VOLUMEBAR_STARTARGB[3] + VOLUMEBAR_GRADIENT[3] * i);
			// The end bar takes TOPARGB only when level is max − 1 and i has that same index, or
			// when level and i are both 0.
			if ((level == ACE.getSettingInstance(Build.MODEL).getMaxLevel(soundId) - 1 && i == ACE.getSettingInstance(Build.MODEL).getMaxLevel(soundId) - 1)
				|| (level == 0 && i == 0)) {
				barPaint.setARGB(VOLUMEBAR_TOPARGB[0], VOLUMEBAR_TOPARGB[1], VOLUMEBAR_TOPARGB[2], VOLUMEBAR_TOPARGB[3]);
				canvas.drawRect(getScaledX(startX)        , getScaledX(VOLUMEBAR_ONY_BLACK )   , getScaledX(startX + VOLUMEBAR_WIDTH), getScaledX(VOLUMEBAR_INITY), barPaint);
			} else if (i <= level) {
				canvas.drawRect(getScaledX(startX)        , getScaledX(VOLUMEBAR_ONY_BLACK), getScaledX(startX + VOLUMEBAR_WIDTH), getScaledX(VOLUMEBAR_INITY), barPaint);
			} else {
				canvas.drawRect(getScaledX(startX)        , getScaledX(VOLUMEBAR_OFFY_BLACK), getScaledX(startX + VOLUMEBAR_WIDTH), getScaledX(VOLUMEBAR_INITY), barPaint);
			}
			System.out.println("drawed: " + getScaledX(startX) + " " + getScaledX(VOLUMEBAR_OFFY_BLACK) + " "+ getScaledX(startX + VOLUMEBAR_WIDTH) + " " + getScaledX(VOLUMEBAR_INITY));
		}
	}
	
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		System.out.println("Measure");
		// The height is 120 units scaled by the width, 180 on a 720-wide view; MeasureSpec.getSize
		// returns a small positive value unchanged, since it has no mode bits.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
		MeasureSpec.getSize((int) getScaledX(120)));
	}
	
	public void setLevel(int l) {
		// Values outside 0 to max − 1 are ignored, leaving the old level.
		if (l >= 0 && l <= ACE.getSettingInstance(Build.MODEL).getMaxLevel(soundId) - 1) {
			level = l;
			invalidate();
		}
	}

	public int getLevel() {
		return level;
	}
	
	public void setAllDown() {
		// -1 skips the range check in setLevel, so no bar passes i <= level.
		level = -1;
		invalidate();
	}

	public int getSoundId() {
		return soundId;
	}

	public void setSoundId(int id) {
		// Changes which maximum the next draw and setLevel use; the current level is not rechecked
		// and no redraw is requested.
		soundId = id;
	}
}
