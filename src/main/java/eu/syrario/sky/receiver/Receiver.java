/*
 * Keeps at most one moon-event alarm pending with the system alarm service. scheduleNext first
 * cancels the pending intent of every event from MoonEvents. Then, unless notifications are turned
 * off in the preferences, it sets an alarm for the first enabled event in list order. The alarm
 * starts AlarmService, which calls scheduleNext again, and onReceive does the same, so each fired
 * alarm or received broadcast re-arms the chain.
 */
package eu.syrario.sky.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import eu.syrario.sky.model.AlarmEvent;
import eu.syrario.sky.core.MoonApp;
import eu.syrario.sky.util.MoonEvents;
import eu.syrario.sky.service.AlarmService;

import java.util.Date;
import java.util.List;

public class Receiver extends BroadcastReceiver {

    public static String TAG = Receiver.class.getSimpleName();

    /**
     * Set a new singular alarm for the next upcoming event.
     */
    public static void scheduleNext(Context context) {
        Context appContext = context.getApplicationContext();

        // Cancelling comes before the preference check, so turning notifications off also clears
        // any alarm already set.
        cancelAll(appContext);

        // Set the next available alerts
        if (MoonApp.getPreferences(appContext).isNotificationDisabled()) {
            // moon notifications disabled - do nothing
            return;
        }

        List<AlarmEvent> events = MoonEvents.getMoonEvents(appContext);
        if (events == null) {
            return;
        }

        // Only the first enabled event in list order is armed; the break stops the loop there.
        for (final AlarmEvent event : events) {
            if (event.enabled) {
                final PendingIntent alarmIntent = createAlarmIntent(appContext, event);

                Date next = new Date();
                next.setTime(event.triggerMillis);
                Log.d(TAG, "New notification scheduled at " + next.toString());
                setAlarm(appContext, event.triggerMillis, alarmIntent);

                break;
            }
        }
    }

    @SuppressLint("NewApi")
    private static void setAlarm(Context context, long eventMillis, PendingIntent intent) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 19 a plain set may be deferred or batched, so setExact keeps the time; RTC
        // fires on wall-clock time and does not wake the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, eventMillis, intent);
        }
        else {
            alarmManager.set(AlarmManager.RTC, eventMillis, intent);
        }

    }

    public static void cancelAll(Context context) {
        List<AlarmEvent> events = MoonEvents.getMoonEvents(context);
        if (events == null) {
            return;
        }

        // Cancel existing event alerts
        for (AlarmEvent event : events) {
            // Cancel matches the alarm only because this pending intent is built the same way as
            // when it was set, through createAlarmIntent.
            PendingIntent alarmIntent = createAlarmIntent(context, event);
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);
        }
    }

    private static PendingIntent createAlarmIntent(Context context, AlarmEvent event) {
        return AlarmEvent.createPendingIntent(context, AlarmService.class, event);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        scheduleNext(context.getApplicationContext());
    }

}
