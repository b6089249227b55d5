/*
 * Each check feeds fixed inputs or times offset from the current clock and compares the exact text
 * returned, so any change to a format or unit string fails here.
 */
package com.lansano.app.android.yuejing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules: NumberHelper's two-digit padding and DateUtil's dates and relative times. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {
    @Test
    public void leftPadsToTwoDigits() {
        assertEquals("07", NumberHelper.LeftPad_Tow_Zero(7));
        // Padding only adds zeros below two characters: 123 is left alone, and -5 becomes -05,
        // keeping its sign before the zero.
        assertEquals("123", NumberHelper.LeftPad_Tow_Zero(123));
        assertEquals("-05", NumberHelper.LeftPad_Tow_Zero(-5));
    }

    @Test
    public void comparesTimesByHourMinuteOrDate() throws Exception {
        String begin = "2024-03-05 10:00:00";
        // With two arguments the gap runs from begin to the second time: 90 minutes truncates to
        // hour,1, 59:59 stays in minutes, and an earlier second time gives a negative count.
        assertEquals("hour,1", DateUtil.compareTime(begin, "2024-03-05 11:30:00"));
        assertEquals("minute,59", DateUtil.compareTime(begin, "2024-03-05 10:59:59"));
        assertEquals("minute,-5", DateUtil.compareTime(begin, "2024-03-05 09:55:00"));
        // A gap of 25 hours falls back to begin's month and day with its time; the NoMinute form
        // drops the time.
        assertEquals("03-05 10:00", DateUtil.compareTime(begin, "2024-03-06 11:00:00"));
        assertEquals("03-05", DateUtil.compareTimeNoMinute(begin, "2024-03-06 11:00:00"));
        // Text that is not a full yyyy-MM-dd HH:mm:ss timestamp, even a bare date, gives null
        // instead of throwing.
        assertNull(DateUtil.compareTime("bad", "2024-03-06 11:00:00"));
        assertNull(DateUtil.compareTime(""));
        assertNull(DateUtil.compareTimeNoMinute("2024-03-05"));
        assertEquals("03-05", DateUtil.getDate(begin));
        assertNull(DateUtil.getDate("2024-03-05"));

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // The extra minute or five seconds keeps the truncated count stable if the test runs
        // slowly; a time two minutes ahead still reads as 1分钟前.
        assertEquals("2小时前", DateUtil.compareTime(f.format(new Date(now - 2 * 3600_000 - 60_000))));
        assertEquals("1分钟前", DateUtil.compareTime(f.format(new Date(now + 120_000))));
        assertEquals("3分钟前", DateUtil.compareTimeNoMinute(f.format(new Date(now - 3 * 60_000 - 5_000))));
        assertEquals("03-05 10:00", DateUtil.compareTime(begin));
        assertEquals("03-05", DateUtil.compareTimeNoMinute(begin));
        // addDate with -1 steps one calendar day back.
        assertEquals("2024-03-04", DateUtil.getDate(DateUtil.addDate(f.parse(begin), -1)));
    }
}
