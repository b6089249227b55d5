/*
 * Shows in a WebView the page whose address comes in the intent's "url" extra, and puts each
 * loaded page's title into the header. onCreate sets the layout and has ViewUtils fill the
 * annotated fields before init runs, because init uses both views. The back key steps through the
 * page history before it leaves the screen.
 */
package com.lansano.app.android.yuejing.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.yuejing.R;

/**
 * 显示extra "url"的网页
 */
public class NaviActivity extends BaseActivity {

	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;
	@ViewInject(R.id.webid)
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.naviweb);
		ViewUtils.inject(this);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void init() {
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开，标题取网页标题
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				tvTitle.setText(view.getTitle());
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// Only when the WebView has no earlier page does the key fall through to the normal
		// finish.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@OnClick(R.id.iv_common_back)
	public void back(View v) {
		finish();
	}
}
