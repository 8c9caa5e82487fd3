/*
 * Exercises the screens reached from the main menu and its options menu. It covers the profile
 * list ordered by file time, choosing and deleting profiles, and the setting check boxes with the
 * preferences they store. It also covers typed decibels becoming levels, and the survey screen.
 * Each test launches the menu in setUp and builds the next screen from the intent the menu
 * started. It then idles the main looper so that rows added by posted work exist before they are
 * read.
 */
package com.zenrelor.acehearing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.acehearing.setting.ACE;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndSettingTest extends AppUnderTest {
	MainMenuActivity menu;
	/**
	 * After first run this folder holds the Low Tone and High Tone files.
	 */
	File profiles;

	@Before
	public void setUp() {
		menu = launch().get();
		profiles = new File(menu.getExternalFilesDir(null), "profiles");
	}

	SelectProfileActivity openSelectProfile() {
		menu.findViewById(R.id.mainMenu_btn_selectProfile).performClick();
		SelectProfileActivity activity = Robolectric.buildActivity(SelectProfileActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static String nameOf(View row) {
		return ((TextView) row.findViewById(R.id.selectProfile_item_textView_profileName)).getText().toString();
	}

	@Test
	public void selectProfileListsNewestFirstAndMakesOneCurrent() {
		// High Tone gets the later time (1.1e12 ms against 1.0e12 ms), so newest-first puts it at
		// position 0.
		new File(profiles, "Low Tone").setLastModified(1000000000000L);
		new File(profiles, "High Tone").setLastModified(1100000000000L);
		SelectProfileActivity activity = openSelectProfile();
		ListView list = (ListView) activity.findViewById(R.id.selectProfile_listView_profileList);
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0);
		assertEquals("High Tone", nameOf(first));
		assertEquals("Low Tone", nameOf(list.getChildAt(1)));
		ResultChartView leftChart = (ResultChartView) first.findViewById(R.id.selectProfile_item_chartView_leftEar);
		assertEquals("LEFT EAR", leftChart.getGraphName());
		// The chart in a list row is drawn without its text.
		assertFalse(leftChart.isWithText);

		// Choosing row 0 copies High Tone's twelve levels to keys "0" to "11" and makes it
		// current. It then shows a toast and closes the list.
		shadowOf(list).performItemClick(0);
		assertEquals("High Tone", sp.getString(ACE.PREFERENCE_CURRRENTPROFILENAME, ""));
		int[] highTone = { 0, 0, 1, 1, 5, 7, 0, 0, 1, 1, 5, 7 };
		for (int i = 0; i < 12; i++)
			assertEquals(highTone[i], sp.getInt(String.valueOf(i), -1));
		assertEquals("Changed Profile to High Tone", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void longPressAsksBeforeDeletingAProfile() {
		SelectProfileActivity activity = openSelectProfile();
		ListView list = (ListView) activity.findViewById(R.id.selectProfile_listView_profileList);
		// The name is read first so that its file can still be checked after the row is gone.
		String name = nameOf(list.getChildAt(1));
		list.getChildAt(1).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm to delete?", shadowOf(dialog).getTitle().toString());
		// Item 1 of the confirm dialog keeps the profile and item 0 deletes it.
		shadowOf(dialog).clickOnItem(1);
		assertTrue(new File(profiles, name).exists());

		list.getChildAt(1).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(profiles, name).exists());
		// Deleting removes the adapter entry as well as the file, leaving one of the two profiles.
		assertEquals(1, list.getAdapter().getCount());
	}

	/** Builds the options menu as the menu key does and picks its item at position. */
	void chooseOption(int position) {
		// The activity's own onCreateOptionsMenu fills a RoboMenu; position 0 then leads to
		// Settings and position 1 to result input.
		Menu options = new RoboMenu(menu);
		menu.onCreateOptionsMenu(options);
		menu.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, options.getItem(position));
	}

	@Test
	public void settingsStoreClinicalModeShowLineAndOldTest() {
		chooseOption(0);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.setting_listView);
		assertEquals(4, list.getChildCount());
		assertEquals("Clinic Mode", ((TextView) list.getChildAt(1).findViewById(R.id.setting_item_textbox)).getText().toString());
		// Row 0 has a single child and no check box; rows 1 to 3 hold a text and, at child 1, a
		// check box.
		assertEquals(1, ((ViewGroup) list.getChildAt(0)).getChildCount());

		CheckBox clinic = (CheckBox) ((ViewGroup) list.getChildAt(1)).getChildAt(1);
		// Clinical mode starts checked, and each click flips the stored value between MODE_USER
		// and MODE_CLINICAL.
		assertTrue(clinic.isChecked());
		clinic.performClick();
		assertEquals(ACE.MODE_USER, sp.getInt(ACE.PREFERENCE_CLINICALMODE, -1));
		clinic.performClick();
		assertEquals(ACE.MODE_CLINICAL, sp.getInt(ACE.PREFERENCE_CLINICALMODE, -1));
		((CheckBox) ((ViewGroup) list.getChildAt(2)).getChildAt(1)).performClick();
		// Each default passed here is the opposite of the expected value, so a click that stored
		// nothing would fail the check.
		assertFalse(sp.getBoolean(ACE.PREFERENCE_SHOWLINE, true));
		((CheckBox) ((ViewGroup) list.getChildAt(3)).getChildAt(1)).performClick();
		assertTrue(sp.getBoolean(ACE.PREFERENCE_OLDHEARINGTEST, false));
		// The list hands a row back for the same or another position: one check box at most.
		ViewGroup row = (ViewGroup) list.getChildAt(1);
		// Row 1 has two children before both calls; reusing it for position 0 must drop the check
		// box, leaving one child.
		assertEquals(2, ((ViewGroup) activity.settingAdapter.getView(1, row, list)).getChildCount());
		assertEquals(1, ((ViewGroup) activity.settingAdapter.getView(0, row, list)).getChildCount());

		menu.findViewById(R.id.mainMenu_btn_hearingTest).performClick();
		// With the old hearing test setting on, the Hearing Test button starts
		// HearingTestActivity_old.
		assertEquals(HearingTestActivity_old.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void typedDecibelsBecomeLevels() {
		chooseOption(1);
		InputTestResultActivity activity = Robolectric.buildActivity(InputTestResultActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		int[] fields = { R.id.tb_r250, R.id.tb_r500, R.id.tb_r1000, R.id.tb_r2000, R.id.tb_r4000, R.id.tb_r8000,
				R.id.tb_l250, R.id.tb_l500, R.id.tb_l1000, R.id.tb_l2000, R.id.tb_l4000, R.id.tb_l8000 };
		String[] typed = { "10", "15", "16", "20", "24", "40", "-5", "25", "35", "55", "70", "" };
		// These pairs fit max(0, dB / 5 - 3) with integer division. For example, 24 gives 4 - 3 =
		// 1, 70 gives 14 - 3 = 11, 75 gives 12, and 10 and -5 both give 0.
		int[] levels = { 0, 0, 0, 1, 1, 5, 0, 2, 4, 8, 11, 12 };
		for (int i = 0; i < 12; i++)
			((EditText) activity.findViewById(fields[i])).setText(typed[i]);
		// One field left empty: nothing is saved and the screen stays for it.
		activity.findViewById(R.id.input_ok).performClick();
		assertFalse(activity.isFinishing());
		// Key "0" still holds Low Tone's 7, which shows that the click with an empty field saved
		// no level at all.
		assertEquals(7, sp.getInt("0", -1));
		((EditText) activity.findViewById(fields[11])).setText("75");
		activity.findViewById(R.id.input_ok).performClick();
		for (int i = 0; i < 12; i++)
			assertEquals("field " + i, levels[i], sp.getInt(String.valueOf(i), -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void submitSurveyScreenShows() {
		SubmitSurveyActivity activity = Robolectric.setupActivity(SubmitSurveyActivity.class);
		// The screen's first content child is a TextView that shows the submit string.
		TextView shown = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(activity.getString(R.string.submit), shown.getText().toString());
	}
}
