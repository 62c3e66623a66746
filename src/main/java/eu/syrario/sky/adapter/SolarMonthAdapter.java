package eu.syrario.sky.adapter;

import android.content.Context;

import eu.syrario.sky.R;
import eu.syrario.sky.util.MoonImages;
import eu.syrario.sky.core.MoonCalculator;
import eu.syrario.sky.model.ReminderSettings;
import eu.syrario.sky.settings.CalendarDate;

/**
 * Solar Month adapter
 */
public class SolarMonthAdapter extends DayAdapter {

	public SolarMonthAdapter(Context context, ReminderSettings[] items) {
		super(context, items);
	}

	/**
	 * Build an array of moon ages by day, constructing the array to be one
	 * month's worth of days and to fit nicely into a seven-day grid. The array
	 * starts on the first day shown in the calendar, which may be in the month
	 * before the one specified, and ends on the last day shown, which may be in
	 * the month after.
	 * 
	 * @param year
	 * @param month
	 * @param hoursFromGMT
	 * @return array of symbol descriptions for icons
	 */
	public static ReminderSettings[] buildSolarMonth(int year, int month, float hoursFromGMT) {
		CalendarDate today = new CalendarDate();

		// 7 header cells plus 42 day cells (six weeks of seven days) gives 49 entries, enough for
		// a 31-day month whose first day falls in the last column.
		ReminderSettings[] calendarItems = new ReminderSettings[42 + DAY_NAMES.length];
		fillWeekdayHeaders(calendarItems);

		CalendarDate refMonth = new CalendarDate(year, month, 1, 0, 0, 0, 0);
		// The first cell is day 1 minus the weekday of the 1st, so it falls in the previous month
		// unless the 1st is in the first column.
		int refDayOfWeek = refMonth.getDayOfWeek();
		// get date on firt day to show
		CalendarDate refDay = new CalendarDate(year, month, 1 - refDayOfWeek, 0, 0, 0, 0);

		// month is 0-based here, and event lookups take it 1-based; only the requested month's
		// events are fetched.
		Object[][] phaseEvents = MoonCalculator.getEvents(year, month + 1, 'Q');
		int numPhaseEvents = phaseEvents.length;

		for (int i = 0; i <= 41; i++) {
			CalendarDate cellDate = new CalendarDate(refDay.getYear(), refDay.getMonth(), refDay.getDayOfMonth() + i, 0, 0, 0, 0);
			int dayYear = cellDate.getYear();
			int dayMonth = cellDate.getMonth();
			int dayOfMonth = cellDate.getDayOfMonth();

			double moonAgeDays = MoonCalculator.phaseAngle(dayYear, dayMonth + 1, dayOfMonth);
			// Float arithmetic: with hoursFromGMT 2 and a raw age of 14.6, 15*2/28 is about 1.07,
			// so the sum is 15.67, rounds to 16, 16/12 rounds to 1, and 15 - 1 gives 14.
			moonAgeDays = 15 * hoursFromGMT / 28F + moonAgeDays;
			moonAgeDays = Math.round(Math.round(moonAgeDays) / 12.0);
			moonAgeDays = 15 - moonAgeDays;
			if (moonAgeDays < 1) {
				moonAgeDays += 29;
			}

			// Builds a zero-padded "YYYY-MM-DD" key with a 1-based month, which must equal the
			// event's first column exactly to count as a phase day.
			String matchString = dayYear + "-" + MoonCalculator.padNumber(dayMonth + 1, 2, '0') + "-" + MoonCalculator.padNumber(dayOfMonth, 2, '0');
			boolean phaseDay = false;
			for (int j = 0; j < numPhaseEvents; j++) {
				if (matchString.compareTo(phaseEvents[j][0].toString()) == 0) {
					phaseDay = true;
					break;
				}
			}

			// The decrement comes after the phase-day check; getMoonImage receives the age minus one
			// (13 in the example above).
			moonAgeDays--;

			ReminderSettings calendarItem = new ReminderSettings();
			calendarItem.label = Integer.toString(dayOfMonth);
			calendarItem.imageRes = MoonImages.getMoonImage(moonAgeDays, MoonImages.ImageSize.MEDIUM);
			calendarItem.phaseDay = phaseDay;
			calendarItem.inMonth = (dayMonth == month);
			// Payload is the cell's midnight timestamp in milliseconds.
			calendarItem.payload = cellDate.getTimeInMillis();

			// Color precedence: today, then phase day, then in-month, then adjacent-month days.
			if (today.isSameDay(cellDate)) {
				calendarItem.textColorRes = R.color.froly;
			} else if (phaseDay) {
				calendarItem.textColorRes = R.color.gossamer;
			} else if (dayMonth == month) {
				calendarItem.textColorRes = R.color.ghost;
			} else {
				calendarItem.textColorRes = R.color.light_slate_grey;
			}

			calendarItems[i + DAY_NAMES.length] = calendarItem;
		}

		return calendarItems;
	}
}
