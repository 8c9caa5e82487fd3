/*
 * Runs an ear-by-ear hearing test and turns it into a saved profile. onCreate stops SensorService,
 * takes audio focus, sets the music volume and shows a TestView. The TestView then reports state
 * changes to onStateChangedListener, which plays, loops, re-levels or stops one SoundPool tone per
 * ear and frequency and records a level for each in resultMap. When the right ear finishes,
 * saveResult estimates any frequency left unmeasured from the 1000 and 4000 results. It then
 * writes twelve ints to preferences and swaps in a result layout, whose done action stores the
 * profile and closes the activity. initSounds must have run before the listener fires, since it
 * creates every map the listener reads.
 */
package com.zenrelor.acehearing;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrelor.acehearing.TestView.OnStateChangedListener;
import com.zenrelor.acehearing.TestView.TestFrequency;
import com.zenrelor.acehearing.TestView.TestState;
import com.zenrelor.acehearing.setting.ACE;
import com.zenrelor.acehearing.utility.ACESwitchUtil;
import com.zenrelor.acehearing.utility.ProfileStorageUtil;

import java.io.File;
import java.util.HashMap;

public class HearingTestActivity extends Activity {

	/**
	 * Created in onCreate; the listener changes its state, buttons, dialog and bars directly.
	 */
	private TestView testView;
	/**
	 * Set to null by saveResult after release, which is why onDestroy checks it.
	 */
	private SoundPool soundPool;
	/**
	 * Sample ids returned by SoundPool.load, one per ear and frequency, used as the argument to
	 * play.
	 */
	private HashMap<TestFrequency, Integer> soundPoolMap;
	/**
	 * Latest stream id returned by play for each frequency, used by stopSound and setVolume; an
	 * entry is replaced on every replay.
	 */
	private HashMap<TestFrequency, Integer> soundIdMap;
	
	/**
	 * Slider level per frequency, set to (int)((maxLevel - 1) * value); a frequency that was never
	 * touched stays absent until saveResult estimates it.
	 */
	private HashMap<TestFrequency, Integer> resultMap;

	@Override
	protected void onPause() {
		super.onPause();
		// Called on both pause and stop so the line stops whichever callback runs.
		testView.stopLine();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		testView.stopLine();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the results: saveResult has not released the pool. Later plays on a released
		// pool do nothing.
		if(soundPool != null)
			soundPool.release();
		((AudioManager) getApplicationContext().getSystemService(Service.AUDIO_SERVICE)).abandonAudioFocus(null);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Removes any earlier file at this fixed path before a new test starts.
		File file = new File("/sdcard/ACEHearing.dat");
		if(file.exists())
			file.delete();
		// Stops SensorService for the test; nothing here starts it again.
		stopService(new Intent(this, SensorService.class));
		// Cleared again in doneButtonOnClick; NFC cards are ignored until then.
		ACE.isTestInProgress = true;
		AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Service.AUDIO_SERVICE);		
		// The listener is null, so a loss of focus during the test is not reported back.
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		// The per-model setting converts the stream maximum into the test volume; FLAG_SHOW_UI
		// shows the system volume panel.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ACE.getSettingInstance(Build.MODEL).getTestVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), AudioManager.FLAG_SHOW_UI);
		
		Display display = getWindowManager().getDefaultDisplay();
		testView = new TestView(this, display.getWidth(), display.getHeight());
		testView.setOnStateChangedListener(onStateChangedListener);
		
		SharedPreferences sp = getSharedPreferences(ACE.PREFERENCE_ACE, 0);
		// Defaults to showing the line when the preference has never been written.
		testView.showLine = sp.getBoolean(ACE.PREFERENCE_SHOWLINE, true);
		
		setContentView(testView);
		
		// Creates the pool and the maps that every listener branch relies on.
		initSounds();
	}
	
	private OnStateChangedListener onStateChangedListener = new OnStateChangedListener() {
		
		@Override
		public void onStateChanged(TestView view, TestState testState, TestFrequency frequency, double value) {
			// Idle states play the tone once at its recorded level, or at maxLevel - 1 when none
			// is recorded yet.
			if(testState == TestState.L_NORMAL || testState == TestState.L_DETAIL || testState == TestState.R_NORMAL || testState == TestState.R_DETAIL) {
				playSound(frequency, ACE.getSettingInstance(Build.MODEL).getVolume(frequency.toId(), resultMap.get(frequency) == null ? (ACE.getSettingInstance(Build.MODEL).getMaxLevel(frequency.toId()) - 1) : resultMap.get(frequency)), false);
			}
			else if(testState == TestState.L_NORMAL_ONE_IN || testState == TestState.L_DETAIL_ONE_IN || testState == TestState.R_NORMAL_ONE_IN || testState == TestState.R_DETAIL_ONE_IN) {
				// A touch records the level and plays the tone on loop at it; with maxLevel 12 and
				// value 0.5 this is (int)(11 * 0.5) = 5.
				resultMap.put(frequency, (int)((ACE.getSettingInstance(Build.MODEL).getMaxLevel(frequency.toId()) - 1) * value));
				playSound(frequency, ACE.getSettingInstance(Build.MODEL).getVolume(frequency.toId(), (int)((ACE.getSettingInstance(Build.MODEL).getMaxLevel(frequency.toId()) - 1) * value)), true);
			}
			else if(testState == TestState.L_NORMAL_ONE_OUT || testState == TestState.L_DETAIL_ONE_OUT || testState == TestState.R_NORMAL_ONE_OUT || testState == TestState.R_DETAIL_ONE_OUT) {
				// Release records the final level, stops the loop and returns the view to the
				// matching idle state of the same ear and mode.
				resultMap.put(frequency, (int)((ACE.getSettingInstance(Build.MODEL).getMaxLevel(frequency.toId()) - 1) * value));
				stopSound(frequency);
				if(testState == TestState.L_DETAIL_ONE_OUT || testState == TestState.R_DETAIL_ONE_OUT) {
					if(testState == TestState.L_DETAIL_ONE_OUT)
						testView.state = TestState.L_DETAIL;
					else
						testView.state = TestState.R_DETAIL;
				}
				else {
					if(testState == TestState.L_NORMAL_ONE_OUT)
						testView.state = TestState.L_NORMAL;
					else
						testView.state = TestState.R_NORMAL;
				}
				// Passes the OUT state, not the idle state just set, because checkButtonOK matches
				// on OUT states.
				checkButtonOK(testState);
			}
			else if(testState == TestState.L_NORMAL_ONE_MOVE || testState == TestState.L_DETAIL_ONE_MOVE || testState == TestState.R_DETAIL_ONE_MOVE|| testState == TestState.R_NORMAL_ONE_MOVE) {
				// Dragging changes the volume of the stream already playing instead of restarting
				// it.
				resultMap.put(frequency, (int)((ACE.getSettingInstance(Build.MODEL).getMaxLevel(frequency.toId()) - 1) * value));
				setVolume(frequency, ACE.getSettingInstance(Build.MODEL).getVolume(frequency.toId(), (int)((ACE.getSettingInstance(Build.MODEL).getMaxLevel(frequency.toId()) - 1) * value)));
			}			
			else if(testState == TestState.L_NORMAL_FINISH) {
				// Both normal-finish states show the same yes/no dialog and hide OK until the user
				// answers.
				testView.dialog.enabled = true;
				testView.button_yes.enabled = true;
				testView.button_no.enabled = true;
				testView.button_ok.enabled = false;
			}
			else if(testState == TestState.R_NORMAL_FINISH) {
				testView.dialog.enabled = true;
				testView.button_yes.enabled = true;
				testView.button_no.enabled = true;
				testView.button_ok.enabled = false;
			}
			else if(testState == TestState.L_FINISH) {
				// Switches from the left ear to the right: each bar is relabelled to the right-ear
				// frequency and reset to its minimum before the animation starts.
				testView.state = TestState.L_TO_R_ANIMATION;
				testView.button_ok.enabled = false;
				for(TestBar testBar : testView.list_normal_bar) {
					if(testBar.frequency == TestFrequency.L_1000)
						testBar.frequency = TestFrequency.R_1000;
					else if(testBar.frequency == TestFrequency.L_4000)
						testBar.frequency = TestFrequency.R_4000;
					testBar.button_y = testBar.button_min;
				}
				for(TestBar testBar : testView.list_detail_bar) {
					if(testBar.frequency == TestFrequency.L_500)
						testBar.frequency = TestFrequency.R_500;
					else if(testBar.frequency == TestFrequency.L_2000)
						testBar.frequency = TestFrequency.R_2000;
					else if(testBar.frequency == TestFrequency.L_8000)
						testBar.frequency = TestFrequency.R_8000;
					testBar.button_y = testBar.button_min;
				}
				testView.animation_startAutoMove();
			}
			else if(testState == TestState.R_FINISH)
				saveResult();
			
			else if(testState == TestState.L_DETAIL_ANIMATION || testState == TestState.R_DETAIL_ANIMATION){
				// Hides the dialog before the detail bars animate in.
				testView.dialog.enabled = false;
				testView.button_yes.enabled = false;
				testView.button_no.enabled = false;				
				testView.animation_startAutoMove();
			}
		}
	};
	
	private void initSounds() {
		// Up to 4 streams at once on the music stream, which onCreate has set to the test volume.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<TestFrequency, Integer>();
		soundIdMap = new HashMap<TestFrequency, Integer>();
		resultMap = new HashMap<TestFrequency, Integer>();
		// load returns an id at once; the sample can be played once decoding finishes.
		soundPoolMap.put(TestFrequency.L_500, soundPool.load(getBaseContext(), R.raw.l500, 1));
		soundPoolMap.put(TestFrequency.L_1000, soundPool.load(getBaseContext(), R.raw.l1000, 1));
		soundPoolMap.put(TestFrequency.L_2000, soundPool.load(getBaseContext(), R.raw.l2000, 1));
		soundPoolMap.put(TestFrequency.L_4000, soundPool.load(getBaseContext(), R.raw.l4000, 1));
		soundPoolMap.put(TestFrequency.L_8000, soundPool.load(getBaseContext(), R.raw.l8000, 1));
		soundPoolMap.put(TestFrequency.R_500, soundPool.load(getBaseContext(), R.raw.r500, 1));
		soundPoolMap.put(TestFrequency.R_1000, soundPool.load(getBaseContext(), R.raw.r1000, 1));
		soundPoolMap.put(TestFrequency.R_2000, soundPool.load(getBaseContext(), R.raw.r2000, 1));
		soundPoolMap.put(TestFrequency.R_4000, soundPool.load(getBaseContext(), R.raw.r4000, 1));
		soundPoolMap.put(TestFrequency.R_8000, soundPool.load(getBaseContext(), R.raw.r8000, 1));
	}
	public void playSound(TestFrequency type, double streamVolume, boolean isLoop) {
		// Stops the previous stream for this frequency so replays never overlap.
		stopSound(type);
		// A loop of -1 repeats until stopped and 0 plays once; the same volume goes to both
		// channels at priority 1 and normal rate.
		soundIdMap.put(type, soundPool.play(soundPoolMap.get(type), (float)streamVolume, (float)streamVolume, 1, isLoop ? -1 : 0, 1.0f));
	}
	public void stopSound(TestFrequency type) {
		// Nothing to stop if this frequency has never been played.
		if(soundIdMap.get(type) != null)
			soundPool.stop(soundIdMap.get(type));
	}
	public void setVolume(TestFrequency type, double level) {
		soundPool.setVolume(soundIdMap.get(type), (float)level, (float)level);
	}
	private void checkButtonOK(TestState testState) {
		// Enables OK only once every bar of the current ear and mode has a level: 1000 and 4000 in
		// normal mode, and 500, 2000 and 8000 in detail mode. It never disables OK.
		if(testState == TestState.L_NORMAL_ONE_OUT && resultMap.get(TestFrequency.L_1000) != null && resultMap.get(TestFrequency.L_4000) != null)
			testView.button_ok.enabled = true;
		else if(testState == TestState.L_DETAIL_ONE_OUT && resultMap.get(TestFrequency.L_500) != null && resultMap.get(TestFrequency.L_2000) != null && resultMap.get(TestFrequency.L_8000) != null)
			testView.button_ok.enabled = true;
		else if(testState == TestState.R_NORMAL_ONE_OUT && resultMap.get(TestFrequency.R_1000) != null && resultMap.get(TestFrequency.R_4000) != null)
			testView.button_ok.enabled = true;
		else if(testState == TestState.R_DETAIL_ONE_OUT && resultMap.get(TestFrequency.R_500) != null && resultMap.get(TestFrequency.R_2000) != null && resultMap.get(TestFrequency.R_8000) != null)
			testView.button_ok.enabled = true;
	}
	
	private void saveResult() {
		// Replaces the TestView, so the bars no longer receive input.
		setContentView(R.layout.testresult);
		
		// One label per consecutive pair in testFrequencys.
		int[] textViewIds = {
				R.id.textView4,
				R.id.textView6,
				R.id.textView8,
				R.id.textView10,
				R.id.textView12,
				R.id.textView14
		};
		
		// Read in pairs. R_500 and L_500 appear twice, so their labels rate 500 alone, while the
		// other labels rate 1000 with 2000 and 4000 with 8000.
		TestFrequency[] testFrequencys = {
				TestFrequency.R_500,
				TestFrequency.R_500,
				TestFrequency.R_1000,
				TestFrequency.R_2000,
				TestFrequency.R_4000,
				TestFrequency.R_8000,
				TestFrequency.L_500,
				TestFrequency.L_500,
				TestFrequency.L_1000,
				TestFrequency.L_2000,
				TestFrequency.L_4000,
				TestFrequency.L_8000
		};

		int result;
		
		// Let d = R_4000 - R_1000; both must be present because they are unboxed here. With R_1000
		// = 4 and R_4000 = 8, d = 4, so R_500 = 4 - 2 = 2, R_2000 = 4 + 2 = 6 and R_8000 = 8. With
		// R_1000 = 8 and R_4000 = 4, R_500 = 8, R_2000 = 6 and R_8000 = 2.
		if(resultMap.get(TestFrequency.R_500) == null) {
			// A falling slope copies R_1000 into R_500 unclamped; otherwise the result is half the
			// slope below R_1000.
			if(resultMap.get(TestFrequency.R_4000) - resultMap.get(TestFrequency.R_1000) < 0) {
				result = resultMap.get(TestFrequency.R_1000);
			}
			else
				result = resultChecking(resultMap.get(TestFrequency.R_1000) - (resultMap.get(TestFrequency.R_4000) - resultMap.get(TestFrequency.R_1000))/2 , TestFrequency.R_500);

			resultMap.put(TestFrequency.R_500, result);
		}
		if(resultMap.get(TestFrequency.R_2000) == null) {
			result = resultMap.get(TestFrequency.R_1000);
			result = resultChecking(result + (resultMap.get(TestFrequency.R_4000) - resultMap.get(TestFrequency.R_1000))/2, TestFrequency.R_2000);
			resultMap.put(TestFrequency.R_2000, result);
		}
		
		if(resultMap.get(TestFrequency.R_8000) == null) {
			// A rising slope copies R_4000 into R_8000 unclamped. A zero or falling slope extends
			// it by d / 2, which truncates toward zero, so d = -3 adds -1.
			if(resultMap.get(TestFrequency.R_4000) - resultMap.get(TestFrequency.R_1000) > 0) {
				result = resultMap.get(TestFrequency.R_4000);
			}
			else {
				result = resultMap.get(TestFrequency.R_4000);
				result = resultChecking(result + (resultMap.get(TestFrequency.R_4000) - resultMap.get(TestFrequency.R_1000))/2, TestFrequency.R_8000);
			}
				
			resultMap.put(TestFrequency.R_8000, result);
		}
		
		// The left ear uses the same estimates as the right ear.
		if(resultMap.get(TestFrequency.L_500) == null) {
			if(resultMap.get(TestFrequency.L_4000) - resultMap.get(TestFrequency.L_1000) < 0) {
				result = resultMap.get(TestFrequency.L_1000);
			}
			else
				result = resultChecking(resultMap.get(TestFrequency.L_1000) - (resultMap.get(TestFrequency.L_4000) - resultMap.get(TestFrequency.L_1000))/2, TestFrequency.L_500);

			resultMap.put(TestFrequency.L_500, result);
		}
		
		if(resultMap.get(TestFrequency.L_2000) == null) {
			result = resultMap.get(TestFrequency.L_1000);
			result = resultChecking(result + (resultMap.get(TestFrequency.L_4000) - resultMap.get(TestFrequency.L_1000))/2,TestFrequency.L_2000);
			resultMap.put(TestFrequency.L_2000, result);
		}
		
		if(resultMap.get(TestFrequency.L_8000) == null) {
			if(resultMap.get(TestFrequency.L_4000) - resultMap.get(TestFrequency.L_1000) > 0) {
				result = resultMap.get(TestFrequency.L_4000);
			}
			else {
				result = resultMap.get(TestFrequency.L_4000);
				result = resultChecking(result + (resultMap.get(TestFrequency.L_4000) - resultMap.get(TestFrequency.L_1000))/2, TestFrequency.L_8000);
			}
				
			resultMap.put(TestFrequency.L_8000, result);
		}
		
		SharedPreferences sp = getSharedPreferences(ACE.PREFERENCE_ACE, 0);
		Editor editor = sp.edit();
		// Keys "0" to "11" follow the order of testFrequencys; commit writes synchronously before
		// the results are shown.
		editor.putInt("0", resultMap.get(TestFrequency.R_500));
		editor.putInt("1", resultMap.get(TestFrequency.R_500));
		editor.putInt("2", resultMap.get(TestFrequency.R_1000));
		editor.putInt("3", resultMap.get(TestFrequency.R_2000));
		editor.putInt("4", resultMap.get(TestFrequency.R_4000));
		editor.putInt("5", resultMap.get(TestFrequency.R_8000));
		editor.putInt("6", resultMap.get(TestFrequency.L_500));
		editor.putInt("7", resultMap.get(TestFrequency.L_500));
		editor.putInt("8", resultMap.get(TestFrequency.L_1000));
		editor.putInt("9", resultMap.get(TestFrequency.L_2000));
		editor.putInt("10", resultMap.get(TestFrequency.L_4000));
		editor.putInt("11", resultMap.get(TestFrequency.L_8000));
		editor.commit();

		int sum = 0;
		int textIndex = 0;
		// Each odd index closes a pair. Its integer average sets the label: up to 3 is normal, up
		// to 7 mediocre and up to 11 weak, and a higher average leaves the label empty. For
		// example, levels 4 and 6 average 5, which is mediocre.
		for(int i = 0;i < 12;i++) {
			sum += resultMap.get(testFrequencys[i]);
			if(i % 2 == 1) {
				int average = sum / 2;
				String resultStr = "";
				TextView tv;
				if(average <=  3)
					resultStr = getResources().getString(R.string.normal);
				else if(average <=  7) 
					resultStr = getResources().getString(R.string.mediocre);
				else if(average <=  11)
					resultStr = getResources().getString(R.string.weak);
				tv = (TextView)findViewById(textViewIds[textIndex]);
				tv.setText(resultStr);
				textIndex++;
				sum = 0;
			}
		}
		
		// button1 saves the profile and closes the activity; button2 opens the graph on top.
		Button bt = (Button)findViewById(R.id.button1);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doneButtonOnClick();
			}
		});
		
		bt = (Button) findViewById(R.id.button2);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent myIntent = new Intent(HearingTestActivity.this, GraphViewActivity.class);
				startActivity(myIntent);
			}
		});
		
		EditText tb_profileName = (EditText)findViewById(R.id.result_tb_profileName);
		tb_profileName.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						// Enter acts only on the down event, yet both its down and up events are
						// consumed.
						doneButtonOnClick();
					}
				}
				// Other keys reach the field, so typing and delete work.
				return keyCode == KeyEvent.KEYCODE_ENTER;
			}
		});
		
		// The tones are no longer needed once the results are shown; onDestroy sees null and skips
		// a second release.
		soundPool.release();
		soundPool = null;
		System.gc();
	}
	
	private int resultChecking(int result, TestFrequency testFrequency) {
		
		// Clamps to 0 through maxLevel. This ceiling is one above the largest slider level,
		// maxLevel - 1, so with maxLevel 12 an estimate of 14 becomes 12.
		if(result < 0)
			result = 0;
		
		if(result > ACE.getSettingInstance(Build.MODEL).getMaxLevel(testFrequency.toId()))
			result = ACE.getSettingInstance(Build.MODEL).getMaxLevel(testFrequency.toId());
		
		return result;
	}
	
	private void doneButtonOnClick() {

		// The profile is built from the ints under keys "0" to "11" in the "acehearing"
		// preferences; a missing key reads as 0.
		String profileName = ((EditText) findViewById(R.id.result_tb_profileName)).getText().toString();
		SharedPreferences sp = getSharedPreferences("acehearing", 0);
		profileName = ProfileStorageUtil.setProfile(HearingTestActivity.this, profileName, 
				sp.getInt("0", 0), sp.getInt("1", 0), sp.getInt("2", 0), sp.getInt("3", 0), sp.getInt("4", 0), sp.getInt("5", 0), 
				sp.getInt("6", 0), sp.getInt("7", 0), sp.getInt("8", 0), sp.getInt("9", 0), sp.getInt("10", 0), sp.getInt("11", 0));
		
		Editor editor = sp.edit();
		// Stores the name that setProfile returns rather than the name typed in.
		editor.putString(ACE.PREFERENCE_CURRRENTPROFILENAME, profileName);
		editor.commit();
		
		ACESwitchUtil.broadcastRefreshWidget(HearingTestActivity.this);
		// Clears the flag set in onCreate so NFC cards are handled again.
		ACE.isTestInProgress = false;
		
		finish();
	}
}
