/*
 * Short-lived activity that handles an NFC tech-discovered intent on resume and then finishes. It
 * reads a Mifare Classic card with the default key A: block 2 must match Profile.identifier, block
 * 1 gives twelve levels, and blocks 4 to 6 form a 48-byte name. A card equal to a stored profile
 * that is also current toggles the mode; a card equal to another stored profile makes it current
 * and switches to ACE.defaultMode; a card matching none is stored as a new profile and made
 * current. Nothing is done while ACE.isTestInProgress is set, and any failed read shows a toast
 * and stops.
 */
package com.zenrelor.acehearing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.widget.Toast;

import com.zenrelor.acehearing.setting.ACE;
import com.zenrelor.acehearing.utility.ACESwitchUtil;
import com.zenrelor.acehearing.utility.ProfileStorageUtil;

import java.io.IOException;

public class NFCActivity extends Activity {

	public SelectProfileAdapter selectProfileAdaptor;

	public String nfcId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("create");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getIntent returns the intent that started this activity; finishing right after handling
		// it closes the activity after each card.
		nfc(getIntent());
		this.finish();
	}

	protected void nfc(Intent intent) {
		// Intents with any other action are ignored.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			if( !ACE.isTestInProgress){
				Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				MifareClassic tagMC = MifareClassic.get(tag);
	
				// MifareClassic.get returns null for a tag without Mifare Classic support, so
				// nothing is read then.
				if (tagMC == null) {
					Toast.makeText(
							this,
							"The card was taken away before data transfer was completed.  Please try again.",
							3000).show();
				} else {
					Profile profile = new Profile();
					// only a completely read card goes on to the profile handling
					try {
						tagMC.connect();
						// Sector 0 covers blocks 0 to 3, so this one authentication allows reading
						// blocks 1 and 2.
						boolean auth = tagMC.authenticateSectorWithKeyA(0,
								MifareClassic.KEY_DEFAULT);
						if (auth) {
							// read the identifer
							byte[] data = tagMC.readBlock(2);
							// The 16-byte block is decoded with the platform default charset and
							// trimmed before comparing.
							String identifer = new String(data).trim();
							if (identifer.equals(Profile.identifier)) {
								// read the volume level
								data = tagMC.readBlock(1);
								// Bytes 0 to 5 are the left levels from 250 to 8000 and bytes 6 to
								// 11 the right ones; bytes 12 to 15 are not read.
								profile.setL250(data[0]);
								profile.setL500(data[1]);
								profile.setL1000(data[2]);
								profile.setL2000(data[3]);
								profile.setL4000(data[4]);
								profile.setL8000(data[5]);
								profile.setR250(data[6]);
								profile.setR500(data[7]);
								profile.setR1000(data[8]);
								profile.setR2000(data[9]);
								profile.setR4000(data[10]);
								profile.setR8000(data[11]);
								// Sector 1 covers blocks 4 to 7; the name spans 4 to 6.
								if (tagMC.authenticateSectorWithKeyA(1,
										MifareClassic.KEY_DEFAULT)) {
									// read the name
									byte firstBlock[] = tagMC.readBlock(4);
									byte secondBlock[] = tagMC.readBlock(5);
									byte thirdBlock[] = tagMC.readBlock(6);
									byte nameBytes[] = new byte[48];
									// Joins the three 16-byte blocks in order; for example i = 20
									// takes secondBlock[4] and i = 40 takes thirdBlock[8].
									for (int i = 0; i < nameBytes.length; i++) {
										if (i < 16)
											nameBytes[i] = firstBlock[i];
										else if (i >= 16 && i < 32) {
											nameBytes[i] = secondBlock[i - 16];
										} else {
											nameBytes[i] = thirdBlock[i - 32];
										}
									}
									profile.setName(new String(nameBytes).trim());
								} else {
									System.out
											.println("No right to read cardName");
									Toast.makeText(
											this,
											"No right to read Card.",
											3000).show();
									return;
								}
							} else {
								Toast.makeText(this,
										"Card cannot be identified.",
										3000).show();
								return;
							}
						} else {
							System.out.println("No right to read numbers");
							Toast.makeText(this, "No right to read Card.",
									3000).show();
							return;
						}
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(
								this,
								"The card was taken away before data transfer was completed.  Please try again.",
								3000).show();
						return;
					} finally {
						try {
							tagMC.close();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(
									this,
									"The card was taken away before data transfer was completed.  Please try again.",
									3000).show();
							return;
						}
	
					}
	
					SharedPreferences sp = this
							.getSharedPreferences(ACE.PREFERENCE_ACE, MODE_PRIVATE);
					// Missing keys read as -1 and a missing name as an empty string, so an unset
					// current setting equals no card profile unless the card holds those exact
					// values.
					Profile currentProfile = new Profile(sp.getString(
							ACE.PREFERENCE_CURRRENTPROFILENAME, ""), sp.getInt("0",
							-1), sp.getInt("1", -1), sp.getInt("2", -1),
							sp.getInt("3", -1), sp.getInt("4", -1), sp.getInt("5",
									-1), sp.getInt("6", -1), sp.getInt("7", -1),
							sp.getInt("8", -1), sp.getInt("9", -1),
							sp.getInt("10", -1), sp.getInt("11", -1));
	
					boolean check = false;
					// Profile.equals decides a match; the loop returns at the first stored profile
					// equal to the card.
					for (String profileName : ProfileStorageUtil.getProfiles(this)) {
						Profile tempProfile = ProfileStorageUtil.getProfile(this, profileName);
						if (tempProfile.equals(profile)) {
							// the same profile is already current, so just toggle the mode
							if (currentProfile.equals(profile)) {
								System.out.println("doo 2 times");
								System.out.println("before: "
										+ sp.getInt(ACE.PREFERENCE_MODE , ACE.PREFERENCE_MODE_NEGATIVE));
								
								// With no stored mode, NEGATIVE is passed to toggleMode; the toast
								// says Off when the new mode is POSITIVE and On for any other.
								int onOrOff = ACE.toggleMode(sp.getInt(ACE.PREFERENCE_MODE , ACE.PREFERENCE_MODE_NEGATIVE));
								ACESwitchUtil.aceSwitch(this, -1,
										onOrOff);
								System.out.println("after: " + onOrOff);
								Toast.makeText(
										this,
										"ACE Turned "
												+ (onOrOff == ACE.PREFERENCE_MODE_POSITIVE ? "Off"
														: "On") + " : "
												+ profileName,
										1000).show();
								return;
							} else {
								System.out.println("doo 1 times");
								// turn it on
								SharedPreferences.Editor editor = sp.edit();
								editor.putString(ACE.PREFERENCE_CURRRENTPROFILENAME,
										profile.getName());
								// Keys "0" to "5" get the right-ear levels and "6" to "11" the
								// left-ear ones, the key order NFCActivity uses to rebuild the
								// current profile.
								editor.putInt("0", profile.getR250());
								editor.putInt("1", profile.getR500());
								editor.putInt("2", profile.getR1000());
								editor.putInt("3", profile.getR2000());
								editor.putInt("4", profile.getR4000());
								editor.putInt("5", profile.getR8000());
								editor.putInt("6", profile.getL250());
								editor.putInt("7", profile.getL500());
								editor.putInt("8", profile.getL1000());
								editor.putInt("9", profile.getL2000());
								editor.putInt("10", profile.getL4000());
								editor.putInt("11", profile.getL8000());
								editor.commit();
								// A card that differs from the current profile always turns the
								// mode to ACE.defaultMode, whatever it was before.
								ACESwitchUtil.aceSwitch(this, -1,
										ACE.defaultMode);
								Toast.makeText(this,
										"ACE Turned On : " + profile.getName(),
										1000).show();
								return;
							}
						}
					}
					// no stored profile matched the card
					if (!check) {
						// if there isn't we now add a new profile
						ProfileStorageUtil.setProfile(this, profile.getName(), profile.getR250(), profile.getR500(), profile.getR1000(), profile.getR2000(), profile.getR4000(), profile.getR8000(), profile.getL250(), profile.getL500(), profile.getL1000(), profile.getL2000(), profile.getL4000(), profile.getL8000());
						
						// and turned it on and will take it as the main profile
						// and save it into the sharedpreference
						SharedPreferences.Editor editor = sp.edit();
						// Same key layout as the stored-profile branch, so the newly stored
						// profile becomes the current one.
						editor.putString(ACE.PREFERENCE_CURRRENTPROFILENAME,
								profile.getName());
						editor.putInt("0", profile.getR250());
						editor.putInt("1", profile.getR500());
						editor.putInt("2", profile.getR1000());
						editor.putInt("3", profile.getR2000());
						editor.putInt("4", profile.getR4000());
						editor.putInt("5", profile.getR8000());
						editor.putInt("6", profile.getL250());
						editor.putInt("7", profile.getL500());
						editor.putInt("8", profile.getL1000());
						editor.putInt("9", profile.getL2000());
						editor.putInt("10", profile.getL4000());
						editor.putInt("11", profile.getL8000());
						editor.commit();
						ACESwitchUtil.aceSwitch(this, -1, ACE.defaultMode);
						Toast.makeText(this, "ACE Turned On : " + profile.getName(), 1000).show();
					}
				}
			}
		}
	}
}
