/*
 * Redraws every instance of the app widget with the same RemoteViews: an on/off label from
 * LocationUtils.isServiceRunning and the current location's name.
 */
package com.miderel.fakegpslite.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.miderel.fakegpslite.R;
import com.miderel.fakegpslite.data.AppPreferences;
import com.miderel.fakegpslite.util.LocationUtils;

/**
 * Shows whether fixed mode runs and the current location. LocationUtils.updateFixedWidget asks for
 * an update when the service starts and stops.
 */
public class FixedWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_fixed);
        boolean running = LocationUtils.isServiceRunning(context);
        views.setTextViewText(R.id.widgetFixedStatus, context.getString(running ? R.string.service_on : R.string.service_off));
        AppPreferences store = new AppPreferences(context);
        // init runs first to guarantee a current location on a fresh install, since getName is
        // called without a null check.
        store.init();
        views.setTextViewText(R.id.widgetFixedAddress, store.getCurrentLocation().getName());
        // One call pushes the same views to all the ids passed in.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
