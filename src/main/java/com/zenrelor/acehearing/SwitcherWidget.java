/*
 * Rebuilds each widget instance the system asks to update: for every id passed in, the views from
 * WidgetUtil.refreshWidget are handed to AppWidgetManager.updateAppWidget, so everything the
 * widget shows comes from that helper.
 */
package com.zenrelor.acehearing;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.zenrelor.acehearing.utility.WidgetUtil;

/**
 * Home-screen widget: each instance shows the views that WidgetUtil.refreshWidget builds.
 */
public class SwitcherWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			appWidgetManager.updateAppWidget(appWidgetIds[i], WidgetUtil.refreshWidget(context, appWidgetIds[i]));
		}
	}
}
