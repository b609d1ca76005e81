package com.tools.StormWatcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The home screen widget: each update hands the widgets to WidgetDataProvider, which takes one
 * fix and fills them.
 */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WidgetDataProvider.getInstance(context, appWidgetManager, appWidgetIds).Start();
	}
}
