package eu.syrario.sky.util;

import eu.syrario.sky.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Tropical zodiac sign of the Moon, with its name, element and icon. Signs are indexed from
 * 0 (Aries) to 11 (Pisces).
 */
public class Zodiac {

    /**
     * Sign holding the Moon's geocentric ecliptic longitude at the given local time (1-based
     * month); local time minus tz hours is UTC. The longitude is the mean longitude plus the six
     * largest periodic terms of the lunar theory, good to about a third of a degree.
     */
    public static int zodiacSignIndex(int day, int month, int year, int hour, int minute, double seconds,
            double tz) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        // Days since 2000-01-01 12:00 UTC.
        double t = (c.getTimeInMillis() + seconds * 1000 - tz * 3600000) / 86400000 - 10957.5;
        double e = Math.toRadians(297.8502 + 12.19074912 * t); // mean elongation D
        double s = Math.toRadians(357.5291 + 0.98560028 * t); // Sun's mean anomaly M
        double a = Math.toRadians(134.9634 + 13.06499295 * t); // Moon's mean anomaly M'
        double f = Math.toRadians(93.2721 + 13.22935024 * t); // argument of latitude F
        double lon = 218.3165 + 13.17639648 * t + 6.289 * Math.sin(a) + 1.274 * Math.sin(2 * e - a)
                + 0.658 * Math.sin(2 * e) + 0.214 * Math.sin(2 * a) - 0.186 * Math.sin(s)
                - 0.114 * Math.sin(2 * f);
        return (int) ((lon % 360 + 360) % 360 / 30);
    }

    /**
     * English name of the sign, "Aries" to "Pisces".
     */
    public static String getZodiacName(int index) {
        return "Aries,Taurus,Gemini,Cancer,Leo,Virgo,Libra,Scorpio,Sagittarius,Capricorn,Aquarius,Pisces"
                .split(",")[index];
    }

    /**
     * Element of the sign: Fire, Earth, Air and Water in turn from Aries.
     */
    public static String getElementName(int index) {
        return "Fire,Earth,Air,Water".split(",")[index % 4];
    }

    /**
     * Drawable resource of the sign's symbol.
     */
    public static int getZodiacIcon(int index) {
        return new int[] {R.drawable.aries_symbol, R.drawable.taurus_symbol, R.drawable.gemini_symbol,
                R.drawable.cancer_symbol, R.drawable.leo_symbol, R.drawable.virgo_symbol,
                R.drawable.libra_symbol,
                R.drawable.scorpio_symbol, R.drawable.sagittarius_symbol, R.drawable.capricorn_symbol,
                R.drawable.aquarius_symbol, R.drawable.pisces_symbol}[index];
    }
}
