/*
 * Checks what the main menu does when it is first created. It shows its labelled buttons and the
 * slide switch, and it writes the Low Tone and High Tone profile files. It makes Low Tone current,
 * copying its twelve levels to keys "0" to "11", sets the positive mode and posts one
 * notification. A later launch must leave the profile files as they are.
 */
package com.zenrelor.acehearing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.Button;

import com.zenrelor.acehearing.setting.ACE;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest extends AppUnderTest {

	@Test
	public void firstRunStoresDefaultProfilesAndShowsTheMenu() throws Exception {
		MainMenuActivity activity = launch().get();

		assertEquals("Hearing Test", ((Button) activity.findViewById(R.id.mainMenu_btn_hearingTest)).getText().toString());
		assertNotNull(activity.findViewById(R.id.mainMenu_btn_testResult));
		assertNotNull(activity.findViewById(R.id.mainMenu_btn_liveAmp));
		assertNotNull(activity.findViewById(R.id.mainMenu_btn_selectProfile));
		assertTrue(activity.findViewById(R.id.slideSwitch) instanceof SlideSwitchView);

		File profiles = new File(activity.getExternalFilesDir(null), "profiles");
		// Each profile file holds twelve levels, one per line, then a thirteenth line that the
		// test only compares as written.
		assertEquals(Arrays.asList("7", "5", "1", "1", "0", "0", "7", "5", "1", "1", "0", "0", "a2402791"),
				Files.readAllLines(new File(profiles, "Low Tone").toPath()));
		List<String> high = Files.readAllLines(new File(profiles, "High Tone").toPath());
		assertEquals(Arrays.asList("0", "0", "1", "1", "5", "7", "0", "0", "1", "1", "5", "7", "8cbc43f8"), high);

		assertEquals("Low Tone", sp.getString(ACE.PREFERENCE_CURRRENTPROFILENAME, ""));
		int[] lowTone = { 7, 5, 1, 1, 0, 0, 7, 5, 1, 1, 0, 0 };
		// The default of -1 makes a missing key fail, whereas a default of 0 would match Low
		// Tone's zero levels at keys 4, 5, 10 and 11.
		for (int i = 0; i < 12; i++)
			assertEquals(lowTone[i], sp.getInt(String.valueOf(i), -1));
		assertEquals(ACE.PREFERENCE_MODE_POSITIVE, sp.getInt(ACE.PREFERENCE_MODE, 0));
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// A second create leaves the stored profiles alone.
		new File(profiles, "High Tone").delete();
		launch();
		// Only Low Tone remains; if the second create had rewritten the defaults, High Tone would
		// be back and the count would be two.
		assertEquals(1, profiles.list().length);
	}
}
