/*
 * Drives the phase alarm from preferences through AlarmService and the boot Receiver, reading
 * alarms and notifications from Robolectric's shadows. The first test rebuilds the scheduled
 * alarm's intent, moves its event an hour ahead of now and feeds it back to the service to get the
 * notification. The other tests check that disabled notifications or no enabled phase leave no
 * alarm. nextFullMoon works out the expected time on its own from getPhaseList.
 */
package eu.syrario.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import eu.syrario.sky.core.MoonCalculator;
import eu.syrario.sky.model.AlarmEvent;
import eu.syrario.sky.receiver.Receiver;
import eu.syrario.sky.service.AlarmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    private void startAlarmService(Intent intent) {
        // Creates the service and delivers one start command, with flags 0 and start id 1.
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
    }

    /** The first full moon whose time is ahead, in UTC millis. */
    private static long nextFullMoon() throws Exception {
        // Phase dates parse in UTC, so each gives that day's UTC midnight, to which the row's
        // hours are added as millis, e.g. 1.5 h adds 5,400,000 ms.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-dd", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        while (true) {
            for (Object[] row : MoonCalculator.getPhaseList(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE))) {
                long millis = format.parse(row[0].toString()).getTime() + Math.round((Double) row[1] * 3600000);
                // The phase must be more than an hour ahead, the same 60 minutes as the offset, so
                // the expected alarm time is still in the future.
                if ("full".equals(row[2]) && millis - 3600000 > System.currentTimeMillis()) {
                    return millis;
                }
            }
            // Steps on a week at a time until a list holds a qualifying full moon.
            day.add(Calendar.DATE, 7);
        }
    }

    @Test
    public void alarmIsSetAtTheFirstEnabledPhaseLessTheOffsetAndPostsItsNotification() throws Exception {
        // The offset is stored as a string of minutes; 60 puts the alarm one hour before the
        // phase.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("notification_phase_full", true).putString("notification_offset_value", "60").commit();
        startAlarmService(new Intent(context, AlarmService.class));

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long fullMoon = nextFullMoon();
        assertEquals(fullMoon - 3600000, alarm.getTriggerAtMs());

        // The alarm's PendingIntent keeps the intent it was built from, which carries the event's
        // name and time.
        Intent fired = new Intent(shadowOf(alarm.operation).getSavedIntent());
        assertEquals("full", AlarmEvent.fromIntent(fired).name);
        assertEquals(fullMoon, AlarmEvent.fromIntent(fired).eventMillis);

        // Fired at its time, the alarm's event is an hour away.
        AlarmEvent event = AlarmEvent.fromIntent(fired);
        event.eventMillis = System.currentTimeMillis() + 3600000;
        // A new PendingIntent wraps the changed event, and its saved intent is what the service
        // receives.
        PendingIntent soon = AlarmEvent.createPendingIntent(context, AlarmService.class, event);
        startAlarmService(new Intent(shadowOf(soon).getSavedIntent()));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the event's id.
        Notification notification = ((ShadowNotificationManager) Shadow.extract(manager)).getNotification(event.id);
        assertEquals("Full Moon", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).startsWith("At "));
        // The count is still one after the notification is posted.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void noAlarmIsLeftWhenNotificationsAreDisabled() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("notification_phase_new", true).commit();
        new Receiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // A boot broadcast with the new-moon phase enabled schedules one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("notification_enabled", false).commit();
        new Receiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With notification_enabled false the same broadcast leaves no alarm, so the one set
        // before is cancelled.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void noAlarmWithoutAnEnabledPhase() {
        // No phase preference is set here, so nothing is scheduled.
        startAlarmService(new Intent(context, AlarmService.class));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
