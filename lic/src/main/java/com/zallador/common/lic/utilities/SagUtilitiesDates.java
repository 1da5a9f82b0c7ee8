package com.zallador.common.lic.utilities;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers of the license library; license dates are written yyyy/MM/dd.
 */
public class SagUtilitiesDates {

    /**
    * @param date  yyyy/MM/dd
    * @return  that day at the current time of day, in the calendar SagLic builds "now" with
    * @exception IllegalArgumentException  any other value
    */
    public static Calendar setCalendarDate(String date) {
        if (date == null || !date.matches("\\d{4}/\\d{2}/\\d{2}")) {
            throw new IllegalArgumentException("date not in yyyy/MM/dd: " + date);
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.GERMANY);
        // Non-lenient, so 2023/02/29 is refused instead of rolling over to March 1. The check
        // fires when the time is computed below.
        calendar.setLenient(false);
        calendar.set(Integer.parseInt(date.substring(0, 4)),
                     Integer.parseInt(date.substring(5, 7)) - 1,
                     Integer.parseInt(date.substring(8, 10)));
        calendar.getTimeInMillis(); // ... throws for a day that does not exist
        return calendar;
    }

    /**
    * @return  the date as yyyy/MM/dd
    */
    public static String getCalendarDate(Calendar calendar) {
        return String.format("%04d/%02d/%02d", calendar.get(Calendar.YEAR),
                             calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
    * Compare the calendar days only, not the time of day
    * @return  below, at or above 0
    */
    public static int compareDates(Calendar date1, Calendar date2) {
        // Years come first, because day of year alone would put 2025/01/01 before 2024/12/31. Only
        // the sign of the result has meaning.
        int result = date1.get(Calendar.YEAR) - date2.get(Calendar.YEAR);
        if (result == 0) {
            result = date1.get(Calendar.DAY_OF_YEAR) - date2.get(Calendar.DAY_OF_YEAR);
        }
        return result;
    }

    /**
    * @return  a new calendar numDays later; the argument is left unchanged
    */
    public static Calendar addDaysToDate(Calendar date, int numDays) {
        Calendar result = (Calendar) date.clone();
        // Rolls over months and years: 2024/12/31 plus 1 day is 2025/01/01.
        result.add(Calendar.DAY_OF_MONTH, numDays);
        return result;
    }
}
