/*
 * Provides a compact home-screen widget showing the moon image and the moon's rise and set times
 * for the location and time zone kept in SettingsStore, and opening MoonActivity on tap. onUpdate
 * follows the same steps as the medium widget: it attaches the tap action to each instance, queues
 * the ids in WidgetUpdateService and starts that service. buildSmallViews computes the content for
 * today's date and returns it as a new RemoteViews.
 */
package eu.syrario.sky.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import eu.syrario.sky.R;
import eu.syrario.sky.activity.MoonActivity;
import eu.syrario.sky.util.MoonImages;
import eu.syrario.sky.core.MoonCalculator;
import eu.syrario.sky.settings.CalendarDate;
import eu.syrario.sky.settings.SettingsStore;
import eu.syrario.sky.service.WidgetUpdateService;

public class SmallWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Null ids mean every instance of this provider is looked up and given the tap action.
        if (appWidgetIds == null) {
            ComponentName thisWidget = new ComponentName(context, SmallWidget.class);
            appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        }

        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            Intent intent = new Intent(context, MoonActivity.class);
            // Same request code and flags for every instance, so all instances share one equal
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_small);
            views.setOnClickPendingIntent(R.id.smallWidget, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        // Ids are queued first, then the service is started with an intent carrying no extras.
        WidgetUpdateService.enqueueWidgetIds(appWidgetIds);
        Intent intent = new Intent(context, WidgetUpdateService.class);
        context.startService(intent);
    }


    public static RemoteViews buildSmallViews(Context context) {

        CalendarDate calendar = new CalendarDate();

        int year = calendar.getYear();
        int month = calendar.getMonth() + 1;
        int day = calendar.getDayOfMonth();

        SettingsStore settings = new SettingsStore(context);
        // Unlike the medium widget, the offset comes from stored settings as a float, so it is not
        // truncated to whole hours here.
        float timeOffset = settings.getTimeZoneOffset();

        // The result is read as rise time at index 0 and set time at index 1, for today's date at
        // the stored latitude and longitude.
        double times[] = MoonCalculator.riseAndSet(year, month, day, timeOffset, settings.getLatitude(), settings.getLongitude());
        double mAge = MoonCalculator.moonAge(year, month, day, timeOffset);

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_small);
        updateViews.setImageViewResource(R.id.imageMoon, MoonImages.getMoonImage(mAge, MoonImages.ImageSize.MEDIUM));

        // The stored 12-hour flag decides how formatTime renders both times, each then prefixed
        // with "R: " or "S: ".
        boolean is12 = settings.is12HourMode();
        String riseTime = "R: " + MoonCalculator.formatTime(times[0], is12);
        String setTime = "S: " + MoonCalculator.formatTime(times[1], is12);

        updateViews.setTextViewText(R.id.lblMoonRise, riseTime);
        updateViews.setTextViewText(R.id.lblMoonSet, setTime);

        return updateViews;
    }
}
