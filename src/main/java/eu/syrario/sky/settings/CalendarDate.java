/*
 * Wraps one Calendar set to the current moment in the default time zone, which each constructor
 * then overwrites in part or in whole. Getters and setters read and write single Calendar fields,
 * so months are 0-based as in Calendar. parse turns formatted text into a CalendarDate and returns
 * null when the text does not match the format.
 */
package eu.syrario.sky.settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarDate {
    private Calendar calendar = Calendar.getInstance();

    public CalendarDate() {
        super();
    }

    public CalendarDate(long millis) {
        this();
        calendar.setTimeInMillis(millis);
    }

    public CalendarDate(Date date) {
        this();
        calendar.setTime(date);
    }

    /**
     * Only the date fields change; hour, minute, second and millisecond keep the values from the
     * moment of construction.
     */
    public CalendarDate(int year, int month, int day) {
        this();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
    }

    public CalendarDate(int year, int month, int day, int hour, int minute, int seconds, int milliseconds) {
        this(year, month, day);
        // hour is 0 to 23, on the 24-hour field, so AM/PM is not taken from the current time.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MILLISECOND, milliseconds);
    }

    public boolean isSameDay(CalendarDate other) {
        // Null gives false; otherwise the base value, the month and the day of month must all
        // match.
        return other != null && (other.getBaseValue() == this.getBaseValue()
                && other.getMonth() == this.getMonth()
                && other.getDayOfMonth() == this.getDayOfMonth());
    }

    public int getDayOfWeek() {
        // Shifts Calendar's 1-based weekdays to 0-based: SUNDAY (1) gives 0 and SATURDAY (7) gives
        // 6.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    public int getZoneOffsetMinutes() {
        // ZONE_OFFSET and DST_OFFSET are in milliseconds; their sum includes daylight saving.
        // Example: 3,600,000 + 3,600,000 ms gives 120.
        return (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / (60 * 1000);
    }

    public int getBaseValue() {
        return 0;
    }

    public void setDayOfMonth(int dayOfMonth) {
        // Calendar is lenient by default, so out-of-range values roll over; day 32 of a 31-day
        // month becomes the 1st of the next month.
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    public void setYear(int year) {
        calendar.set(Calendar.YEAR, year);
    }

    public void setMonth(int month) {
        calendar.set(Calendar.MONTH, month);
    }

    @Override
    public String toString() {
        return calendar.getTime().toLocaleString();
    }

    public static CalendarDate parse(String value, String format) {
        // A new SimpleDateFormat in the default locale is built on each call; text that cannot be
        // parsed from its start throws ParseException, which leaves ret null.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        CalendarDate ret = null;
        try {
            Date parsedDate = sdf.parse(value);

            ret = new CalendarDate(parsedDate);
        } catch (ParseException ignored) {
        }


        return ret;
    }
}
