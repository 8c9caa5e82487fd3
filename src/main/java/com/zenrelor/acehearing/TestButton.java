/*
 * A circular button drawn onto a TestView canvas that passes its touches to optional listeners.
 * TestView hands it motion events through onTouch. A down inside the circle marks it pressed and
 * calls the down listener, and an up after such a press calls the up listener and then clears the
 * flag. Every move event is forwarded, pressed or not. While enabled is false it draws nothing and
 * ignores downs.
 */
package com.zenrelor.acehearing;

import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.view.MotionEvent;

public class TestButton {
    public interface OnMotionDownListener
    {
        public void onMotionDown(TestView view, TestButton button, MotionEvent me);
    }
    public interface OnMotionUpListener
    {
        public void onMotionUp(TestView view, TestButton button, MotionEvent me);
    }
    public interface OnMotionMoveListener
    {
        public void onMotionMove(TestView view, TestButton button, MotionEvent me);
    }
    /**
     * Public and optional; each listener is skipped when null.
     */
    public OnMotionDownListener onMotionDownListener;
    public OnMotionUpListener onMotionUpListener;
    public OnMotionMoveListener onMotionMoveListener;
    private TestView parent;
    /**
     * Centre and radius in canvas pixels; the constructor overwrites these defaults.
     */
    private int x=0, y=0, r=70;
    public boolean isPressed=false;
    private Paint text_simple = new Paint();
    /**
     * Offset from the centre to the start of the label's text baseline.
     */
    private int text_x=-28, text_y=16;
    private String text;
    /**
     * Starts false, so the button stays invisible and cannot be pressed until a caller enables it.
     */
    public boolean enabled=false;
    private Paint rect_button_simple, rect_button_blur, rect_button_circle, rect_button_circle_blur;
    private int simple_argb;
    public TestButton(TestView testView, String text, int text_argb, int text_size, int text_x, int text_y, int x, int y, int r, int simple_argb) {
        text_simple.setColor(text_argb);
        text_simple.setTextSize(text_size);
        text_simple.setTypeface(Typeface.DEFAULT_BOLD);

        rect_button_simple = new Paint();
        rect_button_simple.setStyle(Style.FILL);
        rect_button_simple.setMaskFilter(new BlurMaskFilter(5, Blur.NORMAL));
        rect_button_blur = new Paint();
        rect_button_blur.setStyle(Style.FILL);
        rect_button_blur.setMaskFilter(new BlurMaskFilter(15, Blur.NORMAL));

        rect_button_circle = new Paint();
        rect_button_circle.setStyle(Style.STROKE);
        rect_button_circle.setColor(Color.BLACK);
        rect_button_circle.setMaskFilter(new BlurMaskFilter(5, Blur.OUTER));

        rect_button_circle_blur = new Paint();
        rect_button_circle_blur.setStyle(Style.FILL);
        rect_button_circle_blur.setColor(Color.argb(180, 255, 255, 255));
        rect_button_circle_blur.setMaskFilter(new BlurMaskFilter(15, Blur.NORMAL));
        this.x=x;
        this.y=y;
        this.r=r;
        this.text_x=text_x;
        this.text_y=text_y;
        this.parent=testView;
        this.text=text;
        this.simple_argb=simple_argb;
    }

    /**
     * Layers a blurred black disc of radius r, the coloured disc at r-10, a white fill at r-15,
     * the label, and a blurred outline at r-15. The fill's alpha is 220 while pressed and 150
     * otherwise, except on a first unpressed draw, which uses the 180 set in the constructor.
     */
    public void onDraw(Canvas canvas)
    {
        if(enabled)
        {
            rect_button_simple.setColor(simple_argb);
            rect_button_blur.setColor(Color.BLACK);
            canvas.drawCircle(x, y, r, rect_button_blur);
            canvas.drawCircle(x, y, r-10, rect_button_simple);
            if(isPressed)
                rect_button_circle_blur.setColor(Color.argb(220, 255, 255, 255));
            canvas.drawCircle(x, y, r-15, rect_button_circle_blur);
            canvas.drawText(text, x+text_x, y+text_y, text_simple);
            canvas.drawCircle(x, y, r-15, rect_button_circle);
            // Resets the fill alpha so that the next unpressed frame draws at 150, whatever the
            // pressed branch set.
            rect_button_circle_blur.setColor(Color.argb(150, 255, 255, 255));
        }
    }

    public void onTouch(MotionEvent me)
    {
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The drawn circle, in the view's own coordinates: within r of the centre.
                if (enabled && Math.hypot(me.getX() - x, me.getY() - y) <= r) {
                    isPressed = true;
                    if (null != onMotionDownListener)
                        onMotionDownListener.onMotionDown(parent, this, me);
                }
                break;
            // An up is honoured even if enabled was cleared during the press, since only isPressed
            // is checked.
            case MotionEvent.ACTION_UP:
                if(isPressed)
                {
                    if(null!=onMotionUpListener)
                        onMotionUpListener.onMotionUp(parent, this, me);
                    isPressed=false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (null != onMotionMoveListener)
                    onMotionMoveListener.onMotionMove(parent, this, me);
                break;
        }
    }
}
