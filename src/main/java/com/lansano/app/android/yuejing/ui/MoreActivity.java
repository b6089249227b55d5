/*
 * Shows the "more" screen: it fills in the title and the installed version name, and sends taps to
 * the local about page, the favorites list or the browsing history list.
 */
package com.lansano.app.android.yuejing.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.yuejing.R;

/**
 * 更多界面
 *
 */
public class MoreActivity extends BaseActivity {

	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_more_intro)
	private TextView tvIntro;
	@ViewInject(R.id.tv_more_version)
	private TextView tvVision;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		// Injection looks the views up in the layout set just above, so it must come after
		// setContentView.
		ViewUtils.inject(this);
		init();
	}

	@Override
	protected void init() {
		this.tvTitle.setText(this.getString(R.string.ISTR13));

		try {
			PackageManager pm = getPackageManager();
			String ver;
			// versionName is read from this app's own package info; if the lookup fails, the trace
			// is printed and the version text keeps its layout default.
			ver = pm.getPackageInfo(this.getPackageName(), 0).versionName;
			this.tvVision.setText("当前版本V"+ver);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.iv_common_back)
	public void backClick(View v){
		finish();
	}

	@OnClick(R.id.tv_more_intro)
	public void introClick(View v){
		String urlKey = "url";
		String titleKey = "title";
		Bundle bundle = new Bundle();
		// "about_soft.html" is a path inside the assets folder. LocalWebActivity opens it through
		// AssetManager and expects exactly the keys "url" and "title".
		bundle.putString(urlKey, "about_soft.html");
		bundle.putString(titleKey, this.getString(R.string.ISTR32));
		Intent intent = new Intent(MoreActivity.this,
				LocalWebActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@OnClick(R.id.tv_more_fav)
	public void favClick(View v){
		startActivity(new Intent(MoreActivity.this, FavoriteActivity.class));
	}

	@OnClick(R.id.tv_more_liulan)
	public void liulankClick(View v){
		// Opens the consultation history list shown by LiulanActivity.
		startActivity(new Intent(MoreActivity.this, LiulanActivity.class));
	}
}
