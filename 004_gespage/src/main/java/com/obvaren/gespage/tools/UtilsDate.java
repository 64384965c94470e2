/*
 * Static helpers that turn Unix timestamps in seconds into UTC date and time labels, build a local
 * timestamp string, and compare calendar days. Every timestamp method multiplies by 1000 before
 * setting the calendar, so callers pass seconds, not milliseconds.
 */
package com.obvaren.gespage.tools;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class UtilsDate {

    /**
     * The stamp is read as a UTC date and compared with the current date in the default time zone;
     * each calendar supplies its fields in its own zone.
     */
    public static boolean isTodayByTimeStamp(long timeStamp) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar cal = new GregorianCalendar(utc);
        cal.setTimeInMillis(timeStamp * 1000);
        return isSameDay(cal, Calendar.getInstance());
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        // Validate parameters
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Equal era, year and day of year mean the same calendar day, whatever the time of day.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
                .get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }


    /**
     * Builds yyyy/MM/dd HH:mm:ss in the default time zone. The "00" pattern pads single digits, so
     * minute 5 becomes "05", and MONTH gets 1 added because it counts from zero.
     */
    public static String getCurrentTime() {
        //current date
        Calendar currentDate = Calendar.getInstance(TimeZone.getDefault());
        Integer year = new Integer(currentDate.get(Calendar.YEAR));
        Integer month = new Integer(currentDate.get(Calendar.MONTH) + 1);
        Integer day = new Integer(currentDate.get(Calendar.DAY_OF_MONTH));
        Integer hour             = new Integer(currentDate.get(Calendar.HOUR_OF_DAY));
        Integer minute          =       new Integer(currentDate.get(Calendar.MINUTE));
        Integer second  = new Integer(currentDate.get(Calendar.SECOND));
        DecimalFormat f = new DecimalFormat("00");
        String currentTime = year.toString() + "/" + f.format(month)
                        + "/" + f.format(day)+ " " + f.format(hour) + ":" + f.format(minute) + ":" + f.format(second);
        return currentTime;
    }


    /**
     * Produces dd/MM/yyyy in UTC, padding day and month through getFormatForDayAndMonth.
     */
    public static String getDateFromTimestamp(long timeStamp) {
        String date = "";
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar cal = new GregorianCalendar(utc);
        cal.setTimeInMillis(timeStamp * 1000);

        //day of month
        date += getFormatForDayAndMonth(cal.get(Calendar.DAY_OF_MONTH));
        date += "/";
        //current month
        //add 1 because january=0
        date += getFormatForDayAndMonth(cal.get(Calendar.MONTH) + 1);
        //current year
        date += "/" + cal.get(Calendar.YEAR);
        return date;
    }

    /**
     * Returns HH:mm in UTC with seconds dropped; 3661 seconds gives hour 1 and minute 1, so
     * "01:01".
     */
    public static String getTimeFromTimestamp(long timeStamp) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar cal = new GregorianCalendar(utc);
        cal.setTimeInMillis(timeStamp * 1000);
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        String hour_label = (hourOfDay < 10) ? ("0" + Integer.toString(hourOfDay)) : Integer.toString(hourOfDay);
        String min_label = (min < 10) ? ("0" + Integer.toString(min)) : Integer.toString(min);
        return hour_label + ":" + min_label;
    }

    /**
     * Pads values below 10 with one leading zero: 7 gives "07", while 12 stays "12".
     */
    public static String getFormatForDayAndMonth(int unit) {
        String sUnit;
        if (unit < 10) {
            sUnit = "0" + Integer.toString(unit);
        } else {
            sUnit = Integer.toString(unit);
        }
        return sUnit;
    }

}
