package com.zenrelor.acehearing.utility;

import android.media.AudioTrack;

import java.util.TimerTask;

// a task for generating audio waveform to the earphone
public class PlaySoundTask extends TimerTask {
	float frequency = 0;
	AudioTrack track = null;
	
	public PlaySoundTask(float frequency, AudioTrack track){
		this.frequency = frequency;
		this.track = track;
	}
	
	@Override
	public void run() {
		doInBackground();
	}


	protected void doInBackground() {
			short[] buffer = new short[1024];
			// For example, 1000 Hz gives 2π·1000/44100 ≈ 0.1425 rad per sample.
			float increment = (float) (2*Math.PI) * frequency /44100f; // angular increment for each sample
			float angle = 0;
			float[] samples = new float[1024];
			track.play();
			
			// 22 × 1024 = 22528 samples, about 0.51 s at 44100 Hz. The angle carries across
			// buffers, so the phase stays continuous.
			for(int i=0;i<22;i++){
				for( int j = 0; j < samples.length; j++ )
				{
					samples[j] = (float) Math.sin( angle );
					// Scaling by Short.MAX_VALUE gives a full-scale 16-bit sample.
					buffer[j] = (short) (samples[j]*Short.MAX_VALUE);
					angle += increment;
				}
				
				track.write( buffer, 0, samples.length );
			}
			
			// wait until sound is played then stop
            try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			track.stop(); 
	}

}
