/*
 * Formats and compares times written as "yyyy-MM-dd HH:mm:ss" in the default locale. The
 * two-argument compare methods return either a relative code such as "hour,2" or "minute,45", or,
 * for gaps of a day or more, the begin time formatted. The one-argument versions compare against
 * the current time from getStringDate and turn a code into Chinese text such as "2小时前". Parse
 * failures are printed and give null.
 */
package com.lansano.app.android.yuejing.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * Returns the current time in the same pattern the compare methods parse, so it can be passed
	 * as their end.
	 */
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	public static String getDate(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String dateString = formatter.format(date);
		return dateString;
	}

	/**
	 * Reformats a full timestamp to month and day only, returning null if begin does not match the
	 * pattern.
	 */
	public static String getDate(String begin) {
		SimpleDateFormat dateFormate = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date;
		String time = null;
		try {
			date = dateFormate.parse(begin);
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd",
					Locale.getDefault());
			time = formatter.format(date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/*
	 * 根据两个时间天返回时间日期
	 */
	public static String compareTime(String begin, String end) {
		// Whole units come from integer division of the millisecond gap. A gap of 2 h 30 min is
		// 9,000,000 ms, which gives day 0 and hour 2, so the result is "hour,2". A gap under one
		// hour, or a negative gap when begin is after end, falls into the minute branch.
		SimpleDateFormat dateFormate = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date1, date2;
		String time = null;
		try {
			date1 = dateFormate.parse(begin);
			date2 = dateFormate.parse(end);

			long diff = date2.getTime() - date1.getTime();
			long day = diff / (24 * 60 * 60 * 1000);
			long hour = diff / (60 * 60 * 1000);

			if (day <= 0 && hour > 0) {
				time = "hour," + hour;
			} else if (day <= 0 && hour <= 0) {
				long minute = diff / (60 * 1000);
				time = "minute," + minute;
			} else {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm",
						Locale.getDefault());
				time = formatter.format(date1.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/*
	 * 根据两个时间天返回时间日期
	 */
	public static String compareTime(String begin) {
		String timestr = null;
		 // A comma marks a relative result to split. Any other result, null for a begin that
		 // does not parse, is returned as it is.
		 String compared = compareTime(begin, DateUtil.getStringDate());
		 boolean isHas = compared != null && compared.contains(",");
		 if (isHas) {
			 String[] times = compared.split(",");
			 String timeType = times[0],
			 time = times[1];
	
			 if ("day".equals(timeType)) {
			 timestr = time + "天前";
			 } else if ("hour".equals(timeType)) {
			 timestr = time + "小时前";
			 } else if ("minute".equals(timeType)) {
			 // A zero or negative minute count is shown as one minute ago.
			 if (Integer.parseInt(time) <= 0) {
			 time = "1";
			 }
			 timestr = time + "分钟前";
			 }
		 } else {
		 timestr = compared;
		 }

		return timestr;
	}

	/*
	 * 根据两个时间天返回时间日期
	 */
	public static String compareTimeNoMinute(String begin, String end) {
		SimpleDateFormat dateFormate = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date1, date2;
		String time = null;
		try {
			date1 = dateFormate.parse(begin);
			date2 = dateFormate.parse(end);

			long diff = date2.getTime() - date1.getTime();
			long day = diff / (24 * 60 * 60 * 1000);
			long hour = diff / (60 * 60 * 1000);

			if (day <= 0 && hour > 0) {
				time = "hour," + hour;
			} else if (day <= 0 && hour <= 0) {
				long minute = diff / (60 * 1000);
				time = "minute," + minute;
			} else {
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd",
						Locale.getDefault());
				time = formatter.format(date1.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/*
	 * 根据两个时间天返回时间日期
	 */
	public static String compareTimeNoMinute(String begin) {
		String timestr = null;
		// Minutes are kept in the first comparison. Only a result with no comma, meaning a gap of
		// a day or more, is recomputed below to drop the time of day, so "MM-dd HH:mm" becomes
		// "MM-dd".
		String compared = compareTime(begin, DateUtil.getStringDate());
		boolean isHas = compared != null && compared.contains(",");
		if (isHas) {
			String[] times = compared.split(",");
			String timeType = times[0], time = times[1];

			if ("day".equals(timeType)) {
				timestr = time + "天前";
			} else if ("hour".equals(timeType)) {
				timestr = time + "小时前";
			} else if ("minute".equals(timeType)) {
				if (Integer.parseInt(time) <= 0) {
					time = "1";
				}
				timestr = time + "分钟前";
			}
		} else {
			timestr = compareTimeNoMinute(begin, DateUtil.getStringDate());
		}

		return timestr;
	}

	public static Date addDate(Date d, long day) throws ParseException {
		long time = d.getTime();
		// One day is 86,400,000 ms, so day 2 adds 172,800,000 ms, and a negative day moves the
		// date back.
		day = day * 24 * 60 * 60 * 1000;

		time += day;
		return new Date(time);
	}
}
