/*
 * Runs a tone-by-tone hearing test, then shows and stores its results. Each of twelve sound IDs
 * plays as a looping tone from a SoundPool, right ear 250 to 8000 Hz first and then the left ear.
 * The plus and minus buttons move the VolumeLevelView level and retune the playing stream, and OK
 * records that level in testResultMap and moves on to the next ID. soundId, streamId and
 * testStarted are the state every handler reads. After the last ID the levels go to the
 * "acehearing" preferences and the screen switches to a rating view; finishing there saves a named
 * profile built from those preferences.
 */
package com.zenrelor.acehearing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrelor.acehearing.setting.ACE;
import com.zenrelor.acehearing.utility.ACESwitchUtil;
import com.zenrelor.acehearing.utility.ProfileStorageUtil;

import java.io.File;
import java.util.HashMap;

public class HearingTestActivity_old extends Activity implements View.OnClickListener
{
	/**
	 * Current sound ID, 1 to 12; it picks the tone played, the volume lookup, the labels and what
	 * OK does next.
	 */
	private int soundId = r_250;
	// The stream that play returned for the tone now playing; stop and volume changes go to it.
	private int streamId = 0;
	
	private SoundPool soundPool;
	/**
	 * Maps each sound ID to the sample ID that SoundPool.load returned; initSounds fills it once.
	 */
	private HashMap<Integer, Integer> soundPoolMap;
	
	private HashMap<Integer, Integer> topBannerMap;
	/**
	 * Chosen level for each sound ID; every entry starts at 5, so the result code finds a value
	 * for all twelve IDs.
	 */
	private HashMap<Integer, Integer> testResultMap;
	
	/**
	 * False before the first tap and again after the last tone; while it is false, a tap on any of
	 * the three buttons starts the test instead of acting as that button.
	 */
	private boolean testStarted = false;
	
	public VolumeLevelView volumeLevelView;
	private TextView earPositionTV;
	private TextView testFrequencyTV;
	
	/**
	 * Level the next tone starts at; OK carries the last chosen level forward and adjusts it
	 * before each new tone.
	 */
	private int defaultVolumeLevel = 5;
	
	/**
	 * Right-ear IDs are 1 to 6 and left-ear IDs 7 to 12, in the same frequency order; the result
	 * loop, the preference keys (ID minus one) and the label code all rely on this consecutive
	 * numbering.
	 */
	public static final int r_250 = 1;
	public static final int r_500 = 2;
	public static final int r_1000 = 3;
	public static final int r_2000 = 4;
	public static final int r_4000 = 5;
	public static final int r_8000 = 6;
	public static final int l_250 = 7;
	public static final int l_500 = 8;
	public static final int l_1000 = 9;
	public static final int l_2000 = 10;
	public static final int l_4000 = 11;
	public static final int l_8000 = 12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Any file left at this path is removed before a new test begins.
		File f = new File("/sdcard/ACEHearing.dat");
		
		if (f.exists()) f.delete();
		
		stopService(new Intent(this, SensorService.class));
		
		AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		// Transient focus on the music stream, which is the stream the SoundPool plays on;
		// onDestroy gives it up.
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		// The system music volume is set from the setting for this device model, scaled by the
		// stream's maximum; after this, tone loudness changes only through the per-stream volume.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ACE.getSettingInstance(Build.MODEL).getTestVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), AudioManager.FLAG_SHOW_UI);
		
		testStarted = false;
		// Within this file, this flag is cleared only in doneButtonOnClick.
		ACE.isTestInProgress = true;
		
		this.setContentView(R.layout.hearingtest);
		
		Display display = getWindowManager().getDefaultDisplay();
		LinearLayout ll_volumeBar = (LinearLayout) this.findViewById(R.id.hearingtest_ll_volume);
		
		volumeLevelView = new VolumeLevelView(this, display.getWidth());
		volumeLevelView.setAllDown();
		
		earPositionTV = (TextView) this.findViewById(R.id.test_textView_leftOrRightEar);
		testFrequencyTV = (TextView) this.findViewById(R.id.test_textView_hz);		
		
		ImageView plusIV = (ImageView) this.findViewById(R.id.test_textView_plusIV);
		ImageView minusIV = (ImageView) this.findViewById(R.id.test_textView_minusIV);
		ImageView okIV = (ImageView) this.findViewById(R.id.test_textView_okIV);
		
		// Init Top Banner Map
		topBannerMap = new HashMap<Integer, Integer>();
		topBannerMap.put(l_250, R.drawable.top1);
		topBannerMap.put(l_500, R.drawable.top2);
		topBannerMap.put(l_1000, R.drawable.top3);
		topBannerMap.put(l_2000, R.drawable.top4);
		topBannerMap.put(l_4000, R.drawable.top5);
		topBannerMap.put(l_8000, R.drawable.top6);
		
		topBannerMap.put(r_250, R.drawable.top1);
		topBannerMap.put(r_500, R.drawable.top2);
		topBannerMap.put(r_1000, R.drawable.top3);
		topBannerMap.put(r_2000, R.drawable.top4);
		topBannerMap.put(r_4000, R.drawable.top5);
		topBannerMap.put(r_8000, R.drawable.top6);
		
		testResultMap = new HashMap<Integer, Integer>();
		testResultMap.put(l_250, 5);
		testResultMap.put(l_500, 5);
		testResultMap.put(l_1000, 5);
		testResultMap.put(l_2000, 5);
		testResultMap.put(l_4000, 5);
		testResultMap.put(l_8000, 5);
		
		testResultMap.put(r_250, 5);
		testResultMap.put(r_500, 5);
		testResultMap.put(r_1000, 5);
		testResultMap.put(r_2000, 5);
		testResultMap.put(r_4000, 5);
		testResultMap.put(r_8000, 5);
		
		// All three buttons share onClick, which tells them apart by view ID.
		plusIV.setOnClickListener(this);
		minusIV.setOnClickListener(this);
		okIV.setOnClickListener(this);
		
		initSounds();
		
		ll_volumeBar.addView(volumeLevelView);
	}
	
	/**
	 * The first tap starts the test; later taps change the level or confirm it. OK steps soundId
	 * from 1 to 12 and, on the last ID, builds the result screen.
	 */
	@Override
	public void onClick(View v)
	{
		
		if (!testStarted)
		{
			testStarted = true;
			// The very first tap plays the 250 Hz right-ear tone at defaultVolumeLevel, whichever
			// button was pressed.
			soundId = r_250;
			
			ImageView i = (ImageView) this.findViewById(R.id.test_textView_okIV);
			i.setImageDrawable(getResources().getDrawable(R.drawable.ok_btn));
			
			volumeLevelView.setSoundId(soundId);
			volumeLevelView.setLevel(defaultVolumeLevel);
			
			updateTestStateText();
			playSound(soundId);
		}
		else
		{
			if (v.getId() == R.id.test_textView_minusIV)
			{
				// The level moves by one, and the volume for this sound and level is applied to
				// the stream already playing, without restarting the tone.
				volumeLevelView.setLevel(volumeLevelView.getLevel() - 1);
				setVolume(soundId, (float) ACE.getSettingInstance(Build.MODEL).getVolume(soundId, volumeLevelView.getLevel()));
			}
			else if (v.getId() == R.id.test_textView_plusIV)
			{
				volumeLevelView.setLevel(volumeLevelView.getLevel() + 1);
				setVolume(soundId, (float) ACE.getSettingInstance(Build.MODEL).getVolume(soundId, volumeLevelView.getLevel()));
			}
			else if (v.getId() == R.id.test_textView_okIV)
			{
				// Store the chosen level for the current sound
				testResultMap.put(soundId, volumeLevelView.getLevel());
				defaultVolumeLevel = volumeLevelView.getLevel();
				// The looping tone is stopped first, so it does not go on under the next one.
				stopSound(soundId);
				
				// Test the last sound -> close
				if (soundId == l_8000)
				{
					testStarted = false;
					updateTestStateText();
					
					// The result layout replaces the test screen; the view IDs looked up below
					// belong to it.
					setContentView(R.layout.testresult);
					
					int[] textViewIds = { R.id.textView4, R.id.textView6, R.id.textView8, R.id.textView10, R.id.textView12, R.id.textView14 };
					
					SharedPreferences sp = getSharedPreferences("acehearing", MODE_PRIVATE);
					
					SharedPreferences.Editor editor = sp.edit();					
					// Each key is the sound ID minus one: right ear 250 to 8000 Hz becomes 0 to 5
					// and left ear becomes 6 to 11. doneButtonOnClick and InputTestResultActivity
					// use the same keys.
					editor.putInt("0", testResultMap.get(r_250));
					editor.putInt("1", testResultMap.get(r_500));
					editor.putInt("2", testResultMap.get(r_1000));
					editor.putInt("3", testResultMap.get(r_2000));
					editor.putInt("4", testResultMap.get(r_4000));
					editor.putInt("5", testResultMap.get(r_8000));
					editor.putInt("6", testResultMap.get(l_250));
					editor.putInt("7", testResultMap.get(l_500));
					editor.putInt("8", testResultMap.get(l_1000));
					editor.putInt("9", testResultMap.get(l_2000));
					editor.putInt("10", testResultMap.get(l_4000));
					editor.putInt("11", testResultMap.get(l_8000));
					editor.commit();
										
					// Averages consecutive ID pairs (1+2, 3+4, ..., 11+12) into six ratings, three
					// per ear, in textViewIds order. The division is integer, so levels 4 and 5 give
					// 9 / 2 = 4, shown as mediocre. An average above 11 leaves the text empty.
					int sum = 0;
					int textIndex = 0;
					for (int i = r_250; i <= l_8000; i++)
					{
						sum += testResultMap.get(i);
						if (i % 2 == 0)
						{
							TextView tv = null;
							String resultStr = "";
							// Levels 2 and 3 give 5 / 2 = 2, rated normal; levels 8 and 9 give 17
							// / 2 = 8, rated weak.
							int result = sum / 2;
							if (result <= 3)
							{
								resultStr = getResources().getString(R.string.normal);
							}
							else if (result <= 7)
							{
								resultStr = getResources().getString(R.string.mediocre);
							}
							else if (result <= 11)
							{
								resultStr = getResources().getString(R.string.weak);
							}
							
							tv = (TextView) this.findViewById(textViewIds[textIndex]);
							tv.setText(resultStr);
							
							textIndex++;
							sum = 0;
						}
					}
					
					Button bt = (Button) this.findViewById(R.id.button1);
					
					// Done saves the profile and closes the activity, as Enter does in the name
					// field below.
					bt.setOnClickListener(new View.OnClickListener()
					{						
						@Override
						public void onClick(View arg0)
						{
							doneButtonOnClick();
						}
					});
					
					Button graphViewBT = (Button) this.findViewById(R.id.button2);
					
					graphViewBT.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent myIntent = new Intent(HearingTestActivity_old.this,GraphViewActivity.class);									
							HearingTestActivity_old.this.startActivity(myIntent);
						}						
					});
					
					final EditText tb_profileName = (EditText) this.findViewById(R.id.result_tb_profileName);
					
					tb_profileName.setOnKeyListener(new View.OnKeyListener()
					{						
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event)
						{
							// Only the key-down of Enter saves, so the down and up events of one
							// press do not call doneButtonOnClick twice.
							if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
							{
								doneButtonOnClick();
							}
							
							// Other keys reach the field, so typing and back work.
							return keyCode == KeyEvent.KEYCODE_ENTER;
						}
					});
					
					// Returning here skips the step to a next sound, so soundId stays at the last
					// ID.
					return;
				}
				else if (soundId == r_8000)
				{
					// The right ear is done, so the left ear starts again from level 5 instead of
					// the carried level.
					defaultVolumeLevel = 5;
				}
				else
				{
					// The next tone normally starts two levels above the one just chosen, capped
					// one below the next sound's max level. With a max of 10, a chosen 8 meets 8
					// >= 8 and starts at 9, while a chosen 4 starts at 6.
					if (defaultVolumeLevel >= ACE.getSettingInstance(Build.MODEL).getMaxLevel(soundId + 1) - 2)
					{
						defaultVolumeLevel = ACE.getSettingInstance(Build.MODEL).getMaxLevel(soundId + 1) - 1;
					}
					else
					{
						defaultVolumeLevel += 2;
					}
				}
				
				soundId++;
				volumeLevelView.setSoundId(soundId);
				volumeLevelView.setLevel(defaultVolumeLevel);
				
				// This acts on the stream that was just stopped; playSound below looks the volume
				// up again for the new stream.
				setVolume(soundId, (float) ACE.getSettingInstance(Build.MODEL).getVolume(soundId, volumeLevelView.getLevel()));
				
				updateTestStateText();
				playSound(soundId);
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the last tone and releases the pool and its samples, then gives up the audio focus
		// taken in onCreate.
		if (soundPool != null)
		{
			soundPool.stop(streamId);
			soundPool.release();
			soundPool = null;
		}
		((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
	}
	
	/**
	 * Builds the profile from the twelve levels stored under keys "0" to "11"; a missing key reads
	 * as 0. The name that setProfile returns, not the typed text, becomes the current profile.
	 */
	private void doneButtonOnClick()
	{
		String profileName = ((EditText) this.findViewById(R.id.result_tb_profileName)).getText().toString();
		
		SharedPreferences sp = getSharedPreferences("acehearing", MODE_PRIVATE);
		
		profileName = ProfileStorageUtil.setProfile(this, profileName, sp.getInt("0", 0),sp.getInt("1", 0),sp.getInt("2", 0),
					sp.getInt("3", 0),sp.getInt("4", 0),sp.getInt("5", 0),sp.getInt("6", 0),
					sp.getInt("7", 0),sp.getInt("8", 0),sp.getInt("9", 0),sp.getInt("10", 0),sp.getInt("11", 0));
		
		// Update preference to current profile name
		SharedPreferences.Editor editor = sp.edit();		
		editor.putString(ACE.PREFERENCE_CURRRENTPROFILENAME, profileName);
		editor.commit();		
		
		// send broadcast

		ACESwitchUtil.broadcastRefreshWidget(this);

		// The test is marked as over here, and then the activity closes.
		ACE.isTestInProgress = false;
		finish();
	}
	
	private void initSounds()
	{
		// Set up the SoundPool
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// Each load starts with priority 1; the sample ID it returns is what playSound passes to
		// play.
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(l_250, soundPool.load(getBaseContext(), R.raw.l250, 1));
		soundPoolMap.put(l_500, soundPool.load(getBaseContext(), R.raw.l500, 1));
		soundPoolMap.put(l_1000, soundPool.load(getBaseContext(), R.raw.l1000, 1));
		soundPoolMap.put(l_2000, soundPool.load(getBaseContext(), R.raw.l2000, 1));
		soundPoolMap.put(l_4000, soundPool.load(getBaseContext(), R.raw.l4000, 1));
		soundPoolMap.put(l_8000, soundPool.load(getBaseContext(), R.raw.l8000, 1));
		
		soundPoolMap.put(r_250, soundPool.load(getBaseContext(), R.raw.r250, 1));
		soundPoolMap.put(r_500, soundPool.load(getBaseContext(), R.raw.r500, 1));
		soundPoolMap.put(r_1000, soundPool.load(getBaseContext(), R.raw.r1000, 1));
		soundPoolMap.put(r_2000, soundPool.load(getBaseContext(), R.raw.r2000, 1));
		soundPoolMap.put(r_4000, soundPool.load(getBaseContext(), R.raw.r4000, 1));
		soundPoolMap.put(r_8000, soundPool.load(getBaseContext(), R.raw.r8000, 1));
	}
	
	/**
	 * Plays the sample for sound on a new stream that loops (-1) at normal rate, and keeps its
	 * stream ID. The volume is looked up for the field soundId, not for the parameter; every
	 * caller here passes soundId.
	 */
	public void playSound(int sound)
	{
		float streamVolume = (float) ACE.getSettingInstance(Build.MODEL).getVolume(soundId, volumeLevelView.getLevel());
		streamId = soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, -1, 1f);
	}
	
	/**
	 * The sound parameter is not read; the call stops whatever stream streamId holds.
	 */
	public void stopSound(int sound)
	{
		soundPool.stop(streamId);
	}
	
	/**
	 * As with stopSound, the sound parameter is not read; only the stream in streamId changes.
	 */
	public void setVolume(int sound, float level)
	{
		soundPool.setVolume(streamId, level, level);
	}
	
	/**
	 * While the test runs, shows the ear and frequency for soundId; otherwise clears both labels.
	 */
	public void updateTestStateText()
	{		
		if (!testStarted)
		{
			earPositionTV.setText("");
			testFrequencyTV.setText("");
		}
		else
		{
			if (soundId <= r_8000)
			{
				earPositionTV.setText(R.string.rightEar);
			}
			else
			{
				earPositionTV.setText(R.string.leftEar);
			}
			
			int pSoundId = soundId;
			
			// Left-ear IDs shift down by 6 onto their right-ear twins. For example, l_2000 (10)
			// becomes 4, which is r_2000, so 2000 Hz is shown.
			if (pSoundId > r_8000)
			{
				pSoundId -= r_8000;
			}
			
			// 250 Hz stays for ID 1, which no branch below matches.
			int frequency = 250;
			
			if (pSoundId == r_500)
			{
				frequency = 500;
			}
			else if (pSoundId == r_1000)
			{
				frequency = 1000;
				
			}
			else if (pSoundId == r_2000)
			{
				frequency = 2000;
				
			}
			else if (pSoundId == r_4000)
			{
				frequency = 4000;
				
			}
			else if (pSoundId == r_8000)
			{
				frequency = 8000;
			}
			
			testFrequencyTV.setText(frequency + " Hz");
		}
	}
}
