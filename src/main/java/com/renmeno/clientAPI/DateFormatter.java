package com.renmeno.clientAPI;

import java.util.Calendar;
import java.util.Date;

/**
 * Formats and parses the server's dates with the pattern set first.
 */
public interface DateFormatter {
    void setPattern(String pattern);
    String format(Date date);
    String format(Calendar cal);
    Date parseDate(String date) throws android.support.v7.AppException;
    Calendar parseCalendar(String date) throws android.support.v7.AppException;
}
