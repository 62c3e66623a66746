/*
 * Robolectric tests for the month calendars. Some open PhasesCalendarActivity and
 * SignsCalendarActivity on a date through the DATE extra, read the month title and grid, step
 * months with toolbar actions and pick cells. Others call the SolarMonthAdapter and ZodiacAdapter
 * builders directly and render cells with DayAdapter. Grid positions follow one layout: seven
 * weekday headers, then 42 day cells starting on the Sunday on or before the 1st, so day d sits at
 * 7 + (leading days) + d - 1.
 */
package eu.syrario.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import eu.syrario.sky.activity.PhasesCalendarActivity;
import eu.syrario.sky.activity.SignsCalendarActivity;
import eu.syrario.sky.adapter.DayAdapter;
import eu.syrario.sky.adapter.SolarMonthAdapter;
import eu.syrario.sky.adapter.ZodiacAdapter;
import eu.syrario.sky.model.ReminderSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * The default zone is process-wide, so it is kept here for restoreZone to put back after a
     * test changes it.
     */
    private final TimeZone system = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(system);
    }

    /**
     * Month is a 0-based Calendar constant. The DATE extra carries that day at the current time of
     * day, and setup() runs the activity through resume, so the grid is bound and filled.
     */
    private static <T extends Activity> T open(Class<T> type, int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("DATE", date.getTimeInMillis());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Reads a millisecond payload as a Calendar in the default zone.
     */
    private static Calendar dayOf(Object payload) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((Long) payload);
        return calendar;
    }

    @Test
    public void phasesCalendarShowsTheMonthStepsAndReturnsThePickedDay() {
        // Set before opening, so that both the activity and dayOf below work in this zone.
        TimeZone.setDefault(MoonScreen.eveningZone());
        PhasesCalendarActivity activity = open(PhasesCalendarActivity.class, 2026, Calendar.DECEMBER, 16);
        assertEquals("Dec, 2026", MoonScreen.text(activity, R.id.calendar_date));
        GridView grid = activity.findViewById(R.id.calendar_grid);
        ListAdapter adapter = grid.getAdapter();
        // Seven headers plus 42 day cells.
        assertEquals(49, adapter.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // After layout, all 49 cells are visible and the last row ends at the grid's bottom, so
        // the grid grows to fit instead of scrolling.
        assertEquals(48, grid.getLastVisiblePosition());
        assertEquals(grid.getChildAt(grid.getChildCount() - 1).getBottom(), grid.getHeight());
        assertEquals("Sun", ((TextView) adapter.getView(0, null, grid)).getText().toString());
        View cell = adapter.getView(7 + 2 + 23, null, grid); // 2026-12-24, the 1st being a Tuesday
        assertEquals("24", ((TextView) cell.findViewById(R.id.calendar_date_label)).getText().toString());
        assertTrue(((ImageView) cell.findViewById(R.id.calendar_moon_image)).getDrawable() != null);

        // Action 1 is the second toolbar action, next month.
        MoonScreen.clickAction(activity, 1);
        assertEquals("Jan, 2027", MoonScreen.text(activity, R.id.calendar_date));
        MoonScreen.clickAction(activity, 0);
        MoonScreen.clickAction(activity, 0);
        assertEquals("Nov, 2026", MoonScreen.text(activity, R.id.calendar_date));

        int position = 7 + 9; // 2026-11-10, the 1st being a Sunday
        // Drives the grid's item listener, which hands the cell's item to onEntitySelected.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The phases calendar answers with the picked day at local midnight.
        Calendar picked = dayOf(shadowOf(activity).getResultIntent().getLongExtra("DATE", 0));
        assertEquals(2026, picked.get(Calendar.YEAR));
        assertEquals(Calendar.NOVEMBER, picked.get(Calendar.MONTH));
        assertEquals(10, picked.get(Calendar.DATE));
        assertEquals(0, picked.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void signsCalendarPickShowsTheSignAndElement() {
        SignsCalendarActivity activity = open(SignsCalendarActivity.class, 2026, Calendar.DECEMBER, 1);
        GridView grid = activity.findViewById(R.id.calendar_grid);
        int position = 7 + 2 + 8; // 2026-12-09, new moon in Sagittarius
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        assertEquals("Sign: Sagittarius\nElement: Fire", ShadowToast.getTextOfLatestToast());
        // Position 0 is a weekday header. Tapping it must not add a toast, and a pick never
        // finishes this calendar.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void monthGridStartsOnTheSundayBeforeTheFirstAndFillsSixWeeks() {
        // March 2026 starts on a Sunday, August 2026 on a Saturday.
        ReminderSettings[] march = SolarMonthAdapter.buildSolarMonth(2026, Calendar.MARCH, 0);
        // With no leading days, the 1st is cell 7 and the 31st is cell 37. Cell 38 is April 1,
        // outside the month.
        assertEquals("1", march[7].label);
        assertTrue(march[7].inMonth);
        assertEquals("31", march[37].label);
        assertEquals("1", march[38].label);
        assertFalse(march[38].inMonth);

        // Six leading days, July 26 to 31, put the 1st at cell 13 and the 31st at 43, with
        // September 1 to 5 in cells 44 to 48. Out-of-month days use light_slate_grey.
        ReminderSettings[] august = ZodiacAdapter.buildZodiacMonth(2026, Calendar.AUGUST, 0);
        assertEquals("26", august[7].label);
        assertFalse(august[7].inMonth);
        assertEquals(R.color.light_slate_grey, august[7].textColorRes);
        assertEquals("1", august[13].label);
        assertEquals("31", august[43].label);
        assertEquals("5", august[48].label);
    }

    @Test
    public void phaseDaysAndTodayGetTheirColours() {
        // December 2026 starts on a Tuesday, so day d is cell 7 + 2 + d - 1, written 7 + 1 + d.
        ReminderSettings[] december = SolarMonthAdapter.buildSolarMonth(2026, Calendar.DECEMBER, 0);
        for (int day : new int[] {9, 17, 24, 30}) {
            ReminderSettings cell = december[7 + 1 + day];
            assertTrue(cell.phaseDay);
        }
        assertFalse(december[7 + 1 + 10].phaseDay);
        // An ordinary in-month day uses ghost.
        assertEquals(R.color.ghost, december[7 + 1 + 10].textColorRes);

        Calendar now = Calendar.getInstance();
        ReminderSettings[] month = ZodiacAdapter.buildZodiacMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 0);
        // Finds the leading-day count of the current month, then expects today's cell, 7 + first +
        // date - 1, in froly.
        int first = 0;
        while (!"1".equals(month[7 + first].label)) {
            first++;
        }
        assertEquals(R.color.froly, month[6 + first + now.get(Calendar.DATE)].textColorRes);
    }

    @Test
    public void dayAdapterDrawsHeadersAndDayCellsFromTheirFields() {
        ReminderSettings[] items = SolarMonthAdapter.buildSolarMonth(2026, Calendar.DECEMBER, 0);
        DayAdapter adapter = new DayAdapter(RuntimeEnvironment.getApplication(), items);
        // Position 6 is the last header, Saturday.
        View header = adapter.getView(6, null, null);
        assertEquals("Sat", ((TextView) header.findViewById(R.id.calendar_header)).getText().toString());

        // The 24th, a phase day, gets the event and label backgrounds and gossamer text.
        View phaseDay = adapter.getView(7 + 1 + 24, null, null);
        TextView label = phaseDay.findViewById(R.id.calendar_date_label);
        assertEquals(R.drawable.calendar_event, shadowOf(phaseDay.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.calendar_label, shadowOf(label.getBackground()).getCreatedFromResId());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.gossamer), label.getCurrentTextColor());

        // Cell 7 is November 29, a leading day: no backgrounds and grey text.
        View otherMonth = adapter.getView(7, null, null);
        assertNull(otherMonth.getBackground());
        assertNull(otherMonth.findViewById(R.id.calendar_date_label).getBackground());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.light_slate_grey),
                ((TextView) otherMonth.findViewById(R.id.calendar_date_label)).getCurrentTextColor());
    }
}
