/*
 * Sends twelve hearing readings to an external plug as a timed series of audio tones. output maps
 * each reading to a tone frequency and frames the twelve with three start tones, with a separator
 * tone after each reading. It plays the tones one at a time on timer threads through the one
 * AudioTrack made in the constructor, and release frees that track.
 */
package com.zenrelor.acehearing.utility;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zenrelor.acehearing.setting.ACE;

import java.util.ArrayList;
import java.util.Timer;

public class ACEPlugCommander{
	float ST1 = 1000;
	float ST2 = 1125;
	float ST3 = 1250;
	/**
	 * Separator tone of 1375 Hz. It lies between the start tones and the lowest DB entry, so it
	 * differs from both.
	 */
	float NEX = 1500-125;
	// gap between decibel = 125 hz
	float[] DB = {1500,1625,1750,1875,2000,2125,2250,2375,2500,2625,2750,2875,
				  3000,3125,3250,3375};
	/**
	 * Shared by every PlaySoundTask that output starts. It is null after release, so output must
	 * not be called after that.
	 */
	AudioTrack track = null;
	Context context = null;
	
	public ACEPlugCommander(Context context){
		this.context = context;
		int minSize = AudioTrack.getMinBufferSize( 44100, 
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT );

		track = new AudioTrack( AudioManager.STREAM_MUSIC, 
                44100, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM );
	}

	// Communication Sequence: ST ST ST 1 NEX 2 NEX 3 NEX 4 NEX 5 NEX 6 NEX 7 NEX 8 NEX 9 NEX 10 NEX 11 NEX 12 NEX
	public void output(int freq0,int freq1, int freq2, int freq3, int freq4, int freq5, int freq6, int freq7,
		int freq8, int freq9, int freq10, int freq11, int mode){
		ArrayList<Float> alFrequencies = new ArrayList<Float>();
		alFrequencies.add(ST1);
		alFrequencies.add(ST2);
		alFrequencies.add(ST3);
		
		// Integer division maps each step of 5 in the reading to one 125 Hz step, e.g. 23 / 5 = 4
		// gives 2000 Hz. The quotient must be 0 to 15 or the array lookup throws.
		alFrequencies.add(DB[ACE.getHearingTestReading(freq0, mode)/5]);
		alFrequencies.add(NEX);
		alFrequencies.add(DB[ACE.getHearingTestReading(freq1, mode)/5]);
		alFrequencies.add(NEX);
		alFrequencies.add(DB[ACE.getHearingTestReading(freq2, mode)/5]);
		alFrequencies.add(NEX);
		alFrequencies.add(DB[ACE.getHearingTestReading(freq3, mode)/5]);
		alFrequencies.add(NEX);
		alFrequencies.add(DB[ACE.getHearingTestReading(freq4, mode)/5]);
		alFrequencies.add(NEX);
		alFrequencies.add(DB[ACE.getHearingTestReading(freq5, mode)/5]);
		alFrequencies.add(NEX);
		alFrequencies.add(DB[ACE.getHearingTestReading(freq6, mode)/5]);
		alFrequencies.add(NEX);
		alFrequencies.add(DB[ACE.getHearingTestReading(freq7, mode)/5]);
		alFrequencies.add(NEX);
		alFrequencies.add(DB[ACE.getHearingTestReading(freq8, mode)/5]);
		alFrequencies.add(NEX);
		alFrequencies.add(DB[ACE.getHearingTestReading(freq9, mode)/5]);
		alFrequencies.add(NEX);
		alFrequencies.add(DB[ACE.getHearingTestReading(freq10, mode)/5]);
		alFrequencies.add(NEX);
		alFrequencies.add(DB[ACE.getHearingTestReading(freq11, mode)/5]);
		alFrequencies.add(NEX);
		
		// Each PlaySoundTask writes 22 × 1024 samples (about 0.51 s at 44100 Hz) and then sleeps
		// 500 ms, so a tone takes about 1 s. The 1500 ms gap keeps tones on the shared track from
		// overlapping. The 27 tones block the caller for about 40.5 s.
		int interval = 1500;
		
		for(int i=0;i<alFrequencies.size();i++){
			Timer t1 = new Timer();
			PlaySoundTask pst1 = new PlaySoundTask(alFrequencies.get(i), track);
			t1.schedule(pst1, 0);
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The tone has played; cancel lets the timer's thread end.
			t1.cancel();
		}

	}
	
	public void release(){
		track.release();
		track = null;
	}
}
