package com.zenrelor.acehearing;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.zenrelor.acehearing.setting.ACE;

/**
 * Screen with a single switch that turns live microphone pass-through on and off. The on/off state
 * is kept in ACE rather than in this activity.
 */
public class ACELiveAmpActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liveamp);

		AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(
			    Context.AUDIO_SERVICE);
		
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		
		// The Audio constructor starts its thread, so only the first creation of this screen
		// starts the reader and stores it in ACE; later ones use it.
		if (ACE.getAudio() == null)
			ACE.setAudio(new Audio());
		
		ACE.onOffSwitchView = (OnOffSwitchView) findViewById(R.id.slideSwitch);
		ACE.onOffSwitchView.setOnStateChangedListener(onStateChangedListener);
		
		// STATE_LEFT is the "on" position, STATE_RIGHT the "off" position
		ACE.onOffSwitchView.setState(ACE.isLiveOn() ? OnOffSwitchView.STATE_LEFT : OnOffSwitchView.STATE_RIGHT);
		
		// With no wired headset and no Bluetooth A2DP output, the switch is locked. It stays
		// usable while live audio is running so it can still be turned off.
		if (!audioManager.isBluetoothA2dpOn() && !audioManager.isWiredHeadsetOn() && !ACE.isLiveOn()) 
			ACE.onOffSwitchView.setEnabled(false);
			
	}
	
    private OnOffSwitchView.OnStateChangedListener onStateChangedListener = new OnOffSwitchView.OnStateChangedListener() {
        @Override
        public void onStateChanged(OnOffSwitchView slideSwitchView, int state) 
        {
           // STATE_MIDDLE is ignored. Only STATE_LEFT (on) and STATE_RIGHT (off) act.
           if (state == OnOffSwitchView.STATE_MIDDLE)
           {
           }
           else if (state == OnOffSwitchView.STATE_LEFT)
           {
        	   audioOn();
           }
           else if (state == OnOffSwitchView.STATE_RIGHT)
           {
        	   audioOff();
           }
        }
     };
     
     private void audioOn()
     {
  		// toggle() flips output rather than setting it, so the live-flag check keeps the flag and
  		// the Audio output in step.
  		if (!ACE.isLiveOn()) 
  		{
  			ACE.getAudio().toggle();
  			ACE.setLiveOn(true);
  		}
 
     }
     
     private void audioOff()
     {
    	 
    		if (ACE.isLiveOn()) 
    		{
    			ACE.getAudio().toggle();
    			ACE.setLiveOn(false);
    		}
      }
      

}
