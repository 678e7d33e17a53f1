/*
 * Turns text into Date values: convertDate reads timestamp text as UTC in the yyyy-MM-dd HH:mm:ss
 * form, and millisToDate reads epoch milliseconds given as a decimal string.
 */
package com.melvirel.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	public static Date convertDate(String datestr) throws ParseException {
		if (datestr == null || datestr.equals("")) {
			return null;
		}
		// Turns ISO-style T separators into the space that the pattern expects.
		datestr = datestr.replaceAll("T", " ");
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 设置时区
		format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		// 获取
		return format.parse(datestr);
	}
	
	public static Date millisToDate(String millis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.parseLong(millis));
		return c.getTime();
	}
}
