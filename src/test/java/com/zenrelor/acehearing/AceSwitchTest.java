package com.zenrelor.acehearing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.acehearing.setting.ACE;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AceSwitchTest {
	static final File ACE_FILE = new File("/sdcard/ACEHearing.dat");
	static final int[] LOW_TONE = { 7, 5, 1, 1, 0, 0, 7, 5, 1, 1, 0, 0 };
	Application app;
	SharedPreferences sp;

	@Before
	public void setUp() {
		MainMenuActivityTest.resetAce();
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences(ACE.PREFERENCE_ACE, Context.MODE_PRIVATE);
	}

	/** Drags a switch's knob so that its frame's left edge lands at x, the way a finger does. */
	static void drag(View switchView, View knob, int x) {
		int screenWidth = ((WindowManager) switchView.getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		float rawX = x + (screenWidth - switchView.getWidth() + knob.getWidth()) / 2f;
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			knob.dispatchTouchEvent(MotionEvent.obtain(now, now, action, rawX, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> expectedFile(int[] levels, float rate) {
		List<String> lines = new ArrayList<String>();
		for (int level : levels)
			lines.add(String.valueOf((15 + 5 * level) * rate));
		return lines;
	}

	int mode() {
		return sp.getInt(ACE.PREFERENCE_MODE, 99);
	}

	@Test
	public void slideSwitchSetsTheModeAndWritesTheAceFile() throws Exception {
		MainMenuActivity activity = MainMenuActivityTest.launch().get();
		SlideSwitchView slide = (SlideSwitchView) activity.findViewById(R.id.slideSwitch);
		View knob = activity.findViewById(R.id.slide_button);
		int width = slide.getWidth();
		int max = width - activity.findViewById(R.id.slide_frame).getWidth();
		assertTrue(max > 0);

		drag(slide, knob, max);
		assertEquals(ACE.PREFERENCE_MODE_NEGATIVE, mode());
		assertEquals(expectedFile(LOW_TONE, 1f), Files.readAllLines(ACE_FILE.toPath()));
		// The release points sit where the knob's glide stops, so it stays in that slot.
		drag(slide, knob, (int) (width * 0.7) - 50);
		assertEquals(ACE.PREFERENCE_MODE_SLIGHT_NEGATIVE, mode());
		assertEquals(expectedFile(LOW_TONE, 0.75f), Files.readAllLines(ACE_FILE.toPath()));
		drag(slide, knob, width / 2 - 50);
		assertEquals(ACE.PREFERENCE_MODE_ZERO, mode());
		assertEquals(expectedFile(LOW_TONE, 0.5f), Files.readAllLines(ACE_FILE.toPath()));
		drag(slide, knob, (int) (width * 0.35) - 50);
		assertEquals(ACE.PREFERENCE_MODE_SLIGHT_POSITIVE, mode());
		assertEquals(expectedFile(LOW_TONE, 0.25f), Files.readAllLines(ACE_FILE.toPath()));
		assertEquals(SlideSwitchView.STATE_SLIGHT_LEFT, slide.getState());
		drag(slide, knob, 0);
		assertEquals(ACE.PREFERENCE_MODE_POSITIVE, mode());
		assertFalse(ACE_FILE.exists());

		drag(slide, knob, (int) (width * 0.7) - 50);
		SlideSwitchView reopened = (SlideSwitchView) MainMenuActivityTest.launch().get().findViewById(R.id.slideSwitch);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SlideSwitchView.STATE_SLIGHT_RIGHT, reopened.getState());
		assertEquals(ACE.PREFERENCE_MODE_SLIGHT_NEGATIVE, mode());
	}

	/** Stores twelve levels whose ears differ, as a finished hearing test leaves them. */
	void storeLevels(int[] levels) {
		SharedPreferences.Editor editor = sp.edit();
		for (int i = 0; i < 12; i++)
			editor.putInt(String.valueOf(i), levels[i]);
		editor.commit();
	}

	@Test
	public void tiltPicksTheEarWrittenToTheAceFile() throws Exception {
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(sensorManager);
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
		sensors.addSensor(gravity);
		MainMenuActivity activity = MainMenuActivityTest.launch().get();
		SlideSwitchView slide = (SlideSwitchView) activity.findViewById(R.id.slideSwitch);
		drag(slide, activity.findViewById(R.id.slide_button), slide.getWidth());
		int[] right = { 1, 2, 3, 4, 5, 6 }, left = { 7, 8, 9, 10, 11, 0 };
		storeLevels(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0 });

		tilt(sensors, gravity, 1f);
		assertEquals(ACE.AudioMode.Ligthed, ACE.audioMode);
		tilt(sensors, gravity, 3f);
		assertEquals(ACE.AudioMode.Left, ACE.audioMode);
		assertEquals(expectedFile(concat(left, left), 1f), Files.readAllLines(ACE_FILE.toPath()));
		tilt(sensors, gravity, -1f);
		tilt(sensors, gravity, -1f);
		assertEquals(ACE.AudioMode.Right, ACE.audioMode);
		assertEquals(expectedFile(concat(right, right), 1f), Files.readAllLines(ACE_FILE.toPath()));

		// With a wired headset both ears are in use and a tilt changes nothing.
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		MainMenuActivityTest.launch();
		assertEquals(ACE.AudioMode.Both, ACE.audioMode);
		tilt(sensors, gravity, 3f);
		assertEquals(ACE.AudioMode.Both, ACE.audioMode);
	}

	static void tilt(ShadowSensorManager sensors, Sensor gravity, float x) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
				.setValues(new float[] { x, 9.8f, 0 }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int[] concat(int[] a, int[] b) {
		int[] all = new int[12];
		System.arraycopy(a, 0, all, 0, 6);
		System.arraycopy(b, 0, all, 6, 6);
		return all;
	}
}
