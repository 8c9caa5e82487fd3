/*
 * Listens to the gravity sensor in a started service. While the audio mode is neither Both nor
 * Unplugged and the toggle-mode preference is on (default true), it sets the mode to Left when the
 * x reading is above 2 and to Right when it is negative. A widget refresh is broadcast once a new
 * side has held past a second. onStart re-registers the listener and onDestroy removes it.
 */
package com.zenrelor.acehearing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.zenrelor.acehearing.setting.ACE;
import com.zenrelor.acehearing.utility.ACESwitchUtil;

public class GravitySensor extends Service implements  SensorEventListener{

	/**
	 * This is the time of the last side switch, and -1 marks that its refresh has been sent. It
	 * starts at construction time.
	 */
	private long lastTime = System.currentTimeMillis();
	  @Override
	  public void onStart(Intent intent, int startId) {
	    super.onStart(intent, startId);
	    
	    SensorManager mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);


	    Sensor gravity = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
	    // Unregistering first keeps a repeated onStart from registering twice.
	    mSensorManager.unregisterListener(this, gravity);
	    mSensorManager.registerListener(this, gravity, SensorManager.SENSOR_DELAY_NORMAL);
	  }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	} 
	@Override 
	public void onSensorChanged(SensorEvent sensorEvent) {
		   System.out.println("Gravity changed");
		  if (ACE.AudioMode.Both == ACE.audioMode )
				  return ;
		    SharedPreferences sp = this.getSharedPreferences(ACE.PREFERENCE_ACE, Context.MODE_PRIVATE);
		    if(!sp.getBoolean(ACE.PREFERENCE_TOGGLEMODE, true))
		    	return;

		    if (sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY)
		    {
				 if ((ACE.AudioMode.Both == ACE.audioMode) || (ACE.AudioMode.Unplugged  == ACE.audioMode))
					 return ;

		         // values[0] is x-axis gravity. Readings from 0 to 2 change nothing, which acts as
		         // a dead zone between sides.
		         float g = sensorEvent.values[0];

		         // tilt direction selects the ear; the widget is refreshed once the new side has held for a second
		         if (g > 2)
		         {
		        	 if (ACE.audioMode == ACE.AudioMode.Right)
		        		 lastTime = System.currentTimeMillis();
					 ACE.audioMode = ACE.AudioMode.Left;
			         
			         // For example, a switch from Right at t=5000 sets lastTime to 5000. The first
			         // reading after t=6000 sends one refresh and sets lastTime to -1, so later
			         // readings do not repeat it. The refresh depends on readings continuing to
			         // arrive.
			         if (lastTime != -1 && lastTime < System.currentTimeMillis() - 1000 )
			         {
			        	ACESwitchUtil.broadcastRefreshWidget(GravitySensor.this);
		        		lastTime = -1;

			         }
		
		         }
		         else if ( g < 0)
				 {
		        	 if (ACE.audioMode == ACE.AudioMode.Left)
		        		 lastTime = System.currentTimeMillis();
		        		 
					 ACE.audioMode = ACE.AudioMode.Right;
			         
			         if (lastTime != -1 && lastTime < System.currentTimeMillis() - 1000 )
			         {
			        	ACESwitchUtil.broadcastRefreshWidget(GravitySensor.this);
			        	 lastTime = -1;
			         }
				 }
	         
		    }
		    
		   
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service is used only in started form.
		return null;
	}


  

}
