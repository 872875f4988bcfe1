package com.renmeno.android.lib.common;

import android.support.v7.Log2;
import android.support.v7.AppException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A custom date formatter that writes the time zone offset with a colon,
 * for example +02:00.
 */
public final class DateFormatter implements com.renmeno.clientAPI.DateFormatter {
	SimpleDateFormat format;

	@Override
	public final void setPattern(final String pattern) {
		format = new SimpleDateFormat(pattern);
	}

	@Override
	public final String format(final Date date) {
		final StringBuffer strBuff = new StringBuffer(format.format(date));
		strBuff.insert(strBuff.length() - 2, ':');
		return strBuff.toString();
	}

	@Override
	public final String format(final Calendar cal) {
		final StringBuffer strBuff = new StringBuffer(format.format(cal.getTime()));
		strBuff.insert(strBuff.length() - 2, ':');
		return strBuff.toString();
	}

	@Override
	public final Date parseDate(String date) throws AppException {
		try {
			if (date.endsWith("Z"))
				date = date.replace("Z", "+00:00");

			return (Date)format.parseObject(date);
		} catch (final ParseException e) {
			Log2.error("m_formatter.parseObject", e);
			throw new AppException(e.toString());
		}
	}

	@Override
	public final Calendar parseCalendar(final String date) throws AppException {
		final Date d = this.parseDate(date);
		final Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		return cal;
	}
}
