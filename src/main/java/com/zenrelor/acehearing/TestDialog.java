/*
 * A rounded box holding one line of text, drawn onto a canvas at fixed coordinates. The
 * constructor fixes the colours, position and size. onDraw fills a blurred round rectangle, then
 * draws the text at the given offset from the box's top-left corner.
 */
package com.zenrelor.acehearing;

import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;

public class TestDialog {
    private int x,y;
    public boolean enabled=false;
    private int width, height, text_x, text_y;
    private Paint border_simple=new Paint(), text_simple;
    private String text;
    public TestDialog(String text, int text_argb, int text_size, int rect_argb, int x, int y, int width, int height, int text_x, int text_y) {
        border_simple.setColor(rect_argb);
        border_simple.setStyle(Style.FILL_AND_STROKE);
        border_simple.setStrokeWidth(10);
        border_simple.setMaskFilter(new BlurMaskFilter(10, Blur.NORMAL));
        text_simple=new Paint();
        text_simple.setColor(text_argb);
        text_simple.setTextSize(text_size);
        this.text=text;
        this.x=x;this.y=y;
        this.width=width;this.height=height;
        this.text_x=text_x;this.text_y=text_y;
    }
    /**
     * The text offsets are added to the box corner, so text_y is the baseline's distance below the
     * top edge; x 100 with text_x 20 starts the text at 120.
     */
    public void onDraw(Canvas canvas)
    {
        Rect rect=new Rect(x, y, x+width, y+height);
        canvas.drawRoundRect(new RectF(rect), 10, 10, border_simple);
        canvas.drawText(text, x+text_x, y+text_y, text_simple);
    }
}
