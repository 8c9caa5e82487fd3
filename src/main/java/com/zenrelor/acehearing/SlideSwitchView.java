/*
 * A five-position slider built from an inflated layout: a draggable frame slides horizontally over
 * a coloured background, and each position shows one label text and colour taken from the
 * SlideSwitch XML attributes. Dragging the button calls move, which clamps the position and
 * switches state when the frame lands in a band near 0, 25%, 50%, 75% or 100% of its travel. On
 * release, a background thread ticks every 10 ms and posts onRun to the handler, which nudges the
 * frame 2 pixels at a time until its centre reaches a stop. Changes from dragging reach the
 * registered listener; setState only repositions, with no callback.
 */
package com.zenrelor.acehearing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SlideSwitchView extends FrameLayout {
    /**
     * Per-state label texts and colours, read in the constructor; a colour defaults to black when
     * its attribute is absent, and a text is null in that case.
     */
    private int colorLeft;
    private String textLeft;
    private TextView viewLeft;
    private int colorSlightLeft;
    private String textSlightLeft;
    private int colorMiddle;
    private String textMiddle;
    private int colorSlightRight;
    private String textSlightRight;
    private int colorRight;
    private String textRight;
    private TextView viewRight;
    /**
     * Fully transparent colour, given to whichever side label is blank in the current state.
     */
    private int colorOff=0x00000000;
    private FrameLayout slide_frame;
    private View slide_background;
    private Button button;
    private int buttonBackground;
    /**
     * Current position, one of the STATE_ constants below, written only by updateState.
     */
    private int state;
    /**
     * Default display width in pixels; the touch listener uses it to turn raw screen X into a
     * position inside this view.
     */
    private float screenWidth;
    /**
     * The values run from -2 to 2 so that their numeric order matches left-to-right order on
     * screen.
     */
    public static final int STATE_LEFT=-2;
    public static final int STATE_SLIGHT_LEFT=-1;
    public static final int STATE_MIDDLE=0;
    public static final int STATE_SLIGHT_RIGHT=1;
    public static final int STATE_RIGHT=2;

    public int getState() {
        return state;
    }
    /**
     * The label goes on the side opposite the button: left states fill viewRight and right states
     * fill viewLeft. The frame snaps to the state's fraction of its travel without notifying the
     * listener, and any value outside -2..2 is ignored.
     */
    public void setState(int state)
    {
        if(state==STATE_LEFT){
            updateState("", colorOff, textLeft, colorLeft, colorLeft, STATE_LEFT, false);
        }else if(state==STATE_SLIGHT_LEFT){
            updateState("", colorOff, textSlightLeft, colorSlightLeft, colorSlightLeft, STATE_SLIGHT_LEFT, false);
        }else if(state==STATE_MIDDLE){
            updateState(textMiddle, colorMiddle, "", colorOff, colorMiddle, STATE_MIDDLE, false);
        }else if(state==STATE_SLIGHT_RIGHT){
            updateState(textSlightRight, colorSlightRight, "", colorOff, colorSlightRight, STATE_SLIGHT_RIGHT, false);
        }else if(state==STATE_RIGHT){
            updateState(textRight, colorRight, "", colorOff, colorRight, STATE_RIGHT, false);
        }
    }

    /**
     * Reads the attributes, inflates slide_switch into this view, starts at STATE_LEFT and hooks
     * up the button's touch listener. Any exception while reading, inflating or finding views is
     * rethrown as an AssertionError, so a missing id or a mistyped view fails construction.
     */
    public SlideSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try{

            TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.SlideSwitch);
            textLeft=attr.getString(R.styleable.SlideSwitch_textLeft);
            textSlightLeft=attr.getString(R.styleable.SlideSwitch_textSlightLeft);
            textMiddle=attr.getString(R.styleable.SlideSwitch_textMiddle);
            textSlightRight=attr.getString(R.styleable.SlideSwitch_textSlightRight);
            textRight=attr.getString(R.styleable.SlideSwitch_textRight);

            colorLeft=attr.getColor(R.styleable.SlideSwitch_colorLeft, Color.BLACK);
            colorSlightLeft=attr.getColor(R.styleable.SlideSwitch_colorSlightLeft, Color.BLACK);
            colorMiddle=attr.getColor(R.styleable.SlideSwitch_colorMiddle, Color.BLACK);
            colorSlightRight=attr.getColor(R.styleable.SlideSwitch_colorSlightRight, Color.BLACK);
            colorRight=attr.getColor(R.styleable.SlideSwitch_colorRight, Color.BLACK);

            buttonBackground=attr.getResourceId(R.styleable.SlideSwitch_buttonBackground, 0);
            attr.recycle();

            LayoutInflater lay=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            lay.inflate(R.layout.slide_switch, this);

            viewRight=(TextView)findViewById(R.id.slide_rightView);
            viewLeft=(TextView)findViewById(R.id.slide_leftView);
            button=(Button)findViewById(R.id.slide_button);
            slide_background=findViewById(R.id.slide_background);
            slide_frame=(FrameLayout)findViewById(R.id.slide_frame);
            button.setBackgroundResource(buttonBackground);
            // Fixes the sliding frame at 100x100 pixels anchored left; move and updateState both
            // take its width from here to compute the travel.
            slide_frame.setLayoutParams(new FrameLayout.LayoutParams(100, 100, Gravity.LEFT));
            // STATE_LEFT lays the frame out at x 0, whatever the still-unmeasured width of the
            // view.
            updateState("", colorOff,textLeft, colorLeft, colorLeft, STATE_LEFT, false);
            button.setOnTouchListener(buttonOnTouchListener);
            screenWidth=((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        }catch (Exception e) {
            throw new AssertionError();
        }
    }


    /**
     * updateState calls this directly when a drag or auto-move triggers it, so it must be set
     * before the switch is dragged.
     */
    private OnStateChangedListener onStateChangedListener;
    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    /**
     * Applies the label texts and colours, paints the background with buttonColor and records the
     * state. When triggered it only notifies, leaving the placement to move. Otherwise it snaps
     * the frame to the state's fraction of the maximum travel: for example, width 500 and frame
     * 100 give max 400, so STATE_SLIGHT_RIGHT lands at x 300.
     */
    private void updateState(String textLeft, int colorLeft, String textRight, int colorRight, int buttonColor, int state, boolean isTriggerOnStateChanged)
    {
        viewLeft.setText(textLeft);
        viewLeft.setTextColor(colorLeft);
        viewRight.setText(textRight);
        viewRight.setTextColor(colorRight);
        slide_background.setBackgroundColor(buttonColor);
        this.state=state;
        if(isTriggerOnStateChanged){
            onStateChangedListener.onStateChanged(this, state);
        }else{
            float x=0;
            float max=getWidth()-slide_frame.getWidth();
            if(state==STATE_SLIGHT_LEFT){
                x= (float) (max*0.25);
            }else if(state==STATE_MIDDLE){
                x=(float)(max*0.5);
            }else if(state==STATE_SLIGHT_RIGHT){
                x=(float)(max*0.75);
            }else if(state==STATE_RIGHT){
                x=max;
            }
            // layout() places the frame directly, without a layout pass; a later layout of this
            // view recomputes the frame's position from its LayoutParams.
            slide_frame.layout((int)x,
                    slide_frame.getTop(), (int)(slide_frame.getWidth()+x),
                    slide_frame.getTop()+ slide_frame.getHeight());
        }

        invalidate();
    }

    /**
     * Places the frame at x clamped to 0..max, and changes state only when x falls inside a band;
     * between bands the previous state stays. With errorRange 2 and max 400 the bands are: left
     * x≤2, slight left 98..142, middle 198..202, slight right 298..342, right x≥398.
     */
    private void move(int x)
    {
        int max=getWidth()- slide_frame.getWidth();
        System.out.println("max : "+max);
        System.out.println("x : "+x);
        // Clamping happens before the band checks, so a drag past either end still counts as that
        // end state.
        if(x>max)
            x= max;
        if(x<0)
            x=0;
        if(x<=errorRange)
        {
            updateState("", colorOff, textLeft, colorLeft, colorLeft, STATE_LEFT, true);

        }else if(x>=(max* 0.25 - errorRange) && x<=(max * 0.35 + errorRange))
        {
            updateState("", colorOff, textSlightLeft, colorSlightLeft, colorSlightLeft, STATE_SLIGHT_LEFT, true);

        }else if(x>=(max* 0.5 - errorRange) && x<=(max * 0.5 + errorRange))
        {
            updateState(textMiddle, colorMiddle, "", colorOff, colorMiddle, STATE_MIDDLE, true);

        }else if(x>=(max* 0.75 - errorRange) && x<=(max * 0.85 + errorRange))
        {
            updateState(textSlightRight, colorSlightRight, "", colorOff, colorSlightRight, STATE_SLIGHT_RIGHT, true);

        }else if(x>=(max-errorRange))
        {
            updateState(textRight, colorRight, "", colorOff, colorRight, STATE_RIGHT, true);
        }
        // The frame follows x even when no band matched, so between stops it tracks the finger
        // freely.
        slide_frame.layout(x, slide_frame.getTop(),
                slide_frame.getWidth()+x,
                slide_frame.getTop()+ slide_frame.getHeight());
    }

    private Thread thread;
    /**
     * Handler() binds to the looper of the thread that constructs the view, so posted onRun calls
     * run on that thread rather than on the ticker thread.
     */
    private Handler handler=new Handler();

    /**
     * Interrupting ends the ticker at its next sleep; any onRun calls already queued on the
     * handler still run.
     */
    private void stopAutoMove()
    {
        if(null!=thread){
            thread.interrupt();
            thread=null;
        }
    }

    /**
     * Each tick sleeps interval (10 ms) and then posts one onRun, so the frame moves about
     * velocity pixels per tick, roughly 200 px per second, until onRun stops the ticker.
     */
    private void startAutoMove()
    {
        stopAutoMove();
        thread=new Thread(new Runnable() {
            @Override
            public void run() {
                while(true)
                {
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRun();
                        }
                    });
                }
            }
        });
        thread.start();
    }
    /**
     * Compares the frame's centre with fractions of this view's width. It stops near either end,
     * and within errorRange of 35%, 50% or 70%. Otherwise it steps right past 25% outside the
     * 35–42%, 50–60% and 70–77% spans, and left in every other case. For example, at width 500 a
     * centre at 270 lies in 250..300, so it steps left toward the 250 stop.
     */
    private void onRun()
    {
        int middle= slide_frame.getLeft()+ slide_frame.getWidth()/2;
        if((middle<=slide_frame.getWidth()/2+errorRange)||(middle>=getWidth()-slide_frame.getWidth()/2-errorRange)||(middle>=getWidth()/2-errorRange && middle<=getWidth()/2+errorRange)||
                (middle>=getWidth()*0.35-errorRange && middle<=getWidth()*0.35+errorRange)||(middle>=getWidth()*0.7-errorRange && middle<=getWidth()*0.7+errorRange))
        {
            stopAutoMove();
        }else if(middle>getWidth()*0.25&&!(middle>=getWidth()*0.35 && middle<getWidth()*0.42)&&!(middle>=getWidth()*0.5 && middle<getWidth()*0.6)&&!(middle>=getWidth()*0.7 && middle<getWidth()*0.77)){	// drift right
            // Stepping through move means the state changes and the listener fires as the frame
            // crosses each band.
            move((int)(slide_frame.getLeft()+velocity));
        }else{		// drift left
            move((int)(slide_frame.getLeft()-velocity));
        }
    }

    /**
     * Down and move cancel any auto-move and drag the frame; up starts the auto-move that settles
     * it. Returning true consumes every event, so the button receives the whole gesture.
     */
    View.OnTouchListener buttonOnTouchListener=new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent me) {
            switch (me.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE: {
                    stopAutoMove();
                    // The formula matches a view centred horizontally on the screen, with half the
                    // button width subtracted. For example, screen 1080, view 600 and button 100
                    // give an offset of 290, so raw X 590 moves the frame to 300.
                    float centerXToMove=me.getRawX()-((screenWidth-getWidth()+button.getWidth())/2);
                    System.out.println(me.getRawX()+" "+screenWidth+" "+getWidth()+" "+(((screenWidth-getWidth()+button.getWidth())/2))+" "+centerXToMove);
                    move((int) centerXToMove);
                    break;
                }
                case MotionEvent.ACTION_UP:
                    startAutoMove();
                    break;
            }
            return true;
        }
    };

    /**
     * errorRange is the snap tolerance in pixels, interval the tick length in milliseconds, and
     * velocity the pixels moved per tick.
     */
    static final float errorRange=2;
    static final long interval=10;
    static final float velocity=2;

    /**
     * move invokes this on every step that lands in a band, even when the state is unchanged, so
     * the same state can arrive many times.
     */
    public interface OnStateChangedListener
    {
        void onStateChanged(SlideSwitchView view, int state);
    }

}
