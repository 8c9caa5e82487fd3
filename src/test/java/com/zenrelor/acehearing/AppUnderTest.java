package com.zenrelor.acehearing;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenrelor.acehearing.setting.ACE;

import java.io.File;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What every test starts from: the app's state from other tests cleared, and /sdcard there. */
public abstract class AppUnderTest {
	Application app;
	SharedPreferences sp;

	@Before
	public void resetApp() {
		// ACE's static fields outlive one test in Robolectric's class loader.
		new File("/sdcard").mkdirs();
		new File("/sdcard/ACEHearing.dat").delete();
		ACE.isTestInProgress = false;
		ACE.audioMode = ACE.AudioMode.Unplugged;
		ACE.defaultMode = ACE.PREFERENCE_MODE_NEGATIVE;
		ACE.slideSwitchView = null;
		ACE.onOffSwitchView = null;
		ACE.setLiveOn(false);
		ACE.currentSensorCounter = 0;
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences(ACE.PREFERENCE_ACE, Context.MODE_PRIVATE);
	}

	/** Starts the activity that the manifest's launcher entry names, as the home screen does. */
	static ActivityController<MainMenuActivity> launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainMenuActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainMenuActivity.class, intent).setup();
	}

	/** Stores twelve levels, right ear then left, as a finished hearing test leaves them. */
	void storeLevels(int[] levels) {
		SharedPreferences.Editor editor = sp.edit();
		for (int i = 0; i < 12; i++)
			editor.putInt(String.valueOf(i), levels[i]);
		editor.commit();
	}
}
