package eu.syrario.sky.core;

import org.shredzone.commons.suncalc.MoonIllumination;
import org.shredzone.commons.suncalc.MoonPhase;
import org.shredzone.commons.suncalc.MoonPhase.Phase;
import org.shredzone.commons.suncalc.MoonTimes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Moon age, light, phases and rise/set times, computed with commons-suncalc. Months are 1-based;
 * tz is the offset in hours east of UTC, and local midnight is 00:00 at UTC+tz. The principal
 * phases are coded "new", "1stq", "full" and "3rdq".
 */
public class MoonCalculator {

    /**
     * Days since the last new moon at local midnight, from 0 to 29.53: the elapsed part of the
     * current lunation scaled to the mean synodic month.
     */
    public static double moonAge(int y, int m, int d, float tz) {
        Calendar c = Calendar.getInstance(new SimpleTimeZone((int) (tz * 3600000), ""));
        c.clear();
        c.set(y, m - 1, d);
        long next = MoonPhase.compute().on(c.getTime()).phase(Phase.NEW_MOON).execute().getTime().getTime();
        // A lunation lasts 29.3 to 29.8 days, so the only new moon in the 29.9 days before the
        // next one is the previous one.
        long prev = MoonPhase.compute().on(new Date(next - 2583360000L)).phase(Phase.NEW_MOON)
                .execute().getTime().getTime();
        return 29.530589 * (c.getTimeInMillis() - prev) / (next - prev);
    }

    /**
     * Lit part of the disk at local midnight, in percent (0 to 100).
     */
    public static double illumination(int y, int m, int d, float tz) {
        return 100 * MoonIllumination.compute().timezone(new SimpleTimeZone((int) (tz * 3600000), ""))
                .on(y, m, d).execute().getFraction();
    }

    /**
     * Phase name at local midnight, such as "Waxing Crescent". A principal phase ("New Moon",
     * "First Quarter", "Full Moon", "Last Quarter") is named within about a day of its exact time.
     */
    public static String getMoonPhaseText(int y, int m, int d, float tz) {
        // Elongation in right angles: 0 at new moon, 1 at first quarter, 2 at full, 3 at last.
        double q = (180 + MoonIllumination.compute().timezone(new SimpleTimeZone((int) (tz * 3600000), ""))
                .on(y, m, d).execute().getPhase()) / 90;
        long n = Math.round(q);
        // The elongation grows by 12.2 degrees a day on average.
        return ("New Moon,Waxing Crescent,First Quarter,Waxing Gibbous,Full Moon,Waning Gibbous,"
                + "Last Quarter,Waning Crescent").split(",")[Math.abs(q - n) < 0.1355 ? (int) n % 4 * 2
                : (int) q * 2 + 1];
    }

    /**
     * The next four principal phases from 00:00 UTC of the date, in time order. Each row holds the
     * UTC date as "yyyy-M-dd", the UTC time of day in decimal hours (Double) and the phase code.
     */
    public static Object[][] getPhaseList(int y, int m, int d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<Date, Object[]> rows = new TreeMap<>();
        for (int j = 0; j < 4; j++) {
            Date t = MoonPhase.compute().utc().on(y, m, d).phase(Phase.values()[2 * j]).execute().getTime();
            rows.put(t, new Object[] {f.format(t), t.getTime() % 86400000 / 3600000.0,
                    "new,1stq,full,3rdq".split(",")[j]});
        }
        return rows.values().toArray(new Object[0][]);
    }

    /**
     * Decimal hours as "HH:mm" (parsable with "kk:mm"), or "h:mm a" when is12, in the default
     * locale. A negative value, meaning no such event, gives "--:--".
     */
    public static String formatTime(double hours, boolean is12) {
        if (hours < 0) {
            return "--:--";
        }
        SimpleDateFormat f = new SimpleDateFormat(is12 ? "h:mm a" : "HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Whole minutes, capped at 23:59 so that 23.999 does not roll over to the next day.
        return f.format(new Date(Math.min(Math.round(hours * 60), 1439) * 60000));
    }

    /**
     * As formatTime(double, boolean), for decimal hours given as text such as "5.8166".
     */
    public static String formatTime(String hours, boolean is12) {
        return formatTime(Double.parseDouble(hours), is12);
    }

    /**
     * Moonrise and moonset {rise, set} on the local date, in local decimal hours; -1 where the
     * moon does not rise or set that day.
     */
    public static double[] riseAndSet(int y, int m, int d, float tz, double lat, double lon) {
        Calendar c = Calendar.getInstance(new SimpleTimeZone((int) (tz * 3600000), ""));
        c.clear();
        c.set(y, m - 1, d);
        MoonTimes times = MoonTimes.compute().on(c.getTime()).at(lat, lon).oneDay().execute();
        Date[] events = {times.getRise(), times.getSet()};
        double[] result = new double[2];
        for (int i = 0; i < 2; i++) {
            result[i] = events[i] == null ? -1 : (events[i].getTime() - c.getTimeInMillis()) / 3600000.0;
        }
        return result;
    }

    /**
     * With kind 'Q', a row per principal phase in the UTC month, in time order: the UTC date as
     * "yyyy-MM-dd", the UTC time of day in decimal hours (Double) and the phase code. Any other
     * kind gives no rows.
     */
    public static Object[][] getEvents(int y, int m, char kind) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String month = y + "-" + padNumber(m, 2, '0');
        Map<Date, Object[]> rows = new TreeMap<>();
        for (int j = 0; kind == 'Q' && j < 4; j++) {
            MoonPhase.Parameters p = MoonPhase.compute().utc().on(y, m, 1).phase(Phase.values()[2 * j]);
            // A phase recurs after at least 29.2 days, so it falls in a month at most twice.
            for (int n = 0; n < 2; n++) {
                Date t = p.execute().getTime();
                if (f.format(t).startsWith(month)) {
                    rows.put(t, new Object[] {f.format(t), t.getTime() % 86400000 / 3600000.0,
                            "new,1stq,full,3rdq".split(",")[j]});
                }
                p.on(new Date(t.getTime() + 86400000));
            }
        }
        return rows.values().toArray(new Object[0][]);
    }

    /**
     * Signed phase angle in degrees at 00:00 UTC, in (-180, 180]: 180 at new moon, 90 at first
     * quarter, 0 at full moon and -90 at last quarter.
     */
    public static double phaseAngle(int y, int m, int d) {
        double x = -MoonIllumination.compute().utc().on(y, m, d).execute().getPhase();
        return x <= -180 ? x + 360 : x;
    }

    /**
     * The value as text, left-padded with pad to at least width characters ("03").
     */
    public static String padNumber(int value, int width, char pad) {
        StringBuilder s = new StringBuilder(Integer.toString(value));
        while (s.length() < width) {
            s.insert(0, pad);
        }
        return s.toString();
    }

    /**
     * The first principal phase after the date at the current time of day, in the default time
     * zone: {"yyyy-MM-dd", "kk:mm", name such as "Full Moon"}.
     */
    public static String[] getNextPhase(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.set(y, m - 1, d);
        TreeMap<Date, String> next = new TreeMap<>();
        for (int j = 0; j < 4; j++) {
            next.put(MoonPhase.compute().on(c.getTime()).phase(Phase.values()[2 * j]).execute().getTime(),
                    "New Moon,First Quarter,Full Moon,Last Quarter".split(",")[j]);
        }
        Date t = next.firstKey();
        return new String[] {new SimpleDateFormat("yyyy-MM-dd").format(t),
                new SimpleDateFormat("kk:mm").format(t), next.get(t)};
    }
}
