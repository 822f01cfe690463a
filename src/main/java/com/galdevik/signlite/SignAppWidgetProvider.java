/*
 * Builds the widget's remote view, binds its gesture button to open DialerActivity, and pushes
 * that view to the widget host.
 */
package com.galdevik.signlite;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.galdevik.signlite.ui.DialerActivity;

////////////////////////////////////////////////////////////////////////////////
// This class handles setting up a Sign AppWidget

public class SignAppWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		RemoteViews rViews = new RemoteViews(context.getPackageName(), R.layout.sign_appwidget);
		ComponentName simpledialwidget = new ComponentName(context, SignAppWidgetProvider.class);
		
		Intent dialIntent = new Intent(context, DialerActivity.class);
		// NEW_TASK lets the activity start from outside any activity task, as happens when the
		// widget is tapped.
		dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		PendingIntent pendingDialIntent = PendingIntent.getActivity(context, 0, dialIntent, 0);
		rViews.setOnClickPendingIntent(R.id.gestureButton, pendingDialIntent);
		
		// Updating by component name applies the same view to every instance of this provider, so
		// appWidgetIds is never read.
		appWidgetManager.updateAppWidget(simpledialwidget, rViews);
	}
}
