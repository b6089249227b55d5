/*
 * Robolectric checks of the calendar screen and the date logic behind it. The first test reaches
 * the calendar from the home page, steps to a fixed February grid, reads cell texts and colours,
 * and saves settings through the settings dialogs. The other tests call LunarCalendar,
 * DateFormatter, CalendarTableCellProvider and Config directly. The private helpers turn dates
 * into milliseconds, build an expected lunar string, and find a grid cell by its February day.
 */
package com.lansano.app.android.yuejing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansano.app.android.yuejing.entity.DateFormatter;
import com.lansano.app.android.yuejing.entity.LunarCalendar;
import com.lansano.app.android.yuejing.ui.CalendarTableCellProvider;
import com.lansano.app.android.yuejing.ui.CalendarlActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The calendar; the lunar conversion and the period-day arithmetic it rests on. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {
    @Test
    public void monthGridWithLunarDaysAndPeriodSettings() throws Exception {
        Activity news = Host.home();
        news.findViewById(R.id.main_botom_cal).performClick();
        Activity cal = Host.next(news);
        assertTrue(cal instanceof CalendarlActivity);
        Calendar now = Calendar.getInstance();
        TextView title = cal.findViewById(R.id.txtTitleGregorian);
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", title.getText().toString());
        cal.findViewById(R.id.imgNextMonth).performClick();
        // Steps back from the month after the current one to February of the test year, which is
        // month index 1. If the device month is index 2 of that year, the loop runs twice, going
        // from index 3 back to index 1.
        for (int i = (now.get(Calendar.YEAR) - 2026) * 12 + now.get(Calendar.MONTH) - 1; i >= 0; i--) {
            cal.findViewById(R.id.imgPreviousMonth).performClick();
        }
        assertEquals("2026年2月", title.getText().toString());
        // Festival and solar-term names replace the lunar day text. Day 17 is the first lunar day
        // of the year, so day 26, nine days later, shows the tenth.
        assertEquals("春节", lunar(cal, 17));
        assertEquals("除夕", lunar(cal, 16));
        assertEquals("情人节", lunar(cal, 14));
        assertEquals("立春", lunar(cal, 4));
        assertEquals("雨水", lunar(cal, 18));
        assertEquals("初十", lunar(cal, 26));

        // Opens the settings panel and picks the start date in the picker, where month argument 1
        // means February because months are zero-based. It then chooses items 3 and 10 in the two
        // list dialogs. Idling the main looper lets posted dialog work finish before Done is
        // pressed.
        cal.findViewById(R.id.tv_common_right).performClick();
        cal.findViewById(R.id.tv_cal_set_riqi_value).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        cal.findViewById(R.id.tv_cal_set_xingjq_value).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        cal.findViewById(R.id.tv_cal_set_zhouqi_value).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(10);
        shadowOf(Looper.getMainLooper()).idle();
        cal.findViewById(R.id.btn_cal_set_done).performClick();

        // Done writes to the CALSET preferences. The asserts show that item 3 stores jingqi 6 and
        // item 10 stores zhouqi 30.
        SharedPreferences sp = cal.getSharedPreferences("CALSET", Context.MODE_PRIVATE);
        assertEquals("2026-02-01", sp.getString("lastdate", ""));
        assertEquals(6, sp.getInt("jingqi", 0));
        assertEquals(30, sp.getInt("zhouqi", 0));
        // Days 1 to 6 are drawn white and day 7 is not. With zhouqi 30 the next run starts on day
        // 31. The color_wxq days expected here, 12 to 21, therefore lie 19 to 10 days before it,
        // the same offsets the Config test expects.
        int white = cal.getColor(R.color.white), wxq = cal.getColor(R.color.color_wxq);
        assertEquals(white, color(cal, 1));
        assertEquals(white, color(cal, 6));
        assertEquals(wxq, color(cal, 12));
        assertEquals(wxq, color(cal, 21));
        assertFalse(color(cal, 7) == white || color(cal, 22) == wxq);
        cal.findViewById(R.id.tv_common_right).performClick();
        assertEquals("2026-02-01", ((TextView) cal.findViewById(R.id.tv_cal_set_riqi_value)).getText().toString());
        assertEquals("30", ((TextView) cal.findViewById(R.id.tv_cal_set_zhouqi_value)).getText().toString());
    }

    @Test
    public void lunarDatesFestivalsAndSolarTerms() {
        DateFormatter names = new DateFormatter(RuntimeEnvironment.getApplication().getResources());
        assertEquals("丙午正月初一春节", day(names, 2026, 2, 17));
        assertEquals("乙巳腊月廿九除夕", day(names, 2026, 2, 16));
        // This is the thirtieth lunar day. From day 17 of February there are 11 more February days
        // and 18 March days, which is 29 days after the first lunar day.
        assertEquals("丙午正月三十", day(names, 2026, 3, 18));
        assertEquals("丙午八月十五中秋节", day(names, 2026, 9, 25));
        assertEquals("乙巳闰六月初一", day(names, 2025, 7, 25));
        assertEquals("甲辰正月二十", day(names, 2024, 2, 29));
        assertEquals("己丑闰五月初五", day(names, 2009, 6, 27));
        assertEquals("国庆节", names.getGregorianFestivalName(new LunarCalendar(millis(2026, 10, 1)).getGregorianFestival()));
        // getSolarTerm is always paired with the name at one index lower. The year changes the
        // result: term 24 gives 22 in one year and 21 in another.
        assertEquals(5, LunarCalendar.getSolarTerm(2026, 7));
        assertEquals("清明", names.getSolarTermName(6));
        assertEquals(22, LunarCalendar.getSolarTerm(2026, 24));
        assertEquals("冬至", names.getSolarTermName(23));
        assertEquals(18, LunarCalendar.getSolarTerm(2026, 4));
        assertEquals(21, LunarCalendar.getSolarTerm(2021, 24));
        assertEquals(6, LunarCalendar.getSolarTerm(1982, 1));
        assertEquals(7, LunarCalendar.getSolarTerm(2016, 13));
    }

    @Test
    public void monthGridKeepsEachDateAcrossADaylightSavingChange() {
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is JVM-wide, so the finally block restores it even when an
        // assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // November 2026 starts on a Sunday, the day the clocks fall back.
            Context app = RuntimeEnvironment.getApplication();
            // The index counts months from the calendar's minimum year. Adding 10 selects the
            // eleventh month, zero-based, of the test year.
            CalendarTableCellProvider cells = new CalendarTableCellProvider(app, app.getResources(),
                    (2026 - LunarCalendar.getMinYear()) * 12 + 10);
            // With the month starting on the day the clocks change, the first 30 cells must read 1
            // to 30. No number may repeat or be skipped across the longer day.
            for (int i = 0; i < 30; i++) {
                View cell = cells.getView(i, LayoutInflater.from(app), new FrameLayout(app));
                assertEquals(String.valueOf(i + 1), ((TextView) cell.findViewById(R.id.txtCellGregorian)).getText().toString());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void periodAndFertileDaysFromSettings() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = app.getSharedPreferences("CALSET", Context.MODE_PRIVATE);
        sp.edit().putString("lastdate", "2026-03-01").putInt("jingqi", 5).putInt("zhouqi", 28).commit();
        ArrayList<String> yjq = Config.getYjqDate(app);
        ArrayList<String> wxq = Config.getWxqDate();
        // With jingqi 5 and zhouqi 28, the expected days cover 36 runs. The earliest is 12 cycles
        // (336 days) before the start, and the last is day 5 of the 23rd cycle after it. The days
        // just beyond those ends are absent, as is day 6 of the first run.
        assertTrue(yjq.contains("2026-03-01") && yjq.contains("2026-03-05") && yjq.contains("2026-03-29"));
        assertTrue(yjq.contains("2025-03-30") && yjq.contains("2027-12-09"));
        assertFalse(yjq.contains("2026-03-06") || yjq.contains("2025-03-29") || yjq.contains("2027-12-10"));
        // The wxq days run from 19 to 10 days before the next start, which falls on day 29 of the
        // start month. That makes them days 10 to 19, ten per cycle.
        assertTrue(wxq.contains("2026-03-10") && wxq.contains("2026-03-19"));
        assertFalse(wxq.contains("2026-03-09") || wxq.contains("2026-03-20") || wxq.contains("2026-03-01"));
        assertEquals(36 * 5, yjq.size());
        assertEquals(36 * 10, wxq.size());

        // Once the settings are cleared, both lists come back empty.
        sp.edit().clear().commit();
        assertTrue(Config.getYjqDate(app).isEmpty());
        assertTrue(Config.getWxqDate().isEmpty());
    }

    private static long millis(int y, int m, int d) {
        return new GregorianCalendar(y, m - 1, d).getTimeInMillis();
    }

    private static String day(DateFormatter names, int y, int m, int d) {
        LunarCalendar c = new LunarCalendar(millis(y, m, d));
        String[] gan = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.chinese_gan);
        String[] zhi = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.chinese_zhi);
        int f = c.getLunarFestival();
        // The stem and branch indexes are the lunar year value minus 4. If getLunar(0) yields
        // 2026, then 2022 % 10 is 2 and 2022 % 12 is 6, the entries the first case expects. A
        // negative festival code adds nothing.
        return gan[(c.getLunar(0) - 4) % 10] + zhi[(c.getLunar(0) - 4) % 12] + names.getMonthName(c) + names.getDayName(c)
                + (f < 0 ? "" : names.getLunarFestivalName(f));
    }

    private static View cell(Activity cal, int febDay) {
        ViewGroup table = cal.findViewById(R.id.tableViewCalendar);
        for (int w = 0; w < table.getChildCount(); w++) {
            ViewGroup row = (ViewGroup) table.getChildAt(w);
            for (int d = 0; d < row.getChildCount(); d++) {
                LunarCalendar c = (LunarCalendar) row.getChildAt(d).getTag();
                // Each cell's tag holds its LunarCalendar. Requiring month index 1 skips cells
                // that spill over from the neighbouring months.
                if (c.getGregorianDate(Calendar.MONTH) == 1 && c.getGregorianDate(Calendar.DATE) == febDay) {
                    return row.getChildAt(d);
                }
            }
        }
        throw new AssertionError("no cell for Feb " + febDay);
    }

    private static String lunar(Activity cal, int febDay) {
        return ((TextView) cell(cal, febDay).findViewById(R.id.txtCellLunar)).getText().toString();
    }

    private static int color(Activity cal, int febDay) {
        return ((TextView) cell(cal, febDay).findViewById(R.id.txtCellGregorian)).getCurrentTextColor();
    }
}
