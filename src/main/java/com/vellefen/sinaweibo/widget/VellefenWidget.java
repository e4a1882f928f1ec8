package com.vellefen.sinaweibo.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.vellefen.sinaweibo.service.WidgetService;

/**
 * The home-screen widget. WidgetService fills it with the friends timeline while at least one
 * widget is placed; isRunning tells the app whether it may stop that service.
 */
public class VellefenWidget extends AppWidgetProvider {

	public static boolean isRunning = false;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		startWidgetService(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		startWidgetService(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		isRunning = false;
		context.stopService(new Intent(context, WidgetService.class));
	}

	private void startWidgetService(Context context) {
		isRunning = true;
		context.startService(new Intent(context, WidgetService.class));
	}
}
