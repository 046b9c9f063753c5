/*
 * Static helpers that convert dates to strings and back, for file names, database values, RFC 3339
 * text and on-screen labels, plus whole-day arithmetic. Every call builds a fresh
 * SimpleDateFormat, so no formatter instance is shared between calls or threads. The file-name,
 * database and RFC 3339 output forms use GMT, while the display helpers use the device's default
 * time zone. The parsers return null instead of throwing when the text matches none of their
 * patterns.
 */
package com.mitavik.mobile.bcr.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.mitavik.mobile.bcr.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * The time part uses hyphens instead of colons, giving a GMT name of the form "BCR yyyy-MM-dd
	 * HH-mm-ss.vcf".
	 */
	public static String convertToVCardFileName(Date date) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss",
				Locale.getDefault());
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String dateTime = fmt.format(date);
		return String.format("BCR %s.vcf", dateTime);
	}

	/**
	 * This writes the GMT form that parseFromDatabaseString reads back. Both methods must keep the
	 * same pattern and zone, or stored times will shift or fail to parse.
	 */
	public static String convertToDatabaseString(Date date) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String dateTime = fmt.format(date);
		return dateTime;
	}

	/**
	 * On text that does not match, this logs a warning and returns null, so callers must handle
	 * null.
	 */
	public static Date parseFromDatabaseString(String dateTime) {
		Date date = null;
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			date = fmt.parse(dateTime);
		} catch (ParseException e) {
			Logger.w("DateUtils", "parseFromDataBaseString failed", e);
		}

		return date;
	}

	public static String convertToRfc3339Format(Date date) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		final String dateTime = fmt.format(date);
		return dateTime;
	}

	public static Date parseRfc3339Date(String dateTime) {
		Date date = null;
		// Input that ends in a literal Z (UTC) gets a quoted 'Z' in the pattern, so the GMT zone
		// set below applies. Any other input gets the Z pattern letter, which reads a numeric
		// offset such as +0300.
		final String zulu = dateTime.endsWith("Z") ? "'Z'" : "Z";
		// RFC 3339 writes the offset as "+03:00"; the pattern letter Z reads it as "+0300".
		dateTime = dateTime.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		// First attempt: whole seconds followed by the chosen zone suffix, for example a time part
		// "T10:15:30+0300" once the colon has been stripped.
		try {
			final SimpleDateFormat fmt = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss" + zulu, Locale.getDefault());
			fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			date = fmt.parse(dateTime);
		} catch (ParseException e) {
			// Second attempt: no zone suffix, read as GMT. parse(String) does not require the
			// whole string to be consumed, so trailing text after the seconds is ignored here.
			SimpleDateFormat fmt = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
			fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				date = fmt.parse(dateTime);
			} catch (ParseException dateParseException) {
				// yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ
				fmt = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss.SSSSSS" + zulu,
						Locale.getDefault());
				// Third attempt: six fraction digits, parsed leniently. This formatter keeps the
				// default time zone instead of GMT.
				fmt.setLenient(true);

				try {
					date = fmt.parse(dateTime);
				} catch (ParseException error) {
					// If all three attempts fail, date stays null and the failure is logged as an
					// error.
					Logger.e("DateUtils", "parseRfc3339Date failed", error);
				}
			}
		}
		return date;
	}

	
	/**
	 * HH is the 0-23 hour, formatted in the default time zone, so an afternoon time shows as
	 * 14:05.
	 */
	public static String convertToHHmm(long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String simpleDateString = sdf.format(new Date(timestamp));
		return simpleDateString;
	}
	
	/**
	 * KK is the 0-11 hour with no AM/PM marker, so the same 14:05 shows as 02:05.
	 */
	public static String convertToKKmm(long timestamp) {
		SimpleDateFormat sdf = new SimpleDateFormat("KK:mm", Locale.getDefault());
		String simpleDateString = sdf.format(new Date(timestamp));
		return simpleDateString;
	}

	/**
	 * The pattern is the user's date format from system settings, falling back to dd.MM.yy when
	 * none is set. The order of the output therefore follows that setting.
	 */
	public static String convertToddMMyy(Context context, long timestamp) {
		final ContentResolver contentResolver = context.getContentResolver();
		String format = Settings.System.getString(contentResolver, Settings.System.DATE_FORMAT);
		if (TextUtils.isEmpty(format)) {
			format = "dd.MM.yy";
		}
		final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		final String simpleDateString = sdf.format(new Date(timestamp));
		return simpleDateString;
	}
	
	public static String convertToddMMMMyyyy(Date date){
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());		
		String simpleDateString = sdf.format(date);
		return simpleDateString;
	}
	
	/**
	 * Returns null when the RFC 3339 text cannot be parsed. The day is formatted in the default
	 * zone, so it can differ by one from the GMT calendar day.
	 */
	public static String convertFromRFC3339ToddMMMMyyyy(String dateTime){
		Date date = parseRfc3339Date(dateTime);
		return date == null ? null : convertToddMMMMyyyy(date);
	}
	
	/**
	 * Returns a new Date at local midnight of the same day in the default time zone. The argument
	 * is only read.
	 */
	public static Date removeTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Whole days from timestamp up to today's local midnight, truncated toward zero. Example: a
	 * timestamp 36 hours before midnight gives 129600000 / 86400000 = 1.5, cast to 1. A time later
	 * today gives a negative value under one day, cast to 0. Any time tomorrow gives -1.
	 */
	public static int getDiffDays(long timestamp) {
		final long dateWithoutTime = removeTime(Calendar.getInstance().getTime()).getTime();
		final int diffDays = (int) ((dateWithoutTime - timestamp)/MILLISECONDS_PER_DAY);
		return diffDays;
	}

	/**
	 * A fixed 24-hour day: 24 * 60 * 60 * 1000.
	 */
	private static final long MILLISECONDS_PER_DAY = 86400000L;
}
