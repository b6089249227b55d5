/*
 * Shows one Gregorian month at a time as a six-week grid and lets the user edit the period
 * settings that Config reads. month counts months from January of LunarCalendar.getMinYear(), and
 * showMonth rebuilds the grid from it through CalendarTableCellProvider. The settings page
 * replaces the content view instead of opening a new screen, so init must run again afterwards to
 * restore the calendar layout. onBackPressed tells the two pages apart.
 */
package com.lansano.app.android.yuejing.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.entity.LunarCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 月经日历：月历（农历、节日、节气、月经期、易孕期）及经期设置（保存在"CALSET"，Config据此推算）
 */
public class CalendarlActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_common_right)
	private TextView tvRight;
	@ViewInject(R.id.main_botom_cal)
	private ImageView ivCal;
	@ViewInject(R.id.txtTitleGregorian)
	private TextView txtTitle;
	@ViewInject(R.id.tableViewCalendar)
	private LinearLayout tableView;
	private TextView tvRiqi, tvJingqi, tvZhouqi;
	private int month;// 从LunarCalendar.getMinYear()年1月起的月数
	/**
	 * The index of December 2099: (2099-1901+1)*12-1 = 2387.
	 */
	private static final int MAX_MONTH = (2099 - LunarCalendar.getMinYear() + 1) * 12 - 1;
	private SharedPreferences sp;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("CALSET", MODE_PRIVATE);
		Calendar now = Calendar.getInstance();
		// March 2024 gives (2024-1901)*12+2 = 1478. showMonth turns it back into 1901+1478/12 =
		// 2024 and 1478%12+1 = 3.
		month = (now.get(Calendar.YEAR) - LunarCalendar.getMinYear()) * 12 + now.get(Calendar.MONTH);
		init();
	}

	@Override
	protected void init() {
		setContentView(R.layout.cal);
		// Injection runs in init rather than onCreate because the settings page replaces the
		// layout. The annotated fields must be rebound to the new views whenever the calendar
		// comes back.
		ViewUtils.inject(this);
		tvTitle.setText("月经日历");
		tvRight.setText("设置");
		ivCal.setSelected(true);
		showMonth();
	}

	/**
	 * 6周×7天的月历
	 */
	private void showMonth() {
		txtTitle.setText((LunarCalendar.getMinYear() + month / 12) + "年" + (month % 12 + 1) + "月");
		CalendarTableCellProvider provider = new CalendarTableCellProvider(this, getResources(), month);
		// Old rows are cleared before the 42 new cells are added, each at position week*7+day.
		tableView.removeAllViews();
		for (int week = 0; week < 6; week++) {
			LinearLayout row = new LinearLayout(this);
			for (int day = 0; day < 7; day++) {
				row.addView(provider.getView(week * 7 + day, getLayoutInflater(), row));
			}
			tableView.addView(row);
		}
	}

	@OnClick(R.id.imgPreviousMonth)
	public void previousClick(View v) {
		// Together with nextClick, this keeps month within 0..MAX_MONTH, so the grid never leaves
		// 1901 to 2099.
		if (month > 0) {
			month--;
			showMonth();
		}
	}

	@OnClick(R.id.imgNextMonth)
	public void nextClick(View v) {
		if (month < MAX_MONTH) {
			month++;
			showMonth();
		}
	}

	/**
	 * 经期设置
	 */
	@OnClick(R.id.tv_common_right)
	public void setClick(View v) {
		setContentView(R.layout.cal_set);
		tvRiqi = (TextView) findViewById(R.id.tv_cal_set_riqi_value);
		tvJingqi = (TextView) findViewById(R.id.tv_cal_set_xingjq_value);
		tvZhouqi = (TextView) findViewById(R.id.tv_cal_set_zhouqi_value);
		// With nothing saved yet, the fields show today's date and the defaults 5 and 28, the same
		// defaults Config uses.
		tvRiqi.setText(sp.getString("lastdate", format.format(new Date())));
		tvJingqi.setText(String.valueOf(sp.getInt("jingqi", 5)));
		tvZhouqi.setText(String.valueOf(sp.getInt("zhouqi", 28)));
		tvRiqi.setOnClickListener(this);
		tvJingqi.setOnClickListener(this);
		tvZhouqi.setOnClickListener(this);
		findViewById(R.id.btn_cal_set_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cal_set_riqi_value:
			Calendar c = Calendar.getInstance();
			try {
				// If the text does not parse, c keeps today's date as the picker's starting value.
				c.setTime(format.parse(tvRiqi.getText().toString()));
			} catch (ParseException e) {
			}
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear from the picker is zero-based like GregorianCalendar's, so it is
					// passed through unchanged.
					tvRiqi.setText(format.format(new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime()));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
			break;
		case R.id.tv_cal_set_xingjq_value:
			// jingqi can be chosen from 3 to 10 and zhouqi from 20 to 45.
			choose(tvJingqi, 3, 10);
			break;
		case R.id.tv_cal_set_zhouqi_value:
			choose(tvZhouqi, 20, 45);
			break;
		case R.id.btn_cal_set_done:
			// The two number texts only ever hold saved ints or choose's numeric items, so
			// parseInt receives digits. init then returns to the calendar page.
			sp.edit().putString("lastdate", tvRiqi.getText().toString())
					.putInt("jingqi", Integer.parseInt(tvJingqi.getText().toString()))
					.putInt("zhouqi", Integer.parseInt(tvZhouqi.getText().toString())).commit();
			init();
			break;
		}
	}

	/**
	 * 从from到to中选一个天数
	 */
	private void choose(final TextView tv, int from, int to) {
		// With from=3 and to=10 this makes 8 items, "3" to "10".
		final String[] items = new String[to - from + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.valueOf(from + i);
		}
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv.setText(items[which]);
			}
		}).show();
	}

	@Override
	public void onBackPressed() {
		// 设置页返回月历
		if (findViewById(R.id.tableViewCalendar) == null) {
			init();
		} else {
			super.onBackPressed();
		}
	}

	@OnClick(R.id.iv_common_back)
	public void back(View v) {
		finish();
	}

	/**
	 * 底部按键切换
	 */
	@OnClick(R.id.main_botom_news)
	public void newsClick(View v) {
		// Finishing without starting anything brings back the activity below this one.
		finish();
	}

	@OnClick(R.id.main_botom_hospital)
	public void hospClick(View v) {
		// The other tabs start their screen and finish this one, so tab screens do not pile up on
		// the back stack.
		startActivity(new Intent(this, HospListActivity.class));
		finish();
	}

	@OnClick(R.id.main_botom_test)
	public void testClick(View v) {
		startActivity(new Intent(this, TestActivity.class));
		finish();
	}

	@OnClick(R.id.main_botom_wiki)
	public void wikiClick(View v) {
		startActivity(new Intent(this, WikiListActivity.class));
		finish();
	}
}
