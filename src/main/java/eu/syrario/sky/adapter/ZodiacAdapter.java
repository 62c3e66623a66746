package eu.syrario.sky.adapter;

import android.content.Context;

import eu.syrario.sky.R;
import eu.syrario.sky.util.Zodiac;
import eu.syrario.sky.model.ReminderSettings;
import eu.syrario.sky.settings.CalendarDate;

/**
 * Zodiac adapter
 */
public class ZodiacAdapter extends DayAdapter {

	public ZodiacAdapter(Context context, ReminderSettings[] items) {
		super(context, items);
	}

	/**
	 * Build an array of zodiac signs by day, constructing the array to be one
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
	public static ReminderSettings[] buildZodiacMonth(int year, int month, float hoursFromGMT) {
		CalendarDate today = new CalendarDate();

		// Seven headers plus six weeks of day cells, 49 in all.
		int numDayCells = (42 + DAY_NAMES.length);

		ReminderSettings[] calendarItems = new ReminderSettings[numDayCells];
		fillWeekdayHeaders(calendarItems);

		CalendarDate refMonth = new CalendarDate(year, month, 1, 0, 0, 0, 0);
		int refDayOfWeek = refMonth.getDayOfWeek();
		CalendarDate refDay = new CalendarDate(year, month, 1 - refDayOfWeek, 0, 0, 0, 0);

		for (int i = 0; i <= 41; i++) {
			CalendarDate cellDate = new CalendarDate(refDay.getYear(), refDay.getMonth(), refDay.getDayOfMonth() + i, 0, 0, 0, 0);
			int dayYear = cellDate.getYear();
			int dayMonth = cellDate.getMonth();
			int dayOfMonth = cellDate.getDayOfMonth();

			// Each day's sign is taken at local midnight shifted by hoursFromGMT, with a 1-based
			// month.
			int zodiacSignIndex = Zodiac.zodiacSignIndex(cellDate.getDayOfMonth(), dayMonth + 1, dayYear, 0, 0, 0, hoursFromGMT);

			ReminderSettings dayInfo = new ReminderSettings();
			dayInfo.label = Integer.toString(dayOfMonth);
			dayInfo.imageRes = Zodiac.getZodiacIcon(zodiacSignIndex);
			dayInfo.inMonth = (dayMonth == month);
			// Unlike the solar month, payload here is display text, so readers of payload must
			// handle both kinds.
			dayInfo.payload = String.format("Sign: %s\nElement: %s", Zodiac.getZodiacName(zodiacSignIndex), Zodiac.getElementName(zodiacSignIndex));

			// The cell is stored before its color is set; the same object is updated below.
			calendarItems[i + DAY_NAMES.length] = dayInfo;

			// No phase-day check here, so phaseDay stays at its default and only today, in-month and
			// adjacent-month colors apply.
			if (today.isSameDay(cellDate)) {
				dayInfo.textColorRes = R.color.froly;
			} else if (dayMonth == month) {
				dayInfo.textColorRes = R.color.ghost;
			} else {
				dayInfo.textColorRes = R.color.light_slate_grey;
			}
		}

		return calendarItems;
	}

}
