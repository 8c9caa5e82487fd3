/*
 * A vertical test bar drawn onto a TestView canvas: a rounded rectangle that fades to black at its
 * bottom, with a circular handle dragged up and down within the bar's height. TestView forwards
 * touches to onTouch. A press dims the glow on every bar in the parent's two lists, lights this
 * one, moves the handle, records this bar's frequency in the parent and moves the parent's
 * TestState into the ONE_IN, ONE_MOVE or ONE_OUT variant for the current side and mode. Each step
 * reports the handle height to parent.sendStateChange as a fraction, 1 at the top and 0 at the
 * bottom.
 */
package com.zenrelor.acehearing;

import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.zenrelor.acehearing.TestView.TestFrequency;
import com.zenrelor.acehearing.TestView.TestState;

public class TestBar {
    public int x,y;
    private int button_argb = Color.argb(160, 250, 100, 100);
    /**
     * The constructor resets these to the bar's x and y, so the handle starts at the top of the
     * bar.
     */
    public int button_x=60, button_y=250;
    public TestFrequency frequency = TestFrequency.L_500;
    /**
     * Vertical range of the handle centre; the constructor sets it to the bar's top and bottom,
     * y..y+height.
     */
    public int button_max=600, button_min=250;

    /**
     * Height in pixels of the bottom strip of the bar that blends to black.
     */
    private final int rect_shadow=100;
    private final int rect_blur_argb = Color.argb(248, 255, 255, 255);	// near-opaque white glow

    private final float rect_corner_x= 10, rect_corner_y=10;

    private TestView parent;

    /**
     * Built once in the constructor; onDraw only swaps their colours and shaders.
     */
    private Paint rect_simple, rect_blur, rect_button_simple, rect_button_blur, rect_button_circle, rect_button_circle_blur;

    private int rect_argb;

    public int width=80, height=350;

    /**
     * isPressed marks a drag that began on this bar. isLight draws the white glow and is cleared
     * on every bar whenever any bar is pressed.
     */
    public boolean isPressed=false, isLight=false;

    /**
     * The handle's horizontal position follows x, and its vertical range runs from y to y+height;
     * for example, y 250 with height 350 gives 250..600.
     */
    public TestBar(TestView testView, int rect_argb, int x, int y, int width, int height, int button_argb, int button_x, TestFrequency frequency) {
        rect_simple = new Paint();
        rect_simple.setStrokeWidth(10);
        rect_simple.setColor(rect_argb);
        rect_blur = new Paint();
        rect_blur.setStrokeWidth(20);
        rect_blur.setMaskFilter(new BlurMaskFilter(15, Blur.NORMAL));
        rect_blur.setColor(rect_blur_argb);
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

        this.rect_argb=rect_argb;
        this.x=x;this.y=y;
        this.width=width;this.height=height;
        this.button_argb=button_argb;
        this.button_x=x;this.button_y=y;
        this.frequency=frequency;
        this.parent=testView;
        button_min=y;button_max=y+height;
    }

    /**
     * The gradients are rebuilt on each frame, so the fade follows the current y and height. The
     * glow is drawn before the bar so it shows around its edges. The handle is drawn as a black
     * halo, then the coloured disc, then a white fill while pressed, then a blurred outline, all
     * centred at button_x+width/2.
     */
    public void onDraw(Canvas canvas)
    {
        rect_simple.setColor(rect_argb);
        rect_simple.setShader(new LinearGradient(0, height+y-rect_shadow, 0, height+y, rect_argb, Color.BLACK, Shader.TileMode.CLAMP));

        rect_blur.setShader(new LinearGradient(0, height+y-rect_shadow, 0, height+y, rect_blur_argb, Color.BLACK, Shader.TileMode.CLAMP));

        Rect rect=new Rect(x, y, x+width, y+height);
        if(isLight)
            canvas.drawRoundRect(new RectF(rect), rect_corner_x, rect_corner_y, rect_blur);
        canvas.drawRoundRect(new RectF(rect), rect_corner_x, rect_corner_y, rect_simple);
        rect_button_simple.setColor(button_argb);
        rect_button_blur.setColor(Color.BLACK);
        canvas.drawCircle(button_x+width/2, button_y, width/2+15, rect_button_blur);
        canvas.drawCircle(button_x+width/2, button_y, width/2+5, rect_button_simple);
        if(isPressed)
        {
            canvas.drawCircle(button_x+width/2, button_y, width/2, rect_button_circle_blur);
        }
        canvas.drawCircle(button_x+width/2, button_y, width/2, rect_button_circle);
    }

    public void onTouch(MotionEvent me){
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The hit area spans x from button_x-width to button_x+width and y from the bar's
                // top to 200 pixels below its bottom, larger than the drawn bar.
                if(me.getRawX()>=button_x-width && me.getRawX()<=button_x+width && me.getRawY()>=y && me.getRawY()<=y+height+200){
                    for(TestBar b:parent.list_normal_bar){
                        b.isLight=false;
                    }
                    for(TestBar b:parent.list_detail_bar){
                        b.isLight=false;
                    }
                    isPressed=true;
                    isLight=true;
                    // The handle centre sits 60 pixels above the finger, clamped to the bar; raw Y
                    // 700 on a 250..600 bar gives 640, clamped to 600.
                    button_y=(int) me.getRawY()-60;if(button_y<button_min) button_y=button_min;if(button_y>button_max) button_y=button_max;
                    parent.frequency=frequency;

                    // Any state other than R_DETAIL, R_NORMAL or L_DETAIL, including the ONE_
                    // variants, falls through to L_NORMAL_ONE_IN.
                    if(parent.state==TestState.R_DETAIL)
                        parent.state=TestState.R_DETAIL_ONE_IN;
                    else if(parent.state==TestState.R_NORMAL)
                        parent.state=TestState.R_NORMAL_ONE_IN;
                    else if(parent.state==TestState.L_DETAIL)
                        parent.state=TestState.L_DETAIL_ONE_IN;
                    else
                        parent.state=TestState.L_NORMAL_ONE_IN;
                    parent.stopLine();
                    // A handle at 425 on a 250..600 bar reports (600-425)/350 = 0.5.
                    parent.sendStateChange((double)(button_max-button_y)/(button_max-button_min));
                }
                break;
            // On release, every state of the same side and mode, plain or ONE_, becomes that
            // mode's ONE_OUT; unmatched states become L_NORMAL_ONE_OUT.
            case MotionEvent.ACTION_UP:
                if(isPressed)
                {
                    isPressed=false;
                    isLight=false;
                    parent.showLine();
                    System.out.println(parent.state);
                    if(parent.state==TestState.R_DETAIL || parent.state==TestState.R_DETAIL_ONE_IN || parent.state==TestState.R_DETAIL_ONE_MOVE || parent.state==TestState.R_DETAIL_ONE_OUT)
                        parent.state=TestState.R_DETAIL_ONE_OUT;
                    else if(parent.state==TestState.R_NORMAL || parent.state==TestState.R_NORMAL_ONE_IN || parent.state==TestState.R_NORMAL_ONE_MOVE || parent.state==TestState.R_NORMAL_ONE_OUT)
                        parent.state=TestState.R_NORMAL_ONE_OUT;
                    else if(parent.state==TestState.L_DETAIL || parent.state==TestState.L_DETAIL_ONE_IN || parent.state==TestState.L_DETAIL_ONE_MOVE || parent.state==TestState.L_DETAIL_ONE_OUT)
                        parent.state=TestState.L_DETAIL_ONE_OUT;
                    else
                        parent.state=TestState.L_NORMAL_ONE_OUT;
                    parent.sendStateChange((double)(button_max-button_y)/(button_max-button_min));
                }
                break;
            // Only a drag that began on this bar moves its handle. A ONE_IN or ONE_MOVE state
            // becomes that mode's ONE_MOVE, and any other state becomes L_NORMAL_ONE_MOVE.
            case MotionEvent.ACTION_MOVE:
                if(isPressed)
                {
                    button_y=(int) me.getRawY()-60;if(button_y<button_min) button_y=button_min;if(button_y>button_max) button_y=button_max;
                    parent.frequency=frequency;

                    if(parent.state==TestState.R_DETAIL_ONE_IN || parent.state==TestState.R_DETAIL_ONE_MOVE)
                        parent.state=TestState.R_DETAIL_ONE_MOVE;
                    else if(parent.state==TestState.R_NORMAL_ONE_IN || parent.state==TestState.R_NORMAL_ONE_MOVE)
                        parent.state=TestState.R_NORMAL_ONE_MOVE;
                    else if(parent.state==TestState.L_DETAIL_ONE_IN || parent.state==TestState.L_DETAIL_ONE_MOVE)
                        parent.state=TestState.L_DETAIL_ONE_MOVE;
                    else
                        parent.state=TestState.L_NORMAL_ONE_MOVE;
                    parent.sendStateChange((double)(button_max-button_y)/(button_max-button_min));
                }
                break;
        }
    }
}
