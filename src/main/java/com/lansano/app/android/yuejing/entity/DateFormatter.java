/*
 * Looks up Chinese names for lunar months, lunar days, festivals and solar terms from string-array
 * resources. The constructor also fills the two static festival arrays that LunarCalendar
 * searches, so one instance must exist before any festival lookup.
 */
package com.lansano.app.android.yuejing.entity;

import android.content.res.Resources;

import com.lansano.app.android.yuejing.R;

/**
 * 农历日期、节日、节气的名称（取自arrays.xml）
 */
public class DateFormatter {

	/** 节日为"MMdd 名称"，LunarCalendar按前4位查找 */
	static String[] gregorianFestivals, lunarFestivals;
	private String[] digital, prefix, solarTerms;

	public DateFormatter(Resources resources) {
		gregorianFestivals = resources.getStringArray(R.array.gregorianFestivals);
		lunarFestivals = resources.getStringArray(R.array.lunarFestivals);
		digital = resources.getStringArray(R.array.chineseDigital);
		prefix = resources.getStringArray(R.array.chinesePrefix);
		solarTerms = resources.getStringArray(R.array.solarTerm);
	}

	public String getLunarFestivalName(int index) {
		// substring(5) drops the four-digit MMdd key and the space that follows it.
		return lunarFestivals[index].substring(5);
	}

	public String getGregorianFestivalName(int index) {
		return gregorianFestivals[index].substring(5);
	}

	/** index从0（小寒）起 */
	public String getSolarTermName(int index) {
		return solarTerms[index];
	}

	public String getMonthName(LunarCalendar date) {
		int m = date.getLunar(1);
		// The leap flag adds a prefix; months 1, 11 and 12 use fixed names, and other months index
		// digital by month number.
		return (date.getLunar(3) == 1 ? "闰" : "")
				+ (m == 1 ? "正" : m == 11 ? "冬" : m == 12 ? "腊" : digital[m]) + "月";
	}

	public String getDayName(LunarCalendar date) {
		int d = date.getLunar(2);
		// Days 20 and 30 become digital[tens] plus digital[10]. Every other day joins
		// prefix[(d-1)/10] with a units digit, so day 15 is prefix[1]+digital[5] and day 10 is
		// prefix[0]+digital[10].
		return d % 10 == 0 && d > 10 ? digital[d / 10] + digital[10] : prefix[(d - 1) / 10] + digital[(d - 1) % 10 + 1];
	}
}
