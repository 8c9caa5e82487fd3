/*
 * A started service that watches the light sensor and toggles the ACE mode on a qualifying change.
 * Each reading's difference from lastValue is written into the shared ring buffer
 * ACE.currentSensorQueue. A toggle fires when the difference lies within a tolerance band around
 * the buffer's average and more than a second has passed since the last toggle. Readings are
 * ignored while ACE.isTestInProgress is set, and onDestroy unregisters the listener.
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
import android.widget.Toast;

import com.zenrelor.acehearing.setting.ACE;
import com.zenrelor.acehearing.utility.ACESwitchUtil;

public class SensorService extends Service implements SensorEventListener {
	private SensorManager mSensorManager;
	private Sensor mLightSensor;
	/**
	 * Updated only when a toggle fires, so each difference is measured against the reading at the
	 * last toggle, starting from 0.
	 */
	private float lastValue = 0;
	private long lastChanged = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through start calls.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		mSensorManager.registerListener(this, mLightSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		
		// Starting the timer here blocks any toggle during the first second after start.
		lastChanged = System.currentTimeMillis();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(ACE.isTestInProgress) {
			return;
		}

		float nowValue = event.values[0];

		// The counter grows on every event, and the modulo wraps writes back to the start of the
		// buffer once it is full.
		ACE.currentSensorQueue[ACE.currentSensorCounter++ % ACE.QUEUE_MAX] = nowValue
				- lastValue;

		float queueSum = 0;
		int realSensorCounter = 0;
		// Until the buffer has filled, only the slots written so far are summed. The counter is at
		// least 1 here, so the average below never divides by zero.
		if (ACE.currentSensorCounter > ACE.QUEUE_MAX) {
			realSensorCounter = ACE.QUEUE_MAX;
		} else {
			realSensorCounter = ACE.currentSensorCounter;
		}

		for (int i = 0; i < realSensorCounter; i++) {
			queueSum += ACE.currentSensorQueue[i];
		}

		// tolerance band around the average change, widened for large jumps
		float tolerance = 150;
		// Tolerance stays 150 unless the difference is at least 1500; a jump of 2000 widens it to
		// 200.
		if ((nowValue - lastValue) / 10 < 150) {

		} else {
			tolerance = (nowValue - lastValue) / 10;
		}

		// A reading that has not changed is no change, however close the average comes to 0.
		if (nowValue != lastValue && (nowValue - lastValue) > ((queueSum / realSensorCounter) - tolerance)
				&& (nowValue - lastValue) < ((queueSum / realSensorCounter) + tolerance)) {
			
			// Changes closer than 1000 ms to the previous toggle are ignored, and so is their
			// lastValue.
			if((System.currentTimeMillis() - lastChanged) > 1000) {
				SharedPreferences sp = getSharedPreferences(ACE.PREFERENCE_ACE,
						Context.MODE_PRIVATE);
				
				int preference_mode = sp.getInt(ACE.PREFERENCE_MODE,
						ACE.PREFERENCE_MODE_POSITIVE
						);
				
				int onOrOff = ACE.toggleMode(preference_mode);
				ACESwitchUtil.aceSwitch(this, -1, onOrOff);
				String profileName = sp.getString(ACE.PREFERENCE_CURRRENTPROFILENAME, "");
				
				// The toast says "Off" when the new mode is PREFERENCE_MODE_POSITIVE and "On"
				// otherwise.
				Toast.makeText(this, "ACE Turned " + ((onOrOff == ACE.PREFERENCE_MODE_POSITIVE)?"Off":"On") + " : " + profileName, Toast.LENGTH_SHORT).show();
				
				lastChanged = System.currentTimeMillis();
				lastValue = nowValue;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mSensorManager.unregisterListener(this);
	}
}
