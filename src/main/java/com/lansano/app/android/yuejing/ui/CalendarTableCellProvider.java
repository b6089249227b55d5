/*
 * Builds the day cells of a month grid. The constructor finds the Sunday on or before the 1st and
 * the month's two solar-term days. getView(position) turns a grid index into its date and inflates
 * a cell showing the Gregorian day, a lunar label and colors. The label is chosen in this order:
 * festival, then lunar month start, then solar term, then lunar day. Colors mark days outside the
 * month, dates found in the yjq and wxq lists, festivals, solar terms and today.
 */
package com.lansano.app.android.yuejing.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansano.app.android.yuejing.Config;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.entity.DateFormatter;
import com.lansano.app.android.yuejing.entity.LunarCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarTableCellProvider {

    /**
     * Millis of the Sunday on or before the month's first day, which is grid cell 0.
     */
    private long firstDayMillis = 0;
    /**
     * Gregorian day numbers of this month's two solar terms, compared with dayOfMonth in getView.
     */
    private int solarTerm1 = 0;
    private int solarTerm2 = 0;
    private DateFormatter fomatter;
    /**
     * Lists of yyyy-MM-dd strings; a cell matches only if its formatted date is equal as text.
     */
    private ArrayList<String> yjqDates;
    private ArrayList<String> wxqDates;
    private SimpleDateFormat dateFormat;

	/*
     * create a new calendar table cell provider to get the cell view by sequence
	 */
    public CalendarTableCellProvider(Context context, Resources resources, int month) {
        // month counts from January of LunarCalendar.getMinYear(). For example, 25 gives that year
        // plus 2 and Calendar month 1, which is February because Calendar months start at 0.
        int year = LunarCalendar.getMinYear() + month / 12;
        month %= 12;
        Calendar date = new GregorianCalendar(year, month, 1);

        int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
        // SUNDAY is 1, so diff runs from 0 to -6. A month starting on Wednesday (4) gives -3,
        // which moves back to the previous Sunday.
        int diff = Calendar.SUNDAY - dayOfWeek ;

        date.add(Calendar.DAY_OF_MONTH, diff);
        firstDayMillis = date.getTimeInMillis();

        // For February (month 1) this asks for terms 3 and 4, while getView names them with
        // indices month*2 and month*2+1, which are 2 and 3.
        solarTerm1 = LunarCalendar.getSolarTerm(year, month * 2 + 1);
        solarTerm2 = LunarCalendar.getSolarTerm(year, month * 2 + 2);

        fomatter = new DateFormatter(resources);
        
        yjqDates = Config.getYjqDate(context);
        wxqDates = Config.getWxqDate();
        // SimpleDateFormat keeps internal state, so getView should be called from one thread at a
        // time.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    /* get the day view by position */
    public View getView(int position, LayoutInflater inflater, ViewGroup parent) {
        // Calendar days, not 24-hour steps, are added to the first Sunday, so a daylight-saving
        // change inside the grid neither repeats nor skips a date.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(firstDayMillis);
        day.add(Calendar.DAY_OF_MONTH, position);
        LunarCalendar date = new LunarCalendar(day.getTimeInMillis());
        
        // 节气
        boolean isSolarTerm = false;
        // 节日
        boolean isFestival = false;

        // 布局
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.view_calendar_day_cell, parent, false);
        TextView txtCellGregorian = (TextView)layout.findViewById(R.id.txtCellGregorian);
        TextView txtCellLunar = (TextView)layout.findViewById(R.id.txtCellLunar);

        Resources resources = parent.getResources();
        int dayOfMonth = date.getGregorianDate(Calendar.DATE);
        boolean isOutOfRange = false;
        // 非本月,并且不是上个月的第一行和下个月的第二行
        if (position < 7 && dayOfMonth > 7 || position > 8 && dayOfMonth < position - 7 - 6) {
            isOutOfRange = true;
        }

        // 公历
        txtCellGregorian.setText(String.valueOf(dayOfMonth));

        // 找农历节日
        int lunarFestivalIndex = date.getLunarFestival();
        // A negative index means this date has no lunar festival; the same holds for the Gregorian
        // index below.
        if (lunarFestivalIndex >= 0) {
            // 农历
            txtCellLunar.setText(fomatter.getLunarFestivalName(lunarFestivalIndex));
            isFestival = true;
        } else {
            // 再找公历节日
            int gregorianFestivalIndex = date.getGregorianFestival();
            if (gregorianFestivalIndex >= 0) {
                // 公历
                txtCellLunar.setText(fomatter.getGregorianFestivalName(gregorianFestivalIndex));
                isFestival = true;
            } else {
                // 农历日为初一
                if (date.getLunar(2) == 1) {
                    // 农历月份
                	txtCellLunar.setText(fomatter.getMonthName(date));
                } else {
                    // Out-of-range cells are excluded because solarTerm1 and solarTerm2 are day
                    // numbers of this month only, and a cell from an adjacent month can carry the
                    // same number.
                    if (!isOutOfRange && dayOfMonth== solarTerm1) {
                        // 节气1
                        txtCellLunar.setText(fomatter.getSolarTermName(date.getGregorianDate(Calendar.MONTH) * 2));
                        isSolarTerm = true;
                    } else if (!isOutOfRange && dayOfMonth == solarTerm2) {
                        // 节气2
                    	txtCellLunar.setText(fomatter.getSolarTermName(date.getGregorianDate(Calendar.MONTH) * 2 + 1));
                    	isSolarTerm = true;
                    } else {
                        // 农历几号
                    	txtCellLunar.setText(fomatter.getDayName(date));
                    }
                }
            }
        }

        Date dt = new Date(date.getTimeInMillis());
        // Formatted with the same yyyy-MM-dd pattern as the stored lists, so contains can match.
        String sDateTime = dateFormat.format(dt);
 
        // 非当月
        if (isOutOfRange) {
            layout.setBackgroundResource(R.drawable.selector_calendar_outrange);
            txtCellGregorian.setTextColor(resources.getColor(R.color.color_other_month));
            txtCellLunar.setTextColor(resources.getColor(R.color.color_other_month));
        // 月经期
        } else if (yjqDates.contains(sDateTime)) {
        	layout.setBackgroundResource(R.drawable.selector_calendar_yjq);
        	txtCellLunar.setTextColor(resources.getColor(R.color.white));
        	txtCellGregorian.setTextColor(resources.getColor(R.color.white));
        // 危险期
        } else if (wxqDates.contains(sDateTime)) {
        	txtCellLunar.setTextColor(resources.getColor(R.color.color_wxq));
        	txtCellGregorian.setTextColor(resources.getColor(R.color.color_wxq));
        // 节日
        } else if (isFestival) {
        	txtCellLunar.setTextColor(resources.getColor(R.color.color_calendar_festival));
        // 节气
        } else if (isSolarTerm) {
        	txtCellLunar.setTextColor(resources.getColor(R.color.color_calendar_solarterm));
        }

        // Applied last, so today's style overrides every earlier label, background and color, even
        // in an out-of-month cell.
        if (date.isToday()) {
            // 当天
        	layout.setBackgroundResource(R.drawable.shape_calendar_cell_today);
        	txtCellLunar.setText("今天");
        	txtCellLunar.setTextColor(resources.getColor(R.color.white));
        	txtCellGregorian.setTextColor(resources.getColor(R.color.white));
        }

        // The tag lets code that holds the cell read its LunarCalendar date back with getTag.
        layout.setTag(date);

        return layout;
    }
}
