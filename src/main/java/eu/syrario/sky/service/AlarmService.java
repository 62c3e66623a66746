/*
 * Turns a fired moon-event alarm into a status-bar notification. Each start first re-arms the next
 * alarm through Receiver.scheduleNext and then reads the event from the intent extras. It drops
 * the event when it lies more than three days from today's 23:59. Otherwise it maps the phase name
 * to an icon and a title and posts a notification that opens MoonActivity. formatDayLabel words
 * the day relative to that same 23:59 reference.
 */
package eu.syrario.sky.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import eu.syrario.sky.R;
import eu.syrario.sky.activity.MoonActivity;
import eu.syrario.sky.model.AlarmEvent;
import eu.syrario.sky.receiver.Receiver;

import java.text.DateFormat;
import java.util.Calendar;

public class AlarmService extends Service {
	
	public static String TAG = AlarmService.class.getSimpleName();

	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Re-arming happens before any early return, so the chain continues even when no
		// notification is shown.
		Receiver.scheduleNext(getApplicationContext());

		// No intent or no extras, nothing to notify about
		if (intent == null || intent.getExtras() == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		// Handle this alarm event
		AlarmEvent event = AlarmEvent.fromIntent(intent);

        Calendar eventCalendar = Calendar.getInstance();
        eventCalendar.setTimeInMillis(event.eventMillis);

        // Despite its name this is today at 23:59, with the current seconds and milliseconds kept;
        // it is the reference for both the three-day window and the day label.
        Calendar tomorrowCalendar = Calendar.getInstance();
        tomorrowCalendar.set(Calendar.HOUR_OF_DAY, 23);
        tomorrowCalendar.set(Calendar.MINUTE, 59);
		long tomorrowMillis = tomorrowCalendar.getTimeInMillis();
		// 3 * 24 * 3600 * 1000 is 259,200,000 ms, which still fits in an int; the check is
		// two-sided, so events that far in the past are dropped too.
		if (Math.abs(tomorrowMillis-eventCalendar.getTimeInMillis()) > 3 * 24 * 3600 * 1000) {
			// moon phase is more than 3 days away, abandon notification
			return super.onStartCommand(intent, flags, startId);
		}

		// A name that matches none of the four phases keeps the new-moon icon and an empty title.
		String moonInfo = "";
		int moonIcon = R.drawable.moon_0_64;

		if ("new".compareToIgnoreCase(event.name) == 0) {
			moonIcon = R.drawable.moon_0_64;
			moonInfo = getString(R.string.phase_new_moon);
		}
		else if ("1stq".compareToIgnoreCase(event.name) == 0) {
			moonIcon = R.drawable.moon_6_64;
			moonInfo = getString(R.string.phase_first_quarter);
		}
		else if ("full".compareToIgnoreCase(event.name) == 0) {
			moonIcon = R.drawable.moon_13_64;
			moonInfo = getString(R.string.phase_full_moon);
		}
		else if ("3rdq".compareToIgnoreCase(event.name) == 0) {
			moonIcon = R.drawable.moon_21_64;
			moonInfo = getString(R.string.phase_last_quarter);
		}

        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
        String timeString = timeFormat.format(eventCalendar.getTime());

		String dateStr = formatDayLabel(event.eventMillis, tomorrowMillis);
		String message = String.format(getString(R.string.notification_format), timeString, dateStr);
		
		// Create new notification to show
		final Intent notificationIntent = new Intent(this, MoonActivity.class);

        // set the notification flag to true
		notificationIntent.putExtra("notification_intent", true);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every
		// notification, refreshing its extras each time.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
				.setSmallIcon(moonIcon)
				.setContentTitle(moonInfo)
				.setWhen(0)
                .setContentText(message)
				.setContentIntent(pendingIntent);

		// Pass notification to manager
		final NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Using the event id as the notification id makes a later alarm for the same event replace
		// its earlier notification instead of adding one.
		notifManager.notify(event.id, builder.build());


		return super.onStartCommand(intent, flags, startId);
	}
	
	private String formatDayLabel(long eventMillis, long nowMillis) {
        String formatted;

		// With nowMillis at 23:59 today, an event at 10:00 today is about 14 h before it and gets
		// the today label. One at 08:00 tomorrow is about 8 h after and gets tomorrow. Anything a
		// day or more away falls to a relative span in whole days.
		if (nowMillis < eventMillis && (eventMillis - nowMillis) < DateUtils.DAY_IN_MILLIS) {
			formatted = getString(R.string.tomorrow);
		}
        else if (nowMillis > eventMillis && (nowMillis - eventMillis) < DateUtils.DAY_IN_MILLIS) {
            formatted = getString(R.string.today);
		}
		else {
			formatted = DateUtils.getRelativeTimeSpanString(
					eventMillis, nowMillis, DateUtils.DAY_IN_MILLIS).toString();
		}

		return formatted;
	}
}
