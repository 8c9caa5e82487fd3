/*
 * Runs a background thread that reads 44.1 kHz stereo 16-bit microphone audio in a loop and, while
 * output is toggled on, writes each block straight to a music-stream AudioTrack. The constructor
 * starts the thread. toggle flips the volatile flag the loop checks, so capture keeps running
 * while output is muted.
 */
package com.zenrelor.acehearing;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

public class Audio extends Thread {
	private volatile boolean stopped = false;
	private volatile boolean withOutput = false;
	
    public Audio() {
		this.start();
	}       

    public boolean toggle() {
    	withOutput = !withOutput;
    	return withOutput;
    }
    
    @Override
    public void run() {
    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
    	Log.i("Audio", "Running Audio Thread");
	    AudioRecord record = null;
		AudioTrack track = null;
		// There are 256 rotating buffers of 160 shorts, and each read fills the next one, chosen
		// by ix modulo 256.
		short[][]   buffers  = new short[256][160];
		int ix = 0;
		int bufferSize;
	    
		try {
			// The recorder and the track share this size, four times the recorder's minimum.
			bufferSize = AudioRecord.getMinBufferSize(44100,
					AudioFormat.CHANNEL_IN_STEREO,
					AudioFormat.ENCODING_PCM_16BIT) * 4; // four times the minimum buffer size

			record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
					AudioFormat.CHANNEL_IN_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);

			track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize,
					AudioTrack.MODE_STREAM);

			record.startRecording();
			track.play();
			// pass microphone input through to the output while enabled
			while (!stopped) {
				short[] buffer = buffers[ix++ % buffers.length];
				// Each pass reads 160 samples, which is 80 stereo frames, into the current buffer.
				record.read(buffer, 0, buffer.length);
				// When withOutput is false the block is read and dropped, so the recorder keeps
				// draining.
				if (withOutput)
					track.write(buffer, 0, buffer.length);
			}
		} catch (Throwable x) {
			Log.w("Audio", "Error reading voice audio", x);
		}
		finally 
		{
			// Either may be missing or not initialised when its creation failed.
			if (record != null) {
				if (record.getState() == AudioRecord.STATE_INITIALIZED)
					record.stop();
				record.release();
			}
			if (track != null) {
				if (track.getState() == AudioTrack.STATE_INITIALIZED)
					track.stop();
				track.release();
			}
		}
		
    }

    private void close() {
          stopped = true;
    }
}
