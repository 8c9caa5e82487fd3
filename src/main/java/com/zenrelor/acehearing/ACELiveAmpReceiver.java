/*
 * Reacts to a broadcast carrying an int "state" extra. A value of 1 re-enables the live-amp
 * switch, sets the audio mode to Both and refreshes the widget. Any other value sets the mode to
 * Ligthed and forces the switch off and disabled.
 */
package com.zenrelor.acehearing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrelor.acehearing.setting.ACE;
import com.zenrelor.acehearing.utility.ACESwitchUtil;

public class ACELiveAmpReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
	    
		Bundle extras = intent.getExtras();
		if (extras.getInt("state") == 1) 
		{
	    	if (ACE.onOffSwitchView != null)
	    		ACE.onOffSwitchView.setEnabled(true);
	    	ACE.audioMode = ACE.AudioMode.Both;
	        ACESwitchUtil.broadcastRefreshWidget(ctx);
		}
		else 
		{
			ACE.audioMode = ACE.AudioMode.Ligthed;
			if (ACE.onOffSwitchView != null)
			{
				ACE.onOffSwitchView.setState(OnOffSwitchView.STATE_RIGHT);
				ACE.onOffSwitchView.setEnabled(false);
			}
			
			// Pass-through is stopped here only if it is running, because toggle flips rather than
			// sets.
			if (ACE.isLiveOn()) 
			{
				ACE.getAudio().toggle();
				ACE.setLiveOn(false);
			}
		}
		
	}
}
