/*
 * Runs an on-screen hearing-test layout in which a line thread sweeps a vertical line across the
 * view, and whichever bar the line crosses becomes the current frequency, reported through
 * OnStateChangedListener. The state field drives everything: touches go to the OK/Yes/No buttons
 * and to the bar group of the current mode, onDraw picks what to paint from it, and the button
 * handlers move it through finish, detail and right-ear states. A second animation thread resizes
 * the bar groups over 80 frames, then switches state and restarts the sweep. Both threads only
 * post work to Handlers, so state and bar fields change on the thread that built the view.
 */
package com.zenrelor.acehearing;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TestView extends View {

	public enum TestFrequency {
		L_500,
		L_1000,
		L_2000,
		L_4000,
		L_8000,
		R_500,
		R_1000,
		R_2000,
		R_4000,
		R_8000;
		/**
		 * Maps the left and right variant of each frequency to the same id, 2 for 500 up to 6; the
		 * 8000 pair reaches the final return.
		 */
		public int toId() {
			if (this == L_500 || this == R_500)
				return 2;
			if (this == L_1000 || this == R_1000)
				return 3;
			if (this == L_2000 || this == R_2000)
				return 4;
			if (this == L_4000 || this == R_4000)
				return 5;
			return 6;
		}
	};
	
	public enum TestState {
		L_NORMAL, // 左耳正常测试模式
		L_DETAIL, // 左耳详细测试模式
		L_NORMAL_ONE_IN,  // 从左到右，左耳单个频率开始进入左耳界面
		L_NORMAL_ONE_OUT, // 从左到右，左耳单个频率过渡到右耳界面
		L_NORMAL_ONE_MOVE, // 从左到右，左耳界面单个频率的过渡动画
		L_DETAIL_ONE_IN,  // 从左到右，左耳单个频率详细测试真正进入左耳界面
		L_DETAIL_ONE_OUT, // 从左到右，左耳单个频率详细测试过渡到右耳界面
		L_DETAIL_ONE_MOVE, // 从左到右，左耳界面单个频率详细测试的过渡动画
		L_NORMAL_FINISH, // 从左到右，左耳频率完成的提示框界面
		L_DETAIL_ANIMATION, // 从左到右，左耳单个频率详细测试的默认动画界面
		L_FINISH, // 从左到右，左耳完成界面
		L_TO_R_ANIMATION, // 从左到右，左耳到右耳过渡界面
		R_NORMAL, // 右耳正常测试模式
		R_DETAIL, // 右耳详细测试模式
		R_NORMAL_ONE_IN,  // 从右到左，右耳单个频率开始进入右耳界面
		R_NORMAL_ONE_OUT, // 从右到左，右耳单个频率过渡到左耳界面
		R_NORMAL_ONE_MOVE, // 从右到左，右耳界面单个频率的过渡动画
		R_DETAIL_ONE_IN,  // 从右到左，右耳单个频率详细测试真正进入右耳界面
		R_DETAIL_ONE_OUT, // 从右到左，右耳单个频率详细测试过渡到左耳界面
		R_DETAIL_ONE_MOVE, // 从右到左，右耳界面单个频率详细测试的过渡动画
		R_NORMAL_FINISH, // 从右到左，右耳频率完成的提示框界面
		R_DETAIL_ANIMATION, // 从右到左，右耳单个频率详细测试的默认动画界面
		R_FINISH // 从右到左，右耳完成界面
	};
	/**
	 * Last frequency reported; line_onRun compares each lit bar against it, so a notification goes
	 * out only when the line enters a bar with a different frequency.
	 */
	public TestFrequency frequency = TestFrequency.L_500;
	public TestState state = TestState.L_NORMAL;

	private Handler line_handler = new Handler();
	private Thread line_thread;  // 移动线程
	/**
	 * Milliseconds the line thread sleeps per one-pixel step; 4 gives about 481 × 4 ≈ 1.9 s per
	 * sweep of a 480-wide view, and the No button raises it to 6 for the right ear.
	 */
	private long interval = 4;

	public float width = 480;
	public float height = 800;
	/**
	 * Replaced by width / 6 in the constructor, which is 80 for a 480-wide view; bar_hide_width is
	 * the narrow width that animation_onRun shrinks bars to instead of removing them.
	 */
	private int bar_width = 80;
	private int bar_hide_width = 4;
	
	private TestLine line; // 虚线
	public Paint text_simple;
	public Paint text_blur;
	public TestButton button_ok;
	public TestDialog dialog;
	public TestButton button_yes;
	public TestButton button_no;
	
	/**
	 * Normal bars hold the 1000 and 4000 frequencies, detail bars 500, 2000 and 8000; all start on
	 * the left ear and are switched to their R_ values in place when the right ear starts.
	 */
	public List<TestBar> list_normal_bar;
	public List<TestBar> list_detail_bar;
	
	private OnStateChangedListener onStateChangedListener; // 状态改变的监听器
	public boolean showLine;
	
	public TestView(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		this.bar_width = width / 6;
		list_normal_bar = new ArrayList<TestBar>();
		list_detail_bar = new ArrayList<TestBar>();
		list_normal_bar.add(new TestBar(
			this, Color.argb(160, 250, 200, 100), width / 4 - width / 12, height * 5 / 16, width / 6, height * 7 / 16, Color.argb(160, 250, 230, 100),
			80, TestFrequency.L_1000
		));
		list_normal_bar.add(new TestBar(
			this, Color.argb(160, 100, 100, 200), width / 4 + width / 2 - width / 12, height * 5 / 16, width / 6, height * 7 / 16, Color.argb(160, 100, 100, 250),
			320, TestFrequency.L_4000
		));
		// Detail bars get 0 where normal bars get width / 6; animation_onRun later sets their
		// width from bar_hide_width upward.
		list_detail_bar.add(new TestBar(
			this, Color.argb(160, 200, 100, 100), width / 2 - width / 3 - width / 12, height * 5 / 16, 0, height * 7 / 16, Color.argb(160, 250, 100, 100),
			60, TestFrequency.L_500
		));
		list_detail_bar.add(new TestBar(
			this, Color.argb(160, 100, 200, 100), width / 2 - width / 12, height * 5 / 16, 0, height * 7 / 16, Color.argb(160, 100, 250, 100),
			220, TestFrequency.L_2000
		));
		list_detail_bar.add(new TestBar(
			this, Color.argb(160, 200, 100, 200), width / 2 + width / 3 - width / 12, height * 5 / 16, 0, height * 7 / 16, Color.argb(160, 250, 100, 250),
			220, TestFrequency.L_8000
		));
		line = new TestLine(height);
		text_simple = new Paint();
		text_simple.setColor(Color.argb(235, 250, 250, 250)); // 注意反复用到的颜色、字体等变量应该一次初始化
		text_simple.setTextSize(40);
		text_blur = new Paint();
		text_blur.setColor(Color.argb(235, 250, 250, 100)); // 注意反复用到的颜色、字体等变量应该一次初始化
		text_blur.setTextSize(40);
		text_blur.setStrokeWidth(10);
		text_blur.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
		button_ok = new TestButton(this, "OK", Color.argb(255, 255, 255, 255), 40, -28, 16, width / 2, height / 8, width * 7 / 48, Color.argb(200, 100, 100, 100));
		// L_DETAIL and R_DETAIL go to their finish screens, L_NORMAL opens the left-ear dialog,
		// and every other state, not just R_NORMAL, goes to R_NORMAL_FINISH.
		button_ok.onMotionUpListener = new TestButton.OnMotionUpListener() {
			@Override
			public void onMotionUp(TestView testView, TestButton button,
					MotionEvent me) {
				if (state == TestState.L_DETAIL) {
					state = TestState.L_FINISH; // 左耳完成界面
				} else if (state == TestState.L_NORMAL) {
					state = TestState.L_NORMAL_FINISH; // 左耳频率完成的提示框界面
				} else if (state == TestState.R_DETAIL) {
					state = TestState.R_FINISH; // 右耳完成界面
				} else {
					state = TestState.R_NORMAL_FINISH; // 右耳频率完成的提示框界面
				}
				sendStateChange(-1.0);
			}
		};
		// Pressing OK stops the sweep at once, so no bar change is reported between press and
		// release.
		button_ok.onMotionDownListener = new TestButton.OnMotionDownListener() {
			@Override
			public void onMotionDown(TestView testView, TestButton button,
					MotionEvent me) {
				stopLine();
			}
		};
		dialog = new TestDialog(
			"Continue to have a detailed test?", Color.argb(235, 250, 250, 250), width * 11 / 240, Color.argb(255, 60, 60, 60), width / 12, height / 20, width * 5 / 6, height * 3 / 16, 
			40, 30
		);
		button_yes = new TestButton(this, "Yes", Color.argb(255, 255, 255, 255), 22, -17, 6, width * 5 / 24, height * 29 / 160, width * 11 / 96, Color.argb(200, 100, 100, 100));
		button_yes.onMotionUpListener = new TestButton.OnMotionUpListener() {
			@Override
			public void onMotionUp(TestView testView, TestButton button,
					MotionEvent me) {
				// Any state other than L_NORMAL_FINISH is treated as the right-ear dialog.
				if (state == TestState.L_NORMAL_FINISH) {
					state = TestState.L_DETAIL_ANIMATION;
				} else {
					state = TestState.R_DETAIL_ANIMATION; // 右耳单个频率详细测试的默认动画界面
				}
				testView.sendStateChange(-1.0);
			}
		};
		button_no = new TestButton(this, "No", Color.argb(255, 255, 255, 255), 22, -12, 6, width * 19 / 24, height * 29 / 160, width * 11 / 96, Color.argb(200, 100, 100, 100));
		button_no.onMotionUpListener = new TestButton.OnMotionUpListener() {
			@Override
			public void onMotionUp(TestView testView, TestButton button,
					MotionEvent me) {
				// On the left-ear dialog, No starts the right ear directly in R_NORMAL: it hides
				// the dialog, renames each bar's L_ frequency to its R_ one, resets the bar
				// buttons and restarts the sweep at the slower 6 ms step; on the right-ear dialog
				// it ends the test.
				if (state == TestState.L_NORMAL_FINISH) {
					state = TestState.R_NORMAL;
					dialog.enabled = button_yes.enabled = button_no.enabled = false;
					for (TestBar bar : list_normal_bar) {
						if (bar.frequency == TestFrequency.L_1000)
							bar.frequency = TestFrequency.R_1000;
						else if (bar.frequency == TestFrequency.L_4000)
							bar.frequency = TestFrequency.R_4000;
						bar.button_y = bar.button_min; // 左耳切换到右耳的时候，要把按钮复原
					}
					for (TestBar bar : list_detail_bar) {
						if (bar.frequency == TestFrequency.L_500)
							bar.frequency = TestFrequency.R_500;
						else if (bar.frequency == TestFrequency.L_2000)
							bar.frequency = TestFrequency.R_2000;
						else if (bar.frequency == TestFrequency.L_8000)
							bar.frequency = TestFrequency.R_8000;
						bar.button_y = bar.button_min; // 左耳切换到右耳的时候，要把按钮复原
					}
					interval = 6;
					line_startAutoMove();
				} else {
					state = TestState.R_FINISH; // 右耳完成界面
				}
				testView.sendStateChange(-1.0);
			}
		};
		// The sweep starts as soon as the view is built; setOnStateChangedListener has to be
		// called before the line reaches a bar, because the listener is called directly.
		line_startAutoMove();
		setOnTouchListener(onTouchListener);
	}

    @Override  
    protected void onDetachedFromWindow() { 
    	super.onDetachedFromWindow();
    	// Stopping both threads keeps them from posting new ticks or frames after the view is
    	// gone; runnables already queued may still run.
    	animation_stopAutoMove();
    	line_stopAutoMove();
    }  
    @Override  
    public void onFinishTemporaryDetach() {  
        super.onFinishTemporaryDetach();  
    	// Restarts the sweep unconditionally; line_startAutoMove stops any running thread first,
    	// so no second thread is left behind.
    	line_startAutoMove();
    }
    
	public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
		this.onStateChangedListener = onStateChangedListener;
	}
	
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent me) {
			// Buttons get every event whatever the state, while each bar group only gets events in
			// its own normal or detail states, including the ONE_IN, ONE_MOVE and ONE_OUT
			// transitions.
			button_ok.onTouch(me);
			button_yes.onTouch(me);
			button_no.onTouch(me);
			
			if (state == TestState.L_NORMAL || state == TestState.L_NORMAL_ONE_IN || state == TestState.L_NORMAL_ONE_MOVE || state == TestState.L_NORMAL_ONE_OUT
				|| state == TestState.R_NORMAL || state == TestState.R_NORMAL_ONE_IN || state == TestState.R_NORMAL_ONE_MOVE || state == TestState.R_NORMAL_ONE_OUT) {
				for (TestBar bar : list_normal_bar) {
					bar.onTouch(me);
				}
			}
			if (state == TestState.L_DETAIL || state == TestState.L_DETAIL_ONE_IN || state == TestState.L_DETAIL_ONE_MOVE || state == TestState.L_DETAIL_ONE_OUT
				|| state == TestState.R_DETAIL || state == TestState.R_DETAIL_ONE_IN || state == TestState.R_DETAIL_ONE_MOVE || state == TestState.R_DETAIL_ONE_OUT) {
				for (TestBar bar : list_detail_bar) {
					bar.onTouch(me);
				}
			}
			// Redraws on every event and returns true, so the view keeps the whole gesture.
			invalidate();
			return true;
		}
	};
	
	@Override
	public void onDraw(Canvas canvas) {
		// Painting goes back to front: line, OK button, dialog, normal bars, detail bars, then the
		// ear label. The line shows only in the four plain test states and only while showLine is
		// true.
		if (showLine && (state == TestState.L_NORMAL || state == TestState.L_DETAIL
				|| state == TestState.R_NORMAL || state == TestState.R_DETAIL)) {
			line.onDraw(canvas);
		}
		button_ok.onDraw(canvas);
		if (state == TestState.L_NORMAL_FINISH || state == TestState.R_NORMAL_FINISH) {
			dialog.onDraw(canvas);
			button_yes.onDraw(canvas);
			button_no.onDraw(canvas);
		}
		for (TestBar bar : list_normal_bar) {
			bar.onDraw(canvas);
		}
		// Detail bars stay drawn during L_TO_R_ANIMATION so their shrinking in animation_onRun is
		// visible.
		if (state == TestState.L_DETAIL || state == TestState.L_DETAIL_ANIMATION ||
			state == TestState.L_DETAIL_ONE_IN || state == TestState.L_DETAIL_ONE_MOVE || state == TestState.L_DETAIL_ONE_OUT ||
			state == TestState.R_DETAIL || state == TestState.R_DETAIL_ANIMATION ||
			state == TestState.R_DETAIL_ONE_IN || state == TestState.R_DETAIL_ONE_MOVE || state == TestState.R_DETAIL_ONE_OUT || state == TestState.L_TO_R_ANIMATION) {
			for (TestBar bar : list_detail_bar) {
				bar.onDraw(canvas);
			}
		}
		// Every L_ state except L_TO_R_ANIMATION shows "Left"; L_TO_R_ANIMATION and all R_ states
		// show "Right".
		if (state == TestState.L_DETAIL || state == TestState.L_DETAIL_ANIMATION ||
			state == TestState.L_DETAIL_ONE_IN || state == TestState.L_DETAIL_ONE_MOVE || state == TestState.L_DETAIL_ONE_OUT || state == TestState.L_FINISH ||
			state == TestState.L_NORMAL || state == TestState.L_NORMAL_FINISH ||
			state == TestState.L_NORMAL_ONE_IN || state == TestState.L_NORMAL_ONE_MOVE || state == TestState.L_NORMAL_ONE_OUT) {
			// Each label is drawn twice, plain and then blurred, so the blurred copy forms a glow.
			canvas.drawText("Left", 10, height - 110, text_simple);
			canvas.drawText("Left", 10, height - 110, text_blur);
		} else {
			canvas.drawText("Right", width - 100, height - 110, text_simple);
			canvas.drawText("Right", width - 100, height - 110, text_blur);
		}
	}

	private void line_stopAutoMove() {
		if (line_thread != null) {
			// The interrupt breaks the thread out of its sleep; a tick it already posted may still
			// run once.
			line_thread.interrupt();
			line_thread = null;
		}
	}
	private void line_startAutoMove() {
		// Stopping the old thread first keeps at most one sweep thread posting ticks.
		line_stopAutoMove();
		line_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						// interval is read on every loop, so a new value takes effect on the next
						// tick.
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						break;
					}
					// The tick runs on the Handler's thread, the one that built the view, so line
					// and bar fields are only changed there.
					line_handler.post(new Runnable() {
						@Override
						public void run() {
							line_onRun();
						}
					});
				}
			}
		});
		line_thread.start();
	}
	/**
	 * Each tick moves the line one pixel and wraps back to 0 once it passes width, so x runs from
	 * 0 to width. The lit test includes both bar edges: a bar at x 80 that is 80 wide lights for x
	 * from 80 through 160.
	 */
	private void line_onRun() {
		line.x = line.x + 1;
		if (line.x > width) {
			line.x = 0;
		}
		if (state == TestState.L_DETAIL || state == TestState.R_DETAIL) {
			for (TestBar bar : list_detail_bar) {
				bar.isLight = (line.x >= bar.x && line.x <= bar.x + bar.width);
				// Only a lit bar with a new frequency notifies, so a crossing is reported once on
				// entry rather than on every tick; -1.0 is passed as the value here and in
				// sendStateChange.
				if (bar.isLight && frequency != bar.frequency) {
					frequency = bar.frequency;
					onStateChangedListener.onStateChanged(this, state, frequency, -1.0);
				}
			}
		}
		if (state == TestState.L_NORMAL || state == TestState.R_NORMAL) {
			for (TestBar bar : list_normal_bar) {
				bar.isLight = (line.x >= bar.x && line.x <= bar.x + bar.width);
				if (bar.isLight && frequency != bar.frequency) {
					frequency = bar.frequency;
					sendStateChange(-1.0);
				}
			}
		}
		invalidate();
	}
	
	private Handler animation_handler;
	private Thread animation_thread;  // 移动线程
	private void animation_stopAutoMove() {
		if (animation_thread != null) {
			animation_thread.interrupt();
			animation_thread = null;
		}
	}
	/**
	 * Must be called on a thread with a Looper, because the Handler is created there. The thread
	 * posts 80 frames 10 ms apart, about 0.8 s; frame i posts i / 79, so the first frame is 0 and
	 * the last is exactly 1.
	 */
	public void animation_startAutoMove() {
		animation_stopAutoMove();
		animation_handler = new Handler();
		animation_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int percentage = 0; percentage < 80; percentage++) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						// An interrupt returns before the final state switch is posted, so a
						// stopped animation leaves the state unchanged.
						return;
					}
					animation_handler.post(new Runnable_Animation((float)percentage / 79)
					);
				}
				// The state switches on the UI thread after the last frames, and only while this
				// thread is still the view's animation: a detach or a new animation stops it.
				final Thread worker = Thread.currentThread();
				animation_handler.post(new Runnable() {
					@Override
					public void run() {
						if (animation_thread != worker)
							return;
						// L_DETAIL_ANIMATION becomes L_DETAIL, L_TO_R_ANIMATION becomes R_NORMAL,
						// and any other state becomes R_DETAIL; then the sweep restarts.
						if (state == TestState.L_DETAIL_ANIMATION) {
							state = TestState.L_DETAIL; // 左耳单个频率详细测试真正进入左耳界面
						} else if (state == TestState.L_TO_R_ANIMATION) {
							state = TestState.R_NORMAL; // 进入了右耳首次正常界面
						} else {
							state = TestState.R_DETAIL; // 右耳单个频率详细测试真正进入右耳界面
						}
						line_startAutoMove();
					}
				});
			}
		});
		animation_thread.start();
	}
	/**
	 * Holds each frame's fraction as its own copy, since the loop counter keeps changing while
	 * frames wait in the queue.
	 */
	private class Runnable_Animation implements Runnable {
		private float percentage = 0;
		public Runnable_Animation(float percentage) {
			this.percentage = percentage;
		}
		@Override
		public void run() {
			animation_onRun(percentage);
		}
	}
	/**
	 * Interpolates bar widths between bar_hide_width and bar_width: with bar_width 80, percentage
	 * 0 gives 4 and 1 gives 80. Toward the right ear the normal bars grow while the detail bars
	 * shrink; in every other state it is the reverse.
	 */
	private void animation_onRun(float percentage) {
		if (state == TestState.L_TO_R_ANIMATION || state == TestState.R_NORMAL) {
			for (TestBar bar : list_normal_bar) {
				bar.width = (int)(bar_hide_width + percentage * (bar_width - bar_hide_width));
				if (bar.frequency == TestFrequency.R_1000)
				{
					// The right 1000 bar and its button slide from width / 3 back to width / 4 -
					// bar_width / 2, which on a 480-wide view is 160 at percentage 0 down to 80 at
					// 1; the other branch moves the 1000 bar the opposite way.
					bar.x = (int)(width / 4 - bar_width / 2 + (1 - percentage) * (width / 3 - (width / 4 - bar_width / 2)));
					bar.button_x = (int)(width / 4 - bar_width / 2 + (1 - percentage) * (width / 3 - (width / 4 - bar_width / 2)));
				}
			}
			for (TestBar bar : list_detail_bar) {
				bar.width = (int)(bar_hide_width + (1 - percentage) * (bar_width - bar_hide_width));
			}
		} else {
			for (TestBar bar : list_normal_bar) {
				bar.width = (int)(bar_hide_width + (1 - percentage) * (bar_width - bar_hide_width));
				if (bar.frequency == TestFrequency.L_1000 || bar.frequency == TestFrequency.R_1000)
				{
					bar.x = (int)(width / 4 - bar_width / 2 + percentage * (width / 3 - (width / 4 - bar_width / 2)));
					bar.button_x = (int)(width / 4 - bar_width / 2 + percentage * (width / 3 - (width / 4 - bar_width / 2)));
				}
			}
			for (TestBar bar : list_detail_bar) {
				bar.width = (int)(bar_hide_width + percentage * (bar_width - bar_hide_width));
			}
		}
		invalidate();
	}

	public static interface OnStateChangedListener {
		void onStateChanged(TestView testView, TestState state, TestFrequency frequency, double value);
	}

	/**
	 * Reports the current state and frequency with the given value; the listener must already be
	 * set.
	 */
	public void sendStateChange(double value) {
		onStateChangedListener.onStateChanged(this, state, frequency, value);
	}
	
	/**
	 * Only starts the sweep thread; the showLine field that gates drawing the line is not changed.
	 */
	public void showLine() {
		line_startAutoMove();
	}

	public void stopLine() {
		line_stopAutoMove();
	}
}
