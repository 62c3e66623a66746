/*
 * Provides a home-screen widget that opens MoonActivity when tapped and whose content shows the
 * current moon phase, zodiac sign, the name of the next phase and a countdown to it. onUpdate only
 * attaches the tap action to each widget instance, then queues the ids in WidgetUpdateService and
 * starts that service. buildMediumViews reads the current date and time from CalendarDate, queries
 * MoonCalculator and Zodiac, and returns a new RemoteViews with text and moon image filled in; it
 * takes no widget id.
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
import eu.syrario.sky.util.Zodiac;
import eu.syrario.sky.core.MoonCalculator;
import eu.syrario.sky.settings.CalendarDate;
import eu.syrario.sky.service.WidgetUpdateService;

import java.util.Locale;

public class MediumWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // When called with null ids, falls back to every id currently bound to this provider, so
        // both the loop and the service get the full set.
        if (appWidgetIds == null) {
            ComponentName thisWidget = new ComponentName(context, MediumWidget.class);
            appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        }

        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            Intent intent = new Intent(context, MoonActivity.class);
            // Request code 0 and flags 0 are the same for every instance, so all widgets end up
            // with one equal PendingIntent that opens MoonActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_large);
            views.setOnClickPendingIntent(R.id.meniumWidget, pendingIntent);

            // Only the click action is pushed in this loop; the labels and moon image are not set
            // here.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        // The ids are queued before the service is started with a plain intent that carries no
        // extras.
        WidgetUpdateService.enqueueWidgetIds(appWidgetIds);
        Intent intent = new Intent(context, WidgetUpdateService.class);
        context.startService(intent);
    }

    public static RemoteViews buildMediumViews(Context context) {

        CalendarDate calendar = new CalendarDate();


        int year = calendar.getYear();
        // The month from getMonth is raised by one before use, so a value of 0 is passed on as 1.
        int month = calendar.getMonth() + 1;
        int day = calendar.getDayOfMonth();
        int hour = calendar.getHour();
        int minute = calendar.getMinute();
        // Seconds are fixed at zero, so the sign is computed for the start of the current minute.
        double seconds = 0.0;
        // whole hours of the zone offset
        int utcOffset = calendar.getZoneOffsetMinutes() / 60;

        // utcOffset comes from integer division, so a 330-minute zone offset reaches the
        // calculators as 5 hours.
        double mAge = MoonCalculator.moonAge(year, month, day, utcOffset);
        int sign = Zodiac.zodiacSignIndex(day, month, year, hour, minute, seconds, utcOffset);

        // next phase
        String[] nextPhaseString = MoonCalculator.getNextPhase(year, month, day);

        // Stays "?" if the next-phase text cannot be parsed into a CalendarDate.
        String countdown = "?";
        // Elements 0 and 1 of the next-phase array are joined as date and time in yyyy-MM-dd kk:mm
        // form; element 2 is shown as the phase label below.
        CalendarDate date = CalendarDate.parse(nextPhaseString[0] + " " + nextPhaseString[1], "yyyy-MM-dd kk:mm");
        if (date != null) {
            long now = calendar.getTimeInMillis();
            long then = date.getTimeInMillis();
            long diff = then - now;

            // Integer division splits the millisecond gap: for diff = 90,061,000 ms, minutes =
            // 1501 % 60 = 1, hours = 25 % 24 = 1 and days = 1, giving "1d 1h 1m".
            long minutes = (diff / (60 * 1000)) % 60;
            long hours = (diff / (60 * 60 * 1000)) % 24;
            long days = (diff / (24 * 60 * 60 * 1000));

            countdown = String.format(Locale.ENGLISH,"%dd %dh %dm", days, hours, minutes);
        }

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_large);

        updateViews.setTextViewText(R.id.labelState, MoonCalculator.getMoonPhaseText(year, month, day, utcOffset));
        updateViews.setTextViewText(R.id.labelNextPhase, nextPhaseString[2]);
        updateViews.setTextViewText(R.id.labelNextPhaseTime, countdown);
        updateViews.setTextViewText(R.id.labelSign, Zodiac.getZodiacName(sign));
        updateViews.setImageViewResource(R.id.imageMoon, MoonImages.getMoonImage(mAge, MoonImages.ImageSize.MEDIUM));

        return updateViews;
    }
}
