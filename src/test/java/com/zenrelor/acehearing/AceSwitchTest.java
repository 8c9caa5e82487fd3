/*
 * Robolectric tests that drive the app through its real screens, widget, notification, sensors and
 * audio, then check the stored mode, the level file on /sdcard and what is drawn. Each test begins
 * from launch() with ACE's static state reset by the base class. The helpers drag, sense and
 * assertKnobAt send touches or sensor events and then idle the main looper, so posted work has run
 * before anything is asserted. ACE's static fields and the static micOn flag are shared between
 * the test thread and the app's audio thread. The @After method clears micOn and joins that
 * thread, so it cannot outlive its test.
 */
package com.zenrelor.acehearing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.acehearing.setting.ACE;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AceSwitchTest extends AppUnderTest {
	/**
	 * The level file the tests read after each mode change; they expect it gone once the mode is
	 * POSITIVE.
	 */
	static final File ACE_FILE = new File("/sdcard/ACEHearing.dat");
	/**
	 * Twelve levels, right ear then left. The slide, widget, notification and light tests store
	 * none first and expect the file to hold these; expectedFile turns 7 into 50, which matches
	 * the widget's "50" reading.
	 */
	static final int[] LOW_TONE = { 7, 5, 1, 1, 0, 0, 7, 5, 1, 1, 0, 0 };

	/** Drags a switch's knob so that its frame's left edge lands at x, the way a finger does. */
	static void drag(View switchView, View knob, int x) {
		// Raw touch coordinates are screen coordinates, so the offset is worked out from the
		// display width and not from the view.
		int screenWidth = ((WindowManager) switchView.getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		// The added term is half the space beside a horizontally centred switch plus half the
		// knob, so the finger lands on the knob's middle; for example a 320 px screen, a 300 px
		// switch and a 100 px knob give rawX = x + 60.
		float rawX = x + (screenWidth - switchView.getWidth() + knob.getWidth()) / 2f;
		long now = SystemClock.uptimeMillis();
		// Down, move and up all share one point and one time, so the knob is pressed and let go at
		// rawX with no travel between; y is 10 px into the knob.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			knob.dispatchTouchEvent(MotionEvent.obtain(now, now, action, rawX, 10, 0));
		// Runs whatever the release posted, such as the glide, the mode write and the listeners,
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * After a layout pass the knob's frame sits at this share of its travel and the label shows its
	 * word. A knob let go stops where its glide ends, up to 9 px past the slot.
	 */
	static void assertKnobAt(View switchView, View frame, double share, TextView label, String word) {
		// Lets any pending layout or glide finish before the frame's position is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The tolerance of 10 allows the overshoot of up to 9 px; for example a 300 px switch with
		// a 100 px frame at share 0.75 must sit at 150 ± 10.
		assertEquals(share * (switchView.getWidth() - frame.getWidth()), frame.getLeft(), 10);
		assertEquals(word, label.getText().toString());
	}

	/**
	 * Builds the lines the level file should hold. Each level becomes (15 + 5 * level) * rate as a
	 * float string, so level 7 at rate 1 gives "50.0" and level 0 at rate 0.75 gives "11.25".
	 */
	static List<String> expectedFile(int[] levels, float rate) {
		List<String> lines = new ArrayList<String>();
		for (int level : levels)
			lines.add(String.valueOf((15 + 5 * level) * rate));
		return lines;
	}

	/**
	 * The default 99 is no mode constant, so a missing key fails every mode assertion.
	 */
	int mode() {
		return sp.getInt(ACE.PREFERENCE_MODE, 99);
	}

	@Test
	public void slideSwitchSetsTheModeAndWritesTheAceFile() throws Exception {
		MainMenuActivity activity = launch().get();
		SlideSwitchView slide = (SlideSwitchView) activity.findViewById(R.id.slideSwitch);
		Button knob = (Button) activity.findViewById(R.id.slide_button);
		View frame = activity.findViewById(R.id.slide_frame);
		TextView left = (TextView) activity.findViewById(R.id.slide_leftView);
		TextView right = (TextView) activity.findViewById(R.id.slide_rightView);
		int width = slide.getWidth();
		int max = width - frame.getWidth();
		// Without room for the frame to travel, every share assertion would pass trivially at 0.
		assertTrue(max > 0);
		// The knob's word must not wrap at this size.
		assertEquals(1, knob.getLineCount());

		// The far right is full strength: NEGATIVE mode, every level at rate 1, and the left label
		// reading "100%".
		drag(slide, knob, max);
		assertEquals(ACE.PREFERENCE_MODE_NEGATIVE, mode());
		assertEquals(expectedFile(LOW_TONE, 1f), Files.readAllLines(ACE_FILE.toPath()));
		assertKnobAt(slide, frame, 1, left, "100%");
		// The release points sit where the knob's glide stops, so it stays in that slot.
		drag(slide, knob, (int) (width * 0.7) - 50);
		// Each slot to the left lowers the rate by a quarter: SLIGHT_NEGATIVE 0.75, ZERO 0.5,
		// SLIGHT_POSITIVE 0.25.
		assertEquals(ACE.PREFERENCE_MODE_SLIGHT_NEGATIVE, mode());
		assertEquals(expectedFile(LOW_TONE, 0.75f), Files.readAllLines(ACE_FILE.toPath()));
		assertKnobAt(slide, frame, 0.75, left, "75%");
		drag(slide, knob, width / 2 - 50);
		assertEquals(ACE.PREFERENCE_MODE_ZERO, mode());
		assertEquals(expectedFile(LOW_TONE, 0.5f), Files.readAllLines(ACE_FILE.toPath()));
		assertKnobAt(slide, frame, 0.5, left, "50%");
		drag(slide, knob, (int) (width * 0.35) - 50);
		assertEquals(ACE.PREFERENCE_MODE_SLIGHT_POSITIVE, mode());
		assertEquals(expectedFile(LOW_TONE, 0.25f), Files.readAllLines(ACE_FILE.toPath()));
		// At share 0.25 the state is STATE_SLIGHT_LEFT and the word moves to the right label; at
		// 0.75 the state is STATE_SLIGHT_RIGHT.
		assertEquals(SlideSwitchView.STATE_SLIGHT_LEFT, slide.getState());
		assertKnobAt(slide, frame, 0.25, right, "25%");
		drag(slide, knob, 0);
		assertEquals(ACE.PREFERENCE_MODE_POSITIVE, mode());
		// POSITIVE deletes the level file instead of writing zeros.
		assertFalse(ACE_FILE.exists());
		assertKnobAt(slide, frame, 0, right, "OFF");

		drag(slide, knob, (int) (width * 0.7) - 50);
		// Relaunching with window focus is what brings the knob back to the saved slot; the mode
		// itself survives in the preferences.
		activity = launch().windowFocusChanged(true).get();
		SlideSwitchView reopened = (SlideSwitchView) activity.findViewById(R.id.slideSwitch);
		assertKnobAt(reopened, activity.findViewById(R.id.slide_frame), 0.75,
				(TextView) activity.findViewById(R.id.slide_leftView), "75%");
		assertEquals(SlideSwitchView.STATE_SLIGHT_RIGHT, reopened.getState());
		assertEquals(ACE.PREFERENCE_MODE_SLIGHT_NEGATIVE, mode());
	}

	@Test
	public void tiltPicksTheEarWrittenToTheAceFile() throws Exception {
		// The gravity sensor has to be added before launch so the activity finds one to listen to.
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
		shadowOf(sensorManager).addSensor(gravity);
		ActivityController<MainMenuActivity> menu = launch();
		MainMenuActivity activity = menu.get();
		SlideSwitchView slide = (SlideSwitchView) activity.findViewById(R.id.slideSwitch);
		// Dragging to the full width turns on NEGATIVE mode, so each change of ear rewrites the
		// level file at rate 1.
		drag(slide, activity.findViewById(R.id.slide_button), slide.getWidth());
		// storeLevels puts the first six in the right ear and the next six in the left, so these
		// arrays are the two halves of the stored twelve.
		int[] right = { 1, 2, 3, 4, 5, 6 }, left = { 7, 8, 9, 10, 11, 0 };
		storeLevels(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0 });

		// A small x tilt gives Ligthed, 3 gives Left and -1 gives Right; -1 is sent twice before
		// Right is expected.
		sense(sensorManager, gravity, 1f, 9.8f, 0);
		assertEquals(ACE.AudioMode.Ligthed, ACE.audioMode);
		sense(sensorManager, gravity, 3f, 9.8f, 0);
		assertEquals(ACE.AudioMode.Left, ACE.audioMode);
		// The chosen ear's six levels fill both halves of the file, so the left ear's 7 becomes
		// "50.0" in slots 0 and 6.
		assertEquals(expectedFile(concat(left, left), 1f), Files.readAllLines(ACE_FILE.toPath()));
		sense(sensorManager, gravity, -1f, 9.8f, 0);
		sense(sensorManager, gravity, -1f, 9.8f, 0);
		assertEquals(ACE.AudioMode.Right, ACE.audioMode);
		assertEquals(expectedFile(concat(right, right), 1f), Files.readAllLines(ACE_FILE.toPath()));
		// While the menu is away a tilt changes nothing; back in front, it does again.
		menu.pause();
		sense(sensorManager, gravity, 3f, 9.8f, 0);
		assertEquals(ACE.AudioMode.Right, ACE.audioMode);
		menu.resume();
		sense(sensorManager, gravity, 3f, 9.8f, 0);
		assertEquals(ACE.AudioMode.Left, ACE.audioMode);

		// With a wired headset both ears are in use and a tilt changes nothing.
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		// The relaunch makes the app read the headset state, and it reports Both.
		launch();
		assertEquals(ACE.AudioMode.Both, ACE.audioMode);
		sense(sensorManager, gravity, 3f, 9.8f, 0);
		assertEquals(ACE.AudioMode.Both, ACE.audioMode);
	}


	/**
	 * Joins the first six entries of each array into a twelve-slot array; any entries beyond six
	 * are dropped.
	 */
	static int[] concat(int[] a, int[] b) {
		int[] all = new int[12];
		System.arraycopy(a, 0, all, 0, 6);
		System.arraycopy(b, 0, all, 6, 6);
		return all;
	}

	@Test
	public void lightSensorTogglesAceAtMostOnceASecond() {
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensorManager).addSensor(light);
		launch();
		// Launching the menu starts SensorService; the test then runs that same intent through
		// create and startCommand, as the system would, so the service listens for light.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SensorService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(SensorService.class, started).create().startCommand(0, 1);

		// sense first waits 1.1 s, which passes the once-a-second limit, and the change to 300
		// turns ACE on with a toast.
		sense(sensorManager, light, 300);
		assertEquals(ACE.PREFERENCE_MODE_NEGATIVE, mode());
		assertEquals("ACE Turned On : Low Tone", ShadowToast.getTextOfLatestToast());
		assertTrue(ACE_FILE.exists());
		// Within the same second a second change in the band is ignored.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 600 }).build());
		assertEquals(ACE.PREFERENCE_MODE_NEGATIVE, mode());
		// A change far outside the band around the average change does nothing.
		sense(sensorManager, light, 5300);
		assertEquals(ACE.PREFERENCE_MODE_NEGATIVE, mode());
		// While a hearing test is in progress the light change is ignored, even after the
		// one-second wait.
		ACE.isTestInProgress = true;
		sense(sensorManager, light, 600);
		assertEquals(ACE.PREFERENCE_MODE_NEGATIVE, mode());
		ACE.isTestInProgress = false;
		// The same change once no test is running turns ACE off and deletes the file.
		sense(sensorManager, light, 600);
		assertEquals(ACE.PREFERENCE_MODE_POSITIVE, mode());
		assertEquals("ACE Turned Off : Low Tone", ShadowToast.getTextOfLatestToast());
		assertFalse(ACE_FILE.exists());
		// Steady light, however long, is no change.
		for (int i = 0; i < 400; i++)
			shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 600 }).build());
		sense(sensorManager, light, 600);
		assertEquals(ACE.PREFERENCE_MODE_POSITIVE, mode());
	}

	/** A second and more later, the sensor reports these values to whoever listens. */
	static void sense(SensorManager sensorManager, Sensor sensor, float... values) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int imageOf(View root, int id) {
		// The resource id the ImageView's drawable was created from, read through its shadow.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String textOf(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetShowsReadingsAndSwitchesModeAndToggle() throws Exception {
		launch();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Two widgets placed at once: the first one's buttons still answer.
		int id = widgets.createWidgets(SwitcherWidget.class, R.layout.switcherlayout, 2)[0];
		View widget = widgets.getViewFor(id);
		// With no levels stored the readings are the LOW_TONE levels as dB: 7 gives 50, 5 gives 40
		// and 0 gives 15.
		assertEquals("50", textOf(widget, R.id.r250));
		assertEquals("40", textOf(widget, R.id.l500));
		assertEquals("15", textOf(widget, R.id.l8000));
		// At the start ACE is off and toggle mode is on.
		assertEquals(R.drawable.widget_off, imageOf(widget, R.id.btn_widget_switcherBackground));
		assertEquals(R.drawable.togglebuttonon, imageOf(widget, R.id.btn_widget_toggleBackground));

		widget.findViewById(R.id.btn_widget_switcher).performClick();
		// The click sends a pending intent, and idling runs its receiver before the mode is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ACE.PREFERENCE_MODE_NEGATIVE, mode());
		assertEquals(expectedFile(LOW_TONE, 1f), Files.readAllLines(ACE_FILE.toPath()));
		// The view is fetched again after a click, because the update gives the widget new views
		// and the old ones keep the old images.
		widget = widgets.getViewFor(id);
		assertEquals(R.drawable.widget_on, imageOf(widget, R.id.btn_widget_switcherBackground));
		widget.findViewById(R.id.btn_widget_switcher).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ACE.PREFERENCE_MODE_POSITIVE, mode());
		assertFalse(ACE_FILE.exists());

		widget = widgets.getViewFor(id);
		widget.findViewById(R.id.btn_widget_toggle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The default given to getBoolean is the opposite of the expected value, so a missing key
		// fails the check.
		assertFalse(sp.getBoolean(ACE.PREFERENCE_TOGGLEMODE, true));
		// Toggle off puts both ears in use; turning it back on gives Right.
		assertEquals(ACE.AudioMode.Both, ACE.audioMode);
		widget = widgets.getViewFor(id);
		assertEquals(R.drawable.togglebuttonoff, imageOf(widget, R.id.btn_widget_toggleBackground));
		widget.findViewById(R.id.btn_widget_toggle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sp.getBoolean(ACE.PREFERENCE_TOGGLEMODE, false));
		assertEquals(ACE.AudioMode.Right, ACE.audioMode);

		// Clears earlier starts so getNextStartedActivity returns only the one from this click.
		shadowOf(app).clearNextStartedActivities();
		widgets.getViewFor(id).findViewById(R.id.widget_linearLayout_text).performClick();
		assertEquals(MainMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notificationCarriesReadingsAndModeIcon() {
		MainMenuActivity activity = launch().get();
		SlideSwitchView slide = (SlideSwitchView) activity.findViewById(R.id.slideSwitch);
		View knob = activity.findViewById(R.id.slide_button);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		drag(slide, knob, slide.getWidth());
		// The notification is posted under id 1 once ACE turns on.
		Notification notification = shadowOf(nm).getNotification(1);
		assertEquals(R.drawable.icon, notification.icon);
		// Inflates the notification's RemoteViews so its text and images can be read like normal
		// views.
		View shown = notification.contentView.apply(app, null);
		// Right ear first, then left; both are LOW_TONE's levels as dB.
		String[] expected = { "50", "40", "20", "20", "15", "15", "50", "40", "20", "20", "15", "15" };
		int[] ids = { R.id.r250, R.id.r500, R.id.r1000, R.id.r2000, R.id.r4000, R.id.r8000,
				R.id.l250, R.id.l500, R.id.l1000, R.id.l2000, R.id.l4000, R.id.l8000 };
		for (int i = 0; i < 12; i++)
			assertEquals(expected[i], textOf(shown, ids[i]));
		assertEquals(R.drawable.widget_on, imageOf(shown, R.id.btn_widget_switcherBackground));
		assertEquals(MainMenuActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		drag(slide, knob, 0);
		notification = shadowOf(nm).getNotification(1);
		assertEquals(R.drawable.icon_black, notification.icon);
		// Turning ACE off replaces notification 1 rather than adding a second one.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	/** Microphone stand-in: delivers 160 samples of 1234 at about the real rate until the test ends. */
	static volatile boolean micOn;

	/**
	 * Setting micOn false makes the next read throw, which ends the audio thread; join waits up to
	 * 2 s so it stops before the next test resets ACE.
	 */
	@After
	public void takeMicrophoneAway() throws InterruptedException {
		micOn = false;
		if (ACE.getAudio() != null)
			ACE.getAudio().join(2000);
	}

	@Test
	// At xhdpi the 100 px knob is narrow enough for its word to wrap.
	@Config(shadows = ShadowSampleAudioTrack.class, qualifiers = "w360dp-h640dp-xhdpi")
	public void liveAmplifierPassesMicrophoneThroughWithAHeadset() throws Exception {
		// The flag is volatile because the app's recording thread reads it while the test thread
		// writes it.
		micOn = true;
		// The written list is static, so it is cleared before the test.
		ShadowSampleAudioTrack.written.clear();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				// After the test the read fails at once, so the recording thread stops.
				if (!micOn)
					throw new IllegalStateException("microphone taken away");
				try {
					// The 2 ms pause per read keeps the thread from spinning and filling the
					// written list.
					Thread.sleep(2);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				// Fills exactly the requested range and reports the whole size as read.
				Arrays.fill(buffer, offset, offset + size, (short) 1234);
				return size;
			}
		});
		MainMenuActivity menu = launch().get();
		menu.findViewById(R.id.mainMenu_btn_liveAmp).performClick();
		ACELiveAmpActivity live = Robolectric.buildActivity(ACELiveAmpActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		OnOffSwitchView onOff = (OnOffSwitchView) live.findViewById(R.id.slideSwitch);
		Button knob = (Button) live.findViewById(R.id.onoff_switch_button);
		View frame = live.findViewById(R.id.onoff_switch_frame);
		assertEquals(1, knob.getLineCount());

		// No headset: the switch is locked.
		drag(onOff, knob, onOff.getWidth());
		// With the audio mode still Unplugged, the drag leaves live amplification off.
		assertFalse(ACE.isLiveOn());

		// A plug broadcast with state 1 sets the mode to Both, which unlocks the switch.
		menu.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ACE.AudioMode.Both, ACE.audioMode);
		drag(onOff, knob, onOff.getWidth());
		assertTrue(ACE.isLiveOn());
		assertEquals(OnOffSwitchView.STATE_LEFT, onOff.getState());
		assertKnobAt(onOff, frame, 1, (TextView) live.findViewById(R.id.onoff_switch_leftView), "ON");
		// The audio runs on its own thread, so this polls for up to 2 s, in 20 ms steps, for the
		// first buffer.
		for (int i = 0; i < 100 && ShadowSampleAudioTrack.written.isEmpty(); i++)
			Thread.sleep(20);
		// The microphone's 1234 reaches the track unchanged in the first sample.
		assertEquals(1234, ShadowSampleAudioTrack.written.get(0)[0]);
		// Touches where the knob already rests tell the listener nothing.
		final int[] calls = { 0 };
		onOff.setOnStateChangedListener(new OnOffSwitchView.OnStateChangedListener() {
			@Override
			public void onStateChanged(OnOffSwitchView view, int state) {
				calls[0]++;
			}
		});
		drag(onOff, knob, onOff.getWidth());
		assertEquals(0, calls[0]);

		// Opened again while on, as on a rotation: the one microphone thread plays on, and the new
		// screen's switch turns it off.
		live = Robolectric.buildActivity(ACELiveAmpActivity.class).setup().get();
		onOff = (OnOffSwitchView) live.findViewById(R.id.slideSwitch);
		knob = (Button) live.findViewById(R.id.onoff_switch_button);
		int threads = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof Audio && thread.isAlive())
				threads++;
		assertEquals(1, threads);
		assertEquals(OnOffSwitchView.STATE_LEFT, onOff.getState());
		drag(onOff, knob, 0);
		assertFalse(ACE.isLiveOn());
		// The 20 ms wait lets a buffer already in progress land; after that the count must stay
		// the same for 100 ms.
		Thread.sleep(20);
		int played = ShadowSampleAudioTrack.written.size();
		Thread.sleep(100);
		assertEquals(played, ShadowSampleAudioTrack.written.size());

		drag(onOff, knob, onOff.getWidth());
		assertTrue(ACE.isLiveOn());
		// Unplugging turns live off and moves the switch to STATE_RIGHT; the drag that follows
		// cannot turn it back on.
		menu.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ACE.isLiveOn());
		assertEquals(OnOffSwitchView.STATE_RIGHT, onOff.getState());
		drag(onOff, knob, onOff.getWidth());
		assertFalse(ACE.isLiveOn());
	}
}
