/*
 * Builds the home-screen widget's views from the saved hearing settings, and also brings the rest
 * of the app in line with the stored mode. refreshWidget wires the switch and toggle buttons to
 * broadcasts for WidgetReceiver and the text area to MainMenuActivity. It then picks the
 * background image, writes or deletes the ACE file, and moves the in-app slide switch, sharing
 * state with ACE through its static slideSwitchView and defaultMode fields. Finally it shows
 * twelve stored readings.
 */
package com.zenrelor.acehearing.utility;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.zenrelor.acehearing.MainMenuActivity;
import com.zenrelor.acehearing.R;
import com.zenrelor.acehearing.SlideSwitchView;
import com.zenrelor.acehearing.WidgetReceiver;
import com.zenrelor.acehearing.setting.ACE;

public class WidgetUtil {

	/**
	 * Reads everything from one SharedPreferences file, so calling it again after the receiver
	 * changes the mode or toggle flag gives matching views.
	 */
	public static RemoteViews refreshWidget (Context context, int widgetId){
		SharedPreferences aceSettings = context.getApplicationContext().getSharedPreferences(ACE.PREFERENCE_ACE, 0);
		
		RemoteViews views=new RemoteViews(context.getPackageName(), R.layout.switcherlayout);
		
		Intent intent = new Intent();
		// The button offers the opposite state: a stored NEGATIVE mode, or none at all, gives
		// TURN_POSITIVE, and any other mode, slight and zero included, gives TURN_NEGATIVE.
		intent.setAction(aceSettings.getInt(ACE.PREFERENCE_MODE, ACE.PREFERENCE_MODE_NEGATIVE) == ACE.PREFERENCE_MODE_NEGATIVE ? WidgetReceiver.TURN_POSITIVE : WidgetReceiver.TURN_NEGATIVE);
		// An explicit component, so the broadcast goes to WidgetReceiver.
		intent.setClassName(WidgetReceiver.class.getPackage().getName(), WidgetReceiver.class.getName());
		intent.putExtra(WidgetReceiver.WIDGETID, widgetId);
		
		// PendingIntent matching ignores extras, so the action string is what keeps this broadcast
		// apart from the toggle one below, and the widgetId as request code keeps each widget's
		// own. FLAG_CANCEL_CURRENT means a click delivers this call's widgetId.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), widgetId , intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		views.setOnClickPendingIntent(R.id.btn_widget_switcher, pendingIntent);
	
		Intent ace_intent = new Intent(context, MainMenuActivity.class);
		// Activity and broadcast PendingIntents are matched separately, so reusing widgetId as
		// request code here does not replace the broadcasts.
		PendingIntent ace_pendingIntent = PendingIntent.getActivity(context, widgetId, ace_intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		views.setOnClickPendingIntent(R.id.widget_linearLayout_text, ace_pendingIntent);
		
		// If the stored mode matches none of the five constants, no branch runs: the background
		// image stays unset and the file is neither written nor deleted.
		if (aceSettings.getInt(ACE.PREFERENCE_MODE, ACE.PREFERENCE_MODE_NEGATIVE) == ACE.PREFERENCE_MODE_NEGATIVE) {
			views.setImageViewResource(R.id.btn_widget_switcherBackground, R.drawable.widget_on);	
			// Keys "0" to "11" are passed in the same order the readings below are shown; the last
			// argument is this mode's level, 1 here against 0.75, 0.5 and 0.25 in the other
			// writing branches.
			ACE.writeFile(aceSettings.getInt("0", 0), aceSettings.getInt("1", 0),
					aceSettings.getInt("2", 0), aceSettings.getInt("3", 0),
					aceSettings.getInt("4", 0), aceSettings.getInt("5", 0),
					aceSettings.getInt("6", 0), aceSettings.getInt("7", 0),
					aceSettings.getInt("8", 0), aceSettings.getInt("9", 0),
					aceSettings.getInt("10", 0),
					aceSettings.getInt("11", 0),
					aceSettings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL), 
					1);
			// slideSwitchView may be null, in which case only the widget and file change.
			if(ACE.slideSwitchView!=null)
				ACE.slideSwitchView.setState(SlideSwitchView.STATE_RIGHT);	
			// Records the mode in state shared through ACE.
			ACE.defaultMode = ACE.PREFERENCE_MODE_NEGATIVE;

		} else if (aceSettings.getInt(ACE.PREFERENCE_MODE, ACE.PREFERENCE_MODE_NEGATIVE) == ACE.PREFERENCE_MODE_POSITIVE) {
			views.setImageViewResource(R.id.btn_widget_switcherBackground,R.drawable.widget_off);
			// Unlike the writing branches, this one leaves ACE.defaultMode as it was.
			ACE.deleteFile();
			if(ACE.slideSwitchView!=null)
				ACE.slideSwitchView.setState(SlideSwitchView.STATE_LEFT);
			
		}else if (aceSettings.getInt(ACE.PREFERENCE_MODE, ACE.PREFERENCE_MODE_NEGATIVE) == ACE.PREFERENCE_MODE_SLIGHT_POSITIVE) {
			views.setImageViewResource(R.id.btn_widget_switcherBackground, R.drawable.widget_on);
			// Same values as the NEGATIVE branch, with level 0.25.
			ACE.writeFile(
					aceSettings.getInt("0", 0), aceSettings.getInt("1", 0),
					aceSettings.getInt("2", 0), aceSettings.getInt("3", 0),
					aceSettings.getInt("4", 0), aceSettings.getInt("5", 0),
					aceSettings.getInt("6", 0), aceSettings.getInt("7", 0),
					aceSettings.getInt("8", 0), aceSettings.getInt("9", 0),
					aceSettings.getInt("10", 0),
					aceSettings.getInt("11", 0),
					aceSettings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL),
					0.25f);
			if(ACE.slideSwitchView!=null)
				ACE.slideSwitchView.setState(SlideSwitchView.STATE_SLIGHT_LEFT);
			ACE.defaultMode = ACE.PREFERENCE_MODE_SLIGHT_POSITIVE;

		}else if (aceSettings.getInt(ACE.PREFERENCE_MODE, ACE.PREFERENCE_MODE_NEGATIVE) == ACE.PREFERENCE_MODE_ZERO) {
			views.setImageViewResource(R.id.btn_widget_switcherBackground, R.drawable.widget_on);	
			ACE.writeFile(
					aceSettings.getInt("0", 0), aceSettings.getInt("1", 0),
					aceSettings.getInt("2", 0), aceSettings.getInt("3", 0),
					aceSettings.getInt("4", 0), aceSettings.getInt("5", 0),
					aceSettings.getInt("6", 0), aceSettings.getInt("7", 0),
					aceSettings.getInt("8", 0), aceSettings.getInt("9", 0),
					aceSettings.getInt("10", 0),
					aceSettings.getInt("11", 0),
					aceSettings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL),
					0.5f);
			if(ACE.slideSwitchView!=null)
				ACE.slideSwitchView.setState(SlideSwitchView.STATE_MIDDLE);
			ACE.defaultMode = ACE.PREFERENCE_MODE_ZERO;

		}else if (aceSettings.getInt(ACE.PREFERENCE_MODE, ACE.PREFERENCE_MODE_NEGATIVE) == ACE.PREFERENCE_MODE_SLIGHT_NEGATIVE) {
			views.setImageViewResource(R.id.btn_widget_switcherBackground, R.drawable.widget_on);
			ACE.writeFile(
					aceSettings.getInt("0", 0), aceSettings.getInt("1", 0),
					aceSettings.getInt("2", 0), aceSettings.getInt("3", 0),
					aceSettings.getInt("4", 0), aceSettings.getInt("5", 0),
					aceSettings.getInt("6", 0), aceSettings.getInt("7", 0),
					aceSettings.getInt("8", 0), aceSettings.getInt("9", 0),
					aceSettings.getInt("10", 0),
					aceSettings.getInt("11", 0),
					aceSettings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL),
					0.75f);
			
			if(ACE.slideSwitchView!=null)
				ACE.slideSwitchView.setState(SlideSwitchView.STATE_SLIGHT_RIGHT);
			ACE.defaultMode = ACE.PREFERENCE_MODE_SLIGHT_NEGATIVE;

		}
		
		// Read once and passed to every conversion, so all twelve readings use one mode; a missing
		// value falls back to ACE.MODE_CLINICAL, as in writeFile.
		int clinicalMode = aceSettings.getInt(ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL);
		
		// Each stored value, 0 when absent, goes through ACE.getHearingTestReading before display;
		// r250 to r8000 take keys "0" to "5".
		views.setTextViewText(R.id.r250, String.valueOf(ACE.getHearingTestReading(aceSettings.getInt("0", 0), clinicalMode)));
		views.setTextViewText(R.id.r500, String.valueOf(ACE.getHearingTestReading(aceSettings.getInt("1", 0), clinicalMode)));
		views.setTextViewText(R.id.r1000, String.valueOf(ACE.getHearingTestReading(aceSettings.getInt("2", 0), clinicalMode)));
		views.setTextViewText(R.id.r2000, String.valueOf(ACE.getHearingTestReading(aceSettings.getInt("3", 0), clinicalMode)));
		views.setTextViewText(R.id.r4000, String.valueOf(ACE.getHearingTestReading(aceSettings.getInt("4", 0), clinicalMode)));
		views.setTextViewText(R.id.r8000, String.valueOf(ACE.getHearingTestReading(aceSettings.getInt("5", 0), clinicalMode)));
		// l250 to l8000 take keys "6" to "11".
		views.setTextViewText(R.id.l250, String.valueOf(ACE.getHearingTestReading(aceSettings.getInt("6", 0), clinicalMode)));
		views.setTextViewText(R.id.l500, String.valueOf(ACE.getHearingTestReading(aceSettings.getInt("7", 0), clinicalMode)));
		views.setTextViewText(R.id.l1000, String.valueOf(ACE.getHearingTestReading(aceSettings.getInt("8", 0), clinicalMode)));
		views.setTextViewText(R.id.l2000, String.valueOf(ACE.getHearingTestReading(aceSettings.getInt("9", 0), clinicalMode)));
		views.setTextViewText(R.id.l4000, String.valueOf(ACE.getHearingTestReading(aceSettings.getInt("10", 0), clinicalMode)));
		views.setTextViewText(R.id.l8000, String.valueOf(ACE.getHearingTestReading(aceSettings.getInt("11", 0), clinicalMode)));
		
		Intent intent_toggle = new Intent();
		// Toggle mode on, the default, sends TURN_NOTTOGGLE; off sends TURN_TOGGLE.
		intent_toggle.setAction(aceSettings.getBoolean(ACE.PREFERENCE_TOGGLEMODE, true) ? WidgetReceiver.TURN_NOTTOGGLE : WidgetReceiver.TURN_TOGGLE);
		intent_toggle.setClassName(WidgetReceiver.class.getPackage().getName(), WidgetReceiver.class.getName());
		intent_toggle.putExtra(WidgetReceiver.WIDGETID, widgetId);
		
		PendingIntent pendingIntent_toggle = PendingIntent.getBroadcast(context.getApplicationContext(), widgetId , intent_toggle, PendingIntent.FLAG_CANCEL_CURRENT);
		
		views.setOnClickPendingIntent(R.id.btn_widget_toggle, pendingIntent_toggle);
		
		// Uses the same default of true as the action above, so image and click action agree.
		views.setImageViewResource(R.id.btn_widget_toggleBackground, 
				aceSettings.getBoolean(ACE.PREFERENCE_TOGGLEMODE, true) ? R.drawable.togglebuttonon : R.drawable.togglebuttonoff);
		// Nothing here updates AppWidgetManager; the caller must apply these views for changes to
		// show.
		return views;
	}
}
