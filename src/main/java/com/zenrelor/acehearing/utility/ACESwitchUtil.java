/*
 * Keeps the app's mode and audio-routing choice in the ACE.PREFERENCE_ACE preferences and shows
 * the result on every SwitcherWidget instance and in a status-bar notification. aceSwitch stores a
 * mode, redraws the widgets with views from WidgetUtil.refreshWidget, then calls sendNotification.
 * sendNotification rereads the stored mode and the twelve stored readings to build the
 * notification, so the commit must come first for it to see the new mode. broadcastRefreshWidget
 * hands the redraw to WidgetReceiver instead. toggleSwitch changes the in-memory ACE.audioMode and
 * also stores the flag.
 */
package com.zenrelor.acehearing.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.zenrelor.acehearing.MainMenuActivity;
import com.zenrelor.acehearing.R;
import com.zenrelor.acehearing.SwitcherWidget;
import com.zenrelor.acehearing.WidgetReceiver;
import com.zenrelor.acehearing.setting.ACE;

public class ACESwitchUtil {
	public static int NOTIFICATIONID = -1;
	
	// static function for widget "switch between positve and negative"
	public static void aceSwitch(Context context, int widgetId, int status){
		System.out.println("switching: "+status);
		// status is stored without a range check. commit writes synchronously, so sendNotification
		// below reads the new value.
		SharedPreferences sp = context.getSharedPreferences(
				ACE.PREFERENCE_ACE, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(ACE.PREFERENCE_MODE, status);
		editor.commit();
		
		// Views are built once for widgetId and the same set is pushed to every SwitcherWidget
		// instance, so all of them show the same state. With no widget placed, the loop does
		// nothing.
		RemoteViews views = WidgetUtil.refreshWidget(context, widgetId);
		
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context,
						SwitcherWidget.class));

		for (int i = 0; i < appWidgetIds.length; i++) {
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
		sendNotification(context);
	}
	
	public static void sendNotification(Context context){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notificationlayout);
		
		
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(ACE.PREFERENCE_ACE, 0);
		
		// An unset mode counts as negative. Only the positive mode gets the black icon; every
		// other value gets the normal one.
		int icon = 0;
		if(sp.getInt(ACE.PREFERENCE_MODE,
				ACE.PREFERENCE_MODE_NEGATIVE) == ACE.PREFERENCE_MODE_POSITIVE){
			icon = R.drawable.icon_black;
		}
		else{
			icon = R.drawable.icon;
		}
		
		CharSequence tickerText = "ACEHearing";
		long when = System.currentTimeMillis();
		
		
		Notification notification = new Notification(icon, tickerText, when);
		// Auto-cancel removes the notification when it is tapped, and the tap opens
		// MainMenuActivity through the pending intent.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentView = views;

		Intent notificationIntent = new Intent(context, MainMenuActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;
		
		// Keys "0" to "5" fill the r views and "6" to "11" fill the l views, each in 250 to 8000
		// order. A missing key reads as 0. Each value goes through getHearingTestReading with the
		// stored clinical mode (default MODE_CLINICAL), and + "" turns the int into text.
		views.setTextViewText(R.id.r250, ACE.getHearingTestReading(sp
				.getInt("0", 0), sp.getInt(
				ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL))
				+ "");
		views.setTextViewText(R.id.r500, ACE.getHearingTestReading(sp
				.getInt("1", 0), sp.getInt(
				ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL))
				+ "");
		views.setTextViewText(R.id.r1000, ACE.getHearingTestReading(sp
				.getInt("2", 0), sp.getInt(
				ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL))
				+ "");
		views.setTextViewText(R.id.r2000, ACE.getHearingTestReading(sp
				.getInt("3", 0), sp.getInt(
				ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL))
				+ "");
		views.setTextViewText(R.id.r4000, ACE.getHearingTestReading(sp
				.getInt("4", 0), sp.getInt(
				ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL))
				+ "");
		views.setTextViewText(R.id.r8000, ACE.getHearingTestReading(sp
				.getInt("5", 0), sp.getInt(
				ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL))
				+ "");
		views.setTextViewText(R.id.l250, ACE.getHearingTestReading(sp
				.getInt("6", 0), sp.getInt(
				ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL))
				+ "");
		views.setTextViewText(R.id.l500, ACE.getHearingTestReading(sp
				.getInt("7", 0), sp.getInt(
				ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL))
				+ "");
		views.setTextViewText(R.id.l1000, ACE.getHearingTestReading(sp
				.getInt("8", 0), sp.getInt(
				ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL))
				+ "");
		views.setTextViewText(R.id.l2000, ACE.getHearingTestReading(sp
				.getInt("9", 0), sp.getInt(
				ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL))
				+ "");
		views.setTextViewText(R.id.l4000, ACE.getHearingTestReading(sp
				.getInt("10", 0), sp.getInt(
				ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL))
				+ "");
		views.setTextViewText(R.id.l8000, ACE.getHearingTestReading(sp
				.getInt("11", 0), sp.getInt(
				ACE.PREFERENCE_CLINICALMODE, ACE.MODE_CLINICAL))
				+ "");
		
		if(sp.getInt(ACE.PREFERENCE_MODE,
				ACE.PREFERENCE_MODE_NEGATIVE) == ACE.PREFERENCE_MODE_POSITIVE){
			views.setImageViewResource(R.id.btn_widget_switcherBackground, R.drawable.widget_off);
		}
		else{
			views.setImageViewResource(R.id.btn_widget_switcherBackground, R.drawable.widget_on);
		}
		
		// The fixed id 1 makes each call replace the earlier notification instead of adding
		// another one.
		mNotificationManager.notify(1, notification);
	}

	/**
	 * Re-broadcasts the stored mode (unset counts as negative) so WidgetReceiver redraws. The mode
	 * rides along as an extra, so the three middle modes are kept too. widgetId -1 names no
	 * single widget.
	 */
	public static void broadcastRefreshWidget(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				ACE.PREFERENCE_ACE, 0);

		Intent intent_turn = new Intent();
		// Every mode other than negative, not just the positive one, takes the TURN_POSITIVE
		// action.
		if (sp.getInt(ACE.PREFERENCE_MODE,
				ACE.PREFERENCE_MODE_NEGATIVE) == ACE.PREFERENCE_MODE_NEGATIVE) {
			intent_turn.setAction(WidgetReceiver.TURN_NEGATIVE);
		} else {
			intent_turn.setAction(WidgetReceiver.TURN_POSITIVE);
		}
		// The explicit class makes the broadcast go to WidgetReceiver alone.
		intent_turn.setClassName(WidgetReceiver.class.getPackage().getName(),
				WidgetReceiver.class.getName());

		intent_turn.putExtra(WidgetReceiver.WIDGETID, -1);
		intent_turn.putExtra(ACE.PREFERENCE_MODE, sp.getInt(ACE.PREFERENCE_MODE, ACE.PREFERENCE_MODE_NEGATIVE));

		context.sendBroadcast(intent_turn);
	}
	
	
	/**
	 * true routes audio to the right side only and false routes it to both sides. The static field
	 * changes at once for this process, and the flag is also stored under the toggle-mode key.
	 * Unlike aceSwitch, no notification is sent.
	 */
	public static void toggleSwitch(Context context, int widgetId, boolean isToggle){
		if(isToggle){
			ACE.audioMode = ACE.AudioMode.Right;
		}
		else{
			ACE.audioMode = ACE.AudioMode.Both;
		}
		SharedPreferences sp = context.getSharedPreferences(
				ACE.PREFERENCE_ACE, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(ACE.PREFERENCE_TOGGLEMODE, isToggle);
		editor.commit();
		
		// -1 builds views for no single widget; they are then pushed to every SwitcherWidget
		// instance.
		RemoteViews views = WidgetUtil.refreshWidget(context, -1);
		
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context,
						SwitcherWidget.class));

		for (int i = 0; i < appWidgetIds.length; i++) {
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}

}
