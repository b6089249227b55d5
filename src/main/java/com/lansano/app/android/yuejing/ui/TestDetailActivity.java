/*
 * Runs one questionnaire from the local SQLite database for the typeid in the intent, showing one
 * question per ViewFlipper page and then a result text. createView counts the questions, reads the
 * current question and its options, and builds radio buttons whose tags hold each option's score;
 * the group listener records the checked button in rbChecked. nextClick requires a choice, adds
 * the next page while questions remain, updates the score, and after the last question looks up
 * the result in ziceresult. Type 7 keeps only the latest score and stops as soon as a result row
 * matches it. The consult button opens the hospital list and closes both test screens.
 */
package com.lansano.app.android.yuejing.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.yuejing.AppManager;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.db.DBHelper;

/**
 * 在线自测详情
 * 
 */
public class TestDetailActivity extends BaseActivity {

	@ViewInject(R.id.btn_testderail_next)
	private Button btnNext;

	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;

	@ViewInject(R.id.fp_test_detail)
	private ViewFlipper viewFlipper;

	@ViewInject(R.id.tv_testderail_count)
	private TextView tvCount;

	@ViewInject(R.id.tv_testderail_result)
	private TextView tvResult;

	@ViewInject(R.id.iv_testderail_zixun)
	private ImageView ivZixun;

	/**
	 * Group of the newest page; nextClick checks it before createView replaces it with the next
	 * page's group.
	 */
	private RadioGroup rg;
	private String typeid;
	/**
	 * 1-based question id; once the last question is answered it becomes count + 1.
	 */
	private int currentNumber = 1;
	/**
	 * Running sum of the chosen options' tags, except for type 7, where each answer overwrites it.
	 */
	private int score;
	/**
	 * Set by the group listener and not cleared between pages, so it holds the last checked
	 * button.
	 */
	private RadioButton rbChecked;
	/**
	 * Number of questions for this type, read again on each createView.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_detail);
		ViewUtils.inject(this);
		init();
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		typeid = intent.getStringExtra("typeid");
		tvTitle.setText(intent.getStringExtra("typename"));
		// The first page is question 1.
		viewFlipper.addView(createView(currentNumber));
	}

	@OnClick(R.id.iv_common_back)
	public void back(View view) {
		finish();
	}

	/**
	 * 生成一道题目及其选项的视图
	 * 
	 * @param curNumber 题号
	 */
	private View createView(int curNumber) {
		ScrollView resultView = (ScrollView) LayoutInflater.from(this).inflate(
				R.layout.test_options, null);
		TextView tv = (TextView) resultView
				.findViewById(R.id.tv_test_options);
		// Fixed database path; each createView and nextClick opens its own connection and closes
		// it before returning.
		DBHelper dbHelper = new DBHelper(this,
				"/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor countCursor = db.rawQuery(
				"SELECT questionname FROM zice where typeid = " + typeid, null);
		count = countCursor.getCount();
		countCursor.close();
		// ISTR49 is used as a format string with count as its argument.
		tvCount.setText(getString(R.string.ISTR49, count));
		Cursor titleCursor = db.rawQuery(
				"SELECT questionname FROM zice where typeid = " + typeid
						+ " and questionid = " + curNumber, null);
		// If several rows match, the last one's text stays; if none match, the question text is
		// left as inflated.
		while (titleCursor.moveToNext()) {
			tv.setText(titleCursor.getString(0));
		}
		titleCursor.close();
		String sql;
		// Types 9 and 12 use their own rows under question id 0, types 6 and 7 use rows for the
		// current question, and every other type uses the shared rows under question id 100
		// whatever its type.
		if (!"9".equals(typeid) && !"12".equals(typeid)) {
			if (!"6".equals(typeid) && !"7".equals(typeid))
				sql = "SELECT option,score FROM ziceoptions where questionid = "
						+ 100;
			else
				sql = "SELECT option,score FROM ziceoptions where typeid = "
						+ typeid + " and questionid = " + curNumber;
		} else
			sql = "SELECT option,score FROM ziceoptions where typeid = "
					+ typeid + " and questionid = " + 0;
		Cursor cursor = db.rawQuery(sql, null);
		rg = (RadioGroup) resultView.findViewById(R.id.rg_test_options);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.FILL_PARENT);
				lp.bottomMargin = 20;
				RadioButton rb = new RadioButton(this);
				rb.setText(cursor.getString(0));
				rb.setTextSize(20);
				rb.setBackgroundResource(R.drawable.radio_button_sel);
				rb.setPadding(55, 8, 8, 8);
				// The score is stored as an Integer tag, and nextClick reads it back with toString
				// and parseInt.
				rb.setTag(cursor.getInt(1));
				rb.setMinWidth(200);
				rb.setLayoutParams(lp);
				rg.addView(rb);
				rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int id) {
						rbChecked = (RadioButton) findViewById(id);
					}
				});
			}
		}
		cursor.close();
		db.close();
		return resultView;
	}

	/**
	 * 下一题
	 * 
	 * @param v
	 */
	@OnClick(R.id.btn_testderail_next)
	public void nextClick(View v) {
		// -1 means no option on the current page is checked.
		if (rg.getCheckedRadioButtonId() == -1)
			showShortToast("请选择");
		else {
			currentNumber++;
			// With count 10: answering question 9 makes currentNumber 10, relabels the button and
			// adds page 10; answering 10 makes it 11, so no page is added and the result branch
			// below runs.
			if (currentNumber == count) {
				btnNext.setText("提交");
			}
			if (currentNumber <= count) {
				viewFlipper.addView(createView(currentNumber));
				viewFlipper.setInAnimation(this, R.anim.push_left_in);
				viewFlipper.setOutAnimation(this, R.anim.push_left_out);
				viewFlipper.showNext();
			}
			DBHelper dbHelper = new DBHelper(this,
					"/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db");
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if ("7".equals(typeid)) {
				if (rbChecked != null)
					score = Integer.parseInt(rbChecked.getTag().toString());
				Cursor cusor = db.rawQuery(
						"SELECT result FROM ziceresult where typeid = "
								+ typeid + " and minscore = " + score, null);
				if (cusor.getCount() > 0) {
					btnNext.setVisibility(View.GONE);
					tvCount.setVisibility(View.GONE);
					viewFlipper.setVisibility(View.GONE);
					tvResult.setVisibility(View.VISIBLE);
					ivZixun.setVisibility(View.VISIBLE);
					while (cusor.moveToNext()) {
						tvResult.setText(cusor.getString(0));
						System.out.println(cusor.getString(0));
					}
				}
				cusor.close();
				db.close();
			} else {
				if (rbChecked != null)
					score = score
							+ Integer.parseInt(rbChecked.getTag().toString());
				// Reached only after the last question, because currentNumber has gone past count.
				if (currentNumber > count) {
					btnNext.setVisibility(View.GONE);
					tvCount.setVisibility(View.GONE);
					viewFlipper.setVisibility(View.GONE);
					tvResult.setVisibility(View.VISIBLE);
					String sql;
					// Types 1, 3, 4 and 9 look up the row whose minscore to maxscore range
					// contains the total; for example, a total of 7 matches a row from 5 to 9.
					if ("1".equals(typeid) || "3".equals(typeid)
							|| "4".equals(typeid) || "9".equals(typeid)) {
						if (score > 0)
							ivZixun.setVisibility(View.VISIBLE);
						sql = "SELECT result FROM ziceresult where typeid = "
								+ typeid + " and " + score
								+ " between minscore and maxscore ";
					} else if ("6".equals(typeid)) {
						if (score < 23) {
							ivZixun.setVisibility(View.VISIBLE);
						}
						sql = "SELECT result FROM ziceresult where typeid = "
								+ typeid + " and " + score
								+ " between minscore and maxscore ";
					} else if ("12".equals(typeid)) {
						if (score < 25)
							ivZixun.setVisibility(View.VISIBLE);
						sql = "SELECT result FROM ziceresult where typeid = "
								+ typeid + " and " + score
								+ " between minscore and maxscore ";
					} else {
						// Other types collapse any positive total to 1 and zero to 0, then match
						// minscore exactly; for example, a total of 3 becomes 1.
						if (score > 0) {
							score = 1;
							ivZixun.setVisibility(View.VISIBLE);
						} else
							score = 0;
						sql = "SELECT result FROM ziceresult where typeid = "
								+ typeid + " and minscore = " + score;
					}
					Cursor cusor = db.rawQuery(sql, null);
					// If several rows match, the last one's text is shown.
					while (cusor.moveToNext()) {
						tvResult.setText(cusor.getString(0));
					}
					cusor.close();
				}
				db.close();
			}
		}
	}

	@OnClick(R.id.iv_testderail_zixun)
	public void zixunClick(View view) {
		Intent intent = new Intent(this, HospListActivity.class);
		startActivity(intent);
		// Also closes the category menu, so back from the hospital list does not return to it.
		AppManager.getAppManager().finishActivity(TestActivity.class);
		finish();
	}
}
