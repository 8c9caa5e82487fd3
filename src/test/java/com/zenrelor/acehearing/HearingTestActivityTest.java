/*
 * Robolectric tests of both hearing tests: the touch-driven TestView and the older activity with
 * plus, minus and OK buttons. Each one ends by storing twelve levels under the preference keys "0"
 * to "11", showing a word for each band pair, and saving the profile one level per line under
 * profiles in the external files directory. The touch helpers send raw coordinates and then idle
 * the main looper, and waitForAnimation polls until TestView's state reaches a target.
 * ACE.isTestInProgress is expected to be true while a test runs and false once the profile is
 * saved. ShadowNumberedSoundPool's static lists record which streams were played and stopped.
 */
package com.zenrelor.acehearing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrelor.acehearing.TestView.TestState;
import com.zenrelor.acehearing.setting.ACE;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class HearingTestActivityTest extends AppUnderTest {
	MainMenuActivity menu;

	@Before
	public void setUp() {
		menu = launch().get();
	}

	static void touch(View view, int action, float rawX, float rawY) {
		long now = SystemClock.uptimeMillis();
		// Raw screen coordinates go straight to the view, which finds its bars and buttons from
		// them.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, rawX, rawY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses at one point and lets go there, as a finger tapping the screen. */
	static void tap(View view, float rawX, float rawY) {
		touch(view, MotionEvent.ACTION_DOWN, rawX, rawY);
		touch(view, MotionEvent.ACTION_UP, rawX, rawY);
	}

	/** The bar's knob is released 60 px above the finger; y picks the level. */
	static void setBar(TestView view, TestBar bar, int rawY) {
		// The tap lands at the bar's horizontal middle; its y is the finger position, from which
		// the knob's position follows.
		tap(view, bar.button_x + bar.width / 2, rawY);
	}

	static void waitForAnimation(TestView view, TestState end) throws InterruptedException {
		// Up to 100 rounds of 20 ms, about 2 s, with an idle each round so the animation's posted
		// steps run.
		for (int i = 0; i < 100 && view.state != end; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(end, view.state);
	}

	static void tapButton(TestView view, float x, float y) {
		// Buttons are hit 10 px below their given point.
		tap(view, x, y + 10);
	}

	/** Presses and lets go of each key in the field, as a hardware keyboard does. */
	static void type(View field, int... keyCodes) {
		for (int keyCode : keyCodes) {
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The stored levels "0" to "11" and the result screen's word for each ear's three band pairs. */
	void assertResults(android.app.Activity activity, int[] levels, String... words) {
		// The default -1 is not a level, so a key that was never stored fails.
		for (int i = 0; i < 12; i++)
			assertEquals("level " + i, levels[i], sp.getInt(String.valueOf(i), -1));
		assertEquals(Arrays.asList(words),
				Arrays.asList(text(activity, R.id.textView4), text(activity, R.id.textView6), text(activity, R.id.textView8),
						text(activity, R.id.textView10), text(activity, R.id.textView12), text(activity, R.id.textView14)));
	}

	ActivityController<HearingTestActivity> openGraphicTest() {
		menu.findViewById(R.id.mainMenu_btn_hearingTest).performClick();
		return Robolectric.buildActivity(HearingTestActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	static TestView testViewOf(android.app.Activity activity) {
		// The activity's content is the TestView alone, as the first child of the content frame.
		return (TestView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void graphicTestStoresLevelsResultsAndProfile() throws Exception {
		HearingTestActivity activity = openGraphicTest().get();
		assertTrue(ACE.isTestInProgress);
		TestView view = testViewOf(activity);
		float width = view.width, height = view.height;
		TestBar low = view.list_normal_bar.get(0), high = view.list_normal_bar.get(1);
		// Adding the 60 px offset to the knob's limits gives the finger positions for the lowest
		// and highest knob positions.
		int bottom = low.button_max + 60, top = low.button_min + 60;

		setBar(view, low, bottom - 100);
		assertEquals(TestState.L_NORMAL, view.state);
		// OK stays off until both bars have a level.
		tapButton(view, width / 2, height / 8);
		// With only one bar set, OK does nothing.
		assertEquals(TestState.L_NORMAL, view.state);
		setBar(view, high, top + 5);
		// OK answers a touch on its drawn circle: not one below it, but one in its upper half.
		int r = (int) width * 7 / 48;
		tap(view, width / 2, height / 8 + r * 3 / 2);
		assertEquals(TestState.L_NORMAL, view.state);
		tap(view, width / 2, height / 8 - r / 2);
		assertEquals(TestState.L_NORMAL_FINISH, view.state);
		// The button at 5/24 of the width opens the detail page; the one at 19/24 goes on to the
		// other ear or finishes.
		tapButton(view, width * 5 / 24, height * 29 / 160);
		waitForAnimation(view, TestState.L_DETAIL);
		// The detail page has three bars, each set separately before OK.
		setBar(view, view.list_detail_bar.get(0), bottom);
		setBar(view, view.list_detail_bar.get(1), bottom - 100);
		setBar(view, view.list_detail_bar.get(2), top + 5);
		tapButton(view, width / 2, height / 8);
		waitForAnimation(view, TestState.R_NORMAL);

		setBar(view, low, top + 5);
		setBar(view, high, bottom - 50);
		tapButton(view, width / 2, height / 8);
		assertEquals(TestState.R_NORMAL_FINISH, view.state);
		tapButton(view, width * 19 / 24, height * 29 / 160);

		// Right ear: 1000 Hz 9, 4000 Hz 2; 500, 2000 and 8000 Hz follow the falling slope.
		assertResults(activity, new int[] { 9, 9, 9, 6, 2, 0, 0, 0, 4, 5, 10, 8 },
				"Weak", "Mediocre", "Normal", "Normal", "Mediocre", "Weak");

		EditText name = (EditText) activity.findViewById(R.id.result_tb_profileName);
		// The cursor is placed after the five letters so DEL removes the final "x".
		name.setText("Alicx");
		name.setSelection(5);
		// Keys other than Enter reach the field.
		type(name, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_E);
		assertEquals("Alice", name.getText().toString());
		// Saving finishes the activity, clears the test flag and writes the profile file named
		// after the field.
		activity.findViewById(R.id.button1).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(ACE.isTestInProgress);
		assertEquals("Alice", sp.getString(ACE.PREFERENCE_CURRRENTPROFILENAME, ""));
		assertEquals(Arrays.asList("9", "9", "9", "6", "2", "0", "0", "0", "4", "5", "10", "8"),
				Files.readAllLines(new File(activity.getExternalFilesDir(null), "profiles/Alice").toPath()));
	}

	@Test
	public void noOnTheLeftEarPutsTheDialogAwayAndTheRightEarCanFinish() throws Exception {
		HearingTestActivity activity = openGraphicTest().get();
		TestView view = testViewOf(activity);
		float width = view.width, height = view.height;
		TestBar low = view.list_normal_bar.get(0), high = view.list_normal_bar.get(1);
		int bottom = low.button_max + 60, top = low.button_min + 60;

		setBar(view, low, bottom - 100);
		setBar(view, high, top + 5);
		tapButton(view, width / 2, height / 8);
		// Answering with 19/24 on the left ear goes straight to the right ear and skips its detail
		// page.
		tapButton(view, width * 19 / 24, height * 29 / 160);
		assertEquals(TestState.R_NORMAL, view.state);
		// The dialog is gone: a touch where Yes was leaves the right ear's normal page.
		tapButton(view, width * 5 / 24, height * 29 / 160);
		assertEquals(TestState.R_NORMAL, view.state);

		setBar(view, low, top + 5);
		setBar(view, high, bottom - 50);
		tapButton(view, width / 2, height / 8);
		tapButton(view, width * 19 / 24, height * 29 / 160);
		// Both ears' detail levels follow their slopes.
		assertResults(activity, new int[] { 9, 9, 9, 6, 2, 0, 1, 1, 4, 7, 10, 10 },
				"Weak", "Mediocre", "Normal", "Normal", "Mediocre", "Weak");
	}

	@Test
	public void leavingDuringTheDetailAnimationEndsIt() throws Exception {
		ActivityController<HearingTestActivity> controller = openGraphicTest();
		TestView view = testViewOf(controller.get());
		TestBar low = view.list_normal_bar.get(0), high = view.list_normal_bar.get(1);
		// The first bar is set with the finger at its lowest point and the second just above its
		// top.
		setBar(view, low, low.button_max);
		setBar(view, high, low.button_min + 65);
		tapButton(view, view.width / 2, view.height / 8);
		tapButton(view, view.width * 5 / 24, view.height * 29 / 160);
		// The detail animation has started but not finished.
		assertEquals(TestState.L_DETAIL_ANIMATION, view.state);

		controller.pause().stop().destroy();
		Thread.sleep(1200);
		shadowOf(Looper.getMainLooper()).idle();
		// After the activity is destroyed, 1.2 s and an idle leave the state at
		// L_DETAIL_ANIMATION, so no animation step runs once the screen is gone.
		assertEquals(TestState.L_DETAIL_ANIMATION, view.state);
	}

	/** A pool whose streams are numbered from 100, not by tone, that keeps which were stopped. */
	@Implements(SoundPool.class)
	public static class ShadowNumberedSoundPool extends ShadowSoundPool {
		/**
		 * Static lists, cleared at the start of the test that uses them.
		 */
		static final List<Integer> played = new ArrayList<Integer>(), stopped = new ArrayList<Integer>();

		@Override
		protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
			// Stream ids 100, 101 and so on, in play order, so each can be matched with its stop.
			played.add(100 + played.size());
			return played.get(played.size() - 1);
		}

		@Implementation
		protected void stop(int streamID) {
			stopped.add(streamID);
		}
	}

	static void press(android.app.Activity activity, int id, int times) {
		for (int i = 0; i < times; i++)
			activity.findViewById(id).performClick();
	}

	@Test
	@Config(shadows = ShadowNumberedSoundPool.class)
	public void oldTestWalksTwelveTonesAndSavesUnderATimestampName() throws Exception {
		ShadowNumberedSoundPool.played.clear();
		ShadowNumberedSoundPool.stopped.clear();
		// With this preference set, the menu opens HearingTestActivity_old instead.
		sp.edit().putBoolean(ACE.PREFERENCE_OLDHEARINGTEST, true).commit();
		menu.findViewById(R.id.mainMenu_btn_hearingTest).performClick();
		HearingTestActivity_old activity = Robolectric.buildActivity(HearingTestActivity_old.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		assertTrue(ACE.isTestInProgress);

		// After one plus press the screen shows the right ear at 250 Hz, level 5.
		press(activity, R.id.test_textView_plusIV, 1);
		assertEquals("Right Ear", text(activity, R.id.test_textView_leftOrRightEar));
		assertEquals("250 Hz", text(activity, R.id.test_textView_hz));
		assertEquals(5, activity.volumeLevelView.getLevel());
		// 250 Hz has levels 0 to 8: the sixth minus is ignored.
		press(activity, R.id.test_textView_minusIV, 6);
		assertEquals(0, activity.volumeLevelView.getLevel());
		// In this run each OK stores the shown level and the next band starts two higher: 0, 2, 4
		// and 6 lead to 8 at 4000 Hz.
		press(activity, R.id.test_textView_okIV, 4);
		assertEquals("4000 Hz", text(activity, R.id.test_textView_hz));
		assertEquals(8, activity.volumeLevelView.getLevel());
		// Five presses from 8 stop at 11.
		press(activity, R.id.test_textView_plusIV, 5);
		assertEquals(11, activity.volumeLevelView.getLevel());
		press(activity, R.id.test_textView_okIV, 2);
		assertEquals("Left Ear", text(activity, R.id.test_textView_leftOrRightEar));
		assertEquals(5, activity.volumeLevelView.getLevel());
		press(activity, R.id.test_textView_okIV, 6);

		assertResults(activity, new int[] { 0, 2, 4, 6, 11, 9, 5, 7, 9, 11, 11, 9 },
				"Normal", "Mediocre", "Weak", "Mediocre", "Weak", "Weak");
		// OK stopped each tone's own stream.
		assertEquals(12, ShadowNumberedSoundPool.played.size());
		// Stops are recorded in play order, so equality means each OK stopped the stream of the
		// tone it ended.
		assertEquals(ShadowNumberedSoundPool.played, ShadowNumberedSoundPool.stopped);
		EditText field = (EditText) activity.findViewById(R.id.result_tb_profileName);
		// The keys reach the field; the DEL leaves it empty again before saving.
		type(field, KeyEvent.KEYCODE_X);
		assertEquals("x", field.getText().toString());
		type(field, KeyEvent.KEYCODE_DEL);

		// No name typed: the profile is saved under the time.
		activity.findViewById(R.id.button1).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(ACE.isTestInProgress);
		String name = sp.getString(ACE.PREFERENCE_CURRRENTPROFILENAME, "");
		// The name has the shape yyyy-MM-dd HH_mm_ss, with underscores between the time's parts.
		assertTrue(name, name.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d_\\d\\d_\\d\\d"));
		assertEquals(Arrays.asList("0", "2", "4", "6", "11", "9", "5", "7", "9", "11", "11", "9"),
				Files.readAllLines(new File(activity.getExternalFilesDir(null), "profiles/" + name).toPath()));
	}
}
