/*
 * Main menu screen that sends button and options-menu taps to other activities and keeps a
 * five-position slide switch in step with the stored mode preference. On first run it seeds two
 * default profiles and the current-setting preferences. On creation it also picks an audio mode
 * from the wired headset state, registers a headset-plug receiver that onDestroy unregisters,
 * fills the shared sensor queue once, and starts SensorService. While resumed it listens to the
 * gravity sensor and moves ACE.audioMode between Left and Right as the device tilts. Switch moves
 * go through ACESwitchUtil.aceSwitch, and regaining focus re-reads the mode so changes made
 * elsewhere show up.
 */
package com.zenrelor.acehearing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.zenrelor.acehearing.setting.ACE;
import com.zenrelor.acehearing.utility.ACESwitchUtil;
import com.zenrelor.acehearing.utility.ProfileStorageUtil;

public class MainMenuActivity extends Activity implements View.OnClickListener,
		SensorEventListener {

	public static final int TOPWIDGET_ID = Menu.FIRST;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);
		((Button) findViewById(R.id.mainMenu_btn_hearingTest))
				.setOnClickListener(this);
		((Button) findViewById(R.id.mainMenu_btn_testResult))
				.setOnClickListener(this);
		((Button) findViewById(R.id.mainMenu_btn_liveAmp))
				.setOnClickListener(this);
		((Button) findViewById(R.id.mainMenu_btn_selectProfile))
				.setOnClickListener(this);

		// First-run seeding is keyed on PREFERENCE_ISFIRST, which defaults to true, so a fresh
		// preference store always takes this branch once.
		SharedPreferences sp = this.getSharedPreferences(
				ACE.PREFERENCE_ACE, MODE_PRIVATE);

		// check if this is the first time using the App
		if (sp.getBoolean(ACE.PREFERENCE_ISFIRST, true)) {
			// if yes, remove all the profiles, add two default profiles, and
			// turn on the App
			ProfileStorageUtil.removeAllProfiles(this);

			// Each call gives a profile name and twelve levels; the same twelve "Low Tone" values
			// are written below as the current setting, so the seeded current setting matches this
			// stored profile.
			ProfileStorageUtil.setProfile(this, "Low Tone", 7, 5, 1, 1, 0, 0,
					7, 5, 1, 1, 0, 0);
			// Binds a card id to the profile just stored, so the profile must exist first.
			ProfileStorageUtil.setNfcId(this, "Low Tone", "a2402791");

			ProfileStorageUtil.setProfile(this, "High Tone", 0, 0, 1, 1, 5, 7,
					0, 0, 1, 1, 5, 7);
			ProfileStorageUtil.setNfcId(this, "High Tone", "8cbc43f8");

			// set the current profile to the default profile
			SharedPreferences.Editor editor = sp.edit();
			// Clearing the flag keeps this block from running again; commit at the end writes all
			// edits at once and synchronously.
			editor.putBoolean(ACE.PREFERENCE_ISFIRST, false);

			editor.putString(ACE.PREFERENCE_CURRRENTPROFILENAME,
					"Low Tone");
			editor.putInt(ACE.PREFERENCE_MODE,
					ACE.PREFERENCE_MODE_POSITIVE);
			editor.putBoolean(ACE.PREFERENCE_TOGGLEMODE, true);
			editor.putInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL);

			// Keys "0" to "11" hold the current twelve levels, read back in this order by
			// NFCActivity to build the current profile; here they copy "Low Tone".
			editor.putInt("0", 7);
			editor.putInt("1", 5);
			editor.putInt("2", 1);
			editor.putInt("3", 1);
			editor.putInt("4", 0);
			editor.putInt("5", 0);
			editor.putInt("6", 7);
			editor.putInt("7", 5);
			editor.putInt("8", 1);
			editor.putInt("9", 1);
			editor.putInt("10", 0);
			editor.putInt("11", 0);
			editor.commit();

		}
		// Runs on every creation, not only on first run.
		ACESwitchUtil.sendNotification(this);
		// refresh the widget
		ACESwitchUtil.broadcastRefreshWidget(this);

		slideSwitch = (SlideSwitchView) findViewById(R.id.slideSwitch);
		// The checks below map NEGATIVE to RIGHT, SLIGHT_NEGATIVE to SLIGHT_RIGHT, ZERO to MIDDLE,
		// SLIGHT_POSITIVE to SLIGHT_LEFT and POSITIVE to LEFT; a stored value matching none leaves
		// the switch as laid out.
		slideSwitch.setOnStateChangedListener(onStateChangedListener);
		// put the slide to the right place
		if (sp.getInt(ACE.PREFERENCE_MODE,
				ACE.PREFERENCE_MODE_POSITIVE) == ACE.PREFERENCE_MODE_NEGATIVE) {
			slideSwitch.setState(SlideSwitchView.STATE_RIGHT);
		} else if (sp.getInt(ACE.PREFERENCE_MODE,
				ACE.PREFERENCE_MODE_POSITIVE) == ACE.PREFERENCE_MODE_SLIGHT_NEGATIVE) {
			slideSwitch.setState(SlideSwitchView.STATE_SLIGHT_RIGHT);
		} else if (sp.getInt(ACE.PREFERENCE_MODE,
				ACE.PREFERENCE_MODE_POSITIVE) == ACE.PREFERENCE_MODE_ZERO) {
			slideSwitch.setState(SlideSwitchView.STATE_MIDDLE);
		} else if (sp.getInt(ACE.PREFERENCE_MODE,
				ACE.PREFERENCE_MODE_POSITIVE) == ACE.PREFERENCE_MODE_SLIGHT_POSITIVE) {
			slideSwitch.setState(SlideSwitchView.STATE_SLIGHT_LEFT);
		} else if (sp.getInt(ACE.PREFERENCE_MODE,
				ACE.PREFERENCE_MODE_POSITIVE) == ACE.PREFERENCE_MODE_POSITIVE) {
			slideSwitch.setState(SlideSwitchView.STATE_LEFT);
		}
		// Publishes the view through a static field on ACE, so it can be reached without this
		// activity.
		ACE.slideSwitchView = slideSwitch;

		AudioManager manager = (AudioManager) this.getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		// Both means tilt switching is off; Ligthed is later replaced by Left or Right in
		// onSensorChanged.
		if (manager.isWiredHeadsetOn()) {
			ACE.audioMode = ACE.AudioMode.Both;
		} else 
			ACE.audioMode = ACE.AudioMode.Ligthed;

		/** register the headset Plugin */
		receiver = new ACELiveAmpReceiver();
		IntentFilter filter = new IntentFilter(
				"android.intent.action.HEADSET_PLUG");

		registerReceiver(receiver, filter);

		// The queue is filled only while the counter is zero, so re-creating the activity does not
		// refill it; after the loop the counter equals QUEUE_MAX and every slot holds the sensor
		// value of the setting for this device model.
		if (ACE.currentSensorCounter == 0) {
			for (int i = 0; i < ACE.QUEUE_MAX; i++) {
				ACE.currentSensorQueue[ACE.currentSensorCounter++] = ACE
						.getSettingInstance(Build.MODEL)
						.getSenserValue();
			}
		}
		startService(new Intent(this, SensorService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		SensorManager mSensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor mSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_GRAVITY);

		// Clearing any earlier registration for this sensor before registering again leaves one
		// listener per resume.
		mSensorManager.unregisterListener(this, mSensor);
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume registers the gravity listener again.
		((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
	}

	/** The headset receiver that onCreate registers. */
	private ACELiveAmpReceiver receiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; each creation registers a new receiver, which
		// this releases.
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		// PREFERENCE_OLDHEARINGTEST defaults to false, so the older hearing-test activity opens
		// only when that preference was set to true.
		if (v.getId() == R.id.mainMenu_btn_hearingTest) {

			SharedPreferences sp = this.getSharedPreferences(
					ACE.PREFERENCE_ACE, MODE_PRIVATE);

			// for people who are experiencing problem using the graphic hearing
			// test
			if (sp.getBoolean(ACE.PREFERENCE_OLDHEARINGTEST, false)) {
				Intent myIntent = new Intent(this, HearingTestActivity_old.class);
				startActivity(myIntent);
			} else {
				Intent myIntent = new Intent(this, HearingTestActivity.class);
				startActivity(myIntent);
			}
		} else if (v.getId() == R.id.mainMenu_btn_testResult) {
			Intent myIntent = new Intent(this, GraphViewActivity.class);
			startActivity(myIntent);
		} else if (v.getId() == R.id.mainMenu_btn_liveAmp) {
			Intent myIntent = new Intent(this, ACELiveAmpActivity.class);
			startActivity(myIntent);
		} else if (v.getId() == R.id.mainMenu_btn_selectProfile) {
			Intent myIntent = new Intent(this, SelectProfileActivity.class);
			startActivity(myIntent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both items use Menu.NONE as item id, so onOptionsItemSelected tells them apart by group
		// id, 1 or 2.
		menu.add(1, Menu.NONE, Menu.NONE, R.string.setting);
		menu.add(2, Menu.NONE, Menu.NONE, R.string.input_test_result);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getGroupId() == 1 && item.getItemId() == Menu.NONE) {
			Intent myIntent = new Intent(this, SettingActivity.class);
			startActivity(myIntent);
		} else if (item.getGroupId() == 2 && item.getItemId() == Menu.NONE) {
			Intent myIntent = new Intent(this, InputTestResultActivity.class);
			startActivity(myIntent);
		}
		return true;
	}

	private SlideSwitchView slideSwitch;

	/**
	 * Inverse of the mode-to-position mapping in onCreate; every case passes -1 as the second
	 * argument to aceSwitch.
	 */
	private SlideSwitchView.OnStateChangedListener onStateChangedListener = new SlideSwitchView.OnStateChangedListener() {

		@Override
		public void onStateChanged(SlideSwitchView view, int which) {
			System.out.println("switching: " + "chag " + which);
			if (which == SlideSwitchView.STATE_MIDDLE) {
				ACESwitchUtil.aceSwitch(MainMenuActivity.this,
						-1, ACE.PREFERENCE_MODE_ZERO);
			} else if (which == SlideSwitchView.STATE_LEFT) {
				ACESwitchUtil.aceSwitch(MainMenuActivity.this,
						-1, ACE.PREFERENCE_MODE_POSITIVE);
			} else if (which == SlideSwitchView.STATE_RIGHT) {
				ACESwitchUtil.aceSwitch(MainMenuActivity.this,
						-1, ACE.PREFERENCE_MODE_NEGATIVE);
			} else if (which == SlideSwitchView.STATE_SLIGHT_LEFT) {
				ACESwitchUtil.aceSwitch(MainMenuActivity.this,
						-1, ACE.PREFERENCE_MODE_SLIGHT_POSITIVE);
			} else if (which == SlideSwitchView.STATE_SLIGHT_RIGHT) {
				ACESwitchUtil.aceSwitch(MainMenuActivity.this,
						-1, ACE.PREFERENCE_MODE_SLIGHT_NEGATIVE);
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Same mapping as onCreate, run on each gain of focus so a mode changed by another screen
		// or a card tap is shown on return.
		if (hasFocus) {
			SharedPreferences sp = this.getSharedPreferences(
					ACE.PREFERENCE_ACE, MODE_PRIVATE);
			if (sp.getInt(ACE.PREFERENCE_MODE,
					ACE.PREFERENCE_MODE_POSITIVE) == ACE.PREFERENCE_MODE_NEGATIVE) {
				slideSwitch.setState(SlideSwitchView.STATE_RIGHT);
			} else if (sp.getInt(ACE.PREFERENCE_MODE,
					ACE.PREFERENCE_MODE_POSITIVE) == ACE.PREFERENCE_MODE_SLIGHT_NEGATIVE) {
				slideSwitch.setState(SlideSwitchView.STATE_SLIGHT_RIGHT);
			} else if (sp.getInt(ACE.PREFERENCE_MODE,
					ACE.PREFERENCE_MODE_POSITIVE) == ACE.PREFERENCE_MODE_ZERO) {
				slideSwitch.setState(SlideSwitchView.STATE_MIDDLE);
			} else if (sp.getInt(ACE.PREFERENCE_MODE,
					ACE.PREFERENCE_MODE_POSITIVE) == ACE.PREFERENCE_MODE_SLIGHT_POSITIVE) {
				slideSwitch.setState(SlideSwitchView.STATE_SLIGHT_LEFT);
			} else if (sp.getInt(ACE.PREFERENCE_MODE,
					ACE.PREFERENCE_MODE_POSITIVE) == ACE.PREFERENCE_MODE_POSITIVE) {
				slideSwitch.setState(SlideSwitchView.STATE_LEFT);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Time of the last Left/Right flip, or -1 once the widget refresh for that flip has been
	 * broadcast; it starts at creation time.
	 */
	private long lastTime = System.currentTimeMillis();

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		System.out.println("Gravity changed");
		// No tilt switching with a wired headset, or when PREFERENCE_TOGGLEMODE, default true, is
		// false.
		if (ACE.audioMode == ACE.AudioMode.Both)
			return;
		SharedPreferences sp = this.getSharedPreferences(
				ACE.PREFERENCE_ACE, MODE_PRIVATE);
		if (!sp.getBoolean(ACE.PREFERENCE_TOGGLEMODE, true))
			return;
		
		if (sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY)
			if (ACE.audioMode != ACE.AudioMode.Both
					&& ACE.audioMode != ACE.AudioMode.Unplugged) {
				float x = sensorEvent.values[0];
				// Values between 0 and 2 fall in neither branch and keep the current side.
				// Example: a flip from Right to Left at 5000 ms sets lastTime to 5000; events up
				// to 6000 ms broadcast nothing; the first later event still on Left broadcasts and
				// sets -1, so no further refresh comes until the next flip.
				if (x > 2.0f) {
					if( ACE.audioMode == ACE.AudioMode.Right){
						lastTime = System.currentTimeMillis();
					}
					ACE.audioMode = ACE.AudioMode.Left;
					if( lastTime != -1 &&  lastTime + 1000 < System.currentTimeMillis()){
						ACESwitchUtil.broadcastRefreshWidget(this);
						lastTime = -1;
					}
				} else if (x < 0.0f) {
					if(ACE.audioMode == ACE.AudioMode.Left) {
						lastTime = System.currentTimeMillis();
					}
					ACE.audioMode = ACE.AudioMode.Right;
					if(lastTime != -1 &&  lastTime + 1000 < System.currentTimeMillis()){
						ACESwitchUtil.broadcastRefreshWidget(this);
						lastTime = -1;
					}
				}
			}
	}

}
