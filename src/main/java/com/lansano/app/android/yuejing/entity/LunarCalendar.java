/*
 * Converts a moment to its local Gregorian date and the matching lunar year, month, day and leap
 * flag, and answers festival, solar-term and today queries. The constructor finds the lunar date
 * once. It counts days from the lunar new year of 1900, then subtracts whole years and then months
 * using LUNAR_INFO through yearDays, monthDays and leapDays. Solar terms come separately from a
 * formula plus a correction list. Festival lookups search the static arrays that DateFormatter
 * fills.
 */
package com.lansano.app.android.yuejing.entity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 公历日期及其农历日期、节日和节气，支持1901-2099年
 */
public class LunarCalendar {

	/**
	 * 1900-2100年农历数据：低4位为闰月（0无闰月），第4-15位为正月到腊月的大小（1为30天），第16位为闰月大小
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520 };

	/** 节气日 = [Y*0.2422+C] - [Y/4]（小寒至雨水用[(Y-1)/4]），C为20、21世纪的常数，小寒起 */
	private static final double[] C20 = { 6.11, 20.84, 4.6295, 19.4599, 6.3826, 21.4155, 5.59, 20.888,
			6.318, 21.86, 6.5, 22.2, 7.928, 23.65, 8.35, 23.95, 8.44, 23.822, 9.098, 24.218, 8.218, 23.08, 7.9, 22.6 };
	private static final double[] C21 = { 5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.1,
			5.52, 21.04, 5.678, 21.37, 7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36, 7.18, 21.94 };
	/** 公式的例外：年*100+节气序号，负数为减一天 */
	private static final int[] TERM_FIX = { 190210, 191108, -191402, 191423, -191504, 192213, -192303, 192512,
			192716, 192811, 194217, -194702, 194723, -194804, 195123, 197821, 198023, 198200, 198423, 200214,
			200809, 201612, -201900, -202123, -202603, 208201, 208919, 208920 };

	/**
	 * Holds the constructor's instant in the default time zone; every Gregorian getter reads from
	 * it.
	 */
	private final Calendar gregorian = Calendar.getInstance();
	/** 农历年、月、日、是否闰月(1) */
	private final int[] lunar = new int[4];

	public LunarCalendar(long millis) {
		gregorian.setTimeInMillis(millis);
		// Rebuilding the same year, month and day at UTC midnight makes the millisecond count an
		// exact multiple of a day, so the division below is not skewed by the local offset or by
		// daylight saving. For 1970-01-01 the quotient is 0 and offset is 25537.
		Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(gregorian.get(Calendar.YEAR), gregorian.get(Calendar.MONTH), gregorian.get(Calendar.DATE));
		// 距1900-01-31（农历1900年正月初一）的天数
		int offset = (int) (utc.getTimeInMillis() / 86400000L) + 25537;
		int y = 1900;
		// Whole lunar years are subtracted until the remainder fits in year y, which leaves offset
		// as the zero-based day within that year.
		while (offset >= yearDays(y)) {
			offset -= yearDays(y++);
		}
		// leap is 0 in years without a leap month, and because m starts at 1 the leap branch never
		// runs in those years. In leap years the leap month is tried right after the ordinary
		// month with the same number.
		int leap = LUNAR_INFO[y - 1900] & 0xf, m = 1, isLeap = 0;
		for (;; m++) {
			if (offset < monthDays(y, m)) {
				break;
			}
			offset -= monthDays(y, m);
			if (m == leap) {
				if (offset < leapDays(y)) {
					isLeap = 1;
					break;
				}
				offset -= leapDays(y);
			}
		}
		lunar[0] = y;
		lunar[1] = m;
		// offset is zero-based, so the first day of a month is stored as 1.
		lunar[2] = offset + 1;
		lunar[3] = isLeap;
	}

	public static int getMinYear() {
		return 1901;
	}

	/** year年第n个节气（1为小寒）在当月的日期 */
	public static int getSolarTerm(int year, int n) {
		// n becomes zero-based here, so the C20/C21 and TERM_FIX indexes use 0 for the first term.
		// For year 2019 with n=1: y=19, floor(19*0.2422+5.4055)=10, minus (19-1)/4=4 gives 6, and
		// entry -201900 subtracts one, returning 5.
		n--;
		// Year 2000 itself takes the 20th-century constants with y=100.
		int y = year > 2000 ? year - 2000 : year - 1900;
		int day = (int) Math.floor(y * 0.2422 + (year > 2000 ? C21 : C20)[n]) - (n < 4 ? (y - 1) / 4 : y / 4);
		for (int fix : TERM_FIX) {
			if (Math.abs(fix) == year * 100 + n) {
				day += Integer.signum(fix);
			}
		}
		return day;
	}

	private static int leapDays(int y) {
		return (LUNAR_INFO[y - 1900] & 0xf) == 0 ? 0 : (LUNAR_INFO[y - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int y, int m) {
		// Month m tests the bit selected by 0x10000 >> m, so month 1 checks 0x8000 and month 12
		// checks 0x10.
		return (LUNAR_INFO[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	private static int yearDays(int y) {
		int sum = leapDays(y);
		for (int m = 1; m <= 12; m++) {
			sum += monthDays(y, m);
		}
		return sum;
	}

	/** field为Calendar的字段 */
	public int getGregorianDate(int field) {
		return gregorian.get(field);
	}

	/** 0年 1月 2日 3是否闰月 */
	public int getLunar(int field) {
		return lunar[field];
	}

	/** 农历节日在lunarFestivals中的序号，没有为-1 */
	public int getLunarFestival() {
		// A day in a leap month is never a festival, even when its month and day match one.
		if (lunar[3] == 1) {
			return -1;
		}
		// 腊月最后一天为除夕
		int day = lunar[1] == 12 && lunar[2] == monthDays(lunar[0], 12) ? 30 : lunar[2];
		return find(DateFormatter.lunarFestivals, lunar[1] * 100 + day);
	}

	/** 公历节日在gregorianFestivals中的序号，没有为-1 */
	public int getGregorianFestival() {
		return find(DateFormatter.gregorianFestivals,
				(gregorian.get(Calendar.MONTH) + 1) * 100 + gregorian.get(Calendar.DATE));
	}

	private static int find(String[] festivals, int mmdd) {
		// Adding 10000 and dropping the first digit pads to four digits, so 101 becomes "0101".
		// The first array entry that starts with that key wins.
		String key = String.valueOf(10000 + mmdd).substring(1);
		for (int i = 0; i < festivals.length; i++) {
			if (festivals[i].startsWith(key)) {
				return i;
			}
		}
		return -1;
	}

	public boolean isToday() {
		// Compares year and day of year in the default time zone, ignoring the time of day.
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.YEAR) == gregorian.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == gregorian.get(Calendar.DAY_OF_YEAR);
	}

	public long getTimeInMillis() {
		return gregorian.getTimeInMillis();
	}
}
