/*
 * Turns Unix timestamps in seconds into user-facing text: a relative "time ago" string from
 * localized resources, or a short en-GB date and time.
 */
package com.obvaren.gespage.impl.tools;

import android.content.res.Resources;

import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.data.DataAccessCenter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UtilsDate {

	/**
	 * The units are seconds, to match the timestamps the callers pass in.
	 */
	private final static long MINUTE = 60;
	private final static long HOUR = 60 * MINUTE;
	private final static long DAY = 24 * HOUR;
	private final static long WEEK = 7 * DAY;

	public static String getTimeRepresentation(Resources res, long timestamp) {

		// The timestamp is compared in seconds, so milliseconds are divided down first.
		long delta = System.currentTimeMillis() / 1000 - timestamp;

		if (delta >= WEEK) {
			// Long division truncates before ceil sees the value, so 13 days (1123200 s) divided
			// by WEEK (604800) gives 1 and returns "one week ago".
			long weeks = (long) Math.ceil(delta / WEEK);
			if (weeks == 1)
				return res.getString(R.string.one_week_ago);
			else
				return res.getString(R.string.x_weeks_ago, weeks);
		}
		if (delta >= DAY) {
			long days = (long) Math.ceil(delta / DAY);
			if (days == 1)
				return res.getString(R.string.one_day_ago);
			else
				return res.getString(R.string.x_days_ago, days);
		}
		if (delta >= HOUR) {
			long hours = (long) Math.ceil(delta / HOUR);
			return res.getString(R.string.x_hours_ago, hours);
		} else {
			long minutes = (long) Math.ceil(delta / MINUTE);
			// Deltas under 60 s, and negative deltas from future timestamps, give 0 minutes and
			// are shown as 1.
			if (minutes <= 0) minutes = 1;
			return res.getString(R.string.x_minutes_ago, minutes);
		}
	}

	private static long convertToLocalTime(long timeInSecond) {
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		return timeInSecond + tz.getOffset(cal.getTime().getTime());

	}

	public static String formatTime(long secondInUnixTimestamp) {
		long time = secondInUnixTimestamp * 1000;
		DataAccessCenter.getInstance();
		// Uses short date and time styles in the en-GB locale and the device's default time zone,
		// whatever locale the user has.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.SHORT, new Locale("en", "GB"));
		return df.format(new Date(time));
	}

}
