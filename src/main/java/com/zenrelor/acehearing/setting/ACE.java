/*
 * Holds the app-wide static state: preference keys and mode values, the current audio routing,
 * profile, switch views and sensor queue, plus the device Setting chosen once per process. It also
 * turns hearing-test numbers into readings and writes them, scaled by a rate, as twelve lines to a
 * fixed data file that deleteFile removes.
 */
package com.zenrelor.acehearing.setting;

import com.zenrelor.acehearing.Audio;
import com.zenrelor.acehearing.OnOffSwitchView;
import com.zenrelor.acehearing.Profile;
import com.zenrelor.acehearing.SlideSwitchView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ACE
{

	/**
	 * writeFile overwrites this same path and deleteFile removes it.
	 */
	final static String dataUrl = "/sdcard/ACEHearing.dat";
	public static final int SENSER_INTERVAL = 1000;
	public static int PREFERENCE_MODE_POSITIVE = 2;
	public static int PREFERENCE_MODE_SLIGHT_POSITIVE = 1;
	public static int PREFERENCE_MODE_ZERO = 0;
	public static int PREFERENCE_MODE_SLIGHT_NEGATIVE = -1;
	public static int PREFERENCE_MODE_NEGATIVE = -2;

	public static String PREFERENCE_MODE = "mode";
	public static String PREFERENCE_ACE = "acehearing";
	public static String PREFERENCE_ISFIRST = "isFirst";
	public static String PREFERENCE_SENSORREFERENCE = "sensorReference";
	public static String PREFERENCE_CURRRENTPROFILENAME = "currentProfileName";
	public static String PREFERENCE_CLINICALMODE = "clinicalMode";
	public static String PREFERENCE_SHOWLINE = "showLine";
	public static String PREFERENCE_OLDHEARINGTEST = "oldHearingTest";
	public static String PREFERENCE_TOGGLEMODE = "toggleMode";
	public static OnOffSwitchView onOffSwitchView;
	public static SlideSwitchView slideSwitchView;
	public static AudioMode audioMode = AudioMode.Unplugged;
	public static Profile currentProfile = null;
	public static int defaultMode = PREFERENCE_MODE_NEGATIVE;

	public enum AudioMode
	{
		Left, Right, Ligthed, Unplugged, Both
	};

	public static int QUEUE_MAX = 500;
	/**
	 * The array is sized from QUEUE_MAX when the class loads, so changing QUEUE_MAX later does not
	 * resize it.
	 */
	public static float[] currentSensorQueue = new float[QUEUE_MAX];
	public static int currentSensorCounter = 0;
	public static boolean isTestInProgress = false;
	public static int MODE_CLINICAL = 0;
	public static int MODE_USER = 1;

	private static Setting setting = null;

	/**
	 * The first call fixes the Setting for the process and later calls ignore model: "Nexus One"
	 * or "Passion" give NexusOne_Setting, and any other model, unknown ones included, gives
	 * NexusS_Setting.
	 */
	public static Setting getSettingInstance(String model)
	{
		if (setting == null)
		{
			if (model.contains("Nexus S") || model.contains("Crespo"))
			{
				setting = new NexusS_Setting();
			}
			else if (model.contains("Nexus One") || model.contains("Passion"))
			{
				setting = new NexusOne_Setting();
			}
			else
			{
				setting = new NexusS_Setting();
			}
		}
		return setting;
	}

	private static Audio audio = null;
	private static boolean isLiveOn = false;

	public static Audio getAudio()
	{
		return audio;
	}

	/**
	 * Only the first non-null audio is kept; later calls leave it unchanged.
	 */
	public static void setAudio(Audio audio)
	{
		if (ACE.audio == null)
			ACE.audio = audio;
	}

	public static boolean isLiveOn()
	{
		return isLiveOn;
	}

	public static void setLiveOn(boolean isLiveOn)
	{
		ACE.isLiveOn = isLiveOn;
	}

	/**
	 * A reading is 15 plus 5 per step, so number 1 gives 20. In user mode anything below 16
	 * becomes 0, so number 0 gives 0 there but 15 in clinical mode, and negative numbers can give
	 * negative clinical readings.
	 */
	public static int getHearingTestReading(int number, int mode)
	{
		if (mode == MODE_CLINICAL)
		{
			return 15 + number * 5;
		}
		else
		{
			if (15 + number * 5 < 16)
				return 0;
			else
				return 15 + number * 5;
		}
	}

	/**
	 * Only POSITIVE flips to defaultMode; every other mode, ZERO included, goes to POSITIVE.
	 */
	public static int toggleMode(int mode)
	{
		return mode == PREFERENCE_MODE_POSITIVE ? defaultMode : PREFERENCE_MODE_POSITIVE;
	}

	public static void writeFile(int r250, int r500, int r1000, int r2000,
			int r4000, int r8000, int l250, int l500, int l1000, int l2000,
			int l4000, int l8000, int mode, float rate)
	{
		BufferedWriter out = null;
		try
		{
			// Create file
			FileWriter fstream = new FileWriter(dataUrl);
			out = new BufferedWriter(fstream);
			// The first six lines, 250 to 8000, take the left values when audioMode is Left and
			// the right values otherwise. The next six take the right values when audioMode is
			// Right and the left values otherwise. So Left writes left twice, Right writes right
			// twice, and Both, Ligthed or Unplugged write right then left. Each reading is
			// multiplied by rate, so 20 at rate 0.5 is written as 10.0.
			out.write((audioMode == AudioMode.Left ? getHearingTestReading(l250, mode)
					: getHearingTestReading(r250, mode)) * rate + "\n");
			out.write((audioMode == AudioMode.Left ? getHearingTestReading(l500, mode)
					: getHearingTestReading(r500, mode)) * rate + "\n");
			out.write((audioMode == AudioMode.Left ? getHearingTestReading(l1000, mode)
					: getHearingTestReading(r1000, mode)) * rate + "\n");
			out.write((audioMode == AudioMode.Left ? getHearingTestReading(l2000, mode)
					: getHearingTestReading(r2000, mode)) * rate + "\n");
			out.write((audioMode == AudioMode.Left ? getHearingTestReading(l4000, mode)
					: getHearingTestReading(r4000, mode)) * rate + "\n");
			out.write((audioMode == AudioMode.Left ? getHearingTestReading(l8000, mode)
					: getHearingTestReading(r8000, mode)) * rate + "\n");

			out.write((audioMode == AudioMode.Right ? getHearingTestReading(r250, mode)
					: getHearingTestReading(l250, mode)) * rate + "\n");
			out.write((audioMode == AudioMode.Right ? getHearingTestReading(r500, mode)
					: getHearingTestReading(l500, mode)) * rate + "\n");
			out.write((audioMode == AudioMode.Right ? getHearingTestReading(r1000, mode)
					: getHearingTestReading(l1000, mode)) * rate + "\n");
			out.write((audioMode == AudioMode.Right ? getHearingTestReading(r2000, mode)
					: getHearingTestReading(l2000, mode)) * rate + "\n");
			out.write((audioMode == AudioMode.Right ? getHearingTestReading(r4000, mode)
					: getHearingTestReading(l4000, mode)) * rate + "\n");
			out.write((audioMode == AudioMode.Right ? getHearingTestReading(r8000, mode)
					: getHearingTestReading(l8000, mode)) * rate + "\n");
			out.close();
		}
		catch (Exception e)
		{// Catch exception if any
			System.err.println("Error: " + e.getMessage());
		}
		finally
		{
			// A write that failed part way still lets the file go.
			if (out != null)
				try
				{
					out.close();
				}
				catch (IOException e)
				{
				}
		}
	}

	public static void deleteFile()
	{
		try
		{
			File f = new File(dataUrl);
			if (f.exists())
				f.delete();
		}
		catch (Exception e)
		{
			System.err.println("Error: " + e.getMessage());
		}
	}

}
