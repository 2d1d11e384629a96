package com.cyvirio.android.acetm.common.internal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {

    /**
     * Format {@link java.util.Date} to date string.
     *
     * @param date {@link java.util.Date}
     * @return formatted date string with the format("yyyy-MM-dd HH:mm:ss.SSS")
     */
    public static String formatDateTime(final Date date) {
        // Example: 3.5 s past midnight on the first day of a year gives "YYYY-01-01 00:00:03.500".
        return formatDate("yyyy-MM-dd HH:mm:ss.SSS", date);
    }

    /**
     * Format {@link java.util.Date} to date string.
     *
     * @param pattern {@link java.text.SimpleDateFormat} pattern
     * @param date    {@link java.util.Date}
     * @return formatted date string with format
     */
    public static String formatDate(final String pattern, final Date date) {
        // A new formatter on every call shares no state between threads. The fixed locale keeps
        // output independent of the device locale.
        return new SimpleDateFormat(pattern, Locale.KOREA).format(date);
    }
}
