/*
 * Menu of twelve self-test categories with a bottom tab bar. ViewUtils.inject fills the annotated
 * fields and binds the @OnClick methods, so it must run after setContentView and before init uses
 * the views. Each category button starts TestDetailActivity with a typeid from "1" to "12" and a
 * title string, and that screen picks its questions, options and scoring from the typeid. The news
 * tab only finishes this screen, while the hospital, wiki and calendar tabs start their screen and
 * then finish this one.
 */
package com.lansano.app.android.yuejing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.yuejing.R;

/**
 * 在线自测列表
 */
public class TestActivity extends BaseActivity {

	/**
	 * Tab icon for this screen; init marks it selected.
	 */
	@ViewInject(R.id.main_botom_test)
	private ImageView ivTtest;

	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		// Injection must come after setContentView so the annotated ids can be found, and before
		// init, which dereferences tvTitle and ivTtest.
		ViewUtils.inject(this);
		init();
	}

	@Override
	protected void init() {
		// The title is a string resource, not the name of a chosen category.
		tvTitle.setText(getString(R.string.ISTR29));
		ivTtest.setSelected(true);
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	@OnClick(R.id.iv_common_back)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.btn_zice_baidai)
	public void baidaiClick(View view) {
		// TestDetailActivity compares typeid as a literal string, so changing one of these numbers
		// changes which query and scoring branch a category gets; type 1 sums option scores and
		// looks the total up in a score range.
		Intent intent = new Intent(this, TestDetailActivity.class);
		intent.putExtra("typeid", "1");
		intent.putExtra("typename", getString(R.string.ISTR36));
		startActivity(intent);
	}

	@OnClick(R.id.btn_zice_gjmilan)
	public void gjmilanClick(View view) {
		Intent intent = new Intent(this, TestDetailActivity.class);
		intent.putExtra("typeid", "2");
		intent.putExtra("typename", getString(R.string.ISTR37));
		startActivity(intent);
	}

	@OnClick(R.id.btn_zice_huaiyun)
	public void huaiyunClick(View view) {
		Intent intent = new Intent(this, TestDetailActivity.class);
		intent.putExtra("typeid", "3");
		intent.putExtra("typename", getString(R.string.ISTR38));
		startActivity(intent);
	}

	@OnClick(R.id.btn_zice_liuchan)
	public void liuchanClick(View view) {
		Intent intent = new Intent(this, TestDetailActivity.class);
		// Type 4 is scored like type 1: summed scores, a range lookup, and the consult button
		// shown for any total above 0.
		intent.putExtra("typeid", "4");
		intent.putExtra("typename", getString(R.string.ISTR39));
		startActivity(intent);
	}

	@OnClick(R.id.btn_zice_tingjing)
	public void tingjingClick(View view) {
		Intent intent = new Intent(this, TestDetailActivity.class);
		intent.putExtra("typeid", "5");
		intent.putExtra("typename", getString(R.string.ISTR40));
		startActivity(intent);
	}

	@OnClick(R.id.btn_zice_xingfu)
	public void xingfuClick(View view) {
		Intent intent = new Intent(this, TestDetailActivity.class);
		// Type 6 reads separate options for each question instead of the shared option set, and
		// offers the consult button for a total below 23.
		intent.putExtra("typeid", "6");
		intent.putExtra("typename", getString(R.string.ISTR41));
		startActivity(intent);
	}

	@OnClick(R.id.btn_zice_xlengdan)
	public void xlengdanClick(View view) {
		Intent intent = new Intent(this, TestDetailActivity.class);
		// Type 7 is scored by the latest chosen option alone and can end before the last question
		// as soon as a result matches that score.
		intent.putExtra("typeid", "7");
		intent.putExtra("typename", getString(R.string.ISTR42));
		startActivity(intent);
	}

	@OnClick(R.id.btn_zice_saoyang)
	public void saoyangClick(View view) {
		Intent intent = new Intent(this, TestDetailActivity.class);
		intent.putExtra("typeid", "8");
		intent.putExtra("typename", getString(R.string.ISTR43));
		startActivity(intent);
	}

	@OnClick(R.id.btn_zice_gjjibing)
	public void gjjibingClick(View view) {
		Intent intent = new Intent(this, TestDetailActivity.class);
		// Types 9 and 12 take their options from rows stored under question id 0 for their own
		// type, so every question shows the same choices.
		intent.putExtra("typeid", "9");
		intent.putExtra("typename", getString(R.string.ISTR44));
		startActivity(intent);
	}

	@OnClick(R.id.btn_zice_tongjing)
	public void tongjingClick(View view) {
		Intent intent = new Intent(this, TestDetailActivity.class);
		intent.putExtra("typeid", "10");
		intent.putExtra("typename", getString(R.string.ISTR45));
		startActivity(intent);
	}

	@OnClick(R.id.btn_zice_zgchuxue)
	public void zgchuxueClick(View view) {
		Intent intent = new Intent(this, TestDetailActivity.class);
		// Type 11 falls into the default scoring branch, where any positive total counts as 1 and
		// zero as 0 before the result lookup.
		intent.putExtra("typeid", "11");
		intent.putExtra("typename", getString(R.string.ISTR46));
		startActivity(intent);
	}

	@OnClick(R.id.btn_zice_rufang)
	public void rufangClick(View view) {
		Intent intent = new Intent(this, TestDetailActivity.class);
		intent.putExtra("typeid", "12");
		intent.putExtra("typename", getString(R.string.ISTR47));
		startActivity(intent);
	}

	/**
	 * 新闻
	 * 
	 * @param view
	 */
	@OnClick(R.id.main_botom_news)
	public void newsClick(View view) {
		// Starts nothing, so the user returns to whatever screen opened this menu.
		finish();
	}

	/**
	 * 医院
	 * 
	 * @param view
	 */
	@OnClick(R.id.main_botom_hospital)
	public void hospitalClick(View view) {
		// Finishing after starting the hospital list means back from there does not come back to
		// this menu.
		Intent intent = new Intent(TestActivity.this, HospListActivity.class);
		startActivity(intent);
		finish();
	}

	@OnClick(R.id.main_botom_wiki)
	public void wikiClick(View view) {
		Intent intent = new Intent(this, WikiListActivity.class);
		startActivity(intent);
		finish();
	}

	@OnClick(R.id.main_botom_cal)
	public void calClick(View v) {
		Intent intent = new Intent(TestActivity.this, CalendarlActivity.class);
		startActivity(intent);
		finish();
	}

}
