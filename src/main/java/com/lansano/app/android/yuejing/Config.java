/*
 * Reports the app's version code and turns the saved period settings into two date lists.
 * getYjqDate returns the menstrual days and, as a side effect, stores the fertile days in a static
 * field that getWxqDate returns. getWxqDate therefore reflects only the latest getYjqDate call.
 */
package com.lansano.app.android.yuejing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 版本号，以及由日历设置（SharedPreferences "CALSET"：lastdate 上次月经开始日 yyyy-MM-dd，
 * jingqi 经期天数，zhouqi 周期天数）推算的月经期和易孕期
 */
public class Config {

	/** 易孕期，由getYjqDate一并算出 */
	private static ArrayList<String> wxqDates = new ArrayList<String>();

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// -1 is returned when the package manager cannot find this package.
			return -1;
		}
	}

	/**
	 * 月经期（yyyy-MM-dd），上次月经开始日前12个到后24个周期；没有设置时为空
	 */
	public static ArrayList<String> getYjqDate(Context context) {
		ArrayList<String> yjqDates = new ArrayList<String>();
		// Reset before parsing, so a missing or unparsable lastdate leaves both lists empty
		// instead of keeping the previous result.
		wxqDates = new ArrayList<String>();
		SharedPreferences sp = context.getSharedPreferences("CALSET", Context.MODE_PRIVATE);
		int jingqi = sp.getInt("jingqi", 5), zhouqi = sp.getInt("zhouqi", 28);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		try {
			Calendar day = Calendar.getInstance();
			day.setTime(format.parse(sp.getString("lastdate", "")));
			day.add(Calendar.DATE, -12 * zhouqi);
			for (int i = 0; i < 36 * zhouqi; i++) {
				// d is the day's position within its cycle. With zhouqi 28 the fertile branch
				// covers d 9 to 18. When the two ranges overlap, as with zhouqi 20 and jingqi 10,
				// menstrual days win because of the else.
				int d = i % zhouqi;
				// 排卵日为下次月经前14天，易孕期为排卵日前5天到后4天
				if (d < jingqi) {
					yjqDates.add(format.format(day.getTime()));
				} else if (d >= zhouqi - 19 && d <= zhouqi - 10) {
					wxqDates.add(format.format(day.getTime()));
				}
				day.add(Calendar.DATE, 1);
			}
		} catch (ParseException e) {
		}
		return yjqDates;
	}

	/** 易孕期（yyyy-MM-dd），须先调用getYjqDate */
	public static ArrayList<String> getWxqDate() {
		// Returns the field itself, which the next getYjqDate call replaces with a new list.
		return wxqDates;
	}
}
