package com.garvivik.newsroom.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
	
	/**
	 * These formatters are shared statics. SimpleDateFormat is not thread-safe, and the converters
	 * set the time zone on each call, so calls must not overlap across threads.
	 */
	public static final SimpleDateFormat sdf_rss = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
	public static final SimpleDateFormat sdf_display = new SimpleDateFormat("dd MMMMM yyyy", Locale.ENGLISH);
	public static final SimpleDateFormat sdf_youtube = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S", Locale.ENGLISH);
	
	/**
	 * Returns null when the text does not match sdf_rss's pattern.
	 */
	public static Date ConvertStringToDate(String ss){
		sdf_rss.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;
		try {
			date = sdf_rss.parse(ss);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public static Date ConvertStringToDate_Youtube(String ss){
		sdf_youtube.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;
		try {
			date = sdf_youtube.parse(ss);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public static String ConvertArticleDateString(Date date){
		// sdf_display never gets a time zone set, so it uses the default zone. Month names come out
		// in capitals.
		return sdf_display.format(date).toUpperCase();
	}
	
	/**
	 * Convert date to string
	 */
	public static String CovnertDateToString(Date date){
		sdf_rss.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf_rss.format(date);
	}
	
}
