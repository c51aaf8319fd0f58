package net.alrovel.fivetime;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Base of both widget sizes: an update request just starts UpdateService, which draws every
 * widget of both sizes.
 */
public class WidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The ids are not passed on, because the service redraws every widget of both sizes in one
        // run.
        Intent i = new Intent(context, UpdateService.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(i);
    }
}
