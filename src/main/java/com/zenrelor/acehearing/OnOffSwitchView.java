/*
 * Implements a two-position slide switch: a button inside a frame that the user drags along the
 * view, with a label on each side and a background strip whose colour marks the current side. The
 * constructor reads texts and colours from XML attributes, inflates the layout and starts in
 * STATE_RIGHT. Touch events feed move(), which clamps the frame and switches state only when it
 * reaches an end, notifying the listener. On release, a background thread posts small steps to the
 * UI thread that slide the frame toward the nearer edge until it reaches one.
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

public class OnOffSwitchView extends FrameLayout {
	/**
	 * When false, the touch listener still consumes events but ignores them, so the switch cannot
	 * be dragged.
	 */
	private boolean isEnabled = true; // is the switch enabled or not

	private OnStateChangedListener onStateChangedListener;

	private String textLeft;
	private String textRight;
	private int colorLeft;
	private int colorRight;
	private int colorOff;	
	private int buttonBackground;

	private TextView viewLeft;
	private TextView viewRight;
	private View slide_background;
	private Button button;
	private FrameLayout slide_frame;

	/**
	 * Ticker for the snap animation; startAutoMove stops any previous one first, so at most one
	 * runs, and it is nulled when stopped.
	 */
	private Thread thread;

	private int state;
	private float screenWidth;

	/**
	 * Bound to the constructing thread's looper, so the steps posted by the ticker run on that
	 * thread, where the views may be changed.
	 */
	private Handler handler = new Handler();

	final static float velocity = 2; // speed of auto movement, in pixels per step
	final static long interval = 2; // delay between auto movement steps, in ms
	final static float errorRange = 2; 
	
	/**
	 * The frame resting at the left edge means STATE_RIGHT and at the right edge means STATE_LEFT,
	 * in both move and updateState.
	 */
	public static final int STATE_LEFT = -1;
	public static final int STATE_MIDDLE = 0;
	public static final int STATE_RIGHT = 1;
	
	public OnOffSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// get switch attributes
		try {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.OnOffSwitch);

			textLeft = a
					.getString(R.styleable.OnOffSwitch_on_off_textLeft);
			textRight = a
					.getString(R.styleable.OnOffSwitch_on_off_textRight);
			colorLeft = a.getColor(R.styleable.OnOffSwitch_on_off_colorLeft,
					Color.BLACK);
			colorRight = a.getColor(R.styleable.OnOffSwitch_on_off_colorRight,
					Color.BLACK);
			colorOff = a.getColor(R.styleable.OnOffSwitch_on_off_colorOff,
					Color.BLACK);
			buttonBackground = a.getResourceId(R.styleable.OnOffSwitch_on_off_buttonBackground, 0);
			a.recycle();

			// inflate
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInflater.inflate(R.layout.onoff_switch, this);
			
			viewRight = (TextView) findViewById(R.id.onoff_switch_rightView);
			viewLeft = (TextView) findViewById(R.id.onoff_switch_leftView);
			button = (Button) findViewById(R.id.onoff_switch_button);
			slide_background = findViewById(R.id.onoff_switch_background);
			slide_frame = (FrameLayout) findViewById(R.id.onoff_switch_frame);

			button.setBackgroundResource(buttonBackground);
			// update layout
			slide_frame.setLayoutParams(new LayoutParams(100, 100, Gravity.LEFT));

			// Starts on the right side with only the right label showing; no listener is called
			// because none can be set yet.
			updateState("", colorOff, textRight, colorRight, colorRight, STATE_RIGHT, false);
			
			viewLeft.setBackgroundColor(colorOff);
			viewRight.setBackgroundColor(colorOff);
			
			state = STATE_RIGHT;

			// set on touch listener
			button.setOnTouchListener(buttonOnTouchListener);
						
			// get screen width
			screenWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		} catch (Exception e) {
			// Any failure while reading attributes, inflating or finding the child views ends
			// construction with this error.
			throw new AssertionError();
		}
	}
	
	public int getState() {
		return state;
	}
	
	/**
	 * Values other than the three constants are ignored, and the listener is never called here;
	 * only labels, colours and frame gravity change.
	 */
	public void setState(int state) {
		if (state == STATE_LEFT) {
			updateState(textLeft, colorLeft, "", colorOff, colorLeft, STATE_LEFT, false);
		}
		else if (state == STATE_MIDDLE) {
			updateState("", colorOff, "", colorOff, colorOff, STATE_MIDDLE, false);
		}
		else if (state == STATE_RIGHT) {
			updateState("", colorOff, textRight, colorRight, colorRight, STATE_RIGHT, false);
		}
	}
	
	public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
		this.onStateChangedListener = onStateChangedListener;
	}

	// set state
	// @param isTriggerOnStateChanged:
	//true: trigger on state changed
	//false: update only ui
	private void updateState(String textLeft, int colorLeft, String textRight,
			int colorRight, int buttonColor, int state, boolean isTriggerOnStateChanged) {

		viewLeft.setText(textLeft);
		viewLeft.setTextColor(colorLeft);
		viewRight.setText(textRight);
		viewRight.setTextColor(colorRight);			
		slide_background.setBackgroundColor(buttonColor);	
		this.state = state;
		
		// trigger
		if (isTriggerOnStateChanged) {			
			// Called without a null check, so a listener must be set before a drag reaches either
			// end. In this branch the frame's position comes from move's layout call, not from
			// gravity.
			onStateChangedListener.onStateChanged(this, state);
		}
		// only update UI
		else {
			// update background position
			int gravity = Gravity.RIGHT;
			// Gravity is the side the frame sits on: RIGHT for STATE_LEFT, CENTER for
			// STATE_MIDDLE, LEFT for STATE_RIGHT.
			if (state == STATE_MIDDLE) {
				gravity = Gravity.CENTER;
			} else if (state == STATE_RIGHT) {
				gravity = Gravity.LEFT;
			}
			
			slide_frame.setLayoutParams(new LayoutParams(100, 100, gravity));
		}
		
		invalidate();
	}

	// move to the specific location, also update the label and image
	private void move(int x) {
		// With a 400 px view and 100 px frame, maxX is 300, so x = 350 clamps to 300 and switches
		// to STATE_LEFT; x = 150 keeps the current state.
		int maxX = getWidth() - slide_frame.getWidth();

		if (x > maxX) {
			x = maxX;
		}

		if (x < 0) {
			x = 0;
		}

		// update state label, and tell the listener only when the state changes
		if (x <= 0) {
			if (state != STATE_RIGHT)
				updateState("", colorOff, textRight, colorRight, colorRight, STATE_RIGHT, true);
		} else if (x >= maxX) {
			if (state != STATE_LEFT)
				updateState(textLeft, colorLeft, "", colorOff, colorLeft, STATE_LEFT, true);			
		}
		
		// The frame is placed directly with layout, so its drawn position follows the finger
		// without changing its layout params.
		slide_frame.layout(x, slide_frame.getTop(),
				x + slide_frame.getWidth(),
				slide_frame.getTop() + slide_frame.getHeight());
	}

	public interface OnStateChangedListener {
		public void onStateChanged(OnOffSwitchView slideSwitch, int state);
	}

	OnTouchListener buttonOnTouchListener = new OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			if (isEnabled) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					stopAutoMove();
					// Treats the view as centred on screen: (screenWidth − getWidth()) / 2 is its
					// left edge and half the button width centres the button under the finger.
					// Screen 1080, view 400, button 100 gives offset 390, so rawX 500 moves the
					// frame to x = 110.
					float centerXToMove = event.getRawX() - (screenWidth - getWidth() + button.getWidth()) / 2;
					move((int) (centerXToMove));
					break;
				case MotionEvent.ACTION_UP:
					// Releasing hands over to the snap animation, which finishes only at an edge.
					startAutoMove();
					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				}
				
			}
			// Always consumes the event, enabled or not, so the button never passes touches on.
			return true;
		}
	};

	// stop auto movement
	private void stopAutoMove() {
		// The interrupt wakes the ticker from its sleep and makes it return.
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	// start auto movement
	private void startAutoMove() {
		stopAutoMove();
		thread = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						return;
					}

					// The view may only be changed on the handler's thread, so each step is posted
					// instead of run here.
					handler.post(new Runnable() {
						public void run() {
							onRun();
						}
					});
				}
			}
		});
		thread.start();
	}

	// on run for auto movement
	private void onRun() {
		int centerX = slide_frame.getLeft() + slide_frame.getWidth() / 2;

		// Steps only while the frame is strictly between the ends. View 400, frame 100, left 140:
		// centre 190 ≤ 200, so it moves to 138, two pixels about every two milliseconds, until
		// left reaches 0.
		if (slide_frame.getLeft() > 0
				&& slide_frame.getLeft() < getWidth()
						- slide_frame.getWidth()) {
			// move to left
			if (centerX <= getWidth() / 2) {
				move((int) (slide_frame.getLeft() - velocity));
			}
			// move to right
			else {
				move((int) (slide_frame.getLeft() + velocity));
			}
		} else {
			// At either end move has already set the state, so the ticker is stopped.
			stopAutoMove();
		}
	}

	// set enabled
	public void setEnabled(boolean isEnabled) {
		// Only the background strip and right label are recoloured; the left label and the View's
		// own enabled flag are unchanged.
		this.isEnabled = isEnabled;
		if (isEnabled) {
			slide_background.setBackgroundColor(colorRight);
			viewRight.setTextColor(colorRight);
		} else {
			slide_background.setBackgroundColor(Color.DKGRAY);
			viewRight.setTextColor(Color.DKGRAY);
		}
	}
}
