/*
 * Robolectric tests of the test-result screen, which the menu opens: its two charts, the tone
 * output to the plug and the upload to a local SurveyServer. Before each test the menu is
 * launched, and openTestResult clicks its button and builds the activity from the intent that
 * click started. chartY and frequencyOf compute what the chart lines and the written audio buffers
 * should contain. The upload test sets the activity's server, username and password fields
 * directly before clicking, then polls with awaitUpload because the request runs off the UI
 * thread.
 */
package com.zenrelor.acehearing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.LinearLayout;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import survey.SurveyServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class GraphViewActivityTest extends AppUnderTest {
	MainMenuActivity menu;

	@Before
	public void setUp() {
		menu = launch().get();
	}

	GraphViewActivity openTestResult() {
		menu.findViewById(R.id.mainMenu_btn_testResult).performClick();
		// The click only records the start, so the activity is built from that intent.
		return Robolectric.buildActivity(GraphViewActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/** Where a level sits on the labelled chart: Normal (0) at 30, Weak (11) at 190, of 480 units. */
	static float chartY(int level, int width) {
		// Floors before scaling: level 5 gives floor(5/11*160 + 30) = floor(102.7) = 102, then
		// 102/480 of the width; level 11 at width 480 gives 190.
		return (float) Math.floor(level / 11f * 160 + 30) / 480 * width;
	}

	@Test
	public void chartsDrawEachEarsStoredLevels() {
		// The two ears have different levels, so a chart drawing the other ear's levels would
		// fail.
		int[] levels = { 1, 2, 3, 4, 5, 6, 11, 10, 9, 8, 7, 0 };
		storeLevels(levels);
		GraphViewActivity activity = openTestResult();
		// The chart's scale follows the screen width and not the 400 x 300 bitmap it is drawn on.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout charts = (LinearLayout) activity.findViewById(R.id.resultchart_ll_result);
		for (int ear = 0; ear < 2; ear++) {
			ResultChartView chart = (ResultChartView) charts.getChildAt(ear);
			assertEquals(ear == 0 ? "RIGHT EAR" : "LEFT EAR", chart.getGraphName());
			Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
			chart.draw(canvas);
			ShadowLegacyCanvas drawn = Shadow.extract(canvas);
			// Two axes, then the curve through the six levels, 250 Hz to 8000 Hz.
			assertEquals(7, drawn.getLinePaintHistoryCount());
			for (int i = 0; i < 5; i++) {
				assertEquals(chartY(levels[ear * 6 + i], width), drawn.getDrawnLine(2 + i).startY, 0.01f);
				assertEquals(chartY(levels[ear * 6 + i + 1], width), drawn.getDrawnLine(2 + i).stopY, 0.01f);
			}
		}
		activity.findViewById(R.id.returnBT).performClick();
		assertTrue(activity.isFinishing());
	}

	/** The frequency of one tone, from how often its samples cross zero. */
	static int frequencyOf(List<short[]> buffers, int from, int count) {
		int crossings = 0, samples = 0;
		short last = 0;
		for (int b = from; b < from + count; b++)
			for (short sample : buffers.get(b)) {
				// Counts sign changes and skips the first sample, because last starts at 0 and
				// would add a false crossing.
				if ((sample >= 0) != (last >= 0) && samples > 0)
					crossings++;
				last = sample;
				samples++;
			}
		// Two crossings make a cycle and the rate is 44100 samples a second, so 2000 crossings
		// over 44100 samples give 1000 Hz.
		return Math.round(crossings / 2f * 44100f / samples);
	}

	@Test
	@Config(shadows = ShadowSampleAudioTrack.class)
	public void outputSendsTheReadingsAsTonesToThePlug() {
		ShadowSampleAudioTrack.written.clear();
		GraphViewActivity activity = openTestResult();
		// Blocks for about 40 s, one tone every 1.5 s.
		activity.findViewById(R.id.btn_output).performClick();

		// Low Tone in clinical mode: 50, 40, 20, 20, 15, 15 dB on each ear.
		int[] db = { 2750, 2500, 2000, 2000, 1875, 1875 };
		// Three leading tones, then each of the twelve readings followed by 1375, for 3 + 24 = 27
		// tones.
		List<Integer> expected = new ArrayList<Integer>(Arrays.asList(1000, 1125, 1250));
		for (int i = 0; i < 12; i++) {
			expected.add(db[i % 6]);
			expected.add(1375);
		}
		List<short[]> written = ShadowSampleAudioTrack.written;
		// Each tone fills 22 buffers, so tone t starts at buffer t * 22.
		assertEquals(27 * 22, written.size());
		for (int tone = 0; tone < 27; tone++)
			assertEquals("tone " + tone, expected.get(tone), frequencyOf(written, tone * 22, 22), 3);
	}

	/** The upload talks to the server off the UI thread; this waits up to 3 s for it to close the screen. */
	static void awaitUpload(GraphViewActivity activity) throws InterruptedException {
		// Up to 30 rounds of 100 ms; the UI work the upload posts runs on each idle.
		for (int i = 0; i < 30 && !activity.isFinishing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void uploadSendsEachEarsReadingsToTheSurveyServer() throws Exception {
		int[] levels = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0 };
		storeLevels(levels);
		// The server is started on port 0 and port() gives the one it listens on; it accepts only
		// this user and password.
		SurveyServer server = new SurveyServer(0, "tester", "secret");
		try {
			GraphViewActivity activity = openTestResult();
			activity.server = "http://127.0.0.1:" + server.port();
			activity.username = "tester";
			// A wrong password stores no survey and leaves the screen open.
			activity.password = "wrong";
			activity.findViewById(R.id.btn_upload).performClick();
			awaitUpload(activity);
			assertEquals(0, server.surveys.size());
			assertFalse(activity.isFinishing());

			activity.password = "secret";
			activity.findViewById(R.id.btn_upload).performClick();
			awaitUpload(activity);
			assertTrue(activity.isFinishing());
			assertEquals(1, server.surveys.size());
			Map<String, String> answers = server.surveys.get(0).responses;
			String[] hz = { "250", "500", "1000", "2000", "4000", "8000" };
			for (int i = 0; i < 6; i++) {
				// Answers are dB strings, 15 + 5 * level, so level 1 is "20" and level 0 is "15";
				// the first six stored levels are right, the next six left.
				assertEquals(String.valueOf(15 + 5 * levels[i]), answers.get("HearingProfileR" + hz[i]));
				assertEquals(String.valueOf(15 + 5 * levels[i + 6]), answers.get("HearingProfileL" + hz[i]));
			}
		} finally {
			// Stopped in finally so a failing assertion does not leave the server running.
			server.stop();
		}
	}
}
