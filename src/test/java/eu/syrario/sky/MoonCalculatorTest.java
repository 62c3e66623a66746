/*
 * Checks the moon calculations against the December 2026 phases in the class comment: phase and
 * event lists, next phase, illumination, age and phase names, calendar images, rise and set times,
 * and zodiac signs. Tests that change the default time zone or locale put it back in a finally
 * block, so later tests run with the original.
 */
package eu.syrario.sky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.syrario.sky.adapter.SolarMonthAdapter;
import eu.syrario.sky.core.MoonCalculator;
import eu.syrario.sky.model.ReminderSettings;
import eu.syrario.sky.util.Zodiac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * December 2026: new moon on the 9th at 00:53 UTC, first quarter on the 17th at 05:49, full moon
 * on the 24th at 01:34, last quarter on the 30th at 18:56.
 */
@RunWith(RobolectricTestRunner.class)
public class MoonCalculatorTest {

    /**
     * Gives "date time name" for a phase row; element 1 is a time in hours passed as its string,
     * so 0.8833 becomes 00:53 in the form used with the false flag.
     */
    private static String row(Object[] row) {
        return row[0] + " " + MoonCalculator.formatTime(row[1].toString(), false) + " " + row[2];
    }

    @Test
    public void phasesOfDecember2026() {
        // From the 9th, the first four rows are the month's four phases, with the new moon on the
        // start day itself included.
        Object[][] list = MoonCalculator.getPhaseList(2026, 12, 9);
        assertEquals(Arrays.asList("2026-12-09 00:53 new", "2026-12-17 05:49 1stq", "2026-12-24 01:34 full",
                "2026-12-30 18:56 3rdq"), Arrays.asList(row(list[0]), row(list[1]), row(list[2]), row(list[3])));

        // With 'Q' there are five rows, dated from the 1st to the 30th, the day of last quarter.
        Object[][] events = MoonCalculator.getEvents(2026, 12, 'Q');
        assertEquals(5, events.length);
        assertEquals("2026-12-01", events[0][0]);
        assertEquals("2026-12-09 00:53 new", row(events[1]));
        assertEquals("2026-12-30", events[4][0]);

        TimeZone system = TimeZone.getDefault();
        try {
            // Sofia is at UTC+2 in December, so the full moon at 01:34 UTC comes back as 03:34
            // local time.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Sofia"));
            assertArrayEquals(new String[] {"2026-12-24", "03:34", "Full Moon"}, MoonCalculator.getNextPhase(2026, 12, 23));
        } finally {
            TimeZone.setDefault(system);
        }
    }

    @Test
    public void lightAgeAndPhaseNameFollowTheCycle() {
        assertTrue(MoonCalculator.illumination(2026, 12, 9, 0) < 1);
        assertTrue(MoonCalculator.illumination(2026, 12, 24, 0) > 99);
        assertEquals(14.7, MoonCalculator.moonAge(2026, 12, 24, 2), 0.1);
        assertEquals("Full Moon", MoonCalculator.getMoonPhaseText(2026, 12, 24, 2));
        assertEquals("Waxing Crescent", MoonCalculator.getMoonPhaseText(2026, 12, 13, 2));
        assertEquals("Waning Gibbous", MoonCalculator.getMoonPhaseText(2026, 12, 27, 2));
    }

    @Test
    public void phaseCalendarCellsGetTheImagesOfTheirPhase() {
        // The sign of the angle tells waxing from waning: above 80 at first quarter, below -80 on
        // the day after last quarter.
        assertTrue(MoonCalculator.phaseAngle(2026, 12, 17) > 80);
        assertTrue(MoonCalculator.phaseAngle(2026, 12, 31) < -80);
        // Here the month is zero-based, December being 11, unlike the 12 that MoonCalculator
        // takes.
        ReminderSettings[] december = SolarMonthAdapter.buildSolarMonth(2026, Calendar.DECEMBER, 2);
        int full = december[7 + 1 + 24].imageRes;
        assertTrue(full == R.drawable.moon_13_64 || full == R.drawable.moon_14_64);
        assertEquals(R.drawable.moon_6_64, december[7 + 1 + 17].imageRes);
    }

    @Test
    public void riseAndSetTimes() {
        double[] times = MoonCalculator.riseAndSet(2026, 12, 24, 2, 42.9, 24.45);
        for (double time : times) {
            assertTrue(time >= 0 && time < 24);
        }
        // On the 17th the second time is -1, which formatTime shows as --:--.
        assertEquals(-1, MoonCalculator.riseAndSet(2026, 12, 17, 2, 42.9, 24.45)[1], 0);
        assertEquals("--:--", MoonCalculator.formatTime(-1, false));
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            assertEquals("1:30 PM", MoonCalculator.formatTime(13.5, true));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void moonSignAtNewAndFullMoon() {
        int newMoon = Zodiac.zodiacSignIndex(9, 12, 2026, 0, 53, 0, 0);
        assertEquals("Sagittarius", Zodiac.getZodiacName(newMoon));
        assertEquals("Fire", Zodiac.getElementName(newMoon));
        // The full moon is given as 03:34, the local time from the Sofia check, with 2 as the last
        // argument where the new moon uses 0.
        assertEquals("Cancer", Zodiac.getZodiacName(Zodiac.zodiacSignIndex(24, 12, 2026, 3, 34, 0, 2)));
        assertEquals(R.drawable.cancer_symbol, Zodiac.getZodiacIcon(3));
    }
}
