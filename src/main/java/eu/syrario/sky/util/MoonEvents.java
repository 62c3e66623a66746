/*
 * Lists the next principal moon phases to notify about. getMoonEvents walks forward from today in
 * UTC, asking MoonCalculator.getPhaseList for four phases at a time. It converts each row to epoch
 * millis and keeps a phase while its trigger, the phase time less the settings' offset, is still
 * ahead, until EVENT_COUNT are held. isEnabled sets each event's flag.
 */
package eu.syrario.sky.util;

import android.content.Context;

import eu.syrario.sky.core.MoonApp;
import eu.syrario.sky.core.MoonCalculator;
import eu.syrario.sky.model.AlarmEvent;
import eu.syrario.sky.settings.SettingsStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MoonEvents {
    private static final int EVENT_COUNT = 8;

    /**
     * The next EVENT_COUNT principal phases whose trigger time (the phase less the notification
     * offset) is still ahead, with ids 0 upward in time order.
     */
    public static List<AlarmEvent> getMoonEvents(Context context) {
        SettingsStore settings = MoonApp.getPreferences(context);
        // The offset is stored in minutes: 30 makes a phase at 12:00 trigger at 11:30.
        long offsetMillis = settings.getNotificationOffset() * 60 * 1000;
        long now = System.currentTimeMillis();

        TimeZone utc = TimeZone.getTimeZone("UTC");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-dd", Locale.ENGLISH);
        dateFormat.setTimeZone(utc);
        Calendar day = Calendar.getInstance(utc);

        List<AlarmEvent> events = new ArrayList<>();
        while (events.size() < EVENT_COUNT) {
            Object[][] phases = MoonCalculator.getPhaseList(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE));
            for (Object[] phase : phases) {
                AlarmEvent event = new AlarmEvent();
                event.name = phase[2].toString();
                try {
                    // UTC midnight of the row's date plus its rounded hours: "2026-12-24" with 1.5
                    // gives midnight plus 5,400,000 ms, which is 01:30 UTC.
                    event.eventMillis = dateFormat.parse(phase[0].toString()).getTime() + Math.round((Double) phase[1] * 3600 * 1000);
                } catch (ParseException e) {
                    // A row whose date cannot be parsed is dropped.
                    continue;
                }
                event.triggerMillis = event.eventMillis - offsetMillis;
                event.enabled = isEnabled(settings, event.name);
                day.setTimeInMillis(event.eventMillis);
                // The size check keeps a batch of four from overfilling a nearly full list.
                if (event.triggerMillis > now && events.size() < EVENT_COUNT) {
                    // Ids are list positions 0 to 7, so as request codes each slot's PendingIntent
                    // is reused with new extras.
                    event.id = events.size();
                    events.add(event);
                }
            }
            // The next list starts the day after the last phase of this one.
            day.add(Calendar.DATE, 1);
        }
        return events;
    }

    private static boolean isEnabled(SettingsStore settings, String name) {
        if ("new".equals(name)) {
            return settings.isNewPhaseEnabled();
        } else if ("1stq".equals(name)) {
            return settings.isFirstQuarterEnabled();
        } else if ("full".equals(name)) {
            return settings.isFullPhaseEnabled();
        }
        // Any name other than the four codes gives false.
        return "3rdq".equals(name) && settings.isThirdQuarterEnabled();
    }
}
