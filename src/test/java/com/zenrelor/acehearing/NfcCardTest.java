/*
 * Drives both NFC paths on simulated MIFARE Classic cards. The writer screen, opened from a Select
 * Profile row, puts a profile on a card. The reader activity, started by a tech-discovered intent,
 * then switches to the card's profile, toggles the mode or only shows a message.
 * ShadowMifareClassic keeps each card by UID, so what one step writes is read back by a later step
 * in the same test. setUp clears those cards and reports the NFC system feature before it launches
 * the menu.
 */
package com.zenrelor.acehearing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.acehearing.setting.ACE;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;

import nfccard.ShadowMifareClassic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMifareClassic.class)
public class NfcCardTest extends AppUnderTest {
	/**
	 * The UID is fixed so that card(UID) returns the same stored card to the writer step and to
	 * every later tap.
	 */
	static final byte[] UID = { 0x12, 0x34, 0x56, 0x78 };
	MainMenuActivity menu;

	@Before
	public void setUp() {
		ShadowMifareClassic.reset();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		menu = launch().get();
	}

	/**
	 * Builds the intent an activity receives for a held card; the shadow finds the card again from
	 * the id of this tag.
	 */
	static Intent discovered(ShadowMifareClassic.Card card) {
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.tag());
	}

	/** Select Profile, then the NFC button on the row that shows this profile. */
	ActivityController<WriteToCardActivity> openWriter(String profileName) {
		menu.findViewById(R.id.mainMenu_btn_selectProfile).performClick();
		// The activity is built from the intent the menu actually started, so it gets the same
		// extras the app would pass.
		SelectProfileActivity select = Robolectric.buildActivity(SelectProfileActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		// Idling runs posted work such as filling the list, so the rows exist before their
		// children are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) select.findViewById(R.id.selectProfile_listView_profileList);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.selectProfile_item_textView_profileName)).getText().toString().equals(profileName))
				list.getChildAt(i).findViewById(R.id.selectProfile_item_btn_nfc).performClick();
		// If no row shows profileName, nothing is started for a result and reading the intent
		// fails here.
		Intent writeIntent = shadowOf(select).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(WriteToCardActivity.class, writeIntent).setup();
	}

	@Test
	public void writerPutsTheProfileOnACardWithTheDefaultKey() {
		// The key A of sector 1 differs from the default key, so the writer cannot authenticate
		// blocks 4 to 7 (4 / 4 = 1).
		ShadowMifareClassic.Card locked = ShadowMifareClassic.card(new byte[] { 9, 9, 9, 9 });
		locked.setKeyA(1, new byte[] { 1, 2, 3, 4, 5, 6 });
		ActivityController<WriteToCardActivity> writer = openWriter("High Tone");
		writer.newIntent(discovered(locked));
		// A failed write keeps the writer open for another tap and leaves block 4 all zero.
		assertFalse(writer.get().isFinishing());
		assertArrayEquals(new byte[16], locked.block(4));

		ShadowMifareClassic.Card card = ShadowMifareClassic.card(UID);
		writer.newIntent(discovered(card));
		// On a blank card with default keys the writer finishes with result code 1.
		assertTrue(writer.get().isFinishing());
		assertEquals(1, shadowOf(writer.get()).getResultCode());
		// Sector 1 holds the name zero-padded to 16 bytes in block 4 and a zeroed block 5. Sector
		// 0 holds the twelve levels plus four zero bytes in block 1, and a fixed UTF-8 marker in
		// block 2.
		assertArrayEquals(Arrays.copyOf("High Tone".getBytes(Charset.forName("UTF-8")), 16), card.block(4));
		assertArrayEquals(new byte[16], card.block(5));
		assertArrayEquals(new byte[] { 0, 0, 1, 1, 5, 7, 0, 0, 1, 1, 5, 7, 0, 0, 0, 0 }, card.block(1));
		assertArrayEquals(Arrays.copyOf("zenrelor".getBytes(Charset.forName("UTF-8")), 16), card.block(2));
	}

	void tap(ShadowMifareClassic.Card card) {
		// Each tap builds a fresh reader; whatever the outcome, it must finish by itself once the
		// looper is idle.
		NFCActivity reader = Robolectric.buildActivity(NFCActivity.class, discovered(card)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void readerSwitchesToTheCardsProfile() {
		ShadowMifareClassic.Card card = ShadowMifareClassic.card(UID);
		// This write gives the card its High Tone contents, which the taps below read.
		openWriter("High Tone").newIntent(discovered(card));

		// Stored but not current: it becomes current and ACE is switched to the default mode.
		tap(card);
		assertEquals("High Tone", sp.getString(ACE.PREFERENCE_CURRRENTPROFILENAME, ""));
		// Keys "5" and "11" are 7 in High Tone but 0 in Low Tone, so these checks show that the
		// levels were really copied.
		assertEquals(7, sp.getInt("5", -1));
		assertEquals(7, sp.getInt("11", -1));
		assertEquals(ACE.PREFERENCE_MODE_NEGATIVE, sp.getInt(ACE.PREFERENCE_MODE, 0));
		assertEquals("ACE Turned On : High Tone", ShadowToast.getTextOfLatestToast());
		// Current: the card toggles ACE.
		tap(card);
		// Tapping the card of the current profile flips the mode back to POSITIVE without changing
		// the profile.
		assertEquals(ACE.PREFERENCE_MODE_POSITIVE, sp.getInt(ACE.PREFERENCE_MODE, 0));
		assertEquals("ACE Turned Off : High Tone", ShadowToast.getTextOfLatestToast());

		// Not stored: it is saved, made current and switched on.
		File stored = new File(menu.getExternalFilesDir(null), "profiles/High Tone");
		stored.delete();
		// Low Tone is made current again, so the card's profile is now neither stored nor current.
		sp.edit().putString(ACE.PREFERENCE_CURRRENTPROFILENAME, "Low Tone").commit();
		tap(card);
		assertTrue(stored.exists());
		assertEquals("High Tone", sp.getString(ACE.PREFERENCE_CURRRENTPROFILENAME, ""));
		assertEquals(ACE.PREFERENCE_MODE_NEGATIVE, sp.getInt(ACE.PREFERENCE_MODE, 0));

		// While a hearing test runs, a card is ignored.
		ACE.isTestInProgress = true;
		// Clearing the toast record keeps the earlier "ACE Turned On" toast from counting; the
		// mode must stay NEGATIVE from the previous tap.
		ShadowToast.reset();
		tap(card);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(ACE.PREFERENCE_MODE_NEGATIVE, sp.getInt(ACE.PREFERENCE_MODE, 0));
	}

	@Test
	public void blankOrLostCardOnlyShowsAMessage() {
		ShadowMifareClassic.Card card = ShadowMifareClassic.card(UID);
		tap(card);
		// A card that was never written gives this message.
		assertEquals("Card cannot be identified.", ShadowToast.getTextOfLatestToast());
		card.setPresent(false);
		// With the card no longer present, the shadow's connect throws the tag-lost IOException,
		// and the reader reports it as this message.
		tap(card);
		assertEquals("The card was taken away before data transfer was completed.  Please try again.",
				ShadowToast.getTextOfLatestToast());
		// Neither failed tap changes the first-run profile or mode.
		assertEquals("Low Tone", sp.getString(ACE.PREFERENCE_CURRRENTPROFILENAME, ""));
		assertEquals(ACE.PREFERENCE_MODE_POSITIVE, sp.getInt(ACE.PREFERENCE_MODE, 0));
	}
}
