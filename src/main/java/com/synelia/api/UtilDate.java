/*
 * Writes a Date as its epoch milliseconds in decimal, and formats such strings back as day-month
 * or 12-hour time in the default locale and time zone.
 */
package com.synelia.api;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts between dates and the epoch-millisecond strings stored with inbox messages.
 */
public class UtilDate {

    public static String getTimeInMillisecondsFromDate(Date date) {
        return String.valueOf(date.getTime());
    }

    public static String getDateFromMillisec(String millis) {
        // Long.parseLong throws NumberFormatException on a null or non-numeric string, and the
        // next method does the same.
        return new SimpleDateFormat("dd MMM").format(new Date(Long.parseLong(millis)));
    }

    public static String getTimeFromMillisec(String millis) {
        return new SimpleDateFormat("hh:mm a").format(new Date(Long.parseLong(millis)));
    }
}
