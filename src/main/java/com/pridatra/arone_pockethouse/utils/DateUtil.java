package com.pridatra.arone_pockethouse.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Server date text to Date.
 */
public class DateUtil {
	public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Parses "yyyy-MM-dd HH:mm:ss"; a date alone ("yyyy-MM-dd") is accepted too. */
	public static Date ConverToDate(String s) throws ParseException {
		if (s == null) {
			throw new ParseException("null date", 0);
		}
		String text = s.trim();
		if (text.length() <= 10) {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text);
		}
		return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(text);
	}
}
